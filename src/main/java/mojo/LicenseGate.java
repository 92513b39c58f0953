/*
 * Starts a license check for an activity and turns a reported failure into a blocking dialog.
 * start builds the checker and validator objects and registers a ResultHandler, whose two
 * callbacks each show a "License Manager" alert. Dismissing that alert finishes the activity. stop
 * calls the validator's a() when one exists. All state is static, so only one activity is tracked
 * at a time.
 */
package mojo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.Settings;

import com.android.vending.licensing.b;
import com.android.vending.licensing.d;
import com.android.vending.licensing.e;

public final class LicenseGate implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
	/**
	 * Set by start and read by the dialog callbacks, so it must be assigned before any
	 * ResultHandler method runs.
	 */
	private static Activity activity;
	private static b licenseChecker;
	private static d licenseValidator;
	//placeholder salt, replace with the app's own
	private static final byte[] SALT = new byte[20];
	
	public static void start (Activity activity) {
		LicenseGate.activity = activity;
		String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		licenseChecker = new b(activity, new com.android.vending.licensing.a_2(SALT, activity.getPackageName(), deviceId));
		// When the current time is not past licenseChecker.a, start returns before creating a
		// validator or registering a handler.
		if (System.currentTimeMillis() <= licenseChecker.a) return;
		ResultHandler resultHandler = new ResultHandler();
		licenseValidator = new d(activity, licenseChecker, "BASE64_PUBLIC_KEY_PLACEHOLDER");
		licenseValidator.a(resultHandler);
	}
	
	public static void stop() {
		if (licenseValidator != null) licenseValidator.a();
	}
	
	public void citrus() {}
	
	@Override
	public final void onClick (DialogInterface dialog, int which) {}
	
	@Override
	public final void onDismiss (DialogInterface dialog) {
		// Any dismissal of the error dialog, whether by OK or by cancelling it, finishes the
		// activity.
		activity.finish();
	}
	
	static final class ResultHandler implements e {
		
		ResultHandler() {}
		
		@Override public void citrus() {}
		
		@Override
		public final void a() {
			// No dialog is shown once the activity is already finishing.
			if (activity.isFinishing()) return;
			String errorMsg = "Play Store is unable to validate the license. Please make sure your internet connection is on and try again.";
			LicenseGate errorHandler = new LicenseGate();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("License Manager");
			builder.setMessage(errorMsg);
			builder.setPositiveButton("OK", errorHandler);
			AlertDialog dialog = builder.show();
			// The listener is attached to the dialog returned by show; the same LicenseGate
			// instance handles both the OK button and the dismissal.
			dialog.setOnDismissListener(errorHandler);
		}
		
		@Override
		public final void a (e.a_2 error) {
			if (activity.isFinishing()) return;
			// NOT_MARKET_MANAGED reuses the connectivity message; any other error is shown by its
			// string form.
			String errorMsg = error == e.a_2.NOT_MARKET_MANAGED ? "Play Store is unable to validate the license. Please make sure your internet connection is on and try again." :
				"Application error: " + error;
			LicenseGate errorHandler = new LicenseGate();
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("License Manager");
			builder.setMessage(errorMsg);
			builder.setPositiveButton("OK", errorHandler);
			AlertDialog dialog = builder.show();
			dialog.setOnDismissListener(errorHandler);
		}
	}
}
