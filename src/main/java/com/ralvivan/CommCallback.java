/*
 * Receives request outcomes that CommManager reports from its worker thread.
 */
package com.ralvivan;

// 通信结果的回调接口定义
public interface CommCallback {

	void onResult(int requestID, int resultCode, int parameters, Object result);
}
