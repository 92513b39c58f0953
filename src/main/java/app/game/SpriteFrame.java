package app.game;

import mojo.Element;

public final class SpriteFrame extends Element {
   public int offsetX;
   public int offsetY;
   public int vectorX;
   public int vectorY;
   public int rotation;
   public int srcX;
   public int srcY;
   public int srcWidth;
   public int srcHeight;

   @Override
   public final void load(mojo.BinaryReader in) {
      // Positions and sizes are doubled, like Enemy2's offsets. The rotation is scaled from the
      // stored short; for example, 90 gives 90 * 205888 / 360 = 51472.
      offsetX = in.readInt() << 1;
      offsetY = in.readInt() << 1;
      rotation = (in.readShort() * 205888) / 360;
      var x = in.readInt();
      var y = in.readInt();
      var width = in.readInt();
      var height = in.readInt();
      // The velocity is also kept as a length and an angle for frames that randomize their
      // direction.
      vectorX = mojo.FixedMath.hypot(x, y) * 2;
      vectorY = mojo.FixedMath.atan2(y, x);
      srcX = x << 1;
      srcY = y << 1;
      srcWidth = width << 1;
      srcHeight = height << 1;
   }

   @Override
   public void citrus() {
   }
}
