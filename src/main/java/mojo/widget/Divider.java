package mojo.widget;

import mojo.Rect;

/**
 * Horizontal divider line widget.
 */
public final class Divider extends Widget {
    // ── Fields ──
    /** Line thickness in pixels (default: 1) */
    private int thickness;
    /** Line color in ARGB format (default: -1 = 0xFFFFFFFF) */
    public int color;
    /** Maximum width of the line (default: Integer.MAX_VALUE) */
    private int maxLength;

    // ── Constructor ──

    {
        this.thickness = 1;
        this.color = -1;
        this.maxLength = Integer.MAX_VALUE;
    }

    // ── Widget Overrides ──

    /**
     * Draw a horizontal line at the widget's position.
     */
    @Override
    public void draw() {
        int dx1 = this.x;
        int dy1 = this.y;
        int dx2 = dx1 + this.width;
        // drawRect takes end coordinates (x to x + width on one row). fillRect takes a width and the
        // thickness as height.
        if (thickness == 1) {
            drawRect(color, dx1, dy1, dx2, dy1);
        } else {
            fillRect(color, dx1, dy1, width, thickness);
        }
    }

    /**
     * Measure based on thickness and maxLength. Ignores available height.
     */
    @Override
    public void measure(Rect out, int availW, int availH) {
        // The width is capped by maxLength. The height ignores availH and may exceed it.
        out.left = Math.min(availW, this.maxLength);
        out.top = this.thickness;
    }

}
