/*
 * Installs an update APK, either straight from a downloaded file or by rebuilding a full APK from
 * the installed one plus a downloaded diff. install picks the path from update_way. The patch path
 * finds the installed APK's source path, has native restoreApk write the rebuilt file under
 * external storage, and then hands it to the same installer launch the full path uses. Only the
 * patch path reports its outcome to Unity.
 */
package com.tencent.qgame.dir;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public class InstallApk {
	private static String tag = "Install";
	private Context context;
	private String packageName;
	private String downloaded_file;
	private String update_way;
	
	public InstallApk( Context c, String pname, String file, String updateWay ){
		Log.i(tag, "InstallApk packageName:" + pname);
		Log.i(tag, "InstallApk file:" + file);
		Log.i(tag, "InstallApk updateWay:" + updateWay);
		context = c;
		downloaded_file = file;
		update_way = updateWay;
		packageName = pname;
	}
	
	public boolean install(){
		Log.i(tag, "install method :"+update_way);

		boolean bRet;
		// Any value other than "patch" takes the full path; update_way must not be null.
		if( update_way.equals("patch")){
			bRet = patch_Install(downloaded_file,packageName);
			// The result goes to the AndroidToUnity object as the string "true" or "false".
			UnityPlayer.UnitySendMessage("AndroidToUnity","OnInstallAPKNotify", String.valueOf(bRet));
		}else{
			bRet = full_Install(downloaded_file);
		}

		Log.i(tag, "install Ret :"+bRet);
		return bRet;
	}

	private boolean full_Install( String file ){
		boolean bRet = false;
		File apkFile = new File(file);
		if(!apkFile.exists())
        {
			Log.i(tag, "full_Install file:" + file+"is not exists." );
            return bRet;
        }
		
		Log.i(tag, "full_Install file:" + file );
		Intent intent = new Intent(Intent.ACTION_VIEW);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setDataAndType(Uri.parse("file://" + apkFile.toString()), "application/vnd.android.package-archive");
	    context.startActivity(intent);
	    bRet = true;

		return bRet;
	}

	private boolean patch_Install( String file, String packageName ){
		boolean bRet = false;		
		Log.i(tag, "patch_Install: start restore.");
		// A package that is not installed yields "", whose File does not exist, so the check below
		// returns false.
		String oldApk = getApkPath(packageName);
		File oldApkFile = new File( oldApk );
		File diffApkFile = new File( file );
		if( !oldApkFile.exists() ){			
			Log.i( tag, "patch_Install oldApkFile isnot exist.");
			return bRet;
		}

		if( !diffApkFile.exists() ){
			Log.i( tag, "patch_Install diffApkFile isnot exist.");
			return bRet;
		}

		String newApkPath = getSDPath();
		newApkPath += "/HappyGameInstalls/";
		File newApkFilePath = new File( newApkPath );
		if( !newApkFilePath.exists() ){
			Log.i( tag, "patch_Install newApkFilePath " + newApkPath + "dir maked" );
			newApkFilePath.mkdirs();
		}
		// The rebuilt APK is named after the package, with no extension, inside the
		// HappyGameInstalls directory.
		String newApk = newApkPath + packageName;
		Log.i( tag, "patch_Install restore " + oldApk + " and " + file + " to " + newApk);
		// Installation starts only when restoreApk returns true; otherwise false is returned.
		if( restoreApk( oldApk, newApk, file ) ){
			bRet = full_Install(newApk);
		}
		
		return bRet;
	}
	
	private String getApkPath(String packageName){
		Log.i(tag, "getApkPath packageName :"+packageName);
		String path ="";
		// Scans the installed packages in order; the first exact name match supplies
		// applicationInfo.sourceDir.
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
		if(installedPackages != null){
			for(int i=0;i<installedPackages.size();i++){
				PackageInfo info = installedPackages.get(i);
				String tmpName = info.packageName;
				if(tmpName != null){
					if(tmpName.equals(packageName)){
						Log.i(tag,"getApkPath Package ["+packageName+"] is installed.");					
						path = info.applicationInfo.sourceDir;
						break;
					}			
				}
			}		
		}
		Log.i(tag, "getApkPath path :"+path);
		return path;
	}
	
	public static native boolean restoreApk(String oldApkPath, String newApkPath, String diffApkPath);
	
	private static String getSDPath(){
		Log.i(tag, "getApkPatch getSDPath");
		String sdPath = "";
		// Returns "" when external storage is not mounted.
		boolean bSdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if( bSdCardExist ){
			sdPath = Environment.getExternalStorageDirectory().toString();
			Log.i(tag, "getSDPath sdPath:"+sdPath);
		}

		return sdPath;
	}
}
