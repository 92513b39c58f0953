/*
 * A free list of actors linked through nextFree. acquire reuses the head or creates a new actor,
 * then copies the template into it.
 */
package app.game;

/**
 * Thread-unsafe single-linked free list.
 */
public final class ObjectPool {
  private Actor head;

  public final Actor acquire(Actor template) {
    Actor node;
    if ((node = head) != null) {
      head = node.nextFree;
    } else {
      node = template.newInstance();
    }
    // Reused and new actors alike are overwritten from the template, so stale fields are replaced
    // by copyTo.
    template.copyTo(node);
    return node;
  }

  /**
   * Returns null when the list is empty, and copies nothing from a template.
   */
  public final Actor pop() {
    Actor node;
    if ((node = head) != null) {
      head = node.nextFree;
    }
    return node;
  }

  public final void push(Actor actor) {
    actor.clearListeners();
    actor.nextFree = head;
    head = actor;
  }

  public void citrus() {
  }
}
