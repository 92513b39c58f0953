/*
 * Marks which texture cells of the shared sprite model are in use by walking a tree of containers.
 * load reads the child containers and sprite ids from the stream. render fetches the sprite model
 * on its first call and sizes a flag array to its cell count. It then has markVisible recurse into
 * every child before marking the textures of its own sprites, and hands the flags to the model as
 * its active mask.
 */
package app.game;

import mojo.BinaryReader;
import mojo.Model;
import mojo.Sprite2;

/**
 * A tree of sprites whose textures are marked as in use.
 */
public final class Container extends Actor {

    private Container[] children;
    private short[] objectIds;

    private Model bounds;
    private boolean[] visited;

    private void markVisible(boolean[] frames) {
        for (int i = 0; i < children.length; i++) {
            Container comp = children[i];
            comp.markVisible(frames);
        }
        for (int i = 0; i < objectIds.length; i++) {
            short objectId = objectIds[i];
            Sprite2 sprite = Sprite2.getSprite(objectId);
            sprite.markUsedTextures(frames);
        }
    }

    public final void render() {
        if (bounds == null) {
            bounds = Sprite2.getSpriteModel();
            // The flag array is created once and reused on later calls; render never clears it
            // itself.
            visited = new boolean[bounds.subIndices.length];
        }

        markVisible(visited);
        bounds.setActiveMask(visited);
    }

    @Override
    public final void load(BinaryReader stream) {
        // Children are read as stream items and cast, so each one must be a Container or the cast
        // throws.
        int totalStaticComps = stream.readShort();
        children = new Container[totalStaticComps];
        
        for (int i = 0; i < totalStaticComps; i++) {
            children[i] = (Container)stream.readItem();
        }

        objectIds = stream.readShortArray();
    }

    @Override
    public void citrus() {}
}
