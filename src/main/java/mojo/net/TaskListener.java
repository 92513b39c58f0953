package mojo.net;

import mojo.EventSource;

public class TaskListener extends EventSource {
    @Override
    public final void onEvent(int event, Object source, Object extra) {
        // Events 1 and 2 both count as loaded and 3 as an error. Others are ignored. source must
        // be a NetTask.
        switch (event) {
            case 1:
            case 2:
                onLoaded((NetTask) source);
                break;
            case 3:
                onError((NetTask) source);
                break;
        }
    }

    public void onLoaded(NetTask drawable) {
    }

    public void onError(NetTask drawable) {
    }

    @Override
    public void citrus() {
    }

}
