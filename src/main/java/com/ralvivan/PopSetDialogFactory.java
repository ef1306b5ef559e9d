/*
 * Builds and shows a speed-test settings dialog. Constructing it shows the dialog at once: the
 * constructor binds the widgets, then showDialog loads saved preferences into them, attaches
 * listeners and shows the AlertDialog. The chosen network method decides which input fields are
 * visible. On the positive button, applyNetConfig stores the chosen network type, persists the
 * fields through saveSettings, builds and applies a SpeedTestOpenApi network configuration, and
 * passes a JSON of test parameters to the listener. The fields saveSettings fills (method,
 * workType, urlIndex, the user strings) are the ones buildStartTestParam reads, so saving must
 * happen first.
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

public class PopSetDialogFactory extends PopSetDialog{

  public Context context;
  public JsonListener listener;
  /**
   * Only the values 358 and 375 change behaviour, in loadSettings and showStaticIpFields. Any
   * other value keeps the stored network choices.
   */
  public int deviceModel=0;
  /**
   * Set by applyNetConfig and cleared to null when building the configuration throws.
   */
  public SpeedTestOpenApi.Netconfigurate netConfig = null;
  public String speedUnit="";
  public int threadNumber=5;
  public int testTime=20;
  /**
   * Set by applyNetConfig before saveSettings runs, and read there to decide which credentials get
   * stored.
   */
  public int netType=1; // 1: DHCP, 2: PPPoE, 3: 静态IP
  int workType;
  String userName, userId, userPwd, worksheetNum;
  /**
   * urlIndex, method, workType and the user strings stay unset until saveSettings runs.
   */
  int urlIndex;
  int method=0;
  public LayoutInflater inflater;
  public View view;
  /**
   * Static, so it is shared by all instances. A later instance replaces it, and reset only reaches
   * the most recent dialog.
   */
  static public AlertDialog dialog;
  public static String logTag = "PopSetDialogFactory";

  public TextView accountLabel;
  public TextView passwordLabel;
  public EditText accountEdit;
  public EditText passwordEdit;

  public EditText maskEdit;
  public EditText gatewayEdit;
  public EditText dnsEdit;
  public TextView gatewayLabel;
  public TextView dnsLabel;
  public RadioGroup netMethodGroup;
  public EditText staticIpEdit;
  public RadioButton dhcpRadio;
  public RadioButton staticIpRadio;
  public RadioButton pppoeRadio;

  public TextView speedUnitTitle;
  public TextView speedUnitLabel;
  public RadioGroup speedUnitGroup;
  public RadioButton mbpsRadio;
  public RadioButton kbpsRadio;

  public EditText nameEdit;
  public EditText userPwdEdit;
  public EditText userIdEdit;
  public EditText worksheetEdit;
  public RadioGroup workTypeGroup;
  public RadioButton newWorkRadio;
  public RadioButton maintainRadio;

  public RadioGroup methodGroup;
  public RadioButton upRadio;
  public RadioButton downRadio;
  public RadioButton downUpRadio;
  public EditText urlIndexEdit;

  public PopSetDialogFactory(Context ct,int devicemodel, PopSetDialog.JsonListener listener)
  {
    context=ct;
    this.listener=listener;
    deviceModel = devicemodel;
    inflater = LayoutInflater.from(context);
    view = inflater.inflate(R.layout.dialog_shanghai_set, null);

    accountLabel = (TextView)view.findViewById(R.id.textView_account);
    passwordLabel = (TextView)view.findViewById(R.id.textView_password);
    accountEdit = (EditText)view.findViewById(R.id.editText_account);
    passwordEdit = (EditText)view.findViewById(R.id.editText_password);

    speedUnitTitle = (TextView)view.findViewById(R.id.text_speedUnitSet);

    maskEdit = (EditText)view.findViewById(R.id.editText_mask);
    gatewayEdit = (EditText)view.findViewById(R.id.editText_gateway);
    dnsEdit = (EditText)view.findViewById(R.id.editText_DNS);
    gatewayLabel = (TextView)view.findViewById(R.id.textView_gateway);
    dnsLabel = (TextView)view.findViewById(R.id.textView_DNS);
    netMethodGroup = (RadioGroup)view.findViewById(R.id.netmethod);
    staticIpEdit = (EditText)view.findViewById(R.id.editText_static_ip);
    dhcpRadio = (RadioButton)view.findViewById(R.id.radio_DHCP);
    staticIpRadio = (RadioButton)view.findViewById(R.id.radio_STAICIP);
    pppoeRadio = (RadioButton)view.findViewById(R.id.radio_PPPOE);

    speedUnitLabel = (TextView)view.findViewById(R.id.text_speedUnitSet);
    speedUnitGroup = (RadioGroup)view.findViewById(R.id.RadioGroup_uint_set);
    mbpsRadio = (RadioButton)view.findViewById(R.id.id_Mbps);
    kbpsRadio = (RadioButton)view.findViewById(R.id.id_KBps);

    nameEdit = (EditText)view.findViewById(R.id.editText_name);
    userPwdEdit = (EditText)view.findViewById(R.id.editText_userpwd);
    userIdEdit = (EditText)view.findViewById(R.id.editText_userId);
    worksheetEdit = (EditText)view.findViewById(R.id.editText_worksheetnum);
    workTypeGroup = (RadioGroup)view.findViewById(R.id.RadioGroup_worktype);
    newWorkRadio = (RadioButton)view.findViewById(R.id.id_new);
    maintainRadio = (RadioButton)view.findViewById(R.id.id_maintain);

    methodGroup = (RadioGroup)view.findViewById(R.id.RadioGroup_method);
    upRadio = (RadioButton)view.findViewById(R.id.id_up);
    downRadio = (RadioButton)view.findViewById(R.id.id_down);
    downUpRadio = (RadioButton)view.findViewById(R.id.id_downup);
    urlIndexEdit = (EditText)view.findViewById(R.id.editText_urlindex);

    // Creating the object already shows the dialog, so callers never call showDialog themselves.
    showDialog();
  }

  /**
   * Runs from showDialog before any change listener is attached. The check() calls here therefore
   * fire no listener, which is why the matching show*Fields method is called directly.
   */
  public void loadSettings()
  {
  	speedUnit = PrefsHelper.getString(context, "whichUnit", "Mbps");
		if(speedUnit.equals("KB/s")) {
			speedUnitGroup.check(R.id.id_KBps);
		}else{
			speedUnitGroup.check(R.id.id_Mbps);
		}
		threadNumber = PrefsHelper.getInt(context, "threadnumber", 5);
		testTime = PrefsHelper.getInt(context, "testtime", 20);
		netType = PrefsHelper.getInt(context, "whichType", 1);

		// The device model overrides the stored type. For 358, PPPoE is hidden but keeps its space
		// (INVISIBLE) and DHCP is forced. For 375, only PPPoE remains (the others are GONE) and
		// type 2 is forced.
		if(deviceModel == 358) {
            pppoeRadio.setVisibility(View.INVISIBLE);
            netType = 1;
        }else if(deviceModel == 375) {
            pppoeRadio.setVisibility(View.VISIBLE);
            dhcpRadio.setVisibility(View.GONE);
            staticIpRadio.setVisibility(View.GONE);
            netType = 2;
        }

		if(netType ==1){
	        	netMethodGroup.check(R.id.radio_DHCP);
	        	showDhcpFields();
        }else if(netType ==2){
        	netMethodGroup.check(R.id.radio_PPPOE);
        	showPppoeFields();
        }else{
        	netMethodGroup.check(R.id.radio_STAICIP);
        	showStaticIpFields();
        }

        nameEdit.setText(PrefsHelper.getString(context, "username", ""));
        userPwdEdit.setText(PrefsHelper.getString(context, "userpwd", ""));
        userIdEdit.setText(PrefsHelper.getString(context, "userid", ""));
        worksheetEdit.setText(PrefsHelper.getString(context, "worksheetnum", ""));
        urlIndexEdit.setText(""+PrefsHelper.getInt(context, "urlindex", 0));

        // This local shadows the method field, so the field keeps its value until saveSettings.
        // Stored 3 selects both directions, 2 selects up, and 1 or any other value selects down.
        int method=PrefsHelper.getInt(context, "method", 3);
        if(method ==3){
        	methodGroup.check(R.id.id_downup);
        }else if(method ==2){
        	methodGroup.check(R.id.id_up);
        }else{
        	methodGroup.check(R.id.id_down);
        }

        // 0 selects new work. Any other stored value selects maintain.
        int worktype=PrefsHelper.getInt(context, "worktype", 0);
        if(worktype ==0){
        	workTypeGroup.check(R.id.id_new);
        }else{
        	workTypeGroup.check(R.id.id_maintain);
        }
        // The unit group is checked and then hidden. The user cannot change it here, so speedUnit
        // stays at the stored value, with Mbps as the default.
        speedUnitGroup.setVisibility(View.GONE);
        speedUnitTitle.setVisibility(View.GONE);
  }

  /**
   * Hides every credential and static-address widget, since DHCP needs no input.
   */
  public void showDhcpFields() {
  	Log.v(logTag, "本次选取的是DHCP");
  	accountLabel.setVisibility(View.GONE);
  	passwordEdit.setVisibility(View.GONE);
  	accountEdit.setVisibility(View.GONE);
  	passwordLabel.setVisibility(View.GONE);

  	maskEdit.setVisibility(View.GONE);
  	gatewayEdit.setVisibility(View.GONE);
  	dnsEdit.setVisibility(View.GONE);
  	gatewayLabel.setVisibility(View.GONE);
  	dnsLabel.setVisibility(View.GONE);
  	staticIpEdit.setVisibility(View.GONE);
  }

  /**
   * Reloads account and password from preferences each time it is shown, so edits not yet saved
   * are lost after switching methods. The labels are reset because static mode reuses them.
   */
  public void showPppoeFields()
  {
  	Log.v(logTag, "本次选取的是PPPoE");
  	accountLabel.setVisibility(View.VISIBLE);
  	passwordEdit.setVisibility(View.VISIBLE);
  	accountEdit.setVisibility(View.VISIBLE);
  	passwordLabel.setVisibility(View.VISIBLE);

  	maskEdit.setVisibility(View.GONE);
  	gatewayEdit.setVisibility(View.GONE);
  	dnsEdit.setVisibility(View.GONE);
  	gatewayLabel.setVisibility(View.GONE);
  	dnsLabel.setVisibility(View.GONE);
  	staticIpEdit.setVisibility(View.GONE);

  	accountEdit.setText(PrefsHelper.getString(context, "Account", "test"));
  	passwordEdit.setText(PrefsHelper.getString(context, "Password", "test"));

  	accountLabel.setText(R.string.key_pppoe_accounts);
  	passwordLabel.setText(R.string.key_pppoe_password);
  }

  /**
   * Reuses accountLabel as the IP label and passwordLabel as the subnet-mask label. The account
   * and password edits are hidden, and the four address edits are shown.
   */
  public void showStaticIpFields()
  {
  	Log.v(logTag, "本次选取的是静态IP");
  	accountLabel.setVisibility(View.VISIBLE);
  	passwordLabel.setVisibility(View.VISIBLE);
  	gatewayLabel.setVisibility(View.VISIBLE);
  	dnsLabel.setVisibility(View.VISIBLE);
  	passwordEdit.setVisibility(View.GONE);
  	accountEdit.setVisibility(View.GONE);

  	maskEdit.setVisibility(View.VISIBLE);
  	gatewayEdit.setVisibility(View.VISIBLE);
  	dnsEdit.setVisibility(View.VISIBLE);
  	staticIpEdit.setVisibility(View.VISIBLE);

		accountLabel.setText("IP：");
  	passwordLabel.setText(R.string.key_subMask);

  	staticIpEdit.setText(PrefsHelper.getString(context, "staticIP", "192.168.200.5"));
  	gatewayEdit.setText(PrefsHelper.getString(context, "Gateway", "192.168.200.254"));
  	maskEdit.setText(PrefsHelper.getString(context, "Mask", "255.255.255.0"));
  	dnsEdit.setText(PrefsHelper.getString(context, "DNS", "114.114.114.114"));

  	// For model 358, the IP and gateway fields are overwritten with fixed addresses on every
  	// display, replacing the stored ones. For 375, the same preferences read above are read again,
  	// so the fields end up the same.
  	if(deviceModel == 358) {
            staticIpEdit.setText("192.168.2.221");
            gatewayEdit.setText("192.168.2.1");
        }else if(deviceModel == 375) {
            staticIpEdit.setText(PrefsHelper.getString(context, "staticIP", "192.168.200.5"));
            gatewayEdit.setText(PrefsHelper.getString(context, "Gateway", "192.168.200.254"));
            maskEdit.setText(PrefsHelper.getString(context, "Mask", "255.255.255.0"));
            dnsEdit.setText(PrefsHelper.getString(context, "DNS", "114.114.114.114"));
        }
  }

  /**
   * Listeners are attached only after loadSettings, so the initial selections do not trigger them.
   */
  public void showDialog(){
  	loadSettings();

  	speedUnitGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
					int radioButtonId = group.getCheckedRadioButtonId();
					if(radioButtonId == R.id.id_KBps)
					{
						// The unit is persisted as soon as it changes. Every other field is saved
						// only when the positive button is pressed.
						PrefsHelper.putString(context, "whichUnit", "KB/s");
						speedUnit = "KB/s";
					}
					else if(radioButtonId == R.id.id_Mbps)
					{
						PrefsHelper.putString(context, "whichUnit", "Mbps");
						speedUnit = "Mbps";
					}
			}
  	});

  	netMethodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
  		@Override
  		public void onCheckedChanged(RadioGroup group, int checkedId) {
  			int radioButtonId = group.getCheckedRadioButtonId();
  			if(radioButtonId == R.id.radio_DHCP){
  				showDhcpFields();
        }else if(radioButtonId == R.id.radio_PPPOE){
        	showPppoeFields();
        }else{
				showStaticIpFields();
	      }
      }
  	});

    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.setInverseBackgroundForced(true);
    builder.setView(view);
    builder.setTitle(R.string.settings);
  	builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
    	  @Override
    	  public void onClick(DialogInterface dialog, int whichButton) {
    		  Log.e(logTag, "点击KEY" + whichButton);
    	  }
      });
      	builder.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
    	  @Override
    	  public void onClick(DialogInterface dialog, int whichButton) {
    		  Log.e(logTag, "点击KEY" + whichButton);
    		  // Saving and applying happen only when PrefsHelper.isClickValid accepts the button
    		  // code.
    		  if (PrefsHelper.isClickValid(whichButton)) {
    			  applyNetConfig();
    		  }

    	  }
      });

    dialog = builder.create();
    // Touching outside the dialog does not close it. Only the buttons do.
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  @Override
  public void reset(){
  	// Dismisses the static dialog, which is whichever instance showed one last.
  	if (dialog != null) dialog.dismiss();
  }

  /**
   * Expects netType to have been set by applyNetConfig. Only the credentials of that type are
   * written, and stored values for the other types are kept.
   */
  public void saveSettings(){
  	if (netType==2) {
  		PrefsHelper.putString(context, "Account", accountEdit.getText().toString().trim());
  		PrefsHelper.putString(context, "Password", passwordEdit.getText().toString().trim());
      }else if (netType== 3) {
    		PrefsHelper.putString(context, "staticIP", staticIpEdit.getText().toString().trim());
    		PrefsHelper.putString(context, "Gateway", gatewayEdit.getText().toString().trim());
    		PrefsHelper.putString(context, "Mask", maskEdit.getText().toString().trim());
    		PrefsHelper.putString(context, "DNS", dnsEdit.getText().toString().trim());
  	}

  	PrefsHelper.putInt(context, "whichType",netType);

  	userName=nameEdit.getText().toString().trim();
  	userId=userIdEdit.getText().toString().trim();
  	userPwd=userPwdEdit.getText().toString().trim();
  	worksheetNum=worksheetEdit.getText().toString().trim();

  	// Empty text stores 0. Non-numeric text makes parseInt throw NumberFormatException, which
  	// reaches applyNetConfig's catch, so a toast is shown and nothing is applied or sent.
  	if(urlIndexEdit.getText().toString().trim().equals("")){
  		urlIndex=0;
  	}else{
  		urlIndex=Integer.parseInt(urlIndexEdit.getText().toString().trim());
  	}
    PrefsHelper.putString(context, "username", userName);
    PrefsHelper.putString(context, "userpwd", userPwd);
    PrefsHelper.putString(context, "userid", userId);
    PrefsHelper.putString(context, "worksheetnum", worksheetNum);
    PrefsHelper.putInt(context, "urlindex", urlIndex);

  	int methodid = methodGroup.getCheckedRadioButtonId();
  	// Defaults to 3. Anything other than down or up, including no selection (-1), is saved as 3.
  	method= 3;
  	if(methodid ==R.id.id_down){
  		PrefsHelper.putInt(context, "method", 1);
  		method= 1;
  	}else if(methodid ==R.id.id_up){
  		PrefsHelper.putInt(context, "method", 2);
  		method= 2;
  	}else{
  		PrefsHelper.putInt(context, "method", 3);
  		method= 3;
  	}
  	int worktypeid = workTypeGroup.getCheckedRadioButtonId();
  	// Anything other than new, including no selection, is saved as maintain (1).
  	workType=0;
  	if(worktypeid ==R.id.id_new){
  		PrefsHelper.putInt(context, "worktype", 0);
  		workType=0;
  	}else{
  		PrefsHelper.putInt(context, "worktype", 1);
  		workType=1;
  	}
  }

  /**
   * Each case sets netType, saves, and then builds the configuration from the same trimmed widget
   * text. Any exception from saving or building clears netConfig, shows a toast and returns before
   * the listener is called.
   */
  public void applyNetConfig(){
		try {
			switch (netMethodGroup.getCheckedRadioButtonId()) {
				case R.id.radio_DHCP:
					netType= 1;
					saveSettings();
					netConfig=SpeedTestOpenApi.getParamToDHCP();
					break;
				case R.id.radio_PPPOE:
					netType= 2;
					saveSettings();
					netConfig=SpeedTestOpenApi.getParamToPPPoe(accountEdit.getText().toString().trim(),
							passwordEdit.getText().toString().trim());
					break;
				case R.id.radio_STAICIP:
					netType= 3;
					saveSettings();
					netConfig=SpeedTestOpenApi.getParamToStaticIP(staticIpEdit.getText().toString().trim(),
							gatewayEdit.getText().toString().trim(),
							maskEdit.getText().toString().trim(),
							dnsEdit.getText().toString().trim());
					break;
				default:
					break;
			}
		} catch (Exception e) {
			netConfig = null;

			e.printStackTrace();

			Log.e(logTag, "参数异常赋值");

			Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
			return;
		}

		// A failure to apply the network is shown, and the test parameters are not sent.
		try {
			SpeedTestOpenApi.setNetWork(netConfig);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, R.string.key_param_err_order_send_false, Toast.LENGTH_LONG).show();
			return;
		}
		// Reads the fields saveSettings just filled. For example, choosing up with an empty URL
		// index gives method 2 and urlindex 0.
		JSONObject jStartTestParam = buildStartTestParam();
		listener.onResult(jStartTestParam);
	}

	/**
	 * A JSONException is caught and logged, so the object is returned with whatever keys were
	 * added before the failure.
	 */
	public JSONObject buildStartTestParam() {
		JSONObject jStartTestParam  = new JSONObject();
		try {
			jStartTestParam.put("unit", speedUnit);
			jStartTestParam.put("urlindex", urlIndex);
			jStartTestParam.put("method", method);
			jStartTestParam.put("worktype", workType);
			jStartTestParam.put("name", userName);
			jStartTestParam.put("pwd", userPwd);
			jStartTestParam.put("userid", userId);
			jStartTestParam.put("worksheetnum", worksheetNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jStartTestParam;
	}
}
