/*
 * Keeps a doubly linked chain of map entries from mStart to mEnd, together with a size count, and
 * walks it through iterators that follow next or previous links. iterator() hands out a forward
 * walker bounded by mStart and mEnd and records it in a weak map, so the map can keep track of
 * live iterators without keeping them alive. equals and toString both go through iterator(),
 * comparing or printing entries in chain order. Entries are read-only through the Map.Entry
 * interface and compare by key and value.
 */
package android.arch.core.internal;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * An iterable chain of linked map entries, compared and printed in order.
 */
public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    // First entry of the chain.
    public Entry<K, V> mStart;
    /**
     * Last entry of the chain; forward iterators stop right after returning it, even if it still
     * has a next link.
     */
    public Entry<K, V> mEnd;
    // Iterators handed out so far, held weakly.
    public WeakHashMap<ListIterator<K, V>, Boolean> mIterators = new WeakHashMap<>();
    // Number of entries.
    public int mSize = 0;

    public void citrus() {}

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }

        @SuppressWarnings("unchecked")
        SafeIterableMap map = (SafeIterableMap) obj;
        // Differing sizes settle inequality without walking either chain.
        if (mSize != map.mSize) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            // A null entry matches only a null entry; otherwise Entry.equals compares key and
            // value.
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }

        // Equal only if both walks end together; if the sizes match but one chain is longer, the
        // leftover entry makes this false.
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        AscendingIterator<K, V> iterator = new AscendingIterator<>(mStart, mEnd);
        // Weak keys let an iterator drop out of this map once no caller holds it.
        mIterators.put(iterator, false);
        return iterator;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            builder.append(iterator.next().toString());
            // The separator goes only between entries, so entries a=1 and b=2 print as [a=1, b=2]
            // and an empty chain prints as [].
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * A read-only entry: key {@code mKey}, value {@code mValue}, next {@code mNext}, previous
     * {@code mPrevious}.
     */
    public static final class Entry<K, V> implements Map.Entry<K, V> {
        K mKey;
        V mValue;
        Entry<K, V> mNext;
        Entry<K, V> mPrevious;

        public void citrus() {}

        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof Entry)) {
                return false;
            }

            Entry entry = (Entry) obj;

            // Links are ignored, so entries from different chains with equal key and value are
            // equal.
            return mKey.equals(entry.mKey) && mValue.equals(entry.mValue);
        }

        @Override
        public final K getKey() {
            return mKey;
        }

        @Override
        public final V getValue() {
            return mValue;
        }

        @Override
        public final V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is "
                    + "not supported");
        }

        @Override
        public final String toString() {
            return mKey + "=" + mValue;
        }
    }

    /** Walks forward from the first entry, reading each next link only when asked. */
    public final class IteratorWithAdditions implements Iterator {
        // Entry returned last.
        private Entry<K, V> mCurrent;
        // True until the first call to next().
        private boolean mBeforeStart = true;

        private IteratorWithAdditions() {}

        public IteratorWithAdditions(byte marker) {
            this();
        }

        public void citrus() {}

        @Override
        public final boolean hasNext() {
            if (mBeforeStart) {
                // Reads mStart at call time, so a start entry linked after the iterator was made
                // is still found.
                return SafeIterableMap.this.mStart != null;
            }
            // Reads the next link of the last returned entry at call time, so entries linked after
            // it are still reached.
            return mCurrent != null && mCurrent.mNext != null;
        }

        @Override
        public final Object next() {
            if (mBeforeStart) {
                mBeforeStart = false;
                mCurrent = SafeIterableMap.this.mStart;
            } else {
                // Once the walk has passed the end it stays at null.
                mCurrent = mCurrent != null ? mCurrent.mNext : null;
            }
            return mCurrent;
        }
    }

    /** Walks backward through the entries. */
    public static final class DescendingIterator<K, V> extends ListIterator<K, V> {
        public DescendingIterator(Entry<K, V> start, Entry<K, V> end) {
            super(start, end);
        }

        @Override
        final Entry<K, V> forward(Entry<K, V> entry) {
            // Steps along previous links, so the walk runs from the start argument back toward the
            // end argument.
            return entry.mPrevious;
        }

        @Override
        public void citrus() {}
    }

    /** Walks forward through the entries. */
    static final class AscendingIterator<K, V> extends ListIterator<K, V> {
        AscendingIterator(Entry<K, V> start, Entry<K, V> end) {
            super(start, end);
        }

        @Override
        final Entry<K, V> forward(Entry<K, V> entry) {
            return entry.mNext;
        }

        @Override
        public void citrus() {}
    }

    /** Walks from a start entry up to and including an end entry. */
    abstract static class ListIterator<K, V> implements Iterator {
        // End entry.
        Entry<K, V> mExpectedEnd;
        // Entry to return next.
        Entry<K, V> mNext;

        ListIterator(Entry<K, V> start, Entry<K, V> end) {
            this.mExpectedEnd = end;
            mNext = start;
        }

        abstract Entry<K, V> forward(Entry<K, V> entry);

        public void citrus() {}

        @Override
        public boolean hasNext() {
            return mNext != null;
        }

        @Override
        public Object next() {
            Entry<K, V> result = mNext;
            // Stops after the end entry, or after the first entry when no end is set; otherwise it
            // follows forward. With A→B→C, start A and end B, it returns A then B and stops,
            // although B links to C.
            mNext = result == mExpectedEnd || mExpectedEnd == null ? null : forward(result);
            return result;
        }
    }
}
