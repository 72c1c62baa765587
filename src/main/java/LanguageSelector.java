/*
 * Shows the language names as a list and moves the choice with up and down. A confirmed choice
 * goes to the listener's itemChosen, which loads that language's texts and replaces this screen
 * with MenuState. start must come before the first tick, and setScreenSize before the first paint.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Lists the languages; the chosen one's file is loaded and the menu shown.
 */
public class LanguageSelector extends AppContext {
    public static String languageFile;
    private static int width;
    private static int height;
    private String title;
    private String[] items;
    private LanguageSelector listener;

    /**
     * The size is static, so one call serves every selector; onPaint hands it to paintList.
     */
    public static void setScreenSize(int w, int h) {
        width = w;
        height = h;
    }

    public void start(String title, String[] items, LanguageSelector listener) {
        this.title = title;
        this.items = items;
        this.listener = listener;
    }

    public void onTick() throws Exception {
        if (chosen(items.length)) {
            listener.itemChosen(choice);
        }
    }

    /**
     * The index picks the code from MainCanvas.languageCodes, and the code names the jar-root
     * file: "fr" loads "/fr.dat".
     */
    public void itemChosen(int i) throws Exception {
        languageFile = MainCanvas.languageCodes[i];
        setLanguageFile("/" + languageFile + ".dat");
        instance.setScreen(new MenuState());
    }

    public void onPaint(Graphics g) {
        paintList(g, title, items, width, height);
    }
}
