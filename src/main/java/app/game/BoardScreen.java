/*
 * A menu that lists the Projectile items read in load and lets the player spend Stage cash on
 * them. load fills items. buildDefaultRoot sizes the rows from items.length and builds one
 * CellView per item. onShow then binds the player and fills the rows, since refreshRows needs
 * those cells. Key presses and pointer releases move selected or confirm a purchase; each change
 * recomputes canConfirm and advances the highlight through PALETTE.
 */
package app.game;

import mojo.Game;
import mojo.codec.RandomUtil;
import mojo.social.MenuScreen2;

public final class BoardScreen extends MenuScreen2 {
	private static final int[] PALETTE = {
			0xFF00CDFF, 0xFFE100FF, 0xFFFFB400, 0xFF00FF9B, 0xFFFF5000, 0xFFFF32FF
	};
	private CellView[] cells;
	private Projectile[] items;
	private ScrollingBackground controller;
	private Stage player;
	private int highlight;
	private int colorCursor;
	private boolean canConfirm;
	private int selected;
	private int rowTop;
	private int rowHeight;
	private mojo.LayoutBuilder buyText;
	private mojo.LayoutBuilder escText;
	private mojo.LayoutBuilder cashText;
	private mojo.LayoutBuilder levelText;
	private int cashWidth;
	private int lastBalance = -1;

	/** Scales a design-resolution (1024-wide) X offset to the current screen width. */
	private static int scale(int designPixels) {
		// Example: 890 on a 1280-wide screen gives 890 * 1280 / 1024 = 1112.
		return designPixels * mojo.Game.screenWidth / 1024;
	}

	private void refreshRows() {
		// lastBalance starts at -1, so the first call lays out the balance and later calls only do
		// so when cash changed; levelText, not cashText, holds the number.
		if (lastBalance != player.cash) {
			lastBalance = player.cash;
			mojo.TextAppender b = RenderUtil.sharedPool;
			// sharedPool is shared scratch text, so it is cleared before each use.
			b.length = 0;
			mojo.NumberUtils.appendInt(b, lastBalance);
			levelText.layout(b, 0);
		}
		int count = items.length;
		for (int i = 0; i < count; i++) {
			Projectile item = items[i];
			int levels = player.getSlotInfo(item);
			int cost = player.costOf(item);
			CellView cell = cells[i];
			cell.update(item.name, cost, levels);
		}
	}

	private void nextHighlight() {
		// colorCursor starts at a random offset set in load, so the cycle begins on a random
		// palette entry.
		highlight = PALETTE[colorCursor++ % PALETTE.length];
	}

	private void updateConfirmable() {
		Projectile item = items[selected];
		// An item is buyable only if it is affordable and canUse allows it; this is rerun after
		// every change to selected or cash.
		canConfirm = player.costOf(item) <= player.cash && player.canUse(item);
	}

	private void confirmSelection() {
		Projectile item = items[selected];
		int cost = player.costOf(item);
		// Cash is deducted before refreshRows so the new balance and prices show at once.
		player.cash -= cost;
		player.applyEffect(item.effect);
		refreshRows();
		updateConfirmable();
		nextHighlight();
		RenderUtil.stopSound(967);
	}

	@Override
	public final void onShow() {
		super.onShow();
		canConfirm = false;
		// player must be set before updateConfirmable and refreshRows, because both read it.
		player = PlayScreen.instance.player;
		updateConfirmable();
		refreshRows();
		nextHighlight();
	}

	@Override
	public final void onResize(int width, int height) {
		super.onResize(width, height);
		ScrollingBackground.getInstance().rebuildMesh();
	}

	@Override
	public final void load(mojo.BinaryReader in) {
		int count = in.readShort();
		items = new Projectile[count];
		for (int i = 0; i < count; i++) {
			items[i] = (Projectile) in.readItem();
		}
		colorCursor = mojo.codec.RandomUtil.nextRandom() % PALETTE.length;
	}

	@Override
	public final void onKey(int key) {
		boolean consumed = true;
		int count = items.length;
		switch (key) {
			// 3 and 4 move selected by one within 0..count-1, 7 and 15 buy when canConfirm, 14
			// leaves, and any other key goes to the parent handler.
			case 3:
				if (selected > 0) {
					selected--;
					updateConfirmable();
					nextHighlight();
					Game.instance.playClick();
				}
				break;
			case 4:
				if (selected < count - 1) {
					selected++;
					updateConfirmable();
					nextHighlight();
					Game.instance.playClick();
				}
				break;
			case 7:
			case 15:
				if (canConfirm) {
					confirmSelection();
				}
				break;
			case 14:
				super.returnToParent();
				break;
			default:
				consumed = false;
				break;
		}
		if (consumed)
			return;
			
		super.onKey(key);
	}

	@Override
	public final void onPointerDown(int tx, int ty) {
	}

	@Override
	public final void onPointerUp(int tx, int ty) {
		// rowTop is the first row's centre, so the list runs from the bottom of the header down,
		// rowHeight per item.
		int top = rowTop - rowHeight / 2;
		int bottom = top + rowHeight * items.length;

		boolean selectionMode = ty >= top && ty <= bottom;
		if (selectionMode) {
			// Example: rowHeight 96 and a tap 250 pixels below top give row 2; a tap exactly on
			// bottom gives count, which is clamped to the last row.
			selected = RandomUtil.clampOffset((ty - top) / rowHeight, 0, items.length - 1);

			updateConfirmable();
			nextHighlight();
			Game.instance.playClick();

		} else if (ty < top) {
			nextHighlight();
		} else {
			mojo.Sprite se = mojo.Sprite.getImage(22);
			int bw = se.getWidth();
			int bh = se.getHeight();
			// Below the list, the bottom corners, each the size of image 22, act as back on the
			// left and buy on the right, the latter only when canConfirm.
			if (RenderUtil.inBounds(tx, ty, 0, mojo.Game.screenHeight - bh, bw, bh)) {

				super.returnToParent();

			} else if (canConfirm && RenderUtil.inBounds(tx, ty, mojo.Game.screenWidth - bw,
					mojo.Game.screenHeight - bh, bw, bh)) {

				confirmSelection();
			}
		}
	}

	@Override
	public void citrus() {
	}


	@Override
	public final void draw() {
		controller.onTick();
		controller.onDraw();

		mojo.Sprite head = mojo.Sprite.getImage(24);
		mojo.Sprite tail = mojo.Sprite.getImage(23);

		head.setColor(highlight);
		// A 16.16 scale that stretches the header to screen width. Example: 1280 wide with a
		// 256-wide image gives 5 << 16.
		int headScale = (mojo.Game.screenWidth << 16) / head.getWidth();
		RenderUtil.drawQuad(head, 0, 0, headScale);

		tail.setColor(RenderUtil.blendColor(highlight, 9830));
		RenderUtil.drawQuad(tail, mojo.Game.screenHeight - (tail.getHeight() << 1) + 4, 0, (mojo.Game.screenWidth << 16) / tail.getWidth());


		cashText.setColor(highlight);
		cashText.drawAt(scale(890) - cashWidth, 45, 34);
		levelText.setColor(highlight);
		levelText.drawAt(scale(890), 45, 34);

		tail.setColor(highlight);
		int rowY = rowTop;
		int step = rowHeight;
		int count = items.length;
		for (int i = 0; i < count; i++) {
			int rowTint = highlight;
			if (i == selected) {
				// The selected row draws its text black over an extra tail quad.
				rowTint = 0xff000000;
				RenderUtil.drawQuad(tail, rowY - tail.getHeight(), 5, (mojo.Game.screenWidth << 16) / tail.getWidth());
			}

			Projectile item = items[i];
			int levels = player.getSlotInfo(item);
			player.costOf(item);
			CellView cell = cells[i];

			item.getTiles().setPosition(95, rowY);

			cell.labelView.setColor(rowTint);
			cell.labelView.drawAt(scale(165), rowY, 33);

			cell.valueView.setColor(rowTint);
			cell.valueView.drawAt(scale(890), rowY, 34);

			// Same test CellView.update applies before laying out levelView, so an unlaid level
			// view is never drawn.
			if (levels != -1 && (levels & 0xffff) != 0) {
				cell.levelView.setColor(rowTint);
				cell.levelView.drawAt(scale(730), rowY, 34);
			}
			rowY += step;
		}

		mojo.Sprite back = mojo.Sprite.getImage(22);
		int nav = mojo.Game.screenHeight + 4;
		back.setColor(highlight);
		back.drawAt(-14, nav, 9);
		// The buy button is dimmed when the selection cannot be bought; its label is drawn either
		// way.
		if (!canConfirm)
			back.setColor(RenderUtil.blendColor(highlight, 16384));
		back.drawAt(mojo.Game.screenWidth + 14, nav, 10);
		int escX = (back.getWidth() / 2) - 14;
		int labelY = nav - (back.getHeight() / 2);
		escText.setColor(0xff000000);
		escText.drawAt(escX, labelY, 48);
		buyText.setColor(0xff000000);
		buyText.drawAt(mojo.Game.screenWidth - escX, labelY, 48);
	}

	@Override
	public final void returnToParent() {
		super.returnToParent();
	}

	@Override
	public final void buildDefaultRoot() {
		super.buildDefaultRoot();
		controller = ScrollingBackground.getInstance();
		// Header and footer each take twice image 24's height. Example: height 768 and image
		// height 48 give headH 96 and listH 576; with 6 items, rowHeight is 96 and rowTop 144.
		int headH = mojo.Sprite.getImage(24).getHeight() << 1;
		int listH = mojo.Game.screenHeight - (headH << 1);
		int count = items.length;
		rowHeight = listH / count;
		rowTop = headH + rowHeight / 2;
		mojo.Font f = GameApp.fontTitle;
		buyText = f.getGlyphs().layout(mojo.Strings.localize("BUY"), 0);
		escText = f.getGlyphs().layout(mojo.Strings.localize("ESC"), 0);
		cashText = f.getGlyphs().layout(mojo.Strings.localize("CASH"), 0);
		// Not laid out here; refreshRows lays the balance into it.
		levelText = f.getGlyphs();
		// cashText is drawn this far left of the balance, leaving room for five digits.
		cashWidth = f.getStringWidth("00000");
		cells = new CellView[count];
		for (int i = 0; i < count; i++) {
			cells[i] = new CellView(f);
		}
	}
}
