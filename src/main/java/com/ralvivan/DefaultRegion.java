/*
 * Builds the display text for the default region from a SpeedTestResult. The left and right panes
 * show the average and peak download speed, and the status line maps each numeric test state to a
 * localized message. All text comes from string resources through the Context saved by the
 * constructor. Speeds go through PrefsHelper.convertSpeed and print with two decimals, and a zero
 * speed counts as absent and adds nothing.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;

public class DefaultRegion extends RegionController {

    /**
     * Static, so each constructor call replaces the Context for every DefaultRegion instance. It
     * must be set before any getString call below.
     */
    static Context appContext = null;

    public DefaultRegion(Context appContext) {
        DefaultRegion.appContext = appContext;
    }

    @Override
    public String getLeftText(int testState, SpeedTestResult testResult) {
        String leftValue = "";
        // A zero average means there is no value yet, and the method returns an empty string. The
        // unit is fixed to Mbps here, whatever unit the caller passes to getStatusMessage.
        double avgspeed = testResult.downAvgSpeed;
        if (avgspeed != 0) {
            leftValue += (appContext.getString(R.string.key_avg_speed) + "\r\n"
                    + String.format("%.2f Mbps",
                    PrefsHelper.convertSpeed("Mbps", (float) avgspeed)));
        }
        return leftValue;
    }

    @Override
    public String getRightText(int testState, SpeedTestResult testResult) {
        String rightValue = "";
        // Same rule as getLeftText, for the peak download speed.
        double maxSpeed = testResult.downPeakSpeed;
        if (maxSpeed != 0) {
            rightValue += (appContext.getString(R.string.key_max_speed) + "\r\n"
                    + String.format("%.2f Mbps",
                    PrefsHelper.convertSpeed("Mbps", (float) maxSpeed)));
        }
        return rightValue;
    }

    public SpeedTestResult convertResult(SpeedTestResult testResult) {
        return testResult;
    }

    public String getStatusMessage(int testState, SpeedTestResult testResult,
                                   String speedUnit) {
        String Message = "";

        // States 4, 3, 168 and 2 each map to one fixed message. A state not listed here returns an
        // empty string.
        if (testState == 4) {
            Message = appContext.getString(R.string.key_net_break);
        } else if (testState == 3) {
            Message = appContext.getString(R.string.key_speedtest_url_err);
        } else if (testState == 168) {// 手动停止测试
            Message = appContext
                    .getString(R.string.key_speedtest_initiative_stop);
        } else if (testState == 2) {
            Message = appContext.getString(R.string.key_net_channel_not_create);
        } else if (testState == 1) {
            double avgspeed = testResult.downAvgSpeed;
            double maxSpeed = testResult.downPeakSpeed;
            // The finished-state header is always present. The average and peak lines follow only
            // when they are nonzero, each in speedUnit and ended by CRLF.
            Message = appContext.getString(R.string.key_testover) + "\r\n";
            if (avgspeed != 0) {
                Message = Message
                        + appContext.getString(R.string.key_avg_speed)
                        + String.format("%.2f " + speedUnit,
                        PrefsHelper.convertSpeed(speedUnit, (float) avgspeed)) + "\r\n";
            }
            if (maxSpeed != 0) {
                Message = Message
                        + appContext.getString(R.string.key_max_speed)
                        + String.format("%.2f " + speedUnit,
                        PrefsHelper.convertSpeed(speedUnit, (float) maxSpeed)) + "\r\n";
            }
        } else if (testState == 0) {
            // In the running state only the bare number is returned, with no unit. For example, a
            // converted value of 95.4713 becomes "95.47".
            Message = String.format("%.2f", PrefsHelper.convertSpeed(speedUnit,
                    (float) testResult.currentSpeed));
        }
        return Message;
    }
}
