package app.game;

import mojo.Element;

public final class SpriteFrame extends Element {
   public int offsetX;
   public int offsetY;
   public int speed;
   public int angle;
   public int spread;
   public int velocityX;
   public int velocityY;
   public int accelX;
   public int accelY;

   @Override
   public final void load(mojo.BinaryReader in) {
      // Offsets, velocities and accelerations are doubled, like Enemy2's offsets. The spread is
      // scaled from the stored short; for example, 90 gives 90 * 205888 / 360 = 51472.
      offsetX = in.readInt() << 1;
      offsetY = in.readInt() << 1;
      spread = (in.readShort() * 205888) / 360;
      var vx = in.readInt();
      var vy = in.readInt();
      var ax = in.readInt();
      var ay = in.readInt();
      // The velocity is also kept as a length and an angle for frames that randomize their
      // direction.
      speed = mojo.FixedMath.hypot(vx, vy) * 2;
      angle = mojo.FixedMath.atan2(vy, vx);
      velocityX = vx << 1;
      velocityY = vy << 1;
      accelX = ax << 1;
      accelY = ay << 1;
   }

   @Override
   public void citrus() {
   }
}
