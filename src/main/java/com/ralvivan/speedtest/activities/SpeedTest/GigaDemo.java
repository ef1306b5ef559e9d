/*
 * Drives a speed-test module through SpeedTestOpenApi from one Android screen. onCreate sets up
 * the manager and starts module initialisation with uiCallback. When the module reports its
 * properties, the network-config dialog opens, and netConfigCallback parses the chosen JSON into
 * netTestConfig. The module's report code 114 then calls startSpeedTest, and speedTestResultReport
 * shows the formatted result on the TestPanel. Shutdown starts when an exit is confirmed or the
 * screen goes off; it destroys the module on a worker thread, and powerOffReport then finishes the
 * activity or asks for a restart. The shuttingDown and screenOffState flags are shared between
 * these callbacks.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.AppRootActivity;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.openapi.SpeedTestOpenApi.NetSpeedTestConfigBean;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedModuleProperty;
import com.ralvivan.support.openapi.SpeedTestOpenApi.SpeedTestResult;
import com.ralvivan.support.openapi.SpeedTestOpenApi.UICallback;
import com.ralvivan.DialogHelper;
import com.ralvivan.SingleProgressDialog;
import com.ralvivan.PopSetDialog;
import com.ralvivan.RegionController;
import com.ralvivan.PrefsHelper;

import java.io.IOException;

import org.json.JSONObject;

public class GigaDemo extends AppRootActivity {
	public static String LOG_TAG = "P2plusSpeedTestActivity";
	/**
	 * Dialog code whose confirm only dismisses the dialog and finishes the activity; init failures
	 * and the screen-off power-off path use it.
	 */
	public final int RESTART_CODE = 8;
	/**
	 * Dialog code for the exit question; confirming it shuts the module down, cancelling it just
	 * closes the dialog.
	 */
	public static final int EXIT_CODE = 69;
	/**
	 * Time of the last back press that showed the hint toast; starts at 0, so the first press
	 * always shows the toast.
	 */
	private long lastBackPressTime = 0;

	public Context context;
	public Activity activity;
	/**
	 * Set to 1 after module properties arrive, 2 after a config parses, 3 after the test command
	 * is sent, and 0 in onDestroy.
	 */
	public int testState = 0;
	public int screenOffState = 0; // 0,屏幕未灭 1,屏幕已灭
	public boolean onuWorking = false;
	/**
	 * Once true, back presses in the progress dialog and further screen-off events no longer start
	 * an exit or shutdown.
	 */
	public boolean shuttingDown = false;
	public NetSpeedTestConfigBean netTestConfig = null;
	private TestPanel panel;

	public PopSetDialog.JsonListener netConfigCallback = new PopSetDialog.JsonListener() {

		@Override
		public void onResult(JSONObject jsonParam) {
			// Only a successful parse moves testState to 2; the test itself starts later, when the
			// module sends report 114.
			panel.clearResult();
			try {
				// If parsing fails, the user is told and no test follows.
				netTestConfig = NetSpeedTestConfigBean.getParamToNetST(jsonParam.toString());
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
				return;
			}
			testState = 2;
			SingleProgressDialog.display(context, "正在网络设置", loadingCallback);
		}
	};

	/**
	 * Acts on DialogHelper.currentCode, the code given to the last show call, so every dialog
	 * shown here is routed by that code.
	 */
	DialogHelper.DialogListener dialogCallback = new DialogHelper.DialogListener() {
		@Override
		public void onConfirm() {
			switch (DialogHelper.currentCode) {
			case RESTART_CODE:
				DialogHelper.dismiss();
				GigaDemo.this.finish();
				break;
			case EXIT_CODE:
				shuttingDown = true;
				SingleProgressDialog.updateMessage(getString(R.string.key_shutdowning));
				shutdownSpeedTest();
				break;
			// Code 0 comes from the firmware-upgrade report; 225 comes from both the mode-error
			// and protocol-mismatch reports. Confirming either shuts the module down, like
			// EXIT_CODE.
			case 0:
			case 225:
				shuttingDown = true;
				SingleProgressDialog.updateMessage(getString(R.string.key_shutdowning));
				shutdownSpeedTest();
				break;
			// Includes 115, the module's free-text message, which is only dismissed.
			default:
				DialogHelper.dismiss();
				break;
			}
		}

		@Override
		public void onCancel() {
			switch (DialogHelper.currentCode) {
			case EXIT_CODE:
				DialogHelper.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Back in any progress dialog asks the exit question, unless a shutdown is already in
	 * progress.
	 */
	SingleProgressDialog.ClickBackListener loadingCallback = new SingleProgressDialog.ClickBackListener() {

		@Override
		public void onClickBack() {
			if (!shuttingDown) {
				DialogHelper.show(context, getString(R.string.key_areyousure_exit), getString(R.string.idPrompt), getString(R.string.idCancel),
						getString(R.string.idOk), null, dialogCallback, EXIT_CODE);
			}
		}
	};
	/**
	 * Each report that touches views or dialogs posts that work with runOnUiThread, so it runs on
	 * the UI thread whichever thread the report arrives on.
	 */
	UICallback uiCallback = new UICallback() {

		@Override
		public void moduleInitStateReport(int stages) {

		}

		@Override
		public void powerOffReport() {

			// The manager is destroyed first. screenOffState then chooses the path: a screen-off
			// shutdown shows a restart prompt, and any other shutdown finishes at once.
			SpeedTestOpenApi.destroySpeedManager();

			if (screenOffState == 1) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.e(LOG_TAG, "收到可以断电退出消息");
						SingleProgressDialog.dismissDialog();
						// Resets the config dialog's shared instance so a later entry starts
						// fresh.
						PopSetDialog.instance.reset();
						DialogHelper.show(context, getString(R.string.key_checkunusual_cutdown_restart), getString(R.string.idPrompt), null,
								getString(R.string.idOk), null, dialogCallback, RESTART_CODE);
					}
				});
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SingleProgressDialog.dismissDialog();
						GigaDemo.this.finish();
					}
				});
			}
		}

		@Override
		public void speedTestResultReport(final int speedTestState, final SpeedTestResult result) {
			Log.v(LOG_TAG, "测速处于" + speedTestState + "阶段");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					SingleProgressDialog.dismissDialog();
					String displayresult = RegionController.current.getStatusMessage(speedTestState, result, "Mbps");
					// Both buttons are disabled while the state is 0; any other state enables
					// both. For example, state 0 leaves them off, and state 2 turns them on.
					panel.setButtonsEnabled(false, false);
					if (speedTestState != 0) {
						panel.setButtonsEnabled(true, true);
					}
					panel.showResult(displayresult);
				}
			});
		}

		@Override
		public void speedModulePropertyReport(SpeedModuleProperty speedModuleproperty) {
			// 获取参数后在进行一些设置
			PrefsHelper.putString(context, "region", speedModuleproperty.getRegion());
			PrefsHelper.putString(context, "speetSoftVer", "Ver" + speedModuleproperty.getSpeedModuleSoftVersion());
			PrefsHelper.putString(context, "speedmoduleMac", speedModuleproperty.getSpeedModuleMac());

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					testState = 1;
					SingleProgressDialog.dismissDialog();
					DialogHelper.dismiss();
					// Mode 0 config dialog; its JSON result arrives in netConfigCallback.
					PopSetDialog.show(context, 0, netConfigCallback);
				}
			});

		}

		@Override
		public void ReportTest(final int ReportSort, final String reportInfo) {
			Log.v(LOG_TAG, "ReportTest" + reportInfo);
			switch (ReportSort) {
			case 0: // 调用initSpeedModule方法后，发现固件不符合要求需要升级
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogHelper.show(context, getString(R.string.key_must_upgrade), getString(R.string.idPrompt), null, getString(R.string.idOk), null,
								dialogCallback, ReportSort);
					}
				});
				break;
			case 114: // 网络设置（模式设置）完成
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						startSpeedTest();
					}
				});
				break;
			case 226: // 协议匹配报错
				runOnUiThread(new Runnable() {
					public void run() {
						// Shown with code 225, not 226, so confirming it triggers the same
						// shutdown as a mode error.
						DialogHelper.show(context, "协议未获有效匹配,请退出功能重新进入", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback,
								225);
					}
				});
				break;
			case 115:
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						SingleProgressDialog.dismissDialog();
						// The module's own reportInfo text is shown; code 115 falls to the default
						// branch, which only dismisses.
						DialogHelper.show(context, reportInfo, getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 115);

					}
				});
				break;
			case 225:
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SingleProgressDialog.dismissDialog();
						DialogHelper.show(context, getString(R.string.key_modeerr_restart), getString(R.string.idPrompt), null, getString(R.string.idOk), null,
								dialogCallback, ReportSort);
					}
				});

				break;
			}
		}

	};

	/**
	 * Order matters: the screen receiver is registered before module work, so a screen-off during
	 * init still triggers shutdown. InitSpeedManager must succeed before the ONU check and
	 * initSpeedModule. The progress dialog stays up until uiCallback reports back.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_speettest_demo);
		context = this;
		activity = this;
		registerScreenReceiver();

		try {
			SpeedTestOpenApi.InitSpeedManager();
		} catch (IllegalStateException e) {
			// The manager's own message is shown; confirming RESTART_CODE finishes the activity.
			DialogHelper.show(context, e.getMessage().toString(), getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, RESTART_CODE);
			return;
		} catch (IOException e) {
			e.printStackTrace();
			DialogHelper.show(context, "模块异常", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, RESTART_CODE);
			return;
		}
		onuWorking = SpeedTestOpenApi.checkOnuWorkState();
		try {
			SpeedTestOpenApi.initSpeedModule(uiCallback);
		} catch (InterruptedException | IOException e) {
			e.printStackTrace();
			DialogHelper.show(context, "模块异常", getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, RESTART_CODE);
			return;
		}
		initPanel();
		SingleProgressDialog.display(context, "测速模块初始化", loadingCallback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenReceiver);
		DialogHelper.dismiss();
		SingleProgressDialog.dismissDialog();
		testState = 0;
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms ask to exit. For example, a press at t shows the toast, a
		// press at t+1500 opens the dialog, and a press at t+2500 would show the toast again.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			DialogHelper.show(this.context, getString(R.string.key_areyousure_exit), getString(R.string.idPrompt), getString(R.string.idCancel),
					getString(R.string.idOk), null, dialogCallback, EXIT_CODE);
			Log.v(LOG_TAG, "onBackPressed");
		}
	}

	public void registerScreenReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_SCREEN_ON);
		intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, intentFilter);
	}

	/**
	 * SCREEN_ON is also registered but ignored; only SCREEN_OFF acts, and it sets screenOffState
	 * before shutting down so powerOffReport shows the restart prompt.
	 */
	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
				if (!shuttingDown) {
					Log.e(LOG_TAG, "屏灭了");
					screenOffState = 1;
					shutdownSpeedTest();
				}

			}
		}
	};

	/**
	 * Reached from report 114 and from the start button. If the module rejects the config, a toast
	 * is shown and testState keeps its old value.
	 */
	public void startSpeedTest() {
		panel.clearResult();
		try {
			SpeedTestOpenApi.startSpeedTest(netTestConfig);
		} catch (Exception e) {
			Log.e(LOG_TAG, e.toString());
			e.printStackTrace();
			Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
			return;
		}
		testState = 3;
		SingleProgressDialog.display(context, "测速指令下发", loadingCallback);
	}

	/**
	 * Synchronized because both the dialog confirm and the screen receiver call it. The blocking
	 * destroySpeedModule runs on a new thread, and the screen is left only when powerOffReport
	 * arrives.
	 */
	public synchronized void shutdownSpeedTest() {
		shuttingDown = true;
		SingleProgressDialog.display(context, getString(R.string.key_shutdowning), loadingCallback);
		DialogHelper.dismiss();
		new Thread() {
			@Override
			public void run() {
				try {
					Log.v(LOG_TAG, "destroySpeedModule" + "模块销毁");
					SpeedTestOpenApi.destroySpeedModule();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public void initPanel() {
		// Must run after setContentView, because TestPanel looks up its views in its field
		// initialisers.
		panel = new TestPanel();
		panel.setButtonsEnabled(true, true);
	}

	/**
	 * Wraps the title, the result text and the two buttons; its clearResult and showResult calls
	 * feed the result text.
	 */
	private class TestPanel {
		private TextView titleView = (TextView) findViewById(R.id.idtestdataTitle);
		private TextView resultView = (TextView) findViewById(R.id.idSpeedTestResult);
		private Button paramButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnParamset);
		private Button startButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest);

		public TestPanel() {
			titleView.setText("Product Model: " + android.os.Build.MODEL);

			startButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int keyId = v.getId();
					Log.e(LOG_TAG, "点击KEY" + keyId);
					// A click counts only when PrefsHelper.isClickValid accepts this view id.
					if (PrefsHelper.isClickValid(keyId)) {
						startSpeedTest();
					}
				}
			});

			paramButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int keyId = v.getId();
					Log.e(LOG_TAG, "点击KEY" + keyId);
					if (PrefsHelper.isClickValid(keyId)) {
						// Reopens the config dialog; a new result goes through netConfigCallback
						// again and replaces netTestConfig.
						DialogHelper.dismiss();
						PopSetDialog.show(context, 0, netConfigCallback);
					}
				}
			});

			clearResult();
		}

		public void clearResult() {
			resultView.setText("");
		}

		/**
		 * The first flag sets the parameter button, the second the start button.
		 */
		public void setButtonsEnabled(boolean setParambuttonEnabled, boolean startTestButtonEnabled) {
			paramButton.setEnabled(setParambuttonEnabled);
			startButton.setEnabled(startTestButtonEnabled);
		}

		public void showResult(String result) {
			resultView.setText(result);
		}
	}

}
