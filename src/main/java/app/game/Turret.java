/*
 * A pooled enemy that moves along curves, settles into a slot on a ChartTrack, may charge, and
 * fires on a timer. attachTarget starts it in FOLLOW. When its curve ends, a non-stationary turret
 * approaches its slot and enters SPAWNING, where random rolls can trigger CHARGE. CHARGE then
 * drops it into STILL, which chains further curves. A stationary turret, one with scan interval
 * zero, keeps chaining random curves and aims at the player. Fire timing and chance scale with the
 * track's progress. retreat pauses the turret for 240 frames.
 */
package app.game;

import mojo.Element;
import mojo.Sprite2;

public final class Turret extends AnimatedSprite {
   /**
    * Shared by every Turret. destroy and recycle both push into it.
    */
   private static ObjectPool pool = new ObjectPool();
   private Actor flashProto;
   private Actor smokeProto;
   private RandomChoice dropEffect;
   private Actor bulletProto;
   private FrameTicker fireSound;
   private FrameTicker alertSound;
   private int color;
   int score;
   int health;
   private int recoilTimer;
   private int dropChance;
   private int fireWait;
   private int fireChance;
   private int nextFireTime;

   int posX;
   int posY;

   /**
    * Not copied by copyTo; attachTarget sets it to FOLLOW.
    */
   int state;
   private final static int STATE_FOLLOW = 1;
   private final static int STATE_STILL = 2;
   private final static int STATE_SPAWNING = 3;
   private final static int STATE_APPROACH = 4;
   private final static int STATE_CHARGE = 5;

   /**
    * Set when the scan interval is zero: such a turret keeps following random
    * curves instead of settling at its target, and aims its shots at the player.
    */
   boolean stationary;
   int spawnOffset;

   static int lastShotTick;
   static int moveSpeed;
   /**
    * The turret's own position along currentAnim, separate from PlayScreen.frameCounter.
    */
   private int frameCounter;
   private int homeX;
   private int homeY;
   private int animLength;
   private mojo.geom.Curve currentAnim;

   /**
    * The curve gives offsets from the position where it starts, which is saved here as home.
    */
   private void startCurve(mojo.geom.Curve trail) {
      frameCounter = 0;
      homeX = posX;
      homeY = posY;

      currentAnim = trail;
      animLength = trail.last;
   }

   private ChartTrack target;
   private int homeTargetX;
   private int homeTargetY;

   private int scanInterval;
   private int nextScanTime;
   private int aggression;
   private int baseFireWait;
   private int baseFireChance;
   static int lastAlertTick;
   private mojo.geom.Curve chargeAnim;
   private int animTick;
   private int retreatEndTime;
   private int resumeState;
   private final static int STATE_RETREAT = 6;

   /**
    * Progress runs over 65536. It places wait between fireWait/2 and fireWait, and the fire chance
    * between 1.5 * fireChance and fireChance.
    */
   private void maybeFire() {
      if (PlayScreen.frameCounter < nextFireTime) {
         return;
      }
      final int progress = target.getProgress();

      final int wait, weight;
      {
         int lo = fireWait / 2;
         wait = mojo.codec.RandomUtil.scaleBetween(lo, fireWait, progress, 65536);
         // With fireChance 40 the lower end is 60, so the chance range runs from 60 to 40.
         lo = (fireChance * 3) / 2;
         weight = mojo.codec.RandomUtil.scaleBetween(lo, fireChance, progress, 65536);
      }

      // The next attempt is scheduled before the checks below, so a skipped or failed shot still
      // waits a full interval.
      nextFireTime = PlayScreen.frameCounter + mojo.codec.RandomUtil.nextNear(wait);

      // posY is shifted right 16 bits to compare in pixels. A stationary turret below screenH -
      // 220 holds fire.
      int m = PlayScreen.screenH - 220;
      if (stationary && (posY >> 16) > m) {
         return;
      }
      if (mojo.codec.RandomUtil.chance(weight)) {
         fireShot();
      }
   }

   private void fireShot() {
      HomingMissile p = (HomingMissile) bulletProto.obtain();
      p.setType(32);
      int vx, vy;
      if (stationary) {
         // Aim at the player with a small random horizontal offset
         final Stage player = PlayScreen.instance.player;
         // The random horizontal offset of up to 40 is shifted into the same 16-bit-shifted units
         // as the positions.
         int ix = player.viewX + (mojo.codec.RandomUtil.nextInRange(-40, 40) << 16);
         int iy = player.viewY;

         int diffX = ix - posX;
         int diffY = iy - posY;
         int magnitude = mojo.FixedMath.hypot(diffX, diffY);
         int x = mojo.FixedMath.divide(diffX, magnitude);
         int y = mojo.FixedMath.divide(diffY, magnitude);
         // The normalized direction is scaled by 8, the same speed as the straight-down shot
         // below, 524288 = 8 << 16.
         vx = 8 * x;
         vy = 8 * y;
      } else {
         vx = 0;
         vy = 524288;
      }
      p.configure(posX, posY, vx, vy, 0, 0);
      PlayScreen.instance.addSprite(p);

      // lastShotTick is static, so all turrets together play the shot sound at most once every 10
      // game frames.
      if (Game.frameCount - lastShotTick > 10) {
         lastShotTick = Game.frameCount;
         fireSound.tick();
      }
   }

   @Override
   public final void onEnter() {
      super.onEnter();
      setFlags(2, 16);
      setAnimation(0);
      transform.setTranslation(posX, posY);
      recoilTimer = 0;
      // CHARGE changes fireWait and fireChance, so entry restores them from the loaded bases.
      fireWait = baseFireWait;
      fireChance = baseFireChance;
      nextFireTime = PlayScreen.frameCounter + mojo.codec.RandomUtil.nextNear(fireWait);
      // Pool node 105 supplies the curve that the CHARGE state scales by.
      chargeAnim = (mojo.geom.Curve) Element.nodePool[105];
   }

   public final void takeDamage(int amount) {
      health -= amount;
      if (health <= 0) {
         destroy();
      } else {
         // A hit that leaves the turret alive uses recoilTimer, so onDraw uses the plain draw for
         // 3 frames.
         recoilTimer = 3;
      }
   }

   public final void attachTarget(ChartTrack path, int targetX, int targetY, int startX, int startY, mojo.geom.Curve trail) {
      this.target = path;
      homeTargetX = targetX;
      homeTargetY = targetY;
      posX = startX;
      posY = startY;

      startCurve(trail);

      state = STATE_FOLLOW;
   }

   @Override
   public final void rescale(int prevWidth, int prevHeight, int w, int h) {
      // The product is done in long because a shifted position times a width can overflow int. For
      // example, 100 << 16 = 6553600 rescaled from 320 to 640 gives 13107200. Only positions and
      // homes are scaled, not curve progress.
      posX = (int) (((long) posX) * w / prevWidth);
      posY = (int) (((long) posY) * h / prevHeight);
      homeTargetX = (int) (((long) homeTargetX) * w / prevWidth);
      homeTargetY = (int) (((long) homeTargetY) * h / prevHeight);
      homeX = (int) (((long) homeX) * w / prevWidth);
      homeY = (int) (((long) homeY) * h / prevHeight);
   }

   @Override
   public final void dispatch(int msg, Object arg) {
      // Message 1: collision with another actor
      if (msg == 1) {
         Actor other = (Actor) arg;
         if ((other.flags & 0xffff & 0x10) != 0) {
            HomingMissile p = (HomingMissile) other;
            // A retreating turret is destroyed by any hit
            takeDamage(state == STATE_RETREAT ? 1000 : p.damage);
            // The missile is told whether the turret survived the hit.
            p.destroy(health > 0);
         }
      }
      super.dispatch(msg, arg);
   }

   @Override
   public void citrus() {
   }

   @Override
   public final Actor newInstance() {
      return new Turret();
   }

   /**
    * fireWait, fireChance, state, target and curve fields are not copied. onEnter and
    * attachTarget set them.
    */
   @Override
   public final void copyTo(Actor obj) {
      super.copyTo(obj);
      Turret turret = (Turret) obj;
      turret.posX = posX;
      turret.posY = posY;
      turret.stationary = stationary;
      turret.color = color;
      turret.scanInterval = scanInterval;
      turret.aggression = aggression;
      turret.baseFireWait = baseFireWait;
      turret.baseFireChance = baseFireChance;
      turret.bulletProto = bulletProto;
      turret.score = score;
      turret.health = health;
      turret.smokeProto = smokeProto;
      turret.flashProto = flashProto;
      turret.dropChance = dropChance;
      turret.dropEffect = dropEffect;
      turret.fireSound = fireSound;
      turret.alertSound = alertSound;
   }

   @Override
   public final void load(mojo.BinaryReader in) {
      Sprite2 skin = Sprite2.getSprite(in.readShort());
      // Alpha is forced to opaque whatever the stored value.
      color = in.readInt() | 0xff000000;
      scanInterval = in.readShort();
      aggression = in.readShort();
      fireWait = in.readShort();
      fireChance = in.readShort();
      bulletProto = (Actor) in.readItem();
      score = in.readShort();
      health = in.readShort();
      smokeProto = (Actor) in.readItem();
      flashProto = (Actor) in.readItem();
      dropChance = in.readShort();
      dropEffect = (RandomChoice) in.readItem();
      fireSound = (FrameTicker) in.readItem();
      alertSound = (FrameTicker) in.readItem();
      // These values are derived after reading: a zero scan interval marks the turret as
      // stationary, and the bases keep the loaded fire values for later restores.
      stationary = scanInterval == 0;
      baseFireWait = fireWait;
      baseFireChance = fireChance;
      setTiles(skin);
   }

   @Override
   public final void recycle() {
      pool.push(this);
   }

   @Override
   public final Actor obtain() {
      return pool.acquire(this);
   }

   @Override
   public final void onDraw() {
      if (recoilTimer > 0) {
         recoilTimer--;
         draw();
         return;
      }
      super.onDraw();
   }

   public final void destroy() {
      int points = score;
      // A turret in STILL scores four times, so 50 becomes 200.
      if (state == STATE_STILL) {
         points *= 4;
      }
      int n = stationary ? 10 : 1;
      PlayScreen.instance.addMultiplier(n);
      // n is reused to hold what addScore returns, and that value is shown as the floating text.
      n = PlayScreen.instance.addScore(points);
      if (stationary || state == STATE_STILL) {
         PlayScreen.instance.showFloatingText(n, posX >> 16, posY >> 16);
      }
      final AnimatedSprite e1;
      e1 = (AnimatedSprite) flashProto.obtain();
      e1.setTintColor(color);
      e1.setRotation(mojo.codec.RandomUtil.nextRandom() % 205889);
      e1.moveBy(posX, posY);
      PlayScreen.instance.addSprite(e1);

      final AnimatedSprite e2;
      e2 = (AnimatedSprite) smokeProto.obtain();
      e2.setRotation(mojo.codec.RandomUtil.nextRandom() % 205889);
      e2.moveBy(posX, posY);
      PlayScreen.instance.addSprite(e2);
      RenderUtil.playRandomSound(943, 6);

      if (mojo.codec.RandomUtil.chance(dropChance)) {
         final Projectile drop = (Projectile) dropEffect.pickOption();
         drop.setPosition(posX, posY);
         PlayScreen.instance.addSprite(drop);
      }

      // Only turrets attached to a track notify it.
      if (target != null) {
         target.onTurretDestroyed(this);
      }
      PlayScreen.instance.removeSprite(this);
      pool.push(this);
   }

   public final void retreat() {
      int s = state;
      if (s != STATE_RETREAT) {
         // Saving the state only outside RETREAT means repeated retreats still resume the state
         // from before the first one.
         resumeState = s;
      }
      // Each call pushes the end 240 frames from now and delays the fire and scan timers by 240.
      // recoilTimer 240 keeps the plain draw for the same span.
      retreatEndTime = PlayScreen.frameCounter + 240;
      state = STATE_RETREAT;
      recoilTimer = 240;
      nextFireTime += 240;
      nextScanTime += 240;
   }

   @Override
   public final void onTick() {
      ChartTrack path;
      // This frame stamp is set on every tick, including retreating ones.
      Stage3.lastChangeFrame = PlayScreen.frameCounter;

      switch (state) {
      case STATE_FOLLOW:
      case STATE_STILL:
         maybeFire();

         currentAnim.evaluate(frameCounter, Actor.tmpOut);
         posX = homeX + tmpOut[0];
         posY = homeY + tmpOut[1];
         // Progress moves by moveSpeed + 20 each tick. With moveSpeed 0 and a curve 200 long, the
         // curve ends after 10 ticks.
         frameCounter += (moveSpeed + 20);

         // Non-stationary turrets head for their track slot with fireWait and fireChance restored.
         // Stationary ones chain random curves from pool nodes 222 to 285.
         if (frameCounter >= animLength) {
            if (!stationary) {
               state = STATE_APPROACH;
               fireWait = baseFireWait;
               fireChance = baseFireChance;
            } else {
               state = STATE_STILL;
               final int p = mojo.codec.RandomUtil.nextInRange(222, 285);
               mojo.geom.Curve curve = (mojo.geom.Curve) Element.nodePool[p];
               startCurve(curve);
            }
         }
         break;
      case STATE_SPAWNING:
         path = target;
         // In SPAWNING the turret stays pinned to its slot as the track's offset moves.
         final int targetX = path.offsetX + homeTargetX;
         final int targetY = path.offsetY + homeTargetY;
         posX = targetX;
         posY = targetY;

         if (PlayScreen.frameCounter >= nextScanTime) {
            nextScanTime = PlayScreen.frameCounter + mojo.codec.RandomUtil.nextNear(scanInterval);
            final int progress = path.getProgress();
            final int weight;
            {
               final int n = aggression;
               // The charge chance runs from twice aggression down to aggression as progress
               // rises.
               int lo = n * 2;
               weight = mojo.codec.RandomUtil.scaleBetween(lo, n, progress, 65536);
            }
            if (mojo.codec.RandomUtil.chance(weight)) {
               state = STATE_CHARGE;
               animTick = 0;
               // Charging halves fireWait and raises fireChance by half. For example, 40 and 40
               // become 20 and 60, until the next APPROACH or entry.
               fireWait = (baseFireWait * 50) / 100;
               fireChance = (baseFireChance * 150) / 100;
               if (Game.frameCount - lastAlertTick > 30) {
                  lastAlertTick = Game.frameCount;
                  alertSound.tick();
               }
            }
         }

         maybeFire();
         break;
      case STATE_APPROACH: {
         path = target;
         final int destX = path.offsetX + homeTargetX;
         final int destY = path.offsetY + homeTargetY;
         final int diffX = destX - posX;
         final int diffY = destY - posY;
         final int distance = mojo.FixedMath.hypot(diffX, diffY);
         // Snap to the target offset once within 4 units
         if (distance < 262144) {
            posX = destX;
            posY = destY;
            state = STATE_SPAWNING;
            nextScanTime = PlayScreen.frameCounter + mojo.codec.RandomUtil.nextNear(scanInterval);
            break;
         }
         // The direction is normalized and multiplied by 6, so the turret closes in by 6 units per
         // tick.
         posX += mojo.FixedMath.divide(diffX, distance) * 6;
         posY += mojo.FixedMath.divide(diffY, distance) * 6;
         break;
      }
      case STATE_CHARGE: {
         posX = target.offsetX + homeTargetX;
         posY = target.offsetY + homeTargetY;
         animTick++;
         final int last = chargeAnim.last;
         final int[] sample = chargeAnim.sample(animTick);
         transform.setUniformScale(sample[0]);
         // When the charge curve passes its end, the turret switches to STILL on a curve from
         // nodes 286 to 349, and destroy would then give it quadruple points.
         if (animTick > last) {
            state = STATE_STILL;
            final int p = mojo.codec.RandomUtil.nextInRange(286, 349);
            startCurve((mojo.geom.Curve) Element.nodePool[p]);
            setAnimation(0);
         }
         break;
      }
      case STATE_RETREAT:
         if (PlayScreen.frameCounter >= retreatEndTime) {
            state = resumeState;
            recoilTimer = 0;
         } else {
            // While retreating, the early return skips the translation and the parent tick. On the
            // frame it ends, the resumed state's logic does not run until the next tick.
            return;
         }
         break;
      }
      transform.setTranslation(posX, posY);
      super.onTick();
   }

}
