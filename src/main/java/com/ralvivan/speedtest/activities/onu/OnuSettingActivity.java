package com.ralvivan.speedtest.activities.onu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.TextView;

import com.ralvivan.OnuCmdManager;
import com.ralvivan.PrefsHelper;
import com.ralvivan.speedtest.R;
import com.ralvivan.speedtest.activities.AppRootActivity;

import java.util.Map;

/**
 * The ONU screen: reads the ONU's TR-069 values, laser temperature and supply voltage over its
 * console (at the "onuHost"/"onuPort" settings) and shows each under its label, or that read's
 * failure.
 */
public class OnuSettingActivity extends AppRootActivity {
    /** In OnuCmdType order: the key each command's value comes under, and the view showing it. */
    private static final String[] KEYS = {"key_param_tr069_acs_url", "key_param_tr069_acs_user",
            "key_param_tr069_conn_state", "key_param_tr069_inform_state",
            "key_param_tr069_service_status", "key_param_trans_temperature",
            "key_param_supply_voltage"};
    private static final int[] VALUE_IDS = {R.id.onu_acs_url, R.id.onu_acs_user,
            R.id.onu_conn_state, R.id.onu_inform_state, R.id.onu_service_status,
            R.id.onu_temperature, R.id.onu_voltage};

    private OnuCmdManager cmdManager;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            TextView value = (TextView) findViewById(VALUE_IDS[msg.what]);
            if (msg.arg1 == OnuCmdManager.RESULT_OK) {
                value.setText(String.valueOf(((Map<?, ?>) msg.obj).get(KEYS[msg.what])));
            } else {
                value.setText(R.string.key_onu_cmd_failed);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onu_setting);
        cmdManager = new OnuCmdManager(PrefsHelper.getString(this, "onuHost", "127.0.0.1"),
                PrefsHelper.getInt(this, "onuPort", 2323), handler);
        cmdManager.readAll();
    }

    @Override
    protected void onDestroy() {
        cmdManager.close();
        super.onDestroy();
    }
}
