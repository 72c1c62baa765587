/*
 * With ms-multiLang set to "1", the language list is shown. '8' moves to the second item and '5'
 * confirms it, which is expected to load French and show the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SelectorTest {
    @Test
    public void choosingFrenchLoadsItsTextsAndShowsMenu() throws Exception {
        MainCanvas canvas = Host.start("ms-multiLang: 1\n");
        assertTrue(canvas.currentScreen instanceof LanguageSelector);
        Host.waitFor(canvas::isShown);
        Host.press(canvas, '8');
        Host.waitFor(() -> canvas.currentScreen.choice == 1);
        Host.press(canvas, '5');
        Host.waitFor(() -> canvas.currentScreen instanceof MenuState);
        assertEquals("fr", LanguageSelector.languageFile);
        assertEquals("Son activé", AppContext.languageData[0]);
        // Every listed code must have its ".dat" file at the jar root.
        for (int i = 0; i < MainCanvas.languageCodes.length; i++) {
            assertNotNull(AppContext.openStream("/" + MainCanvas.languageCodes[i] + ".dat"));
        }
    }
}
