import javax.microedition.lcdui.Graphics;

/** One line of text at x, y in a colour. */
public final class DrawCommand {

    public String text;
    public int x, y, colour;

    public DrawCommand(String text, int x, int y, int colour) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.colour = colour;
    }

    public void render(Graphics g) {
        g.setFont(PanelRenderer.defaultFont);
        g.setColor(colour);
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
