/*
 * A broad-phase collision grid. insert files each actor into a level list chosen from its
 * pixel-box size. bucketFor hands out hash buckets of ListNodes, and collide walks a bucket to
 * gather candidate pairs into pairs. A bucket is emptied the first time it is reached after stamp
 * changes, and its nodes join the static freeList, which insertNode draws on before allocating.
 * overlaps is the narrow test, going from pixel boxes to polygon edges and containment.
 */
package app.game;

import mojo.codec.RandomUtil;

final class SpatialGrid {
	private static ListBucket freeList = new ListBucket();
	int stamp;
	int pairCount;
	private int minBucket;
	private int maxBucket;
	final ListBucket[] buckets = new ListBucket[256];
	Actor[] pairs = new Actor[32];
	int[] counts = new int[9];
	Actor[][] levels = new Actor[9][];

	SpatialGrid() {
		for (int i = 0; i < levels.length; i++)
			levels[i] = new Actor[16];
	}

	private static int hashCell(int x, int y, int z) {
		// << binds tighter than ^, and % 256 of a non-negative value keeps only the low 8 bits,
		// which z << 24 never reaches; so cells that differ only in level share a bucket. Example:
		// x 3 and y 5 give bucket 6.
		return (((x ^ y ^ z << 24) & 0x7fffffff) % 256);
	}

	static void insertNode(Actor actor, ListBucket bucket, int hashA, int hashB, int hashC) {
		ListNode node;
		// A freed node is reused when one exists; taking the last one also clears freeList.tail.
		if (freeList.head == null) {
			node = new ListNode();
		} else {
			ListNode free = freeList.head;
			if (freeList.head == freeList.tail) {
				freeList.tail = freeList.head = null;
			} else {
				freeList.head = free.next;
			}
			free.next = null;
			node = free;
		}
		node.hashA = hashA;
		node.hashB = hashB;
		node.hashC = hashC;
		node.target = actor;
		if (bucket.head == null) {
			bucket.head = bucket.tail = node;
		} else {
			bucket.tail.next = node;
			bucket.tail = node;
		}
	}

	static boolean overlaps(Actor a, Actor b) {
		// left..right and top..bottom are the pixel bounds set in onReset. This cheap box
		// test runs before any polygon work.
		if (b.left > a.right)
			return false;
		if (b.right < a.left)
			return false;
		if (b.top > a.bottom)
			return false;
		if (b.bottom < a.top)
			return false;
		mojo.Polygon bc1 = a.getHitShape();
		mojo.Polygon bc2 = b.getHitShape();
		if (bc1 == null || bc2 == null)
			return false;
		boolean da = bc2.minX > bc1.maxX || bc2.maxX < bc1.minX || bc2.minY > bc1.maxY || bc2.maxY < bc1.minY;
		if (da)
			return false;
		int len = bc1.vertexCount;
		int j = 0;
		int i = 1;
		// Each edge of bc1, including the closing last-to-first edge, is tested against bc2; if
		// none cross, the shapes touch only when one contains the other.
		int px0 = bc1.vertices[j++], py0 = bc1.vertices[j++];
		int px = px0, py = py0;
		for (; i < len; i++) {
			int x = bc1.vertices[j++], y = bc1.vertices[j++];
			if (bc2.crossesEdges(px, py, x, y))
				return true;
			px = x;
			py = y;
		}
		if (bc2.crossesEdges(px, py, px0, py0))
			return true;
		return bc1.containsPolygon(bc2) || bc2.containsPolygon(bc1);
	}

	// Swaps the two 16-bit halves of a's flags and tests them against b's flags.
	private static boolean sharesLayer(Actor a, Actor b) {
		// Example: a.flags 0x00010002 gives mask 0x00020001, which matches any b with bit 0 or bit
		// 17 set.
		int low = a.flags >> 16 & 65535;
		int high = a.flags & 65535;
		int mask = high << 16 | low;
		return (mask & b.flags) != 0;
	}

	private static int computeLevel(Actor a) {
		int maxSize = Math.max(a.right - a.left, a.bottom - a.top);
		// A zero-size box gets no level, and insert then marks the actor as out of the grid.
		if (maxSize == 0)
			return -1;
		int bucket = Integer.numberOfTrailingZeros(RandomUtil.nextPowerOfTwo(maxSize));
		return RandomUtil.clampOffset(bucket, 5, 8);
	}

	private void addPair(Actor a, Actor b) {
		// pairs starts at an even length and pairCount grows by 2, so equality is the only full
		// case and growth always leaves room for both entries.
		if (pairCount == pairs.length) {
			Actor[] grown = new Actor[pairCount * 2];
			mojo.AppContext.copyObjects(pairs, 0, grown, 0, pairCount);
			pairs = grown;
		}
		pairs[pairCount + 0] = a;
		pairs[pairCount + 1] = b;
		pairCount += 2;
	}


	final ListBucket bucketFor(ListBucket[] buckets, int cx, int cy, int level) {
		int k = hashCell(cx, cy, level);
		ListBucket bucket = buckets[k];
		if (bucket == null)
			buckets[k] = bucket = new ListBucket();
		// The bucket is cleared after the splice because appendAll leaves it untouched.
		if (bucket.generation != stamp) {
			freeList.appendAll(bucket);
			bucket.generation = stamp;
			bucket.head = bucket.tail = null;
		}
		return bucket;
	}

	public final void insert(Actor a) {
		int level = computeLevel(a);
		if (level == -1) {
			a.gridSlot = -1;
			return;
		}
		a.gridLevel = level;
		minBucket = Math.min(minBucket, level);
		maxBucket = Math.max(maxBucket, level);
		int i = counts[level];
		Actor[] list = levels[level];
		if (i == list.length) {
			list = new Actor[i * 2];
			mojo.AppContext.copyObjects(levels[level], 0, list, 0, i);
			levels[level] = list;
		}
		// gridSlot holds the actor's index in its level list and gridLevel holds the level. remove
		// relies on both.
		a.gridSlot = i;
		list[i] = a;
		counts[level] = i + 1;
	}

	public final void remove(Actor actor) {
		if (actor.gridSlot == -1)
			return;
		int level = actor.gridLevel;
		int count = counts[level];
		Actor[] list = levels[level];
		int slot = actor.gridSlot;
		// Swap-remove: the last actor fills the freed slot. If the actor is itself last, its
		// gridSlot is first set to its own slot and then to -1, which still works.
		Actor last = list[count - 1];
		last.gridSlot = slot;
		list[slot] = last;
		list[count - 1] = null;
		// Marked as out of the grid, so a second remove returns at once.
		actor.gridSlot = -1;
		counts[level] = count - 1;
	}

	final void collide(Actor a, ListBucket bucket, int cx, int cy, int level) {
		for (ListNode node = bucket.head; node != null; node = node.next) {
			// The keys must match exactly because one bucket mixes every cell and level with the
			// same hash.
			if (node.hashA != cx || node.hashB != cy || node.hashC != level)
				continue;
			Actor b = node.target;
			// pairStamp records the last a.active that paired b. This stops the same pair being added
			// twice through several buckets.
			if (a.active != b.pairStamp && sharesLayer(a, b)) {
				b.pairStamp = a.active;
				addPair(a, b);
			}
		}
	}

	public void citrus() {
	}
}
