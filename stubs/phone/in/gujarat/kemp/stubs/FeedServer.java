/*
 * Stand-in for the app's feed server, which can't be reached here: a small HTTP server on a
 * loopback port that answers the app's two form posts, getContents and saveCredentials, from
 * stubs/data/feeds.json, and serves the feeds' photos from stubs/data/images.
 */
package in.gujarat.kemp.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FeedServer {

    public static final int PAGE_SIZE = 5;

    static class Topic {
        String id;
        String name;
    }

    static class Feed {
        String title;
        String date;
        String alert;
        String photo;
        String youtube;
        String topic;
    }

    static class Data {
        List<Topic> topics;
        List<Feed> feeds;
    }

    private final File dataDir;
    private final Data data;
    // Saved phone numbers with their device ids
    private final Map<String, String> credentials = new ConcurrentHashMap<>();
    private HttpServer server;
    private int port;

    public FeedServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        try (FileReader reader = new FileReader(new File(dataDir, "feeds.json"))) {
            data = new Gson().fromJson(reader, Data.class);
        }
        // Newest first; feeds of one day keep the file's order.
        data.feeds.sort((a, b) -> b.date.compareTo(a.date));
    }

    /** The first start takes a free port; a stopped server starts again on the same one. */
    public void start() throws IOException {
        // Listens on the loopback address only, so only this machine can reach it, unlike a feed
        // server out on the network.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/getContents", exchange -> reply(exchange, contents(form(exchange))));
        server.createContext("/saveCredentials", exchange -> reply(exchange, saveCredentials(form(exchange))));
        server.createContext("/images/", this::image);
        server.start();
        this.port = server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The base that AppConstants.URL takes. */
    public String url() {
        return "http://127.0.0.1:" + port + "/";
    }

    public Map<String, String> getCredentials() {
        return credentials;
    }

    JsonObject contents(Map<String, String> form) {
        if (!form.containsKey("key")) {
            return failure("The key is missing.");
        }
        String q = form.get("q");
        String topic = form.get("topic");
        String date = form.get("date");
        if (date != null && !isDate(date)) {
            return failure("The date must be given as yyyy-MM-dd.");
        }
        int page;
        try {
            page = Integer.parseInt(form.getOrDefault("page", "1"));
        } catch (NumberFormatException e) {
            page = 0;
        }
        if (page < 1) {
            return failure("The page must be a number from 1.");
        }
        List<Feed> matched = new ArrayList<>();
        for (Feed feed : data.feeds) {
            if ((q == null || feed.title.toLowerCase().contains(q.toLowerCase()))
                    && (topic == null || feed.topic.equals(topic))
                    && (date == null || feed.date.equals(date))) {
                matched.add(feed);
            }
        }
        int from = (page - 1) * PAGE_SIZE;
        JsonArray feeds = new JsonArray();
        for (Feed feed : matched.subList(Math.min(from, matched.size()), Math.min(from + PAGE_SIZE, matched.size()))) {
            JsonObject json = new Gson().toJsonTree(feed).getAsJsonObject();
            json.addProperty("photo", feed.photo.isEmpty() ? "" : url() + feed.photo);
            feeds.add(json);
        }
        JsonObject reply = success("");
        reply.add("data", feeds);
        reply.add("topics", new Gson().toJsonTree(data.topics));
        reply.addProperty("next-page", from + PAGE_SIZE < matched.size() ? String.valueOf(page + 1) : "0");
        reply.addProperty("total-records", String.valueOf(matched.size()));
        reply.addProperty("date", date != null ? date : data.feeds.get(0).date);
        return reply;
    }

    JsonObject saveCredentials(Map<String, String> form) {
        String phone = form.get("phone");
        if (!form.containsKey("key")) {
            return failure("The key is missing.");
        }
        if (phone == null || !phone.matches("[0-9]{10}")) {
            return failure("The phone number must have 10 digits.");
        }
        credentials.put(phone, String.valueOf(form.get("device_id")));
        return success("Saved.");
    }

    private static boolean isDate(String date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        format.setLenient(false);
        try {
            format.parse(date);
            return date.matches("[0-9]{4}-[0-9]{2}-[0-9]{2}");
        } catch (ParseException e) {
            return false;
        }
    }

    private static JsonObject success(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "true");
        reply.addProperty("msg", message);
        return reply;
    }

    private static JsonObject failure(String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", "false");
        reply.addProperty("msg", message);
        return reply;
    }

    /** The form fields of a post, decoded; a value that does not decode stays as sent. */
    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (String field : body.split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                String value = field.substring(equals + 1);
                try {
                    value = URLDecoder.decode(value, "UTF-8");
                } catch (IllegalArgumentException e) {
                    // kept as sent
                }
                form.put(field.substring(0, equals), value);
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, JsonObject reply) throws IOException {
        send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void image(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        File file = new File(new File(dataDir, "images"), path.substring(path.lastIndexOf('/') + 1));
        if (file.isFile()) {
            send(exchange, 200, "image/png", Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
