/*
 * Routes platform input, resize and frame ticks to the Screen held in stage, converting window
 * pixels to a virtual screen size through 16.16 fixed-point factors. Screen metrics live in static
 * fields, next to the single instance set by the constructor. Screen changes go through a
 * FadeTransition that occupies stage while it runs. initialize must run first: it creates the fade
 * and first stage and records the window size the factors divide by.
 */
package mojo;

import mojo.codec.RandomUtil;

public abstract class Game extends EventSource {

    public static Game instance;
    public static boolean paused, awaitingResult;
    public static int frameCount;
    public static int screenWidth, screenHeight;
    public static int scaleX, scaleY;
    public static int fontScale, windowWidth, windowHeight;
    static int lastFrame;
    protected Screen stage;
    protected boolean saveNeeded;
    private FadeTransition fade;

    public Game() {
        instance = this;
    }

    private static void applySize(int width, int height) {
        Game.screenWidth = width;
        Game.screenHeight = height;
        // The factors are screen over window in 16.16 fixed point: screen 1280 over window 2560
        // gives 32768, so a touch at x 1000 maps to 500. The window size must be non-zero.
        scaleX = (Game.screenWidth << 16) / windowWidth;
        scaleY = (Game.screenHeight << 16) / windowHeight;
        float scale = AppContext.getScreenScale();
        int w = Game.screenWidth;
        fontScale = (int) (scale * w / windowWidth);
        Renderer.setOrtho(w, Game.screenHeight);
    }

    public static void computeViewport() {
        int screenW = AppContext.getScreenWidth();
        int screenH = AppContext.getScreenHeight();
        int fitW = RandomUtil.clampOffset(screenW, 960, 1560);
        // Height keeps the device aspect; below 600 it is pinned at 600 and the width widened to
        // match, so a 2400x800 screen with fitW 1500 gives height 500 and becomes 1800x600.
        int fitH = fitW * screenH / screenW;
        if (fitH < 600) {
            fitW = screenW * 600 / screenH;
            fitH = 600;
        }
        // Incrementing then clearing bit 0 rounds an odd width up to even and leaves an even one:
        // 1801 becomes 1802, 1800 stays.
        fitW++;
        Game.applySize(fitW & ~1, fitH);
    }

    public final Screen getStage() {
        Screen current = this.stage;
        FadeTransition transition = this.fade;
        // While a fade sits in stage, callers see the screen it is heading to.
        return current == transition ? transition.nextScreen : current;
    }

    public final void setScreen(Screen next) {
        Screen current = this.stage;
        if (current == next) {
            return;
        }
        FadeTransition transition = this.fade;
        if (current == transition) {
            // A fade in phase 1 just takes the new target; in phase 2 the screen it had reached is
            // faded out again over max(0, 11 - frame) steps, 7 at frame 4. Other phases ignore the
            // request.
            if (transition.phase == 1) {
                transition.nextScreen = next;
                return;
            }
            if (transition.phase == 2) {
                transition.previousScreen = transition.nextScreen;
                transition.nextScreen = next;
                transition.previousScreen.setPaused(true);
                transition.start(transition.previousScreen, 0, 255, Math.max(0, 10 - transition.frame + 1));
                transition.phase = 1;
            }
            return;
        }
        // The outgoing screen is paused and unfocused before the fade takes its place in stage.
        transition.previousScreen = current;
        transition.nextScreen = next;
        transition.previousScreen.setPaused(true);
        transition.previousScreen.setFocused(false);
        transition.start(transition.previousScreen, 0, 255, 1);
        transition.phase = 1;
        this.stage = this.fade;
    }

    public abstract Element createScreen(int id);

    public final void onChar(char c) {
        this.stage.onChar(c);
    }

    public final void onPointerDown(int x, int y) {
        int sx = scaleX * x >> 16;
        int sy = scaleY * y >> 16;
        this.stage.onPointerDown(sx, sy);
        // A single press is delivered as an immediate down and up at the same scaled point.
        this.stage.onPointerUp(sx, sy);
    }

    public final void onPointerChange(int prevMask, int mask, int[] xs, int[] ys) {
        Screen stage = this.stage;
        int changed = prevMask ^ mask;
        // Masks hold one bit per pointer and xs and ys are indexed by bit position; count covers
        // pointers present before or after.
        int count = Integer.bitCount(mask | prevMask);
        int scaleX = Game.scaleX;
        int scaleY = Game.scaleY;
        // With one pointer involved, a newly set bit is a down, a still-set bit a move and a
        // cleared bit an up.
        if (count == 1) {
            if (mask != 0) {
                int idx = Integer.numberOfTrailingZeros(mask);
                int px = scaleX * xs[idx] >> 16;
                int py = scaleY * ys[idx] >> 16;
                if (prevMask == 0) {
                    stage.onPointerDown(px, py);
                    return;
                }
                stage.onPointerMove(px, py);
                return;
            }
            int idx = Integer.numberOfTrailingZeros(changed);
            int px = scaleX * xs[idx] >> 16;
            int py = scaleY * ys[idx] >> 16;
            stage.onPointerUp(px, py);
            return;
        }
        // A release becomes an up only when no pointer remains, or a move to the lone survivor;
        // with two or more still down nothing is sent. Without releases the lowest new pointer is
        // sent as a move, so mask 01 going to 11 moves to pointer 1, and plain movement of several
        // pointers sends nothing.
        if ((~mask & changed) != 0) {
            if (mask == 0) {
                int idx = Integer.numberOfTrailingZeros(changed);
                int px = scaleX * xs[idx] >> 16;
                int py = scaleY * ys[idx] >> 16;
                stage.onPointerUp(px, py);
                return;
            }
            if (Integer.bitCount(mask) == 1) {
                int idx = Integer.numberOfTrailingZeros(mask);
                int px = scaleX * xs[idx] >> 16;
                int py = scaleY * ys[idx] >> 16;
                stage.onPointerMove(px, py);
                return;
            }
        } else {
            int both = changed & mask;
            if (both != 0) {
                int idx = Integer.numberOfTrailingZeros(both);
                int px = scaleX * xs[idx] >> 16;
                int py = scaleY * ys[idx] >> 16;
                stage.onPointerMove(px, py);
            }
        }
    }

    public void setFlag(int mask, boolean on) {
    }

    public final void pushScreen(Screen screen) {
        // parent is read before setScreen, so during a fade it is the FadeTransition itself.
        screen.parent = this.stage;
        this.setScreen(screen);
    }

    public void initialize() {
        windowWidth = AppContext.getScreenWidth();
        windowHeight = AppContext.getScreenHeight();
        RandomUtil.seed = AppContext.now();
        this.fade = new FadeTransition();
        this.stage = new Screen();
    }

    public final void keyDown(int keyCode) {
        int key = this.stage.mapKeyCode(keyCode);
        this.stage.onKey(key);
    }

    /**
     * DrawHelper gets the size on every call. The same size only refits the viewport, while a new
     * size records the frame and resizes the stage instead.
     */
    public final void setWindowSize(int width, int height) {
        DrawHelper.setWindowSize(width, height);
        if (windowWidth == width && windowHeight == height) {
            this.adjustViewport();
            return;
        }
        windowWidth = width;
        windowHeight = height;
        lastFrame = frameCount;
        this.stage.onResize(width, height);
    }

    public void onPause() {
        this.stage.setPaused(true);
    }

    public void onResume() {
        this.stage.setPaused(false);
    }

    public final void keyUp(int keyCode) {
        int key = this.stage.mapKeyCode(keyCode);
        this.stage.onKeyUp(key);
    }

    public final void onScroll(int amount) {
        int scaled = scaleY * amount >> 16;
        this.stage.onScroll(scaled);
    }

    public final void update() {
        this.stage.update();
        frameCount++;
    }

    public final void onTrackball(int delta) {
        this.stage.onTrackball(delta);
    }

    public boolean isReady() {
        return true;
    }

    public boolean hasFlag(int mask) {
        return false;
    }

    public void onStart() {
    }

    public void readDeviceFlags() {
    }

    public void playClick() {
    }

    public final void requestSave() {
        this.saveNeeded = true;
    }

    /**
     * Runs on the render thread when back is pressed on a screen without a parent: the render
     * loop stops and finishes the activity.
     */
    public final void exit() {
        AppContext.display.requestExit();
    }

    public void adjustViewport() {
        int winW = windowWidth;
        int winH = windowHeight;
        int fitW = RandomUtil.clampOffset(winW, 960, 1440);
        // Each candidate keeps the window aspect, rounded to nearest, and counts only if its
        // derived side lies in 540..1080 or 960..1440. With both valid the one whose nearer side
        // is closer to the window wins; with neither, the height-based one wins when fitH is below
        // clampH.
        int fitH = (int) Math.floor((float) fitW * winH / winW + 0.5f);
        int clampH = RandomUtil.clampOffset(winH, 540, 1080);
        int altW = (int) Math.floor((float) clampH * winW / winH + 0.5f);
        int fitOk, altOk;
        if (fitH < 540 || fitH > 1080) fitOk = 0; else fitOk = 1;
        if (altW < 960 || altW > 1440) altOk = 0; else altOk = 1;
        // Switch to the height-based fit when the width-based one is out of range or farther from the window size
        if ((fitOk == 0 || altOk != 0) && (altOk != 0 && fitOk == 0 || (fitOk != 0
                ? Math.min(Math.abs(fitW - winW), Math.abs(fitH - winH)) > Math.min(Math.abs(altW - winW), Math.abs(clampH - winH))
                : fitH < clampH))) {
            fitW = altW;
            fitH = clampH;
        }
        Game.applySize(fitW, fitH);
    }

    @Override
    public void citrus() {
    }
}
