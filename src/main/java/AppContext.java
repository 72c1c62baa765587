import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Base class of the screens and the game's shared state. MainCanvas hands the current screen its
 * ticks, paints and key presses.
 */
public abstract class AppContext {
    public static MainCanvas instance;
    /** The current language's texts: sound on, sound off, exit, press * to continue. */
    public static String[] languageData;
    public static int soundsLoaded;

    // The chosen item of a list screen
    public int choice;

    // Loads what every screen needs before the first is shown
    public static void prepare() throws Exception {
        MainCanvas.loadCharSets();
    }

    // Reads a language file, one UTF-8 text a line, into languageData
    public static void setLanguageFile(String path) throws Exception {
        final InputStreamReader in = new InputStreamReader(openStream(path), "UTF-8");
        final Vector lines = new Vector();
        final StringBuffer line = new StringBuffer();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                lines.addElement(line.toString());
                line.setLength(0);
            } else if (c != '\r') {
                line.append((char) c);
            }
        }
        in.close();
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        languageData = new String[lines.size()];
        lines.copyInto(languageData);
        if (MainCanvas.charSets[0] == null) {
            prepare();
        }
    }

    // A name without "/" is a file at the jar's root, as the classes are in the default package
    public static InputStream openStream(String name) {
        return AppContext.class.getResourceAsStream(name);
    }

    public static void onSoundLoaded() {
        soundsLoaded++;
    }

    // Drawn while the game is interrupted
    public static void paintPaused(Graphics g, int width, int height) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setColor(0);
        g.setFont(MainCanvas.smallBoldFont);
        MainCanvas.drawText(g, languageData[3], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Up and down move the choice among count items; true when fire or the select soft key
     * confirms it.
     */
    protected boolean chosen(int count) {
        if (instance.consumePressed(1) && choice > 0) {
            choice--;
        }
        if (instance.consumePressed(2) && choice < count - 1) {
            choice++;
        }
        return instance.consumePressed(16 | MainCanvas.selectSoftKey);
    }

    // Draws the items centred, the title above them when there is one, the chosen one marked
    protected void paintList(Graphics g, String title, String[] items, int width, int height) {
        final int step = MainCanvas.mediumLineHeight;
        int y = (height - step * items.length) / 2 + step / 2;
        g.setColor(0);
        g.fillRect(0, 0, width, height);
        g.setFont(MainCanvas.mediumBoldFont);
        g.setColor(0xFFFF00);
        if (title != null) {
            MainCanvas.drawText(g, title, width / 2, y - step, Graphics.HCENTER | Graphics.VCENTER);
        }
        for (int i = 0; i < items.length; i++, y += step) {
            if (i == choice) {
                g.setColor(0x0000A0);
                g.fillRect(0, y - step / 2, width, step);
            }
            g.setColor(0xFFFFFF);
            MainCanvas.drawText(g, items[i], width / 2, y, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public void onShow() {
    }

    public abstract void onTick() throws Exception;

    public abstract void onPaint(Graphics g);

    public void onKeyPressed(int keyCode) {
    }
}
