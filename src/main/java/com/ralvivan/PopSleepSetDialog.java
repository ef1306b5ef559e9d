/*
 * Shows a dialog with a spinner for choosing a sleep time. When the positive button is accepted,
 * it sends the listener a JSON holding clicktype 2 and the chosen time. The dialog is static and
 * shared, so showing a new one first dismisses any earlier one.
 */
package com.ralvivan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.ralvivan.speedtest.R;

import org.json.JSONObject;

public class PopSleepSetDialog {

  public Context context;
  public PopSetDialog.JsonListener listener;
  public LayoutInflater inflater;
  public View view;
  public Button confirmButton;
  public Button cancelButton;
  public Spinner timeSpinner;
  /**
   * Stays "15" until the spinner reports a selection.
   */
  private String selectedTime = "15";  // 选择的休眠时间
  public String[] timeOptions = {"15", "30", "45","60"};
  static public AlertDialog dialog;
  public static String logTag = "PopSleepSetDialog";

  public PopSleepSetDialog(Context ct,PopSetDialog.JsonListener listener){
  	context=ct;
    this.listener=listener;
    inflater = LayoutInflater.from(context);
    view = inflater.inflate(R.layout.dialog_set_sleep, null);

    timeSpinner = (Spinner) view.findViewById(R.id.set_sleep_time);
    timeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // The value comes from the array_time resource by position, not from timeOptions. The
            // spinner entries must line up with that array.
            String[] times = context.getResources().getStringArray(R.array.array_time);
            selectedTime = times[position];
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            // 不做任何操作
        }
    });
    timeSpinner.setSelection(0);

    showDialog();
  }

  public void showDialog(){
    // Closes a dialog left open by an earlier instance, since the dialog field is static.
    dismissDialog();
    AlertDialog.Builder builder = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT);
    builder.setInverseBackgroundForced(true);
    builder.setView(view);
    builder.setTitle(R.string.settings);
  	builder.setNegativeButton(R.string.key_canncel_exit, new DialogInterface.OnClickListener() {
    	  @Override
    	  public void onClick(DialogInterface dialog, int whichButton) {
    		  Log.e(logTag, "点击KEY" + whichButton);
    	  }
      });
      builder.setPositiveButton("设置时间", new DialogInterface.OnClickListener() {
    	  @Override
    	  public void onClick(DialogInterface dialog, int whichButton) {
    		  Log.e(logTag, "点击KEY" + whichButton);
    		  JSONObject paramjson;
    		  if (PrefsHelper.isClickValid(whichButton)) {
    			  paramjson = new JSONObject();

            try {
            	paramjson.put("clicktype",2);
				// The time is stored as the selected string, not as a number.
				paramjson.put("sleeptime", selectedTime);
            }catch(Exception e1){e1.printStackTrace();}

            notifyResult(paramjson);
    		  }

    	  }
      });

    dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    dialog.show();
  }

  public static void dismissDialog(){
  	if (dialog != null) dialog.dismiss();
  }


  public void notifyResult(JSONObject json){
  	// Cancels the shared static dialog and then hands the JSON to the listener.
  	dialog.cancel();
    listener.onResult(json);
  }
}
