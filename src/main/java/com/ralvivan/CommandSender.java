package com.ralvivan;

/** Hands a received frame on to whoever reads it. */
public interface CommandSender {
	void dispatch(int what, int arg1, int arg2, Object obj);
}
