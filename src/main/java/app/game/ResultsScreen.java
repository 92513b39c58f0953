/*
 * load builds the level list, the per-mode tables (unlock limit per mode, best score per mode and
 * level) and the per-level counts. readSave and writeSave move these to and from a save buffer in
 * the same order. onShow picks the mode's row and loads thumbnails that onHide releases;
 * drawBackground paints the current level, and onInit lays out the tap rectangles. Keys, taps and
 * menu tags all end in onItemChosen, which browses levels or starts one through PlayScreen.
 * onLevelFinished records the result, submits the mode total, unlocks the next level and requests
 * a save.
 */
package app.game;

import mojo.BinaryReader;
import mojo.Sprite;
import mojo.achievements.ProgressTracker;
import mojo.codec.DataBuffer;
import mojo.codec.TypeRegistry;
import mojo.social.FacebookClient;
import mojo.social.GamesMenuScreen;

/**
 * Level picker for one mode. The mode comes from bits 2-3 of Game.flags.
 */
public final class ResultsScreen extends mojo.social.MenuScreen2 {

	private RectTable layout;
	/**
	 * unlockedLevels[mode] is the highest level index open in that mode. A level is playable when
	 * its index is at most this value.
	 */
	private int[] unlockedLevels;
	/**
	 * scores[mode][level] holds the best score. bestScores aliases the row of the shown mode, so
	 * writes through it change scores.
	 */
	private int[][] scores;
	private int[] bestScores;
	/**
	 * One count per level, shared by all modes. writeSave does not store it; readSave rebuilds it.
	 */
	private int[] levelCounts;
	Stage2[] levels;
	private int mode;
	private int unlockLimit;
	private int levelIndex;
	private Sprite[] thumbnails;
	private mojo.LayoutBuilder titleLabel;
	private mojo.LayoutBuilder totalLabel;
	private mojo.LayoutBuilder bestLabel;
	private static mojo.TextAppender textBuffer = new mojo.TextAppender(32);
	public static ResultsScreen instance;

	public ResultsScreen() {
		layout = new RectTable();
	}

	/**
	 * Reads a short count, then up to dest.length ints, skipping 4 bytes for each extra stored
	 * int, and returns the stored count. With 12 stored and a dest of 10, it fills 10 ints, skips
	 * 8 bytes and returns 12. Entries of dest beyond the stored count keep their old values.
	 */
	private static int readScores(DataBuffer buffer, int[] dest) {
		int total = buffer.readShort();
		int n = Math.min(dest.length, total);
		buffer.readIntArray(dest, 0, n);
		buffer.skip((total - n) * 4);
		return total;
	}

	/**
	 * Versions below 2 are ignored and leave the current progress in place.
	 */
	public final void readSave(DataBuffer buffer, int version) {
		if (version < 2) {
			return;
		}
		PlayScreen.loadState(buffer);
		int modeCount = readScores(buffer, unlockedLevels);
		for (int i = 0; i < modeCount; i++) {
			readScores(buffer, scores[i]);
		}
		// Only modes 0 to 2 count toward the highest unlocked index. Every level below that index
		// gets its full entry count, and the level at the index takes the largest value PlayScreen
		// stores for it across those modes.
		int unlocked = Math.max(unlockedLevels[1], Math.max(unlockedLevels[0], unlockedLevels[2]));
		for (int i = 0; i < unlocked; i++) {
			Stage2 level = levels[i];
			levelCounts[i] = level.entries.length;
		}
		if (unlocked < levels.length) {
			int best = Math.max(PlayScreen.readLevelScore(1, unlocked), Math.max(PlayScreen.readLevelScore(0, unlocked), PlayScreen.readLevelScore(2, unlocked)));
			levelCounts[unlocked] = best;
		}
	}

	@Override
	public final void drawBackground() {
		super.drawBackground();
		// Levels above unlockLimit get the lock overlay; onItemChosen applies the same test before
		// starting a level.
		boolean unlocked = levelIndex < unlockLimit + 1;
		Sprite frame = Sprite.getImage(5);
		Sprite lock = Sprite.getImage(4);
		Sprite prevArrow = Sprite.getImage(0);
		Sprite nextArrow = Sprite.getImage(1);
		Sprite thumbnail = thumbnails[levelIndex];
		int frameWidth = frame.getWidth();
		int frameHeight = frame.getHeight();
		int centerY = mojo.Game.screenHeight / 2 - 48;
		int arrowOffset = frameWidth / 2 + 16;
		float centerX = mojo.Game.screenWidth / 2;
		float frameY = centerY + 16;
		// The thumbnail is drawn before the frame, so the frame sits over it. The arrows are
		// hidden at the first and last level.
		thumbnail.drawAt(centerX, frameY, 48);
		if (!unlocked) {
			lock.drawAt(mojo.Game.screenWidth / 2, frameY, 48);
		}
		int halfHeight = frameHeight / 2;
		titleLabel.setColor(16777215);
		titleLabel.drawAt(mojo.Game.screenWidth / 2, centerY - halfHeight + 32, 24);
		frame.setColor(16777215);
		frame.drawAt(mojo.Game.screenWidth / 2, frameY, 48);
		if (levelIndex > 0) {
			prevArrow.setColor(-1);
			prevArrow.drawAt(mojo.Game.screenWidth / 2 - arrowOffset, centerY, 34);
		}
		if (levelIndex < levels.length - 1) {
			nextArrow.setColor(-1);
			nextArrow.drawAt(mojo.Game.screenWidth / 2 + arrowOffset, centerY, 33);
		}
		int bestY = centerY + halfHeight + 16;
		bestLabel.drawAt(mojo.Game.screenWidth / 2, bestY, 20);
		int totalY = bestY + (totalLabel.getHeight() + 12);
		totalLabel.drawAt(mojo.Game.screenWidth / 2, totalY, 20);
	}

	private void refreshBest() {
		int best = bestScores[levelIndex];
		// textBuffer is static and onShow uses it too, so it is cleared before each use.
		textBuffer.length = 0;
		textBuffer.appendObject(mojo.Strings.localize("BEST SCORE"));
		textBuffer.appendObject(": ");
		mojo.NumberUtils.appendInt(textBuffer, best);
		bestLabel.layout(textBuffer, 0);
		Stage2 level = levels[levelIndex];
		titleLabel.layout(level.label, 0);
	}

	@Override
	public final void onShow() {
		super.onShow();
		// numberOfTrailingZeros(12) is 2, so mode is (flags & 12) >> 2. Flags with bit 3 set and
		// bit 2 clear give mode 2.
		int shift = Integer.numberOfTrailingZeros(12);
		int masked = 12 & Game.flags;
		int newMode = masked >> shift;
		mode = newMode;
		bestScores = scores[mode];
		unlockLimit = unlockedLevels[mode];
		for (int i = 0; i < levels.length; i++) {
			Stage2 level = levels[i];
			thumbnails[i] = TypeRegistry.loadImage(level.thumbnailId);
		}
		int total = sumScores(mode);
		textBuffer.length = 0;
		textBuffer.appendObject(mojo.Strings.localize("TOTAL SCORE"));
		textBuffer.appendObject(": ");
		mojo.NumberUtils.appendInt(textBuffer, total);
		totalLabel.layout(textBuffer, 16);
		refreshBest();
	}

	@Override
	public final void onHide() {
		super.onHide();
		int i = 0;
		while (i < levels.length) {
			Sprite thumbnail = thumbnails[i];
			if (thumbnail != null) {
				thumbnail.release();
				thumbnails[i] = null;
			}
			i++;
		}
	}

	@Override
	public final void onKey(int key) {
		switch (key) {
			case 5: {
				onItemChosen(3);
				return;
			}
			case 6: {
				onItemChosen(4);
				return;
			}
			case 7: {
				onItemChosen(2);
				return;
			}
			default: {
				super.onKey(key);
				return;
			}
		}
	}

	@Override
	public final void onPointerUp(int x, int y) {
		// Ids come from the rectangles added in onInit; -1 means no rectangle was hit.
		int id = layout.findIdAt(x, y);
		if (id != -1) {
			onItemChosen(id);
		} else {
			super.onPointerUp(x, y);
		}
	}

	@Override
	public void citrus() {
	}

	@Override
	public final void populate(mojo.widget.Container layoutBuilder) {
	}

	@Override
	public final void populateAlt(mojo.widget.Container layoutBuilder) {
		addBackButton(layoutBuilder);
	}

	@Override
	public final void onItemChosen(int item) {
		int mask = 255;
		// Only the low 8 bits select the action.
		int action = item & mask;
		switch (action) {
			case 1: {
				returnToParent();
				break;
			}
			case 2: {
				// A start request on a locked level is ignored and plays no click.
				boolean unlocked = levelIndex < unlockLimit + 1;
				if (unlocked) {
					mojo.Game.instance.playClick();
					startLevel();
				}
				break;
			}
			case 3: {
				int current = levelIndex;
				// Browsing stops at both ends and plays a click only when the index changes.
				if (current > 0) {
					mojo.Game.instance.playClick();
					levelIndex = current - 1;
					refreshBest();
				}
				break;
			}
			case 4: {
				int current = levelIndex;
				int last = levels.length - 1;
				if (current < last) {
					mojo.Game.instance.playClick();
					levelIndex = current + 1;
					refreshBest();
				}
				break;
			}
		}
	}

	private void startLevel() {
		PlayScreen screen = PlayScreen.instance;
		// PlayScreen is created on the first start and reused after that.
		if (screen == null) {
			screen = new PlayScreen();
			PlayScreen.instance = screen;
		}
		screen.parent = MenuScreen.instance;
		screen.startLevel(mode, levelIndex);
	}

	@Override
	public final void buildDefaultRoot() {
		levelIndex = 0;
		titleLabel = GameApp.labelFont.getGlyphs();
		titleLabel.setColor(-1);
		// Placeholder text, replaced when refreshBest lays out the level's label.
		titleLabel.layout("TITLE", 0);
		totalLabel = GameApp.fontTitle.getGlyphs();
		int color = -1;
		totalLabel.setColor(color);
		bestLabel = GameApp.fontTitle.getGlyphs();
		bestLabel.setColor(color);
		super.buildDefaultRoot();
	}

	@Override
	public final void onInit() {
		Sprite frame = Sprite.getImage(5);
		Sprite arrow = Sprite.getImage(0);
		Sprite.getImage(1);
		int frameWidth = frame.getWidth();
		int frameHeight = frame.getHeight();
		int centerY = mojo.Game.screenHeight / 2 - 48;
		int arrowOffset = frameWidth / 2 + 16 + arrow.getWidth() / 2;
		int arrowSize = arrow.getWidth() * 2;
		// Clearing count first keeps repeated onInit calls from stacking rectangles. Id 2 is the
		// frame area; ids 3 and 4 are squares twice the arrow width, placed left and right of it
		// at centerY.
		layout.count = 0;
		layout.add(2, (mojo.Game.screenWidth - frameWidth) / 2, centerY - frameHeight / 2, frameWidth, frameHeight);
		int leftX = mojo.Game.screenWidth / 2 - arrowOffset;
		int halfSize = arrowSize / 2;
		int arrowY = centerY - halfSize;
		layout.add(3, leftX - halfSize, arrowY, arrowSize, arrowSize);
		layout.add(4, mojo.Game.screenWidth / 2 + arrowOffset - halfSize, arrowY, arrowSize, arrowSize);
	}

	public final void onLevelFinished(boolean cleared, int count, int score) {
		// The score is recorded before submitTotal, so the submitted sum includes it.
		recordScore(count, score);
		submitTotal();
		if (cleared) {
			int current = levelIndex;
			int step = 1;
			int next = current + step;
			int limit = unlockLimit;
			// Only clearing the highest unlocked level opens another. With levelIndex 2 and
			// unlockLimit 2, a clear sets the limit to 3 and moves to level 3 if it exists;
			// replaying level 1 changes nothing.
			if (next > limit) {
				int newLimit = Math.max(next, limit);
				unlockLimit = newLimit;
				unlockedLevels[mode] = newLimit;
				int levelTotal = levels.length;
				if (current + step < levelTotal) {
					levelIndex = current + step;
				}
			}
		}
		// A save is requested after every finished level, whether cleared or not.
		Game.instance2.requestSave();
	}

	public final void recordScore(int count, int score) {
		int best = bestScores[levelIndex];
		// The best score only grows, and levelCounts keeps the larger of the stored count and the
		// new one.
		if (score > best) {
			bestScores[levelIndex] = score;
		}
		int previous = levelCounts[levelIndex];
		int current = levelIndex;
		int updated = Math.max(previous, count);
		levelCounts[current] = updated;
		reportAchievements();
	}

	final void reportAchievements() {
		ProgressTracker tracker = mojo.AppContext.getProgressTracker();
		// Progress is reported only through a tracker that is signed in and has flag 3.
		// Achievement 0 takes the weighted total capped at 30, and achievement 5 takes it capped
		// at 2000. Achievements 1 to 4 unlock at fixed stat thresholds, and achievement 6 takes
		// the highest unlocked index capped at 3.
		if (tracker != null) {
			if (tracker.isSignedIn()) {
				if (tracker.hasFlag(3)) {
					int total = totalScore();
					int id = 0;
					int steps = Math.min(total, 30);
					tracker.setAchievementSteps(id, steps);
					int stat = PlayScreen.flawlessCount;
					if (stat >= 4) {
						tracker.setAchievementSteps(1, 1);
					}
					stat = PlayScreen.bestBombKills;
					if (stat >= 20) {
						tracker.setAchievementSteps(2, 1);
					}
					stat = PlayScreen.enemyKills;
					if (stat >= 30) {
						tracker.setAchievementSteps(3, 1);
					}
					stat = PlayScreen.bestMultiplier;
					if (stat >= 750) {
						tracker.setAchievementSteps(4, 1);
					}
					id = 5;
					steps = Math.min(total, 2000);
					tracker.setAchievementSteps(id, steps);
					int[] unlocked = unlockedLevels;
					id = 6;
					int highest = Math.max(unlocked[1], Math.max(unlocked[0], unlocked[2]));
					int capped = Math.min(highest, 3);
					tracker.setAchievementSteps(id, capped);
					if (PlayScreen.instance != null) {
						id = 7;
						steps = PlayScreen.instance.player.getScore();
						tracker.setAchievementSteps(id, steps);
					}
					int hardcoreUnlocked = unlockedLevels[2];
					if (hardcoreUnlocked > 0) {
						tracker.setAchievementSteps(8, 1);
					}
				}
			}
		}
	}

	public final void resetProgress() {
		// Clears the stats, the unlocks, all four score rows and the counts, but writes nothing to
		// storage itself.
		PlayScreen.resetStats();
		for (int i = 0; i < unlockedLevels.length; i++) {
			unlockedLevels[i] = 0;
		}
		for (int i = 0; i < 4; i++) {
			int[] levelScores = scores[i];
			for (int j = 0; j < levelScores.length; j++) {
				levelScores[j] = 0;
			}
		}
		for (int i = 0; i < levelCounts.length; i++) {
			levelCounts[i] = 0;
		}
	}

	public final void submitTotal() {
		int currentMode = mode;
		FacebookClient.storeScore(currentMode, sumScores(currentMode));
		int submitMode = mode;
		int total = sumScores(submitMode);
		GamesMenuScreen.submitScore(submitMode, total);
	}

	final int sumScores(int mode) {
		int[] modeScores = this.scores[mode];
		int count = modeScores.length;
		int sum = 0;
		int i = 0;
		while (i < count) {
			int n = modeScores[i];
			sum += n;
			i += 1;
		}
		return sum;
	}

	/**
	 * Unlike sumScores, this adds up each level's sumWeights for its stored count rather than its
	 * scores.
	 */
	private int totalScore() {
		int i = 0;
		int sum = 0;
		while (i < levels.length) {
			Stage2 level = levels[i];
			int levelCount = levelCounts[i];
			int weight = level.sumWeights(levelCount);
			sum = sum + (weight);
			i += 1;
		}
		return sum;
	}

	@Override
	public final void load(BinaryReader binaryReader) {
		// The arrays sized here must exist before readSave, onShow or onLevelFinished use them.
		instance = this;
		int count = binaryReader.readShort();
		levels = new Stage2[count];
		for (int i = 0; i < count; i++) {
			Object item = binaryReader.readItem();
			Stage2 data = (Stage2) item;
			levels[i] = data;
		}
		scores = new int[4][];
		int i = 0;
		while (i < 4) {
			int[][] modeScores = scores;
			int[] array = new int[count];
			modeScores[i] = array;
			i += 1;
		}
		unlockedLevels = new int[4];
		thumbnails = new Sprite[count];
		levelCounts = new int[count];
	}

	public final void writeSave(DataBuffer buffer) {
		PlayScreen.saveState(buffer);
		buffer.writeIntArray(unlockedLevels);
		for (int i = 0; i < 4; i++) {
			buffer.writeIntArray(scores[i]);
		}
	}
}
