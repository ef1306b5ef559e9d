package com.ralvivan;

/** Text for the result codes a module puts in its replies. */
public class ResponseCodes {
	public static String describe(byte code) {
		switch (code) {
		case 0x01:
			return "成功";
		case 0x11:
			return "用户名密码错误";
		case 0x12:
			return "网络不通";
		case 0x13:
			return "参数配置有误";
		default:
			return "未知错误";
		}
	}
}
