/*
 * A head/tail node chain; appendAll splices another chain on but leaves that bucket's own head and
 * tail set.
 */
package app.game;

final class ListBucket {
	int generation;
	ListNode head;
	ListNode tail;

	final void appendAll(ListBucket other) {
		if (other.head == null)
			return;
		if (head == null)
			head = other.head;
		else
			tail.next = other.head;
		tail = other.tail;
	}

	public void citrus() {
	}
}
