/*
 * Keeps rectangles keyed by an int id in one flat int array, five ints per record in the order id,
 * x, y, w, h, and reports which id covers a point. add appends at count, and remove closes the gap
 * by shifting later records down. Records therefore stay in insertion order, and findIdAt returns
 * the earliest match.
 */
package app.game;

import mojo.AppContext;

public final class RectTable {
    int count;
    /**
     * Record i occupies entries[i*5] through entries[i*5+4]. The array starts with room for eight
     * records.
     */
    private int[] entries = new int[40];

    /**
     * Counts are in records, not ints, so every offset and length is multiplied by five. A zero
     * count or an unchanged position copies nothing.
     */
    private void moveEntries(int from, int to, int amount) {
        if (amount == 0 || from == to) {
            return;
        }
        AppContext.copyInts(entries, from * 5, entries, to * 5, amount * 5);
    }

    private void writeEntry(int index, int id, int x, int y, int w, int h) {
        int base = index * 5;
        entries[base++] = id;
        entries[base++] = x;
        entries[base++] = y;
        entries[base++] = w;
        entries[base++] = h;
    }

    private int indexOf(int id) {
        int pos = 0;
        for (int index = 0; index < count; index++) {
            if (entries[pos] == id) {
                return index;
            }
            pos += 5;
        }
        return -1;
    }

    /**
     * Edges are half-open: x 10 with width 5 covers 10 through 14, so a point at 15 misses.
     */
    private boolean containsPoint(int idx, int x, int y) {
        int p = idx * 5 + 1;
        int ex = entries[p++];
        int ey = entries[p++];
        int ew = entries[p++];
        int eh = entries[p];
        return x >= ex && x < ex + ew && y >= ey && y < ey + eh;
    }

    /**
     * With four records, removing index 1 drops count to 3 and shifts records 2 and 3 down into
     * slots 1 and 2. With duplicate ids only the first match goes, and an unknown id changes
     * nothing.
     */
    public final void remove(int id) {
        int index = indexOf(id);
        if (index == -1) {
            return;
        }
        count--;
        moveEntries(index + 1, index, count - index);
    }

    public final void add(int id, int x, int y, int w, int h) {
        writeEntry(count, id, x, y, w, h);
        count++;
    }

    /**
     * Overwrites the record where it stands, so its order for findIdAt is kept. An unknown id adds
     * nothing.
     */
    public final void replace(int id, int x, int y, int w, int h) {
        int index = indexOf(id);
        if (index != -1) {
            writeEntry(index, id, x, y, w, h);
        }
    }

    /**
     * Returns -1 when no rectangle contains the point or the table is empty.
     */
    public final int findIdAt(int x, int y) {
        for (int index = 0; index < count; index++) {
            if (containsPoint(index, x, y)) {
                return entries[index * 5];
            }
        }
        return -1;
    }

    public void citrus() {}
}
