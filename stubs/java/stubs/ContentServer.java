// Stand-in for the event content server (ROOT_DOMAIN): serves target/server (built by sample/build.py) on 127.0.0.1.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * A static file server: GET of a file under the folder answers 200 with Content-Length and no compression.
 * A POST under /uploads/ is kept as a new file there, answered with its name; /feed/ is the sign-in stand-in (SignInService). "//" in a path counts as "/". Anything else is 404 or 405.
 * Command line: java stubs.ContentServer [port] [folder]; in tests: start(port, folder) / stop().
 */
public class ContentServer {
    public static final int DEFAULT_PORT = 18765;
    public static final String DEFAULT_DIR = "target/server";

    private static HttpServer server;

    public static synchronized void start(int port, File dir) throws IOException {
        stop();
        final File root = dir.getCanonicalFile();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> serve(exchange, root));
        server.createContext("/feed/", exchange -> SignInService.serve(exchange, root));
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void serve(HttpExchange exchange, File root) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            byte[] request = exchange.getRequestBody().readAllBytes();
            String path = URLDecoder.decode(exchange.getRequestURI().getRawPath(), "UTF-8").replaceAll("/+", "/");
            File file = new File(root, path).getCanonicalFile();
            if (!file.toPath().startsWith(root.toPath())) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (method.equals("POST") && path.startsWith("/uploads/")) {
                // an upload (UploadsActivity): the multipart body is kept as a new file under uploads/
                File upload = new File(root, "uploads/upload_" + System.nanoTime());
                upload.getParentFile().mkdirs();
                Files.write(upload.toPath(), request);
                byte[] name = upload.getName().getBytes(StandardCharsets.UTF_8);
                exchange.sendResponseHeaders(200, name.length);
                exchange.getResponseBody().write(name);
                return;
            }
            if (!method.equals("GET")) {
                exchange.sendResponseHeaders(405, -1);
                return;
            }
            if (!file.isFile()) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String name) {
        if (name.endsWith(".xml")) return "text/xml; charset=utf-8";
        if (name.endsWith(".html")) return "text/html; charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".zip")) return "application/zip";
        return "application/octet-stream";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File dir = new File(args.length > 1 ? args[1] : DEFAULT_DIR);
        start(port, dir);
        System.out.println("ContentServer: http://127.0.0.1:" + port + "/ serving " + dir.getAbsolutePath());
    }
}
