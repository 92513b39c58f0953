package mojo.codec;

import mojo.AppContext;

/**
 * @see HashBase
 */
public final class ObjectHashMap
extends HashBase
{
    private Object[] keys;
    private Object[] values;

    public ObjectHashMap() {
        this((byte) 0);
    }

    /**
     * The byte argument only tells this constructor apart from the public one. Both arrays share
     * the tableLength that hashIndex and nextIndex work modulo.
     */
    private ObjectHashMap(byte ignored) {
        super(16, 30);
        keys = new Object[tableLength];
        values = new Object[tableLength];
    }

    /**
     * Возвращает следующий индекс при пробировании хеш-таблицы.
     *
     * @param index текущий индекс
     * @return следующий индекс в хеш-таблице
     */
    private int nextIndex(int index) {
        // Probing reaches every slot only when probeStep and tableLength share no common factor.
        return (index + probeStep) % tableLength;
    }

    /**
     * Возвращает хеш для указанного ключа.
     *
     * @param key ключ для которого вычисляется хеш
     * @return хеш
     */
    private int hashIndex(Object key) {
        // Clearing the sign bit keeps the remainder non-negative for negative hash codes.
        return (AppContext.hashOf(key) & 0x7fffFFFF) % tableLength;
    }

    /**
     * Возвращает индекс ключа.
     *
     * @param key ключ для поиска
     * @return индекс или {@code -(slot+1)}
     */
    private int findSlot(Object key) {
        int slot = hashIndex(key);
        // This loop ends only because the table always keeps an empty slot, so put grows the table
        // before probing.
        while (true) {
            if (keys[slot] == null) {
                // The -(slot+1) encoding keeps slot 0 distinct from a found index 0: an empty slot
                // 0 returns -1.
                return -slot - 1;
            } else if (AppContext.equalsSafe(keys[slot], key)) {
                return slot;
            } else {
                slot = nextIndex(slot);
            }
        }
    }

    /**
     * Возвращает значение или {@code null} если значение не найдено.
     *
     * @param key ключ для поиска
     * @return значение или {@code null} если значение не найдено
     */
    public final Object get(Object key) {
        int i = findSlot(key);
        return (i >= 0) ? values[i] : null;
    }

    /**
     * Добавляет ключ и значение в хеш-таблицу.
     *
     * @param key   ключ для добавления
     * @param value значение для добавления
     * @return предыдущее значение или {@code null}
     */
    public final Object put(Object key, Object value) {
        // Growth must come before findSlot, because rehash moves entries and a slot found earlier
        // would point into the old arrays.
        ensureCapacity(size + 1); // гарантируем свободное пространство
        int i = findSlot(key);
        if (i >= 0) {
            Object t = values[i];
            values[i] = value;
            return t;
        } else {
            size++;
            keys[-i - 1] = key;
            values[-i - 1] = value;
            return null;
        }
    }

    public final void clear() {
        for (int i = 0, l = tableLength; i < l; ++i) {
            keys[i] = null;
            values[i] = null;
        }
        size = 0;
    }

    @Override
    protected final void rehash(int oldLength, int newLength) {
        Object[] oldTableKeys = keys;
        Object[] oldTableValues = values;

        keys = new Object[newLength];
        values = new Object[newLength];
        for (int i = 0; i < oldLength; i++) {
            if (oldTableKeys[i] == null) {
                continue;
            }
            var key = oldTableKeys[i];
            var value = oldTableValues[i];
            int slot = hashIndex(key);
            while (keys[slot] != null) {
                slot = nextIndex(slot);
            }
            keys[slot] = key;
            values[slot] = value;
        }
    }

    public final boolean isEmpty() {
        return size == 0;
    }

    public final Object[] keyArray() {
        int remain = size;
        Object[] array = new Object[size];
        // Keys come out in slot order, not insertion order. The scan stops once size keys are
        // collected.
        for (int i = 0, j = 0; i < keys.length; i++) {
            Object o = keys[i];
            if (o != null && remain != 0) {
                array[j] = o;
                j++;
                remain--;
            }
            if (remain == 0) {
                break;
            }
        }
        return array;
    }

    @Override
    public void citrus() {}
}
