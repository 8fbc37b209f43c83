package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.SSLContext;

/**
 * Stand-in for the web APIs the app calls (api.waqi.info, api.openweathermap.org,
 * api.ipgeolocation.io, earthquake.usgs.gov), which no machine here reaches. An HTTPS server on
 * 127.0.0.1:443 that answers each endpoint from one file of a data folder and serves any other
 * file of that folder by its name; keys in the query are ignored. The JVM's hosts file
 * (stubs/hosts) points the four names here, and its key and trust stores hold the certificate
 * that the build makes for them.
 */
public final class WebApis {
    private static final Map<String, String> FILES = Map.of(
            "/feed/here/", "waqi.json",
            "/data/2.5/weather", "weather.json",
            "/ipgeo", "ipgeo.json",
            "/astronomy", "astronomy.json",
            "/earthquakes/feed/v1.0/summary/4.5_day.geojson", "earthquakes.geojson");
    private static final Map<String, Integer> SERVED = new ConcurrentHashMap<>();
    private static HttpsServer server;
    private static volatile Path data;

    private WebApis() {
    }

    /** Serves the given folder from now on, starting the server the first time. */
    public static synchronized void start(Path folder) throws Exception {
        data = folder;
        if (server != null) {
            return;
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            SERVED.merge(path, 1, Integer::sum);
            Path file = data.resolve(FILES.getOrDefault(path, path.substring(path.lastIndexOf('/') + 1)));
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            } catch (IOException e) {
                e.printStackTrace();
            }
        });
        server.start();
    }

    /** How many requests for this path the server has answered. */
    public static int served(String path) {
        return SERVED.getOrDefault(path, 0);
    }
}
