/*
 * Runs the GigaDemo screen through one short speed test against a local SpeedTestServer, using
 * Robolectric and the waitFor helper from the blue-ball test. The test stores the server URL and a
 * 2-second test time before the activity is built. Once the screen reaches state 1, it confirms
 * the network-settings dialog. It then checks a live reading, and after that the final summary.
 * tearDown clears the static timer, network manager, current manager and dialogs the screen leaves
 * behind, so that later tests in the same JVM start from a blank state.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import static com.ralvivan.speedtest.activities.SpeedTest.BlueBallSpeedTestActivityTest.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.ralvivan.BananaSpeedTestManager;
import com.ralvivan.BaseSpeedTestManager;
import com.ralvivan.DialogHelper;
import com.ralvivan.NetManager;
import com.ralvivan.NetSettingDialog;
import com.ralvivan.PrefsHelper;
import com.ralvivan.SingleProgressDialog;
import com.ralvivan.SpeedTestServer;
import com.ralvivan.speedtest.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plain serial-module screen: one test to its result text, measured from a local server. */
@RunWith(RobolectricTestRunner.class)
public class GigaDemoTest {
    private final SpeedTestServer server = new SpeedTestServer(0, 1 << 20);

    /**
     * Declares throws Exception because the server field's initializer can throw a checked
     * exception, and Java allows that only when every constructor declares it.
     */
    public GigaDemoTest() throws Exception {
    }

    @After
    public void tearDown() {
        BananaSpeedTestManager.cancelTimer();
        NetManager.getInstance().powerOff();
        NetManager.getInstance().closePort();
        BaseSpeedTestManager.currentManager = null;
        SingleProgressDialog.dismissDialog();
        DialogHelper.dismiss();
        server.stop();
    }

    @Test
    public void setsTheNetworkAndShowsTheMeasuredResult() throws Exception {
        PrefsHelper.init();
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "UrlKey", server.testUrl());
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), "testtime", 2);
        GigaDemo activity = Robolectric.buildActivity(GigaDemo.class).setup().get();
        TextView result = activity.findViewById(R.id.idSpeedTestResult);
        waitFor(5, () -> activity.testState == 1);

        // Idling the main looper after the click runs the work the click posted before the next
        // wait starts polling.
        NetSettingDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the test runs, the result view holds only a number with two decimals, for example
        // "8.37"; that is the format the next assertion checks.
        waitFor(5, () -> activity.testState == 3 && !result.getText().toString().isEmpty());
        assertTrue(result.getText().toString(), result.getText().toString().matches("\\d+\\.\\d\\d"));

        // The summary replaces the live number once the 2-second test ends, so this wait allows 6
        // rather than 5.
        waitFor(6, () -> result.getText().toString().startsWith("测速结束"));
        String text = result.getText().toString();
        assertTrue(text, text.matches("测速结束\r\n平均速率：[0-9.]+ Mbps\r\n峰值速率：[0-9.]+ Mbps\r\n"));
        // Splitting on the full-width colon or a space gives [header line, average, "Mbps\r\n"
        // plus peak label, peak, "Mbps\r\n"], so index 1 is the average, for example "4.10".
        double mbps = Double.parseDouble(text.split("：| ")[1]);
        assertTrue("measured " + mbps, mbps > 2 && mbps < 12);
        // The start button being enabled again shows the screen has returned to idle after the
        // summary.
        assertTrue(activity.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled());
    }
}
