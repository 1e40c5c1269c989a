// Stand-in for the Apollo SDK's crash reporter: keeps the listener that a crash report asks.
package com.tsf4g.apollo.report;

public class CrashNotifyHandler {
	private static final CrashNotifyHandler instance = new CrashNotifyHandler();
	private ICrashListener listener;

	public static CrashNotifyHandler Instance() {
		return instance;
	}

	public void SetListener(ICrashListener crashListener) {
		listener = crashListener;
	}

	public ICrashListener GetListener() {
		return listener;
	}
}
