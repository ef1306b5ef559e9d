package com.ralvivan;

import android.util.Log;

/**
 * @说明 协议结果分发器
 * @说明 根据指令码解析相关信息，然后调用传入的回调
 */
public class SeedProtocolHandler extends MessageDispatcher {
	public static final String TAG = "ProtocolSeedTest";

	public SeedProtocolHandler(ProtocolTypes.ResultCallback mcallback) {
		super(mcallback);
	}

	@Override
	public void dispatch(int what, int zhizi1, int zhizi2, Object obj) {
		byte[] bs = new byte[zhizi1];
		byte[] dicAnaly_byte = (byte[]) obj;
		dicAnaly_byte = (byte[]) obj;
		switch ((byte) what) {
		case -88:
			if (dicAnaly_byte.length >= 8) {
				int rev = dicAnaly_byte[5];
				callback.onResult(what, rev, 0, null);
			}
			break;
		case -87: // 获取版本号
			if (dicAnaly_byte.length >= 19) {
				byte[] b_quyu = new byte[4];
				b_quyu[0] = dicAnaly_byte[6];
				b_quyu[1] = dicAnaly_byte[7];
				b_quyu[2] = dicAnaly_byte[8];
				b_quyu[3] = dicAnaly_byte[9];
				int quyuNo = ByteUtils.bytesToInt(b_quyu);
				byte[] b_version = new byte[4];
				b_version[0] = 0;
				b_version[1] = 0;
				b_version[2] = dicAnaly_byte[10];
				b_version[3] = dicAnaly_byte[11];
                String mac = (dicAnaly_byte[12] & 0xff)+""+"-"+(dicAnaly_byte[13] & 0xff)+""+"-"+(dicAnaly_byte[14] & 0xff)+""+"-"+(dicAnaly_byte[15] & 0xff)+""+"-"+(dicAnaly_byte[16] & 0xff)+""+"-"+(dicAnaly_byte[17] & 0xff)+"";
				float version = (float) (ByteUtils.bytesToInt(b_version) / 10.0);
				Log.e(TAG, "当前版本号：ver" + version + "区域号：" + quyuNo + ";");
				ProtocolTypes.DeviceInfo property = new ProtocolTypes.DeviceInfo(version + "", quyuNo + "", mac);
				callback.onResult(what, quyuNo, 0, property);
			}
			break;
		case -63:
			if (dicAnaly_byte.length >= 7) {
				callback.onResult(what, 0, 0, null);
			}
			break;
		case -61:
			if (dicAnaly_byte.length >= 8) {
				callback.onResult(what, dicAnaly_byte[5], 0, null);
			}
			break;
		case 11: // 复位指令
			if (dicAnaly_byte.length >= 8) {
				int rev = dicAnaly_byte[5];
				callback.onResult(what, rev, 0, null);
			}
			break;
		case 12:
			if (dicAnaly_byte.length >= 40) {
				byte[] m1_D = new byte[4];
				m1_D[0] = dicAnaly_byte[6];
				m1_D[1] = dicAnaly_byte[7];
				m1_D[2] = dicAnaly_byte[8];
				m1_D[3] = dicAnaly_byte[9];
				int currentspeet_D = ByteUtils.bytesToInt(m1_D);
				byte[] m2_D = new byte[4];
				m2_D[0] = dicAnaly_byte[10];
				m2_D[1] = dicAnaly_byte[11];
				m2_D[2] = dicAnaly_byte[12];
				m2_D[3] = dicAnaly_byte[13];
				int avgspeet_D = ByteUtils.bytesToInt(m2_D);
				byte[] m3_D = new byte[4];
				m3_D[0] = dicAnaly_byte[14];
				m3_D[1] = dicAnaly_byte[15];
				m3_D[2] = dicAnaly_byte[16];
				m3_D[3] = dicAnaly_byte[17];
				int maxspeet_D = ByteUtils.bytesToInt(m3_D);
				byte[] m4_D = new byte[4];
				m4_D[0] = dicAnaly_byte[18];
				m4_D[1] = dicAnaly_byte[19];
				m4_D[2] = dicAnaly_byte[20];
				m4_D[3] = dicAnaly_byte[21];
				int minspeed_D = ByteUtils.bytesToInt(m4_D);
				byte[] m5_D = new byte[4];
				m5_D[0] = dicAnaly_byte[22];
				m5_D[1] = dicAnaly_byte[23];
				m5_D[2] = dicAnaly_byte[24];
				m5_D[3] = dicAnaly_byte[25];
				int band_D = ByteUtils.bytesToInt(m5_D);
				byte[] m6_D = new byte[4];
				m6_D[0] = dicAnaly_byte[26];
				m6_D[1] = dicAnaly_byte[27];
				m6_D[2] = dicAnaly_byte[28];
				m6_D[3] = dicAnaly_byte[29];
				int assSpeed_D = ByteUtils.bytesToInt(m6_D);
				byte[] m44 = new byte[4];
				m44[0] = dicAnaly_byte[30];
				m44[1] = dicAnaly_byte[31];
				m44[2] = dicAnaly_byte[32];
				m44[3] = dicAnaly_byte[33];
				int cpurate4 = ByteUtils.bytesToInt(m44);

				byte[] m55 = new byte[4];
				m55[0] = dicAnaly_byte[34];
				m55[1] = dicAnaly_byte[35];
				m55[2] = dicAnaly_byte[36];
				m55[3] = dicAnaly_byte[37];
				int memoryrate4 = ByteUtils.bytesToInt(m55);
				int b1Length = Math.min(dicAnaly_byte[38] & 0xff, dicAnaly_byte.length - 39);
				byte[] b1 = new byte[b1Length];
				System.arraycopy(dicAnaly_byte, 39, b1, 0, b1.length);
				ProtocolTypes.SpeedResult speetbeanBean = new ProtocolTypes.SpeedResult(currentspeet_D, maxspeet_D,
						avgspeet_D, minspeed_D, assSpeed_D,
						band_D, b1);
				speetbeanBean.memoryRate = memoryrate4;
				speetbeanBean.cpuRate = cpurate4;
				callback.onResult(what, dicAnaly_byte[5], 0, speetbeanBean);
				Log.e(TAG, "当前速度" + currentspeet_D + "平均速度" + avgspeet_D + ";最大速度" + maxspeet_D+"cpu"+cpurate4+"%");
			}
			break;
		default:
            break;
		}
	}
}
