/*
 * Runs the real MIDlet under MicroEmulator's headless launcher and offers polling, key-press and
 * song-state helpers to the tests.
 */
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.util.function.BooleanSupplier;

import javax.microedition.media.Player;

import org.microemu.app.Headless;

/** Starts MidletHolder in MicroEmulator's headless launcher, as the phone does, and waits on it. */
class Host {
    /** jad: the attributes the MIDlet reads from its JAD, or null for none. */
    static MainCanvas start(String jad) throws Exception {
        String[] args = { "--appclassloader", "system", "MidletHolder" };
        // The attributes are written to a temporary JAD file, deleted when the JVM exits, and its
        // path is passed with --propertiesjad ahead of the usual arguments.
        if (jad != null) {
            File file = File.createTempFile("game", ".jad");
            file.deleteOnExit();
            FileWriter out = new FileWriter(file);
            out.write(jad);
            out.close();
            args = new String[] { "--propertiesjad", file.getPath(), "--appclassloader", "system", "MidletHolder" };
        }
        Headless.main(args);
        // Whatever AppContext.instance holds once the launcher returns is handed back as the
        // canvas.
        return AppContext.instance;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 10 ms for up to 1000 tries, about ten seconds, then asserts the condition,
        // so a timeout fails the test.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    static void press(MainCanvas canvas, int keyCode) {
        canvas.keyPressed(keyCode);
        canvas.keyReleased(keyCode);
    }

    /**
     * True only while that song's player is the current one and is in the STARTED state.
     */
    static boolean playing(int song) {
        return MainCanvas.currentSong != null && MainCanvas.currentSong == MainCanvas.songPlayers[song]
                && MainCanvas.currentSong.getState() == Player.STARTED;
    }
}
