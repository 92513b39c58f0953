/*
 * Holds the three text layouts of one BoardScreen row and lays out each again only when its input
 * changes.
 */
package app.game;

final class CellView {
	String label;
	int value;
	int levelCode;
	mojo.LayoutBuilder labelView;
	mojo.LayoutBuilder valueView;
	mojo.LayoutBuilder levelView;

	public CellView(mojo.Font f) {
		// No price is -1, so the first update lays out any price, 0 included.
		value = -1;
		labelView = f.getGlyphs();
		valueView = f.getGlyphs();
		levelView = f.getGlyphs();
	}

	public final void update(String label, int value, int levelCode) {
		mojo.TextAppender b = RenderUtil.sharedPool;
		// Compared by reference, so an equal string in another object still triggers a layout.
		if (this.label != label) {
			this.label = label;
			b.length = 0;
			b.appendObject(label);
			labelView.layout(b, 0);
		}
		if (this.value != value) {
			this.value = value;
			b.length = 0;
			mojo.NumberUtils.appendInt(b, value);
			valueView.layout(b, 0);
		}
		if (levelCode == -1)
			return;
		// The low 16 bits hold the current level and the high bits the maximum. Example:
		// 0x00050002 lays out the localized LEVEL, then 2/5.
		int cur = levelCode & 0xffff;
		int max = levelCode >> 16;
		if (cur == 0)
			return;
		if (this.levelCode != levelCode) {
			this.levelCode = levelCode;
			b.length = 0;
			b.appendObject(mojo.Strings.localize("LEVEL"));
			b.push(' ');
			mojo.NumberUtils.appendInt(b, cur);
			b.push('/');
			mojo.NumberUtils.appendInt(b, max);
			levelView.layout(b, 0);
		}
	}

	public void citrus() {
	}
}
