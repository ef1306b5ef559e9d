package com.ralvivan;

import com.ralvivan.support.util.DeviceUtil;

/** This handheld's identity as the serial module asks for it. */
public class DeviceInfo {
	public static String getImei() {
		return DeviceUtil.getImei();
	}
}
