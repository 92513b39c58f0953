/*
 * Runs the startup splash as a state machine driven by update: a first image is shown, after a
 * wait the screen fades out under a full-screen overlay, the background image replaces it and
 * fades back in, and once the game reports ready and a further wait passes it calls
 * Game.instance.onStart. State 1 is a fade that counts frames and then hands over to nextState in
 * the same update call; draw reads state, frame and the fade bounds to paint the overlay.
 * layoutImage recomputes the image transform from fitMode whenever the image or screen size
 * changes.
 */
package mojo.social;

import mojo.AppContext;
import mojo.DrawHelper;
import mojo.Game;
import mojo.Renderer;
import mojo.Screen;
import mojo.Sprite;
import mojo.codec.RandomUtil;
import mojo.codec.TypeRegistry;
import mojo.geom.Affine2F;

public final class SplashScreen extends Screen {
    public static int maxScrollY;

    /**
     * 0 finished, 1 fading, 2 just shown, 3 showing the first image, 4 swapping images, 5 waiting
     * for the game, 6 final wait before onStart.
     */
    private int state;
    private int cycle;
    /**
     * AppContext.now() when the current wait began; reset on show and on each image swap.
     */
    private int startTime;
    private int fitMode;
    private int clearColor;
    private Sprite image;
    private int fadeFrom;
    private int fadeTo;
    private int fadeSteps;
    private int nextState;
    private Affine2F transform;
    /**
     * Frames done in the current fade, compared against fadeSteps.
     */
    private int frame;

    public SplashScreen() {
        transform = new Affine2F();
        frame = 1;
    }

    /**
     * The previous sprite is released and dropped before the new one is fetched. newClearColor
     * is the value draw() passes to clearScreen.
     */
    private void setImage(int imageId, int fit, int newClearColor) {
        Sprite current = image;
        if (current != null) {
            current.release();
            image = null;
        }
        fitMode = fit;
        clearColor = newClearColor;
        image = TypeRegistry.loadImage(imageId);
        layoutImage();
    }

    /**
     * A fade runs fadeSteps = 10 update calls from frame 0; update then switches state to
     * nextState.
     */
    private void startFade(int from, int to, int nextState) {
        state = 1;
        fadeFrom = from;
        fadeTo = to;
        frame = 0;
        fadeSteps = 10;
        this.nextState = nextState;
    }

    /**
     * Fit 0 centres unscaled, 1 stretches each axis to the screen, 2 scales uniformly to cover the
     * screen and centres, and 4 scales to a third of the screen width and centres; other values
     * leave an identity transform. For fit 4, a 100-wide image on a 900-wide screen gets scale 3
     * and translateX 300.
     */
    private void layoutImage() {
        Sprite current = image;
        if (current == null) {
            return;
        }
        float width = (float) current.getWidth();
        float height = (float) image.getHeight();
        float screenWidth = (float) Game.screenWidth;
        float screenHeight = (float) Game.screenHeight;
        float translateX = 0.0f;
        float translateY = 0.0f;
        float scaleX = 1.0f;
        float scaleY = 1.0f;
        int fit = fitMode;
        if (fit != 4) {
            switch (fit) {
                case 0:
                    translateX = (screenWidth - width) / 2.0f;
                    translateY = (screenHeight - height) / 2.0f;
                    break;
                case 1:
                    scaleX = screenWidth / width;
                    scaleY = screenHeight / height;
                    break;
                case 2:
                    // A 400x1200 image on an 800x600 screen gets scale 2 and translateY -900; with
                    // maxScrollY 800 the clamp 600 - 1600 = -1000 moves it up so image rows 500 to
                    // 800 fill the screen.
                    scaleX = scaleY = Math.max(screenWidth / width, screenHeight / height);
                    translateX = (screenWidth - width * scaleX) / 2.0f;
                    translateY = (screenHeight - height * scaleX) / 2.0f;
                    if (maxScrollY > 0) {
                        translateY = Math.min(translateY, screenHeight - maxScrollY * scaleX);
                    }
                    break;
            }
        } else {
            scaleX = scaleY = screenWidth / (3.0f * width);
            translateX = (screenWidth - width * scaleX) / 2.0f;
            translateY = (screenHeight - height * scaleX) / 2.0f;
        }
        transform.setScale(scaleX, scaleY);
        transform.setTranslation(translateX, translateY);
    }

    @Override
    public final void onShow() {
        state = 2;
        setImage(MenuFactory.splashImageId, 4, -1);
        startTime = (int) AppContext.now();
    }

    @Override
    public final void onResize(int width, int height) {
        // layoutImage reads Game.screenWidth and screenHeight, so it runs after the viewport is
        // adjusted.
        Game.instance.adjustViewport();
        layoutImage();
    }

    @Override
    public final void onHide() {
        Sprite current = image;
        if (current != null) {
            current.release();
            image = null;
        }
        AppContext.onStopHook();
    }

    @Override
    public void citrus() {
    }

    @Override
    public final void update() {
        int elapsed;
        // The loop lets a finished fade fall through to its next state within the same call; every
        // other branch returns.
        while (true) {
            elapsed = (int) AppContext.now() - startTime;
            switch (state) {
                case 1:
                    ++frame;
                    if (frame <= fadeSteps) {
                        return;
                    }
                    state = nextState;
                    break;
                case 2:
                    state = 3;
                    return;
                case 3:
                    // Within the first 1000 time units the game is polled with isReady, whose
                    // result is ignored here, and elapsed is read again after the call.
                    if (2000 - elapsed > 1000) {
                        Game.instance.isReady();
                        elapsed = (int) AppContext.now() - startTime;
                    }
                    if (elapsed <= 2000) {
                        return;
                    }
                    // After 2000 units, fades the overlay from alpha 0 to 255, then swaps images
                    // in state 4.
                    startFade(0, 255, 4);
                    return;
                case 4:
                    // Swaps the image while the overlay is opaque, then fades it out to 0; frame
                    // is advanced once more and the timer restarts for the wait in state 6.
                    if (++cycle <= 0) {
                        setImage(MenuFactory.splashImageId + cycle, 0, -1);
                        startFade(255, 0, 3);
                    } else {
                        setImage(MenuFactory.splashBackgroundId, 2, 0);
                        startFade(255, 0, 5);
                    }
                    ++frame;
                    startTime = (int) AppContext.now();
                    return;
                case 5:
                    // Stays here on each update until isReady returns true.
                    if (Game.instance.isReady()) {
                        state = 6;
                        return;
                    }
                    return;
                case 6:
                    // Waits until 3500 units after the image swap before starting the game; state
                    // 0 then leaves update doing nothing.
                    if (elapsed <= 3500) {
                        return;
                    }
                    state = 0;
                    Game.instance.onStart();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public final void draw() {
        Renderer.clearScreen(clearColor);
        Sprite current = image;
        if (current != null && !current.isEmpty()) {
            current.drawWithAffine(transform);
        }
        if (state == 1) {
            // The overlay colour takes its alpha from RandomUtil.scaleBetween over the fade
            // bounds, frame and fadeSteps, shifted into the top byte with the low 24 bits zero.
            DrawHelper.drawQuad(RandomUtil.scaleBetween(fadeFrom, fadeTo, frame, fadeSteps) << 24, 0.0f, 0.0f, (float) Game.screenWidth,
                    (float) Game.screenHeight);
        }
    }

}
