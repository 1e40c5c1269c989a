/*
 * Holds process-wide state taken once from the hosting Activity and exposes it through static
 * getters for screen size, package name, version and device id, and for APK installation. init
 * must run first. It stores the Activity, its Application, PackageManager, screen metrics and
 * TelephonyManager, then starts the timer, the network monitor and the directory monitor, whose
 * setup reads the application context stored here. Calls made before init see nulls or zeros.
 */
package com.tencent.qgame.apn;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.tencent.qgame.dir.InstallApk;
import com.tencent.qgame.dir.QGDir;
import com.tencent.qgame.timer.QGTimer;

import java.text.DecimalFormat;
import java.util.Random;

public class Global {
	private static Activity 		mActivity = null;
	private static Application 		mApplication = null;
	private static PackageManager 	mPackageManager = null;
	private static Global instance = new Global();
	private Context mApplicationContext = null;
	private boolean mInit = false;
	private static TelephonyManager sTelephonyMgr = null;
	private static int windowWidth = 0;
	private static int windowHeight = 0;

	private Global() {
	}

	public static Global g() {
		return instance;
	}

	/**
	 * Takes effect only once: a null context or a repeat call returns at once. mInit is set before
	 * any work, so a call that throws partway is not retried. The context must be an Activity,
	 * since it is cast to one.
	 */
	public void init(Context context, GLSurfaceView glView) {
		if (context == null || mInit) {
			return;
		}

		mInit = true;
		mApplicationContext = context.getApplicationContext();
		mActivity = (Activity) context;
		mApplication = mActivity.getApplication();
		mPackageManager = mActivity.getPackageManager();
		DisplayMetrics dm = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		windowWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
		sTelephonyMgr = (TelephonyManager) mActivity
				.getSystemService(Context.TELEPHONY_SERVICE);

		// These run after mApplicationContext is set because NetworkTypeTranlate and QGDir
		// register broadcast receivers through getAppContext() while being created.
		QGTimer.g().init(glView);
		NetworkTypeTranlate.g();
		QGDir.g();
	}

	public Context getAppContext() {
		return mApplicationContext;
	}

	public static int GetScreenWidth() {
		return windowWidth;
	}

	public static int GetScreenHeight() {
		return windowHeight;
	}

	/**
	 * Returns null if the lookup fails. This includes calls before init, where the null package
	 * manager or application raises an exception that is caught here.
	 */
	public static String GetGameVersion() {
		String versionName = null;

		try {
			PackageInfo pi = mPackageManager.getPackageInfo(
					GetPackageName(), 0);
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	public static String GetPackageName() {
		return mApplication.getPackageName();
	}

	public static String GetDeviceIMEI() {
		StringBuffer stringBufferIMEI = new StringBuffer("");
		if (sTelephonyMgr != null) {
			String strIMEI = sTelephonyMgr.getDeviceId();
			if (strIMEI != null) {
				stringBufferIMEI.append(strIMEI);
			}
		}
		// No IMEI available: fall back to a random 16-digit id
		if (stringBufferIMEI.length() == 0) {
			// The seed is the current time, so two calls in the same millisecond give the same id.
			// The remainder lies strictly between -10^16 and 10^16, so Math.abs gives 0 to
			// 10^16-1. The padding loop then makes it exactly 16 digits, so 42 becomes
			// 0000000000000042.
			Random random = new Random(System.currentTimeMillis());
			DecimalFormat decimalFormat = new DecimalFormat("0");
			long randomLong = Math.abs(random.nextLong() % 10000000000000000L);
			stringBufferIMEI.append(decimalFormat.format(randomLong));
			for (int i = stringBufferIMEI.length(); i < 16; i++) {
				stringBufferIMEI.insert(0, '0');
			}
		}
		return stringBufferIMEI.toString();
	}
	
	/**
	 * Runs the install on a new thread with the Activity stored by init, and the caller gets no
	 * result.
	 */
	public static void installApk( final String file, final String packageName, final String updateWay ){
		new Thread(new Runnable() {
		    @Override
		    public void run() {
		    	new InstallApk(mActivity, packageName, file, updateWay).install();
		    }
		}).start();
	}
}
