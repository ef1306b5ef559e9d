/*
 * Picks the network settings dialog for the stored region: show reads the saved region code and
 * lets RegionController resolve it. It then stores a new region-specific subclass instance in the
 * shared static instance field.
 */
package com.ralvivan;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

/**
 * 按地区选择要弹出的设置对话框
 */
public class PopSetDialog {

	public static final int FIRST_CODE = 5;
	public static final int SECOND_CODE = 20;
	public static PopSetDialog instance = new PopSetDialog();
	public static String TAG = "BasePopSetDialog";

	/**
	 * 根据当前地区创建对应的设置对话框
	 */
	public static void show(Context context, int netTypeDisplayControl, JsonListener jsonListener) {
		// Falls back to "999999" when no region has been saved; any code that matches neither
		// Shanghai nor Zhejiang ends in the general dialog.
		String currentRegionNo = PrefsHelper.getString(context, "region", "999999");
		RegionController.initRegionFromString(context, currentRegionNo);
		if (RegionController.regionNo == RegionController.REGION_SHANGHAI) {// 上海等地的设置样式
			instance = new PopSetDialogFactory(context, netTypeDisplayControl, jsonListener);
			Log.v(TAG, "弹出了上海设置界面");
		} else if (RegionController.regionNo == RegionController.REGION_ZHEJIANG) {
			instance = new NetConfigDialog(context, netTypeDisplayControl, jsonListener);
		} else {// 弹出普通的设置界面
			instance = new NetSettingDialog(context, netTypeDisplayControl, jsonListener);
		}
	}

	public void reset() {

	}

	public abstract static class JsonListener {
		public abstract void onResult(JSONObject json);
	}

}
