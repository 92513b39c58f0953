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
        // The lines are localized once at load time, as TextItem does for its text.
        items = translateAll(reader.readAsciiArray());
    }

    @Override
    public void citrus() {
    }
}
