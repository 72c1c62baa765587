/*
 * Starts the game once without ms-multiLang and, once the theme plays, checks the shared canvas
 * and MainCanvas helpers. These cover the default texts and song count, key-to-action bits,
 * interruption and resume, record saving, bitmap text anchoring and randomBelow's range. Tests
 * that change static state such as platformKind or random restore it in finally blocks, because
 * every test shares one running game.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;

/** The game started without ms-multiLang. */
public class StartTest {
    static MainCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        canvas = Host.start(null);
        Host.waitFor(() -> Host.playing(1));
    }

    @Test
    public void loadsDefaultLanguageAndSongsThenShowsMenu() {
        // The four default texts are expected in languageData's order: sound on, sound off, exit,
        // press * to continue.
        assertArrayEquals(new String[] { "声音开", "声音关", "退出", "按*继续" }, AppContext.languageData);
        // soundsLoaded rises by one per onSoundLoaded call, so 14 means that many load callbacks
        // came in.
        assertEquals(14, AppContext.soundsLoaded);
        assertTrue(canvas.currentScreen instanceof MenuState);
    }

    @Test
    public void keysGiveActionBits() {
        // Each key maps to one bit: '1' to 64, -6 to 1024, the DOWN key to 2 and '#' to 4096.
        // gameActionKeyName(8) names the key behind bit 8.
        assertEquals(64, canvas.getGameAction('1'));
        assertEquals(1024, canvas.getGameAction(-6));
        assertEquals(2, canvas.getGameAction(canvas.getKeyCode(Canvas.DOWN)));
        assertEquals(4096, canvas.getGameAction('#'));
        assertEquals("6", canvas.gameActionKeyName(8));
        // platformKind 1 changes the mapping, so '2' gives 4 and bit 8 is named "7". It is put
        // back to 0 for the other tests.
        MainCanvas.platformKind = 1;
        try {
            assertEquals(4, canvas.getGameAction('2'));
            assertEquals("7", canvas.gameActionKeyName(8));
        } finally {
            MainCanvas.platformKind = 0;
        }
        // A press sets the bit for both queries: consumePressed clears it on its first read, while
        // isHeld stays true until the release.
        canvas.keyPressed('1');
        assertTrue(canvas.consumePressed(64));
        assertFalse(canvas.consumePressed(64));
        assertTrue(canvas.isHeld(64));
        canvas.keyReleased('1');
        assertFalse(canvas.isHeld(64));
    }

    @Test
    public void interruptionStopsSongUntilStarPressed() throws Exception {
        // An interruption stops the theme and paints the pause screen, whose white fill shows at
        // pixel 0.
        canvas.hideNotify();
        assertFalse(Host.playing(1));
        Image image = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
        canvas.needsRepaint = true;
        canvas.paint(image.getGraphics());
        assertEquals(0xFFFFFF, pixels(image)[0] & 0xFFFFFF);

        // '*' ends the pause, but the song is expected back only later: it is still silent after
        // 500 ms, then it plays.
        canvas.keyPressed('*');
        Thread.sleep(500);
        assertFalse(Host.playing(1));
        Host.waitFor(() -> Host.playing(1));

        // Showing another Displayable must not count as an interruption, so the theme keeps
        // playing. The canvas is shown again at the end.
        canvas.setDisplayable(new Form("other"));
        Host.waitFor(() -> !canvas.switchingScreens);
        assertFalse(MainCanvas.interrupted);
        assertTrue(Host.playing(1));
        canvas.setDisplayable(canvas);
    }

    @Test
    public void recordsAreSavedAndLoaded() throws Exception {
        // A second save under the same name replaces the bytes, and a name never saved throws
        // RecordStoreNotFoundException.
        MainCanvas.saveRecord("save", new byte[] { 1, 2 });
        assertArrayEquals(new byte[] { 1, 2 }, MainCanvas.loadRecord("save"));
        MainCanvas.saveRecord("save", new byte[] { 3 });
        assertArrayEquals(new byte[] { 3 }, MainCanvas.loadRecord("save"));
        try {
            MainCanvas.loadRecord("never");
            fail();
        } catch (RecordStoreNotFoundException expected) {
        }
    }

    @Test
    public void bitmapTextIsPlacedByAnchors() {
        // Charset 0 advances 8 per glyph and the expected width drops 2, so three glyphs give 24 -
        // 2 = 22.
        assertEquals(8 * 3 - 2, MainCanvas.textWidth((byte) 0, "123"));
        assertEquals(12, MainCanvas.charHeight((byte) 1));
        // Anchor 0 puts the cell's top-left at 30,20. Centring moves it up and left by 4, to
        // 26,16, and right-bottom moves it by 8, to 22,12.
        assertArrayEquals(new int[] { 30, 20 }, cellCorner(0));
        assertArrayEquals(new int[] { 26, 16 }, cellCorner(Graphics.HCENTER | Graphics.VCENTER));
        assertArrayEquals(new int[] { 22, 12 }, cellCorner(Graphics.RIGHT | Graphics.BOTTOM));

        Image image = blackImage();
        Graphics g = image.getGraphics();
        g.setColor(0xFF0000);
        // Charset 1 drawing "," must leave at least one pixel in the red colour on the black
        // image.
        MainCanvas.drawAlignedText(g, ",", 30, 20, 1, 0);
        boolean drawn = false;
        for (int rgb : pixels(image)) {
            drawn |= (rgb & 0xFFFFFF) == 0xFF0000;
        }
        assertTrue(drawn);
    }

    @Test
    public void randomBelowStaysInRange() {
        assertEquals(0, MainCanvas.randomBelow(0));
        Random random = MainCanvas.random;
        try {
            // nextInt is fixed at each value in turn, so negative inputs, including
            // Integer.MIN_VALUE, must still give a result in 0..4.
            for (final int value : new int[] { Integer.MIN_VALUE, -7, 12 }) {
                MainCanvas.random = new Random() {
                    public int nextInt() {
                        return value;
                    }
                };
                int r = MainCanvas.randomBelow(5);
                assertTrue(r >= 0 && r < 5);
            }
        } finally {
            // The shared generator is put back so the other tests use it.
            MainCanvas.random = random;
        }
    }

    // The top-left corner of the blank (white) 8x8 cell of "1" drawn at 30, 20 with that anchor
    private static int[] cellCorner(int anchor) {
        Image image = blackImage();
        MainCanvas.drawAlignedText(image.getGraphics(), "1", 30, 20, 0, anchor);
        int[] rgb = pixels(image);
        // Pixels are scanned row by row in the 60-wide image, so the first white one is the cell's
        // top-left. Index i maps to x = i % 60 and y = i / 60, so 1230 gives 30,20.
        for (int i = 0; i < rgb.length; i++) {
            if ((rgb[i] & 0xFFFFFF) == 0xFFFFFF) {
                return new int[] { i % 60, i / 60 };
            }
        }
        // null when no white pixel was drawn, which assertArrayEquals then reports as a mismatch.
        return null;
    }

    private static Image blackImage() {
        // A new mutable image starts white and its Graphics draws in black, so the fill turns the
        // whole 60x40 image black.
        Image image = Image.createImage(60, 40);
        image.getGraphics().fillRect(0, 0, 60, 40);
        return image;
    }

    private static int[] pixels(Image image) {
        // getRGB writes one ARGB int per pixel, row by row with the image width as scan length.
        // Callers mask with 0xFFFFFF to drop alpha.
        int[] rgb = new int[image.getWidth() * image.getHeight()];
        image.getRGB(rgb, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        return rgb;
    }
}
