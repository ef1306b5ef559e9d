/*
 * Runs a network speed-test screen on top of the SpeedTestOpenApi module. onCreate builds the
 * chart and the SpeedTestUi helper, shows a progress dialog and starts an update check, and that
 * check reports back through the Handler, whose message 79 initializes the module on a worker
 * thread. The module then calls uiCallback, often off the UI thread. Each report is posted to the
 * UI thread, where it updates moduleState, the gauge, the bar chart and the alerts. The config
 * dialog saves its settings to PrefsHelper and passes them to the module before startTest runs.
 * moduleState gates the flow: once shutdownModule marks it released, later reports are dropped.
 */
package com.ralvivan.speedtest.activities.SpeedTest;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.ChartDataset;
import com.ralvivan.ChartSeries;
import com.ralvivan.ChartRenderer;
import com.ralvivan.AxisFormatter;
import com.ralvivan.UpdateChecker;
import com.ralvivan.AppLog;
import com.ralvivan.PrefsHelper;
import com.ralvivan.SingleProgressDialog;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.LoadingDialogHelper;
import com.ralvivan.speedtest.controls.gauge.SpeedometerGauge;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;

/**
 * Holds all test state in fields that the handler, the module callbacks, the dialogs and the
 * button listeners share, so a change to one field's meaning touches all of them.
 */
public class RouteSpeedTestActivity extends AppCompatActivity {

    public static String TAG = RouteSpeedTestActivity.class.getSimpleName();
    /**
     * Read only in showConfigDialog. There, 358 hides every network-mode control and skips
     * building a network config, and 375 locks the radio group to PPPoE when PPPoE was the saved
     * mode.
     */
    public static int productType = 0;
    /**
     * moduleState takes this value once shutdownModule runs. moduleInitStateReport,
     * speedTestResultReport and the DEFAULT_CODE handler all test for it before acting.
     */
    private static int MODULE_STATE_RELEASED = -1;//釋放資源
    /**
     * DIALOG_EXIT shares the value -1 with MODULE_STATE_RELEASED. showAlert compares it only with
     * its sort argument, so it must not equal a speed-test state passed in as sort.
     */
    private static int DIALOG_EXIT = MODULE_STATE_RELEASED;
    /**
     * Passed to showAlert as sort; the positive button of such an alert closes the activity.
     */
    private static int DIALOG_RESTART = 8;
    /**
     * Initial moduleState. While it holds, a DEFAULT_CODE message closes the screen at once
     * without asking for confirmation.
     */
    private static int MODULE_STATE_UNINITIALIZED = 9;//測速模塊未init完成狀態
    /**
     * Debounce window in milliseconds, compared against lastClickTime by every guarded click.
     */
    public static long CLICK_INTERVAL = 1000;
    /**
     * These constants serve as case labels in handleMessage, so each must stay a compile-time
     * constant that differs from every other label there, including 65, 74 to 79 and
     * SingleProgressDialog.DEFAULT_CODE.
     */
    public final int MSG_FINISH = 230;//結束Activity
    public final int MSG_INIT_ERROR = 226;//彈出初始化失敗的對話框,
    public final int MSG_SHOW_CONFIG = 227;//測速初始化完成後打開參數設置對話框
    public SimpleDateFormat dateFormat;
    /**
     * Non-null only while a progress dialog is showing. showProgressDialog creates it, and
     * dismissProgressDialog sets it back to null.
     */
    public LoadingDialogHelper progressDialog;
    public UpdateChecker updateManager;
    /**
     * Test duration in seconds, which is also the chart's X-axis maximum. It starts at 20, the
     * config dialog replaces it with a value clamped to 1..30, and the start button reuses it.
     */
    private int testTime = 20;
    /**
     * Time of the last back press that only showed the toast. A second press within 2000 ms of it
     * opens the exit confirmation instead.
     */
    public long lastBackTime;
    public Context context;
    public Activity activity;
    /**
     * X position of the next chart bar. configureChart and startTest reset it to 0, and each
     * plotted sample increments it.
     */
    public int sampleIndex = 0;
    private SpeedTestUi ui;
    private LinearLayout chartContainer;
    private ChartRenderer chartRenderer;
    private org.achartengine.GraphicalView chartView;
    private ChartDataset chartDataset;
    private ChartSeries chartSeries;
    private AxisFormatter axisFormatter;
    /**
     * Network parameters built for the mode chosen in the config dialog. When productType is 358,
     * the dialog does not rebuild them, so the previous value, initially null, is passed on.
     */
    private SpeedTestOpenApi.Netconfigurate netConfig = null;
    /**
     * Either "Mbps" or "KB/s", loaded from the speedUintKEY pref. toDisplaySpeed, configureChart
     * and setUnit all branch on the exact string.
     */
    public String speedUnit = "Mbps";
    /**
     * Unit picked in the config dialog. It only becomes speedUnit when startTest gets a true
     * result from startSpeedTest.
     */
    public String selectedUnit = "";
    /**
     * Set to 1 by the screen-off receiver. After that, powerOffReport shows a restart alert
     * instead of closing silently.
     */
    public int screenOff = 0;
    /**
     * Holds one of the sentinel values or the latest init stage number. It is written on the
     * callback thread in moduleInitStateReport and read on the UI thread.
     */
    private int moduleState = MODULE_STATE_UNINITIALIZED;
    /**
     * Text of the last state-195 result. ReportTest 61 shows it again for another upload; report
     * 45 and the upload alert's cancel button clear it.
     */
    private String lastMessage = "";
    /**
     * Built when the config dialog is confirmed. The start button passes the same object to
     * startSpeedTest again, and it is null until the dialog has been confirmed once.
     */
    public SpeedTestOpenApi.NetSpeedTestConfigBean testConfig = null;
    /**
     * Latest result from a report other than 168. The 168 branch passes it to buildResultMessage,
     * which does not read it for that state.
     */
    SpeedTestOpenApi.SpeedTestResult lastResult = null;
    /**
     * Raw bytes-per-second values from the latest result. resetDisplay sets all three to 0, so a
     * 168 report after a reset shows zeros.
     */
    double currentSpeed = 0, avgSpeed = 0, maxSpeed = 0;
    /**
     * Shared by every debounced click. The config dialog and the parameter button also compare
     * lastClickId, so between them only a repeat click on the same id is blocked; the start
     * button, the stop button and the alert buttons ignore the id.
     */
    public long lastClickTime ;
    public int lastClickId ;
    /**
     * Created during field initialization on the main thread, so it is bound to the main looper
     * and every case below runs on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Shows the key_downloaderr toast, drops the progress dialog and closes the
                // screen.
                case 65:
                    Toast.makeText(context, getString(R.string.key_downloaderr), Toast.LENGTH_LONG).show();
                    dismissProgressDialog();
                    finish();
                    break;
                case 74:
                    updateProgressMessage(getString(R.string.key_willdownload));
                    break;
                case 76:
                    // arg1 carries the percentage, which is placed between the two text lines just
                    // before "%".
                    updateProgressMessage(getString(R.string.key_downloadnow) + "\r\n" + getString(R.string.key_downloadpersent) + msg.arg1 + "%\r\n" + getString(R.string.key_pleasewaiting));
                    break;
                // Closes the screen without a message.
                case 75:
                    dismissProgressDialog();
                    finish();
                    break;
                // Reads the three bundle entries and passes them to promptUpdate. A missing
                // fileSize comes back as 0 from Bundle.getLong, and a missing string as null.
                case 78:
                    Log.d(TAG, "软件需要更新");
                    Bundle downbundle = msg.getData();
                    String updateInfo = downbundle.getString("updateInfo");
                    String downloadUrl = downbundle.getString("downloadUrl");
                    long fileSize = downbundle.getLong("fileSize");
                    updateManager.promptUpdate(updateInfo, downloadUrl, fileSize);
                    break;
                case MSG_FINISH:
                    dismissProgressDialog();
                    finish();
                    break;

                // msg.obj is the IllegalStateException message set by the init thread below; a
                // null message concatenates as "null".
                case MSG_INIT_ERROR:
                    showAlert((String) msg.obj + getString(R.string.exclusion_please_close_ONU), DIALOG_RESTART);
                    break;
                case 79:
                    // Module init runs off the UI thread. An IllegalStateException becomes the
                    // ONU alert; the other two exceptions the module-failure alert, which finishes.
                    new Thread() {
                        public void run() {
                            try {
                                SpeedTestOpenApi.InitSpeedManager();
                                boolean initialized = SpeedTestOpenApi.initSpeedModule(uiCallback);
                                Log.e(TAG, "初始化是否成功" + initialized);
                            } catch (InterruptedException | IOException e) {
                                e.printStackTrace();
                                runOnUiThread(new Runnable() {
                                    public void run() {
                                        dismissProgressDialog();
                                        showAlert(getString(R.string.key_speedModuleAbnomal), DIALOG_RESTART);
                                    }
                                });
                            } catch (IllegalStateException e) {
                                Message msg = new Message();
                                msg.what = MSG_INIT_ERROR;
                                msg.obj = e.getMessage();
                                handler.sendMessage(msg);
                            }
                        }
                    }.start();
                    // Shown right after the thread starts; moduleInitStateReport then rewrites its
                    // text for each stage.
                    showProgressDialog(getString(R.string.key_speet_initialize));
                    break;
                case MSG_SHOW_CONFIG:
                    Log.v(TAG, "打开配置界面");
                    // Enables the parameter and start buttons and disables stop, then opens the
                    // dialog in which the user must confirm settings before a test can run.
                    ui.setButtonsEnabled(true, true, false);
                    showConfigDialog();
                    break;
                // When moduleState is released, nothing happens. When it is uninitialized, the
                // screen closes at once. In any other state, the exit confirmation opens, and its
                // OK button runs shutdownModule.
                case SingleProgressDialog.DEFAULT_CODE:
                    if (moduleState != MODULE_STATE_RELEASED) {
                        if (moduleState == MODULE_STATE_UNINITIALIZED) {
                            finish();
                            break;
                        }
                        showAlert(getString(R.string.key_areyousure_exit), DIALOG_EXIT);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Set to null in onDestroy. Every method that touches views posts that work through
     * runOnUiThread, because the module may call from its own threads.
     */
    SpeedTestOpenApi.UICallback uiCallback = new SpeedTestOpenApi.UICallback() {

        @Override
        public void moduleInitStateReport(int stages) {
            // After shutdownModule the state stays RELEASED, so late stage reports must not
            // overwrite it.
            if (moduleState != MODULE_STATE_RELEASED) {
                // Stage numbers overwrite the uninitialized sentinel, so after the first report
                // the DEFAULT_CODE path asks for confirmation instead of closing.
                moduleState = stages;
                Log.v(TAG, "当前处于第" + stages + "阶段");
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        updateProgressMessage(getString(R.string.key_init) + stages + "...");
                        // Stage 5 ends initialization. The inner runOnUiThread runs immediately,
                        // since this code is already on the UI thread, and MSG_SHOW_CONFIG is then
                        // handled on a later pass of the loop.
                        if (stages == 5) {
                            //需要把開對話框放到UI的执行的线程里面
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    dismissProgressDialog();
                                    handler.sendEmptyMessage(MSG_SHOW_CONFIG);
                                }
                            });
                        }
                    }
                });
            }
        }

        @Override
        public void speedTestResultReport(final int speedTestState, final SpeedTestOpenApi.SpeedTestResult result) {
            Log.v(TAG, "测速处于" + speedTestState + "阶段" + result.currentSpeed);
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Reports that arrive after shutdownModule must not reopen dialogs or touch
                    // views.
                    if (moduleState == MODULE_STATE_RELEASED) {
                        return;
                    }
                    // Only the first report of a test has a progress dialog to dismiss. Later ones
                    // find it null, so an alert opened by an earlier report is not closed here.
                    dismissProgressDialog();
                    // While samples arrive, only the stop button stays usable; the end-of-test
                    // branch enables the other two again.
                    ui.setButtonsEnabled(false, false, true);
                    double gaugeSpeed = 0;
                    if (speedTestState != 168) {
                        lastResult = result.getSpeedResult();
                        currentSpeed = lastResult.currentSpeed;
                        avgSpeed = lastResult.downAvgSpeed;
                        maxSpeed = lastResult.downPeakSpeed;
                        gaugeSpeed = currentSpeed;
                        if (speedTestState != 0) {
                            Log.v(TAG, "测速结束表盘归零");
                            gaugeSpeed = 0;
                            String Message = buildResultMessage(speedTestState, lastResult, speedUnit);
                            showAlert(Message, speedTestState);
                            AppLog.e(">" + Message);
                            ui.setButtonsEnabled(true, true, false);
                        }
                        // Example: a sample with index 3 and currentSpeed 1310720 bytes/s in Mbps
                        // plots a bar at (3, 10.0), since 1310720 / 1048576 × 8 = 10.
                        if (speedTestState == 0 || speedTestState == 1) {
                            ui.updateSpeed((float) gaugeSpeed, (float) avgSpeed, (float) maxSpeed);
                            addChartPoint(sampleIndex++, toDisplaySpeed((float) currentSpeed));
                            AppLog.e("> CurrentSpeed:" + toDisplaySpeed((float) gaugeSpeed) + speedUnit + ";avgspeed:" + toDisplaySpeed((float) avgSpeed) + speedUnit + " ;maxSpeed:" + toDisplaySpeed((float) maxSpeed) + speedUnit);
                        }
                    } else {
                        // The gauge drops to 0, but the average and max from the last sample stay
                        // on screen.
                        ui.updateSpeed(0F, (float) avgSpeed, (float) maxSpeed);
                        String Message = buildResultMessage(speedTestState, lastResult, speedUnit);
                        showAlert(Message, speedTestState);
                        ui.setButtonsEnabled(true, true, false);
                        AppLog.e(">" + Message);
                    }
                }
            });
        }

        @Override
        public void speedModulePropertyReport(SpeedTestOpenApi.SpeedModuleProperty speedModuleProperty) {
            // Region and version are stored for later. showConfigDialog reads region to hide
            // fields, and showAboutDialog displays both values, with the version stored behind a
            // "Ver" prefix.
            PrefsHelper.putString(context, "region", speedModuleProperty.getRegion());
            PrefsHelper.putString(context, "speetSoftVer", "Ver" + speedModuleProperty.getSpeedModuleSoftVersion());
            Log.v(TAG, "区域" + speedModuleProperty.getRegion() + "版本ver" + speedModuleProperty.getSpeedModuleSoftVersion());
        }

        @Override
        public void powerOffReport() {
            Log.v(TAG, "收到安全断电报告");
            if (screenOff == 1) {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog();
                        showAlert(getString(R.string.key_checkunusual_cutdown_restart), DIALOG_RESTART);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        dismissProgressDialog();
                        finish();
                    }
                });
            }

        }

        @Override
        public void ReportTest(int reportSort, String text) {
            Log.v(TAG, "ReportTest" + text);
            switch (reportSort) {
                case 0:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            /**
                             * 强制软件更新*/
                            showAlert(getString(R.string.key_must_upgrade), 0);
                        }
                    });
                    break;
                case 225:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The OK button of a 225 alert runs shutdownModule, the same as the
                            // exit confirmation.
                            showAlert(getString(R.string.key_modeerr_restart), 225);

                        }
                    });
                    break;
                case 45:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A successful upload clears the saved result text, so a later 61
                            // report would show an empty alert.
                            Toast.makeText(context, getString(R.string.key_upload_success), Toast.LENGTH_LONG).show();
                            lastMessage = "";
                        }
                    });
                    break;
                case 61:
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // A failed upload shows the saved 195 text again, and that alert's
                            // positive button retries the upload.
                            showAlert(lastMessage, 195);
                            Toast.makeText(context, getString(R.string.key_upload_fail_reupload), Toast.LENGTH_LONG).show();
                        }
                    });

                    break;
                default:
                    break;
            }

        }

    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speettest);
        setTitle(R.string.app_name);
        // Must run before the first PrefsHelper read below.
        PrefsHelper.init();
        AppLog.setLogEnabled(true);
        AppLog.setSaveEnabled(true);
        AppLog.e(">Into RouteSpeedTestActivity~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        chartContainer = (LinearLayout) findViewById(R.id.char_speet);
        context = this;
        activity = this;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // Unregistered in onDestroy; a screen-off broadcast triggers shutdownModule.
        registerReceiver(screenReceiver, intentFilter);
        speedUnit = PrefsHelper.getString(this, "speedUintKEY", "Mbps");
        ui = new SpeedTestUi();
        // The X axis spans 0..20 seconds from the testTime field, and configureChart replaces the
        // 680 ceiling according to the unit.
        configureChart(0, testTime, 0, 680, speedUnit);
        // Stays up while the update check runs; handler cases later dismiss it or reuse it for
        // init progress.
        showProgressDialog(getString(R.string.key_checkupdata));
        updateManager = new UpdateChecker(context, activity, handler);
        updateManager.checkUpdate();
        }

    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastBackTime > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackTime = System.currentTimeMillis();
        } else {
            showAlert(getString(R.string.key_areyousure_exit), DIALOG_EXIT);
        }
    }

    /**
     * Only the first call after init does anything. The state switches to RELEASED before the
     * destroy thread starts, so callbacks arriving meanwhile are dropped. powerOffReport dismisses
     * the progress dialog shown here.
     */
    public void shutdownModule() {
        Log.e(TAG, "i_SpeedTestModuleState ==" + moduleState);
        if (moduleState != MODULE_STATE_RELEASED) {
            // This dialog stays up until powerOffReport or MSG_FINISH dismisses it.
            showProgressDialog(getString(R.string.key_shutdowning));
            moduleState = MODULE_STATE_RELEASED;
            new Thread() {
                public void run() {
                    // Destroy runs off the UI thread. A failure closes the screen as
                    // powerOffReport would, and the state stays RELEASED.
                    try {
                        SpeedTestOpenApi.destroySpeedModule();
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(MSG_FINISH);
                    }
                }
            }.start();
        }
    }



    /**
     * Chart, unit, prefs and buttons change only when startSpeedTest returns true; the buttons are
     * disabled then, and speedTestResultReport enables them again. An exception skips the button
     * update and shows a toast. The testTime parameter shadows the field.
     */
    public void startTest(int testTime, String unit) {
        try {
            // A false return leaves the screen unchanged and gives no message; only a thrown
            // exception produces the toast.
            if (SpeedTestOpenApi.startSpeedTest(testConfig) == true) { //开始测试测速
                PrefsHelper.putString(this, "speedUintKEY", unit);
                sampleIndex = 0;
                speedUnit = unit;
                // Rebuilds the chart so its X axis ends at this call's testTime: the clamped
                // dialog value, or the field when the start button calls.
                configureChart(0, testTime, 0, 680, speedUnit);
                ui.setUnit(speedUnit);
                ui.resetDisplay();//重置仪表盘
                // Stays up until the first speedTestResultReport dismisses it.
                showProgressDialog(getString(R.string.key_speet_initialize));
                ui.setButtonsEnabled(false, false, false);
            }
        } catch (Exception e) {
            Toast.makeText(context, getString(R.string.key_not_get_valid_value), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        uiCallback = null;
        unregisterReceiver(screenReceiver);
        System.exit(0);
        super.onDestroy();
    }

    /**
     * Screen-on is ignored. Screen-off marks screenOff and starts shutdown, so the later
     * powerOffReport shows the restart alert.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Log.e(TAG, "屏灭了");
                screenOff = 1;
                shutdownModule();
            }
        }
    };

    /**
     * Builds a new dataset, series, renderer and view on every call, replacing the previous chart.
     * Ymax is overridden per unit: 680 Mbps corresponds to 87040 KB/s (680 × 1048576 / 8 / 1024),
     * so both units cover the same range.
     */
    private void configureChart(double Xmin, double Xmax, double Ymin, double Ymax, String yUnit) {
        if (yUnit.equals("Mbps")) {
            Ymax = 680;
        } else if (yUnit.equals("KB/s")) {
            Ymax = 87040;
        }
        sampleIndex = 0;
        chartDataset = new ChartDataset();
        chartSeries = new ChartSeries("");
        // Seeds the series with an origin point, so the first real sample at index 0 shares its X
        // position.
        chartSeries.add(0, 0);
        axisFormatter = new AxisFormatter();
        axisFormatter.setDisplayValues(true);
        // The ".00" pattern has no required integer digit, so 3.5 prints as "3.50" and 0.5 as
        // ".50".
        DecimalFormat df1 = new DecimalFormat(".00");
        axisFormatter.setValuesFormat(df1);
        chartDataset.addSeries(chartSeries);
        chartRenderer = new ChartRenderer();
        chartRenderer.addSeriesRenderer(axisFormatter);
        chartRenderer.setMarginsColor(Color.argb(0, 1, 1, 1));
        int leftMargin = 30;
        int topMargin = 1;
        int rightMargin = 1;
        int bottomMargin = 25;
        // The array is ordered top, left, bottom, right, matching the variable names.
        chartRenderer.setMargins(new int[]{topMargin, leftMargin, bottomMargin, rightMargin});
        float textSize = 2.0F;
        chartRenderer.setTextSize(textSize);
        chartRenderer.setBarSpacing(1);
        //XY軸範圍
        chartRenderer.setXAxisMin(Xmin);
        chartRenderer.setXAxisMax(Xmax);
        chartRenderer.setYAxisMin(Ymin);
        chartRenderer.setYAxisMax(Ymax);
        chartRenderer.setBarWidth(30.0);
        chartRenderer.setPanEnabled(true, false);
        chartRenderer.setAxesColor(Color.argb(200, 255, 0, 0));
        chartRenderer.setYLabelsColor(0, Color.argb(200, 255, 0, 0));
        // Requests one X label per second of test time, for example 20 labels for a 20-second
        // test.
        chartRenderer.setXLabels((int) Xmax);
        chartRenderer.setXLabelsColor(Color.argb(200, 255, 0, 0));
        chartRenderer.setYLabelsAlign(Paint.Align.RIGHT, 0);
        chartRenderer.setShowGrid(true);
        chartRenderer.setYLabelCount(20);
        chartRenderer.setLabelStep(1);
        chartRenderer.setYTitle(yUnit);
        chartRenderer.setXTitle("s");
        chartRenderer.setLabelsColor(Color.RED);
        String[] types = new String[]{"Bar"};
        // The types array needs one entry per series in the dataset, and there is exactly one
        // series here.
        chartView = org.achartengine.ChartFactory.getCombinedXYChartView(this, chartDataset, chartRenderer, types);
        // Clearing the container first keeps repeated calls from stacking chart views.
        chartContainer.removeAllViews();
        chartContainer.addView(chartView, new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT));
    }


    /**
     * Removes and re-adds the series around the new point, then invalidates the view so the new
     * bar is drawn. chartView and chartSeries must come from the latest configureChart call.
     */
    private void addChartPoint(int time, double speet) {
        chartDataset.removeSeries(chartSeries);
        chartSeries.add(time, speet);
        chartDataset.addSeries(chartSeries);
        chartView.invalidate();
    }


    /**
     * Converts raw bytes per second: for Mbps it divides by 1048576 and multiplies by 8, so
     * 2621440 becomes 20.0; for KB/s it divides by 1024, giving 2560.0. Any other unit string
     * yields 0.
     */
    public float toDisplaySpeed(float speedByByte) {
        float speedResultByUnit = 0;
        if (speedUnit.equals("Mbps")) {
            speedResultByUnit = speedByByte / (1024f * 1024f) * 8;// byte/s -->
            // mbps
        } else if (speedUnit.equals("KB/s")) {
            speedResultByUnit = speedByByte / (1024f);// byte/s--> KB/s
        }
        return speedResultByUnit;
    }

    /**
     * Fills the dialog from saved prefs and shows only the fields of the chosen network mode. Its
     * positive button validates, saves, builds the network and test configs and then calls
     * startTest, returning with a toast at the first failure. An AlertDialog button press closes
     * the dialog in any case, so a rejected value means opening it again.
     */
    public void showConfigDialog() {
        LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_set, null);
        final TextView text_url = (TextView) textEntryView.findViewById(R.id.textView_url);
        final TextView text_testtime = (TextView) textEntryView.findViewById(R.id.textview_testtime);
        final TextView threadNumberLabel = (TextView) textEntryView.findViewById(R.id.textview_openThreadNum);
        final EditText editText_threadnumber = (EditText) textEntryView.findViewById(R.id.editText_threadnumber);
        final EditText editText_testtime = (EditText) textEntryView.findViewById(R.id.editText_testtime);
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
        RadioButton RadioButton_DHCP = (RadioButton) textEntryView.findViewById(R.id.radio_DHCP);
        RadioButton radioButton_Static = (RadioButton) textEntryView.findViewById(R.id.radio_STAICIP);
        RadioButton radioButton_PPPoE = (RadioButton) textEntryView.findViewById(R.id.radio_PPPOE);
        RadioGroup RadioGroup_uint_set = (RadioGroup) textEntryView.findViewById(R.id.RadioGroup_uint_set);
        RadioButton
                mbpsButton = (RadioButton) textEntryView.findViewById(R.id.id_Mbps);
        RadioButton kbpsButton = (RadioButton) textEntryView.findViewById(R.id.id_KBps);

        // Preselects the unit radio from the current unit. Seeding selectedUnit means that
        // confirming without touching the radio keeps the unit.
        if (speedUnit.equals("KB/s")) {
            RadioGroup_uint_set.check(R.id.id_KBps);
        } else {
            RadioGroup_uint_set.check(R.id.id_Mbps);
        }

        selectedUnit = speedUnit;

        // Defaults are 5 threads and the current testTime field when nothing has been saved.
        int threadnumber = PrefsHelper.getInt(context, "threadnumber", 5);
        int testtime = PrefsHelper.getInt(context, "testtime", testTime);
        editText_testtime.setText(testtime + "");
        editText_threadnumber.setText(threadnumber + "");

        // 1 means DHCP and 2 means PPPoE; any other saved value falls through to static IP.
        final int whichType = PrefsHelper.getInt(context, "whichType", 1);
        urlEdit.setText(PrefsHelper.getString(context, "UrlKey", ""));
        // With 358, no network radio is checked and all address and account fields are hidden; the
        // positive button also skips building netConfig.
        if (productType == 358) {//兼容358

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
        } else {

            if (whichType == 1) {//第一个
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
            } else if (whichType == 2) {//第二个
                RadioGroup_selectType.check(R.id.radio_PPPOE);
                Log.v(TAG, "本次选取的是PPPoE");
                // With 375 and a saved PPPoE mode, the DHCP and static radio buttons are disabled,
                // so PPPoE cannot be changed.
                if(productType == 375){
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
                PPPOEaccount_IP_Textview.setText(R.string.key_pppoe_accounts);//名字改为PPPOE
                PPPOEpassword_Mask_Textview.setText(R.string.key_pppoe_password);

            } else {//第三个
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
                // The mask and DNS fields get fixed defaults when no value has been saved, while
                // IP and gateway start empty.
                Mask_edit.setText(PrefsHelper.getString(context, "Mask", "255.255.255.0"));
                DNS_edit.setText(PrefsHelper.getString(context, "DNS", "8.8.8.8"));
            }

        }//兼容358
        // Only records the choice; speedUnit, the gauge and the chart change when startTest
        // succeeds.
        RadioGroup_uint_set.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                if (radioButtonId == R.id.id_KBps) {
                    selectedUnit = "KB/s";
                } else if (radioButtonId == R.id.id_Mbps) {
                    selectedUnit = "Mbps";
                }
            }
        });
        // Applies the same visibility sets as the initial layout above. It also reloads the saved
        // values on every switch, which replaces anything typed but not yet confirmed.
        RadioGroup_selectType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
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
                    PPPOEaccount_IP_Textview.setText(R.string.key_pppoe_accounts);//名字改为PPPOE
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
        // Region comes from speedModulePropertyReport and defaults to "999999". For "510000" the
        // URL and test-time inputs are hidden, but the hidden test-time field keeps its prefilled
        // value and is still parsed.
        String region = PrefsHelper.getString(context, "region", "999999");
        if (region.equals("510000")) {
            text_url.setVisibility(View.GONE);
            text_testtime.setVisibility(View.GONE);
            editText_testtime.setVisibility(View.GONE);
            urlEdit.setVisibility(View.GONE);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setInverseBackgroundForced(true);
        builder.setView(textEntryView);
        builder.setTitle(R.string.settings);
        builder.setPositiveButton(R.string.key_one_click_speettest, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The dialog root's id is used as the click key, so this check and the parameter
                // button only block each other when their ids are equal.
                int tempkeyId = textEntryView.getId();
                if ((System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) && lastClickId == tempkeyId) {
                    Log.e(TAG, "点击太快不产生动作");
                    return;
                }else{
                    lastClickTime = System.currentTimeMillis();
                    lastClickId = textEntryView.getId();
                }
                // Both values are clamped to 1..30. The corrected number is written back into the
                // field, and a toast explains it. A field that is not a number is refused.
                int threadnumber;
                try {
                    threadnumber = Integer.parseInt(editText_threadnumber.getText().toString().trim());
                    testTime = Integer.parseInt(editText_testtime.getText().toString().trim());
                } catch (NumberFormatException e) {
                    Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
                    return;
                }
                // 超出範圍
                if (threadnumber < 1) {
                    editText_threadnumber.setText("1");//重新设置edittext的值
                    threadnumber = 1;
                    Toast.makeText(context, R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
                } else if (threadnumber > 30) {
                    editText_threadnumber.setText("30");
                    threadnumber = 30;
                    Toast.makeText(context, R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
                }
                //獲取測速時間
                if (testTime < 1)//超出範圍
                {
                    editText_testtime.setText("1");
                    testTime = 1;
                    Toast.makeText(context, R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();
                } else if (testTime > 30) {
                    editText_testtime.setText("30");
                    testTime = 30;
                    Toast.makeText(context, R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
                }
                //保存執行緒數和時間
                PrefsHelper.putInt(context, "threadnumber", threadnumber);
                PrefsHelper.putInt(context, "testtime", testTime);

                //URL位址
                PrefsHelper.putString(context, "UrlKey", urlEdit.getText().toString().trim());

                //-----------------------設置入参-----------------
                if (productType != 358) {

                    if (RadioGroup_selectType.getCheckedRadioButtonId() == R.id.radio_DHCP) {//第一個
                        // whichType is saved before the config is built, so the chosen mode is
                        // remembered even if building the config fails.
                        PrefsHelper.putInt(context, "whichType", 1);
                        try {
                            netConfig = SpeedTestOpenApi.getParamToDHCP();
                        } catch (Exception e1) {
                            netConfig = null;
                            e1.printStackTrace();
                            Log.e(TAG, "参数异常赋值");
                            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (RadioGroup_selectType.getCheckedRadioButtonId() == R.id.radio_PPPOE) {//第二個
                        PrefsHelper.putInt(context, "whichType", 2);
                        try {
                            // Account and password are saved before getParamToPPPoe runs, so they
                            // persist even when it throws.
                            PrefsHelper.putString(context, "Account", accountEdit.getText().toString().trim());
                            PrefsHelper.putString(context, "Password", passwordEdit.getText().toString().trim());
                            netConfig = SpeedTestOpenApi.getParamToPPPoe(accountEdit.getText().toString().trim(),
                                    passwordEdit.getText().toString().trim());
                        } catch (Exception e1) {
                            netConfig = null;
                            e1.printStackTrace();
                            Log.e(TAG, "参数异常赋值");
                            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
                            return;
                        }
                    } else if (RadioGroup_selectType.getCheckedRadioButtonId() == R.id.radio_STAICIP) {//第三個
                        PrefsHelper.putInt(context, "whichType", 3);
                        try {
                            // All four address fields are saved before getParamToStaticIP runs, so
                            // a failed build still reopens with what was typed.
                            PrefsHelper.putString(context, "staticIP", Ip_edit.getText().toString().trim());
                            PrefsHelper.putString(context, "Gateway", Gateway_edit.getText().toString().trim());
                            PrefsHelper.putString(context, "Mask", Mask_edit.getText().toString().trim());
                            PrefsHelper.putString(context, "DNS", DNS_edit.getText().toString().trim());
                            netConfig = SpeedTestOpenApi.getParamToStaticIP(Ip_edit.getText().toString().trim(),
                                    Gateway_edit.getText().toString().trim(),
                                    Mask_edit.getText().toString().trim(),
                                    DNS_edit.getText().toString().trim());

                        } catch (Exception e1) {
                            netConfig = null;
                            e1.printStackTrace();
                            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
                            Log.e(TAG, "参数异常赋值");
                            return;
                        }
                    }
                }
                // Still called when netConfig is null, as with productType 358 before any config
                // was built. A failure shows a toast, and no test starts.
                try {
                    SpeedTestOpenApi.setNetWork(netConfig);
                } catch (Exception e1) {
                    Toast.makeText(context, getString(R.string.key_not_get_valid_value), Toast.LENGTH_LONG).show();
                    e1.printStackTrace();
                    return;
                }
                try {
                    // On failure the user is told and no test starts.
                    testConfig = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(threadnumber, testTime, urlEdit.getText().toString().trim());
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
                    return;
                }
                // Passes the clamped testTime and the dialog's selectedUnit. The unit becomes
                // current only if the module accepts the start.
                startTest(testTime, selectedUnit);
            }
        });
        AlertDialog alert = builder.create();
        // Only the button closes the dialog; touching outside it does not.
        alert.setCanceledOnTouchOutside(false);
        alert.show();
    }


    /**
     * Keeps a single progress dialog. Creating one also dismisses the latest alert, so no alert
     * stays under the progress dialog; later calls only replace its text.
     */
    private void showProgressDialog(String Message) {
        if (progressDialog == null) {
            progressDialog = LoadingDialogHelper.create(this, handler);
            progressDialog.updateMessage(Message);
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
            progressDialog.show();
        } else {
            progressDialog.updateMessage(Message);
        }

    }

    /**
     * Does nothing when no progress dialog is showing, so late stage messages are dropped.
     */
    private void updateProgressMessage(String Message) {
        if (progressDialog != null) {
            progressDialog.updateMessage(Message);
        }
    }

    /**
     * Also dismisses the latest alert, but only when a progress dialog was actually showing; with
     * none, an open alert stays.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
            if (alertDialog != null) {
                alertDialog.dismiss();
            }
        }
    }

    /**
     * Shows the stored region, with a default of "999999", the module version, with a default of
     * "Ver1.0", and the app version name. Its OK button only closes the dialog.
     */
    public void showAboutDialog() {

        final LayoutInflater factory = LayoutInflater.from(this);
        final View textEntryView = factory.inflate(R.layout.dialog_set_meu, null);
        TextView TextView_regionNo = (TextView) textEntryView
                .findViewById(R.id.textView_regionNo);
        TextView TextView_speettestVer = (TextView) textEntryView
                .findViewById(R.id.textView_speettestVer);
        TextView TextView_VersionName = (TextView) textEntryView
                .findViewById(R.id.idversionname);
        TextView_regionNo.setText(PrefsHelper.getString(context, "region", "999999"));
        TextView_speettestVer.setText(PrefsHelper.getString(context, "speetSoftVer", "Ver1.0"));
        TextView_VersionName.setText(PrefsHelper.getVersionName(context));
        AlertDialog alertdialog = new AlertDialog.Builder(this)
                .setTitle(R.string.action_about)
                .setView(textEntryView)
                .setPositiveButton(R.string.idOk,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                            }
                        }).create();
        alertdialog.setCanceledOnTouchOutside(false);
        alertdialog.show();
    }

    /**
     * The most recent dialog from showAlert. Each call replaces it, so earlier alerts are no
     * longer tracked.
     */
    AlertDialog alertDialog = null;

    /**
     * sort selects the buttons and the positive action. The exit value and 225 run shutdownModule,
     * DIALOG_RESTART and 0 close the screen, and 195 uploads the result, with a cancel that clears
     * lastMessage. Every other value just closes the dialog. Sort 0 also gets a cancel button that
     * closes the screen.
     */
    protected void showAlert(String Message, final int sort) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setMessage(Message);
        builder.setTitle(R.string.idPrompt);
        if (sort == DIALOG_EXIT) {//退出
            builder.setNegativeButton(R.string.idCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
        }
        String positiveButtonString = "";
        if (sort == 195) {
            positiveButtonString = "上传";
            builder.setNegativeButton(R.string.idCancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    lastMessage = "";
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
            positiveButtonString = getString(R.string.idOk);
        }
        builder.setPositiveButton(positiveButtonString, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // The positive button checks lastClickTime but does not set it. Its action is
                // therefore skipped only when another guarded click came within the last second,
                // for example an OK press 800 ms after the start button.
                if ((System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL)) {
                    Log.e(TAG, "点击太快不产生动作");
                    return;
                }
                if (sort == 225 || sort == DIALOG_EXIT) {
                    shutdownModule();
                    dialog.dismiss();
                } else if (sort == DIALOG_RESTART) {
                    dialog.dismiss();
                    finish();
                } else if (sort == 195) {
                    SpeedTestOpenApi.upLoadSpeedTestResult();
                } else if (sort == 0) {
                    dialog.dismiss();
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        // The back key cannot close these alerts; one of their buttons must be pressed.
        builder.setCancelable(false);
        alertDialog = builder.create();
        alertDialog.show();// 显示对话框
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /**
     * Only the about item is handled; every item still goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemid = item.getItemId();
        switch (itemid) {
            case R.id.action_about:
                showAboutDialog();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }



    /**
     * Maps a test state to alert text, and an unlisted state returns an empty string. Example:
     * state 1 with an average of 1048576 bytes/s gives "8.00 Mbps" in Mbps or "1024.00 KB/s" in
     * KB/s, formatted in the default locale.
     */
    public String buildResultMessage(int speedTestState, SpeedTestOpenApi.SpeedTestResult result, String speedUnit) {
        String Message = "";
        if (speedTestState == 4) {//斷鏈
            Message = getString(R.string.key_net_break);
        } else if (speedTestState == 3) {//無效url
            Message = getString(R.string.key_speedtest_url_err);
        } else if (speedTestState == 168) {//主动停止
            Message = getString(R.string.key_speedtest_initiative_stop);
        } else if (speedTestState == 2) {//未建立邏輯通道
            Message = getString(R.string.key_net_channel_not_create);
        } else if (speedTestState == 1) {//測試結束
            double avgspeed = result.downAvgSpeed;
            double maxSpeed = result.downPeakSpeed;
            Message = getString(R.string.key_testover) + "\r\n"
                    + getString(R.string.key_avg_speed) + String.format("%.2f " + speedUnit, toDisplaySpeed((float) avgspeed))
                    + "\r\n" + getString(R.string.key_max_speed)
                    + String.format("%.2f " + speedUnit, toDisplaySpeed((float) maxSpeed));
        } else if (speedTestState == 10) {
            double avgspeed = result.downAvgSpeed;
            double maxSpeed = result.downPeakSpeed;
            double minspeed = result.downMinSpeed;
            double assSpeed = result.assessSpeed;
            double bandwidth = result.bandWidth;
            String other = (String) result.other;
            //其實就是把根據實際結果拼接string
            Message = getString(R.string.key_testover) + "\r\n";
            if (bandwidth != 0) {
                Message += getString(R.string.key_band) + String.format("%.2f " + speedUnit, toDisplaySpeed((float) bandwidth)) + "\r\n";
            }
            if (avgspeed != 0) {
                Message += getString(R.string.key_avg_speed) + String.format("%.2f " + speedUnit, toDisplaySpeed((float) avgspeed)) + "\r\n";
            }
            if (maxSpeed != 0) {
                Message += getString(R.string.key_max_speed) + String.format("%.2f " + speedUnit, toDisplaySpeed((float) maxSpeed)) + "\r\n";

            }
            if (minspeed != 0) {
                Message += getString(R.string.key_min_speed) + String.format("%.2f " + speedUnit, toDisplaySpeed((float) minspeed)) + "\r\n";

            }
            if (assSpeed != 0) {
                Message += getString(R.string.key_assess_speed) + String.format("%.2f " + speedUnit, toDisplaySpeed((float) assSpeed)) + "\r\n";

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
            //其實就是把根據實際結果拼接string
            Message = "测速结束\r\n";
            if (bandwidth != 0) {
                Message += getString(R.string.key_band) + String.format("%.2f " + speedUnit, toDisplaySpeed((float) bandwidth)) + "\r\n";
            }
            if (avgspeed != 0) {
                Message += getString(R.string.key_avg_speed) + String.format("%.2f " + speedUnit, toDisplaySpeed((float) avgspeed)) + "\r\n";
            }
            if (maxSpeed != 0) {
                Message += getString(R.string.key_max_speed) + String.format("%.2f " + speedUnit, toDisplaySpeed((float) maxSpeed)) + "\r\n";
            }
            if (minspeed != 0) {
                Message += getString(R.string.key_min_speed) + String.format("%.2f " + speedUnit, toDisplaySpeed((float) minspeed)) + "\r\n";
            }
            if (assSpeed != 0) {
                Message += getString(R.string.key_assess_speed) + String.format("%.2f " + speedUnit, toDisplaySpeed((float) assSpeed)) + "\r\n";
            }
            if (other != null) {
                Message += getString(R.string.key_assess_quality) + other;
            }
            // Saved so that a 61 report can show this text again for another upload.
            lastMessage = Message;
        }
        return Message;
    }

    /**
     * Its field initializers call findViewById, so it can only be built after setContentView. Each
     * method posts its view work through runOnUiThread, so it can be called from any thread.
     */
    private class SpeedTestUi {
        private TextView tvAverage = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvAverage);
        private TextView tvMax = (TextView) findViewById(R.id.idSpeedTestMainActivity_Head_Speed_tvMax);
        private Button btnParamSet = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnParamset);
        private SpeedometerGauge gauge = (SpeedometerGauge) findViewById(R.id.idSpeedTestMainActivity_GraphicInfo_speedometer);
        private TextView tvTip = (TextView) findViewById(R.id.idSpeedTestMainActivity_tip_tvTip);
        private Button btnStartTest = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStartTest);
        private Button btnStopTest = (Button) findViewById(R.id.idSpeedTestMainActivity_action_btnStopTest);
        private TextView tvUnit = (TextView) findViewById(R.id.textView_meter_Uint);

        public SpeedTestUi() {
            // The start button debounces on time only. It reuses testConfig from the last
            // confirmed dialog, with the testTime field and the current speedUnit.
            btnStartTest.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    if ((System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL)) {
                        Log.e(TAG, "点击太快不产生动作");
                        return;
                    }else{
                        lastClickTime = System.currentTimeMillis();
                    }
                    startTest(testTime, speedUnit);
                }
            });

            btnStopTest.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if ((System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL)) {
                        Log.e(TAG, "点击太快不产生动作");
                        return;
                    }else{
                        lastClickTime = System.currentTimeMillis();
                    }
                    // The outcome arrives later through speedTestResultReport, and for a stop that
                    // is usually the 168 branch.
                    SpeedTestOpenApi.stopSpeedTest();
                }
            });

            // Shares lastClickId with the config dialog's positive button, so only a repeat click
            // on the same id within a second is ignored.
            btnParamSet.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    int tempkeyId = btnParamSet.getId();
                    if ((System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) && lastClickId == tempkeyId) {
                        Log.e(TAG, "点击太快不产生动作");
                        return;
                    }else{
                        lastClickTime = System.currentTimeMillis();
                        lastClickId = btnParamSet.getId();
                    }
                    showConfigDialog();
                }
            });

            // When the constructor runs on the UI thread, as it does from onCreate, this runnable
            // executes immediately.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    setUnit(speedUnit);
                    resetDisplay();
                }
            });
        }

        /**
         * Labels are rounded to whole numbers, so 49.6 shows as "50". The two scales match: 600
         * Mbps equals 76800 KB/s (600 × 128), and any other unit leaves the gauge scale as it was.
         */
        public void setUnit(String unit) {
            tvUnit.setText(unit);
            gauge.setLabelConverter(new SpeedometerGauge.LabelConverter() {
                @Override
                public String convert(double progress, double maxProgress) {
                    return String.valueOf((int) Math.round(progress));
                }
            });

            if (unit.equals("Mbps")) {
                gauge.setMaxSpeed(600);
                gauge.setMajorTickStep(50);
                gauge.setMinorTicks(1);
            } else if (unit.equals("KB/s")) {
                gauge.setMaxSpeed(76800);
                gauge.setMajorTickStep(12800);
                gauge.setMinorTicks(1);
            }
        }

        /**
         * The arguments are, in order, the parameter, start and stop buttons; the change is
         * posted, so it appears on the next UI pass.
         */
        public void setButtonsEnabled(final boolean setParambuttonEnabled,
                                      final boolean startTestButtonEnabled, final boolean stopTestButtonEnable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btnParamSet.setEnabled(setParambuttonEnabled);
                    btnStartTest.setEnabled(startTestButtonEnabled);
                    btnStopTest.setEnabled(stopTestButtonEnable);
                }
            });
        }

        /**
         * Zeroes the raw speed fields as well as the views, so a 168 report that arrives after a
         * reset shows an average and max of 0.
         */
        public void resetDisplay() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    currentSpeed = 0;
                    avgSpeed = 0;
                    maxSpeed = 0;
                    gauge.setSpeed(0.0);
                    tvTip.setText("");
                    tvAverage.setText("-");
                    tvMax.setText("-");
                }
            });
        }

        /**
         * Takes raw bytes/s values and converts each with
         * toDisplaySpeed, so callers must not convert first. A null avg or max shows "-".
         */
        public void updateSpeed(final Float currentBytesPerSec, final Float averageBytesPerSec, final Float maxBytesPerSec) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    float currentsp = toDisplaySpeed(currentBytesPerSec);
                    gauge.setSpeed(currentsp);
                    // Shows two decimals in the current unit, so 3.456 appears as "3.46 Mbps" in a
                    // locale that uses a decimal point.
                    tvTip.setText(getString(R.string.key_current_speet) + String.format("%.2f " + speedUnit, currentsp));
                    tvAverage.setText(averageBytesPerSec != null ? (String.format("%.2f " + speedUnit, toDisplaySpeed(averageBytesPerSec)))
                            : "-");
                    tvMax.setText(maxBytesPerSec != null ? (String.format("%.2f " + speedUnit, toDisplaySpeed(maxBytesPerSec))) : "-");
                }
            });
        }

        /**
         * Posted to the UI thread like the other setters, so it can be called from the callback
         * threads.
         */
        public void setTip(final String tip) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tvTip.setText(tip);
                }
            });
        }

    }


}
