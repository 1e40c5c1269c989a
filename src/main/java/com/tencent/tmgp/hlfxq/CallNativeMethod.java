/*
 * Declares a crash-notification hook that is implemented in native code.
 */
package com.tencent.tmgp.hlfxq;

public class CallNativeMethod {
	// 声明使用C++中的函数
	public static native boolean OnNotifyAppCrash(); // APP崩溃通知处理
}
