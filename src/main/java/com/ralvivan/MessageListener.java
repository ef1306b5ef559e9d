package com.ralvivan;

/** Receives each frame a transport read: what is its order code, arg1 its length, obj its bytes. */
public interface MessageListener {
	void onMessage(int what, int arg1, int arg2, Object obj);
}
