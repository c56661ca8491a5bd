package com.miretia.spreadsheet.internal;

import com.miretia.spreadsheet.ExcelFont;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Measures text in pixels, the way a sheet shows it at 96 dpi.
 */
public final class TextMeasurer {

    private TextMeasurer() {
    }

    /**
     * A Graphics over a one-pixel image, so that measuring needs no display.
     */
    public static Graphics createGraphics() {
        return new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB).createGraphics();
    }

    public static Rectangle2D getTextBounds(String text, ExcelFont font, Graphics g) {
        return g.getFontMetrics(toAwtFont(font)).getStringBounds(text, g);
    }

    /**
     * Pixels to column width units: 1/256 of the widest digit of the default font.
     */
    public static int pixelsToColumnWidth(int pixels, ExcelFont defaultFont) {
        Graphics g = createGraphics();
        try {
            FontMetrics metrics = g.getFontMetrics(toAwtFont(defaultFont));
            int digitWidth = 0;
            for (char digit = '0'; digit <= '9'; digit++)
                digitWidth = Math.max(digitWidth, metrics.charWidth(digit));
            return pixels * 256 / digitWidth;
        } finally {
            g.dispose();
        }
    }

    private static Font toAwtFont(ExcelFont font) {
        int style = (font.isBold() ? Font.BOLD : Font.PLAIN) | (font.isItalic() ? Font.ITALIC : Font.PLAIN);
        // Java2D measures at 72 units per inch, so points become 96-dpi pixels here.
        return new Font(font.getName(), style, 1).deriveFont(font.getSize() * 96f / 72f);
    }
}
