package com.ralvivan.support.openapi;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.ralvivan.ApBoxPort;
import com.ralvivan.BananaSpeedTestManager;
import com.ralvivan.BaseSpeedTestManager;
import com.ralvivan.BtSpeedTestManager;
import com.ralvivan.ByteUtils;
import com.ralvivan.DhcpNetConfig;
import com.ralvivan.PppoeConfig;
import com.ralvivan.StaticIpConfig;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's facade over its speed-test modules. InitSpeedManager makes the manager of a module
 * current (the serial module by default, the Bluetooth box, the AP box); the Bluetooth calls
 * make the Bluetooth box's manager current; every other call goes to the current manager.
 */
public class SpeedTestOpenApi {

	/** The module the current manager drives. */
	private static ProcessEnum process = ProcessEnum.SpeedModuleProcess;

	public enum ProcessEnum {
		/** The serial module the handheld powers. */
		SpeedModuleProcess,
		/** The Bluetooth LE speed box. */
		SpeedBoxProcess,
		/** The Wi-Fi AP box. */
		SpeedTestAPBox
	}

	/** Makes the serial module's manager current. */
	public static void InitSpeedManager() throws IOException {
		BaseSpeedTestManager.currentManager = BananaSpeedTestManager.getInstance();
		process = ProcessEnum.SpeedModuleProcess;
	}

	public static void InitSpeedManager(ProcessEnum type) throws Exception {
		switch (type) {
		case SpeedBoxProcess:
			bluetoothManager();
			break;
		case SpeedTestAPBox:
			// The AP box speaks the serial module's JSON frames, over TCP to the Wi-Fi gateway.
			BaseSpeedTestManager.currentManager = BananaSpeedTestManager.getInstance(new ApBoxPort());
			process = ProcessEnum.SpeedTestAPBox;
			break;
		default:
			InitSpeedManager();
			break;
		}
	}

	/** Reports go to uiCallback from here on; the serial module is powered on. */
	public static boolean initSpeedModule(UICallback uiCallback) throws InterruptedException, IOException {
		return manager().setUICallback(uiCallback);
	}

	/** Powers the module off; powerOffReport follows. */
	public static boolean destroySpeedModule() throws IOException, InterruptedException {
		BaseSpeedTestManager manager = BaseSpeedTestManager.currentManager;
		return manager != null && manager.powerOff();
	}

	/** Drops the current manager. */
	public static boolean destroySpeedManager() {
		BaseSpeedTestManager manager = BaseSpeedTestManager.currentManager;
		return manager != null && manager.stopProcess(process);
	}

	public static boolean setNetWork(Netconfigurate netconfig) throws Exception {
		return manager().setNetconfig(netconfig);
	}

	public static boolean startSpeedTest(NetSpeedTestConfigBean config) throws Exception {
		return manager().startSpeedTest(config);
	}

	/** Stops a test: the module answers the state order with state 168. */
	public static boolean stopSpeedTest() {
		BaseSpeedTestManager manager = BaseSpeedTestManager.currentManager;
		return manager != null && manager.startRawTest();
	}

	public static void askRegionAndVer() {
		manager().startDefaultTest();
	}

	public static boolean upLoadSpeedTestResult() {
		return manager().upLoadSpeedTestResult();
	}

	public static boolean checkOnuWorkState() {
		return manager().checkOnuWorkState();
	}

	public static boolean handConnect() {
		return manager().handConnect();
	}

	public static boolean updateAgency(String mac) {
		return manager().updateAgency(mac);
	}

	public static boolean setSleepTime(int minutes) {
		return manager().setSleepTime(minutes);
	}

	/** True when the user was asked to turn Bluetooth on; false when it already is. */
	public static boolean turnOnBluetooth(Activity activity) throws Exception {
		return bluetoothManager().enableBluetooth(activity);
	}

	public static void turnOffBluetooth() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null) {
			adapter.disable();
		}
	}

	public static void connectBlueTooth(String address, GattStateChangeCallback callback) {
		bluetoothManager().connectGatt(address, callback);
	}

	public static void disConnectBlue(String address) {
		bluetoothManager().disconnectBluetooth();
	}

	/** DHCP; nothing to check. */
	public static Netconfigurate getParamToDHCP() throws Exception {
		return new DhcpNetConfig();
	}

	/** Refuses an empty account or password. */
	public static Netconfigurate getParamToPPPoe(String username, String password) throws Exception {
		if (username == null || password == null || username.trim().isEmpty() || password.trim().isEmpty()) {
			throw new IllegalArgumentException("PPPoE account and password must be given");
		}
		return new PppoeConfig(username, password);
	}

	/** Refuses any of the four that is not a dotted IPv4 address. */
	public static Netconfigurate getParamToStaticIP(String ip, String gateway, String mask, String dns)
			throws Exception {
		if (ip == null || gateway == null || mask == null || dns == null || !ByteUtils.isValidIp(ip)
				|| !ByteUtils.isValidIp(gateway) || !ByteUtils.isValidIp(mask) || !ByteUtils.isValidIp(dns)) {
			throw new IllegalArgumentException("static IP, gateway, mask and DNS must be IPv4 addresses");
		}
		return new StaticIpConfig(ip, gateway, mask, dns);
	}

	/** The current manager; after the Bluetooth box's was dropped, a new one for it. */
	private static BaseSpeedTestManager manager() {
		if (BaseSpeedTestManager.currentManager == null && process == ProcessEnum.SpeedBoxProcess) {
			return bluetoothManager();
		}
		return BaseSpeedTestManager.currentManager;
	}

	private static BaseSpeedTestManager bluetoothManager() {
		if (!(BaseSpeedTestManager.currentManager instanceof BtSpeedTestManager)) {
			BaseSpeedTestManager.currentManager = BtSpeedTestManager.getInstance();
			process = ProcessEnum.SpeedBoxProcess;
		}
		return BaseSpeedTestManager.currentManager;
	}

	/** A network setting for setNetWork: DhcpNetConfig, PppoeConfig or StaticIpConfig. */
	public abstract static class Netconfigurate {
	}

	/** What a test runs: URL, threads and seconds, and fFTestOrder, the JSON the serial module gets. */
	public static class NetSpeedTestConfigBean {
		public String url = "";
		public int threadNumber;
		public int testTime;
		public String fFTestOrder = "";

		/** From the settings dialog's JSON, which is also sent to the module as it is. */
		public static NetSpeedTestConfigBean getParamToNetST(String json) throws JSONException {
			JSONObject param = new JSONObject(json);
			NetSpeedTestConfigBean bean = new NetSpeedTestConfigBean();
			bean.url = param.optString("url", "");
			bean.threadNumber = param.optInt("threadNumber", 0);
			bean.testTime = param.optInt("testTime", 0);
			bean.fFTestOrder = json;
			return bean;
		}

		public static NetSpeedTestConfigBean getParamToNetST(int threadNumber, int testTime, String url)
				throws JSONException {
			JSONObject param = new JSONObject();
			param.put("threadNumber", threadNumber);
			param.put("testTime", testTime);
			param.put("url", url);
			return getParamToNetST(param.toString());
		}
	}

	/** A module's report during and after a test; speeds in bytes per second. */
	public static class SpeedTestResult {
		public double currentSpeed;
		public double downPeakSpeed;
		public double downAvgSpeed;
		public double downMinSpeed;
		public double assessSpeed;
		public double bandWidth;
		public double upAvgSpeed;
		public double upPeakSpeed;
		public double cpuRate;
		public double memoryRate;
		/** Evaluation text, or the raw bytes the Bluetooth box sent for it. */
		public Object other = "";
		/** 1 download, 2 upload. */
		public int currentSpeedTestMethod;
		public String isCompliance = "";
		public String id = "";
		public String Auth_lineman_errorCode = "";
		public String Auth_lineman_configTestDesc = "";
		public String fFTestResult = "";
		public String downloadBandWidth = "";
		public String downloadSpeed = "";
		public String uploadBandWidth = "";
		public String uploadSpeed = "";
		public String broadbandAccount = "";
		public String clientIp = "";
		public String cityName = "";

		public SpeedTestResult getSpeedResult() {
			return this;
		}
	}

	/** What a module reports about itself. */
	public static class SpeedModuleProperty {
		private final String softVersion;
		private final String region;
		private final String mac;

		public SpeedModuleProperty(String softVersion, String region, String mac) {
			this.softVersion = softVersion;
			this.region = region;
			this.mac = mac;
		}

		public String getRegion() {
			return region;
		}

		public String getSpeedModuleSoftVersion() {
			return softVersion;
		}

		public String getSpeedModuleMac() {
			return mac;
		}
	}

	/** The screen's side: what the manager reports. */
	public interface UICallback {
		void moduleInitStateReport(int stage);

		void speedTestResultReport(int speedTestState, SpeedTestResult result);

		void speedModulePropertyReport(SpeedModuleProperty property);

		void powerOffReport();

		void ReportTest(int reportSort, String reportText);
	}

	public interface GattStateChangeCallback {
		void onGattConnected();

		void onGattDisconnected();

		void onGattServicesDiscovered();

		void onGattServicesConnectFail();
	}
}
