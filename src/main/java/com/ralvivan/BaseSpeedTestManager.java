package com.ralvivan;

import android.app.Activity;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * What SpeedTestOpenApi asks of a speed-test module's manager. currentManager is the one the
 * facade's calls go to. A call the module has no use for does nothing and returns false.
 */
public abstract class BaseSpeedTestManager {
	public static BaseSpeedTestManager currentManager = null;

	public abstract boolean setUICallback(SpeedTestOpenApi.UICallback uiCallback);

	public abstract boolean setNetconfig(SpeedTestOpenApi.Netconfigurate netconfig) throws Exception;

	public abstract boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean config) throws Exception;

	/** Asks the module for its state, which stops a test running. */
	public abstract boolean startRawTest();

	public abstract boolean stopProcess(SpeedTestOpenApi.ProcessEnum type);

	/** Powers the module off; the UICallback hears powerOffReport when it is done. */
	public boolean powerOff() {
		return false;
	}

	/** Nothing is held here; a manager frees what it holds. */
	public void release() {
	}

	/** Asks the module for its region and version. */
	public void startDefaultTest() {
	}

	public void connectGatt(String blueToothAddress, SpeedTestOpenApi.GattStateChangeCallback callback) {
	}

	public void connectDevice(String blueToothAddress) {
	}

	public void disconnectBluetooth() {
	}

	/** True when the user was asked to turn Bluetooth on (the answer comes to the activity). */
	public boolean enableBluetooth(Activity activity) throws Exception {
		return false;
	}

	public boolean upLoadSpeedTestResult() {
		return false;
	}

	public boolean checkOnuWorkState() {
		return false;
	}

	public boolean handConnect() {
		return false;
	}

	public boolean updateAgency(String mac) {
		return false;
	}

	public boolean setSleepTime(int minutes) {
		return false;
	}
}
