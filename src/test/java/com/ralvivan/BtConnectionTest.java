/*
 * Robolectric tests of BtConnection against shadowed Bluetooth classes. One test checks that the
 * enable request is started only while the adapter is off. The other connects GATT to a fake box
 * with a notifying characteristic and feeds a reply in three notifications. Every message
 * BtConnection sends its listener is recorded in frames, so the test can check that a reply
 * arrives only once, as a single joined frame.
 */
package com.ralvivan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BtConnectionTest {
    private final List<Object[]> frames = new ArrayList<>();
    /**
     * Records what, arg1 and obj of each listener call; arg2 is dropped because no assertion uses
     * it.
     */
    private final BtConnection connection =
            BtConnection.getInstance((what, arg1, arg2, obj) -> frames.add(new Object[]{what, arg1, obj}));

    @Test
    public void asksToTurnBluetoothOnOnlyWhileItIsOff() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // While off, the call returns true and starts ACTION_REQUEST_ENABLE for a result with
        // request code 2; once on, it returns false and starts nothing.
        assertTrue(connection.enableBluetooth(activity));
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.intent.getAction());
        assertEquals(2, asked.requestCode);

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        assertFalse(connection.enableBluetooth(activity));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aReplySplitOverNotificationsReachesTheListenerAsOneFrame() {
        List<String> states = new ArrayList<>();
        BluetoothDevice box = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:1B:35:0A:1C:77");
        connection.connectGatt(box.getAddress(), new SpeedTestOpenApi.GattStateChangeCallback() {
            public void onGattConnected() { states.add("connected"); }
            public void onGattDisconnected() { states.add("disconnected"); }
            public void onGattServicesDiscovered() { states.add("ready"); }
            public void onGattServicesConnectFail() { states.add("failed"); }
        });
        // The shadow keeps the GATT client that connectGatt opened to this device; it is the first
        // and only one.
        BluetoothGatt gatt = shadowOf(box).getBluetoothGatts().get(0);
        // Builds the service, a write-and-notify characteristic and its client-config descriptor
        // with BtConnection's own UUIDs, so that discovery finds them and enabling notifications
        // succeeds.
        BluetoothGattService service = new BluetoothGattService(BtConnection.SERVICE_UUID, 0);
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(BtConnection.CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        characteristic.addDescriptor(new BluetoothGattDescriptor(BtConnection.CLIENT_CONFIG_UUID, 0));
        service.addCharacteristic(characteristic);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(characteristic);
        // Reporting the connection drives the callback through connected and then service
        // discovery, which the state list must show in that order.
        shadowOf(gatt).notifyConnection(box.getAddress());
        assertEquals(Arrays.asList("connected", "ready"), states);

        // A 20-byte frame: 0xdd start, byte 3 equal to the total length 20, command 0xa9 at byte 4
        // and the 0xee 0xff trailer.
        byte[] reply = {(byte) 0xdd, 2, 0, 20, (byte) 0xa9, 0, 0, 15, 66, 63, 0, 21, 0, 27, 53, 10, 28, 119,
                (byte) 0xee, (byte) 0xff};
        connection.prepare();
        // Steps of 7 split the 20 bytes into pieces of 7, 7 and 6; the check at the top of each
        // pass proves nothing is delivered before the last piece.
        for (int from = 0; from < reply.length; from += 7) {
            assertEquals(0, frames.size());
            byte[] piece = Arrays.copyOfRange(reply, from, Math.min(reply.length, from + 7));
            characteristic.setValue(piece);
            // Invokes the registered GATT callback directly, as if the box had notified the piece.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, characteristic, piece);
        }
        // Exactly one message: the command as what, the frame length 20 as arg1 and the whole
        // joined reply as obj.
        assertEquals(1, frames.size());
        assertEquals(0xa9, frames.get(0)[0]);
        assertEquals(20, frames.get(0)[1]);
        assertArrayEquals(reply, (byte[]) frames.get(0)[2]);
    }
}
