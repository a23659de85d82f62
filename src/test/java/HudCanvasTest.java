/*
 * Starts the MIDlet once in MicroEmulator's headless host and checks its canvas by painting frames
 * into off-screen images and reading single pixels. Each pixel is matched against the top-left
 * pixel of the art expected there. Before each test the frame loop is paused and the state, open
 * panel, message and key history are reset, so a test steps frames itself with render and
 * shiftKeyHistory. Tests that need the loop resume it and wait with poll.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Drives the canvas of the real MIDlet, started once in MicroEmulator's headless host. */
public class HudCanvasTest {

    static HudCanvas c;
    static Engine engine;

    @BeforeClass
    public static void startMidlet() throws Exception {
        // A record store kept in memory, and the system class loader, so the MIDlet's statics such
        // as HudCanvas.instance are the ones this test reads.
        org.microemu.app.Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "SimsApp" });
        // Waits up to 200 × 50 ms, ten seconds, for startApp to set ready.
        for (int i = 0; i < 200 && (HudCanvas.instance == null || !HudCanvas.instance.ready); i++) Thread.sleep(50);
        c = HudCanvas.instance;
        engine = SimsApp.engine;
    }

    @Before
    public void pauseLoop() throws Exception {
        engine.pause(true);
        // The loop sleeps 66 ms between frames, so 150 ms outlasts two frame periods.
        Thread.sleep(150); // let a frame in flight finish
        engine.state = 9;
        PanelRenderer.openPanel = -1;
        c.message = null;
        // Forced shifts age out any press or hold an earlier test left, so keys start at 1, the
        // value an unseen key reads.
        for (int i = 0; i < 3; i++) c.shiftKeyHistory(true);
    }

    /** Settles the panels with the needs panel (or the skills panel) above the softkey bar. */
    static int settle(boolean needs) {
        String shown = needs ? "panels/NeedsPanel_BG" : "panels/SkillsPanel_BG";
        // Sixteen paints let a slide in progress end; the probe 19 rows above the bottom then
        // shows whichever panel is up, and one toggle swaps it when it is the other.
        if (px(render(16), 1, c.getHeight() - 19) != art(shown)) c.togglePanel();
        render(16);
        return c.getHeight() - 48; // the top of the panel shown
    }

    /**
     * Both images must be the same size, as both arrays are sized from a.
     */
    static boolean same(Image a, Image b) {
        int n = a.getWidth() * a.getHeight();
        int[] pa = new int[n], pb = new int[n];
        a.getRGB(pa, 0, a.getWidth(), 0, 0, a.getWidth(), a.getHeight());
        b.getRGB(pb, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return java.util.Arrays.equals(pa, pb);
    }

    /**
     * For checks that rely on the running loop to shift the key history: waits up to five seconds,
     * then asserts, so a timeout fails with what.
     */
    static void poll(String what, int action, int state) throws Exception {
        for (int i = 0; i < 100 && c.getKeyState(action) != state; i++) Thread.sleep(50);
        assertEquals(what, state, c.getKeyState(action));
    }

    /**
     * Each paint is one frame, so several let the panel slide advance; only the last frame can be
     * read.
     */
    static Image render(int paints) {
        Image img = Image.createImage(c.getWidth(), c.getHeight());
        for (int i = 0; i < paints; i++) c.paint(img.getGraphics());
        return img;
    }

    /**
     * Drops the alpha byte so pixels compare as 0xRRGGBB.
     */
    static int px(Image img, int x, int y) {
        int[] rgb = new int[1];
        img.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Each probe point must fall where the art drawn there has the colour of its top-left pixel.
     */
    static int art(String name) {
        return px(GfxUtil.loadImage(name, true), 0, 0);
    }

    @Test
    public void startsInGameWithTheHud() {
        assertTrue(c.isShown());
        assertTrue(c.ready);
        assertEquals(9, engine.state);
        assertEquals(art("panels/softkey_panel"), px(render(1), 1, c.getHeight() - 1));
    }

    @Test
    public void mapsKeysToActionBits() {
        // Pairs of key code and expected action bit; '5' and -5 both give 256.
        int[][] map = { { '2', 1 }, { -1, 1 }, { '8', 2 }, { -2, 2 }, { '4', 4 }, { -3, 4 }, { '6', 8 }, { -4, 8 },
                { '1', 16 }, { '3', 32 }, { '7', 64 }, { '9', 128 }, { '5', 256 }, { '0', 2048 },
                { -6, 512 }, { -7, 1024 }, { '#', 4096 }, { '*', 8192 }, { -5, 256 } };
        for (int i = 0; i < map.length; i++) assertEquals("key " + map[i][0], map[i][1], c.getGameAction(map[i][0]));
    }

    @Test
    public void tracksKeyStateAcrossFrames() {
        c.keyPressed('5');
        assertEquals(1, c.getKeyState(256)); // not seen before the shift
        c.shiftKeyHistory(false);
        assertTrue(c.isKeyPressed(256)); // a new press
        c.shiftKeyHistory(false);
        assertEquals(8, c.getKeyState(256)); // held
        c.keyReleased('5');
        c.shiftKeyHistory(false);
        assertEquals(4, c.getKeyState(256)); // released
        c.shiftKeyHistory(false);
        c.keyPressed('#');
        c.keyReleased('#');
        assertTrue(c.isKeyPressed(4096)); // pressed and released between two shifts
        c.shiftKeyHistory(false);
        assertEquals(1, c.getKeyState(4096));
        c.keyPressed('5');
        // The forced shift drops the held key with no release, so the next plain shift reports 4.
        c.shiftKeyHistory(true);
        c.shiftKeyHistory(false);
        assertEquals(4, c.getKeyState(256)); // dropped though still held
    }

    @Test
    public void readsTheStringTable() {
        c.loadStrings();
        assertEquals("Needs", c.getString(0));
        assertEquals("Phone", c.getString(2));
    }

    @Test
    public void drawsTheHudByTheEngineValues() {
        int top = settle(true), panel = art("panels/NeedsPanel_BG"), bar = art("panels/Needs_bars_ALL");
        // 512 is a tenth of the starting 5120: at 512 no bar pixel shows at x 24, and one unit
        // more draws it.
        engine.values[0] = 512;
        assertEquals(panel, px(render(1), 24, top + 10));
        engine.values[0] = 513;
        assertEquals(bar, px(render(1), 24, top + 10));
        engine.values[0] = 5120;

        top = settle(false);
        panel = art("panels/SkillsPanel_BG");
        // Beads are expected only for levels 1 to 5; 0 and 6 leave the panel background.
        int[] beads = { 0, 1, 5, 6 };
        for (int i = 0; i < beads.length; i++) {
            engine.values[6] = beads[i];
            boolean drawn = beads[i] >= 1 && beads[i] <= 5;
            assertEquals("skill " + beads[i], drawn ? art("panels/Skills_Bead_all") : panel, px(render(1), 27, top + 10));
        }
        engine.values[6] = 0;

        int[] offset = engine.actor.getOffset();
        // The gauge strip is expected 75 pixels above the sprite's top-left, in a scene placed
        // height − 208 pixels down the canvas.
        int gx = engine.actor.mapX + offset[0] + 1, gy = engine.actor.mapY + offset[1] - 75 + c.getHeight() - 208 + 1;
        int[] levels = { -1, 0, 9, 10 };
        for (int i = 0; i < levels.length; i++) {
            engine.gaugeLevel = levels[i];
            boolean drawn = levels[i] >= 0 && levels[i] <= 9;
            assertEquals("gauge " + levels[i], drawn, px(render(1), gx, gy) == art("panels/Skill_Gauge_strip"));
        }
        engine.gaugeLevel = 0;

        // At full progress, flags 3 and 0 give the same frame and 4 a different one.
        engine.loadProgress = 100;
        engine.loadFlags = 3;
        Image without = render(1);
        engine.loadFlags = 4;
        assertFalse(same(without, render(1)));
        engine.loadFlags = 0;
        assertTrue(same(without, render(1)));
    }

    @Test
    public void slidesAndSwapsThePanels() throws Exception {
        int top = settle(true), needs = art("panels/NeedsPanel_BG"), skills = art("panels/SkillsPanel_BG");
        // After one paint the floor shows at top + 1 and the needs panel starts at top + 2, so it
        // has slid down two rows.
        c.togglePanel();
        Image img = render(1);
        int floor = px(img, 1, 1);
        assertEquals(floor, px(img, 1, top + 1));
        assertEquals(needs, px(img, 1, top + 2));
        img = render(20);
        assertEquals(floor, px(img, 1, top - 1));
        assertEquals(skills, px(img, 1, top));
        c.togglePanel();
        img = render(20);
        assertEquals(floor, px(img, 1, top - 1));
        assertEquals(needs, px(img, 1, top));

        // With the loop running, a '#' pressed and released between frames reaches Engine.run,
        // which toggles the panel in state 9.
        engine.resume();
        c.keyPressed('#');
        c.keyReleased('#');
        for (int i = 0; i < 100 && px(render(1), 1, top) != skills; i++) Thread.sleep(50);
        assertEquals(skills, px(render(1), 1, top));
    }

    @Test
    public void hideNotifyReleasesTheKeyAndPausesUnlessInState15() throws Exception {
        c.keyPressed('5');
        c.shiftKeyHistory(false);
        c.shiftKeyHistory(false);
        c.hideNotify();
        c.shiftKeyHistory(false);
        assertEquals(4, c.getKeyState(256));

        c.showNotify();
        c.keyPressed('5');
        poll("resumed", 256, 8);
        c.hideNotify();
        // Waits out a frame in flight and clears the hold, so the press that follows would be seen
        // only if the loop still ran; 300 ms is over four frames.
        Thread.sleep(150);
        for (int i = 0; i < 3; i++) c.shiftKeyHistory(true);
        c.keyPressed('5');
        Thread.sleep(300);
        assertEquals("paused", 1, c.getKeyState(256));

        // In state 15 hideNotify leaves the loop running, so the press still becomes held.
        engine.resume();
        engine.state = 15;
        c.hideNotify();
        c.keyPressed('5');
        poll("not paused in state 15", 256, 8);
    }

    @Test
    public void drawsEachScreenByState() {
        Image actor = GfxUtil.loadImage("actor", true), icon = GfxUtil.loadImage("in_game_menus/phone", true);
        SimsApp.backgroundImage = GfxUtil.loadImage("panels/NeedsPanel_BG", true);
        SimsApp.screenImage = GfxUtil.loadImage("panels/softkey_panel", true);
        SimsApp.screenImageY = 40;
        SimsApp.iconImages[0] = icon;
        SimsApp.iconPositions[0] = new int[] { 100, 150 };
        SimsApp.markerImages[5] = icon;
        SimsApp.markerPositions[5] = new int[] { 10, 150 };
        engine.secondActor = new Actor(actor);
        int a = px(actor, 0, 0), i = px(icon, 0, 0);

        // State 7 is expected to show the background, the second actor's corner at 80, 45 and icon
        // 0 one pixel inside its position; hideDialogueIcons removes both.
        engine.state = 7;
        Image img = render(1);
        assertEquals(art("panels/NeedsPanel_BG"), px(img, 1, 1));
        assertEquals(a, px(img, 80, 45));
        assertEquals(i, px(img, 101, 151));
        SimsApp.hideDialogueIcons = true;
        img = render(1);
        assertNotEquals(a, px(img, 80, 45));
        assertNotEquals(i, px(img, 101, 151));
        SimsApp.hideDialogueIcons = false;

        // States 11 to 13 are expected to draw the screen image 40 rows down, icon 0 and marker 5,
        // and two actors at 25, 105 and 145, 105 only in 12 and 13.
        int[] states = { 11, 12, 13 };
        for (int s = 0; s < states.length; s++) {
            engine.state = states[s];
            img = render(1);
            assertEquals(art("panels/softkey_panel"), px(img, 1, 41));
            assertEquals(i, px(img, 101, 151));
            assertEquals(i, px(img, 11, 151));
            assertEquals(states[s] != 11, px(img, 25, 105) == a && px(img, 145, 105) == a);
        }
        // The missing second actor is expected on standard error as a NullPointerException, not
        // thrown out of paint, which would fail render.
        engine.secondActor = null;
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream stderr = System.err;
        System.setErr(new java.io.PrintStream(err, true));
        try {
            render(1); // state 13 with its second actor missing
        } finally {
            System.setErr(stderr);
        }
        assertTrue(err.toString(), err.toString().contains("NullPointerException"));

        engine.state = 17;
        img = render(1);
        PanelRenderer.openPanel = 0;
        Image needs = render(1);
        PanelRenderer.openPanel = 1;
        assertFalse(same(img, needs));
        assertFalse(same(needs, render(1)));
        PanelRenderer.openPanel = -1;

        // State 17 draws drawCommands[0]; in state 14 slot 0 changes nothing while slot 18 and a
        // message each change the frame.
        Image blank = render(1);
        DrawCommand hi = new DrawCommand("Hi", 10, 100, 0xFF0000);
        engine.drawCommands[0] = hi;
        assertFalse(same(blank, render(1)));
        engine.state = 14;
        blank = render(1);
        engine.drawCommands[0] = null;
        assertTrue(same(blank, render(1)));
        engine.drawCommands[18] = hi;
        assertFalse(same(blank, render(1)));
        engine.drawCommands[18] = null;
        c.message = "Paused";
        assertFalse(same(blank, render(1)));
    }
}
