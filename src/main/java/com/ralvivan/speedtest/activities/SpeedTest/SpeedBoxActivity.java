/*
 * Runs a speed test screen for a module reached over Bluetooth. A settings dialog collects the
 * link type (DHCP, PPPoE or static IP), thread count, duration, URL and display unit, and stores
 * them through PrefsHelper. It then sends a network config and a test config through
 * SpeedTestOpenApi. Results come back on uiCallback, which updates the SpeedPanel gauge and
 * labels, adds bars to the chart and, on a final state, writes a summary built by
 * buildResultMessage. Connection and control events arrive on messageHandler, which recolours the
 * status line, sets the buttons from the inherited connected flag and opens the settings dialog
 * once the module is ready. Speeds are kept in bytes per second and converted by toDisplayUnit
 * only for display, so speedUnit changes only in startTest, together with the gauge scale and the
 * chart axes.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.AppLog;
import com.ralvivan.AxisFormatter;
import com.ralvivan.ChartDataset;
import com.ralvivan.ChartRenderer;
import com.ralvivan.ChartSeries;
import com.ralvivan.PrefsHelper;
import com.ralvivan.SingleProgressDialog;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.BlueTooth.BaseBlueToothControlActivity;
import com.ralvivan.speedtest.activities.LoadingDialogHelper;
import com.ralvivan.speedtest.controls.gauge.SpeedometerGauge;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.io.IOException;
import java.text.DecimalFormat;

public class SpeedBoxActivity extends BaseBlueToothControlActivity {

	/**
	 * Holds the views of the gauge area and wires its buttons. Each public method posts its work
	 * through runOnUiThread, so it can be called from callback threads. When the caller is already
	 * on the UI thread, the work runs at once and in call order.
	 */
	private class SpeedPanel {
		private TextView stateText;
		private TextView cpuText;
		private TextView memoryText;
		private TextView cpuTsText;
		private TextView memoryTsText;
		private TextView unitText;
		private TextView avgText;
		private TextView maxText;
		private Button paramButton;
		private SpeedometerGauge speedometer;
		private TextView tipText;

		private Button startButton;
		private Button stopButton;

		/**
		 * Must run after setContentView, because every view is looked up with findViewById;
		 * onCreate calls it right after setting the layout.
		 */
		public SpeedPanel() {

			stateText = (TextView) findViewById(R.id.textView_state);
			cpuText = (TextView) findViewById(R.id.idcpurate);
			memoryText = (TextView) findViewById(R.id.idmemoryrate);
			cpuTsText = (TextView) findViewById(R.id.idcpurate_ts);
			memoryTsText = (TextView) findViewById(R.id.idmemoryrate_ts);
			unitText = (TextView) findViewById(R.id.textView_meter_Uint);
			avgText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvAverage);
			maxText = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvMax);
			paramButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnParamset);
			speedometer = (SpeedometerGauge) findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer);
			tipText = (TextView) findViewById(R.id.idSpeedTestMainActivity_tip_tvTip);

			startButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest);
			stopButton = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest);

			startButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Uses pendingUnit and testDuration as the last settings dialog left them,
					// together with the testConfig field that dialog built; the dialog is not
					// reopened.
					startTest(testDuration, pendingUnit);
				}
			});
			stopButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Without a connection no stop request is sent; only a toast is shown.
					if (connected) {
						SpeedTestOpenApi.stopSpeedTest();// 主动停止测速
					} else {
						Toast.makeText(context, R.string.key_channel_break_cannt_communication, Toast.LENGTH_LONG)
								.show();
					}

				}
			});
			paramButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showSettingsDialog();
				}
			});

			stateText.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 蓝牙连接

					try {
						// Tapping the status line reconnects. Only a false return from
						// turnOnBluetooth leads to connectBlueTooth, using the address onCreate
						// read from the deviceaddress preference. Any exception shows a toast and
						// closes the screen.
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

			// Called from onCreate on the UI thread, so this runs at once: the gauge is scaled for
			// the default Mbps and cleared before the constructor returns.
			runOnUiThread(new Runnable() {
				public void run() {
					applyUnit(speedUnit);
					reset();
				}
			});
		}

		// 根据速度单位进行设置表盘，单位等
		public void applyUnit(String unit) {
			// Gauge labels are rounded to whole numbers, so a tick at 49.6 shows as 50.
			unitText.setText(unit);

			speedometer.setLabelConverter(new SpeedometerGauge.LabelConverter() {
				public String convert(double progress, double maxProgress) {

					return String.valueOf((int) Math.round(progress));

				}

			});

			// Mbps scales the dial to 600 with a major tick every 50, which is 12 steps. KB/s
			// scales it to 76800 (75×1024) with a tick every 12800, which is 6 steps. Any other
			// unit string changes only the label text and the converter and keeps the previous
			// scale.
			if (unit.equals("Mbps")) {

				speedometer.setMaxSpeed(600);
				speedometer.setMajorTickStep(50);
				speedometer.setMinorTicks(1);
			} else if (unit.equals("KB/s")) {
				speedometer.setMaxSpeed(75 * 1024);
				speedometer.setMajorTickStep(12800);
				speedometer.setMinorTicks(1);
			}
		}

		// 设置各按钮
		public void setButtonsEnabled(final boolean setParambuttonEnabled, final boolean startTestButtonEnabled,
				final boolean stopTestButtonEnable) {
			// Arguments map in order to the settings, start and stop buttons. On the UI thread the
			// calls take effect in order, so a later call in the same pass overrides an earlier
			// one; uiCallback relies on this.
			runOnUiThread(new Runnable() {

				public void run() {

					paramButton.setEnabled(setParambuttonEnabled);
					startButton.setEnabled(startTestButtonEnabled);
					stopButton.setEnabled(stopTestButtonEnable);
				}
			});
		}

		// 对控件初始化
		public void reset() {

			// Zeroes the activity's currentSpeed, avgSpeed and maxSpeed and the gauge, and shows
			// "-" in the average, maximum, CPU and memory labels. The cpuRate and memoryRate
			// fields keep their values.
			runOnUiThread(new Runnable() {
				public void run() {

					currentSpeed = 0;
					avgSpeed = 0;
					maxSpeed = 0;
					speedometer.setSpeed(0);
					tipText.setText("");
					avgText.setText("-");
					maxText.setText("-");
					cpuText.setText("-");
					memoryText.setText("-");
				}
			});
		}

		// 表盘速度显示控件根据接收到的数据进行更新
		public void updateSpeed(final Float currentBytesPerSec, final Float averageBytesPerSec,
				final Float maxBytesPerSec, final double cpurate, final double memory) {
			// Takes raw bytes-per-second values and converts them with toDisplayUnit, using the
			// speedUnit in force when the runnable runs. Average and maximum may be null and then
			// show "-". The current value is unboxed into a float, so it must not be null. Example
			// in Mbps: 1310720 B/s gives 1310720/1048576×8 = 10.00 Mbps.
			runOnUiThread(new Runnable() {
				public void run() {

					float currentsp = toDisplayUnit(currentBytesPerSec);
					speedometer.setSpeed(currentsp);

					tipText.setText(getString(R.string.key_current_speet)
							+ (String.format("%.2f " + speedUnit, currentsp)));
					avgText.setText(averageBytesPerSec != null
							? String.format("%.2f " + speedUnit, toDisplayUnit(averageBytesPerSec)) : "-");
					maxText.setText(maxBytesPerSec != null
							? String.format("%.2f " + speedUnit, toDisplayUnit(maxBytesPerSec)) : "-");
					// CPU and memory appear as raw double text, for example 12.5 shows as "12.5".
					cpuText.setText("" + cpurate);
					memoryText.setText("" + memory);

				}
			});
		}

		/**
		 * Replaces the tip line; the next updateSpeed overwrites it with the current speed.
		 */
		public void setTip(final String tip) {
			runOnUiThread(new Runnable() {
				public void run() {

					tipText.setText(tip);
				}
			});
		}
	}

	/**
	 * Message codes handled by messageHandler: MSG_STOP_TEST dismisses the loading dialog and
	 * stops the test if connected, and MSG_FINISH closes the activity. The other codes handled
	 * there are inherited or come from SingleProgressDialog.
	 */
	public final int MSG_STOP_TEST = 0xe7;
	public final int MSG_FINISH = 0xe6;

	public static String TAG = "RouteSpeedTestActivity";
	/**
	 * Created in onCreate before initSpeedModule. It is passed to the inherited setHandler on
	 * every resume and to each loading dialog when that dialog is created.
	 */
	Handler messageHandler;

	private LinearLayout chartContainer;
	private ChartRenderer chartRenderer;
	private ChartDataset dataset;
	private ChartSeries series;
	private org.achartengine.GraphicalView chartView;
	/**
	 * X position of the next chart bar. initChart, startTest and the settings confirmation reset
	 * it to 0, and each in-progress result report increments it.
	 */
	public int sampleIndex = 0;
	public String deviceAddress = null;
	public SpeedTestOpenApi.Netconfigurate netConfig = null;// 拨号类型和参数的初始化配置
	public SpeedTestOpenApi.NetSpeedTestConfigBean testConfig = null;// 测速的初始化配置
	/**
	 * Last decoded result, null until the first report with a state other than 168. A state-168
	 * report keeps the previous average and peak values instead of reading its own result.
	 */
	public SpeedTestOpenApi.SpeedTestResult lastResult = null;
	public Context context;
	public Activity activity;
	private long lastBackPressTime = 0;
	private SpeedPanel speedPanel;
	/**
	 * Display unit. toDisplayUnit, applyUnit and initChart act only on "Mbps" and "KB/s". It
	 * changes only in startTest, which also stores it under speedUintKEY.
	 */
	public String speedUnit = "Mbps";
	/**
	 * Unit picked in the settings dialog but not yet applied. showSettingsDialog resets it to
	 * speedUnit each time it opens, and startTest applies it.
	 */
	public String pendingUnit = "";
	/**
	 * Latest values from the module. The three speeds are in bytes per second and are converted
	 * only when shown.
	 */
	double currentSpeed = 0;
	double avgSpeed = 0;
	double maxSpeed = 0;
	double cpuRate = 0;
	double memoryRate = 0;
	AxisFormatter labelFormatter;
	public LoadingDialogHelper loadingDialog;
	/**
	 * Holds the summary of a state-195 report; the cancel button of a sort-195 alert clears it.
	 */
	private String resultText = "";
	/**
	 * Test length. It is the chart's x-axis maximum (the axis is titled "s") and the default for
	 * the stored testtime. The settings dialog overwrites it, clamped to 1..30.
	 */
	private int testDuration = 20;
	
	/**
	 * Time and dialog view id of the last accepted settings confirmation. A second confirmation
	 * with the same id within clickIntervalMs is ignored. The alert's positive button reads
	 * lastClickTime but does not set it.
	 */
	public long lastClickTime=0;
	 
   public   int lastClickId=0;
	/**
	 * Flags of the launching intent, compared with fixed values. 375 makes the dialog open on
	 * PPPoE with DHCP and static IP disabled. 358 hides the link-type controls. Only 0 lets a
	 * loading-dialog report post MSG_STOP_TEST.
	 */
	public static  int intentFlags=0;
	/**
	 * Debounce window of 1000 ms; it is static, so every instance shares it.
	 */
	public static   long clickIntervalMs=1000 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before SpeedPanel is built and before chartContainer is looked
		// up.
		setContentView(R.layout.activity_speettest);
		setTitle(R.string.key_speedbox_title);

		chartContainer = (LinearLayout) findViewById(R.id.char_speet);
		context = this;
		activity = this;
		speedPanel = new SpeedPanel();
		// First chart: x runs from 0 to testDuration (20) and y goes up to 680 for the default
		// Mbps.
		initChart(0, testDuration, 0, 680, speedUnit);
		// All three buttons follow the inherited connected flag until a test runs.
		speedPanel.setButtonsEnabled(connected, connected, connected);
		deviceAddress = PrefsHelper.getString(context, "deviceaddress", "");
		intentFlags=this.getIntent().getFlags();
		// 375 writes whichType 2, so the settings dialog opens on the PPPoE branch; 358 changes
		// nothing here and is acted on in showSettingsDialog.
		if(intentFlags==375) {
			  PrefsHelper.putInt(context, "whichType", 2);
		} else if(intentFlags==358) {
			
		}
		// config speettest handler
		messageHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				// Connection failure and connection loss both show the address and a reconnect
				// hint in red, reset the buttons from connected and drop any loading dialog.
				case MSG_CONNECT_FAIL:
					speedPanel.stateText.setTextColor(context.getResources().getColor(R.color.red));
					speedPanel.stateText
							.setText(deviceAddress + " " + getString(R.string.key_blue_connect_false) + "\r\n"
									+ getString(R.string.key_blue_reConnect));
					speedPanel.setButtonsEnabled(connected, connected, connected);
					dismissLoading();
					break;

				case MSG_DISCONNECTED:
					speedPanel.stateText.setTextColor(context.getResources().getColor(R.color.red));
					speedPanel.stateText
							.setText(deviceAddress + " " + getString(R.string.key_blue_lost_connect) + "\r\n"
									+ getString(R.string.key_blue_reConnect));
					speedPanel.setButtonsEnabled(connected, connected, connected);
					dismissLoading();
					break;
				// Connected but services not yet found: the status turns blue and the loading
				// dialog is left as it is.
				case MSG_CONNECTED:
					speedPanel.stateText.setTextColor(context.getResources().getColor(R.color.blue));
					speedPanel.stateText.setText(R.string.key_blue_conncting);
					speedPanel.setButtonsEnabled(connected, connected, connected);
					break;

				// Ready: the status turns green, the module is asked for its region and version,
				// and the settings dialog opens.
				case MSG_SERVICES_READY:
					speedPanel.stateText.setTextColor(context.getResources().getColor(R.color.green));
					speedPanel.stateText.setText(R.string.key_blue_discovery_channel);
					speedPanel.setButtonsEnabled(connected, connected, connected);
					SpeedTestOpenApi.askRegionAndVer();
					showSettingsDialog();
					break;
				case MSG_STOP_TEST:

					// The loading dialog goes first; the stop command is sent only while connected
					// and is otherwise just logged.
					dismissLoading();
					if (connected)
						stopTest();
					else
						Log.e(TAG, "蓝牙断开指令无法发出");
					break;

				case MSG_FINISH:
					finish();
					break;

				case SingleProgressDialog.DEFAULT_CODE:
					// A report from the waiting dialog stops the test only when the intent flags
					// were 0; with other flags it is ignored.
					if (intentFlags == 0) {
						messageHandler.sendEmptyMessage(MSG_STOP_TEST);
						Log.e(TAG, "收到等待框返回消息");
					} 
					break;
				default:
					break;

				}
			}
		};
		// An initialisation failure is told in an alert whose OK closes the screen; message 227,
		// the status line and the settings dialog, follows only a successful one.
		try {
			SpeedTestOpenApi.initSpeedModule(uiCallback);
		} catch (InterruptedException | IOException e) {

			e.printStackTrace();
			showAlert(getString(R.string.key_speedModuleAbnomal), 0);
			return;
		}
		messageHandler.sendEmptyMessage(MSG_SERVICES_READY);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume. If connected is false, a MSG_DISCONNECTED is posted so the status
		// line and buttons show the lost connection.
		setHandler(messageHandler);
		if (!connected) {
			messageHandler.sendEmptyMessage(MSG_DISCONNECTED);
		}
	}
   

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The speed module is torn down after the base class's own cleanup.
		SpeedTestOpenApi.destroySpeedManager();
	}

	public void stopTest() {

		// Sends the stop without checking connected. MSG_STOP_TEST checks it before calling, and
		// onBackPressed calls this either way.
		speedPanel.stateText.setText("请求主动停止");
		SpeedTestOpenApi.stopSpeedTest();
	}

	/**
	 * 测速回调接口实例
	 */
	SpeedTestOpenApi.UICallback uiCallback = new SpeedTestOpenApi.UICallback() {

		// Init stages are ignored.
		public void moduleInitStateReport(int stages) {

		}

		public void speedTestResultReport(final int speedTestState, final SpeedTestOpenApi.SpeedTestResult result) {
			// Only this log line runs on the calling thread, and it reads result.currentSpeed, so
			// result must not be null. All view work is posted to the UI thread.
			Log.v(TAG, "测速处于" + speedTestState + "阶段" + result.currentSpeed);
			runOnUiThread(new Runnable() {
				public void run() {

					// Any report ends the start-up loading dialog.
					dismissLoading();

					// At first only stop is enabled. End states below re-enable settings and start
					// and disable stop; being in the same UI pass, the later call wins.
					speedPanel.setButtonsEnabled(false, false, true);

					// 168 is handled apart: its new result is not read, and the summary and gauge
					// use the stored averages.
					if (speedTestState != 168) {
						lastResult=	result.getSpeedResult();
						currentSpeed = lastResult.currentSpeed;
						avgSpeed = lastResult.downAvgSpeed;
						maxSpeed = lastResult.downPeakSpeed;
						cpuRate = lastResult.cpuRate;
						memoryRate = lastResult.memoryRate;

						double gaugeSpeed = currentSpeed;
						// Any state other than 0 ends the test: the gauge drops to 0, a summary is
						// built and the buttons are restored.
						if (speedTestState != 0) {
							Log.v(TAG, "测速结束表盘归零");
							gaugeSpeed = 0;

							String Message = buildResultMessage(speedTestState, lastResult, speedUnit);
							// State 10 also shows the summary in an alert whose single OK closes
							// it, and the status line just reads 测速结束. Other end states put the
							// summary on the status line; states buildResultMessage has no case
							// for leave it empty.
							if (speedTestState == 10) {
								showAlert(Message, speedTestState);
								speedPanel.stateText.setText("测速结束");
							} else {
								speedPanel.stateText.setText(Message);
							}
							AppLog.e(">" + Message);
							speedPanel.setButtonsEnabled(true, true, false);
							speedPanel.updateSpeed(0f, (float) avgSpeed, (float) maxSpeed, cpuRate, memoryRate);
						}

						// State 0 is a running sample. The gauge and labels are updated, a bar is
						// added at sampleIndex in the display unit, and sampleIndex is then
						// incremented. Example in Mbps: a first sample of 2621440 B/s plots 20.00
						// at x 0.
						if (speedTestState == 0) {

							speedPanel.updateSpeed((float) gaugeSpeed, (float) avgSpeed, (float) maxSpeed,
									cpuRate, memoryRate);
							addChartPoint(sampleIndex++, toDisplayUnit((float) currentSpeed));
							AppLog.e("> CurrentSpeed:"
									+ toDisplayUnit((float) gaugeSpeed) + speedUnit + ";avgspeed:"
									+ toDisplayUnit((float) avgSpeed) + speedUnit + " ;maxSpeed:"
									+ toDisplayUnit((float) maxSpeed) + speedUnit);
							speedPanel.stateText.setText("测速中...");
						}
					} else {
						// Gauge, CPU and memory drop to 0, while average and maximum keep the last
						// stored bytes-per-second values.
						speedPanel.updateSpeed(0f, (float) avgSpeed,
								(float) maxSpeed, 0, 0);

						String Message = buildResultMessage(speedTestState, lastResult, speedUnit);
						speedPanel.stateText.setText(Message);
						speedPanel.setButtonsEnabled(true, true, false);

						AppLog.e(">" + Message);

					}

				}

			});

		}

		public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty speedModuleProperty) {
			// Stores the region, which showSettingsDialog reads to decide whether the URL and test
			// time can be edited, the software version prefixed with "Ver", and the module MAC.
			PrefsHelper.putString(context, "region", speedModuleProperty.getRegion());

			PrefsHelper.putString(context, "speetSoftVer", "Ver" + speedModuleProperty.getSpeedModuleSoftVersion());
			PrefsHelper.putString(context, "speedmoduleMac",speedModuleProperty.getSpeedModuleMac());
			Log.v(TAG, "区域" + speedModuleProperty.getRegion()
					+ "版本ver" + speedModuleProperty.getSpeedModuleSoftVersion());

		}

		public void powerOffReport() {

		}

		public void ReportTest(int ReportSort, final String reportText) {
			Log.v(TAG, "ReportTest" + reportText);
			// Values other than 0, 225 and 226 are only logged, and each UI change is posted to
			// the UI thread.
			switch (ReportSort) {

			case 0: // 升级条件不满足
				runOnUiThread(new Runnable() {
					public void run() {

						// A sort-0 alert: both of its buttons close the screen.
						showAlert(getString(R.string.key_must_upgrade), 0);
					}
				});

				break;

			case 225:// 超时反馈 
				runOnUiThread(new Runnable() {
					public void run() {

						// Timeout: the status line says so and the loading dialog is dropped.
						speedPanel.stateText.setText(getString(R.string.key_timeout));
						dismissLoading();
					}
				});
				break;

			case 226:
				runOnUiThread(new Runnable() {
					public void run() {
						// The status line asks the user to leave and re-enter, and the alert last
						// shown by showAlert is dismissed if there is one.
						speedPanel.stateText.setText("协议未获有效匹配,请退出功能重新进入");
						if (alertDialog != null) {
							alertDialog.dismiss();
						}

					}
				});

				break;
			}

		}
	};

	/**
	 * sort chooses the buttons. 195 adds a cancel that clears resultText and a positive labelled
	 * 上传 that uploads the result. 0 makes both buttons close the screen. Any other value gives a
	 * single OK that only dismisses. The dialog cannot be cancelled, so a button must be pressed,
	 * and it replaces alertDialog.
	 */
	protected void showAlert(String Message, final int sort) {

		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setMessage(Message);
		builder.setTitle(R.string.idPrompt);
		String positiveButtonString = "";
		if (sort == 195) {
			positiveButtonString = "上传";
			builder.setNegativeButton(R.string.idCancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					resultText = "";
					dialog.dismiss();

				}
			});
		} else if (sort == 0) {
			builder.setNegativeButton(R.string.idCancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					finish();
				}
			});
		} else {
			positiveButtonString=getString(R.string.idOk);
		}
		builder.setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
					// Clicks within clickIntervalMs of lastClickTime do nothing; lastClickTime is
					// set only by an accepted settings confirmation.
					if(System.currentTimeMillis() - lastClickTime < clickIntervalMs){
						Log.e(TAG, "点击太快不产生动作");
					}else{
						if (sort == 195) {
							SpeedTestOpenApi.upLoadSpeedTestResult();// 上传测速结果
						
						} else if (sort == 0) {
							dialog.dismiss();
							finish();
						} else {
							dialog.dismiss();
						}
					}

			}
		});

		builder.setCancelable(false);
		alertDialog = builder.create();
		alertDialog.show();

	}

	/**
	 * Most recent alert from showAlert, null until the first one; ReportTest's 226 case dismisses
	 * it through this field.
	 */
	AlertDialog alertDialog = null;

	public float toDisplayUnit(float speedByByte) {
		// Mbps divides by 1048576 and multiplies by 8; KB/s divides by 1024, so 2048 B/s gives
		// 2.0. Any other unit string yields 0. It reads the speedUnit field, so
		// buildResultMessage's speedUnit argument only changes the suffix text.
		float speedResultByUnit = 0;

		if (speedUnit.equals("Mbps")) {
			speedResultByUnit = speedByByte / (1024 * 1024) * 8;
		} else if (speedUnit.equals("KB/s")) {
			speedResultByUnit = speedByByte / 1024;
		}

		return speedResultByUnit;
	}

	public String buildResultMessage(int speedTestState, SpeedTestOpenApi.SpeedTestResult result, String speedUnit) {
		// States 4, 3, 168 and 2 give fixed strings without reading result, so result may be null
		// for them. State 1 gives average and peak. States 10 and 195 list band, average, peak,
		// minimum and assessed speed, each only when nonzero, then the quality text if other is
		// non-null. Any other state returns an empty string. Example for state 1 in Mbps: a
		// downAvgSpeed of 2621440 gives a line ending in 20.00 Mbps.
		String Message = "";

		if (speedTestState == 4) {
			Message = getString(R.string.key_net_break);
		} else if (speedTestState == 3) {
			Message = getString(R.string.key_speedtest_url_err);
		} else if (speedTestState == 168) {

			// 主动停止测速过程提醒
			Message = getString(R.string.key_speedtest_initiative_stop);
		} else if (speedTestState == 2) {
			// 测速信道建立失败
			Message = getString(R.string.key_net_channel_not_create);
		} else if (speedTestState == 1) {
			double avgspeed = result.downAvgSpeed;
			double maxSpeed = result.downPeakSpeed;

			Message = getString(R.string.key_testover) + "\r\n" + getString(R.string.key_avg_speed)
					+ (String.format("%.2f " + speedUnit, toDisplayUnit((float) avgspeed))) + "\r\n"
					+ getString(R.string.key_max_speed)
					+ (String.format("%.2f " + speedUnit, toDisplayUnit((float) maxSpeed)));
		} else if (speedTestState == 10) {
			double avgspeed = result.downAvgSpeed;
			double maxSpeed = result.downPeakSpeed;
			double minspeed = result.downMinSpeed;
			double assSpeed = result.assessSpeed;
			double bandwidth = result.bandWidth;
			String other = (String) result.other;
			Message = getString(R.string.key_testover) + "\r\n";
			if (bandwidth != 0) {
				Message += getString(R.string.key_band)
						+ (String.format("%.2f " + speedUnit, toDisplayUnit((float) bandwidth))) + "\r\n";
			}
			if (avgspeed != 0) {
				Message += getString(R.string.key_avg_speed)
						+ (String.format("%.2f " + speedUnit, toDisplayUnit((float) avgspeed))) + "\r\n";
			}
			if (maxSpeed != 0) {
				Message += getString(R.string.key_max_speed)
						+ (String.format("%.2f " + speedUnit, toDisplayUnit((float) maxSpeed))) + "\r\n";
			}
			if (minspeed != 0) {
				Message += getString(R.string.key_min_speed)
						+ (String.format("%.2f " + speedUnit, toDisplayUnit((float) minspeed))) + "\r\n";
			}
			if (assSpeed != 0) {
				Message += getString(R.string.key_assess_speed)
						+ (String.format("%.2f " + speedUnit, toDisplayUnit((float) assSpeed))) + "\r\n";
			}
			if (other != null) {
				Message += getString(R.string.key_assess_quality) + other;
			}
		} else if (speedTestState == 195) {
			double avgspeed = result.downAvgSpeed;
			double maxSpeed = result.downPeakSpeed;
			double minspeed = result.downMinSpeed;
			double assSpeed = result.assessSpeed;
			double bandwidth = result.bandWidth;
			String other = (String) result.other;
			// Unlike state 10, the heading here is a literal, and the summary is also kept in
			// resultText.
			Message = "测速结束" + "\r\n";

			if (bandwidth != 0) {
				Message += getString(R.string.key_band)
						+ (String.format("%.2f " + speedUnit, toDisplayUnit((float) bandwidth))) + "\r\n";
			}
			if (avgspeed != 0) {
				Message += getString(R.string.key_avg_speed)
						+ (String.format("%.2f " + speedUnit, toDisplayUnit((float) avgspeed))) + "\r\n";
			}
			if (maxSpeed != 0) {
				Message += getString(R.string.key_max_speed)
						+ (String.format("%.2f " + speedUnit, toDisplayUnit((float) maxSpeed))) + "\r\n";
			}
			if (minspeed != 0) {
				Message += getString(R.string.key_min_speed)
						+ (String.format("%.2f " + speedUnit, toDisplayUnit((float) minspeed))) + "\r\n";
			}
			if (assSpeed != 0) {
				Message += getString(R.string.key_assess_speed)
						+ (String.format("%.2f " + speedUnit, toDisplayUnit((float) assSpeed))) + "\r\n";
			}
			if (other != null) {
				Message += getString(R.string.key_assess_quality) + other;
			}
			resultText = Message;
		}

		return Message;
	}

	public void showSettingsDialog() {

		// Builds a fresh dialog from dialog_set on every call. Fields are filled from stored
		// preferences. The link-type section shown depends on intentFlags and the stored
		// whichType: 1 is DHCP, 2 is PPPoE and any other value is static IP.
		LayoutInflater factory = LayoutInflater.from(this);

		final View textEntryView = factory.inflate(R.layout.dialog_set, null);
		final TextView text_url = (TextView) textEntryView.findViewById(R.id.textView_url);
		final TextView PPPOEaccount_IP_Textview = (TextView) textEntryView.findViewById(R.id.textView_account);
		final TextView PPPOEpassword_Mask_Textview = (TextView) textEntryView.findViewById(R.id.textView_password);
		final EditText accountEdit = (EditText) textEntryView.findViewById(R.id.editText_account);
		final EditText passwordEdit = (EditText) textEntryView.findViewById(R.id.editText_password);
		final EditText urlEdit = (EditText) textEntryView.findViewById(R.id.editText_URL);
		final EditText Mask_edit = (EditText) textEntryView.findViewById(R.id.editText_mask);
		final EditText Gateway_edit = (EditText) textEntryView.findViewById(R.id.editText_gateway);
		final EditText DNS_edit = (EditText) textEntryView.findViewById(R.id.editText_DNS);
		final TextView textView_gateway = (TextView) textEntryView.findViewById(R.id.textView_gateway);
		final TextView textView_DNS = (TextView) textEntryView.findViewById(R.id.textView_DNS);
		final RadioGroup RadioGroup_selectType = (RadioGroup) textEntryView.findViewById(R.id.netmethod);
		final EditText Ip_edit = (EditText) textEntryView.findViewById(R.id.editText_static_ip);
		final RadioButton RadioButton_DHCP = (RadioButton) textEntryView.findViewById(R.id.radio_DHCP);
		final RadioButton radioButton_Static = (RadioButton) textEntryView.findViewById(R.id.radio_STAICIP);
		final RadioButton radioButton_PPPoE = (RadioButton) textEntryView.findViewById(R.id.radio_PPPOE);
		final TextView text_testtime = (TextView) textEntryView.findViewById(R.id.textview_testtime);
		final TextView threadNumberLabel = (TextView) textEntryView.findViewById(R.id.textview_openThreadNum);

		final EditText editText_threadnumber = (EditText) textEntryView.findViewById(R.id.editText_threadnumber);
		final EditText editText_testtime = (EditText) textEntryView.findViewById(R.id.editText_testtime);

		final RadioGroup RadioGroup_uint_set = (RadioGroup) textEntryView.findViewById(R.id.RadioGroup_uint_set);
		final RadioButton mbpsButton = (RadioButton) textEntryView.findViewById(R.id.id_Mbps);
		final RadioButton kbpsButton = (RadioButton) textEntryView.findViewById(R.id.id_KBps);

		// The unit radio shows speedUnit, and pendingUnit is reset so that cancelling leaves the
		// start button on the current unit.
		if (speedUnit.equals("KB/s")) {

			RadioGroup_uint_set.check(R.id.id_KBps);
		} else {

			RadioGroup_uint_set.check(R.id.id_Mbps);
		}
		pendingUnit = speedUnit;
		// 自动加载上次存储的默认数据

		int threadnumber = PrefsHelper.getInt(context, "threadnumber", 5);
		// Defaults are 5 threads, testDuration for the test time, whichType 1 and an empty URL.
		int testtime = PrefsHelper.getInt(context, "testtime", testDuration);

		editText_testtime.setText(testtime + "");
		editText_threadnumber.setText(threadnumber + "");
		int whichType = PrefsHelper.getInt(context, "whichType", 1);
		urlEdit.setText(PrefsHelper.getString(context, "UrlKey", ""));
// 358 hides the link-type radios and all address and account fields, whatever whichType is stored.
if(intentFlags==358) {
	RadioButton_DHCP.setVisibility(View.GONE);
	radioButton_Static.setVisibility(View.GONE);
	radioButton_PPPoE.setVisibility(View.GONE);
	PPPOEaccount_IP_Textview.setVisibility(View.GONE);
	passwordEdit.setVisibility(View.GONE);
	accountEdit.setVisibility(View.GONE);
	PPPOEpassword_Mask_Textview.setVisibility(View.GONE);

	Mask_edit.setVisibility(View.GONE);
	Gateway_edit.setVisibility(View.GONE);
	DNS_edit.setVisibility(View.GONE);

	textView_gateway.setVisibility(View.GONE);
	textView_DNS.setVisibility(View.GONE);
	Ip_edit.setVisibility(View.GONE);
	
}else if (whichType == 1) {// DHCP
	
	
	// DHCP needs no fields, so every account and address view is hidden.
	RadioGroup_selectType.check(R.id.radio_DHCP);

	PPPOEaccount_IP_Textview.setVisibility(View.GONE);
	passwordEdit.setVisibility(View.GONE);
	accountEdit.setVisibility(View.GONE);
	PPPOEpassword_Mask_Textview.setVisibility(View.GONE);

	Mask_edit.setVisibility(View.GONE);
	Gateway_edit.setVisibility(View.GONE);
	DNS_edit.setVisibility(View.GONE);

	textView_gateway.setVisibility(View.GONE);
	textView_DNS.setVisibility(View.GONE);
	Ip_edit.setVisibility(View.GONE);
	Log.v(TAG, "本次选取的是DHCP");
} else if (whichType == 2) {// PPPoE

	// PPPoE shows the account and password filled from storage; with flags 375 the other two types
	// are also disabled.
	RadioGroup_selectType.check(R.id.radio_PPPOE);

	Log.v(TAG, "本次选取的是PPPoE");
	if (intentFlags == 375) {
		RadioButton_DHCP.setEnabled(false);
		radioButton_Static.setEnabled(false);
	}

	PPPOEaccount_IP_Textview.setVisibility(View.VISIBLE);
	passwordEdit.setVisibility(View.VISIBLE);
	accountEdit.setVisibility(View.VISIBLE);
	PPPOEpassword_Mask_Textview.setVisibility(View.VISIBLE);

	Mask_edit.setVisibility(View.GONE);
	Gateway_edit.setVisibility(View.GONE);
	DNS_edit.setVisibility(View.GONE);
	textView_gateway.setVisibility(View.GONE);
	textView_DNS.setVisibility(View.GONE);
	Ip_edit.setVisibility(View.GONE);
	accountEdit.setText(PrefsHelper.getString(context, "Account", ""));
	passwordEdit.setText(PrefsHelper.getString(context, "Password", ""));
	PPPOEaccount_IP_Textview.setText(R.string.key_pppoe_accounts);
	PPPOEpassword_Mask_Textview.setText(R.string.key_pppoe_password);

} else {

	// Any whichType other than 1 and 2 lands here. The account label is reused for IP and the
	// password label for the subnet mask, and mask and DNS get defaults when nothing is stored.
	RadioGroup_selectType.check(R.id.radio_STAICIP);

	Log.v(TAG, "本次选取的是静态IP");
	PPPOEaccount_IP_Textview.setVisibility(View.VISIBLE);
	PPPOEpassword_Mask_Textview.setVisibility(View.VISIBLE);

	textView_gateway.setVisibility(View.VISIBLE);
	textView_DNS.setVisibility(View.VISIBLE);
	passwordEdit.setVisibility(View.GONE);
	accountEdit.setVisibility(View.GONE);
	Mask_edit.setVisibility(View.VISIBLE);
	Gateway_edit.setVisibility(View.VISIBLE);
	DNS_edit.setVisibility(View.VISIBLE);
	Ip_edit.setVisibility(View.VISIBLE);
	PPPOEaccount_IP_Textview.setText("IP：");
	PPPOEpassword_Mask_Textview.setText(R.string.key_subMask);

	Ip_edit.setText(PrefsHelper.getString(context, "staticIP", ""));
	Gateway_edit.setText(PrefsHelper.getString(context, "Gateway", ""));
	Mask_edit.setText(PrefsHelper.getString(context, "Mask", "255.255.255.0"));
	DNS_edit.setText(PrefsHelper.getString(context, "DNS", "8.8.8.8"));
}

		// Only pendingUnit changes here; the gauge and chart switch when startTest runs.
		RadioGroup_uint_set.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();
				if (radioButtonId == kbpsButton.getId()) {
					pendingUnit = "KB/s";

				} else if (radioButtonId == mbpsButton.getId()) {
					pendingUnit = "Mbps";

				}
			}
		});
		// Repeats the initial visibility branches. Picking PPPoE or static IP reloads the stored
		// values into their fields, replacing unsaved edits.
		RadioGroup_selectType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				int radioButtonId = group.getCheckedRadioButtonId();

				if (radioButtonId == R.id.radio_DHCP) {
					Log.v(TAG, "本次选取的是DHCP");
					PPPOEaccount_IP_Textview.setVisibility(View.GONE);
					passwordEdit.setVisibility(View.GONE);
					accountEdit.setVisibility(View.GONE);
					PPPOEpassword_Mask_Textview.setVisibility(View.GONE);

					Mask_edit.setVisibility(View.GONE);
					Gateway_edit.setVisibility(View.GONE);
					DNS_edit.setVisibility(View.GONE);

					textView_gateway.setVisibility(View.GONE);
					textView_DNS.setVisibility(View.GONE);
					Ip_edit.setVisibility(View.GONE);
					Log.v(TAG, "本次选取的是DHCP");

				} else if (radioButtonId == R.id.radio_PPPOE) {

					Log.v(TAG, "本次选取的是PPPoE");

					PPPOEaccount_IP_Textview.setVisibility(View.VISIBLE);
					passwordEdit.setVisibility(View.VISIBLE);
					accountEdit.setVisibility(View.VISIBLE);
					PPPOEpassword_Mask_Textview.setVisibility(View.VISIBLE);

					Mask_edit.setVisibility(View.GONE);
					Gateway_edit.setVisibility(View.GONE);
					DNS_edit.setVisibility(View.GONE);
					textView_gateway.setVisibility(View.GONE);
					textView_DNS.setVisibility(View.GONE);
					Ip_edit.setVisibility(View.GONE);
					accountEdit.setText(PrefsHelper.getString(context, "Account", ""));
					passwordEdit.setText(PrefsHelper.getString(context, "Password", ""));
					PPPOEaccount_IP_Textview.setText(R.string.key_pppoe_accounts);
					PPPOEpassword_Mask_Textview.setText(R.string.key_pppoe_password);

				} else {

					Log.v(TAG, "本次选取的是静态IP");
					PPPOEaccount_IP_Textview.setVisibility(View.VISIBLE);
					PPPOEpassword_Mask_Textview.setVisibility(View.VISIBLE);

					textView_gateway.setVisibility(View.VISIBLE);
					textView_DNS.setVisibility(View.VISIBLE);
					passwordEdit.setVisibility(View.GONE);
					accountEdit.setVisibility(View.GONE);
					Mask_edit.setVisibility(View.VISIBLE);
					Gateway_edit.setVisibility(View.VISIBLE);
					DNS_edit.setVisibility(View.VISIBLE);
					Ip_edit.setVisibility(View.VISIBLE);
					PPPOEaccount_IP_Textview.setText("IP：");
					PPPOEpassword_Mask_Textview.setText(R.string.key_subMask);

					Ip_edit.setText(PrefsHelper.getString(context, "staticIP", ""));
					Gateway_edit.setText(PrefsHelper.getString(context, "Gateway", ""));
					Mask_edit.setText(PrefsHelper.getString(context, "Mask", "255.255.255.0"));
					DNS_edit.setText(PrefsHelper.getString(context, "DNS", "8.8.8.8"));

				}
			}
		});

		// region权限切换
		String region = PrefsHelper.getString(context, "region", "999999");

		// Any stored region other than the default 999999 hides the URL and test time fields;
		// their stored values are still sent on confirm.
		if (!region.equals("999999")) {

			text_url.setVisibility(View.GONE);
			text_testtime.setVisibility(View.GONE);
			editText_testtime.setVisibility(View.GONE);
			urlEdit.setVisibility(View.GONE);

		}
		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
		builder.setInverseBackgroundForced(true);
		builder.setView(textEntryView);
		builder.setTitle(R.string.settings);

		// Cancel only closes the dialog and saves nothing.
		builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		builder.setPositiveButton(R.string.key_one_click_speettest, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int whichButton) {
				// The URL is saved before the debounce check, so even an ignored click stores it.
				PrefsHelper.putString(context, "UrlKey", urlEdit.getText().toString().trim());
				int tempkeyId=textEntryView.getId();
				if(System.currentTimeMillis() - lastClickTime < clickIntervalMs && lastClickId==tempkeyId){
					Log.e(TAG, "点击太快不产生动作");
				}else{
					lastClickTime=System.currentTimeMillis();
					lastClickId=textEntryView.getId();
					
					// Empty or non-numeric text is refused with a toast. In range, the thread
					// count is clamped to 1..30. For example, 45 becomes 30 and 0 becomes 1, and
					// the field and a toast show the change.
					int threadnumber;
					try {
						threadnumber = Integer.parseInt(editText_threadnumber.getText().toString().trim());
						testDuration = Integer.parseInt(editText_testtime.getText().toString().trim());
					} catch (NumberFormatException e) {
						Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
						return;
					}
					if (threadnumber < 1) {

						editText_threadnumber.setText("1");
						threadnumber = 1;
						Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
					} else if (threadnumber > 30) {
						editText_threadnumber.setText("30");
						threadnumber = 30;
						Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
					}

					// Test time is clamped the same way: 0 becomes 1 and 45 becomes 30.
					// testDuration changes only when both numbers parse.
					if (testDuration < 1) {

						editText_testtime.setText("1");
						testDuration = 1;
						Toast.makeText(context, R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();
					} else if (testDuration > 30) {

						editText_testtime.setText("30");
						testDuration = 30;
						Toast.makeText(context, R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
					}

					PrefsHelper.putInt(context, "threadnumber", threadnumber);
					PrefsHelper.putInt(context, "testtime", testDuration);
					PrefsHelper.putString(context, "UrlKey", urlEdit.getText().toString().trim());
					
					// netConfig is rebuilt and whichType stored only while connected; otherwise
					// the previous netConfig is sent and startTest then shows the broken-channel
					// toast.
					if(connected ){// 蓝牙已连接
						sampleIndex = 0;
						// If building a config fails, netConfig is cleared, a toast is shown and
						// the start is abandoned.
						if (RadioGroup_selectType.getCheckedRadioButtonId() == R.id.radio_DHCP) {
							PrefsHelper.putInt(context, "whichType", 1);
							try {
								netConfig = SpeedTestOpenApi.getParamToDHCP();// DHCP
							} catch (Exception e) {
								netConfig = null;
								e.printStackTrace();
								Log.e(TAG, "参数异常赋值");
								Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
								return;
							}

						} else if (RadioGroup_selectType.getCheckedRadioButtonId() == R.id.radio_PPPOE) {

							PrefsHelper.putInt(context, "whichType", 2);
							try {

								PrefsHelper.putString(context, "Account", accountEdit.getText().toString().trim());
								PrefsHelper.putString(context, "Password", passwordEdit.getText().toString().trim());
								netConfig = SpeedTestOpenApi
										.getParamToPPPoe(accountEdit.getText().toString().trim(),
												passwordEdit.getText().toString().trim());
							} catch (Exception e) {
								netConfig = null;
								e.printStackTrace();
								Log.e(TAG, "参数异常赋值");
								Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
								return;
							}
						} else if (RadioGroup_selectType.getCheckedRadioButtonId() == R.id.radio_STAICIP) {

							PrefsHelper.putInt(context, "whichType", 3);
							try {
								PrefsHelper.putString(context, "staticIP", Ip_edit.getText().toString().trim());
								PrefsHelper.putString(context, "Gateway", Gateway_edit.getText().toString().trim());
								PrefsHelper.putString(context, "Mask", Mask_edit.getText().toString().trim());
								PrefsHelper.putString(context, "DNS", DNS_edit.getText().toString().trim());
								netConfig = SpeedTestOpenApi.getParamToStaticIP(Ip_edit.getText().toString().trim(),
										Gateway_edit.getText().toString().trim(), Mask_edit.getText().toString().trim(),
										DNS_edit.getText().toString().trim());
							} catch (Exception e) {
								netConfig = null;
								e.printStackTrace();
								Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
								Log.e(TAG, "参数异常赋值");
								return;
							}
						}
					}

					// 测速参数下发
					try {
						// The network settings go out first; only then is the test config built
						// and handed to startTest through the testConfig field.
						SpeedTestOpenApi.setNetWork(netConfig);
					} catch (Exception e) {

						e.printStackTrace();
						Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
						return;
					}

					// 测速配置生成
					try {
						testConfig = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(threadnumber, testDuration,
								urlEdit.getText().toString().trim());
					} catch (Exception e) {

						e.printStackTrace();
						Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
						return;
					}
					// The unit chosen in the dialog is applied only now.
					startTest(testDuration, pendingUnit);
				}
			}
		});

		android.app.AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(false);
		alert.show();

	}

	public void startTest(int testTime, String unit) {
		// Stores the unit, then resets sampleIndex, the chart (x from 0 to testTime), the gauge
		// scale and the labels before sending, so the first sample lands at x 0 of an empty chart.
		// If sending fails, netConfig is cleared and the method returns before the loading dialog
		// appears. On success the dialog stays until a report or a connection message dismisses
		// it.
		if (connected) {
			PrefsHelper.putString(this, "speedUintKEY", unit);
			sampleIndex = 0;
			speedUnit = unit;
			initChart(0, testTime, 0, 680, speedUnit);
			speedPanel.applyUnit(speedUnit);
			speedPanel.reset();

			try {
				SpeedTestOpenApi.startSpeedTest(testConfig);// 测速指令下发
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				e.printStackTrace();
				netConfig = null;
				Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
				return;
			}
			showLoading(getString(R.string.key_speet_initialize));
			speedPanel.stateText.setTextColor(context.getResources().getColor(R.color.green));
			speedPanel.stateText.setText(R.string.key_speet_initialize);
		} else {
			Toast.makeText(this, R.string.key_channel_break_cannt_communication, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * An existing dialog is reused and keeps its old message. The message is set only when a new
	 * one is created. messageHandler is passed so the dialog can post messages back to this
	 * activity.
	 */
	private void showLoading(String message) {

		if (loadingDialog == null) {
			loadingDialog = LoadingDialogHelper.create(this, messageHandler);
			loadingDialog.updateMessage(message);
		}
		loadingDialog.show();
	}

	private void updateLoading(String message) {
		// Does nothing when no loading dialog is showing.
		if (loadingDialog != null) {
			loadingDialog.updateMessage(message);
		}
	}

	private void dismissLoading() {
		// The reference is cleared after dismissing, so the next showLoading creates a new dialog
		// with its own message.
		if (loadingDialog != null) {
			loadingDialog.dismiss();

			loadingDialog = null;
		}
	}

	// 测速结果点绘制曲线
	private void initChart(double Xmin, double Xmax, double Ymin, double Ymax, String yUnit) {

		// The Ymax argument is overridden for both known units: 680 for Mbps and 87040 (85×1024)
		// for KB/s. Callers' value matters only for other units. These tops differ from the
		// gauge's 600 and 76800.
		if (yUnit.equals("Mbps")) {
			Ymax = 680;

		} else if (yUnit.equals("KB/s")) {
			Ymax = 85 * 1024;

		}
		// A new dataset and series are built on every call, seeded with a (0,0) point, so an
		// earlier test's bars are dropped.
		sampleIndex = 0;
		this.dataset = new ChartDataset();
		series = new ChartSeries("");
		series.add(0, 0);
		labelFormatter = new AxisFormatter();
		labelFormatter.setDisplayValues(true);
		DecimalFormat df1 = new DecimalFormat(".00");
		labelFormatter.setValuesFormat(df1);

		dataset.addSeries(series);
		this.chartRenderer = new ChartRenderer();
		this.chartRenderer.addSeriesRenderer(labelFormatter);
		this.chartRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
		this.chartRenderer.setMargins(new int[] { 1, 30, 25, 1 });
		this.chartRenderer.setTextSize(2);
		this.chartRenderer.setBarSpacing(1);
		this.chartRenderer.setXAxisMin(Xmin);
		this.chartRenderer.setXAxisMax(Xmax);
		this.chartRenderer.setYAxisMin(Ymin);
		this.chartRenderer.setYAxisMax(Ymax);
		this.chartRenderer.setBarWidth(30);
		this.chartRenderer.setPanEnabled(true, false);
		this.chartRenderer.setAxesColor(Color.argb(200, 255, 0, 0));
		this.chartRenderer.setYLabelsColor(0, Color.argb(200, 255, 0, 0));
		// One x label per unit of Xmax, so a 20 s test gets 20 labels.
		this.chartRenderer.setXLabels((int) Xmax);
		this.chartRenderer.setXLabelsColor(Color.argb(200, 255, 0, 0));
		// The y axis is drawn as a bar chart that can pan only horizontally.
		this.chartRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
		this.chartRenderer.setShowGrid(true);
		this.chartRenderer.setYLabelCount(20);
		this.chartRenderer.setLabelStep(1);
		this.chartRenderer.setYTitle(yUnit);// 设置y坐标的名称
		this.chartRenderer.setXTitle("s");// 设置x坐标的名称
		this.chartRenderer.setLabelsColor(Color.RED);

		String[] types = { "Bar" };

		this.chartView = org.achartengine.ChartFactory.getCombinedXYChartView(this, dataset, chartRenderer, types);

		// Replaces any previous chart view in the container.
		chartContainer.removeAllViews();
		chartContainer.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

	}

	// 刷新
	private void addChartPoint(int time, double speet) {
		// Must follow initChart, which creates dataset, series and chartView. The series is taken
		// out while the point is added, put back, and the view is then invalidated to redraw.
		dataset.removeSeries(series);
		series.add(time, speet);
		dataset.addSeries(series);
		chartView.invalidate();
	}

	@Override
	public void onBackPressed() {
		// Two presses within 2000 ms exit. For example, a press at 0 ms shows the toast; a second
		// at 1500 ms stops the test and leaves; a second at 2500 ms only shows the toast again.
		if (System.currentTimeMillis() - lastBackPressTime > 2000) {
			Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
			lastBackPressTime = System.currentTimeMillis();
		} else {
			stopTest();
			Log.v(TAG, "onBackPressed");
			super.onBackPressed();
		}
	}

}
