/*
 * Holds static drawing, sound and colour helpers that share no state except sharedMatrix, which
 * resetMatrix replaces, and the identity transform that drawQuad overwrites on each call.
 */
package app.game;

import mojo.AppContext;
import mojo.Element;
import mojo.Sprite;
import mojo.TextAppender;
import mojo.codec.RandomUtil;
import mojo.geom.Affine2Fixed;

public final class RenderUtil {
    public static Affine2Fixed sharedMatrix;

    public static final TextAppender sharedPool = new TextAppender(64);
    private static final Affine2Fixed identity = new Affine2Fixed();

    public static void resetMatrix() {
        sharedMatrix = new Affine2Fixed();
        sharedMatrix.setUniformScale(0x20100);
    }

    public static void playRandomSound(int soundStart, int last) {
        int count = last;
        // count must be non-zero, or the modulo throws.
        int soundId = soundStart + (RandomUtil.nextRandom() % count);
        FrameTicker sound = (FrameTicker) Element.nodePool[soundId];
        sound.tick();
    }

    public static boolean inBounds(int x, int y, int left, int top, int width, int height) {
        // The ranges are half-open: left -50 with width 580 admits x from -50 through 529.
        return x >= left && x < (left + width) && y >= top && y < (top + height);
    }

    public static void playSoundIfEnabled(int duration) {
        if (Game.instance.hasFlag(1)) {
            AppContext.vibrate(duration);
        }
    }

    // Scales the RGB channels of argb1 by the 16.16 factor argb2, keeping its alpha.
    public static int blendColor(int argb1, int argb2) {
        int scale = argb2;
        final int mask = 0xff;
        // Example: 0xFF804020 with factor 0x8000 gives red 0x40, green 0x20 and blue 0x10, so the
        // result is 0xFF402010.
        int red = (argb1 >> 16) & mask, green = (argb1 >> 8) & mask, blue = (argb1 >> 0) & mask;
        red = (red * scale) >> 16;
        green = (green * scale) >> 16;
        blue = (blue * scale) >> 16;
        int alpha = (argb1 >> 24) & mask;
        return ((alpha << 24) | (red << 16) | (green << 8) | (blue << 0));
    }

    public static void stopSound(int clipId) {
        FrameTicker ticker = (FrameTicker) Element.nodePool[clipId];
        ticker.tick();
    }

    public static void drawQuad(Sprite quad, int px, int py, int frame) {
        // The shared identity transform is overwritten with this frame's scale before every draw.
        identity.setScale(frame, 0x20000);
        quad.drawTransformed(0, px, py, identity);
    }
}
