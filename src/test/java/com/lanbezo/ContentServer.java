/*
 * Starts, at most once per JVM, one shared HTTP server whose catch-all context maps each request
 * path onto a file. The server field is public so that tests can add and remove their own contexts
 * on it.
 */
package com.lanbezo;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

// Serves stubs/www, the content server's files, on 127.0.0.1:80 (the test hosts file points the
// server's names here); a test may add a context that answers one path otherwise.
public class ContentServer {

    public static HttpServer server;

    public static synchronized void start() throws Exception {
        // Together with synchronized, this check keeps repeated calls from each test's setup from
        // binding port 80 a second time.
        if (server != null) {
            return;
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        server.createContext("/", exchange -> {
            File file = new File("stubs/www", exchange.getRequestURI().getPath());
            // A missing file or a directory gives a 404 with an empty body.
            byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
            // A length of -1 tells HttpServer that there is no body, so an existing but empty file
            // is sent as 200 with no body.
            exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }
}
