/*
 * Runs the AP box speed-test screen against an ApSpeedBox on loopback and a local SpeedTestServer
 * limited to LINE_RATE. It covers a one-click download-then-upload test, stopping, setting the
 * sleep time, upgrading the box, the About dialog, the 310000 region's dialog, the lifetime of the
 * screen-off receiver, the Wi-Fi error alerts, and the exit when the model check fails. setUp
 * clears the static dialog references so waitFor sees only dialogs this test opened. tearDown
 * first joins the screen's model-check thread and then resets the shared manager and box state.
 * Each test sets the device model through ShadowBuild before the screen is built, because the
 * screen checks the model after it starts.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralvivan.ApSpeedBox;
import com.ralvivan.BananaSpeedTestManager;
import com.ralvivan.NetSettingDialog;
import com.ralvivan.PopSetDialogFactory;
import com.ralvivan.PopSleepSetDialog;
import com.ralvivan.PrefsHelper;
import com.ralvivan.SpeedTestServer;
import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The AP box screen on its Wi-Fi box (the ApSpeedBox stand-in on loopback) and the local test
 * server. Each test but one reports the vendor's PDA model, as the screen demands.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxAPSpeedTestActivityTest {
	/**
	 * 4 * 1024 * 1024 = 4194304 bytes per second; times 8 and divided by 1048576 this gives the 32
	 * Mbps ceiling used in the one-click test.
	 */
	private static final long LINE_RATE = 4 * 1024 * 1024; // bytes per second: 32 Mbps
	private final Application app = RuntimeEnvironment.getApplication();
	private SpeedTestServer server;
	private ApSpeedBox box;
	private ActivityController<BoxAPSpeedTestActivity> controller;
	private BoxAPSpeedTestActivity activity;

	@Before
	public void setUp() throws Exception {
		PrefsHelper.init();
		// These dialogs are held in static fields; clearing them keeps showing() from matching a
		// dialog left over from an earlier test.
		NetSettingDialog.dialog = null;
		PopSetDialogFactory.dialog = null;
		PopSleepSetDialog.dialog = null;
		server = new SpeedTestServer(0, LINE_RATE);
		PrefsHelper.putString(app, "UrlKey", server.testUrl());
		PrefsHelper.putInt(app, "testtime", 2);
		PrefsHelper.putInt(app, "threadnumber", 2);
		// The box is told to measure against the same local server.
		ApSpeedBox.testUrl = server.testUrl();
	}

	@After
	public void tearDown() throws Exception {
		// Joining the model-check thread first keeps it from running, or exiting, during the next
		// test.
		letTheModelCheckRun();
		BananaSpeedTestManager.cancelTimer();
		// Stops the timer and resets the region code so teardown does not wait on the info query.
		BananaSpeedTestManager.regionCode = -1; // closes the link without the info query's wait
		// The speed module is destroyed only when this test launched a screen.
		if (controller != null) {
			SpeedTestOpenApi.destroySpeedModule();
		}
		// Only some tests switch the box on.
		if (box != null) {
			box.switchOff();
		}
		server.stop();
		// Restores the box values that the region, upgrade and sleep tests change.
		ApSpeedBox.regionNo = "999999";
		ApSpeedBox.ver = "2.0";
		ApSpeedBox.sleepMinutes = 0;
	}

	private void launch(String model) {
		// A null model keeps Robolectric's default, which the exit test needs.
		if (model != null) {
			ShadowBuild.setModel(model);
		}
		controller = Robolectric.buildActivity(BoxAPSpeedTestActivity.class).setup();
		activity = controller.get();
	}

	/** The model check runs on a thread of the screen's 1.3 s after the start: here, not in a later test. */
	private static void letTheModelCheckRun() throws InterruptedException {
		// Selects threads whose class is declared inside the screen class, i.e. its own Thread
		// subclasses, and waits for each to end; idling afterwards runs whatever they posted.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getEnclosingClass() == BoxAPSpeedTestActivity.class) {
				thread.join();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The box announced itself and the region's settings dialog opened. */
	private void launchWithTheBox() throws Exception {
		box = ApSpeedBox.switchOn(app);
		launch("ST327");
		waitFor(() -> showing(NetSettingDialog.dialog));
	}

	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Allows 20 s of real time, since the box, server and test all run on real threads.
		long end = System.currentTimeMillis() + 20000;
		// Idling once before the first check counts work that was already posted.
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static boolean showing(Dialog dialog) {
		return dialog != null && dialog.isShowing();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private boolean shows(int id, int string) {
		return text(id).equals(activity.getString(string));
	}

	private static boolean alertTitled(String title) {
		// Searches every shown dialog, not just the latest, for a showing AlertDialog with exactly
		// this title; String.valueOf turns a null title into the text null rather than throwing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
				return true;
			}
		}
		return false;
	}

	private static String latestMessage() {
		// String.valueOf turns a null message into the text null, so the assertions fail with a
		// readable message.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void oneClickTestMeasuresDownloadThenUploadFromTheLocalServer() throws Exception {
		box = ApSpeedBox.switchOn(app);
		launch("PDA");
		// The status line starts with the connect prefix and names the box's network.
		assertTrue(text(R.id.textView1), text(R.id.textView1).startsWith("连接盒子:") && text(R.id.textView1).contains("SenterAP"));
		waitFor(() -> showing(NetSettingDialog.dialog));

		// The neutral button starts the one-click test without changing settings.
		NetSettingDialog.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> shows(R.id.textView2, R.string.key_downLoadTesting));
		// Download runs before upload, so by the time upload is testing, download must already
		// read as finished.
		waitFor(() -> shows(R.id.textView3, R.string.key_upLoadTesting));
		assertTrue(shows(R.id.textView2, R.string.key_downLoadTestOver));
		waitFor(() -> shows(R.id.textView3, R.string.key_upLoadTestOver));

		assertTrue(latestMessage(), latestMessage().startsWith(activity.getString(R.string.key_testover)));
		String left = text(R.id.textViewSX);
		assertTrue(left, left.startsWith(activity.getString(R.string.key_avg_speed)));
		double mbps = Double.parseDouble(left.replaceAll("[^0-9.]", ""));
		// Must lie above 8 Mbps and at most 32 * 1.05 = 33.6 Mbps, since the server caps the line
		// rate and 5% slack covers measurement granularity.
		assertTrue(left, mbps > 8 && mbps <= LINE_RATE * 8.0 / 1048576 * 1.05);
		assertTrue(text(R.id.textViewXX).startsWith(activity.getString(R.string.key_max_speed)));
	}

	@Test
	public void stopStopsTheTest() throws Exception {
		// Ten seconds keeps the test running long enough to be stopped.
		PrefsHelper.putInt(app, "testtime", 10);
		launchWithTheBox();
		NetSettingDialog.dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// The current-speed prompt shows that measurement has begun.
		waitFor(() -> shows(R.id.textViewPrompt, R.string.key_current_speet));

		activity.findViewById(R.id.stopTestButton).performClick();
		waitFor(() -> shows(R.id.textView2, R.string.key_speedtest_initiative_stop));
		assertTrue(activity.findViewById(R.id.startTestButton).isEnabled());
		// step3 is not shown after a stop.
		assertFalse(activity.findViewById(R.id.step3).getVisibility() == View.VISIBLE);
	}

	@Test
	public void sleepTimeFromTheMenuReachesTheBox() throws Exception {
		launchWithTheBox();
		NetSettingDialog.dialog.dismiss();

		shadowOf(activity).clickMenuItem(R.id.action_set);
		// The dialog's default choice, sent unchanged, reaches the box as 15 minutes.
		PopSleepSetDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "睡眠时间设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(15, ApSpeedBox.sleepMinutes);
	}

	@Test
	public void upgradeButtonUpgradesTheBoxAndShowsTheRestartDialog() throws Exception {
		launchWithTheBox();
		// In the default region's dialog the positive button upgrades the box; in the 310000
		// dialog below it starts a test instead.
		NetSettingDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "升级成功".equals(text(R.id.textViewSpeed)));

		assertEquals("升级成功,盒子自动重启,请重新连接", latestMessage());
		assertEquals("正在升级", text(R.id.textView2));
		// The box's version moves from 2.0 to 2.1.
		assertEquals("2.1", ApSpeedBox.ver);
	}

	@Test
	public void aboutShowsRegionVersionAndMac() throws Exception {
		launchWithTheBox();
		shadowOf(activity).clickMenuItem(R.id.action_about);

		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		// The default region 999999 and version 2.0 come from the values that tearDown restores.
		assertEquals("999999", ((TextView) about.findViewById(R.id.textView_regionNo)).getText().toString());
		assertEquals("Ver2.0", ((TextView) about.findViewById(R.id.textView_speettestVer)).getText().toString());
		assertEquals(ApSpeedBox.mac, ((TextView) about.findViewById(R.id.id_SpeedMoudleMac)).getText().toString());
		assertEquals("1.0.3", ((TextView) about.findViewById(R.id.idversionname)).getText().toString());
	}

	/** The 310000 dialog sends no clicktype: its OK sets the network and starts a test. */
	@Test
	public void shanghaiDialogsOkStartsATestNotAnUpgrade() throws Exception {
		// The region is set before the box is switched on, so the box reports 310000 and the
		// screen opens that region's dialog.
		ApSpeedBox.regionNo = "310000";
		box = ApSpeedBox.switchOn(app);
		launch("ST307");
		waitFor(() -> showing(PopSetDialogFactory.dialog));

		PopSetDialogFactory.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shows(R.id.textView2, R.string.key_downLoadTesting));
		// The version is unchanged, showing that no upgrade ran.
		assertEquals("2.0", ApSpeedBox.ver);
	}

	/** Registered at the start, the screen-off receiver goes with the screen. */
	@Test
	public void screenReceiverIsRegisteredUntilTheScreenCloses() throws Exception {
		launch("PDA");
		Intent screenOff = new Intent(Intent.ACTION_SCREEN_OFF);
		// The receiver is registered once the screen has started.
		assertFalse(shadowOf(app).getReceiversForIntent(screenOff).isEmpty());

		// Destroying the screen unregisters it.
		controller.pause().stop().destroy();
		assertTrue(shadowOf(app).getReceiversForIntent(screenOff).isEmpty());
	}

	@Test
	public void withoutWifiOrOnAForeignNetworkTheScreenSaysSo() throws Exception {
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off, the screen shows the no-network alert.
		wifi.setWifiEnabled(false);
		launch("PDA");
		assertTrue(alertTitled("没有可用的网络"));

		wifi.setWifiEnabled(true);
		// Connecting to a network whose SSID is not the box's brings up the Wi-Fi error alert on
		// the second launch.
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("HomeNet");
		shadowOf(wifi).setConnectionInfo(info);
		launch("PDA");
		assertTrue(alertTitled("wifi连接错误"));
	}

	@Test
	public void withoutAPdaModelTheScreenExits() throws Exception {
		// An array lets the anonymous class record the status; -1 means exit was never called.
		int[] exit = {-1};
		// Permits every permission check but turns System.exit into a SecurityException that
		// records the status, so the JVM keeps running.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			launch(null);
			// If exit is reached on the model-check thread, the exception only ends that thread;
			// if it is reached in a task run by idle, it lands in the catch below. Either way,
			// exit records the status.
			letTheModelCheckRun();
		} catch (SecurityException e) {
			assertEquals("System.exit(0)", e.getMessage());
		} finally {
			// Removed in finally so later tests run without it.
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		// The toast is shown before the exit is requested.
		assertEquals("请在蓝河PDA上运行", ShadowToast.getTextOfLatestToast());
	}
}
