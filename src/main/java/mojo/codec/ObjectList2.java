/*
 * A growable object list whose public size and elements fields callers may read directly; add
 * grows the backing array through ensureCapacity before storing at index size, and clear nulls the
 * used slots and resets size.
 */
package mojo.codec;

import mojo.AppContext;

/**
 * Простой список объектов.
 */
final public class ObjectList2 {
    public int size;
    public Object[] elements;

    /**
     * Создает список с начальной емкостью = 16.
     */
    public ObjectList2() {
        this(16);
    }

    /**
     * Создает список объектов с начальной емкостью.
     */
    public ObjectList2(int capacity) {
        elements = new Object[capacity];
    }

    /**
     * Гарантирует заданную длину массива.
     */
    private void ensureCapacity(int minCapacity) {
        if (minCapacity >= elements.length) {
            // Growth starts once minCapacity reaches the length, so a slot stays spare; e.g. size
            // 15, length 16: minCapacity 16 gives max(16, 34) = 34.
            int newCapacity = Math.max(minCapacity, size * 2 + 4);
            Object[] newData = new Object[newCapacity];
            AppContext.copyObjects(elements, 0, newData, 0, size);
            elements = newData;
        }
    }

    public final void clear() {
        // Nulling the used slots lets the array drop its references to cleared objects while
        // keeping its capacity.
        for (int i = 0; i < size; i++) {
            elements[i] = null;
        }
        size = 0;
    }

    public final void add(Object o) {
        ensureCapacity(size + 1);
        elements[size++] = o;
    }

    public final boolean isEmpty() {
        return (size == 0);
    }

    public void citrus() {}
}
