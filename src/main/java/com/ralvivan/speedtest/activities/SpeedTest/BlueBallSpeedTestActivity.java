/*
 * Runs a speed test on an external speed module through SpeedTestOpenApi and shows each phase in a
 * step-by-step panel. onCreate starts the manager and the module and shows a loading dialog. The
 * module's property report then closes that dialog and opens the parameter dialog, whose result
 * becomes netConfig, and ReportTest code 114 marks the network configured and calls
 * startSpeedTest. Module callbacks arrive through uiCallback and are posted to the UI thread,
 * where speedTestResultReport advances the panel and the stage field that TestPanel.showProgress
 * reads. Exits go through shutdown, which destroys the module on a background thread, while
 * powerOffReport or the RESTART_CODE dialog branch calls finish.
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
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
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
import com.ralvivan.RegionController;
import com.ralvivan.PrefsHelper;

import java.io.IOException;

import org.json.JSONObject;

public class BlueBallSpeedTestActivity extends AppRootActivity {
    /**
     * Tag used by every Log call in this class and its inner callbacks.
     */
    public static String logTag = "BlueActivity";
    /**
     * Dialog code for the exit confirmation; confirming it runs shutdown, and cancelling only
     * dismisses.
     */
    static final public int REQUEST_EXIT = 69;
    /**
     * Static, so the value is shared by every instance; it is passed unchanged to
     * PopSetDialog.show each time the parameter dialog opens.
     */
    static public int speedMode = 0; //用来表示当前向速度模块发送了什么测试类型
    /**
     * Dialog code whose confirmation dismisses the dialog and finishes the activity; used after
     * init failures and after a screen-off power report.
     */
    final public int RESTART_CODE = 8;
    public Context context;
    public Activity activity;
    /**
     * Passed to RegionController.getStatusMessage when results are formatted; initPanel loads it
     * from preferences and paramCallback sets it back to "Mbps".
     */
    public String speedUnit = "Mbps";
    /**
     * When true, shutdown calls destroySpeedManager and finish at once instead of leaving the
     * finish to a later callback; only the 225 confirm branch sets it.
     */
    public boolean exitOnError = false;
    /**
     * Stays null until the parameter dialog returns; if parsing throws there, the previous value
     * is kept.
     */
    public SpeedTestOpenApi.NetSpeedTestConfigBean netConfig = null;
    public SpeedTestOpenApi.SpeedTestResult testResult = null;
    public String resultText = "";
    /**
     * Written as 1 after the module reports its properties, 2 after parameters are chosen, 3 after
     * a test starts and 0 on destroy; nothing in this class reads it back.
     */
    public int screenState = 0;//用来表示界面的显示状态
    /**
     * Only the screen-off receiver sets it to 1; powerOffReport uses it to choose the restart
     * dialog over a plain finish.
     */
    public int powerOffFlag = 0; //用来表示是否是断电退出程序
    /**
     * Set by shutdown and never cleared, so later back presses on the loading dialog and later
     * screen-off events do not start a second shutdown.
     */
    public boolean exiting = false;
    public int sessionState = 0;
    /**
     * True from ReportTest code 114 until the next parameter result or code 115; while it is
     * false, startSpeedTest refuses to send a test and the stop button sends nothing.
     */
    public boolean networkConfigured = false;
    /**
     * Panel step counter shared with TestPanel: 1 at reset or network setup, 2 once the network is
     * configured, 3 after download, 4 after upload. showProgress uses it to choose which step to
     * mark as stopped.
     */
    public int stage = 1;
    public boolean dhcpOnly = false;
    /**
     * Counts in-progress reports for each phase; both are zeroed when a test starts and when a
     * stop or error state arrives. Method 1 and any method other than 2 count as download.
     */
    public int uploadCount = 0;
    public int downloadCount = 0;
    /**
     * Null when InitSpeedManager fails in onCreate, since onCreate returns before initPanel.
     */
    private TestPanel panel;
    /**
     * Time of the last back press that showed the hint toast; 0 means there has been none yet.
     */
    private long lastBackPressTime = 0;

    /**
     * Keeps the screen on, registers the screen receiver, then starts the speed manager and the
     * module, in that order. The receiver is registered before either early return, so onDestroy
     * can always unregister it. A manager failure returns before the panel exists; a module
     * failure returns after it. On success the loading dialog stays up until
     * speedModulePropertyReport dismisses it, and pressing back on it asks whether to exit.
     */
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//打开应用后屏幕常亮
        setContentView(R.layout.activity_blueballspeettest);
        context = BlueBallSpeedTestActivity.this;
        activity = this;
        registerScreenReceiver();//注册广播接口
        try {
            SpeedTestOpenApi.InitSpeedManager();
        } catch (Exception e) {
            e.printStackTrace();
            // Confirming this dialog takes the RESTART_CODE branch and finishes the activity.
            DialogHelper.show(context, getString(R.string.key_speedModuleAbnomal),
                    getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, RESTART_CODE);
            return;
        }
        initPanel();
        if (dhcpOnly) {
            // Set before the module is initialized, so the parameter dialog opened later with
            // speedMode sees this value.
            speedMode = 358;
        }
        try {
            SpeedTestOpenApi.initSpeedModule(uiCallback);
        } catch (InterruptedException | IOException e) {
            e.printStackTrace();
            DialogHelper.show(context, getString(R.string.key_speedModuleAbnomal),
                    getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, RESTART_CODE);
            return;
        }
        SingleProgressDialog.display(context, getString(R.string.key_speedModuleInitialization), loadingCallback);
    }

    /**
     * Unregisters the receiver that onCreate registered and closes any dialog still attached to
     * this activity. context is nulled last, after the dialogs shown with it are dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(screenReceiver);//取消广播注册
        DialogHelper.dismiss();
        SingleProgressDialog.dismissDialog();
        screenState = 0;
        context = null;
    }

    /**
     * Two presses within 2000 ms are needed to ask about exiting. For example, a press at time t
     * shows the hint and stores t; a second press at t+1500 gives 1500, which is not over 2000, so
     * the exit dialog opens with REQUEST_EXIT. Because lastBackPressTime starts at 0, the first
     * press always shows the hint. The default back behaviour is never called, so the activity
     * never closes from here directly.
     */
    @Override
    public void onBackPressed() {
        if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test, Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            DialogHelper.show(context, getString(R.string.key_areyousure_exit),
                    getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk),
                    null, dialogCallback, REQUEST_EXIT);
            Log.v(logTag, "onBackPressed");
        }
    }

    //注册广播
    public void registerScreenReceiver() {
        // Screen-on and screen-off are both registered, but screenReceiver acts only on
        // screen-off.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, intentFilter);
    }

    /**
     * 开始测试
     **/
    public void startSpeedTest() {
        // The counters are cleared before the configuration check, so they are zero even when the
        // test is refused. Sending needs networkConfigured, which ReportTest code 114 sets just
        // before calling this method; a refused or failed send returns with the panel and buttons
        // unchanged.
        sessionState = 0;
        uploadCount = 0;
        downloadCount = 0;
        try {
            if (!networkConfigured) {
                Toast.makeText(context, R.string.key_pleaseSetNetWork, Toast.LENGTH_LONG).show();
                return;
            }
            SpeedTestOpenApi.startSpeedTest(netConfig);
        } catch (Exception e) {
            Log.e(logTag, e.toString());
            e.printStackTrace();
            Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }
        // Reached only after startSpeedTest(netConfig) returned without throwing. The panel then
        // shows the network step done and the download step running, with only stop enabled.
        screenState = 3;
        panel.setButtonsEnabled(false, false, true);//stop按键使能
        panel.showTestStart();
    }

    /**
     * 关闭
     **/
    public synchronized void shutdown() {
        // Synchronized because shutdown is reached both from dialog confirms and from the
        // screen-off receiver. exiting is set first so the loading dialog's back handler stops
        // offering to exit. The destroy command runs on a new thread; its IOException and
        // InterruptedException are only printed.
        exiting = true;
        // No panel exists when InitSpeedManager failed in onCreate.
        if (panel != null) {
            panel.showShutdown();
        }
        // The loading dialog is reused to show shutdown progress; its back listener now does
        // nothing because exiting is true.
        SingleProgressDialog.display(context, getString(R.string.key_shutdowning), loadingCallback);
        DialogHelper.dismiss();
        // 在后台线程中发送销毁指令
        new Thread() {
            public void run() {
                try {
                    Log.v(logTag, "destroySpeedModule模块销毁");
                    SpeedTestOpenApi.destroySpeedModule();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        //异常要求不等反馈直接退出
        if (exitOnError) {
            // The manager is destroyed and the activity finished at once, even though the
            // background destroy may still be running. Without exitOnError, shutdown does not
            // finish the activity itself; the finish calls are in powerOffReport and the
            // RESTART_CODE confirm branch.
            Log.e(logTag, "发现异常而不等回复而退出");
            SpeedTestOpenApi.destroySpeedManager();
            SingleProgressDialog.dismissDialog();
            finish();
        }
    }

    /**
     * 测试面板
     */
    private class TestPanel {
        /**
         * Views of the four-step panel (network setup, download, upload, finish) and the central
         * speed text; each step has a spinner, a done icon and a fail icon. Each show method
         * writes views directly and must run on the UI thread; only setButtonsEnabled posts its
         * work with runOnUiThread.
         */
        LinearLayout step1Layout, step2Layout, step3Layout, step4Layout;
        ProgressBar progress1, progress2, progressTop, progress3, progress4;
        ImageView step1DoneIcon, step1FailIcon, step2DoneIcon, step2FailIcon, step3DoneIcon, step3FailIcon, step4DoneIcon, step4FailIcon;
        TextView step1Text, step2Text, step3Text, step4Text, speedText, unitText, promptText, leftValueText, rightValueText;
        private Button setParamButton, startButton, stopButton;

        /**
         * Looks views up on the activity, so setContentView must run first, which onCreate does
         * before initPanel. The top spinner starts hidden.
         */
        public void bindViews() {
            step4Layout = (LinearLayout) findViewById(R.id.step4);
            progress4 = (ProgressBar) findViewById(R.id.progress4);
            step4DoneIcon = (ImageView) findViewById(R.id.imageView41);
            step4FailIcon = (ImageView) findViewById(R.id.imageView42);
            step4Text = (TextView) findViewById(R.id.textView4);
            step1Layout = (LinearLayout) findViewById(R.id.step1);
            step2Layout = (LinearLayout) findViewById(R.id.step2);
            step3Layout = (LinearLayout) findViewById(R.id.step3);
            progress1 = (ProgressBar) findViewById(R.id.progress1);
            progress2 = (ProgressBar) findViewById(R.id.progress2);
            progress3 = (ProgressBar) findViewById(R.id.progress3);
            step1DoneIcon = (ImageView) findViewById(R.id.imageView11);
            step1FailIcon = (ImageView) findViewById(R.id.imageView12);
            step2DoneIcon = (ImageView) findViewById(R.id.imageView21);
            step2FailIcon = (ImageView) findViewById(R.id.imageView22);
            step3DoneIcon = (ImageView) findViewById(R.id.imageView31);
            step3FailIcon = (ImageView) findViewById(R.id.imageView32);
            step1Text = (TextView) findViewById(R.id.textView1);
            step2Text = (TextView) findViewById(R.id.textView2);
            step3Text = (TextView) findViewById(R.id.textView3);
            speedText = (TextView) findViewById(R.id.textViewSpeed);
            unitText = (TextView) findViewById(R.id.textViewDW);
            promptText = (TextView) findViewById(R.id.textViewPrompt);
            progressTop = (ProgressBar) findViewById(R.id.progressTop);
            progressTop.setVisibility(View.INVISIBLE);
            leftValueText = (TextView) findViewById(R.id.textViewSX);
            rightValueText = (TextView) findViewById(R.id.textViewXX);
            setParamButton = (Button) findViewById(R.id.setParamButton);
            startButton = (Button) findViewById(R.id.startTestButton);
            stopButton = (Button) findViewById(R.id.stopTestButton);
            setParamButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int keyId = view.getId();
                    Log.e(logTag, "点击KEY" + keyId);
                    // Clicks act only when PrefsHelper.isClickValid returns true for this view id.
                    if (PrefsHelper.isClickValid(keyId)) {
                        DialogHelper.dismiss();
                        // Any open DialogHelper dialog is closed first, then the parameter dialog
                        // opens with the shared speedMode; its answer arrives in paramCallback.
                        PopSetDialog.show(context, speedMode, paramCallback);
                    }
                }
            });
            startButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int keyId = view.getId();
                    if (PrefsHelper.isClickValid(keyId)) {
                        startSpeedTest();
                    }
                }
            });
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int keyId = view.getId();
                    if (PrefsHelper.isClickValid(keyId)) {
                        // Stop is sent only after the network was configured. Either way the
                        // parameter and start buttons are enabled again.
                        if (networkConfigured) {
                            SpeedTestOpenApi.stopSpeedTest();
                        }
                        setButtonsEnabled(true, true, false); //stop按键失能
                    }
                }
            });
        }

        /**
         * Shows the two region-specific values from RegionController on either side of the speed.
         */
        public void showSideValues(String leftRegionValue, String rightRegionValue) {
            rightValueText.setText(rightRegionValue);
            leftValueText.setText(leftRegionValue);
        }

        /**
         * Binding must come before showInitializing, which calls resetPanel and writes to the
         * bound views.
         */
        public TestPanel() {
            bindViews();
            showInitializing();
        }

        /**
         * Clears the panel, which also sets stage back to 1, then shows the top spinner with the
         * shutting-down text.
         */
        public void showShutdown() {
            resetPanel();
            progressTop.setVisibility(View.VISIBLE);
            speedText.setText(getString(R.string.key_shutdowning));
        }

        /**
         * Always labels the value Mbps, whatever speedUnit holds.
         */
        public void showSpeedResult(String result) {
            showSpeedWithUnit(result, "Mbps");
        }

        /**
         * The order matters. showNetworkConfigured sets stage to 2, writes the config-success text
         * and hides the top spinner; showDownloadStep then replaces the text with the testing
         * label and shows the spinner again. The result is step 1 done, step 2 running, steps 3
         * and 4 hidden, and stage 2.
         */
        public void showTestStart() {
            progressTop.setVisibility(View.VISIBLE);
            leftValueText.setText("");
            rightValueText.setText("");
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.GONE);
            showTestingState();
            showNetworkConfigured();
            showDownloadStep();
        }

        /**
         * Hides all four steps, then showNetworkSetupStep brings step 1 back with its spinner and
         * sets stage to 1.
         */
        public void showSetupState() {
            leftValueText.setText("");
            rightValueText.setText("");
            progressTop.setVisibility(View.VISIBLE);
            step1Layout.setVisibility(View.GONE); //网络设置步骤结果不显示
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.GONE);
            showSetNetworkText();
            showNetworkSetupStep();
        }

        /**
         * Posted through runOnUiThread so it can be called from any thread; the arguments are
         * final so the posted Runnable can capture them. The order is parameter, start, stop.
         */
        public void setButtonsEnabled(final boolean setParambuttonEnabled, final boolean startTestButtonEnabled, final boolean stopTestButtonEnabled) {
            BlueBallSpeedTestActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setParamButton.setEnabled(setParambuttonEnabled);
                    startButton.setEnabled(startTestButtonEnabled);
                    stopButton.setEnabled(stopTestButtonEnabled);
                }
            });
        }

        /**
         * Returns the panel to its idle look: side values and labels cleared, every step hidden,
         * stage 1, top spinner hidden.
         */
        public void resetPanel() {
            unitText.setText("");
            promptText.setText("");
            leftValueText.setText("");
            rightValueText.setText("");
            step1Layout.setVisibility(View.GONE); //网络设置步骤结果不显示
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.GONE);
            stage = 1;
            progressTop.setVisibility(View.INVISIBLE);
            speedText.setText(R.string.key_GigaTest);
        }

        public void showInitializing() {
            resetPanel();
            progressTop.setVisibility(View.VISIBLE);
            speedText.setText(R.string.key_initialize);
        }


        /**
         * Hides the top spinner because a value is now shown, and labels the value as the current
         * speed.
         */
        public void showSpeedWithUnit(String speed, String unit) {
            speedText.setText(speed);
            progressTop.setVisibility(View.INVISIBLE);
            unitText.setText(unit);
            promptText.setText(R.string.key_current_speet);
        }

        public void showTestingState() {
            speedText.setText(R.string.key_testing);
            unitText.setText("");
            promptText.setText("");
        }

        public void showSetNetworkText() {
            speedText.setText(R.string.key_setNet);
            unitText.setText("");
            promptText.setText("");
        }

        /**
         * Step 1 shows only its spinner, with both icons hidden, until showNetworkConfigured or
         * showNetworkFailed settles it.
         */
        public void showNetworkSetupStep() {
            step1Layout.setVisibility(View.VISIBLE);
            progress1.setVisibility(View.VISIBLE);
            step1FailIcon.setVisibility(View.GONE);
            step1DoneIcon.setVisibility(View.GONE);
            step1Text.setText(R.string.key_speedtest_net_setting);
            speedText.setTextColor(getResources().getColor(R.color.white));
            stage = 1;
        }

        public void showDownloadStep() {
            step2Layout.setVisibility(View.VISIBLE);
            progress2.setVisibility(View.VISIBLE);
            step2FailIcon.setVisibility(View.GONE);
            step2DoneIcon.setVisibility(View.GONE);
            step2Text.setText(R.string.key_downLoadTesting);
            speedText.setTextColor(getResources().getColor(R.color.white));
            speedText.setText(R.string.key_testing);
            progressTop.setVisibility(View.VISIBLE);
        }

        /**
         * Upload speed is drawn in yellow; showDownloadStep, showTestFinished and showFinalResult
         * switch the text back to white.
         */
        public void showUploadStep() {
            step3Layout.setVisibility(View.VISIBLE);
            progress3.setVisibility(View.VISIBLE);
            step3FailIcon.setVisibility(View.GONE);
            step3DoneIcon.setVisibility(View.GONE);
            step3Text.setText(R.string.key_upLoadTesting);
            speedText.setTextColor(getResources().getColor(R.color.yellow));
        }

        /**
         * Shows step 4 with its spinner running, whereas showFinalResult shows it with the done
         * icon.
         */
        public void showTestFinished() {
            speedText.setTextColor(getResources().getColor(R.color.white));
            step4Layout.setVisibility(View.VISIBLE);
            progress4.setVisibility(View.VISIBLE);
            step4FailIcon.setVisibility(View.GONE);
            step4DoneIcon.setVisibility(View.GONE);
            step4Text.setText(R.string.key_testover);
            unitText.setText("");
            promptText.setText("");
        }

        /**
         * Ends a test: step 4 done, top spinner hidden, and the result text (the compliance text
         * or the test-over label) shown in white.
         */
        public void showFinalResult(String result) {
            step4Layout.setVisibility(View.VISIBLE);
            progress4.setVisibility(View.GONE);
            step4FailIcon.setVisibility(View.GONE);
            step4DoneIcon.setVisibility(View.VISIBLE);
            step4Text.setText(R.string.key_testover);
            unitText.setText("");
            promptText.setText("");
            progressTop.setVisibility(View.INVISIBLE);
            speedText.setText(result);
            speedText.setTextColor(getResources().getColor(R.color.white));
        }

        /**
         * Moves stage to 3, so a later stop report through showProgress lands on the upload step.
         */
        public void showDownloadDone() {
            progress2.setVisibility(View.GONE);
            step2FailIcon.setVisibility(View.GONE);
            step2DoneIcon.setVisibility(View.VISIBLE);
            step2Text.setText(R.string.key_downLoadTestOver);
            stage = 3;
        }

        /**
         * Marks download as failed with the given text. The central text takes it only when it has
         * at most 4 characters: "error" (5 characters) shows as "Stop", while a 4-character text
         * is shown as is.
         */
        public void showDownloadStop(String text) {
            progress2.setVisibility(View.GONE);
            step2FailIcon.setVisibility(View.VISIBLE);
            step2DoneIcon.setVisibility(View.GONE);
            step2Text.setText(text);
            progressTop.setVisibility(View.INVISIBLE);
            unitText.setText("");
            promptText.setText("");
            if (text.length() > 4)
                speedText.setText("Stop");
            else
                speedText.setText(text);

        }

        /**
         * Moves stage to 4, so a later stop report through showProgress lands on step 4.
         */
        public void showUploadDone() {
            progress3.setVisibility(View.GONE);
            step3FailIcon.setVisibility(View.GONE);
            step3DoneIcon.setVisibility(View.VISIBLE);
            step3Text.setText(R.string.key_upLoadTestOver);
            unitText.setText("");
            promptText.setText("");
            stage = 4;
        }

        /**
         * Chooses the step to mark as stopped from stage: 2 goes to the download step, 3 to the
         * upload step and 4 to step 4. At stage 1 nothing changes, so a stop during network setup
         * leaves the panel as it is.
         */
        public void showProgress(String text) {
            if (stage == 2)
                showDownloadStop(text);
            else if (stage == 3)
                showUploadProgress(text);
            else if (stage == 4)
                showUploadStop(text);
        }

        /**
         * Marks step 3 with its fail icon and the given text. The first speedText write is
         * replaced by the same length rule as in showDownloadStop, so only texts of up to 4
         * characters reach the central display.
         */
        public void showUploadProgress(String text) {
            progress3.setVisibility(View.GONE);
            step3FailIcon.setVisibility(View.VISIBLE);
            step3DoneIcon.setVisibility(View.GONE);
            step3Text.setText(text);
            progressTop.setVisibility(View.INVISIBLE);
            unitText.setText("");
            promptText.setText("");
            speedText.setText(text);
            if (text.length() > 4)
                speedText.setText("Stop");
            else
                speedText.setText(text);
        }

        /**
         * Same as showUploadProgress but on step 4, whose spinner it hides.
         */
        public void showUploadStop(String text) {
            progress4.setVisibility(View.GONE);
            step4FailIcon.setVisibility(View.VISIBLE);
            step4DoneIcon.setVisibility(View.GONE);
            step4Text.setText(text);
            progressTop.setVisibility(View.INVISIBLE);
            unitText.setText("");
            promptText.setText("");
            speedText.setText(text);
            if (text.length() > 4)
                speedText.setText("Stop");
            else
                speedText.setText(text);
        }

        /**
         * Sets stage to 2, which showProgress maps to the download step.
         */
        public void showNetworkConfigured() {
            progress1.setVisibility(View.GONE);
            step1FailIcon.setVisibility(View.GONE);
            step1DoneIcon.setVisibility(View.VISIBLE);
            step1Text.setText(R.string.key_netSetSuccess);
            unitText.setText("");
            promptText.setText("");
            speedText.setText(R.string.key_configSuccess);
            progressTop.setVisibility(View.INVISIBLE);
            stage = 2;
        }

        /**
         * Marks step 1 as failed and removes the top spinner with GONE; stage is left as it was.
         */
        public void showNetworkFailed() {
            progressTop.setVisibility(View.GONE);
            progress1.setVisibility(View.GONE);
            step1FailIcon.setVisibility(View.VISIBLE);
            step1DoneIcon.setVisibility(View.GONE);
            step1Text.setText(R.string.key_netSetFail);
            speedText.setText(R.string.key_setFail);
            unitText.setText("");
            promptText.setText("");
        }
    }

    /**
     * 设置参数
     **/
    public PopSetDialog.JsonListener paramCallback = new PopSetDialog.JsonListener() {
        // Runs when the parameter dialog returns. It clears the previous result and
        // networkConfigured, so starting is refused until the module confirms the new network with
        // ReportTest code 114. A parse failure is only printed and leaves netConfig as it was, but
        // the panel still moves to the setup state with only stop enabled.
        @Override
        public void onResult(JSONObject jsonParam) {//收到返回值以后
            BlueBallSpeedTestActivity.this.speedUnit = "Mbps";
            BlueBallSpeedTestActivity.this.resultText = ""; //清空测试结果
            BlueBallSpeedTestActivity.this.networkConfigured = false; //清空网络设置标志位
            try {
                BlueBallSpeedTestActivity.this.netConfig = SpeedTestOpenApi.NetSpeedTestConfigBean.getParamToNetST(jsonParam.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            screenState = 2;
            panel.showSetupState();
            panel.setButtonsEnabled(false, false, true); //start按键不使能
        }
    };

    DialogHelper.DialogListener dialogCallback = new DialogHelper.DialogListener() {
        // The action depends on the code the dialog was shown with, read back through
        // DialogHelper.currentCode. Codes 0 and REQUEST_EXIT both shut down normally, 225 also
        // sets exitOnError so that shutdown finishes at once, and RESTART_CODE finishes without
        // sending any shutdown to the module.
        @Override
        public void onConfirm() {
            // Codes shown from this class: REQUEST_EXIT, RESTART_CODE, 225, a
            // ReportSort (0 or 227) and a final test state (1 or 10). The last two cases, 227 and
            // 1 or 10, fall to the default case, which only dismisses.
            switch (DialogHelper.currentCode) {
                case REQUEST_EXIT:
                    SingleProgressDialog.updateMessage(getString(R.string.key_shutdowning));
                    shutdown();
                    break;
                case RESTART_CODE:
                    DialogHelper.dismiss();
                    finish();
                    break;
                // Reached from ReportTest codes 225 and 226, which both show their dialog with
                // code 225.
                case 225:
                    SingleProgressDialog.updateMessage(getString(R.string.key_shutdowning));
                    exitOnError = true;
                    shutdown();
                    break;
                case 0:
                    SingleProgressDialog.updateMessage(getString(R.string.key_shutdowning));
                    shutdown();
                    break;
                case 195: {
                    SpeedTestOpenApi.upLoadSpeedTestResult();
                }
                break;
                default:
                    DialogHelper.dismiss();
            }
        }

        @Override
        public void onCancel() {
            // Only REQUEST_EXIT and 195 have a cancel action; any other code does nothing here.
            switch (DialogHelper.currentCode) {
                case REQUEST_EXIT:
                    DialogHelper.dismiss();
                    break;
                case 195: {
                    RegionController.current.regionName = "";
                    DialogHelper.dismiss();
                }
                break;
            }
        }
    };

    /**
     * Back on the loading dialog offers the exit prompt, but not once shutdown has set exiting,
     * because the same dialog then shows shutdown progress.
     */
    SingleProgressDialog.ClickBackListener loadingCallback = new SingleProgressDialog.ClickBackListener() {
        @Override
        public void onClickBack() {
            if (!exiting) {
                DialogHelper.show(context, getString(R.string.key_areyousure_exit),
                        getString(R.string.idPrompt), getString(R.string.idCancel), getString(R.string.idOk),
                        null, dialogCallback, REQUEST_EXIT);
            }
        }
    };


    /**
     * 显示关于
     **/
    public void showAboutDialog() {
        // Builds the about box from the package version name and the module details that
        // speedModulePropertyReport stored under the keys region, speetSoftVer and speedmoduleMac.
        // Before that report, the fields show empty text, or "-" for the MAC.
        View textEntryView = LayoutInflater.from(BlueBallSpeedTestActivity.this).inflate(R.layout.dialog_set_meu, null, false);
        TextView TextView_regionNo = (TextView) textEntryView.findViewById(R.id.textView_regionNo);
        TextView TextView_speedtestVer = (TextView) textEntryView.findViewById(R.id.textView_speettestVer);
        TextView TextView_speedmoduleMac = (TextView) textEntryView.findViewById(R.id.id_SpeedMoudleMac);
        TextView TextView_idversionname = (TextView) textEntryView.findViewById(R.id.idversionname);
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        TextView_idversionname.setText(pi.versionName);
        TextView_regionNo.setText(PrefsHelper.getString(context, "region", ""));
        TextView_speedtestVer.setText(PrefsHelper.getString(context, "speetSoftVer", ""));
        TextView_speedmoduleMac.setText(PrefsHelper.getString(context, "speedmoduleMac", "-"));
        // Touches outside do not close it; the OK listener is empty because an AlertDialog button
        // dismisses the dialog by itself.
        AlertDialog alertdialog = new AlertDialog.Builder(BlueBallSpeedTestActivity.this).setTitle(R.string.action_about)
                .setView(textEntryView).setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create();
        alertdialog.setCanceledOnTouchOutside(false);
        alertdialog.show();
    }

    /**
     * Called from onCreate after the manager starts. The unit comes from the whichUnit preference,
     * defaulting to Mbps. The new panel starts in the initializing look, with parameter and start
     * enabled and stop disabled.
     */
    public void initPanel() {
        speedUnit = PrefsHelper.getString(context, "whichUnit", "Mbps");
        panel = new TestPanel();
        panel.setButtonsEnabled(true, true, false);
    }

    /**
     * 监听回调
     **/
    SpeedTestOpenApi.UICallback uiCallback = new SpeedTestOpenApi.UICallback() {

        //收到测试结果调用
        @Override
        public void speedTestResultReport(int speedTestState, final SpeedTestOpenApi.SpeedTestResult result) {
            // The module calls this with a state code: 10 or 1 ends the test, 0 is an in-progress
            // reading, and any other value is handled as a stop or error. The work is posted to
            // the UI thread because it updates the panel, and each result passes through
            // RegionController.current.convertResult before it is formatted.
            LogUtil.logDebug(logTag, "收到测速结果" + speedTestState);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    testResult = result.getSpeedResult();
                    testResult = RegionController.current.convertResult(testResult);
                    // Final report: download and upload are marked done in that order, so stage
                    // ends at 4. The result is shown, using the compliance text if it is not
                    // empty, the buttons return to idle, and a dialog shows the summary with code
                    // 1 or 10, whose confirm only dismisses.
                    if (speedTestState == 10 ||
                            speedTestState == 1) {
                        Log.v(logTag, "测速结束");
                        resultText = RegionController.current.getStatusMessage(speedTestState, testResult, speedUnit);
                        String leftValue = RegionController.current.getLeftText(speedTestState, testResult);
                        String rightValue = RegionController.current.getRightText(speedTestState, testResult);
                        panel.showDownloadDone();
                        panel.showUploadDone();
                        if (!testResult.isCompliance.equals("")) {
                            panel.showFinalResult(testResult.isCompliance);
                        } else {
                            panel.showFinalResult(getString(R.string.key_testover));
                        }
                        panel.showSideValues(leftValue, rightValue);
                        Log.d(logTag, resultText);
                        panel.setButtonsEnabled(true, true, false); //start按键使能,stop按键失能
                        DialogHelper.show(context, resultText, getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, speedTestState);
                    } else if (speedTestState == 0) {
                        // Method 1 is a download reading. Method 2 is an upload reading: each one
                        // marks download done again, which sets stage to 3, and shows the yellow
                        // upload step. Any other method also shows the side values and counts as
                        // download.
                        if (testResult.currentSpeedTestMethod == 1) {
                            resultText = RegionController.current.getStatusMessage(speedTestState, testResult, speedUnit);
                            panel.showSpeedResult(resultText);
                            downloadCount++;
                        } else if (testResult.currentSpeedTestMethod == 2) {
                            resultText = RegionController.current.getStatusMessage(speedTestState, testResult, speedUnit);
                            panel.showSpeedResult(resultText);
                            panel.showDownloadDone();
                            panel.showUploadStep();
                            uploadCount++;
                        } else {
                            resultText = RegionController.current.getStatusMessage(speedTestState, testResult, speedUnit);
                            panel.showSpeedResult(resultText);
                            String leftValue = RegionController.current.getLeftText(speedTestState, testResult);
                            String rightValue = RegionController.current.getRightText(speedTestState, testResult);
                            panel.showSideValues(leftValue, rightValue);
                            downloadCount++;
                        }
                    } else {
                        // Stop or error: showProgress marks the step that matches stage as
                        // stopped, the buttons return to idle and both counters are zeroed.
                        resultText = RegionController.current.getStatusMessage(speedTestState, testResult, speedUnit);
                        panel.showProgress(resultText);
                        panel.setButtonsEnabled(true, true, false); //stop按键失能
                        uploadCount = 0;
                        downloadCount = 0;
                    }
                }
            });
        }

        //数传模块初始化的状态回调
        @Override
        public void moduleInitStateReport(int i) {
        }

        //断电退出的消息回调
        @Override
        public void powerOffReport() {
            // The manager is destroyed on the calling thread before anything is posted. After a
            // screen-off shutdown (powerOffFlag 1), the parameter dialog is reset and a restart
            // dialog opens whose confirm finishes through RESTART_CODE; otherwise the activity
            // simply closes.
            SpeedTestOpenApi.destroySpeedManager();
            if (powerOffFlag == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(logTag, "收到可以断电退出消息");
                        SingleProgressDialog.dismissDialog();
                        PopSetDialog.instance.reset();
                        DialogHelper.show(context, getString(R.string.key_checkunusual_cutdown_restart),
                                getString(R.string.idPrompt), null,
                                getString(R.string.idOk), null, dialogCallback, RESTART_CODE);
                    }
                });
            } else {
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        SingleProgressDialog.dismissDialog();
                        finish();
                    }
                });
            }

        }

        //模块的属性的回调
        @Override
        public void speedModulePropertyReport(final SpeedTestOpenApi.SpeedModuleProperty speedModuleproperty) {
            // The three values are saved before the UI work so the about box can read them later;
            // the version gets a "Ver" prefix. On the UI thread the loading dialog from onCreate
            // is closed, the panel is reset and the parameter dialog opens, which leads on to
            // paramCallback.
            PrefsHelper.putString(context, "region", speedModuleproperty.getRegion());
            PrefsHelper.putString(context, "speetSoftVer", "Ver" + speedModuleproperty.getSpeedModuleSoftVersion());
            PrefsHelper.putString(context, "speedmoduleMac", speedModuleproperty.getSpeedModuleMac());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    screenState = 1;
                    SingleProgressDialog.dismissDialog();
                    DialogHelper.dismiss();
                    panel.resetPanel();
                    panel.speedText.setText(R.string.key_GiGaTest);
                    PopSetDialog.show(context, speedMode, paramCallback);
                }
            });
        }

        // 需要软件处理的信息上报
        @Override
        public void ReportTest(int ReportSort, final String reportInfo) {
            // Each handled code posts its work to the UI thread. Codes 0, 226 and 225 show a
            // prompt whose confirm shuts down; 226 reuses code 225, so exitOnError is set. Codes
            // 114 and 115 carry the network setup outcome, 5 only closes the loading dialog, and
            // 227 shows a parameter error with reportInfo appended. Other codes are ignored.
            Log.v(logTag, "ReportTest" + reportInfo);
            switch (ReportSort) {
                case 0:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.show(context, getString(R.string.key_must_upgrade)
                                    , getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, ReportSort);
                        }
                    });
                    break;
                case 226:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogHelper.show(context, getString(R.string.key_protocolCantMatch)
                                    , getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 225);
                        }
                    });
                    break;
                case 114: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Set before startSpeedTest, whose check would otherwise refuse to
                            // send the test.
                            networkConfigured = true;
                            startSpeedTest();
                        }
                    });
                }
                break;
                case 115: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            networkConfigured = false;
                            panel.showNetworkFailed();
                            panel.setButtonsEnabled(true, true, false); //start按键使能,stop按键失能
                        }
                    });
                }
                break;
                case 225: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SingleProgressDialog.dismissDialog();
                            DialogHelper.show(context, getString(R.string.key_modeerr_restart)
                                    , getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, 225);
                        }
                    });
                }
                break;
                case 5: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SingleProgressDialog.dismissDialog();
                        }
                    });
                }
                break;
                case 227: {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            SingleProgressDialog.dismissDialog();
                            // "error" has 5 characters, so the central text reads "Stop" while the
                            // step 2 label reads "error"; stage is not changed.
                            panel.showDownloadStop("error");
                            panel.setButtonsEnabled(true, true, false); //start按键使能,stop按键失能
                            DialogHelper.show(context, getString(R.string.key_agencyAnalyseParamErr) + reportInfo
                                    , getString(R.string.idPrompt), null, getString(R.string.idOk), null, dialogCallback, ReportSort);
                        }
                    });
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * 广播接收器
     **/
    private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        // Screen-off starts a shutdown unless one is already under way. powerOffFlag is set first
        // so that the later powerOffReport shows the restart dialog instead of just finishing.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                if (!exiting) {
                    Log.e(logTag, "屏灭了");
                    powerOffFlag = 1;
                    shutdown();
                }
            }
        }
    };

    /* 菜单子页部分  */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the about item has an action; every call ends in the superclass handler, whose
        // result is returned.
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
     * 菜单初始化
     **/
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.speedtestmenu, menu);
        // Returning true lets the inflated menu be shown.
        return true;
    }

}
