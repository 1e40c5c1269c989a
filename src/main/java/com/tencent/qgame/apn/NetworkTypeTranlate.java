/*
 * Tracks the kind of the active network and the mobile carrier, reports every change to native
 * code, and runs TCP reachability checks off the UI thread. A connectivity broadcast drives
 * updateNetworkInfo, which fills the shared static networkType and carrierType from the first live
 * network. onNetworkInfoChange then passes them on, and the Wi-Fi info behind GetWifiSSID is
 * refreshed. pingRoute queues a connection attempt on a private HandlerThread, whose outcome goes
 * to onPingResult unless cancelRoute has cleared mAllowRouteTest.
 */
package com.tencent.qgame.apn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.telephony.TelephonyManager;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class NetworkTypeTranlate extends BroadcastReceiver implements
		NetworkConstant {
	private static Map<String, Integer> mCarrierMap;
	// APN name -> carrier id (1 = China Mobile, 2 = China Unicom, 3 = China Telecom)
	static {
		mCarrierMap = new HashMap<String, Integer>();
		mCarrierMap.put("unknown", 0);
		mCarrierMap.put("cmnet", 1);
		mCarrierMap.put("cmwap", 1);
		mCarrierMap.put("cmcc", 1);
		mCarrierMap.put("cmct", 1);
		mCarrierMap.put("3gnet", 2);
		mCarrierMap.put("3gwap", 2);
		mCarrierMap.put("uninet", 2);
		mCarrierMap.put("uniwap", 2);
		mCarrierMap.put("unicom", 2);
		mCarrierMap.put("ctwap", 3);
		mCarrierMap.put("ctnet", 3);
		mCarrierMap.put("wifi", 0);
	}

	/**
	 * Stays 5 until the first broadcast; updateNetworkInfo sets 0 when no network is connected or
	 * connecting.
	 */
	private static int networkType = 5;
	private static int carrierType = 0;
	private static WifiManager sWifiManager = null;
	private static WifiInfo sWifiInfo = null;

	private static HandlerThread mNotUIthread = new HandlerThread("RouteTest");
	private static Handler mHandler = null;
	/**
	 * Created during class initialization, so the first use of this class must come after
	 * Global.init has stored the application context. Otherwise registration throws, the exception
	 * is caught, and no broadcasts arrive, though the route-test thread still starts.
	 */
	private static NetworkTypeTranlate instance = new NetworkTypeTranlate();
	private static AtomicBoolean mAllowRouteTest = new AtomicBoolean(true);

	private NetworkTypeTranlate() {
		IntentFilter filter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		try {
			Global.g().getAppContext().registerReceiver(this, filter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mNotUIthread.start();
		// The handler is bound to the background looper, so each posted RouteTestTask runs there
		// one at a time, never on the caller's thread.
		mHandler = new Handler(mNotUIthread.getLooper());
	}

	public static NetworkTypeTranlate g() {
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().compareTo(
				ConnectivityManager.CONNECTIVITY_ACTION) == 0) {
			// Native code is told of the new values before the Wi-Fi info is refreshed, so
			// GetWifiSSID returns the previous value until the two lines below finish.
			updateNetworkInfo(Global.g().getAppContext());
			onNetworkInfoChange(networkType, carrierType);
			sWifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			sWifiInfo = sWifiManager.getConnectionInfo();
		}
	}

	/**
	 * The first entry from getAllNetworkInfo that is connected or connecting decides both values,
	 * and the method returns true. If there is none, both values are set to 0 and false is
	 * returned. If the connectivity service is null, nothing changes and true is returned.
	 */
	private static boolean updateNetworkInfo(Context context) {
		boolean result = true;
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info[] = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].isConnectedOrConnecting()) {
						getNetworkType(info[i]);
						getCarrierValue(info[i]);
						return result;
					}
				}
			}
			NetworkTypeTranlate.networkType = 0;
			carrierType = 0;
			result = false;
		}
		return result;
	}

	// 1 = wifi, 2 = 2G, 3 = 3G, 5 = unknown
	private static int getNetworkType(NetworkInfo networkInfo) {
		switch (networkInfo.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			networkType = 1;
			return networkType;

		case ConnectivityManager.TYPE_MOBILE:
		case 50:
			// Mobile subtypes not listed here, such as LTE, give 5, the same as unrecognised
			// network types.
			switch (networkInfo.getSubtype()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
			case TelephonyManager.NETWORK_TYPE_1xRTT:
			case TelephonyManager.NETWORK_TYPE_IDEN:
				networkType = 2;
				return networkType;

			case TelephonyManager.NETWORK_TYPE_UMTS:
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
			case TelephonyManager.NETWORK_TYPE_HSPA:
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				networkType = 3;
				return networkType;

			default:
				networkType = 5;
				return networkType;
			}

		default:
			break;
		}
		networkType = 5;
		return networkType;
	}

	private static void getCarrierValue(NetworkInfo ifo) {
		if (ifo == null) {
			carrierType = 0;
			return;
		}
		if (ConnectivityManager.TYPE_WIFI == ifo.getType()) {
			carrierType = 0;
			return;
		}
		// The lookup matches the extra info string exactly and is case-sensitive: "cmnet" gives 1,
		// while a missing or unmapped string such as "CMNET" gives 0.
		carrierType = (ifo.getExtraInfo() != null && mCarrierMap.get(ifo
				.getExtraInfo()) != null) ? mCarrierMap.get(ifo.getExtraInfo())
				: 0;
	}

	public static int getAPNType() {
		return networkType;
	}

	public static int getCarrierType() {
		return carrierType;
	}

	public static native void pingTest();

	public static native void cancelPingTest();

	public static void pingRoute(String host) {
		if (host != null) {
			// The flag is set again before posting, so a task still running from before a
			// cancelRoute may also report its result.
			mAllowRouteTest.set(true);
			mHandler.post(new RouteTestTask(host));
		}
	}

	private static class RouteTestTask implements Runnable {
		private String host;

		RouteTestTask(String host) {
			this.host = host;
		}

		@Override
		public void run() {
			try {
				InetSocketAddress sa = new InetSocketAddress(host, 80);
				Socket s = new Socket();
				// Connects to port 80 with a 30 second timeout. A resolve failure, a refusal or a
				// timeout lands in the catch, which reports false.
				s.connect(sa, 30000);
				// Results are reported only while mAllowRouteTest is still true, so a cancel
				// during the connect suppresses the callback.
				if (mAllowRouteTest.get()) {
					onPingResult(s.isConnected());
				}
				s.close();
			} catch (Exception e) {
				if (mAllowRouteTest.get()) {
					onPingResult(false);
				}
			}
		}
	}

	public static void cancelRoute() {
		mAllowRouteTest.set(false);
		// Clearing the flag silences a task that is already running, and removing callbacks drops
		// tasks that are still queued.
		mHandler.removeCallbacksAndMessages(null);
	}

	public static String GetWifiSSID(){
		// Returns the literal "NULL" until the first connectivity broadcast has filled sWifiInfo.
		if(sWifiInfo == null){
			return "NULL";
		}else{
			return sWifiInfo.getSSID();
		}
	}
	
	private static native void onPingResult(boolean result);

	private static native void onNetworkInfoChange(int apnType, int carrierType);

}
