/*
 * Runs the check in two steps. checkUpdate posts the package name and installed versionCode
 * through CommManager, and the reply reaches the screen only as handler messages; the screen then
 * calls promptUpdate with the bundle's values.
 */
package com.ralvivan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ralvivan.speedtest.R;

import org.json.JSONObject;

/**
 * 在线检查升级: asks the update server (CommManager.UrlType.Apk_updata_url) for the version it
 * holds and tells the screen's handler: 0x4E with updateInfo, downloadUrl and fileSize when the
 * server's versionCode is newer than the app's, 0x4F when not or when the server can't be
 * reached; promptUpdate asks the user and, on OK, sends 0x4A and starts ApkDownloadThread.
 */
public class UpdateChecker implements CommCallback {
	private Context context;
	private Activity activity;
	private Handler handler;
	private CommManager commManager;

	public UpdateChecker(Context context, Activity activity, Handler handler) {
		this.context = context;
		this.activity = activity;
		this.handler = handler;
		commManager = new CommManager(this);
	}

	public void checkUpdate() {
		JSONObject param = new JSONObject();
		try {
			param.put("packageName", context.getPackageName());
			param.put("versionCode", versionCode());
		} catch (Exception e) {
			e.printStackTrace();
		}
		commManager.sendRequest(CommManager.UrlType.Apk_updata_url.getPort(), param.toString());
	}

	// 通信结果(CommManager的线程)
	@Override
	public void onResult(int requestID, int resultCode, int parameters, Object result) {
		// Each of these ends at the single 0x4F below, so each reply gives the screen exactly one
		// message: a failed request, a version that is not newer, or an exception (reply not a
		// JSON string, or versionCode, downloadUrl or fileSize missing).
		if (resultCode == CommManager.STATE_OK) {
			try {
				JSONObject json = new JSONObject((String) result);
				if (json.getInt("versionCode") > versionCode()) {
					Message msg = handler.obtainMessage(0x4E);
					Bundle data = new Bundle();
					// updateInfo is optional, since optString gives "" when it is absent;
					// downloadUrl and fileSize are required.
					data.putString("updateInfo", json.optString("updateInfo"));
					data.putString("downloadUrl", json.getString("downloadUrl"));
					data.putLong("fileSize", json.getLong("fileSize"));
					msg.setData(data);
					handler.sendMessage(msg);
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		handler.sendEmptyMessage(0x4F);
	}

	public void promptUpdate(String updateInfo, final String downloadUrl, final long fileSize) {
		// The dialog is not cancelable, so it ends only through one of its two buttons, and each
		// button sends the handler a message.
		new AlertDialog.Builder(activity).setTitle(R.string.key_newversion).setMessage(updateInfo)
				.setPositiveButton(R.string.key_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(0x4A);
						new ApkDownloadThread(handler, downloadUrl, fileSize, context).start();
					}
				}).setNegativeButton(R.string.key_update_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						handler.sendEmptyMessage(0x4F);
					}
				}).setCancelable(false).show();
	}

	/**
	 * Read on each call, not cached; it throws when the package is not found, and both callers'
	 * catch blocks absorb that.
	 */
	private int versionCode() throws PackageManager.NameNotFoundException {
		return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
	}
}
