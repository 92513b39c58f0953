// Stand-in for Google Play Games (com.google.android.gms.games, the games client for popups):
// a(view) sets the view the games popups show over; a() shows the signed-in popup ("Welcome,
// <name>"), as a toast on the main thread.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;

public class f_2 {
    private final GoogleApiClient client;
    private View popupView;

    f_2(GoogleApiClient client) {
        this.client = client;
    }

    public void a(View view) {
        popupView = view;
    }

    public void a() {
        final View view = popupView;
        if (view == null) return;
        final String text = "Welcome, " + client.account.displayName;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(view.getContext(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
