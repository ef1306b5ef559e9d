// Stand-in for the speed-test module that the handheld powers and reaches over its serial port
// (NetManager). It speaks the JSON frames and answers the orders of JsonFrameDevice, which it
// is; the link is the port: what it sends goes to port.deliver while it has power. After
// power-on it announces itself (0xa9: regionNo, ver, mac from the settings below) and asks for
// the time (0xc1) and the IMEI (0x0e). Beyond the shared orders: the config order (0xa6) gets
// 0x12 while its link is down; the speed-test order (0x0c) measures what its "method" asks for
// (1 down, 2 up, 3 down and up) and ends with teststate 1 (10 in region 510000). Where its
// settings say so (uploadResult) a test ends with teststate 195 instead, its result held for the
// upload order (0x2d): it POSTs the result to uploadUrl and answers 0x2d when taken, 0x3d when not.
// Its settings are the static fields below; a run sets them with -Dmodule.region=330000 and so
// on, a test assigns them.
package com.ralvivan;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class SerialSpeedModule extends JsonFrameDevice {
    public static String regionNo = System.getProperty("module.region", "999999");
    public static String ver = System.getProperty("module.ver", "2.0");
    public static String mac = System.getProperty("module.mac", "00:1A:2B:3C:4D:5E");
    /** "name:password,..." the access server takes; empty: any non-empty name and password. */
    public static String pppoeAccounts = System.getProperty("module.pppoe", "");
    public static boolean linkUp = !"down".equals(System.getProperty("module.link", "up"));
    /** The test server of the orders that name no URL (their regions' dialogs send none). */
    public static String testUrl = System.getProperty("module.url", "http://127.0.0.1:18080/speedtest.bin");
    /** -Dmodule.upload=true: a test ends with teststate 195, its result waiting for upload. */
    public static boolean uploadResult = Boolean.getBoolean("module.upload");
    public static String uploadUrl = System.getProperty("module.uploadUrl", "http://127.0.0.1:18080/result");
    private static final long BOOT_MS = 500;

    private final NetManager port;
    private volatile boolean powered = true;
    private Thread upload;
    private volatile String held;

    SerialSpeedModule(NetManager port) {
        this.port = port;
        new Thread(() -> {
            try {
                Thread.sleep(BOOT_MS);
                announce();
                send(0xc1, new byte[0]);
                send(0x0e, new byte[0]);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    JSONObject info() throws JSONException {
        return new JSONObject().put("regionNo", regionNo).put("ver", ver).put("mac", mac);
    }

    synchronized void powerOff() {
        powered = false;
        stopped = true;
    }

    @Override
    void deliver(byte[] frame) {
        if (powered) {
            port.deliver(frame);
        }
    }

    @Override
    void handle(int command, JSONObject param) throws JSONException {
        if (command == 0x2d) {
            // A resent order while an upload runs is the same upload.
            if (upload == null || !upload.isAlive()) {
                upload = new Thread(this::upload);
                upload.start();
            }
        } else {
            // 0xc1 sets the module's clock and 0x0e gives it the IMEI: nothing to answer.
            super.handle(command, param);
        }
    }

    @Override
    int configure(JSONObject param) {
        if (!linkUp) {
            return 0x12;
        }
        return refused(param, pppoeAccounts) ? 0x11 : 0x01;
    }

    @Override
    String defaultUrl() {
        return testUrl;
    }

    @Override
    void finish(String result) {
        held = result;
        report(uploadResult ? 195 : endState(), held);
    }

    /** POSTs the held result to uploadUrl (loopback only): 0x2d when the server took it, else 0x3d. */
    private void upload() {
        int answer = 0x3d;
        try {
            URL url = new URL(uploadUrl);
            if (held != null && onLoopback(url)) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(held.getBytes(StandardCharsets.UTF_8));
                }
                answer = connection.getResponseCode() / 100 == 2 ? 0x2d : 0x3d;
                connection.disconnect();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        send(answer, new byte[0]);
    }
}
