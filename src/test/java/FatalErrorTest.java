/*
 * Starts the game with ms-multiLang set to a bare "fr", with no ".dat" suffix. It expects a Form
 * titled "Fatal error!" to replace the canvas, and passing that form to the canvas's commandAction
 * to end the MIDlet.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class FatalErrorTest {
    @Test
    public void languageWithoutDatShowsFatalErrorFormWhoseExitEndsMidlet() throws Exception {
        MainCanvas canvas = Host.start("ms-multiLang: fr\n");
        Display display = Display.getDisplay(MidletHolder.midlet);
        Host.waitFor(() -> display.getCurrent() instanceof Form);
        Form form = (Form) display.getCurrent();
        assertEquals("Fatal error!", form.getTitle());
        canvas.commandAction(null, form);
        Host.waitFor(() -> MIDletBridge.getMIDletContext(MidletHolder.midlet) == null);
    }
}
