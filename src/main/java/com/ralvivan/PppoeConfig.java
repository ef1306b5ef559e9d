package com.ralvivan;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

/** Network by PPPoE dial-up; with the test's URL, threads and time when an order carries it. */
public class PppoeConfig extends SpeedTestOpenApi.Netconfigurate {
	public String username;
	public String password;
	public String url;
	public int threadNumber;
	public long time;

	public PppoeConfig(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public PppoeConfig(String username, String password, String url, int threadNumber, long time) {
		this(username, password);
		this.url = url;
		this.threadNumber = threadNumber;
		this.time = time;
	}
}
