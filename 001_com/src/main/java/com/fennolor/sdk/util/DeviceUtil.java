/*
 * Collects device and network attributes for an SDK and manages a persistent device identifier.
 * Most static helpers catch their own exceptions and return "", 0 or a default instead of
 * throwing. Several of them need FennoLorSDK to have a current context, which hasPermission checks
 * first. The identifier flow runs through the singleton: getDeviceId(Activity, callback) stores
 * the activity in mCurActivity, requests external-storage permission if needed, then calls
 * getDeviceId(). That method reconciles the id kept in the SDK's local account storage with the
 * one kept in pictures by ZLOperateImageUtils, writes back whichever copy is missing or stale, and
 * caches the result in the static SAVE_UNIQUEID. getCacheDeviceId is the fallback when that flow
 * cannot run, and encode and decode are a symmetric cipher pair keyed by a digest of a text key.
 */
package com.fennolor.sdk.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.fennolor.sdk.callback.ZLGetDeviceIdCallBack;
import com.fennolor.sdk.plugin.FennoLorSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * 设备工具类
 * 
 */
public final class DeviceUtil {
	
	/**
	 * Two-method permission-style callback; the id flow below uses the imported
	 * ZLGetDeviceIdCallBack instead, whose onGetDeviceIdCallBack method receives a result map.
	 */
	public interface ZLGetDeveiceIdCallBack {

		void onSuccess(String permission);
		
		void onFail(String permission);
	}
	
	/**
	 * Directory under the external storage root that saveUniqueIdToSDCard writes the encoded id
	 * into, creating it first if absent.
	 */
	protected static final String SAVE_FILE_DIR = "DCIM";

	protected static final String SAVE_FILE_NAME = "";
	
	protected static final String SAVE_FILE_NAME_OLD = "";
	
    private static final String TAG = "DeviceUtil";
    
    /**
     * Lazily created singleton; the instance methods that use it (the getDeviceId overloads,
     * getCacheDeviceId, getCurSaveDeviceId) still share state through static fields.
     */
    private static DeviceUtil instance;
    
    /**
     * Key under which the id is stored in, and read back from, FennoLorSDK's account local-save
     * info.
     */
    private static String SDK_UNIQUE_ID = "uniqueid"; // 随机数保存
    
    //存储的ID
    private static String SAVE_UNIQUEID = "";
    /**
     * 获取DeviceUtil单例
     * 
     * @return
     */
	public static DeviceUtil getInstance() {
		// Double-checked locking: the outer null test skips the lock once the instance exists, and
		// the inner test stops two threads that both saw null from each creating one.
		if (instance == null) {
			synchronized (DeviceUtil.class) {
				if (instance == null)
					instance = new DeviceUtil();
			}
		}
		return instance;
	}
	
    /**
     * 获取网络是否可用
     * 
     * @param activity
     * @return
     */
    public static boolean isNetworkAvailable(Activity activity) {
        // Defaults to true: a null activity, a missing ACCESS_NETWORK_STATE permission or any
        // exception all report the network as available, so only a positive reading of no usable
        // network yields false.
        boolean isAvailable = true;
        try {
            if (activity == null) {
                return isAvailable;
            }
            if (!hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
                return isAvailable;
            }
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService("connectivity");
            // getActiveNetworkInfo returns null when there is no default network, which gives
            // false; otherwise the result is isAvailable() of that network.
            return connectivityManager.getActiveNetworkInfo() != null ? connectivityManager.getActiveNetworkInfo().isAvailable() : false;
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "isNetworkAvailable Exception ", e);
        }
        // 网络状态错误放行
        return true;
    }
    
    /**
     * 获取当前网络类型
     * 
     * @param activity
     * @return
     */
    public static String getNetworkAccess(Activity activity) {
        // Returns "" without the permission or an activity, "wifi" on Wi-Fi, and otherwise the SIM
        // operator code, an underscore and the label chosen for the mobile subtype.
        String access = "";
        try {
            if (!hasPermission(Manifest.permission.ACCESS_NETWORK_STATE)) {
                return access;
            }
            if (activity == null) {
                return access;
            }
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService("connectivity");
            NetworkInfo info = cm.getActiveNetworkInfo();
            String networkInfo = "";
            if (info != null) {
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return "wifi";
                } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                    // The subtype is sorted into the 2G, 3G and 4G branches; subtypes outside
                    // these lists keep the initial networkInfo value.
                    final int subType = info.getSubtype();
                    if (subType == TelephonyManager.NETWORK_TYPE_CDMA
                            || subType == TelephonyManager.NETWORK_TYPE_GPRS
                            || subType == TelephonyManager.NETWORK_TYPE_EDGE) { // 2G
                        networkInfo = "";
                        
                    } else if (subType == TelephonyManager.NETWORK_TYPE_UMTS
                            || subType == TelephonyManager.NETWORK_TYPE_HSDPA
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_A
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_0
                            || subType == TelephonyManager.NETWORK_TYPE_EVDO_B) { // 3G
                        networkInfo = "";
                        
                    } else if (subType == TelephonyManager.NETWORK_TYPE_LTE) { // 4G
                        networkInfo = "";
                    }
                }
            }
            // Also reached when info is null or the type is neither Wi-Fi nor mobile, so the
            // carrier prefix and underscore are still returned.
            access = getDeviceCarrier(activity) + "_" + networkInfo;
            
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "isNetworkAvailable Exception ", e);
        }

        return access;
    }
    
    /**
     * 获取设备ip
     * 
     * @return
     */
    public static String getPhoneIp() {
        // Passing true makes the result the first non-loopback IPv4 address found.
        return getIPAddress(true);  //获取IPv4的IP地址
    }
	    
    /**
     * 获取IPAddress
     * 
     * @param useIPv4
     * @return
     */
    private static String getIPAddress(boolean useIPv4) {
        // Walks every interface and each of its addresses in enumeration order, returning the
        // first non-loopback address of the requested family; "" if none matches or enumeration
        // throws.
        try {
        	// 返回此接口所有的NetworkInterface
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for(NetworkInterface intf : interfaces) {
            	// 返回绑定到此接口的InetAddress 
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for(InetAddress addr : addrs) {
                    if(!addr.isLoopbackAddress()) {
                        // Upper-casing happens before the IPv4 test and the zone strip, so IPv6
                        // results come back in capitals.
                        String sAddr = addr.getHostAddress().toUpperCase();
                        // 是否为IPv4地址
                        boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr);
                        if(useIPv4) {
                            if(isIPv4) {
                                return sAddr;
                            }
                        } else if (!isIPv4) {
                        	// 去掉'%'之后的部分
                            int delim = sAddr.indexOf('%');
                            // Drops the IPv6 zone suffix: "fe80::1%wlan0" becomes "FE80::1%WLAN0"
                            // after upper-casing, then "FE80::1".
                            return delim < 0 ? sAddr : sAddr.substring(0, delim);
                        }
                    }
                }
            }
        }catch (Exception ex) {
            LogUtil.LogE(TAG + "getIPAddress Exception ", ex);
        } 
        return "";
    }
    
    /**
     * 安卓专用，到google play中得到的唯一的Key
     * 
     * @param context
     * @return
     */
    private static String GOOGLE_AD_ID = "";
    /**
     * Memoised in GOOGLE_AD_ID: once a non-empty id is read, later calls return it without
     * contacting Play services; failures leave the field empty, so the next call retries.
     */
    public static String getGoogleAdId(Context context) {
        if (GOOGLE_AD_ID != null && !TextUtils.isEmpty(GOOGLE_AD_ID)) {
            return GOOGLE_AD_ID;
        }
        // Below API 23 the lookup is not attempted, and "" is returned after logging.
        if (Build.VERSION.SDK_INT >= 23)
            try {
                // getAdvertisingIdInfo is a blocking call into Google Play services that throws on
                // the main thread or when the services are unavailable; the catch turns either
                // case into "".
                GOOGLE_AD_ID = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                
                return GOOGLE_AD_ID;
            }
            catch (Exception exception) {
                exception.printStackTrace();
                LogUtil.LogE(TAG + "getAdvertisingId Exception", exception);
                return "";
            }
        LogUtil.LogE(TAG + "getAdvertisingId sdkversion error");
        return "";
    }
    
    /**
     * 获取序列号
     * 
     * @return
     */
    public static String getSerialNo() {
        // Reads the ro.serialno system property by reflection on the hidden
        // android.os.SystemProperties class, passing "" as its default.
        if (Build.VERSION.SDK_INT < 9) {
            return "";
        }
        String value = "";
        String sn = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, "ro.serialno", ""));
            // A non-empty value is lower-cased; an empty value or any reflection failure is
            // swallowed, and "" is returned.
            if(!TextUtils.isEmpty(value)) {
            	sn = value.toLowerCase();
            }
            
        } catch (Exception e) {
        }

        return sn;
    }
    
    /***
     * 获取Mac地址
     * @return 返回String类型的Mac地址
     */
    public static String getMac(Context mContext) {
    	// Andoid 10不支持获取Mac地址
		if (Build.VERSION.SDK_INT >= 29) {
			return "";
		}
    	String macResult ="";
    	// Below API 23 the address comes from WifiManager's current connection; from API 23 up to
    	// 28 it is read from the wlan0 network interface instead.
    	if(Build.VERSION.SDK_INT < 23) {
    		try {
        		if(!hasPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
        			return "";
        		}
        		WifiManager wifiMnager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        		if(wifiMnager == null) {
        			return ""; 
        		}
        		
        		WifiInfo wifiInfo = wifiMnager.getConnectionInfo(); //获得连接
                String macAddress = wifiInfo.getMacAddress(); //获得该无线的Mac地址
                if(TextUtils.isEmpty(macAddress)) {
                	return "";
                }
                // Colons are removed and letters upper-cased, so "aa:bb:cc:dd:ee:ff" becomes
                // "AABBCCDDEEFF".
                macResult = macAddress.replace(":", "");
                if(TextUtils.isEmpty(macResult)) {
                	return "";
                }
                macResult = macResult.toUpperCase();
            }catch(Exception e) {
                e.printStackTrace();
                LogUtil.LogE(TAG + "getMac Exception ", e);
                return "";
            }
    	}else{
    		try {
                //返回此接口所有的NetworkInterface
                List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
                // Only the interface named wlan0 is used; if none exists the loop ends and the
                // initial empty macResult is returned.
                for(NetworkInterface nif : all) {
                    if(!nif.getName().equalsIgnoreCase("wlan0")) continue;
                    byte[] macBytes = nif.getHardwareAddress();
                    // An interface with no readable hardware address yields "".
                    if(macBytes == null) {
                        return "";
                    }
                    StringBuilder macBuilder = new StringBuilder();
                    for(byte b : macBytes) {
                        macBuilder.append(String.format("", b));
                    }
                    if(macBuilder.length() > 0) {
                        macBuilder.deleteCharAt(macBuilder.length() - 1);
                    }
                    return macBuilder.toString().replace(":", "");
                }
            }catch(Exception e) {
                e.printStackTrace();
                LogUtil.LogE(TAG + "getMac Exception ", e);
                return "";
            }
    	}
        return macResult;
    }
    
    /**
     * 获取安卓ID
     * 
     * @param context
     * @return
     */
    public static String getAndroidId(Context context) {
        try {
            // Null, empty, or an exception such as one from a null context all map to "".
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (androidId != null && !androidId.equals("")) {
                return androidId;
            }
            return "";
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getAndroidId Exception ", e);
        }
        return "";
    }

    /**
     * 获取当前环境的经营商
     * 
     * @param context
     * @return 经营商代码
     * 
     */
    public static String getDeviceCarrier(Context context) {
        try {
            // getSimOperator gives the SIM's MCC+MNC and can be empty with no SIM; a missing
            // service or a null context falls into the catch and returns "".
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            return telephonyManager.getSimOperator();
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getDeviceCarrier Exception ", e);
        }
        return "";
    }
    
    
    
    /**
     * 获取设备可用内存大小
     * 
     * @param context
     * @return MemoryInfo内存大小
     * 
     */
    public static long getSystemAvailableMemory(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService("activity");
            ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(memoryInfo);
            // Converts availMem from bytes to whole mebibytes by two integer divisions, so
            // 2147483648 bytes gives 2048; any exception gives 0.
            return memoryInfo.availMem / 1024L / 1024L;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }
    
    /**
     * 获取总内存和可用内存
     * 
     * @param context
     * @return MemoryInfo内存大小
     * 
     */
    public static String getSystemMemory(Context context) {
        try {
            // Both sizes are turned into text and parsed back as ints to build "total_used", where
            // used is total minus available.
            String totalMemory = String.valueOf(DeviceUtil.getSystemTotalMemory(context));
            String availableMemory = String.valueOf(DeviceUtil.getSystemAvailableMemory(context));
            // With total fixed at 0 by getSystemTotalMemory, the available<=total test passes only
            // when available is also 0, giving "0_0"; any positive available memory yields "".
            if (totalMemory != null && availableMemory != null && !"".equals(totalMemory) && !"".equals(availableMemory) && Integer.valueOf(availableMemory).intValue() <= Integer.valueOf(totalMemory).intValue()) {
                return totalMemory + "_" + (Integer.valueOf(totalMemory).intValue() - Integer.valueOf(availableMemory).intValue());
            }
            return "";
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getSystemMemory Exception ", e);
            return "";
        }
    }

    /**
     * 获取设备总内存大小，固定返回0
     * 
     * @param context
     * @return 0
     * 
     */
    public static long getSystemTotalMemory(Context context) {
        // Always 0, and this value decides the outcome of getSystemMemory above.
        return 0L;
    }
    
    /**
     * 获取当前SDK版本
     * 
     * @return RELEASE版本号
     * 
     */
    public static String getAndroidSysVersion() {
        try {
            // The user-visible release name, such as "13", not the numeric API level.
            return Build.VERSION.RELEASE;
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getAndroidSysVersion Exception ", e);
        }
        return "";
    }
    
    /**
     * Linux内核版本，固定返回空字符串
     * 
     */
    public static String getKernelVersion() {
        return "";
    }
        
    /**
     * 获取设备型号
     * 
     * @return 设备型号
     * 
     */
    public static String getDeviceModel() {
        try {
            return Build.MODEL;
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getDeviceModel Exception ", e);
        }
        return "";
    }
    
    /**
     * 设备类型
     * 
     */
    protected static final String DEVICE_TYPE_PHONE = "android_phone";

    /**
     * Label returned by getDeviceType for screens of 6 inches or more; DEVICE_TYPE_PHONE is used
     * for smaller screens and on any failure.
     */
    protected static final String DEVICE_TYPE_PAD = "android_pad";
    
    /**
     * 获取设备类型：pad或phone
     * 
     */
    public static String getDeviceType(Activity activity) {
    	double screenInches = 0;
        try {
            // The diagonal in inches is computed from the default display's metrics as
            // sqrt((widthPixels/xdpi)^2 + (heightPixels/ydpi)^2).
            Display display = ((WindowManager)activity.getSystemService("window")).getDefaultDisplay();
            int width  = display.getWidth();
            int height  = display.getHeight();
            DisplayMetrics dm = new DisplayMetrics();
            display.getMetrics(dm);
            double x = Math.pow(dm.widthPixels / dm.xdpi,2);
            double y = Math.pow(dm.heightPixels / dm.ydpi,2);
            // A 1080x1920 screen at 400 dpi on both axes gives 2.7 and 4.8 inches, sqrt(7.29 +
            // 23.04) ≈ 5.51, so phone.
            screenInches = Math.sqrt(x + y);
            if(screenInches>=6.0){
                return DEVICE_TYPE_PAD;
            }else {
                return DEVICE_TYPE_PHONE;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            LogUtil.LogE(TAG + "getDeviceType Exception ", e);
        }
        // Reached only after an exception, such as a null activity or window service.
        return DEVICE_TYPE_PHONE;
    }
    
    /**
     * 获取本地
     * 
     * @return country、language
     * 
     */
    public static String getCurLanguage() {
        // Starts from the default Locale's language code; the branch below may replace it
        // depending on the default country.
        String language = Locale.getDefault().getLanguage();
        if(language.contains("")){
            if(Locale.getDefault().getCountry().contains("")){
                language = "";
            }else{
                language = "";
            }
        }
        return language;
    }

    // 获取真正唯一ID
    public String getDeviceId() {
    	// Fast path: once a previous call has stored an id in SAVE_UNIQUEID, it is returned
    	// without touching storage or permissions.
    	if (SAVE_UNIQUEID != null && !SAVE_UNIQUEID.equals("")) {
    		LogUtil.LogI(TAG + "DeviceUtil getDeviceId return SAVE_UNIQUEID!");
    		return SAVE_UNIQUEID;
    	}
    	
    	// A current SDK context must exist; mCurActivity, set by the callback overload, then
    	// replaces it, so the permission check and storage access below use that activity.
    	if(!FennoLorSDK.checkCurContext()) {
    		LogUtil.LogE(TAG + "DeviceUtil getDeviceId activity error!");
			return "";
		}
    	
    	if(mCurActivity != null) {
    		FennoLorSDK.setCurContext(mCurActivity);
    	}
    	
		// Without WRITE_EXTERNAL_STORAGE the method returns "" and leaves SAVE_UNIQUEID empty, so
		// a later call can retry.
		boolean allow = ZLPermissionUtils.getInstance().checkSelfPermission(FennoLorSDK.getCurContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (!allow) {
			LogUtil.LogE(TAG + "DeviceUtil getDeviceId permission error!");
			return "";
		}

    	// 本地保存的deviceid
		String localUniqueId = FennoLorSDK.getAccountInfo().getLocalSaveInfo(SDK_UNIQUE_ID);
		if(localUniqueId == null) {
			localUniqueId = "";
		}
		
		// sdk 保存到图片中的deviceid
		String sdCardUniqueId = ZLOperateImageUtils.getInstance().getDeviceIdFromPictures(FennoLorSDK.getCurContext());
		if(sdCardUniqueId == null) {
			sdCardUniqueId = "";
		}
		
		// changedDeviceId carries the previous local id only when the two stored copies disagree,
		// and stays "" in every other case.
		String changedDeviceId = "";
		boolean needSaveLocalUniqueId = false; // 是否需要保存数据到 localuniqueid
		boolean needSavePicturesUniqueId = true; // 是否需要保存数据到图片
		// If neither copy exists, a fresh id is generated and written to both stores. If only the
		// local copy exists, it is reused and written to pictures: pictures "" and local "B" give
		// "B", with a picture save and no local write.
		if(TextUtils.isEmpty(sdCardUniqueId)) {
			// 使用localUniqueId
			if(!TextUtils.isEmpty(localUniqueId)) {
				LogUtil.LogE(TAG + "DeviceUtil getDeviceId sdCardUniqueId error use localUniqueId!");
				sdCardUniqueId  = localUniqueId;
			}else {
				LogUtil.LogE(TAG + "DeviceUtil getDeviceId sdCardUniqueId error use localUniqueId!");
				localUniqueId   = getNewCreateUniqueId();
				sdCardUniqueId  = localUniqueId;
				needSaveLocalUniqueId = true;
			}
		}else {
			// 使用sdCardUniqueId
			if(!localUniqueId.equals(sdCardUniqueId)) {
				LogUtil.LogE(TAG + "DeviceUtil getDeviceId localUniqueId != sdCardUniqueId ! need save localUniqueId!");
				changedDeviceId = localUniqueId;
				localUniqueId   = sdCardUniqueId;
				needSaveLocalUniqueId = true;
				needSavePicturesUniqueId = false;
			}else {
				// 两者一致
				LogUtil.LogE(TAG + "DeviceUtil getDeviceId localUniqueId == sdCardUniqueId ! need send bilog!");	
				// When the copies are equal the swap leaves both variables holding the same value,
				// and nothing is written back.
				needSavePicturesUniqueId = false;
				String tmp = sdCardUniqueId;
				sdCardUniqueId  = localUniqueId;
				localUniqueId   = tmp;
			}
		}
		
		// 触发上报事件
		LogUtil.LogI(TAG + "DeviceUtil changedSavedDeveiceId!");
		// Called on every path that reaches here, with the id now in force and either the replaced
		// local id or "".
		FennoLorSDK.changedSavedDeveiceId(localUniqueId, changedDeviceId);
		
		if(needSaveLocalUniqueId) {
			// Writes sdCardUniqueId, which equals localUniqueId on every branch that sets this
			// flag.
			FennoLorSDK.getAccountInfo().saveLocalInfo(SDK_UNIQUE_ID,sdCardUniqueId); 
		}
		
		if(needSavePicturesUniqueId) {
    		// A failed picture write is only logged; the id is still cached and returned.
    		boolean save = ZLOperateImageUtils.getInstance().saveDeviceIdToPictures(FennoLorSDK.getCurContext(), localUniqueId);
    		if(!save) {
    			LogUtil.LogE(TAG + "DeviceUtil getDeviceId saveDeviceIdToPictures error!");
    		}
    	}
		
		// This caching is what lets the fast path at the top, and getCurSaveDeviceId, return this
		// id for the rest of the process.
		SAVE_UNIQUEID = sdCardUniqueId;
		
    	return sdCardUniqueId;
    }
    
    /**
     * 设备名称，固定返回空字符串
     * 
     */
    public static String getDeviceName() {
        return "";
    }

    /**
     * IMEI，固定返回空字符串
     * @param context
     */
    public static String getNewDeviceId(Context context) {
        return "";
    }
    /**
     * 手机号，固定返回空字符串
     * @param context
     */
    public static String getPhoneNum(Context context) {
        return "";
    }
    /**
     * IMSI，固定返回空字符串
     * @param context
     */
    public static String getSubscriberId(Context context) {
        return "";
    }
    
    /**
     * False without a current SDK context; below API 23 the permission counts as granted,
     * otherwise the context's checkSelfPermission decides.
     */
    public static boolean hasPermission(String permission) {
		// 没有当前用的Activity信息
		if (FennoLorSDK.checkCurContext() == false)
			return false;

		// 大于6.0需要进行特殊权限申请
		if (Build.VERSION.SDK_INT < 23
				|| FennoLorSDK.getCurContext().checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED)
			return true;
		return false;
	}
	
	// 保存id到本地
	public static void saveUniqueIdToSDCard(String uniqueId) {
    	// Writes the Base64 form of uniqueId as the first line of a file in SAVE_FILE_DIR, only
    	// when a context exists, the write permission is granted and external storage is mounted.
    	if(!FennoLorSDK.checkCurContext()) {
    		return;
    	}
    	
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                	String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+SAVE_FILE_DIR;
                	String filePath = new File(dirPath, SAVE_FILE_NAME).getAbsolutePath();
                	File file = new File(dirPath);
                	// mkdir and createNewFile run first so that the FileReader below opens an
                	// existing file instead of throwing.
                	if(!file.exists()){
                	    // 如果不存在就创建相应的文件夹
                	    file.mkdir();
                	}
                	
                	File utfile = new File(dirPath, SAVE_FILE_NAME);
                	if (!utfile.exists()) {
                        utfile.createNewFile();
                    }
                    FileReader fileReader = new FileReader(filePath);
                    BufferedReader bufferedReader = new BufferedReader(fileReader);
                    String line = bufferedReader.readLine();
                    bufferedReader.close();
                    fileReader.close();
                    // The write is skipped when the stored first line already equals the encoding
                    // of uniqueId; otherwise the file is rewritten.
                    if(line != null && !TextUtils.isEmpty(line)) {
                    	if (line.equals(Base64.encode(uniqueId.getBytes()))) {
                    		return;
                    	}
                    }

                    // FileWriter without append truncates the file, so the encoded id becomes its
                    // only content.
                    FileWriter fileWriter = new FileWriter(filePath);
                    fileWriter.write(Base64.encode(uniqueId.getBytes()));
                    fileWriter.flush();
                    fileWriter.close();
                    
                }else {
                	LogUtil.LogE(TAG+ "saveUniqueIdToSDCard sdk error!");
                }
            } catch (Exception e) {
            	e.printStackTrace();
            	LogUtil.LogE(TAG+ "saveUniqueIdToSDCard error!");
            }
        }else {
        	LogUtil.LogE(TAG+ "saveUniqueIdToSDCard not hasPermission!");
        }
    }
	
	/**
	 * 读取id从SDCard
	 * 旧版本读取
	 */
	public static String readOldUniqueIdFromSDCard() {
		// From API 29 the file is found through MediaStore rather than a path, querying external
		// files by display name with the newest DATE_MODIFIED first.
		if (Build.VERSION.SDK_INT >= 29) {
			try {
				ContentResolver resolver = FennoLorSDK.getCurContext().getContentResolver();
				String[] fileInfos = new String[]{"", MediaStore.MediaColumns.DISPLAY_NAME};
				String selectionClause = MediaStore.MediaColumns.DISPLAY_NAME + "=" + "'zlsdk.bin'";
				Cursor cursor = resolver.query(MediaStore.Files.getContentUri("external"),
						fileInfos, selectionClause, null,
						MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC");
				// Returns from the first row that passes the name check; later rows are read only
				// when earlier ones are skipped by that check.
				if(cursor !=null && cursor.moveToFirst()) {
					do {
						int id = cursor.getInt(cursor.getColumnIndex(""));
						Uri uri = ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), (long)id);
						String name = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
						if(TextUtils.isEmpty(name) || !name.startsWith("")){
							continue;
						}
						AssetFileDescriptor assetDescriptor = FennoLorSDK.getCurContext().getContentResolver().openAssetFileDescriptor(uri, "");
						// If the descriptor cannot be opened, the cursor is closed and "" returned
						// without trying further rows.
						if(assetDescriptor == null) {
							LogUtil.LogE(TAG + "readOldUniqueIdFromSDCard file not exists!");
							cursor.close();
				        	return "";
						}
						
						FileReader fileReader = new FileReader(assetDescriptor.getFileDescriptor());
		        		BufferedReader bufferedReader = new BufferedReader(fileReader);
		        		String encodedId = bufferedReader.readLine();
		        		bufferedReader.close();
		        		fileReader.close();
		        		assetDescriptor.close();
		        		cursor.close();
		        		// The first line is Base64-decoded to give the id; any failure while
		        		// opening, reading or decoding ends in the catch and "".
		        		return new String(Base64.decode(encodedId));
					}while(cursor.moveToNext());
				}
				if(cursor != null) {
					cursor.close();
				}
			}catch (Exception e) {
				LogUtil.LogE(TAG + "ZLOperateImageUtils getDeviceIdGreaterAndroidQ Exception error!");
				e.printStackTrace();
			}
			return "";
		}else {
	        try {
	        	// Below API 29 the file is read directly from a path under the external storage
	        	// root; a missing file or unmounted storage gives "".
	        	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        		String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + SAVE_FILE_NAME_OLD;

		        	File file = new File(filePath);
		        	if(!file.exists()) {
		        		LogUtil.LogE(TAG + "readUniqueIdFromSDCard file not exists!");
		        		
		            	return "";
		            }	
		        	FileReader fileReader = new FileReader(filePath);
	        		BufferedReader bufferedReader = new BufferedReader(fileReader);
	        		String encodedId = bufferedReader.readLine();
	        		bufferedReader.close();
	        		fileReader.close();
	        		return new String(Base64.decode(encodedId));
	        	}else {
	        		LogUtil.LogE(TAG + "readUniqueIdFromSDCard sdkCard error!");
	        	}
	        } catch (Exception e) {
	        	e.printStackTrace();
	        	LogUtil.LogE(TAG + "readUniqueIdFromSDCard error!");
	        }

	        return "";
		}
	}
	
	
	/**
     * 随机生成唯一ID
     */
	public static String getNewCreateUniqueId() {
    	// Returns "" without a current SDK context. Otherwise the id is the UUID's 36-character
    	// text, then System.currentTimeMillis() in decimal, then three random characters from
    	// getRandomStr.
    	if(!FennoLorSDK.checkCurContext()) {
    		return "";
    	}
    	
    	UUID uuid = UUID.randomUUID();
		StringBuilder builder = new StringBuilder();
		builder.append(uuid.toString());
		builder.append(System.currentTimeMillis());
		builder.append(getRandomStr(3)); 
		return builder.toString();
	}
	
    /**
     * 获取随机字符串
     */
    public static String getRandomStr(int size) {
        // 定义随机数组
        char[] seek = new char[] { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h',
                'i', 'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't',
                'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9' };
        // 声明StringBuffer
        StringBuffer sb = new StringBuffer("");

        // 生成随机字符串
        Random r = new Random();
        // nextInt(length) already yields 0..length-1, so the range check always passes and each
        // pass appends one character; size 3 gives three letters or digits, and size 0 or negative
        // gives "".
        int count = 0, length = seek.length, index;
        while (count < size) {
            index = Math.abs(r.nextInt(length));
            // 防止数组下标越界
            if (index >= 0 && index < length) {
                sb.append(seek[index]);
                count++;
            }
        }

        return sb.toString();
    }
    
	/**
	 * Reports through the callback map: state "0" with the id on success, or state "1" with a
	 * message and getCacheDeviceId() as the fallback id. The one final map is filled by whichever
	 * branch or anonymous callback runs.
	 */
	public void getDeviceId(Activity activity, final ZLGetDeviceIdCallBack zlGetDeveiceIdCallBack) {
		LogUtil.LogI(TAG + "DeviceUtil getDeviceId start!");
		
		final HashMap<String,String> retData = new HashMap<String, String>();
        // A cached id short-circuits even the activity and callback checks.
        if (SAVE_UNIQUEID != null && !SAVE_UNIQUEID.equals("")) {
        	LogUtil.LogI(TAG + "DeviceUtil getDeviceId return SAVE_UNIQUEID!");
        	if(zlGetDeveiceIdCallBack != null) {
    			retData.put("state","0");
                retData.put("msg", "getDeviceId success!");
                retData.put("deviceId",SAVE_UNIQUEID);
	    		zlGetDeveiceIdCallBack.onGetDeviceIdCallBack(retData);
        	}
    		return;
        }
        
        // A null callback just returns after logging; a null activity with a callback still gets
        // state "1" and the fallback id.
        if(activity == null || zlGetDeveiceIdCallBack == null) {
        	LogUtil.LogE(TAG + "DeviceUtil getDeviceId getDeveiceIdCallBack activity error!");
        	
        	retData.put("state","1");
            retData.put("msg", "getDeviceId getDeveiceIdCallBack activity error!");
    		String deviceId = getCacheDeviceId();
            retData.put("deviceId",deviceId == null ? "" : deviceId);
            if(zlGetDeveiceIdCallBack != null) {
    			zlGetDeveiceIdCallBack.onGetDeviceIdCallBack(retData);
            }
        	
        	return;
        }
        
        // Stored so that getDeviceId(), including a later run from the permission callback,
        // switches the SDK context to this activity.
        mCurActivity = activity;
       
        // 先获取权限,失败待成功,回调安全动作
        boolean allow = ZLPermissionUtils.getInstance().checkSelfPermission(FennoLorSDK.getCurContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
 		if (!allow) {
 			LogUtil.LogE(TAG + "DeviceUtil getDeviceId request permission!");
 			boolean isCritical = true;
 			String permissionInfo = "permission_external_storage";
 			String requestText  = permissionInfo + "_request" ;
 			String settingText  = permissionInfo + "_setting" ;
 			String disagreeText = permissionInfo + "_disagree";
 			// Three text keys built from "permission_external_storage" with _request, _setting and
 			// _disagree suffixes, passed along with the request to ZLPermissionUtils.
 			String[] describes  = new String[]{requestText, settingText, disagreeText};
 			List<String> describeList =  Arrays.asList(describes);
 			ZLPermissionUtils.getInstance().requestPermissions(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, describeList,
 					new ZLPermissionUtils.ZLGetPermissionCallBack() {
 				
 						@Override
 						public void onSuccess(String permission) {
 							// On grant, the synchronous getDeviceId() reconciles and caches the
 							// id; an empty result reports state "1" with the fallback id.
 							LogUtil.LogE(TAG + "DeviceUtil getDeviceId request permission success!");
 							// 处理成功
 							String deviceId = getDeviceId();
 							if(deviceId != null && !TextUtils.isEmpty(deviceId)) {
 								if(zlGetDeveiceIdCallBack != null) {
 									retData.put("state","0");
 	   				  	            retData.put("msg", "getDeviceId success!");
 	   				  	            retData.put("deviceId",deviceId);
 								    zlGetDeveiceIdCallBack.onGetDeviceIdCallBack(retData);
							    }
 							}else{
 							    if(zlGetDeveiceIdCallBack != null) {
 							    	retData.put("state","1");
    				  	            retData.put("msg", "getDeviceId requestPermissions fail!");	  	            
    				  	            String cachedDeviceId = getCacheDeviceId();
    				  	            retData.put("deviceId",cachedDeviceId == null ? "" :  cachedDeviceId);
 				                    zlGetDeveiceIdCallBack.onGetDeviceIdCallBack(retData);
 									
 							    }
 							}
 						}
 						
 						@Override
 						public void onFail(String permission) {
 							// 处理失败
 							LogUtil.LogE(TAG + "requestPermissions onFail! permission = " + permission);
 							// Denial and critical denial both report state "1" with the fallback
 							// id; only the message differs.
 							if(zlGetDeveiceIdCallBack !=null) {
 								retData.put("state","1");
 				  	            retData.put("msg", "getDeviceId fail request sdcard permission!");
 					    		String cachedDeviceId = getCacheDeviceId();
 					    		retData.put("deviceId",cachedDeviceId == null ? "" : cachedDeviceId);
 		                         zlGetDeveiceIdCallBack.onGetDeviceIdCallBack(retData);
 							}
 						}
 						
 						@Override
 						public void onCriticalPermissionFail(String permission) {
 							// 处理必要失败
 							LogUtil.LogE(TAG + "requestPermissions onCriticalPermissionFail! permission = " + permission);
 							if(zlGetDeveiceIdCallBack !=null) {
 								retData.put("state","1");
 				  	            retData.put("msg", " getDeviceId onCriticalPermissionFail request sdcard permission!");
 				  	            String cachedDeviceId = getCacheDeviceId();
 				  	            retData.put("deviceId",cachedDeviceId == null ? "" : cachedDeviceId); 
 		                         zlGetDeveiceIdCallBack.onGetDeviceIdCallBack(retData);
 							}
 						}
 					},isCritical);
 			// Returns at once; the result arrives later through one of the permission callbacks.
 			return ;
 		}
 		
 		LogUtil.LogI(TAG + "DeviceUtil getDeviceId callback!");
 		// 权限 OK
 	    String deviceId = getDeviceId();            
        if(deviceId != null && !TextUtils.isEmpty(deviceId)) {
        	if(zlGetDeveiceIdCallBack != null) {
        		retData.put("state","0");
            	retData.put("msg", "getDeviceId success!");
            	retData.put("deviceId",deviceId);
        		zlGetDeveiceIdCallBack.onGetDeviceIdCallBack(retData);
        	}
    	}else{
    		if(zlGetDeveiceIdCallBack != null) {
    			retData.put("state","1");
                retData.put("msg", "getDeviceId requestPermissions fail!");
	  	        String cachedDeviceId = getCacheDeviceId();
	  	        retData.put("deviceId",cachedDeviceId == null ? "" : cachedDeviceId); 
                zlGetDeveiceIdCallBack.onGetDeviceIdCallBack(retData);
    		}
    	}
	}
	
	// 获取缓存Id
	public String getCacheDeviceId() {
		// Fallback that skips permissions and picture storage: it returns the cached id, else the
		// locally saved one, else a newly generated id that it saves locally. It does not set
		// SAVE_UNIQUEID, so a later getDeviceId() still reconciles with pictures.
		if (SAVE_UNIQUEID != null && !SAVE_UNIQUEID.equals("")) {
    		LogUtil.LogI(TAG + "DeviceUtil getDeviceId return SAVE_UNIQUEID!");
    		return SAVE_UNIQUEID;
    	}
    	
    	if(!FennoLorSDK.checkCurContext()) {
    		LogUtil.LogE(TAG + "DeviceUtil getDeviceId activity error!");
			return "";
		}
				
		String localUniqueId = FennoLorSDK.getAccountInfo().getLocalSaveInfo(SDK_UNIQUE_ID);
		// The generated id goes into local storage only; a later getDeviceId() with an empty
		// picture copy reuses it and writes it to pictures.
		if(localUniqueId == null || TextUtils.isEmpty(localUniqueId)) {
			// 随机生成
			localUniqueId   = getNewCreateUniqueId();
			FennoLorSDK.getAccountInfo().saveLocalInfo(SDK_UNIQUE_ID,localUniqueId); 
		}
		
		return localUniqueId;
	}
	
	// 获取当前获取唯一ID
	public String getCurSaveDeviceId() {
		// Returns only what getDeviceId() cached, which is "" until that method has succeeded in
		// this process.
		LogUtil.LogI(TAG + "DeviceUtil getDeviceId return SAVE_UNIQUEID!");
    		
    	return SAVE_UNIQUEID;
	}
	
	public static String getUniqueId(Context context){
		return "";
	}
	
	public static String getUniqueIdOld(Context context){
		return "";
	}
	
	/**
	 * Set by getDeviceId(Activity, ...) and read in getDeviceId(); it keeps a reference to the
	 * last activity passed in.
	 */
	protected static Activity mCurActivity = null;

    // 加密
	public static String encode(String content, String key) {
	        // The key bytes are hashed with MessageDigest and the digest becomes the secret key;
	        // the ciphertext is returned as Base64 text, and any failure, such as a null key or
	        // content, gives "".
	        String result = "";
	        try {
	            String[] algorithm = new String[] { "", "", "", "", "", "", "", "", "", "", "" };
	            // 构造一个密钥
	            SecretKeySpec secretKeySpec = new SecretKeySpec(
	                    MessageDigest.getInstance("").digest(key.getBytes()),
	                    algorithm[0] + algorithm[4] + algorithm[7]);
	            // 获取密码器
	            Cipher cipher = Cipher.getInstance(algorithm[0] + algorithm[4] + algorithm[7]);
	            // 初始化为加密模式的密码器
	            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
	            // 内容加密
	            byte[] resultBytes = cipher.doFinal(content.getBytes());
	            // Base64 output is ASCII, so re-reading its bytes as UTF-8 leaves the text
	            // unchanged.
	            result = new String(Base64.encode(resultBytes).getBytes(), "utf-8");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return result;
	}
	
	// 解密
	public static String decode(String content, String key) {
	        // Mirror of encode: the same key derivation and algorithm name, then Base64-decoding
	        // before decryption and reading the plaintext as UTF-8; a different key or malformed
	        // input ends in the catch and "".
	        String result = "";
	        try {
	            String[] algorithm = new String[] { "", "", "", "", "", "", "", "", "", "", "" };
	            SecretKeySpec secretKeySpec = new SecretKeySpec(
	                    MessageDigest.getInstance("").digest(key.getBytes()),
	                    algorithm[0] + algorithm[4] + algorithm[7]);
	            Cipher cipher = Cipher.getInstance(algorithm[0] + algorithm[4] + algorithm[7]);
	            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
	            result = new String(cipher.doFinal(Base64.decode(content)), "utf-8");
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return result;
	}
}
