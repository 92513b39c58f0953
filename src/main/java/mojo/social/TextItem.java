/*
 * Holds one string, localized once at load time. textAt casts the nodePool entry at the given
 * index and returns its text.
 */
package mojo.social;

import mojo.BinaryReader;
import mojo.Element;
import mojo.Strings;

public final class TextItem extends Element {
    public String text;

    @Override
    public final void load(BinaryReader reader) {
        text = Strings.localize(reader.readAscii());
    }

    static public String textAt(int identifier) {
        TextItem item = (TextItem) nodePool[identifier];
        return item.text;
    }

    @Override
    public void citrus() {
    }
}
