/** The game engine: the state the canvas draws by, the needs and skills, and the frame loop. */
public final class Engine implements Runnable {

    public int state, loadFlags, loadProgress, gaugeLevel, phoneState;
    public Actor actor, secondActor;
    public DrawCommand[] drawCommands = new DrawCommand[19];
    /** Needs 0..5, then skills 6..10. */
    int[] values = new int[11];
    private boolean paused, running = true;

    public Engine() {
        for (int i = 0; i <= 5; i++) values[i] = 5120;
    }

    public int getNeed(int i) {
        return values[i];
    }

    public int getSkill(int i) {
        return values[i];
    }

    public void pause(boolean paused) {
        this.paused = paused;
    }

    public void resume() {
        paused = false;
    }

    public void stop() {
        running = false;
    }

    /** About 15 frames a second: the keys are read before the shift, so a tap between two frames is seen. */
    public void run() {
        HudCanvas canvas = HudCanvas.instance;
        while (running) {
            if (!paused) {
                if ((state == 9 || state == 10) && canvas.isKeyPressed(4096)) canvas.togglePanel();
                canvas.repaint();
                canvas.serviceRepaints();
                canvas.shiftKeyHistory(false);
            }
            try {
                Thread.sleep(66);
            } catch (InterruptedException e) {
            }
        }
    }
}
