// Stand-in for the payroll web API, which can't be had here: it answers the app's routes from the
// JSON files under <data dir>/<officer>/ over https on port 443 of this machine, and the portal's
// banner image over http on port 80 too.
// Run: java stubs/PayrollServer.java stubs/data <keystore.p12> (password changeit).
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayrollServer {

    // The raw request target: //Home/salary/{user} and /api/salary/{user} serve the same data.
    static final Pattern ROUTE = Pattern.compile("(?:/api/(pay_dates|aad|ls|eadrs)|(?:/api|//Home)/(salary|deductions))/(\\w+)");

    public static void main(String[] args) throws Exception {
        Path data = Paths.get(args[0]);
        HttpHandler handler = exchange -> {
            String target = exchange.getRequestURI().toString();
            Matcher route = ROUTE.matcher(target);
            Path file = null;
            if (target.equals("/Content/eportal_graphic.jpg")) {
                file = data.resolve("eportal_graphic.jpg");
            } else if (route.matches() && exchange instanceof HttpsExchange) {
                file = data.resolve(route.group(3)).resolve((route.group(1) != null ? route.group(1) : route.group(2)) + ".json");
            }
            if (file == null || !Files.isRegularFile(file)) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            byte[] body = Files.readAllBytes(file);
            exchange.getResponseHeaders().set("Content-Type", file.toString().endsWith(".jpg") ? "image/jpeg" : "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };

        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Paths.get(args[1]))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", handler);
            server.start();
        }
    }
}
