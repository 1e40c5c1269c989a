/*
 * Drives NetworkTypeTranlate through connectivity broadcasts and checks the network-type and
 * carrier pair it hands to the engine. The helper fakes the mobile and wifi entries of the
 * connectivity manager, sends the broadcast and runs the main looper so the registered receiver
 * handles it. It then returns the one call the shadow recorded. Launch.host must run first so the
 * receiver is registered.
 */
package com.tencent.qgame.apn;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tencent.tmgp.hlfxq.Launch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowNetworkTypeTranlate.class)
public class NetworkTypeTranlateTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);

	/**
	 * Only the chosen type is connected and the other is disconnected; both carry the same extra
	 * info, the APN name. A type of -1 matches neither, so nothing is connected. Returns null if
	 * the broadcast reached no engine callback.
	 */
	private String connect(int type, int subtype, String apn) {
		for (int t : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			NetworkInfo info = t == type
					? ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, t, subtype, true, State.CONNECTED)
					: ShadowNetworkInfo.newInstance(DetailedState.DISCONNECTED, t, 0, true, State.DISCONNECTED);
			shadowOf(info).setExtraInfo(apn);
			shadowOf(connectivity).setNetworkInfo(t, info);
		}
		// Clearing first makes the poll return only this broadcast's call.
		ShadowNetworkTypeTranlate.calls.clear();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowNetworkTypeTranlate.calls.poll();
	}

	@Test
	public void connectivityBroadcastGivesTypeAndCarrierToEngine() {
		Launch.host();
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID("home");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);

		// The pairs this test expects are: wifi gives 1 0, EDGE on cmnet 2 1, UMTS on 3gnet 3 2,
		// LTE on an unknown APN 5 0, and no connection 0 0.
		assertEquals("network 1 0", connect(ConnectivityManager.TYPE_WIFI, 0, "cmnet"));
		assertEquals(wifi.getSSID(), NetworkTypeTranlate.GetWifiSSID());
		assertEquals("network 2 1", connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "cmnet"));
		assertEquals("network 3 2", connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS, "3gnet"));
		// The getters return the pair from the last broadcast, here the UMTS one.
		assertEquals(3, NetworkTypeTranlate.getAPNType());
		assertEquals(2, NetworkTypeTranlate.getCarrierType());
		assertEquals("network 5 0", connect(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "unknown-apn"));
		assertEquals("network 0 0", connect(-1, 0, null));
	}
}
