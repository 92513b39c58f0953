package mojo.widget;

import mojo.AppContext;
import mojo.Rect;

/**
 * A container widget that holds child widgets and arranges them using a Layout.
 */
public class Container extends Widget {
    private static final Widget[] EMPTY_CHILDREN = new Widget[0];

    // ── Fields ──
    /** Child widgets */
    public Widget[] children;
    /** Number of children */
    public int childCount;
    /** Layout strategy for arranging children */
    public Layout layout;

    // ── Constructor ──

    public Container() {
        // This is a shared zero-length array. The first add replaces it, so it is never written
        // to.
        this.children = EMPTY_CHILDREN;
        this.layout = LinearLayout.HORIZONTAL;
    }

    // ── Child Management ──

    /**
     * Store a child in the next free slot and set this container as its parent.
     */
    private void append(Widget child) {
        // This does not grow the array. The caller must have called ensureCapacity first.
        this.children[this.childCount++] = child;
        child.setParent(this);
    }

        private void ensureCapacity(int minCapacity) {
        Widget[] old = this.children;
        // The array only grows, never shrinks. Slots past childCount stay null.
        if (old.length < minCapacity) {
            Widget[] newArr = new Widget[growCapacity(old.length, minCapacity)];
            Widget[] oldArr = this.children;
            AppContext.copyObjects(oldArr, 0, newArr, 0, oldArr.length);
            this.children = newArr;
        }
    }

    /** New capacity: the minimum plus a quarter of the old capacity, rounded up to a multiple of 4 */
        private static int growCapacity(int oldCapacity, int minCapacity) {
        // For old 8 and min 9: (9 + 2 + 3) & ~3 = 12. For the first add, old 0 and min 1 give 4.
        // The result is never below minCapacity.
        return (minCapacity + oldCapacity / 4 + 3) & ~3;
    }

    // ── Widget Overrides ──

    /**
     * Draw all enabled children.
     */
    @Override
    public void draw() {
        for (int i = 0; i < this.childCount; i++) {
            Widget child = this.children[i];
            if (child.enabled) {
                child.draw();
            }
        }
    }

    /**
     * Measure this container using the layout strategy.
     */
    @Override
    public void measure(Rect out, int availW, int availH) {
        this.layout.measure(this, out, availW, availH);
    }

    /**
     * Find the topmost child at the given coordinates.
     */
    @Override
    public Widget childAt(int px, int py) {
        // The scan runs from last to first, because draw runs in index order and the last-drawn
        // child wins the hit test. If no child contains the point, the container returns itself.
        for (int i = this.childCount - 1; i >= 0; i--) {
            Widget child = this.children[i];
            if (child.contains(px, py)) {
                return child.childAt(px, py);
            }
        }
        return this;
    }

    /**
     * Re-layout children.
     */
    @Override
    public void invalidate() {
        // With no children the layout is not called at all.
        if (this.childCount > 0) {
            this.layout.layout(this);
        }
    }

    /**
     * Link children in order and forward the call to those that have a parent.
     */
    @Override
    public void update() {
        // Build the linked list back to front so it runs in child order
        Widget next = null;
        for (int i = this.childCount - 1; i >= 0; i--) {
            Widget child = this.children[i];
            // Every call rewrites each child's next link, so stale links from earlier calls are
            // replaced.
            child.next = next;
            next = child;
        }

        // Walk the linked list
        while (next != null) {
            // Children whose parent is null are still linked but get no call.
            if (next.parent != null) {
                next.update();
            }
            next = next.next;
        }
    }

    // ── Public API ──

    /** Add a child widget */
    public final void add(Widget child) {
        ensureCapacity(this.childCount + 1);
        append(child);
    }

    /** Check if this container has no children */
    public final boolean isEmpty() {
        return this.childCount == 0;
    }

    /** Remove all children */
    public final void removeAll() {
        for (int i = 0; i < this.childCount; i++) {
            // Removed widgets are detached and their slots cleared. The array keeps its capacity.
            this.children[i].setParent(null);
            this.children[i] = null;
        }
        // The focus check runs only after every child is detached and the count cleared.
        this.childCount = 0;

        // Fix focus if the focused child was removed
        Screen.updateFocusOwner(this);
    }
}
