package com.ralvivan.support.util;

import android.app.ActivityThread;
import android.content.Context;
import android.telephony.TelephonyManager;

/** This device's IMEI, as the telephony service reports it ("" when it has none). */
public class DeviceUtil {
	public static String getImei() {
		Context context = ActivityThread.currentApplication();
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = telephony.getDeviceId();
		return imei == null ? "" : imei;
	}
}
