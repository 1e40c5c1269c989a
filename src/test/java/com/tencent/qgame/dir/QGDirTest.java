/*
 * Checks that QGDir gives the engine the storage paths and the SD card state at launch, and
 * follows card mount and unmount broadcasts afterwards. A shadow records each native setter call
 * as text, in order. The helper sets the storage state, clears the record, broadcasts the media
 * intent for the card and idles the main looper so the receiver runs.
 */
package com.tencent.qgame.dir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.tencent.tmgp.hlfxq.Launch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBroadcastReceiver;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = QGDirTest.ShadowQGDir.class)
public class QGDirTest {
	@Implements(QGDir.class)
	public static class ShadowQGDir extends ShadowBroadcastReceiver {
		/**
		 * Static and cleared only by media, so it holds the launch calls until the first
		 * broadcast.
		 */
		static final List<String> calls = new ArrayList<>();

		@Implementation
		protected static void setWritablePath(String path) {
			calls.add("writable " + path);
		}

		@Implementation
		protected static void notifySDState(boolean isInstalled) {
			calls.add("sd " + isInstalled);
		}

		@Implementation
		protected static void setCachePath(String path) {
			calls.add("cache " + path);
		}

		@Implementation
		protected static void setSDPath(String path) {
			calls.add("sdPath " + path);
		}

		@Implementation
		protected static void setAppPath(String path) {
			calls.add("app " + path);
		}
	}

	private static void media(String action, String state) {
		ShadowEnvironment.setExternalStorageState(state);
		ShadowQGDir.calls.clear();
		Uri card = Uri.fromFile(Environment.getExternalStorageDirectory());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, card));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void storagePathsAndCardStateReachEngine() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Launch.host();
		Context app = RuntimeEnvironment.getApplication();
		// The setters get paths ending in a slash, while the getters return them without it.
		String sd = Environment.getExternalStorageDirectory() + "/HappyGame";
		String files = app.getFilesDir().getAbsolutePath();
		// At launch the SD path and state come first, then the cache, writable and app paths. The
		// writable and app setters both get the files directory.
		assertEquals(Arrays.asList("sdPath " + sd + "/", "sd true", "cache " + app.getCacheDir().getAbsolutePath() + "/",
				"writable " + files + "/", "app " + files + "/"), ShadowQGDir.calls);
		assertEquals(sd, QGDir.getWritablePath());
		// getCachePath is expected to give the files directory, and getAppPath its parent.
		assertEquals(files, QGDir.getCachePath());
		assertEquals(app.getFilesDir().getParent(), QGDir.getAppPath());

		// Unmounting sends only the state and clears the writable path.
		media(Intent.ACTION_MEDIA_UNMOUNTED, Environment.MEDIA_UNMOUNTED);
		assertEquals(Arrays.asList("sd false"), ShadowQGDir.calls);
		assertNull(QGDir.getWritablePath());

		// Remounting resends the SD path and state but none of the other paths.
		media(Intent.ACTION_MEDIA_MOUNTED, Environment.MEDIA_MOUNTED);
		assertEquals(Arrays.asList("sdPath " + sd + "/", "sd true"), ShadowQGDir.calls);
	}
}
