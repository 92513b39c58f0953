/*
 * Base node that loads from a BinaryReader; here load does nothing.
 */
package mojo;

public class Element extends EventSource {
	public static Element[] nodePool;
	public void load(BinaryReader reader) {
	}
	@Override
	public void citrus() {
	}
}
