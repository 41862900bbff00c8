/*
 * Exposes device readings (battery, brightness, Wi-Fi, network type, memory, OS version) and a
 * brightness setter to callers holding an Activity. Most getters post a Runnable to the UI thread
 * through runOnUiThread. That Runnable stores its reading in a volatile field, and the getter
 * returns that field at once. On the UI thread the Runnable runs before the return, so the value
 * is current. From another thread the call usually returns the value left by an earlier call, or
 * the constructor's initial value.
 */
package org.example.ScriptBridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Debug;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class JavaClass
{
	/**
	 * Cached readings written by the UI-thread tasks and read by the calling thread; volatile
	 * makes each write visible across threads.
	 */
	private volatile int m_wifiLevel;
	private volatile int m_batteryLevel;
	private volatile int m_netType;
	private volatile int m_totalPss;
	private volatile float m_screenBrightness;
	private volatile boolean m_isWifi;
	private Activity mActivity;

	public JavaClass(Activity currentActivity) 
	{
		Log.i("JavaClass", "Constructor called with currentActivity = "+currentActivity);
		mActivity = currentActivity;
		// Initial values returned until a posted task has stored a reading: -1 for most, 0 for
		// memory and false for Wi-Fi.
		m_screenBrightness=-1f;
		m_wifiLevel=-1;
		m_batteryLevel=-1;
		m_netType=-1;
		m_totalPss=0;
		m_isWifi=false;
	}
  
	public int getBatteryLevel()
	{
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run() 
			{
				IntentFilter filter= new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
				// A null receiver reads the last sticky battery broadcast without registering
				// anything.
				Intent batteryIntent = mActivity.getApplicationContext().registerReceiver(null, filter);

				// Raw level extra, not divided by the scale extra; -1 when the extra is absent.
				m_batteryLevel=batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL,-1);
		
			}
		});
		// Returns without waiting for the posted task.
		return m_batteryLevel;
	}
 

	public float getBrightness()
	{
		mActivity.runOnUiThread(new Runnable() 
		{
			public void run() {				
				Window w=mActivity.getWindow();
				WindowManager.LayoutParams lp=w.getAttributes();
				// A value of -1 means the window follows the system brightness rather than an
				// override.
				m_screenBrightness=lp.screenBrightness;
			
			}
		});
		return m_screenBrightness;
	}
	
	public boolean getIsWifi() 
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Context context = mActivity.getApplicationContext();
				ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (manager == null) {
					m_isWifi=false;
					return;
				}

				NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();

				if (netWorkInfo == null) {
					m_isWifi=false;
					return;
				}

				// Only the type of the active network is checked, not whether it is connected.
				if (netWorkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					m_isWifi=true;
				} else {
					m_isWifi=false;
				}
				
			}

		});

		return m_isWifi;
	}

	public int getNetWorkType() 
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Context context =  mActivity.getApplicationContext();
				ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

				if (manager == null) {
					// Codes: -2 no service, -3 no active network or background data off, -4 not
					// connected, -1 other or unknown type, 1 Wi-Fi, 2 to 4 for the mobile groups below.
					m_netType=-2;
					return;
				}

				NetworkInfo netWorkInfo = manager.getActiveNetworkInfo();
				if ((netWorkInfo == null) || (!manager.getBackgroundDataSetting())) {
					m_netType=-3;
					return;
				}

				if(!netWorkInfo.isConnected())
				{
					m_netType=-4;
					return;
				}

				if(netWorkInfo.getType()==ConnectivityManager.TYPE_WIFI)
				{
					m_netType=1;
					return ;
				}

				if (netWorkInfo.getType() != ConnectivityManager.TYPE_MOBILE)
				{
					m_netType=-1;
					return ;
				}

				int subType = netWorkInfo.getSubtype();
				// The name is only consulted for mobile subtypes the switch does not list.
				String subTypeName=netWorkInfo.getSubtypeName();

				switch (subType) {

				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					m_netType=2;
					return;

				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					m_netType=3;
					return ;

				case TelephonyManager.NETWORK_TYPE_LTE:
					m_netType=4;
					return;

				default:
					// Unknown subtypes that report a 3G technology name count as 3G
					if (subTypeName.equalsIgnoreCase("TD-SCDMA")
							|| subTypeName.equalsIgnoreCase("WCDMA")
							|| subTypeName.equalsIgnoreCase("CDMA2000")) {
						m_netType=3;
					} else {
						m_netType=-1;
					}
					return ;
				}
			}


			
		});
		return m_netType;
	}
	
	public int getOsSdk()
	{
		// Read directly without posting to the UI thread, so these two always return the current
		// value.
		return android.os.Build.VERSION.SDK_INT;
	}
	
	public String getOsVersion()
	{
		return android.os.Build.VERSION.RELEASE;
	}
	public int getTotalPss()
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Measures the current process; total PSS is reported in kilobytes.
				Debug.MemoryInfo memoryInfo=new Debug.MemoryInfo();
				android.os.Debug.getMemoryInfo(memoryInfo);
				m_totalPss=memoryInfo.getTotalPss();
			}

		});
		return m_totalPss;
	}
	
	public int getWifiSignalLevel()
	{
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				Context context =mActivity.getApplicationContext();
				WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if (manager == null) {
					// The result is -2 when there is no Wi-Fi service and -3 when no connection
					// info is returned.
					m_wifiLevel=-2;
					return;
				}

				WifiInfo wifiInfo = manager.getConnectionInfo();
				if (wifiInfo == null) {
					m_wifiLevel=-3;
					return;
				}

				int rssi = wifiInfo.getRssi();
				// Buckets the RSSI into 3 levels, so the result is 0, 1 or 2.
				m_wifiLevel=WifiManager.calculateSignalLevel(rssi, 3);
				return ;
			}
		});
		return m_wifiLevel;
	}
	
	public void setBrightness(final float brightness)
      {
    	  // The change is applied later on the UI thread; setAttributes is needed because editing
    	  // the returned params alone does not update the window.
    	  this.mActivity.runOnUiThread(new Runnable() {
    	
          public void run() {
        	  Window w= mActivity.getWindow();
        	  WindowManager.LayoutParams lp=w.getAttributes();
        	  lp.screenBrightness=brightness;
        	  mActivity.getWindow().setAttributes(lp);
        	  
  			
  		}

  		
  	});
      }

}
