// Stand-in for Fabric Loader: reads the mod's fabric.mod.json from the classpath, loads its language file,
// and creates and calls the classes named under an entrypoint.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import net.minecraft.class_2561;

public final class FabricLoader {
    private final JsonObject mod;

    private FabricLoader(JsonObject mod) { this.mod = mod; }

    public static FabricLoader load() {
        ClassLoader classes = FabricLoader.class.getClassLoader();
        try (InputStream in = classes.getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IllegalStateException("No fabric.mod.json on the classpath");
            FabricLoader loader = new FabricLoader(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            // In the game, language files come from resource loading, not Fabric Loader.
            try (InputStream lang = classes.getResourceAsStream("assets/" + loader.modId() + "/lang/en_us.json")) {
                if (lang != null) class_2561.loadLanguage(lang);
            }
            return loader;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String modId() { return mod.get("id").getAsString(); }

    /** Creates each class listed under the entrypoint and calls it. */
    public <T> void invoke(String entrypoint, Class<T> type, Consumer<T> call) {
        JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
        if (entrypoints == null || !entrypoints.has(entrypoint)) return;
        // Only plain class names work here; Fabric Loader also accepts adapter objects and field
        // or method references.
        for (JsonElement name : entrypoints.getAsJsonArray(entrypoint)) {
            try {
                call.accept(type.cast(Class.forName(name.getAsString()).getDeclaredConstructor().newInstance()));
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create entrypoint " + name.getAsString(), e);
            }
        }
    }
}
