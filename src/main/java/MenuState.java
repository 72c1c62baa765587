import javax.microedition.lcdui.Graphics;

/**
 * Loads the songs one a tick behind a loading bar, then plays "theme" and shows the menu: the
 * sound option and exit.
 */
public class MenuState extends AppContext {
    private int loaded;

    public static boolean canPlaySong(int option) {
        return MainCanvas.enabledFlags[option];
    }

    public void onTick() {
        if (loaded < MainCanvas.songNames.length) {
            MainCanvas.loadSong(loaded++);
        } else if (loaded == MainCanvas.songNames.length) {
            // The full bar has been drawn: the menu follows, and presses made while loading do not
            // choose in it
            loaded++;
            MainCanvas.playSong(1, 0);
            instance.resetKeys();
        } else if (chosen(2)) {
            if (choice == 1) {
                instance.stopRunning();
            } else if (MainCanvas.enabledFlags[0] = !MainCanvas.enabledFlags[0]) {
                MainCanvas.playSong(1, 0);
            } else {
                MainCanvas.stopSong();
            }
        }
    }

    public void onPaint(Graphics g) {
        final int width = MainCanvas.screenWidth;
        final int height = MainCanvas.screenHeight;
        if (loaded <= MainCanvas.songNames.length) {
            g.setColor(0);
            g.fillRect(0, 0, width, height);
            g.setColor(0xFFFFFF);
            g.drawRect(10, height / 2 - 5, width - 21, 10);
            g.fillRect(10, height / 2 - 5, (width - 20) * soundsLoaded / MainCanvas.songNames.length, 10);
        } else {
            paintList(g, null, new String[] { languageData[MainCanvas.enabledFlags[0] ? 0 : 1], languageData[2] }, width, height);
        }
    }
}
