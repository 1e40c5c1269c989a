/*
 * Hosts the game activity and checks what its launch installs and how it handles keys,
 * connectivity, push binding, crash reports and asset copying. Each test starts from a fresh
 * launch through Launch.host. The copied Apollo config is deleted first, so the launch must write
 * it again. Results are read from Robolectric's shadows: started services, toasts and the log,
 * matched by tag and regular expression.
 */
package com.tencent.tmgp.hlfxq;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.tencent.android.tpush.service.XGPushService;
import com.tencent.qgame.apn.Global;
import com.tsf4g.apollo.report.CrashNotifyHandler;
import com.tsf4g.apollo.report.ICrashListener;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FXQMainActivityTest {
	/**
	 * The game package's files directory, where asset folders are copied.
	 */
	private static final File FILES = new File("/data/data/com.tencent.tmgp.hlfxq/files");
	private ActivityController<FXQMainActivity> controller;
	private FXQMainActivity activity;

	@Before
	public void start() {
		// Deleted before launch, so the start test proves that the launch copies this file.
		new File(FILES, "TSDKConfig/apollo.cfg").delete();
		controller = Launch.host();
		activity = controller.get();
	}

	private static boolean logged(String tag, String text) {
		// A log matches only if the whole message matches the regular expression.
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.matches(text));
	}

	private static void broadcastConnectivity() {
		// Clearing first means only this broadcast's logs are searched.
		ShadowLog.clear();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void startInstallsPushConfigCrashListenerAndGlobal() {
		Application app = RuntimeEnvironment.getApplication();
		// The first service started at launch must be the push service.
		assertEquals(XGPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertTrue(new File(FILES, "TSDKConfig/apollo.cfg").isFile());
		assertTrue(CrashNotifyHandler.Instance().GetListener() instanceof ExtraMsgCallback);
		DisplayMetrics dm = app.getResources().getDisplayMetrics();
		assertEquals("com.tencent.tmgp.hlfxq", Global.GetPackageName());
		assertEquals(dm.widthPixels, Global.GetScreenWidth());
		assertEquals(dm.heightPixels, Global.GetScreenHeight());
	}

	@Test
	public void backShowsToastAndWaitsForSecondPressWithin2000ms() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back press is consumed and shows a toast, but the activity does not finish.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出游戏", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// After 2001 ms, just past the window, a press counts as a first press again: a second
		// toast is shown and the activity still does not finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());

		// Other keys are not consumed and show no toast.
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertEquals(2, ShadowToast.shownToastCount());
	}

	@Test
	public void connectivityListenerRunsBetweenResumeAndPause() {
		broadcastConnectivity();
		assertTrue(logged("FXQ", "onReceive, mNetworkStateIntentReceiver \\+\\+ end"));

		// After pause the receiver must no longer get broadcasts, so nothing starting with
		// onReceive is logged.
		controller.pause();
		broadcastConnectivity();
		assertFalse(logged("FXQ", "onReceive.*"));
		// A second pause in a row must not throw.
		controller.pause();
	}

	@Test
	public void pushAccountBindingLogsBothCallbacks() {
		// Both callbacks arrive through the main looper. The registration token is matched as 32
		// hex digits.
		activity.XinGeInit("player1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("TPush", "解绑成功"));
		assertTrue(logged("TPush", "注册成功，设备token为：[0-9a-f]{32}"));
	}

	@Implements(CallNativeMethod.class)
	public static class ShadowCallNativeMethod {
		/**
		 * Counts the engine's crash notices. OnNotifyAppCrash always returns true here.
		 */
		static int crashes;

		@Implementation
		protected static boolean OnNotifyAppCrash() {
			return ++crashes > 0;
		}
	}

	@Test
	@Config(shadows = ShadowCallNativeMethod.class)
	public void crashListenerGivesExtraMessageOnce() {
		// The extra message is handed out once. The first request returns it without notifying the
		// engine; the second returns an empty string and notifies the engine once.
		FXQMainActivity.SetCallbackExtraMsg("m");
		ICrashListener listener = CrashNotifyHandler.Instance().GetListener();
		assertEquals("m", listener.OnCrashExtMessageNotify());
		assertEquals(0, ShadowCallNativeMethod.crashes);
		assertEquals("", listener.OnCrashExtMessageNotify());
		assertEquals(1, ShadowCallNativeMethod.crashes);
		// The extra data is a single zero byte.
		assertArrayEquals(new byte[] {0}, listener.OnCrashExtDataNotify());
	}

	@Test
	public void copiesAssetsOverwritingTargets() throws Exception {
		File msdk = new File(FILES, "TSDKConfig/msdk.cfg");
		Files.write(msdk.toPath(), "old".getBytes());
		// An empty name copies the whole asset folder and overwrites files already there.
		activity.unZipAssetFiles("", "TSDKConfig");
		assertEquals("msdk test asset\n", new String(Files.readAllBytes(msdk.toPath())));
		assertTrue(new File(FILES, "TSDKConfig/apollo.cfg").isFile());

		msdk.delete();
		// A single name copies just that file.
		activity.unZipAssetFiles("msdk.cfg", "TSDKConfig");
		assertTrue(msdk.isFile());

		// An empty folder name copies the file to the root of the files directory.
		activity.unZipAssetFiles("root.txt", "");
		assertEquals("root test asset\n", new String(Files.readAllBytes(new File(FILES, "root.txt").toPath())));

		// A missing asset creates nothing and must not throw.
		activity.unZipAssetFiles("missing.cfg", "TSDKConfig");
		assertFalse(new File(FILES, "TSDKConfig/missing.cfg").exists());
	}
}
