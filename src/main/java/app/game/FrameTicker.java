/*
 * An Element that pushes itself onto a static list in load; tick plays its clock at most once per
 * 10 game frames.
 */
package app.game;

public final class FrameTicker extends mojo.Element {
	static FrameTicker head;
	int delay;
	mojo.SoundSource clock;
	FrameTicker next;
	private int lastTick;

	public final void tick() {
		if (Game.frameCount - lastTick < 10)
			return;
		lastTick = Game.frameCount;
		clock.play();
	}

	@Override
	public final void load(mojo.BinaryReader in) {
		delay = in.readShort();
		next = head;
		head = this;
	}

	@Override
	public void citrus() {
	}
}
