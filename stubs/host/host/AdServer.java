package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Valretix ad server (not rebuilt here): a loopback HTTP server that answers config
 * requests with the JSON files under stubs/server/, serves the creative files kept there, and
 * answers report and tracking requests with 200. Every request is logged in {@link #requests()}.
 * Config files: mediation_ADTYPE.json for apiType 2 and dsp_ADTYPE.json for any other apiType; in
 * them {SERVER} becomes this server's base URL and {BLOCK} the requested block id. A request can be
 * made slow with {@link #delayed}, to try what the app does when the server is late.
 */
public class AdServer implements HttpHandler {
    /** Requests whose path and query contain this text are answered delayMillis late ("" for none). */
    public static volatile String delayed = "";
    public static volatile long delayMillis = 0;
    private final File mRoot;
    private final HttpServer mServer;
    private final List<String> mRequests = new ArrayList<String>();

    public AdServer(File root) throws IOException {
        mRoot = root;
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this);
        mServer.setExecutor(Executors.newCachedThreadPool());
        mServer.start();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    public List<String> requests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    /** How many requests so far contain the text. */
    public int count(String text) {
        int count = 0;
        for (String request : requests()) {
            count += request.contains(text) ? 1 : 0;
        }
        return count;
    }

    public void stop() {
        mServer.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String range = exchange.getRequestHeaders().getFirst("Range");
        synchronized (mRequests) {
            mRequests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + URLDecoder.decode(query, "UTF-8"))
                    + (range == null ? "" : " [" + range + "]"));
        }
        try {
            if (!delayed.isEmpty() && (path + "?" + query).contains(delayed)) {
                Thread.sleep(delayMillis);
            }
            if (path.equals("/config")) {
                Map<String, String> params = params(query);
                String name = ("2".equals(params.get("apiType")) ? "mediation_" : "dsp_") + params.get("adType") + ".json";
                File file = new File(mRoot, name);
                if (!file.isFile()) {
                    send(exchange, 404, new byte[0], 0);
                    return;
                }
                String json = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                        .replace("{SERVER}", url()).replace("{BLOCK}", String.valueOf(params.get("blockId")));
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                send(exchange, 200, json.getBytes(StandardCharsets.UTF_8), 0);
            } else if (path.startsWith("/report") || path.startsWith("/track")) {
                send(exchange, 200, new byte[0], 0);
            } else {
                File file = new File(mRoot, path.substring(1));
                if (path.contains("..") || !file.isFile()) {
                    send(exchange, 404, new byte[0], 0);
                    return;
                }
                byte[] data = Files.readAllBytes(file.toPath());
                int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
                if (from > 0 && from < data.length) {
                    exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                    send(exchange, 206, data, from);
                } else {
                    send(exchange, 200, data, 0);
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body, int from) throws IOException {
        exchange.sendResponseHeaders(status, body.length - from == 0 ? -1 : body.length - from);
        OutputStream out = exchange.getResponseBody();
        out.write(body, from, body.length - from);
        out.close();
    }

    private static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            List<String> parts = Arrays.asList(pair.split("=", 2));
            params.put(URLDecoder.decode(parts.get(0), "UTF-8"), parts.size() > 1 ? URLDecoder.decode(parts.get(1), "UTF-8") : "");
        }
        return params;
    }
}
