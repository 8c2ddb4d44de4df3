package velrivel;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws and measures text in a MIDP system font. size is the pixel size the screens lay out for
 * (12, the medium font), style the Font style bits; text is drawn in the Graphics' current colour.
 */
final class TextRenderer
{
    public static void drawString(Graphics g, String text, int x, int y, int anchor, int size, int style)
    {
        g.setFont(getFont(size, style));
        g.drawString(text, x, y, anchor);
    }

    public static int stringWidth(String text, int size)
    {
        // Widths are always measured in the plain style, whatever style drawString is given.
        return getFont(size, Font.STYLE_PLAIN).stringWidth(text);
    }

    public static int charWidth(char ch, int size)
    {
        return getFont(size, Font.STYLE_PLAIN).charWidth(ch);
    }

    private static Font getFont(int size, int style)
    {
        // There are only two sizes: above 12 gives SIZE_LARGE, and anything else, 12 included,
        // gives SIZE_MEDIUM.
        return Font.getFont(Font.FACE_SYSTEM, style, size > 12 ? Font.SIZE_LARGE : Font.SIZE_MEDIUM);
    }
}
