/*
 * Gives every test the same starting point: the game activity is built under Robolectric through
 * create, start and resume, and the tasks its startup posted to the main looper are run. Other
 * test classes call host from their setup.
 */
package com.tencent.tmgp.hlfxq;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric hosts the game as a phone would, and Logcat goes to standard output.
 * Run it with mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void start() {
		// Only the start test does this; other tests leave logs in ShadowLog for their assertions.
		ShadowLog.stream = System.out;
		host();
	}

	/** Creates, starts and resumes the game on a clock set to the wall clock, as on a phone. */
	public static ActivityController<FXQMainActivity> host() {
		// Set before the activity is built, so startup already reads wall-clock time.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ActivityController<FXQMainActivity> controller = Robolectric.buildActivity(FXQMainActivity.class).create().start().resume();
		// Runs the tasks startup posted to the main looper, so callers see their effects as soon
		// as host returns.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}
}
