// Stand-in for Modrinth's version API (GET /v2/project/<slug>/version), answered from a versions JSON file.
package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ModrinthServer {
    private static final Pattern VERSION_PATH = Pattern.compile("/v2/project/([^/]+)/version");

    private ModrinthServer() {
    }

    // Arguments: port, versions JSON file, project slug.
    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), Path.of(args[1]), args[2]);
        System.out.println("[server] listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    /** The file is read again on every request, so it can be edited while the server runs. */
    public static HttpServer start(int port, Path versionsFile, String slug) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try (exchange) {
                handle(exchange, versionsFile, slug);
            }
        });
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path versionsFile, String slug) throws IOException {
        Matcher path = VERSION_PATH.matcher(exchange.getRequestURI().getPath());
        // Only the slug given at start is found. Modrinth also accepts the project's ID in this
        // path, which gives 404 here.
        if (!path.matches() || !path.group(1).equals(slug)) {
            send(exchange, 404, error("not_found", "no project " + exchange.getRequestURI().getPath()));
            return;
        }
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                String key = URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), StandardCharsets.UTF_8);
                query.put(key, equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        // Only loaders and game_versions filter the list. The featured parameter that Modrinth
        // also reads is ignored here.
        Set<String> loaders = stringSet(query.get("loaders"));
        Set<String> gameVersions = stringSet(query.get("game_versions"));

        JsonArray answer = new JsonArray();
        for (JsonElement element : JsonParser.parseString(Files.readString(versionsFile)).getAsJsonArray()) {
            JsonObject version = element.getAsJsonObject();
            if (!matches(version, "loaders", loaders) || !matches(version, "game_versions", gameVersions)) {
                continue;
            }
            answer.add(version);
        }
        send(exchange, 200, answer);
    }

    /** A missing parameter gives null (no filter); otherwise the JSON array's strings. */
    private static Set<String> stringSet(String json) {
        if (json == null) {
            return null;
        }
        Set<String> values = new HashSet<>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            values.add(element.getAsString());
        }
        return values;
    }

    /** A version passes when the filter is absent or one of its values for key is in the filter. */
    private static boolean matches(JsonObject version, String key, Set<String> filter) {
        if (filter == null) {
            return true;
        }
        JsonElement values = version.get(key);
        if (values == null || !values.isJsonArray()) {
            return false;
        }
        for (JsonElement value : values.getAsJsonArray()) {
            if (filter.contains(value.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject error(String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("description", description);
        return body;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
