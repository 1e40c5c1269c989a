// Stand-in for the engine's native restoreApk: a Robolectric shadow that applies the diff to the old
// APK as a bsdiff patch and writes the new APK.
package com.tencent.qgame.dir;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(InstallApk.class)
public class ShadowInstallApk {
	@Implementation
	public static boolean restoreApk(String oldApkPath, String newApkPath, String diffApkPath) {
		try (OutputStream out = new FileOutputStream(newApkPath)) {
			Patch.patch(Files.readAllBytes(Paths.get(oldApkPath)), Files.readAllBytes(Paths.get(diffApkPath)), out);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
