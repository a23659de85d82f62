/*
 * Paints the scene floor, a green band 208 pixels tall, then the actors, each at its map point
 * less the scroll.
 */
import javax.microedition.lcdui.Graphics;

/** The scene: its floor under the HUD and the actors over it. */
public final class GameView {

    public static GameView instance;
    public int scrollX, scrollY;

    public void paintScene(Graphics g) {
        g.setColor(0x6B8E4E);
        g.fillRect(0, 0, HudCanvas.instance.getWidth(), 208);
    }

    public void paintForeground(Graphics g) {
        paintActor(g, SimsApp.engine.actor);
        if (SimsApp.engine.secondActor != null) paintActor(g, SimsApp.engine.secondActor);
    }

    private void paintActor(Graphics g, Actor actor) {
        int[] pt = GfxUtil.toScreen(actor.mapX, actor.mapY);
        int[] offset = actor.getOffset();
        // A 16 × 32 sprite at 88, 150, unscrolled, is drawn from 80, 118, with its bottom centre
        // on the point.
        actor.draw(g, pt[0] - scrollX + offset[0], pt[1] - scrollY + offset[1]);
    }
}
