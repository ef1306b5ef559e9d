/*
 * Parses binary reply frames whose fields sit at fixed offsets and reports each one through the
 * callback held by MessageDispatcher. dispatch switches on the command code narrowed to a signed
 * byte. It checks that the frame is long enough for that code's fields, reads them and calls
 * callback.onResult. Frames that are too short and unknown codes produce no callback.
 */
package com.ralvivan;

import android.util.Log;

/**
 * @说明 协议结果分发器
 * @说明 根据指令码解析相关信息，然后调用传入的回调
 */
public class SeedProtocolHandler extends MessageDispatcher {
	public static final String TAG = "ProtocolSeedTest";

	public SeedProtocolHandler(ProtocolTypes.ResultCallback callback) {
		super(callback);
	}

	@Override
	public void dispatch(int what, int length, int arg2, Object obj) {
		byte[] frame = (byte[]) obj;
		// Narrowing to byte lets codes above 0x7f match the negative labels, for example 0xa8 as
		// -88 and 0xa9 as -87.
		switch ((byte) what) {
		case -88:
			if (frame.length >= 8) {
				int rev = frame[5];
				callback.onResult(what, rev, 0, null);
			}
			break;
		case -87: // 获取版本号
			if (frame.length >= 19) {
				byte[] b_quyu = new byte[4];
				b_quyu[0] = frame[6];
				b_quyu[1] = frame[7];
				b_quyu[2] = frame[8];
				b_quyu[3] = frame[9];
				int quyuNo = ByteUtils.bytesToInt(b_quyu);
				byte[] b_version = new byte[4];
				// The two version bytes go in the low half of a zeroed 4-byte array, so bytesToInt
				// reads only those two bytes.
				b_version[0] = 0;
				b_version[1] = 0;
				b_version[2] = frame[10];
				b_version[3] = frame[11];
                // Each MAC byte is masked to 0..255, written in decimal and joined with '-', so
                // 0xab becomes "171".
                String mac = (frame[12] & 0xff)+""+"-"+(frame[13] & 0xff)+""+"-"+(frame[14] & 0xff)+""+"-"+(frame[15] & 0xff)+""+"-"+(frame[16] & 0xff)+""+"-"+(frame[17] & 0xff)+"";
				// The version is the raw value divided by ten, so a raw 11 is reported as 1.1.
				float version = (float) (ByteUtils.bytesToInt(b_version) / 10.0);
				Log.e(TAG, "当前版本号：ver" + version + "区域号：" + quyuNo + ";");
				ProtocolTypes.DeviceInfo property = new ProtocolTypes.DeviceInfo(version + "", quyuNo + "", mac);
				callback.onResult(what, quyuNo, 0, property);
			}
			break;
		case -63:
			if (frame.length >= 7) {
				callback.onResult(what, 0, 0, null);
			}
			break;
		case -61:
			if (frame.length >= 8) {
				callback.onResult(what, frame[5], 0, null);
			}
			break;
		case 11: // 复位指令
			if (frame.length >= 8) {
				int rev = frame[5];
				callback.onResult(what, rev, 0, null);
			}
			break;
		case 12:
			if (frame.length >= 40) {
				byte[] b_current = new byte[4];
				b_current[0] = frame[6];
				b_current[1] = frame[7];
				b_current[2] = frame[8];
				b_current[3] = frame[9];
				int currentSpeed = ByteUtils.bytesToInt(b_current);
				byte[] b_avg = new byte[4];
				b_avg[0] = frame[10];
				b_avg[1] = frame[11];
				b_avg[2] = frame[12];
				b_avg[3] = frame[13];
				int avgSpeed = ByteUtils.bytesToInt(b_avg);
				byte[] b_max = new byte[4];
				b_max[0] = frame[14];
				b_max[1] = frame[15];
				b_max[2] = frame[16];
				b_max[3] = frame[17];
				int maxSpeed = ByteUtils.bytesToInt(b_max);
				byte[] b_min = new byte[4];
				b_min[0] = frame[18];
				b_min[1] = frame[19];
				b_min[2] = frame[20];
				b_min[3] = frame[21];
				int minSpeed = ByteUtils.bytesToInt(b_min);
				byte[] b_band = new byte[4];
				b_band[0] = frame[22];
				b_band[1] = frame[23];
				b_band[2] = frame[24];
				b_band[3] = frame[25];
				int bandWidth = ByteUtils.bytesToInt(b_band);
				byte[] b_assess = new byte[4];
				b_assess[0] = frame[26];
				b_assess[1] = frame[27];
				b_assess[2] = frame[28];
				b_assess[3] = frame[29];
				int assessSpeed = ByteUtils.bytesToInt(b_assess);
				byte[] b_cpu = new byte[4];
				b_cpu[0] = frame[30];
				b_cpu[1] = frame[31];
				b_cpu[2] = frame[32];
				b_cpu[3] = frame[33];
				int cpuRate = ByteUtils.bytesToInt(b_cpu);

				byte[] b_memory = new byte[4];
				b_memory[0] = frame[34];
				b_memory[1] = frame[35];
				b_memory[2] = frame[36];
				b_memory[3] = frame[37];
				int memoryRate = ByteUtils.bytesToInt(b_memory);
				// Byte 38 gives the length of the trailing data, capped by what the frame actually
				// holds. A 45-byte frame that claims 10 yields the 6 bytes from index 39.
				int otherLength = Math.min(frame[38] & 0xff, frame.length - 39);
				byte[] b_other = new byte[otherLength];
				System.arraycopy(frame, 39, b_other, 0, b_other.length);
				// The constructor takes the maximum before the average, while the frame stores the
				// average at 10..13 before the maximum at 14..17.
				ProtocolTypes.SpeedResult result = new ProtocolTypes.SpeedResult(currentSpeed, maxSpeed,
						avgSpeed, minSpeed, assessSpeed,
						bandWidth, b_other);
				result.memoryRate = memoryRate;
				result.cpuRate = cpuRate;
				// The status byte at index 5 is passed as the second argument.
				callback.onResult(what, frame[5], 0, result);
				Log.e(TAG, "当前速度" + currentSpeed + "平均速度" + avgSpeed + ";最大速度" + maxSpeed+"cpu"+cpuRate+"%");
			}
			break;
		default:
            break;
		}
	}
}
