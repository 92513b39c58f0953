/*
 * Holds one EventSource's listeners: count is the live entries, size is the used slots including
 * nulls, and freed buckets link through nextFree.
 */
package mojo;

final class ListenerBucket {
	static ListenerBucket pool;
	int count;
	int size;
	boolean dispatching;
	ListenerBucket nextFree;
	Listener[] listeners = new Listener[8];
	final void compact() {
		int len = this.size;
		Listener[] list = this.listeners;
		int out = 0;
		for (int i = 0; i < len; ++i) {
			Listener l = list[i];
			if (l == null) {
				continue;
			}
			list[out++] = l;
		}
		for (int i = out; i < len; ++i) {
			list[i] = null;
		}
		count = out;
		size = out;
	}
	final void recycle() {
		nextFree = pool;
		pool = this;
	}
	public void citrus() {
	}
}
