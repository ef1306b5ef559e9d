/*
 * Plain JUnit tests of CommandQueue's resend logic. The NetManager subclass records every write
 * instead of sending it, and the listener pushes each message into a blocking queue. Each test
 * opens the port and starts the queue on it first; replies are injected with deliver(). The tests
 * poll with timeouts measured against RESEND_MS to see when resending starts and stops.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CommandQueueTest {
    private final List<byte[]> written = Collections.synchronizedList(new ArrayList<>());
    private final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
    /**
     * Captures every outgoing frame and reports success, so the tests can count sends and resends
     * without hardware.
     */
    private final NetManager port = new NetManager() {
        @Override
        public boolean write(byte[] data) {
            written.add(data);
            return true;
        }
    };
    private final CommandQueue queue = new CommandQueue(new MessageListener() {
        @Override
        public void onMessage(int what, int arg1, int arg2, Object obj) {
            heard.add(new Object[] {what, arg1, obj});
        }
    });

    @Before
    public void open() {
        // The port is opened before the queue starts using it.
        port.openPort();
        queue.start(port);
    }

    @After
    public void close() {
        port.closePort();
    }

    @Test
    public void resendsUntilAnsweredAndJoinsASplitReply() throws Exception {
        byte[] order = OrderBuilder.buildConfigOrder("{\"param\":{\"networkMode\":\"0xC2\"}}");
        assertTrue(queue.send(order));
        // Waits up to three resend periods for a second write: the first send plus at least one
        // resend, since nothing answers.
        long end = System.currentTimeMillis() + 3 * CommandQueue.RESEND_MS;
        while (written.size() < 2 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertTrue(written.size() >= 2);

        // The reply (0xa6, one byte of result) comes in two pieces, a stray byte before it.
        byte[] reply = OrderBuilder.buildConfigOrder("1");
        // The stray leading byte must be skipped, and the two slices from byte 5 must be joined
        // into one frame.
        port.deliver(new byte[] {0x00});
        port.deliver(Arrays.copyOfRange(reply, 0, 5));
        port.deliver(Arrays.copyOfRange(reply, 5, reply.length));
        Object[] message = heard.poll(2, TimeUnit.SECONDS);
        assertEquals(0xa6, message[0]);
        // arg1 is expected to be 13 and obj the reassembled reply bytes.
        assertEquals(13, message[1]);
        assertArrayEquals(reply, (byte[]) message[2]);
        // The stray byte must not produce a message of its own.
        assertNull(heard.poll(200, TimeUnit.MILLISECONDS));

        // Once answered, no write may follow for a full resend period plus margin.
        int count = written.size();
        Thread.sleep(CommandQueue.RESEND_MS + 300);
        assertEquals(count, written.size());
    }

    @Test
    public void cancelGivesUpTheLastOrderAndStopResendAll() throws Exception {
        byte[] time = OrderBuilder.buildTimeOrder("{\"param\":{\"time\":\"20240101120000\"}}");
        byte[] state = OrderBuilder.buildStateOrder();
        // Two orders are queued and cancel() is called straight after.
        queue.send(time);
        queue.send(state);
        queue.cancel();
        long end = System.currentTimeMillis() + 3 * CommandQueue.RESEND_MS;
        // Waits for a third write; the counts below expect the time order twice (sent and resent)
        // and the state order, the last one sent, only once.
        while (written.size() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        Thread.sleep(100);
        assertEquals(2, Collections.frequency(written, time));
        assertEquals(1, Collections.frequency(written, state));

        // After stopResend nothing more may be written for a full resend period, even for the
        // order that was still being resent.
        queue.stopResend();
        Thread.sleep(100);
        int count = written.size();
        Thread.sleep(CommandQueue.RESEND_MS + 300);
        assertEquals(count, written.size());
    }
}
