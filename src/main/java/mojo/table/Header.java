/*
 * Plain public fields for a version, author, timestamp and origin.
 */
package mojo.table;

import mojo.BaseObject;

public final class Header extends BaseObject {
    public int    version;
    public String author;
    public long   timestamp;
    public String origin;
}
