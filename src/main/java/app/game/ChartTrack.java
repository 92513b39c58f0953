/*
 * Spawns turrets on a schedule read from level data and tracks how many of them have been
 * destroyed. load reads a curve and the segments, where each segment may carry a list of offset
 * pairs, and it sums every spawn count into total. onEnter rescales positions to the current
 * screen and clears the counters. While the frame counter is at or past deadline, each onTick in
 * state 0 releases turrets per segment as ticks pass, and it switches to state 1 once every
 * segment has released all of its turrets. onTurretDestroyed counts kills, pays a flawless bonus,
 * and removes this actor once state is 1 and processed reaches total.
 */
package app.game;

import mojo.Element;
import mojo.Strings;
import mojo.geom.Curve;

public final class ChartTrack extends app.game.Actor {

	/**
	 * Sum of every segment's spawn count, set in load.
	 */
	int total;
	/**
	 * 0 while segments are still spawning; 1 once every segment has released all of its turrets.
	 */
	int state;
	int offsetX;
	int offsetY;
	private Curve sheet;
	// Each segment is 7 shorts: x, y, path id, spawn count, start tick, spawn interval, actor id.
	private short[] segments;
	/**
	 * Per segment, pairs of shorts. When the array is not empty, pair 0 is an anchor, and pair n+1
	 * is added to it for the n-th turret spawned. An empty array attaches turrets at offset 0, 0.
	 */
	private short[][] subSegments;
	/**
	 * The screen size the stored positions match. load sets 480 by 320 and rescale updates it.
	 */
	private int refWidth;
	private int refHeight;
	private int ticks;
	private int seed;
	private int deadline;
	private int processed;
	/**
	 * spawnCounts holds the turrets already released per segment; hitCounts holds the turrets
	 * destroyed per segment.
	 */
	private int[] spawnCounts;
	private int[] hitCounts;
	/**
	 * Static, so every instance shares it as the output of Curve.evaluate: x goes to index 0 and y
	 * to index 1.
	 */
	private static final int[] scratch = {0, 0};

	/**
	 * Samples the curve at seed modulo sheet.last. With last 100, successive calls read indices
	 * 33, 66, 99, then 32.
	 */
	private void advanceSeed() {
		seed += 33;
		int i = seed % sheet.last;
		sheet.evaluate(i, scratch);
		offsetX = scratch[0];
		offsetY = scratch[1];
	}

	@Override
	public final void onEnter() {
		super.onEnter();
		// Because rescale records the new size, entering again on the same screen leaves the
		// positions as they are.
		if (refWidth != mojo.Game.screenWidth || refHeight != mojo.Game.screenHeight) {
			rescale(refWidth, refHeight, mojo.Game.screenWidth, mojo.Game.screenHeight);
		}
		offsetX = (offsetY = 0);
		ticks = 0;
		seed = 0;
		deadline = 0;
		processed = 0;
		// The counter arrays are allocated on the first entry and zeroed on every entry, so the
		// chart can be replayed.
		int n = segments.length / 7;
		if (spawnCounts == null) {
			spawnCounts = new int[n];
			hitCounts = new int[n];
		}
		for (int i = 0; i < n; i++) {
			spawnCounts[i] = 0;
			hitCounts[i] = 0;
		}
		state = 0;
	}

	@Override
	public final void rescale(int oldW, int oldH, int newW, int newH) {
		int n = segments.length / 7;
		for (int i = 0; i < n; i++) {
			int j = i * 7;
			short[] a = segments;
			int k = j + 0;
			a[k] = (short) (a[k] * newW / oldW);
			short[] a1 = segments;
			int yIndex = j + 1;
			a1[yIndex] = (short) (a1[yIndex] * newH / oldH);
			short[] a2 = subSegments[i];
			int m = a2.length / 2;
			for (int j2 = 0; j2 < m; j2++) {
				int k4 = j2 * 2;
				int k2 = k4 + 0;
				a2[k2] = (short) (a2[k2] * newW / oldW);
				int subYIndex = k4 + 1;
				a2[subYIndex] = (short) (a2[subYIndex] * newH / oldH);
			}
		}
		refWidth = newW;
		refHeight = newH;
	}

	/**
	 * turret.spawnOffset names the segment the turret came from.
	 */
	public final void onTurretDestroyed(app.game.Turret turret) {
		processed++;
		short spawnCount = segments[turret.spawnOffset * 7 + 3];
		int hitCount = ++hitCounts[turret.spawnOffset];
		app.game.Stage player = app.game.PlayScreen.instance.player;
		// The bonus is paid only outside bonus mode, for non-stationary turrets in state 1, and
		// only by the kill that brings the segment's hit count exactly to its spawn count.
		if (!player.bonusActive && !turret.stationary) {
			if (turret.state == 1) {
				if (hitCount == spawnCount) {
					int x = turret.posX >> 16;
					int y = turret.posY >> 16;
					// For example, 4 spawns with score 3 gives 4*5*3 = 60.
					int bonus = spawnCount * 5 * turret.score;
					int score = app.game.PlayScreen.instance.addScore(bonus);
					app.game.PlayScreen.instance.showMessage(Strings.localize("FLAWLESS"), x + 5, y - 30);
					app.game.PlayScreen.instance.showFloatingText(score, x, y);
					app.game.PlayScreen.flawlessCount++;
				}
			}
		}
		// Removal waits for state 1, so turrets not yet spawned still count against total.
		if (state == 1 && processed >= total) {
			app.game.PlayScreen.instance.removeSprite(this);
			app.game.PlayScreen.currentTask.unregister(this);
		}
	}

	@Override
	public final void load(mojo.BinaryReader parser) {
		sheet = (Curve) parser.readItem();
		int n = parser.readShort();
		segments = new short[n * 7];
		subSegments = new short[n][];
		for (int i = 0; i < n; i++) {
			parser.readShorts(segments, i * 7, 7);
			subSegments[i] = parser.readShortArray();
		}
		total = 0;
		for (int i = 0; i < n; i++) {
			short spawnCount = segments[i * 7 + 3];
			total += spawnCount;
		}
		refWidth = 480;
		refHeight = 320;
	}

	@Override
	public final void onTick() {
		// setDeadline pushes deadline ahead, which pauses both spawning and curve sampling.
		if (app.game.PlayScreen.frameCounter >= deadline) {
			switch (state) {
				case 0: {
					ticks++;
					int s = 0;
					int seg2 = segments.length / 7;
					for (int i = 0; i < seg2; i++) {
						int j = i * 7;
						int k = spawnCounts[i];
						short[] a = segments;
						int k2 = j + 3;
						short segLen = a[k2];
						if (segLen == k) {
							s++;
						} else {
							int k3 = j + 4;
							short segStart = a[k3];
							if (ticks >= segStart) {
								int k4 = j + 5;
								short segLoop = a[k4];
								// Turrets due so far are one at the start tick plus one per
								// interval, capped at the segment's count. With start 10, interval
								// 5 and count 4, tick 10 gives 1, tick 17 gives 2 and tick 30
								// gives 4. An interval of 0 or less is treated as 1.
								int targetSpawns = Math.max(1, segLoop);
								int elapsed = (ticks - segStart) / targetSpawns + 1;
								targetSpawns = Math.min(segLen, elapsed);
								spawnCounts[i] = targetSpawns;
								short[] a2 = segments;
								int k5 = j + 0;
								int sx = a2[k5] << 16;
								short[] a3 = segments;
								int k6 = j + 1;
								int sy = a3[k6] << 16;
								short[] a4 = segments;
								int k7 = j + 2;
								short spriteType = a4[k7];
								Curve path = (Curve) Element.nodePool[spriteType];
								short[] a5 = segments;
								int actorIndex = j + 6;
								short actorType = a5[actorIndex];
								app.game.Actor prototype = (app.game.Actor) Element.nodePool[actorType];
								short[] a6 = subSegments[i];
								if (a6.length == 0) {
									// Only turrets from the already-released count k up to the new
									// target are created, so no turret is spawned twice.
									for (int j2 = k; j2 < targetSpawns; j2++) {
										app.game.Turret turret = (app.game.Turret) prototype.obtain();
										turret.attachTarget(this, 0, 0, sx, sy, path);
										turret.spawnOffset = i;
										app.game.PlayScreen.instance.addSprite(turret);
									}
								} else {
									short anchorX = a6[0];
									short anchorY = a6[1];
									for (int j3 = k; j3 < targetSpawns; j3++) {
										int pairIndex = j3 * 2;
										int offsetIndex = pairIndex + 2;
										// Adds offset pair j3+1, which skips the anchor pair, to
										// the anchor; the shift to 16.16 applies after the
										// addition.
										int targetOffsetX = a6[offsetIndex + 0] + anchorX << 16;
										int targetOffsetY = anchorY + a6[offsetIndex + 1] << 16;
										app.game.Turret turret = (app.game.Turret) prototype.obtain();
										turret.attachTarget(this, targetOffsetX, targetOffsetY, sx, sy, path);
										turret.spawnOffset = i;
										app.game.PlayScreen.instance.addSprite(turret);
									}
								}
							}
						}
					}
					// Completion shows up one tick after the last spawns, because s only counts
					// segments that were already full when checked.
					if (seg2 == s) {
						state = 1;
					}
					advanceSeed();
					break;
				}
				case 1: {
					advanceSeed();
					break;
				}
			}
		}
	}

	@Override
	public void citrus() {
	}

	public final void setDeadline() {
		deadline = app.game.PlayScreen.frameCounter + 240;
	}

	/**
	 * Returns the remaining share in 16.16 fixed point. With total 8 and processed 2, (6<<16)/8 =
	 * 49152, which is 0.75.
	 */
	public final int getProgress() {
		return (total - processed << 16) / total;
	}
}
