/*
 * Shows a modal settings dialog for a network speed test and turns the user's choices into a
 * network configuration plus a JSON request for a listener. Constructing the object inflates the
 * layout, looks up the views and calls setupDialog. setupDialog hides controls per
 * RegionController.regionNo, fills fields from PrefsHelper, wires the radio groups and shows the
 * dialog at once. The connection type is 1 for DHCP, 2 for PPPoE and 3 for static IP, and each
 * apply*Mode method swaps which inputs are visible. The neutral and positive buttons run
 * startTest, which clamps inputs, saves them, applies the configuration through SpeedTestOpenApi
 * and then calls the listener.
 */
package com.ralvivan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class NetSettingDialog extends PopSetDialog {
    public static String LOG_TAG = "PopSetDialogFactory";
    /**
     * Static, so it holds the dialog of whichever instance last ran setupDialog, and reset
     * dismisses that one even when called on another instance.
     */
    public static AlertDialog dialog; // 用于显示选择窗口

    public JsonListener jsonListener;
    /**
     * 1 is DHCP, 2 PPPoE, 3 static IP; loadSettings reads it from prefs, and startTest sets it
     * from the checked radio button before saveSettings uses it to pick which credentials to
     * store.
     */
    public int connectionType = 1;
    public int testTime = 20;
    /**
     * Holds the stored unit once loadSettings has run; the unit listener updates it and its
     * preference together with "Mbps" or "KB/s".
     */
    public String speedUnit = "";
    public int threadNumber = 5;

    public Context context;
    public LayoutInflater inflater;

    public View dialogView;
    public TextView urlLabel, accountLabel, passwordLabel;
    public EditText accountInput, passwordInput, urlInput;
    public EditText maskInput, gatewayInput, dnsInput;

    public TextView gatewayLabel, dnsLabel;
    public RadioGroup connectionTypeGroup;
    public EditText staticIpInput;
    public RadioButton dhcpRadio, staticIpRadio, pppoeRadio;
    /**
     * Compared only with 0x166 and 0x177: 0x166 forces DHCP with the PPPoE button hidden and
     * overrides the static IP and gateway text, while 0x177 forces PPPoE with the other two
     * buttons removed. Any other value leaves the stored connection type in force.
     */
    public int netTypeDisplayControl = 0;
    /**
     * Filled by startTest from the checked radio button and passed to SpeedTestOpenApi.setNetWork;
     * set to null when building it fails or the URL is empty.
     */
    public SpeedTestOpenApi.Netconfigurate netParam = null;
    public TextView testTimeLabel;
    public TextView threadNumberLabel;
    public EditText threadNumberInput;
    public EditText testTimeInput;
    public TextView speedUnitLabel;
    public TextView speedUnitHint;
    public RadioGroup speedUnitGroup;
    public RadioButton mbpsRadio;
    public RadioButton kbpsRadio;
    public TextView gongDanAccountLabel;
    public EditText gongDanAccountInput;
    public TextView gongDanPasswordLabel;
    public EditText gongDanPasswordInput;

    /**
     * Building an instance shows the dialog right away, because the constructor ends in
     * setupDialog. Every view lookup has to finish first, since setupDialog, loadSettings and the
     * mode methods all touch these fields.
     */
    public NetSettingDialog(Context cxt, int displayControl, JsonListener listener) {
        this.context = cxt;
        jsonListener = listener;
        netTypeDisplayControl = displayControl;
        inflater = LayoutInflater.from(context);
        dialogView = inflater.inflate(com.ralvivan.speedtest.R.layout.dialog_set, null);

        // 获取所有UI组件
        urlLabel = dialogView.findViewById(com.ralvivan.speedtest.R.id.textView_url);
        accountLabel = dialogView.findViewById(com.ralvivan.speedtest.R.id.textView_account);
        passwordLabel = dialogView.findViewById(com.ralvivan.speedtest.R.id.textView_password);

        accountInput = dialogView.findViewById(com.ralvivan.speedtest.R.id.editText_account);
        passwordInput = dialogView.findViewById(com.ralvivan.speedtest.R.id.editText_password);
        urlInput = dialogView.findViewById(com.ralvivan.speedtest.R.id.editText_URL);

        maskInput = dialogView.findViewById(com.ralvivan.speedtest.R.id.editText_mask);
        gatewayInput = dialogView.findViewById(com.ralvivan.speedtest.R.id.editText_gateway);
        dnsInput = dialogView.findViewById(com.ralvivan.speedtest.R.id.editText_DNS);

        gatewayLabel = dialogView.findViewById(com.ralvivan.speedtest.R.id.textView_gateway);
        dnsLabel = dialogView.findViewById(com.ralvivan.speedtest.R.id.textView_DNS);

        connectionTypeGroup = dialogView.findViewById(com.ralvivan.speedtest.R.id.netmethod);
        staticIpInput = dialogView.findViewById(com.ralvivan.speedtest.R.id.editText_static_ip);
        dhcpRadio = dialogView.findViewById(com.ralvivan.speedtest.R.id.radio_DHCP);
        staticIpRadio = dialogView.findViewById(com.ralvivan.speedtest.R.id.radio_STAICIP);
        pppoeRadio = dialogView.findViewById(com.ralvivan.speedtest.R.id.radio_PPPOE);

        testTimeLabel = dialogView.findViewById(com.ralvivan.speedtest.R.id.textview_testtime);
        threadNumberLabel = dialogView.findViewById(com.ralvivan.speedtest.R.id.textview_openThreadNum);
        threadNumberInput = dialogView.findViewById(com.ralvivan.speedtest.R.id.editText_threadnumber);
        testTimeInput = dialogView.findViewById(com.ralvivan.speedtest.R.id.editText_testtime);
        speedUnitLabel = dialogView.findViewById(com.ralvivan.speedtest.R.id.text_speedUnitSet);
        speedUnitHint = dialogView.findViewById(com.ralvivan.speedtest.R.id.text_speedUnitSet);

        speedUnitGroup = dialogView.findViewById(com.ralvivan.speedtest.R.id.RadioGroup_uint_set);
        mbpsRadio = dialogView.findViewById(com.ralvivan.speedtest.R.id.id_Mbps);
        kbpsRadio = dialogView.findViewById(com.ralvivan.speedtest.R.id.id_KBps);

        gongDanAccountLabel = dialogView.findViewById(com.ralvivan.speedtest.R.id.textView_GongDanAccount);
        gongDanAccountInput = dialogView.findViewById(com.ralvivan.speedtest.R.id.editText_GongDanAccount);
        gongDanPasswordLabel = dialogView.findViewById(com.ralvivan.speedtest.R.id.textView_GongDanPassword);
        gongDanPasswordInput = dialogView.findViewById(com.ralvivan.speedtest.R.id.editText_GongDanPassword);

        setupDialog();
    }


    /**
     * Fills the controls from PrefsHelper, falling back to 5 threads, 20 seconds, Mbps and DHCP
     * when nothing is stored. setupDialog calls it before the radio listeners are set, so the
     * check calls here do not fire them; that is why the matching apply*Mode method is called
     * directly below and why the stored unit is not rewritten.
     */
    public void loadSettings() {

        //速率单位
        speedUnit = PrefsHelper.getString(context, "whichUnit", "Mbps");
        // Any stored unit other than "KB/s" checks Mbps, though speedUnit keeps the stored text as
        // it is.
        if (speedUnit.equals("KB/s")) {
            speedUnitGroup.check(com.ralvivan.speedtest.R.id.id_KBps);
        } else {
            speedUnitGroup.check(com.ralvivan.speedtest.R.id.id_Mbps);
        }

        //线程数
        threadNumber = PrefsHelper.getInt(context, "threadnumber", 5);
        //测试时间
        testTime = PrefsHelper.getInt(context, "testtime", 20);
        // The numbers are shown as read, without the 1..30 clamp; the clamp applies only when
        // getThreadNumber and getTestTime read the fields back in startTest.
        testTimeInput.setText("" + testTime);
        threadNumberInput.setText("" + threadNumber);

        //Url参数设置
        urlInput.setText(PrefsHelper.getString(context, "UrlKey", "http://192.168.15.200:8080/1.rar"));

        connectionType = PrefsHelper.getInt(context, "whichType", 1);
        // INVISIBLE keeps the PPPoE button's space in the row, while the 0x177 branch uses GONE so
        // the removed buttons take no space. Either branch overrides the stored type without
        // writing it back; saveSettings stores it only once a test starts.
        if (netTypeDisplayControl == 0x166) {
            pppoeRadio.setVisibility(View.INVISIBLE);
            connectionType = 1;
        } else if (netTypeDisplayControl == 0X177) {
            pppoeRadio.setVisibility(View.VISIBLE);
            dhcpRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            connectionType = 2;
        }

        // Any stored type other than 1 or 2, for example 3 or an unexpected 0, falls to the static
        // IP branch.
        if (connectionType == 1) {
            connectionTypeGroup.check(com.ralvivan.speedtest.R.id.radio_DHCP);
            applyDhcpMode();
        } else if (connectionType == 2) {
            connectionTypeGroup.check(com.ralvivan.speedtest.R.id.radio_PPPOE);
            applyPppoeMode();
        } else {
            connectionTypeGroup.check(com.ralvivan.speedtest.R.id.radio_STAICIP);
            applyStaticIpMode();
        }

        // The gong dan fields are filled from stored values in every region; whether they are
        // visible was decided earlier.
        String tianjinName = PrefsHelper.getString(context, "tianjinName", "00000000000");
        String tianjinPassword = PrefsHelper.getString(context, "tianjinPassword", "YOUR_PASSWORD");
        gongDanAccountInput.setText(tianjinName);
        gongDanPasswordInput.setText(tianjinPassword);
        // Runs after updateVisibilityForOperator, so the unit radio group and its text stay hidden
        // in every region even where setVisibilities had shown them.
        speedUnitGroup.setVisibility(View.GONE);
        speedUnitHint.setVisibility(View.GONE);
    }

    /**
     * Hides every PPPoE and static IP input and label; the gong dan rows are then shown through
     * setGongDanVisibility, which acts only for REGION_TIANJIN.
     */
    public void applyDhcpMode() {
        Log.v(LOG_TAG, "本次选取的是DHCP");
        accountLabel.setVisibility(View.GONE);
        passwordInput.setVisibility(View.GONE);
        accountInput.setVisibility(View.GONE);
        passwordLabel.setVisibility(View.GONE);
        maskInput.setVisibility(View.GONE);
        gatewayInput.setVisibility(View.GONE);
        dnsInput.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpInput.setVisibility(View.GONE);
        setGongDanVisibility(View.VISIBLE);
    }

    /**
     * Reloads the stored Account and Password each time PPPoE is selected, so text typed before
     * switching away and back is replaced by the saved values. The gong dan rows are hidden
     * because buildStartTestParam sends these PPPoE fields instead of them when connectionType is
     * 2.
     */
    public void applyPppoeMode() {
        Log.v(LOG_TAG, "本次选取的是PPPoE");
        accountLabel.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.VISIBLE); // 显示密码输入框
        accountInput.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        maskInput.setVisibility(View.GONE);
        gatewayInput.setVisibility(View.GONE);
        dnsInput.setVisibility(View.GONE);
        gatewayLabel.setVisibility(View.GONE);
        dnsLabel.setVisibility(View.GONE);
        staticIpInput.setVisibility(View.GONE);
        accountInput.setText(PrefsHelper.getString(context, "Account", "test"));
        passwordInput.setText(PrefsHelper.getString(context, "Password", "test"));
        accountLabel.setText(com.ralvivan.speedtest.R.string.key_pppoe_accounts);
        passwordLabel.setText(com.ralvivan.speedtest.R.string.key_pppoe_password);
        setGongDanVisibility(View.GONE);
    }

    /**
     * Reuses accountLabel as the IP label and passwordLabel as the subnet mask label, while the
     * PPPoE inputs are hidden and the static IP, mask, gateway and DNS inputs are shown. Like
     * applyPppoeMode it reloads stored values on each selection, replacing unsaved edits.
     */
    public void applyStaticIpMode() {
        Log.v(LOG_TAG, "本次选取的是静态IP");
        accountLabel.setVisibility(View.VISIBLE);
        passwordLabel.setVisibility(View.VISIBLE);
        gatewayLabel.setVisibility(View.VISIBLE);
        dnsLabel.setVisibility(View.VISIBLE);
        passwordInput.setVisibility(View.GONE);
        accountInput.setVisibility(View.GONE);
        maskInput.setVisibility(View.VISIBLE); // 显示子网掩码输入框
        gatewayInput.setVisibility(View.VISIBLE); // 显示网关输入框
        dnsInput.setVisibility(View.VISIBLE); // 显示DNS输入框
        staticIpInput.setVisibility(View.VISIBLE);
        accountLabel.setText("IP：");
        passwordLabel.setText(com.ralvivan.speedtest.R.string.key_subMask);
        staticIpInput.setText(PrefsHelper.getString(context, "staticIP", "192.168.200.5"));
        gatewayInput.setText(PrefsHelper.getString(context, "Gateway", "192.168.200.254"));
        maskInput.setText(PrefsHelper.getString(context, "Mask", "255.255.255.0"));
        dnsInput.setText(PrefsHelper.getString(context, "DNS", "114.114.114.114"));
        // With 0x166 the IP and gateway always show the fixed values whatever was stored, while
        // mask and DNS still come from prefs; saveSettings then stores those fixed values if
        // static IP is used for a test.
        if (netTypeDisplayControl == 0x166) {// 设置一个固定的地址
            staticIpInput.setText("192.168.2.221");
            gatewayInput.setText("192.168.2.1");
        } else if (netTypeDisplayControl == 0x177) {
            staticIpInput.setText(PrefsHelper.getString(context, "staticIP", "192.168.200.5"));
            gatewayInput.setText(PrefsHelper.getString(context, "Gateway", "192.168.200.254"));
            maskInput.setText(PrefsHelper.getString(context, "Mask", "255.255.255.0"));
            dnsInput.setText(PrefsHelper.getString(context, "DNS", "114.114.114.114"));
        }
        setGongDanVisibility(View.VISIBLE);
    }

    /**
     * Order matters: region visibility is set first, loadSettings then hides or shows the gong dan
     * rows and unit controls on top of it, and the listeners are attached last so loading values
     * does not trigger them.
     */
    public void setupDialog() {
        updateVisibilityForOperator();
        loadSettings();

        // Writes the unit to prefs as soon as the selection changes, not when a test starts;
        // saveSettings never stores it.
        speedUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int localId = group.getCheckedRadioButtonId();
                if (localId == com.ralvivan.speedtest.R.id.id_KBps) {
                    PrefsHelper.putString(context, "whichUnit", "KB/s");
                    speedUnit = "KB/s";
                } else if (localId == com.ralvivan.speedtest.R.id.id_Mbps) {
                    PrefsHelper.putString(context, "whichUnit", "Mbps");
                    speedUnit = "Mbps";
                }
            }
        });

        // Only switches the visible inputs; connectionType is not changed here but when startTest
        // reads the checked button.
        connectionTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int id = group.getCheckedRadioButtonId();
                if (id == com.ralvivan.speedtest.R.id.radio_DHCP) {
                    applyDhcpMode();
                } else if (id == com.ralvivan.speedtest.R.id.radio_PPPOE) {
                    applyPppoeMode();
                } else {
                    applyStaticIpMode();
                }
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        builder.setInverseBackgroundForced(true);
        builder.setView(dialogView);
        builder.setTitle(com.ralvivan.speedtest.R.string.settings);
        // The cancel button only logs; AlertDialog closes itself after any of its buttons is
        // clicked, so nothing more is needed to dismiss it.
        builder.setNegativeButton(com.ralvivan.speedtest.R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.e(LOG_TAG, "点击KEY" + whichButton);
            }
        });
        // Neutral and positive buttons both run startTest and differ only in the clicktype, 0 or
        // 1, that ends up in the JSON request. PrefsHelper.isClickValid decides from the button
        // index whether the click is acted on.
        builder.setNeutralButton(com.ralvivan.speedtest.R.string.key_one_click_speettest, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.e(LOG_TAG, "点击KEY" + whichButton);
                if (PrefsHelper.isClickValid(whichButton)) {
                    startTest(0);
                }
            }
        });

        builder.setPositiveButton(com.ralvivan.speedtest.R.string.key_one_clickupdate, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.e(LOG_TAG, "点击KEY" + whichButton);
                if (PrefsHelper.isClickValid(whichButton)) {
                    startTest(1);
                }
            }
        });
        dialog = builder.create();
        // Outside touches are ignored, but the dialog stays cancelable, so the back key can still
        // close it without a test.
        dialog.setCanceledOnTouchOutside(false);//点外侧不消失
        dialog.show();
    }

    /**
     * Dismisses the shared static dialog without saving anything; before any dialog exists the
     * null check makes it do nothing.
     */
    @Override
    public void reset() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * The first argument also drives the test time field, the unit radio group and its label, not
     * only the URL controls; the second covers the thread count row, and the last two the gong dan
     * account and password rows.
     */
    public void setVisibilities(int urlControl, int threadControl, int gongDanAccount, int gongDanPassword) {

        urlLabel.setVisibility(urlControl);
        urlInput.setVisibility(urlControl);
        testTimeLabel.setVisibility(urlControl);
        testTimeInput.setVisibility(urlControl);
        speedUnitGroup.setVisibility(urlControl);
        speedUnitLabel.setVisibility(urlControl);

        threadNumberLabel.setVisibility(threadControl);
        threadNumberInput.setVisibility(threadControl);

        gongDanAccountLabel.setVisibility(gongDanAccount);
        gongDanAccountInput.setVisibility(gongDanAccount);
        gongDanPasswordLabel.setVisibility(gongDanPassword);
        gongDanPasswordInput.setVisibility(gongDanPassword);
    }

    /**
     * REGION_SICHUAN shows the thread count and a relabelled gong dan account row,
     * REGION_GUANGDONG hides all four groups, REGION_TIANJIN shows only the gong dan rows, and any
     * other region shows URL, time, unit and thread controls with no gong dan rows.
     */
    public void updateVisibilityForOperator() {

        if (RegionController.regionNo == RegionController.REGION_SICHUAN) {
            setVisibilities(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE);
            gongDanAccountLabel.setText(com.ralvivan.speedtest.R.string.key_sheetnumer);
        } else if (RegionController.regionNo == RegionController.REGION_GUANGDONG) {
            setVisibilities(View.GONE, View.GONE, View.GONE, View.GONE);
        } else if (RegionController.regionNo == RegionController.REGION_TIANJIN) {
            setVisibilities(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE);
        } else {
            setVisibilities(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        }
    }

    /**
     * This only has an effect for region 120000, where it also keeps the URL, test time, unit and
     * thread controls hidden.
     */
    public void setGongDanVisibility(int visibility) {
        if (RegionController.regionNo == RegionController.REGION_TIANJIN) {
            setVisibilities(View.GONE,View.GONE,visibility,visibility);
        }
    }

    /**
     * An empty field counts as 5. The result is clamped to 1..30, the clamped value is written
     * back into the field, and a toast is shown. For example, "45" becomes 30, and so does a
     * number past an int.
     */
    public int getThreadNumber() {
        int threadnumber;
        String threadnumberString = threadNumberInput.getText().toString().trim();
        // The default goes through the same parse and range check and, at 5, passes both without a
        // toast.
        if (threadnumberString.isEmpty()) {
            threadnumberString = "5";
        }
        try {
            threadnumber = Integer.parseInt(threadnumberString);
        } catch (NumberFormatException e) {
            threadnumber = Integer.MAX_VALUE; // past an int or not a number: clamped to 30 below
        }
        // Only out-of-range values rewrite the field; an in-range entry such as "07" is used as 7
        // but left on screen as typed.
        if (threadnumber < 1) {
            threadNumberInput.setText("1");
            threadnumber = 1;
            Toast.makeText(context, com.ralvivan.speedtest.R.string.key_thread_number_more_than_1, Toast.LENGTH_LONG).show();
        } else if (threadnumber > 30) {
            threadNumberInput.setText("30");
            threadnumber = 30;
            Toast.makeText(context, com.ralvivan.speedtest.R.string.key_thread_number_less_than_30, Toast.LENGTH_LONG).show();
        }
        return threadnumber;
    }

    /**
     * An empty field falls back to RegionController.timeoutSeconds before clamping to 1..30. For
     * example, "0" becomes 1 and shows a toast.
     */
    public int getTestTime() {
        int testTimeSet;
        String testTimeSetString = testTimeInput.getText().toString().trim();
        // An empty field stays empty on screen unless this fallback lies outside 1..30, in which
        // case it is clamped and the field rewritten like typed input.
        if (testTimeSetString.isEmpty()) {
            testTimeSetString = "" + RegionController.timeoutSeconds;
        }
        try {
            testTimeSet = Integer.parseInt(testTimeSetString);
        } catch (NumberFormatException e) {
            testTimeSet = Integer.MAX_VALUE; // past an int or not a number: clamped to 30 below
        }
        // For example, "-4" becomes 1 and "31" becomes 30, each with its own toast; values 1
        // through 30 pass unchanged.
        if (testTimeSet < 1) {
            testTimeInput.setText("1");
            testTimeSet = 1;
            Toast.makeText(context, com.ralvivan.speedtest.R.string.key_test_time_more_than_1, Toast.LENGTH_LONG).show();
        } else if (testTimeSet > 30) {
            testTimeInput.setText("30");
            testTimeSet = 30;
            Toast.makeText(context, com.ralvivan.speedtest.R.string.key_test_time_less_than_30, Toast.LENGTH_LONG).show();
        }
        return testTimeSet;
    }

    /**
     * The two numbers are saved from threadNumber and testTime, not from the text boxes, so
     * startTest must set them and connectionType first. URL and gong dan text are saved for every
     * type, PPPoE credentials only for type 2 and static IP values only for type 3, so DHCP leaves
     * both stored sets untouched.
     */
    public void saveSettings() {
        PrefsHelper.putInt(context, "threadnumber", threadNumber);
        PrefsHelper.putInt(context, "testtime", testTime);
        PrefsHelper.putString(context, "UrlKey", urlInput.getText().toString().trim());
        PrefsHelper.putString(context, "tianjinName", gongDanAccountInput.getText().toString().trim());
        PrefsHelper.putString(context, "tianjinPassword", gongDanPasswordInput.getText().toString().trim());
        if (connectionType == 2) {
            PrefsHelper.putString(context, "Account", accountInput.getText().toString().trim());
            PrefsHelper.putString(context, "Password", passwordInput.getText().toString().trim());
        } else if (connectionType == 3) {
            PrefsHelper.putString(context, "staticIP", staticIpInput.getText().toString().trim());
            PrefsHelper.putString(context, "Gateway", gatewayInput.getText().toString().trim());
            PrefsHelper.putString(context, "Mask", maskInput.getText().toString().trim());
            PrefsHelper.putString(context, "DNS", dnsInput.getText().toString().trim());
        }
        // Written last for every type, so loadSettings reopens on the type used for the most
        // recent test.
        PrefsHelper.putInt(context, "whichType", connectionType);
    }

    /**
     * clicktype is only copied into the JSON request; it does not change how the network is
     * configured.
     */
    public void startTest(final int clicktype) {
        // Both values are clamped into fields before saveSettings persists them.
        threadNumber = getThreadNumber();
        testTime = getTestTime();
        try {
            // Each case saves settings before asking SpeedTestOpenApi for the configuration, so
            // values are stored even when building it throws. If no button is checked, the default
            // case leaves connectionType and netParam as they were.
            switch (connectionTypeGroup.getCheckedRadioButtonId()) {
                case com.ralvivan.speedtest.R.id.radio_DHCP: {
                    connectionType = 1;
                    saveSettings();
                    netParam = SpeedTestOpenApi.getParamToDHCP();
                }
                break;
                case com.ralvivan.speedtest.R.id.radio_PPPOE: {
                    connectionType = 2;
                    saveSettings();
                    netParam = SpeedTestOpenApi.getParamToPPPoe(accountInput.getText().toString().trim(), passwordInput.getText().toString().trim());
                }
                break;
                case com.ralvivan.speedtest.R.id.radio_STAICIP: {
                    connectionType = 3;
                    saveSettings();
                    netParam = SpeedTestOpenApi.getParamToStaticIP(staticIpInput.getText().toString().trim(), gatewayInput.getText().toString().trim(), maskInput.getText().toString().trim(), dnsInput.getText().toString().trim());
                }
                break;
                default:
                    break;

            }
        } catch (Exception e) {
            // A failure while saving or building the configuration shows a toast and stops, so the
            // listener is not called.
            netParam = null;
            e.printStackTrace();
            Log.e(LOG_TAG, "参数异常赋值");
            Toast.makeText(context, com.ralvivan.speedtest.R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
            return;
        }

        // The URL is checked only after saveSettings, so an empty URL has already been stored when
        // this toast appears, and no configuration is applied.
        if (urlInput.getText().toString().trim().isEmpty()) {
            netParam = null;
            Toast.makeText(context, com.ralvivan.speedtest.R.string.key_UrlCanntEmety, Toast.LENGTH_LONG).show();
            Log.e(LOG_TAG, "参数异常赋值");
        } else {
            // A failure in setNetWork is told to the user, and the listener is not notified.
            try {
                SpeedTestOpenApi.setNetWork(netParam);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, com.ralvivan.speedtest.R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
                return;
            }

            // Built only after setNetWork returned, it reads connectionType, threadNumber and
            // testTime as just updated above.
            JSONObject jStartTestParam = buildStartTestParam(clicktype);

            // jsonListener is called without a null check, so the listener given to the
            // constructor must not be null for a test to finish.
            jsonListener.onResult(jStartTestParam);
        }
    }

    /**
     * For a region not matched below, clicktype 1, unit "Mbps", 5 threads and 20 seconds give
     * {clicktype:1, unit:"Mbps", threadNumber:5, testTime:20, url, accounts}, with url and
     * accounts taken from the trimmed fields.
     */
    public JSONObject buildStartTestParam(int clicktype) {
        JSONObject jStartTestParam = new JSONObject();

        try {
            jStartTestParam.put("clicktype", clicktype);
            // Region 120000 sends PPPoE credentials with diatype 1 when connectionType is 2.
            // Otherwise it sends the gong dan credentials with diatype 0.
            if (RegionController.regionNo == RegionController.REGION_TIANJIN) {
                if (connectionType == 2) { //PPPOE：账号密码参数+diatype = 1；自动获取:固定的名字密码 参数+diatype = 0;
                    jStartTestParam.put("name", accountInput.getText().toString().trim());
                    jStartTestParam.put("password", passwordInput.getText().toString().trim());
                    jStartTestParam.put("diatype", 1);
                } else {
                    jStartTestParam.put("name", gongDanAccountInput.getText().toString().trim());
                    jStartTestParam.put("password", gongDanPasswordInput.getText().toString().trim());
                    jStartTestParam.put("diatype", 0);
                }
            } else if (RegionController.regionNo == RegionController.REGION_SHANGHAI) {
                // REGION_SHANGHAI gets an object holding only clicktype.
                return jStartTestParam;
            } else {
                jStartTestParam.put("unit", speedUnit);
                jStartTestParam.put("threadNumber", threadNumber);
                jStartTestParam.put("testTime", testTime);
                jStartTestParam.put("url", urlInput.getText().toString().trim());
                jStartTestParam.put("accounts", gongDanAccountInput.getText().toString().trim());
            }
        } catch (JSONException e1) {
            // A JSONException is only printed; the object is still returned with whatever keys
            // were added before it.
            e1.printStackTrace();
        }
        return jStartTestParam;
    }

}
