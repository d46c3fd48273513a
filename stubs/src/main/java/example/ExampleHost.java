// The example host: plays the game's part for the mod on the stand-in. It starts the stand-in loader, makes a
// flat world with one player at (0.5, 64, 0.5) and the client, then reads the player's moves, one a line, and
// prints what each did.
package example;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.itemgroup.v1.ItemGroupEvents;
import net.fabricmc.loader.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1309;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_332;
import net.minecraft.class_7706;
import net.minecraft.class_7923;

public class ExampleHost {
    /** The mod is loaded and its main and client entrypoints run once per process. */
    private static FabricLoader loader;

    public final class_3218 world = new class_3218();
    public final class_3222 player = new class_3222(world, 0.5, 64, 0.5);
    public final class_310 client;
    public final List<class_1309> mobs = new ArrayList<>();

    public ExampleHost() {
        boolean starting = loader == null;
        if (starting) {
            loader = FabricLoader.load();
            loader.invoke("main", ModInitializer.class, ModInitializer::onInitialize);
        }
        world.spawnEntity(player);
        client = new class_310(player, new class_1937(world));
        if (starting) loader.invoke("client", ClientModInitializer.class, ClientModInitializer::onInitializeClient);
    }

    public static void main(String[] args) throws IOException {
        ExampleHost host = new ExampleHost();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            System.out.println(host.run(line));
        }
    }

    /** Plays one move and answers what it did. */
    public String run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "give": return give(w[1]);
                case "slot": return slot(Integer.parseInt(w[1]));
                case "look":
                    player.method_36456(Float.parseFloat(w[1]));
                    player.method_36457(Float.parseFloat(w[2]));
                    return "looking at yaw " + player.method_36454() + ", pitch " + player.method_36455();
                case "summon": return summon(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                        w.length > 4 ? Float.parseFloat(w[4]) : 20f);
                case "attack": return attack();
                case "use": return use();
                case "release":
                    if (!player.method_6115()) return "not using an item";
                    player.stopUsingItem();
                    return "released: " + held();
                case "tick": return tick(Integer.parseInt(w[1]));
                case "gamerule": return gamerule(w[1], w[2]);
                case "tooltip": return tooltip();
                case "tabs": return tabs();
                case "hud": return hud(w[1]);
                case "datagen": return datagen();
                case "status": return status();
                default: return "unknown move: " + w[0];
            }
        } catch (ArrayIndexOutOfBoundsException | NumberFormatException e) {
            return "malformed move: " + line;
        }
    }

    private class_1799 held() { return player.method_5998(class_1268.field_5808); }

    private String give(String id) {
        String[] parts = id.split(":", 2);
        class_1792 item = class_7923.field_41178.entries().get(parts.length == 2 ? new class_2960(parts[0], parts[1]) : new class_2960("minecraft", id));
        if (item == null) return "unknown item: " + id;
        player.method_31548().setStack(player.method_31548().field_7545, new class_1799(item));
        return "gave " + held() + " (max damage " + item.getMaxDamage() + ")";
    }

    private String slot(int slot) {
        if (slot < 0 || slot > 8) throw new NumberFormatException("slot " + slot);
        player.method_31548().field_7545 = slot;
        return "selected slot " + slot + ": " + held();
    }

    private String summon(double x, double y, double z, float health) {
        class_1309 mob = new class_1309(world, x, y, z, health);
        world.spawnEntity(mob);
        mobs.add(mob);
        return "summoned mob " + mobs.size() + " at " + mob.method_19538() + " with health " + health;
    }

    private String attack() {
        class_1309 target = null;
        for (class_1309 mob : mobs) {
            double d = mob.method_5707(player.method_19538());
            if (mob.method_5805() && d <= 36 && (target == null || d < target.method_5707(player.method_19538()))) target = mob;
        }
        if (target == null) return "nothing to attack within 6 blocks";
        player.attack(target);
        return "hit mob " + (mobs.indexOf(target) + 1) + ": health " + target.method_6032() + (target.method_5805() ? "" : ", dead") + "; held " + held();
    }

    private String use() {
        class_1799 stack = held();
        if (stack.method_7960()) return "nothing in hand";
        String result = stack.method_7909().method_7836(world, player, class_1268.field_5808).result();
        return "use: " + result + (player.method_6115() ? ", using" : "");
    }

    /**
     * Each tick: START_WORLD_TICK handlers, world time, the mobs, the player's item use and cooldowns, then the
     * client.
     */
    public String tick(int n) {
        for (int i = 0; i < n; i++) {
            ServerTickEvents.START_WORLD_TICK.listeners().forEach(l -> l.onStartTick(world));
            world.tickTime();
            mobs.forEach(class_1309::tick);
            player.tick();
            client.runTasks();
            ClientTickEvents.END_CLIENT_TICK.listeners().forEach(l -> l.onEndTick(client));
        }
        return "ticked " + n + ", time " + world.method_8510();
    }

    private String gamerule(String name, String value) {
        if (!value.equals("true") && !value.equals("false")) throw new NumberFormatException(value);
        if (!world.method_8450().set(name, Boolean.parseBoolean(value))) return "unknown game rule: " + name;
        return "game rules: " + world.method_8450();
    }

    private String tooltip() {
        class_1799 stack = held();
        if (stack.method_7960()) return "nothing in hand";
        List<class_2561> lines = new ArrayList<>();
        class_2960 id = class_7923.field_41178.getId(stack.method_7909());
        lines.add(class_2561.method_43471("item." + id.toString().replace(':', '.')));
        stack.method_7909().method_7851(stack, world, lines, new class_1836());
        return String.join("\n", lines.stream().map(class_2561::getString).toList());
    }

    private String tabs() {
        StringBuilder s = new StringBuilder();
        class_7923.field_44687.entries().forEach((id, group) -> s.append("tab ").append(id).append(" \"")
                .append(group.getDisplayName().getString()).append("\" icon ").append(group.getIcon().method_7909())
                .append(": ").append(group.getEntries()).append('\n'));
        List<class_1792> combat = new ArrayList<>();
        ItemGroupEvents.modifyEntriesEvent(class_7706.field_40202).listeners().forEach(l -> l.modifyEntries(combat::add));
        return s.append("added to minecraft:combat: ").append(combat).toString();
    }

    private String hud(String file) {
        class_332 context = new class_332(427, 240);
        HudRenderCallback.EVENT.listeners().forEach(l -> l.onHudRender(context, 0f));
        try {
            ImageIO.write(context.image(), "png", new File(file));
        } catch (IOException e) {
            return "cannot write " + file + ": " + e.getMessage();
        }
        return "wrote " + file;
    }

    private String datagen() {
        try {
            Path out = Files.createTempDirectory("datagen");
            out.toFile().deleteOnExit();
            loader.invoke("fabric-datagen", DataGeneratorEntrypoint.class, e -> e.onInitializeDataGenerator(new FabricDataGenerator(out)));
            try (Stream<Path> files = Files.walk(out)) {
                return "data generation done: " + files.filter(Files::isRegularFile).count() + " files written";
            }
        } catch (IOException e) {
            return "data generation failed: " + e.getMessage();
        }
    }

    public String status() {
        StringBuilder s = new StringBuilder();
        s.append("time ").append(world.method_8510()).append("; game rules: ").append(world.method_8450()).append('\n');
        s.append("player at ").append(player.method_19538()).append(String.format(", yaw %.3f, pitch %.3f", player.method_36454(), player.method_36455()))
                .append(", health ").append(player.method_6032()).append(player.method_6115() ? ", using an item" : "").append('\n');
        s.append("held (slot ").append(player.method_31548().field_7545).append("): ").append(held()).append('\n');
        s.append("cooldowns: ").append(player.method_7357()).append('\n');
        List<String> messages = player.messages;
        s.append("messages: ").append(messages.subList(Math.max(0, messages.size() - 4), messages.size())).append('\n');
        for (int i = 0; i < mobs.size(); i++) {
            class_1309 mob = mobs.get(i);
            s.append("mob ").append(i + 1).append(" at ").append(mob.method_19538()).append(", health ").append(mob.method_6032())
                    .append(mob.method_5805() ? "" : " (dead)").append(", velocity ").append(mob.method_18798())
                    .append(", hit by ").append(mob.lastDamageType()).append(", effects ").append(mob.effects.values()).append('\n');
        }
        s.append("blocks changed: ").append(world.changedBlocks()).append('\n');
        s.append("sounds in the world: ").append(world.sounds).append('\n');
        s.append("sounds at the player: ").append(player.sounds).append('\n');
        s.append("particles: ").append(world.particles).append('\n');
        s.append("packets received: ").append(client.received);
        return s.toString();
    }
}
