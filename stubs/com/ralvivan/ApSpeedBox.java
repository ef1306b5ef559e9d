// Stand-in for the Wi-Fi AP speed box, a device that can't be had here. Its hotspot is this
// machine's loopback: switchOn(context) has the Robolectric host report Wi-Fi on and joined to
// the box's network (SSID "SenterAP-...", gateway 127.0.0.1, which is the box), and the box
// listens on 127.0.0.1 at ApBoxPort.PORT; it serves one handheld, a new connection replaces the
// old. It speaks the JSON frames and answers the orders of JsonFrameDevice, which it is (as the
// serial module, SerialSpeedModule); the link is the TCP connection.
// When a handheld connects, and on the connect order (0xa9), it announces itself (0xa9: regionNo,
// ver, mac). Beyond the shared orders: the speed-test order (0x0c) always measures download, then
// upload, its reports telling "method" 1 while downloading, 2 while uploading, and ends with
// teststate 1 (10 in region 510000); the upgrade order (0x11 with its MAC, once its network is set:
// it takes the newer version, answers 0x01 and restarts, away for RESTART_MS; otherwise 0x00) and
// the sleep-time order (0x2b, minutes: answers 0x01 and, idle that long, sleeps: drops the link and
// listens no more; 0x00 for no time). An order it can't read gets 0x3e (0x13, the command).
// Its settings are the static fields below (a run sets them with -Dapbox.region=310000 and so
// on, a test assigns them); a test or run switches it on with ApSpeedBox.switchOn(context).
package com.ralvivan;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowWifiInfo;

public class ApSpeedBox extends JsonFrameDevice {
    public static String ssid = System.getProperty("apbox.ssid", "SenterAP-4D5E");
    public static String regionNo = System.getProperty("apbox.region", "999999");
    public static String ver = System.getProperty("apbox.ver", "2.0");
    /** The version its maker offers; an upgrade takes it. */
    public static String newVer = System.getProperty("apbox.newver", "2.1");
    public static String mac = System.getProperty("apbox.mac", "00:1A:2B:3C:4D:5E");
    /** "name:password,..." the access server takes; empty: any non-empty name and password. */
    public static String pppoeAccounts = System.getProperty("apbox.pppoe", "");
    public static String testUrl = System.getProperty("apbox.url", "http://127.0.0.1:18080/speedtest.bin");
    /** Minutes idle before it sleeps; 0: never. */
    public static int sleepMinutes = 0;
    private static final long RESTART_MS = 3000;

    private volatile ServerSocket server;
    private volatile Socket client;
    private volatile boolean on = true;
    private volatile long lastOrder = System.currentTimeMillis();
    private boolean networkSet;

    private ApSpeedBox() throws IOException {
        listen();
        Thread watch = new Thread(() -> {
            while (on) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                if (sleepMinutes > 0 && System.currentTimeMillis() - lastOrder >= sleepMinutes * 60000L) {
                    switchOff();
                }
            }
        }, "ApSpeedBox-sleep");
        watch.setDaemon(true);
        watch.start();
    }

    /** The box on, and the handheld on its hotspot. */
    public static ApSpeedBox switchOn(Context context) throws IOException {
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        dhcp.gateway = 0x0100007f; // 127.0.0.1, lowest byte first as DhcpInfo holds it
        dhcp.ipAddress = 0x0100007f;
        shadowOf(wifi).setDhcpInfo(dhcp);
        return new ApSpeedBox();
    }

    /** Off: the link drops and nothing listens. */
    public void switchOff() {
        on = false;
        stopped = true;
        close();
    }

    private void listen() throws IOException {
        ServerSocket socket = new ServerSocket();
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), ApBoxPort.PORT));
        server = socket;
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    serve(socket.accept());
                }
            } catch (IOException e) {
                // closed: off, asleep or restarting
            }
        }, "ApSpeedBox");
        accept.setDaemon(true);
        accept.start();
    }

    private void close() {
        try {
            if (server != null) {
                server.close();
            }
            if (client != null) {
                client.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void serve(Socket socket) throws IOException {
        Socket old = client;
        client = socket;
        if (old != null) {
            old.close();
        }
        lastOrder = System.currentTimeMillis();
        announce();
        Thread read = new Thread(() -> {
            byte[] buffer = new byte[1024];
            byte[] data = new byte[0];
            try {
                InputStream in = socket.getInputStream();
                for (int n; (n = in.read(buffer)) > 0; ) {
                    data = Arrays.copyOf(data, data.length + n);
                    System.arraycopy(buffer, 0, data, data.length - n, n);
                    lastOrder = System.currentTimeMillis();
                    data = receive(data);
                }
            } catch (IOException e) {
                // the link dropped
            }
        }, "ApSpeedBox-link");
        read.setDaemon(true);
        read.start();
    }

    @Override
    JSONObject info() throws JSONException {
        return new JSONObject().put("regionNo", regionNo).put("ver", ver).put("mac", mac);
    }

    @Override
    void handle(int command, JSONObject param) throws JSONException {
        switch (command) {
            case 0xa9:
                announce();
                break;
            case 0xa6:
            case 0x0c:
            case 0xa8:
            case 0x1e:
                super.handle(command, param);
                break;
            case 0x11:
                boolean upgrade = networkSet && mac.equals(param.getString("mac")) && !newVer.equals(ver);
                send(0x11, new byte[] {(byte) (upgrade ? 0x01 : 0x00)});
                if (upgrade) {
                    ver = newVer;
                    restart();
                }
                break;
            case 0x2b:
                int minutes = param.optInt("sleeptime");
                if (minutes > 0) {
                    sleepMinutes = minutes;
                }
                send(0x2b, new byte[] {(byte) (minutes > 0 ? 0x01 : 0x00)});
                break;
            default:
                throw new JSONException("unknown order " + command);
        }
    }

    @Override
    void refuse(int command, Exception e) {
        send(0x3e, new byte[] {0x13, (byte) command});
    }

    @Override
    int configure(JSONObject param) {
        networkSet = !refused(param, pppoeAccounts);
        return networkSet ? 0x01 : 0x11;
    }

    /** Always download, then upload. */
    @Override
    int method(JSONObject param) {
        return 3;
    }

    @Override
    String defaultUrl() {
        return testUrl;
    }

    @Override
    void measure(URL url, int threads, int seconds, boolean upload, JSONObject result)
            throws IOException, InterruptedException, JSONException {
        result.put("method", upload ? 2 : 1);
        super.measure(url, threads, seconds, upload, result);
    }

    /** Away for RESTART_MS, then listening again with its network unset. */
    private void restart() {
        stopped = true;
        networkSet = false;
        close();
        new Thread(() -> {
            try {
                Thread.sleep(RESTART_MS);
                if (on) {
                    listen();
                }
            } catch (InterruptedException | IOException e) {
                e.printStackTrace();
            }
        }).start();
    }

    @Override
    void deliver(byte[] frame) {
        Socket link = client;
        if (link == null) {
            return;
        }
        try {
            synchronized (link) {
                link.getOutputStream().write(frame);
            }
        } catch (IOException e) {
            // the link dropped
        }
    }
}
