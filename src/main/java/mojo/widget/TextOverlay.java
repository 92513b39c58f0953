package mojo.widget;

import mojo.LayoutBuilder;
import mojo.Game;
import mojo.Font;

/**
 * Full-screen text overlay displayed on top of another screen.
 * Dims the screen and shows the text; any key press or tap fires event 1.
 */
public final class TextOverlay extends Screen {

    /** Screen drawn underneath the overlay, or null */
    public Screen child;

    /** The text to display, or null for none */
    public String text;

    /** Renders the text */
    public LayoutBuilder font;

    public Font display;

    public TextOverlay(Font source) {
        this.display = source;
    }

    @Override
    public void draw() {
        // The child is drawn first, so the dimming rectangle and the text are drawn over it.
        if (this.child != null) {
            this.child.draw();
        }

        // Semi-transparent black background
        int sw = Game.screenWidth;
        int sh = Game.screenHeight;
        fillRect(0xA0000000, 0, 0, sw, sh);

        // Draw text centered
        if (this.text != null) {
            this.font.drawAt(sw / 2, sh / 2, 0x30);
        }
    }

    /** Any key release fires event 1 */
    @Override
    public void onKeyUp(int keyCode) {
        // The key code is ignored; every key gives the same event.
        dispatch(1, null);
    }

    /** Any tap fires event 1 */
    @Override
    public void onPointerUp(int x, int y) {
        dispatch(1, null);
    }

    @Override
    public void setBounds(int x, int y, int w, int h) {
        // The child gets the overlay's own bounds, so it fills the area under the dimming.
        if (this.child != null) {
            this.child.setBounds(x, y, w, h);
        }
        super.setBounds(x, y, w, h);
    }
}
