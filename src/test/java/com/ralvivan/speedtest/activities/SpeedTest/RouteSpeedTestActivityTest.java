/*
 * Drives RouteSpeedTestActivity end to end against two local servers: a SpeedTestServer that the
 * serial module downloads from, and an UpdateServer that answers the app's update check. Each test
 * goes through start, usually by way of settings(), which waits for the settings dialog. It then
 * types into the dialog's fields, presses OK through ok(), and checks preferences, toasts, views
 * and later alerts. await, front and alert poll the main looper in real time, because the module
 * and the servers answer from other threads. setUp and tearDown set and restore the static
 * SerialSpeedModule fields that the tests change, and they close the port and servers each test
 * opens.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ralvivan.BananaSpeedTestManager;
import com.ralvivan.ChartSeries;
import com.ralvivan.CommManager;
import com.ralvivan.NetManager;
import com.ralvivan.PrefsHelper;
import com.ralvivan.SerialSpeedModule;
import com.ralvivan.SpeedTestServer;
import com.ralvivan.UpdateServer;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.controls.gauge.SpeedometerGauge;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The route speed-test screen over the serial module stand-in, measuring from a local server. */
@RunWith(RobolectricTestRunner.class)
public class RouteSpeedTestActivityTest {
    private SpeedTestServer server;
    private UpdateServer updates;
    private RouteSpeedTestActivity activity;

    @Before
    public void setUp() throws Exception {
        // 13107200 bytes is 12800 × 1024, which is the 12800 KB/s that the gauge test expects the
        // module to measure.
        server = new SpeedTestServer(0, 13107200);
        SerialSpeedModule.uploadUrl = server.testUrl();
    }

    @After
    public void tearDown() {
        BananaSpeedTestManager.cancelTimer();
        NetManager.getInstance().powerOff();
        NetManager.getInstance().closePort();
        server.stop();
        // Every test creates updates in start, either directly or through settings(), so it is set
        // here.
        updates.stop();
        // These are restored to the values the first test expects by default: region "999999" and
        // version "Ver2.0".
        SerialSpeedModule.uploadResult = false;
        SerialSpeedModule.pppoeAccounts = "";
        SerialSpeedModule.regionNo = "999999";
        SerialSpeedModule.ver = "2.0";
    }

    /** Starts the screen against an update server holding versionCode (the app is 3). */
    private void start(int versionCode) throws Exception {
        // The update server needs a real file to serve as its package, and deleteOnExit removes it
        // when the JVM ends.
        File apk = File.createTempFile("update", ".apk");
        apk.deleteOnExit();
        // The version name follows the code, so start(3) serves "1.0.3" and start(4) serves
        // "1.0.4".
        updates = new UpdateServer("com.ralvivan.speedtest", versionCode, "1.0." + versionCode, "fixes", apk);
        CommManager.UrlType.Apk_updata_url.setUrl(updates.updateUrl());
        PrefsHelper.putString(RuntimeEnvironment.getApplication(), "UrlKey", server.testUrl());
        activity = Robolectric.buildActivity(RouteSpeedTestActivity.class).setup().get();
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // The deadline is 20 s of wall-clock time. Background threads keep running during
        // Thread.sleep, while posted callbacks run only when the looper is idled.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked once more after each idle before the deadline is tested, so
            // a condition that becomes true on the last pass still passes.
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("no " + what, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Returns the last dialog in Robolectric's shown list that is still showing, or null when none
     * is, and treats it as the one on top.
     */
    private static Dialog front() {
        Dialog front = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                front = dialog;
            }
        }
        return front;
    }

    private static boolean isSettings(Dialog dialog) {
        // The settings dialog is the only one recognised by its thread-number field, so any dialog
        // holding that view counts.
        return dialog != null && dialog.findViewById(R.id.editText_threadnumber) != null;
    }

    /** Waits for an alert whose message holds text. */
    private static AlertDialog alert(String text) throws InterruptedException {
        // String.valueOf turns a null message into "null" rather than throwing, so dialogs that
        // are still being built just fail the check until the next pass.
        await("alert " + text, () -> front() instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) front()).getMessage()).contains(text));
        return (AlertDialog) front();
    }

    /** The settings dialog that opens once the module has initialised. */
    private AlertDialog settings() throws Exception {
        // Version 3 is not newer than the app, so no update prompt appears and the module goes
        // straight on to open the settings dialog.
        start(3);
        await("settings dialog", () -> isSettings(front()));
        return (AlertDialog) front();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    /** OK on a dialog, past the screen's repeat-click guard. */
    private void ok(AlertDialog dialog) {
        // Setting lastClickTime to 0 makes the screen's repeat-click guard see the click as long
        // after the last one.
        activity.lastClickTime = 0;
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the handlers the click posted, such as toasts and preference writes, before
        // the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Button button(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return activity.getString(id);
    }

    @Test
    public void theUpdateCheckComesFirstAndNoNewerVersionInitialisesTheModule() throws Exception {
        // Version 4 is newer, so the update prompt must come before anything else.
        start(4);
        await("update prompt", () -> front() instanceof AlertDialog
                && text(R.string.key_newversion).equals(shadowOf((AlertDialog) front()).getTitle().toString()));
        // After one real second, region is still unset, which shows that the module is not
        // initialised while the prompt is open.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("none", PrefsHelper.getString(activity, "region", "none"));

        ((AlertDialog) front()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // later: 79
        await("settings dialog", () -> isSettings(front()));
        // These values come from SerialSpeedModule's defaults, which tearDown restores.
        assertEquals("999999", PrefsHelper.getString(activity, "region", "none"));
        assertEquals("Ver2.0", PrefsHelper.getString(activity, "speetSoftVer", "none"));
        assertTrue(button(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled());
        assertFalse(button(R.id.idSpeedTestMainActivity_action_btnStopTest).isEnabled());
    }

    @Test
    public void theSettingsDialogSavesItsFieldsSetsTheNetworkAndStartsTheTest() throws Exception {
        // The module accepts "user" only with password "pw", so the "wrong" typed below must be
        // refused.
        SerialSpeedModule.pppoeAccounts = "user:pw";
        AlertDialog settings = settings();
        ((RadioGroup) settings.findViewById(R.id.netmethod)).check(R.id.radio_PPPOE);
        type(settings, R.id.editText_account, "user");
        type(settings, R.id.editText_password, "wrong");
        // 40 is above the limit and 0 is below it, so both are clamped: 40 becomes 30 and 0
        // becomes 1.
        type(settings, R.id.editText_threadnumber, "40");
        type(settings, R.id.editText_testtime, "0");
        ok(settings);

        // Out-of-range values are clamped to 1..30 and written back.
        assertEquals("30", ((EditText) settings.findViewById(R.id.editText_threadnumber)).getText().toString());
        assertEquals(30, PrefsHelper.getInt(activity, "threadnumber", 0));
        assertEquals(1, PrefsHelper.getInt(activity, "testtime", 0));
        // The PPPoE radio is stored as type 2, and the static-address test expects 3.
        assertEquals(2, PrefsHelper.getInt(activity, "whichType", 0));
        assertEquals("user", PrefsHelper.getString(activity, "Account", ""));
        assertEquals("wrong", PrefsHelper.getString(activity, "Password", ""));
        assertEquals(server.testUrl(), PrefsHelper.getString(activity, "UrlKey", ""));
        // The module got the typed account (and refused it: 115); the test still runs.
        await("network answer", () -> ShadowLog.getLogsForTag(RouteSpeedTestActivity.TAG).stream()
                .anyMatch(log -> log.msg.equals("ReportTest用户名密码错误")));
        alert(text(R.string.key_testover));
    }

    @Test
    public void aBadStaticAddressIsRefusedAndNoTestStarts() throws Exception {
        AlertDialog settings = settings();
        ((RadioGroup) settings.findViewById(R.id.netmethod)).check(R.id.radio_STAICIP);
        // Only three octets, so the address check fails.
        type(settings, R.id.editText_static_ip, "192.168.1");
        ok(settings);
        assertEquals(text(R.string.key_param_err_order_send_false), ShadowToast.getTextOfLatestToast());
        // The type and the address are saved even though the command is refused, so the save
        // happens before the check.
        assertEquals(3, PrefsHelper.getInt(activity, "whichType", 0));
        assertEquals("192.168.1", PrefsHelper.getString(activity, "staticIP", ""));
        assertTrue(button(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled());
        assertFalse(button(R.id.idSpeedTestMainActivity_action_btnStopTest).isEnabled());
    }

    @Test
    public void aClearedThreadCountIsRefusedAndNoTestStarts() throws Exception {
        AlertDialog settings = settings();
        // An empty thread count is refused outright rather than clamped to 1.
        type(settings, R.id.editText_threadnumber, "");
        ok(settings);
        assertEquals(text(R.string.key_param_err_order_send_false), ShadowToast.getTextOfLatestToast());
        assertTrue(button(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled());
    }

    @Test
    public void theGaugeAndTheChartFollowTheLiveSpeedInTheUnitChosen() throws Exception {
        AlertDialog settings = settings();
        ((RadioGroup) settings.findViewById(R.id.RadioGroup_uint_set)).check(R.id.id_KBps);
        type(settings, R.id.editText_testtime, "5");
        ok(settings);
        SpeedometerGauge gauge = activity.findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer);
        // chartSeries is a private field, so it is read through reflection.
        ChartSeries series = ReflectionHelpers.getField(activity, "chartSeries");
        // More than two chart points are needed so the last point reflects a measured speed rather
        // than the first sample.
        await("two live samples", () -> gauge.getSpeed() > 0 && series.getPoints().size() > 2);

        // The server sends 12800 KB/s; the module measured it.
        double kbps = activity.currentSpeed / 1024;
        assertTrue("speed " + kbps, kbps > 2000 && kbps < 14000);
        assertEquals(kbps, gauge.getSpeed(), 0.01);
        List<double[]> points = series.getPoints();
        assertEquals(kbps, points.get(points.size() - 1)[1], 0.01);
        assertEquals("KB/s", ((TextView) activity.findViewById(R.id.textView_meter_Uint)).getText().toString());
        // The tip reads the current-speed label followed by the value with two decimals and the
        // chosen unit, for example "12800.00 KB/s".
        assertEquals(text(R.string.key_current_speet) + String.format("%.2f KB/s", kbps),
                ((TextView) activity.findViewById(R.id.idSpeedTestMainActivity_tip_tvTip)).getText().toString());
        assertEquals("KB/s", PrefsHelper.getString(activity, "speedUintKEY", ""));
        // During the test, start is disabled and stop is enabled; the later tests check that this
        // pair flips back when a test ends or stops.
        assertFalse(button(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled());
        assertTrue(button(R.id.idSpeedTestMainActivity_action_btnStopTest).isEnabled());
    }

    @Test
    public void theResultAlertShowsTheResultTexts() throws Exception {
        AlertDialog settings = settings();
        type(settings, R.id.editText_testtime, "2");
        ok(settings);
        AlertDialog result = alert(text(R.string.key_testover));

        // Multiplying bytes per second by 8 and dividing by 1048576 gives Mbps. The server's
        // 13107200 B/s works out to exactly 100 Mbps, which is why the peak must stay under 110.
        double avg = activity.avgSpeed * 8 / 1048576;
        double max = activity.maxSpeed * 8 / 1048576;
        assertTrue("avg " + avg, avg > 15 && avg <= max && max < 110);
        assertEquals(text(R.string.key_testover) + "\r\n" + text(R.string.key_avg_speed) + String.format("%.2f Mbps", avg)
                + "\r\n" + text(R.string.key_max_speed) + String.format("%.2f Mbps", max),
                shadowOf(result).getMessage().toString());
        assertEquals(String.format("%.2f Mbps", avg),
                ((TextView) activity.findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvAverage)).getText().toString());
        SpeedometerGauge gauge = activity.findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer);
        // The gauge drops back to 0 when the test ends.
        assertEquals(0, gauge.getSpeed(), 0);
        assertTrue(button(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled());
        ok(result);
        assertFalse(result.isShowing());
    }

    @Test
    public void aResultWaitingForUploadIsUploadedAsTheModuleAnswers() throws Exception {
        // With uploadResult set, the module reports a result waiting to be uploaded, and the end
        // alert offers an upload button instead of a plain OK.
        SerialSpeedModule.uploadResult = true;
        AlertDialog settings = settings();
        type(settings, R.id.editText_testtime, "2");
        ok(settings);
        AlertDialog offer = alert("测速结束\r\n" + text(R.string.key_avg_speed));
        assertEquals("上传", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        String message = shadowOf(offer).getMessage().toString();

        // The module can't reach its upload server: 61 offers the upload again.
        SerialSpeedModule.uploadUrl = "http://127.0.0.1:1/result";
        ok(offer);
        await("upload failure", () -> text(R.string.key_upload_fail_reupload).equals(ShadowToast.getTextOfLatestToast()));
        AlertDialog again = alert(message);
        // The retry arrives as a new dialog with the same message, not as the first dialog shown
        // again.
        assertTrue(again != offer);

        SerialSpeedModule.uploadUrl = server.testUrl();
        ok(again);
        await("upload success", () -> text(R.string.key_upload_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void stopStopsTheTest() throws Exception {
        AlertDialog settings = settings();
        // A 30-second test is still running when stop is pressed.
        type(settings, R.id.editText_testtime, "30");
        ok(settings);
        SpeedometerGauge gauge = activity.findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer);
        await("live speed", () -> gauge.getSpeed() > 0);
        // Reset because the OK on the settings dialog counts as the last click.
        activity.lastClickTime = 0;
        button(R.id.idSpeedTestMainActivity_action_btnStopTest).performClick();
        alert(text(R.string.key_speedtest_initiative_stop));
        assertEquals(0, gauge.getSpeed(), 0);
        assertTrue(button(R.id.idSpeedTestMainActivity_action_btnStartTest).isEnabled());
        assertFalse(button(R.id.idSpeedTestMainActivity_action_btnStopTest).isEnabled());
    }

    @Test
    public void aboutShowsRegionModuleVersionAndAppVersion() throws Exception {
        // Set before the module initialises, so the about dialog shows these values instead of the
        // defaults.
        SerialSpeedModule.regionNo = "440000";
        SerialSpeedModule.ver = "3.1";
        // Cancelling the settings dialog leaves the about dialog as the front one after the menu
        // click.
        settings().cancel();
        shadowOf(activity).clickMenuItem(R.id.action_about);
        Dialog about = front();
        assertEquals("440000", ((TextView) about.findViewById(R.id.textView_regionNo)).getText().toString());
        assertEquals("Ver3.1", ((TextView) about.findViewById(R.id.textView_speettestVer)).getText().toString());
        assertEquals("1.0.3", ((TextView) about.findViewById(R.id.idversionname)).getText().toString());
    }

    @Test
    public void twoBacksOpenTheExitDialogWhichShutsTheModuleDown() throws Exception {
        settings().cancel();
        activity.onBackPressed();
        // The first back press only shows a toast and opens no dialog.
        assertEquals(text(R.string.key_double_click_exit_test), ShadowToast.getTextOfLatestToast());
        assertFalse(front() instanceof AlertDialog);
        activity.onBackPressed();
        AlertDialog exit = alert(text(R.string.key_areyousure_exit));
        ok(exit);
        // isFinishing turns true once the exit path has run.
        await("power off", activity::isFinishing);
        // write returns false once closePort has run, which confirms the exit dialog closed the
        // port as well as finishing the screen.
        assertFalse("port still open", NetManager.getInstance().write(new byte[0]));
    }
}
