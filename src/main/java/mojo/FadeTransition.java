/*
 * Fades between screens by drawing the active screen under a full-screen quad whose alpha steps
 * over ten frames. Phase 1 expects previousScreen and nextScreen to be set. When its fade passes
 * frame 10, it hides the old screen, switches to nextScreen and fades from 255 to 0. When that
 * second fade ends in phase 2, nextScreen becomes the stage and gets focus.
 */
package mojo;

import mojo.codec.RandomUtil;

final class FadeTransition extends Screen {

    private int alpha;

    int frame;

    private int fromAlpha;

    Screen nextScreen;

    /**
     * 1 runs the first fade and 2 the fade into nextScreen; update sets 0 when done, and phase 0
     * does nothing.
     */
    int phase;

    Screen previousScreen;

    private Screen screen;

    private int toAlpha;

    @Override
    public final void onResize(int width, int height) {
        screen.onResize(width, height);
    }

    /**
     * alpha is computed at once, so the first draw already shows the starting frame's value.
     */
    final void start(Screen screen, int fromAlpha, int toAlpha, int frame) {
        this.screen = screen;
        this.frame = frame;
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        alpha = RandomUtil.scaleBetween(this.fromAlpha, this.toAlpha, this.frame, 10);
    }

    @Override
    public void citrus() {

    }

    @Override
    public final void update() {
        // Frames up to 10 each take one update that sets alpha and advances the frame; at frame 11
        // the current phase ends.
        if (frame > 10) {
            int phase = this.phase;
            if (phase == 1) {
                previousScreen.setVisible(false);
                AppContext.collectGarbage();
                phase = 2;
                this.phase = phase;
                // Restarting at frame 1 with 255 begins the second fade fully covered by the
                // overlay.
                this.start(nextScreen, 255, 0, 1);
                nextScreen.setPaused(false);
                nextScreen.setVisible(true);
            }
            else if (phase == 2) {
                this.phase = 0;
                Game.instance.stage = nextScreen;
                nextScreen.setFocused(true);
            }
        }
        else {
            // Only the incoming screen is updated while it fades in; the outgoing one is frozen.
            if (phase == 2) {
                screen.update();
            }

            alpha = RandomUtil.scaleBetween(this.fromAlpha, this.toAlpha, frame, 10);
            ++frame;
        }
    }

    @Override
    public final void draw() {
        screen.draw();
        // alpha << 24 puts alpha in the top byte with zero RGB, so 255 gives 0xFF000000.
        DrawHelper.drawQuad(alpha << 24, 0, 0, Game.screenWidth, Game.screenHeight);
    }

    @Override
    protected final void returnToParent() {
    }
}
