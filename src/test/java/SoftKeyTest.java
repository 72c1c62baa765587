/*
 * With ms-skPos set to 1, key code -6 must leave sound on after 300 ms, while -7 confirms the
 * sound item and turns it off.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SoftKeyTest {
    @Test
    public void rightSoftKeyConfirmsWithSkPos1() throws Exception {
        MainCanvas canvas = Host.start("ms-skPos: 1\n");
        Host.waitFor(() -> Host.playing(1));
        Host.press(canvas, -6);
        Thread.sleep(300);
        assertTrue(MainCanvas.enabledFlags[0]);
        Host.press(canvas, -7);
        Host.waitFor(() -> !MainCanvas.enabledFlags[0]);
    }
}
