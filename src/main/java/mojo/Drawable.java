package mojo;

public abstract class Drawable {
	/**
	 * Each subclass draws itself here; there is no default.
	 */
	public abstract void render();
	public void citrus() {
	}
}
