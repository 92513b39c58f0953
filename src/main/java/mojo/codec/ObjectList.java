/*
 * Holds head and tail indices and an items array that starts with 16 slots.
 */
package mojo.codec;

public final class ObjectList {
    public int head, tail;
    public Object[] items = new Object[16];
}
