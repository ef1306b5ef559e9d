// Stand-in for the Bluetooth LE speed box, a device that can't be had here. It plugs in under
// Robolectric's Bluetooth shadows, so the app's own android.bluetooth code talks to it: while the
// handheld's adapter discovers, it sends the discovery broadcasts and is found with its name (a
// discovery ends after 12 s); a GATT connection to its address reaches it (a connection
// interceptor), it offers its service (BtConnection's service and characteristic, writable and
// notifying) and takes the order frames written to it in 20-byte pieces. Its answers go back as
// notifications of 20-byte pieces, on the main looper. Frames both ways: 0xdd, address, length
// (2 bytes, the whole frame's), command, data, 0xee 0xff.
// It answers the version query (0xa9: region, version times ten, its MAC), the test orders (0x0c:
// HTTP/DHCP 0xc2, PPPoE 0xc3, static IP 0xc1, with threads, seconds and URL) with a report each
// second (state 0) and a final one (state 1; 10 for a region 510000 box): current, average,
// maximum and minimum speed in bytes per second, and this machine's CPU and memory use in
// percent; and the stop order (0xa8: the test stops, the answer's byte 5 is 0). It measures for
// real: it downloads the order's URL for the order's time with the order's threads (the local
// SpeedTestServer). Its network is this machine's loopback: any other host, or a URL it can't
// reach, gives state 3.
// It can go out of range: the link drops, and a connection attempt fails after 10 s.
// Its settings are the static fields below (a run sets them with -Dbox.region=510000 and so on);
// a test or run switches it on with BleSpeedBox.switchOn(context).
package com.ralvivan;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.sun.management.OperatingSystemMXBean;

import java.io.IOException;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class BleSpeedBox {
    public static String name = System.getProperty("box.name", "SpeedBox");
    public static String address = System.getProperty("box.address", "00:1B:35:0A:1C:77");
    public static int region = Integer.getInteger("box.region", 999999);
    public static String ver = System.getProperty("box.ver", "2.1");
    private static final long DISCOVERY_MS = 12000;
    private static final long CONNECT_TIMEOUT_MS = 10000;
    private static final int PIECE = 20;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice device = adapter.getRemoteDevice(address);
    private volatile boolean inRange = true;
    private boolean discovering;
    private long discoveryStart;
    private Link link;
    private Test test;

    private BleSpeedBox(Context context) {
        this.context = context;
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        main.post(watchDiscovery);
    }

    public static BleSpeedBox switchOn(Context context) {
        return new BleSpeedBox(context);
    }

    /** Out of range the link drops and connection attempts fail; back in range it can be found and connected again. */
    public void setInRange(boolean inRange) {
        this.inRange = inRange;
        if (!inRange) {
            main.post(() -> {
                stopTest();
                if (link != null && shadowOf(link.gatt).isConnected()) {
                    shadowOf(link.gatt).notifyDisconnection(address);
                }
            });
        }
    }

    /** The radio's side of discovery, checked four times a second. */
    private final Runnable watchDiscovery = new Runnable() {
        @Override
        public void run() {
            boolean now = adapter.isDiscovering();
            if (now && !discovering) {
                discoveryStart = SystemClock.uptimeMillis();
                context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
                if (inRange) {
                    context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                            .putExtra(BluetoothDevice.EXTRA_NAME, name)
                            .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
                }
            } else if (now && SystemClock.uptimeMillis() - discoveryStart >= DISCOVERY_MS) {
                adapter.cancelDiscovery();
                now = false;
            }
            if (!now && discovering) {
                context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
            }
            discovering = now;
            main.postDelayed(this, 250);
        }
    };

    private void accept(BluetoothGatt gatt) {
        Link attempt = new Link(gatt);
        main.postDelayed(() -> {
            if (shadowOf(gatt).isClosed()) {
                return;
            }
            if (inRange) {
                link = attempt;
                shadowOf(gatt).notifyConnection(address);
            } else {
                attempt.app.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
            }
        }, inRange ? 300 : CONNECT_TIMEOUT_MS);
    }

    /** One GATT connection: the box's side of it, between the shadow and the app's callback. */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
                BtConnection.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        boolean notifying;
        byte[] received = new byte[0];

        Link(BluetoothGatt gatt) {
            this.gatt = gatt;
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            app = shadow.getGattCallback();
            BluetoothGattService service = new BluetoothGattService(BtConnection.SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            characteristic.addDescriptor(new BluetoothGattDescriptor(BtConnection.CLIENT_CONFIG_UUID,
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(characteristic);
            shadow.addDiscoverableService(service);
            shadow.allowCharacteristicNotification(characteristic);
            shadow.setGattCallback(this);
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                stopTest();
            }
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            notifying = Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            app.onDescriptorWrite(g, descriptor, status);
        }

        /** A piece of an order: taken before the app hears it was written, so pieces stay in order. */
        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            take(c.getValue());
            app.onCharacteristicWrite(g, c, status);
        }

        private void take(byte[] piece) {
            received = Arrays.copyOf(received, received.length + piece.length);
            System.arraycopy(piece, 0, received, received.length - piece.length, piece.length);
            while (received.length >= 4) {
                int length = ((received[2] & 0xff) << 8) | (received[3] & 0xff);
                if (received[0] != (byte) 0xdd || length < 7) {
                    received = new byte[0];
                } else if (received.length >= length) {
                    handle(this, Arrays.copyOf(received, length));
                    received = Arrays.copyOfRange(received, length, received.length);
                } else {
                    break;
                }
            }
        }

        /** On the main looper; only while this link is up and the app listens. */
        void send(byte[] frame) {
            main.post(() -> {
                if (link != this || !notifying || !shadowOf(gatt).isConnected() || shadowOf(gatt).isClosed()) {
                    return;
                }
                for (int i = 0; i < frame.length; i += PIECE) {
                    byte[] piece = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + PIECE));
                    characteristic.setValue(piece);
                    app.onCharacteristicChanged(gatt, characteristic, piece);
                }
            });
        }
    }

    private void handle(Link from, byte[] order) {
        switch (order[4]) {
            case (byte) 0xa9:
                int tenths = Math.round(Float.parseFloat(ver) * 10);
                ByteBuffer version = ByteBuffer.allocate(13).put((byte) 0).putInt(region)
                        .putShort((short) tenths);
                for (String part : address.split(":")) {
                    version.put((byte) Integer.parseInt(part, 16));
                }
                from.send(frame(0xa9, version.array()));
                break;
            case (byte) 0xa8:
                stopTest();
                from.send(frame(0xa8, new byte[]{0}));
                break;
            case 0x0c:
                stopTest();
                int threads = order[6] & 0xff, seconds = order[7] & 0xff, urlLength = order[8] & 0xff;
                test = new Test(from, new String(order, 9, urlLength), threads, seconds);
                new Thread(test, "BleSpeedBox").start();
                break;
            default:
                break;
        }
    }

    private void stopTest() {
        if (test != null) {
            test.stopped = true;
            test = null;
        }
    }

    private static byte[] frame(int command, byte[] data) {
        byte[] frame = new byte[data.length + 7];
        frame[0] = (byte) 0xdd;
        frame[1] = FrameConstants.TARGET_ADDRESS;
        frame[2] = (byte) (frame.length >> 8);
        frame[3] = (byte) frame.length;
        frame[4] = (byte) command;
        System.arraycopy(data, 0, frame, 5, data.length);
        frame[frame.length - 2] = (byte) 0xee;
        frame[frame.length - 1] = (byte) 0xff;
        return frame;
    }

    /** One speed test: downloads on its threads, a report each second. */
    private class Test implements Runnable {
        final Link link;
        final String url;
        final int threads, seconds;
        final AtomicLong bytes = new AtomicLong();
        volatile boolean stopped, failed;

        Test(Link link, String url, int threads, int seconds) {
            this.link = link;
            this.url = url;
            this.threads = threads;
            this.seconds = seconds;
        }

        @Override
        public void run() {
            try {
                String host = new URL(url).getHost();
                if (!host.equals("127.0.0.1") && !host.equals("localhost")) {
                    throw new IOException("unreachable: " + host);
                }
            } catch (IOException e) {
                report(3, 0, 0, 0, 0);
                return;
            }
            for (int i = 0; i < threads; i++) {
                Thread download = new Thread(this::download, "BleSpeedBox download");
                download.setDaemon(true);
                download.start();
            }
            long start = System.nanoTime(), last = 0, max = 0, min = Long.MAX_VALUE;
            try {
                for (int s = 1; s <= seconds && !stopped; s++) {
                    Thread.sleep(Math.max(0, (start + s * 1_000_000_000L - System.nanoTime()) / 1_000_000));
                    long total = bytes.get(), current = total - last;
                    last = total;
                    if (failed && total == 0) {
                        report(3, 0, 0, 0, 0);
                        break;
                    }
                    max = Math.max(max, current);
                    min = Math.min(min, current);
                    report(s < seconds ? 0 : region == 510000 ? 10 : 1, current, total / s, max, min);
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            stopped = true;
        }

        private void download() {
            byte[] buffer = new byte[16 * 1024];
            while (!stopped) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(2000);
                    connection.setReadTimeout(2000);
                    try (InputStream in = connection.getInputStream()) {
                        for (int n; !stopped && (n = in.read(buffer)) > 0; ) {
                            bytes.addAndGet(n);
                        }
                    } finally {
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    failed = true;
                    return;
                }
            }
        }

        private void report(int state, long current, long average, long max, long min) {
            if (stopped) {
                return;
            }
            OperatingSystemMXBean os = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
            int cpu = (int) Math.round(Math.max(0, os.getCpuLoad()) * 100);
            int memory = (int) (100 * (os.getTotalMemorySize() - os.getFreeMemorySize()) / os.getTotalMemorySize());
            ByteBuffer data = ByteBuffer.allocate(34).put((byte) state).putInt((int) current).putInt((int) average)
                    .putInt((int) max).putInt((int) (min == Long.MAX_VALUE ? 0 : min)).putInt(0).putInt(0)
                    .putInt(cpu).putInt(memory).put((byte) 0);
            link.send(frame(0x0c, data.array()));
        }
    }
}
