// Stand-in for the speed-test module that the handheld powers and reaches over its serial port
// (NetManager). Frames both ways: 0xdd, source, target, 0, 0, frame length (2 bytes), command,
// JSON, checksum (2 bytes), 0xee 0xff. After power-on it announces itself (0xa9: regionNo, ver,
// mac from the settings below) and asks for the time (0xc1) and the IMEI (0x0e). It answers the
// config order (0xa6: 0x01, 0x11 for a refused PPPoE account, 0x12 while its link is down), the
// speed-test order (0x0c: a report each second, teststate 0 with the last second's
// currentSpeed, then teststate 1 with avgSpeed and peakSpeed, and upAvgSpeed and upPeakSpeed
// when "method" asks for upload: 2 up, 3 down and up), the state order (0xa8: stops the test)
// and the info order (0x1e). Where its settings say so (uploadResult) a test ends with
// teststate 195, its result held for the upload order (0x2d): it POSTs the result to uploadUrl
// and answers 0x2d when taken, 0x3d when not. It measures for real: it downloads (or uploads
// to) the test URL for the test time with the threads given and reports the bytes per second
// it saw; a URL it can't reach gives teststate 3. Its network is this machine's loopback: any
// other host is unreachable.
// Its settings are the static fields below; a run sets them with -Dmodule.region=330000 and so
// on, a test assigns them.
package com.ralvivan;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONException;
import org.json.JSONObject;

public class SerialSpeedModule {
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
    private static final int THREADS = 4;
    private static final int SECONDS = 10;
    private static final long BOOT_MS = 500;

    private final NetManager port;
    private volatile boolean powered = true;
    private volatile boolean stopped;
    private Thread test;
    private Thread upload;
    private volatile String held;

    SerialSpeedModule(NetManager port) {
        this.port = port;
        new Thread(() -> {
            try {
                Thread.sleep(BOOT_MS);
                JSONObject info = new JSONObject().put("regionNo", regionNo).put("ver", ver).put("mac", mac);
                send(0xa9, new JSONObject().put("param", info).toString().getBytes(Charset.forName("GB2312")));
                send(0xc1, new byte[0]);
                send(0x0e, new byte[0]);
            } catch (InterruptedException | JSONException e) {
                e.printStackTrace();
            }
        }).start();
    }

    synchronized void powerOff() {
        powered = false;
        stopped = true;
    }

    /** Bytes the handheld wrote to the port: whole frames. */
    void receive(byte[] data) {
        for (int at = 0; at + 12 <= data.length && data[at] == (byte) 0xdd; ) {
            int length = (data[at + 5] & 0xff) << 8 | data[at + 6] & 0xff;
            try {
                handle(data[at + 7] & 0xff, new String(data, at + 8, length - 12, StandardCharsets.UTF_8));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            at += length;
        }
    }

    private void handle(int command, String json) throws JSONException {
        JSONObject param = json.isEmpty() ? new JSONObject() : new JSONObject(json).getJSONObject("param");
        switch (command) {
            case 0xa6:
                int code = 0x01;
                if (!linkUp) {
                    code = 0x12;
                } else if ("0xC3".equals(param.optString("networkMode"))
                        && !takesAccount(param.optString("pppoeName"), param.optString("pppoePassword"))) {
                    code = 0x11;
                }
                send(0xa6, new byte[] {(byte) code});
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
            case 0x1e:
                JSONObject info = new JSONObject().put("regionNo", regionNo).put("ver", ver).put("mac", mac);
                send(0x1e, new JSONObject().put("param", info).toString().getBytes(StandardCharsets.UTF_8));
                break;
            case 0x2d:
                // A resent order while an upload runs is the same upload.
                if (upload == null || !upload.isAlive()) {
                    upload = new Thread(this::upload);
                    upload.start();
                }
                break;
            default:
                // 0xc1 sets the module's clock and 0x0e gives it the IMEI: nothing to answer.
                break;
        }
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
            int method = param.optInt("method", 1);
            if (method != 2) {
                measure(url, threads, seconds, false, result);
            }
            if (method != 1) {
                measure(url, threads, seconds, true, result);
            }
            held = result.toString();
            report(uploadResult ? 195 : 1, held);
        } catch (IOException | InterruptedException e) {
            report(3, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** POSTs the held result to uploadUrl (loopback only): 0x2d when the server took it, else 0x3d. */
    private void upload() {
        int answer = 0x3d;
        try {
            URL url = new URL(uploadUrl);
            if (held != null && (url.getHost().equals("localhost") || url.getHost().matches("127(\\.\\d+){3}"))) {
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
        while (!stopped && System.currentTimeMillis() < end) {
            Thread.sleep(1000);
            long now = System.currentTimeMillis();
            long total = bytes.get();
            if (total == 0 && failed.get() == threads) {
                throw new IOException(url + " unreachable");
            }
            long current = (total - lastBytes) * 1000 / (now - lastTime);
            peak = Math.max(peak, current);
            lastBytes = total;
            lastTime = now;
            result.put("currentSpeed", current);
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
        if (!powered) {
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
        port.deliver(frame);
    }
}
