package com.ralvivan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * One prompt at a time: a message with OK and an optional Cancel. currentCode tells the listener
 * which prompt was answered.
 */
public class DialogHelper {
	public static int currentCode;
	private static AlertDialog dialog;

	public interface DialogListener {
		void onConfirm();

		void onCancel();
	}

	/** A null cancelText leaves the Cancel button out; view, when given, is shown under the message. */
	public static void show(Context context, String message, String title, String cancelText, String okText,
			View view, final DialogListener listener, int code) {
		dismiss();
		currentCode = code;
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(false);
		if (view != null) {
			builder.setView(view);
		}
		builder.setPositiveButton(okText, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int which) {
				listener.onConfirm();
			}
		});
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface d, int which) {
					listener.onCancel();
				}
			});
		}
		dialog = builder.create();
		dialog.show();
	}

	public static void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
