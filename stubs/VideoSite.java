// Stand-in for the video site: an HTTPS server on this machine (key: target/site.p12). GET /NAME gives a
// page with data-hls="//HOST/NAME.mp4", GET /NAME.mp4 FOLDER's file, else 404. java stubs/VideoSite.java FOLDER PORT
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VideoSite {
    public static HttpsServer start(File folder, int port) throws Exception {
        char[] password = "changeit".toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(KeyStore.getInstance(new File("target/site.p12"), password), password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring(1);
            boolean page = !name.endsWith(".mp4");
            File video = new File(folder, page ? name + ".mp4" : name);
            byte[] body = !video.isFile() ? null : !page ? Files.readAllBytes(video.toPath())
                    : ("<html><body>\n<video data-hls=\"//" + exchange.getRequestHeaders().getFirst("Host")
                    + "/" + name + ".mp4\"></video>\n</body></html>\n").getBytes();
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(new File(args[0]), Integer.parseInt(args[1]));
    }
}
