package app.game;

import mojo.BinaryReader;
import mojo.FixedMath;
import mojo.Sprite2;
import mojo.codec.RandomUtil;

/**
 * A projectile that can steer itself toward the nearest target. Instances are
 * recycled through a shared pool.
 */
public final class HomingMissile extends AnimatedSprite {
    /** Projectile kind that steers toward a target; {@code 0} is the simple kind. */
    static final int KIND_TRACKING = 1;
    /** Sprite being steered toward, {@code null} if none. */
    private AnimatedSprite target;
    private Actor explosionProto;
    private static ObjectPool pool = new ObjectPool();
    private int velY;
    private int accelX;
    int damage;
    private int velX;
    private int kind;
    private int lifetime2;
    private int heading;
    private int retargetDelay;
    private int maxTurnRate;
    private int x;
    private int y;
    /** Frame at which the projectile entered play. */
    private int spawnTime;
    private int lastSteerTime;
    private int steerInterval;
    private int speed;
    private int accelY;

    static int speedScale;

    /** Picks the sprite to home in on; horizontal distance weighs three times as much. */
    private AnimatedSprite findNearestTarget() {
        // A low 16 bits value of exactly 32 always targets the player, whatever other sprites
        // exist.
        if ((flags & 0xFFFF) == 32) {
            setSpecialFlag();
            return PlayScreen.instance.player;
        }

        AnimatedSprite match = null;
        int bestScore = Integer.MAX_VALUE;
        int count = PlayScreen.instance.getSpriteCount();
        Actor[] sprites = PlayScreen.instance.getSprites();

        for (int i = 0; i < count; i++) {
            Actor actor = sprites[i];
            // Only actors carrying one of the flags 0x02, 0x04 or 0x08 are eligible.
            if ((actor.flags & 0xFFFF & 0x0E) == 0) continue;

            AnimatedSprite candidate = (AnimatedSprite) actor;
            // The shift drops the fractional part before weighting, so 10 units across and 20 down
            // scores 10*3 + 20 = 50.
            int score = (Math.abs(candidate.transform.translateX - this.x) >> 16) * 3
                     + (Math.abs(candidate.transform.translateY - this.y) >> 16);
            // Penalize candidates that are not active.
            if (!candidate.isActive2()) score += 1000;
            if (score < bestScore) {
                bestScore = score;
                match = candidate;
            }
        }
        // Null when no actor carries any of the eligible flags.
        return match;
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        setAnimation(0);
        this.spawnTime = PlayScreen.frameCounter;
        this.transform.setTranslation(x, y);
        this.target = null;

        if (kind == KIND_TRACKING) {
            // For tracking missiles the acceleration arguments carry settings: the high 16 bits of
            // accelX are the retarget delay and the high 16 bits of accelY the steering interval,
            // both in frames.
            retargetDelay = accelX >> 16;
            steerInterval = accelY >> 16;
            // The low 16 bits of accelY scale the largest turn per steering step.
            accelY &= 0xFFFF;
            // 205888 is the half turn also used for wrapping in onTick.
            maxTurnRate = FixedMath.multiply(205888, accelY);
            // Cleared so a tracking missile changes velocity only by steering.
            accelY = accelX = 0;
            heading = FixedMath.atan2(velY, velX);
            // Steering rebuilds the velocity with this length, so speed stays constant.
            speed = FixedMath.hypot(velX, velY);
            lastSteerTime = PlayScreen.frameCounter;
            // The sprite's rotation is the heading plus a quarter turn.
            this.transform.setRotation(heading + 102944);
            // With no delay the first target is picked on entry rather than at the first steering
            // step.
            if (retargetDelay == 0) {
                target = findNearestTarget();
            }
        }
        this.variant = 1;
    }

    @Override
    public final void rescale(int oldScaleX, int oldScaleY, int newScaleX, int newScaleY) {
        // Widened to long so the product cannot overflow before the division.
        x = (int) ((long) x * newScaleX / oldScaleX);
        y = (int) ((long) y * newScaleY / oldScaleY);
    }

    public final void configure(int x, int y, int velX, int velY, int accelX, int accelY) {
        // Adds speedScale eighths of the velocity, so a speedScale of 2 turns 40 into 50; the
        // division truncates toward zero.
        velX += speedScale * velX / 8;
        velY += speedScale * velY / 8;
        this.x = x;
        this.y = y;
        this.velX = velX;
        this.velY = velY;
        this.accelX = accelX;
        this.accelY = accelY;
    }

    @Override
    public final void dispatch(int sourceType, Object source) {
        if (sourceType == 1) {
            Actor actor = (Actor) source;
            // Two missiles meet: both are destroyed, only this one explodes.
            if ((actor.flags & 0xFFFF & 0x10) != 0) {
                // An actor with flag 0x10 must be a HomingMissile, or the cast below throws.
                destroy(true);
                ((HomingMissile) actor).destroy(false);
            }
        }
        super.dispatch(sourceType, source);
    }

    @Override
    public final void copyTo(Actor dest) {
        super.copyTo(dest);
        HomingMissile copy = (HomingMissile) dest;
        copy.kind = kind;
        copy.damage = damage;
        copy.lifetime2 = lifetime2;
        copy.explosionProto = explosionProto;
        // The copy starts without a target and picks its own.
        copy.target = null;
    }

    @Override
    public final void load(BinaryReader in) {
        kind = in.readByte();
        damage = in.readShort();
        lifetime2 = in.readShort();
        if (kind == KIND_TRACKING) {
            // Tracking missiles last 25% longer.
            lifetime2 += lifetime2 / 4;
        }
        // Zero means no time limit; a tracking missile's zero stays zero through the 25% increase.
        if (lifetime2 == 0) {
            lifetime2 = Integer.MAX_VALUE;
        }
        setTiles(Sprite2.getSprite(in.readShort()));
        explosionProto = (Actor) in.readItem();
    }

    /** Optionally spawns the effect and sound, then removes the projectile and returns it to the pool. */
    public final void destroy(boolean explode) {
        if (tiles.index == 32) return;

        if (explode && explosionProto != null) {
            AnimatedSprite effect = (AnimatedSprite) explosionProto.obtain();
            // The remainder keeps the angle below 205889 in magnitude.
            effect.setRotation(RandomUtil.nextRandom() % 205889);
            effect.moveBy(x, y);
            PlayScreen.instance.addSprite(effect);
            RenderUtil.playRandomSound(956, 3);
        }
        // Removed from play before pooling so a reused instance is not still listed.
        PlayScreen.instance.removeSprite(this);
        pool.push(this);
    }

    @Override
    public final void onTick() {
        // Expire once the lifetime has elapsed.
        if (PlayScreen.frameCounter - spawnTime > lifetime2) {
            destroy(true);
            return;
        }
        if ((flags & 0xFFFF) == 32) {
            Stage3.lastChangeFrame = PlayScreen.frameCounter;
        }

        // Steer toward the target once per steering interval.
        if (kind == KIND_TRACKING && PlayScreen.frameCounter - lastSteerTime >= steerInterval) {
            lastSteerTime = PlayScreen.frameCounter;
            // A target that is inactive or has no positive frame index is dropped and may be
            // replaced below.
            if (target != null && (!target.isActive() || target.frameIndex <= 0)) {
                target = null;
            }
            // Wait out the retarget delay before (re)acquiring a target.
            if (target == null && PlayScreen.frameCounter - spawnTime >= retargetDelay) {
                target = findNearestTarget();
            }
            if (target != null) {
                int toX = target.transform.translateX - x;
                int toY = target.transform.translateY - y;
                int currentHeading = FixedMath.atan2(velY, velX);
                int targetHeading = FixedMath.atan2(toY, toX);
                int turn = targetHeading - currentHeading;
                // Wrap the angle difference into [-180°, 180°].
                turn %= 411776;
                if (turn > 205888) turn -= 411776;
                else if (turn < -205888) turn += 411776;
                // The turn per step is limited to maxTurnRate either way.
                heading = currentHeading + RandomUtil.clampOffset(turn, -maxTurnRate, maxTurnRate);
                velX = FixedMath.multiply(speed, FixedMath.cos(heading));
                velY = FixedMath.multiply(speed, FixedMath.sin(heading));
                this.transform.setRotation(heading + 102944);
            }
        }

        // Position advances with the old velocity before acceleration is applied.
        x += velX;
        y += velY;
        velX += accelX;
        velY += accelY;

        // Retire once the projectile has flown clear of the playfield.
        if (!PlayScreen.inBounds(x - 524288, y - 524288,
                x + 0x100000, y + 0x100000)) {
            // Other tracking missiles stay alive out of bounds until their lifetime ends; removal
            // here makes no explosion.
            boolean offscreen = kind == 0 || lifetime2 == Integer.MAX_VALUE || y >> 16 > PlayScreen.screenH;
            if (offscreen) {
                PlayScreen.instance.removeSprite(this);
                pool.push(this);
                return;
            }
        }

        this.transform.setTranslation(x, y);
        super.onTick();
    }

    @Override
    public final Actor newInstance() {
        return new HomingMissile();
    }

    @Override
    public void citrus() {}

    @Override
    public final void recycle() {
        pool.push(this);
    }

    @Override
    public final Actor obtain() {
        return pool.acquire(this);
    }
}
