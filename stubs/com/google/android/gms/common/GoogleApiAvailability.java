// Stand-in for Google Play services (com.google.android.gms.common.GoogleApiAvailability): tells
// whether Play services can be used. The stand-in is itself the installed, current Play
// services, so the answer is 0 (available) and no error dialog is needed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 when Play services can be used, else the reason it cannot. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** The dialog that explains status to the user: none, as isGooglePlayServicesAvailable always answers 0. */
    public Dialog getErrorDialog(Activity activity, int status, int requestCode, DialogInterface.OnCancelListener onCancel) {
        return null;
    }
}
