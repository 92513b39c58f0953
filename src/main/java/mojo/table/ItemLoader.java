/*
 * Reads a short count, then that many entries, and replaces Item.items with the new array.
 */
package mojo.table;

import mojo.BinaryReader;
import mojo.Element;

public final class ItemLoader extends Element {
    /**
     * Reads the item table from the specified reader.
     */
    @Override
    public final void load(BinaryReader reader) {
        var count = reader.readShort();
        var items = new Item[count];

        for (var index = 0; index < count; index++) {
            var item = new Item();
            // Cast to byte, so positions above 127 wrap to negative values.
            item.index = (byte)index;
            item.group = (byte)reader.readByte();
            item.name = reader.readAscii();
            item.label = reader.readAscii();
            if (reader.readFlag())
                item.displayName = reader.readAscii();
            else
                item.displayName = item.name;
            items[index] = item;
        }
        // Set only after every entry is read, so a failed read leaves the old table.
        Item.items = items;
    }

    @Override
    public void citrus() {}
}
