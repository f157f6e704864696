/*
 * Runs MainActivity under Robolectric as a manual end-to-end start and prints what each screen
 * shows. The run test prints the privacy text and agree button, then clicks agree and prints the
 * main screen's hint, button label and ad view class. It then downloads the link given by the
 * "link" system property and prints the status color and text, followed by every file in Movies.
 * MainActivityTest reuses the movies, download and finish helpers.
 */
package dobre.bogdan.trillervideodownloader;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: runs the app as Android would and prints what it shows. mvn test -Dtest=Launch -Dlink=LINK */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /** Robolectric's external storage has no Movies folder; a device has one. */
    static File movies() {
        File movies = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MOVIES);
        // mkdirs returns false when the folder already exists, and that result is ignored, so
        // repeated calls are harmless.
        movies.mkdirs();
        return movies;
    }

    static TextView download(MainActivity activity, String link) throws InterruptedException {
        // The permission is granted before the click so the click does not stop at a storage
        // request, as it does in MainActivityTest's download test.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.linkBox.setText(link);
        activity.downloadButton.performClick();
        return finish(activity);
    }

    /** Runs the UI thread until the download thread's text replaces "" or "...gallery. If...". */
    static TextView finish(MainActivity activity) throws InterruptedException {
        // The regex matches the empty string (the optional group) or a single line containing
        // "gallery. ", so waiting continues while the text is "" or that message. The loop runs at
        // most 1000 rounds of 10 ms, about 10 s, and then returns whatever text is present. Idling
        // the main looper runs the tasks the download thread has posted.
        for (int i = 0; i < 1000 && activity.outputTextView.getText().toString().matches("(.*gallery\\. .*)?"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity.outputTextView;
    }

    @Test
    public void run() throws Exception {
        File movies = movies();
        // setup() takes the activity through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView agree = activity.findViewById(R.id.agreeButton);
        System.out.println(((TextView) activity.findViewById(R.id.policyText)).getText() + "\n[" + agree.getText() + "]");
        agree.performClick();
        System.out.println("[" + activity.linkBox.getHint() + "] [" + activity.downloadButton.getText() + "] ["
                + activity.findViewById(R.id.adView).getClass().getSimpleName() + "]");
        // Without -Dlink the link is "".
        TextView status = download(activity, System.getProperty("link", ""));
        // Any color other than green is printed as "red: ".
        System.out.println((status.getCurrentTextColor() == Color.GREEN ? "green: " : "red: ") + status.getText());
        for (File file : movies.listFiles()) {
            System.out.println("Movies/" + file.getName() + " " + file.length() + " bytes");
        }
    }
}
