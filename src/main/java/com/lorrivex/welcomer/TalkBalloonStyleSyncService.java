/*
 * Keeps the local player's balloon style and AFK flag published to an HTTP API, and fetches other
 * players' styles and AFK flags in batches into a short-lived cache. tick drives the cycle in a
 * fixed order: drop expired cache entries, publish own state when it differs from what was last
 * sent, queue lookups for visible and tab-list players, then send one batch query. Every request
 * goes through authorizedPost, which gets a bearer token first and shares one token request among
 * concurrent callers. A session generation counter, bumped on join and disconnect, makes replies
 * from an earlier session a no-op. resolveStyle, isAfk and isKnownUser only read the cache and
 * queue a lookup on a miss.
 */
package com.lorrivex.welcomer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.time.Instant;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_742;

public final class TalkBalloonStyleSyncService {
    private static final Duration CONNECT_TIMEOUT = Duration.ofSeconds(4);
    private static final Duration REQUEST_TIMEOUT = Duration.ofSeconds(6);
    private static final long PLAYER_SCAN_INTERVAL_MILLIS = 5_000L;
    /**
     * Expiry for players the API answered. Players it did not answer are cached for the shorter
     * MISSING_STYLE_CACHE_TTL_MILLIS, so they are asked again sooner.
     */
    private static final long STYLE_CACHE_TTL_MILLIS = 8_000L;
    private static final long MISSING_STYLE_CACHE_TTL_MILLIS = 5_000L;
    /**
     * Backoff after a failed query or before a publish can be retried.
     */
    private static final long FAILURE_RETRY_MILLIS = 5_000L;
    /**
     * logFailure writes at most one warning per minute, shared by all messages.
     */
    private static final long LOG_INTERVAL_MILLIS = 60_000L;
    /**
     * Caps one query body. UUIDs left over stay pending, and a successful reply makes the next
     * flush due at once.
     */
    private static final int MAX_QUERY_UUIDS = 64;
    private static final int PROTOCOL_VERSION = 1;

    private static final String TOKEN_PATH = "/api/zenus/client-token";
    private static final String STYLE_PATH = "/api/zenus/balloons/style";
    private static final String QUERY_PATH = "/api/zenus/balloons/styles/query";

    /**
     * Shared by all requests. The per-request timeout is set in sendPost.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(CONNECT_TIMEOUT)
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    /**
     * Keyed by player UUID. A null style means no usable remote style. The local player's own
     * entry is stored with Long.MAX_VALUE expiry after a publish, so tick's expiry sweep never
     * removes it. Cleared on disconnect and when the endpoint changes.
     */
    private static final Map<UUID, CachedStyle> STYLE_CACHE = new ConcurrentHashMap<>();
    /**
     * UUIDs waiting for the next batch query. Being a set, a player queued by several callers is
     * sent once.
     */
    private static final Set<UUID> PENDING_LOOKUPS = ConcurrentHashMap.newKeySet();
    private static final AtomicBoolean QUERY_IN_FLIGHT = new AtomicBoolean();
    /**
     * Each async callback captures this value before sending and ignores its result if it has
     * changed.
     */
    private static final AtomicLong SESSION_GENERATION = new AtomicLong();
    /**
     * Guards the token request field and token invalidation, so a new token request is never
     * started twice at once.
     */
    private static final Object TOKEN_LOCK = new Object();

    private static volatile CompletableFuture<String> tokenRequestInFlight;
    /**
     * Token, owner and expiry are read together by cachedToken. EPOCH counts as already expired.
     */
    private static volatile String playerToken;
    private static volatile UUID playerTokenOwner;
    private static volatile Instant playerTokenExpiresAt = Instant.EPOCH;

    /**
     * Epoch-millisecond due times for tick. Zero means due on the next tick.
     */
    private static volatile long nextPlayerScanAtMillis;
    private static volatile long nextQueryAttemptAtMillis;
    private static volatile long nextPublishAttemptAtMillis;
    private static volatile long lastFailureLogAtMillis;
    /**
     * What the last successful publish sent. tick compares these with the current config to decide
     * whether to publish again.
     */
    private static volatile TalkBalloonStyle lastPublishedStyle;
    private static volatile boolean lastPublishedAfk;
    private static volatile String lastPublishedApiUrl = "";

    private TalkBalloonStyleSyncService() {
    }

    /**
     * resetSessionState zeroes the timers, and these lines then delay the first scan, query and
     * publish by one second after joining.
     */
    public static void onJoin() {
        resetSessionState();
        long now = System.currentTimeMillis();
        nextPlayerScanAtMillis = now + 1_000L;
        nextQueryAttemptAtMillis = now + 1_000L;
        nextPublishAttemptAtMillis = now + 1_000L;
    }

    /**
     * Unlike onJoin, this also drops cached and queued players, because they belong to the server
     * just left.
     */
    public static void onDisconnect() {
        resetSessionState();
        STYLE_CACHE.clear();
        PENDING_LOOKUPS.clear();
    }

    public static void onConfigSaved(WelcomeButtonConfig previous, WelcomeButtonConfig current) {
        // A null previous config counts as every setting having changed.
        if (current == null) {
            return;
        }

        boolean endpointChanged = previous == null
                || !current.talkBalloonsStyleApiUrl.equals(previous.talkBalloonsStyleApiUrl);
        boolean styleChanged = previous == null || current.talkBalloonsStyle != previous.talkBalloonsStyle;
        boolean afkSyncChanged = previous == null
                || current.afkSystemEnabled != previous.afkSystemEnabled
                || current.afkShowTabTag != previous.afkShowTabTag;
        boolean syncChanged = previous == null
                || current.talkBalloonsStyleSyncEnabled != previous.talkBalloonsStyleSyncEnabled;

        if (!endpointChanged && !styleChanged && !afkSyncChanged && !syncChanged) {
            return;
        }

        // The token and cached styles came from the old endpoint, so neither is kept.
        if (endpointChanged) {
            invalidateToken();
            STYLE_CACHE.clear();
        }

        // Clearing the last published style makes tick publish again, and zeroing the timers
        // overrides any failure backoff.
        lastPublishedStyle = null;
        lastPublishedAfk = false;
        nextPublishAttemptAtMillis = 0L;
        nextPlayerScanAtMillis = 0L;
        nextQueryAttemptAtMillis = 0L;
    }

    public static void onAfkStateChanged() {
        // Only the backoff is cleared. tick still publishes only if the AFK flag differs from the
        // one last sent.
        nextPublishAttemptAtMillis = 0L;
    }

    /**
     * Uses the normalized preview config instead of the saved one. It publishes at once with
     * feedback, skipping tick's change check, and queues every visible player even if their cache
     * entry is fresh. The query itself goes out on the next tick, under the saved config.
     */
    public static void forceSync(WelcomeButtonConfig previewConfig) {
        class_310 client = class_310.method_1551();
        if (client == null || client.field_1724 == null || previewConfig == null) {
            return;
        }

        WelcomeButtonConfig config = previewConfig.normalized();
        if (!config.talkBalloonsStyleSyncEnabled) {
            BoasVindasButtonClient.showFeedback("Ativa a sincronização de estilos primeiro.");
            return;
        }

        lastPublishedStyle = null;
        nextPublishAttemptAtMillis = 0L;
        nextQueryAttemptAtMillis = 0L;
        queueVisiblePlayerLookups(client, config, true);
        publishOwnStyle(client, config, true);
    }

    public static TalkBalloonStyle resolveStyle(UUID playerUuid, TalkBalloonStyle fallback) {
        TalkBalloonStyle safeFallback = fallback == null ? TalkBalloonStyle.GOLDEN : fallback;
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        class_310 client = class_310.method_1551();
        // The local player's own balloon is never resolved remotely, nor is anyone's when sync or
        // remote styles are off.
        if (playerUuid == null || config == null || !config.talkBalloonsStyleSyncEnabled
                || !config.talkBalloonsUseRemoteStyles
                || client == null || client.field_1724 == null
                || playerUuid.equals(client.field_1724.method_5667())) {
            return safeFallback;
        }

        long now = System.currentTimeMillis();
        CachedStyle cached = STYLE_CACHE.get(playerUuid);
        if (cached != null && cached.expiresAtMillis() > now) {
            // A fresh entry with no usable style still counts as a hit, so the fallback is
            // returned without a new lookup.
            return cached.style() == null ? safeFallback : cached.style();
        }

        if (cached != null) {
            // The two-argument remove only drops the stale entry seen here, not one a reply stored
            // in the meantime.
            STYLE_CACHE.remove(playerUuid, cached);
        }
        PENDING_LOOKUPS.add(playerUuid);
        // Only the scan timer is reset, so a failure backoff still holds, and the queued UUID goes
        // out with the next flush that is due.
        nextPlayerScanAtMillis = 0L;
        return safeFallback;
    }

    /**
     * Never queues a lookup. True only for an unexpired entry from a player the API actually
     * answered.
     */
    public static boolean isKnownUser(UUID playerUuid) {
        if (playerUuid == null) {
            return false;
        }
        CachedStyle cached = STYLE_CACHE.get(playerUuid);
        return cached != null && cached.knownUser() && cached.expiresAtMillis() > System.currentTimeMillis();
    }

    public static boolean isAfk(UUID playerUuid) {
        if (playerUuid == null) {
            return false;
        }
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && playerUuid.equals(client.field_1724.method_5667())) {
            // The local player's state comes from AfkManager directly, not from the cache.
            return AfkManager.isAfk();
        }

        CachedStyle cached = STYLE_CACHE.get(playerUuid);
        long now = System.currentTimeMillis();
        if (cached != null && cached.expiresAtMillis() > now) {
            return cached.afk();
        }
        if (cached != null) {
            STYLE_CACHE.remove(playerUuid, cached);
        }
        PENDING_LOOKUPS.add(playerUuid);
        // Only the scan timer is reset, so a failure backoff still holds.
        nextPlayerScanAtMillis = 0L;
        // Reports not AFK until the queued lookup has filled the cache.
        return false;
    }

    public static void requestStyleRefresh(UUID playerUuid) {
        requestUserStateRefresh(playerUuid, true);
    }

    public static void requestUserStateRefresh(UUID playerUuid) {
        requestUserStateRefresh(playerUuid, false);
    }

    /**
     * With requireRemoteStyle set, the refresh only happens when remote styles are used. Otherwise
     * it serves badge and AFK data and only needs shouldQueryUsers.
     */
    private static void requestUserStateRefresh(UUID playerUuid, boolean requireRemoteStyle) {
        class_310 client = class_310.method_1551();
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (playerUuid == null || client == null || client.field_1724 == null
                || playerUuid.equals(client.field_1724.method_5667())
                || config == null || !shouldQueryUsers(config)
                || (requireRemoteStyle && !config.talkBalloonsUseRemoteStyles)) {
            return;
        }
        CachedStyle cached = STYLE_CACHE.get(playerUuid);
        // A fresh entry is not looked up again, so repeated calls cost nothing until it expires.
        if (cached != null && cached.expiresAtMillis() > System.currentTimeMillis()) {
            return;
        }
        PENDING_LOOKUPS.add(playerUuid);
        // Only the scan timer is reset, so a failure backoff still holds.
        nextPlayerScanAtMillis = 0L;
    }

    public static void tick(class_310 client) {
        if (client == null || client.field_1687 == null || client.field_1724 == null) {
            return;
        }
        WelcomeButtonConfig config = BoasVindasButtonClient.getConfig();
        if (config == null || !shouldQueryUsers(config)) {
            return;
        }

        long now = System.currentTimeMillis();
        // The sweep runs before anything else, so the scan below re-queues every player whose
        // entry just expired.
        STYLE_CACHE.entrySet().removeIf(entry -> entry.getValue().expiresAtMillis() <= now);

        boolean currentAfk = config.afkSystemEnabled && AfkManager.isAfk();
        // Publishes only when the backoff has passed and the style, AFK flag or endpoint differs
        // from the last successful publish. For example, a toggled AFK flag makes lastPublishedAfk
        // differ, and one publish follows.
        if (shouldPublishUserState(config)
                && now >= nextPublishAttemptAtMillis
                && (lastPublishedStyle != config.talkBalloonsStyle
                || lastPublishedAfk != currentAfk
                || !config.talkBalloonsStyleApiUrl.equals(lastPublishedApiUrl))) {
            publishOwnStyle(client, config, false);
        }

        if (now >= nextPlayerScanAtMillis) {
            queueVisiblePlayerLookups(client, config, false);
            // Rescans every five seconds, or sooner when a caller zeroes the timer.
            nextPlayerScanAtMillis = now + PLAYER_SCAN_INTERVAL_MILLIS;
        }

        if (now >= nextQueryAttemptAtMillis) {
            flushPendingLookups(client, config);
        }
    }

    /**
     * With force set, players are queued even when their cache entry is still fresh.
     */
    private static void queueVisiblePlayerLookups(class_310 client, WelcomeButtonConfig config, boolean force) {
        if (client.field_1687 == null || client.field_1724 == null || !shouldQueryUsers(config)) {
            return;
        }

        long now = System.currentTimeMillis();
        for (class_742 player : client.field_1687.method_18456()) {
            if (player.method_5667().equals(client.field_1724.method_5667())) {
                continue;
            }

            CachedStyle cached = STYLE_CACHE.get(player.method_5667());
            if (!force && cached != null && cached.expiresAtMillis() > now) {
                continue;
            }

            PENDING_LOOKUPS.add(player.method_5667());
        }

        // The tab list is only scanned when tab badges or tab AFK tags are shown, since only those
        // need players who may not be in the world.
        if (client.method_1562() != null && (config.badgesShowInTab
                || (config.afkSystemEnabled && config.afkShowTabTag))) {
            for (class_640 entry : client.method_1562().method_2880()) {
                if (entry == null || entry.method_2966() == null
                        || entry.method_2966().id().equals(client.field_1724.method_5667())) {
                    continue;
                }

                UUID uuid = entry.method_2966().id();
                CachedStyle cached = STYLE_CACHE.get(uuid);
                if (!force && cached != null && cached.expiresAtMillis() > now) {
                    continue;
                }

                PENDING_LOOKUPS.add(uuid);
            }
        }
    }

    private static void flushPendingLookups(class_310 client, WelcomeButtonConfig config) {
        // The flag is only taken once there is work, and every path after this must clear it
        // again (for a reply from an earlier session, the reset did). This keeps at most one
        // query request in flight.
        if (PENDING_LOOKUPS.isEmpty() || !shouldQueryUsers(config) || !QUERY_IN_FLIGHT.compareAndSet(false, true)) {
            return;
        }

        // LinkedHashSet keeps the batch in the order the UUIDs were taken.
        Set<UUID> batch = new LinkedHashSet<>();
        for (UUID uuid : PENDING_LOOKUPS) {
            if (batch.size() >= MAX_QUERY_UUIDS) {
                break;
            }
            // Only UUIDs this call actually removed go into the batch.
            if (PENDING_LOOKUPS.remove(uuid)) {
                batch.add(uuid);
            }
        }

        // The set can empty between the check above and this loop, for example through
        // onDisconnect.
        if (batch.isEmpty()) {
            QUERY_IN_FLIGHT.set(false);
            return;
        }

        PlayerIdentity identity = currentIdentity(client);
        if (identity == null) {
            // Without an identity nothing can be sent, so the batch goes back to the queue and the
            // flag is released.
            PENDING_LOOKUPS.addAll(batch);
            QUERY_IN_FLIGHT.set(false);
            return;
        }

        JsonArray uuids = new JsonArray();
        for (UUID uuid : batch) {
            uuids.add(uuid.toString());
        }
        JsonObject body = new JsonObject();
        body.add("uuids", uuids);
        body.addProperty("protocol", PROTOCOL_VERSION);
        // Captured before sending, so the callback can tell a reply from an earlier session.
        long generation = SESSION_GENERATION.get();

        authorizedPost(config, identity, QUERY_PATH, body, true).whenComplete((response, error) -> {
            // A reply from an earlier session leaves the flag alone: the reset released it, and
            // the new session may hold it by now.
            if (generation != SESSION_GENERATION.get()) {
                return;
            }
            try {
                // A null response also covers a failed token request or an unusable address. The
                // whole batch is re-queued and queries pause for five seconds.
                if (error != null || response == null || response.statusCode() != 200) {
                    PENDING_LOOKUPS.addAll(batch);
                    nextQueryAttemptAtMillis = System.currentTimeMillis() + FAILURE_RETRY_MILLIS;
                    logFailure("Não foi possível atualizar os estilos dos balões.", error);
                    return;
                }

                // Zeroing the timer lets UUIDs left over by the 64-entry cap go out on the next
                // tick.
                nextQueryAttemptAtMillis = 0L;
                applyQueryResponse(client, config, batch, response.body());
            } finally {
                QUERY_IN_FLIGHT.set(false);
            }
        });
    }

    /**
     * Runs inside the HTTP callback rather than on the client thread, which is why styles are
     * passed to client.execute. Any parse error, such as a bad UUID key, a non-object payload or a
     * non-boolean afk, rejects the whole batch.
     */
    private static void applyQueryResponse(
        class_310 client,
        WelcomeButtonConfig config,
        Collection<UUID> requested,
        String responseBody
) {
    long now = System.currentTimeMillis();
    Map<UUID, CachedStyle> resolved = new ConcurrentHashMap<>();
    try {
        JsonObject root = JsonParser.parseString(responseBody).getAsJsonObject();
        JsonObject styles = root.has("styles") && root.get("styles").isJsonObject()
                ? root.getAsJsonObject("styles")
                : new JsonObject();

        for (Map.Entry<String, JsonElement> entry : styles.entrySet()) {
            UUID uuid = UUID.fromString(entry.getKey());
            JsonObject payload = entry.getValue().getAsJsonObject();
            TalkBalloonStyle style = TalkBalloonStyle.fromApiId(
                    payload.has("style") ? payload.get("style").getAsString() : "");
            // A style the player may not select counts as no style.
            TalkBalloonStyle safeStyle = style != null && style.canBeSelectedBy(uuid) ? style : null;
            boolean afk = payload.has("afk")
                    && !payload.get("afk").isJsonNull()
                    && payload.get("afk").getAsBoolean();
            // An entry with neither a usable style nor an afk key is treated as if the API had not
            // answered for that player.
            if (safeStyle == null && !payload.has("afk")) {
                continue;
            }

            resolved.put(uuid, new CachedStyle(safeStyle, afk, true, now + STYLE_CACHE_TTL_MILLIS));
        }
    } catch (RuntimeException exception) {
        logFailure("A API devolveu estilos de balão inválidos.", exception);
        PENDING_LOOKUPS.addAll(requested);
        nextQueryAttemptAtMillis = now + FAILURE_RETRY_MILLIS;
        return;
    }

    // Every requested UUID gets an entry, and UUIDs the reply names but were not asked for are
    // ignored. For example, asking for A and B when only A has a valid style and afk true caches A
    // as (style, true, known, now+8000) and B as (null, false, unknown, now+5000).
    for (UUID uuid : requested) {
        CachedStyle state = resolved.get(uuid);
        TalkBalloonStyle style = state == null ? null : state.style();
        long ttl = state == null
                ? MISSING_STYLE_CACHE_TTL_MILLIS
                : STYLE_CACHE_TTL_MILLIS;
        STYLE_CACHE.put(uuid, new CachedStyle(
                style,
                state != null && state.afk(),
                state != null,
                now + ttl
        ));
        // Only a player with a usable style is pushed to the balloon manager. Players without one
        // keep whatever their balloon already shows.
        if (style != null && config.talkBalloonsUseRemoteStyles) {
            client.execute(() -> TalkBalloonManager.applySyncedStyle(uuid, style));
        }
    }
}

    /**
     * Querying others needs remote styles to be in use, or badges or AFK tags to be shown.
     */
    private static boolean shouldQueryUsers(WelcomeButtonConfig config) {
        return config != null && (
                (config.talkBalloonsStyleSyncEnabled && config.talkBalloonsUseRemoteStyles)
                        || config.badgesShowInTab
                        || config.badgesShowInNametag
                        || config.badgesShowInChat
                        || (config.afkSystemEnabled && config.afkShowTabTag));
    }

    /**
     * Publishing only needs sync enabled, unlike querying, so others can see this player's style
     * even when remote styles are not shown locally.
     */
    private static boolean shouldPublishUserState(WelcomeButtonConfig config) {
        return config != null && (
                config.talkBalloonsStyleSyncEnabled
                        || config.badgesShowInTab
                        || config.badgesShowInNametag
                        || config.badgesShowInChat
                        || (config.afkSystemEnabled && config.afkShowTabTag));
    }

    private static void publishOwnStyle(class_310 client, WelcomeButtonConfig config, boolean showFeedback) {
        PlayerIdentity identity = currentIdentity(client);
        TalkBalloonStyle requestedStyle = config.talkBalloonsStyle == null
                ? TalkBalloonStyle.GOLDEN
                : config.talkBalloonsStyle;
        if (identity == null) {
            return;
        }
        // A style the player may not select is published as GOLDEN.
        TalkBalloonStyle style = requestedStyle.canBeSelectedBy(identity.uuid())
                ? requestedStyle
                : TalkBalloonStyle.GOLDEN;

        // Set before sending, so tick does not send again while this request is pending. After a
        // failure, tick retries once five seconds have passed, because the last published state
        // was not updated.
        nextPublishAttemptAtMillis = System.currentTimeMillis() + FAILURE_RETRY_MILLIS;
        long generation = SESSION_GENERATION.get();
        JsonObject body = new JsonObject();
        body.addProperty("uuid", identity.uuid().toString());
        body.addProperty("ign", identity.name());
        body.addProperty("style", style.apiId());
        boolean afk = config.afkSystemEnabled && AfkManager.isAfk();
        body.addProperty("afk", afk);
        body.addProperty("protocol", PROTOCOL_VERSION);

        authorizedPost(config, identity, STYLE_PATH, body, true).whenComplete((response, error) -> {
            if (generation != SESSION_GENERATION.get()) {
                return;
            }

            if (error == null && response != null && response.statusCode() == 200) {
                lastPublishedStyle = style;
                // The state that was sent, so a change while the request was pending is published next.
                lastPublishedAfk = afk;
                lastPublishedApiUrl = config.talkBalloonsStyleApiUrl;
                STYLE_CACHE.put(identity.uuid(), new CachedStyle(
                        style, lastPublishedAfk, true, Long.MAX_VALUE));
                TalkBalloonDebug.log("Estilo do balão sincronizado: " + style.apiId() + ".");
                if (showFeedback) {
                    client.execute(() -> BoasVindasButtonClient.showFeedback("Estilo dos balões sincronizado."));
                }
                return;
            }

            // A reply from the current session that failed, including a missing token, ends here.
            logFailure("Não foi possível publicar o estilo do balão.", error);
            if (showFeedback) {
                client.execute(() -> BoasVindasButtonClient.showFeedback(
                        "A API de estilos está indisponível. Os balões continuam a usar o estilo local."));
            }
        });
    }

    /**
     * At most two sends: after a 401, the token is dropped and the request repeats once with retry
     * disabled. For example, if a stale token gets 401, a new token is fetched and a second 401 is
     * returned to the caller as is.
     */
    private static CompletableFuture<HttpResponse<String>> authorizedPost(
            WelcomeButtonConfig config,
            PlayerIdentity identity,
            String path,
            JsonObject body,
            boolean allowRetry
    ) {
        return ensureToken(config, identity).thenCompose(token -> {
            // A failed token request gives a null response instead of an exception, and callers
            // treat it as a failure.
            if (token == null || token.isBlank()) {
                return CompletableFuture.completedFuture(null);
            }
            return sendPost(config.talkBalloonsStyleApiUrl, path, body, token)
                    .thenCompose(response -> {
                        if (response != null && response.statusCode() == 401 && allowRetry) {
                            invalidateToken();
                            return authorizedPost(config, identity, path, body, false);
                        }
                        return CompletableFuture.completedFuture(response);
                    });
        });
    }

    private static CompletableFuture<String> ensureToken(WelcomeButtonConfig config, PlayerIdentity identity) {
        // Fast path without the lock. The check is repeated under the lock because another thread
        // may have stored a token or started a request in between.
        String cached = cachedToken(identity.uuid());
        if (cached != null) {
            return CompletableFuture.completedFuture(cached);
        }

        synchronized (TOKEN_LOCK) {
            cached = cachedToken(identity.uuid());
            if (cached != null) {
                return CompletableFuture.completedFuture(cached);
            }
            if (tokenRequestInFlight != null) {
                // Joins the request already running instead of starting a second one.
                return tokenRequestInFlight;
            }

            JsonObject body = new JsonObject();
            body.addProperty("uuid", identity.uuid().toString());
            body.addProperty("ign", identity.name());
            CompletableFuture<String> tokenRequest = sendPost(config.talkBalloonsStyleApiUrl, TOKEN_PATH, body, null)
                    .thenApply(response -> parseAndCacheToken(identity.uuid(), response));
            tokenRequestInFlight = tokenRequest;
            // Cleared on failure as well as success, so the next caller can start a fresh token
            // request. Attached after the assignment, because a request that fails at once (a
            // malformed address) completes here and would otherwise be left in the field.
            tokenRequest.whenComplete((token, error) -> {
                synchronized (TOKEN_LOCK) {
                    tokenRequestInFlight = null;
                }
            });
            return tokenRequest;
        }
    }

    private static String parseAndCacheToken(UUID owner, HttpResponse<String> response) {
        // Non-200 replies, blank tokens and unparsable bodies all give null, so callers see no
        // token.
        if (response == null || response.statusCode() != 200) {
            return null;
        }

        try {
            JsonObject root = JsonParser.parseString(response.body()).getAsJsonObject();
            String token = root.has("token") ? root.get("token").getAsString() : "";
            // expires_at must be an ISO-8601 instant. Without it, the token is kept for thirty
            // minutes.
            Instant expiresAt = root.has("expires_at")
                    ? Instant.parse(root.get("expires_at").getAsString())
                    : Instant.now().plus(Duration.ofMinutes(30));
            if (token.isBlank()) {
                return null;
            }

            playerToken = token;
            playerTokenOwner = owner;
            playerTokenExpiresAt = expiresAt;
            return token;
        } catch (RuntimeException exception) {
            logFailure("A API devolveu um token inválido.", exception);
            return null;
        }
    }

    private static CompletableFuture<HttpResponse<String>> sendPost(
            String baseUrl,
            String path,
            JsonObject body,
            String bearerToken
    ) {
        try {
            URI baseUri = URI.create(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/");
            URI requestUri = baseUri.resolve(path.startsWith("/") ? path.substring(1) : path);

            HttpRequest.Builder request = HttpRequest.newBuilder(requestUri)
                    .timeout(REQUEST_TIMEOUT)
                    .header("Accept", "application/json")
                    .header("Content-Type", "application/json; charset=utf-8")
                    .header("User-Agent", "ZenusUtils/1")
                    .POST(HttpRequest.BodyPublishers.ofString(body.toString()));

            // Token requests pass no bearer token, so they carry no Authorization header.
            if (bearerToken != null && !bearerToken.isBlank()) {
                request.header("Authorization", "Bearer " + bearerToken);
            }

            return HTTP.sendAsync(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IllegalArgumentException exception) {
            logFailure("O endereço da API de estilos é inválido.", exception);
            return CompletableFuture.completedFuture(null);
        }
    }

    private static String cachedToken(UUID owner) {
        // A token is treated as stale 90 seconds before its expiry, so none is sent that could
        // lapse during a request. With expiry at T, null is returned from T plus 90 seconds
        // onward... more precisely, from T minus 90 seconds onward. A token issued for a different
        // player UUID is never reused.
        if (playerToken == null || playerToken.isBlank()
                || playerTokenOwner == null || !playerTokenOwner.equals(owner)
                || Instant.now().isAfter(playerTokenExpiresAt.minusSeconds(90))) {
            return null;
        }
        return playerToken;
    }

    private static PlayerIdentity currentIdentity(class_310 client) {
        if (client == null || client.field_1724 == null) {
            return null;
        }
        // The name from method_7334() is preferred, and method_5477().getString() is used only
        // when it is blank. A null result stops every request that needs an identity.
        String name = client.field_1724.method_7334().name();
        if (name == null || name.isBlank()) {
            name = client.field_1724.method_5477().getString();
        }
        if (name == null || name.isBlank()) {
            return null;
        }
        return new PlayerIdentity(client.field_1724.method_5667(), name);
    }

    private static void resetSessionState() {
        // Incremented first, so callbacks already in flight see the mismatch and change nothing.
        SESSION_GENERATION.incrementAndGet();
        invalidateToken();
        lastPublishedStyle = null;
        lastPublishedAfk = false;
        lastPublishedApiUrl = "";
        nextPlayerScanAtMillis = 0L;
        nextQueryAttemptAtMillis = 0L;
        nextPublishAttemptAtMillis = 0L;
        // Released even if an older query is still running. Its callback will not touch the flag,
        // because the generation no longer matches.
        QUERY_IN_FLIGHT.set(false);
    }

    private static void invalidateToken() {
        // Locked so it cannot interleave with ensureToken's check-and-start.
        synchronized (TOKEN_LOCK) {
            playerToken = null;
            playerTokenOwner = null;
            playerTokenExpiresAt = Instant.EPOCH;
        }
    }

    private static void logFailure(String message, Throwable error) {
        long now = System.currentTimeMillis();
        // One shared window: while it lasts, every later warning is dropped, whatever its message.
        // Only the error's message is logged, not its stack trace.
        if (now - lastFailureLogAtMillis < LOG_INTERVAL_MILLIS) {
            return;
        }
        lastFailureLogAtMillis = now;
        if (error == null) {
            BoasVindasButtonClient.LOGGER.warn("[Talk Balloons API] {}", message);
        } else {
            BoasVindasButtonClient.LOGGER.warn("[Talk Balloons API] {} {}", message, error.getMessage());
        }
    }

    private record PlayerIdentity(UUID uuid, String name) {
    }

    /**
     * knownUser is true only for players the API answered. expiresAtMillis is an epoch-millisecond
     * deadline.
     */
    private record CachedStyle(
    TalkBalloonStyle style,
    boolean afk,
    boolean knownUser,
    long expiresAtMillis
) {
    }
}
