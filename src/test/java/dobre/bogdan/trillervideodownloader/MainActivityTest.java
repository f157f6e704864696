/*
 * Robolectric tests of MainActivity cover four things: the privacy screen gate, a real download
 * from a local VideoSite HTTPS server into Movies, addHttps rewriting, and the red status on a
 * 404. Before each test, the static agreed flag is reset by reflection so every test starts the
 * way a new process would. Tests that need the main screen first pass through agree().
 */
package dobre.bogdan.trillervideodownloader;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.widget.TextView;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.VideoSite;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void newProcess() throws Exception {
        // set(null, …) only works because agreed is static. Without this reset, a test that
        // clicked agree would hide the privacy screen from later tests.
        Field agreed = MainActivity.class.getDeclaredField("agreed");
        agreed.setAccessible(true);
        agreed.set(null, false);
    }

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MainActivity agree() {
        MainActivity activity = start();
        activity.findViewById(R.id.agreeButton).performClick();
        return activity;
    }

    @Test
    public void privacyScreenComesFirstOncePerProcess() {
        MainActivity activity = start();
        assertNotNull(activity.findViewById(R.id.policyText));
        assertNull(activity.findViewById(R.id.linkBox));
        activity.findViewById(R.id.agreeButton).performClick();
        assertNotNull(activity.findViewById(R.id.linkBox));
        assertNotNull(activity.findViewById(R.id.adView));
        // A second activity in the same process sees agreed still true and opens straight on the
        // main screen.
        MainActivity next = start();
        assertNull(next.findViewById(R.id.agreeButton));
        assertNotNull(next.findViewById(R.id.linkBox));
    }

    @Test
    public void downloadSavesTheServedVideoInMovies() throws Exception {
        // clip.mp4 in the folder makes the server answer /clip with a page pointing at /clip.mp4,
        // and answer /clip.mp4 with these bytes.
        File folder = Files.createTempDirectory("site").toFile();
        byte[] video = "bytes of a small video".getBytes();
        Files.write(new File(folder, "clip.mp4").toPath(), video);
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort().
        HttpsServer site = VideoSite.start(folder, 0);
        File movies = Launch.movies();
        MainActivity activity = agree();
        activity.linkBox.setText("localhost:" + site.getAddress().getPort() + "/clip");
        activity.downloadButton.performClick();
        assertEquals("", activity.outputTextView.getText().toString()); // asks for storage, starts nothing
        // The test delivers the permission result itself, with request code 1 and empty arrays,
        // and only then does the download start.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        TextView status = Launch.finish(activity);
        site.stop(0);
        assertTrue(status.getText().toString().contains("at videos"));
        // The first file in Movies is taken to be the saved video and is compared byte for byte
        // with what the server sent.
        assertArrayEquals(video, Files.readAllBytes(movies.listFiles()[0].toPath()));
    }

    @Test
    public void addHttpsMakesEveryLinkHttps() {
        MainActivity activity = new MainActivity();
        assertEquals("https://a/v", activity.addHttps("a/v"));
        assertEquals("https://a/v", activity.addHttps("http://a/v"));
        assertEquals("https://a/v", activity.addHttps("https://a/v"));
    }

    @Test
    public void missingPageShowsTheRedText() throws Exception {
        // The folder is empty, so /missing has no missing.mp4 and the server answers 404.
        HttpsServer site = VideoSite.start(Files.createTempDirectory("site").toFile(), 0);
        TextView status = Launch.download(agree(), "localhost:" + site.getAddress().getPort() + "/missing");
        site.stop(0);
        assertEquals(Color.RED, status.getCurrentTextColor());
    }
}
