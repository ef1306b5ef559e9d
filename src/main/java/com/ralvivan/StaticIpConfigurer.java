/*
 * Applies static IPv4 settings and DNS servers. setStaticIp validates each address with
 * IpValidator and returns a specific SetResult for the first bad one. It then prepares NetManager,
 * writes the settings through NetConfig and records them with NetPropSetter, running independent
 * writes through TaskRunner.runAll. ST327A instead sends the whole configuration in one setStatic
 * request over a local socket. The public methods are static synchronized, so these updates do not
 * interleave.
 */
package com.ralvivan;

import android.text.TextUtils;
import android.util.Log;

import com.ralvivan.support.netmanage.bean.InnerStNetCfgInfo;
import com.ralvivan.support.netmanage.localsocketlib.LocalSocketClient;
import com.ralvivan.support.netmanage.localsocketlib.Protocol;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateBean;
import com.ralvivan.support.netmanage.localsocketlib.Protocol.OperateResultBean;
import com.ralvivan.support.util.IpValidator;
import com.ralvivan.support.util.TaskRunner;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicReference;

class StaticIpConfigurer {
	/**
	 * Checks run in the order ip, netmask, gateway, dns1, dns2, and the first failure returns. ip
	 * must be non-null and valid, a null netmask skips its check, and a null or empty gateway or
	 * DNS value skips its own. ST327A diverts before any check to its own method.
	 */
	public static final synchronized NetConfig.SetResult setStaticIp(
			final String ip, final String netmask, final String gateway,
			final String dns1, final String dns2) throws NetConfigException {
		if (NetManager.getInstance().getProductModel() == NetManager.ProductModel.ST327A) {
			return setStaticIpSt327A(ip, netmask, gateway, dns1, dns2);
		}

		if (ip == null || !IpValidator.isValid(ip)) {
			return NetConfig.SetResult.Error_ParameterCheck_InvalidIp;
		}

		if (netmask != null && !IpValidator.isValid(netmask)) {
			return NetConfig.SetResult.Error_ParameterCheck_InvalidNetmask;
		}

		if (gateway != null && !gateway.isEmpty() && !IpValidator.isValid(gateway)) {
			return NetConfig.SetResult.Error_ParameterCheck_InvalidGateway;
		}

		if (dns1 != null && !dns1.isEmpty() && !IpValidator.isValid(dns1)) {
			return NetConfig.SetResult.Error_ParameterCheck_InvalidDns1;
		}

		if (dns2 != null && !dns2.isEmpty() && !IpValidator.isValid(dns2)) {
			return NetConfig.SetResult.Error_ParameterCheck_InvalidDns2;
		}

		try {
			NetConfig.ensureReady();
		} catch (NetConfigException e1) {
			e1.printStackTrace();
			throw e1;
		}

		NetManager.getInstance().prepareStaticIp();

		// 设置IP netmask gateway
		// DNS
		if (!NetConfig.IpSettings.setIpAndNetmask(ip, netmask)) {
			return NetConfig.SetResult.Error_Process_Eth0IPAndOrNetmaskCannotSet;
		}

		// A null gateway leaves the gateway untouched, while an empty string is still passed on to
		// setGateway.
		if (gateway != null) {
			if (!NetConfig.IpSettings.setGateway(gateway)) {
				return NetConfig.SetResult.Error_Process_GatewayCannotSet;
			}
		}
		// The references let each runnable fill in the currently configured server when its
		// argument is null, and those values are read after runAll.
		final AtomicReference<String> refDns1 = new AtomicReference<String>(dns1);
		final AtomicReference<String> refDns2 = new AtomicReference<String>(dns2);
		if ((refDns1.get() != null) || (refDns2.get() != null)) {
			TaskRunner.runAll(new Runnable() {
				@Override
				public void run() {
					if (refDns1.get() != null) {
						NetConfig.DnsWriter.writeDns1(refDns1.get());
					} else {
						refDns1.set(NetConfig.getDns1());
					}

				}
			}, new Runnable() {
				@Override
				public void run() {
					if (refDns2.get() != null) {
						NetConfig.DnsWriter.writeDns2(refDns2.get());
					} else {
						refDns2.set(NetConfig.getDns2());
					}

				}
			});
			if (!IpValidator.isValid(refDns1.get())) {
				refDns1.set(refDns2.get());
			}

			NetConfig.setDns(refDns1.get(), refDns2.get());

			if (refDns1.get() != null) {
				NetPropSetter.setDns1(refDns1.get());
			}

			if (refDns2.get() != null) {
				NetPropSetter.setDns2(refDns2.get());
			}

		}
		// dns1/2记录成功
		TaskRunner.runAll(new Runnable() {
			@Override
			public void run() {
				NetPropSetter.setIp(ip);
			}
		}, new Runnable() {
			@Override
			public void run() {
				NetPropSetter.setNetmask(netmask != null ? netmask : "255.255.255.0");
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (gateway != null) {
					NetPropSetter.setGateway(gateway);
				}
			}
		});
		return NetConfig.SetResult.Success;
	}

	/*
	 * 设置网关，返回设置结果。
	 */
	public static synchronized boolean setGateway(String gateway) {
		// A null or empty gateway skips validation and goes straight to IpSettings.setGateway,
		// whose result is returned.
		if (gateway != null && !gateway.isEmpty() && !IpValidator.isValid(gateway))
			return false;

		return NetConfig.IpSettings.setGateway(gateway);
	}

	/*
	 * 设置dns。dns1非法或dns1、dns2都为null时返回false。
	 */
	public static synchronized boolean setDnsServers(String dns1, String dns2) {
		// The do/while(false) lets break jump to the false return.
		do {
			if (dns1 != null && !dns1.isEmpty() && !IpValidator.isValid(dns1)) { // dns1不合法
				break;
			}

			final AtomicReference<String> refDns1 = new AtomicReference<String>(dns1);
			final AtomicReference<String> refDns2 = new AtomicReference<String>(dns2);
			if ((refDns1.get() != null) || (refDns2.get() != null)) {
				TaskRunner.runAll(new Runnable() {
					@Override
					public void run() {

						if (refDns1.get() != null) {
							NetConfig.DnsWriter.writeDns1(refDns1.get());
						} else {
							refDns1.set(NetConfig.getDns1());
						}

					}
				}, new Runnable() {
					// The second task is empty, so dns2 is neither written through DnsWriter nor
					// filled in from the current configuration. It reaches only setDns and
					// NetPropSetter below.
					@Override
					public void run() {
					}
				});

				if (!IpValidator.isValid(refDns1.get())) {
					refDns1.set(refDns2.get());
				}
				NetConfig.setDns(refDns1.get(), refDns2.get());

				if (refDns1.get() != null) {
					NetPropSetter.setDns1(refDns1.get());
				}

				if (refDns2.get() != null) {
					NetPropSetter.setDns2(refDns2.get());
				}

				// success anyhow
				return true;
			}
		} while (false);
		return false;
	}

	/**
	 * Same validation order and results as setStaticIp. After prepareStaticIp the whole
	 * configuration goes out in one request, and any failure there is reported as
	 * Error_ParameterCheck_InvalidIp.
	 */
	private static synchronized NetConfig.SetResult setStaticIpSt327A(
			final String ip, final String netmask, final String gateway, final String dns1,
			final String dns2) throws NetConfigException {
		if (ip == null || !IpValidator.isValid(ip)) {
			return NetConfig.SetResult.Error_ParameterCheck_InvalidIp;
		} 

		if (netmask != null && !IpValidator.isValid(netmask)) {
			return NetConfig.SetResult.Error_ParameterCheck_InvalidNetmask;
		} 

		if (gateway != null && !gateway.isEmpty() && !IpValidator.isValid(gateway)) {
			return NetConfig.SetResult.Error_ParameterCheck_InvalidGateway;
		} 

		if (dns1 != null && !dns1.isEmpty() && !IpValidator.isValid(dns1)) {
			return NetConfig.SetResult.Error_ParameterCheck_InvalidDns1;
		} 

		if (dns2 != null && !dns2.isEmpty() && !IpValidator.isValid(dns2)) {
			return NetConfig.SetResult.Error_ParameterCheck_InvalidDns2;
		} 

		try {
			NetConfig.ensureReady();
		} catch (NetConfigException e1) {
			e1.printStackTrace();
			throw e1;
		}

		NetManager.getInstance().prepareStaticIp();

		// 设置IP netmask gateway
		// DNS
		if (applyStaticNetCfg(ip, netmask, gateway, dns1, dns2)) {
			return NetConfig.SetResult.Success;
		} else {
			Log.e("mineSenter", "staticIpST327A: error!");
			return NetConfig.SetResult.Error_ParameterCheck_InvalidIp;
		}
	}

	/**
	 * Builds a setStatic request, using a fixed default when dns2 is null or empty, and sends it
	 * with a timeout argument of 10000. An IOException yields false; otherwise the reply's success
	 * flag is returned.
	 */
	private static boolean applyStaticNetCfg(String ip, String mask,
			String gateway, String dns1, String dns2) {
		
		OperateBean operateBean = new OperateBean();
		operateBean.setOperateType(Protocol.OperateType.setStatic);

		// dns2为空时使用默认dns2
		InnerStNetCfgInfo staticNetCfgInfo = new InnerStNetCfgInfo(ip, mask,
				gateway, dns1, TextUtils.isEmpty(dns2) ? "114.114.114.114"
						: dns2);

		operateBean.setNetCfgInfo(staticNetCfgInfo);
		
		boolean result;
		try {
			OperateResultBean resultBean = LocalSocketClient.request(operateBean,
					OperateResultBean.class, 10000);
			result =  resultBean.isSuccess();
		} catch (IOException e) {
			e.printStackTrace();
			result =  false;
		}
		
		return result;
	}
}
