/*
 * Tints the panel's first child label before drawing the panel. The label is plain white by
 * default and a translucent white when arrow-key navigation is on. When the panel is also selected
 * it uses colour 0xffff00, with an alpha that follows a curve over the frame count. invalidate
 * picks up the label.
 */
package app.game;

import mojo.DrawHelper;
import mojo.Element;
import mojo.geom.Curve;
import mojo.social.MenuScreen2;
import mojo.widget.Panel;
import mojo.widget.TextLabel;

public final class TintOverlay extends Panel {

	private TextLabel tintTarget;
	
	@Override
	public final void draw() {
		if (this.tintTarget != null) {
			int tint = 0xffffffff;
			
			if (MenuScreen2.useArrowKeys) {
				tint = 0x66ffffff;
				
				if (selected) {
					// pulse the alpha channel along the curve
					Curve ticker = (Curve)Element.nodePool[104];
					int[] onTick = ticker.sample(Game.frameCount % ticker.last);
					// The curve sample is in 16.16 fixed point, so 65536 maps to 255 and 32768 to
					// 127.
					int channel = (onTick[0] * 0xff) >> 16;
					
					tint = (channel << 24) | 0xffff00;
				}
			}
			
			this.tintTarget.tint = DrawHelper.premultiplyAlpha(tint, 1);
		}
		
		super.draw();
	}
	
	@Override
	public void citrus() {}
	
	@Override
    public final void invalidate() {
        super.invalidate();
		
		// tintTarget is set only when the first child is a TextLabel; otherwise it keeps its old
		// value, and draw skips tinting while it is null.
		if (children[0] instanceof TextLabel) {
			this.tintTarget = (TextLabel)children[0];
		}
	}

}
