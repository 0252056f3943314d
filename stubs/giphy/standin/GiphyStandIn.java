/*
 * Stand-in for the Giphy API server, which can't be reached from here. Given a folder of GIF files,
 * it answers GET /v1/gifs/trending (query api_key, limit, offset) over HTTPS on 127.0.0.1:443 with
 * one gif item for each file in the folder, from the offset up to the limit, and serves the files
 * themselves over plain HTTP on 127.0.0.1 at the URLs it gives. It prints "ready" once it listens.
 *
 *     java -cp target/test-classes standin.GiphyStandIn FOLDER target/tls/server.p12 changeit
 *
 * The TLS server can't run inside Robolectric's JVM, so start() runs it in a JVM of its own.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GiphyStandIn {
    public static void main(String[] args) throws Exception {
        File folder = new File(args[0]).getAbsoluteFile();
        char[] password = args[2].toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[1])) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpServer media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        media.createContext("/media/", exchange -> {
            File file = new File(folder, exchange.getRequestURI().getPath().substring("/media/".length()));
            if (!folder.equals(file.getParentFile()) || !file.isFile()) {
                send(exchange, 404, "text/plain", "not found");
            } else {
                send(exchange, 200, "image/gif", Files.readAllBytes(file.toPath()));
            }
        });
        // Media URLs are plain HTTP here, where real Giphy gives HTTPS ones.
        String mediaUrl = "http://127.0.0.1:" + media.getAddress().getPort() + "/media/";

        HttpsServer api = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        api.setHttpsConfigurator(new HttpsConfigurator(tls));
        api.createContext("/v1/gifs/trending", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            // Any api_key value passes here; the real Giphy API rejects keys it does not know.
            if (!query.containsKey("api_key")) {
                send(exchange, 401, "application/json", "{\"data\":[],\"meta\":{\"status\":401,\"msg\":\"No API key found in request.\"}}");
                return;
            }
            int limit = Integer.parseInt(query.getOrDefault("limit", "25"));
            int offset = Integer.parseInt(query.getOrDefault("offset", "0"));
            String[] gifs = folder.list((dir, name) -> name.endsWith(".gif"));
            Arrays.sort(gifs);
            StringBuilder data = new StringBuilder();
            int end = Math.min(gifs.length, offset + limit);
            for (int i = offset; i < end; i++) {
                String id = gifs[i].substring(0, gifs[i].length() - 4);
                // Items hold only type, id and the original URL; real Giphy gif objects carry many
                // more fields, such as title and image sizes.
                data.append(data.length() == 0 ? "" : ",")
                        .append("{\"type\":\"gif\",\"id\":\"").append(id)
                        .append("\",\"images\":{\"original\":{\"url\":\"").append(mediaUrl).append(gifs[i]).append("\"}}}");
            }
            send(exchange, 200, "application/json", "{\"data\":[" + data + "],\"pagination\":{\"total_count\":"
                    + gifs.length + ",\"count\":" + Math.max(0, end - offset) + ",\"offset\":" + offset
                    + "},\"meta\":{\"status\":200,\"msg\":\"OK\"}}");
        });

        media.start();
        api.start();
        System.out.println("ready");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) query.put(pair.substring(0, equals), pair.substring(equals + 1));
        }
        return query;
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Starts the stand-in in a JVM of its own with the build's certificate, waits until it listens
     * and ends it with this JVM.
     */
    public static Process start(File folder) throws IOException {
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("giphy.standin.classpath"), GiphyStandIn.class.getName(),
                folder.getAbsolutePath(), System.getProperty("giphy.keystore"), "changeit")
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        String line = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
        if (!"ready".equals(line)) {
            process.destroy();
            throw new IOException("The Giphy stand-in did not start");
        }
        return process;
    }
}
