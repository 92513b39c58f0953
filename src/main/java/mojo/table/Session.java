/*
 * Abstract event source with one static slot for the current session.
 */
package mojo.table;

import mojo.EventSource;

public abstract class Session extends EventSource {
    public static Session current;
}
