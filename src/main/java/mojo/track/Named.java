package mojo.track;

import mojo.EventSource;

/**
 * Event source that also has a name, which each subclass supplies through getName.
 */
public abstract class Named extends EventSource {
    /**
     * Gets the name of the event source.
     *
     * @return The name of the event source.
     */
    public abstract String getName();

    @Override
    public void citrus() {}
}
