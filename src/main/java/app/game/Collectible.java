/*
 * A pooled animated pickup. load reads only a sprite id, and each copy shares the source's tiles.
 * onEnter restarts animation 0, and onTick keeps stamping Stage3.lastChangeFrame each frame until
 * the animation ends. It then takes itself off PlayScreen and back into the static pool.
 */
package app.game;

import mojo.BinaryReader;
import mojo.Sprite2;

public final class Collectible extends AnimatedSprite {
    private static ObjectPool pool = new ObjectPool();

    @Override
    public final void load(BinaryReader ar) {
        setTiles(Sprite2.getSprite(ar.readInt()));
        variant = 1;
    }

    @Override
    public final Actor obtain() {
        // Every Collectible is drawn from and returned to this one static pool; a reused instance
        // only gets its animation reset in onEnter.
        return pool.acquire(this);
    }

    @Override
    public final void recycle() {
        pool.push(this);
    }

    @Override
    public final Actor newInstance() {
        return new Collectible();
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        setAnimation(0);
    }

    @Override
    public final void copyTo(Actor target) {
        super.copyTo(target);
        ((Collectible) target).setTiles(this.tiles);
    }

    @Override
    public final void onTick() {
        // Leaves the screen once its animation has played out.
        if (!hasFramesLeft()) {
            PlayScreen.instance.removeSprite(this);
            pool.push(this);
            return;
        }
        Stage3.lastChangeFrame = PlayScreen.frameCounter;
        super.onTick();
    }

    @Override
    public void citrus() {
    }
}
