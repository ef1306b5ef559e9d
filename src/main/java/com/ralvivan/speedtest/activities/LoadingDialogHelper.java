/*
 * The private constructor wires the dialog once, so show, updateMessage and dismiss only forward
 * to that same dialog, and the screen's handler is the only reaction to Back.
 */
package com.ralvivan.speedtest.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.ralvivan.SingleProgressDialog;

/**
 * A wait dialog for one screen. Back does not close it: it sends message 17663 to the screen's
 * handler, which decides.
 */
public class LoadingDialogHelper {
	private final ProgressDialog dialog;

	private LoadingDialogHelper(Context context, final Handler handler) {
		dialog = new ProgressDialog(context);
		// Neither a touch outside nor Back can cancel the dialog; only dismiss closes it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface d, int keyCode, KeyEvent event) {
				// Acting only on the key's release sends one message per press, and returning true
				// consumes it; other keys pass on.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					handler.sendEmptyMessage(SingleProgressDialog.DEFAULT_CODE);
					return true;
				}
				return false;
			}
		});
	}

	public static LoadingDialogHelper create(Context context, Handler handler) {
		return new LoadingDialogHelper(context, handler);
	}

	public void updateMessage(String message) {
		dialog.setMessage(message);
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
