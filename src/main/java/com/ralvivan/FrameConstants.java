package com.ralvivan;

/** Addresses in the frames sent to a module: this handheld is the source, the module the target. */
public class FrameConstants {
	public static final byte SOURCE_ADDRESS = 0x01;
	public static final byte TARGET_ADDRESS = 0x02;
}
