/*
 * Shows a sequence of widget rows one at a time. Each key or pointer release cross-fades to the
 * next row, and after the last row it switches to nextScreen. load builds the rows and widgets
 * from the stream. onShow loads sprites and text labels and sizes the widgets, onResize lays them
 * out again, and onHide releases the sprites. draw clears the screen with the loaded value and
 * then draws the current row, or two rows while fading.
 */
package app.game;

import mojo.BinaryReader;
import mojo.Font;
import mojo.Renderer;
import mojo.Screen;
import mojo.Strings;
import mojo.codec.TypeRegistry;

public final class Timeline extends Screen {

    Screen nextScreen;

    /**
     * Passed to Renderer.clearScreen each frame; it stays 0 unless the stream flags a value.
     */
    private int speed;

    private Row[] steps;

    private int stepIndex;

    private boolean fading;
    private int fadeAlpha;

    private void advance() {
        // Input during a fade is ignored, so no step can be skipped mid-fade.
        if (fading) {
            return;
        }

        int totalRows = steps.length;
        // Only starts the fade. draw increments stepIndex when fadeAlpha reaches 255.
        if (stepIndex + 1 < totalRows) {
            fading = true;
            fadeAlpha = 0;
            return;
        }
        // On the last step, the same input leaves for nextScreen instead of fading.
        Game.instance2.setScreen(nextScreen);
    }

    /**
     * Resets to the first step and prepares all widgets at the current screen size.
     */
    @Override
    public final void onShow() {
        stepIndex = 0;
        for (int i = 0; i < steps.length; i++) {
            Row row = steps[i];
            for (int y = 0; y < row.widgets.length; y++) {
                Widget widget = row.widgets[y];
                // A sprite widget with zero width or height takes the sprite's size times its
                // 16.16 scale. Example: a 100-pixel sprite at scale 98304 (1.5) gives 150.
                if (widget.spriteId != -1) {
                    widget.sprite = TypeRegistry.loadImage(widget.spriteId);
                    if (widget.width == 0) {
                        widget.width = (widget.sprite.getWidth() * widget.scale) >> 16;
                    }
                    if (widget.height == 0) {
                        widget.height = (widget.sprite.getHeight() * widget.scale) >> 16;
                    }
                } else if (widget.text.length() > 0 && widget.label == null) {
                    Font font = GameApp.fontTitle;
                    widget.label = font.getGlyphs();
                    String str = font.wrapText(widget.width, widget.text);
                    widget.label.layout(str, 0);
                    if (widget.height == 0) {
                        widget.height = widget.label.getHeight();
                    }
                }
                widget.layout(Game.screenWidth, Game.screenHeight);
            }
        }
    }

    @Override
    public final void onResize(int width, int height) {
        // The viewport is recomputed before layout reads Game.screenWidth and screenHeight.
        Game.instance.adjustViewport();
        for (int i = 0; i < steps.length; i++) {
            Row row = steps[i];
            for (int y = 0; y < row.widgets.length; y++) {
                row.widgets[y].layout(Game.screenWidth, Game.screenHeight);
            }
        }
    }

    @Override
    public final void load(BinaryReader stream) {
        if (stream.readFlag()) {
            speed = stream.readInt();
        }

        int totalRows = stream.readShort();
        steps = new Row[totalRows];

        for (int i = 0; i < totalRows; i++) {
            Row row = new Row();

            int widgetCount = stream.readShort();
            row.widgets = new Widget[widgetCount];

            for (int j = 0; j < widgetCount; j++) {
                Widget widget = new Widget();

                widget.width = stream.readShort();
                widget.height = stream.readShort();

                int marginAll = stream.readShort();
                widget.alignX = stream.readByte();
                widget.alignY = stream.readByte();

                widget.text = Strings.localize(stream.readAscii());
                widget.spriteId = stream.readShort();

                // Scale is 16.16 fixed point, defaulting to 65536 (1.0) when the flag is absent.
                widget.scale = stream.readFlag() ? stream.readInt() : 65536;

                // Only sprite widgets get left and right margins; text widgets keep 0 there.
                if (widget.spriteId != -1) {
                    widget.marginLeft = marginAll;
                    widget.marginRight = marginAll;
                }

                widget.marginTop = marginAll;
                widget.marginBottom = marginAll;

                row.widgets[j] = widget;
            }

            steps[i] = row;
        }
    }

    @Override
    public final void onKey(int keyCode) {
        // Keys 1 and 2 do not advance; any other key does.
        if (!(keyCode == 2 || keyCode == 1)) {
            advance();
        }
    }

    @Override
    public final void onHide() {
        // Sprites are released, but the fields are kept; the next onShow loads them again because
        // spriteId is still set.
        stepIndex = 0;
        for (int i = 0; i < steps.length; i++) {
            Row row = steps[i];
            for (int y = 0; y < row.widgets.length; y++) {
                Widget widget = row.widgets[y];
                if (widget.sprite != null) {
                    widget.sprite.release();
                }
            }
        }
    }

    @Override
    public final void onPointerUp(int x, int y) {
        advance();
    }

    @Override
    public void citrus() {}

    @Override
    public final void draw() {
        Renderer.clearScreen(speed);

        if (fading) {
            Row curr = steps[stepIndex];
            Row next = steps[stepIndex + 1];

            // The next row is drawn first and the current row over it, with the two alphas adding
            // up to 255.
            next.draw(fadeAlpha);
            curr.draw(255 - fadeAlpha);

            // Alpha rises by 20 per frame, so a fade spans 13 frames: twelve steps reach 240, and
            // the thirteenth reaches 260 and ends the fade.
            fadeAlpha += 4 * 5;
            if (fadeAlpha >= 255) {
                fading = false;
                stepIndex++;
            }
            return;
        }
        steps[stepIndex].draw(255);
    }
}
