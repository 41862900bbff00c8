/*
 * Hosts the Unity player and wraps its input and lifecycle. Key, touch and generic motion events
 * are swallowed until InitFinish opens the bEnableInput gate. onCreate decides, from whether the
 * asset UniSDK.config exists, if each lifecycle, permission and activity-result callback is also
 * forwarded to CInterface. Camera and gallery results are turned into "onGetImage" actions
 * carrying a result code and a local file path. Helper methods resolve the app's external files
 * path, check and read assets, and show a UI-thread dialog.
 */
package com.seldenia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.tencent.bugly.crashreport.CrashReport;
import com.unity3d.player.UnityPlayerActivity;
import com.fennolor.ZLUtility.ZLUtility;
import com.fennolor.daizong.DaiZong;
import com.fennolor.photoutil.ImageFilePath;
import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.photo.ZLPhotoUtils;
import com.fennolor.utilities.UnityJniPatch;
import com.fennolor.utils.ImmersiveModeUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ZLPlayerActivity extends UnityPlayerActivity {
	/**
	 * Read-only access to a static flag that starts false.
	 */
	public static boolean IsGcloudVoiceLoadFailed(){ return m_isGcloudVoiceLoadFailed; }
	private static boolean m_isGcloudVoiceLoadFailed = false;
	/**
	 * Input gate: onCreate sets it false and only InitFinish sets it true; while false, every key,
	 * touch and generic motion override below returns true, consuming the event before the Unity
	 * base class sees it.
	 */
	protected boolean bEnableInput = false;
	/**
	 * Set only in onCreate when the UniSDK.config asset opens; every CInterface lifecycle call in
	 * this class is guarded by it.
	 */
	protected boolean bUseUnisdk = false;
	protected boolean bUseImmersiveMode = true;
	protected CInterface uniInterface = null;
	private static final String TAG = "ZLPlayerActivity";
	
	
	/**
	 * On API 28 and later, lets the window draw into the short-edge display cutout unless the flag
	 * file exists in the app's external files directory. If that directory is null, the window
	 * attributes are left unchanged.
	 */
	private void SetupCutoutMode()
	{
	   if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
	   {
	       File externalFilesDir = getExternalFilesDir(null);
	       if(externalFilesDir != null){
		       String sdPath = externalFilesDir.getAbsolutePath();
		       String filePath =  sdPath + File.separator + "cutout_hide.flag";
		       File file = new File(filePath);
		       // The flag file disables drawing into the display cutout
		       if(!file.exists()){
				   WindowManager.LayoutParams lp = getWindow().getAttributes();
				   lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
				   getWindow().setAttributes(lp);
				}
	       }
	   }
	}	

	/**
	 * Only logs the external files path or the failure. Nothing is stored, so the path is looked
	 * up again in getPersistentDataPath.
	 */
	private void initDataDirectory() {
		try {
			File externalFile = getExternalFilesDir(null);
			String outputDirectory = null;
			if (externalFile != null) {
				outputDirectory = externalFile.getAbsolutePath();
				Log.d("JoyStick", "external path:" + outputDirectory);
			} else {
				Log.d("JoyStick",
						"external path init failed: get directory is null");
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.d("JoyStick",
					"external path init failed: get directory exception");
		}
	}
	/**
	 * Copies the stream in 4096-byte chunks until read returns 0 or -1, closes it, and decodes the
	 * bytes with the platform default charset. Any exception, including a null stream, returns
	 * null instead.
	 */
	private static String readContent(InputStream in) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] data = new byte[4096];
			int len;
			while ((len = in.read(data)) > 0) {
				out.write(data, 0, len);
			}
			in.close();
			String content = out.toString();
			System.out.println("config:" + content);
			return content;
		} catch (Exception e) {
			System.out.println("failed to read config file");
			return null;
		}
	}

	/**
	 * A missing asset and a failed read both yield null, so callers cannot tell them apart.
	 */
	public static String readFile(Context context, String filename) {
		try {
			return readContent(context.getAssets().open(filename));
		} catch (IOException e) {
			System.out.println("failed to read config file");
			return null;
		}
	}

	private void record() {
		Log.i("efun", "\u8930\u66e2\u7176\u6d93\ufffd");
	}

	/**
	 * Returns true only when constructing StatFs on the path succeeds and the path exists as a
	 * directory. Any exception, such as a null or unreadable path, leaves the result false.
	 */
	public boolean DirectoryAccessable(String path){
		boolean bResult = false;
		try
        {
			
            File file = new File(path);
            // Throws if the path can't be queried
            new StatFs(path);  
            System.out.println("StatFs Is Ok");
            if(file.exists() && file.isDirectory())
            {            	
            	bResult  = true;
            }
            
        }
      catch (Exception e) {
      }
    
      return bResult;		
		
	}

	/**
	 * Opens the input gate for all overridden event handlers; only onCreate closes it again.
	 */
	public void InitFinish() {
		this.bEnableInput = true;
	}
	/**
	 * Dialogs must be built on the UI thread, so the work is posted with runOnUiThread. The body
	 * text is the fixed string below, shown with the given title.
	 */
	public void ShowAndroidAlertDialog(String title,String message){
		runOnUiThread(new Runnable() {
		    public void run() {
				String strInfo = "\u93c2\u56e6\u6b22\u7eef\u8364\u7cba\u5bee\u509a\u7236\u951b\u5c83\ue1ec\u95b2\u5d85\u60ce\u7481\u60e7\ue62c\u935a\u5ea1\u5540\u704f\u6fca\u762f"; 
				AlertDialog alertDialog = new AlertDialog.Builder(
				ZLPlayerActivity.this).setTitle(title).setMessage(strInfo).create();
				alertDialog.show();
		    }
		});
	}
	/**
	 * Only prints the exception to standard output; it neither rethrows nor ends the process.
	 */
	public class UncaughtExceptionHandler implements
		Thread.UncaughtExceptionHandler {
			private Context context;			

	public UncaughtExceptionHandler(Context context) {
		this.context = context;
	}
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		System.out.println("Exception caught by ZLPlayerActivity");
		System.out.println("ZLPlayerActivity:" + e.toString());
	}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Returning true marks the event handled, so nothing reaches Unity before InitFinish.
		if (this.bEnableInput == false)
			return true;
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		if (this.bEnableInput == false)
			return true;
		return super.onGenericMotionEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (this.bEnableInput == false)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (this.bEnableInput == false)
			return true;
		return super.onKeyUp(keyCode, event);
	}
	static {
		System.loadLibrary("AzureMobile");
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (this.bEnableInput == false)
			return true;
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (this.bEnableInput == false)
			return true;
		return super.onTouchEvent(event);
	}
	/**
	 * Never returns null. It first tries getExternalFilesDir, then rebuilds the same layout from
	 * the external storage root when it is mounted, and otherwise falls back to a fixed path. For
	 * package com.seldenia with unmounted storage, the result is
	 * "/sdcard/Android/data/com.seldenia/files".
	 */
	public String getPersistentDataPath()
	{
		String path=null;
		try{
		    File file = getExternalFilesDir(null);
	        if (file != null) {
	            path = file.getAbsolutePath();
	        }
		}
       	catch(Exception e){
       		e.printStackTrace();
       		Log.d("JoyStick","use getExternalFilesDir().getAbsolutePath() raise exception");
       	}

                
        if(path != null){
        Log.d("JoyStick","use getExternalFilesDir().getAbsolutePath() succeed");
    	Log.d("JoyStick",path);
        	return path;
        }
		String storageState = Environment.getExternalStorageState();
		String sdPath = "";

		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
		    
			File sdCardPath = Environment.getExternalStorageDirectory();
			if (sdCardPath != null) {
				sdPath = sdCardPath.getAbsolutePath() + File.separator + "Android" + File.separator + "data" + File.separator +  getPackageName() + File.separator + "files";
			}

		}
		// sdPath starts as "", so the length check is what catches unmounted storage.
		if (sdPath == null || sdPath.length() <= 0) {
		 sdPath = "/sdcard/Android/data/" + getPackageName() + "/files";
		}
		return sdPath;
	}

	/**
	 * A successful open counts as existence; the stream is closed at once, and an IOException
	 * means the asset is absent.
	 */
	public boolean isAssetsFileExist(String filename) {
		try {
			AssetManager am = getApplicationContext().getAssets();
			InputStream is = am.open(filename);
			if (is != null) {
				is.close();
				return true;
			}
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * For the camera request, the path comes from the URI held by ZLPhotoUtils; for the gallery,
	 * it comes from the returned intent's data. RESULT_OK sends result "0" with the path, and
	 * RESULT_CANCELED sends "1" with "failed". Any other result code sends nothing, but the photo
	 * state is still reset. An exception at any step is only printed and skips the remaining
	 * forwarding.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
			// camera capture
			case ZLPhotoUtils.REQUEST_CAMERA:
				if (resultCode == Activity.RESULT_OK) {
					String localpath = ImageFilePath.getPath(this, ZLPhotoUtils
							.getInstance().getImageUri());
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("result", "0");
					params.put("localpath", localpath);
					CInterface.currentCInterface.onAction("onGetImage", params);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("result", "1");
					params.put("localpath", "failed");
					CInterface.currentCInterface.onAction("onGetImage", params);
				}
				ZLPhotoUtils.getInstance().reSetGetImage();
				break;
			// gallery pick
			case ZLPhotoUtils.REQUEST_GALLERY:
				if (resultCode == Activity.RESULT_OK) {
					String localpath = ImageFilePath.getPath(this,
							data.getData());
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("result", "0");
					params.put("localpath", localpath);
					CInterface.currentCInterface.onAction("onGetImage", params);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("result", "1");
					params.put("localpath", "failed");
					CInterface.currentCInterface.onAction("onGetImage", params);
				}
				ZLPhotoUtils.getInstance().reSetGetImage();
				break;
			}
			// Every request code, including the two photo ones, is also forwarded to CInterface
			// when UniSDK is active, and always to ZLUtility.
			if (bUseUnisdk)
				CInterface.onActivityResult(requestCode, resultCode, data);

			ZLUtility.onActivityResult(requestCode, resultCode, data);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The gate is closed first, and cutout mode is set on the window before super.onCreate
		// builds the Unity player.
		this.bEnableInput = false;
		SetupCutoutMode();
		super.onCreate(savedInstanceState);
		initDataDirectory();

		UnityJniPatch.afterUnityActivityOnCreate(this);
		DaiZong.setActivity(this);
		DaiZong.initZLSDK();
		
		// Whether the SDK is used depends only on whether this asset can be opened.
		if (this.isAssetsFileExist("UniSDK.config")) {
			bUseUnisdk = true;
		}

		Log.i("efun", "UniSDK init");
			
		if (bUseUnisdk) {
			// The instance is constructed before the static debug, init and onCreate calls, and
			// that order is kept here.
			uniInterface = new CInterface(this) ;
			CInterface.SetDebug(false);
			CInterface.init(0, "");
			CInterface.onCreate(savedInstanceState);
		}

		CrashReport.initCrashReport(getApplicationContext());
		if(bUseImmersiveMode){
			ImmersiveModeUtil.start(this);
		}

	}
	@Override
	protected void onDestroy() {
		CrashExceptionHandler.getInstance().init(getApplicationContext());
		super.onDestroy();
		if (bUseUnisdk)
			CInterface.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (bUseUnisdk)
			CInterface.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (bUseUnisdk)
			CInterface.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {

		// The permission result goes to CInterface only when UniSDK is active, but always to
		// ZLUtility.
		if (bUseUnisdk)
			CInterface.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		ZLUtility.onRequestPermissionsResult(requestCode, permissions,
				grantResults);
		Log.i("ZLPlayerAcitivity", "onRequestPermissionsResult...----------- " + requestCode);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (bUseUnisdk)
			CInterface.onRestart();
	}

	@Override
	protected void onResume() {		
		
		super.onResume();
		if (bUseUnisdk)
			CInterface.onResume();
		// Immersive mode is reapplied on every resume, not only at creation.
		if(bUseImmersiveMode){
			ImmersiveModeUtil.onResume(this);
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		if (bUseUnisdk)
			CInterface.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (bUseUnisdk)
			CInterface.onStop();
	}

	

}
