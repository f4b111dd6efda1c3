/*
 * Stand-in for the maker's licence server, which FontLicense asks (activation: POST /activate,
 * licence re-check: GET /check) and whose store pages Buy and Upgrade open (/buy, /upgrade).
 * It always refuses: every request gets "403 refused". It listens on this machine only, at the
 * address the program reads from the system property "vmark.licenseServer"
 * (default http://127.0.0.1:8765/).
 *
 * Run: java stubs/licenseserver/LicenseServer.java [port]   (default port 8765)
 * Each request is printed as one line "METHOD PATH" on standard output.
 */

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenseServer {
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            byte[] body = "refused\n".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(403, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        System.out.println("licence server stand-in refusing on http://127.0.0.1:" + port + "/");
    }
}
