// Stand-in for the Talk Balloons style API (talkBalloonsStyleApiUrl): client tokens, each player's style and AFK flag, queries.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.HexFormat;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class StyleApiServer {
    private static final Duration TOKEN_LIFETIME = Duration.ofMinutes(30);
    private static final SecureRandom RANDOM = new SecureRandom();

    private record Token(UUID owner, Instant expiresAt) {
    }

    private record PlayerState(String style, boolean afk) {
    }

    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Map<UUID, PlayerState> states = new ConcurrentHashMap<>();

    private StyleApiServer() {
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("[server] listening on 127.0.0.1:" + server.getAddress().getPort());
    }

    public static HttpServer start(int port) throws IOException {
        StyleApiServer api = new StyleApiServer();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/zenus/client-token", post(api::issueToken));
        server.createContext("/api/zenus/balloons/style", post(api::storeStyle));
        server.createContext("/api/zenus/balloons/styles/query", post(api::query));
        server.start();
        return server;
    }

    private interface Endpoint {
        JsonObject answer(HttpExchange exchange, JsonObject body) throws Failure;
    }

    private static final class Failure extends Exception {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private static HttpHandler post(Endpoint endpoint) {
        return exchange -> {
            try (exchange) {
                int status = 200;
                JsonObject reply;
                try {
                    JsonObject body = JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(),
                            StandardCharsets.UTF_8)).getAsJsonObject();
                    reply = endpoint.answer(exchange, body);
                } catch (Failure failure) {
                    status = failure.status;
                    reply = new JsonObject();
                    reply.addProperty("error", failure.getMessage());
                }
                byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
                exchange.sendResponseHeaders(status, bytes.length);
                exchange.getResponseBody().write(bytes);
            }
        };
    }

    // POST /api/zenus/client-token {"uuid","ign"} -> {"token","expires_at"}
    private JsonObject issueToken(HttpExchange exchange, JsonObject body) {
        UUID uuid = UUID.fromString(body.get("uuid").getAsString());
        byte[] raw = new byte[24];
        RANDOM.nextBytes(raw);
        String token = HexFormat.of().formatHex(raw);
        Instant expiresAt = Instant.now().plus(TOKEN_LIFETIME).truncatedTo(ChronoUnit.SECONDS);
        tokens.put(token, new Token(uuid, expiresAt));
        JsonObject reply = new JsonObject();
        reply.addProperty("token", token);
        reply.addProperty("expires_at", expiresAt.toString());
        return reply;
    }

    // POST /api/zenus/balloons/style, Bearer, {"uuid","ign","style","afk","protocol"} -> {}
    private JsonObject storeStyle(HttpExchange exchange, JsonObject body) throws Failure {
        Token token = authorize(exchange);
        UUID uuid = UUID.fromString(body.get("uuid").getAsString());
        if (!uuid.equals(token.owner())) {
            throw new Failure(403, "token belongs to another player");
        }
        states.put(uuid, new PlayerState(body.get("style").getAsString(), body.get("afk").getAsBoolean()));
        return new JsonObject();
    }

    // POST /api/zenus/balloons/styles/query, Bearer, {"uuids":[...],"protocol":1} -> {"styles":{uuid:{"style","afk"}}}
    private JsonObject query(HttpExchange exchange, JsonObject body) throws Failure {
        authorize(exchange);
        JsonObject styles = new JsonObject();
        for (JsonElement element : body.getAsJsonArray("uuids")) {
            UUID uuid = UUID.fromString(element.getAsString());
            PlayerState state = states.get(uuid);
            if (state != null) {
                JsonObject entry = new JsonObject();
                entry.addProperty("style", state.style());
                entry.addProperty("afk", state.afk());
                styles.add(uuid.toString(), entry);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("styles", styles);
        return reply;
    }

    private Token authorize(HttpExchange exchange) throws Failure {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        Token token = header != null && header.startsWith("Bearer ") ? tokens.get(header.substring(7).trim()) : null;
        if (token == null || Instant.now().isAfter(token.expiresAt())) {
            throw new Failure(401, "missing, unknown or expired token");
        }
        return token;
    }
}
