/*
 * Connects the MIDlet lifecycle to GameCanvas. The constructor builds the canvas and registers
 * itself in GameCanvas.midlet, startApp shows the canvas and calls setup, pause and destroy are
 * passed on to it, and quit stops the game before telling the platform.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Startup extends MIDlet {

    public Display display;
    public GameCanvas canvas;

    public Startup() {
        try {
            canvas = new GameCanvas();
            GameCanvas.midlet = this;
        } catch (IOException e) {
        }
    }

    /**
     * The platform calls startApp again when resuming after pauseApp, so setup runs on each start.
     */
    public final void startApp() {
        display = Display.getDisplay(this);
        display.setCurrent(canvas);
        canvas.setup();
    }

    public final void destroyApp(boolean unconditional) {
        canvas.stop();
    }

    protected final void pauseApp() {
        canvas.pauseGame();
    }

    public final void quit() {
        destroyApp(true);
        this.notifyDestroyed();
    }
}
