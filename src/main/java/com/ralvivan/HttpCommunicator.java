/*
 * Wraps HTTP calls for the app. postJson sends a string as the url-encoded UTF-8 form field json
 * through a fresh Apache HttpClient with 2000 ms connect and read timeouts, and sendCommand turns
 * that reply into the UTF-8 body on status 200 or null otherwise, letting network exceptions
 * propagate to the caller. fetchText is a separate HttpURLConnection reader for line-based text.
 */
package com.ralvivan;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.util.LogUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class HttpCommunicator {
	public static final String ERR_SERVICE_RECV = "MESSAGE_ERR_SEVICE_RVE_ERR";
	public static final String ERR_WEB_CONNECT_FAIL = "MESSAGE_ERR_WEB_CONNECT_FAIL";

	public Handler handler;
	public Context context;
	public static String LOG_TAG = "HttpCommunication";

	// 以json参数POST命令，成功时返回服务器响应内容，否则返回null
	public String sendCommand(String serverCommand, String stringParam) throws Exception {
		HttpResponse httpResponse = postJson(serverCommand, stringParam);
		// === 以下开始处理服务器的返回命令===

		String response = null;

		if (200 != httpResponse.getStatusLine().getStatusCode()) {// 返回的代码错误
			LogUtil.logError(LOG_TAG + "命令返回代码:" + httpResponse.getStatusLine().getStatusCode() + "命令发送内容" + serverCommand);
			// Consuming the entity releases the response content even though the body is
			// discarded.
			EntityUtils.consume(httpResponse.getEntity());
		} else {
			Log.e(LOG_TAG, "命令已发送成功" + serverCommand);
			// 返回的是个好代码.可以处理服务器的要求了
			response = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
			Log.v(LOG_TAG, response);
		}
		return response;

	}

	public static HttpResponse postJson(String url, String json) throws ClientProtocolException, IOException {
		HttpPost postMethod = new HttpPost(url);
		try {
			List<NameValuePair> postParams = new ArrayList<NameValuePair>();
			BasicNameValuePair dataParam = new BasicNameValuePair("json", json);
			postParams.add(dataParam);
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(postParams, "utf-8");
			postMethod.setEntity(entity);
		} catch (Exception e) {
			LogUtil.logError("HttpCommuication    " + e.getMessage());
		}

		return createClient(2000, 2000).execute(postMethod);
	}

	/**
	 * A new client is built on every call, so no connections or cookies carry over between
	 * requests; both timeouts are in milliseconds.
	 */
	public static HttpClient createClient(int connTimeout, int soTimeout) {
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Set the timeout in milliseconds until a connection is established.
		HttpConnectionParams.setConnectionTimeout(httpParameters, connTimeout);
		// Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
		HttpConnectionParams.setSoTimeout(httpParameters, soTimeout);
		HttpClient client = new DefaultHttpClient(httpParameters);
		// Selects the RFC 2109 cookie specification by its parameter name.
		client.getParams().setParameter("http.protocol.cookie-policy", "rfc2109");
		return client;
	}

	public static HttpResponse get(String url) throws ClientProtocolException, IOException {
		return createClient(2000, 2000).execute(new HttpGet(url));
	}

	// 逐行读取，遇到空行或结束时停止
	public static String fetchText(String url, String enc) throws IOException {
		URL address = new URL(url);
		HttpURLConnection htc = (HttpURLConnection) address.openConnection();
		String result = "";
		try (BufferedReader in = new BufferedReader(new InputStreamReader(htc.getInputStream(), enc), 512)) {
			// Stops at the first empty line as well as at end of stream; e.g. a body of a, b, a
			// blank line, then c yields "a\nb\n" and c is never read.
			for (String line = in.readLine(); !TextUtils.isEmpty(line); line = in.readLine()) {
				result += line + "\n";
			}
		} finally {
			// Runs after the reader is closed, since try-with-resources closes it before the
			// finally block.
			htc.disconnect();
		}
		return result;
	}
}
