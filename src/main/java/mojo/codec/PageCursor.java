package mojo.codec;

import mojo.Drawable;
import mojo.VertexBuffer;

/**
 * Выделяет и освобождает блоки данных о вершинах на базе buddy-аллокатора.
 *
 * @see BuddyAllocator
 */
public class PageCursor extends Drawable {
    PagePool owner;
    /**
     * handle 0 means no block is held. Bits 24 and up hold the block level, and the low 24 bits
     * hold its address.
     */
    int handle, offset;

    /**
     * GL-страница для хранения данных.
     */
    VertexBuffer page;

    protected PageCursor() {}

    @Override
    public void release() {
        // освобождаем выделенный блок
        if (handle != 0) {
            // This releases the block, and handle 0 makes later calls do nothing.
            freeHandle();
            handle = 0;
        }
    }

    /**
     * Выделяет память на странице.
     *
     * @param size желаемый размер памяти
     */
    public void allocate(int size) {
        PagePool allocator = owner;
        // Any handle already held is replaced, not released.
        handle = allocator.allocate(size);

        // младшие 24 бита handle - адрес блока: индекс страницы и смещение
        int pageIndex = (handle & 0x00ffFFFF) / 4096;
        page = allocator.pages[pageIndex];
        offset = ((handle & 0x00ffFFFF) % 4096);
    }

    /**
     * Освобождает выделенный блок, объединяя его со свободными соседями.
     */
    public void freeHandle() {
        if (handle != 0) {
            BuddyAllocator allocator = owner;
            int block = handle;
            while (true) {
                int level = block >> 24;
                int encodedIndex = block & 0xffFFFF;

                // проверяем на наличие пары
                int shifted = 1 << level;
                // A block's buddy differs only in bit level. At level 3, address 8 pairs with 0.
                // The search compares against free entries in the same level<<24 | address form.
                int buddy = (level << 24) | (encodedIndex ^ shifted);
                int[] entries = allocator.entries;

                int size = allocator.size;
                // линейный поиск свободного блока-пары
                int pairIndex = -1;
                // The search is linear in the number of free blocks.
                for (int i = 0; i < size; ++i) {
                    if (entries[i] == buddy) {
                        pairIndex = i;
                        break;
                    }
                }
                if (pairIndex != -1) {
                    // удаляем пару и обновляем level и index
                    allocator.removeAt(pairIndex);
                    // level++ и пересчет index
                    block = ((encodedIndex & ~shifted) | ((level + 1) << 24));
                } else {
                    // сохраняем текущий свободный блок
                    allocator.push(level, encodedIndex);
                    // сбрасываем внутренний handle
                    handle = 0;
                    // сбрасываем ссылку на выделенную страницу
                    page = null;
                    break;
                }
            }
        }
    }

    /**
     * Возвращает смещение относительно начала страницы.
     */
    public int getOffset() {
        return offset;
    }

    @Override
    public void citrus() {
    }

    /**
     * Возвращает страницу для текущего курсора.
     */
    public VertexBuffer getPage() {
        return page;
    }
}
