package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/** Network by a static address; with the test's URL, threads and time when an order carries it. */
public class StaticIpConfig extends SpeedTestOpenApi.Netconfigurate {
	public String ip;
	public String gateway;
	public String mask;
	public String dns;
	public String url;
	public int threadNum;
	public long time;

	public StaticIpConfig(String ip, String gateway, String mask, String dns) {
		this.ip = ip;
		this.gateway = gateway;
		this.mask = mask;
		this.dns = dns;
	}

	public StaticIpConfig(String ip, String gateway, String mask, String dns, String url, int threadNum, long time) {
		this(ip, gateway, mask, dns);
		this.url = url;
		this.threadNum = threadNum;
		this.time = time;
	}
}
