// Stand-in for Fabric Loader's FabricLoaderImpl: reads every fabric.mod.json on the class path,
// keeps the mods, sets the game dir and runs the client entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;

public final class FabricLoaderImpl implements FabricLoader {
    public static final FabricLoaderImpl INSTANCE = new FabricLoaderImpl();

    /** One mod as its fabric.mod.json describes it. */
    public record Mod(String id, String version, List<String> clientEntrypoints, List<String> mixins)
            implements ModContainer, ModMetadata {
        @Override
        public ModMetadata getMetadata() {
            return this;
        }

        @Override
        public String getId() {
            return id;
        }

        @Override
        public Version getVersion() {
            return () -> version;
        }
    }

    private final List<Mod> mods = new ArrayList<>();
    private Path gameDir = Path.of("run");

    private FabricLoaderImpl() {
        try {
            for (URL url : Collections.list(FabricLoaderImpl.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                    JsonObject entrypoints = json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject();
                    // Each client entrypoint and mixin entry must be a plain string here, because
                    // getAsString throws on a JSON object. Fabric Loader also accepts objects,
                    // such as an adapter with a value or a config with an environment. A missing
                    // id or version fails here with a NullPointerException rather than a
                    // validation error.
                    mods.add(new Mod(json.get("id").getAsString(), json.get("version").getAsString(),
                            strings(entrypoints.getAsJsonArray("client")), strings(json.getAsJsonArray("mixins"))));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static List<String> strings(JsonArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement element : array) {
                list.add(element.getAsString());
            }
        }
        return list;
    }

    public List<Mod> mods() {
        return mods;
    }

    /** Sets the game dir, creates its config dir and runs every client entrypoint of every mod. */
    public static void startClient(Path gameDir) {
        INSTANCE.gameDir = gameDir;
        try {
            Files.createDirectories(INSTANCE.getConfigDir());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Mod mod : INSTANCE.mods) {
            for (String className : mod.clientEntrypoints()) {
                try {
                    // Only a class name with a public no-argument constructor works here. Fabric
                    // Loader's default adapter also accepts Class::member references, which
                    // Class.forName rejects.
                    Object entrypoint = Class.forName(className).getDeclaredConstructor().newInstance();
                    ((ClientModInitializer) entrypoint).onInitializeClient();
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException("Could not create client entrypoint " + className + " of mod " + mod.id(), e);
                }
            }
        }
    }

    @Override
    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    @Override
    public Optional<ModContainer> getModContainer(String id) {
        return mods.stream().filter(mod -> mod.id().equals(id)).<ModContainer>map(mod -> mod).findFirst();
    }

    @Override
    public Collection<ModContainer> getAllMods() {
        return Collections.unmodifiableList(mods);
    }
}
