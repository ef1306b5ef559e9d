package com.ralvivan;

/** The types a protocol handler hands its callback. */
public class ProtocolTypes {

	public abstract static class ResultCallback {
		/** what is the reply's order code, arg1 and arg2 its values, obj what was read from it. */
		public abstract void onResult(int what, int arg1, int arg2, Object obj);
	}

	/** Version, region and MAC a module reports. */
	public static class DeviceInfo extends ModuleProperty {
		public DeviceInfo(String version, String region, String mac) {
			super(version, region, mac);
		}
	}

	/** Speeds a module reports. */
	public static class SpeedResult extends com.ralvivan.SpeedResult {
		public SpeedResult() {
		}

		public SpeedResult(double currentSpeed, double downPeakSpeed, double downAvgSpeed, double downMinSpeed,
				double assessSpeed, double bandWidth, Object other) {
			super(currentSpeed, downPeakSpeed, downAvgSpeed, downMinSpeed, assessSpeed, bandWidth, other);
		}
	}
}
