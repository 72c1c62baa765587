import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap font: /name.png holds one row of equal square glyph cells.
 */
public class CharSet {
    public int advance;
    public int height;
    private Image image;
    private int glyph;

    public CharSet(String name) throws IOException {
        image = Image.createImage("/" + name + ".png");
        height = advance = image.getHeight();
    }

    public void select(byte glyph) {
        this.glyph = glyph;
    }

    // Draws the selected cell with its top-left corner at x, y
    public void draw(Graphics g, int x, int y) {
        g.drawRegion(image, glyph * advance, 0, advance, height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
