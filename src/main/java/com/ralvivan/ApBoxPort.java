package com.ralvivan;

import android.app.ActivityThread;
import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The port to the Wi-Fi AP box, read and written by CommandQueue as NetManager's serial port is
 * for the serial module: a TCP connection to the box at the gateway of the Wi-Fi network the
 * handheld is on (the box's hotspot). It connects when the port opens, and again when an order
 * is written after the box dropped the link. The box has its own power: powerOn and powerOff do
 * nothing.
 */
public class ApBoxPort extends NetManager {
	public static final int PORT = 6688;
	private static final int CONNECT_TIMEOUT_MS = 3000;
	private Socket socket;
	private boolean open;

	@Override
	public void powerOn() {
	}

	@Override
	public void powerOff() {
	}

	@Override
	public synchronized void openPort() {
		open = true;
		connect();
	}

	@Override
	public synchronized void closePort() {
		open = false;
		drop(socket);
		notifyAll();
	}

	/** Waits for the box's bytes, also while there is no link; -1 once the port is closed. */
	@Override
	public int read(byte[] buffer) throws InterruptedException {
		while (true) {
			Socket link;
			synchronized (this) {
				while (open && socket == null) {
					wait();
				}
				if (!open) {
					return -1;
				}
				link = socket;
			}
			try {
				int n = link.getInputStream().read(buffer);
				if (n > 0) {
					return n;
				}
			} catch (IOException e) {
				Log.v("ApBoxPort", "link lost: " + e);
			}
			synchronized (this) {
				if (socket == link) {
					drop(link);
				}
			}
		}
	}

	/** false while the port is closed or the box can't be reached. */
	@Override
	public synchronized boolean write(byte[] data) {
		if (open && socket == null) {
			connect();
		}
		if (socket == null) {
			return false;
		}
		try {
			socket.getOutputStream().write(data);
			return true;
		} catch (IOException e) {
			drop(socket);
			return false;
		}
	}

	/** No link while Wi-Fi has no gateway (not on the box's network). */
	private void connect() {
		WifiManager wifi = (WifiManager) ActivityThread.currentApplication().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();
		if (dhcp == null || dhcp.gateway == 0) {
			return;
		}
		int g = dhcp.gateway;
		Socket link = new Socket();
		try {
			InetAddress box = InetAddress.getByAddress(new byte[] { (byte) g, (byte) (g >> 8), (byte) (g >> 16), (byte) (g >> 24) });
			link.connect(new InetSocketAddress(box, PORT), CONNECT_TIMEOUT_MS);
			socket = link;
			notifyAll();
		} catch (IOException e) {
			Log.v("ApBoxPort", "no link to the box: " + e);
			drop(link);
		}
	}

	private void drop(Socket link) {
		if (link == socket) {
			socket = null;
		}
		if (link != null) {
			try {
				link.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
