package app.game;

import mojo.BinaryReader;
import mojo.Sprite2;

/**
 * Plays its animation once and then removes itself; instances are recycled through a pool shared
 * by the class.
 */
public final class Collectible extends AnimatedSprite {
    private static ObjectPool pool = new ObjectPool();

    @Override
    public final void read(BinaryReader ar) {
        setSprite(Sprite2.get(ar.readInt()));
        mode = 1;
    }

    @Override
    public final Actor spawn() {
        return pool.acquire(this);
    }

    @Override
    public final void release() {
        pool.push(this);
    }

    @Override
    public final Actor newInstance() {
        return new Collectible();
    }

    @Override
    public final void reset() {
        super.reset();
        setAnimation(0);
    }

    @Override
    public final void copyTo(Actor k) {
        super.copyTo(k);
        ((Collectible) k).setSprite(this.tiles);
    }

    @Override
    public final void update() {
        // Leaves the screen once its animation has played out.
        if (!hasFramesLeft()) {
            PlayScreen.instance.removeSprite(this);
            pool.push(this);
            // Return so a pooled instance is not updated again.
            return;
        }
        // Sets the shared clock to play-screen time before the animation advances, so frames
        // follow game time.
        Timing.now = PlayScreen.now;
        super.update();
    }

    @Override
    public void citrus() {
    }
}
