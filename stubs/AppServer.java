/*
 * Stands in for the app's server (bloodapp.example), which can't be had here: an HTTPS server on
 * 127.0.0.1:443 keeping one store per endpoint, NAME.jsonl (one JSON row a line), in a data folder.
 * POST /apps/NAME.php with no form fields answers {"users":[...]} with NAME's rows, or {} when it has
 * none; with form fields it appends them to NAME's store as one row. stubs/hosts and stubs/bloodapp.p12
 * (through the JDK settings in pom.xml) point the app's URLs here.
 */
package stubs;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class AppServer {

    /** Starts serving the stores in {@code data}; stop it with {@code stop(0)}. */
    public static HttpsServer start(Path data) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/apps/", exchange -> {
            String name = exchange.getRequestURI().getPath().replaceAll(".*/|\\.php$", "");
            Path store = data.resolve(name + ".jsonl");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String answer, type;
            if (body.isEmpty()) {
                String rows = !Files.exists(store) ? "" : Files.readAllLines(store).stream()
                        .filter(line -> !line.isBlank()).collect(Collectors.joining(","));
                answer = rows.isEmpty() ? "{}" : "{\"users\":[" + rows + "]}";
                type = "application/json";
            } else {
                Map<String, String> row = new LinkedHashMap<>();
                for (String field : body.split("&")) {
                    String[] pair = field.split("=", 2);
                    row.put(URLDecoder.decode(pair[0], StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.length > 1 ? pair[1] : "", StandardCharsets.UTF_8));
                }
                Files.writeString(store, new JSONObject(row) + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                answer = "তথ্য জমা হয়েছে";
                type = "text/plain";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        return server;
    }
}
