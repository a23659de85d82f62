import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/** Draws the open panel: one string of the canvas's string table in a box. */
public final class PanelRenderer {

    public static Font defaultFont = Font.getDefaultFont();
    /** The string index of the open panel, or -1 when none is open. */
    public static int openPanel = -1;

    public static void paint(Graphics g) {
        if (openPanel < 0) return;
        String s = HudCanvas.instance.getString(openPanel);
        int w = defaultFont.stringWidth(s) + 8, h = defaultFont.getHeight() + 8;
        int x = (HudCanvas.instance.getWidth() - w) / 2, y = 60;
        g.setColor(0xFFFFFF);
        g.fillRect(x, y, w, h);
        g.setColor(0);
        g.drawRect(x, y, w, h);
        g.setFont(defaultFont);
        g.drawString(s, x + 4, y + 4, Graphics.TOP | Graphics.LEFT);
    }
}
