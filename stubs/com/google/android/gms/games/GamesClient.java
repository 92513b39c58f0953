// Stand-in for Google Play Games (com.google.android.gms.games.GamesClient, the games client for
// popups): setViewForPopups sets the view the games popups show over; showWelcomePopup shows the
// signed-in popup ("Welcome, <name>"), as a toast on the main thread.
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.common.api.GoogleApiClient;

public class GamesClient {
    private final GoogleApiClient client;
    private View popupView;

    GamesClient(GoogleApiClient client) {
        this.client = client;
    }

    public void setViewForPopups(View view) {
        popupView = view;
    }

    public void showWelcomePopup() {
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
