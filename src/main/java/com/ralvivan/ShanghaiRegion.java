/*
 * Builds the Shanghai result text, where both side panes stay empty and everything goes into the
 * status message. A finished test (state 1) lists the test id, the download average and peak, the
 * upload peak and average, and a quality verdict. State 9 reports a failure with an optional
 * reason, and every other state returns an empty string. Speeds are converted to speedUnit with
 * PrefsHelper.convertSpeed and printed with two decimals.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;

import java.util.Formatter;

public class ShanghaiRegion extends RegionController {

    /**
     * Static, so each construction replaces the Context for every instance of this class.
     */
    static Context appContext = null;

    public ShanghaiRegion(Context appContext) {
        ShanghaiRegion.appContext = appContext;
    }

    @Override
    public String getLeftText(int testState, SpeedTestResult testResult) {
        // Always empty, so this region puts nothing in either side pane.
        return "";
    }

    @Override
    public String getRightText(int testState, SpeedTestResult testResult) {
        return "";
    }

    public SpeedTestResult convertResult(SpeedTestResult testResult) {
        return testResult;
    }

    public String getStatusMessage(int testState, SpeedTestResult testResult,
                                   String speedUnit) {
        String Message = "";
        if (testState == 1) {
            double avgspeed = testResult.downAvgSpeed;
            double maxSpeed = testResult.downPeakSpeed;
            double upMaxSpeed = testResult.upPeakSpeed;
            double upAvgSpeed = testResult.upAvgSpeed;
            // equals is called on testId, and in state 9 on the description, so both must be
            // non-null. isCompliance may be null, and then its line is left out.
            String testId = testResult.id;
            String gradePingStr = testResult.isCompliance;

            Message = appContext.getString(R.string.key_testover) + "\r\n";
            if (!testId.equals("")) {
                Message = Message
                        + appContext.getString(R.string.key_test_id) + testId
                        + "\r\n";
            }
            // Each speed line is added only when the speed is nonzero. The download average is
            // labelled with the key_downLoadBand string.
            if (avgspeed != 0) {
                Message = Message
                        + appContext
                        .getString(R.string.key_downLoadBand)
                        + String.format("%.2f " + speedUnit,
                        PrefsHelper.convertSpeed(speedUnit, (float) avgspeed))
                        + "\r\n";
            }
            // The down peak is converted to speedUnit like the other speeds. For example, 12513218
            // bytes per second becomes "95.47Mbps".
            if (maxSpeed != 0) {
                // Unlike the other speed lines, this one puts no space between the number and the
                // unit.
                String rateString = new Formatter().format("%.2f",
                        PrefsHelper.convertSpeed(speedUnit, (float) maxSpeed))
                        .toString()
                        + speedUnit;
                Message = Message
                        + appContext.getString(R.string.key_down_peak_speed)
                        + rateString + "\r\n";
            }

            if (upMaxSpeed != 0) {
                Message = Message
                        + appContext.getString(R.string.key_up_peak_speed)
                        + String.format("%.2f " + speedUnit,
                        PrefsHelper.convertSpeed(speedUnit, (float) upMaxSpeed))
                        + "\r\n";
            }
            if (upAvgSpeed != 0) {
                Message = Message
                        + appContext.getString(R.string.upLoadSpeed)
                        + String.format("%.2f " + speedUnit,
                        PrefsHelper.convertSpeed(speedUnit, (float) upAvgSpeed))
                        + "\r\n";
            }

            // The quality line comes last and has no trailing CRLF.
            if (gradePingStr != null) {
                Message = Message
                        + appContext.getString(R.string.key_assess_quality)
                        + gradePingStr;
            }

        } else if (testState == 9) {

            String errorCodeString = testResult.Auth_lineman_configTestDesc;

            Message = appContext.getString(R.string.key_testfalse) + "\r\n";

            // The reason line is added only when the description is non-empty.
            if (!errorCodeString.equals("")) {
                Message += "原因：" + errorCodeString + "\r\n";
            }

        }
        return Message;
    }
}
