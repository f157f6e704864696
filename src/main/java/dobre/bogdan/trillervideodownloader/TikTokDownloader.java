package dobre.bogdan.trillervideodownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class TikTokDownloader {
    private URL url;
    private File file;

    /**
     * Both arguments are parsed here, so a bad link fails before any connection is opened.
     */
    public TikTokDownloader(String fileName, String url) throws MalformedURLException {
        this.file = new File(fileName);
        this.url = new URL(url);
    }

    public void download() throws IOException {
        URLConnection connection = url.openConnection();
        // A desktop browser User-Agent is sent with the page request.
        connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11");

        String videoDownloadAdress = null;

        String line;

        // The scan stops at the first line that mentions ".mp4" in a data-hls attribute. If none
        // does, line is null and the substring call below throws, which reaches the caller.
        try (BufferedReader stream = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            while((line = stream.readLine()) != null) {
                if (line.contains(".mp4") && line.contains("data-hls=\"//")) {
                    break;
                }
            }
        }

        // The video address is cut out of the data-hls attribute on that line
        videoDownloadAdress = line.substring(line.indexOf("data-hls=\"//") + 12, line.indexOf(".mp4") + 4);
        videoDownloadAdress = "https://" + videoDownloadAdress;

        downloadVideoFile(videoDownloadAdress);
    }
    
    private void downloadVideoFile(String videoDownloadAdress) throws MalformedURLException, IOException {
        URL videoFileURL = new URL(videoDownloadAdress);

        try (InputStream openStream = videoFileURL.openStream()) {
            // The video is copied in 512-byte chunks. Only readBytes bytes are written each time, so a
            // short final read adds no stale data.
            byte[] buffer = new byte[512];
            try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                while(true) {
                    int readBytes = openStream.read(buffer);
                    if (readBytes == -1) {
                        break;
                    }

                    fileOutputStream.write(buffer, 0, readBytes);
                }
            }
        }
    }
}
