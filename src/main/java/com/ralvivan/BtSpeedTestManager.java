/*
 * Runs the speed-test protocol over a Bluetooth link. BtConnection is built with MessageForwarder
 * as its listener; the forwarder dispatches through SeedProtocolHandler into BtResultHandler,
 * which sends reports to the UI. A lazily created singleton holds the handlers, while the
 * connection, callback, clock fields, timer and regionCode are static. Only a 0xa9 reply sets
 * regionCode, and until it does, startSpeedTest and startRawTest report 226 and return false.
 * setNetconfig only stores the dial settings, which then go inside the speed-test order.
 */
package com.ralvivan;

import android.app.Activity;
import android.util.Log;

import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

public class BtSpeedTestManager extends BaseSpeedTestManager {
	private static BtSpeedTestManager instance = null;
	/**
	 * Static and set in the constructor, so it is null until getInstance first succeeds.
	 */
	private static BtConnection btConnection;
	private static SpeedTestOpenApi.UICallback uiCallback = null;
	private static String TAG = "BTSpeedTestManager";
	private static long startTime = 0;
	private static long endTime = 0;
	private static long elapsedTime = 0;
	private static Timer timer;
	public static int defaultTimeout = 60 * 1000;
	public static int shortTimeout = 10 * 1000;
	public static int regionCode = -1;
	/**
	 * startSpeedTest sets it to true, and nothing in this class clears it.
	 */
	public static boolean testStarted = false;

	/**
	 * Netconfigurate 是用来区分是哪种拨号类型的
	 */
	SpeedTestOpenApi.Netconfigurate netConfig = null;// 用户设置的拨号参数
	private CommandSender commandSender = null;// 消息发送者，这里为消息分发器

	/**
	 * Stays -1 until setNetconfig accepts a type; startSpeedTest reads it to choose the order
	 * class.
	 */
	int netConfigType = -1;// 拨号类型
	private MessageForwarder forwarder = new MessageForwarder();// 消息转发者
	private BtResultHandler resultHandler;// 消息处理者

	/**
	 * Creates the manager only on the first call. If the constructor throws, the error is printed,
	 * instance stays null and null is returned, so the next call tries again.
	 */
	public static BtSpeedTestManager getInstance() {
		if (instance == null) {
			try {
				instance = new BtSpeedTestManager();
			} catch (Exception e) {
				e.printStackTrace();
			}
			Log.e(TAG, "原来没有重新生成manager");
		} else {
			Log.e(TAG, "原有manager");
		}
		return instance;
	}

	/**
	 * 构造发法体，这里注意，构造函数是私有的
	 * 
	 */
	private BtSpeedTestManager() throws Exception {
		// The connection is built with this instance's forwarder, but the forwarder routes through
		// the static instance.
		btConnection = BtConnection.getInstance(forwarder);
		resultHandler = new BtResultHandler();
		commandSender = new SeedProtocolHandler(resultHandler);
	}

	public static class MessageForwarder implements MessageListener {
		@Override
		public void onMessage(int what, int arg1, int arg2, Object obj) {
			// Routing goes through the current singleton; once stopProcess dropped it, packets are
			// dropped too.
			if (instance != null) {
				instance.commandSender.dispatch(what, arg1, arg2, obj);
			}
		}
	}

	/** 消息接收者 */

	public class BtResultHandler extends ResultCallback {
		@Override
		public void onResult(int what, int arg1, int arg2, Object obj) {
			// Cutting to the low byte lets a code that arrives signed or unsigned match the same
			// case.
			switch ((byte) what) {
			case (byte) 0xa8:
				// 断电完以后
				uiCallback.speedTestResultReport(
						168,
						new SpeedResult(0, 0, 0, 0, 0, 0, null));
				btConnection.finish();
				cancelTimer();
				break;
			case (byte) 0xa9:
				// Unlocks startSpeedTest and startRawTest; 510000 also enables the grade text in
				// 0x0c.
				regionCode = arg1;
				uiCallback.speedModulePropertyReport((ModuleProperty) obj);
				LogUtil.trace(TAG, "收到区域号：" + regionCode);
				btConnection.finish();
				cancelTimer();
				break;

			case (byte) 0xc1:
				// 发送时间信息
				byte[] order = OrderGenerator.buildTimeOrder();

				// The long that btConnection.send returns becomes the timeout baseline, and the
				// timer compares it with System.currentTimeMillis().
				startTime = endTime = sendOrder(order);
				break;
			case (byte) 0x0b:
				LogUtil.trace(TAG, "收到断电回复 *************************");
				break;
			case (byte) 0x0c:
				SpeedTestOpenApi.SpeedTestResult reported = (SpeedTestOpenApi.SpeedTestResult) obj;
				SpeedResult speedTestResultTemp = new SpeedResult(
						reported.currentSpeed, reported.downPeakSpeed,
						reported.downAvgSpeed, reported.downMinSpeed,
						reported.assessSpeed, reported.bandWidth,
						new String());

				speedTestResultTemp.cpuRate = reported.cpuRate;
				speedTestResultTemp.memoryRate = reported.memoryRate;
				byte[] other_byte = (byte[]) reported.other;
				// Here other is a byte array; only its first byte is read, and grades 0–5 map to
				// text.
				if (other_byte.length > 0 && regionCode == 510000) {
					// 评估等级转为文字
					int evaluate = other_byte[0];
					if (evaluate == 0) {
						speedTestResultTemp.other = "很好";
					} else if (evaluate == 1) {
						speedTestResultTemp.other = "好";
					} else if (evaluate == 2) {
						speedTestResultTemp.other = "较好";
					} else if (evaluate == 3) {
						speedTestResultTemp.other = "一般";
					} else if (evaluate == 4) {
						speedTestResultTemp.other = "偏慢";
					} else if (evaluate == 5) {
						speedTestResultTemp.other = "无评估";
					}
				}
				uiCallback.speedTestResultReport(arg1, speedTestResultTemp);

				// A nonzero arg1 means the test has stopped, so the connection is finished.
				if (arg1 != 0) {// 测速已经停止
					btConnection.finish();
				}

				// The timer is cancelled on every 0x0c packet, whatever arg1 is, and the case then
				// falls through to the empty default.
				cancelTimer();
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * 设置页面回调接口实例，这里用于上报测速过程中出现的异常
	 * 
	 */
	@Override
	public boolean setUICallback(SpeedTestOpenApi.UICallback uiCallback) {
		// Assigns the static field, so the callback is shared by every instance.
		this.uiCallback = uiCallback;
		return true;
	}

	/**
	 * 发送查询指令，并开启超时计时
	 */
	@Override
	public void startDefaultTest() {
		cancelTimer();
		btConnection.prepare();
		byte[] order = OrderGenerator.buildVersionOrder();
		// A version query is sent with the 10 s short timeout.
		startTime = endTime = instance.sendOrder(order);
		startTimeoutTimer(shortTimeout);
	}

	/**
	 * 
	 * 设置拨号参数
	 * 
	 * @param : Netconfigurate
	 *            用户选择的拨号类型
	 * 
	 * @return: boolean 返回成功与否
	 */
	@Override
	public boolean setNetconfig(SpeedTestOpenApi.Netconfigurate netconfig) throws Exception {
		this.netConfig = netconfig;
		// Types map to 0 for DHCP, 1 for PPPoE and 2 for static IP. An unknown type returns false
		// and sets netConfigType to -1, so startSpeedTest refuses it.
		if (netconfig instanceof DhcpNetConfig) {
			netConfigType = 0;
		} else if (netconfig instanceof PppoeConfig) {
			netConfigType = 1;
		} else if (netconfig instanceof StaticIpConfig) {
			netConfigType = 2;
		} else {
			netConfigType = -1;
			return false;
		}

		return true;
	}

	/**
	 * 
	 * 设置看测速结果
	 * 
	 * @param : NetSpeedTestConfigBean
	 *            测速可能需要的过程参数，具体参考传入参数的意义
	 * 
	 * @return: boolean 返回成功与否
	 */
	@Override
	public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean config)
			throws Exception {
		if (regionCode == -1) {// 版本号没有获取到，不能进行测速
			uiCallback.ReportTest(226, "协议未获有效匹配");
			return false;
		}
		cancelTimer();
		OrderGenerator.BaseOrder base;
		if (netConfigType == 0) {
			base = new OrderGenerator.HttpTestOrder(config.url, config.threadNumber,
					config.testTime);
		} else if (netConfigType == 1) {
			PppoeConfig temp = (PppoeConfig) netConfig;
			base = new OrderGenerator.PppoeOrder(temp.username, temp.password, config.url,
					config.threadNumber, config.testTime);
		} else if (netConfigType == 2) {
			StaticIpConfig temp = (StaticIpConfig) netConfig;
			base = new OrderGenerator.StaticIpOrder(temp.ip, temp.gateway, temp.mask, temp.dns, config.url,
					config.threadNumber, config.testTime);
		} else {
			// With no accepted setNetconfig, false is returned without sending, after the timer
			// was already cancelled.
			return false;
		}
		byte[] order = base.toBytes();
		// Here the order is sent before prepare, while startRawTest and startDefaultTest prepare
		// first.
		startTime = endTime = instance.sendOrder(order);
		btConnection.prepare();
		startTimeoutTimer(defaultTimeout);
		testStarted = true;
		return true;
	}

	/**
	 * 
	 * 设置看原始结果
	 * 
	 * @param :无参数
	 * 
	 * @return: boolean 返回成功与否
	 */
	@Override
	public boolean startRawTest() {

		if (regionCode == -1) {
			uiCallback.ReportTest(226, "协议未获有效匹配");
			return false;
		}
		cancelTimer();
		btConnection.prepare();
		byte[] order = OrderGenerator.buildStateOrder(168);
		startTime = endTime = instance.sendOrder(order);
		startTimeoutTimer(shortTimeout);
		return true;
	}

	/**
	 * Does not cancel an earlier timer, so callers run cancelTimer first, as every caller here
	 * does. A tick fires when now minus startTime exceeds maxtime. With 10 000 ms, the first tick
	 * more than 10 s after the baseline reports 225 and finishes the connection.
	 */
	public static synchronized void startTimeoutTimer(final int maxtime) {

		timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				LogUtil.trace(TAG, "计时器计时");
				if (endTime == startTime) {// 没有收到包就强行更新结束时间
					endTime = System.currentTimeMillis();
				}
				elapsedTime = endTime - startTime;
				if (elapsedTime >= maxtime
						|| (System.currentTimeMillis() - startTime) > maxtime) {// 超时
					uiCallback.ReportTest(225, "timeout");
					Log.e(TAG, "通讯超时");
					btConnection.finish();
					cancelTimer();
				}
			}

		};
		timer.schedule(task, 0, 1000);
	}

	public static synchronized void cancelTimer() {
		if (timer != null) {
			Log.v(TAG, "计时器关闭");
			timer.cancel();
			timer.purge();
			timer = null;
		}
	}

	@Override
	public void connectGatt(String blueToothAddress, SpeedTestOpenApi.GattStateChangeCallback callback) {
		btConnection.connectGatt(blueToothAddress, callback);
	}

	@Override
	public void connectDevice(String blueToothAddress) {
		btConnection.connect(blueToothAddress);
	}

	@Override
	public void disconnectBluetooth() {
		btConnection.disconnect();
	}

	@Override
	public boolean enableBluetooth(Activity activity) throws Exception {
		return btConnection.enableBluetooth(activity);
	}

	/**
	 * Static so that startTime can be set from the static context.
	 */
	public static long sendOrder(byte[] order) {
		return btConnection.send(order);
	}

	@Override
	public boolean stopProcess(SpeedTestOpenApi.ProcessEnum Type) {
		boolean isStop = false;
		// Only SpeedBoxProcess drops the singleton and returns true. Other types leave it in place
		// and return false.
		if (Type == SpeedTestOpenApi.ProcessEnum.SpeedBoxProcess) {
			if (instance != null) {
				instance = null;
				BaseSpeedTestManager.currentManager = null;
			}
			isStop = true;
		}
		return isStop;
	}

}
