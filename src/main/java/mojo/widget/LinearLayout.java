package mojo.widget;

import mojo.Rect;

/**
 * Arranges children linearly with equal sizing and a configurable gap.
 *
 * In VERTICAL mode, children stack top-to-bottom, each given the
 * container's full inner width. In HORIZONTAL mode, children sit side-by-side,
 * each given the container's full inner height.
 */
public final class LinearLayout extends Layout {
    private static final Rect scratch2 = new Rect();

    // ── Static Instances ──

    public static final LinearLayout VERTICAL = new LinearLayout(2);
    /**
     * The no-argument constructor also gives axis 1 (horizontal) with gap 0.
     */
    public static final LinearLayout HORIZONTAL = new LinearLayout(1);

    // ── Fields ──

    /** Layout direction: 1=horizontal, 2=vertical */
    protected int axis = 1;

    /** Pixel gap between children */
    protected int gap;

    // ── Constructors ──

    private LinearLayout(int axisMode) {
        this.gap = 0;
        this.axis = axisMode;
    }

    public LinearLayout() {}

        @Override
    public void layout(Container target) {
        // Returning early keeps count above zero for the divisions below.
        if (target.isEmpty()) return;

        int count;

        // Any axis value other than 1 is laid out vertically.
        if (this.axis == 1) {
            // Horizontal layout
            LayoutParams padding = target.style;
            int cx = target.x + padding.marginLeft;
            int cy = target.y + padding.marginTop;
            int innerWidth = target.width - padding.marginLeft - padding.marginRight;
            int innerHeight = target.height - padding.marginTop - padding.marginBottom;
            count = target.childCount;

            // With innerWidth 100, 3 children and gap 5: (100 - 10) / 3 = 30. Children sit at cx,
            // cx+35 and cx+70. Pixels lost to integer division stay unused at the end.
            int childWidth = (innerWidth - (count - 1) * this.gap) / count;
            for (int i = 0; i < count; i++) {
                arrange(target.children[i], cx, cy, childWidth, innerHeight);
                cx += this.gap + childWidth;
            }
        } else {
            // Vertical layout
            LayoutParams padding = target.style;
            int cx = target.x + padding.marginLeft;
            int cy = target.y + padding.marginTop;
            int innerWidth = target.width - padding.marginLeft - padding.marginRight;
            int innerHeight = target.height - padding.marginTop - padding.marginBottom;
            count = target.childCount;

            // This works like the horizontal case; the remainder of the division is left at the
            // bottom.
            int childHeight = (innerHeight - (count - 1) * this.gap) / count;
            for (int i = 0; i < count; i++) {
                arrange(target.children[i], cx, cy, innerWidth, childHeight);
                cy += this.gap + childHeight;
            }
        }
    }

        @Override
    public void measure(Container target, Rect out, int availW, int availH) {
        int count = target.childCount;
        // An empty container measures 0 x 0.
        if (count == 0) {
            out.left = 0;
            out.top = 0;
            return;
        }

        int childAvailW, childAvailH;
        if (this.axis == 1) {
            // Horizontal: each child gets equal share of width
            childAvailW = availW / count;
            childAvailH = availH;
        } else {
            // Vertical: each child gets equal share of height
            childAvailW = availW;
            childAvailH = availH / count;
        }

        // This is a shared static rect, so its fields are read right after each measureChild call.
        Rect childSize = scratch2;
        int maxW = 0, maxH = 0;
        for (int i = 0; i < count; i++) {
            measureChild(target.children[i], childSize, childAvailW, childAvailH);
            maxW = Math.max(maxW, childSize.left);
            maxH = Math.max(maxH, childSize.top);
        }

        if (this.axis == 1) {
            // Every child counts as the largest one. A widest child of 30 with 3 children and gap
            // 5 gives 30*3 + 10 = 100.
            maxW = maxW * count + (count - 1) * this.gap;
        } else {
            maxH = maxH * count + (count - 1) * this.gap;
        }

        out.left = maxW;
        out.top = maxH;
    }
}
