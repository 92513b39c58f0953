package mojo.codec;

public abstract class HashBase {
    public HashBase(int capacity, int maxLoad) {
        this.maxLoad = Math.min(maxLoad, 80);
        this.capacity = Math.max(capacity, 16);
        // For example, capacity 16 at load 30 gives a table length of 1600 / 30 = 53, which is
        // already odd.
        this.tableLength = ((this.capacity * 100) / this.maxLoad) | 1; // odd number
        // An odd tableLength is coprime to (tableLength - 1) / 2, so probing visits every slot.
        this.probeStep = tableLength / 2;
    }

    protected int size, capacity, maxLoad, tableLength, probeStep;

    public final void ensureCapacity(int capacity) {
        if (capacity > this.capacity) {
            // Grows to at least double the capacity, so repeated small increases stay cheap.
            capacity = Math.max(capacity, this.capacity * 2);
            final int newLength = ((capacity * 100) / maxLoad) | 1; // odd number
            final int oldLength = tableLength;
            this.capacity = capacity;
            tableLength = newLength;
            probeStep = tableLength / 2;
            // Subclasses get the old table length to scan and the new length to fill.
            rehash(oldLength, tableLength);
        }
    }

    protected abstract void rehash(int oldLength, int newLength);

    public void citrus() {}
}
