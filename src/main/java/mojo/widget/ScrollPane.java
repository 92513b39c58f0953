package mojo.widget;

import mojo.DrawHelper;
import mojo.Game;
import mojo.Rect;
import mojo.codec.RandomUtil;

/**
 * A scrollable container that clips children to its viewport and supports
 * drag-to-scroll with fling momentum.
 *
 * Draws a scrollbar while scrolling and for a short time afterwards.
 */
public final class ScrollPane extends Container {
    /**
     * All scroll panes share this one layout instance.
     */
    private static final FlexLayout SCROLL_LAYOUT = new FlexLayout(0, 2);

    // ── Fields ──
    /** Cached viewport rect for child visibility tests */
    private Rect bounds;
    /** True if the user is actively dragging */
    private boolean scrolling;
    /** Current scroll offset, from 0 to contentHeight - height */
    private int scrollOffset;
    /** Fling velocity (fixed point, 16 fractional bits) */
    private int flingVelocity;
    /** Last pointer Y (for drag delta) */
    private int lastPointerY;
    /** Current drag velocity (delta * 32768, updated while dragging, used on release) */
    private int dragVelocity;
    /** Total content height from measure() */
    private int contentHeight;
    /** Frame count until scrollbar disappears */
    private int scrollbarVisibleUntil;
    /** True if children are clipped to the viewport */
    private boolean showBackground;
    /** When set, a drag does not start scrolling */
    private boolean dragStarted;
    /** Child receiving the current pointer gesture */
    private Widget pressedChild;

    // ── Constructor ──

    public ScrollPane() {
        this.bounds = new Rect();
        this.showBackground = true;
        makeInteractive();
        this.layout = SCROLL_LAYOUT;
        setStyle(LayoutParams.FILL);
    }

    // ── Widget Overrides ──

    /**
     * Draw all children with scroll offset and viewport clipping.
     */
    @Override
    public void draw() {
        bounds.left = this.x;
        // bounds is the viewport in content coordinates. For y 100, height 200 and offset 50,
        // content rows 150 to 350 are visible.
        bounds.top = this.y + this.scrollOffset;
        bounds.right = this.width;
        bounds.bottom = this.height;

        if (showBackground) {
            // The clip covers the full screen width but only this pane's vertical band.
            DrawHelper.clipRect(0, this.y, Game.screenWidth, this.height);
        }

        // Children are drawn shifted up by the scroll offset. This must stay paired with the
        // restore after the loop.
        this.offsetY -= this.scrollOffset;

        for (int i = 0, count = this.childCount; i < count; i++) {
            if (this.children[i].enabled) {
                Rect viewport = this.bounds;
                Rect r = this.children[i].getBounds();
                // Children that overlap the viewport are drawn. Those only touching an edge are
                // skipped.
                if (r == viewport ||
                    !((r.left >= viewport.left + viewport.right) ||
                      (r.top >= viewport.top + viewport.bottom) ||
                      (r.left + r.right <= viewport.left) ||
                      (r.top + r.bottom <= viewport.top))) {
                    this.children[i].draw();
                }
            }
        }

        this.offsetY += this.scrollOffset;
        DrawHelper.endClip();

        // Draw the scrollbar while scrolling and for a short time after
        if (this.contentHeight > this.height) {
            int frameCount = Game.frameCount;
            if (this.scrolling || this.flingVelocity != 0) {
                // The scrollbar stays visible 15 frames after motion stops; invalidate shows it
                // for 30.
                this.scrollbarVisibleUntil = frameCount + 15;
            }
            if (frameCount < this.scrollbarVisibleUntil) {
                // For height 200, content 800 and offset 300, the thumb is 50 px tall at y + 75.
                int thumbH = this.height * this.height / this.contentHeight;
                int thumbY = (this.scrollOffset * this.height) / this.contentHeight;
                DrawHelper.drawQuad(0x80808080, this.x + this.width - 6, this.y + thumbY, 3.0F, thumbH);
            }
        }
    }

    /**
     * Pointer release: finish the child's gesture, or start a fling after a drag.
     */
    @Override
    public final void onPointerUp(int x, int y) {
        if (this.pressedChild != null) {
            if (this.scrolling) {
                // After a drag the child gets the release at (-1, -1) rather than the pointer
                // position. Otherwise y is shifted into content space.
                this.pressedChild.onPointerUp(-1, -1);
            } else {
                this.pressedChild.onPointerUp(x, y + this.scrollOffset);
            }
        }

        if (this.scrolling) {
            // The last drag velocity becomes the fling; update applies it and slows it down.
            this.flingVelocity = this.dragVelocity;
        }

        this.dragStarted = false;
        this.scrolling = false;

        this.pressedChild = null;
    }

    /**
     * Measure children with infinite height, then cap to available.
     */
    @Override
    public void measure(Rect out, int availW, int availH) {
        // Height is unbounded here so contentHeight holds the full content, which sets the scroll
        // range.
        super.measure(out, availW, Integer.MAX_VALUE);
        this.contentHeight = out.top;
        out.left = Math.min(out.left, availW);
        out.top = Math.min(out.top, availH);
    }

    /**
     * Always self-hits to keep scroll state in control.
     */
    @Override
    public Widget childAt(int px, int py) {
        // Parent hit tests stop here, so the pane receives all pointer input. onPointerDown does its
        // own child hit test.
        return this;
    }

    // ── Input ──

    /**
     * Press hit-tests children. A press during a fling only stops the fling.
     */
    @Override
    public void onPointerDown(int x, int y) {
        int prevVelocity = this.flingVelocity;
        this.scrolling = false;
        this.dragVelocity = 0;
        this.flingVelocity = 0;
        this.lastPointerY = y;
        this.dragStarted = false;

        this.pressedChild = null;

        // A press during a fling only stops it; no child receives the press.
        if (prevVelocity != 0) {
            return;
        }

        this.pressedChild = super.childAt(x, y + this.scrollOffset);
        if (this.pressedChild != null) {
            Widget leaf = this.pressedChild;
            while (!leaf.isInteractive()) {
                leaf = leaf.getParent();
            }
            // A press that resolves to the pane itself has no child target.
            if (leaf == this) {
                this.pressedChild = null;
            } else {
                this.pressedChild = leaf;
            }
        }

        if (this.pressedChild != null) {
            this.pressedChild.onPointerDown(x, y + this.scrollOffset);
        }
    }

    /**
     * Lay out children over the full content height, then restore the height.
     */
    @Override
    public void invalidate() {
        int savedHeight = this.height;
        // The layout sees the full content height, so children are placed along all of it. Heights
        // up to 32767 survive the short cast.
        this.height = (short) this.contentHeight;
        this.layout.layout(this);
        this.height = (short) savedHeight;
        this.scrollbarVisibleUntil = Game.frameCount + 30;
    }

    /**
     * Drag to scroll. Tracks velocity for fling on release.
     */
    @Override
    public final void onPointerMove(int px, int py) {
        int maxScroll = Math.max(0, this.contentHeight - this.height);
        int delta = py - this.lastPointerY;
        // 32768 is 0.5 in 16-bit fixed point. A per-event delta of 10 gives 327680, which is 5 px
        // per frame.
        this.dragVelocity = delta * 32768;
        int newOffset = RandomUtil.clampOffset(this.scrollOffset - delta, 0, maxScroll);
        // delta becomes the actual offset change after clamping, so pulling past either end does
        // not count toward starting a scroll.
        delta = this.scrollOffset - newOffset;

        // Scrolling starts only once movement exceeds 6 px.
        if (!this.dragStarted && !this.scrolling && Math.abs(delta) > 6) {
            this.scrolling = true;
        }

        // lastPointerY stays at the press point until scrolling starts, so small moves add up
        // toward the threshold.
        if (this.scrolling) {
            this.scrollOffset = newOffset;
            this.lastPointerY = py;
        }

        if (this.pressedChild != null) {
            // The pressed child keeps getting drag events, in content coordinates, even while the
            // pane scrolls.
            this.pressedChild.onPointerMove(px, py + this.scrollOffset);
        }
    }

    /**
     * Apply fling velocity, clamp to the scroll range and decelerate.
     */
    @Override
    public final void update() {
        int maxScroll = Math.max(0, this.contentHeight - this.height);
        // A positive velocity lowers the offset, moving toward the top. Reaching either end stops
        // the fling.
        this.scrollOffset = RandomUtil.clampOffset(this.scrollOffset - (this.flingVelocity >> 16), 0, maxScroll);

        if (this.scrollOffset == 0 || this.scrollOffset == maxScroll) {
            this.flingVelocity = 0;
        }

        // Each call moves the velocity toward 0 by at most 32768 (0.5 px per frame). A velocity of
        // 327680 stops after 10 calls.
        this.flingVelocity += RandomUtil.clampOffset(-this.flingVelocity, -32768, 32768);
    }

    /**
     * Start a fling with the given speed (positive = toward the top).
     */
    public final void fling(int flingUp) {
        this.scrolling = true;
        // fling(4) gives 131072, which starts at 2 px per call and decays by 0.5 px per call.
        this.flingVelocity = flingUp * 32768;
    }

}
