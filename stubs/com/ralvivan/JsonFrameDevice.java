// What the two stand-ins for the speed-test devices that speak JSON frames share: the serial
// module behind NetManager's port (SerialSpeedModule) and the Wi-Fi AP box on loopback
// (ApSpeedBox). Frames both ways: 0xdd, source, target, 0, 0, frame length (2 bytes), command,
// JSON, checksum (2 bytes), 0xee 0xff. The orders both answer: config (0xa6: 0x01, 0x11 for a
// refused PPPoE account), speed test (0x0c: a report each second, teststate 0 with the last
// second's currentSpeed, then the end of the test, teststate 1 (10 for a region 510000 device),
// with avgSpeed and peakSpeed, and upAvgSpeed and upPeakSpeed when it uploads too), state (0xa8:
// stops the test) and info (0x1e: regionNo, ver, mac). It measures for real: it downloads (or
// uploads to) the test URL for the test time with the threads given and reports the bytes per
// second it saw; a URL it can't reach gives teststate 3. Its network is this machine's loopback:
// any other host is unreachable.
// Each device brings its link (deliver), its settings and the orders only it answers.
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

abstract class JsonFrameDevice {
    private static final int THREADS = 4;
    private static final int SECONDS = 10;

    volatile boolean stopped;
    private Thread test;

    /** Puts a whole frame on the link to the handheld. */
    abstract void deliver(byte[] frame);

    /** regionNo, ver and mac from its settings. */
    abstract JSONObject info() throws JSONException;

    /** The test server of the orders that name no URL. */
    abstract String defaultUrl();

    /** An order it could not read or does not know: left unanswered. */
    void refuse(int command, Exception e) {
        e.printStackTrace();
    }

    /** Takes the whole frames in data and returns what is left: the start of a frame. */
    byte[] receive(byte[] data) {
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
            String json = new String(data, at + 8, length - 12, StandardCharsets.UTF_8);
            try {
                handle(command, json.isEmpty() ? new JSONObject() : new JSONObject(json).getJSONObject("param"));
            } catch (JSONException | RuntimeException e) {
                refuse(command, e);
            }
            at += length;
        }
        return Arrays.copyOfRange(data, at, data.length);
    }

    /** The orders both devices answer; any other order is left unanswered. */
    void handle(int command, JSONObject param) throws JSONException {
        switch (command) {
            case 0xa6:
                send(0xa6, new byte[] {(byte) configure(param)});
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
                send(0x1e, new JSONObject().put("param", info()).toString().getBytes(StandardCharsets.UTF_8));
                break;
            default:
                break;
        }
    }

    /** The config order's answer: 0x01, or 0x11 for a PPPoE account the access server refuses. */
    abstract int configure(JSONObject param);

    /**
     * Whether the config order dials PPPoE with an account the access server refuses; accounts:
     * "name:password,..." it takes, empty: any non-empty name and password.
     */
    static boolean refused(JSONObject param, String accounts) {
        String name = param.optString("pppoeName");
        String password = param.optString("pppoePassword");
        boolean takes = accounts.isEmpty() ? !name.isEmpty() && !password.isEmpty()
                : Arrays.asList(accounts.split(",")).contains(name + ":" + password);
        return "0xC3".equals(param.optString("networkMode")) && !takes;
    }

    /** It announces itself: 0xa9 with its info, in GB2312. */
    void announce() {
        try {
            send(0xa9, new JSONObject().put("param", info()).toString().getBytes(Charset.forName("GB2312")));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    static boolean onLoopback(URL url) {
        return url.getHost().equals("localhost") || url.getHost().matches("127(\\.\\d+){3}");
    }

    /** "method" 1 downloads, 2 uploads, 3 downloads and then uploads. */
    int method(JSONObject param) {
        return param.optInt("method", 1);
    }

    /** The test's last report, with the whole result. */
    void finish(String result) {
        report(endState(), result);
    }

    /** The teststate that ends a test: 10 for a region 510000 device, 1 for the others. */
    int endState() {
        try {
            return "510000".equals(info().optString("regionNo")) ? 10 : 1;
        } catch (JSONException e) {
            return 1;
        }
    }

    private void runTest(JSONObject param) {
        JSONObject result = new JSONObject();
        try {
            URL url = new URL(param.optString("url", "").isEmpty() ? defaultUrl() : param.optString("url"));
            if (!onLoopback(url)) {
                throw new IOException(url + " is not reachable from here");
            }
            int threads = param.optInt("threadNumber", THREADS);
            int seconds = param.optInt("testTime", SECONDS);
            int method = method(param);
            if (method != 2) {
                measure(url, threads, seconds, false, result);
            }
            if (method != 1) {
                measure(url, threads, seconds, true, result);
            }
            finish(result.toString());
        } catch (IOException | InterruptedException e) {
            report(3, "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Moves bytes for the test time, reporting each second; IOException when none got through. */
    void measure(URL url, int threads, int seconds, boolean upload, JSONObject result)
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
    synchronized void report(int teststate, String result) {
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

    void send(int command, byte[] json) {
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
        deliver(frame);
    }
}
