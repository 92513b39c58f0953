/*
 * Blends a full-screen quad from one alpha to another over a set number of ticks, using the color
 * stored in the color field. start resets the fade, onTick steps it, and onDraw paints the current
 * alpha.
 */
package app.game;

/**
 * Full-screen color overlay whose alpha moves between two values.
 */
public final class FadeEffect extends Actor {
   int elapsed;
   int fadeFrames;
   private int startAlpha;
   private int endAlpha;
   private int alpha;
   private int color;
   private boolean loop;

   @Override
   public void citrus() {
   }

   public final void start(int a, int b, int n, boolean once) {
      // The once argument is stored as loop. When it is true, the effect removes itself after the
      // fade; otherwise it holds the final alpha.
      this.loop = once;
      this.startAlpha = a;
      this.endAlpha = b;
      this.fadeFrames = n;
      alpha = a;
      elapsed = 0;
   }

   @Override
   public final void onTick() {
      // Alpha is updated for elapsed 0 through fadeFrames, so n = 30 takes 31 ticks.
      if (elapsed > fadeFrames) {
         if (loop) {
            PlayScreen.instance.removeSprite(this);
         }
         return;
      }
      alpha = mojo.codec.RandomUtil.scaleBetween(startAlpha, endAlpha, elapsed, fadeFrames);
      elapsed++;
   }

   @Override
   public final void onDraw() {
      // Alpha goes into the top byte above the 24-bit color.
      final int rgb = alpha << 24 | color;
      mojo.DrawHelper.drawQuad(mojo.DrawHelper.premultiplyAlpha(rgb, 0), 0.0F, 0.0F, Game.screenWidth, Game.screenHeight);
   }
}
