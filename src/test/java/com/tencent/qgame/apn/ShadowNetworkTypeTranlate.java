/*
 * Replaces NetworkTypeTranlate's two engine callbacks with ones that write a line of text to a
 * shared queue. Tests clear the queue, trigger a network change or a ping, and then poll for the
 * line.
 */
package com.tencent.qgame.apn;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;

/** Records the network calls that reach the engine, from whichever thread makes them. */
@Implements(NetworkTypeTranlate.class)
public class ShadowNetworkTypeTranlate extends ShadowBroadcastReceiver {
	/**
	 * A blocking queue lets a test wait with a timeout. It is static, so it keeps entries across
	 * tests until cleared.
	 */
	public static final BlockingQueue<String> calls = new LinkedBlockingQueue<>();

	@Implementation
	protected static void onPingResult(boolean result) {
		calls.add("ping " + result);
	}

	@Implementation
	protected static void onNetworkInfoChange(int apnType, int carrierType) {
		calls.add("network " + apnType + " " + carrierType);
	}
}
