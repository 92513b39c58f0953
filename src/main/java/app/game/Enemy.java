/*
 * A pooled enemy that drifts by (dx, dy) and spins by angularSpeed each tick, with its sprite
 * transform synced to x, y and angle. load and copyTo give a template its stats, and onEnter
 * resets state, flash and transform before the first tick. dispatch takes projectile hits: each
 * hit subtracts damage, and a kill may drop a pickup and adds score, multiplier and a kill count.
 * destroy then switches to the dying state, where onTick waits for the death animation to finish
 * before removing and pooling the enemy. An enemy also leaves once it has been on screen and then
 * moves off it.
 */
package app.game;

import mojo.BinaryReader;
import mojo.Sprite2;
import mojo.codec.RandomUtil;

public final class Enemy extends AnimatedSprite {
    private static ObjectPool pool = new ObjectPool();
    /**
     * Turns true on the first tick the enemy is on screen, so an enemy spawned off screen is not
     * removed before it has entered.
     */
    boolean armed;
    int dx;
    int dy;
    int x;
    int y;
    int speedPercent;
    private int health;
    int angularSpeed;
    int angle;
    private int state;
    int score;
    /**
     * Read in load and shared by copies; destroy obtains a fresh actor from it at each death.
     */
    private Actor explosionTemplate;
    private int flashTimer;
    short dropChance;

    @Override
    public final void onEnter() {
        super.onEnter();
        setFlags(8, 16);
        this.state = 0;
        setAnimation(0);
        // Places the transform at the spawn point before the first tick, so the first render does
        // not use a stale pooled position.
        transform.setTranslation(this.x, this.y);
        this.flashTimer = 0;
    }

    @Override
    public final void onTick() {
        Stage3.lastChangeFrame = PlayScreen.frameCounter;
        this.x += this.dx;
        this.y += this.dy;
        this.angle += this.angularSpeed;
        transform.setRotation(this.angle);
        transform.setTranslation(this.x, this.y);
        boolean onScreen;
        // State 0: moving, removed after it has been on screen and left it; state 1: dying.
        switch (this.state) {
            case 0:
                onScreen = isOnScreen(this.x, this.y);
                if (this.armed && !onScreen) {
                    PlayScreen.instance.removeSprite(this);
                    pool.push(this);
                    return;
                }
                // Once set, armed stays true for the rest of this use; only the check above can
                // end the enemy in state 0.
                this.armed = onScreen | this.armed;
                break;
            case 1:
                if (!hasFramesLeft()) {
                    PlayScreen.instance.removeSprite(this);
                    pool.push(this);
                    return;
                }
                break;
        }
        super.onTick();
    }

    @Override
    public final void dispatch(int event, Object payload) {
        // Set false only when this hit leaves health at zero or below, so projectile.destroy
        // learns whether the enemy outlived the hit.
        boolean survived = true;
        if (event == 1) {
            Projectile pulse;
            Actor actor = (Actor) payload;
            // Hit by a projectile.
            if ((actor.flags & 65535 & 16) != 0) {
                HomingMissile projectile = (HomingMissile) actor;
                this.health -= projectile.damage;
                if (this.health <= 0) {
                    // The drop is rolled once per kill with dropChance, and the pickup is obtained
                    // from node pool slot 5 and placed at the enemy's position.
                    if (RandomUtil.chance(this.dropChance)) {
                        pulse = (Projectile) ((Actor) mojo.Element.nodePool[5]).obtain();
                        pulse.setPosition(this.x, this.y);
                        PlayScreen.instance.addSprite(pulse);
                    }
                    PlayScreen.enemyKills++;
                    PlayScreen.instance.addMultiplier(1);
                    PlayScreen.instance.addScore(this.score);
                    destroy();
                } else {
                    // A surviving hit makes onDraw use draw() for the next 3 renders.
                    this.flashTimer = 3;
                }
                // Health is not changed between the two checks, so this matches the kill branch
                // above, including an overkill to a negative value.
                if (this.health <= 0) {
                    survived = false;
                }
                projectile.destroy(survived);
            }
        }
        super.dispatch(event, payload);
    }

    @Override
    public final Actor obtain() {
        return pool.acquire(this);
    }

    @Override
    public final void recycle() {
        pool.push(this);
    }

    @Override
    public final Actor newInstance() {
        return new Enemy();
    }

    /**
     * The read order must match the stream: sprite id, variant, speedPercent, health, score,
     * explosion template.
     */
    @Override
    public final void load(BinaryReader ar) {
        Sprite2 sprite = Sprite2.getSprite(ar.readInt());
        this.variant = ar.readShort();
        this.speedPercent = ar.readInt();
        this.health = ar.readInt();
        this.score = ar.readInt();
        this.explosionTemplate = (Actor) ar.readItem();
        setTiles(sprite);
    }

    @Override
    public final void copyTo(Actor target) {
        super.copyTo(target);
        // Only stats from load are copied; position, velocity, spin, armed and dropChance are left
        // for the spawner to set.
        Enemy copy = (Enemy) target;
        copy.speedPercent = this.speedPercent;
        copy.health = this.health;
        copy.score = this.score;
        copy.explosionTemplate = this.explosionTemplate;
    }

    @Override
    public final void onDraw() {
        int i = this.flashTimer;
        if (i > 0) {
            i--;
            this.flashTimer = i;
            draw();
            return;
        }
        super.onDraw();
    }

    public final void destroy() {
        // Guarded by state, so a second destroy while dying does nothing and spawns no second
        // explosion.
        if (this.state != 1) {
            // Clearing score and flags first stops the dying enemy from taking or scoring further
            // hits.
            this.score = 0;
            setFlags(0, 0);
            AnimatedSprite explosion = (AnimatedSprite) this.explosionTemplate.obtain();
            explosion.moveBy(this.x, this.y);
            PlayScreen.instance.addSprite(explosion);
            this.state = 1;
            RenderUtil.playRandomSound(943, 6);
            // The death animation is used only when frameData has more than three entries, for
            // example six gives 6 / 3 = 2; otherwise the enemy is removed and pooled at once.
            if (this.tiles.frameData.length / 3 > 1) {
                setAnimation(1);
            } else {
                PlayScreen.instance.removeSprite(this);
                pool.push(this);
            }
        }
    }

    @Override
    public final void rescale(int oldW, int oldH, int newW, int newH) {
        // Scales the position with the screen size in long arithmetic to avoid int overflow; x =
        // 100 from 320 to 640 wide gives 100 * 640 / 320 = 200. oldW and oldH must not be zero.
        this.x = (int) ((long) this.x * newW / oldW);
        this.y = (int) ((long) this.y * newH / oldH);
    }

    @Override
    public void citrus() {
    }
}
