// Stand-in for the Apollo SDK's engine activity: a plain Activity that keeps the app info it is given.
package com.tsf4g.apollo;

import android.app.Activity;

import com.tsf4g.apollo.plugin.msdk.ApolloPlatformInfo;

public class ApolloPlayerActivity extends Activity {
	protected ApolloPlatformInfo appInfo;

	public void setAppInfo(ApolloPlatformInfo info) {
		appInfo = info;
	}
}
