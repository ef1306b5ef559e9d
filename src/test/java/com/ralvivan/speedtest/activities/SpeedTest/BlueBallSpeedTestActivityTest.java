/*
 * Runs the serial-module speed-test screen end to end against a local SpeedTestServer. The module
 * reports in, the region's settings dialog opens, and a confirmed network setting starts a test
 * whose reports update the screen once a second until it ends, is stopped, or fails at the network
 * step. Before each test, prefs point the test URL at the server and set two threads for two
 * seconds. After each test, tearDown puts back the static state that the screen, module and
 * managers share, so later tests do not inherit it. Because the module and server run on their own
 * threads, waiting is done with waitFor, which idles the main looper in real time.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvivan.BananaSpeedTestManager;
import com.ralvivan.BaseSpeedTestManager;
import com.ralvivan.DialogHelper;
import com.ralvivan.NetConfigDialog;
import com.ralvivan.NetManager;
import com.ralvivan.NetSettingDialog;
import com.ralvivan.PopSetDialog;
import com.ralvivan.PrefsHelper;
import com.ralvivan.RegionController;
import com.ralvivan.SerialSpeedModule;
import com.ralvivan.SingleProgressDialog;
import com.ralvivan.SpeedTestServer;
import com.ralvivan.speedtest.R;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The serial-module screen end to end: the SerialSpeedModule stand-in behind NetManager's port
 * measures against a local SpeedTestServer (1 MB/s, which is 8 Mbps).
 */
@RunWith(RobolectricTestRunner.class)
public class BlueBallSpeedTestActivityTest {
    private SpeedTestServer server;
    private BlueBallSpeedTestActivity activity;

    @Before
    public void setUp() throws Exception {
        // 1 << 20 is 1048576 bytes per second, the rate that the 2 to 12 Mbps window in the first
        // test is built around.
        server = new SpeedTestServer(0, 1 << 20);
        PrefsHelper.init();
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "UrlKey", server.testUrl());
        // Two threads for two seconds keeps each run short; stopStopsTheTest raises testtime to 20
        // so the test is still running when Stop is pressed.
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), "threadnumber", 2);
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), "testtime", 2);
    }

    @After
    public void tearDown() {
        // Static fields live on across tests in the same JVM, so every one that a test changes,
        // along with the timer, port, manager and dialogs, is reset here.
        BananaSpeedTestManager.cancelTimer();
        NetManager.getInstance().powerOff();
        NetManager.getInstance().closePort();
        SerialSpeedModule.regionNo = "999999";
        RegionController.regionNo = RegionController.REGION_ANY;
        SerialSpeedModule.pppoeAccounts = "";
        BaseSpeedTestManager.currentManager = null;
        SingleProgressDialog.dismissDialog();
        DialogHelper.dismiss();
        server.stop();
    }

    /** Idles the main looper in real time until done, for at most the given seconds. */
    static void waitFor(int seconds, BooleanSupplier done) throws InterruptedException {
        // Wall-clock deadline in ms; multiplying by 1000L keeps the arithmetic in long.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            // Fails with timed out once the deadline passes while the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            // Sleeping first gives worker threads time to post, then idle runs what they posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the screen and waits for the module's report and the region's settings dialog. */
    private void startUntilSettings() throws InterruptedException {
        activity = Robolectric.buildActivity(BlueBallSpeedTestActivity.class).setup().get();
        // screenState 1 is reached once the module has reported and the settings dialog is
        // showing, as the next assertion checks.
        waitFor(5, () -> activity.screenState == 1);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static void click(View view) {
        view.performClick();
        // Idling after the click runs any handlers that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void setsTheNetworkTestsAndShowsTheRegionsResult() throws Exception {
        startUntilSettings();
        assertEquals(getString(R.string.key_GiGaTest), text(R.id.textViewSpeed));
        // The positive button confirms the default network setting.
        click(NetSettingDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        // 114 starts the test; each second the module reports what it measured so far.
        waitFor(5, () -> activity.downloadCount > 0);
        // screenState 3 together with the success text means the network was set and reports are
        // arriving; Start stays disabled while the test runs.
        assertEquals(3, activity.screenState);
        assertEquals(getString(R.string.key_netSetSuccess), text(R.id.textView1));
        // The speed is shown with two decimals, e.g. 7.98.
        assertTrue(text(R.id.textViewSpeed), text(R.id.textViewSpeed).matches("\\d+\\.\\d\\d"));
        assertEquals("Mbps", text(R.id.textViewDW));
        assertTrue(text(R.id.textViewSX), text(R.id.textViewSX).startsWith("平均速率：\r\n"));
        assertFalse(activity.findViewById(R.id.startTestButton).isEnabled());

        // step4 becomes visible when the test ends, after which Start is enabled again.
        waitFor(6, () -> activity.findViewById(R.id.step4).getVisibility() == View.VISIBLE);
        assertEquals(getString(R.string.key_testover), text(R.id.textViewSpeed));
        assertEquals(getString(R.string.key_downLoadTestOver), text(R.id.textView2));
        assertTrue(text(R.id.textViewXX), text(R.id.textViewXX).startsWith("峰值速率：\r\n"));
        // Removing every character except digits and dots leaves only the number, e.g. the label,
        // a CRLF, 7.98 and a unit give 7.98.
        double mbps = Double.parseDouble(text(R.id.textViewSX).replaceAll("[^0-9.]", ""));
        // Allows wide slack around the nominal 8 Mbps for the jitter of a two-second run.
        assertTrue("measured " + mbps, mbps > 2 && mbps < 12);
        assertTrue(latestMessage(), latestMessage().startsWith("测速结束\r\n平均速率："));
        assertTrue(activity.findViewById(R.id.startTestButton).isEnabled());
    }

    @Test
    public void stopStopsTheTest() throws Exception {
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), "testtime", 20);
        startUntilSettings();
        click(NetSettingDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(5, () -> activity.downloadCount > 0);

        click(activity.findViewById(R.id.stopTestButton));
        waitFor(3, () -> text(R.id.textView2).equals("测速已主动停止"));
        assertEquals("Stop", text(R.id.textViewSpeed));
        assertTrue(activity.findViewById(R.id.startTestButton).isEnabled());
        assertFalse(activity.findViewById(R.id.stopTestButton).isEnabled());
        // Once stopped, no more reports come: the count stays the same over 1.5 s, longer than one
        // report interval.
        int reports = activity.downloadCount;
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(reports, activity.downloadCount);
    }

    @Test
    public void aRefusedPppoeAccountShowsTheFailure() throws Exception {
        // Only the account user with password right is configured, so user with password wrong
        // must be refused.
        SerialSpeedModule.pppoeAccounts = "user:right";
        startUntilSettings();
        click(NetSettingDialog.dialog.findViewById(R.id.radio_PPPOE));
        ((TextView) NetSettingDialog.dialog.findViewById(R.id.editText_account)).setText("user");
        ((TextView) NetSettingDialog.dialog.findViewById(R.id.editText_password)).setText("wrong");
        click(NetSettingDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE));

        waitFor(5, () -> text(R.id.textView1).equals(getString(R.string.key_netSetFail)));
        assertEquals(getString(R.string.key_setFail), text(R.id.textViewSpeed));
        // The failure leaves the network unconfigured and re-enables the set-parameters button so
        // the user can try again.
        assertFalse(activity.networkConfigured);
        assertTrue(activity.findViewById(R.id.setParamButton).isEnabled());
    }

    @Test
    public void aboutShowsTheModulesRegionVersionAndMac() throws Exception {
        // Region 330000 makes the shared settings dialog a NetConfigDialog.
        SerialSpeedModule.regionNo = "330000";
        startUntilSettings();
        assertTrue(PopSetDialog.instance instanceof NetConfigDialog);
        shadowOf(activity).clickMenuItem(R.id.action_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("330000", ((TextView) about.findViewById(R.id.textView_regionNo)).getText().toString());
        // The module version is shown with a Ver prefix, and the app version name is 1.0.3.
        assertEquals("Ver2.0", ((TextView) about.findViewById(R.id.textView_speettestVer)).getText().toString());
        assertEquals("00:1A:2B:3C:4D:5E", ((TextView) about.findViewById(R.id.id_SpeedMoudleMac)).getText().toString());
        assertEquals("1.0.3", ((TextView) about.findViewById(R.id.idversionname)).getText().toString());
    }

    @Test
    public void theExitDialogPowersTheModuleOffAndCloses() throws Exception {
        startUntilSettings();
        // The settings dialog is closed so the back presses reach the activity.
        NetSettingDialog.dialog.dismiss();
        activity.onBackPressed();
        assertEquals(getString(R.string.key_double_click_exit_test), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertEquals(getString(R.string.key_areyousure_exit), latestMessage());
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // The shutdown text appears at once, before the module is powered off.
        assertEquals(getString(R.string.key_shutdowning), text(R.id.textViewSpeed));

        // The manager asks the module for its info and waits about 8 s before it cuts the power.
        waitFor(12, () -> activity.isFinishing());
        // write returns false once the port has been closed.
        assertFalse("port closed", NetManager.getInstance().write(new byte[1]));
        // The current manager is cleared on exit.
        assertNull(BaseSpeedTestManager.currentManager);
    }
}
