/*
 * Holds the state of a particle layer. initTransform scales the sprite so it spans the screen plus
 * two in each axis in 16.16 fixed point, then offsets it by -65536 (-1.0). setParticle stores a
 * random x and y within plus or minus the spread, together with a frame, for one of 30 particles.
 */
package app.game;

import mojo.Sprite;
import mojo.Sprite2;
import mojo.codec.RandomUtil;
import mojo.geom.Affine2Fixed;
import mojo.geom.FixedMatrix4;
import mojo.geom.Vec4;

public final class Particles {

    int screenW;
    int screenH;

    int lifetime;
    int spreadY;
    int spreadX;

    Sprite2 shapes;

    Sprite sprite;

    boolean active = true;

    /**
     * Thirty particles of three ints each (x, y, frame), starting at index id*3.
     */
    final int[] particles = new int[30 * 3];

    FixedMatrix4 layerA = new FixedMatrix4();
    Affine2Fixed layerB = new Affine2Fixed();
    Vec4 layerC = new Vec4();

    Affine2Fixed transform = new Affine2Fixed();

    final void initTransform() {
        this.screenW = Game.screenWidth;
        this.screenH = Game.screenHeight;

        // Example: a 480-wide screen and a 241-wide sprite give (482 << 16) / 241 = 2 << 16, a
        // scale of 2.0.
        int scaleX = ((this.screenW + 2) << 16) / this.sprite.getWidth();
        int scaleY = ((this.screenH + 2) << 16) / this.sprite.getHeight();

        this.transform.setScale(scaleX, scaleY);
        this.transform.setTranslation(-65536, -65536);
    }

    final void setParticle(int id, int frame) {
        int vector = id * 3;
        int minX = -this.spreadX;
        int maxX = this.spreadX;

        int minY = -this.spreadY;
        int maxY = this.spreadY;

        // Offsets fall within plus or minus spreadX and spreadY, within the bounds nextInRange
        // applies.
        int particleX = RandomUtil.nextInRange(minX, maxX);
        int particleY = RandomUtil.nextInRange(minY, maxY);

        int[] particles = this.particles;

        particles[vector + 0] = particleX;
        particles[vector + 1] = particleY;
        particles[vector + 2] = frame;
    }
    
    public void citrus() {}

}
