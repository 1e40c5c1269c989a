// Stand-in for the Apollo SDK's crash report listener: the crash reporter asks it for extra data.
package com.tsf4g.apollo.report;

public interface ICrashListener {
	String OnCrashExtMessageNotify();

	byte[] OnCrashExtDataNotify();
}
