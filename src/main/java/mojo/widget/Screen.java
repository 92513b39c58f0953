package mojo.widget;

/**
 * Root container that handles pointer input and focus delegation for a screen.
 */
public class Screen extends Container {
    // ── Fields ──
    /** The currently focused widget (or this if none separately) */
    public Widget focus;

    // ── Constructor ──

    public Screen() {
        makeInteractive();
        // focus is never null: setFocus(null) stores this. Every "focus != this" check means a
        // separate widget holds focus.
        this.focus = this;
    }

    /** Reset the root screen's focus if its focused widget is no longer rooted */
    static void updateFocusOwner(Widget widget) {
        Widget current = widget;
        // This walks to the topmost ancestor. Only a root that is a Screen gets its focus reset.
        while (current.parent != null) {
            current = current.parent;
        }
        if (current instanceof Screen) {
            Screen screen = (Screen) current;
            if (!screen.focus.isRooted()) {
                screen.setFocus(null);
            }
        }
    }

    // ── Protected Methods ──

    /** Hit-test children and delegate to the leaf */
    private Widget findTarget(int px, int py) {
        Widget child = childAt(px, py);
        if (child == null) {
            return this;
        } else {
            // This climbs from the hit leaf to the nearest ancestor for which isInteractive holds.
            while (!child.isInteractive()) {
                child = child.getParent();
            }
            return child;
        }
    }

    // ── Widget Overrides ──

    /**
     * Forward keyChar to the focused widget.
     */
    @Override
    public final void onChar(char keyChar) {
        // Input goes only to a separate focused widget; the screen itself ignores it.
        if (this.focus != this) {
            this.focus.onChar(keyChar);
        }
    }

    /**
     * Forward a key release to the focused widget.
     */
    @Override
    public void onKeyUp(int keyCode) {
        if (this.focus != this) {
            this.focus.onKeyUp(keyCode);
        }
    }

    /**
     * Forward pointer release to focused widget.
     */
    @Override
    public void onPointerUp(int x, int y) {
        if (this.focus != this) {
            this.focus.onPointerUp(x, y);
        }
    }

    // ── Public API ──

    /** Set a new focus widget. If null, focus becomes this screen itself. */
    public final void setFocus(Widget child) {
        this.focus = child != null ? child : this;
    }

    @Override
    public final void onPointerDown(int px, int py) {
        // Every press replaces the focus with the widget under the pointer, which may be the
        // screen itself.
        this.focus = findTarget(px, py);
        if (this.focus != this) {
            this.focus.onPointerDown(px, py);
        }
    }

    @Override
    public final void onKey(int keyCode) {
        if (this.focus != this) {
            this.focus.onKey(keyCode);
        }
    }

    @Override
    public final void onPointerMove(int px, int py) {
        // A target is looked up only when nothing holds focus, so a drag keeps going to the widget
        // it began on.
        if (this.focus == this) {
            this.focus = findTarget(px, py);
        }
        if (this.focus != this) {
            this.focus.onPointerMove(px, py);
        }
    }

    /** Query whether focus is owned by a separate widget (not this screen) */
    public final boolean hasFocus() {
        return this.focus != this;
    }
}
