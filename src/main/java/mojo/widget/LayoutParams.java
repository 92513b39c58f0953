package mojo.widget;

import mojo.Translatable;

/**
 * Per-widget style and layout parameters.
 * Plain data holder with static factory presets.
 */
public final class LayoutParams extends Translatable {
    // ── Static Presets ──

    public static final LayoutParams DEFAULT = new LayoutParams();
    /**
     * Presets are shared mutable instances. Changing a field changes every widget using it, and
     * FillLayout compares against DEFAULT by identity.
     */
    public static final LayoutParams TOP_LEFT = withAlignment(0, 0);
    public static final LayoutParams FILL = withAlignment(5, 5);

    // ── Fields ──

    /** Size mode: 0=pixels, 1=percentage, 2=content */
    public int widthMode = 2;
    /** Size mode: 0=pixels, 1=percentage, 2=content */
    public int heightMode = 2;
    /** Horizontal alignment: 0=center, 1=left, 2=right, 5=fill */
    public int alignX = 0;
    /** Vertical alignment: 0=center, 3=top, 4=bottom, 5=fill */
    public int alignY = 0;

    /**
     * This is read as pixels in mode 0 and as percent in mode 1. The default mode 2 makes
     * resolveSize return 0, so the size comes from content.
     */
    public int width;
    public int height;

    public int paddingBottom;
    public int paddingRight;
    public int paddingTop;
    public int paddingLeft;
    public int marginTop;
    public int marginRight;
    public int marginBottom;
    public int marginLeft;

    // ── Constructor ──

    public LayoutParams() {}

    // ── Factory Methods ──

    /**
     * Create a LayoutParams with default padding of 8px on all sides.
     */
    public static LayoutParams withDefaultPadding() {
        LayoutParams p = new LayoutParams();
        p.alignX = 0;
        p.alignY = 0;
        p.paddingBottom = 8;
        p.paddingRight = 8;
        p.paddingTop = 8;
        p.paddingLeft = 8;
        return p;
    }

    /**
     * Create a LayoutParams with given alignment.
     */
    public static LayoutParams withAlignment(int ax, int ay) {
        LayoutParams p = new LayoutParams();
        p.alignX = ax;
        p.alignY = ay;
        return p;
    }

    // ── Methods ──

    /** Set uniform margin on all sides */
    public final void setMargin(int v) {
        this.marginTop = v;
        this.marginRight = v;
        this.marginBottom = v;
        this.marginLeft = v;
    }

    /** Set padding on all four sides */
    public final void setPadding(int top, int right, int bottom, int left) {
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
        this.paddingLeft = left;
    }

    /** Set width with the given size mode */
    public final void setWidth(int w, int mode) {
        this.width = w;
        this.widthMode = mode;
    }
}
