/*
 * Main menu that opens the speed test or ONU screen, shows an about dialog, and runs an online
 * update check. Both screens are started with the same request code, and the isNavigating flag
 * blocks repeated taps until this screen resumes again. The Handler field is passed to
 * UpdateChecker, and its cases drive the shared SingleProgressDialog and the update prompt by
 * message code. Back needs two presses within 1.5 seconds before an exit confirmation appears.
 */
package com.ralvivan.speedtest.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.ralvivan.SingleProgressDialog;
import com.ralvivan.UpdateChecker;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.BlueTooth.BaseBlueToothControlActivity;
import com.ralvivan.speedtest.activities.SpeedTest.BlueBallSpeedTestActivity;
import com.ralvivan.speedtest.activities.onu.OnuSettingActivity;

import java.util.Locale;

/**
 * 功能选择界面
 */
public class MultipleFunctionSelectActivity extends AppRootActivity {
    public static String TAG = "FunctionSelectActivity";
    /**
     * Shared by the speed test and ONU launches, so onActivityResult cannot tell which of the two
     * returned.
     */
    private static final int REQUEST_CODE_SPEEDTEST = 3;


    /**
     * Time of the last back press that showed the hint toast; starting at 0 makes the first press
     * always show the toast.
     */
    private long lastBackPressTime = 0;


    public Button speedTestButton;
    public Button onuButton;
    public UpdateChecker updateChecker;
    public Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiplefunctionselect);

        context = this;
        // The activity field is declared further down next to the handler; the update check passes
        // it to UpdateChecker.
        activity = this;
        initViews();
        Log.e(TAG, "进入功能选择界面");

    }

    @Override
    protected void onResume() {
        // Cleared before the parent's resume so the buttons work again after returning from a
        // child screen.
        this.isNavigating = false;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /**
     * 接收子界面返回的结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_CODE_SPEEDTEST) { //从测速或ONU界面返回的
            switch (resultCode) {

                // When a child screen returns cancelled and Bluetooth services are not ready, the
                // disconnect code is posted to this screen's own handler.
                case RESULT_CANCELED://蓝牙未连接时发送断开消息
                    if (!BaseBlueToothControlActivity.connected) {
                        this.handler.sendEmptyMessage(BaseBlueToothControlActivity.MSG_DISCONNECTED);
                    }
                    break;

            }
        }

    }


    /**
     * 选项菜单事件
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemid = item.getItemId();

        switch (itemid) {
            case R.id.action_about:// 显示版本信息
                showAboutDialog();
                break;
            case R.id.action_update: // 在线检查升级
                // The progress dialog is shown first; a new UpdateChecker is built on each
                // selection with this screen's handler, and the handler's cases later update or
                // dismiss that dialog.
                SingleProgressDialog.display(context, this.getString(R.string.key_checkupdata), noopCallback);
                updateChecker = new UpdateChecker(context, activity, handler);
                updateChecker.checkUpdate();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 显示关于的dialog
     */
    AlertDialog aboutDialog;

    /**
     * Builds the dialog on each call. The version comes from PackageManager; region, speed
     * software version and module MAC come from preferences, the MAC defaulting to "-". Tapping
     * the MAC opens TwoCodeActivity with it and closes the dialog.
     */
    public void showAboutDialog() {
        View textEntryView = LayoutInflater.from(this).inflate(R.layout.dialog_set_meu, null, false);

        final TextView regionNoView = (TextView) textEntryView.findViewById(R.id.textView_regionNo);
        final TextView speedTestVerView = (TextView) textEntryView.findViewById(R.id.textView_speettestVer);
        final TextView speedModuleMacView = (TextView) textEntryView.findViewById(R.id.id_SpeedMoudleMac);
        final TextView versionNameView = (TextView) textEntryView.findViewById(R.id.idversionname);
        /**
         * 获取版本号
         */
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionNameView.setText(pi.versionName);

        regionNoView.setText(PrefsHelper.getString(context, "region", ""));
        speedTestVerView.setText(PrefsHelper.getString(context, "speetSoftVer", ""));
        speedModuleMacView.setText(PrefsHelper.getString(context, "speedmoduleMac", "-"));
        speedModuleMacView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String textStr = speedModuleMacView.getText().toString().trim();
                int size = textStr.length();
                for (int i = 0; i < size; i++) {
                    int ch = textStr.charAt(i);
                    // Any character code from 19968 up to 40622 stops the launch with a toast, so
                    // only text without those characters is passed on; the default "-" passes.
                    if (19968 <= ch && ch < 40623) {
                        Toast.makeText(context, "生成条形码的时刻不能是中文", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                Intent intent = new Intent();
                intent.putExtra("mac", textStr);
                intent.setClass(context, TwoCodeActivity.class);
                startActivityForResult(intent, 0);
                // aboutDialog is assigned after this listener is created, but a click can only
                // happen once the dialog is showing, so the field is set by then.
                aboutDialog.dismiss();
            }
        });
        aboutDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.action_about)//这里是表头的内容
                .setView(textEntryView)
                .setPositiveButton(R.string.idOk,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .create();
        // A touch outside does not close it; the OK button, the back key or the MAC tap do.
        aboutDialog.setCanceledOnTouchOutside(false);
        aboutDialog.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        return true;
    }

    /**
     * 是否是汉语语言环境
     *
     * @return true是，false不是
     */
    private boolean isChineseLocale() {
        // Checks only the language part of the locale, so Chinese in any region, such as zh-CN or
        // zh-TW, counts.
        Locale locale = getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        if (language.endsWith("zh"))
            return true;
        else
            return false;
    }

    /**
     * 初始化界面
     */
    public void initViews() {
        speedTestButton = (Button) findViewById(R.id.button_speettest);
        onuButton = (Button) findViewById(R.id.button_ONU);


        /**
         * 非汉语语言下时，隐藏ONU入口
         */
        if (!isChineseLocale()) {
            // INVISIBLE keeps the button's layout space, so the speed test button does not move.
            onuButton.setVisibility(View.INVISIBLE);
        }


        speedTestButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The first tap sets the flag and launches; further taps before onResume clears it
                // are ignored, so the child screen is not opened twice.
                if (!isNavigating) {
                    isNavigating = true;
                    Intent intent = new Intent();
                    intent.setClass(context, BlueBallSpeedTestActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SPEEDTEST);
                }

            }
        });

        onuButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (!isNavigating) {
                    isNavigating = true;
                    Intent intent = new Intent();
                    intent.setClass(context, OnuSettingActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_SPEEDTEST);
                }
            }
        });

    }


    //退出对话框
    protected void showExitDialog() {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        mBuilder.setMessage(R.string.key_areyousure_exit);
        mBuilder.setTitle(R.string.idPrompt);
        mBuilder.setNegativeButton(R.string.idCancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                });

        mBuilder.setPositiveButton(R.string.idOk,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        finish();
                    }
                });
        // Not cancelable, so only Cancel or OK closes it; OK also finishes this screen.
        mBuilder.setCancelable(false);
        mBuilder.create().show();
    }


    @Override
    public void onBackPressed() {
        // Example: a press at 0 ms shows the toast and records the time; another at 1000 ms is
        // within 1500 ms and opens the exit dialog, while one at 2000 ms shows the toast again and
        // restarts the window.
        if (System.currentTimeMillis() - lastBackPressTime > 1500L) {
            Toast.makeText(getApplicationContext(), R.string.key_double_click_exit_test,
                    Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        } else {
            showExitDialog();
        }
    }

    private Activity activity = null;

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {


                // Rebuilds the progress text with msg.arg1 as the percentage, so an arg1 of 42
                // shows "42%" between the downloading and please-wait lines.
                case 0x4c: /**下载进度*/
                    SingleProgressDialog.display(context, context.getResources().getString(R.string.key_downloadnow)
                            + "\r\n"
                            + context.getResources().getString(R.string.key_downloadpersent)
                            + msg.arg1 + "%\r\n"
                            + context.getResources()
                            .getString(R.string.key_pleasewaiting), noopCallback);
                    break;

                // Closes the dialog and shows a download error toast.
                case 0x41:
                    SingleProgressDialog.dismissDialog();
                    Toast.makeText(context,
                            context.getString(R.string.key_downloaderr), Toast.LENGTH_LONG)
                            .show();
                    break;
                case 0x4A:
                    SingleProgressDialog.updateMessage(context.getString(R.string.key_willdownload));
                    break;

                // Reads the update text, download URL and file size from the message Bundle and
                // hands them to the current updateChecker, which the update menu action creates
                // before the check starts.
                case 0x4e:
                    Log.d(TAG, "软件需要更新");
                    Bundle data = msg.getData();
                    String updateInfo = data.getString("updateInfo");
                    String downloadUrl = data.getString("downloadUrl");
                    long fileSize = data.getLong("fileSize");
                    updateChecker.promptUpdate(updateInfo, downloadUrl, fileSize);
                    break;
                case 0x4f:
                    SingleProgressDialog.dismissDialog();
                    break;
                // Closes the dialog and finishes this screen.
                case 0x4B:
                    SingleProgressDialog.dismissDialog();
                    finish();
                    break;

            }
        }

    };


    /**
     * Its onClickBack does nothing, so this callback adds no behaviour to the progress dialogs
     * shown here.
     */
    SingleProgressDialog.ClickBackListener noopCallback = new SingleProgressDialog.ClickBackListener() {

        @Override
        public void onClickBack() {
        }
    };

    //是否正在开启新的界面，防止用户连续点击进入多次新界面
    public boolean isNavigating = false;
    // 未使用
    public boolean unusedFlag = false;

}
