/*
 * Shows a centered sprite that fades in over 100 ticks and then scales in a loop along a curve.
 * The sprite is static and loaded on the first entry. Each entry resets the transform and start
 * time, then ticks once so the color is set before the first draw.
 */
package app.game;

import mojo.Element;

public final class PulseEffect extends Actor {
   /**
    * Shared by all instances and loaded only once, on the first onEnter.
    */
   private static mojo.Sprite sprite;
   private int startTime;
   private mojo.geom.Affine2Fixed transform;
   private mojo.geom.Curve pulseFrames;

   public PulseEffect() {
      transform = new mojo.geom.Affine2Fixed();
   }

   @Override
   public void citrus() {
   }

   @Override
   public final void onEnter() {
      super.onEnter();
      if (sprite == null) {
         sprite = mojo.codec.TypeRegistry.loadImage(78);
      }

      mojo.geom.Affine2Fixed t = transform;
      // 65536 is the unit scale, so this together with zero skew and translation restores the
      // identity.
      t.scaleX = t.scaleY = 65536;
      t.translateY = t.translateX = 0;
      t.skewY = t.skewX = 0;
      startTime = PlayScreen.frameCounter;
      pulseFrames = (mojo.geom.Curve) Element.nodePool[918];
      // Running one tick here sets the sprite color before the first draw.
      onTick();
   }

   @Override
   public final void onTick() {
      // Fade in over the first 100 ticks, then pulse the scale
      final int starting = 100;
      final int time = PlayScreen.frameCounter - startTime;
      // Time is clamped at 100, so alpha stops at 255 once the fade-in ends.
      final int a = mojo.codec.RandomUtil.scaleBetween(0, 255, Math.min(time, starting), starting);
      final int rgba = mojo.DrawHelper.replicateByteToChannels(a);
      sprite.setColor(rgba);
      if (time > starting) {
         final int cycle = pulseFrames.last;
         // The pulse starts after the fade-in and repeats every last frames of the curve.
         final int frame = (time - starting) % cycle;
         final int scale = pulseFrames.sample(frame)[0];
         transform.setUniformScale(scale);
      }
   }

   @Override
   public final void onDraw() {
      final int cx = PlayScreen.screenW / 2;
      final int cy = PlayScreen.screenH / 2;
      sprite.drawTransformed(cx, cy, 48, transform);
   }
}
