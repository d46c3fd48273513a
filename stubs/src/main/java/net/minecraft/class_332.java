// Stand-in for Minecraft 1.20.1's DrawContext: fills rectangles (alpha blended) and draws text into an
// ARGB image, which the host writes to a PNG.
package net.minecraft;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class class_332 {
    private final BufferedImage image;

    public class_332(int width, int height) { this.image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB); }

    public BufferedImage image() { return image; }
    public int method_51421() { return image.getWidth(); }
    public int method_51443() { return image.getHeight(); }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
        int left = Math.max(0, Math.min(x1, x2)), right = Math.min(image.getWidth(), Math.max(x1, x2));
        int top = Math.max(0, Math.min(y1, y2)), bottom = Math.min(image.getHeight(), Math.max(y1, y2));
        for (int y = top; y < bottom; y++) {
            for (int x = left; x < right; x++) image.setRGB(x, y, blend(color, image.getRGB(x, y)));
        }
    }

    /** Source-over blending of one ARGB colour onto another. */
    static int blend(int src, int dst) {
        int sa = src >>> 24, da = dst >>> 24;
        int outA = sa + da * (255 - sa) / 255;
        if (outA == 0) return 0;
        int out = outA << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
            int s = (src >> shift) & 0xFF, d = (dst >> shift) & 0xFF;
            out |= ((s * sa + d * da * (255 - sa) / 255) / outA) << shift;
        }
        return out;
    }

    /** Draws the text with its top-left corner at x, y (and a dark shadow one pixel down-right); answers the end x. */
    public int method_51439(class_327 renderer, class_2561 text, int x, int y, int color, boolean shadow) {
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(renderer.font);
        String s = text.getString();
        if (shadow) {
            g.setColor(new Color((color & 0xFCFCFC) >> 2 | (color & 0xFF000000), true));
            g.drawString(s, x + 1, y + 1 + renderer.ascent());
        }
        g.setColor(new Color(color, true));
        g.drawString(s, x, y + renderer.ascent());
        g.dispose();
        return x + renderer.method_1727(s);
    }
}
