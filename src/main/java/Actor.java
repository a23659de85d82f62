import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A character on the map, drawn by its sprite standing on its map point. */
public final class Actor {

    public int mapX, mapY;
    private Image sprite;

    public Actor(Image sprite) {
        this.sprite = sprite;
    }

    public void draw(Graphics g, int x, int y) {
        g.drawImage(sprite, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int[] getOffset() {
        return new int[] { -sprite.getWidth() / 2, -sprite.getHeight() };
    }
}
