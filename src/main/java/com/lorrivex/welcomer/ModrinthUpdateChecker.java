/*
 * Asks the Modrinth API for the project's versions and reports whether an acceptable version newer
 * than the installed one exists. checkAsync builds the request from the config's project slug and
 * compatibility setting, sends it asynchronously, and hands the consumer the Result of
 * parseResponse, or a failed Result if anything threw. parseResponse takes the first array entry
 * with a version number, an allowed status and type, and, in compatible-only mode, fabric and
 * MINECRAFT_VERSION listed; it then compares that number with the installed one numerically. A
 * Result counts as failed when its message is non-blank.
 */
package com.lorrivex.welcomer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;

public final class ModrinthUpdateChecker {
    /**
     * One client for all checks: 5 seconds to connect, with an 8-second per-request timeout added
     * in checkAsync.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build();
    private static final String MINECRAFT_VERSION = "1.21.11";
    /**
     * Read once at class initialization, so changing the system property later has no effect.
     */
    private static final String MODRINTH_API_BASE = System.getProperty("welcomer.modrinthApiUrl", "https://api.modrinth.com");
    /**
     * The compatible template also filters by game version; the loader-only one is used when
     * updateCheckerCompatibleOnly is off.
     */
    private static final String MODRINTH_API_COMPATIBLE = MODRINTH_API_BASE + "/v2/project/%s/version?loaders=%s&game_versions=%s&include_changelog=false";

    private static final String MODRINTH_API_LOADER_ONLY = MODRINTH_API_BASE + "/v2/project/%s/version?loaders=%s&include_changelog=false";

    private ModrinthUpdateChecker() {
    }

    public static void checkAsync(WelcomeButtonConfig config, Consumer<Result> consumer) {
        String slug = config.modrinthProjectSlug;
        String currentVersion = currentVersion();
        // Used as the link for every failed Result; successful ones link to the specific version
        // page instead.
        URI pageUri = URI.create("https://modrinth.com/mod/" + slug);
        URI apiUri = buildApiUri(config);
        HttpRequest request = HttpRequest.newBuilder(apiUri)
            .timeout(Duration.ofSeconds(8))
            .header("Accept", "application/json")
            .header("User-Agent", "ExampleDev/ZenusUtils/" + currentVersion)
            .GET()
            .build();

        // The consumer runs on whatever thread completes the future, not necessarily the caller's.
        HTTP_CLIENT.sendAsync(request, HttpResponse.BodyHandlers.ofString())
            .thenApply(response -> parseResponse(response, currentVersion, pageUri, config))
            .exceptionally(exception -> Result.failed(pageUri, currentVersion, "não foi possível contactar o Modrinth"))
            .thenAccept(consumer);
    }

    private static URI buildApiUri(WelcomeButtonConfig config) {
        // The filter values are JSON arrays URL-encoded into the query, e.g. ["fabric"].
        String loaders = URLEncoder.encode("[\"fabric\"]", StandardCharsets.UTF_8);
        if (!config.updateCheckerCompatibleOnly) {
            return URI.create(MODRINTH_API_LOADER_ONLY.formatted(config.modrinthProjectSlug, loaders));
        }

        String gameVersions = URLEncoder.encode("[\"" + MINECRAFT_VERSION + "\"]", StandardCharsets.UTF_8);
        return URI.create(MODRINTH_API_COMPATIBLE.formatted(config.modrinthProjectSlug, loaders, gameVersions));
    }

    private static Result parseResponse(HttpResponse<String> response, String currentVersion, URI pageUri, WelcomeButtonConfig config) {
        // 404 gets its own message and is checked before the general non-2xx rule.
        if (response.statusCode() == 404) {
            return Result.failed(pageUri, currentVersion, "projeto ainda não encontrado no Modrinth");
        }
        if (response.statusCode() < 200 || response.statusCode() >= 300) {
            return Result.failed(pageUri, currentVersion, "resposta HTTP " + response.statusCode());
        }

        JsonElement parsedJson = JsonParser.parseString(response.body());
        if (!parsedJson.isJsonArray()) {
            return Result.failed(pageUri, currentVersion, "resposta inválida");
        }

        JsonArray versions = parsedJson.getAsJsonArray();
        // Only the first entry passing every filter is examined; later entries are never compared,
        // so the result depends on the order the API returns.
        for (JsonElement element : versions) {
            if (!element.isJsonObject()) {
                continue;
            }

            JsonObject version = element.getAsJsonObject();
            String versionNumber = stringValue(version, "version_number");
            String versionType = stringValue(version, "version_type");
            String status = stringValue(version, "status");
            if (versionNumber.isBlank() || !isAllowedStatus(status) || !isAllowedVersionType(versionType, config)) {
                continue;
            }

            // Rechecks compatibility locally; an entry lacking the loaders or game_versions arrays
            // is skipped.
            if (config.updateCheckerCompatibleOnly && !isCompatible(version)) {
                continue;
            }

            URI versionUri = URI.create("https://modrinth.com/mod/" + config.modrinthProjectSlug + "/version/" + versionNumber);
            // updateAvailable is false when the first acceptable version is not newer than the
            // installed one; a blank type is reported as "release".
            return new Result(isNewerVersion(versionNumber, currentVersion), versionNumber, versionType.isBlank() ? "release" : versionType, currentVersion, versionUri, "");
        }

        return Result.failed(pageUri, currentVersion, "nenhuma versão compatível encontrada");
    }

    private static String currentVersion() {
        // Falls back to "0.0.0" when the welcomer mod container is absent, so any version with a
        // non-zero part counts as newer.
        return FabricLoader.getInstance()
            .getModContainer("welcomer")
            .map(container -> container.getMetadata().getVersion().getFriendlyString())
            .orElse("0.0.0");
    }

    private static boolean isAllowedStatus(String status) {
        // A missing status is accepted as well as "listed" in any case.
        return status.isBlank() || "listed".equalsIgnoreCase(status);
    }

    private static boolean isAllowedVersionType(String versionType, WelcomeButtonConfig config) {
        // Blank types count as release; types other than release, beta and alpha, such as
        // "snapshot", are always rejected.
        String cleanType = versionType == null || versionType.isBlank() ? "release" : versionType.toLowerCase(Locale.ROOT);
        return switch (cleanType) {
            case "release" -> true;
            case "beta" -> config.updateCheckerAllowBeta;
            case "alpha" -> config.updateCheckerAllowAlpha;
            default -> false;
        };
    }

    private static boolean isCompatible(JsonObject version) {
        return containsString(version, "loaders", "fabric")
            && containsString(version, "game_versions", MINECRAFT_VERSION);
    }

    private static boolean containsString(JsonObject object, String key, String expected) {
        JsonElement value = object.get(key);
        if (value == null || !value.isJsonArray()) {
            return false;
        }
        for (JsonElement element : value.getAsJsonArray()) {
            // JSON nulls are skipped and the comparison ignores case.
            if (!element.isJsonNull() && expected.equalsIgnoreCase(element.getAsString())) {
                return true;
            }
        }
        return false;
    }

    private static String stringValue(JsonObject object, String key) {
        JsonElement value = object.get(key);
        // Missing keys and JSON null both give "", so callers test with isBlank.
        return value == null || value.isJsonNull() ? "" : value.getAsString().trim();
    }

    /**
     * Parts are compared left to right with missing parts as 0: "1.2" and "1.2.0" are equal, so
     * false; "1.10" beats "1.9" because 10 > 9.
     */
    private static boolean isNewerVersion(String candidate, String current) {
        int[] candidateParts = parseVersion(candidate);
        int[] currentParts = parseVersion(current);
        int max = Math.max(candidateParts.length, currentParts.length);
        for (int index = 0; index < max; index++) {
            int candidatePart = index < candidateParts.length ? candidateParts[index] : 0;
            int currentPart = index < currentParts.length ? currentParts[index] : 0;
            if (candidatePart != currentPart) {
                return candidatePart > currentPart;
            }
        }
        return false;
    }

    private static int[] parseVersion(String value) {
        // Leading non-digits are dropped and the rest split on non-digit runs: "v1.2.3-beta.4"
        // gives [1, 2, 3, 4]; only the first four numbers count, so "1.2.3.4.5" ignores the 5.
        String cleanValue = value == null ? "" : value.toLowerCase(Locale.ROOT).replaceFirst("^[^0-9]*", "");
        String[] pieces = cleanValue.split("[^0-9]+");
        int[] numbers = new int[Math.min(4, pieces.length)];
        for (int index = 0; index < numbers.length; index++) {
            try {
                // An empty piece, as from an empty string, and a number too large for int both
                // become 0.
                numbers[index] = pieces[index].isBlank() ? 0 : Integer.parseInt(pieces[index]);
            } catch (NumberFormatException ignored) {
                numbers[index] = 0;
            }
        }
        return numbers;
    }

    public record Result(
        boolean updateAvailable,
        String versionNumber,
        String versionType,
        String installedVersion,
        URI pageUri,
        String message
    ) {
        public boolean failed() {
            // Successful results carry "" as the message, so a non-blank message is what marks
            // failure.
            return !this.message.isBlank();
        }

        public static Result failed(URI pageUri, String installedVersion, String message) {
            return new Result(false, "", "", installedVersion, pageUri, message);
        }
    }
}
