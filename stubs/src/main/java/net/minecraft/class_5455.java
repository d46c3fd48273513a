// Stand-in for Minecraft 1.20.1's DynamicRegistryManager: the world's data-driven registries, here only the
// damage types, read from every data/<namespace>/damage_type/<name>.json on the classpath.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Enumeration;
import java.util.stream.Stream;

public class class_5455 {
    private final class_2378<class_8110> damageTypes = new class_2378<>(class_7924.field_42534);

    public class_5455() {
        try {
            Enumeration<URL> roots = getClass().getClassLoader().getResources("data");
            while (roots.hasMoreElements()) {
                Path data = Paths.get(roots.nextElement().toURI());
                try (Stream<Path> files = Files.walk(data, 3)) {
                    for (Path file : files.toList()) {
                        Path rel = data.relativize(file);
                        String name = file.getFileName().toString();
                        if (rel.getNameCount() == 3 && rel.getName(1).toString().equals("damage_type") && name.endsWith(".json")) {
                            JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                            // Only message_id is read; the game's damage type also takes
                            // exhaustion, scaling and further fields from this file.
                            class_8110 type = new class_8110(json.get("message_id").getAsString());
                            class_2378.method_10230(damageTypes, new class_2960(rel.getName(0).toString(), name.substring(0, name.length() - 5)), type);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
        if (key.equals(damageTypes.key())) return (class_2378<E>) damageTypes;
        // Any other key throws IllegalArgumentException here, where the game's registry manager
        // throws IllegalStateException.
        throw new IllegalArgumentException("Missing registry: " + key);
    }
}
