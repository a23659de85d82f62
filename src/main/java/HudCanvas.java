/*
 * Implements a full-screen game canvas that turns key events into one-bit action masks, records
 * them in a three-slot history so each action can be classed as up, just pressed, held or just
 * released, loads a localized string table, and paints the screen by engine state. The keyPressed
 * and keyReleased callbacks edit the last history slot and the pressed and released masks;
 * shiftKeyHistory moves the slots down and clears the masks, and getKeyState reads slots 0 and 1.
 * loadImages must run before paintHud, since the HUD images and panelOffset come from it. Painting
 * reads shared state on SimsApp.engine and draws only once ready is set.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class HudCanvas extends GameCanvas {

    public static HudCanvas instance;
    public boolean ready;
    private String[] strings;
    /**
     * Slot 2 is the live state written by the key callbacks; slots 0 and 1 are the previous and
     * current snapshots that getKeyState compares.
     */
    private int[] keyHistory;
    /**
     * Drawn centered after everything else whenever it is non-null, even if ready is false or the
     * state painting threw.
     */
    public String message = null;
    public int lastKey;

    public HudCanvas() {
        super(false);
        setFullScreenMode(true);
        keyHistory = new int[3];
    }

    private Image needsPanelImage, skillsPanelImage, softkeyImage,
            needsBarsImage, skillBeadImage, skillGaugeImage, phoneImage;
    /**
     * Kept between 0 and the needs panel height by slidePanel; the full height means the needs
     * panel is shown, 0 means the skills panel is shown.
     */
    private int panelOffset;
    private boolean expanded;
    
    
    public final void loadImages(){

        needsPanelImage  = GfxUtil.loadImage("panels/NeedsPanel_BG", true);
        skillsPanelImage = GfxUtil.loadImage("panels/SkillsPanel_BG", true);
        softkeyImage     = GfxUtil.loadImage("panels/softkey_panel", true);
        
        needsBarsImage    = GfxUtil.loadImage("panels/Needs_bars_ALL", true);
        skillBeadImage    = GfxUtil.loadImage("panels/Skills_Bead_all", true);
        skillGaugeImage   = GfxUtil.loadImage("panels/Skill_Gauge_strip", true);
        
        phoneImage        = GfxUtil.loadImage("in_game_menus/phone", true);
        
        expanded = true;
        panelOffset = needsPanelImage.getHeight();

    }
    
    
    /**
     * Each row is the x and the bottom y of one of the six need bars, measured from the needs
     * panel's top left; the bar is drawn 21 pixels above that y.
     */
    private static final int[][] iconPositions = {
        { 20+2,   5+23 },
        { 50+2,   5+23 },
        { 76+2,   5+23 },
        { 104+2,  5+23 },
        { 135+2,  5+23 },
        { 164+2,  5+23 }
    };
    
    /**
     * Indexed by skill id minus 6; like iconPositions, y is the bead's bottom measured from the
     * panel top.
     */
    private static final int[][] skillPositions = {
        { 25, 23+5 },
        { 58, 23+5 },
        { 95, 23+5 },
        { 130,23+5 },
        { 164,23+5 }
    };
    
    
    /**
     * Slot 2 is never overwritten by the loop, so held keys carry into the next frame unless
     * dropHeldKeys clears it. The pressed and released masks only span one shift.
     */
    public final void shiftKeyHistory(boolean dropHeldKeys) {
        for (int i=0; i<(keyHistory.length-1); i++) {
            keyHistory[i] = keyHistory[(i+1)];
		}
		if (dropHeldKeys) keyHistory[(keyHistory.length-1)] = 0;
		pressedActions = releasedActions = 0;
	}

	/**
	 * Returns 1 for up, 2 for just pressed, 4 for just released and 8 for held. For example, if v
	 * is set in slot 0 but not slot 1, the result is 4.
	 */
	public final int getKeyState(int v) {
		// A key pressed and released between two shifts is cleared from slot 2 before any shift
		// copies it, so only these masks catch the tap, and it is reported as a press.
		if ((pressedActions & releasedActions & v) != 0) return 2;	// pressed and released
        boolean down = (keyHistory[1] & v) != 0;
        boolean wasDown = (keyHistory[0] & v) != 0;
		if (wasDown) {
			if (down) return 8;
			else return 4;
		} else {
			if (down) return 2;
			else return 1;
		}
	}


	/**
	 * Maps a key code to one action bit: up 1, down 2, left 4, right 8, the digit and other keys
	 * to 16 through 8192. Digits and the listed negative device codes are checked first.
	 */
	public final int getGameAction(int k) {
		int v = 0;
		switch (k) {

			case '2':
			case -1: v = 1; break;

			case '8':
			case -2: v = 2; break;

			case '6':
			case -4: v = 8; break;

			case '4':
			case -3: v = 4; break;

			case '0': v = 2048; break;
			case '1': v = 16; break;
			case '3': v = 32; break;
			case '7': v = 64; break;
			case '9': v = 128; break;
			case '5': v = 256; break;

			case '#': v = 4096; break;
			case '*': v = 8192; break;
			case -7: v = 1024; break;
			case -6: v = 512; break;
        }

		// The platform mapping is used only when no direct match was found; a key matching neither
		// returns 0 and so sets no bits.
		if (v == 0) 
            switch (super.getGameAction(k)) {
			case FIRE: v = 256; break;
			case LEFT:  v = 4; break;
			case RIGHT: v = 8; break;
			case UP:    v = 1; break;
			case DOWN:  v = 2; break;
			case GAME_A: v = 16; break;
			case GAME_B: v = 32; break;
			case GAME_C: v = 64; break;
			case GAME_D: v = 128; break;
		}
		return v;
	}

	private int pressedActions, releasedActions;

	/**
	 * True both on the first frame a key is down and for a tap caught within one shift.
	 */
	public final boolean isKeyPressed(int v) {
		if (getKeyState(v) == 2) return true;
		else return false;
	}

    /**
     * Expects the resource to hold a short count followed by that many UTF strings. On any
     * exception the error is printed and strings keeps what was assigned so far, or stays
     * unassigned if the count could not be read.
     */
    public final void loadStrings() {
        try {
            DataInputStream dataInputStream;
            strings = new String [
                (dataInputStream = new DataInputStream(getClass().getResourceAsStream("/"+getLocale()+"_s"))).readShort()
            ];

            for (int i=0; i<strings.length; i++)
                strings[i] = dataInputStream.readUTF();
            dataInputStream.close();
        } catch(Exception e) {
            System.out.println("Exception here :"+e);
        }
    }

    public final String getLocale(){
        return "en";
    }
    
    /**
     * No range check; i must be below the count read by loadStrings.
     */
    public final String getString(int i){return strings[i];}
    
    /**
     * Synchronized so a repaint does not overlap another paint call on this canvas. The fill
     * covers only the area from y 208 down, below the 208-pixel play area.
     */
    public final synchronized void paint(Graphics g) {

        try{
        g.setColor(0x54578E);
        g.fillRect(0, 208, getWidth(), getHeight());
        if (ready) {
            if (SimsApp.backgroundImage != null && SimsApp.engine.state != 9
                    && SimsApp.engine.state != 0
                    && SimsApp.engine.state != 10)
                g.drawImage(SimsApp.backgroundImage, 0, 0, Graphics.TOP|Graphics.LEFT);
            
            // States 9 and 10 draw the scene, the HUD, the foreground and the panels in that
            // order, and add the progress bar while bit 4 of loadFlags is set.
            switch (SimsApp.engine.state) {
            case 9:
            case 10:
                GameView.instance.paintScene(g);
                instance.paintHud(g);
                GameView.instance.paintForeground(g);
                PanelRenderer.paint(g);
                if ((SimsApp.engine.loadFlags & 4) != 0)GfxUtil.drawProgress(g, SimsApp.engine.loadProgress, 172, 162, 0xFBED05, 40);
                break;
                
            // State 7 draws the actor and the first icon and marker unless hidden, then falls
            // through to the panel painting shared with 5, 6 and 17.
            case 7:
                if (!SimsApp.hideDialogueIcons) {
					if(SimsApp.engine.actor != null)
                        SimsApp.engine.actor.draw(g, 76, 40);
                    g.drawImage(SimsApp.iconImages[0], SimsApp.iconPositions[0][0], SimsApp.iconPositions[0][1], Graphics.TOP|Graphics.LEFT);
                    g.drawImage(SimsApp.markerImages[0], SimsApp.markerPositions[0][0], SimsApp.markerPositions[0][1], Graphics.TOP|Graphics.LEFT);
                }
                // falls through
            case 5:
            case 6:
            case 17:
                PanelRenderer.paint(g);
                break;

            case 13:
            case 11:
            case 12:
                if(SimsApp.screenImage!=null) g.drawImage(SimsApp.screenImage,SimsApp.screenImageX,SimsApp.screenImageY, Graphics.TOP|Graphics.LEFT);

                for (int i = 0; i<6; i++){
                    if (SimsApp.iconImages[i] != null)
                        g.drawImage(SimsApp.iconImages[i], SimsApp.iconPositions[i][0], SimsApp.iconPositions[i][1], Graphics.TOP|Graphics.LEFT);
                    if (SimsApp.markerImages[i] != null)
                        g.drawImage(SimsApp.markerImages[i], SimsApp.markerPositions[i][0], SimsApp.markerPositions[i][1], Graphics.TOP|Graphics.LEFT);
                }
                
                // Only states 12 and 13 show two actors; state 11 shows just the screen image,
                // icons and markers.
                if (SimsApp.engine.state == 12||SimsApp.engine.state == 13) {
                    SimsApp.engine.actor.draw(g, 20, 100);
                    SimsApp.engine.secondActor.draw(g, 140, 100);
                }
                PanelRenderer.paint(g);
                break;
                default:
                    break;
            }
            
            // State 14 renders only draw commands 17 and 18; every other state renders all 19
            // slots in index order, so higher slots land on top.
            if(SimsApp.engine.state == 14){
                if(SimsApp.engine.drawCommands[17] != null) SimsApp.engine.drawCommands[17].render(g);
                if(SimsApp.engine.drawCommands[18] != null) SimsApp.engine.drawCommands[18].render(g);
            }else{
                for(int i = 0; i < 19; i++){
                    if (SimsApp.engine.drawCommands[i] != null)
                        SimsApp.engine.drawCommands[i].render(g);
                }
            }
        }
        }catch(Exception e){e.printStackTrace();}
    		g.translate(g.getTranslateX(), g.getTranslateY());
        if (message != null) {
            if (g.getFont() == null)g.setFont(PanelRenderer.defaultFont);
			g.setColor(0x8A94CA);
			g.drawString(message, getWidth()/2, getHeight()/2, Graphics.TOP|Graphics.HCENTER);
		}
        
	}

    

	/**
	 * Stores the raw code in lastKey so hideNotify can release it later.
	 */
	public final void keyPressed(int k) {
		int v = getGameAction(lastKey = k);
		pressedActions |= v;
		keyHistory[(keyHistory.length-1)] |= v;
	}

	public final void keyReleased(int k) {
		int v = getGameAction(k);
		releasedActions |= v;
		// Clearing the live bits ends the held state at the next shift; the released mask keeps
		// the event for the tap check.
		keyHistory[(keyHistory.length-1)] &= ~v;
	}

	public final void showNotify() {
        SimsApp.engine.resume();
	}

	public final void hideNotify() {
		// Releases the last key so it is not left held while the canvas is hidden; the engine is
		// paused in every state but 15.
		keyReleased(lastKey);
		if (SimsApp.engine.state != 15) SimsApp.engine.pause(true);
	}

    public final void togglePanel() {
        expanded = !expanded;
    }

    /**
     * The panel painted second lies on top, so when expanded the skills panel is drawn over the
     * needs panel, and the reverse when collapsed. The pointer is painted first, under both
     * panels.
     */
    public final void paintHud(Graphics g){
            slidePanel();
            paintPointer(g);
            if(expanded){
                paintNeedsBars(g);
                paintSkillBars(g);
            }else{
                paintSkillBars(g);
                paintNeedsBars(g);
            }
            paintPhone(g);
    }
    private void paintNeedsBars(Graphics g) {
        int h = instance.getHeight() - 208; if (h < 0)h = 0;
        // With offset at the needs height, y is 208 minus the softkey height plus h, so the panel
        // rests on the softkey strip; at offset 0 it sits one panel height lower.
        int y=208 + needsPanelImage.getHeight() - panelOffset - softkeyImage.getHeight() + h;
        // The anchor is BOTTOM|LEFT, so y is the panel's bottom edge. h is the screen height beyond 208,
        // never negative.
        g.drawImage(needsPanelImage, 0, y, Graphics.BOTTOM|Graphics.LEFT);

        for (int i=0; i<=5; i++) {
            int val = (SimsApp.engine.getNeed(i));
            // Rounds up val*10/5120 and then subtracts one. For example, 1024 gives 2-1 = 1 and
            // 512 gives 0, which is not drawn. Frames 1..10 need val from 513 up to 5632.
            int frame = ((val*10+5120-1)/5120);
            frame--;
            // Frame 0 and below, and frames above 10, are skipped; shifting the strip left by
            // frame*7 puts that frame's column under the 7-pixel clip.
            if(frame>0 && frame<=10) {
                // draw one 7x21 frame of the strip through a clip
                int barX = 0 + iconPositions[i][0];
                int barY = y - needsPanelImage.getHeight() + iconPositions[i][1] - 21;
                // The clip is saved and restored so later drawing is not confined to the 7x21
                // window.
                int[] clip = GfxUtil.getClip(g);
                g.setClip(barX, barY, 7, 21);
                g.drawImage(needsBarsImage, barX - frame*7, barY, Graphics.TOP|Graphics.LEFT);
                g.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
       }
    }

    private void paintSkillBars(Graphics g) {
        int h = instance.getHeight() - 208; if (h < 0)h = 0;
        // Moves opposite to the needs panel: at offset 0 its bottom rests on the softkey strip, at
        // full offset it sits one needs panel height lower.
        int y=208 + panelOffset - softkeyImage.getHeight() + h;
        g.drawImage(skillsPanelImage, 0, y, Graphics.BOTTOM|Graphics.LEFT);

        for(int i=6;i<=10;i++){
            int val=SimsApp.engine.getSkill(i);
            // Skills 1 to 5 give frames 0 to 4; 0 or anything above 5 draws no bead.
            int frame=val-1;
            if (frame>=0 && frame<5) {
                // draw one 9x25 frame of the strip through a clip
                int beadX = 0+skillPositions[i-6][0];
                int beadY = y-skillsPanelImage.getHeight() + skillPositions[i-6][1] - 25;
                int[] clip = GfxUtil.getClip(g);
                g.setClip(beadX, beadY, 9, 25);
                g.drawImage(skillBeadImage, beadX - frame*9, beadY, Graphics.TOP|Graphics.LEFT);
                System.out.println("Draw skill bar");
                g.setClip(clip[0], clip[1], clip[2], clip[3]);
            }
        }
    }

    private void paintPointer(Graphics g){
        int h = instance.getHeight() - 208; if (h < 0)h = 0;
            // Levels 0 to 9 pick a 4-pixel frame; a negative level hides the pointer.
            int p=SimsApp.engine.gaugeLevel;
            Actor actor = SimsApp.engine.actor;
            int[] pt = GfxUtil.toScreen(actor.mapX,actor.mapY);
            pt[0]=pt[0]-GameView.instance.scrollX;pt[1]=pt[1]-GameView.instance.scrollY;
            int[] offset = actor.getOffset();
            int drawX = offset[0] + pt[0];
            // The pointer is placed 75 pixels above the actor's screen point, which is its map
            // position turned to screen space, minus the view scroll, plus the actor's offset, all
            // moved down by h.
            int drawY = offset[1] + pt[1] - 75 + h;
            if(p>=0){
                if(p >= 0 && p < 10){
                    // draw one 4x11 frame of the strip through a clip
                    int[] clip = GfxUtil.getClip(g);
                    g.setClip(drawX, drawY, 4, 11);
                    g.drawImage(skillGaugeImage, drawX - p*4, drawY, Graphics.TOP|Graphics.LEFT);
                    g.setClip(clip[0], clip[1], clip[2], clip[3]);
                }
            }
    }
    
    private void paintPhone(Graphics g) {
        int h = instance.getHeight() - 208; if (h < 0)h = 0;
        g.drawImage(softkeyImage, 0, 208+h, Graphics.BOTTOM|Graphics.LEFT);
        
        // Frame n is shown by shifting the strip left by n*18 under an 18x10 clip at x 154.
        int phoneFrame=SimsApp.engine.phoneState;
        int phoneY = 198+h;
        // draw one 18x10 frame of the strip through a clip
        int[] clip = GfxUtil.getClip(g);
        g.setClip(154, phoneY-4, 18, 10);
        g.drawImage(phoneImage, 154 - phoneFrame*18, phoneY-4, Graphics.TOP|Graphics.LEFT);
        g.setClip(clip[0], clip[1], clip[2], clip[3]);
        
    }
    
    /**
     * Moves the panel 2 pixels per HUD paint toward the end picked by expanded, then clamps it to
     * the range 0 to the needs panel height.
     */
    private void slidePanel(){
        if(expanded){
            panelOffset++;panelOffset++;
        }else{
            panelOffset--;panelOffset--;
        }
            
            
            
        if(panelOffset<0)panelOffset=0;
        if(panelOffset>needsPanelImage.getHeight())panelOffset=needsPanelImage.getHeight();
    }
    



}
