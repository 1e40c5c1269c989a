// Stand-in for the push service's client: the first registration gives this device a token for the
// process, and a registration with a callback is answered on the main thread, as the service would.
package com.tencent.android.tpush;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import java.util.UUID;

public class XGPushManager {
	private static String token;

	public static void registerPush(Context context) {
		registerPush(context, null, null);
	}

	public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
		// The real client gets its token from the push server; this stub makes a random one.
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
		}
		Log.i("XGPush", "registered device " + token + (account == null ? "" : " with account " + account));
		if (callback != null) {
			new Handler(context.getMainLooper()).post(() -> callback.onSuccess(token, 0));
		}
	}
}
