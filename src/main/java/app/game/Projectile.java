/*
 * Handles a pooled moving sprite whose position x and y is in the same 16.16 units as its
 * transform. load reads its definition, and onEnter places it at x, y. Each onTick adds capped
 * downward acceleration, moves and spins it, and sends it back to the shared static pool once it
 * leaves PlayScreen's bounds. obtain and recycle also go through that pool.
 */
package app.game;

import mojo.BinaryReader;
import mojo.Sprite2;
import mojo.Strings;

public final class Projectile extends AnimatedSprite {
    static ObjectPool pool = new ObjectPool();

    int effect;
    String name;
    short[] costs;
    Actor owner;
    int x;
    int y;
    private int speed;
    private int velocityX;
    private int velocityY;
    private int age;

    @Override
    public final void onEnter() {
        super.onEnter();
        setFlags(64, 0);
        setAnimation(0);
        transform.setTranslation(x, y);
    }

    /**
     * Zeroing the velocity makes the projectile start at rest at the new point.
     */
    public final void setPosition(int px, int py) {
        this.x = px;
        this.y = py;
        velocityX = 0;
        velocityY = 0;
    }

    @Override
    public final void rescale(int oldWidth, int oldHeight, int newWidth, int newHeight) {
        // The long product keeps x * newWidth from overflowing, e.g. x 0x1000000 times 800 exceeds
        // the int range. oldWidth and oldHeight must be non-zero.
        this.x = (int) (((long) this.x * newWidth) / oldWidth);
        this.y = (int) (((long) this.y * newHeight) / oldHeight);
    }

    @Override
    public final void copyTo(Actor dst) {
        super.copyTo(dst);
        Projectile entity = (Projectile) dst;
        entity.effect = effect;
        entity.name = name;
        // costs is shared with the copy, not duplicated.
        entity.costs = costs;
        entity.speed = speed;
        entity.owner = owner;
        entity.x = x;
        entity.y = y;
        entity.velocityX = velocityX;
        entity.velocityY = velocityY;
        entity.age = age;
    }

    @Override
    public final void load(BinaryReader reader) {
        effect = reader.readUnsignedByte();
        name = Strings.localize(reader.readAscii());
        costs = reader.readShortArray();
        int spriteIndex = reader.readShort();
        Sprite2 spriteData = Sprite2.getSprite(spriteIndex);
        speed = reader.readShort();
        owner = (Actor) reader.readItem();
        setTiles(spriteData);
    }

    @Override
    public final void onTick() {
        Stage3.lastChangeFrame = PlayScreen.frameCounter;
        final int rise = 0x1000, lift = 0x60000, drag = 0xd67;
        // Fall due to gravity
        velocityY = Math.min(velocityY + rise, lift);
        x += velocityX;
        y += velocityY;
        age += drag;
        // Remove from game if off screen.
        int px = x;
        int py = y;
        if (!PlayScreen.inBounds(px - 0x3c0000, py - 0x3c0000, px + 0x780000, py + 0x780000)) {
            PlayScreen.instance.removeSprite(this);
            // The early return skips the transform update and super.onTick for a projectile that
            // has just been pooled.
            pool.push(this);
            return;
        }
        transform.setRotation(age);
        transform.setTranslation(x, y);
        super.onTick();
    }

    @Override
    public final Actor newInstance() {
        return new Projectile();
    }

    @Override
    public void citrus() {
    }

    @Override
    public final void recycle() {
        pool.push(this);
    }

    @Override
    public final Actor obtain() {
        return pool.acquire(this);
    }
}
