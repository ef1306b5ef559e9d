// Stand-in for the Wi-Fi AP speed box, a device that can't be had here. Its hotspot is this
// machine's loopback: switchOn(context) has the Robolectric host report Wi-Fi on and joined to
// the box's network (SSID "SenterAP-...", gateway 127.0.0.1, which is the box), and the box
// listens on 127.0.0.1 at ApBoxPort.PORT; it serves one handheld, a new connection replaces the
// old. Frames both ways as the serial module's (SerialSpeedModule): 0xdd, source, target, 0, 0,
// frame length (2 bytes), command, JSON, checksum (2 bytes), 0xee 0xff.
// When a handheld connects, and on the connect order (0xa9), it announces itself (0xa9: regionNo,
// ver, mac); the info order (0x1e) gets the same. It answers the config order (0xa6: 0x01; 0x11
// for a refused PPPoE account), the speed-test order (0x0c: it measures download, then upload,
// each for the test time with the threads given, reporting each second with teststate 0 and
// "method" 1 while downloading, 2 while uploading, then teststate 1 with avgSpeed, peakSpeed,
// upAvgSpeed and upPeakSpeed), the state order (0xa8: stops the test), the upgrade order (0x11
// with its MAC, once its network is set: it takes the newer version, answers 0x01 and restarts,
// away for RESTART_MS; otherwise 0x00) and the sleep-time order (0x2b, minutes: answers 0x01
// and, idle that long, sleeps: drops the link and listens no more; 0x00 for no time). An order
// it can't read gets 0x3e (0x13, the command).
// It measures for real: it downloads from (and uploads to) the order's URL, or its own testUrl
// when the order names none, and reports the bytes per second it saw; a URL it can't reach gives
// teststate 3. Its network is this machine's loopback: any other host is unreachable.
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowWifiInfo;

public class ApSpeedBox {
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
    private static final int THREADS = 4;
    private static final int SECONDS = 10;
    private static final long RESTART_MS = 3000;

    private volatile ServerSocket server;
    private volatile Socket client;
    private volatile boolean on = true;
    private volatile boolean stopped;
    private volatile long lastOrder = System.currentTimeMillis();
    private boolean networkSet;
    private Thread test;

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
                    data = receive(data);
                }
            } catch (IOException e) {
                // the link dropped
            }
        }, "ApSpeedBox-link");
        read.setDaemon(true);
        read.start();
    }

    /** Takes the whole frames in data and returns what is left: the start of a frame. */
    private byte[] receive(byte[] data) {
        int at = 0;
        while (data.length - at >= 12) {
            int length = (data[at + 5] & 0xff) << 8 | data[at + 6] & 0xff;
            if (data[at] != (byte) 0xdd || length < 12) {
                return new byte[0];
            }
            if (data.length - at < length) {
                break;
            }
            int command = data[at + 7] & 0xff;
            lastOrder = System.currentTimeMillis();
            try {
                handle(command, new String(data, at + 8, length - 12, StandardCharsets.UTF_8));
            } catch (JSONException | RuntimeException e) {
                send(0x3e, new byte[] {0x13, (byte) command});
            }
            at += length;
        }
        return Arrays.copyOfRange(data, at, data.length);
    }

    private void handle(int command, String json) throws JSONException {
        JSONObject param = json.isEmpty() ? new JSONObject() : new JSONObject(json).getJSONObject("param");
        switch (command) {
            case 0xa9:
                announce();
                break;
            case 0x1e:
                JSONObject info = new JSONObject().put("regionNo", regionNo).put("ver", ver).put("mac", mac);
                send(0x1e, new JSONObject().put("param", info).toString().getBytes(StandardCharsets.UTF_8));
                break;
            case 0xa6:
                boolean refused = "0xC3".equals(param.optString("networkMode"))
                        && !takesAccount(param.optString("pppoeName"), param.optString("pppoePassword"));
                networkSet = !refused;
                send(0xa6, new byte[] {(byte) (refused ? 0x11 : 0x01)});
                break;
            case 0x0c:
                // A resent order while a test runs is the same test.
                if (test == null || !test.isAlive()) {
                    stopped = false;
                    test = new Thread(() -> runTest(param));
                    test.start();
                }
                break;
            case 0xa8:
                synchronized (this) {
                    stopped = true;
                }
                send(0xa8, new byte[] {0x01});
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

    private void announce() {
        try {
            JSONObject info = new JSONObject().put("regionNo", regionNo).put("ver", ver).put("mac", mac);
            send(0xa9, new JSONObject().put("param", info).toString().getBytes(Charset.forName("GB2312")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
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

    private static boolean takesAccount(String name, String password) {
        if (pppoeAccounts.isEmpty()) {
            return !name.isEmpty() && !password.isEmpty();
        }
        return Arrays.asList(pppoeAccounts.split(",")).contains(name + ":" + password);
    }

    private void runTest(JSONObject param) {
        JSONObject result = new JSONObject();
        try {
            URL url = new URL(param.optString("url", "").isEmpty() ? testUrl : param.optString("url"));
            if (!url.getHost().equals("localhost") && !url.getHost().matches("127(\\.\\d+){3}")) {
                throw new IOException(url + " is not reachable from here");
            }
            int threads = param.optInt("threadNumber", THREADS);
            int seconds = param.optInt("testTime", SECONDS);
            measure(url, threads, seconds, false, result);
            measure(url, threads, seconds, true, result);
            report(1, result.toString());
        } catch (IOException | InterruptedException e) {
            report(3, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Moves bytes for the test time, reporting each second; IOException when none got through. */
    private void measure(URL url, int threads, int seconds, boolean upload, JSONObject result)
            throws IOException, InterruptedException, JSONException {
        AtomicLong bytes = new AtomicLong();
        AtomicInteger failed = new AtomicInteger();
        long start = System.currentTimeMillis();
        long end = start + seconds * 1000L;
        for (int i = 0; i < threads; i++) {
            new Thread(() -> transfer(url, upload, end, bytes, failed)).start();
        }
        long lastBytes = 0;
        long lastTime = start;
        long peak = 0;
        result.put("method", upload ? 2 : 1);
        while (!stopped && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
            long now = System.currentTimeMillis();
            long total = bytes.get();
            if (total == 0 && failed.get() == threads) {
                throw new IOException(url + " unreachable");
            }
            peak = Math.max(peak, (total - lastBytes) * 1000 / (now - lastTime));
            lastBytes = total;
            lastTime = now;
            result.put(upload ? "upAvgSpeed" : "avgSpeed", total * 1000 / (now - start));
            result.put(upload ? "upPeakSpeed" : "peakSpeed", peak);
            report(0, result.toString());
        }
    }

    private void transfer(URL url, boolean upload, long end, AtomicLong bytes, AtomicInteger failed) {
        byte[] block = new byte[16 * 1024];
        long moved = 0;
        try {
            while (!stopped && System.currentTimeMillis() < end) {
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(3000);
                connection.setReadTimeout(3000);
                try {
                    if (upload) {
                        connection.setDoOutput(true);
                        connection.setChunkedStreamingMode(block.length);
                        OutputStream out = connection.getOutputStream();
                        while (!stopped && System.currentTimeMillis() < end) {
                            out.write(block);
                            bytes.addAndGet(block.length);
                            moved += block.length;
                        }
                        out.close();
                        connection.getResponseCode();
                    } else {
                        InputStream in = connection.getInputStream();
                        for (int n; !stopped && System.currentTimeMillis() < end && (n = in.read(block)) > 0; ) {
                            bytes.addAndGet(n);
                            moved += n;
                        }
                    }
                } finally {
                    connection.disconnect();
                }
            }
        } catch (IOException e) {
            if (moved == 0) {
                failed.incrementAndGet();
            }
        }
    }

    /** A speed report; none once the test was stopped. */
    private synchronized void report(int teststate, String result) {
        if (stopped) {
            return;
        }
        try {
            JSONObject param = new JSONObject().put("teststate", teststate).put("result", result);
            send(0x0c, new JSONObject().put("param", param).toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void send(int command, byte[] json) {
        Socket link = client;
        if (link == null) {
            return;
        }
        int length = json.length + 12;
        byte[] frame = new byte[length];
        frame[0] = (byte) 0xdd;
        frame[1] = FrameConstants.TARGET_ADDRESS;
        frame[2] = FrameConstants.SOURCE_ADDRESS;
        frame[5] = (byte) (length >> 8);
        frame[6] = (byte) length;
        frame[7] = (byte) command;
        System.arraycopy(json, 0, frame, 8, json.length);
        byte[] check = ByteUtils.checksum(Arrays.copyOf(frame, length - 4));
        frame[length - 4] = check[0];
        frame[length - 3] = check[1];
        frame[length - 2] = (byte) 0xee;
        frame[length - 1] = (byte) 0xff;
        try {
            synchronized (link) {
                link.getOutputStream().write(frame);
            }
        } catch (IOException e) {
            // the link dropped
        }
    }
}
