/*
 * Runs the application's full-screen canvas. The constructor reads the platform and application
 * properties, picks the first screen and starts a thread whose run loop ticks and repaints the
 * current AppContext about every 65 ms. getGameAction turns key events into bit flags, which are
 * kept in heldKeys and pressedKeys for screens to poll. Static helpers cover random numbers,
 * single-record RMS storage, bitmap-font text and MIDI playback. The static interrupted flag ties
 * these together: while it is set, ticks stop, paint shows only the paused screen, and a looping
 * song waits in pendingSong to be resumed.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class MainCanvas extends FullCanvas implements Runnable, CommandListener {
    public static boolean startedFlag = false;
    public static boolean debugFlag = false;
    public static final Font smallBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    public static final int smallBoldBaseline = smallBoldFont.getBaselinePosition();
    public static final int smallBoldHeight = smallBoldFont.getHeight();
    public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final int smallBaseline = smallFont.getBaselinePosition();
    /**
     * Line heights add 6 pixels of spacing below the font baseline instead of using
     * Font.getHeight.
     */
    public static final int smallLineHeight = smallBaseline + 6;
    public static final Font mediumBoldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    public static final int mediumBoldBaseline = mediumBoldFont.getBaselinePosition();
    public static final int mediumLineHeight = mediumBoldBaseline + 6;
    public static int[] glyphOffsets = new int[] { 0, 2 };
    public static boolean[] enabledFlags = new boolean[] { true, true, true };
    /**
     * charStart and charEnd give, for each entry of charSets, the inclusive range of character
     * codes that drawCharString renders; characters outside the range are skipped without moving
     * x.
     */
    public static final short[] charStart = new short[] { 48, 42 };
    public static final short[] charEnd = new short[] { 57, 57 };
    /**
     * Each row is indexed by character code minus charStart of the same set, so row 1 needs
     * 57-42+1 = 16 entries. For example, '5' (code 53) in set 1 reads entry 53-42 = 11, which is
     * glyph 5. An entry of -1 makes drawCharString fall back to the device font.
     */
    public static final byte[][] glyphIndexTable = new byte[][] { { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 }, { 12, 10, -1, 11, -1, -1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9 } };

    private static Display display;
    private boolean running = false;

    public AppContext currentScreen;

    public static int screenWidth;
    public static int screenHeight;

    /**
     * heldKeys holds the action bits of keys that are down now, and pressedKeys holds bits set on
     * press that stay until consumePressed clears them. lastKey is the most recent action and
     * becomes 0 when that action is released.
     */
    public int heldKeys = 0;
    public int pressedKeys;
    public int lastKey = 0;

    public static CharSet[] charSets = new CharSet[2];
    public static Random random = new Random();
    /**
     * These defaults equal the values getGameAction returns for key codes -6 and -7. The ms-skPos
     * property can swap them.
     */
    public static int selectSoftKey = 1024;
    public static int backSoftKey = 2048;
    public boolean wasShown;
    
    // Language selection
    public static final String languageNames[] = { "简体中文", "FRANÇAIS", "ENGLISH", "ITALIANO", "ESPAÑOL", "PORTUGUÊS"};
    public static final String languageCodes[] = { "lang", "fr", "en", "it", "es", "pt" };
    public LanguageSelector languageSelector;

    // Platform code: 0-default, 1-SX1
    public static byte platformKind = 0;

    // Suspend state
    public boolean suspended;

    // Screen switching
    public boolean switchingScreens = false;

    // Music to resume after an interruption
    public static int pendingSong = -1;
    public static int pendingLoops = 0;
    /**
     * Counts run-loop ticks left before pendingSong is played again; keyPressed sets it when the
     * star key ends an interruption.
     */
    public int pendingDelay;
    public static boolean interrupted = false;
    public boolean needsRepaint = false;
    public boolean starToggled;

    // Audio playback
    public static final String songNames[] = { "intro", "theme", "earth", "lava", "tech", "earth_boss", "lava_boss", "tech_boss", "endgame", "gameover", "planetselect", "planetselected", "charselected", "levelcomplete" };
    /**
     * A 1 marks a song that hideNotify may remember for resuming; a 0 also becomes an endless loop
     * count in playSong.
     */
    public static final byte songLoops[] = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 1, 0, 0, 1 };
    /**
     * One player per songNames entry, filled lazily by loadSong and reused afterwards.
     */
    public static Player[] songPlayers = new Player[songNames.length];
    public static Player currentSong;
    public static int currentSongIndex;
    public static int currentLoops;

    /**
     * Builds the canvas and shows it. Any exception from the setup steps replaces it with the
     * fatal error form, and the tick thread is then never started.
     */
    public MainCanvas(MIDlet midlet) {
        try {
        	// Create a MIDI player once up front; failures are ignored
            Manager.createPlayer(null, "audio/midi");
        } catch (Exception e) {
        	// Ignored
        }
        String s;
        // Determine platform by platform attribute
        if ((s = System.getProperty("microedition.platform")) != null) {
        	// SX1 platform found
            if (s.trim().toLowerCase().indexOf("sx1") != -1) {
                platformKind = 1; // 1-SX1
            }
        }
        try {
            MainCanvas.display = Display.getDisplay(midlet);
            AppContext.instance = this;
            screenWidth = this.getWidth();
            screenHeight = this.getHeight();
            
            // The ms-skPos property may swap the soft key actions
            int softKeyPosition = 0;
            // A value that is not a number makes parseInt throw, which ends setup with the fatal
            // error form.
            if ((s = MidletHolder.midlet.getAppProperty("ms-skPos")) != null) {
            	softKeyPosition = Integer.parseInt(s.trim());
            }
            // Only the value 1 swaps the soft keys; any other value keeps 1024 for select and 2048
            // for back.
            if (softKeyPosition == 1) {
                selectSoftKey = 2048;
                backSoftKey = 1024;
            }
            // Multi-language support
            if ((s = midlet.getAppProperty("ms-multiLang")) != null) {
            	// Show the language selector
                if ((s = s.trim()).equals("1")) {
                    AppContext.prepare();
                    LanguageSelector.setScreenSize(screenWidth, screenHeight);
                    languageSelector = new LanguageSelector();
                    languageSelector.start(null, languageNames, languageSelector);
                    setScreen(languageSelector);
                } else {
                    // Any value other than "1" is used as a language file name. The part before
                    // ".dat" is the language name, so a value without ".dat" makes substring
                    // throw, and setup ends with the fatal error form.
                    AppContext.setLanguageFile("/" + s);
                    LanguageSelector.languageFile = s.substring(0, s.indexOf(".dat"));
                }
            } else {
            	// No multi-language support
                AppContext.setLanguageFile("/lang.dat");
                AppContext.instance = this;
            }
            MainCanvas.display.setCurrent(this);
            
            // currentScreen is already the language selector when one was set above; otherwise the
            // menu is the first screen.
            if (currentScreen == null) {
            	// Initialize app screen
                currentScreen = new MenuState();
            }
            // The tick thread is started only after currentScreen is set, because run calls onTick
            // on it without a null check.
            new Thread(this).start();
        } catch (Exception e) {
            this.showFatalError(e.toString()); return;
        }
    }
    
    /**
     * Returns a value from 0 to n-1 for positive n. Zero is returned directly because the modulo
     * in randomRange would divide by zero.
     */
    public static int randomBelow(final int n) {
        if (n == 0) {
            return 0;
        }
        return randomRange(0, n);
    }

    private static int randomRange(final int a, final int b) {
        // Math.abs of the remainder keeps the offset in 0 to b-a-1. For example, with a=0 and b=5,
        // nextInt() = -13 gives -13 % 5 = -3, so the result is 3.
        return a + Math.abs(random.nextInt() % (b - a));
    }

    public static int randomInt() {
        return random.nextInt();
    }

    /**
     * Stores data as the single record of the named store. Deleting the store first means the
     * reopened store is normally empty, so addRecord creates record 1; setRecord on record 1 runs
     * only if the delete failed and a record was left.
     */
    public static void saveRecord(final String filename, final byte[] data) throws Exception {
        try {
            RecordStore.deleteRecordStore(filename);
        }
        catch (Exception ex) {
        	// Ignored
        }
        final RecordStore rms = RecordStore.openRecordStore(filename, true);
        try {
            if (rms.getNumRecords() == 0) {
                rms.addRecord(data, 0, data.length);
            }
            else {
                rms.setRecord(1, data, 0, data.length);
            }
        } finally {
            rms.closeRecordStore();
        }
    }

    public static byte[] loadRecord(final String filename) throws Exception {
        // Opens without creating, so a store never saved makes this throw to the caller instead of
        // returning null.
        final RecordStore rms = RecordStore.openRecordStore(filename, false);
        try {
            return rms.getRecord(1);
        } finally {
            rms.closeRecordStore();
        }
    }

    /**
     * Matches the spacing of drawCharString, where glyphs overlap by one pixel. For example, an
     * advance of 6 and "123" gives 18 - 2 = 16 pixels. Fallback characters drawn with the device
     * font are not counted at their own width.
     */
    public static int textWidth(final byte index, final String text) {
        return charSets[index].advance * text.length() - (text.length() - 1);
    }

    public static int charHeight(final byte index) {
        return charSets[index].height;
    }

    // Suspends the application
    public final void suspend() {
        suspended = true;
    }
    
    // Resumes the application
    public final void resume() {
        suspended = false;
    }
    
    // Notifies the application that the canvas has been shown
    public final void showNotify() {
        // run uses wasShown to draw one more frame after the canvas stops being shown or gets
        // interrupted.
        wasShown = true;
        switchingScreens = false;
        resetKeys();
        if (currentScreen != null) {
            currentScreen.onShow();
        }
    }
    
    // Notifies the application that it has been removed from the screen
    public final void hideNotify() {
        // While suspended the key state, the song and the interrupted flag are all left untouched.
        if (suspended) {
            return;
        }
        resetKeys();
        if (currentScreen != null) {
            // Only a real interruption counts here: not one caused by setDisplayable, not a second
            // one, and not before language data is loaded. A song is remembered for resuming only
            // if it was playing (STARTED) and songLoops marks it with 1.
            if (!switchingScreens && !interrupted && AppContext.languageData != null) {
                interrupted = true;
                if (currentSong != null) {
                    if (currentSong.getState() == Player.STARTED && songLoops[currentSongIndex] == 1) {
                        pendingSong = currentSongIndex;
                        pendingLoops = currentLoops;
                    }
                }
                stopSong();
            }
            switchingScreens = false;
        }
    }
    
    // Sets the Display the current Displayable
    public final void setDisplayable(final Displayable displayable) {
        if (displayable == null) {
            return;
        }
        Displayable current;
        // switchingScreens is set only when leaving this canvas, so the hideNotify that follows
        // knows the switch was requested and not an outside interruption. showNotify clears the
        // flag again.
        if ((current = MainCanvas.display.getCurrent()) != displayable) {
            if (current == this) {
                switchingScreens = true;
            }
            MainCanvas.display.setCurrent(displayable);
        }
    }

    /**
     * Adjusts x and y from the anchor bits using the bitmap font's size, then draws from the
     * top-left. For example, HCENTER with a text width of 16 moves x left by 8. RIGHT wins over
     * HCENTER and BOTTOM wins over VCENTER when both are set.
     */
    public static void drawAlignedText(final Graphics g, final String text, int x, int y, final int index, final int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= textWidth((byte)index, text);
        }
        else if ((anchor & Graphics.HCENTER) != 0) {
            x -= textWidth((byte)index, text) / 2;
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= charHeight((byte)index);
        }
        else if ((anchor & Graphics.VCENTER) != 0) {
            y -= charHeight((byte)index) / 2;
        }
        drawCharString(g, text, x, y, index);
    }
    
    // Draw text using custom characters
    private static void drawCharString(final Graphics g, final String s, int x, final int y, final int index) {
        final int length = s.length();
        for (int i = 0; i < length; ++i) {
            final char c;
            if ((c = s.charAt(i)) >= MainCanvas.charStart[index] && c <= MainCanvas.charEnd[index]) {
                byte glyph;
                int step;
                if ((glyph = MainCanvas.glyphIndexTable[index][c - MainCanvas.charStart[index]]) != -1) {
                    charSets[index].select(glyph);
                    charSets[index].draw(g, x, y);
                    step = charSets[index].advance - 1;
                }
                else {
                    final String charString;
                    // The character code is cast to a single byte to make the fallback string, so
                    // it is drawn with the current Graphics font and moves x by that font's width.
                    g.drawString(charString = new String(new byte[] { (byte)c }), x, y, Graphics.TOP | Graphics.LEFT);
                    step = g.getFont().stringWidth(charString);
                }
                x += step;
            }
        }
    }

    public static void drawText(final Graphics g, final String text, final int x, int y, int anchor) {
        // MIDP drawString does not accept VCENTER for text, so the anchor becomes TOP and y moves
        // up by half the baseline height.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= g.getFont().getBaselinePosition() >> 1;
            anchor = ((anchor & ~Graphics.VCENTER) | Graphics.TOP);
        }
        g.drawString(text, x, y, anchor);
    }

    // Sets the current screen
    public final void setScreen(final AppContext newScreen) {
        // onShow on the new screen runs before currentScreen changes, so while it runs,
        // currentScreen still refers to the old screen.
        resetKeys();
        newScreen.onShow();
        this.currentScreen = newScreen;
    }

	// Request repainting the current screen
    public final void requestRepaint() {
        // paint draws only when this flag is set, so repaints the system asks for on its own draw
        // nothing. serviceRepaints blocks until the paint is done, which keeps each tick's paint
        // on the run thread's timing.
        this.needsRepaint = true;
        this.repaint();
        this.serviceRepaints();
    }

    public final void paint(final Graphics g) {
        if (!needsRepaint) {
            return;
        }
        needsRepaint = false;
        // While interrupted, only the AppContext.paintPaused screen is drawn.
        if (interrupted) {
            AppContext.paintPaused(g, this.getWidth(), this.getHeight());
            return;
        }
        if (currentScreen != null) {
            // Resets the clip to the full screen so a clip left over from an earlier paint cannot
            // hide part of the frame.
            g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
            currentScreen.onPaint(g);
        }
    }

    /**
     * Returns one action bit per key. The number-key tables are checked first and depend on
     * platformKind; other keys go through the standard Canvas actions. For example, on the default
     * platform key 50 ('2') returns 1, the same bit that Canvas.UP gives. Unmapped keys and key
     * codes that make the superclass throw both return 4096.
     */
    public final int getGameAction(final int keyCode) {
        try {
        	// Special processing of key codes for SX1 and other devices
            if (platformKind == 1) {
                switch (keyCode) {
	                case -7: {
	                    return 2048;
	                }
	                case -6: {
	                    return 1024;
	                }
	                case 49: {
	                    return 1;
	                }
	                case 50: {
	                    return 4;
	                }
	                case 51: {
	                    return 2;
	                }
	                case 56: {
	                    return 32;
	                }
	                case 54: {
	                    return 16;
	                }
	                case 55: {
	                    return 8;
	                }
                }
            }
            else {
                switch (keyCode) {
	                case -7: {
	                    return 2048;
	                }
	                case -6: {
	                    return 1024;
	                }
	                case 48: {
	                    return 32;
	                }
	                case 49: {
	                    return 64;
	                }
	                case 56: {
	                    return 2;
	                }
	                case 50: {
	                    return 1;
	                }
	                case 51: {
	                    return 128;
	                }
	                case 52: {
	                    return 4;
	                }
	                case 57: {
	                    return 512;
	                }
	                case 53: {
	                    return 16;
	                }
	                case 55: {
	                    return 256;
	                }
	                case 54: {
	                    return 8;
	                }
                }
            }
            // Map the standard game actions (Fire, Up, Down, Left, Right)
            switch (super.getGameAction(keyCode)) {
	            case Canvas.UP: {
	                return 1;
	            }
	            case Canvas.LEFT: {
	                return 4;
	            }
	            case Canvas.RIGHT: {
	                return 8;
	            }
	            case Canvas.DOWN: {
	                return 2;
	            }
	            case Canvas.FIRE: {
	                return 16;
	            }
	            default: {
	                return 4096;
	            }
            }
        } catch (Exception ex) {
            return 4096;
        }
    }

    /**
     * Reverses the platform's number-key table, turning an action bit into the name of the key
     * that produces it. For example, on the default platform action 16 maps to key 53, and
     * getKeyName gives that key's name. An action not listed leaves keyCode at 0 before it is
     * passed to getKeyName.
     */
    public final String gameActionKeyName(final int gameAction) {
        int keyCode = 0;
        if (platformKind == 1) {
            switch (gameAction) {
            	case 1: {
            		keyCode = 49;
            		break;
            	}
            	case 4: {
            		keyCode = 50;
            		break;
            	}
            	case 8:{
            		keyCode = 55;
            		break;
            	}
            	case 2:{
            		keyCode = 51;
            		break;
            	}
            	case 16: {
            		keyCode = 54;
            		break;
            	}
            	case 32: {
            		keyCode = 56;
            		break;
            	}
                case 512: {
                    keyCode = 48;
                    break;
                }
                case 256: {
                    keyCode = 53;
                    break;
                }
            }
        }
        else {
            switch (gameAction) {
	            case 1: {
	                keyCode = 50;
	                break;
	            }
	            case 4: {
	                keyCode = 52;
	                break;
	            }
	            case 8: {
	                keyCode = 54;
	                break;
	            }
	            case 2: {
	                keyCode = 56;
	                break;
	            }
	            case 16: {
	                keyCode = 53;
	                break;
	            }
	            case 32: {
	                keyCode = 48;
	                break;
	            }
	            case 64: {
	                keyCode = 49;
	                break;
	            }
	            case 128: {
	                keyCode = 51;
	                break;
	            }
	            case 256: {
	                keyCode = 55;
	                break;
	            }
	            case 512: {
	                keyCode = 57;
	                break;
	            }
            }
        }
        return super.getKeyName(keyCode);
    }

    public final void keyPressed(final int keyCode) {
    	// The star key toggles a flag and leaves the interrupted state
        if (keyCode == 42) {
            starToggled = !starToggled;
            
            if (interrupted) {
                pendingDelay = 20;
                interrupted = false;
                return;
            }
        }
        // The action bits are recorded before the screen sees the raw key code, so the screen's
        // handler can already poll isHeld and consumePressed.
        holdKey(getGameAction(keyCode));
        if (currentScreen != null) {
            currentScreen.onKeyPressed(keyCode);
        }
    }

    public final boolean hasHeldKeys() {
        return heldKeys != 0;
    }

    public final void resetKeys() {
        heldKeys = (pressedKeys = (lastKey = 0));
    }

    /**
     * Reports a press only once: the bits are cleared after reading. A press is still reported
     * after the key was released if no one consumed it in the meantime.
     */
    public final boolean consumePressed(final int keyAction) {
        final boolean result = (pressedKeys & keyAction) != 0x0;
        pressedKeys &= ~keyAction;
        return result;
    }

    public final boolean isHeld(final int keyAction) {
        return (heldKeys & keyAction) != 0x0;
    }

    public final void keyReleased(final int keyCode) {
        releaseKey(getGameAction(keyCode));
    }

    private void holdKey(final int keyAction) {
        lastKey = keyAction;
        heldKeys |= keyAction;
        pressedKeys |= keyAction;
    }

    public final void releaseKey(final int keyAction) {
        // lastKey is cleared only when the released action is the latest one pressed, so releasing
        // an older key keeps the newer one in lastKey.
        if (keyAction == lastKey) {
            lastKey = 0;
        }
        heldKeys &= ~keyAction;
    }

    private void showFatalError(final String s) {
        // Ends the run loop before the form replaces the canvas; the form's Exit command reaches
        // commandAction, which quits the MIDlet.
        running = false;
        final Form displayable;
        (displayable = new Form("Fatal error!")).append(s);
        displayable.addCommand(new Command("Exit", Command.EXIT, 1));
        displayable.setCommandListener(this);
        MainCanvas.display.setCurrent(displayable);
    }

    public final void stopRunning() {
        running = false;
    }

    public static void loadCharSets() throws Exception {
    	// Load both character sets
        charSets[0] = new CharSet("schars");
        charSets[1] = new CharSet("lchars");
    }

    /**
     * Each pass ticks and repaints the current screen only while the canvas is shown and not
     * interrupted. Otherwise it draws one final frame after the canvas was last shown, which
     * paints the paused screen when interrupted. Clearing running ends the loop and the MIDlet is
     * destroyed.
     */
    public final void run() {
        try {
            this.running = true;
            while (this.running) {
                final long passStart = System.currentTimeMillis();
                if (isShown() && !interrupted) {
                	// Resume pending music after the delay
                    if (pendingSong >= 0 && --pendingDelay <= 0) {
                        playSong(pendingSong, pendingLoops);
                        if (currentSong != null) {
                            if (currentSong.getState() == Player.STARTED) {
                                pendingSong = -1;
                            }
                        }
                    }
                    currentScreen.onTick();
                    this.requestRepaint();
                }
                else if (this.wasShown) {
                    this.wasShown = false;
                    this.needsRepaint = true;
                    this.requestRepaint();
                }
                int delay;
                // Aims for 65 ms per pass but always sleeps at least 10 ms. For example, a pass of
                // 40 ms sleeps 25 ms, and a pass of 60 ms gives 5, which is raised to 10.
                if ((delay = 65 - (int) (System.currentTimeMillis() - passStart)) < 10) {
                    delay = 10;
                }
                if (delay > 0) {
                    try {
                        Thread.sleep(delay);
                    }
                    catch (Exception ex) {
                    	// Ignored
                    }
                }
            }
            if (MidletHolder.midlet != null) {
                MidletHolder.midlet.notifyDestroyed();
                MidletHolder.midlet.destroyApp(true);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            this.showFatalError(e.toString());
        }
        stopSong();
    }
    
    // Loads and prefetches a MIDI song
    public static void loadSong(final int index) {
        // Loads each song at most once. Realize and prefetch run at load time so that a later
        // start has less work to do. Any failure leaves the slot null, and playSong then skips
        // that song.
        try {
            if (songPlayers[index] != null) {
                return;
            }
            // Open MIDI file
            InputStream stream = AppContext.openStream(songNames[index] + ".mid");
            // Create player
            songPlayers[index] = Manager.createPlayer(stream, "audio/midi");
            songPlayers[index].realize();
            songPlayers[index].prefetch();
            AppContext.onSoundLoaded();
            
            // Try to set volume control
            try {
                VolumeControl vc;
                if ((vc = (VolumeControl)songPlayers[index].getControl("VolumeControl")) != null) {
                    // VolumeControl levels range from 0 to 100, so 50 is half volume. A failure
                    // here is ignored and the player stays loaded.
                    vc.setLevel(50);
                }
            }
            catch (Exception ex) {
                return;
            }
        }
        catch (Exception ex) {
        	// Ignored
        }
    }
    
    // Stops MIDI sound
    public static void stopSong() {
        // Rewinding to 0 makes the next start play from the beginning; currentSong and
        // currentSongIndex are kept, so hideNotify can still check which song it was.
        try {
            if (currentSong != null) {
                currentSong.stop();
                currentSong.setMediaTime(0L);
            }
        }
        catch (Exception ex) {
        	// Ignored
        }
    }
    
    // Plays the specified MIDI song
    public static void playSong(final int index, int loops) {
        // Does nothing for a song not loaded by loadSong or when MenuState.canPlaySong(0) is
        // false. Otherwise the current song is stopped and rewound first, so only one player runs
        // at a time.
        try {
            if (songPlayers[index] == null) {
                return;
            }
            if (!MenuState.canPlaySong(0)) {
                return;
            }
            if (currentSong != null) {
                currentSong.stop();
                currentSong.setMediaTime(0L);
                currentSong = null;
                currentSongIndex = -1;
            }
            // A loop count of 0 is turned into -1, which makes the Player repeat without end; that
            // -1 is also what currentLoops and pendingLoops keep.
            if (loops == 0) {
                loops = -1;
            }
            // While interrupted, the request is only stored as pending, and run starts it after
            // the interruption ends and pendingDelay has run down.
            if (!interrupted) {
                (currentSong = songPlayers[index]).setLoopCount(loops);
                currentSong.start();
                currentSongIndex = index;
                currentLoops = loops;
            }
            else {
                pendingSong = index;
                pendingLoops = loops;
            }
        }
        catch (Exception ex) {
        	// Ignored
        }
    }

    public static void stopSongIndex(final int index) {
        try {
            // Stops and rewinds the song only if it is the one playing. currentSong itself is not
            // cleared.
            if (currentSong == songPlayers[index]) {
                currentSong.stop();
                currentSong.setMediaTime(0L);
            }
        }
        catch (Exception ex) {
        	// Ignored
        }
    }

    public final void commandAction(final Command c, final Displayable d) {
    	// Every command, including the fatal error form's Exit, ends the MIDlet.
    	MidletHolder.midlet.notifyDestroyed();
    }
}
