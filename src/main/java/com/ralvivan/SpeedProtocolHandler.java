/*
 * Parses reply frames whose payload is JSON text and reports each one through the callback from
 * MessageDispatcher. dispatch first cuts out the payload between the 8-byte header and the 4-byte
 * checksum and tail, matching the OrderBuilder layout. It then switches on the command code as a
 * signed byte. Several codes report a status byte at index 8, and the version and speed-test
 * replies decode a {"param":{...}} object. Unlike SeedProtocolHandler, an unknown code still gets
 * a callback with zero arguments.
 */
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

	public SpeedProtocolHandler(ProtocolTypes.ResultCallback callback) {
		super(callback);
	}

	@Override
	public void dispatch(int what, int length, int arg2, Object obj) {
		byte[] frame = (byte[]) obj;
		// These defaults are reported when the version reply lacks regionNo, ver or mac.
		String regionNo = "999999";
		String ver = "Ver1.0";
		String mac = "";
		String recv = null;
		byte[] param_byte = null;
		// A 20-byte frame yields the 8 payload bytes at indexes 8..15. At 12 bytes or fewer,
		// param_byte stays null.
		if (length > 12) {
            param_byte = new byte[length - 8 - 4];
            System.arraycopy(frame, 8, param_byte, 0, length - 8 - 4);
        }
		switch ((byte) what) {
			case -90:
				int rev = frame[8];
				callback.onResult(what, rev, 0, null);
				break;
		case -88:
			callback.onResult(what, frame[8], 0, null);
			break;
		case -87: // 获取版本信息
			ProtocolTypes.DeviceInfo property = null;
			try {
				// The version reply is decoded as GB2312, while the speed reply below is decoded
				// as UTF-8.
				recv = new String(param_byte, "GB2312");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			int quyuhao = 0;
			try {
				JSONObject jsonObjectParam = new JSONObject(recv);
				if (!hasKey(jsonObjectParam,"param"))
				{
					// Without a param object, the case ends with no callback at all.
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
				// regionNo is parsed as a decimal int for the second callback argument. A JSON
				// error leaves it at 0, and the reply is still reported.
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
			ProtocolTypes.SpeedResult result = new ProtocolTypes.SpeedResult();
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
					// teststate stays -1 when the key is absent and is passed as the second
					// argument of every callback in this case.
					teststate= (Integer) jsonDetailsObject.get("teststate");
				}

				if (hasKey(jsonDetailsObject,"result")) {

					final String tempResult = jsonDetailsObject.getString("result");
					// An empty result string reports the still-empty SpeedResult together with the
					// current teststate.
					if (tempResult.equals("")){
                        callback.onResult(what, teststate, 0, result);
						break;
                     }
					// result holds a JSON object as a string, so it is parsed a second time.
					JSONObject jsontempResultObject = new JSONObject(tempResult);
					if (hasKey(jsontempResultObject,"avgSpeed")) {
						String value = jsontempResultObject.getString("avgSpeed");
						// A blank speed string is skipped and the field is left unchanged.
						if (!value.trim().equals("")) {
							result.downAvgSpeed = Double.parseDouble(value);
						}

					}
					if (hasKey(jsontempResultObject,"peakSpeed")) {
						String value = jsontempResultObject.getString("peakSpeed");
						if (!value.trim().equals("")) {
							result.downPeakSpeed = Double.parseDouble(value);
						}
					}
					if (hasKey(jsontempResultObject,"upAvgSpeed")) {
						String value = jsontempResultObject.getString("upAvgSpeed");
						if (!value.trim().equals("")) {
							result.upAvgSpeed = Double.parseDouble(value);
						}
					}
					if(hasKey(jsontempResultObject,"upPeakSpeed"))
					{
						String value=jsontempResultObject.getString("upPeakSpeed");
						if(!value.trim().equals(""))
						{
							result.upPeakSpeed=Double.parseDouble(value);
						}
					}
					if(hasKey(jsontempResultObject,"method"))
						result.currentSpeedTestMethod=jsontempResultObject.getInt("method");
					if(hasKey(jsontempResultObject,"currentSpeed"))
						result.currentSpeed=jsontempResultObject.getLong("currentSpeed");
					if(hasKey(jsontempResultObject,"isCompliance"))
						result.isCompliance=jsontempResultObject.getString("isCompliance");
					if(hasKey(jsontempResultObject,"id"))
						result.id=jsontempResultObject.getString("id");
					if(hasKey(jsontempResultObject,"Auth_lineman_errorCode"))
						result.Auth_lineman_errorCode=jsontempResultObject.getString("Auth_lineman_errorCode");
					if(hasKey(jsontempResultObject,"Auth_lineman_configTestDesc"))
						result.Auth_lineman_configTestDesc=jsontempResultObject.getString("Auth_lineman_configTestDesc");

					callback.onResult(what, teststate, 0, result);
				}

			} catch (JSONException e) {
                // A parse failure reports -1 as the third argument and passes a message with the
                // raw text in place of a SpeedResult.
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
			callback.onResult(what, frame[8], 0, null);
			break;
		case 62:
			// This code carries two status bytes, at indexes 8 and 9.
			callback.onResult(what, frame[8], frame[9], null);
			break;

		default:
			callback.onResult(what, 0, 0, null);
			break;
		}
	}

	/**
	 * Works like json.has, but it also logs any missing key at debug level.
	 */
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
