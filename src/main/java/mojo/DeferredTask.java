package mojo;

final class DeferredTask extends Translatable {
  private int mode;

  /**
   * Queues a task through AppContext whose run calls AppContext.game.exit.
   */
  public static void schedule() {
    DeferredTask task = new DeferredTask();
    task.mode = 1;
    AppContext.enqueueTask(task);
  }

  public void citrus() {
  }

  public final void run() {
    AppContext.game.exit();
  }
}
