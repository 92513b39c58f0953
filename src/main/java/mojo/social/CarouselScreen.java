/*
 * Shows a row of cover images as a 3D carousel with mirrored reflections and a wrapped caption for
 * the nearest cover, and opens that cover's link when it is chosen. load reads the title and, per
 * cover, a name, image id, caption and link into parallel arrays. onShow loads the images and
 * onHide releases them. The scroll position is kept in 16.16 fixed point: keys, taps and drags
 * move scrollTarget, and update eases scrollBase toward it in steps bounded by clampOffset to
 * ±8192. drawBackground maps each visible cover's position relative to scrollBase onto the
 * keyframe table through drawCover.
 */
package mojo.social;

import mojo.AppContext;
import mojo.BinaryReader;
import mojo.Font;
import mojo.Game;
import mojo.LayoutBuilder;
import mojo.Renderer;
import mojo.Sprite;
import mojo.Strings;
import mojo.codec.RandomUtil;
import mojo.codec.TypeRegistry;
import mojo.geom.Bounds;
import mojo.geom.FixedMatrix4;
import mojo.widget.Container;
import mojo.widget.Panel;

/**
 * A carousel of covers, each with a caption. Choosing the centered cover
 * opens its link.
 */
public final class CarouselScreen extends MenuScreen2 {
    /**
     * links holds the string that run() passes to openUrl for each cover. All these arrays are
     * parallel and sized by the count read in load.
     */
    private String[] links;
    private String[] names;
    /**
     * Image ids that onShow passes to TypeRegistry.loadImage, one per cover.
     */
    private int[] coverIds;
    private String[] captions;
    /**
     * Loaded sprites for the covers, filled in onShow and set back to null by onHide.
     */
    private Sprite[] covers;
    /**
     * Set once a press travels more than 6 pixels (|dx| + |dy|); onPointerUp treats a press that
     * never set it as a tap.
     */
    private boolean moved;
    /**
     * Current scroll position in 16.16 fixed point, measured in covers: 2 << 16 centers the third
     * cover. It trails scrollTarget, which holds where input wants the carousel to be.
     */
    private int scrollBase;
    private int scrollTarget;
    /**
     * Pointer position at press time, the origin for drag deltas in onPointerMove.
     */
    private int downX;
    private int downY;
    /**
     * Holds -1 while no drag is active, so onPointerMove and onPointerUp skip the drag logic.
     */
    private int dragStart;
    private Panel cursor;
    private LayoutBuilder captionView;
    public String title3;
    /**
     * Index of the cover whose caption is currently laid out; -1 makes the next update lay it out
     * again.
     */
    private int selected = -1;
    public static CarouselScreen instance;
    private final FixedMatrix4 projMatrix = new FixedMatrix4();
    private final FixedMatrix4 viewMatrix = new FixedMatrix4();
    /**
     * Shared scratch matrix reused by every drawCover call and reset before each of its two draws.
     */
    private static FixedMatrix4 tmpMatrix = new FixedMatrix4();
    /**
     * Five keyframes of five values each: x offset, y offset from 360, angle value, scale in
     * percent, and grey level for packColor. drawCover reads keyframe k starting at k * 5, and a
     * centered cover lands on the middle keyframe.
     */
    private static final int[] keyframes = new int[] { -400, -80, 100, 50,
            100, -280, -40, 75, 60, 180, 0, 0, 0, 100, 255, 280, -40, -75, 60,
            180, 400, -80, -100, 50, 100 };

    @Override
    public void citrus() {
    }

    /**
     * scroll runs from 0 to 4 << 16 along the keyframes. The integer part picks a keyframe, the
     * next keyframe is capped at the last one, and the fraction goes to lerp along with
     * both keyframe values.
     */
    private static void drawCover(int offsetX, int scroll, Sprite cover) {
        // Example: scroll 0x18000 gives index 1, indexHi 2, from 5, to 10 and fraction 32768,
        // halfway between keyframes 1 and 2. At scroll 4 << 16 both index and indexHi are 4, so
        // the last keyframe is used unchanged.
        int index = scroll >> 16;
        int indexHi = Math.min(index + 1, 4);
        int from = index * 5;
        int to = indexHi * 5;
        int fraction = scroll & 0xffff;
        int x = offsetX + RandomUtil.lerp(keyframes[from], keyframes[to], fraction);
        int y = 360 + RandomUtil.lerp(keyframes[from + 1], keyframes[to + 1], fraction);
        // The angle value is multiplied by 205888/180 before setRotation. The scale percent times
        // 65536/100 gives 16.16, so 100 becomes 65536 and 50 becomes 32768.
        int angle = RandomUtil.lerp(keyframes[from + 2], keyframes[to + 2], fraction) * 205888 / 180;
        int scale = RandomUtil.lerp(keyframes[from + 3], keyframes[to + 3], fraction) * 65536 / 100;
        int color = RandomUtil.lerp(keyframes[from + 4], keyframes[to + 4], fraction);

        // Shifting by half the width and the full height puts the bottom center of the image on
        // (x, y). This is also the line the reflection mirrors about and the base line the tap
        // test in onPointerUp uses.
        int left = -cover.getWidth() / 2;
        int top = -cover.getHeight();

        // Draw the main cover
        CarouselScreen.tmpMatrix.reset();
        CarouselScreen.tmpMatrix.setRotation(angle);
        CarouselScreen.tmpMatrix.setTranslation(x << 16, y << 16);
        CarouselScreen.tmpMatrix.scale(scale, scale, scale);
        CarouselScreen.tmpMatrix.translate(left << 16, top << 16, 0);
        cover.setColor(packColor(color));
        cover.drawWithMatrix(CarouselScreen.tmpMatrix);

        // Draw the reflection
        CarouselScreen.tmpMatrix.reset();
        CarouselScreen.tmpMatrix.setRotation(angle);
        CarouselScreen.tmpMatrix.setTranslation(x << 16, y << 16);
        CarouselScreen.tmpMatrix.scale(scale, -scale, scale);
        CarouselScreen.tmpMatrix.translate(left << 16, top << 16, 0);
        cover.setColor(packColor(color / 3));
        cover.drawWithMatrix(CarouselScreen.tmpMatrix);
    }

    /**
     * Copies value into red, green and blue with full alpha: 255 gives 0xffffffff and 85 gives
     * 0xff555555. Value must stay within 0..255 or its high bits spill into the neighbouring
     * channels.
     */
    private static int packColor(int value) {
        return 0xff000000 | (value << 16) | (value << 8) | value;
    }

    /**
     * Run on show and on every resize because every camera value comes from the current screen
     * size in 16.16. The view matrix flips Y and shifts by half the width, half the height and a
     * full height in depth, and the two matrices are combined before being handed to
     * Renderer.setProjection.
     */
    private void setupProjection() {
        int screenW = Game.screenWidth << 16;
        int screenH = Game.screenHeight << 16;
        int cameraPos = screenH / 4;
        int cameraDist = screenW / 4;
        int cameraDist_half = screenH / 2;
        this.projMatrix.setCamera(cameraDist, cameraPos, cameraDist_half, cameraDist_half * 3);
        this.viewMatrix.reset();
        this.viewMatrix.flipY();
        this.viewMatrix.translate(-(screenW / 2), -cameraDist_half, 2 * -cameraDist_half);

        this.projMatrix.multiply(this.projMatrix, this.viewMatrix);
        Renderer.setProjection(this.projMatrix);
    }

    @Override
    public final void onShow() {
        super.onShow();
        setupProjection();

        int count = this.names.length;
        for (int i = 0; i < count; i++) {
            // Covers are loaded here and released in onHide, so they are held only while the
            // screen is shown.
            this.covers[i] = TypeRegistry.loadImage(this.coverIds[i]);
        }
        // update runs once here so the caption for the starting cover is laid out right away.
        update();
    }

    @Override
    public final void onResize(int newWidth, int newHeight) {
        super.onResize(newWidth, newHeight);
        setupProjection();
    }

    @Override
    public final void load(BinaryReader loader) {
        instance = this;
        this.title3 = (loader.readAscii());
        // count sizes all five parallel arrays. Each entry is read as name, cover id, caption text
        // (localized) and link, in that order.
        int count = loader.readShort();
        this.links = new String[count];
        this.names = new String[count];
        this.coverIds = new int[count];
        this.captions = new String[count];
        this.covers = new Sprite[count];
        for (int i = 0; i < count; i++) {
            String name = loader.readAscii();
            int coverId = loader.readShort();
            String caption = Strings.localize(loader.readAscii());
            String link = loader.readAscii();
            this.names[i] = name;
            this.coverIds[i] = coverId;
            this.captions[i] = caption;
            this.links[i] = link;
        }

        // Start scrolling in the middle of the list
        this.scrollBase = (count + 1) / 2 - 1 << 16;
        this.scrollTarget = this.scrollBase;
    }

    @Override
    protected final void populate(Container root) {
        // The list is populated manually
    }

    @Override
    public final void onKey(int keyCode) {
        switch (keyCode) {
        // Key 5 steps one cover back and key 6 one forward, each kept within 0..count-1, with a
        // click only when the step happens. Key 7 opens the centered cover's link through
        // onItemChosen(2) and run.
        case 5:
            if (this.scrollTarget > 0) {
                Game.instance.playClick();
                this.scrollTarget -= 65536;
            }
            break;
        case 6:
            int count = this.names.length;
            if (this.scrollTarget >> 16 < count - 1) {
                Game.instance.playClick();
                this.scrollTarget += 65536;
            }
            break;
        case 7:
            onItemChosen(2);
            break;
        default:
            super.onKey(keyCode);
            break;
        }
    }

    @Override
    public final void onPointerDown(int x, int y) {
        // The widget tree sees the press first. If it takes focus, the carousel ignores the
        // gesture and onPointerUp hands the release back to the widget tree.
        this.displayRoot.onPointerDown(x, y);
        if (this.displayRoot.hasFocus()) {
            return;
        }
        // Presses in the bottom 128 pixels go to the base class and leave dragStart at -1, so move
        // and release skip the drag path.
        if (y > Game.screenHeight - 128) {
            this.dragStart = -1;
            super.onPointerDown(x, y);
            return;
        }
        this.downX = x;
        this.downY = y;
        this.moved = false;
        // The drag starts from the displayed position, not the target, so a press during an
        // animation continues from where the cover is seen.
        this.dragStart = this.scrollBase;
    }

    @Override
    protected final void populateAlt(Container actions) {
        this.cursor = addBackButton(actions);
    }

    @Override
    public final void onHide() {
        super.onHide();
        Game.instance.adjustViewport();
        int count = this.names.length;
        for (int i = 0; i < count; i++) {
            Sprite cover = this.covers[i];
            if (cover != null) {
                cover.release();
                this.covers[i] = null;
            }
        }
        this.selected = -1;
        this.captionView.release();
    }

    @Override
    public final void onPointerUp(int x, int y) {
        if (this.displayRoot.hasFocus()) {
            this.displayRoot.onPointerUp(x, y);
            this.displayRoot.setFocus(null);
            return;
        }

        if (this.dragStart == -1) {
            super.onPointerUp(x, y);
            return;
        }

        // The release point is applied as a final move so that moved and scrollTarget reflect it.
        // The target is then rounded to the nearest whole cover: 0x1C000 plus 32768 becomes 2 <<
        // 16.
        onPointerMove(x, y);
        this.scrollTarget = ((this.scrollTarget + 32768) >> 16) << 16;
        if (!this.moved) {
            // For a tap, the centered cover's rectangle runs from y = 360 minus its height down to
            // 360, the same base line drawCover uses. A hit inside it chooses the cover. Hits in
            // the strips of width coverX to its left and right step one cover through onKey.
            int index = this.scrollBase + 32768 >> 16;
            Sprite cover = this.covers[index];
            int width = cover.getWidth();
            int height = cover.getHeight();
            int coverY = 360 - height;
            int coverX = (Game.screenWidth - width) / 2;
            int keyCode = -1;
            if (Bounds.contains(x, y, coverX, coverY, width, height)) {
                keyCode = 7;
            } else if (Bounds.contains(x, y, 0, coverY, coverX, height)) {
                keyCode = 5;
            } else if (Bounds.contains(x, y, Game.screenWidth - coverX,
                    coverY, coverX, height)) {
                keyCode = 6;
            }

            if (keyCode != -1) {
                onKey(keyCode);
            }
        }

        this.moved = false;
        this.dragStart = -1;
    }

    @Override
    public final void onPointerMove(int x, int y) {
        if (this.dragStart == -1) {
            return;
        }

        // Deltas are press minus current, so dragging left increases the scroll and brings later
        // covers to the center.
        int dx = this.downX - x;
        int dy = this.downY - y;

        if (!this.moved) {
            // Once |dx| + |dy| passes 6 pixels, the gesture counts as a drag for the rest of the
            // press.
            this.moved = Math.abs(dx) + Math.abs(dy) > 6;
        }

        // 400 pixels of drag move one cover, so dx 200 becomes 32768, half a cover. The result is
        // added to the position captured at press and bounded to 0..(count - 1) << 16.
        dx = dx * 65536 / 400;
        int lastIndex = this.names.length - 1 << 16;
        this.scrollTarget = RandomUtil.clampOffset(this.dragStart + dx, 0, lastIndex);
    }

    @Override
    public final void update() {
        super.update();
        // scrollBase moves toward scrollTarget by a step bounded to ±8192, so a one-cover change
        // takes eight updates.
        int distance = RandomUtil.clampOffset(this.scrollTarget - this.scrollBase, -8192, 8192);
        this.scrollBase += distance;

        // Adding 32768 rounds to the nearest cover: 0x18000 (1.5 covers) picks index 2.
        int index = this.scrollBase + 32768 >> 16;
        // The caption is relaid only when the nearest cover changes. onHide resets selected to -1
        // to force a relayout on re-entry.
        if (this.selected != index) {
            this.selected = index;

            String caption = this.captions[index];
            this.captionView.layout(caption, 16);
        }
    }

    @Override
    protected final void onItemChosen(int index) {
        switch (index) {
        default:
            break;
        case 2:
            Game.instance.playClick();
            run();
            break;
        case 1:
            returnToParent();
            break;
        }
    }

    /**
     * Formats captions.
     */
    @Override
    protected final void buildDefaultRoot() {
        super.buildDefaultRoot();

        Font captionFont = MenuFactory.headerFont;
        int count = this.names.length;
        for (int i = 0; i < count; i++) {
            // Wrapped once to a width of 760 and stored back, so captions are already wrapped when
            // update lays them out.
            this.captions[i] = captionFont.wrapText(950 - 190, this.captions[i]);
        }
        // No drag is active until a press in the carousel area sets dragStart.
        this.dragStart = -1;
        this.captionView = captionFont.getGlyphs();
    }

    @Override
    public final void drawBackground() {
        Renderer.clearScreen(0);

        int centerX = Game.screenWidth / 2;
        int count = this.names.length;

        // Draw the side covers left of the center
        int index = this.scrollBase + 32768 >> 16;
        // Up to two covers on each side are drawn, outermost first. The centered cover is drawn
        // last, after its neighbours.
        for (int i = Math.max(index - 2, 0); i < index; i++) {
            int offset = (i << 16) + 131072 - this.scrollBase;
            if (offset >= 0) {
                CarouselScreen.drawCover(centerX, offset, this.covers[i]);
            }
        }

        // Draw the side covers right of the center
        count--;
        // count now holds the last index, so the right-hand loop never reads past the end of the
        // arrays.
        for (int i = Math.min(index + 2, count); i > index; i--) {
            int offset = (i << 16) + 131072 - this.scrollBase;
            if (offset <= 262144) {
                CarouselScreen.drawCover(centerX, offset, this.covers[i]);
            }
        }

        // Draw the main cover
        int offset = (index << 16) + 131072 - this.scrollBase;
        CarouselScreen.drawCover(centerX, offset, this.covers[index]);

        // Draw the caption
        this.captionView.drawAt(centerX, 400f, 20);
    }

    @Override
    public final void run() {
        // Opens the link of the cover nearest scrollBase, using the same rounding as update, then
        // restores the root.
        int index = this.scrollBase + 32768 >> 16;
        AppContext.openUrl(this.links[index]);

        restoreRoot();
    }
}
