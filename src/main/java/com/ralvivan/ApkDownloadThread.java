/*
 * Downloads a URL into a fixed .apk file in the external storage root on its own thread, then
 * hands the saved file to the system package installer. The caller's Handler receives what code 76
 * with the percent in arg1 during the transfer, code 75 with arg1 100 once the file is closed, and
 * an empty code 65 after a malformed URL or an I/O error, in which case no install is started.
 */
package com.ralvivan;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ralvivan.support.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * 下载apk
 */
public class ApkDownloadThread extends Thread {

	private Handler handler;
	private String url;
	private Context context;
	private String TAG = "UpdateDownload";
	/**
	 * Expected total size in bytes, used as the divisor for the progress percentage.
	 */
	private long fileSize = -1;

	public ApkDownloadThread(Handler handler, String url, long filesize, Context context) {
		this.handler = handler;
		this.url = url;
		this.context = context;
		this.fileSize = filesize;
	}

	@Override
	public void run() {
		try {
			String file = Environment.getExternalStorageDirectory() + "/Bigspeedtest.apk";
			URL url = new URL(this.url);
			LogUtil.logDebug(TAG, "url encode:" + url.toString());
			URLConnection conn = url.openConnection();
			int start = 0;
			LogUtil.logDebug(TAG, "downloadFrom start:" + start);
			if (start != 0) {
				String sProperty = "bytes=" + start + "-";
				LogUtil.logDebug(TAG, "sProperty" + sProperty);
				conn.setRequestProperty("RANGE", sProperty);
			}
			conn.setDoInput(true);
			InputStream is = conn.getInputStream();
			LogUtil.logDebug(TAG, "下载到文件->file:" + file);
			File f = new File(file);
			if (f.exists()) {
				// RandomAccessFile in "rw" mode does not truncate, so without this delete a longer
				// leftover file would keep stale trailing bytes.
				f.delete();
				LogUtil.logDebug(TAG, "文件已经存在先删除");
			}
			try (is; RandomAccessFile fos = new RandomAccessFile(f, "rw")) {
				fos.seek(start);
				byte[] bs = new byte[512];
				int len;
				long downloadSize = 0;// 下载了多少字节
				int lastPercent = 0;
				while ((len = is.read(bs)) != -1) {
					fos.write(bs, 0, len);
					//通知下载程序写进度
					downloadSize += len;
					double ratio = downloadSize / (double) fileSize;
					int percent = (int) (100 * ratio);
					// Sends only when the percent has grown by at least one; e.g. with fileSize
					// 1,000,000, after 10,240 bytes the ratio 0.01024 gives percent 1 and the
					// first message goes out.
					if (percent - lastPercent >= 1) {
						Message msg = handler.obtainMessage();
						msg.what = 76;
						msg.arg1 = percent;
						handler.sendMessage(msg);
						LogUtil.logDebug(TAG, "send Message" + "下载了" + percent + "%");
						lastPercent = percent;
					}
				}
			}
			LogUtil.logDebug(TAG, "下载完成");
			Message msg = handler.obtainMessage();
			msg.what = 75;
			msg.arg1 = 100;
			handler.sendMessage(msg);
			// 开始安装
			installApk(context, file);
		} catch (MalformedURLException e) {
			LogUtil.logDebug(TAG, "下载异常");
			handler.sendEmptyMessage(65);
			e.printStackTrace();
		} catch (IOException e) {
			LogUtil.logDebug(TAG, "下载异常");
			handler.sendEmptyMessage(65);
			e.printStackTrace();
		}
	}

	// 开始安装
	public static void installApk(Context context, String filePath) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + filePath), "application/vnd.android.package-archive");
		// Needed when the context is not an Activity, since starting an activity from such a
		// context requires a new task.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
