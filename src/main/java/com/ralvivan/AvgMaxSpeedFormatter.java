/*
 * Formats download speed results into display strings: a left label with the average speed, a
 * right label with the peak speed, and a status message chosen by the numeric test state. Speeds
 * go through PrefsHelper.convertSpeed and are printed with two decimals, and any speed equal to 0
 * is left out. convertResult passes the result through unchanged.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;

/**
 * 平均速率与峰值速率的测速结果格式化输出
 */
public class AvgMaxSpeedFormatter extends RegionController {
	/**
	 * Static, so each constructor call replaces the context used by every instance of this class.
	 */
	static Context appContext;

	public AvgMaxSpeedFormatter(Context context) {
		appContext = context;
	}

	@Override
	public String getLeftText(int speedTestState, SpeedTestResult result) {
		String leftValue = "";
		double avgspeed = result.downAvgSpeed;
		if (avgspeed != 0) {// 平均速率不等于初始值（0）则显示
			// Always converted to and labelled as Mbps, whatever unit the caller uses elsewhere;
			// String.format uses the device's default locale for the decimal separator.
			leftValue = leftValue + appContext.getString(R.string.key_avg_speed) + "\r\n"
					+ String.format("%.2f Mbps", PrefsHelper.convertSpeed("Mbps", (float) avgspeed));
		}
		return leftValue;
	}

	@Override
	public String getRightText(int speedTestState, SpeedTestResult result) {
		String rightValue = "";
		double maxSpeed = result.downPeakSpeed;
		if (maxSpeed != 0) {// 峰值速率不等于初始值（0）则显示
			rightValue = rightValue + appContext.getString(R.string.key_max_speed) + "\r\n"
					+ String.format("%.2f Mbps", PrefsHelper.convertSpeed("Mbps", (float) maxSpeed));
		}
		return rightValue;
	}

	@Override
	public SpeedTestResult convertResult(SpeedTestResult result) {
		return result;
	}

	@Override
	public String getStatusMessage(int speedTestState, SpeedTestResult result, String speedUnit) {
		String Message = "";
		// States not matched below return an empty string.
		if (speedTestState == 4) {
			Message = appContext.getString(R.string.key_net_break);
		} else if (speedTestState == 3) {
			Message = appContext.getString(R.string.key_speedtest_url_err);
		} else if (speedTestState == 168) {
			Message = appContext.getString(R.string.key_speedtest_initiative_stop);
		} else if (speedTestState == 2) {
			Message = appContext.getString(R.string.key_net_channel_not_create);
		} else if (speedTestState == 19) {
			// 服务端返回异常信息
			String status = (String) result.other;
			Message = "出现认证失败，JSON解析后的结果";
		} else if (speedTestState == 10) {
			double avgspeed = result.downAvgSpeed;
			double maxSpeed = result.downPeakSpeed;
			double minspeed = result.downMinSpeed;
			double assessSpeed = result.assessSpeed;
			double bandwidth = result.bandWidth;
			String status = (String) result.other;
			// Builds one line per nonzero figure, each ending in \r\n, in the order bandwidth,
			// average, peak, minimum, assessed; the quality text from result.other comes last with
			// no line break.
			Message = appContext.getString(R.string.key_testover) + "\r\n";
			if (bandwidth != 0) {// 带宽速率不等于初始值（0）则显示
				Message = Message + appContext.getString(R.string.key_band)
						+ String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) bandwidth)) + "\r\n";
			}
			if (avgspeed != 0) {// 平均速率不等于初始值（0）则显示
				Message = Message + appContext.getString(R.string.key_avg_speed)
						+ String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) avgspeed)) + "\r\n";
			}
			if (maxSpeed != 0) {// 峰值速率不等于初始值（0）则显示
				Message = Message + appContext.getString(R.string.key_max_speed)
						+ String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) maxSpeed)) + "\r\n";
			}
			if (minspeed != 0) {// 最低速率不等于初始值（0）则显示
				Message = Message + appContext.getString(R.string.key_min_speed)
						+ String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) minspeed)) + "\r\n";
			}
			if (assessSpeed != 0) {// 评估速度不等于初始值（0）则显示
				Message = Message + appContext.getString(R.string.key_assess_speed)
						+ String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) assessSpeed)) + "\r\n";
			}
			if (status != null) {// 测速质量不等于初始值（空）则显示
				Message = Message + appContext.getString(R.string.key_assess_quality) + status;
			}
		} else if (speedTestState == 0) {// 测速中
			// While testing, only the bare number is returned, without the unit text.
			Message = String.format("%.2f", PrefsHelper.convertSpeed(speedUnit, (float) result.currentSpeed));
		}
		return Message;
	}

}
