/*
 * Checks Global.installApk for both a patch install and a full install. jbsdiff builds a bsdiff
 * patch from an old APK to a new one, and the old APK is registered as the installed package's
 * source. The install result is read from the Unity log and the next started activity. Both are
 * polled, because the install finishes off the test thread.
 */
package com.tencent.qgame.dir;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;

import com.tencent.qgame.apn.Global;
import com.tencent.tmgp.hlfxq.Launch;

import io.sigpipe.jbsdiff.Diff;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class InstallApkTest {
	private static final String PACKAGE = "com.example.game";
	private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

	/** Waits for the install thread's result. */
	private static <T> T await(Supplier<T> result) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			T value = result.get();
			if (value != null) {
				return value;
			}
			Thread.sleep(20);
		}
		return null;
	}

	/**
	 * Returns the first message logged under the Unity tag, then clears the log so the next call
	 * sees only newer messages.
	 */
	private static String unityMessage() throws InterruptedException {
		String message = await(() -> ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).findFirst().orElse(null));
		ShadowLog.clear();
		return message;
	}

	@Test
	public void patchAndFullInstallsStartThePackageInstaller() throws Exception {
		// External storage must be mounted, because the restored APK is expected under its
		// directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Launch.host();
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		byte[] oldApk = "old apk: version 1 of the game".getBytes();
		byte[] newApk = "new apk: version 2 of the game, with more".getBytes();
		File installed = new File(dir, "installed.apk");
		Files.write(installed.toPath(), oldApk);
		File diff = new File(dir, "update.diff");
		try (FileOutputStream out = new FileOutputStream(diff)) {
			Diff.diff(oldApk, newApk, out);
		}
		PackageInfo info = new PackageInfo();
		info.packageName = PACKAGE;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = PACKAGE;
		info.applicationInfo.sourceDir = installed.getPath();
		// The patch is applied to this package's sourceDir, so that file must hold the old APK.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);

		// In patch mode the APK is rebuilt into HappyGameInstalls/<package>, Unity is told true,
		// and the file is opened as a package archive.
		Global.installApk(diff.getPath(), PACKAGE, "patch");
		assertEquals("AndroidToUnity.OnInstallAPKNotify(true)", unityMessage());
		File restored = new File(Environment.getExternalStorageDirectory(), "HappyGameInstalls/" + PACKAGE);
		assertArrayEquals(newApk, Files.readAllBytes(restored.toPath()));
		Intent view = await(app::getNextStartedActivity);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(restored), view.getData());
		assertEquals("application/vnd.android.package-archive", view.getType());

		// In full mode the given file is opened as it is, with no patching.
		Global.installApk(installed.getPath(), PACKAGE, "full");
		assertEquals(Uri.fromFile(installed), await(app::getNextStartedActivity).getData());

		// A missing diff tells Unity false and starts nothing.
		Global.installApk(new File(dir, "missing.diff").getPath(), PACKAGE, "patch");
		assertEquals("AndroidToUnity.OnInstallAPKNotify(false)", unityMessage());
		assertNull(app.getNextStartedActivity());
	}
}
