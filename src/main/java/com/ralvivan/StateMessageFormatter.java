/*
 * Produces plain-text status for a test run: getStatusMessage maps the state code to a fixed
 * message and remembers the code in lastState, and getRightText shows the raw fFTestResult text
 * only while that remembered state is 0. Calling getStatusMessage first is what lets getRightText
 * reflect the current state.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;

/**
 * 状态消息输出
 */
public class StateMessageFormatter extends RegionController {

	static Context appContext;
	/**
	 * Starts at 0, so the raw output is shown before any status call.
	 */
	public int lastState = 0;

	public StateMessageFormatter(Context context) {
		appContext = context;
	}

	@Override
	public String getLeftText(int speedTestState, SpeedTestResult result) {
		return "";
	}

	@Override
	public String getRightText(int speedTestState, SpeedTestResult result) {
		String Message = "";
		if (this.lastState == 0) {
			Message = result.fFTestResult;
		}
		return Message;
	}

	@Override
	public SpeedTestResult convertResult(SpeedTestResult result) {
		return result;
	}

	@Override
	public String getStatusMessage(int speedTestState, SpeedTestResult result, String speedUnit) {
		
		this.lastState = speedTestState;
		
		// Any state not listed, including 0, keeps this in-progress text.
		String Message = "测速中...";
		if (speedTestState == 1) {
			Message = "测速结束";
			
		} else if (speedTestState == 18) {
			Message = "测速程序超时未返回";
			
		} else if (speedTestState == 6) {
			// Concatenating the whole result object appends its toString() form.
			Message = "测速程序未知异常"+result;
			
		} else if (speedTestState == 5) {
			Message = "JSON错误"+result;
			
		} else if (speedTestState == 7) {
			Message = "代理未找到测速可执行程序";

		} else if (speedTestState == 4) {
			Message = appContext.getString(R.string.key_net_break);
		} else if (speedTestState == 3) {
			Message = appContext.getString(R.string.key_speedtest_url_err);
		} else if (speedTestState == 168) {
			Message = appContext.getString(R.string.key_speedtest_initiative_stop);
		} else if (speedTestState == 2) {
			Message = appContext.getString(R.string.key_net_channel_not_create);
		}

		return Message;
	}
}
