package mojo.widget;

/**
 * A container widget with a filled background whose color depends on its
 * state (idle, pending, selected).
 */
public class Panel extends Container {
    // ── Fields ──
    /** True if this panel holds the arrow-key selection */
    public boolean selected;
    /** Background color in the idle state (0 = none) */
    private int idleColor;
    /** Background color while pending */
    public int pendingColor;
    /** Background color while selected */
    private int selectedColor;

    // ── Constructor ──

    public Panel() {
        makeInteractive();
        setStyle(LayoutParams.FILL);
    }

    // ── Widget Overrides ──

    /**
     * Draw the panel background, then draw all children.
     */
    @Override
    public void draw() {
        int color = idleColor;

        // selected is checked after pending, so it wins when both are set.
        if (pending) {
            color = pendingColor;
        }

        if (selected) {
            color = selectedColor;
        }

        // A color of 0 skips the fill, leaving that state transparent.
        if (color != 0) {
            fillRect(color, x, y, width, height);
        }

        // The background is drawn before the children, so they appear on top.
        super.draw();
    }
}
