/*
 * Publishes storage paths to native code and keeps it informed of whether external storage is
 * mounted. The single instance, made by g(), registers for media broadcasts and sends the game
 * directory on external storage along with the mount state. It then sends the app's cache and
 * files directories. Later mount broadcasts resend the external path with state true, and any
 * other media event sends false.
 */
package com.tencent.qgame.dir;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import com.tencent.qgame.apn.Global;

import java.io.File;

public class QGDir extends BroadcastReceiver {
	private static QGDir instance = null;
	private static Object lock = new Object();
	
	private QGDir(){
		registerSDMonitor();
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  {
			Log.d("LogSDKTest","sdPath="+Environment.getExternalStorageDirectory().toString() + "/");
			// The path sent to native ends in '/', unlike getWritablePath, which returns it
			// without one.
			setSDPath(getSdpath() + "/");
			notifySDState( true );
		} else {
			notifySDState( false );
		}
		
		setMediaPath();
	}
	
	private static String getSdpath() {
		File path = Environment.getExternalStorageDirectory();
		// Creates HappyGame under the external storage root if missing; mkdir makes only that one
		// level.
		String gamePath = path.getPath() +"/HappyGame";
		File gameDir = new File(gamePath);
		if (!gameDir.exists()) {
			gameDir.mkdir();
		}
		return gamePath;
	}
	

	private void setMediaPath() {
		if(Global.g().getAppContext() != null) {
			// Skipped entirely when Global has no context yet. The files directory, with a
			// trailing '/', goes to native as both the writable path and the app path.
			String cachePath =  Global.g().getAppContext().getCacheDir().getAbsolutePath()+"/";
			Log.d("LogSDKTest","cachePath="+cachePath);
			setCachePath(cachePath);
			String filesPath =  Global.g().getAppContext().getFilesDir().getAbsolutePath()+"/";
			Log.d("LogSDKTest","filesPath="+filesPath);
			setWritablePath(filesPath);
			setAppPath(filesPath);
		}

	}
	
	private void registerSDMonitor() {
		IntentFilter iFilter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
		// Media broadcasts carry a file: URI, and a filter with no data scheme matches only
		// intents without data, so without this line none of these actions would arrive.
		iFilter.addDataScheme("file");
		try {
			// A failure here, such as Global not being initialised yet, is swallowed, and the
			// monitor stays unregistered.
			Global.g().getAppContext().registerReceiver(this, iFilter);
		} catch (Exception e) {
		}
	
	}

	public static QGDir g(){
		// The check is repeated under the lock so that concurrent first calls build only one
		// instance.
		if(instance == null){
			synchronized (lock) {
				if(instance == null){
					instance = new QGDir();
				}
			}
		}
		return instance;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
			setSDPath(getSdpath() + "/");
			notifySDState( true );
		} else {
			notifySDState( false );
		}
	}	
	
	public static String getWritablePath(){
		// Returns the HappyGame directory without a trailing '/', or null when external storage is
		// not mounted.
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if( sdCardExist ){			
			return getSdpath();
		}

		return null;
	}
	public static String getCachePath() {
		
		// Returns the files directory rather than getCacheDir, with no trailing '/'. Global's
		// context must already be set.
		Context context = Global.g().getAppContext();
		return context.getFilesDir().getAbsolutePath();
	}

	// Parent directory of the files dir, or "" when there is no '/'
	public static String getAppPath() {
		
		String strTemp = getCachePath();
		int i;
		int iLen = strTemp.length();
		
		// Scans back for the last '/'. For "/a/b/files" it stops at index 4 and returns "/a/b".
		for( i = iLen-1; i >= 0; i-- ){
			if( strTemp.charAt(i) == '/' )
				break;
		}
		
		if( i < 0 ){
			return "";
		}
		return strTemp.substring(0,i);
	}
	
	private static native void setWritablePath( String path );
	private static native void notifySDState(boolean isInstalled);
	private static native void setCachePath(String path);
	private static native void setSDPath(String path);
	private static native void setAppPath(String path);
}
