/*
 * Drives the menu with keys: it toggles sound off and on, checks the theme's state each time, then
 * exits.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MenuTest {
    @Test
    public void soundOptionStopsAndPlaysThemeAndExitEndsLoop() throws Exception {
        MainCanvas canvas = Host.start(null);
        Host.waitFor(() -> Host.playing(1));
        // '5' confirms the first item, sound, so the theme's player is expected to fall back to
        // PREFETCHED and the flag to clear.
        Host.press(canvas, '5');
        Host.waitFor(() -> MainCanvas.songPlayers[1].getState() == Player.PREFETCHED);
        assertFalse(MainCanvas.enabledFlags[0]);
        // With sound off, playSong is expected to leave the theme as the current song.
        MainCanvas.playSong(2, 0);
        assertEquals(MainCanvas.songPlayers[1], MainCanvas.currentSong);

        Host.press(canvas, '5');
        Host.waitFor(() -> Host.playing(1));

        // '8' moves down to exit, and confirming it ends the MIDlet.
        Host.press(canvas, '8');
        Host.press(canvas, '5');
        Host.waitFor(() -> MIDletBridge.getMIDletContext(MidletHolder.midlet) == null);
    }
}
