/*
 * Crash listener that supplies the extra text for a crash report. SetExtraMsg stores the string,
 * and OnCrashExtMessageNotify returns it once and then clears it. When nothing is stored, it calls
 * the native crash hook first.
 */
package com.tencent.tmgp.hlfxq;

import android.util.Log;

import com.tsf4g.apollo.report.ICrashListener;

public class ExtraMsgCallback implements ICrashListener {

	private String _extraMsg = "";
	public void SetExtraMsg(String extraMsg) {
		// extraMsg must not be null, because its length is logged.
		Log.i("HLMJ", "_extraMsg is set, length:" + extraMsg.length());
		_extraMsg = extraMsg;
	}
	public String OnCrashExtMessageNotify() {
		if (_extraMsg.length() == 0) {
			Log.i("HLMJ", "OnCrashExtMessageNotify _extraMsg.length is 0, CallNativeMethod.OnNotifyAppCrash is called:");
			try {
				CallNativeMethod.OnNotifyAppCrash();
			} catch (Exception e) {}
		}

		Log.i("HLMJ", "OnCrashExtMessageNotify is called, we get _extraMsg length: " + _extraMsg.length());
		// 返回要发送的Jave层自定义数据
		String tempStr = _extraMsg;
		_extraMsg = "";
    	return tempStr;
	}

	public byte[] OnCrashExtDataNotify() {
		return new byte[]{0x00};
	}

}
