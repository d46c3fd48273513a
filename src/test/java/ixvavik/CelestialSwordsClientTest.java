/*
 * Checks what the client renders and plays once a sword's use sends it a sequence_start packet:
 * draw() runs every registered HudRenderCallback listener on a Recording, and the tests match its
 * fills by colour and position or read the player's sounds, yaw and pitch. The listeners are
 * registered only by the first host in the process, so any state they keep carries from one test
 * to the next, which is why each test starts from quiet().
 */
package ixvavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import example.ExampleHost;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.imageio.ImageIO;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.networking.v1.PacketByteBufs;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** What the player sees and hears: cinematics, scope, cooldown bar and screen shake. */
class CelestialSwordsClientTest {

    /** A DrawContext that also keeps every fill: x1, y1, x2, y2, colour. */
    private static final class Recording extends class_332 {
        final List<int[]> fills = new ArrayList<>();

        /**
         * The same size the host's hud move renders at, so the positions checked here match its
         * PNG.
         */
        Recording() { super(427, 240); }

        @Override
        public void method_25294(int x1, int y1, int x2, int y2, int color) {
            fills.add(new int[]{x1, y1, x2, y2, color});
            // Passed on so the context still paints its image after the fill is recorded.
            super.method_25294(x1, y1, x2, y2, color);
        }

        /**
         * Compares the whole colour, alpha included, and gives 0 when no fill matches.
         */
        long count(int color) { return fills.stream().filter(f -> f[4] == color).count(); }
    }

    private static Recording draw() {
        Recording context = new Recording();
        HudRenderCallback.EVENT.listeners().forEach(l -> l.onHudRender(context, 0f));
        return context;
    }

    /** A new session, after the client's effects from earlier sessions have run out. */
    private static ExampleHost quiet() {
        ExampleHost host = new ExampleHost();
        // 600 is the duration the orbital strike's packet carries, longer than the 192 and 160 the
        // other two swords send.
        host.run("tick 600");
        return host;
    }

    /** Uses the sword as a player would until its sequence_start packet has reached the client. */
    private static void activate(ExampleHost host, String sword) {
        host.run("give celestial-swords-m7xbyfsr:" + sword);
        host.run("look 0 3");
        host.run("use");
        // Ixvavik fires only on release after its 40-tick charge, and SnowGlacial sends its packet
        // a tick after the use; the last tick lets the client run its tasks and tick listeners
        // with the packet in.
        if (sword.equals("ixvavik")) {
            host.run("tick 45");
            host.run("release");
        } else if (sword.equals("snowglacial")) {
            host.run("tick 1");
        }
        host.run("tick 1");
    }

    @Test
    void aPacketFromAUseStartsTheVoidCinematic(@TempDir Path dir) throws IOException {
        ExampleHost host = quiet();
        activate(host, "kurozai");
        assertEquals(1, host.client.received.size());
        File png = dir.resolve("void.png").toFile();
        assertEquals("wrote " + png, host.run("hud " + png));
        long red = 0, green = 0, blue = 0;
        BufferedImage image = ImageIO.read(png);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // Weighting each channel by alpha keeps transparent pixels, whose alpha is 0, out
                // of the sums.
                int argb = image.getRGB(x, y), alpha = argb >>> 24;
                red += (argb >> 16 & 0xFF) * alpha;
                green += (argb >> 8 & 0xFF) * alpha;
                blue += (argb & 0xFF) * alpha;
            }
        }
        assertTrue(blue > green && red > green, "violet: " + red + " " + green + " " + blue);
        assertTrue(host.player.sounds.keySet().containsAll(List.of("field_14981", "field_23792", "field_38068")), host.player.sounds.toString());
    }

    @ParameterizedTest
    @CsvSource({"ixvavik, 0x22B71C1C, field_15119 field_15152 field_14632",
            "kurozai, 0x3324005A, field_14981 field_23792 field_38068",
            "snowglacial, 0x3320A0E0, field_26980 field_14946 field_14843"})
    void eachTypeByteStartsItsOwnCinematic(String sword, String haze, String sounds) {
        ExampleHost host = quiet();
        activate(host, sword);
        Recording hud = draw();
        for (int other : new int[]{0x22B71C1C, 0x3324005A, 0x3320A0E0}) {
            // substring(2) drops the 0x, so the kurozai row parses to 0x3324005A; only that haze
            // may be filled, and only once, while the other two are not filled at all.
            assertEquals(other == Integer.parseUnsignedInt(haze.substring(2), 16) ? 1 : 0, hud.count(other), Integer.toHexString(other));
        }
        assertTrue(host.player.sounds.keySet().containsAll(List.of(sounds.split(" "))), host.player.sounds.toString());
    }

    @Test
    void scopeOnlyWhileChargingIxvavikOutsideTheBaseCinematic() {
        ExampleHost host = quiet();
        host.run("give celestial-swords-m7xbyfsr:ixvavik");
        assertTrue(draw().fills.isEmpty());
        host.run("use");
        host.run("tick 30");
        Recording scope = draw();
        assertEquals(1, scope.count(0x33B71C1C));
        // 30 of the 40 charge ticks have passed: 96 × 30 / 40 = 72.
        assertEquals(72, scope.count(0xCCFF4D00), "the charge arc, three quarters of 96");
        // x, y, z, duration and type byte, sent from the server with no use while the charge goes
        // on.
        ServerPlayNetworking.send(host.player, new class_2960("celestial-swords-m7xbyfsr", "sequence_start"),
                PacketByteBufs.create().writeDouble(0).writeDouble(64).writeDouble(30).writeInt(600).writeByte(0));
        host.run("tick 1");
        assertTrue(host.player.method_6115());
        Recording cinematic = draw();
        assertEquals(1, cinematic.count(0x22B71C1C));
        // The cinematic's haze replaces the scope even though the player is still charging.
        assertEquals(0, cinematic.count(0x33B71C1C));
    }

    @Test
    void cooldownBarFollowsTheCooldown() {
        ExampleHost host = quiet();
        activate(host, "ixvavik");
        // Counting activate's last tick, 60 ticks have passed since release and the bar is 15
        // pixels wide; at 180 it is 5 pixels wide and another colour; at 240 it is gone.
        host.run("tick 59");
        assertTrue(draw().fills.stream().anyMatch(f -> List.of(f[0], f[1], f[2], f[3], f[4]).equals(List.of(122, 216, 137, 218, 0xC8FF7F00))));
        host.run("tick 120");
        assertTrue(draw().fills.stream().anyMatch(f -> List.of(f[0], f[1], f[2], f[3], f[4]).equals(List.of(122, 216, 127, 218, 0xC87FFF00))));
        host.run("tick 60");
        assertTrue(draw().fills.isEmpty());
    }

    @Test
    void theShakeIsUndoneOnceTheEffectsEnd() {
        ExampleHost host = quiet();
        activate(host, "kurozai");
        host.run("tick 20");
        // One tick in activate plus these 20: the pitch has moved away from the 3 set by look.
        assertNotEquals(3f, host.player.method_36455());
        host.run("tick 200");
        // 221 ticks is past the 192-tick sequence, and yaw and pitch are back within 1e-4 of where
        // look put them.
        assertEquals(0f, host.player.method_36454(), 1e-4);
        assertEquals(3f, host.player.method_36455(), 1e-4);
        assertFalse(host.player.method_6115());
    }
}
