package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/** Network by DHCP; with the test's URL, threads and time when an order carries it. */
public class DhcpNetConfig extends SpeedTestOpenApi.Netconfigurate {
	public String url;
	public int threadNum;
	public long time;

	public DhcpNetConfig() {
	}

	public DhcpNetConfig(String url, int threadNum, long time) {
		this.url = url;
		this.threadNum = threadNum;
		this.time = time;
	}
}
