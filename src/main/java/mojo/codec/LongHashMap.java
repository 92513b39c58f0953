package mojo.codec;

public final class LongHashMap extends HashBase {
    /**
     * Field initializers run after the super constructor, so tableLength is already set here.
     */
    private long[] keys = new long[tableLength];
    private Object[] values = new Object[tableLength];
    // Key 0 marks an empty slot in keys, so its value is kept here instead.
    private Object zeroValue;

    public LongHashMap() {
        this(16, 30);
    }

    public LongHashMap(int capacity, int maxLoad) {
        super(capacity, maxLoad);
    }

    private int findSlot(long key) {
        int i = hash(key);
        long[] keys = this.keys;
        while (true) {
            // Key 0 marks an empty slot. A free slot i is returned as -i - 1, so slot 0 comes back
            // as -1.
            if (keys[i] == 0) return -i - 1; // found a free slot
            if (keys[i] == key) return i; // found the key
            // With tableLength 53 the step is 26. It shares no factor with 53, so the probe reaches
            // every slot.
            i = (i + probeStep) % tableLength; // try next index
        }
    }

    private int hash(long key) {
        // Folds the high half into the low one and clears the sign bit, so the remainder is never
        // negative.
        return ((int) (key ^ (key >> 32)) & 0x7fffffff) % tableLength;
    }

    public final Object get(long key) {
        if (key == 0) return zeroValue;
        final int slot = findSlot(key);
        return slot >= 0 ? values[slot] : null;
    }

    public final Object put(long key, Object value) {
        if (key == 0) {
            final Object old = zeroValue;
            zeroValue = value;
            return old;
        }
        // Grows before the lookup, even when key is already present.
        ensureCapacity(size + 1);
        int slot = findSlot(key);
        if (slot >= 0) {
            // found the key
            final Object old = values[slot];
            values[slot] = value;
            return old;
        }
        ++size;
        slot = -slot - 1;
        keys[slot] = key;
        values[slot] = value;
        return null;
    }

    @Override
    protected final void rehash(int oldLength, int newLength) {
        final long[] keys = this.keys;
        final Object[] values = this.values;
        this.keys = new long[newLength];
        this.values = new Object[newLength];
        for (int i = 0; i < oldLength; i++) {
            if (keys[i] == 0) continue;
            final long key = keys[i];
            final Object value = values[i];
            int j = hash(key);
            while (this.keys[j] != 0) j = (j + probeStep) % newLength;
            this.keys[j] = key;
            this.values[j] = value;
        }
    }

    @Override
    public void citrus() {}
}
