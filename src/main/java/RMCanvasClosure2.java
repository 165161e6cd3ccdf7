/*
 * Runs startup once and then the frame loop on its own thread, driving RMCanvas's static state.
 * Startup loads fonts and text, settings, tiles and music, then sorts the packed images into the
 * gameImages, menu border, panel and letter arrays before opening the main menu. Each frame
 * handles a pending stage change, updates and repaints, then pauses or ticks by screen, and sleeps
 * to hold roughly 100 ms per frame. When isRunning turns false, music stops and the MIDlet is
 * destroyed.
 */
import javax.microedition.lcdui.Image;

// Main game thread: loads resources, then runs the game loop
public final class RMCanvasClosure2 extends Thread {
    private final RMCanvas canvas;

    public RMCanvasClosure2(RMCanvas canvas) {
        this.canvas = canvas;
    }

    @Override
    public final void run() {
        // The empty name is not null, so font and text data are read too, stopping at a section
        // named "" or else ending on the last section.
        BitmapFont.load(RMCanvas.getMidlet(), "", true);
        RMCanvas.resetHighScores();
        GameUtils.loadSettings();
        RMCanvas.setScene(1);
        GameUtils.initBackground();
        RMCanvas.flags[20] = RMCanvas.bonusUnlocked ? 1 : 0;
        RMCanvas.gameImages = new Image[61];
        Image[] loaded = new Image[83];
        GameUtils.loadImages(RMCanvas.getMidlet(), "/img.pck", loaded);
        // loadCounter is raised before each slot and the repaint is serviced at once, so progress
        // is drawn while this thread keeps loading.
        for (int slot = 0; slot < 5; slot++) {
            RMCanvas.loadCounter++;
            RMCanvas.loadTilesFor(this.canvas, slot, true);
            RMCanvas.getMidlet().canvas.repaint();
            RMCanvas.getMidlet().canvas.serviceRepaints();
        }
        GameUtils.loadMusic(RMCanvas.getMidlet());
        // If the selected entry's flag is 0, this walks the nextIndex chain until an entry with
        // flag 1; it relies on such an entry being reachable.
        if (RMCanvas.flags[RMCanvas.selectedEntry] == 0) {
            do {
                RMCanvas.selectedEntry = RMCanvas.nextIndex[RMCanvas.selectedEntry];
            } while (RMCanvas.flags[RMCanvas.selectedEntry] != 1);
        }
        // Reorders images from pack order into gameImages order; slots 53 and 54 are left null and
        // slot 60 is not set here.
        RMCanvas.gameImages[0] = loaded[0];
        RMCanvas.gameImages[1] = loaded[2];
        RMCanvas.gameImages[2] = loaded[4];
        RMCanvas.gameImages[3] = loaded[38];
        RMCanvas.gameImages[4] = loaded[36];
        RMCanvas.gameImages[5] = loaded[16];
        RMCanvas.gameImages[6] = loaded[1];
        RMCanvas.gameImages[7] = loaded[3];
        RMCanvas.gameImages[8] = loaded[5];
        RMCanvas.gameImages[9] = loaded[39];
        RMCanvas.gameImages[10] = loaded[37];
        RMCanvas.gameImages[11] = loaded[17];
        RMCanvas.gameImages[12] = loaded[30];
        RMCanvas.gameImages[13] = loaded[31];
        RMCanvas.gameImages[14] = loaded[54];
        RMCanvas.gameImages[15] = loaded[55];
        RMCanvas.gameImages[16] = loaded[56];
        RMCanvas.gameImages[17] = loaded[14];
        RMCanvas.gameImages[18] = loaded[15];
        RMCanvas.gameImages[19] = loaded[6];
        RMCanvas.gameImages[20] = loaded[7];
        RMCanvas.gameImages[21] = loaded[63];
        RMCanvas.gameImages[22] = loaded[64];
        RMCanvas.gameImages[23] = loaded[65];
        RMCanvas.gameImages[24] = loaded[10];
        RMCanvas.gameImages[25] = loaded[34];
        RMCanvas.gameImages[26] = loaded[11];
        RMCanvas.gameImages[27] = loaded[35];
        RMCanvas.gameImages[28] = loaded[18];
        RMCanvas.gameImages[29] = loaded[19];
        RMCanvas.gameImages[30] = loaded[8];
        RMCanvas.gameImages[31] = loaded[9];
        RMCanvas.gameImages[32] = loaded[49];
        RMCanvas.gameImages[33] = loaded[40];
        RMCanvas.gameImages[34] = loaded[29];
        RMCanvas.gameImages[35] = loaded[58];
        RMCanvas.gameImages[36] = loaded[28];
        RMCanvas.gameImages[37] = loaded[20];
        RMCanvas.gameImages[38] = loaded[22];
        RMCanvas.gameImages[39] = loaded[24];
        RMCanvas.gameImages[40] = loaded[26];
        RMCanvas.gameImages[41] = loaded[21];
        RMCanvas.gameImages[42] = loaded[23];
        RMCanvas.gameImages[43] = loaded[25];
        RMCanvas.gameImages[44] = loaded[27];
        RMCanvas.gameImages[45] = loaded[51];
        RMCanvas.gameImages[46] = loaded[52];
        RMCanvas.gameImages[47] = loaded[53];
        RMCanvas.gameImages[48] = loaded[32];
        RMCanvas.gameImages[49] = loaded[33];
        RMCanvas.gameImages[50] = loaded[12];
        RMCanvas.gameImages[51] = loaded[13];
        RMCanvas.gameImages[52] = loaded[68];
        RMCanvas.gameImages[53] = null;
        RMCanvas.gameImages[54] = null;
        RMCanvas.gameImages[55] = loaded[67];
        RMCanvas.gameImages[56] = loaded[66];
        RMCanvas.gameImages[57] = loaded[69];
        RMCanvas.gameImages[58] = loaded[70];
        RMCanvas.gameImages[59] = loaded[71];
        GameUtils.menuBorderImages = new Image[10];
        GameUtils.menuBorderImages[0] = loaded[41];
        GameUtils.menuBorderImages[1] = loaded[42];
        // Slots 2 to 7 are mirrors of slots 0 and 1 (horizontal, both axes, vertical) and slot 9
        // flips slot 8, so those sources must be assigned first.
        GameUtils.menuBorderImages[2] = GameUtils.flipHorizontal(GameUtils.menuBorderImages[0]);
        GameUtils.menuBorderImages[3] = GameUtils.flipHorizontal(GameUtils.menuBorderImages[1]);
        GameUtils.menuBorderImages[4] = GameUtils.flipVertical(GameUtils.flipHorizontal(GameUtils.menuBorderImages[0]));
        GameUtils.menuBorderImages[5] = GameUtils.flipVertical(GameUtils.flipHorizontal(GameUtils.menuBorderImages[1]));
        GameUtils.menuBorderImages[6] = GameUtils.flipVertical(GameUtils.menuBorderImages[0]);
        GameUtils.menuBorderImages[7] = GameUtils.flipVertical(GameUtils.menuBorderImages[1]);
        GameUtils.menuBorderImages[8] = loaded[50];
        GameUtils.menuBorderImages[9] = GameUtils.flipVertical(GameUtils.menuBorderImages[8]);
        GameUtils.panelImages = new Image[5];
        GameUtils.panelImages[0] = loaded[57];
        GameUtils.panelImages[1] = loaded[59];
        GameUtils.panelImages[2] = loaded[60];
        GameUtils.panelImages[3] = loaded[61];
        GameUtils.panelImages[4] = loaded[62];
        GameUtils.letterImages = new Image[6];
        GameUtils.letterImages[0] = loaded[43];
        GameUtils.letterImages[1] = loaded[44];
        GameUtils.letterImages[2] = loaded[45];
        GameUtils.letterImages[3] = loaded[46];
        GameUtils.letterImages[4] = loaded[47];
        GameUtils.letterImages[5] = loaded[48];
        RMCanvas.gameImages[52].getHeight();
        RMCanvas.loadCounter = 95;
        RMCanvas.getMidlet().canvas.repaint();
        RMCanvas.getMidlet().canvas.serviceRepaints();
        RMCanvas.setSplashImage(null);
        RMCanvas.openMainMenu();
        // Clearing the key state here drops any key pressed during loading.
        RMCanvas.setPressedKey(0);
        RMCanvas.setKeyHeld(false);

        while (RMCanvas.isRunning()) {
            long frameStart = System.currentTimeMillis();
            // A stage change is requested elsewhere and handled here, between frames. Stage 43
            // jumps to 57 and unlocks the bonus, 55 wraps to 31, others add one: 42 becomes 43.
            if (RMCanvas.nextStageRequested) {
                RMCanvas.setLoadProgress(0);
                RMCanvas.nextStageRequested = false;
                RMCanvas.posX = null;
                if (RMCanvas.stageNumber == 43) {
                    RMCanvas.stageNumber = 57;
                    RMCanvas.bonusUnlocked = true;
                    RMCanvas.flags[20] = 1;
                } else {
                    RMCanvas.stageNumber = (RMCanvas.stageNumber == 55) ? 31 : RMCanvas.stageNumber + 1;
                }
                // Screen 0 is painted before the level loads and screen 1 after; each repaint is
                // serviced so it shows before the next step.
                RMCanvas.setScreen((byte)0);
                this.canvas.repaint();
                this.canvas.serviceRepaints();
                // Stages above 50 start by their own number; others load by zero-based index, so
                // stage 31 loads level 30.
                if (RMCanvas.stageNumber > 50) {
                    RMCanvas.startLevelFor(this.canvas, (byte)RMCanvas.stageNumber);
                } else {
                    RMCanvas.tryLoadLevel(this.canvas, (byte)(RMCanvas.stageNumber - 1), false);
                }
                RMCanvas.setScreen((byte)1);
                this.canvas.repaint();
                this.canvas.serviceRepaints();
                RMCanvas.setPressedKey(0);
                RMCanvas.setKeyHeld(false);
            }
            RMCanvas.updateFrame(this.canvas);
            // Stops before painting or sleeping once updateFrame has ended the game.
            if (!RMCanvas.isRunning()) break;
            RMCanvas.setFrameTime(System.currentTimeMillis());
            this.canvas.repaint();
            this.canvas.serviceRepaints();
            // While hidden or paused, music stops each frame. During play (stage 50 or below, no
            // message, screen 2 or 5) the pause menu from entry 15 opens and the pause flag
            // clears; otherwise the flag stays set until cleared elsewhere.
            if (!this.canvas.isShown() || RMCanvas.pausedUntilKey) {
                GameUtils.stopMusic();
                boolean paused = true;
                if (RMCanvas.stageNumber <= 50 && RMCanvas.messageId == -1
                        && (RMCanvas.getScreen() == 2 || RMCanvas.getScreen() == 5)) {
                    RMCanvas.setScreen((byte)5);
                    RMCanvas.menuStart = 15;
                    RMCanvas.selectedEntry = 15;
                    RMCanvas.menuSize = RMCanvas.menuEntryCount(RMCanvas.menuStart);
                    paused = false;
                }
                RMCanvas.pausedUntilKey = paused;
            } else {
                RMCanvas.setFrameTime(System.currentTimeMillis());
                // Screen 2 without a message ticks the game and counts the frame; screens 1, 4, 6
                // and 7 only count frames; screen 10 refreshes text entry 38's third line with the
                // cursor text; other screens do nothing here.
                if (RMCanvas.getScreen() == 2 && RMCanvas.messageId < 0) {
                    RMCanvas.tick();
                    RMCanvas.frameCounter++;
                } else if (RMCanvas.getScreen() != 1 && RMCanvas.getScreen() != 6
                        && RMCanvas.getScreen() != 7 && RMCanvas.getScreen() != 4) {
                    if (RMCanvas.getScreen() == 10) {
                        BitmapFont.strings[38][2] = GameUtils.getTextWithCursor();
                    }
                } else {
                    RMCanvas.frameCounter++;
                }
                RMCanvas.setFrameTime(System.currentTimeMillis());
            }
            // Sleeps the rest of a 100 ms frame but never under 30 ms: a 40 ms frame sleeps 60, an
            // 85 ms frame sleeps 30.
            long sleep = 100L - (System.currentTimeMillis() - frameStart);
            if (sleep > 30L) {
                try {
                    Thread.sleep(sleep);
                } catch (Exception e) {
                }
            } else {
                try {
                    Thread.sleep(30L);
                } catch (Exception e) {
                }
            }
        }
        // destroyApp also saves settings before notifying the platform.
        GameUtils.stopMusic();
        RMCanvas.getMidlet().destroyApp(true);
    }
}
