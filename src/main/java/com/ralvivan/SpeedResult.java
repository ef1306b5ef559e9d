package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/** A speed-test result built from a module's reply; speeds in bytes per second. */
public class SpeedResult extends SpeedTestOpenApi.SpeedTestResult {
	public SpeedResult() {
	}

	public SpeedResult(double currentSpeed, double downPeakSpeed, double downAvgSpeed, double downMinSpeed,
			double assessSpeed, double bandWidth, Object other) {
		this.currentSpeed = currentSpeed;
		this.downPeakSpeed = downPeakSpeed;
		this.downAvgSpeed = downAvgSpeed;
		this.downMinSpeed = downMinSpeed;
		this.assessSpeed = assessSpeed;
		this.bandWidth = bandWidth;
		this.other = other;
	}
}
