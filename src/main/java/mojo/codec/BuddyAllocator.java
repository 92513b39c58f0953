/*
 * Hands out power-of-two blocks, packed as exponent << 24 | start offset, from a free list held in
 * entries. allocate takes the smallest free block at or above the needed exponent. When none is
 * free it mints a new top-level block through the onAlloc hook. Larger blocks are split, and the
 * unused halves go back through push.
 */
package mojo.codec;

import mojo.AppContext;

public class BuddyAllocator {
    // free blocks, each packed as (shift << 24 | index)
    int[] entries = new int[32];
    int size;
    private int nextIndex;
    private int minShift = Integer.numberOfTrailingZeros(RandomUtil.nextPowerOfTwo(16));
    private int maxShift = Integer.numberOfTrailingZeros(RandomUtil.nextPowerOfTwo(1 << 12));

    protected void onAlloc(int blockIndex) {}

    final void push(int shift, int index) {
        int i = size;
        int[] entries = this.entries;
        if (i == entries.length) {
            entries = new int[i * 2];
            AppContext.copyInts(this.entries, 0, entries, 0, i);
            this.entries = entries;
        }
        this.entries[this.size++] = shift << 24 | index;
    }

    public final int allocate(int size) {
        // The exponent comes from RandomUtil.nextPowerOfTwo(size) and is raised to at least
        // minShift.
        int shift = Integer.numberOfTrailingZeros(RandomUtil.nextPowerOfTwo(size));
        shift = Math.max(shift, minShift);
        final int[] entries = this.entries;
        final int size0 = this.size;
        final int max = this.maxShift;
        int elem;
        int level = shift;
        search:
        while (true) {
            if (level > max) {
                // nothing free up to the largest size: take a fresh top-level block
                onAlloc(nextIndex);
                // Top-level blocks are numbered by nextIndex and start at offset nextIndex *
                // 2^max.
                elem = (max << 24) | nextIndex++ * (1 << max);
                break;
            }
            for (int i = 0; i < size0; i++) {
                if (level == (elem = entries[i]) >> 24) {
                    removeAt(i);
                    break search;
                }
            }
            level++;
        }
        final int _shift = elem >> 24, _index = elem & 0x00FFFFFF;
        if (shift == _shift) return elem;
        // split the block, returning the upper halves to the free list
        for (int i = _shift; i > shift; i--) push(i - 1, (1 << (i - 1)) + _index);
        return shift << 24 | _index;
    }

    final void removeAt(int index) {
        final int[] elements = entries;
        final int size0 = size;
        // Moves the last entry into the hole, so the free list does not keep its order.
        elements[index] = elements[size0 - 1];
        size = size0 - 1;
    }

    public void citrus() {}
}
