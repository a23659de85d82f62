/*
 * Builds the canvas, engine, scene and actor once, loads the strings and images, shows the canvas
 * and starts the frame loop on its own thread. A second startApp returns at once, so nothing is
 * rebuilt.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/** The MIDlet the host starts: it builds the canvas, the engine and the scene, then runs the frame loop. */
public final class SimsApp extends MIDlet {

    public static Engine engine;
    public static Image backgroundImage, screenImage;
    public static boolean hideDialogueIcons;
    public static Image[] iconImages = new Image[6];
    public static Image[] markerImages = new Image[6];
    public static int[][] iconPositions = new int[6][2];
    public static int[][] markerPositions = new int[6][2];
    public static int screenImageX, screenImageY;

    private HudCanvas canvas;

    protected void startApp() {
        if (canvas != null) return;
        canvas = HudCanvas.instance = new HudCanvas();
        engine = new Engine();
        GameView.instance = new GameView();
        engine.actor = new Actor(GfxUtil.loadImage("actor", true));
        engine.actor.mapX = 88;
        engine.actor.mapY = 150;
        canvas.loadStrings();
        canvas.loadImages();
        engine.state = 9;
        // Set only after setup, so anything waiting on ready finds the strings, images and state 9
        // in place.
        canvas.ready = true;
        Display.getDisplay(this).setCurrent(canvas);
        // Started last, since Engine.run reads HudCanvas.instance and each paint reads the actor.
        new Thread(engine).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        // The loop ends after its current sleep.
        engine.stop();
    }
}
