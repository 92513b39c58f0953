package mojo.widget;

import mojo.Rect;
import mojo.Sprite;

/**
 * Displays a Sprite frame as a widget.
 */
public final class ImageView extends Widget {
    // ── Fields ──
    /** Sprite image to display */
    public Sprite image;
    /** Tint color passed to the sprite before drawing */
    public int tint;

    // ── Widget Overrides ──

    {
        // The tint starts at -1 and is handed to setColor unchanged until it is set.
        this.tint = -1;
    }

    /**
     * Draw the image centered in the widget's bounds.
     */
    @Override
    public void draw() {
        int drawX = this.x + this.offsetX;
        int drawY = this.y + this.offsetY;
        // The image is centered on the bounds shifted by offsetX/offsetY. image must be non-null
        // here and in measure.
        int centerX = drawX + (this.width / 2);
        int centerY = drawY + (this.height / 2);
        this.image.setColor(tint);
        this.image.drawAt(centerX, centerY, 0x30);
    }

    /**
     * Measure as the natural size of the image.
     */
    @Override
    public void measure(Rect out, int availW, int availH) {
        out.left = this.image.getWidth();
        out.top = this.image.getHeight();
    }

}
