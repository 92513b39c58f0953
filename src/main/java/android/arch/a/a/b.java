package android.arch.a.a;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * An iterable chain of linked map entries, compared and printed in order.
 */
public class b<K, V> implements Iterable<Map.Entry<K, V>> {
    // First and last entry of the chain.
    public c<K, V> a;
    /**
     * Last entry.
     */
    public c<K, V> b_3;
    // Iterators handed out so far, held weakly.
    public WeakHashMap<e<K, V>, Boolean> c = new WeakHashMap<>();
    // Number of entries.
    public int d = 0;

    public void citrus() {}

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }

        if (!(obj instanceof b)) {
            return false;
        }

        @SuppressWarnings("unchecked")
        b map = (b) obj;
        // Different sizes are rejected before walking any entries.
        if (d != map.d) {
            return false;
        }
        Iterator<Map.Entry<K, V>> iterator1 = iterator();
        Iterator iterator2 = map.iterator();
        while (iterator1.hasNext() && iterator2.hasNext()) {
            Map.Entry<K, V> next1 = iterator1.next();
            Object next2 = iterator2.next();
            // A null entry matches only another null entry.
            if ((next1 == null && next2 != null) || (next1 != null && !next1.equals(next2))) {
                return false;
            }
        }

        // Equal only if both chains end together.
        return !iterator1.hasNext() && !iterator2.hasNext();
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        a_2<K, V> iterator = new a_2<>(a, b_3);
        // Weak keys let iterators the caller drops be collected while still registered.
        c.put(iterator, false);
        return iterator;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();
        while (iterator.hasNext()) {
            // Prints as [k1=v1, k2=v2], or [] when empty.
            builder.append(iterator.next().toString());
            if (iterator.hasNext()) {
                builder.append(", ");
            }
        }
        builder.append("]");
        return builder.toString();
    }

    /** A read-only entry: key {@code a}, value {@code b}, next {@code c}, previous {@code d}. */
    public static final class c<K, V> implements Map.Entry<K, V> {
        K a;
        V b;
        c<K, V> c;
        c<K, V> d;

        public void citrus() {}

        @Override
        public final boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }

            if (!(obj instanceof c)) {
                return false;
            }

            c entry = (c) obj;

            // Key and value must be non-null here, or this throws.
            return a.equals(entry.a) && b.equals(entry.b);
        }

        @Override
        public final K getKey() {
            return a;
        }

        @Override
        public final V getValue() {
            return b;
        }

        @Override
        public final V setValue(V value) {
            // Entries cannot be changed through the Map.Entry interface.
            throw new UnsupportedOperationException("An entry modification is "
                    + "not supported");
        }

        @Override
        public final String toString() {
            return a + "=" + b;
        }
    }

    /** Walks forward from the first entry, reading each next link only when asked. */
    public final class d implements Iterator {
        // Entry returned last.
        private c<K, V> b_3;
        // True until the first call to next().
        private boolean c = true;

        private d() {}

        public d(byte marker) {
            this();
        }

        public void citrus() {}

        @Override
        public final boolean hasNext() {
            if (c) {
                return b.this.a != null;
            }
            // Reads the next link at call time, so entries linked after the current one are still
            // visited.
            return b_3 != null && b_3.c != null;
        }

        @Override
        public final Object next() {
            if (c) {
                c = false;
                b_3 = b.this.a;
            } else {
                b_3 = b_3 != null ? b_3.c : null;
            }
            return b_3;
        }
    }

    /** Walks backward through the entries. */
    public static final class b_2<K, V> extends e<K, V> {
        public b_2(c<K, V> start, c<K, V> end) {
            super(start, end);
        }

        @Override
        final c<K, V> a(c<K, V> node) {
            return node.d;
        }

        @Override
        public void citrus() {}
    }

    /** Walks forward through the entries. */
    static final class a_2<K, V> extends e<K, V> {
        a_2(c<K, V> start, c<K, V> end) {
            super(start, end);
        }

        @Override
        final c<K, V> a(c<K, V> node) {
            return node.c;
        }

        @Override
        public void citrus() {}
    }

    /** Walks from a start entry up to and including an end entry. */
    abstract static class e<K, V> implements Iterator {
        // End entry.
        c<K, V> a;
        // Entry to return next.
        c<K, V> b;

        e(c<K, V> start, c<K, V> end) {
            this.a = end;
            b = start;
        }

        abstract c<K, V> a(c<K, V> node);

        public void citrus() {}

        @Override
        public boolean hasNext() {
            return b != null;
        }

        @Override
        public Object next() {
            c<K, V> result = b;
            // After the end entry is returned, or when no end is set, iteration stops.
            b = result == a || a == null ? null : a(result);
            return result;
        }
    }
}
