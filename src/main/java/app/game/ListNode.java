/*
 * Links an actor to the cell and level keys it was filed under.
 */
package app.game;

final class ListNode {
	ListNode next;
	Actor target;
	int hashA;
	int hashB;
	int hashC;
}
