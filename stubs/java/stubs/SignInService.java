// Stand-in for the event's sign-in service (EP_USERPROFILE_POWERED_BY of the sample defines): ContentServer serves it under /feed/.
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A POST with the request headers username and password (as the app's HttpConnection.post sends them) signs a user in:
 * both must be filled and the user name one of the event's users (feed/users.txt in the served folder, one user id a line,
 * written by sample/build.py from the event's user table). The answer is 200 with the user's id, else 403.
 */
public class SignInService {
    public static void serve(HttpExchange exchange, File root) throws IOException {
        try {
            String username = header(exchange, "username");
            boolean known = exchange.getRequestMethod().equals("POST") && !username.isEmpty() && !header(exchange, "password").isEmpty()
                    && Files.readAllLines(new File(root, "feed/users.txt").toPath(), StandardCharsets.UTF_8).contains(username);
            if (!known) {
                exchange.sendResponseHeaders(403, -1);
                return;
            }
            byte[] body = username.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        } finally {
            exchange.close();
        }
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value.trim();
    }
}
