package mojo.widget;

import mojo.Rect;

/**
 * A layout strategy where every child is arranged within the container's
 * full inner area (inside its margins) according to its own alignment.
 * Children using the DEFAULT style are skipped.
 *
 * Measures as the full available width/height.
 */
public final class FillLayout extends Layout {
    public FillLayout() {}

        @Override
    public void layout(Container target) {
        // Every child gets the whole inner area, so children overlap and only their alignment
        // places them.
        LayoutParams padding = target.style;
        int cx = target.x + padding.marginLeft;
        int cy = target.y + padding.marginTop;
        int innerWidth = target.width - padding.marginLeft - padding.marginRight;
        int innerHeight = target.height - padding.marginTop - padding.marginBottom;

        int count = target.childCount;
        for (int i = 0; i < count; i++) {
            Widget child = target.children[i];
            // This is an identity check. A widget holding the shared DEFAULT keeps its bounds,
            // while a separate instance with the same values is arranged.
            if (child.style != LayoutParams.DEFAULT) {
                arrange(child, cx, cy, innerWidth, innerHeight);
            }
        }
    }

        @Override
    public void measure(Container target, Rect out, int availW, int availH) {
        // Children are not measured; the layout claims all the space offered.
        out.left = availW;
        out.top = availH;
    }
}
