// Stand-in for the ad service's start-up status, which the app only receives.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
