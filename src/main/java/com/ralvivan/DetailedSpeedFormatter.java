/*
 * Formats results of the detailed test, whose figures arrive as a JSON string in fFTestResult.
 * convertResult copies the recognized JSON fields onto the result, and the text methods then read
 * those fields: the left text pairs peak and average speed, the right text shows the download
 * bandwidth, and getStatusMessage builds a state-dependent message. The display unit comes from
 * the public speedUnit field, default Mbps.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细速度显示的输出类
 */
public class DetailedSpeedFormatter extends RegionController {
	/**
	 * Static, so the most recently constructed instance sets the context for all instances.
	 */
	static Context appContext;
	// 速度的单位
	public String speedUnit = "Mbps";

	public DetailedSpeedFormatter(Context context) {
		appContext = context;
	}

	@Override
	public String getLeftText(int speedTestState, SpeedTestResult result) {
		String leftValue = "";
		double avgspeed = result.downAvgSpeed;
		double maxSpeed = result.downPeakSpeed;
		if (maxSpeed != 0) {// 最大速率不等于初始值（0）则显示
			leftValue = leftValue + appContext.getString(R.string.key_max_speed) + "\r\n"
					+ String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) maxSpeed));
		}
		if (avgspeed != 0) {// 平均速率不等于初始值（0）则显示
			leftValue = leftValue + "\r\n" + appContext.getString(R.string.key_avg_speed) + "\r\n"
					+ String.format(Locale.ENGLISH, "%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) avgspeed));
		} else {
			// Reached only with a zero average; the average label with a dash is added only when a
			// peak line was already written, so with both speeds zero the result stays empty.
			if (!leftValue.equals("") && avgspeed == 0)
				leftValue = leftValue + "\r\n" + appContext.getString(R.string.key_avg_speed) + "\r\n -";
		}
		return leftValue;

	}

	@Override
	public String getRightText(int speedTestState, SpeedTestResult result) {
		String rightValue = "";
		if (!"".equals(result.downloadBandWidth)) {// 下载带宽不等于初始值（空）则显示
			// The bandwidth string is shown as received with an M suffix, followed by a blank
			// line.
			rightValue = rightValue + appContext.getString(R.string.key_downLoadBand) + "\r\n " + result.downloadBandWidth + "M" + "\r\n\r\n";// 带宽
		}
		return rightValue;
	}

	@Override
	public SpeedTestResult convertResult(SpeedTestResult result) {
		// 这里解析详细测速FF响应回来的json格式数据
		if (!result.fFTestResult.equals("")) {// JSON格式测速结果数据不等于初始值（空）则解析
			// Only keys present in the JSON overwrite fields, and the others keep their earlier
			// values. On a JSONException, fields assigned before the failing read stay changed and
			// the same object is still returned.
			try {
				JSONObject jsonDetailsObject = new JSONObject(result.fFTestResult);
				if (PrefsHelper.hasKey(jsonDetailsObject, "downAvgSpeed"))
					result.downAvgSpeed = jsonDetailsObject.getDouble("downAvgSpeed");
				if (PrefsHelper.hasKey(jsonDetailsObject, "downPeakSpeed"))
					result.downPeakSpeed = jsonDetailsObject.getDouble("downPeakSpeed");
				if (PrefsHelper.hasKey(jsonDetailsObject, "currentSpeed"))
					result.currentSpeed = jsonDetailsObject.getDouble("currentSpeed");
				// The JSON key percent fills isCompliance, and usercode fills other, which state
				// 19 later reads as an error code.
				if (PrefsHelper.hasKey(jsonDetailsObject, "percent"))
					result.isCompliance = jsonDetailsObject.getString("percent");
				if (PrefsHelper.hasKey(jsonDetailsObject, "downloadBandWidth"))
					result.downloadBandWidth = jsonDetailsObject.getString("downloadBandWidth");
				if (PrefsHelper.hasKey(jsonDetailsObject, "usercode"))
					result.other = jsonDetailsObject.getString("usercode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public String getStatusMessage(int speedTestState, SpeedTestResult result, String speedUnit) {
		String Message = "";
		// The speedUnit argument is ignored in favour of this instance's field.
		speedUnit = this.speedUnit;// 根据外部的设置，选择是哪种速度单位显示，默认Mbps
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
			//status	用户认证错误的错误码
			String status = (String) result.other;
			// Codes other than 421 to 425 leave the message empty.
			if (status.equals("421")) {
				Message = "平台交互异常-421";
			} else if (status.equals("422")) {
				Message = "请求资源用户名密码有误-422";
			} else if (status.equals("423")) {
				Message = "请求资源超时-423";
			} else if (status.equals("424")) {
				Message = "文件无法下载-424";
			} else if (status.equals("425")) {
				Message = "上传服务器失败-425";
			}
		} else if (speedTestState == 1) {
			// 正常退出
			double avgspeed = result.downAvgSpeed;
			double maxSpeed = result.downPeakSpeed;
			String downloadBandWidth = result.downloadBandWidth;
			String tianjinTestPercent = result.isCompliance;
			Message = appContext.getString(R.string.key_testover);
			// Each figure starts on a new line after the completion text, so nothing trails the
			// last line.
			if (avgspeed != 0) {// 平均速率不等于初始值（0）则显示
				Message = Message + "\r\n" + appContext.getString(R.string.key_avg_speed)
						+ String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) avgspeed));
			}
			if (maxSpeed != 0) {// 峰值速率不等于初始值（0）则显示
				Message = Message + "\r\n" + appContext.getString(R.string.key_max_speed)
						+ String.format("%.2f " + speedUnit, PrefsHelper.convertSpeed(speedUnit, (float) maxSpeed));
			}
			if (!downloadBandWidth.equals("")) {// 下载带宽不等于初始值（空）则显示
				Message = Message + "\r\n" + appContext.getString(R.string.key_band) + downloadBandWidth + " M";// 带宽
			}
			if (!tianjinTestPercent.equals("")) {// 速度达标率不等于初始值（空）则显示
				Message = Message + "\r\n" + "速度占签约点宽的：" + tianjinTestPercent;
			}
		} else if (speedTestState == 0) {// 测速中
			// Bare number in the configured unit without unit text; it uses the default locale,
			// unlike the average in getLeftText, which forces Locale.ENGLISH.
			Message = String.format("%.2f", PrefsHelper.convertSpeed(speedUnit, (float) result.currentSpeed));
		}

		return Message;
	}

}
