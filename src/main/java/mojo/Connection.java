package mojo;

import mojo.codec.CallbackTask;

/**
 * The answer to a request for text, delivered later to its listeners: status 0 with the text, or
 * a failure status.
 */
public class Connection extends EventSource {
    public void complete(int status, Object value) {
        CallbackTask.post(this, status, value);
    }
}
