/*
 * Game activity that loads the native libraries, configures the platform plugin and ties
 * process-wide services to its lifecycle. Construction installs the plugin and passes the app info
 * up. onCreate copies the TSDKConfig assets into internal storage and starts push registration
 * before the base class initializes, then builds the GL surface, the crash listener and the global
 * state. Resume and pause register and unregister a connectivity receiver that only logs. A second
 * back press within 2000 ms ends the process.
 */
package com.tencent.tmgp.hlfxq;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.qgame.apn.Global;
import com.tsf4g.apollo.ApolloPlayerActivity;
import com.tsf4g.apollo.plugin.msdk.ApolloPlatformInfo;
import com.tsf4g.apollo.plugin.msdk.ApolloPluginMsdk;
import com.tsf4g.apollo.report.CrashNotifyHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class FXQMainActivity extends ApolloPlayerActivity {
	private ApolloPlatformInfo info = new ApolloPlatformInfo();
	private static GLSurfaceView mSurfaceView = null;
	private static IntentFilter mNetworkStateChangedFilter = null;
	private static BroadcastReceiver mNetworkStateIntentReceiver = null;
	private static FXQMainActivity currentActivity = null;
	static {
		System.loadLibrary("apollo");
		//exception message
 		System.loadLibrary("NativeRQD");
		System.loadLibrary("MsdkAdapter");
		System.loadLibrary("UnityAdapter_shared");
	}
	public FXQMainActivity() {
		// Installs the plugin and sets the platform info before onCreate runs, so the base class
		// has them when it starts.
		ApolloPluginMsdk.Instance.Install();
		currentActivity = this;

		info.qqAppId 		= "YOUR_QQ_APP_ID";
		info.qqAppKey 		= "YOUR_QQ_APP_KEY";
		info.wxAppId 		= "YOUR_WX_APP_ID";
		info.msdkKey 		= "YOUR_MSDK_KEY";
		info.offerId 		= "YOUR_OFFER_ID";
		info.wtAppId 		= "YOUR_WT_APP_ID";
		info.useMSDK		= true;

		super.setAppInfo(info);
		
	}
	public void onInitTSDK() {
		//创建SurfaceView
		mSurfaceView = new GLSurfaceView(this);
		if (mSurfaceView != null) {
			Log.v("FXQ", "onInitTSDK::CreateSurfaceView");
		}
		// Replaces any callback that SetCallbackExtraMsg created earlier, so later static calls
		// reuse this listener.
		mExtraMsgCallback = new ExtraMsgCallback();
		CrashNotifyHandler.Instance().SetListener(mExtraMsgCallback);
		Log.v("FXQ", "onInitTSDK::InitGlobal");
		//初始化全局变量
		Global.g().init(this, mSurfaceView);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		// An empty file name copies every asset listed under the TSDKConfig folder, and this
		// happens before super.onCreate.
		unZipAssetFiles("", "TSDKConfig");  // UZ apk TSDKConfig文件
		Log.i("XinGe", "Init----------");  
		//信鸽推送
		Context context=getApplicationContext();  
		XGPushManager.registerPush(context);  
		Intent service = new Intent(context, XGPushService.class);  
		context.startService(service);
	    Log.i("XinGe",  "Scuess--------");

		// The base class starts only after the config files are on disk and the push service has
		// been started.
		super.onCreate(savedInstanceState);
		Log.i("FXQ", "HLMJMainActivity::onCreate");
		onInitTSDK();
	}
	
	/**
	 * Static, so it can be called without an activity reference. It creates the callback if
	 * needed, registers it again as the crash listener on every call, and then stores the message.
	 */
	public static void SetCallbackExtraMsg(String extraMsg){
		if (mExtraMsgCallback ==  null) {
			mExtraMsgCallback = new ExtraMsgCallback();
		}
		CrashNotifyHandler.Instance().SetListener(mExtraMsgCallback);
		if (mExtraMsgCallback != null) {
			mExtraMsgCallback.SetExtraMsg(extraMsg);
		}
		}

	/**
	 * Registers push for the account twice, once with the application context and once with the
	 * activity. Both callbacks only log the outcome.
	 */
	public void XinGeInit(String account ){  //帐号信鸽推送登录
		Log.i("Unity",  "账号:" + account);
		// 绑定账号
		XGPushManager.registerPush(getApplicationContext(), account, new XGIOperateCallback() {
			public void onSuccess(Object data, int flag) {
				Log.d("TPush", "解绑成功");
			}

			public void onFail(Object data, int errCode, String msg) {
				Log.d("TPush", "解绑失败");
			}
		});
				
		Log.d("TPush", "账号为：" + account + "-----------");
		// 注册推送服务
		XGPushManager.registerPush(this, account,new XGIOperateCallback() {
					public void onSuccess(Object data, int flag) {
					Log.d("TPush", "注册成功，设备token为：" + data);
					}
					public void onFail(Object data, int errCode, String msg) {
				Log.d("TPush", "注册失败，错误码：" + errCode + ",错误信息：" + msg);
				
					}
				});
	}
	

	
	/**
	 * Copies asset bytes unchanged, with no decompression, into files/<folder> under the package's
	 * data directory. For example, ("", "TSDKConfig") copies each assets/TSDKConfig/x to
	 * files/TSDKConfig/x.
	 */
	public void unZipAssetFiles(String strAssetFileName, String strDestFileFolderName){
		String strFilePath = "/data/data/" + this.getPackageName() + File.separator +"files" + File.separator + strDestFileFolderName;
		Log.d("FXQ", "unZipAssetFiles strFilePath="+strFilePath);

		// 创建解压目标文件夹
		File file = new File(strFilePath);
		if(!file.exists()){
			file.mkdirs();
		}

		// A single 1 MB buffer is reused for every file copied in this call.
		byte[] buffer = new byte[1024 * 1024];

		try {
			// 如果传入的文件名为空
			if("".equals(strAssetFileName)){
				// 获得AssetManager  
				AssetManager am = getResources().getAssets();
				// 列出assets文件夹下的文件名
				String[] assetNames = am.list(strDestFileFolderName);
				// If opening any listed entry fails, for example because it is a subfolder, the
				// exception skips all remaining entries.
				for(int i = 0; i < assetNames.length; i++){
					String strAssetFileFullName = strDestFileFolderName + File.separator + assetNames[i];
					Log.d("FXQ", "unZipAssetFiles assetFileName="+strAssetFileFullName);

					// 每次创建新的InputStream和OutputStream 
					InputStream is = getResources().getAssets().open(strAssetFileFullName);
					FileOutputStream fos = null;
					try {
						File destFile = new File(strFilePath + File.separator +assetNames[i]);
						if(destFile.exists()==false)
							destFile.createNewFile();
						// FileOutputStream truncates an existing file, so each run overwrites the
						// earlier copy.
						fos = new FileOutputStream(destFile);

						int len=0;
						// read returns -1 at the end of the stream, which ends the loop.
						while((len=is.read(buffer))>0){
							fos.write(buffer, 0, len);
						}
					} finally {
						// The streams are closed even when the copy throws, before the outer catch
						// handles the exception.
						is.close();
						if (fos != null)
							fos.close();
					}
				}
			}
			else
			{
				String strAssetFileFullName; 
				// With an empty folder name, the asset is looked up at the root of assets.
				if("".equals(strDestFileFolderName))
					strAssetFileFullName = strAssetFileName;
				else 
					strAssetFileFullName = strDestFileFolderName + File.separator + strAssetFileName;

				Log.d("FXQ", "unZipAssetFiles assetFileName="+strAssetFileFullName);

				InputStream is = getResources().getAssets().open(strAssetFileFullName);
				FileOutputStream fos = null;
				try {
					File destFile = new File(strFilePath + File.separator +strAssetFileName);
					if(destFile.exists()==false)
						destFile.createNewFile();
					fos = new FileOutputStream(destFile);

					int len=0;
					while((len=is.read(buffer))>0){
						fos.write(buffer, 0, len);
					}
				} finally {
					is.close();
					if (fos != null)
						fos.close();
				}
			}
		} 
		catch (Exception e){
			// Every failure ends here and is only printed, so the method never throws and files
			// already copied remain.
			e.printStackTrace();
		}  

	}


	void registerNetWorkListen()
	{
		// The filter and the receiver are static and are built only once, then reused for every
		// later registration.
		if(mNetworkStateChangedFilter == null)
		{
			mNetworkStateChangedFilter  = new IntentFilter();
			mNetworkStateChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		}
		if(mNetworkStateIntentReceiver == null)
		{
			mNetworkStateIntentReceiver = new BroadcastReceiver(){
				@Override
				public void onReceive(Context context, Intent intent){
					String action = intent.getAction();  
					// The receiver handles only connectivity broadcasts. Any other action is
					// logged and ignored.
					if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) == false)
					{
						Log.v("FXQ", "registerNetWorkListen::CONNECTIVITY_ACTION");
						return;
					}
					ConnectivityManager connectivity = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
					if (connectivity == null) {
						Log.v("FXQ", "registerNetWorkListen::connectivity is null");
					} else {
						NetworkInfo info = connectivity.getActiveNetworkInfo();
						if (info != null) {
							Log.v("FXQ", "registerNetWorkListen::info.isConnected()"+ info.isConnected());
						}else{
							Log.v("FXQ", "registerNetWorkListen::info is null");
						}
						Log.v("FXQ", "onReceive, mNetworkStateIntentReceiver ++ end");
					}
				}
			};
		}

		// Called from every onResume, and paired with the unregister in onPause.
		registerReceiver(mNetworkStateIntentReceiver, mNetworkStateChangedFilter);
	}

	void unRegisterNetWorkListen()
	{
		if (mNetworkStateIntentReceiver != null)
		{
			try{
				unregisterReceiver(mNetworkStateIntentReceiver);
			} catch (IllegalArgumentException e) {
				// Only a "Receiver not registered" error is swallowed, for example when a pause
				// comes without a matching registration. Any other IllegalArgumentException is
				// rethrown.
				if (e.getMessage().contains("Receiver not registered"))
				{

				}
				else {
					throw e;
				}
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("HLMJ", "HLMJMainActivity::onActivityResult" + Integer.toString(resultCode));
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void onPause() {
		super.onPause();
		unRegisterNetWorkListen();
	}

	protected void onResume() {
		super.onResume();
		registerNetWorkListen();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onNewIntent(Intent intent) {
		Log.i("FXQ", "HLMJMainActivity::onNewIntent");
		super.onNewIntent(intent);
	}
	/**
	 * Time of the last back press that showed the toast. Its starting value of 0 makes the first
	 * press always show the toast.
	 */
	private long exitTime = 0;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// With a toast at 10000 ms, a press at 11500 ms is 1500 ms later, which is within
			// 2000, so the process exits. A press at 12500 ms would show the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				 Toast.makeText(getApplicationContext(), "再按一次退出游戏",  
				 Toast.LENGTH_SHORT).show();                                
				 exitTime = System.currentTimeMillis();
			} else {
				 finish(); 
				 // Ends the whole process right after finish, so no further lifecycle work is
				 // relied on.
				 System.exit(0);
			}
			 return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Shared by onInitTSDK and the static SetCallbackExtraMsg, so both use the same listener
	 * object.
	 */
	private static  ExtraMsgCallback mExtraMsgCallback = null;

	
}
