package mojo;

public abstract class Drawable {
	/**
	 * Each subclass frees its object here; there is no default.
	 */
	public abstract void release();
	public void citrus() {
	}
}
