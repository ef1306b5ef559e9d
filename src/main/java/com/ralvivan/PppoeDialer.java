/*
 * Dials a PPPoE connection for the device's product model and reports the outcome as a
 * NetConfig.DialResult. dialPppoe picks one of three dial routines by model. Each routine checks
 * NetConfig readiness, hands the account to NetManager, then polls NetManager's PPPoE state every
 * 300 ms until success or a deadline. On failure a second loop polls for a nonzero error code,
 * which becomes the result's ordinal, or EXIT_CONNECT_TIME if none appears. resetNetwork and
 * dialPppoe are both static synchronized, so a network reset and a dial never run at the same
 * time.
 */
package com.ralvivan;

import android.os.SystemClock;

import com.ralvivan.support.openapi.StNetCfgInfo;
import com.ralvivan.support.util.LogUtil;

class PppoeDialer {
	private static final String LOG_TAG = "LOGICPPPOE";

	/**
	 * Holds the class lock, so a reset waits for any dial in progress to return before NetManager
	 * resets the network.
	 */
	static synchronized void resetNetwork() {
		NetManager.getInstance().resetNetwork();
	}

	/**
	 * 拨号
	 * @param user	用户名
	 * @param password 密码
	 * @return 返回拨号结果
	 * @throws InterruptedException
	 * @throws NetConfigException
	 */
	static synchronized NetConfig.DialResult dialPppoe(String user,
			String password) throws InterruptedException, NetConfigException {
		// Models not listed end in IllegalStateException. ST306B shares the legacy routine, which
		// sends its LAN broadcast only for that model.
		switch (NetManager.getInstance().getProductModel()) {
		case ST327:
		case ST917:
		case ST917Os51WithSeiralportExpander:
		case ST908:
			return dialPppoeWithStateWait(user, password); // 等待PPPoE结果
		case ST307:
		case ST317:
		case ST907:
			return dialPppoeLegacy(user, password);
		case ST327A:
			return dialPppoeSt327A(user, password);
		case ST306B:
			return dialPppoeLegacy(user, password);
		default:
			throw new IllegalStateException();
		}
	}

	/** 
	 * 等拨号的状态返回结果
	 */
	private static NetConfig.DialResult dialPppoeWithStateWait(String user,
			String password) throws InterruptedException, NetConfigException {
		StNetCfgInfo mNetcfgInfo = null;
		try {
			NetConfig.ensureReady();
		} catch (NetConfigException e1) {
			e1.printStackTrace();
			throw e1;
		}
		// Snapshot of the current IP, netmask, DNS and gateway, taken before the gateway is
		// closed, so a failed dial can restore the gateway and DNS from it.
		mNetcfgInfo = new StNetCfgInfo();
		mNetcfgInfo.setIP(NetConfig.IpSettings.getIp());
		mNetcfgInfo.setNetmask(NetConfig.IpSettings.getNetmask());
		mNetcfgInfo.setDNS1(NetConfig.getDns1());
		mNetcfgInfo.setDNS2(NetConfig.getDns2());
		mNetcfgInfo.setGateway(NetConfig.IpSettings.getGateway());

		// The gateway is closed and the account stored before the dial starts, and the polling
		// below reads the state that this dial produces.
		NetManager.getInstance().closeGateway();
		LogUtil.e(LOG_TAG, "关闭当前网关");

		NetManager.getInstance().setPppoeAccount(user, password);
		LogUtil.e(LOG_TAG, "设置用户名密码");

		NetManager.getInstance().startPppoeDial();
		LogUtil.e(LOG_TAG, "启动底层PPPoE拨号");

		// Remembers the previous poll, so a fall back to NoDial can be told apart from a dial that
		// has not started yet.
		NetManager.PppoeState prePppoeState = null;
		boolean bRet = false; // 默认设置为拨号失败
		long begin = SystemClock.elapsedRealtime();
		// Polls about every 300 ms for up to 40 s, about 130 reads. It ends early on DialSuc, or
		// as a failure when NoDial follows at least one earlier poll and either that poll was
		// Dialing or more than 5 s have passed. Example: NoDial, then NoDial at 2 s keeps waiting;
		// NoDial again at 6 s stops. Dialing, then NoDial at 1 s stops at once.
		while ((SystemClock.elapsedRealtime() - begin < 40000)) {
			NetManager.PppoeState state = NetManager.getInstance().getPppoeState();
			LogUtil.e(LOG_TAG, "PPPoE checked" , state.getDescription());
			if (state == NetManager.PppoeState.DialSuc) {
				bRet = true;
				break;
			} else {
				// 若拨号中则继续等待
				if (state == NetManager.PppoeState.NoDial && prePppoeState != null) {
					if (prePppoeState == NetManager.PppoeState.Dialing
							|| (SystemClock.elapsedRealtime() - begin > 5000))
						break; // 此时认为拨号错误
				}
				prePppoeState = state; // 最后一次扫描结果
			}
			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				throw e1;
			}
		}

		if (true != bRet) {
			LogUtil.e(LOG_TAG, "pppoe---------failed");
			// 检测错误原因
			int iError = 0;
			// The error-code wait is 20 s, cut to 5 s for ST917, its serial-port-expander variant
			// and ST908. Of the models routed here, only ST327 keeps 20 s.
			int maxWaitTime = 20000;

			if (NetManager.getInstance().getProductModel() == NetManager.ProductModel.ST917
					|| NetManager.getInstance().getProductModel() == NetManager.ProductModel.ST917Os51WithSeiralportExpander
					|| NetManager.getInstance().getProductModel() == NetManager.ProductModel.ST908) {
				maxWaitTime = 5000;
			}

			long errorWaitBegin = SystemClock.elapsedRealtime();
			// A zero code means none has been reported yet, so polling continues every 300 ms
			// until a nonzero code appears or the window ends, about 16 polls in the 5 s window.
			while ((SystemClock.elapsedRealtime() - errorWaitBegin < maxWaitTime)) {
				LogUtil.e(LOG_TAG, "pppoe failed,checking for error code:"
						+ iError);
				iError = NetManager.getInstance().getPppoeErrorCode();
				if (iError == 0) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						throw e1;
					}
					continue;
				} else {
					LogUtil.e(LOG_TAG, "pppoe failed,checked error code "
							+ iError);
					break;
				}
			}

			LogUtil.e(LOG_TAG, "pppoe---------设置错误原因");
			// Restores the gateway and DNS captured before dialing, whatever the failure reason.
			NetConfig.IpSettings.setGateway(mNetcfgInfo.getGateway());
			NetConfig.setDns(mNetcfgInfo.getDNS1(), mNetcfgInfo.getDNS2());
			if (iError == 0) {
				new Exception().printStackTrace();
				return NetConfig.DialResult.EXIT_CONNECT_TIME;
			} else {

				// The nonzero error code is read again from NetManager and used directly as the
				// DialResult ordinal.
				return NetConfig.DialResult.values()[NetManager.getInstance().getPppoeErrorCode()];
			}
		}

		LogUtil.e(LOG_TAG, "PPPoE OK");
		// After success, the servers now in DnsSettings are logged, the stored DNS settings are
		// rewritten from load(), and those servers are applied through setDns.
		String strDNS1 = NetConfig.DnsSettings.getDns1();
		String strDNS2 = NetConfig.DnsSettings.getDns2();
		LogUtil.e(LOG_TAG, "DNS1 -", strDNS1);
		LogUtil.e(LOG_TAG, "DNS2 -", strDNS2);
		NetConfig.DnsSettings.save(NetConfig.DnsSettings.load());
		NetConfig.setDns(strDNS1, strDNS2);
		LogUtil.e(LOG_TAG, "PPPoE OKed");
		return NetConfig.DialResult.EXIT_OK;
	}

	/**
	 * 只等待拨号成功状态，不判断拨号失败状态
	 */
	private static NetConfig.DialResult dialPppoeLegacy(String user,
			String password) throws InterruptedException, NetConfigException {
		StNetCfgInfo mNetcfgInfo = null;

		// On ST306B a broadcast tells com.ralvivan.lanoper whether to close the LAN: "no" if NC was
		// already open, "yes" otherwise. Other models just wait 1 s.
		boolean isNcOpenedBefore = NetManager.getInstance().isNcOpened();

		NetManager.ProductModel product = null;
		if (NetManager.getInstance() != null)
			product = NetManager.getInstance().getProductModel();
		if (product != null && product == NetManager.ProductModel.ST306B) {
			// 通过广播设置局域网状态
			if (isNcOpenedBefore) {
				com.ralvivan.support.util.BroadcastHelper
						.send(new com.ralvivan.support.util.BroadcastHelper.Builder().target(
								"com.ralvivan.lanoper").extra("closelan", "no"));
			} else {
				com.ralvivan.support.util.BroadcastHelper
						.send(new com.ralvivan.support.util.BroadcastHelper.Builder().target(
								"com.ralvivan.lanoper").extra("closelan", "yes"));
			}
		} else {
			SystemClock.sleep(1000);
		}

		// Same readiness check, snapshot and dial start as the state-wait routine. ST306B's
		// broadcast is sent before any of it.
		try {
			NetConfig.ensureReady();
		} catch (NetConfigException e1) {
			e1.printStackTrace();
			throw e1;
		}
		mNetcfgInfo = new StNetCfgInfo();
		mNetcfgInfo.setIP(NetConfig.IpSettings.getIp());
		mNetcfgInfo.setNetmask(NetConfig.IpSettings.getNetmask());
		mNetcfgInfo.setDNS1(NetConfig.getDns1());
		mNetcfgInfo.setDNS2(NetConfig.getDns2());
		mNetcfgInfo.setGateway(NetConfig.IpSettings.getGateway());

		NetManager.getInstance().closeGateway();
		LogUtil.e(LOG_TAG, "关闭当前网关");

		NetManager.getInstance().setPppoeAccount(user, password);
		LogUtil.e(LOG_TAG, "设置用户名密码");
		NetManager.getInstance().startPppoeDial();
		LogUtil.e(LOG_TAG, "启动底层PPPoE拨号");
		boolean bRet = false;
		long begin = SystemClock.elapsedRealtime();
		// Waits only for DialSuc, checking every 300 ms for up to 20 s. NoDial never ends the loop
		// early, so a failed dial always uses the full 20 s before the error-code wait.
		while ((SystemClock.elapsedRealtime() - begin < 20000)) {
			NetManager.PppoeState state = NetManager.getInstance().getPppoeState();
			LogUtil.e(LOG_TAG, "PPPoE checked" + state.getDescription());
			if (state == NetManager.PppoeState.DialSuc) {
				bRet = true;
				break;
			} else {
				try {
					Thread.sleep(300);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
					throw e1;
				}
				continue;
			}
		}
		if (true != bRet) {
			LogUtil.e(LOG_TAG, "pppoe---------failed");
			// 检测错误原因
			int iError = 0;

			long errorWaitBegin = SystemClock.elapsedRealtime();
			// The error-code wait here is a fixed 20 s for every model.
			while ((SystemClock.elapsedRealtime() - errorWaitBegin < 20000)) {
				LogUtil.e(LOG_TAG, "pppoe failed,checking for error code:"
						+ iError);
				iError = NetManager.getInstance().getPppoeErrorCode();
				if (iError == 0) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						throw e1;
					}
					continue;
				} else {
					LogUtil.e(LOG_TAG, "pppoe failed,checked error code "
							+ iError);
					break;
				}
			}

			LogUtil.e(LOG_TAG, "pppoe---------设置错误原因");
			// Restores the pre-dial gateway and DNS, as in the state-wait routine.
			NetConfig.IpSettings.setGateway(mNetcfgInfo.getGateway());
			NetConfig.setDns(mNetcfgInfo.getDNS1(), mNetcfgInfo.getDNS2());
			if (iError == 0) {
				new Exception().printStackTrace();
				return NetConfig.DialResult.EXIT_CONNECT_TIME;
			} else {

				return NetConfig.DialResult.values()[NetManager.getInstance().getPppoeErrorCode()];
			}
		}

		LogUtil.e(LOG_TAG, "PPPoE OK");
		// Success applies the DNS pair without rewriting the stored DnsSettings.
		String strDNS1 = NetConfig.DnsSettings.getDns1();
		String strDNS2 = NetConfig.DnsSettings.getDns2();
		LogUtil.e(LOG_TAG, "DNS1 -" + strDNS1);
		LogUtil.e(LOG_TAG, "DNS2 -" + strDNS2);
		NetConfig.setDns(strDNS1, strDNS2);
		LogUtil.e(LOG_TAG, "PPPoE OKed");
		return NetConfig.DialResult.EXIT_OK;
	}

	/**
	 * After the readiness check this routine only stores the account. It takes no snapshot, does
	 * not close the gateway and does not call startPppoeDial. It then polls with the same 40 s
	 * window and early-failure rules as the state-wait routine.
	 */
	private static NetConfig.DialResult dialPppoeSt327A(String user,
			String password) throws InterruptedException, NetConfigException {
		try {
			NetConfig.ensureReady();
		} catch (NetConfigException e1) {
			e1.printStackTrace();
			throw e1;
		}

		LogUtil.e(LOG_TAG, "启动底层PPPoE拨号");
		NetManager.getInstance().setPppoeAccount(user, password);
		NetManager.PppoeState prePppoeState = null;
		boolean bRet = false; // 默认设置为拨号失败

		long begin = SystemClock.elapsedRealtime();
		while ((SystemClock.elapsedRealtime() - begin < 40000)) {
			NetManager.PppoeState state = NetManager.getInstance().getPppoeState();
			LogUtil.e(LOG_TAG, "PPPoE checked" , state.getDescription());
			if (state == NetManager.PppoeState.DialSuc) {
				bRet = true;
				break;
			} else {
				// 若拨号中则继续等待
				if (state == NetManager.PppoeState.NoDial && prePppoeState != null) {
					if (prePppoeState == NetManager.PppoeState.Dialing
							|| (SystemClock.elapsedRealtime() - begin > 5000))
						break; // 此时认为拨号错误
				}
				prePppoeState = state; // 最后一次扫描结果
			}

			try {
				Thread.sleep(300);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				throw e1;
			}
		}

		if (true != bRet) {
			LogUtil.e(LOG_TAG, "pppoe---------failed");
			// 检测错误原因
			int iError = 0;
			// This method is reached only for ST327A, so the model check below leaves the wait at
			// 20 s.
			int maxWaitTime = 20000;

			if (NetManager.getInstance().getProductModel() == NetManager.ProductModel.ST917
					|| NetManager.getInstance().getProductModel() == NetManager.ProductModel.ST917Os51WithSeiralportExpander
					|| NetManager.getInstance().getProductModel() == NetManager.ProductModel.ST908) {
				maxWaitTime = 5000;
			}

			long errorWaitBegin = SystemClock.elapsedRealtime();
			while ((SystemClock.elapsedRealtime() - errorWaitBegin < maxWaitTime)) {
				LogUtil.e(LOG_TAG, "pppoe failed,checking for error code:"
						+ iError);
				iError = NetManager.getInstance().getPppoeErrorCode();
				if (iError == 0) {
					try {
						Thread.sleep(300);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
						throw e1;
					}
					continue;
				} else {
					LogUtil.e(LOG_TAG, "pppoe failed,checked error code "
							+ iError);
					break;
				}
			}

			LogUtil.e(LOG_TAG, "pppoe---------设置错误原因");
			// Nothing was captured or closed, so failure returns without restoring the gateway or
			// DNS.
			if (iError == 0) {
				new Exception().printStackTrace();
				return NetConfig.DialResult.EXIT_CONNECT_TIME;
			} else {

				return NetConfig.DialResult.values()[NetManager.getInstance().getPppoeErrorCode()];
			}
		}

		LogUtil.e(LOG_TAG, "PPPoE OK");
		String strDNS1 = NetConfig.DnsSettings.getDns1();
		String strDNS2 = NetConfig.DnsSettings.getDns2();
		LogUtil.e(LOG_TAG, "DNS1 -", strDNS1);
		LogUtil.e(LOG_TAG, "DNS2 -", strDNS2);
		NetConfig.DnsSettings.save(NetConfig.DnsSettings.load());
		NetConfig.setDns(strDNS1, strDNS2);
		LogUtil.e(LOG_TAG, "PPPoE OKed");
		return NetConfig.DialResult.EXIT_OK;
	}
	

}
