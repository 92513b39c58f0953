package mojo.widget;

/**
 * A container widget with a filled background whose color depends on its
 * state (idle, pending, pressed).
 */
public class Panel extends Container {
    // ── Fields ──
    /** True if this panel is currently being pressed */
    public boolean pressed;
    /** Background color in the idle state (0 = none) */
    private int idleValue;
    /** Background color while pending */
    public int focusedValue;
    /** Background color while pressed */
    private int pressedValue;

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
        int color = idleValue;

        // pressed is checked after pending, so it wins when both are set.
        if (pending) {
            color = focusedValue;
        }

        if (pressed) {
            color = pressedValue;
        }

        // A color of 0 skips the fill, leaving that state transparent.
        if (color != 0) {
            fillRect(color, x, y, width, height);
        }

        // The background is drawn before the children, so they appear on top.
        super.draw();
    }
}
