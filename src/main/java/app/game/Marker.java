/*
 * Gives a sprite hit points that it loses when a homing missile or an enemy touches it, and takes
 * it off the play screen once they reach zero. dispatch handles each touch and calls takeDamage,
 * which sets state, and onDraw counts state down to show the hit. onTick rotates the sprite along
 * the curve fetched in onEnter and draws it above posX and posY. Stage creates it, sets its health
 * and copies its own view position into posX and posY on every tick.
 */
package app.game;

import mojo.Element;
import mojo.Sprite2;
import mojo.geom.Curve;

public final class Marker extends AnimatedSprite {
    /**
     * Position in 16.16 fixed point. onEnter and onTick both read it.
     */
    int posX;
    int posY;
    int health;
    int state;
    private int frameIndex2;
    private Curve animation;

    /**
     * The sprite is removed at zero or below, so an overkill also removes it: health 30 hit for 50
     * gives -20.
     */
    private void takeDamage(int amount) {
        health -= amount;
        RenderUtil.playSoundIfEnabled(100);
        if (health <= 0) {
            PlayScreen.instance.removeSprite(this);
        } else {
            // Makes onDraw draw the hit flash for three frames.
            state = 3;
        }
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        setTiles(Sprite2.getSprite(37));
        setFlags(1, 40);
        setAnimation(0);
        transform.setTranslation(posX, posY);
        animation = (Curve) Element.nodePool[920];
    }

    @Override
    public final void dispatch(int event, Object payload) {
        if (event == 1) {
            Actor actor = (Actor)payload;
            // Only the low 16 flag bits are tested. The missile bit is checked first, so an actor
            // with both bits is handled as a missile.
            int flags = actor.flags & '\uffff';
            if ((flags & 0x20) != 0) {
                HomingMissile missile = (HomingMissile)actor;
                takeDamage(missile.damage);
                missile.destroy(true);
            } else if ((flags & 8) != 0) {
                Enemy enemy = (Enemy)actor;
                takeDamage(enemy.score);
                enemy.destroy();
            }
        }
        super.dispatch(event, payload);
    }

    @Override
    public final void onTick() {
        // frameIndex2 keeps counting. The modulo wraps it, so with last 40 the 41st tick samples
        // frame 1.
        int[] keyframe = animation.sample(frameIndex2++ % animation.last);
        transform.setRotation(keyframe[0]);
        // The sprite is placed 100 pixels above posY while posY itself stays unchanged, so Stage
        // can keep overwriting it.
        transform.setTranslation(posX, posY - 100 * 65536);
        super.onTick();
    }

    @Override
    public final void onDraw() {
        // A nonzero state draws with the plain draw() in place of super.onDraw, one frame per unit
        // of state.
        int remaining = state;
        if (remaining > 0) {
            state = remaining - 1;
            draw();
        } else {
            super.onDraw();
        }
    }

    @Override
    public void citrus() {}
}
