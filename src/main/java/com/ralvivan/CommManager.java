/*
 * Sends a string parameter to a server address on a background thread and reports the outcome to a
 * CommCallback. The int given to sendRequest is a port used to look up the address in UrlType, and
 * it is echoed back as the callback's requestID together with a STATE_ code and the response text.
 */
package com.ralvivan;

import android.util.Log;

import com.ralvivan.support.util.LogUtil;

import java.net.SocketTimeoutException;

public class CommManager {
	public static final String UPDATE_URL = "http://update.vendor.example:8080/AppMarket/meid.action";
	public static final int UPDATE_PORT = 30470;

	public static final int STATE_OK = 0;
	public static final int STATE_TIMEOUT = 1;
	public static final int STATE_RETRY = 2;
	public static final int STATE_FAILED = 3;
	public static String LOG_TAG = "CommManger";

	public enum UrlType {
		Apk_updata_url(UPDATE_URL, UPDATE_PORT),

		;
		private UrlType(String url, int port) {
			this.url = url;
			this.port = port;
		}

		private String url;
		private int port;

		public String getUrl() {
			return url;
		}

		/**
		 * The setters change the enum constant itself, so a new url or port applies everywhere it
		 * is read afterwards.
		 */
		public void setUrl(String url) {
			this.url = url;
		}

		public int getPort() {
			return port;
		}

		public void setPort(int port) {
			this.port = port;
		}

		/**
		 * Linear search returning the url of the first constant with a matching port, or null when
		 * none matches.
		 */
		public static String urlByPort(int port) {
			for (UrlType urlType : UrlType.values()) {
				if (urlType.getPort() == port) {
					return urlType.url;
				}
			}
			return null;
		}

	}

	public CommCallback listener; // 通信回调
	public HttpCommunicator httpComm = new HttpCommunicator();

	// 传入回调，通信结果通过它通知
	public CommManager(CommCallback listener) {
		setListener(listener); // 设置和绑定监听器
	}

	/**
	 * A null listener is ignored, leaving the field as it was.
	 */
	private void setListener(CommCallback listener) {
		if (listener != null)
			this.listener = listener;
	}

	/**
	 * The lock covers only starting the thread; the request and the callback run on the new
	 * thread, not on the caller's thread.
	 */
	public synchronized void sendRequest(final int urlType, final String stringParam) {
		new Thread() {
			@Override
			public void run() {
				String response = "";
				int resultCode = STATE_FAILED;
				try {// 会有SocketTimeoutException
					response = httpComm.sendCommand(UrlType.urlByPort(urlType), stringParam);
					if (response == null) {
						resultCode = STATE_FAILED;
						LogUtil.logError(LOG_TAG + "收到为空");
					} else {
						resultCode = STATE_OK;
						LogUtil.logInfo(LOG_TAG + response);
					}
				} catch (SocketTimeoutException e) {
					resultCode = STATE_TIMEOUT;
					Log.e("CommManager", "rSocketTimeoutException出了问题" + e.getMessage());
					LogUtil.logError(LOG_TAG + "rSocketTimeoutException出了问题" + e.getMessage());
				} catch (Exception e) {// 服务器出现异常
					resultCode = STATE_FAILED;
					Log.e("CommManager", "requestPOST那里出了问题" + e);
					LogUtil.logError(LOG_TAG + "requestPOST那里出了问题" + e.getMessage());
					e.printStackTrace();
				}
				// The response is null after a non-200 reply and an empty string after an
				// exception.
				listener.onResult(urlType, resultCode, 0, response);
			}
		}.start();
	}

	public CommManager sibling;
}
