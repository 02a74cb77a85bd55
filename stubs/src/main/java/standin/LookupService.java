// Stand-in for the remote proxy look-up services (not the real ones): an HTTP server on this
// machine, reached through the JVM's http.proxyHost / http.proxyPort settings.
package standin;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

/** Answers GET http://HOST/...?ip=IP with HOST's listed reply when IP is in the listed file. */
public final class LookupService {

    /** Per service host: the reply for a listed address, then the one for an unlisted one. */
    private static final Map<String, String[]> REPLIES = Map.of(
            "botscout.com", new String[] {"Y|IP|1", "N|IP|0"},
            "api.stopforumspam.org", new String[] {"<response><yes></response>", "<response><no></response>"},
            "proxycheck.example", new String[] {"yes", "no"});

    private LookupService() {
    }

    /** Usage: LookupService PORT LISTED-FILE */
    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), Path.of(args[1]));
    }

    /** Starts on 127.0.0.1 at port (0 picks a free one); the file is read at every query. */
    public static HttpServer start(int port, Path listed) throws IOException {
        HttpServer server = HttpServer.create(
                new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String[] replies = REPLIES.get(exchange.getRequestHeaders().getFirst("Host").split(":")[0]);
            String query = exchange.getRequestURI().getQuery();
            String ip = query == null ? "" : query.substring(query.indexOf('=') + 1);
            byte[] body = (replies == null ? "unknown service"
                    : Files.readAllLines(listed).contains(ip) ? replies[0] : replies[1])
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(replies == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
