/*
 * Defers a call to target.dispatch(id, arg). post fills a new task and passes it to
 * AppContext.enqueueTask, and run performs the dispatch when the task runs.
 */
package mojo.codec;

import mojo.AppContext;
import mojo.EventSource;
import mojo.Translatable;

public final class CallbackTask extends Translatable {
    public EventSource target;
    public int id;
    public Object arg;

    public static void post(EventSource target, int id, Object arg) {
        CallbackTask task = new CallbackTask();
        task.target = target;
        task.id = id;
        task.arg = arg;
        AppContext.enqueueTask(task);
    }

    @Override
    public void citrus() {}

    @Override
    public final void run() {
        target.dispatch(id, arg);
    }
}
