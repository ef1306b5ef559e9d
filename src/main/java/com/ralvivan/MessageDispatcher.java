package com.ralvivan;

/**
 * Passes each frame to its callback as it came. The protocol handlers extend it and read the
 * frame's values first.
 */
public class MessageDispatcher implements CommandSender {
	protected ProtocolTypes.ResultCallback callback;

	public MessageDispatcher(ProtocolTypes.ResultCallback callback) {
		this.callback = callback;
	}

	@Override
	public void dispatch(int what, int arg1, int arg2, Object obj) {
		callback.onResult(what, arg1, arg2, obj);
	}
}
