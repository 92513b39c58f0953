// Stand-in for Google Play licensing (com.android.vending.licensing, the License Verification
// Library): the checker that asks the licence server about this app. The stand-in's server
// answers every request with "not licensed"; the answer reaches the callback later on the main
// thread, as the real check's answer arrives after the call.
// Stopping the checker drops answers not yet delivered.
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class d {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Runnable> pending = new ArrayList<>();

    public d(Context context, b policy, String publicKey) {
    }

    /** Starts a check; callback learns the answer. */
    public void a(final e callback) {
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                synchronized (pending) {
                    if (!pending.remove(this)) return;
                }
                // The server refused: there is no signed licence to verify.
                callback.a();
            }
        };
        synchronized (pending) {
            pending.add(answer);
        }
        mainHandler.post(answer);
    }

    /** Stops checking: answers not yet delivered are dropped. */
    public void a() {
        synchronized (pending) {
            for (Runnable answer : pending) mainHandler.removeCallbacks(answer);
            pending.clear();
        }
    }
}
