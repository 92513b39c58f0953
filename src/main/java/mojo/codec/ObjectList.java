package mojo.codec;

/**
 * Fields are public with no accessors; items starts with sixteen slots.
 */
public final class ObjectList {
    public int count, version;
    public Object[] items = new Object[16];
}
