package app.game;

import mojo.DrawHelper;
import mojo.Font;
import mojo.LayoutBuilder;
import mojo.TextAppender;
import mojo.codec.RandomUtil;

/**
 * Sprite that draws a text label and fades it out based on elapsed time.
 * The label's alpha interpolates from fully opaque to 0 after a configurable delay.
 */
public final class FadingLabel extends Actor {

    private LayoutBuilder label;
    private int drawX;
    private int drawY;
    private int color;
    int fadeStart;
    private int fadeDuration;
    ObjectPool parentScreen;

    public FadingLabel(Font font) {
        label = font.getGlyphs();
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        // Fading begins fadeDuration frames after entering, so configure must be called before the
        // label enters.
        fadeStart = PlayScreen.frameCounter + fadeDuration;
    }

    /**
     * Sets the text, position, base colour, and fade delay for this label.
     * @param layoutBuilder  The text to display
     * @param color     Base RGB colour
     * @param x       X position on screen
     * @param y       Y position on screen
     * @param fadeDelay Number of frames before fading begins
     */
    public final void configure(TextAppender layoutBuilder, int color, int x, int y, int fadeDelay) {
        drawX = x;
        drawY = y;
        this.color = color;
        fadeDuration = fadeDelay;
        label.layout(layoutBuilder, 0);
    }

    @Override
    public final void onTick() {
        int elapsed = PlayScreen.frameCounter - fadeStart;
        // Clamping keeps the label at its starting alpha until fadeStart is reached.
        if (elapsed < 0) {
            elapsed = 0;
        }
        int alpha = RandomUtil.scaleBetween(255, 0, elapsed, 10);
        int tinted = DrawHelper.withAlpha(color, alpha, 1);
        label.setColor(tinted);
    }

    @Override
    public final void onDraw() {
        label.drawAt(drawX, drawY, 48);
    }

    @Override
    public void citrus() {
    }
}
