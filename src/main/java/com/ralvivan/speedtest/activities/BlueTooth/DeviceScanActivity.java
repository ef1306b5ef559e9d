/*
 * Lets the user pick a Bluetooth device: it runs classic discovery, lists each found device with
 * its signal strength, and on a tap saves the device address in preferences under "deviceaddress"
 * and finishes with RESULT_OK. A broadcast receiver registered in onCreate feeds found devices
 * into the list adapter and mirrors discovery start and finish on the scan button's text, which
 * startScan reads so a running scan is not restarted. Every onResume builds a fresh adapter and
 * starts a new scan, and onDestroy stops discovery and drops the receiver.
 */
package com.ralvivan.speedtest.activities.BlueTooth;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.PrefsHelper;
import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.util.ArrayList;

/**
 * Activity for scanning and displaying available Bluetooth devices.
 */
public class DeviceScanActivity extends ListActivity {
    private String selectedAddress;
    private Activity activity;
    private Context context;
    private String TAG = "DeviceScanActivity";
    private Button scanButton;
    private BluetoothAdapter bluetoothAdapter;
    private DeviceListAdapter deviceAdapter;


    public  int unusedCounter = 0;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_scan);
        activity = this;
        context = this;

        // Default result, so leaving by back press or any way other than a list tap reports
        // cancellation to the caller.
        setResult(Activity.RESULT_CANCELED);

        /**
         * 判断开启蓝牙的跳转方式
         */
        if(getIntent().getFlags() == 0x7777){
            try {
                SpeedTestOpenApi.turnOnBluetooth(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        scanButton = (Button) findViewById(R.id.buttonscan);
        scanButton.setText("Scan");


        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                startScan();
            }
        });

        // The same receiver is registered once per action; the single unregisterReceiver call in
        // onDestroy removes all three registrations at once.
        IntentFilter discoveryFilter = new IntentFilter(
                BluetoothDevice.ACTION_FOUND);
        registerReceiver(discoveryReceiver, discoveryFilter);
        discoveryFilter = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, discoveryFilter);
        discoveryFilter = new IntentFilter(
                BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        registerReceiver(discoveryReceiver, discoveryFilter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    }

    private void startScan() {
        // The receiver sets the text to "Scaning" when discovery starts and back to "Scan" when it
        // finishes, so a tap during a scan is ignored. Otherwise the old list is emptied and
        // redrawn empty before new results arrive.
        if (!scanButton.getText().equals("Scaning")) {
            deviceAdapter.clearDevices();
            deviceAdapter.notifyDataSetChanged();
            bluetoothAdapter.startDiscovery();
        }

    }

    //开启蓝牙的结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A cancel from the user finishes this screen with RESULT_CANCELED; an accept only logs
        // and leaves the user to scan. Other request codes are ignored.
        if (requestCode == 2) { //请求开启蓝牙
            switch (resultCode) {
                case RESULT_CANCELED:
                    Log.v(TAG, "用户不允许打开蓝牙");
                    setResult(RESULT_CANCELED, new Intent());
                    activity.finish();
                    break;
                case RESULT_OK:
                    Log.v(TAG, "用户允许打开蓝牙");
                    break;
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter on each resume drops results from before the pause; startScan and the
        // receiver both use this field, so it is set before startScan runs.
        deviceAdapter = new DeviceListAdapter();
        setListAdapter(deviceAdapter);
        // Reset so the busy check in startScan lets this scan start even if the text still showed
        // a scan from before the pause.
        scanButton.setText("Scan");
        startScan();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        BluetoothDevice device = deviceAdapter.getDevice(position);
        if (device == null)
            return;
        selectedAddress = device.getAddress();
        if (selectedAddress == null || selectedAddress == "") {
            Toast.makeText(this,
                    context.getString(R.string.key_getbluetoothMacErr),
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // The chosen address is kept only in this preference; the result intent carries no extras.
        PrefsHelper.putString(context, "deviceaddress", selectedAddress);

        // Discovery is stopped before finishing so it does not keep running after the choice is
        // made.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        setResult(RESULT_OK, new Intent());
        activity.finish();
    }


    /**
     * Keeps three parallel lists with one entry per device at the same index in each, so position
     * i gives a device and its RSSI together.
     */
    private class DeviceListAdapter extends BaseAdapter {
        private ArrayList<BluetoothDevice> devices;
        private ArrayList<Integer> rssiList;
        private ArrayList<byte[]> recordList;
        private LayoutInflater inflater;


        public DeviceListAdapter() {
            super();
            devices = new ArrayList<BluetoothDevice>();
            rssiList = new ArrayList<Integer>();
            recordList = new ArrayList<byte[]>();
            inflater = DeviceScanActivity.this.getLayoutInflater();
        }

        /**
         * A device already listed is skipped, so it keeps the RSSI from its first report in this
         * scan.
         */
        public void addDevice(BluetoothDevice device, int rssi, byte[] record) {
            if (!devices.contains(device)) {
                devices.add(device);
                rssiList.add(rssi);
                recordList.add(record);
            }
        }

        public BluetoothDevice getDevice(int position) {
            return devices.get(position);
        }

        public void clearDevices() {
            devices.clear();
            rssiList.clear();
            recordList.clear();
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public Object getItem(int i) {
            return devices.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Reuses a recycled row through its ViewHolder tag instead of inflating again. A device
         * with a null or empty name shows the unknown-name string, and the second line reads like
         * "<address>  RSSI:-60".
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // General ListView optimization code.
            if (view == null) {
                view = inflater.inflate(R.layout.listitem_device, null);
                viewHolder = new ViewHolder();
                viewHolder.addressView = (TextView) view
                        .findViewById(R.id.device_address);
                viewHolder.nameView = (TextView) view
                        .findViewById(R.id.device_name);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.nameView.setTextColor(Color.BLUE);
            BluetoothDevice device = devices.get(i);
            final String deviceName = device.getName();
            if (deviceName != null && deviceName.length() > 0)
                viewHolder.nameView.setText(deviceName);
            else
                viewHolder.nameView
                        .setText(R.string.key_unknowName);
            viewHolder.addressView.setText(device.getAddress() + "  RSSI:"
                    + String.valueOf(rssiList.get(i)));

            return view;
        }
    }

    static class ViewHolder {
        TextView nameView;
        TextView addressView;
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A missing RSSI extra shows as -1, and an empty array fills the record slot.
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI,
                        (short) -1);
                deviceAdapter.addDevice(device, rssi, new byte[0]);
                deviceAdapter.notifyDataSetChanged();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
                    .equals(action)) {
                Log.e(TAG, "本次扫描完毕");
                scanButton.setText("Scan");
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED
                    .equals(action)) {
                Log.e(TAG, "新扫描开启");
                scanButton.setText("Scaning");
            }
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("进入ondestory");
        // Cancels any running discovery, then unregisters the receiver from onCreate so no more
        // broadcasts reach this destroyed screen.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        unregisterReceiver(discoveryReceiver);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
