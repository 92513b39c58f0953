/*
 * Event callback base whose onEvent ignores every event unless overridden.
 */
package mojo;

public class Listener {
	public void onEvent(int eventType, Object source, Object data) {
	}
	public void citrus() {
	}
}
