/*
 * Exercises the multi-function hub screen under Robolectric. It covers the speed-test button's
 * guard against repeated taps, the ONU button's dependence on the language, the About dialog and
 * the code screen opened from its MAC, the update check against a local UpdateServer, and the
 * double-back exit. Each test gets its own activity, built and set up in the field initializers,
 * and any server started by serve is stopped after the test. The update check and download run on
 * other threads, so those tests pump the main looper in loops with real sleeps rather than with a
 * single idle call.
 */
package com.ralvivan.speedtest.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvivan.CommManager;
import com.ralvivan.PrefsHelper;
import com.ralvivan.UpdateServer;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.SpeedTest.BlueBallSpeedTestActivity;
import com.ralvivan.speedtest.activities.onu.OnuSettingActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MultipleFunctionSelectActivityTest {
    /**
     * A field initializer, so JUnit's new instance per test gives every test a freshly created,
     * started and resumed screen; the controller is kept to pause and resume it.
     */
    private final ActivityController<MultipleFunctionSelectActivity> screen =
            Robolectric.buildActivity(MultipleFunctionSelectActivity.class).setup();
    private final MultipleFunctionSelectActivity hub = screen.get();
    private UpdateServer server;

    @After
    public void stopServer() {
        // Only the update tests start a server; the others leave this null.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void speedTestOpensBlueBallOnceHoweverOftenTapped() {
        // Three taps must start only one activity, which is why the second lookup of a started
        // activity returns null.
        for (int i = 0; i < 3; i++) {
            hub.findViewById(R.id.button_speettest).performClick();
        }
        assertEquals(BlueBallSpeedTestActivity.class.getName(), shadowOf(hub)
                .getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(shadowOf(hub).getNextStartedActivityForResult());

        // The next tap must start the speed test again, with request code 3.
        screen.pause().resume(); // back from the speed test: the button works again
        hub.findViewById(R.id.button_speettest).performClick();
        assertEquals(3, shadowOf(hub).getNextStartedActivityForResult().requestCode);
    }

    @Test
    @Config(qualifiers = "zh")
    public void onuOpensTheOnuScreenInChinese() {
        assertEquals(View.VISIBLE, hub.findViewById(R.id.button_ONU).getVisibility());
        hub.findViewById(R.id.button_ONU).performClick();
        assertEquals(OnuSettingActivity.class.getName(),
                shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void onuIsHiddenOutsideChinese() {
        assertEquals(View.INVISIBLE, hub.findViewById(R.id.button_ONU).getVisibility());
    }

    @Test
    public void aboutShowsVersionRegionModuleAndMacWhichOpensItsCode() {
        PrefsHelper.putString(hub, "region", "310000");
        PrefsHelper.putString(hub, "speetSoftVer", "V2.1");
        PrefsHelper.putString(hub, "speedmoduleMac", "00:1A:2B:3C:4D:5E");
        shadowOf(hub).clickMenuItem(R.id.action_about);
        Dialog about = ShadowDialog.getLatestDialog();
        // App version name, then region, module software version and MAC; the last three come from
        // the prefs stored above.
        assertEquals("1.0.3 310000 V2.1 00:1A:2B:3C:4D:5E", text(about, R.id.idversionname) + " "
                + text(about, R.id.textView_regionNo) + " " + text(about, R.id.textView_speettestVer)
                + " " + text(about, R.id.id_SpeedMoudleMac));

        // Tapping the MAC opens TwoCodeActivity with the MAC in the extra mac and dismisses the
        // dialog.
        about.findViewById(R.id.id_SpeedMoudleMac).performClick();
        Intent code = shadowOf(hub).getNextStartedActivity();
        assertEquals(TwoCodeActivity.class.getName(), code.getComponent().getClassName());
        assertEquals("00:1A:2B:3C:4D:5E", code.getStringExtra("mac"));
        assertFalse(about.isShowing());
    }

    @Test
    public void aMacWithChineseIsRefusedWithTheToast() {
        // A MAC value containing Chinese characters must be refused with a toast, and no activity
        // is started.
        PrefsHelper.putString(hub, "speedmoduleMac", "模块MAC");
        shadowOf(hub).clickMenuItem(R.id.action_about);
        ShadowDialog.getLatestDialog().findViewById(R.id.id_SpeedMoudleMac).performClick();
        assertEquals("生成条形码的时刻不能是中文", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void updateFindsANewerVersionPromptsDownloadsAndInstalls() throws Exception {
        // Version code 4 is newer than the app's, while the other update test serves 3, which is
        // not.
        serve(4);
        shadowOf(hub).clickMenuItem(R.id.action_update);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertEquals("Checking for updates…", shadowOf((ProgressDialog) progress).getMessage());
        // The check runs off the main thread; await pumps the looper until some other dialog
        // replaces the progress dialog as the latest, and that dialog is the prompt carrying the
        // server's release notes.
        AlertDialog prompt = (AlertDialog) await(() -> ShadowDialog.getLatestDialog() != progress);
        assertEquals("1.0.4 fixes", shadowOf(prompt).getMessage());

        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        List<String> shown = new ArrayList<>();
        // Runs main-looper tasks one at a time, sleeping 5 ms whenever the looper is idle so the
        // download thread can post more, for at most 2000 passes or until the screen finishes.
        // Running single tasks, not idle(), lets each progress message be recorded before the next
        // one replaces it.
        for (int i = 0; i < 2000 && !hub.isFinishing(); i++) {
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
                continue;
            }
            shadowOf(Looper.getMainLooper()).runOneTask();
            Dialog latest = ShadowDialog.getLatestDialog();
            if (latest instanceof ProgressDialog) {
                shown.add(shadowOf((ProgressDialog) latest).getMessage().toString());
            }
        }
        // More than two samples show that intermediate progress was reported, from 1% up to 100%.
        assertTrue(shown.size() > 2);
        assertEquals("Downloading\r\nProgress: 1%\r\nPlease wait…", shown.get(0));
        assertEquals("Downloading\r\nProgress: 100%\r\nPlease wait…", shown.get(shown.size() - 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(hub.isFinishing());
        // After the download, the install view intent is started through the application, not the
        // finishing activity.
        Intent install = shadowOf(hub.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The APK is saved as Bigspeedtest.apk at the top of external storage.
        assertEquals("file://" + Environment.getExternalStorageDirectory() + "/Bigspeedtest.apk",
                install.getDataString());
    }

    @Test
    public void withNoNewerVersionOrNoServerTheProgressClosesAndTheScreenStays() throws Exception {
        // In round 0 the server offers version 3, which is not newer; in round 1 the server is
        // stopped, so the request fails. In both cases the progress dialog must close and the
        // screen must stay open.
        serve(3);
        for (int round = 0; round < 2; round++) {
            shadowOf(hub).clickMenuItem(R.id.action_update);
            Dialog progress = ShadowDialog.getLatestDialog();
            await(() -> !progress.isShowing());
            assertFalse(hub.isFinishing());
            server.stop();
        }
    }

    @Test
    public void twoBacksWithinOneAndAHalfSecondsOpenTheExitDialog() throws Exception {
        hub.onBackPressed();
        // Sleeping 1.6 s ages the first press past the 1.5 s window, so the second press only
        // shows the toast and the third press opens the dialog. Idling in virtual time would not
        // age it, because the screen compares wall-clock times.
        Thread.sleep(1600); // the screen reads the wall clock
        hub.onBackPressed();
        assertEquals("Press Back again to exit", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        hub.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Exit the speed test?", shadowOf(exit).getMessage());
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(hub.isFinishing());
    }

    private void serve(int versionCode) throws Exception {
        // A 40000-byte temp file is served as the APK; its size lets the download report several
        // progress steps.
        File apk = File.createTempFile("hub", ".apk");
        apk.deleteOnExit();
        Files.write(apk.toPath(), new byte[40000]);
        // The version name is 1.0. plus the code, e.g. 1.0.4 for serve(4); the notes string is
        // what the prompt shows.
        server = new UpdateServer(hub.getPackageName(), versionCode, "1.0." + versionCode,
                "1.0.4 fixes", apk);
        // Points the app's update URL at the local server.
        CommManager.UrlType.Apk_updata_url.setUrl(server.updateUrl());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Idles the main looper until the condition holds; returns the latest dialog. */
    private static Dialog await(BooleanSupplier done) throws Exception {
        // Up to 500 rounds of 10 ms virtual idle plus 10 ms real sleep, about 5 s in total, before
        // the final assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
        return ShadowDialog.getLatestDialog();
    }
}
