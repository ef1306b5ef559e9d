/*
 * Picks the result formatter for a numeric region code and exposes it through the static field
 * current. initRegion or initRegionFromString must run before any formatting call, because the
 * base methods throw NullPointerException while current is null. Otherwise they forward to
 * current. Subclasses override the four formatting methods, and timeoutSeconds and regionNo are
 * static values shared across all of them.
 */
package com.ralvivan;

import android.content.Context;
import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;

/// <summary>
/// 表示支持区域，
/// </summary>
public class RegionController {
    private static final String TAG = "RegionControl";

    public static final int REGION_ANY = 999999;
    public static final int REGION_SICHUAN = 510000;
    public static final int REGION_TIANJIN = 120000;
    public static final int REGION_GUANGDONG = 440000;
    public static final int REGION_SHANGHAI = 310000;
    public static final int REGION_JIANGSU = 320000;
    public static final int REGION_ZHEJIANG = 330000;

    /**
     * Set only by initRegion, and each call replaces it with a new instance.
     */
    public static RegionController current = null;

    /// <summary>
    /// 测速超时时间
    /// </summary>
    public static int timeoutSeconds = 15;

    /// <summary>
    /// 配置参数的行政区划码
    /// </summary>
    public static int regionNo = REGION_ANY;

    /// <summary>
    /// 表示区域中文名称
    /// </summary>
    public String regionName = "";

    /// <summary>
    /// 根据区域配置初始化Region属性，必须首先初始化
    /// </summary>
    /// <param name="regionCode">区域配置</param>
    public static void initRegion(Context appContext, int regionCode) {
        // Codes without a case, such as REGION_JIANGSU, get DefaultRegion just as REGION_ANY does.
        // initRegion does not change regionNo.
        switch (regionCode) {
            case REGION_SHANGHAI:
                current = new ShanghaiRegion(appContext);
                break;
            case REGION_ZHEJIANG:
                current = new StateMessageFormatter(appContext);
                break;
            case REGION_GUANGDONG:
                current = new GuangDongTelecomRegion(appContext);
                break;
            case REGION_SICHUAN:
                current = new AvgMaxSpeedFormatter(appContext);
                break;
            case REGION_ANY:
                current = new DefaultRegion(appContext);
                break;
            case REGION_TIANJIN:
                current = new DetailedSpeedFormatter(appContext);
                break;
            default:
                current = new DefaultRegion(appContext);
                break;
        }
    }

    public static void initRegionFromString(Context appContext, String regionCode) {
        try {
            // If parsing fails, regionNo keeps its previous value, which is REGION_ANY on first
            // use, and that value is passed on. For example, "440000" selects
            // GuangDongTelecomRegion, while "abc" reuses the old code.
            regionNo = Integer.parseInt(regionCode);
        } catch (Exception e) {
            Log.e(TAG, "rgionNo is err");
        }
        initRegion(appContext, regionNo);
    }

    /// <summary>
    /// 获取左侧界面的测试结果呈现内容值
    /// </summary>
    public String getLeftText(int testState, SpeedTestResult testResult) {
        // Throws until initRegion has run, then forwards to the chosen region. The other three
        // methods follow the same pattern.
        if (null == current) {
            throw new NullPointerException();
        }
        return current.getLeftText(testState, testResult);
    }

    /// <summary>
    /// 获取右侧界面的测试结果呈现内容值
    /// </summary>
    public String getRightText(int testState, SpeedTestResult testResult) {
        if (null == current) {
            throw new NullPointerException();
        }
        return current.getRightText(testState, testResult);
    }

    public SpeedTestResult convertResult(SpeedTestResult testResult) {
        if (null == current) {
            throw new NullPointerException();
        }
        return current.convertResult(testResult);
    }

    public String getStatusMessage(int testState, SpeedTestResult testResult,
                                   String speedUnit) {
        if (null == current) {
            throw new NullPointerException();
        }
        return current.getStatusMessage(testState, testResult, speedUnit);
    }
}
