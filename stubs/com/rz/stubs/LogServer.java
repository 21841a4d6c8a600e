package com.rz.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SDK's log server: a small HTTP server on 127.0.0.1 and a free port. A POST
 * stores its body (the file part of a multipart upload, or the JSON) in the folder under the
 * request's last path segment (multipart: the part's file name) and answers 200 with that name;
 * a GET of a stored name answers its content, else 404.
 */
public final class LogServer implements AutoCloseable {
    private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]+)\"");

    private final HttpServer server;
    private final File folder;

    public LogServer(File folder) throws IOException {
        this.folder = folder;
        folder.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The server's address for a path, such as "/upload". */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = exchange.getRequestBody().readAllBytes();
        if ("POST".equals(exchange.getRequestMethod())) {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
                String text = new String(body, StandardCharsets.ISO_8859_1);
                Matcher matcher = FILE_NAME.matcher(text);
                if (!matcher.find()) {
                    answer(exchange, 400, "no file part".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                name = matcher.group(1);
                int start = text.indexOf("\r\n\r\n", matcher.end()) + 4;
                int end = text.indexOf("\r\n" + boundary, start);
                body = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
            }
            Files.write(new File(folder, name).toPath(), body);
            answer(exchange, 200, name.getBytes(StandardCharsets.UTF_8));
            return;
        }
        File stored = new File(folder, name);
        if (!name.isEmpty() && stored.isFile()) {
            answer(exchange, 200, Files.readAllBytes(stored.toPath()));
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
