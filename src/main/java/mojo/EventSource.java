/*
 * Keeps listeners in a ListenerBucket taken from a static free list and calls each of them on
 * dispatch. Removing a listener nulls its slot and lowers count. Compaction happens later, either
 * after a dispatch or when adding to a full array. A bucket whose listeners are all gone returns
 * to the pool unless a dispatch is running.
 */
package mojo;

public class EventSource extends Translatable {
	private ListenerBucket listenerList;
	public void dispatch(int type, Object data) {
		ListenerBucket bucket = listenerList;
		if (bucket != null) {
			// While dispatching, removals only null slots and the bucket is never compacted or
			// recycled, so indexes stay valid. Listeners added now lie beyond len and wait for the
			// next dispatch. A dispatch nested in another leaves both to the outer one.
			boolean nested = bucket.dispatching;
			bucket.dispatching = true;
			int len = bucket.size;
			Listener[] list = bucket.listeners;
			Listener l;
			for (int i = 0; i < len; ++i) {
				l = list[i];
				if (l == null) {
					continue;
				}
				l.onEvent(type, this, data);
			}
			if (nested) {
				return;
			}
			// Removals made during the dispatch left null slots; compacting now closes them.
			if (bucket.count != bucket.size) {
				bucket.compact();
			}
			bucket.dispatching = false;
		}
	}
	public final void addListener(Listener listener) {
		ListenerBucket b = listenerList;
		if (b == null) {
			b = ListenerBucket.pool;
			if (b != null) {
				ListenerBucket.pool = b.nextFree;
				b.nextFree = null;
			} else {
				b = new ListenerBucket();
			}
		}
		if (b.listeners.length == b.size) {
			// While dispatching, or when there are no null slots, the array doubles. Otherwise
			// compacting reclaims slots: 8 slots with 3 removed leave room for 3 more.
			if ((b.dispatching) || (b.count == b.size)) {
				int len = b.listeners.length;
				Listener[] newList = new Listener[len * 2];
				AppContext.copyObjects(b.listeners, 0, newList, 0, len);
				b.listeners = newList;
			} else {
				b.compact();
			}
		}
		b.count += 1;
		b.listeners[b.size++] = listener;
		listenerList = b;
	}
	public final void removeListener(Listener listener) {
		ListenerBucket b = listenerList;
		ListenerBucket out = null;
		if (b != null) {
			int len = b.size;
			Listener[] elements = b.listeners;
			for (int i = 0; i < len; ++i) {
				// Only the first matching slot is cleared, so a listener added twice needs two
				// removals.
				if (elements[i] == listener) {
					b.count -= 1;
					elements[i] = null;
					break;
				}
			}
			// During a dispatch an emptied bucket stays attached, since the running loop still
			// reads its array.
			if ((b.count <= 0) && (!b.dispatching)) {
				b.recycle();
			} else {
				out = b;
			}
		}
		listenerList = out;
	}
	@Override
	public void citrus() {
	}
	public final boolean hasListeners() {
		return listenerList != null;
	}
	public final void clearListeners() {
		ListenerBucket b = listenerList;
		ListenerBucket out = null;
		if (b != null) {
			Listener[] list = b.listeners;
			for (int i = 0; i < b.size; ++i) {
				list[i] = null;
			}
			b.count = 0;
			b.size = 0;
			if (b.dispatching) {
				out = b;
			} else {
				b.recycle();
			}
		}
		listenerList = out;
	}
}
