/*
 * Drives the Bluetooth function-select screen under Robolectric against a BleSpeedBox switched on
 * before each test. It covers three flows: a first start with Bluetooth off that goes through
 * DeviceScanActivity, the enable request and the device pick to a connection; the rematch button,
 * which drops the link and opens a new scan; and the About dialog followed by the exit dialog.
 * BaseBlueToothControlActivity.connected is a static flag shared by all tests, so setUp resets it
 * before each one. After each step that posts callbacks, the test idles the main looper for one
 * second of virtual time.
 */
package com.ralvivan.speedtest.activities.BlueTooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvivan.BleSpeedBox;
import com.ralvivan.PrefsHelper;
import com.ralvivan.speedtest.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FunctionSelectActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Each test sets this shadowed adapter's enabled state before it builds a screen. With
     * Bluetooth off, the scan screen first asks to turn it on.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private BleSpeedBox box;

    @Before
    public void setUp() {
        // The flag is static, so a value left by an earlier test would let the connected
        // assertions pass or fail for the wrong reason.
        BaseBlueToothControlActivity.connected = false;
        // The box's static name and address are what the scan list, the prefs and the status texts
        // are compared against.
        box = BleSpeedBox.switchOn(app);
    }

    private static void idle() {
        // Runs every main-looper task posted or delayed up to one second ahead of the virtual
        // clock; the connect and discovery steps rely on it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The status line's texts, in the order the screen showed them. */
    private static List<String> watch(TextView view) {
        List<String> texts = new ArrayList<>();
        // afterTextChanged records each text as it is set, so states that are quickly replaced are
        // still in the list in order.
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            public void onTextChanged(CharSequence s, int start, int before, int count) { }
            public void afterTextChanged(Editable s) { texts.add(s.toString()); }
        });
        return texts;
    }

    private FunctionSelectActivity connectedScreen() {
        // With an address saved under deviceaddress, the screen connects on start; the assertion
        // after idling confirms the link is up.
        PrefsHelper.putString(app, "deviceaddress", BleSpeedBox.address);
        FunctionSelectActivity screen = Robolectric.buildActivity(FunctionSelectActivity.class).setup().get();
        idle();
        assertTrue(BaseBlueToothControlActivity.connected);
        return screen;
    }

    @Test
    public void firstStartScansPicksTheBoxAndConnects() {
        // Bluetooth is off at start, so the scan screen must request enabling before it can list
        // anything.
        shadowOf(adapter).setEnabled(false);
        FunctionSelectActivity screen = Robolectric.buildActivity(FunctionSelectActivity.class).setup().get();
        List<String> states = watch(screen.stateText);
        // With no saved address, the screen opens DeviceScanActivity for a result.
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DeviceScanActivity.class.getName(), scan.intent.getComponent().getClassName());

        // Built from the screen's own intent, so the scan screen receives exactly what the app
        // would pass it.
        DeviceScanActivity list = Robolectric.buildActivity(DeviceScanActivity.class, scan.intent).setup().get();
        // The scan screen asks to turn Bluetooth on; the user allows it.
        ShadowActivity.IntentForResult enable = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.intent.getAction());
        shadowOf(adapter).setEnabled(true);
        // Answering RESULT_OK to the enable request lets the scan run; idling then fills the list,
        // which must hold exactly one row, the box.
        shadowOf(list).receiveResult(enable.intent, Activity.RESULT_OK, null);
        idle();
        ListView rows = list.getListView();
        assertEquals(1, rows.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh row, from which device_name is
        // read.
        TextView name = rows.getAdapter().getView(0, null, rows).findViewById(R.id.device_name);
        assertEquals(BleSpeedBox.name, name.getText().toString());

        // Clicking row 0 saves the address in prefs and finishes with RESULT_OK, as the next three
        // assertions check.
        rows.performItemClick(null, 0, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(BleSpeedBox.address, PrefsHelper.getString(app, "deviceaddress", ""));

        // The scan's result intent is handed back by hand with the original request intent, so the
        // screen's result handler connects to the picked box.
        shadowOf(screen).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        idle();
        // Each status text is the address, a CRLF, then the state string.
        String address = BleSpeedBox.address + "\r\n";
        // The first recorded text is the connecting message; after idling, the screen has moved on
        // to channel discovery.
        assertEquals(address + app.getString(R.string.key_blue_conncting), states.get(0));
        assertEquals(address + app.getString(R.string.key_blue_discovery_channel), screen.stateText.getText().toString());
        assertTrue(BaseBlueToothControlActivity.connected);
    }

    @Test
    public void rematchDropsTheLinkAndRescans() {
        shadowOf(adapter).setEnabled(true);
        FunctionSelectActivity screen = connectedScreen();
        // Rematch drops the link first, so after idling the flag is false and the status reads
        // address, space, lost-connect, CRLF, reconnect.
        screen.matchButton.performClick();
        idle();
        assertFalse(BaseBlueToothControlActivity.connected);
        assertEquals(BleSpeedBox.address + " " + app.getString(R.string.key_blue_lost_connect) + "\r\n"
                + app.getString(R.string.key_blue_reConnect), screen.stateText.getText().toString());
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(DeviceScanActivity.class.getName(), scan.intent.getComponent().getClassName());
        // The new scan is started for a result with request code 0.
        assertEquals(0, scan.requestCode);
        DeviceScanActivity list = Robolectric.buildActivity(DeviceScanActivity.class, scan.intent).setup().get();
        // Bluetooth stays enabled here, so the scan runs at once without an enable request and
        // finds the box.
        idle();
        assertEquals(1, list.getListView().getAdapter().getCount());
    }

    @Test
    public void aboutShowsTheBoxAndTheExitDialogDisconnects() {
        shadowOf(adapter).setEnabled(true);
        // The About dialog reads region, module version and module MAC from these pref keys, so
        // they are stored before the screen starts.
        PrefsHelper.putString(app, "region", "510000");
        PrefsHelper.putString(app, "speetSoftVer", "Ver2.1");
        PrefsHelper.putString(app, "speedmoduleMac", BleSpeedBox.address);
        FunctionSelectActivity screen = connectedScreen();
        shadowOf(screen).clickMenuItem(R.id.action_about);
        AlertDialog about = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("510000", ((TextView) about.findViewById(R.id.textView_regionNo)).getText().toString());
        assertEquals("Ver2.1", ((TextView) about.findViewById(R.id.textView_speettestVer)).getText().toString());
        assertEquals(BleSpeedBox.address, ((TextView) about.findViewById(R.id.id_SpeedMoudleMac)).getText().toString());
        about.dismiss();

        // Two back presses in a row open the exit dialog; its positive button disconnects and
        // finishes the screen.
        screen.onBackPressed();
        screen.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(BaseBlueToothControlActivity.connected);
        assertTrue(screen.isFinishing());
    }
}
