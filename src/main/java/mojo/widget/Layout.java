package mojo.widget;

import mojo.Rect;
import mojo.Translatable;

/**
 * Abstract layout strategy base class.
 *
 * Subclasses override layout() and measure(); the static helpers provide
 * child measurement and alignment that all layouts share.
 */
public abstract class Layout extends Translatable {
    private static final Rect scratch = new Rect();

    public Layout() {
    }

    /**
     * Position and size children within the container. Does nothing by default.
     */
    public void layout(Container container) {
    }

    /**
     * Measure the desired size of this layout given the container. Does nothing by default.
     */
    public void measure(Container container, Rect out, int availW, int availH) {
    }

    /**
     * Compute a resolved pixel size from a size mode and available space.
     * mode 0 = pixels (clamp to avail), mode 1 = percentage, default = 0.
     */
    private static int resolveSize(int mode, int value, int avail) {
        switch (mode) {
            // Mode 0 clamps to the space available. In mode 1, value 50 with avail 300 gives 150.
            // Any other mode, including 2 (content), returns 0.
            case 0:  return Math.min(value, avail);
            case 1:  return (value * avail) / 100;
            default: return 0;
        }
    }

    /**
     * Measure a child widget within the given available space.
     * Accounts for padding, margins and explicit sizing.
     */
    public static void measureChild(Widget child, Rect out, int availW, int availH) {
        LayoutParams params = child.style;
        int verticalSpace = params.paddingTop + params.paddingBottom;
        int horizontalSpace = params.paddingLeft + params.paddingRight;
        int verticalMargin = params.marginTop + params.marginBottom;
        int horizontalMargin = params.marginLeft + params.marginRight;

        int fullW = availW - horizontalSpace;
        int fullH = availH - verticalSpace;

        int resolvedW = resolveSize(params.widthMode, params.width, fullW);
        int resolvedH = resolveSize(params.heightMode, params.height, fullH);

        // A result of 0 means "size from content". The child then measures itself in the space
        // left after padding and margins, and the margins are added back. An explicit pixel size
        // of 0 also lands here.
        if (resolvedW == 0 || resolvedH == 0) {
            child.measure(out, fullW - horizontalMargin, fullH - verticalMargin);
            out.left += horizontalMargin;
            out.top += verticalMargin;
        }

        // Explicit sizes override the measurement per axis. For example, width 80 pixels with
        // padding 8 + 8 gives out.left = 96.
        if (resolvedW != 0) out.left = resolvedW;
        if (resolvedH != 0) out.top = resolvedH;

        out.left += horizontalSpace;
        out.top += verticalSpace;
    }

    /**
     * Arrange a child within the given bounds, applying alignment.
     * Horizontal: 0=center, 1=left, 2=right, 5=fill. Vertical: 0=center, 3=top, 4=bottom, 5=fill.
     * Any other value leaves the child unplaced.
     */
    public static void arrange(Widget child, int cx, int cy, int availW, int availH) {
        // Measure child with the given bounds
        measureChild(child, scratch, availW, availH);

        LayoutParams params = child.style;
        int childW = scratch.left;
        int childH = scratch.top;

        // The size is clamped to the space available before alignment. Only childW/childH are
        // clamped, not scratch.
        if (childW > availW || childH > availH) {
            childW = Math.min(availW, childW);
            childH = Math.min(availH, childH);
        }

        // Horizontal alignment (uses measured childW)
        int cw = scratch.left - params.paddingLeft - params.paddingRight;
        // cw comes from the unclamped measured width minus padding. Only fill (5) replaces it with
        // the available width.
        int ax;
        switch (params.alignX) {
            // With availW 100 and childW 40, centering places the child at cx + 30.
            case 0:  ax = cx + ((availW - childW) / 2); break;
            case 1:  ax = cx; break;
            case 2:  ax = (cx + availW) - childW; break;
            case 5:  cw = availW - params.paddingLeft - params.paddingRight; ax = cx; break;
            // Unknown alignments return before setBounds, so the child keeps its previous bounds.
            default: return;
        }

        int pl = ax + params.paddingLeft;

        // Vertical alignment (uses measured childH)
        int ch = scratch.top - params.paddingTop - params.paddingBottom;
        int ay;
        switch (params.alignY) {
            case 0:  ay = cy + ((availH - childH) / 2); break;
            case 3:  ay = cy; break;
            case 4:  ay = (cy + availH) - childH; break;
            case 5:  ch = availH - params.paddingTop - params.paddingBottom; ay = cy; break;
            default: return;
        }

        int pt = ay + params.paddingTop;
        child.setBounds(pl, pt, cw, ch);
    }
}
