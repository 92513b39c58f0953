package mojo.net;

import mojo.EventSource;

public class TaskListener extends EventSource {
    @Override
    public final void onEvent(int event, Object source, Object extra) {
        // Events 1 (an answer other than 200) and 2 (cancelled) both count as failed and 3 (a 200,
        // or a cache hit) as loaded. Others are ignored. source must be a NetTask.
        switch (event) {
            case 1:
            case 2:
                onFailed((NetTask) source);
                break;
            case 3:
                onLoaded((NetTask) source);
                break;
        }
    }

    public void onFailed(NetTask task) {
    }

    public void onLoaded(NetTask task) {
    }

    @Override
    public void citrus() {
    }

}
