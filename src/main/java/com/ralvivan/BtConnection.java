package com.ralvivan;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.UUID;

/**
 * The Bluetooth LE link to the speed box: one GATT connection and one characteristic, written
 * with the order frames and notifying the reply frames, both in pieces of at most 20 bytes. A
 * frame is 0xdd, address, length (2 bytes, the whole frame's), command, data, 0xee, 0xff; each
 * whole reply frame goes to the listener with what = command, arg1 = length, obj = the frame.
 * Replies are taken from prepare until finish, the span of one exchange.
 */
public class BtConnection {
	public static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
	public static final UUID CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
	public static final UUID CLIENT_CONFIG_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final int REQUEST_ENABLE_BT = 2;
	private static final int PIECE = 20;
	private static BtConnection instance;

	private MessageListener listener;
	private Context context;
	private SpeedTestOpenApi.GattStateChangeCallback stateCallback;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic characteristic;
	private final LinkedList<byte[]> pieces = new LinkedList<byte[]>();
	private boolean writing;
	private boolean open;
	private byte[] received = new byte[0];

	public static synchronized BtConnection getInstance(MessageListener listener) {
		if (instance == null) {
			instance = new BtConnection();
		}
		instance.listener = listener;
		return instance;
	}

	/** Asks the user to turn Bluetooth on and returns true, or returns false when it is on. */
	public boolean enableBluetooth(Activity activity) throws Exception {
		context = activity.getApplicationContext();
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter == null) {
			throw new Exception("no Bluetooth");
		}
		if (adapter.isEnabled()) {
			return false;
		}
		activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT);
		return true;
	}

	/** Connects to the box; callback hears of the link and of the channel being ready. */
	public synchronized void connectGatt(String address, SpeedTestOpenApi.GattStateChangeCallback callback) {
		stateCallback = callback;
		close();
		gatt = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).connectGatt(context, false, gattCallback);
	}

	/** Connects again, to this address, with the callback given last. */
	public void connect(String address) {
		connectGatt(address, stateCallback);
	}

	/** The callback then hears of the link going down. */
	public void disconnect() {
		BluetoothGatt current = gatt;
		if (current != null) {
			current.disconnect();
		}
		close();
	}

	/** Queues the frame for the box and returns the time it was sent. */
	public long send(byte[] frame) {
		synchronized (this) {
			for (int i = 0; i < frame.length; i += PIECE) {
				pieces.add(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + PIECE)));
			}
			if (!writing) {
				writeNext();
			}
		}
		return System.currentTimeMillis();
	}

	/** Starts an exchange: replies are taken from now on. */
	public synchronized void prepare() {
		received = new byte[0];
		open = true;
	}

	/** Ends the exchange: replies are dropped until the next prepare. */
	public synchronized void finish() {
		received = new byte[0];
		open = false;
	}

	private synchronized void close() {
		if (gatt != null) {
			gatt.close();
		}
		gatt = null;
		characteristic = null;
		pieces.clear();
		writing = false;
	}

	/** One write at a time: the next piece goes when the last one is written. */
	private synchronized void writeNext() {
		byte[] piece = gatt == null || characteristic == null ? null : pieces.poll();
		writing = piece != null;
		if (writing) {
			characteristic.setValue(piece);
			if (!gatt.writeCharacteristic(characteristic)) {
				pieces.clear();
				writing = false;
			}
		} else {
			pieces.clear();
		}
	}

	private void receive(byte[] data) {
		LinkedList<byte[]> frames = new LinkedList<byte[]>();
		synchronized (this) {
			if (!open) {
				return;
			}
			byte[] all = Arrays.copyOf(received, received.length + data.length);
			System.arraycopy(data, 0, all, received.length, data.length);
			int start = 0;
			while (true) {
				while (start < all.length && all[start] != (byte) 0xdd) {
					start++;
				}
				if (all.length - start < 4) {
					break;
				}
				int length = ((all[start + 2] & 0xff) << 8) | (all[start + 3] & 0xff);
				if (length < 7) {
					start++;
					continue;
				}
				if (all.length - start < length) {
					break;
				}
				frames.add(Arrays.copyOfRange(all, start, start + length));
				start += length;
			}
			received = Arrays.copyOfRange(all, start, all.length);
		}
		for (byte[] frame : frames) {
			listener.onMessage(frame[4] & 0xff, frame.length, 0, frame);
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (g != gatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				stateCallback.onGattConnected();
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// A link that was set up went down; an attempt that failed never was.
				boolean wasUp = characteristic != null;
				close();
				if (wasUp || status == BluetoothGatt.GATT_SUCCESS) {
					stateCallback.onGattDisconnected();
				} else {
					stateCallback.onGattServicesConnectFail();
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(SERVICE_UUID);
			BluetoothGattCharacteristic found = service == null ? null : service.getCharacteristic(CHARACTERISTIC_UUID);
			BluetoothGattDescriptor config = found == null ? null : found.getDescriptor(CLIENT_CONFIG_UUID);
			if (status != BluetoothGatt.GATT_SUCCESS || config == null || !g.setCharacteristicNotification(found, true)) {
				stateCallback.onGattServicesConnectFail();
				return;
			}
			characteristic = found;
			config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			g.writeDescriptor(config);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				stateCallback.onGattServicesDiscovered();
			} else {
				stateCallback.onGattServicesConnectFail();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			writeNext();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			receive(c.getValue());
		}
	};
}
