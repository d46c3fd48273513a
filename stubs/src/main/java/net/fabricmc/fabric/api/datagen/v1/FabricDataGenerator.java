// Stand-in for Fabric API's FabricDataGenerator: a data-generation run writing into one output folder.
package net.fabricmc.fabric.api.datagen.v1;

import java.nio.file.Path;

public final class FabricDataGenerator {
    private final Path output;

    public FabricDataGenerator(Path output) { this.output = output; }
}
