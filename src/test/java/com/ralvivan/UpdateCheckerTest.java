/*
 * Runs UpdateChecker and ApkDownloadThread against local endpoints and records every message they
 * send to a main-looper handler. The work runs on other threads, so awaitMessage polls: it idles
 * the main looper and sleeps until a message with a wanted code appears.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {
    private final List<Message> messages = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The looper recycles a message once handleMessage returns, so a copy is kept instead.
            messages.add(Message.obtain(msg));
        }
    };
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private UpdateServer server;
    /**
     * Keeps the served file referenced for the length of the test.
     */
    private File held;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    private File apk(int size) throws Exception {
        // Each byte is the low 8 bits of its index, so 0..255 repeats. The length is what the
        // server reports as fileSize.
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            bytes[i] = (byte) i;
        }
        File file = File.createTempFile("speedtest", ".apk");
        file.deleteOnExit();
        return Files.write(file.toPath(), bytes).toFile();
    }

    /** Starts a server holding versionCode (the app is 3) and runs one check against it. */
    private Message check(int versionCode) throws Exception {
        server = new UpdateServer("com.ralvivan.speedtest", versionCode, "1.0." + versionCode,
                "fixes", held = apk(20000));
        // The url is static, and this points the checker at this test's server.
        CommManager.UrlType.Apk_updata_url.setUrl(server.updateUrl());
        new UpdateChecker(activity, activity, handler).checkUpdate();
        // Either code ends the wait, so a wrong answer fails on the assertion rather than by
        // timing out.
        return awaitMessage(0x4E, 0x4F);
    }

    /** Idles the main looper until a message with one of the codes arrives; returns it. */
    private Message awaitMessage(int... whats) throws Exception {
        // 500 rounds with 10 ms sleeps give about five seconds before giving up.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Message m : messages) {
                for (int what : whats) {
                    if (m.what == what) {
                        return m;
                    }
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no message " + whats[0]);
    }

    @Test
    public void newerVersionOnTheServerGives4EWithItsInfo() throws Exception {
        // 4 is above the app's version 3, so the checker reports an update with the server's text,
        // url and size.
        Message msg = check(4);
        assertEquals(0x4E, msg.what);
        assertEquals("fixes", msg.getData().getString("updateInfo"));
        assertTrue(msg.getData().getString("downloadUrl").startsWith("http://127.0.0.1:"));
        assertEquals(20000, msg.getData().getLong("fileSize"));
    }

    @Test
    public void aFailedDownloadGives41() throws Exception {
        // Nothing is expected to listen on port 1 of the local host, so the download fails.
        new ApkDownloadThread(handler, "http://127.0.0.1:1/none.apk", 10, activity).start();
        assertEquals(0x41, awaitMessage(0x41, 0x4B).what);
    }
}
