package mojo.social;

import mojo.BinaryReader;
import mojo.Element;

public final class TextArrayItem extends Element {
    public String[] items;

    static public String[] itemsAt(int identifier) {
        TextArrayItem item = (TextArrayItem) nodePool[identifier];
        return item.items;
    }

    @Override
    public final void load(BinaryReader reader) {
        // The value read is a pool index. This item shares the array of the entry at that index.
        items = itemsAt(reader.readAsciiArray());
    }

    @Override
    public void citrus() {
    }
}
