/*
 * Runs a network speed test or a firmware upgrade on a separate test box that the phone reaches
 * through the box's Wi‑Fi hotspot, driving it through SpeedTestOpenApi and showing progress in
 * four step rows. onCreate initializes the manager and the module with uiCallback.
 * speedModulePropertyReport caches the box properties and opens the settings dialog, whose JSON
 * result goes to popSetListener. That listener either sends a sleep time or builds netConfig and
 * waits, and ReportTest 114 then starts the test or the upgrade according to clickType. The
 * callbacks, dialog listeners and UiController share networkConfigured, clickType, progressStep
 * and shuttingDown. A screen-off or a confirmed exit destroys the module and then the manager on a
 * worker thread and exits the process.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.AppRootActivity;
import com.ralvivan.support.openapi.SpeedTestOpenApi;
import com.ralvivan.support.util.LogUtil;
import com.ralvivan.DialogHelper;
import com.ralvivan.SingleProgressDialog;
import com.ralvivan.PopSetDialog;
import com.ralvivan.PopSleepSetDialog;
import com.ralvivan.RegionController;
import com.ralvivan.PrefsHelper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds flow state shared by the SDK callbacks, the dialog listeners and UiController. Most writes
 * happen inside runOnUiThread, but moduleConnected in ReportTest and the preference writes in
 * speedModulePropertyReport happen on the calling thread.
 */
public class BoxAPSpeedTestActivity  extends AppRootActivity 
{
	
	public static String TAG = "BoxAPSpeedTestActivity";
	public Context context;
	public Activity activity;
	private UiController uiController;
	/**
	 * Dialog code whose confirm dismisses the dialog and finishes the activity. It is used when
	 * init fails and when powerOffReport follows a screen-off shutdown.
	 */
	public final int restartCode = 8;
	private long lastBackPressTime = 0L; // 按返回键的时候，用于双击判断
	
	public SpeedTestOpenApi.NetSpeedTestConfigBean netConfig = null;
	public SpeedTestOpenApi.SpeedTestResult speedTestResult = null;
	
	/**
	 * Built by RegionController.current.getStatusMessage for each report and shown in dialogs and
	 * status rows; each new network setup clears it.
	 */
	public String statusText = "";
	/**
	 * Loaded from the "whichUnit" preference in initUi, but every non-sleep popSetListener result
	 * resets it to "Mbps"; it is passed to getStatusMessage.
	 */
	public String unit = "Mbps";
	public boolean modeError=false ;
	/**
	 * Flow stage: 0 after onDestroy, 1 once module properties arrive, 2 while network setup runs,
	 * 3 after a test or upgrade request was sent.
	 */
	public int state = 0;
	/**
	 * Set to 1 only by screenReceiver; powerOffReport reads it to choose between the restart
	 * dialog and a plain finish.
	 */
	public int screenOffState=0;          //屏幕灭状态  0:亮屏  1：灭屏
	/**
	 * Set by shutDown and by confirming dialog 17, and never cleared here. Once it is true, later
	 * screen-off broadcasts and back taps on the progress dialog are ignored.
	 */
	public boolean shuttingDown = false; 
	private WifiManager wifiManager;

	public int retryCount = 0;
	/**
	 * Gates startSpeedTest, startUpgrade and the stop button. Only ReportTest 114 sets it true;
	 * ReportTest 115 and each new network setup set it false.
	 */
	public boolean networkConfigured = false; //网络设置成功
	
	/**
	 * Row the test has reached: 1 during setup, 2 after setup success, 3 after download finished,
	 * 4 after upload finished. showStatusByStep uses it to put a failure on the right row.
	 */
	public int progressStep = 1; 
	/**
	 * Passed to PopSetDialog.show as the preselected mode; being static, it is shared by every
	 * instance of this activity in the process.
	 */
	public static int selectedMode = 0 ;
	
	public boolean dhcpOnly= false ;
	/**
	 * Both counters are zeroed at test start and by any result state other than 0, 1, 10 and 115;
	 * each interim result (state 0) increments one of them.
	 */
	public int methodTwoCount = 0 ;   //使用方式二的次数
	public int methodOneCount = 0 ;  //使用方式一的次数
	/**
	 * ReportTest 114 reads it: 0 runs startSpeedTest, and any other value, including the initial
	 * -1, runs startUpgrade.
	 */
	public int  clickType = -1 ; //点击设置是0，做升级操作为1，点击睡眠为2
	
	/**
	 * Set true by ReportTest 114 and false by result state 115. The settings button opens
	 * PopSetDialog when it is true and calls handConnect otherwise.
	 */
	public boolean moduleConnected = false ;  //是否和测速模块连接上，
	public static final int EXIT_CODE = 69  ;
	/**
	 * 初始化
	 */
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_blueballspeettest);
		context = this;
		activity = this;
		// While the activity lives, turning the screen off triggers shutDown and, through it,
		// process exit.
		registerReceiver(screenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
		try {
			// If manager init fails, the restart dialog shows and onCreate returns before initUi,
			// so no UiController is built and module init is never attempted.
			SpeedTestOpenApi.InitSpeedManager(SpeedTestOpenApi.ProcessEnum.SpeedTestAPBox);
		} catch (Exception e) 

		{
			e.printStackTrace();
			DialogHelper.show(context, getString(R.string.key_speedModuleAbnomal), getString(R.string.idPrompt), null, getString(R.string.idOk),null, dialogListener,restartCode);
			return;
		}
		// initUi must run before showWifiState and before module init, because both the Wi‑Fi
		// display and the callbacks draw through uiController.
		initUi();
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		// The disabled and wrong-SSID branches only show a dialog offering Wi‑Fi settings or
		// cancel; module init below runs in every case.
		if(wifiManager.getWifiState()!= WifiManager.WIFI_STATE_ENABLED){
			AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("没有可用的网络").setMessage("请开启WIFI网络连接")
					.setIcon(R.drawable.speed_item_no_large_img);
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SingleProgressDialog.dismissDialog();
					// Opens the system Wi‑Fi settings screen on top of this activity.
					startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
				}
			}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					SingleProgressDialog.dismissDialog();
					dialog.cancel();
				}
			}).create();
			b.show();
		}
		else{ //wifi打开了
			// getSSID returns a quoted name when the SSID is known, so a substring test is used;
			// indexOf gives -1 when the expected hotspot text is missing.
			if(wifiInfo.getSSID().indexOf("SenterAP") <0){
				AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle("wifi连接错误").setMessage("请连接盒子的热点")
						.setIcon(R.drawable.speed_item_no_large_img);
				b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						SingleProgressDialog.dismissDialog();
						startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
					}
				}).setNeutralButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						SingleProgressDialog.dismissDialog();
						dialog.cancel();
					}
				}).create();
				b.show();
			}
			else{
				// Only when connected to the expected hotspot does step row 1 show the SSID with
				// its spinner.
				uiController.showWifiState(wifiManager.getWifiState(), wifiInfo.getSSID());  //了解Wifi连接状态并显示 
			}
		} 
		// When dhcpOnly is set, selectedMode is forced to 358 before the first settings dialog
		// reads it.
		if(dhcpOnly){
			selectedMode = 358  ;
		}
		
		// An init failure shows the restart dialog instead of the progress dialog, which
		// speedModulePropertyReport clears. The model check below runs either way.
		try {
			SpeedTestOpenApi.initSpeedModule(uiCallback);
			// Pressing back on this progress dialog goes to clickBackListener, which asks whether
			// to exit.
			SingleProgressDialog.display(context, getString(R.string.key_speedModuleInitialization),clickBackListener);
		} catch (InterruptedException | IOException e) {
			e.printStackTrace();
			DialogHelper.show(context, getString(R.string.key_speedModuleAbnomal), getString(R.string.idPrompt), null, getString(R.string.idOk),null, dialogListener,restartCode);
		}
		// The model check runs on a plain thread after a 1300 ms sleep; an interrupt only cuts the
		// wait short and the check still runs.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(1300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				checkDeviceModel();
			}
		}.start();
		
	}

	/**
	 * Exits the process from the UI thread unless Build.MODEL contains one of three accepted
	 * substrings. Matching is a case-sensitive indexOf, so any model string that contains one of
	 * them passes.
	 */
	private void checkDeviceModel(){
		try{
			final String mtype = Build.MODEL ;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(mtype.indexOf("ST327")==-1 && mtype.indexOf("PDA")==-1 && mtype.indexOf("ST307")== -1){
						Toast.makeText(context, "请在蓝河PDA上运行", Toast.LENGTH_SHORT).show();
						System.exit(0);
					}
				}
			});
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// screenReceiver was registered first thing in onCreate.
		unregisterReceiver(screenReceiver);
		// Dialogs opened through the static helpers are dismissed here so they do not remain after
		// the activity is destroyed.
		DialogHelper.dismiss();
		SingleProgressDialog.dismissDialog();
		
		state = 0;
		context = null;
	}

	/**
	 * 对返回健的处理 防止误点
	 */
	public void onBackPressed() { // 按返回键的时候，用于双击判断
		// The first press, or any press more than 2000 ms after the last counted one, only shows a
		// toast and restarts the window. Example: presses at 0 and 1500 ms open the exit dialog;
		// presses at 0 and 2500 ms give two toasts. super.onBackPressed is never called, so back
		// never closes the screen directly.
		if (System.currentTimeMillis() - lastBackPressTime > 2 * 1000) { 
			Toast.makeText( getApplicationContext(), R.string.key_double_click_exit_test,
					Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();			
		} else {
			DialogHelper.show(this.context,
					getString(R.string.key_areyousure_exit),
					getString(R.string.idPrompt),
					getString(R.string.idCancel),
					getString(R.string.idOk),
					null, dialogListener, BoxAPSpeedTestActivity.EXIT_CODE);
			Log.v(TAG, "onBackPressed");
		}
	}
	
	
	/**
	 * 开始测试
	 */
	public void startSpeedTest() {
		// Each run starts with fresh retry and per-method counters.
		retryCount = 0;
		this.methodTwoCount = 0 ;
		this.methodOneCount = 0;
		try {
			// Without a successful network setup the test is refused with a toast and nothing else
			// changes.
			if(!networkConfigured){
				Toast.makeText(context, R.string.key_pleaseSetNetWork,
						Toast.LENGTH_LONG).show();
				return;
			}
			// Any exception from this call shows the send-failure toast and returns before state
			// or buttons change.
			SpeedTestOpenApi.startSpeedTest(netConfig);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
			Toast.makeText(context, R.string.key_param_err_order_send_false,
					Toast.LENGTH_LONG).show();
			return;
		}

		// Reached only after a successful send: only stop stays enabled, and the rows switch to
		// setup done plus download running.
		state = 3;
		uiController.setButtonsEnabled(false, false, true);
		uiController.startTesting();
	}
	
	/**
	 * 开始升级
	 */
	public void startUpgrade() {
		retryCount = 0;
		try {
			if(!networkConfigured){
				Toast.makeText(context, "请先配置网络", Toast.LENGTH_LONG).show();
				return;
			}
			// MAC cached by speedModulePropertyReport; the default is "-" when nothing was stored.
			String macstr = PrefsHelper.getString(context, "speedmoduleMac", "-");
			if(!"".equals(macstr)){
				// The request goes out before the progress dialog appears; ReportTest case 17
				// later compares its info text with the success text.
				SpeedTestOpenApi.updateAgency(macstr);
				SingleProgressDialog.display(context, "正在升级...",clickBackListener);
			}
			else{
				SingleProgressDialog.dismissDialog();
				Toast.makeText(this, "未获取到测速盒子的MAC地址!", Toast.LENGTH_SHORT).show();
				return;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
			e.printStackTrace();
			Toast.makeText(context, R.string.key_param_err_order_send_false,
					Toast.LENGTH_LONG).show();
			return;
		}
		// An exception or an empty MAC skips this.
		state = 3;
		uiController.setButtonsEnabled(false, false, true);
		uiController.showUpgrading();
	}
	
	
	/**
	 * Synchronized on the activity instance, so concurrent callers run one at a time.
	 */
	public synchronized void shutDown() {
		// Set before the progress dialog is shown, because clickBackListener checks it and ignores
		// back taps once teardown has begun.
		shuttingDown = true;
		SingleProgressDialog.display(context, getString(R.string.key_shutdowning),clickBackListener);
		DialogHelper.dismiss();
		// Teardown runs on a worker thread because both destroy calls can block and throw
		// InterruptedException. The module is destroyed before the manager, and System.exit
		// follows whether or not both succeed.
		new Thread() {
			public void run() {
				try {		
					Log.v(TAG, "destroySpeedModule模块销毁");
					SpeedTestOpenApi.destroySpeedModule();
					SpeedTestOpenApi.destroySpeedManager();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				System.exit(0); 
			};
		}.start();
	}
	
	

	//屏幕变化的广播接受者
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 关闭屏幕
				// The shuttingDown check stops a second screen-off from starting another teardown.
				// screenOffState 1 makes powerOffReport show the restart dialog instead of
				// finishing quietly.
				if (shuttingDown == false) {
					Log.e(TAG, "屏灭了");
					screenOffState = 1;  
					shutDown();
				}
            }
        }
    };
	
	
	/**
	 * Reads the unit preference, then builds UiController, which binds views and shows the
	 * initializing state. Settings and start are enabled; stop is not.
	 */
	public void initUi() {
		unit = PrefsHelper.getString(context, "whichUnit", "Mbps");
		// Must follow setContentView in onCreate, since the constructor looks up every view by id.
		uiController = new UiController();
		uiController.setButtonsEnabled(true, true, false);
	}
	
	
	/**
	 * The cases mirror the codes this activity passes as the last argument of DialogHelper.show.
	 */
	DialogHelper.DialogListener dialogListener = new DialogHelper.DialogListener() {
		@Override
		public void onConfirm() { 
			// EXIT_CODE, 0, 17 and 225 all end in shutDown; restartCode finishes the activity.
			// Codes such as 1, 10 and 227 from result and error dialogs fall to default and only
			// dismiss.
			switch (DialogHelper.currentCode) {
			case BoxAPSpeedTestActivity.EXIT_CODE: // 双击退出程序
				SingleProgressDialog.updateMessage(getString(R.string.key_shutdowning));
				shutDown();
				break;			case restartCode:
					DialogHelper.dismiss();
					finish();
				break;
			// Dialogs from both ReportTest 225 and 226 use this code, so both take the same path:
			// modeError is set, then the app shuts down.
			case 225:
				SingleProgressDialog.updateMessage(getString(R.string.key_shutdowning));
				modeError = true;
				shutDown();
				break;
				
			case 17:
				shuttingDown = true;
				SingleProgressDialog.updateMessage(getString(R.string.key_shutdowning));
				shutDown();
				break;							
			case 0: 
				SingleProgressDialog.updateMessage(getString(R.string.key_shutdowning));	
				shutDown();		
				break;		
			// Confirming calls upLoadSpeedTestResult without dismissing here; cancelling the same
			// code clears the current region name.
			case 195:
				SpeedTestOpenApi.upLoadSpeedTestResult();
				break;						
			default:
				DialogHelper.dismiss();
				break;
			}
		}

		
		@Override
		public void onCancel() {
			// Only 195 and EXIT_CODE react to cancel; other codes leave the dialog as DialogHelper
			// handles it.
			switch (DialogHelper.currentCode) {
			case 195:
				RegionController.current.regionName="";
				DialogHelper.dismiss();
				break;	
				
			case EXIT_CODE:
				DialogHelper.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	SingleProgressDialog.ClickBackListener clickBackListener = new SingleProgressDialog.ClickBackListener() {
		@Override
		public void onClickBack() {
			// During teardown, back on the progress dialog does nothing; otherwise it asks for
			// exit confirmation with EXIT_CODE.
			if(!shuttingDown){
				DialogHelper.show(BoxAPSpeedTestActivity.this.context,
						getString(R.string.key_areyousure_exit),
						getString(R.string.idPrompt),
						getString(R.string.idCancel),
						getString(R.string.idOk),
						null, dialogListener,EXIT_CODE);
			}
		}
	};
	/**
	 * Every report that touches views hops onto the UI thread with runOnUiThread before doing so.
	 */
	SpeedTestOpenApi.UICallback uiCallback = new SpeedTestOpenApi.UICallback() {

		@Override
		public void speedModulePropertyReport(
				SpeedTestOpenApi.SpeedModuleProperty speedModuleProperty) {
			// The three module properties are saved before the UI hop; showAboutDialog and
			// startUpgrade read them back from preferences.
			PrefsHelper.putString(context, "region",speedModuleProperty.getRegion());
			PrefsHelper.putString(context, "speetSoftVer","Ver"+speedModuleProperty.getSpeedModuleSoftVersion());
			PrefsHelper.putString(context, "speedmoduleMac",speedModuleProperty.getSpeedModuleMac());
			runOnUiThread(new Runnable() {
				public void run() {
					// State 1 marks the module as ready. The settings dialog then opens at once
					// with selectedMode preselected, and its result goes to popSetListener.
					state = 1;
					SingleProgressDialog.dismissDialog();
					DialogHelper.dismiss();
					uiController.resetState();
					uiController.textViewSpeed.setText(R.string.key_GiGaTest);
					PopSetDialog.show(context, selectedMode,popSetListener);
				}
			});
			
		}
		@Override
		public void speedTestResultReport(int speedTestState,SpeedTestOpenApi.SpeedTestResult result) {
			
			LogUtil.info(TAG, "收到测速结果" + speedTestState);
			runOnUiThread(new Runnable() {
				public void run() {
					// 115 marks the connection as lost; 10 and 1 are final results shown in a
					// dialog; 0 is an interim speed; any other value is a failure placed on the
					// current row.
					if(115 == speedTestState){
						moduleConnected = false ;
						// This message is longer than four characters, so showStop puts "Stop" in
						// the speed view and the message on the download row.
						statusText = "与测速盒子断开链接" ;
						uiController.textViewSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP,12);
						SingleProgressDialog.dismissDialog();
						uiController.showStop(statusText);
						uiController.setButtonsEnabled(true, true, false);
					}
					else if(speedTestState == 10 || speedTestState == 1)
					{
						// Each result goes through convertResult before any text is derived, so
						// all labels come from the converted values.
						speedTestResult = result.getSpeedResult();
						speedTestResult = RegionController.current.convertResult(speedTestResult);
						Log.v(TAG, "测速结束");
						statusText = RegionController.current.getStatusMessage(speedTestState, speedTestResult,unit);
						String leftValue = RegionController.current.getLeftText(speedTestState, speedTestResult);
						String rightValue = RegionController.current.getRightText(speedTestState, speedTestResult);
						uiController.showDownloadOver();
						uiController.showUploadOver();
						// An empty isCompliance makes the speed view show the generic test-over
						// string instead.
						if(!speedTestResult.isCompliance.equals("")){
							uiController.showCompliance(speedTestResult.isCompliance);
						}
						else{
							uiController.showCompliance(getString(R.string.key_testover));
						}
						uiController.setRegionTexts(leftValue, rightValue);
						Log.d(TAG,statusText);
						uiController.setButtonsEnabled(true, true, false);
						// The dialog code is the result state itself, 10 or 1; onConfirm handles
						// both in its default branch by dismissing.
						DialogHelper.show(context,
								statusText,
								getString(R.string.idPrompt), null,
								getString(R.string.idOk), null, dialogListener,
								speedTestState);
				}
					else 
					{
						if (speedTestState == 0) {
							speedTestResult = result.getSpeedResult();
							speedTestResult = RegionController.current.convertResult(speedTestResult);
							
							// Method 1 and the fallback branch count as method one. Method 2 also
							// marks download done and upload running, which turns the speed text
							// yellow.
							if(speedTestResult.currentSpeedTestMethod == 1){   //方式1
								statusText = RegionController.current.getStatusMessage(speedTestState, speedTestResult,unit);
								uiController.showSpeedResult(statusText);
								methodOneCount++;
							}
							else if(speedTestResult.currentSpeedTestMethod == 2){   //方式2
								statusText = RegionController.current.getStatusMessage(speedTestState, speedTestResult,unit);
								uiController.showSpeedResult(statusText);
									uiController.showDownloadOver();
									uiController.showUploadTesting();
									methodTwoCount++;
							}
							else{
								statusText = RegionController.current.getStatusMessage(speedTestState, speedTestResult,unit);
								uiController.showSpeedResult(statusText);
								String leftValue = RegionController.current.getLeftText(speedTestState, speedTestResult);
								String rightValue = RegionController.current.getRightText(speedTestState, speedTestResult);
								uiController.setRegionTexts(leftValue, rightValue);
								methodOneCount++;
							}
						} else {
							// Failure path: showStatusByStep marks the row for progressStep. For
							// example, at progressStep 3 after download finished, the upload row
							// gets the fail icon. Buttons are reset and both counters are zeroed.
							speedTestResult = result.getSpeedResult();
							speedTestResult = RegionController.current.convertResult(speedTestResult);
							statusText = RegionController.current.getStatusMessage(speedTestState, speedTestResult,unit);
							uiController.showStatusByStep(statusText);
							uiController.setButtonsEnabled(true, true, false);
							methodOneCount = 0;
							methodTwoCount = 0;
						}
				}
				
				}
			});
		}

		@Override
		public void ReportTest(int ReportSort,final String reportInfo) {
			Log.v(TAG, "ReportTest" + reportInfo);
			switch (ReportSort) {
			// moduleConnected is written on the calling thread and networkConfigured on the UI
			// thread; a successful setup then starts the test or the upgrade directly, as
			// clickType selects.
			case 114:
				moduleConnected = true;
				runOnUiThread(new Runnable() {
					public void run() {
						networkConfigured = true;
						if(clickType==0){
							startSpeedTest();
						} 
						else{
							startUpgrade();
						}
					}
				});
				break;
		
			case 115:							
				runOnUiThread(new Runnable() {
					public void run() {						
						// A setup failure clears networkConfigured, so start and stop do nothing until
						// setup succeeds.
						networkConfigured = false;						
						// The failure is drawn on the setup row, and settings and start are
						// enabled again.
						uiController.showNetSetFail();
						uiController.setButtonsEnabled(true, true, false);	
					}
				});
				break;
				
			// Shows the parameter error with reportInfo appended; confirming code 227 only
			// dismisses.
			case 227:
				runOnUiThread(new Runnable() {
					public void run() {
						SingleProgressDialog.dismissDialog();
						uiController.showStop("error");
						uiController.setButtonsEnabled(true, true, false);	
						DialogHelper.show(context,
								getString(R.string.key_agencyAnalyseParamErr)+reportInfo,
								getString(R.string.idPrompt), 
								null,
								getString(R.string.idOk),
								null, 
								dialogListener, 227);
						}
				});
				break;

			// The must-upgrade dialog uses code 0, whose confirm shuts the app down.
			case 0:
				runOnUiThread(new Runnable() {
					public void run() {
						DialogHelper.show(context,
								getString(R.string.key_must_upgrade),
								getString(R.string.idPrompt), 
								null,
								getString(R.string.idOk),
								null, 
								dialogListener, 0);
						}
				});
				break;
					
			case 5:
				runOnUiThread(new Runnable() {
					public void run() {
						SingleProgressDialog.dismissDialog();
					}
				});			
				break;
				
			// reportInfo always lands in the speed view. An exact match with the success text adds
			// a reconnect notice under dialog code 17, whose confirm shuts down; any other text
			// finishes the upgrade row and re-enables buttons without a dialog.
			case 17:
				runOnUiThread(new Runnable() {
					public void run() {
						uiController.showInfo(reportInfo); 
						String str = "升级成功";
						if(reportInfo.equals(str)){
							String reportinfostr = reportInfo + ",盒子自动重启,请重新连接" ;
							DialogHelper.show(context,
									reportinfostr ,
									getString(R.string.idPrompt), 
									null,
									getString(R.string.idOk),
									null, 
									dialogListener, 17);
						}
						else{
							uiController.setButtonsEnabled(true, true, false);						
							SingleProgressDialog.dismissDialog();
							uiController. showFinalInfo(reportInfo);
						}
					}
				});
				break;
			
			// Uses dialog code 225, so confirming takes the same mode-error shutdown path as case
			// 225.
			case 226:      //测速软件与模块协议不可执行   
				runOnUiThread(new Runnable() {
					public void run() {
						DialogHelper.show(context,
								getString(R.string.key_protocolCantMatch),
								getString(R.string.idPrompt),
								null,
								getString(R.string.idOk),
								null, 
								dialogListener, 225);
						}
				});								
				break;	

				
			case 225:      
				runOnUiThread(new Runnable() {
					public void run() {
						SingleProgressDialog.dismissDialog();
						DialogHelper.show(context,
								getString(R.string.key_modeerr_restart),
								getString(R.string.idPrompt), 
								null,
								getString(R.string.idOk),
								null, 
								dialogListener, 225);
						}
				});								
				break;	
				
		 case 43://睡眠时间设置返回值 1为成功
			runOnUiThread(new Runnable() {
				public void run() {
			        // reportInfo is parsed as an integer; any value other than 1 shows the failure
			        // toast.
			        int result = Integer.parseInt(reportInfo);
			        if(result == 1){
						Toast.makeText(BoxAPSpeedTestActivity.this, "睡眠时间设置成功", Toast.LENGTH_SHORT).show();
			        }
			        else{
			        	Toast.makeText(BoxAPSpeedTestActivity.this, "睡眠时间设置失败", Toast.LENGTH_SHORT).show();
			        }
				}
			});
			 break ;
			default:
				break;
			}
			
			
		}
		
		

		@Override
		public void moduleInitStateReport(int curStep) {
			
		}
		@Override
		public void powerOffReport() {
			// The manager is destroyed on the calling thread before either UI branch runs.
			SpeedTestOpenApi.destroySpeedManager();
			// After a screen-off shutdown the user gets the restart dialog, whose confirm finishes
			// the activity; otherwise the activity finishes at once.
			if(screenOffState==1){
				BoxAPSpeedTestActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						Log.e(TAG, "收到可以断电退出消息");
						SingleProgressDialog.dismissDialog();
						PopSetDialog.instance.reset();
						DialogHelper.show(BoxAPSpeedTestActivity.this.context,
								getString(R.string.key_checkunusual_cutdown_restart),
								getString(R.string.idPrompt),
								null,
								getString(R.string.idOk),
								null, 
								dialogListener, restartCode);
					}});
			}
			else{
				BoxAPSpeedTestActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SingleProgressDialog.dismissDialog();
						BoxAPSpeedTestActivity.this.finish();
					}

				});
			}
		}
	};
	/**
	 * Owns every view: the big speed text with unit and prompt, two region texts, four step rows
	 * (setup, download or upgrade, upload, result) each with spinner, done icon, fail icon and
	 * label, and the three buttons. Each show method sets a row's three icons as a set, and
	 * several of them update progressStep.
	 */
	private class UiController {	
		ProgressBar progress1Bar;
		ProgressBar progress2Bar;
		ProgressBar progressTopBar;
		ProgressBar progress3Bar;
		ProgressBar progress4Bar;
		ImageView step1DoneIcon;
		ImageView step1FailIcon;
		ImageView step2DoneIcon;
		ImageView step2FailIcon;
		ImageView step3DoneIcon;
		ImageView step3FailIcon;
		ImageView step4DoneIcon;
		ImageView step4FailIcon;
		TextView step1Text;
		TextView step2Text;
		TextView step3Text;
		TextView step4Text;
		TextView textViewSpeed;
		TextView textViewDW;
		TextView textViewPrompt;
		TextView textViewSX;
		TextView textViewXX;
		

		private Button setParamButton,startTestButton, stopTestButton;		
		LinearLayout step1Layout ,step2Layout ,step3Layout ,step4Layout;  //设置网络 ，第二步 ，第三步 ，第四步
		
		
		/**
		 * Binds by id and installs the button listeners; it needs the content view set first.
		 */
		public void initViews(){
			step4Layout = (LinearLayout) findViewById(R.id.step4);		
			progress4Bar = (ProgressBar) findViewById(R.id.progress4);
			step4DoneIcon = (ImageView) findViewById(R.id.imageView41);
			step4FailIcon = (ImageView) findViewById(R.id.imageView42);
			step4Text = (TextView) findViewById(R.id.textView4);
			step1Layout = (LinearLayout) findViewById(R.id.step1);		
			step2Layout = (LinearLayout) findViewById(R.id.step2);	
			step3Layout = (LinearLayout) findViewById(R.id.step3);		
			progress1Bar = (ProgressBar) findViewById(R.id.progress1);
			progress2Bar = (ProgressBar) findViewById(R.id.progress2);
			progress3Bar = (ProgressBar) findViewById(R.id.progress3);
			step1DoneIcon = (ImageView) findViewById(R.id.imageView11);
			step1FailIcon = (ImageView) findViewById(R.id.imageView12);
			step2DoneIcon = (ImageView) findViewById(R.id.imageView21);
			step2FailIcon = (ImageView) findViewById(R.id.imageView22);
			step3DoneIcon = (ImageView) findViewById(R.id.imageView31);
			step3FailIcon = (ImageView) findViewById(R.id.imageView32);	
			step1Text = (TextView) findViewById(R.id.textView1);
			step2Text = (TextView) findViewById(R.id.textView2);
			step3Text = (TextView) findViewById(R.id.textView3);
			textViewSpeed = (TextView) findViewById(R.id.textViewSpeed);
			textViewDW = (TextView) findViewById(R.id.textViewDW);
			textViewPrompt = (TextView) findViewById(R.id.textViewPrompt);
			progressTopBar = (ProgressBar) findViewById(R.id.progressTop);
			progressTopBar.setVisibility(View.INVISIBLE);
			textViewSX = (TextView) findViewById(R.id.textViewSX);
			textViewXX = (TextView) findViewById(R.id.textViewXX);			
			setParamButton = (Button) findViewById(R.id.setParamButton);
			startTestButton = (Button) findViewById(R.id.startTestButton);
			stopTestButton = (Button) findViewById(R.id.stopTestButton);

			
			setParamButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Wi‑Fi state and SSID are re-checked on every click, so leaving the hotspot
					// after startup blocks the settings button.
					WifiInfo wifiInfo = wifiManager.getConnectionInfo();
					if(wifiManager.getWifiState()!= WifiManager.WIFI_STATE_ENABLED){
						Toast.makeText(BoxAPSpeedTestActivity.this, "请先连接盒子的wifi热点!", Toast.LENGTH_SHORT).show();
					}
					else if(wifiInfo.getSSID().indexOf("SenterAP") < 0){
						Toast.makeText(BoxAPSpeedTestActivity.this, "请先连接盒子的wifi热点!", Toast.LENGTH_SHORT).show();
					}
					else{
						int keyId = v.getId();
						Log.e(TAG,"点击KEY"+keyId);
						// All three buttons drop the click when PrefsHelper.isClickValid returns
						// false for their view id.
						if(PrefsHelper.isClickValid(keyId)){
							if(moduleConnected){		//如果和模块已经连接上   直接点击网络设置  
								DialogHelper.dismiss();  
								PopSetDialog.show(context, selectedMode,popSetListener);
							}
							else{							
								// moduleConnected becomes true only through ReportTest 114, so
								// until then each valid click calls handConnect again.
								SpeedTestOpenApi.handConnect();      //尝试连接测速模块  
							}
					}
					}
				}
			});
			
			startTestButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					int keyId = v.getId();
					if(PrefsHelper.isClickValid(keyId))
						startSpeedTest();
				}
			});
			
			stopTestButton.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					int keyId = v.getId();
					if(PrefsHelper.isClickValid(keyId)){
						// Stop works only after setup succeeded; it sends stopSpeedTest and
						// restores the buttons without waiting for a report.
						if(networkConfigured)
						{
							SpeedTestOpenApi.stopSpeedTest();
							setButtonsEnabled(true,true,false);
						}
					} 
				}
			});
		}

		public void setRegionTexts(String leftRegionValue, String rightRegionValue) {
			textViewXX.setText(rightRegionValue);
			textViewSX.setText(leftRegionValue);
		}

		public UiController() {
			// Binding must come first, because showInitializing resets the views that initViews
			// binds.
			this.initViews();
			showInitializing();
		}
		
		public void showShuttingDown(){
			resetState();
			progressTopBar.setVisibility(View.VISIBLE);
			textViewSpeed.setText(getString(R.string.key_shutdowning));

		}
		//显示中间实时网速
		public void showSpeedResult(String str_result) { 	
			// The unit label is always "Mbps", whatever the activity's unit field holds.
			showSpeedValue(str_result, "Mbps");		
		}

		/**
		 * Hides the upload and result rows, then marks setup done (progressStep 2) and starts the
		 * download row. That last step turns the top spinner back on after showNetSetSuccess hid
		 * it, so the order matters.
		 */
		public void startTesting() {
			progressTopBar.setVisibility(View.VISIBLE);
			textViewSX.setText(""); 
			textViewXX.setText("");
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.GONE);
			showTestingText();
			 showNetSetSuccess();
			 showDownloadTesting();
		}
		/**
		 * Unlike startTesting, this leaves the result row alone, and the top spinner ends hidden.
		 * Because showNetSetSuccess runs after showUpgradingText, the big text ends as the
		 * config-success string.
		 */
		public void showUpgrading(){
			progressTopBar.setVisibility(View.VISIBLE);
			textViewSX.setText(""); 
			textViewXX.setText("");
			step3Layout.setVisibility(View.GONE);
			showUpgradingText();
			showNetSetSuccess();
			showUpgradingStep();
		}
		public void showUpgradingText(){
			textViewSpeed.setText("正在升级");
			textViewSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			textViewDW.setText("");
		}
		public void showUpgradingStep(){	
			step2Layout.setVisibility(View.VISIBLE);
			progress2Bar.setVisibility(View.VISIBLE);
			step2FailIcon.setVisibility(View.GONE);
			step2DoneIcon.setVisibility(View.GONE);
			step2Text.setText("正在升级");
			step2Text.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
		}
		
		/**
		 * Hides every row, then shows only the setup row with its spinner; progressStep returns to
		 * 1 through showNetSettingText.
		 */
		public void showNetSetup(){		
			textViewSX.setText("");
			textViewXX.setText("");
			progressTopBar.setVisibility(View.VISIBLE);
			step1Layout.setVisibility(View.GONE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.GONE);
			showSetNetText();
			showNetSettingText();
		}	
		
		

		/**
		 * Posts through runOnUiThread, so callers on any thread may use it; on the UI thread it
		 * applies at once. The arguments are settings, start and stop, in that order.
		 */
		public void setButtonsEnabled(final boolean setParambuttonEnabled,final boolean startTestButtonEnabled,final boolean stopTestButtonEnabled) {
			runOnUiThread(new Runnable() {
				public void run() {
					UiController.this.setParamButton.setEnabled(setParambuttonEnabled);
					UiController.this.startTestButton.setEnabled(startTestButtonEnabled);
					UiController.this.stopTestButton.setEnabled(stopTestButtonEnabled);
				}
			});

		}
	
		
		/**
		 * Returns to idle: all rows hidden, progressStep 1, top spinner hidden. Callers that want
		 * the spinner, such as showInitializing, turn it on after this.
		 */
		public void resetState(){
			textViewDW.setText("");
			textViewPrompt.setText("");
			textViewSX.setText("");
			textViewXX.setText("");
			step1Layout.setVisibility(View.GONE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.GONE);
			progressStep = 1;
			progressTopBar.setVisibility(View.INVISIBLE);
			textViewSpeed.setText(R.string.key_GigaTest);
		}
		
		public void showInitializing() {
			resetState();
			progressTopBar.setVisibility(View.VISIBLE);
			textViewSpeed.setText(R.string.key_initialize);
		}

		public void showSpeedValue(String str_speed,String dw) {
			textViewSpeed.setText(str_speed);
			progressTopBar.setVisibility(View.INVISIBLE);
			textViewDW.setText(dw);
			textViewPrompt.setText(R.string.key_current_speet);
		}

		public void showInfo(String info) {
			textViewSpeed.setText(info);			
			textViewSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			textViewDW.setText("");
		}
		/**
		 * Marks the upgrade row done with the same info text and hides the top spinner.
		 */
		public void showFinalInfo(String info) {
			textViewSpeed.setText(info);
			textViewSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP,18);
			
			textViewDW.setText("");
			progress2Bar.setVisibility(View.GONE);
			step2FailIcon.setVisibility(View.GONE);
			step2DoneIcon.setVisibility(View.VISIBLE);
			step2Text.setText(info);
			progressTopBar.setVisibility(View.INVISIBLE);
		}
		public void showTestingText(){		
			textViewSpeed.setText(R.string.key_testing);
			textViewDW.setText("");
			textViewPrompt.setText("");
		}
		public void showSetNetText() {
			textViewSpeed.setText(R.string.key_setNet);
			textViewDW.setText("");
			textViewPrompt.setText("");
		}
		
		public void showWifiState(int wifistate ,String wifissid){
			showWifiStatus(wifistate,wifissid);
		}
		
		/**
		 * Leaves the row spinner running. With Wi‑Fi enabled the label shows the SSID exactly as
		 * getSSID returned it.
		 */
		public void showWifiStatus(int state ,String wifissid){
			step1Layout.setVisibility(View.VISIBLE);
			progress1Bar.setVisibility(View.VISIBLE);
			step1FailIcon.setVisibility(View.GONE);
			step1DoneIcon.setVisibility(View.GONE);
			if(state==WifiManager.WIFI_STATE_ENABLED)
				step1Text.setText("连接盒子:"+wifissid);
			else
				step1Text.setText("请先连接盒的WIFI热点");
			
			textViewSpeed.setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			textViewSpeed.setTextColor(getResources().getColor(R.color.white));
			progressStep = 1;
		}	
			
		

		public void showNetSettingText(){
			step1Layout.setVisibility(View.VISIBLE);		
			progress1Bar.setVisibility(View.VISIBLE);
			step1FailIcon.setVisibility(View.GONE);
			step1DoneIcon.setVisibility(View.GONE);
			step1Text.setText(R.string.key_speedtest_net_setting);
			textViewSpeed.setTextColor(getResources().getColor(R.color.white));
			progressStep = 1;
		}
		public void showDownloadTesting() {
			step2Layout.setVisibility(View.VISIBLE);		
			progress2Bar.setVisibility(View.VISIBLE);
			step2FailIcon.setVisibility(View.GONE);
			step2DoneIcon.setVisibility(View.GONE);
			step2Text.setText(R.string.key_downLoadTesting);		
			textViewSpeed.setTextColor(getResources().getColor(R.color.white));
			textViewSpeed.setText(R.string.key_testing);		
			progressTopBar.setVisibility(View.VISIBLE);
		}
		
	   /**
	    * The yellow speed text set here stays until showCompliance, showDownloadTesting or a setup
	    * text turns it white again.
	    */
	   public void showUploadTesting() {
			step3Layout.setVisibility(View.VISIBLE);	
			progress3Bar.setVisibility(View.VISIBLE);
			step3FailIcon.setVisibility(View.GONE);
			step3DoneIcon.setVisibility(View.GONE);
			step3Text.setText(R.string.key_upLoadTesting);
			textViewSpeed.setTextColor(getResources().getColor(R.color.yellow));
		}
		public void  showTestOverStep(){
			textViewSpeed.setTextColor(getResources().getColor(R.color.white));
			step4Layout.setVisibility(View.VISIBLE);	
			progress4Bar.setVisibility(View.VISIBLE);
			step4FailIcon.setVisibility(View.GONE);
			step4DoneIcon.setVisibility(View.GONE);
			step4Text.setText(R.string.key_testover);
			textViewDW.setText("");
			textViewPrompt.setText("");
		}
		public void showCompliance(String result){
			step4Layout.setVisibility(View.VISIBLE);	
			progress4Bar.setVisibility(View.GONE);
			step4FailIcon.setVisibility(View.GONE);
			step4DoneIcon.setVisibility(View.VISIBLE);
			step4Text.setText(R.string.key_testover);
			textViewDW.setText("");
			textViewPrompt.setText("");
			progressTopBar.setVisibility(View.INVISIBLE);
			textViewSpeed.setText(result);
			textViewSpeed.setTextColor(getResources().getColor(R.color.white));
		}

		
		/**
		 * Advances progressStep to 3, so a later failure lands on the upload row.
		 */
		public void showDownloadOver() {
			progress2Bar.setVisibility(View.GONE);
			step2FailIcon.setVisibility(View.GONE);
			step2DoneIcon.setVisibility(View.VISIBLE);
			step2Text.setText(R.string.key_downLoadTestOver);
			progressStep = 3;
		}		 
		/**
		 * Texts longer than four characters show "Stop" in the speed view; for example a
		 * 9-character message shows "Stop", while a 4-character one shows itself.
		 */
		public void showStop(String text) {
			progress2Bar.setVisibility(View.GONE);
			step2FailIcon.setVisibility(View.VISIBLE);
			step2DoneIcon.setVisibility(View.GONE);
			step2Text.setText(text);
			progressTopBar.setVisibility(View.INVISIBLE);
			textViewDW.setText("");
			textViewPrompt.setText("");
			if(text.length()>4){
				textViewSpeed.setText("Stop"); //Stop
			}
			else{
				textViewSpeed.setText(text); //Stop
			}
		}	
		/**
		 * Advances progressStep to 4, so a later failure lands on the result row.
		 */
		public void showUploadOver() {
			progress3Bar.setVisibility(View.GONE);
			step3FailIcon.setVisibility(View.GONE);
			step3DoneIcon.setVisibility(View.VISIBLE);
			step3Text.setText(R.string.key_upLoadTestOver);
			textViewDW.setText("");
			textViewPrompt.setText("");
			progressStep = 4;
		}
		/**
		 * progressStep 1 matches no branch, so a failure before setup succeeds changes no row
		 * here.
		 */
		public void showStatusByStep(String text) {
			if(progressStep==2)
				showStop(text);
			else if(progressStep==3)			
				showUploadStatus(text);
			else if(progressStep==4)
				showTestResultText(text);
		}
		/**
		 * Same "Stop" rule as showStop, applied to the upload row.
		 */
		public void showUploadStatus(String text) {
			progress3Bar.setVisibility(View.GONE);
			step3FailIcon.setVisibility(View.VISIBLE);
			step3DoneIcon.setVisibility(View.GONE);
			step3Text.setText(text);
			progressTopBar.setVisibility(View.INVISIBLE);
			textViewDW.setText("");
			textViewPrompt.setText("");
			textViewSpeed.setText(text);
			if(text.length()>4){
				textViewSpeed.setText("Stop"); //Stop
			}
			else{
				textViewSpeed.setText(text); //Stop
			}

		}
		
		/**
		 * Same "Stop" rule as showStop, applied to the result row.
		 */
		public void showTestResultText(String text) {
			progress4Bar.setVisibility(View.GONE);
			step4FailIcon.setVisibility(View.VISIBLE);
			step4DoneIcon.setVisibility(View.GONE);
			step4Text.setText(text);
			progressTopBar.setVisibility(View.INVISIBLE);
			textViewDW.setText("");
			textViewPrompt.setText("");
			textViewSpeed.setText(text);
			if(text.length()>4){
				textViewSpeed.setText("Stop"); //Stop
			}
			else{
				textViewSpeed.setText(text); //Stop
			}
		}
	    /**
	     * Sets progressStep to 2, so a failure after this lands on the download row through
	     * showStop.
	     */
	    public void showNetSetSuccess() {
			progress1Bar.setVisibility(View.GONE);
			step1FailIcon.setVisibility(View.GONE);
			step1DoneIcon.setVisibility(View.VISIBLE);
			step1Text.setText(R.string.key_netSetSuccess);
			textViewDW.setText("");
			textViewPrompt.setText("");
			textViewSpeed.setText(R.string.key_configSuccess);
			progressTopBar.setVisibility(View.INVISIBLE);
			progressStep = 2;
		}
		
	    public void showNetSetFail() { //与盒子断开链接
			progressTopBar.setVisibility(View.GONE);
			progress1Bar.setVisibility(View.GONE);
			step1FailIcon.setVisibility(View.VISIBLE);
			step1DoneIcon.setVisibility(View.GONE);
			step1Text.setText(R.string.key_netSetFail);			
			textViewSpeed.setText(R.string.key_setFail);
			textViewDW.setText("");
			textViewPrompt.setText("");
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.speedtestmenu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemid = item.getItemId();
		switch (itemid) {
		case R.id.action_set:
			showSetDialog();
			break;
		case R.id.action_about:
			showAboutDialog();
			break;
		default:
			break;
		}
		// Both handled items still return the superclass result.
		return super.onOptionsItemSelected(item);
	}
	
	public void showSetDialog(){
		 // The sleep dialog reports through popSetListener; its results with clicktype 2 are
		 // handled as sleep-time changes.
		 new PopSleepSetDialog(context,popSetListener);  
	}

	
	/**
	 * Shows the app versionName along with the region, module software version and MAC cached by
	 * speedModulePropertyReport. Before that report arrives they show the empty or "-" defaults.
	 */
	public void showAboutDialog() 
	{
		TextView TextView_regionNo;
		TextView TextView_speedtestVer;
		TextView TextView_speedmoduleMac;
		TextView TextView_idversionname;
		View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_set_meu, null ,false);
		TextView_regionNo = (TextView)textEntryView.findViewById(R.id.textView_regionNo);	
		TextView_speedtestVer= (TextView)textEntryView.findViewById(R.id.textView_speettestVer);		
		TextView_speedmoduleMac= (TextView)textEntryView.findViewById(R.id.id_SpeedMoudleMac);		
		TextView_idversionname= (TextView)textEntryView.findViewById(R.id.idversionname);
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}			
		TextView_idversionname.setText(pi.versionName);
		TextView_regionNo.setText(PrefsHelper.getString(context, "region", ""));
		TextView_speedtestVer .setText(PrefsHelper.getString(context, "speetSoftVer", ""));
		TextView_speedmoduleMac.setText(PrefsHelper.getString(context,"speedmoduleMac","-") );
		AlertDialog alertdialog =new AlertDialog.Builder(this).setTitle(R.string.action_about)
				.setView(textEntryView)
				.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		alertdialog.setCanceledOnTouchOutside(false); 
		alertdialog.show();
	}

	
	public PopSetDialog.JsonListener popSetListener = new PopSetDialog.JsonListener() {
	@Override
	public void onResult(JSONObject jsonParam) {
		try {
			// The value must be stored as an Integer, or the unboxing cast throws
			// ClassCastException. The 310000 and 330000 dialogs send no clicktype: their OK
			// runs a test (0).
			clickType = (int)jsonParam.get("clicktype");
		} catch (JSONException e) {
			clickType = 0;
		}
		// sleeptime is read as a string. Only positive values are sent, and the method returns
		// after a successful parse; for example "30" sends 30, and "0" sends nothing and returns.
		// A cast or parse failure falls through to network setup.
		if (clickType==2){
			try {
				String select_time = (String)jsonParam.get("sleeptime");
		        int sleep_int = Integer.parseInt(select_time);
		        if(sleep_int >0){
			        SpeedTestOpenApi.setSleepTime(sleep_int);   
		        }
				return ;		
    		} catch (Exception e) {
    		   e.printStackTrace();
    		}	      
		}
		// Any click other than sleep restarts network setup. networkConfigured stays false until
		// ReportTest 114 or 115 reports the outcome, and only the stop button is enabled
		// meanwhile.
		unit = "Mbps";
		statusText = "";
		networkConfigured = false;
		try {
			// If parsing fails, netConfig keeps its earlier value, which is null before the first
			// success, while the UI still enters setup.
			netConfig = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(jsonParam.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// State 2 marks setup in progress until ReportTest reports the outcome.
		state = 2;
		uiController.showNetSetup();
		uiController.setButtonsEnabled(false, false, true);
	}
	};

	
}
