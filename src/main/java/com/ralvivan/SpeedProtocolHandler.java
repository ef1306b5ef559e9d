package com.ralvivan;

import java.io.UnsupportedEncodingException;

import com.ralvivan.support.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @说明 协议结果分发器
 * @说明 根据指令码解析相关信息，然后调用传入的回调
 */
public class SpeedProtocolHandler extends MessageDispatcher {
	public static final String TAG = "ProtocolSpeedTestVer1_M2p";

	public SpeedProtocolHandler(ProtocolTypes.ResultCallback mcallback) {
		super(mcallback);
	}

	@Override
	public void dispatch(int what, int zhizi1, int zhizi2, Object obj) {
		byte[] bs = new byte[zhizi1];
		byte[] dicAnaly_byte = (byte[]) obj;
		dicAnaly_byte = (byte[]) obj;
		String regionNo = "999999";
		String ver = "Ver1.0";
		String mac = "";
		String recv = null;
		byte[] param_byte = null;
		if (zhizi1 > 12) {
            param_byte = new byte[zhizi1 - 8 - 4];
            System.arraycopy(dicAnaly_byte, 8, param_byte, 0, zhizi1 - 8 - 4);
        }
		switch ((byte) what) {
			case -90:
				int rev = dicAnaly_byte[8];
				callback.onResult(what, rev, 0, null);
				break;
		case -88:
			callback.onResult(what, dicAnaly_byte[8], 0, null);
			break;
		case -87: // 获取版本信息
			ProtocolTypes.DeviceInfo property = null;
			try {
				recv = new String(param_byte, "GB2312");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			int quyuhao = 0;
			try {
				JSONObject jsonObjectParam = new JSONObject(recv);
				if (!hasKey(jsonObjectParam,"param"))
				{
					break;
				}
				final JSONObject temp = jsonObjectParam.getJSONObject("param");
				JSONObject jsonDetailsObject = new JSONObject(temp.toString());

				if (hasKey(jsonDetailsObject,"regionNo")) {
					regionNo = (String) jsonDetailsObject
							.get("regionNo");
				}
				if (hasKey(jsonDetailsObject,"ver")) {
					ver = (String) jsonDetailsObject.get("ver");
				}

				if(hasKey(jsonDetailsObject,"mac")){
					mac = (String) jsonDetailsObject.get("mac");
				}

				property = new ProtocolTypes.DeviceInfo(ver, regionNo,mac);
				if (regionNo != null && !regionNo.equals(""))
					quyuhao = Integer.parseInt(regionNo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callback.onResult(what, quyuhao, 0, property);
			break;
		case -63:
			callback.onResult(what, 0, 0, null);
			break;
		case 12:
			try {
				recv = new String(param_byte, "UTF-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			ProtocolTypes.SpeedResult speedbeanBean = new ProtocolTypes.SpeedResult();
			int teststate=-1;
			JSONObject jsonObjectParam;
			try {
				jsonObjectParam = new JSONObject(recv);
				if (!hasKey(jsonObjectParam,"param"))
				{
					break;
				}
				final JSONObject temp = (JSONObject) jsonObjectParam
						.get("param");
				JSONObject jsonDetailsObject = new JSONObject(temp.toString());
				if(hasKey(jsonDetailsObject,"teststate")){
					teststate= (Integer) jsonDetailsObject.get("teststate");
				}

				if (hasKey(jsonDetailsObject,"result")) {

					final String tempResult = jsonDetailsObject.getString("result");
					if (tempResult.equals("")){
                        callback.onResult(what, teststate, 0, speedbeanBean);
						break;
                     }
					JSONObject jsontempResultObject = new JSONObject(tempResult);
					if (hasKey(jsontempResultObject,"avgSpeed")) {
						String t1 = jsontempResultObject.getString("avgSpeed");
						if (!t1.trim().equals("")) {
							speedbeanBean.downAvgSpeed = Double.parseDouble(t1);
						}

					}
					if (hasKey(jsontempResultObject,"peakSpeed")) {
						String t1 = jsontempResultObject.getString("peakSpeed");
						if (!t1.trim().equals("")) {
							speedbeanBean.downPeakSpeed = Double.parseDouble(t1);
						}
					}
					if (hasKey(jsontempResultObject,"upAvgSpeed")) {
						String t1 = jsontempResultObject.getString("upAvgSpeed");
						if (!t1.trim().equals("")) {
							speedbeanBean.upAvgSpeed = Double.parseDouble(t1);
						}
					}
					if(hasKey(jsontempResultObject,"upPeakSpeed"))
					{
						String t1=jsontempResultObject.getString("upPeakSpeed");
						if(!t1.trim().equals(""))
						{
							speedbeanBean.upPeakSpeed=Double.parseDouble(t1);
						}
					}
					if(hasKey(jsontempResultObject,"method"))
						speedbeanBean.currentSpeedTestMethod=jsontempResultObject.getInt("method");
					if(hasKey(jsontempResultObject,"currentSpeed"))
						speedbeanBean.currentSpeed=jsontempResultObject.getLong("currentSpeed");
					if(hasKey(jsontempResultObject,"isCompliance"))
						speedbeanBean.isCompliance=jsontempResultObject.getString("isCompliance");
					if(hasKey(jsontempResultObject,"id"))
						speedbeanBean.id=jsontempResultObject.getString("id");
					if(hasKey(jsontempResultObject,"Auth_lineman_errorCode"))
						speedbeanBean.Auth_lineman_errorCode=jsontempResultObject.getString("Auth_lineman_errorCode");
					if(hasKey(jsontempResultObject,"Auth_lineman_configTestDesc"))
						speedbeanBean.Auth_lineman_configTestDesc=jsontempResultObject.getString("Auth_lineman_configTestDesc");

					callback.onResult(what, teststate, 0, speedbeanBean);
				}

			} catch (JSONException e) {
                callback.onResult(what, teststate, -1,"测速失败"+recv);
				e.printStackTrace();
			}
			break;
		case 14:
			callback.onResult(what, 0, 0, null);
			break;
		case 17: // 升级结果
		case 43: // 睡眠时间设置结果
		case 46:
			callback.onResult(what, dicAnaly_byte[8], 0, null);
			break;
		case 62:
			callback.onResult(what, dicAnaly_byte[8], dicAnaly_byte[9], null);
			break;

		default:
			callback.onResult(what, 0, 0, null);
			break;
		}
	}

	public boolean hasKey(JSONObject json,String key)
	{
		boolean rb=false;
		if(json.has(key)){
			rb=true;
		}
		else {
			LogUtil.logDebug(TAG,"未找到key="+key);
		}
		return rb;
	}
}
