/*
 * Screen that connects to a saved Bluetooth device through SpeedTestOpenApi and shows the link
 * state in a text view. On create it reads the stored address: if it is empty it opens
 * DeviceScanActivity for a result, otherwise it asks to turn Bluetooth on and connects with the
 * inherited gattCallback. Link events arrive as messages on messageHandler, which is handed to the
 * base class in onResume, and each one recolours and rewords the state text. The speed test button
 * opens SpeedBoxActivity only while the inherited connected flag is true. The match button drops
 * the link and rescans, and onDestroy turns Bluetooth off.
 */
package com.ralvivan.speedtest.activities.BlueTooth;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.PrefsHelper;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.LoadingDialogHelper;
import com.ralvivan.speedtest.activities.SpeedTest.SpeedBoxActivity;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.io.IOException;

public class FunctionSelectActivity extends BaseBlueToothControlActivity {
	public Activity activity;
	public Context context;
	public TextView stateText;// 状态提示文本框
	public Button matchButton; // 配对按钮
	public Button speedTestButton;// 速率仪测试按钮
	private long lastBackPressTime = 0;
	public String deviceAddress = null;
	private static final int REQUEST_DEVICE_SCAN = 0;
	private static final int REQUEST_ENABLE_BLUETOOTH = 2;
	private static final int REQUEST_SPEED_BOX = 3;
	private int stateCode = 1;
	public static String TAG = "FunctionSelectActivity";
	public Handler messageHandler = null;
	public boolean busy = false;
	private LoadingDialogHelper waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_functionselect);
		context = this;
		activity = this;
		// An empty string means no device has been chosen yet, and it decides which branch runs at
		// the end of onCreate.
		deviceAddress = PrefsHelper.getString(context, "deviceaddress", "");
		initViews();
		// The no-argument Handler binds to the looper of the thread running onCreate, which is the
		// main thread, so handleMessage may update views directly.
		messageHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case MSG_DISCONNECTED:// 文本框显示掉线
					Log.e(TAG, "失去连接");
					stateText.setTextColor(context.getResources().getColor(R.color.red));
					stateText.setText(deviceAddress + " " + getString(R.string.key_blue_lost_connect) + "\r\n"
							+ getString(R.string.key_blue_reConnect));
					break;
				case MSG_SERVICES_READY:// 通道建立
					Log.e(TAG, "通道建立");
					stateText.setTextColor(context.getResources().getColor(R.color.seagreen));
					stateText.setText(deviceAddress + "\r\n" + getString(R.string.key_blue_discovery_channel));
					break;
				case MSG_TIMEOUT:// 超时
					// Nulling the field after dismissing keeps a later timeout from dismissing the
					// same dialog twice.
					if (waitDialog != null) {
						waitDialog.dismiss();
						waitDialog = null;
					}
					Toast.makeText(activity, getString(R.string.key_timeout), Toast.LENGTH_LONG).show();
					break;
				case MSG_CONNECT_FAIL:
					Log.e(TAG, "本次连接失败");
					stateText.setTextColor(context.getResources().getColor(R.color.red));
					stateText.setText(deviceAddress + " " + getString(R.string.key_blue_connect_false) + "\r\n"
							+ getString(R.string.key_blue_reConnect));
					break;
				case MSG_CONNECTED:// 正在连接
					stateText.setTextColor(context.getResources().getColor(R.color.blue));
					stateText.setText(deviceAddress + "\r\n" + getString(R.string.key_blue_conncting));
					break;
				default:
					break;
				}
			}

		};
		// A failure here is only logged, and the screen still goes on to scan or connect.
		try {
			SpeedTestOpenApi.InitSpeedManager();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "进入功能选择界面");
		if (deviceAddress.equals("")) {
			Intent intent = new Intent();
			intent.setClass(this, DeviceScanActivity.class);
			intent.setFlags(0x7777);
			startActivityForResult(intent, REQUEST_DEVICE_SCAN);
		} else {
			try {
				// Only a false result connects here. The other connect after an enable request is
				// the RESULT_OK branch for REQUEST_ENABLE_BLUETOOTH in onActivityResult.
				if (!SpeedTestOpenApi.turnOnBluetooth(activity)) {
					SpeedTestOpenApi.connectBlueTooth(deviceAddress, gattCallback);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, getString(R.string.key_blue_cannot_use), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_ENABLE_BLUETOOTH) { // 响应从设置->打开蓝牙
			switch (resultCode) {
			case RESULT_OK:
				/**
				 * RESULT_CANCELED = 0 RESULT_FIRST_USER = 1 RESULT_OK = -1
				 */
				Log.v(TAG, "用户允许打开蓝牙");
				SpeedTestOpenApi.connectBlueTooth(deviceAddress, gattCallback);
				break;
			case RESULT_CANCELED:
				/**
				 * RESULT_CANCELED = 0 RESULT_FIRST_USER = 1 RESULT_OK = -1
				 */
				Log.v(TAG, "用户不允许打开蓝牙");
				// If the user refuses to turn Bluetooth on, the screen closes, because nothing on
				// it works without a link.
				finish();
			default:
				break;
			}
		} else if (requestCode == REQUEST_DEVICE_SCAN) {// 响应从设备搜索界面返回的配对选择结果
			// The scan screen's choice is read back from preferences, not from the result Intent,
			// and an empty value closes this screen.
			deviceAddress = PrefsHelper.getString(context, "deviceaddress", "");
			if (deviceAddress.equals("")) {
				finish();
			} else {
				try {
					if (!SpeedTestOpenApi.turnOnBluetooth(activity)) {
						SpeedTestOpenApi.connectBlueTooth(deviceAddress, gattCallback);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.key_blue_cannot_use), Toast.LENGTH_LONG).show();
					finish();
				}
			}

		} else if (requestCode == REQUEST_SPEED_BOX) {// 响应从速率测试界面返回的结果
			switch (resultCode) {
			case RESULT_OK:
				break;
			case RESULT_CANCELED:
				// Only a cancelled return with no open channel redraws the lost-connection text,
				// while RESULT_OK leaves the state text as it was.
				if (connected == false) {// 通道没有建立时显示掉线
					messageHandler.sendEmptyMessage(MSG_DISCONNECTED);
				}
				break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemid = item.getItemId();
		switch (itemid) {

		case R.id.action_about:
			showAboutDialog();
			break;
		// An item whose id is the literal 1 closes the screen.
		case 1:
			finish();
			break;
		default:
			break;
		}
		// The superclass result is returned even for items handled above.
		return super.onOptionsItemSelected(item);
	}

	public void showAboutDialog() {
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_set_meu, null);
		TextView regionNoView = (TextView) textEntryView.findViewById(R.id.textView_regionNo);
		TextView speedTestVerView = (TextView) textEntryView.findViewById(R.id.textView_speettestVer);
		TextView speedModuleMacView = (TextView) textEntryView.findViewById(R.id.id_SpeedMoudleMac);
		regionNoView.setText(PrefsHelper.getString(context, "region", ""));
		speedTestVerView.setText(PrefsHelper.getString(context, "speetSoftVer", ""));
		speedModuleMacView.setText(PrefsHelper.getString(context, "speedmoduleMac", "-"));
		// The OK listener is empty, so the button only closes the dialog. Touching outside is
		// disabled below, so it is not dismissed by accident.
		AlertDialog alertdialog = new AlertDialog.Builder(this).setTitle(R.string.action_about).setView(textEntryView)
				.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertdialog.setCanceledOnTouchOutside(false);
		alertdialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	public void initViews() {
		stateText = (TextView) findViewById(R.id.textView_scan_state);
		speedTestButton = (Button) findViewById(R.id.button_speettest);
		matchButton = (Button) findViewById(R.id.button_match);
		speedTestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inherited connected flag gates the speed test, and without a channel only a
				// toast is shown.
				if (connected == false) {
					Toast.makeText(context,
							getString(R.string.key_blue_channel_not_create_functCanntUse),
							Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent();
					intent.setClass(context, SpeedBoxActivity.class);
					startActivityForResult(intent, REQUEST_SPEED_BOX);
				}
			}
		});
		matchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The address is reread when the field is empty, so the disconnect targets the
				// last stored device.
				if ("".equals(deviceAddress)) {
					deviceAddress = PrefsHelper.getString(context, "deviceaddress", "");
				}
				// The current link is dropped before rescanning, and the new choice is connected
				// in the REQUEST_DEVICE_SCAN branch of onActivityResult.
				SpeedTestOpenApi.disConnectBlue(deviceAddress);
				Intent intent = new Intent();
				intent.setClass(context, DeviceScanActivity.class);
				startActivityForResult(intent, REQUEST_DEVICE_SCAN);
			}
		});
		// Tapping the state text retries the same enable-then-connect path as onCreate, with the
		// same close-on-error behaviour.
		stateText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (!SpeedTestOpenApi.turnOnBluetooth(activity)) {
						SpeedTestOpenApi.connectBlueTooth(deviceAddress, gattCallback);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.key_blue_cannot_use), Toast.LENGTH_LONG).show();
					finish();
				}
			}
		});
	}

	protected void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(R.string.key_areyousure_exit);
		builder.setTitle(R.string.idPrompt);
		builder.setNegativeButton(R.string.idCancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				dialog.dismiss();
			}
		});
		builder.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				SpeedTestOpenApi.disConnectBlue(deviceAddress);
				dialog.dismiss();
				finish();
			}
		});
		// The dialog can't be cancelled, so the user must pick Cancel or OK. Only OK disconnects
		// and finishes.
		builder.setCancelable(false);
		builder.create().show();
	}

	@Override
	public void onBackPressed() {
		// This is a double-press check. lastBackPressTime starts at 0, so the first press always
		// shows the toast and records its time; a press 1000 ms later gives 1000 ≤ 1500 and opens
		// the exit dialog. A press 2000 ms later shows the toast again and restarts the window.
		if (System.currentTimeMillis() - lastBackPressTime > 1500) {
			Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			showExitDialog();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The handler is registered on every resume, after onCreate has built it, so link messages
		// reach this screen whenever it comes back to the front.
		setHandler(messageHandler);
	}

	@Override
	protected void onDestroy() {
		Log.e(TAG, "关掉蓝牙");
		// Bluetooth is turned off before super.onDestroy on every way out, including finish after
		// errors and the exit dialog.
		SpeedTestOpenApi.turnOffBluetooth();
		super.onDestroy();
	}

}
