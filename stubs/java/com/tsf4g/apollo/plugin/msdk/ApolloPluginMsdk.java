// Stand-in for the Apollo SDK's MSDK plugin: Install() only logs, as no MSDK is here.
package com.tsf4g.apollo.plugin.msdk;

import android.util.Log;

public class ApolloPluginMsdk {
	public static final ApolloPluginMsdk Instance = new ApolloPluginMsdk();

	public void Install() {
		Log.i("Apollo", "ApolloPluginMsdk installed");
	}
}
