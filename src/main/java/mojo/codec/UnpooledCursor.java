package mojo.codec;

import mojo.Renderer;
import mojo.VertexBuffer;

/**
 * Курсор для не пуловой страницы.
 */
public final class UnpooledCursor extends PageCursor {
    protected UnpooledCursor() {
    }

    @Override
    public final void release() {
        // заглушка
    }

    /**
     * Выделяет память для страницы.
     *
     * @param size размер памяти
     */
    @Override
    public final void allocate(int size) {
        // The cursor gets a buffer of exactly size for itself. handle and offset are left
        // unchanged.
        page = Renderer.createVertexBuffer(size, owner.pageSize);
    }

    @Override
    public final void freeHandle() {
        // The null check makes repeated calls do nothing after the first has invalidated the
        // buffer.
        if (page != null) {
            page.invalidate();
            page = null;
        }
    }

    @Override
    public final int getOffset() {
        return offset;
    }

    @Override
    public void citrus() {}

    /**
     * Возвращает собственную страницу курсора или {@code null}, если она
     * не выделена.
     */
    @Override
    public final VertexBuffer getPage() {
        return page;
    }
}
