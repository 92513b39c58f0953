/*
 * Picks one of four shader programs from whether a texture is bound and whether the vertex buffer
 * type reports a positive component 1. The switch is deferred: setters only raise bit 0x100000,
 * and applyDirtyState later binds the program, uploads the model-view matrix and hands the rest to
 * GraphicsState. prepare must run before drawing so the table is filled.
 */
package mojo;

public final class BasicRenderer extends GraphicsState {

    private boolean flipped;
    private final ShaderProgram[] shaders = new ShaderProgram[4];

    @Override
    public final void prepare() {
        ShaderProgram.loadPrograms();
        this.shaders[0] = ShaderProgram.findProgram("basic_p");
        this.shaders[1] = ShaderProgram.findProgram("basic_pc");
        this.shaders[2] = ShaderProgram.findProgram("basic_pt");
        this.shaders[3] = ShaderProgram.findProgram("basic_pct");
        this.dirtyFlags |= 0x100000;
    }

    @Override
    protected final void applyDirtyState(int flags) {
        if ((0x100000 & flags) != 0) {
            // Bit 0 of the table index comes from flipped and bit 1 from a bound texture, so
            // flipped with a texture gives index 3.
            int flipBit = this.flipped ? 1 : 0;
            int index = texture != null ? flipBit | 2 : flipBit;
            ShaderProgram next = this.shaders[index];
            if (this.shader != next) {
                if (this.shader != null) {
                    this.shader.disableAttribArrays();
                }
                next.useProgram();
                this.shader = next;
            }
            // Whenever selection runs, the incoming flags are replaced by a fixed mask, a wider
            // one with an index buffer, and both include bit 8 so the matrix is uploaded.
            flags = 2097167;
            if (this.indexBuffer != null) {
                flags = 6291471;
            }
        }
        if ((flags & 8) != 0) {
            this.shader.setUniformMatrix(3, this.modelView);
        }
        super.applyDirtyState(flags);
    }

    @Override
    public final void setTexture(Texture texture) {
        if (BasicRenderer.texture == texture) {
            return;
        }
        // Only a change between null and non-null reselects the program; swapping one texture for
        // another just sets bit 4.
        if (BasicRenderer.texture == null || texture == null) {
            this.dirtyFlags |= 0x100000;
        }
        this.dirtyFlags |= 4;
        BasicRenderer.texture = texture;
    }

    @Override
    public final void setVertexBuffer(VertexBuffer buffer, int offset) {
        int type = buffer.type;
        boolean flag = true;
        if (VertexBuffer.getComponent(type, 1) <= 0) {
            flag = false;
        }
        if (this.flipped != flag) {
            this.flipped = flag;
            this.dirtyFlags |= 0x100000;
        }
        super.setVertexBuffer(buffer, offset);
    }

    @Override
    public final void begin() {
        // Clearing shader forces the next apply to call useProgram even when the same program is
        // picked.
        this.shader = null;
        this.dirtyFlags |= 0x100000;
    }

    @Override
    public void citrus() {
    }
}
