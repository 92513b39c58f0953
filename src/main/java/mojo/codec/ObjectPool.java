/*
 * Stores objects in numbered slots and links the live ones into a doubly linked list through prev
 * and next. Slot numbers come from freeList, used as a stack: the first size entries are in use,
 * add takes freeList[size] and remove pushes the number back.
 */
package mojo.codec;

import mojo.AppContext;

public final class ObjectPool {
    private int[] freeList;
    public int size;
    public int[] prev, next;
    public Object[] values;

    public ObjectPool() {
        grow(Math.max(16, 256));
        // Starting size at 2 keeps sentinel slots 0 and 1, the first two free-list entries, from
        // ever being handed out.
        size = max_index + 1;
        next[min_index] = max_index;
        prev[max_index] = min_index;
    }

    private void grow(int capacity) {
        freeList = new int[capacity];
        for (int i = 0; i < freeList.length; i++) freeList[i] = i;
        next = new int[capacity];
        prev = new int[capacity];
        values = new Object[capacity];
    }

    // sentinel slots at the two ends of the doubly linked list
    private final static int min_index = 0;
    private final static int max_index = 1;

    public final int add(Object value) {
        // When full, every array doubles and the new free-list entries are numbered in order.
        if (size == freeList.length) {
            final int newCapacity = size * 2;
            int[] freeList = new int[newCapacity];
            AppContext.copyInts(this.freeList, 0, freeList, 0, this.freeList.length);
            for (int k = this.freeList.length; k < newCapacity; k++) freeList[k] = k;
            this.freeList = freeList;
            next = ArrayUtil.copyOf(next, newCapacity);
            prev = ArrayUtil.copyOf(prev, newCapacity);
            Object[] values = new Object[newCapacity];
            AppContext.copyObjects(this.values, 0, values, 0, this.values.length);
            this.values = values;
        }
        final int index = freeList[size++];
        values[index] = value;
        // The new slot is linked just before the max_index sentinel, so walking next from
        // min_index visits live slots in insertion order.
        prev[index] = prev[max_index];
        next[index] = next[prev[index]];
        next[prev[index]] = index;
        prev[next[index]] = index;
        return index;
    }

    /**
     * free only returns the number to the stack; remove also clears the value and unlinks the
     * slot.
     */
    public final void free(int i) {
        freeList[--size] = i;
    }

    public final Object remove(int i) {
        free(i);
        Object value = values[i];
        values[i] = null;
        prev[next[i]] = prev[i];
        next[prev[i]] = next[i];
        return value;
    }

    public void citrus() {}
}
