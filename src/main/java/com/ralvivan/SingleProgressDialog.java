/*
 * Keeps at most one progress dialog alive through a static instance. display creates and shows it,
 * or only swaps its message when one exists. dismissDialog hides it and clears the reference, so
 * the next display builds a fresh one, and the back key is forwarded to a shared listener.
 */
package com.ralvivan;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;

/**
 * 进度条弹出框
 *
 */
public class SingleProgressDialog extends ProgressDialog {
	private static SingleProgressDialog instance = null;
	private Context context = null;

	public static final int DEFAULT_CODE = 17663;

	public SingleProgressDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * 显示对话框,已显示时只更新消息
	 */
	public static void display(Context context, String message, ClickBackListener listener) {
		if (instance == null) {
			// The listener is taken only when a new dialog is built; calls made while one is
			// showing keep the earlier listener.
			clickBackListener = listener;
			instance = new SingleProgressDialog(context);
			instance.getWindow().getAttributes().gravity = Gravity.CENTER;
			instance.setCanceledOnTouchOutside(false);
			instance.setCancelable(true);
			instance.setMessage(message);
		} else
			updateMessage(message);
		instance.show();
	}

	/**
	 * 移除对话框
	 */
	public static void dismissDialog() {
		if (instance != null) {
			instance.dismiss();
			instance = null;
		}
	}

	/**
	 * 更新进度条提示消息
	 * 
	 * @param strMessage
	 */
	public static void updateMessage(String strMessage) {
		if (instance != null) {
			instance.setMessage(strMessage);
		}
	}

	public abstract static class ClickBackListener {
		public abstract void onClickBack();// 点击后退按钮
	}

	private static ClickBackListener clickBackListener = null;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (PrefsHelper.isClickValid(KeyEvent.KEYCODE_BACK)) {
				clickBackListener.onClickBack();
			}
			break;

		default:
			break;
		}
		// Returns false for every key; the back key reaches the listener only when
		// PrefsHelper.isClickValid allows it.
		return false;
	}
}
