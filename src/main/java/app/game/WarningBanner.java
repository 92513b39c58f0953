/*
 * Shows a centered banner sprite with a localized "DANGER" label, both tinted by a flashing curve,
 * and removes itself once its age passes 120 ticks. show must run before the first draw, because
 * onDraw uses the sprite, curve and label that it loads.
 */
package app.game;

import mojo.Element;
import mojo.LayoutBuilder;

/**
 * Flashing "DANGER" warning drawn in the middle of the screen; it removes
 * itself after 120 ticks.
 */
public final class WarningBanner extends Actor {
   private int age;

   @Override
   public void citrus() {
   }

   @Override
   public final void onEnter() {
      super.onEnter();
      // Resetting age on entry lets a reused banner run its full 120 ticks again.
      age = 0;
   }

   @Override
   public final void onTick() {
      age++;
      if (age > 120) {
         PlayScreen.instance.removeSprite(this);
      }
   }

   private mojo.Sprite bannerSprite;
   private mojo.geom.Curve flashFrames;
   private LayoutBuilder label;

   public final void show() {
      bannerSprite = mojo.Sprite.getImage(2);
      flashFrames = (mojo.geom.Curve) Element.nodePool[907];
      label = GameApp.fontTitle.getGlyphs();
      label.layout(mojo.Strings.localize("DANGER"), 0);
   }

   @Override
   public final void onDraw() {
      int cycle = flashFrames.last;
      // The flash repeats every last frames of the curve.
      int frame = age % cycle;
      int alpha = flashFrames.sample(frame)[0];
      // This maps the curve's 0 to 65536 range onto a byte, so 32768 becomes 127.
      alpha = alpha * 255 / 65536;
      int color = mojo.DrawHelper.replicateByteToRgb(alpha);
      final int centerX = PlayScreen.screenW / 2;
      final int centerY = PlayScreen.screenH / 2;
      bannerSprite.setColor(color);

      // The label is drawn at the same center and anchor 48 as the banner, on top of it.
      bannerSprite.drawTransformed(centerX, centerY, 48, mojo.geom.Affine2Fixed.IDENTITY);

      label.setColor(color);

      label.drawAt(centerX, centerY, 48);
   }
}
