/*
 * Tests SpeedBoxActivity, the Bluetooth speed-test screen, against a BleSpeedBox in range of a
 * Robolectric Bluetooth adapter and a local SpeedTestServer. open() follows the app's real route:
 * FunctionSelectActivity connects to the box, and its speed-test button starts this screen with
 * the intent Robolectric records. Then, once the box's region has been stored, the settings dialog
 * is ready to use. The tests cover a complete run and a stopped run, how the settings fields are
 * checked outside region 999999, and losing and regaining the link. The static connected flag, the
 * manager timer and the box region are reset around each test because they outlive a single
 * activity.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivan.BleSpeedBox;
import com.ralvivan.BtSpeedTestManager;
import com.ralvivan.PrefsHelper;
import com.ralvivan.SpeedTestServer;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.BlueTooth.BaseBlueToothControlActivity;
import com.ralvivan.speedtest.activities.BlueTooth.FunctionSelectActivity;
import com.ralvivan.speedtest.controls.gauge.SpeedometerGauge;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SpeedBoxActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SpeedTestServer server;
    private BleSpeedBox box;
    private SpeedBoxActivity screen;

    @Before
    public void setUp() throws Exception {
        // The server's second argument differs from the other tests' servers; the thread count and
        // test time are set small so a full run ends within await's limit.
        server = new SpeedTestServer(0, 2 * 1024 * 1024);
        PrefsHelper.putString(app, "UrlKey", server.testUrl());
        // Storing the box's address as the saved device lets the hub find it without a scan step
        // in the test.
        PrefsHelper.putString(app, "deviceaddress", BleSpeedBox.address);
        PrefsHelper.putInt(app, "testtime", 2);
        PrefsHelper.putInt(app, "threadnumber", 2);
        // connected is static and a prior test may have left it true, which would make open's
        // first wait pass too early.
        BaseBlueToothControlActivity.connected = false;
        // A fresh manager, so that the box's replies reach it (other tests hold the link's listener).
        SpeedTestOpenApi.InitSpeedManager(SpeedTestOpenApi.ProcessEnum.SpeedBoxProcess);
        SpeedTestOpenApi.destroySpeedManager();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        box = BleSpeedBox.switchOn(app);
    }

    @After
    public void tearDown() {
        // Taking the box out of range drops the link so it does not carry over into the next test.
        box.setInRange(false);
        BtSpeedTestManager.cancelTimer();
        // Restored because the region test sets 510000.
        BleSpeedBox.region = 999999;
        server.stop();
    }

    /** The box's first screen connects; its speed-test button opens this screen. */
    private void open() throws Exception {
        FunctionSelectActivity hub = Robolectric.buildActivity(FunctionSelectActivity.class).setup().get();
        await(() -> BaseBlueToothControlActivity.connected);
        hub.speedTestButton.performClick();
        screen = Robolectric.buildActivity(SpeedBoxActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // A non-empty region means the box has answered the screen's query, and the settings
        // dialog is then open.
        await(() -> !PrefsHelper.getString(app, "region", "").isEmpty());
    }

    /** Runs the main looper in real time until the condition holds (at most 10 s). */
    private static void await(BooleanSupplier done) throws Exception {
        // At most 500 passes. Each pass advances the looper clock by 20 ms, so delayed posts fire,
        // and then sleeps 20 ms of real time, so other threads move on; 500 × 20 ms gives the 10 s
        // bound. The final assertion fails the test if the condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static AlertDialog settings() {
        // This is the latest dialog Robolectric created, which may already be dismissed; callers
        // check isShowing when that matters.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTestFromTheSettingsDialogShowsLiveAndFinalSpeedsAndStopStopsTheNext() throws Exception {
        open();
        assertEquals("999999", PrefsHelper.getString(app, "region", ""));
        assertEquals("Ver" + BleSpeedBox.ver, PrefsHelper.getString(app, "speetSoftVer", ""));
        AlertDialog dialog = settings();
        assertTrue(dialog.isShowing());
        // In region 999999 the URL and test-time fields are visible, and the URL is prefilled from
        // the stored preference.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.editText_URL).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.editText_testtime).getVisibility());
        assertEquals(server.testUrl(), ((EditText) dialog.findViewById(R.id.editText_URL)).getText().toString());

        ok(dialog);
        SpeedometerGauge gauge = screen.findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer);
        // sampleIndex above 0 means at least one live sample has reached the screen, so the head
        // values and CPU and memory rates have been filled in.
        await(() -> screen.sampleIndex > 0);
        assertTrue(gauge.getSpeed() > 0);
        assertNotEquals("-", text(R.id.idSpeedTestMainActivity_Head_Speed_tvAverage));
        assertTrue(text(R.id.idSpeedTestMainActivity_Head_Speed_tvMax).endsWith(" Mbps"));
        assertNotEquals("-", text(R.id.idcpurate));
        assertNotEquals("-", text(R.id.idmemoryrate));

        await(() -> text(R.id.textView_state).startsWith(app.getString(R.string.key_testover)));
        assertTrue(text(R.id.textView_state).contains(app.getString(R.string.key_avg_speed)));
        // When the run ends, the gauge drops to 0 and start is enabled again, which lets the same
        // screen start a second run.
        assertEquals(0, gauge.getSpeed(), 0);
        assertTrue(screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled());

        screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).performClick();
        await(() -> screen.sampleIndex > 0);
        // The stop button is pressed as soon as the second run has one sample, well before its 2
        // seconds are up.
        screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest).performClick();
        await(() -> text(R.id.textView_state).equals(app.getString(R.string.key_speedtest_initiative_stop)));
        assertEquals(0, gauge.getSpeed(), 0);
    }

    @Test
    public void outsideRegion999999TheUrlIsHiddenAndBadFieldsAreRefused() throws Exception {
        BleSpeedBox.region = 510000;
        open();
        // The negative button closes the dialog the screen opened on connect, so the Paramset
        // button below opens a fresh one.
        settings().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        screen.findViewById(R.id.idSpeedTestMainActivity_action_btnParamset).performClick();
        AlertDialog dialog = settings();
        // Outside region 999999 both fields are hidden, so only the network settings can be
        // edited.
        assertEquals(View.GONE, dialog.findViewById(R.id.editText_URL).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.editText_testtime).getVisibility());
        ((RadioGroup) dialog.findViewById(R.id.netmethod)).check(R.id.radio_PPPOE);
        ((EditText) dialog.findViewById(R.id.editText_account)).setText("user");
        ((EditText) dialog.findViewById(R.id.editText_password)).setText("");
        ((EditText) dialog.findViewById(R.id.editText_threadnumber)).setText("45");
        ok(dialog);
        // 45 is clamped to 30 and a limit toast is shown, but the latest toast is still the
        // refusal, caused here by the empty PPPoE password.
        assertEquals("30", ((EditText) dialog.findViewById(R.id.editText_threadnumber)).getText().toString());
        assertTrue(ShadowToast.showedToast(app.getString(R.string.key_thread_number_less_than_30)));
        assertEquals(app.getString(R.string.key_param_err_order_send_false), ShadowToast.getTextOfLatestToast());

        Thread.sleep(1100); // a second OK within a second is ignored
        screen.findViewById(R.id.idSpeedTestMainActivity_action_btnParamset).performClick();
        dialog = settings();
        ((RadioGroup) dialog.findViewById(R.id.netmethod)).check(R.id.radio_STAICIP);
        ((EditText) dialog.findViewById(R.id.editText_static_ip)).setText("300.1.1.1");
        // Reset so that getTextOfLatestToast reports only what this OK produced.
        ShadowToast.reset();
        ok(dialog);
        assertEquals(app.getString(R.string.key_param_err_order_send_false), ShadowToast.getTextOfLatestToast());

        Thread.sleep(1100);
        screen.findViewById(R.id.idSpeedTestMainActivity_action_btnParamset).performClick();
        dialog = settings();
        ((EditText) dialog.findViewById(R.id.editText_threadnumber)).setText("");
        ShadowToast.reset();
        ok(dialog);
        assertEquals(app.getString(R.string.key_param_err_order_send_false), ShadowToast.getTextOfLatestToast());
        // The status still shows the discovery text, which means none of the three attempts
        // started a test.
        assertEquals(app.getString(R.string.key_blue_discovery_channel), text(R.id.textView_state));
    }

    @Test
    public void withTheBoxGoneTheStatusShowsTheLostLinkAndATapReconnects() throws Exception {
        open();
        settings().dismiss();
        // Taking the box out of range makes the link drop; the status then names the address and
        // the lost-link text, with the reconnect hint on a second line.
        box.setInRange(false);
        await(() -> !BaseBlueToothControlActivity.connected);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BleSpeedBox.address + " " + app.getString(R.string.key_blue_lost_connect) + "\r\n"
                + app.getString(R.string.key_blue_reConnect), text(R.id.textView_state));
        assertFalse(screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled());

        box.setInRange(true);
        // A tap on the status text starts the reconnect.
        screen.findViewById(R.id.textView_state).performClick();
        await(() -> BaseBlueToothControlActivity.connected);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.key_blue_discovery_channel), text(R.id.textView_state));
        assertTrue(screen.findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled());
        // Reconnecting opens the settings dialog again, as the first connection did.
        assertTrue(settings().isShowing());
    }
}
