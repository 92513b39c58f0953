/*
 * Handles a group actor that carries child enemies along two curves and then falls away. onEnter
 * maps the spawn point from a 480 by 320 reference to the screen, starts pathA and takes one
 * pooled Enemy2 per template, pointing each back at this wave. State 0 follows pathA, and state 1
 * follows pathB from where pathA ended, restarting pathB each time it ends. In state 1, the time
 * and node pairs in offsets retarget the children. countdown moves the wave to state 2 once
 * remaining reaches zero; the wave then falls and spins until it is below the screen, is removed
 * and recycled, and onDraw draws it only then.
 */
package app.game;

import mojo.BinaryReader;
import mojo.FixedMath;
import mojo.Sprite2;
import mojo.geom.Affine2Fixed;
import mojo.geom.Curve;

public final class Wave extends Actor {
    // Temporary variable for path functions.
    private static final int[] tmp = new int[2];
    private int startY;
    private Curve path;
    private int startTick;
    private int elapsed;
    private int offscreenLimit;
    private int remaining;
    private Enemy2[] children;
    int currentX;
    int currentY;
    private int pathIndex;
    private int spawnX;
    private int spawnY;
    private Curve pathA;
    private Curve pathB;
    private int speed;
    private Sprite2 anim;
    private Enemy2[] childTemplates;
    private int[] offsets;
    private int state;
    private int pathTime;
    private int baseTime;
    private Affine2Fixed trail = new Affine2Fixed();

    /**
     * The curve's output is added to the position held when the path starts; baseTime keeps the x
     * origin and startY the y origin.
     */
    private void setPath(Curve curve) {
        pathTime = 0;
        int baseX = currentX;
        baseTime = baseX;
        int startYPos = currentY;
        startY = startYPos;
        path = curve;
    }

    private boolean advancePath() {
        int time = pathTime;
        this.path.evaluate(time, tmp);
        int newX = baseTime + tmp[0];
        currentX = newX;
        int newY = startY + tmp[1];
        currentY = newY;
        // Each call advances by 0x21, so a curve whose last is 0x420 reports completion on the
        // 32nd call.
        pathTime = pathTime + 0x21;
        int last = path.last;
        return pathTime >= last;
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        state = 0;
        currentX = (spawnX * PlayScreen.screenW) / 0x1e0;
        currentX <<= 16;
        currentY = (spawnY * PlayScreen.screenH) / 0x140;
        currentY <<= 16;
        setPath(pathA);
        // Applying the first curve step at once puts the wave on its path before the first tick.
        advancePath();
        remaining = speed;
        // The array is allocated once and reused when the pooled wave enters again.
        if (children == null) {
            children = new Enemy2[childTemplates.length];
        }
        for (int i = 0; i < childTemplates.length; i++) {
            Enemy2 child = (Enemy2) Enemy2.pool.acquire(childTemplates[i]);
            child.body = this;
            PlayScreen.instance.addSprite(child);
            children[i] = child;
        }
    }

    @Override
    public final void load(BinaryReader reader) {
        spawnX = reader.readShort();
        spawnY = reader.readShort();
        pathA = (Curve) reader.readItem();
        pathB = (Curve) reader.readItem();
        speed = reader.readShort();
        int spriteId = reader.readShort();
        anim = Sprite2.getSprite(spriteId);
        int childCount = reader.readShort();
        childTemplates = new Enemy2[childCount];
        for (int i = 0; i < childCount; i++) {
            Enemy2 child = (Enemy2) reader.readItem();
            childTemplates[i] = child;
        }
        offsets = reader.readIntArray();
    }

    @Override
    public final void onTick() {
        Stage3.lastChangeFrame = PlayScreen.frameCounter;
        switch (state) {
            case 0 :
                if (advancePath()) {
                    state = 1;
                    break;
                }
                return;
            case 1 :
                // offsets holds pairs of time and node index, and at most one pair is consumed per
                // tick; its length must be even, since pathIndex + 1 is read.
                if (offsets.length != 0 && pathIndex < offsets.length) {
                    int offset = offsets[pathIndex];
                    if (offset <= pathTime) {
                        int offsetIndex = offsets[pathIndex + 1];
                        pathIndex += 2;
                        for (int i = 0; i < childTemplates.length; i++) {
                            Enemy2 child = children[i];
                            // Children already at that node, or whose pathNodes are too short for
                            // it, are left alone.
                            if (child.targetIndex != offsetIndex && offsetIndex < child.pathNodes.length) {
                                child.targetIndex = offsetIndex;
                                PathPoint node = child.pathNodes[offsetIndex];
                                child.cooldown = node.pointX;
                                child.triggerChance = node.pointY;
                                child.lastTick = PlayScreen.frameCounter - child.tickOffset;
                            }
                        }
                    }
                }
                if (advancePath()) {
                    break;
                }
                return;
            case 2 :
                int stepY = PlayScreen.frameCounter - startTick;
                // The fall is quadratic in ticks: after 10 ticks it is 100 * 0x1999 / 2 = 327650,
                // about 5 pixels in 16.16.
                currentY = startY + ((stepY * 0x1999 * stepY) / 2);
                elapsed += 0x1657;
                trail.setRotation(elapsed);
                trail.setTranslation(currentX, currentY);
                if ((currentY >> 16) > (PlayScreen.screenH + offscreenLimit)) {
                    PlayScreen.instance.removeSprite(this);
                    PlayScreen.currentTask.unregister(this);
                    recycle();
                }
                return;
            default :
                return;
        }
        // This is reached only by the breaks from states 0 and 1, so pathB restarts from the
        // current point and offsets replay from the first pair.
        pathIndex = 0;
        setPath(pathB);
    }

    @Override
    public final void onDraw() {
        if (state == 2) {
            anim.currentFrame = 0;
            anim.draw(trail);
        }
    }

    @Override
    public void citrus() {
    }

    /**
     * remaining starts at speed on each onEnter; only the call that reaches exactly zero releases
     * the children and starts the fall.
     */
    final void countdown() {
        remaining--;
        if (remaining != 0) {
            return;
        }
        for (int i = 0; i < children.length; i++) {
            Enemy2 child = children[i];
            child.die();
            PlayScreen.instance.removeSprite(child);
            Enemy2.pool.push(child);
        }
        state = 2;
        baseTime = currentX;
        startY = currentY;
        startTick = PlayScreen.frameCounter;
        elapsed = 0;
        Sprite2 sprdat = anim;
        anim.currentFrame = 0;
        int width = sprdat.maxX - anim.minX;
        int height = (sprdat.maxY - sprdat.minY);
        width >>= 17;
        height >>= 17;
        // Shifting by 17 turns the 16.16 sizes into half-sizes in pixels, so the limit is the
        // half-diagonal: a 64 by 48 sprite gives 32, 24 and a limit of 40, enough for it to leave
        // the screen fully before removal.
        offscreenLimit = FixedMath.sqrt((width * width) + (height * height));
    }
}
