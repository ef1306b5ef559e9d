/*
 * Opens each region's settings dialog through PopSetDialog.show, where the region code stored in
 * preferences chooses the dialog class, then fills its fields and presses a button. A Recorder
 * stands in as the static BaseSpeedTestManager.currentManager, so the test can see which network
 * setting the dialog applied or make that step throw. The listener keeps the JSON the dialog hands
 * on. The checks look at preferences saved, the recorded setting, that JSON, and the latest toast.
 */
package com.ralvivan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.io.IOException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** PopSetDialog.show opens the region's settings dialog; each validates, saves and hands on. */
@RunWith(RobolectricTestRunner.class)
public class SettingsDialogsTest {
	private Activity activity;
	/**
	 * Stays null unless a dialog hands on its JSON, so assertNull proves that nothing went
	 * further.
	 */
	private JSONObject heard;
	private final PopSetDialog.JsonListener listener = new PopSetDialog.JsonListener() {
		@Override
		public void onResult(JSONObject json) {
			heard = json;
		}
	};
	private final Recorder manager = new Recorder();

	/** Stands for the module's manager: keeps the network setting it was handed, or fails. */
	static class Recorder extends BaseSpeedTestManager {
		/**
		 * Left null until a setNetconfig call succeeds.
		 */
		SpeedTestOpenApi.Netconfigurate netconfig;
		Exception failure;

		@Override
		public boolean setUICallback(SpeedTestOpenApi.UICallback uiCallback) {
			return true;
		}

		@Override
		public boolean setNetconfig(SpeedTestOpenApi.Netconfigurate netconfig) throws Exception {
			// Throwing before the assignment keeps netconfig unchanged when the set fails.
			if (failure != null) {
				throw failure;
			}
			this.netconfig = netconfig;
			return true;
		}

		@Override
		public boolean startSpeedTest(SpeedTestOpenApi.NetSpeedTestConfigBean config) {
			return true;
		}

		@Override
		public boolean startRawTest() {
			return true;
		}

		@Override
		public boolean stopProcess(SpeedTestOpenApi.ProcessEnum type) {
			return true;
		}
	}

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Runs before every test, so the preference helper starts each one from the same state.
		PrefsHelper.init();
		BaseSpeedTestManager.currentManager = manager;
	}

	@After
	public void tearDown() {
		// The manager is static; clearing it keeps this Recorder from reaching other test classes.
		BaseSpeedTestManager.currentManager = null;
	}

	private PopSetDialog open(String region) {
		// show reads this region code to decide which dialog to build; instance is the one built
		// last.
		PrefsHelper.putString(activity, "region", region);
		PopSetDialog.show(activity, 0, listener);
		return PopSetDialog.instance;
	}

	private void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// The button's work reaches the main looper, so toasts and the listener call only appear
		// after idling it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void defaultRegionClampsSavesSetsNetworkAndHandsOnTheTestJson() throws Exception {
		NetSettingDialog d = (NetSettingDialog) open("999999");
		assertEquals(View.VISIBLE, d.urlInput.getVisibility());
		assertEquals(View.GONE, d.gongDanAccountInput.getVisibility());
		// 45 threads is over the limit and 0 seconds is under it. The neutral button clamps both,
		// writes 30 back into the field, saves 30 and 1, and toasts the test-time warning.
		d.threadNumberInput.setText("45");
		d.testTimeInput.setText("0");
		d.urlInput.setText("http://127.0.0.1:18080/speedtest.bin");
		click(NetSettingDialog.dialog, DialogInterface.BUTTON_NEUTRAL);

		assertEquals("30", d.threadNumberInput.getText().toString());
		assertEquals(activity.getString(R.string.key_test_time_more_than_1), toast());
		assertEquals(30, PrefsHelper.getInt(activity, "threadnumber", 0));
		assertEquals(1, PrefsHelper.getInt(activity, "testtime", 0));
		// With no connection type chosen, the dialog applies a DHCP setting.
		assertTrue(manager.netconfig instanceof DhcpNetConfig);
		// clicktype 0 marks the neutral button, and JSONObject.toString escapes each slash of the
		// url as \/.
		assertEquals("{\"clicktype\":0,\"unit\":\"Mbps\",\"threadNumber\":30,\"testTime\":1,"
				+ "\"url\":\"http:\\/\\/127.0.0.1:18080\\/speedtest.bin\",\"accounts\":\"00000000000\"}",
				heard.toString());
	}

	@Test
	public void numbersPastAnIntAreClampedTo30() throws Exception {
		NetSettingDialog d = (NetSettingDialog) open("999999");
		// 99999999999 is larger than Integer.MAX_VALUE (2147483647), yet both values still end at
		// 30.
		d.threadNumberInput.setText("99999999999");
		d.testTimeInput.setText("99999999999");
		click(NetSettingDialog.dialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(30, heard.getInt("threadNumber"));
		assertEquals(30, heard.getInt("testTime"));
		// Only the latest toast is kept, and it is the one about test time.
		assertEquals(activity.getString(R.string.key_test_time_less_than_30), toast());
	}

	@Test
	public void aNetworkSetThatFailsStartsNoTest() {
		// Set before any dialog opens, so every setNetconfig in this test throws. Each of the
		// three dialogs must then toast and hand on nothing.
		manager.failure = new IOException("the module took no setting");
		open("999999");
		click(NetSettingDialog.dialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(activity.getString(R.string.key_param_err_order_send_false), toast());
		assertNull(heard);

		open("330000");
		click(NetConfigDialog.dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.key_param_err_order_send_false), toast());
		assertNull(heard);

		open("310000");
		PrefsHelper.init(); // the click guard forgets the OK above
		click(PopSetDialogFactory.dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.key_param_err_order_send_false), toast());
		assertNull(heard);
	}

	@Test
	public void emptyUrlAndBadStaticIpAreRefused() {
		NetSettingDialog d = (NetSettingDialog) open("999999");
		d.urlInput.setText("");
		// The positive button refuses an empty url with its own toast.
		click(NetSettingDialog.dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.key_UrlCanntEmety), toast());

		d.urlInput.setText("http://127.0.0.1/");
		d.connectionTypeGroup.check(R.id.radio_STAICIP);
		// 300 is beyond 255 in the last octet. The refusal comes before setNetconfig, because
		// netconfig stays null although no failure is set.
		d.staticIpInput.setText("192.168.1.300");
		// A second OK within one test is only acted on after the click guard is reset.
		PrefsHelper.init();
		click(NetSettingDialog.dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.key_param_err_order_send_false), toast());
		assertNull(heard);
		assertNull(manager.netconfig);
	}

	@Test
	public void regionsShowTheirOwnFields() throws Exception {
		NetSettingDialog sichuan = (NetSettingDialog) open("510000");
		// Sichuan hides the url field but keeps the thread count, and it relabels the account
		// field with the work-order label string.
		assertEquals(View.GONE, sichuan.urlInput.getVisibility());
		assertEquals(View.VISIBLE, sichuan.threadNumberInput.getVisibility());
		assertEquals(activity.getString(R.string.key_sheetnumer), sichuan.gongDanAccountLabel.getText().toString());

		NetSettingDialog guangdong = (NetSettingDialog) open("440000");
		assertEquals(View.GONE, guangdong.threadNumberInput.getVisibility());
		assertEquals(View.GONE, guangdong.gongDanAccountInput.getVisibility());

		NetSettingDialog tianjin = (NetSettingDialog) open("120000");
		assertEquals(View.GONE, tianjin.urlInput.getVisibility());
		assertEquals(View.VISIBLE, tianjin.gongDanPasswordInput.getVisibility());
		tianjin.gongDanAccountInput.setText("gd01");
		// Tianjin's positive button hands on clicktype 1 with account, password and dial type
		// instead of test settings.
		click(NetSettingDialog.dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("{\"clicktype\":1,\"name\":\"gd01\",\"password\":\"YOUR_PASSWORD\",\"diatype\":0}",
				heard.toString());
	}

	@Test
	public void shanghaiDialogSendsTheUrlIndexTypedIn() throws Exception {
		PopSetDialogFactory d = (PopSetDialogFactory) open("310000");
		d.netMethodGroup.check(R.id.radio_PPPOE);
		d.accountEdit.setText("user01");
		d.passwordEdit.setText("pw01");
		// The typed index 3 is saved under "urlindex" and also sent in the JSON; choosing id_down
		// gives method 1.
		d.urlIndexEdit.setText("3");
		d.methodGroup.check(R.id.id_down);
		click(PopSetDialogFactory.dialog, DialogInterface.BUTTON_POSITIVE);

		assertEquals(3, PrefsHelper.getInt(activity, "urlindex", 0));
		// The PPPoE account reaches the manager as the username of a PppoeConfig.
		assertEquals("user01", ((PppoeConfig) manager.netconfig).username);
		assertEquals("{\"unit\":\"Mbps\",\"urlindex\":3,\"method\":1,\"worktype\":0,\"name\":\"\",\"pwd\":\"\","
				+ "\"userid\":\"\",\"worksheetnum\":\"\"}", heard.toString());
	}

	@Test
	public void shanghaiDialogRefusesAnEmptyPppoeAccount() {
		PopSetDialogFactory d = (PopSetDialogFactory) open("310000");
		d.netMethodGroup.check(R.id.radio_PPPOE);
		// With PPPoE chosen, an empty account is refused with the same toast as a failed set.
		d.accountEdit.setText("");
		click(PopSetDialogFactory.dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.key_param_err_order_send_false), toast());
		assertNull(heard);
	}

	@Test
	public void zhejiangDialogSetsStaticIpAndSendsItsTestParam() throws Exception {
		NetConfigDialog d = (NetConfigDialog) open("330000");
		d.netMethodGroup.check(R.id.radio_STAICIP);
		// Only the address is typed; the dialog fills in the gateway itself and saves the address
		// under "staticIP".
		d.staticIpEdit.setText("10.0.0.5");
		click(NetConfigDialog.dialog, DialogInterface.BUTTON_POSITIVE);

		StaticIpConfig config = (StaticIpConfig) manager.netconfig;
		assertEquals("10.0.0.5", config.ip);
		assertEquals("192.168.200.254", config.gateway);
		assertEquals("10.0.0.5", PrefsHelper.getString(activity, "staticIP", ""));
		// zjparam is the text of the test-parameter field as it stands, which starts with
		// "./SpeedTest " unless edited.
		assertEquals(d.testParamEdit.getText().toString(), heard.getString("zjparam"));
		assertTrue(heard.getString("zjparam").startsWith("./SpeedTest "));
	}

	@Test
	public void sleepDialogHandsBackClicktype2AndTheTimePicked() throws Exception {
		// Built directly rather than through PopSetDialog.show, so no region is involved.
		PopSleepSetDialog d = new PopSleepSetDialog(activity, listener);
		d.timeSpinner.setSelection(2);
		// Idling lets the spinner selection take effect before the click. Position 2 gives
		// sleeptime "45", sent as a string.
		shadowOf(Looper.getMainLooper()).idle();
		click(PopSleepSetDialog.dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("{\"clicktype\":2,\"sleeptime\":\"45\"}", heard.toString());
	}
}
