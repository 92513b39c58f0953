/*
 * Shows a single-line text input dialog and reports its outcome asynchronously. show fills in the
 * fields and queues run on the activity's UI thread, where the AlertDialog is built. The button
 * handler then posts the result through CallbackTask for this same object, which show returns as
 * the Connection. Typed characters are limited to ASCII letters, digits, space and ".,*+-".
 */
package mojo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;

import mojo.codec.CallbackTask;

public final class InputDialog extends Connection implements DialogInterface.OnClickListener, Runnable {
	/**
	 * Shared by all dialogs and created lazily on the UI thread; the filter keeps no state.
	 */
	private static AllowedCharsFilter filter;
	private String title;
	private String message;
	private String initialText;
	private int maxLength;
	private EditText input;
	
	public static Connection show (String title, String initialText, int maxLength) {
		InputDialog dlg = new InputDialog();
		dlg.title = title;
		dlg.message = null;
		dlg.initialText = initialText;
		dlg.maxLength = maxLength;
		AppContext.activity.runOnUiThread(dlg);//call the dialog code on the UI thread
		return dlg;
	}
	
	public static boolean isAllowedChar (char v) {
		return ((v >= 'a' && v <= 'z') ||
			(v >= 'A' && v <= 'Z') ||
			(v >= '0' && v <= '9') ||
			" .,*+-".indexOf(v) != -1);
	}
	
	@Override public void citrus() {}
	
	@Override
	public final void onClick(DialogInterface v, int which) {
		boolean error = false;
		String result = null;
		
		// OK posts status 0 with the entered text, and Cancel posts status 1 with null. Any other
		// button code posts 0 with null.
		if (which == DialogInterface.BUTTON_POSITIVE) result = input.getText().toString();
		else if (which == DialogInterface.BUTTON_NEGATIVE) error = true;
		
		CallbackTask.post(this, error ? 1 : 0, result);
	}
	
	/** Builds and shows the dialog; runs on the UI thread. */
	@Override
	public final void run() {
		if (filter == null) filter = new AllowedCharsFilter();
		AlertDialog.Builder builder = new AlertDialog.Builder(AppContext.activity);
		builder.setTitle(title);
		if (message != null) builder.setMessage(message);
		input = new EditText(AppContext.activity);
		input.setSingleLine(true);
		input.setSelectAllOnFocus(true);
		
		InputFilter[] filters;
		if (maxLength > 0) {
			// The allowed-characters filter always occupies slot 0. A length limit is added only
			// when maxLength is positive, so 0 or less means unlimited length.
			filters = new InputFilter[2];
			filters[1] = new InputFilter.LengthFilter(maxLength);
		}
		else filters = new InputFilter[1];
		filters[0] = filter;
		
		input.setFilters(filters);
		if (initialText != null) input.setText(initialText);
		builder.setView(input);
		builder.setPositiveButton(translate("OK"), this);
		builder.setNegativeButton(translate("CANCEL"), this);
		builder.show();
	}
	
	public static final class AllowedCharsFilter implements InputFilter {
		
		public void citrus() {}
		
		@Override
		public final CharSequence filter (CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			// Returning null keeps the insertion as is. Returning "" drops the whole insertion if
			// any single character is disallowed, so pasting "ab!" inserts nothing.
			int count = end - start;
			if (count == 0) return null;
			for (int i = 0; i < count; i++) if (!InputDialog.isAllowedChar(source.charAt(start + i))) return "";
			return null;
		}
	}
}
