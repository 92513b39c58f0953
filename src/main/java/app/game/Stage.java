/*
 * Moves the player sprite in 16.16 fixed point through phases: 0 after initState, 1 for steering
 * and firing, 3 while the losing animation plays, and 4 for the escape run. dispatch turns
 * collisions into pickups or time loss, and applyEffect changes speed, lives, cash, the shield
 * Marker or the current route. load must run before reset or onEnter, because it builds routes,
 * routeProgress and the shield. onTick spawns missiles from currentRoute only while countingDown
 * is set, so reset or another route selection must have chosen a route first.
 */
package app.game;

import mojo.BinaryReader;
import mojo.DrawHelper;
import mojo.Element;
import mojo.FixedMath;
import mojo.Sprite2;
import mojo.codec.RandomUtil;

/**
 * Player-side sprite holding lives, the time bar, speed and six upgrade slots; each slot walks
 * through its own list of routes, and the selected route fires homing missiles.
 */
public final class Stage extends AnimatedSprite {
    static int levelNumber;

    /**
     * Indexed by slot number in playRouteEffect to fetch that slot's Projectile from
     * Element.nodePool.
     */
    private static final int[] slotIds = {17, 16, 19, 18, 20, 21};

    int speed;
    int cash;
    int pauseTimer;
    int startTick;

    boolean countingDown;
    boolean invulnerable;
    boolean bonusActive;

    int routeIndex;
    /**
     * One value per slot from load, which onDraw uses as the sprite id of the slot's icon.
     */
    int[] routeSizes;
    /**
     * Per slot, the index of the unlocked route in routes[slot]. -1 means nothing is unlocked yet.
     */
    int[] routeProgress;

    Route currentRoute;

    int routesVisible;
    /**
     * x,y pixel pairs per slot, filled by scatterTargets. onDraw and playRouteEffect read them.
     */
    int[] routePositions;
    int lastRoute;
    /**
     * Holds the full screen width in 16.16, and onTick keeps viewX between 0 and this value.
     */
    private int screenCenterX;
    private Marker shield;
    private int mode;
    private int modeTicks;
    private FrameCursor escapeAnim;
    int startSpeed;
    int roundTime;
    Route[][] routes;
    int viewX;
    int viewY;
    int phase;
    int scrollFlags;
    int scrollX;
    int scrollLimit;
    int velocityX;
    int lives;
    int timeLeft;
    int reloads;

    /**
     * Phase 3 makes onTick wait for animation 3 to finish before it removes the sprite and reports
     * the level as lost.
     */
    private void failLevel() {
        phase = 3;
        if (shield.isActive()) {
            PlayScreen.instance.removeSprite(shield);
        }
        setAnimation(3);
        RenderUtil.stopSound(960);
    }

    /**
     * While invulnerable, consumeTime ignores hits and update flashes the sprite for 100 frames
     * counted from startTick.
     */
    private void startRound() {
        timeLeft = roundTime;
        invulnerable = true;
        startTick = PlayScreen.frameCounter;
        RenderUtil.stopSound(964);
        PlayScreen.instance.restartLevel();
    }

    /**
     * bonusActive is true only while the loop runs. The sound argument grows by 100 per kill and
     * stops at 500: 3 kills pass 300 and 7 pass 500.
     */
    private void activateBonuses() {
        bonusActive = true;
        int count = PlayScreen.instance.getSpriteCount();
        Actor[] sprites = PlayScreen.instance.getSprites();
        int destroyed = 0;
        for (int index = 0; index < count; index++) {
            Actor sprite = sprites[index];
            if (sprite instanceof Turret) {
                destroyed++;
                ((Turret) sprite).destroy();
            } else if (sprite instanceof Enemy) {
                destroyed++;
                ((Enemy) sprite).destroy();
            }
        }
        if (destroyed > 0) {
            RenderUtil.playSoundIfEnabled(Math.min(500, destroyed * 100));
        }
        bonusActive = false;
        PlayScreen.bestBombKills = Math.max(destroyed, PlayScreen.bestBombKills);
    }

    /**
     * Makes every Turret retreat and sets the deadline on every ChartTrack. Other sprites are left
     * alone.
     */
    private static void updateEnemies() {
        int count = PlayScreen.instance.getSpriteCount();
        Actor[] sprites = PlayScreen.instance.getSprites();
        for (int index = 0; index < count; index++) {
            Actor sprite = sprites[index];
            if (sprite instanceof Turret) {
                ((Turret) sprite).retreat();
            } else if (sprite instanceof ChartTrack) {
                ((ChartTrack) sprite).setDeadline();
            }
        }
    }

    /**
     * With roundTime 1000 and timeLeft 150, a 100 hit leaves 50 and flashes the sprite for three
     * frames. The next hit drops it to -50 and costs a life. While the screen mode is 2, every hit
     * costs a life. startRound refills the time and starts the invulnerable window.
     */
    private void consumeTime(int amount) {
        if (invulnerable) {
            return;
        }

        timeLeft -= amount;
        if (timeLeft > 0 && PlayScreen.instance.mode != 2) {
            RenderUtil.playSoundIfEnabled(100);
            pauseTimer = 3;
            return;
        }
        lives--;
        if (lives <= 0) {
            failLevel();
            RenderUtil.playSoundIfEnabled(500);
            return;
        }
        startRound();
        RenderUtil.playSoundIfEnabled(300);
    }

    /**
     * The new index is capped at the last route: progress -1 becomes 0, and progress 2 of three
     * routes stays 2.
     */
    private void advanceRoute(int index) {
        Route[] list = routes[index];
        int next = Math.min(routeProgress[index] + 1, list.length - 1);
        routeProgress[index] = next;
        selectRoute(index);
    }

    /**
     * An unplayed slot, progress -1, with one route still returns true.
     */
    private boolean hasNextRoute(int index) {
        Route[] list = routes[index];
        return routeProgress[index] < list.length - 1;
    }

    /**
     * The cost follows the upgrade level: effects 10..15 use slot 0..5 progress plus one, so an
     * unplayed slot gives costs[0]; effect 7 uses lives. Progress 1 with four costs picks costs[2].
     * The index is clamped to the last cost.
     */
    public final int costOf(Projectile projectile) {
        short[] costs = projectile.costs;
        int length = costs.length;
        if (length == 0) {
            return 0;
        }
        if (costs.length == 1) {
            return costs[0];
        }
        // Effects not listed keep index 0, so they always cost costs[0].
        int type = projectile.effect;
        int index = 0;
        switch (type) {
            case 10:
                index = routeProgress[0] + 1;
                break;
            case 11:
                index = routeProgress[1] + 1;
                break;
            case 12:
                index = routeProgress[2] + 1;
                break;
            case 13:
                index = routeProgress[3] + 1;
                break;
            case 14:
                index = routeProgress[4] + 1;
                break;
            case 15:
                index = routeProgress[5] + 1;
                break;
            case 7:
                index = lives;
                break;
        }
        return costs[Math.min(index, costs.length - 1)];
    }

    /**
     * currentRoute is cleared first so selectRoute, reached through advanceRoute(0), sees a change
     * and restarts the first route of slot 0.
     */
    public final void reset() {
        lives = 3;
        timeLeft = roundTime;
        speed = startSpeed;
        reloads = 0;
        cash = 250;
        for (int index = 0; index < routeProgress.length; index++) {
            routeProgress[index] = -1;
        }
        currentRoute = null;
        advanceRoute(0);
    }

    @Override
    public final void onEnter() {
        super.onEnter();
        setFlags(1, 108);
        setAnimation(0);
        screenCenterX = FixedMath.toFixed(PlayScreen.screenW);
        viewX = screenCenterX / 2;
        // Subtraction binds tighter than the shift, so the whole pixel value, 8 plus
        // GameApp.frameCount above the bottom edge, becomes fixed point.
        viewY = PlayScreen.screenH - 8 - GameApp.frameCount << 16;
        transform.setTranslation(viewX, viewY);
        countingDown = false;
        invulnerable = false;
        startTick = PlayScreen.frameCounter;
        pauseTimer = 0;
        // The shield starts at the sprite's position, and onTick keeps it there.
        Marker shield = this.shield;
        shield.posX = viewX;
        shield.posY = viewY;
        resetTimer();
        initState();
    }

    /**
     * Sets only the right bit (64) or the left bit (32). With a 240-wide screen, x 121 steers
     * right, and x 120 fails the strict test and steers left.
     */
    final void steerToward(int screenX) {
        scrollFlags = screenX > PlayScreen.screenW >> 1 ? 64 : 32;
        updateMotion();
    }

    @Override
    public final void rescale(int oldWidth, int oldHeight, int width, int height) {
        // The product is taken as long because a fixed value times a width exceeds int: 120 pixels
        // is 7864320, and times 480 is about 3.8 billion. Only viewX is clamped to the new width
        // afterwards.
        viewX = (int) ((long) viewX * width / oldWidth);
        viewY = (int) ((long) viewY * height / oldHeight);
        screenCenterX = FixedMath.toFixed(PlayScreen.screenW);
        viewX = Math.min(viewX, screenCenterX);
    }

    @Override
    public final void dispatch(int event, Object payload) {
        if (event == 1) {
            Actor actor = (Actor) payload;
            // Flag bits are tested in order, so an actor with several bits takes the first
            // matching case.
            int flags = actor.flags & '\uffff';
            if ((flags & 0x40) != 0) {
                // A pickup: its effect is applied, its owner's sprite spawns at its position, and
                // it goes back to Projectile.pool.
                Projectile projectile = (Projectile) actor;
                PlayScreen.instance.showMessage(projectile.name, viewX >> 16, (viewY >> 16) - 128);
                applyEffect(projectile.effect);
                AnimatedSprite effect = (AnimatedSprite) projectile.owner.obtain();
                effect.moveBy(projectile.x, projectile.y);
                PlayScreen.instance.addSprite(effect);
                PlayScreen.instance.removeSprite(projectile);
                Projectile.pool.push(projectile);
                RenderUtil.stopSound(927);
            } else if ((flags & 2) != 0) {
                Turret turret = (Turret) actor;
                // Turrets and Enemy2 cost a tenth of roundTime per touch: roundTime 600 costs 60,
                // and the same amount is dealt back to them.
                int penalty = roundTime / 10;
                consumeTime(penalty);
                turret.takeDamage(penalty);
            } else if ((flags & 4) != 0) {
                Enemy2 enemy2 = (Enemy2) actor;
                int penalty = roundTime / 10;
                consumeTime(penalty);
                enemy2.takeDamage(penalty);
                enemy2.stunTimer = 3;
            } else if ((flags & 0x20) != 0) {
                HomingMissile missile = (HomingMissile) actor;
                consumeTime(missile.damage);
                // The argument is true only while time remains after the hit.
                missile.destroy(timeLeft > 0);
            } else if ((flags & 8) != 0) {
                Enemy enemy = (Enemy) actor;
                consumeTime(enemy.score);
                enemy.destroy();
            }
        }
        super.dispatch(event, payload);
    }

    @Override
    public final void load(BinaryReader reader) {
        // Read order is the stream format: sprite id, startSpeed, roundTime and slot count, then
        // for each slot its icon id, a route count and that many Routes.
        Sprite2 sprite = Sprite2.getSprite(reader.readShort());
        startSpeed = reader.readShort();
        roundTime = reader.readShort();
        int count = reader.readShort();
        routeSizes = new int[count];
        routeProgress = new int[count];
        routes = new Route[count][];
        for (int i = 0; i < count; i++) {
            routeSizes[i] = reader.readShort();
            Route[] list = new Route[reader.readShort()];
            for (int j = 0; j < list.length; j++) {
                Route route = new Route();
                route.load(reader);
                list[j] = route;
            }
            routes[i] = list;
            routeProgress[i] = -1;
        }
        setTiles(sprite);
        shield = new Marker();
    }

    /**
     * Hit box of 100 by 180 pixels centred on the view position, in pixels. A point 49 pixels to
     * the side counts, and one 50 pixels away does not.
     */
    final boolean isInside(int x, int y) {
        int dx = x - (viewX >> 16);
        int dy = y - (viewY >> 16);
        return Math.abs(dx) < 50 && Math.abs(dy) < 90;
    }

    @Override
    public final void onTick() {
        int velocityX = this.velocityX;
        // The direction comes from the velocity before this tick's update and picks the animation:
        // 2 moving right, 1 left, 0 still.
        int direction = (velocityX > 0) ? 2 : ((velocityX < 0) ? 1 : 0);
        switch (phase) {
            case 1: {
                // speed 3 allows up to 6 pixels per frame (6 << 16).
                int limit = speed * 2 << 16;
                this.velocityX = RandomUtil.clampOffset(this.velocityX + scrollX, -limit, limit);
                final int velocity = this.velocityX;
                final int scrollLimit = this.scrollLimit;
                // The second step is friction. While a direction is held, scrollLimit is 0 and the
                // velocity stays. When idle, the velocity moves back toward zero by at most 2
                // pixels a tick: 5 pixels becomes 3, then 1, then 0.
                this.velocityX = velocity + RandomUtil.clampOffset(-velocity, -scrollLimit, scrollLimit);
                this.viewX = RandomUtil.clampOffset(this.viewX + this.velocityX, 0, screenCenterX);
                spawn:
                if (countingDown) {
                    final Route route = currentRoute;
                    final int originX = this.viewX;
                    final int originY = this.viewY;
                    // Trace with three entries, repeatCount 9 and frameIndex 0 after restart. The
                    // first volley waits for both delay and lowBound, reloads to 9 and leaves 6.
                    // The next two volleys wait only delay and leave 3, then 0. Then the lowBound
                    // wait and reload come again.
                    final int elapsed = PlayScreen.frameCounter - route.startTime;
                    if (elapsed >= route.delay) {
                        final int entryCount = route.frameData.length / 7;
                        if (route.frameIndex < entryCount) {
                            if (elapsed < route.lowBound) {
                                break spawn;
                            }
                            route.frameIndex = route.repeatCount;
                        }
                        route.animator.tick();
                        route.frameIndex -= entryCount;
                        route.startTime = PlayScreen.frameCounter;
                        for (int entry = 0; entry < entryCount; ++entry) {
                            // seven ints per entry; the third one is not used here
                            final int base = entry * 7;
                            final int[] frameData = route.frameData;
                            // Every value used from the entry is doubled before it reaches the
                            // missile, and positions are offsets from this sprite's view position.
                            final int offsetX = frameData[base] * 2;
                            final int offsetY = frameData[base + 1] * 2;
                            final int param1 = frameData[base + 3] * 2;
                            final int param2 = frameData[base + 4] * 2;
                            final int param3 = frameData[base + 5] * 2;
                            final int param4 = frameData[base + 6] * 2;
                            final HomingMissile homingMissile = (HomingMissile) route.sprite.obtain();
                            homingMissile.setType(16);
                            homingMissile.configure(originX + offsetX, originY + offsetY, param1, param2, param3, param4);
                            PlayScreen.instance.addSprite(homingMissile);
                        }
                    }
                }
                playAnimation(direction);
                break;
            }
            case 4: {
                // Frames advance by one per tick and stop at frameLimit. frameCursor wraps the
                // clamped frame inside frameSpan from firstFrame.
                ++this.modeTicks;
                final FrameCursor escapeAnim = this.escapeAnim;
                ++escapeAnim.currentFrame;
                final int clampedFrame = Math.min(escapeAnim.currentFrame, escapeAnim.frameLimit);
                escapeAnim.frameCursor = escapeAnim.firstFrame + clampedFrame % escapeAnim.frameSpan;
                escapeAnim.atlas.currentFrame = escapeAnim.frameCursor;
                switch (mode) {
                    case 1: {
                        // Rises 2 pixels a tick. After 61 ticks the climb switches to mode 2.
                        viewY -= 131072;
                        if (modeTicks > 60) {
                            mode = 2;
                            escapeAnim.setFrame(1);
                            break;
                        }
                        break;
                    }
                    case 2: {
                        // Mode 2 waits until the animation reaches frameLimit, then switches to
                        // frame set 2 and zoom 6.
                        if (!(escapeAnim.currentFrame < escapeAnim.frameLimit)) {
                            mode = 3;
                            escapeAnim.setFrame(2);
                            ScrollingBackground.getInstance().setZoom(6);
                            break;
                        }
                        break;
                    }
                    case 3: {
                        // Rises 14 pixels a tick until the view is more than 50 pixels above the
                        // top, then returns to phase 1 and makes the shield visible again.
                        viewY -= 917504;
                        if (viewY < -3276800) {
                            phase = 1;
                            mode = 0;
                            shield.tintColor = -1;
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            case 3: {
                // Once failLevel's animation ends, the sprite leaves the screen and the results
                // screen is told the level was lost.
                if (!hasFramesLeft()) {
                    PlayScreen.instance.removeSprite(this);
                    final PlayScreen screen = PlayScreen.instance;
                    screen.health += 100;
                    screen.restartLevel();
                    screen.addSprite(screen.cameraOffset);
                    screen.phase = 8;
                    ResultsScreen.instance.onLevelFinished(false, screen.taskIndex, screen.score);
                    return;
                }
                break;
            }
        }
        // The shield follows the sprite in every phase, including the escape run.
        shield.posY = viewY;
        shield.posX = viewX;
        transform.setTranslation(viewX, viewY);
        tintColor = -1;
        if (invulnerable) {
            final int elapsed = PlayScreen.frameCounter - startTick;
            // A negative elapsed also ends the window, so it lasts at most 100 frames from
            // startTick.
            invulnerable = (elapsed >= 0 && elapsed < 100);
            if (invulnerable) {
                // 411776 is about 2π in 16.16, so the pulse repeats every 25 frames. The π/2
                // offset starts it at 255, and brightness then swings down to 127 and back.
                tintColor = DrawHelper.replicateByteToChannels(255 - (FixedMath.sin(elapsed * 411776 / 25 - 102944) / 2 + 32768) * 128 / 65536);
            }
        }
        super.onTick();
    }

    /**
     * Caps match applyEffect: speed 6, lives 5, a slot only while a further route exists. Type 1
     * needs a current route; reset provides one.
     */
    public final boolean canUse(Projectile projectile) {
        switch (projectile.effect) {
            case 10: return hasNextRoute(0);
            case 11: return hasNextRoute(1);
            case 12: return hasNextRoute(2);
            case 13: return hasNextRoute(3);
            case 14: return hasNextRoute(4);
            case 15: return hasNextRoute(5);
            case 1: return reloads < currentRoute.frameData.length / 7 * 4;
            case 2: return speed < 6;
            case 3: return true;
            case 7: return lives < 5;
            default: return false;
        }
    }

    /**
     * Packs the next level into the low 16 bits and the route count into the high bits: progress 0
     * of three routes gives 1 | 3 << 16 = 196609. Non-slot effects return -1.
     */
    public final int getSlotInfo(Projectile projectile) {
        int next = -1;
        int total = -1;
        switch (projectile.effect) {
            case 10: next = routeProgress[0] + 1; total = routes[0].length; break;
            case 11: next = routeProgress[1] + 1; total = routes[1].length; break;
            case 12: next = routeProgress[2] + 1; total = routes[2].length; break;
            case 13: next = routeProgress[3] + 1; total = routes[3].length; break;
            case 14: next = routeProgress[4] + 1; total = routes[4].length; break;
            case 15: next = routeProgress[5] + 1; total = routes[5].length; break;
        }
        return next | (total << 16);
    }

    /**
     * The route restarts only when it changes, so reselecting the current slot keeps its volley
     * timing.
     */
    final void selectRoute(int index) {
        Route route = routes[index][routeProgress[index]];
        if (currentRoute != route) {
            routeIndex = index;
            currentRoute = route;
            currentRoute.restart();
        }
    }

    @Override
    public void citrus() {
    }

    final void applyEffect(int effect) {
        switch (effect) {
            case 1:
                // Each reload also rewinds the route, so the next volley waits for lowBound and
                // refills frameIndex.
                reloads++;
                currentRoute.restart();
                break;
            case 2:
                speed = Math.min(6, speed + 1);
                // Motion scales with speed, so a held direction is recomputed.
                if ((scrollFlags & 0xc060) != 0) {
                    updateMotion();
                    return;
                }
                break;
            case 3:
                // Shield health is a third above roundTime: 600 gives 800. It is added only if not
                // already on screen, otherwise only refilled.
                shield.health = roundTime + roundTime / 3;
                if (!shield.isActive()) {
                    PlayScreen.instance.addSprite(shield);
                    return;
                }
                break;
            case 4:
                cash += 25;
                return;
            case 5:
                cash += 50;
                return;
            case 6:
                cash += 100;
                return;
            case 7:
                // Capped at five lives, and the time bar refills as well.
                lives = Math.min(5, lives + 1);
                timeLeft = roundTime;
                return;
            case 8:
                activateBonuses();
                return;
            case 9:
                updateEnemies();
                return;
            case 10:
                advanceRoute(0);
                return;
            case 11:
                advanceRoute(1);
                return;
            case 12:
                advanceRoute(2);
                return;
            case 13:
                advanceRoute(3);
                return;
            case 14:
                advanceRoute(4);
                return;
            case 15:
                advanceRoute(5);
                return;
        }
    }

    /**
     * Needs routePositions from scatterTargets. Unplayed slots are skipped. Otherwise an effect
     * spawns at the slot's icon, the slot's name is shown, and its route becomes current.
     */
    final void playRouteEffect(int index) {
        if (routeProgress[index] == -1) {
            return;
        }
        int[] positions = routePositions;
        int pos = index * 2;
        int px = positions[pos + 0];
        int py = positions[pos + 1];
        AnimatedSprite effect = (AnimatedSprite) ((Actor) Element.nodePool[0]).obtain();
        effect.moveBy(px << 16, py << 16);
        PlayScreen.instance.addSprite(effect);
        int spriteId = slotIds[index];
        Projectile projectile = (Projectile) Element.nodePool[spriteId];
        PlayScreen.instance.showMessage(projectile.name, viewX >> 16, (viewY >> 16) - 128);
        RenderUtil.stopSound(927);
        selectRoute(index);
    }

    @Override
    public final void onDraw() {
        if (routesVisible > 0) {
            int length = routeSizes.length;
            for (int index = 0; index < length; index++) {
                int p = index * 2;
                int[] positions = routePositions;
                int px = positions[p];
                int py = positions[p + 1];
                int spriteId = routeSizes[index];
                if (routeProgress[index] == -1) {
                    // Slots still at -1 draw sprite id 1 instead of their own icon.
                    spriteId = 1;
                }
                // The slot active when the fan opened blinks: hidden while bit 3 of Game.frameCount is
                // clear, eight ticks on, eight off.
                if (index != lastRoute || (Game.frameCount & 8) != 0) {
                    Sprite2 sprite = Sprite2.getSprite(spriteId);
                    sprite.currentFrame = 0;
                    sprite.setPosition(px, py);
                }
            }
        }
        int delay = pauseTimer;
        // A nonzero pauseTimer, set by consumeTime, shows the hit with the plain draw() for that
        // many frames and skips the escape overlay.
        if (delay > 0) {
            pauseTimer = delay - 1;
            draw();
        } else {
            if (mode != 0) {
                escapeAnim.atlas.draw(transform);
            }
            super.onDraw();
        }
    }

    /**
     * 0x4020 means left, 0x8040 right; both held cancel out. speed 3 gives a velocity of 393216 (6
     * pixels). scrollLimit is 0 while moving and 2 pixels when idle.
     */
    final void updateMotion() {
        int flags = scrollFlags & 0x4020;
        final int step = 131072;
        int vel = 0;
        if (flags != 0) {
            vel = -step * speed;
        }
        if ((scrollFlags & 0x8040) != 0) {
            vel += step * speed;
        }
        scrollX = vel;
        scrollLimit = (vel != 0) ? 0 : step;
    }

    public final void resetTimer() {
        timeLeft = roundTime;
    }

    public final void initState() {
        phase = 0;
        scrollFlags = 0;
        velocityX = 0;
        scrollX = 0;
        scrollLimit = 0;
        countingDown = false;
        // Same bottom position as onEnter, so the sprite returns to its base line.
        viewY = PlayScreen.screenH - 8 - GameApp.frameCount << 16;
        setAnimation(0);
        routesVisible = 0;
    }

    public final void enterIdle() {
        phase = 1;
        routesVisible = 0;
    }

    public final boolean isBusy() {
        return phase == 4;
    }

    /**
     * initState clears motion first. The shield stays hidden with tint 0 until mode 3 ends.
     * escapeAnim is created once and then only rewound.
     */
    public final void startEscape() {
        initState();
        shield.tintColor = 0;
        phase = 4;
        mode = 1;
        modeTicks = 0;
        if (escapeAnim == null) {
            escapeAnim = new FrameCursor(Sprite2.getSprite(36));
        }
        escapeAnim.setFrame(0);
        RenderUtil.stopSound(961);
        ScrollingBackground.getInstance().setZoom(3);
    }

    final void scatterTargets() {
        int length = routeSizes.length;
        if (routePositions == null) {
            // Allocated once, so a later call reuses the array.
            routePositions = new int[length * 3];
        }
        int posX = (viewX >> 16) + 0;
        int posY = (viewY >> 16) + 0;
        int angle;
        // Slots sit on a 160-pixel half circle above the sprite at angles π/(n+1) apart, without
        // the endpoints. With six slots the angles run from π/7 to 6π/7, and slot 0 lands up and
        // to the left.
        final int angleStep = FixedMath.getPi() / (length + 1);
        angle = angleStep;
        for (int index = 0; index < length; ++index, angle += angleStep) {
            final int offsetX = FixedMath.cos(angle) * 160;
            final int offsetY = FixedMath.sin(angle) * 160;
            final int pos = index * 2;
            final int[] routePositions = this.routePositions;
            routePositions[pos] = posX - (offsetX >> 16);
            routePositions[pos + 1] = posY - (offsetY >> 16);
        }
        routesVisible = 1;
        // Remembers the slot that was active when the fan opened, which onDraw makes blink.
        lastRoute = routeIndex;
        PlayScreen.instance.addPauseRegion();
    }

    public final void stopRoutes() {
        routesVisible = 0;
        // Held directions are cleared before updateMotion, so scrollX becomes 0 and idle friction
        // applies.
        scrollFlags = 0;
        updateMotion();
        PlayScreen.instance.removePauseRegion();
    }

    /**
     * Counts unlocked routes across all slots: progress 0, 2 and -1 give 1 + 3 + 0 = 4.
     */
    public final int getScore() {
        int total = 0;
        for (int index = 0; index < routeProgress.length; index++) {
            total += routeProgress[index] + 1;
        }
        return total;
    }
}
