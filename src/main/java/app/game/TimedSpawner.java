/*
 * Spawns enemies from a list of timed phases, each 5 shorts read in load along with a drop chance.
 * onTick tries a spawn each time its tick counter passes the phase's interval. It moves to the
 * next phase once the phase's frames have passed and removes itself after the last phase.
 */
package app.game;

import mojo.Element;

public final class TimedSpawner extends app.game.Actor {

	private short[] entries;
	private int dropChance;
	private int lastTime;
	private int elapsedTicks;
	private int index;

	@Override
	public final void onEnter() {
		super.onEnter();
		lastTime = app.game.PlayScreen.frameCounter;
		index = 0;
		int entryIdx = index * 5;
		// Starting at the first interval makes the very first tick attempt a spawn.
		elapsedTicks = entries[entryIdx + 2];
		app.game.PlayScreen.enemyKills = 0;
	}

	@Override
	public final void load(mojo.BinaryReader parser) {
		dropChance = parser.readShort();
		int n = parser.readShort();
		entries = new short[n * 5];
		short[] data = entries;
		parser.readShorts(data, 0, data.length);
	}

	@Override
	public final void onTick() {
		int entryIdx = index * 5;
		// Entry fields: field 0, doubled, is the base fall speed; 1 is the phase length in frames;
		// 2 is the spawn interval in ticks; 3 is the spawn chance; 4 is the nodePool index of the
		// RandomChoice that supplies enemies.
		int maxTicks = entries[entryIdx + 0] * 2;
		int damage = entries[entryIdx + 1];
		int originX = entries[entryIdx + 2];
		int item = entries[entryIdx + 3];
		int spawnRate = entries[entryIdx + 4];
		int elapsed = app.game.PlayScreen.frameCounter - lastTime;
		elapsedTicks++;
		if (elapsedTicks > originX) {
			// Subtracting keeps the remainder, so with an interval of 3 an attempt comes every 3
			// ticks. The counter carries over into the next phase.
			elapsedTicks -= originX;
			if (mojo.codec.RandomUtil.chance(item)) {
				app.game.Enemy enemy = (app.game.Enemy) ((app.game.RandomChoice) Element.nodePool[spawnRate]).pickOption();
				int scaledSpeed = maxTicks << 16;
				int min = mojo.codec.RandomUtil.nextNear(scaledSpeed);
				// x is random across the screen in 16.16, and the enemy starts above the top by
				// its tile height.
				int max = mojo.codec.RandomUtil.nextInRange(0, app.game.PlayScreen.screenW) << 16;
				int posY = 0 << 16;
				posY -= enemy.getTiles().maxY - enemy.getTiles().minY;
				enemy.armed = false;
				enemy.x = max;
				enemy.y = posY;
				enemy.dx = enemy.speedPercent * 0 / 100;
				// Horizontal speed is always zero.
				enemy.dy = enemy.speedPercent * min / 100;
				enemy.dropChance = (short) dropChance;
				enemy.angle = 0;
				enemy.angularSpeed = enemy.speedPercent * mojo.codec.RandomUtil.nextInRange(-2287, 2287) / 100;
				app.game.PlayScreen.instance.addSprite(enemy);
			}
		}
		// elapsed was measured before this tick's spawn; lastTime restarts for the next phase.
		if (elapsed >= damage) {
			index++;
			lastTime = app.game.PlayScreen.frameCounter;
			int total = entries.length / 5;
			if (index < total) {
				return;
			}
			app.game.PlayScreen.instance.removeSprite(this);
			app.game.PlayScreen.currentTask.unregister(this);
		}
	}

	@Override
	public void citrus() {
	}
}
