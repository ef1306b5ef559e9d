/*
 * Shows a settings dialog where the user picks DHCP, PPPoE or static-IP networking and edits a
 * test parameter, then applies the choice and hands the parameter on as JSON. The constructor
 * finds every view and at once calls showDialog, which loads saved values through PrefsHelper,
 * wires the radio group to switch layouts and builds the AlertDialog. The positive button leads to
 * submitConfig, which saves the fields, builds a SpeedTestOpenApi.Netconfigurate, applies it with
 * setNetWork and only then calls listener.onResult. netType (1 DHCP, 2 PPPoE, 3 static) is the
 * state these steps share.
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

import com.ralvivan.speedtest.R;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONException;
import org.json.JSONObject;

public class NetConfigDialog extends PopSetDialog {

	public Context context = null;
	public JsonListener listener = null;

	public LayoutInflater inflater = null;
	public View dialogView = null;
	public TextView accountLabel = null;
	public TextView passwordLabel = null;
	public EditText accountEdit = null;
	public EditText passwordEdit = null;
	public EditText testParamEdit = null;
	public EditText maskEdit = null;// 子网掩码
	public EditText gatewayEdit = null;// 网关
	public EditText dnsEdit = null;// 域名服务器
	public TextView gatewayLabel = null;
	public TextView dnsLabel = null;
	/**
	 * Static, so reset dismisses the dialog built most recently by any instance.
	 */
	public static AlertDialog dialog = null;

	public RadioGroup netMethodGroup = null;// 上网方式组
	public EditText staticIpEdit = null;// 静态Ip
	public RadioButton dhcpRadio = null;
	public RadioButton staticIpRadio = null;
	public RadioButton pppoeRadio = null;
	public static String LOG_TAG = "PopSetDialogFactory";
	/**
	 * loadSettings and showStaticIpLayout react to the values 358 and 375. Any other value leaves
	 * the saved choice in force.
	 */
	public int displayControl = 0;

	public NetConfigDialog(Context context, int displayControl,
			JsonListener listener) {
		this.context = context;
		this.listener = listener;
		this.displayControl = displayControl;
		inflater = LayoutInflater.from(this.context);
		// Every view field is looked up here before showDialog runs, because loadSettings and the
		// show*Layout methods use these fields without null checks.
		dialogView = inflater.inflate(R.layout.dialog_set_zhejiang, null);

		accountLabel = (TextView) dialogView
				.findViewById(R.id.textView_account);
		passwordLabel = (TextView) dialogView
				.findViewById(R.id.textView_password);
		accountEdit = (EditText) dialogView.findViewById(R.id.editText_account);
		passwordEdit = (EditText) dialogView
				.findViewById(R.id.editText_password);
		testParamEdit = (EditText) dialogView.findViewById(R.id.edit_testParam);
		maskEdit = (EditText) dialogView.findViewById(R.id.editText_mask);
		gatewayEdit = (EditText) dialogView.findViewById(R.id.editText_gateway);
		dnsEdit = (EditText) dialogView.findViewById(R.id.editText_DNS);
		gatewayLabel = (TextView) dialogView.findViewById(R.id.textView_gateway);
		dnsLabel = (TextView) dialogView.findViewById(R.id.textView_DNS);

		netMethodGroup = (RadioGroup) dialogView.findViewById(R.id.netmethod);
		staticIpEdit = (EditText) dialogView
				.findViewById(R.id.editText_static_ip);
		dhcpRadio = (RadioButton) dialogView.findViewById(R.id.radio_DHCP);
		staticIpRadio = (RadioButton) dialogView
				.findViewById(R.id.radio_STAICIP);
		pppoeRadio = (RadioButton) dialogView.findViewById(R.id.radio_PPPOE);

		// Runs while the constructor is still executing. netType and netConfig are declared below,
		// but their initializers run before the constructor body, so netType is already 1 here.
		showDialog();

	}

	public SpeedTestOpenApi.Netconfigurate netConfig = null;
	public int netType = 1;

	/***
	 * 加载设置
	 */
	public void loadSettings() {
		// The saved type picks the layout, and 1 is used when nothing is stored.
		netType = PrefsHelper.getInt(context, "whichType", 1);
		// 358 hides PPPoE with INVISIBLE, which keeps its space, and forces DHCP. 375 leaves PPPoE
		// as the only choice and forces it. Neither override is stored until submitConfig runs.
		if (displayControl == 358) {
			pppoeRadio.setVisibility(View.INVISIBLE);
			netType = 1;
		} else if (displayControl == 375) {
			pppoeRadio.setVisibility(android.view.View.VISIBLE);
			dhcpRadio.setVisibility(android.view.View.GONE);
			staticIpRadio.setVisibility(android.view.View.GONE);
			netType = 2;
		}

		// The radio listener is not attached yet, so check() here changes no layout, and each
		// branch calls its show method directly. Any type other than 1 or 2 falls back to static
		// IP.
		if (netType == 1) {
			netMethodGroup.check(R.id.radio_DHCP);
			showDhcpLayout();
		} else if (netType == 2) {
			netMethodGroup.check(R.id.radio_PPPOE);
			showPppoeLayout();
		} else {
			netMethodGroup.check(R.id.radio_STAICIP);
			showStaticIpLayout();
		}

		// Fills the editable field with the stored test parameter, or with the built-in default
		// when none has been saved.
		String testParam = PrefsHelper
				.getString(context,
						"testParam",
						"./SpeedTest 00.00.03ffMWTCer116SdG3QLbttX9ApNhOUjUAYL9itsbt0A3fKE4syw28R5ncalniRbhS3jTcyHHsrf6izRfXlu8Zz7TkY7Jr8V9qY3UJo/57Vw1bxjEkWOmlN/ujKY92RmOVp1vAzsTrbhGmz6JYb3iob0VypVSsX2W2jmgSGEAVJ62UZKFu/d4igT5SFlDVP6SLGaCwdi8YvK5b3SbI0WdGHDGLP1A/tRdK2PBS5se1I7cAPOpzhcvlUrHDVH3shXLVs0EmvH5phEnPMpQS0OwcR9xHWmCLbvm0Baqg3iC5pbmQ=");
		testParamEdit.setText(testParam + "");
	}

	// 显示Dhcp界面
	public void showDhcpLayout() {
		// DHCP needs no input, so every field except the radio group and the test parameter is
		// hidden.
		Log.v(LOG_TAG, "本次选取的是DHCP");
		accountLabel.setVisibility(android.view.View.GONE);

		passwordEdit.setVisibility(android.view.View.GONE);
		accountEdit.setVisibility(android.view.View.GONE);

		passwordLabel.setVisibility(android.view.View.GONE);

		maskEdit.setVisibility(android.view.View.GONE);
		gatewayEdit.setVisibility(android.view.View.GONE);
		dnsEdit.setVisibility(android.view.View.GONE);

		gatewayLabel.setVisibility(android.view.View.GONE);
		dnsLabel.setVisibility(android.view.View.GONE);

		staticIpEdit.setVisibility(android.view.View.GONE);

	}

	// 显示PPPoE界面
	public void showPppoeLayout() {
		// Each call reloads the account and password from preferences, so switching away and back
		// drops unsaved edits. Both default to "test".
		Log.v(LOG_TAG, "本次选取的是PPPoE");
		accountLabel.setVisibility(android.view.View.VISIBLE);

		passwordEdit.setVisibility(android.view.View.VISIBLE);
		accountEdit.setVisibility(android.view.View.VISIBLE);

		passwordLabel.setVisibility(android.view.View.VISIBLE);

		maskEdit.setVisibility(android.view.View.GONE);
		gatewayEdit.setVisibility(android.view.View.GONE);
		dnsEdit.setVisibility(android.view.View.GONE);

		gatewayLabel.setVisibility(android.view.View.GONE);
		dnsLabel.setVisibility(android.view.View.GONE);

		staticIpEdit.setVisibility(android.view.View.GONE);

		accountEdit.setText(PrefsHelper.getString(context, "Account", "test"));
		passwordEdit.setText(PrefsHelper.getString(context, "Password", "test"));

		accountLabel.setText(R.string.key_pppoe_accounts);
		passwordLabel.setText(R.string.key_pppoe_password);
	}

	/**
	 * 显示静态IP网络设置界面
	 */
	public void showStaticIpLayout() {
		// The account and password labels are reused as the IP and subnet mask captions. Their
		// edit boxes are hidden, and the static IP and mask boxes take their place.
		Log.v(LOG_TAG, "本次选取的是静态IP");
		accountLabel.setVisibility(android.view.View.VISIBLE);
		passwordLabel.setVisibility(android.view.View.VISIBLE);
		gatewayLabel.setVisibility(android.view.View.VISIBLE);
		dnsLabel.setVisibility(android.view.View.VISIBLE);

		passwordEdit.setVisibility(android.view.View.GONE);
		accountEdit.setVisibility(android.view.View.GONE);

		maskEdit.setVisibility(android.view.View.VISIBLE);
		gatewayEdit.setVisibility(android.view.View.VISIBLE);
		dnsEdit.setVisibility(android.view.View.VISIBLE);
		staticIpEdit.setVisibility(android.view.View.VISIBLE);

		// 静态ip标签
		accountLabel.setText("IP：");
		passwordLabel.setText(R.string.key_subMask);

		// 静态ip对应的内容
		staticIpEdit.setText(PrefsHelper.getString(context, "staticIP", "192.168.200.5"));
		gatewayEdit.setText(PrefsHelper.getString(context, "Gateway", "192.168.200.254"));
		maskEdit.setText(PrefsHelper.getString(context, "Mask", "255.255.255.0"));
		dnsEdit.setText(PrefsHelper.getString(context, "DNS", "114.114.114.114"));

		// For 358 the IP and gateway are replaced by fixed values, whatever was saved. The 375
		// branch sets the same four saved values again.
		if (displayControl == 358) {
			staticIpEdit.setText("192.168.2.221");
			gatewayEdit.setText("192.168.2.1");
		} else if (displayControl == 375) {
			staticIpEdit.setText(PrefsHelper.getString(context, "staticIP", "192.168.200.5"));
			gatewayEdit.setText(PrefsHelper.getString(context, "Gateway", "192.168.200.254"));
			maskEdit.setText(PrefsHelper.getString(context, "Mask", "255.255.255.0"));
			dnsEdit.setText(PrefsHelper.getString(context, "DNS", "114.114.114.114"));
		}
	}

	/**
	 * 展示对话框
	 */
	public void showDialog() {
		// Settings load before the listener is attached, which is why loadSettings shows the first
		// layout itself.
		loadSettings();

		netMethodGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Reads the group's current id rather than checkedId. Any id other than
						// DHCP or PPPoE shows the static layout.
						int curRadioId = group.getCheckedRadioButtonId();
						if (curRadioId == R.id.radio_DHCP) {
							showDhcpLayout();
						} else if (curRadioId == R.id.radio_PPPOE) {
							showPppoeLayout();
						} else {
							showStaticIpLayout();
						}
					}
				});

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setInverseBackgroundForced(true);
		builder.setView(dialogView);
		builder.setTitle(R.string.settings);
		// The negative button only logs, and the dialog closes without saving.
		builder.setNegativeButton(R.string.key_canncel_exit,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						Log.e(LOG_TAG, "点击KEY" + whichButton);
					}
				});
		builder.setPositiveButton(R.string.settings,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int whichButton) {
						Log.e(LOG_TAG, "点击KEY" + whichButton);
						// submitConfig() runs only when PrefsHelper.isClickValid accepts the button
						// code.
						if (PrefsHelper.isClickValid(whichButton)) {
							submitConfig();
						}
					}
				});

		dialog = builder.create();
		// Touches outside do not cancel, so the dialog ends only through its buttons or reset.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	@Override
	public void reset() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * 保存设置
	 */
	public void saveSettings() {
		// Only the fields of the chosen type are written, so saved values for the other types stay
		// as they were. The caller must set netType first. whichType and the trimmed test
		// parameter are saved in every case.
		if (netType == 2) {
			PrefsHelper.putString(context, "Account",
					accountEdit.getText().toString().trim());
			PrefsHelper.putString(context, "Password",
					passwordEdit.getText().toString().trim());
		} else if (netType == 3) {
			PrefsHelper.putString(context, "staticIP", staticIpEdit.getText().toString()
					.trim());
			PrefsHelper.putString(context, "Gateway", gatewayEdit.getText().toString()
					.trim());
			PrefsHelper.putString(context, "Mask", maskEdit.getText().toString().trim());
			PrefsHelper.putString(context, "DNS", dnsEdit.getText().toString().trim());
		}
		PrefsHelper.putInt(context, "whichType", netType);
		PrefsHelper.putString(context, "testParam", testParamEdit.getText().toString()
				.trim());

	}

	/**
	 * 设置网络，保存设置，实例化JSON类
	 */
	public void submitConfig() {

		try {
			// Each case sets netType before calling saveSettings, because saveSettings chooses
			// which fields to write by netType. If no radio is checked, the default branch leaves
			// netConfig unchanged, null on first use, and setNetWork below is still called.
			switch (netMethodGroup.getCheckedRadioButtonId()) {
			case R.id.radio_DHCP:// 动态dhcp
				netType = 1;
				saveSettings();
				netConfig = SpeedTestOpenApi.getParamToDHCP();
				break;
			case R.id.radio_PPPOE:// PPPOE
				netType = 2;
				saveSettings();
				netConfig = SpeedTestOpenApi.getParamToPPPoe(accountEdit
						.getText().toString().trim(), passwordEdit.getText()
						.toString().trim());
				break;
			case R.id.radio_STAICIP:// 静态ip
				netType = 3;
				saveSettings();
				netConfig = SpeedTestOpenApi.getParamToStaticIP(staticIpEdit
						.getText().toString().trim(), gatewayEdit.getText()
						.toString().trim(), maskEdit.getText().toString()
						.trim(), dnsEdit.getText().toString().trim());
				break;
			default:
				break;
			}

		} catch (Exception e) {
			// An exception while saving or building the configuration clears netConfig, shows a
			// toast and stops, so setNetWork and the listener are skipped.
			netConfig = null;
			e.printStackTrace();
			Log.e(LOG_TAG, "参数异常赋值");
			Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG)
					.show();
			return;
		}

		// A failure in setNetWork is told to the user, and the listener gets no test parameter.
		try {
			SpeedTestOpenApi.setNetWork(netConfig);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG)
					.show();
			return;
		}
		// 新建测速参数JSON
		JSONObject jStartTestParam = createTestParamJson();
		// listener is called only after setNetWork returns without an exception.
		listener.onResult(jStartTestParam);
	}

	// 新建测速参数JSON
	public JSONObject createTestParamJson() {
		// Holds one key, zjparam, set to the trimmed test parameter text. If put throws, the
		// object is returned empty.
		JSONObject jStartTestParam = new JSONObject();
		try {
			jStartTestParam.put("zjparam", testParamEdit.getText().toString()
					.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jStartTestParam;
	}
}
