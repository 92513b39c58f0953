/*
 * Base for input rows hosted by a screen: attachTo records the owning screen and then builds the
 * row through populate, which subclasses override. kind lets a shared listener tell rows apart,
 * and active gates whether a subclass reacts to taps.
 */
package mojo.social;

import mojo.EventSource;
import mojo.Screen;
import mojo.widget.Container;

public abstract class InputScreen extends EventSource {
    int kind;
    protected String text;
    protected Screen owner;
    protected boolean active;

    public final void markActive() {
        this.active = true;
    }

    protected final void attachTo(Screen screen, Container container) {
        this.owner = screen;
        populate(container);
    }

    protected void populate(Container container) {}

    public final void setText(String str) {
        this.text = str;
    }

    @Override
    public void citrus() {}
}
