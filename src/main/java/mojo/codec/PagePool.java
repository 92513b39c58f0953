package mojo.codec;

import mojo.AppContext;
import mojo.Renderer;
import mojo.VertexBuffer;

public final class PagePool
extends BuddyAllocator
{
    VertexBuffer[] pages = new VertexBuffer[4];

    protected int pageSize = 17 * 34;

    /**
     * Создает и возвращает курсор для перемещения по страницам.
     */
    public final PageCursor cursor() {
        // Every cursor is an UnpooledCursor, whose allocate creates its own buffer rather than
        // allocating from the pages.
        var unpooledCursor = new UnpooledCursor();
        unpooledCursor.owner = this;

        return unpooledCursor;
    }

    /**
     * Создает новую страницу, при необходимости расширяя массив хранения
     * страниц.
     *
     * @param pageIndex индекс новой страницы в {@link #pages}
     */
    @Override
    protected final void onAlloc(int pageIndex) {
        // The array grows only when the index equals its length, so indexes must arrive in order
        // 0, 1, 2... For example, 4 slots become 8 at index 4.
        if (pageIndex == pages.length) {
            var newPagesArray = new VertexBuffer[pageIndex * 2];
            // копируем страницы в новый массив
            AppContext.copyObjects(pages, 0, newPagesArray, 0,
                    pageIndex);
            pages = newPagesArray;
        }
        // The 4096 size matches the division and remainder in PageCursor.allocate.
        pages[pageIndex] = Renderer.createVertexBuffer(4096,
                this.pageSize);
    }

    @Override
    public void citrus() {}
}
