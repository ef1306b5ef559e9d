/*
 * Builds outgoing command frames that carry a JSON text payload, where each public method supplies
 * one command code and an optional payload and buildFrame lays out the bytes. A frame is a 0xdd
 * start byte, the source and target addresses, two zero bytes, a two-byte big-endian total length,
 * the command code, the payload, a two-byte checksum over everything before it, and the 0xee 0xff
 * tail.
 */
package com.ralvivan;

/**
 * @说明 北向指令生成，DD为帧头
 */
public class OrderBuilder {

	/**
	 * 配置指令
	 */
	public static byte[] buildConfigOrder(String JsonString) {
		return buildFrame((byte) -90, JsonString);
	}
	/**
	 * 测速接口
	 * 进行测速
	 */
	public static byte[] buildSpeedTestOrder(String JsonString) {
		return buildFrame((byte) 12, JsonString);
	}

	/**
	 * 获取状态指令
	 */
	public static byte[] buildStateOrder() {
		return buildFrame((byte) -88, "");
	}

	/**
	 * 获取信息指令
	 */
	public static byte[] buildInfoOrder() {
		return buildFrame((byte) 30, "");
	}

	/**
	 * 系统时间下发指令
	 */
	public static byte[] buildTimeOrder(String currentTimeJson) {
		return buildFrame((byte) -63, currentTimeJson);
	}

	/**
	 * 获取MEID接口
	 */
	public static byte[] buildMeidOrder(String meidJson) {
		return buildFrame((byte) 46, meidJson);
	}
	/**
	 * 获取IMEI
	 */
	public static byte[] buildImeiOrder(String meidJson) {
		return buildFrame((byte) 14, meidJson);
	}

	/**
	 * 上传测速结果
	 */
	public static byte[] buildUploadOrder() {
		return buildFrame((byte) 0x2d, "");
	}

	/**
	 * 连接指令：盒子以 0xa9 回报区域、版本和 MAC
	 */
	public static byte[] buildHandConnectOrder() {
		// (byte) 0xa9 equals -87, which is the code that both protocol handlers parse as the
		// region, version and MAC reply.
		return buildFrame((byte) 0xa9, "");
	}

	/**
	 * 盒子升级指令，参数为盒子的 MAC
	 */
	public static byte[] buildUpgradeOrder(String macJson) {
		return buildFrame((byte) 0x11, macJson);
	}

	/**
	 * 睡眠时间指令（分钟）
	 */
	public static byte[] buildSleepTimeOrder(String sleepJson) {
		return buildFrame((byte) 0x2b, sleepJson);
	}

	private static byte[] buildFrame(byte orderCode, String JsonString) {
		// Backslashes are stripped and the text is trimmed before it is measured, so the length
		// below matches the bytes copied in.
		String sendString = JsonString.replaceAll("\\\\", "").trim();
		int orderlen = sendString.getBytes().length + 8;
		byte[] order_byte = new byte[orderlen];
		order_byte[0] = (byte) 0xdd;
		order_byte[1] = FrameConstants.SOURCE_ADDRESS;// 源地址
		order_byte[2] = FrameConstants.TARGET_ADDRESS;// 目标地址
		order_byte[3] = 0;
		order_byte[4] = 0;
		// The length field also counts the 2 checksum bytes and the 2 tail bytes. An empty payload
		// gives orderlen 8 and a length of 12, and the payload "{}" gives 10 and 14.
		int len = orderlen + 4;
		order_byte[5] = (byte) (len >> 8 & 0xff);// 帧长度
		order_byte[6] = (byte) (len & 0xff);
		order_byte[7] = orderCode;// 指令码
		if (!sendString.equals("")) {
			byte[] order_temp = sendString.trim().getBytes();
			System.arraycopy(order_temp, 0, order_byte, 8, order_temp.length);
		}
		// The checksum covers only the header and payload, so it is taken before the array with
		// the tail is built.
		byte[] check = ByteUtils.checksum(order_byte);// 添加校验
		final byte[] order_with_tail = new byte[order_byte.length + 4];
		System.arraycopy(order_byte, 0, order_with_tail, 0, order_byte.length);
		order_with_tail[orderlen] = check[0];
		order_with_tail[orderlen + 1] = check[1];
		order_with_tail[orderlen + 2] = (byte) 0xee;// 帧尾
		order_with_tail[orderlen + 3] = (byte) 0xff;
		return order_with_tail;
	}
}
