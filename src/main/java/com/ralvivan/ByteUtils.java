package com.ralvivan;

/** Byte helpers for the module frames. */
public class ByteUtils {

	/** Four bytes, most significant first, as an int. */
	public static int bytesToInt(byte[] b) {
		return ((b[0] & 0xff) << 24) | ((b[1] & 0xff) << 16) | ((b[2] & 0xff) << 8) | (b[3] & 0xff);
	}

	/** The frame's check: the sum of its bytes (unsigned) modulo 65536, most significant byte first. */
	public static byte[] checksum(byte[] frame) {
		int sum = 0;
		for (byte b : frame) {
			sum += b & 0xff;
		}
		return new byte[] { (byte) (sum >> 8), (byte) sum };
	}

	/** A dotted quad of four numbers 0..255. */
	public static boolean isValidIp(String ip) {
		String[] parts = ip.split("\\.", -1);
		if (parts.length != 4) {
			return false;
		}
		for (String part : parts) {
			if (!part.matches("\\d{1,3}") || Integer.parseInt(part) > 255) {
				return false;
			}
		}
		return true;
	}

	public static byte[] ipToBytes(String ip) {
		String[] parts = ip.split("\\.");
		byte[] bytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			bytes[i] = (byte) Integer.parseInt(parts[i]);
		}
		return bytes;
	}
}
