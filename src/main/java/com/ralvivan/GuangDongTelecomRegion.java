/*
 * Formats Guangdong results from the string fields of SpeedTestResult. The left pane lists
 * download bandwidth and speed, the right pane lists upload bandwidth and speed, and the
 * finished-state message adds city, account and client IP to these. Values are printed as they
 * arrive with fixed "M" and "Mbps" suffixes, so speedUnit affects only the running-state number.
 * Building an instance also raises the shared RegionController.timeoutSeconds to 30.
 */
package com.ralvivan;

import android.content.Context;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;

public class GuangDongTelecomRegion extends RegionController {

    /**
     * Static, so each construction replaces the Context used by every instance of this class.
     */
    static Context appContext = null;
    private static final String TAG = "RegionGuangDongTelecom";

    public GuangDongTelecomRegion(Context appContext) {
        GuangDongTelecomRegion.appContext = appContext;
        // timeoutSeconds is static on RegionController, so the value 30 holds for all code that
        // reads it after this constructor runs. The DefaultRegion and ShanghaiRegion constructors
        // do not set it back to 15.
        RegionController.timeoutSeconds = 30;
    }

    @Override
    public String getLeftText(int testState, SpeedTestResult testResult) {
        String leftValue = "";
        // An entry is skipped only when the field is exactly the empty string. Each kept entry is
        // label, CRLF, value with suffix, CRLF, so two entries produce four lines.
        if (!"".equals(testResult.downloadBandWidth)) {
            leftValue += (appContext.getString(R.string.key_downLoadBand)
                    + "\r\n" + testResult.downloadBandWidth + "M" + "\r\n");
        }
        if (!"".equals(testResult.downloadSpeed)) {
            leftValue += (appContext.getString(R.string.key_downLoadSpeed)
                    + "\r\n" + testResult.downloadSpeed + "Mbps" + "\r\n");
        }
        return leftValue;
    }

    @Override
    public String getRightText(int testState, SpeedTestResult testResult) {
        String rightValue = "";
        // Same layout as getLeftText, applied to the upload fields.
        if (!"".equals(testResult.uploadBandWidth)) {
            rightValue += (appContext.getString(R.string.key_upLoadBand)
                    + "\r\n" + testResult.uploadBandWidth + "M" + "\r\n");
        }
        if (!"".equals(testResult.uploadSpeed)) {
            rightValue += (appContext.getString(R.string.upLoadSpeed) + "\r\n"
                    + testResult.uploadSpeed + "Mbps" + "\r\n");
        }
        return rightValue;
    }

    public SpeedTestResult convertResult(SpeedTestResult testResult) {
        return testResult;
    }

    public String getStatusMessage(int testState, SpeedTestResult testResult,
                                   String speedUnit) {
        String Message = "";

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
            // Each of these fields has equals called on it in state 1, so all of them must be
            // non-null.
            String upLoadSpeed = testResult.uploadSpeed;
            String upLoadBandWidth = testResult.uploadBandWidth;
            String downLoadSpeed = testResult.downloadSpeed;
            String downLoadBandWidth = testResult.downloadBandWidth;
            String accountString = testResult.broadbandAccount;
            String clientIP = testResult.clientIp;
            String cityName = testResult.cityName;
            // Lines come in this order: header, city, account, IP, then the bandwidth and speed
            // lines. The first block ends each line with CRLF, while the second puts CRLF before
            // each line. Because the header already ends in CRLF, a blank line always separates
            // the two blocks and no line break trails the message.
            Message = appContext.getString(R.string.key_testover) + "\r\n";

            if (!cityName.equals("")) {
                Message = Message
                        + (appContext.getString(R.string.key_city)
                        + cityName + "\r\n");
            }

            if (!accountString.equals("")) {
                Message = Message
                        + (appContext.getString(R.string.key_acount)
                        + accountString + "\r\n");
            }

            if (!clientIP.equals("")) {
                Message = Message
                        + (appContext.getString(R.string.key_userIP)
                        + clientIP + "\r\n");
            }

            if (!downLoadBandWidth.equals("")) {
                // Bandwidth lines here carry no unit, unlike the "M" suffix in getLeftText.
                Message = Message
                        + ("\r\n"
                        + appContext.getString(R.string.key_downLoadBand) + downLoadBandWidth);
            }

            if (!downLoadSpeed.equals("")) {
                Message = Message
                        + ("\r\n"
                        + appContext.getString(R.string.key_downLoadSpeed) + downLoadSpeed + "Mbps");
            }

            if (!upLoadBandWidth.equals("")) {
                Message = Message
                        + ("\r\n" + appContext.getString(R.string.key_upLoadBand) + upLoadBandWidth);
            }

            if (!upLoadSpeed.equals("")) {
                Message = Message
                        + ("\r\n"
                        + appContext.getString(R.string.upLoadSpeed) + upLoadSpeed + "Mbps");
            }

        } else if (testState == 0) {
            // The running state returns only the converted current speed with two decimals and no
            // unit.
            Message = String.format("%.2f", PrefsHelper.convertSpeed(speedUnit,
                    (float) testResult.currentSpeed));
        }
        return Message;
    }
}
