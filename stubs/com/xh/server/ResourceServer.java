// Stand-in for the maker's resource servers (the resource-center page, service WEB002011, and the resource API, service
// SA104010), which are not on this machine: a small HTTP server (the JDK's com.sun.net.httpserver) serving a folder.
package com.xh.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves the resources of one folder, listed in the folder's catalogue.txt, one per line:
 * {@code <sourceId> <type> <file> <name>} (type 1 video, 5 PPT package zip, 7 picture, 8 PDF; the file relative to the
 * folder; the name may hold spaces; blank lines and lines starting with # are skipped). The sourceId holds no "_", as
 * the app splits picked ids there. The catalogue is read on every request.
 * <ul>
 * <li>{@code GET /}: the resource page, one entry per resource calling {@code window.webView.downLoadFile('<sourceId>')},
 * and the {@code closeSelection()} that back calls.</li>
 * <li>{@code GET /api/v4/resource/single?appSubType=&sourceId=&userId=}:
 * {@code {"code":200,"msg":"","data":{"sourceId","name","zipUrl","type","createTime"}}}, zipUrl on this server and
 * createTime the file's time; an unknown sourceId answers {@code {"code":404,"msg":"no resource <id>","data":null}}.
 * appSubType and userId are not used.</li>
 * <li>{@code GET /files/<file>}: the file with its Content-Length; 404 when it is missing.</li>
 * </ul>
 * Start: {@code java stubs/com/xh/server/ResourceServer.java <folder> [port]} (no port: a free one); it prints its
 * address, which the app's setting xh.microServer takes (XHMicroServer).
 */
public class ResourceServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("resource server on http://127.0.0.1:" + server.getAddress().getPort() + " serving " + args[0]);
    }

    /**
     * Listens on 127.0.0.1 at the port (0: a free one) until stopped.
     */
    public static HttpServer start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(folder, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(File folder, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/files/")) {
            File file = new File(folder, path.substring("/files/".length()));
            if (!file.isFile()) {
                send(exchange, 404, "text/plain", "no file " + path);
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            Files.copy(file.toPath(), exchange.getResponseBody());
        } else if (path.equals("/api/v4/resource/single")) {
            String sourceId = query(exchange, "sourceId");
            String[] resource = catalogue(folder).get(sourceId);
            if (resource == null) {
                send(exchange, 200, "application/json", "{\"code\":404,\"msg\":\"no resource " + json(sourceId) + "\",\"data\":null}");
                return;
            }
            String zipUrl;
            try {
                zipUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + new URI(null, null, "/files/" + resource[2], null).toASCIIString();
            } catch (URISyntaxException e) {
                throw new IOException(e);
            }
            send(exchange, 200, "application/json", "{\"code\":200,\"msg\":\"\",\"data\":{\"sourceId\":\"" + json(sourceId)
                    + "\",\"name\":\"" + json(resource[3]) + "\",\"zipUrl\":\"" + json(zipUrl) + "\",\"type\":" + resource[1]
                    + ",\"createTime\":" + new File(folder, resource[2]).lastModified() + "}}");
        } else if (path.equals("/")) {
            StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Resources</title>"
                    + "<script>function closeSelection() {}</script></head><body><ul>\n");
            for (String[] resource : catalogue(folder).values()) {
                page.append("<li><button onclick=\"window.webView.downLoadFile('").append(html(resource[0].replace("\\", "\\\\").replace("'", "\\'")))
                        .append("')\">").append(html(resource[3])).append("</button></li>\n");
            }
            send(exchange, 200, "text/html; charset=utf-8", page.append("</ul></body></html>").toString());
        } else {
            send(exchange, 404, "text/plain", "no page " + path);
        }
    }

    /**
     * sourceId to {sourceId, type, file, name}, in the catalogue's order; a missing name is the file's.
     */
    private static Map<String, String[]> catalogue(File folder) throws IOException {
        Map<String, String[]> resources = new LinkedHashMap<>();
        for (String line : Files.readAllLines(new File(folder, "catalogue.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] fields = line.trim().split("\\s+", 4);
            if (fields.length < 3 || fields[0].startsWith("#")) {
                continue;
            }
            resources.put(fields[0], new String[]{fields[0], fields[1], fields[2], fields.length > 3 ? fields[3] : fields[2]});
        }
        return resources;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv[0].equals(name)) {
                return URLDecoder.decode(kv.length > 1 ? kv[1] : "", StandardCharsets.UTF_8);
            }
        }
        return "";
    }

    private static String json(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
