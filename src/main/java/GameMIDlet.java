/*
 * Starts the game from the constructor, which builds and initialises the canvas, shows it and
 * starts its loop, so startApp and pauseApp do nothing. destroyApp saves settings before
 * notifying; startVibra vibrates only when enabled, ignoring failures.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    public RMCanvas canvas;

    public GameMIDlet() {
        this.canvas = new RMCanvas(this);
        this.canvas.initCanvas();
        Display.getDisplay(this).setCurrent(this.canvas);
        this.canvas.startLoop();
    }

    public final void destroyApp(boolean unconditional) {
        GameUtils.saveSettings();
        this.notifyDestroyed();
    }

    public final void pauseApp() {
    }

    public final void startApp() {
    }

    public final void startVibra(int duration) {
        if (GameUtils.vibrationEnabled) {
            try {
                Display.getDisplay(this).vibrate(duration);
            } catch (Exception e) {
            }
        }
    }
}
