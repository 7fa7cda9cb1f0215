// Stand-in for the site's send_fcm_token.php: an HTTP server on 127.0.0.1 that answers 200 and keeps each query.
package site;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TokenEndpoint {
    public final List<String> queries = new CopyOnWriteArrayList<>();
    public final HttpServer server;

    public TokenEndpoint() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/send_fcm_token.php", exchange -> {
            queries.add(exchange.getRequestURI().getRawQuery());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
    }
}
