/*
 * Part of the stand-in server (see StubServer).
 */
package stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class ApmBackend {

    void handle(HttpExchange exchange) throws IOException {
        StubServer.send(exchange, 404, "text/plain", exchange.getRequestURI().toString().getBytes(StandardCharsets.UTF_8));
    }
}
