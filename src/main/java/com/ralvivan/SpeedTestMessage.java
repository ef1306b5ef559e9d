/*
 * Turns a speed test state code and its result object into the text shown to the user.
 * buildMessage branches on the state: error and stop codes map to one string resource each, and
 * finished states list the non-empty result fields one per line. State 0 yields only the formatted
 * current speed. The text built for state 195 is also kept in lastMessage.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * 测速状态时传来的消息
 */
public class SpeedTestMessage {
	/**
	 * Holds the last state-195 text; it starts empty and no other state changes it.
	 */
	public String lastMessage = "";
	public Context context;
	public SpeedTestMessage(Context context) {
		this.context = context;
	}
	/**
	 * 根据测速状态创建消息内容
	 */
	public String buildMessage(int speedTestState, SpeedTestOpenApi.SpeedTestResult speedTestResult, String speedUnit) {
		// Stays empty for any state not matched below, so an unknown code returns "".
		String Message = "";
		// Codes 4, 3, 168 and 2 each map to a single string resource and read no result data, so
		// speedTestResult is not touched for them.
		if (speedTestState == 4) {
			Message = context.getString(R.string.key_net_break);
		} else if (speedTestState == 3) {
			Message = context.getString(R.string.key_speedtest_url_err);
		} else if (speedTestState == 168) {
			Message = context.getString(R.string.key_speedtest_initiative_stop);
		} else if (speedTestState == 2) {
			Message = context.getString(R.string.key_net_channel_not_create);
		} else if (speedTestState == 1) {
			// Speed fields are shown only when nonzero and text fields only when not empty, each
			// on its own line after the header; the text fields must not be null because equals is
			// called on them.
			double avgspeed = speedTestResult.downAvgSpeed;
			double maxSpeed = speedTestResult.downPeakSpeed;
			String uploadSpeed = speedTestResult.uploadSpeed;
			String downloadSpeed = speedTestResult.downloadSpeed;
			String downloadBandWidth = speedTestResult.downloadBandWidth;
			String tianjinTestPercent = speedTestResult.isCompliance;
			Message = context.getString(R.string.key_testover);
			
			// Each speed goes through PrefsHelper.convertSpeed for the chosen unit, then is
			// printed with two decimals and the unit name; for example a converted 3.14159 with
			// unit Mbps appears as "3.14 Mbps".
			if (avgspeed != 0.0f)
				Message += "\r\n" + context.getString(R.string.key_avg_speed) + String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) avgspeed));
			if (maxSpeed != 0.0f)
				Message += "\r\n" + context.getString(R.string.key_max_speed) + String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) maxSpeed));
			if (!downloadBandWidth.equals(""))
				Message += "\r\n" + context.getString(R.string.key_band) + downloadBandWidth;
			if (!uploadSpeed.equals(""))
				Message += "\r\n" + context.getString(R.string.upLoadSpeed) + uploadSpeed + "Mbps";
			if (!downloadSpeed.equals(""))
				Message += "\r\n" + context.getString(R.string.key_downLoadSpeed) + downloadSpeed + "Mbps";
			if (!tianjinTestPercent.equals(""))
				Message += "\r\n" + "速度占签约点宽的：" + tianjinTestPercent;

		} else if (speedTestState == 10) {
			// Here each present line ends with \r\n instead of starting with it, so the text keeps
			// a trailing break unless the quality line is appended last.
			double avgspeed = speedTestResult.downAvgSpeed;
			double maxSpeed = speedTestResult.downPeakSpeed;
			double minspeed = speedTestResult.downMinSpeed;
			double assSpeed = speedTestResult.assessSpeed;
			double bandwidth = speedTestResult.bandWidth;
			// other is cast to String, so it must be null or a String; null leaves out the quality
			// line.
			String other = (String) speedTestResult.other;
			Message = context.getString(R.string.key_testover) + "\r\n";
			if (bandwidth != 0.0f)
				Message += (context.getString(R.string.key_band) + String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) bandwidth))) + "\r\n";
			if (avgspeed != 0.0f)
				Message += (context.getString(R.string.key_avg_speed) + String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) avgspeed))) + "\r\n";
			if (maxSpeed != 0.0f)
				Message += (context.getString(R.string.key_max_speed) + String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) maxSpeed))) + "\r\n";
			if (minspeed != 0.0f)
				Message += (context.getString(R.string.key_min_speed) + String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) minspeed))) + "\r\n";
			if (assSpeed != 0.0f)
				Message += (context.getString(R.string.key_assess_speed) + String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) assSpeed))) + "\r\n";
			if (other != null)
				Message += context.getString(R.string.key_assess_quality) + other;
		} else if (speedTestState == 195) {
			double avgspeed = speedTestResult.downAvgSpeed;
			double maxSpeed = speedTestResult.downPeakSpeed;
			double minspeed = speedTestResult.downMinSpeed;
			double assSpeed = speedTestResult.assessSpeed;
			double bandwidth = speedTestResult.bandWidth;
			String other = (String) speedTestResult.other;
			// Builds the same lines as state 10, but with a fixed header string instead of the
			// key_testover resource.
			Message = "测速结束" + "\r\n";
			if (bandwidth != 0.0f)
				Message += (context.getString(R.string.key_band) + String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) bandwidth))) + "\r\n";
			if (avgspeed != 0.0f)
				Message += (context.getString(R.string.key_avg_speed) + String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) avgspeed))) + "\r\n";
			if (maxSpeed != 0.0f)
				Message += (context.getString(R.string.key_max_speed) + String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) maxSpeed))) + "\r\n";
			if (minspeed != 0.0f)
				Message += (context.getString(R.string.key_min_speed) + String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) minspeed))) + "\r\n";
			if (assSpeed != 0.0f)
				Message += (context.getString(R.string.key_assess_speed) + String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) assSpeed))) + "\r\n";
			if (other != null)
				Message += context.getString(R.string.key_assess_quality) + other;
			lastMessage = Message;
		} else if (speedTestState == 1) {
			String broadbandAccount = speedTestResult.broadbandAccount;
			String clientIP = speedTestResult.clientIp;
			String cityName = speedTestResult.cityName;
			String downloadBandWidth = speedTestResult.downloadBandWidth;
			String downloadSpeed = speedTestResult.downloadSpeed;
			String uploadBandWidth = speedTestResult.uploadBandWidth;
			String uploadSpeed = speedTestResult.uploadSpeed;
			Message = "测速完成\r\n";
			if (!cityName.equals(""))
				Message += context.getString(R.string.key_city) + cityName + "\r\n";
			if (!broadbandAccount.equals(""))
				Message += context.getString(R.string.key_acount) + broadbandAccount + "\r\n";
			if (!clientIP.equals(""))
				Message += context.getString(R.string.key_userIP) + clientIP + "\r\n";
		} else if (speedTestState == 0) {
			// Progress updates carry only the converted current speed with two decimals and no
			// unit or label, e.g. a converted 12.5 becomes "12.50".
			Message = String.format("%.2f", PrefsHelper.convertSpeed(speedUnit, (float) speedTestResult.currentSpeed));
		}
		return Message;
	}
}
