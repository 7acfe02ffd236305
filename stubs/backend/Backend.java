/*
 * Stand-in for the app's backend, the server that the URL_BASE string names, which can't be had here.
 * A small HTTP server over a JSON data file that holds, for each app number, the ad intervals
 * ("config") and the posts ("items"):
 *   GET  /items       {"results":[post, ...]}, each image URL made absolute on this server
 *   GET  /config      {"results":{"ads":{"adgridview":N,"addetailview":M}}}
 *   POST /{id}/like   adds one to that post's likes; POST /{id}/view adds one to its views
 *   GET  /images/...  the PNG files in the images folder beside the data file
 * Every request but an image names its app number in the App-Number header. Counts change in memory
 * only: the data file is left as it is.
 *
 * Run: java backend.Backend PORT DATAFILE (org.json of android-all on the class path).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    private static final Pattern COUNT = Pattern.compile("^/([^/]+)/(like|view)$");

    private final HttpServer server;
    private final JSONObject apps;
    private final File images;

    public Backend(int port, File dataFile) throws IOException, JSONException {
        apps = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        images = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        new Backend(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("Backend stand-in on http://localhost:" + args[0]);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        try (InputStream body = exchange.getRequestBody()) {
            body.readAllBytes();
            if (method.equals("GET") && path.startsWith("/images/")) {
                File image = new File(images, path.substring("/images/".length()));
                if (image.isFile()) {
                    send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                } else {
                    error(exchange, 404, "no such image");
                }
                return;
            }
            JSONObject app = apps.optJSONObject(String.valueOf(exchange.getRequestHeaders().getFirst("App-Number")));
            if (app == null) {
                error(exchange, 403, "unknown app number");
                return;
            }
            Matcher count = COUNT.matcher(path);
            if (method.equals("GET") && path.equals("/items")) {
                json(exchange, 200, new JSONObject().put("results", items(app, exchange.getRequestHeaders().getFirst("Host"))));
            } else if (method.equals("GET") && path.equals("/config")) {
                json(exchange, 200, new JSONObject().put("results", new JSONObject().put("ads", app.getJSONObject("config"))));
            } else if (method.equals("POST") && count.matches()) {
                JSONObject post = find(app.getJSONArray("items"), count.group(1));
                if (post == null) {
                    error(exchange, 404, "no such post");
                    return;
                }
                String key = count.group(2) + "s";
                JSONObject social = post.getJSONObject("social");
                social.put(key, social.optInt(key) + 1);
                json(exchange, 200, new JSONObject().put("id", count.group(1)).put(key, social.getInt(key)));
            } else {
                error(exchange, 404, "not found");
            }
        } catch (JSONException e) {
            error(exchange, 500, e.getMessage());
        }
    }

    /** A copy of the app's posts whose image paths point at this server, as the client reached it. */
    private static JSONArray items(JSONObject app, String host) throws JSONException {
        JSONArray items = new JSONArray(app.getJSONArray("items").toString());
        for (int i = 0; i < items.length(); i++) {
            JSONObject info = items.getJSONObject(i).getJSONObject("info");
            if (info.getString("url").startsWith("/")) {
                info.put("url", "http://" + host + info.getString("url"));
            }
        }
        return items;
    }

    private static JSONObject find(JSONArray items, String id) throws JSONException {
        for (int i = 0; i < items.length(); i++) {
            if (id.equals(items.getJSONObject(i).optString("id"))) {
                return items.getJSONObject(i);
            }
        }
        return null;
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        try {
            json(exchange, status, new JSONObject().put("error", message));
        } catch (JSONException e) {
            send(exchange, status, "text/plain", String.valueOf(message).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
