/*
 * An enemy that rides a Wave body and runs through three states: idle, attacking and dead. Each
 * tick it recomputes its draw position from the body plus a fixed offset. When the cooldown has
 * passed and a random roll succeeds, it fires one projectile per loaded frame, either straight
 * away or when its attack animation ends. Hits from actors whose type has bit 0x10 lower its
 * health, and at zero it spawns effects and adds score. Instances come from a static pool, where
 * each one is a copy of a loaded template.
 */
package app.game;

import mojo.Sprite2;

public final class Enemy2 extends AnimatedSprite {
   private SpriteFrame[] frames;
   private int health;
   private int offsetX;
   private int offsetY;
   private int idleAnim;
   private int attackAnim;
   private int deathAnim;
   int tickOffset;
   int cooldown;
   private FrameTicker deathSound;
   private Actor shotProto;
   private Actor deathProto;
   private int score;
   private RandomChoice dropEffect;
   
   private int state;
   private final static int STATE_IDLE = 0;
   private final static int STATE_ATTACK = 1;
   private final static int STATE_DEAD = 2;

   private int drawX;
   private int drawY;
   int lastTick;
   int triggerChance;
   int stunTimer;
   private FrameTicker volleySound;
   private int effectChance;
   PathPoint[] pathNodes;
   Wave body;
   int targetIndex;

   /**
    * Runs in every state, so the enemy keeps following its body even while dead.
    */
   private void updatePosition() {
      final int x = body.currentX + offsetX;
      final int y = body.currentY + offsetY;
      drawX = x;
      drawY = y;
   }

   private void fireVolley() {
      int count = frames.length;
      // Each frame yields one projectile, placed at the frame's offset from the enemy.
      for (int index = 0; index < count; index++) {
         SpriteFrame frame = frames[index];
         int vx = frame.velocityX;
         int vy = frame.velocityY;
         int accelX = frame.accelX;
         int accelY = frame.accelY;
         int spread = frame.spread;
         // A positive spread swaps the fixed velocity for one of length speed at a
         // randomized angle.
         if (spread > 0) {
            // Random angle within the spread around the base direction
            int theta = frame.angle + mojo.codec.RandomUtil.nextInRange(-spread, spread);
            int d = frame.speed;
            vx = mojo.FixedMath.multiply(d, mojo.FixedMath.cos(theta));
            vy = mojo.FixedMath.multiply(d, mojo.FixedMath.sin(theta));
         }
         // The pool hands back a copy of the prototype, which is then set up as a fresh shot.
         HomingMissile p = (HomingMissile) shotProto.obtain();
         // Type 32 lacks bit 0x10, so this enemy's own shots never pass the damage check in
         // dispatch.
         p.setType(32);
         p.configure(drawX + frame.offsetX, drawY + frame.offsetY, vx, vy, accelX, accelY);
         PlayScreen.instance.addSprite(p);
      }
      // The sound plays once per volley, not once per projectile, and not at all when there
      // are no frames.
      if (count > 0) {
         volleySound.tick();
      }
   }

   /**
    * Shared by every Enemy2. recycle pushes into it and obtain pulls from it.
    */
   static ObjectPool pool = new ObjectPool();

   @Override
   public final boolean isActive2() {
      return health > 0;
   }

   @Override
   public final Actor newInstance() {
      return new Enemy2();
   }

   @Override
   public final void copyTo(Actor obj) {
      // The parent call clears bounds and state first. Frames and pathNodes are array references,
      // so all copies share the same arrays.
      super.copyTo(obj);
      Enemy2 entity = (Enemy2) obj;
      entity.drawX = drawX;
      entity.drawY = drawY;
      entity.offsetX = offsetX;
      entity.offsetY = offsetY;
      entity.idleAnim = idleAnim;
      entity.attackAnim = attackAnim;
      entity.deathAnim = deathAnim;
      entity.tickOffset = tickOffset;
      entity.cooldown = cooldown;
      entity.triggerChance = triggerChance;
      entity.shotProto = shotProto;
      entity.score = score;
      entity.health = health;
      entity.deathProto = deathProto;
      entity.effectChance = effectChance;
      entity.dropEffect = dropEffect;
      entity.volleySound = volleySound;
      entity.deathSound = deathSound;
      entity.frames = frames;
      entity.pathNodes = pathNodes;
   }

   @Override
   public final void load(mojo.BinaryReader in) {
      Sprite2 skin = Sprite2.getSprite(in.readShort());
      variant = in.readByte();
      // Each offset is doubled and then shifted left 16 bits; a stored 10 becomes 20 << 16 =
      // 1310720.
      offsetX = in.readShort() * 2 << 16;
      offsetY = in.readShort() * 2 << 16;
      idleAnim = in.readByte();
      attackAnim = in.readByte();
      deathAnim = in.readByte();
      tickOffset = in.readShort();
      cooldown = in.readShort();
      triggerChance = in.readShort();
      shotProto = (Actor) in.readItem();
      score = in.readShort();
      health = in.readShort();
      deathProto = (Actor) in.readItem();
      effectChance = in.readShort();
      dropEffect = (RandomChoice) in.readItem();
      volleySound = (FrameTicker) in.readItem();
      deathSound = (FrameTicker) in.readItem();
      // Fields are read in stream order, so this sequence must match the data layout exactly.
      int frameCount = in.readShort();
      frames = new SpriteFrame[frameCount];
      for (int i = 0; i < frameCount; i++) {
         SpriteFrame frame = new SpriteFrame();
         frame.load(in);
         frames[i] = frame;
      }
      int nodeCount = in.readShort();
      pathNodes = new PathPoint[nodeCount];
      for (int i = 0; i < nodeCount; i++) {
         PathPoint point = new PathPoint();
         pathNodes[i] = point;
         point.pointX = in.readShort();
         point.pointY = in.readShort();
      }
      // The skin is applied only after every field has been read.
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
   public final void dispatch(int msg, Object arg) {
      // Message 1: collision with another actor
      if (msg == 1) {
         Actor other = (Actor) arg;
         // Only the low 16 bits, the type set by setType, are tested for bit 0x10.
         if ((other.flags & 0xffff & 0x10) != 0) {
            HomingMissile p = (HomingMissile) other;
            takeDamage(p.damage);
            p.destroy(true);
         }
      }
      // The parent handler runs for every message, including hits.
      super.dispatch(msg, arg);
   }

   @Override
   public final void onDraw() {
      // For a few frames after a non-fatal hit, the plain draw is used instead of the parent's
      // onDraw.
      if (stunTimer > 0) {
         stunTimer--;
         draw();
         return;
      }
      super.onDraw();
   }

   @Override
   public final void onEnter() {
      super.onEnter();
      state = STATE_IDLE;

      updatePosition();
      transform.setTranslation(drawX, drawY);
      // Flags start cleared and are set to (4, 16) only when the idle or attack animation has a
      // visible polygon.
      setFlags(0, 0);
      if (idleAnim != -1) {
         setAnimation(idleAnim);
         final boolean scaled = tiles.isPolyVisible(tiles.getFrameTile(idleAnim))
               || tiles.isPolyVisible(tiles.getFrameTile(attackAnim));
         if (scaled) {
            setFlags(4, 16);
         }
      }
      targetIndex = -1;
      stunTimer = 0;
      // Backdating by tickOffset moves the first attack check forward. With cooldown 60 and
      // tickOffset 20, the first roll comes 40 frames after entry.
      lastTick = PlayScreen.frameCounter - tickOffset;
   }

   public final void die() {
      // This guard keeps the effects, drop and body countdown from running twice.
      if (state == STATE_DEAD) {
         return;
      }
      AnimatedSprite effect = (AnimatedSprite) deathProto.obtain();
      effect.moveBy(drawX, drawY);
      PlayScreen.instance.addSprite(effect);
      // Dropping an item is a separate roll, made after the death effect has already been added.
      if (mojo.codec.RandomUtil.chance(effectChance)) {
         Projectile drop = (Projectile) dropEffect.pickOption();
         drop.setPosition(drawX, drawY);
         PlayScreen.instance.addSprite(drop);
      }
      state = STATE_DEAD;
      setFlags(0, 0);
      body.countdown();
      RenderUtil.playRandomSound(943, 6);
      // With no death animation the range is reset straight away; otherwise the death animation
      // plays.
      if (deathAnim == -1) {
         resetRange();
      } else {
         setAnimation(deathAnim);
      }
   }

   public final void takeDamage(int amount) {
      // Once health is zero or less, further hits are ignored, so score is added only once.
      final int hp = health;
      if (hp <= 0) {
         return;
      }
      final int next = hp - amount;
      health = next;
      if (next <= 0) {
         die();

         // Score is added after die, and only on the hit that crossed zero.
         PlayScreen.instance.addScore(score);
      } else {
         // A hit that leaves the enemy alive sets the three-frame stun used by onDraw.
         stunTimer = 3;
      }
   }

   @Override
   public final void onTick() {
      switch (state) {
      case STATE_IDLE:
         updatePosition();
         // A triggerChance of zero means the enemy never attacks.
         if (triggerChance != 0) {
            if (PlayScreen.frameCounter - lastTick >= cooldown) {
               lastTick = PlayScreen.frameCounter;
               if (mojo.codec.RandomUtil.chance(triggerChance)) {
                  // With no separate attack animation, the volley fires at once and the state
                  // stays idle.
                  if (attackAnim == -1 || idleAnim == attackAnim) {
                     fireVolley();
                     state = STATE_IDLE;
                  } else {
                     state = STATE_ATTACK;
                     setAnimation(attackAnim);
                  }
               }
            }
         }
         break;
      case STATE_ATTACK:
         updatePosition();
         // The volley waits until the attack animation has no frames left, then idle resumes.
         if (!hasFramesLeft()) {
            fireVolley();
            state = STATE_IDLE;
            setAnimation(idleAnim);
         }
         break;
      case STATE_DEAD:
         updatePosition();
         break;
      }

      // The translation is applied after the state logic and before the parent tick, in every
      // state.
      transform.setTranslation(drawX, drawY);
      super.onTick();
   }

   @Override
   public void citrus() {
   }
}
