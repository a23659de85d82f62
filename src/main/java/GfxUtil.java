import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Graphics helpers: images, clips, map to screen and the progress bar. */
public final class GfxUtil {

    /** Loads the resource /name, with .png added when png is set; null when it can't be read. */
    public static Image loadImage(String name, boolean png) {
        try {
            return Image.createImage("/" + name + (png ? ".png" : ""));
        } catch (Exception e) {
            System.out.println("Exception here :" + e);
            return null;
        }
    }

    public static int[] getClip(Graphics g) {
        return new int[] { g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight() };
    }

    /** One map unit is one pixel. */
    public static int[] toScreen(int mapX, int mapY) {
        return new int[] { mapX, mapY };
    }

    /** An outlined bar width pixels long that ends at x, filled to progress percent. */
    public static void drawProgress(Graphics g, int progress, int x, int y, int colour, int width) {
        g.setColor(colour);
        g.drawRect(x - width, y, width, 4);
        g.fillRect(x - width, y, width * progress / 100, 4);
    }
}
