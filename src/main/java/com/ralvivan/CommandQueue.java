package com.ralvivan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Sends orders (OrderBuilder frames) to the module over the serial port and resends every
 * unanswered one each RESEND_MS until a reply with its command code comes back or the resending
 * is stopped. Reads the port and hands each whole reply frame (0xdd ... 0xee 0xff, its length in
 * bytes 5 and 6) to the listener: what = command code, arg1 = frame length, obj = the frame.
 */
public class CommandQueue {
    static final long RESEND_MS = 1000;
    private final MessageListener listener;
    private final List<byte[]> unanswered = new ArrayList<>();
    private byte[] last;
    private volatile NetManager port;
    private volatile boolean reading;

    public CommandQueue(MessageListener listener) {
        this.listener = listener;
    }

    /** Reads the port until it closes, and resends meanwhile. */
    public void start(final NetManager port) {
        this.port = port;
        reading = true;
        new Thread("CommandQueue-read") {
            @Override
            public void run() {
                byte[] buffer = new byte[1024];
                byte[] data = new byte[0];
                try {
                    for (int n; (n = port.read(buffer)) > 0; ) {
                        data = Arrays.copyOf(data, data.length + n);
                        System.arraycopy(buffer, 0, data, data.length - n, n);
                        data = handOn(data);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                reading = false;
            }
        }.start();
        new Thread("CommandQueue-resend") {
            @Override
            public void run() {
                while (reading) {
                    try {
                        Thread.sleep(RESEND_MS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    byte[][] orders;
                    synchronized (unanswered) {
                        orders = unanswered.toArray(new byte[0][]);
                    }
                    for (byte[] order : orders) {
                        port.write(order);
                    }
                }
            }
        }.start();
    }

    /** Writes the order now and keeps it for resending; false when it could not be written. */
    public boolean send(byte[] order) {
        synchronized (unanswered) {
            unanswered.add(order);
            last = order;
        }
        return port != null && port.write(order);
    }

    /** No order sent so far is resent. */
    public void stopResend() {
        synchronized (unanswered) {
            unanswered.clear();
        }
    }

    /** The order sent last is no longer resent. */
    public void cancel() {
        synchronized (unanswered) {
            unanswered.remove(last);
        }
    }

    /** Empties the resend queue, as stopResend does. */
    public void clear() {
        stopResend();
    }

    /** Hands on the whole frames in data and returns what is left: the start of a frame. */
    private byte[] handOn(byte[] data) {
        int at = 0;
        while (true) {
            while (at < data.length && data[at] != (byte) 0xdd) {
                at++;
            }
            if (data.length - at < 8) {
                break;
            }
            int length = (data[at + 5] & 0xff) << 8 | data[at + 6] & 0xff;
            if (data.length - at < Math.max(length, 12)) {
                break;
            }
            if (length < 12 || data[at + length - 2] != (byte) 0xee || data[at + length - 1] != (byte) 0xff) {
                at++;
                continue;
            }
            final byte[] frame = Arrays.copyOfRange(data, at, at + length);
            at += length;
            synchronized (unanswered) {
                for (byte[] order : new ArrayList<>(unanswered)) {
                    if (order[7] == frame[7]) {
                        unanswered.remove(order);
                    }
                }
            }
            listener.onMessage(frame[7] & 0xff, length, 0, frame);
        }
        return Arrays.copyOfRange(data, at, data.length);
    }
}
