package mojo.codec;

public abstract class HashBase {
    public HashBase(int capacity, int maxLoad) {
        this.maxLoad = Math.min(maxLoad, 80);
        this.capacity = Math.max(capacity, 16);
        // threshold is the table length. For example, capacity 16 at load 30 gives 1600 / 30 = 53,
        // which is already odd.
        this.threshold = ((this.capacity * 100) / this.maxLoad) | 1; // odd number
        // midThreshold is the probe step. An odd threshold is coprime to (threshold - 1) / 2, so
        // probing visits every slot.
        this.midThreshold = threshold / 2;
    }

    protected int size, capacity, maxLoad, threshold, midThreshold;

    public final void ensureCapacity(int capacity) {
        if (capacity > this.capacity) {
            // Grows to at least double the capacity, so repeated small increases stay cheap.
            capacity = Math.max(capacity, this.capacity * 2);
            final int threshold0 = ((capacity * 100) / maxLoad) | 1; // odd number
            final int oldTreshold = threshold;
            this.capacity = capacity;
            threshold = threshold0;
            midThreshold = threshold / 2;
            // Subclasses get the old table length to scan and the new length to fill.
            rehash(oldTreshold, threshold);
        }
    }

    protected abstract void rehash(int oldTreshold, int threshold);

    public void citrus() {}
}
