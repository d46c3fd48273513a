// Stand-in for Minecraft 1.20.1's TextRenderer: measures and draws text with a Java font, 9 pixels high.
package net.minecraft;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.image.BufferedImage;

public class class_327 {
    final Font font = new Font(Font.SANS_SERIF, Font.PLAIN, 9);
    private final FontMetrics metrics = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics().getFontMetrics(font);

    public int method_1727(String text) { return metrics.stringWidth(text); }

    int ascent() { return metrics.getAscent(); }
}
