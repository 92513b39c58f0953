/*
 * One element of a Timeline row: a scaled sprite or a text label. layout places it within a
 * screen-sized box using its margins and alignment codes. draw centres it on that box at a given
 * alpha.
 */
package app.game;

import mojo.DrawHelper;
import mojo.LayoutBuilder;
import mojo.Sprite;
import mojo.geom.Affine2Fixed;

final class Widget {

    /**
     * Shared by all widgets; draw sets its scale before each use, so it holds no state between
     * widgets.
     */
    private static Affine2Fixed paint = new Affine2Fixed();

    int width;
    int height;

    int marginLeft;
    int marginRight;
    int marginTop;
    int marginBottom;
    int alignX;
    int alignY;

    String text;

    /**
     * Sprite ID or -1 if widget only displays text.
     */
    int spriteId;
    int scale;

    int x;
    int y;

    int laidWidth;
    int laidHeight;

    Sprite sprite;
    LayoutBuilder label;

    /**
     * Draws the widget with the specified global alpha value.
     */
    public final void draw(int alpha) {
        // The alpha byte is copied into each channel, so the colour dims along with the alpha.
        int blend = DrawHelper.replicateByteToChannels(alpha);

        if (sprite != null) {
            paint.setUniformScale(scale);

            sprite.setColor(blend);
            // Drawn centred on the laid-out box; a sprite takes priority over a label.
            sprite.drawTransformed(x + laidWidth / 2, y + laidHeight / 2, 48, paint);

            return;
        }

        if (label != null) {
            label.setColor(blend);
            label.drawAt(x + laidWidth / 2, y + laidHeight / 2, 48);
        }
    }

    final void layout(int width, int height) {
        int boxWidth = (this.width + this.marginLeft + this.marginRight);
        int boxHeight = (this.height + this.marginBottom + this.marginTop);

        // The box including margins is clamped to the screen size in each axis.
        if (boxWidth > width || boxHeight > height) {
            boxWidth = Math.min(width, boxWidth);
            boxHeight = Math.min(height, boxHeight);
        }

        int drawWidth = boxWidth - this.marginLeft - this.marginRight;
        int posX;
        switch (alignX) {
            case 1:
                // alignX 1 puts the box against the far edge, 4 centres it, and 5 stretches it
                // across the full width; any other value keeps it at 0. Example: a width of 480
                // and a centred box of 100 give posX 190 before the left margin is added.
                posX = 0 + width - boxWidth;
                break;
            case 4:
                posX = 0 + (width - boxWidth) / 2;
                break;
            case 5:
                posX = 0;
                drawWidth = width - this.marginLeft - this.marginRight;
                break;
            default:
                posX = 0;
                break;
        }
        posX += this.marginLeft;

        int drawHeight = boxHeight - this.marginBottom - this.marginTop;
        int posY;
        switch (alignY) {
            // alignY 3 puts the box against the far edge, 4 centres it, and 5 stretches it; any
            // other value keeps it at 0.
            case 3:
                posY = 0 + height - boxHeight;
                break;
            case 4:
                posY = 0 + (height - boxHeight) / 2;
                break;
            case 5:
                posY = 0;
                drawHeight = height - this.marginBottom - this.marginTop;
                break;
            default:
                posY = 0;
                break;
        }

        posY += this.marginTop;

        this.x = posX;
        this.y = posY;
        // A stretched axis ignores the clamped box and uses the full screen size less the margins.
        this.laidWidth = drawWidth;
        this.laidHeight = drawHeight;
    }

    public void citrus() {}
}
