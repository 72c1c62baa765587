/*
 * With ms-multiLang naming a file such as fr.dat, the game is expected to load French texts and go
 * straight to the menu, with no selector.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LanguageFileTest {
    @Test
    public void fileNameLoadsThatLanguageWithoutSelector() throws Exception {
        MainCanvas canvas = Host.start("ms-multiLang: fr.dat\n");
        assertEquals("fr", LanguageSelector.languageFile);
        assertEquals("Quitter", AppContext.languageData[2]);
        assertTrue(canvas.currentScreen instanceof MenuState);
    }
}
