/*
 * One table entry, filled by ItemLoader and shared through the static items array.
 */
package mojo.table;

import mojo.BaseObject;

public final class Item extends BaseObject {
    public byte     index;
    public byte     group;
    public String   name;
    public String   label;
    public String   displayName;

    public static Item[] items;
}
