/*
 * Lets the user paste a video page link and saves the video as an .mp4 under the shared Movies
 * folder, with a privacy screen shown first and ads shown around it. A tap on the download button
 * normalises the link to https, then builds a worker thread that runs TikTokDownloader and posts a
 * green or red message back to the UI thread. That thread starts at once, or, when the write
 * permission is still missing, from onRequestPermissionsResult through the shared downloadThread
 * field. The static agreed flag decides whether onCreate shows the consent layout or goes straight
 * to loadContent.
 */
package dobre.bogdan.trillervideodownloader;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MainActivity extends AppCompatActivity {

    /**
     * Built once per activity instance; each download appends a millisecond timestamp and ".mp4",
     * so separate taps write separate files.
     */
    String photoDirPath = Environment.getExternalStorageDirectory() + "/"  + Environment.DIRECTORY_MOVIES + "/";
    EditText linkBox;
    Button downloadButton;
    TextView outputTextView;

    private AdView mAdView;

    String TrillerURL;
    String TikTokSaveLocation;

    /**
     * Static, so it lasts only while the process lives; a new process shows the privacy screen
     * again.
     */
    private static boolean agreed;

    private InterstitialAd mInterstitialAd;

    /**
     * Hands the prepared thread from downloadVideo to the permission callback.
     */
    private Thread downloadThread;

    public String addHttps(String url) {
        if (!url.startsWith("https")) {
            if (url.startsWith("http")) {
                url = "https" + url.substring(4);
            } else {
                url = "https://" + url;
            }
        }

        return url;
    }

    public void downloadVideo() {
        // Kept in fields rather than locals because the worker reads them only when it runs, which
        // may be after the permission prompt.
        TikTokSaveLocation = photoDirPath + System.currentTimeMillis() + ".mp4";
        String originalUrl = linkBox.getText().toString();

        TrillerURL = addHttps(originalUrl);

        downloadThread = new Thread(new Runnable() {
            public void run() {
                // Any failure, such as a malformed link or a page with no video address, ends in
                // the red message below.
                try {
                    TikTokDownloader tikTokDownloader = new TikTokDownloader(TikTokSaveLocation, TrillerURL);
                    tikTokDownloader.download();

                    // Views may only be changed on the UI thread, so both results are posted
                    // there.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            outputTextView.setText("Your download has finished! You can see it in your gallery at videos. If you do not find it there search in the google photos app!");
                            outputTextView.setTextColor(Color.GREEN);
                        }
                    });
                } catch(Exception e) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            outputTextView.setText("Download could not start. The link may be incorect or the user may have a private account.");
                            outputTextView.setTextColor(Color.RED);
                        }
                    });
                }
            }
        });

        // On API 23 and above, write access is a runtime permission. The request opens the prompt,
        // and the thread starts once it is answered either way, in onRequestPermissionsResult.
        if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            // The request code is not checked in the callback.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return;
        }

        outputTextView.setText("Your download has finished! You can see it in your gallery. If you do not find it there search in the google photos app!");
        outputTextView.setTextColor(Color.GREEN);
        downloadThread.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Cleared after starting because a Thread can be started only once; a second callback
        // would otherwise throw IllegalThreadStateException.
        if (downloadThread != null) {
            downloadThread.start();
            downloadThread = null;
        }
    }

    /**
     * Swaps in the main layout, wires the button and loads the banner; it runs either straight
     * from onCreate or after the agree tap.
     */
    protected void loadContent() {
        setContentView(R.layout.activity_main);

        linkBox = findViewById(R.id.linkBox);
        outputTextView = findViewById(R.id.outputTextView);

        downloadButton = findViewById(R.id.downloadButton);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadVideo();
            }
        });

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The interstitial is requested on every creation, before the consent branch, so it has
        // time to load while the policy is read.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        AdRequest adRequest = new AdRequest.Builder().build();

        mInterstitialAd.loadAd(adRequest);

        if (!agreed) {
            setContentView(R.layout.activity_privacy);

            Button agreeButton = findViewById(R.id.agreeButton);
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    agreed = true;

                    // If the ad has not finished loading, it is skipped and the main screen still
                    // appears.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }

                    loadContent();
                }
            });

            TextView policyTextView = findViewById(R.id.policyText);
            // Lets the policy text scroll inside its own TextView.
            policyTextView.setMovementMethod(new ScrollingMovementMethod());
        } else {
            loadContent();
        }
    }
}
