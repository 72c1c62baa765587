import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: the first start creates the MainCanvas, later starts resume it, a pause suspends it
 * and destroyApp ends its main loop.
 */
public class MidletHolder extends MIDlet {
    public static MidletHolder midlet;

    protected void startApp() {
        if (midlet == null) {
            midlet = this;
            new MainCanvas(this);
        } else {
            AppContext.instance.resume();
        }
    }

    protected void pauseApp() {
        AppContext.instance.suspend();
    }

    protected void destroyApp(boolean unconditional) {
        AppContext.instance.stopRunning();
    }
}
