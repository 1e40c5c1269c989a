/*
 * Checks under Robolectric the Java code that serves and calls back the native engine: device data
 * from Global, the route test in NetworkTypeTranlate, the repeating QGTimer and the pooled
 * Statistic reports. Shadows replace the engine callbacks and record each call into static lists
 * or queues, so a test reads what reached the engine. Results from other threads are awaited with
 * timed polls and sleeps. Posts to the main thread run only when a test idles the main looper.
 */
package com.tencent.qgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.tencent.qgame.apn.Global;
import com.tencent.qgame.apn.NetworkTypeTranlate;
import com.tencent.qgame.apn.ShadowNetworkTypeTranlate;
import com.tencent.qgame.timer.QGTimer;
import com.tencent.wns.access.Statistic;
import com.tencent.tmgp.hlfxq.Launch;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowNetworkTypeTranlate.class, EngineCallsTest.ShadowQGTimer.class})
public class EngineCallsTest {
	@Implements(QGTimer.class)
	public static class ShadowQGTimer {
		/**
		 * Static, and added to only on the main thread, so its contents also show where ticks were
		 * delivered; it lives across tests and is cleared only inside the timer test.
		 */
		static final List<Integer> ticks = new ArrayList<>();

		@Implementation
		protected static void onTimeoutEvent(int eventID) {
			// Ticks from any other thread are dropped, so the timer test fails unless QGTimer
			// delivers them on the main looper.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				ticks.add(eventID);
			}
		}
	}

	@Before
	public void start() {
		// Each test runs against a game activity that has been created, started and resumed.
		Launch.host();
	}

	@Test
	public void globalGivesVersionAndDeviceId() {
		assertEquals("1.0", Global.GetGameVersion());
		// With no device id set on the phone, the IMEI must be 16 digits.
		assertTrue(Global.GetDeviceIMEI().matches("\\d{16}"));
		long id = Long.parseLong(Global.GetDeviceIMEI());
		// A float keeps only 24 significant bits, so a number built through a float would survive
		// this round trip unchanged; the id must not.
		assertTrue("all 16 digits random", id != (long) (float) id);
		TelephonyManager phone = (TelephonyManager) Global.g().getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
		// Once the phone reports a device id, that id is returned as is, so the first value is not
		// kept.
		shadowOf(phone).setDeviceId("861234567890123");
		assertEquals("861234567890123", Global.GetDeviceIMEI());
	}

	@Test
	public void routeTestReportsWhetherHostPort80Answers() throws Exception {
		BlockingQueue<String> calls = ShadowNetworkTypeTranlate.calls;
		try (ServerSocket server = new ServerSocket(80, 1, InetAddress.getByName("127.0.0.1"))) {
			NetworkTypeTranlate.pingRoute("127.0.0.1");
			assertEquals("ping true", calls.poll(10, TimeUnit.SECONDS));
		}
		// The socket is closed by now, so the same host must report failure.
		NetworkTypeTranlate.pingRoute("127.0.0.1");
		assertEquals("ping false", calls.poll(10, TimeUnit.SECONDS));

		NetworkTypeTranlate.pingRoute(null);
		// The route test runs on the looper of NetworkTypeTranlate's private static mHandler.
		// Pausing that looper keeps the next ping queued, so cancelRoute can drop it before it
		// runs.
		Looper routeTest = ReflectionHelpers.<Handler>getStaticField(NetworkTypeTranlate.class, "mHandler").getLooper();
		shadowOf(routeTest).pause();
		NetworkTypeTranlate.pingRoute("127.0.0.1");
		NetworkTypeTranlate.cancelRoute();
		shadowOf(routeTest).unPause();
		// Neither the null host nor the cancelled ping may report within 1 s.
		assertNull(calls.poll(1, TimeUnit.SECONDS));
	}

	@Test
	public void timerTicksReachEngineOnMainThreadUntilKilled() throws Exception {
		// The test expects this call to return the id 2.
		int id = QGTimer.setTimer(100);
		assertEquals(2, id);
		// 500 ms allows about five 100 ms ticks, but they run only when the main looper is idled.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowQGTimer.ticks.size() >= 2);
		// Every tick carries this timer's own id.
		assertEquals(Collections.singleton(id), new HashSet<>(ShadowQGTimer.ticks));

		QGTimer.killTimer(id);
		// Killing an id that was never set must not throw.
		QGTimer.killTimer(99);
		// Runs ticks posted before the kill, then clears them, so only later ticks count.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowQGTimer.ticks.clear();
		// 250 ms is two and a half periods, enough for ticks to appear if the timer still ran.
		Thread.sleep(250);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), ShadowQGTimer.ticks);

		// Running a TimeoutEvent directly on the test's main thread hands its id to the engine.
		new QGTimer.TimeoutEvent(7).run();
		assertEquals(Arrays.asList(7), ShadowQGTimer.ticks);
	}

	@Test
	public void statisticFormatsReportsAndRecyclesThemCleared() {
		Statistic report = Statistic.obtain();
		report.setValue(Statistic.APN, "wifi");
		report.setValue(Statistic.Timestamp, "1 2");
		report.setValue(Statistic.Detail, "a&b");
		report.setValue(Statistic.RunMode, "last");
		// RunMode is left out of the single-report form. A space becomes + and & becomes %26, as
		// in form URL encoding.
		assertEquals("apn=wifi&stime=1+2&detail=a%26b", Statistic.format(report));

		Statistic other = Statistic.obtain();
		other.setValue(Statistic.AppId, "7");
		// The batch form names the columns once under key. It then writes report number_column
		// number, so 1_2 is report 1's stime and 2_3 is report 2's appid. A field a report lacks
		// is empty, and count gives the number of reports.
		assertEquals("key=apn,stime,appid,detail,runmode&1_1=wifi&2_1=&1_2=1+2&2_2=&1_3=&2_3=7"
				+ "&1_4=a%26b&2_4=&1_5=last&2_5=&count=2", Statistic.format(Arrays.asList(report, other)));
		// An empty list gives null, not an empty string.
		assertNull(Statistic.format(new ArrayList<Statistic>()));

		Set<Statistic> recycled = new HashSet<>(Arrays.asList(report, other));
		// The two reports plus 99 fresh ones make 101 distinct objects to recycle.
		for (int i = recycled.size(); i < 101; i++) {
			recycled.add(Statistic.obtain());
		}
		for (Statistic r : recycled) {
			r.recycle();
		}
		// The first 100 obtains come from the recycled set with values cleared to an empty string.
		// The 101st is a new object, so the pool keeps at most 100.
		for (int i = 0; i < 100; i++) {
			Statistic r = Statistic.obtain();
			assertTrue(recycled.contains(r));
			assertEquals("", r.getValue(Statistic.APN));
		}
		assertFalse(recycled.contains(Statistic.obtain()));
	}
}
