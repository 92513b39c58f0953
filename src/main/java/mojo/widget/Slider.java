package mojo.widget;

import mojo.DrawHelper;
import mojo.Rect;
import mojo.Sprite;
import mojo.codec.RandomUtil;

/**
 * Slider / progress bar widget.
 * Displays a track with a filled portion based on the current value.
 * Supports touch/drag interaction.
 */
public final class Slider extends Widget {
    // ── Fields ──
    /** Current value */
    private int value;
    /** Minimum value (default: 0) */
    private int minValue;
    /** Maximum value (default: 100) */
    public int maxValue;
    /** Horizontal inset for track rendering */
    private int insetX;
    /** Vertical inset for track rendering */
    private int insetY;
    /** Track background image */
    private Sprite trackImage;
    /** Thumb/fill image */
    private Sprite thumbImage;
    /** Border width at each end of the track */
    private int borderWidth;

    // ── Constructor ──

    public Slider() {
        makeInteractive();
        minValue = 0;
        this.maxValue = 100;
    }

    // ── Widget Overrides ──

    /**
     * Draw the track background and filled portion.
     */
    @Override
    public void draw() {
        int drawX = this.x + this.insetX + this.offsetX;
        int drawY = this.y + this.insetY + this.offsetY;

        // At max value, just draw the thumb (full)
        if (this.value == maxValue) {
            // At the maximum only the thumb image is drawn, with no track under it.
            this.thumbImage.drawAt(drawX, drawY, 0);
            return;
        }

        // Draw track background
        this.trackImage.drawAt(drawX, drawY, 0);

        // Calculate and draw filled portion
        if (this.value > this.minValue) {
            int range = this.maxValue - this.minValue;
            int trackWidth = (this.width - (this.insetX * 2)) - (this.borderWidth * 2);
            // range is never 0 here, since value is above min and not at max. For example, width
            // 200, insetX 16 and borderWidth 4 give trackWidth 160. Value 25 of 0..100 then fills
            // 40 + 4 = 44 px.
            int filledW = (trackWidth * (this.value - this.minValue) / range) + this.borderWidth;

            // Clip to the filled width and draw the fill image
            Sprite thumb = this.thumbImage;
            DrawHelper.clipRect(drawX, drawY, filledW, thumb.getHeight());
            thumb.drawAt(drawX - 0, drawY - 0, 0);
            // This resets the clip set above so later drawing is not cut off.
            DrawHelper.endClip();
        }
    }

    /**
     * Update value from pointer position.
     */
    private void setValueFromPixel(int px) {
        int range = this.maxValue - this.minValue;
        int trackWidth = (this.width - (this.insetX * 2)) - (this.borderWidth * 2);
        // px is measured from the track start. With trackWidth 160, range 100 and px 80, this
        // gives 50.
        int newValue = this.minValue + range * px / trackWidth;
        // Any positive px adds 1, so 80 becomes 51 and the smallest move past the start lifts the
        // value above min.
        setValue(px > 0 ? newValue + 1 : newValue);
    }

    @Override
    public void onPointerDown(int px, int py) {
        // Press and drag (onPointerMove) both turn the pointer x into a track offset by removing x,
        // insetX and borderWidth.
        setValueFromPixel(px - this.x - this.insetX - this.borderWidth);
    }

    /**
     * Set the track and fill images.
     */
    public final void setImages(Sprite track, Sprite thumb) {
        this.trackImage = track;
        this.thumbImage = thumb;
    }

    /**
     * Report measured size from the track image.
     */
    @Override
    public void measure(Rect out, int availW, int availH) {
        out.left = this.trackImage.getWidth() + (this.insetX * 2);
        out.top = this.trackImage.getHeight() + (this.insetY * 2);
    }

    /**
     * Set insets to (16, 16).
     */
    public final void resetInsets() {
        this.insetX = 16;
        this.insetY = 16;
    }

    /**
     * Set the slider value. Clamps to [minValue, maxValue].
     * Fires an event with the new value if it changed.
     */
    public final void setValue(int newValue) {
        newValue = RandomUtil.clampOffset(newValue, this.minValue, this.maxValue);
        // The event fires only on a change, with the value as the event id. Setting the same value
        // does nothing.
        if (this.value != newValue) {
            this.value = newValue;
            dispatch(this.value, null);
        }
    }

    // ── Input ──

    /**
     * Key handling. Keys 5/6 decrement/increment by 1/10 of range.
     */
    @Override
    public boolean acceptsKey(int keyCode) {
        return hasBit(keyCode, 96);
    }

    @Override
    public void onKey(int keyCode) {
        // For range 100 the step is 10. A range below 10 gives step 0, so the keys have no effect.
        int step = (this.maxValue - this.minValue) / 10;
        switch (keyCode) {
            case 5: setValue(this.value - step); break;
            case 6: setValue(this.value + step); break;
        }
    }

    @Override
    public void onPointerMove(int px, int py) {
        setValueFromPixel(px - this.x - this.insetX - this.borderWidth);
    }

    @Override
    public void onPointerUp(int px, int py) {
        // Release does nothing; the value follows press and drag
    }
}
