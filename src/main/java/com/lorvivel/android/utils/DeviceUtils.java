/*
 * Static helpers that read the Android device's connectivity, Bluetooth, battery, package and
 * network-address state, and build small values from that state. Most methods take a Context and
 * read a system service from its application context. When the service or data is missing, they
 * fall back to a fixed default such as false, null, -127, "" or a placeholder string.
 * isNetworkAvailable also broadcasts Wi-Fi and network sensor states through SensorsManager as a
 * side effect. Battery level works in two steps: updateBatteryLevel stores a fraction in
 * Preferences and getBatteryLevel reads it back, so a read before any update yields 0.
 */
package com.lorvivel.android.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorvivel.android.consts.Consts;
import com.lorvivel.android.object.Node2;
import com.lorvivel.android.statealert.SensorsManager;
import com.lorvivel.dashboard.view.CircleImageView;
import com.lorvivel.resources.sensors.SensorType;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.command.ApiConfig;
import com.lorvivel.command.Preferences;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class DeviceUtils {

    /**
     * Reports whether the active network is connected. When it is not connected, it also
     * broadcasts wifi=false if Wi-Fi is switched off and network=false if mobile data reads as
     * disabled. Nothing is broadcast while connected. Exceptions inside the try are logged through
     * Logger and yield false. The context is dereferenced before the try, so it must be non-null.
     */
    public static boolean isNetworkAvailable(final Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);;
		if (connectivityManager == null) {
			return false;
		}
		try {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            boolean isNetworkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
            if(isNetworkAvailable == false){
                if(!isWifiEnabled(context)){
                    SensorsManager.getInstance().broadcastSensorState(context.getApplicationContext(), SensorType.wifi, false);
                }
                if(!isMobileDataEnabled(context)){
                    SensorsManager.getInstance().broadcastSensorState(context.getApplicationContext(), SensorType.network, false);
                }
            }
            return isNetworkAvailable;
		} catch(Exception e) {
            if (context != null) {
                Logger.getInstance(context.getApplicationContext()).log(Logger.Level.ERROR, Logger.Category.UTILS, "com.lorvivel.android.utils.Utils", "isNetworkAvailable()", e);
            }
            e.printStackTrace();
            return false;
		}
	}

    public static boolean isWifiConnected(final Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return mWifi != null && mWifi.isConnected();
        }
        return false;
    }

    /**
     * Returns true only when isNetworkAvailable reports a connection and isMobileDataEnabled
     * reports mobile data on; if either check fails the result is false. Because
     * isNetworkAvailable runs first, its sensor broadcasts happen here too.
     */
    public static boolean isOnlineViaWifiOrMobile(final Context context) {
        boolean isOnline = DeviceUtils.isNetworkAvailable(context);
        if (isOnline == false) {
            return false;
        } else if (!DeviceUtils.isMobileDataEnabled(context)) {
            return false;
        }

        return true;
    }

    /**
     * Returns the RSSI of the current Wi-Fi connection as read from WifiManager, or -127 when the
     * manager or its connection info is null.
     */
    public static int getWifiRssi(final Context context){
        int wifiRssi = -127;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null && wifiManager.getConnectionInfo() != null){
            wifiRssi = wifiManager.getConnectionInfo().getRssi();
        }

        return wifiRssi;
    }

    /**
     * Below API 17 this asks WifiManager directly, and a null manager counts as off. From API 17
     * on it reads the global WIFI_ON setting, where any nonzero value counts as on and a missing
     * setting gives false.
     */
    public static boolean isWifiEnabled(final Context context){
        boolean isWifiEnabled = true;
        if(Build.VERSION.SDK_INT < 17){
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if(wifiManager == null || !wifiManager.isWifiEnabled()){
                isWifiEnabled = false;
            }
        } else {
            try {
                isWifiEnabled = (Settings.Global.getInt(context.getContentResolver(), Settings.Global.WIFI_ON) != 0);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                isWifiEnabled = false;
            }
        }
        return isWifiEnabled;
    }

	/**
	 * Returns false when the device has no default Bluetooth adapter, otherwise the adapter's
	 * current enabled state.
	 */
	public static boolean isBluetoothEnabled() {
		boolean isEnabled = false;
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothAdapter != null){
            isEnabled = bluetoothAdapter.isEnabled();
        }
		return isEnabled;
	}

    /**
     * Returns true only on API 18 or later, when the package manager reports the BLE feature and
     * BluetoothManager yields a non-null adapter. Whether Bluetooth is switched on is not checked.
     */
    public static boolean isBleSupported(final Context context){
        boolean bleIsSupported = false;
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2){
            // not supported on versions lower than jellybean mr2
        } else {
            if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
                BluetoothManager bluetoothManager = (BluetoothManager)context.getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
                BluetoothAdapter bluetoothAdapter = null;
                if(bluetoothManager != null){
                    bluetoothAdapter = bluetoothManager.getAdapter();
                }
                if(bluetoothAdapter != null){
                    bleIsSupported = true;
                }
            }
        }

        return bleIsSupported;
    }

	public static String getGatewayIp(final Context context) {
		WifiManager wifiManager= (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		String result = null;
		if(wifiManager != null){
			DhcpInfo d= wifiManager.getDhcpInfo();
			try {
				// intToBytes writes the int high byte first, and getByAddress accepts those four
				// bytes as an IPv4 address.
				InetAddress byAddress = InetAddress.getByAddress(intToBytes(d.gateway));
				result = byAddress.getHostAddress();
				String[] split = result.split("\\.");
				result = "";
				// the gateway int yields the octets in reverse order, so join them back to front
				for (int i = split.length-1; i>=0; i--) {
					result += split[i];
					if(i != 0){
						result += ".";
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

    /**
     * Serializes val as four bytes, most significant first, as DataOutputStream.writeInt does; for
     * example 0x01020304 becomes {1, 2, 3, 4}. The stream writes only to memory, but the
     * IOException of the stream API is still declared.
     */
    public static byte[] intToBytes(int val) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        dataOutputStream.writeInt(val);
        dataOutputStream.flush();

        return byteArrayOutputStream.toByteArray();
    }

	/**
	 * Asks the default adapter to turn Bluetooth on, but only when the context is non-null and the
	 * device reports the BLE feature. Any exception, for example one from a missing Bluetooth
	 * permission, is printed and ignored, so callers get no sign of failure. The call does not
	 * wait for the adapter to finish turning on.
	 */
	@SuppressWarnings({ "deprecation", "static-access" })
	public static void enableBluetooth(final Context context) {
		try {
            if(context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if(bluetoothAdapter != null){
                    bluetoothAdapter.enable();
                }
            }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Calls the hidden getMobileDataEnabled method of ConnectivityManager through reflection. The
     * result starts as true, so any failure reports mobile data as enabled: a null manager, an
     * absent method, refused access or a null or non-Boolean result.
     */
    public static boolean isMobileDataEnabled(final Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isMobileDataEnabled = true;
        try{
            // hidden API, reached through reflection
            Class<?> cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true);
            isMobileDataEnabled= (Boolean)method.invoke(cm);
        }catch(Exception e){
        }
        return isMobileDataEnabled;
    }

    /**
     * Returns the BSSID, with quotes stripped by normalize, only while isWifiConnected confirms a
     * Wi-Fi connection. Otherwise it returns null, as it also does when there is no WifiManager or
     * connection info.
     */
    public static String getConnectedBssid(final Context context){
        String wifiBssid = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null){
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if(connectionInfo == null){
                wifiBssid = null;
            } else {
                if(isWifiConnected(context)){
                    wifiBssid = connectionInfo.getBSSID();
                    wifiBssid = normalize(wifiBssid);
                }
            }
        }
        return wifiBssid;
    }

    /**
     * Removes both the HTML entity &quot; and literal double quotes anywhere in the string. A null
     * input is returned as null.
     */
    public static String normalize(final String str) {
        if (str != null) {
            return str.replace("&quot;", "").replace("\"", "");
        }
        return str;
    }

    /**
     * Returns the MAC address from the current Wi-Fi connection info unmodified, or null when the
     * manager or the info is missing. Unlike getConnectedBssid, it does not require a live
     * connection.
     */
    public static String getWifiMacAddress(final Context context) {
        String wifiMacAddress = null;
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null){
            WifiInfo connectionInfo = wifiManager.getConnectionInfo();
            if(connectionInfo == null){
                wifiMacAddress = null;
            } else {
				wifiMacAddress = connectionInfo.getMacAddress();
            }
        }
        return wifiMacAddress;
    }

    /**
     * Places the separator only between elements, so {"a","b","c"} with "," gives "a,b,c". A
     * one-element array gives just that element, an empty array gives "" and a null array throws.
     */
    public static String joinWithSeparator(final String[] array, final String separator){
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < array.length; i++) {
            sb.append(array[i]);
            if (i < array.length - 1)
                sb.append(separator);
        }
        return sb.toString();
    }

    /**
     * Looks up this package's ApplicationInfo and returns its label; if the lookup fails, the
     * result is "UnknownName".
     */
    public static String getAppName(final Context context){
        PackageManager manager = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = manager.getApplicationInfo(context.getApplicationInfo().packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {}
        String applicationName = (String) (applicationInfo != null ? manager.getApplicationLabel(applicationInfo) : "UnknownName");
        return applicationName;
    }

    /**
     * Returns the versionName of this package, or "UnknownVersion" when the package lookup fails.
     */
    public static String getAppVersionName(final Context context){
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "UnknownVersion";
        }
        return info.versionName;
    }

    /**
     * Returns a fixed string set in code rather than read from the package or build configuration,
     * so it must be changed by hand.
     */
    public static String getSdkVersionName(){
        return "4.4.1";
    }

    /**
     * Returns the versionCode of this package, or -1 when the package lookup fails.
     */
    public static int getAppVersionCode(final Context context){
        PackageManager manager = context.getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        return info.versionCode;
    }

    /**
     * Describes this phone as a Node2 with node type "device". Alias and mac both hold the Wi-Fi
     * MAC address, which is null when unavailable. Name is the device model, and ip is the first
     * non-loopback IPv4 address or "". Type and vendor come from string resources.
     */
    public static Node2 createDeviceNode(final Context context){
        Node2 deviceNode = new Node2();
        deviceNode.nodeAlias = getWifiMacAddress(context);
        deviceNode.type = context.getString(R.string.lorvivel_sdk_node_type_android);
        deviceNode.nodeType = "device";
        deviceNode.vendor = context.getString(R.string.lorvivel_sdk_vendor_phone);
        deviceNode.communicationType = 5;
        deviceNode.deviceId = 2;
        deviceNode.name = android.os.Build.MODEL;
        deviceNode.mac = getWifiMacAddress(context);
        deviceNode.ip = getLocalIpAddress();
        return deviceNode;
    }


    /**
     * Walks every network interface and its addresses in enumeration order and returns the first
     * IPv4 address that is not loopback. Returns "" when there is none or when enumeration throws,
     * including when the platform returns no interface list.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr
                        .hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        String ipaddress = inetAddress.getHostAddress().toUpperCase();
                        boolean isIPv4 = inetAddress instanceof Inet4Address;
                        if (isIPv4) {
                            return ipaddress;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Checks isDevice, then isPerson, then isLocation, and returns the label of the first that
     * holds, so a node matching more than one gets the earliest label. Returns null when none
     * match.
     */
    public static Object getNodeType(Node2 node2){
        return node2.isDevice() ? "device" :
                node2.isPerson() ? "person" :
                        node2.isLocation() ? "location" : null;
    }

    /**
     * Always false below API 19; from API 19 on, the package manager's step-detector feature flag
     * decides.
     */
    public static boolean hasStepDetector(final Context context){
        boolean hasStepDetector = false;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            hasStepDetector = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_STEP_DETECTOR);
        }
        return hasStepDetector;
    }


    /**
     * Reads the fraction stored by updateBatteryLevel, for example 0.45 for a level of 45 out of
     * 100. Returns 0 until updateBatteryLevel has run once.
     */
    public static float getBatteryLevel(final Context context){
        Preferences prefs = Preferences.getInstance(context);
        return prefs.getSharedPreferences().getFloat("com.lorvivel.android.KEY_BATTERY_LEVEL", 0);
    }

    /**
     * Passing a null receiver returns the sticky battery intent without registering anything. The
     * level is divided by the scale as floats, so 45 and 100 store 0.45. When no sticky intent
     * exists, nothing is stored and the previous value stays. commit writes synchronously on the
     * calling thread.
     */
    public static void updateBatteryLevel(final Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            final float batteryLevel = (float) level / scale;
            final Preferences prefs = Preferences.getInstance(context);

            prefs.getEditor().putFloat("com.lorvivel.android.KEY_BATTERY_LEVEL", batteryLevel).commit();
        }
    }

    /**
     * Returns true only when the PackageManager reports the named permission as granted to this
     * app's own package.
     */
    public static boolean hasPermission(Context context, String permission){
        return context.getPackageManager().checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Picks the staging or production package name from ApiConfig.useStaging and probes it with
     * getPackageInfo; a NameNotFoundException means the package is not installed.
     */
    public static boolean isWeaveInstalled(final Context context){
        boolean installed = false;
        PackageManager packageManager = context.getPackageManager();
        try {
            String weavePackageName = null;
            if(ApiConfig.useStaging){
                weavePackageName = "com.lorvivel.weave.staging";
            } else {
                weavePackageName = "com.lorvivel.weave";
            }
            packageManager.getPackageInfo(weavePackageName, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e){
            e.printStackTrace();
            installed = false;
        }

        return installed;
    }

    /**
     * Returns true only when that package is installed and the Preferences flag for the Weave SDK
     * is enabled. The flag is not read when the package is missing.
     */
    public static boolean isWeaveSdkReady(final Context context){
        boolean isWeaveSdkReady = false;
        isWeaveSdkReady = DeviceUtils.isWeaveInstalled(context);
        if(isWeaveSdkReady == true){
            Preferences prefs = Preferences.getInstance(context);
            isWeaveSdkReady = prefs.isWeaveSdkEnabled();
        }

        return isWeaveSdkReady;
    }

    /**
     * A null or empty URL leaves the view's current image untouched.
     */
    public static void loadCircleImage(final CircleImageView circleImageView, final String url){
        if(!TextUtils.isEmpty(url)) {
            circleImageView.setImageUrl(url);
        }
    }

    /**
     * Counts only AC and USB power as charging. Any other plug value gives false, including
     * wireless, 0 for unplugged and -1 for a missing extra, as does a missing sticky intent.
     */
    public static boolean isCharging(final Context context){
        boolean isCharging = false;
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent != null) {
            int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            isCharging = chargePlug == BatteryManager.BATTERY_PLUGGED_AC ||
                    chargePlug ==  BatteryManager.BATTERY_PLUGGED_USB;
        }
        return isCharging;
    }

    /**
     * Upper-cases only the first character and keeps the rest as is, so "hello world" becomes
     * "Hello world". Null or empty input is returned unchanged.
     */
    public static String capitalize(String str){
        if(!TextUtils.isEmpty(str)){
            char firstLetter = str.charAt(0);
            char upperCaseFirstLetter = Character.toUpperCase(firstLetter);
            str = upperCaseFirstLetter + str.substring(1, str.length());
        }
        return str;
    }

    /**
     * Lower-cases only the first character, so "Hello" becomes "hello". Null or empty input is
     * returned unchanged.
     */
    public static String uncapitalize(String str){
        if(!TextUtils.isEmpty(str)){
            char firstLetter = str.charAt(0);
            char lowerCaseFirstLetter = Character.toLowerCase(firstLetter);
            str = lowerCaseFirstLetter + str.substring(1, str.length());
        }
        return str;
    }

    /**
     * The intent extra holds the ordinal of a SyncSource. A missing extra defaults to the ordinal
     * of ErrorCantExtractSource, and an ordinal outside the values array throws and is caught. So
     * a null intent, a missing extra or a bad index all give ErrorCantExtractSource.
     */
    public static Consts.SyncSource getSyncSource(final Intent eventIntent){
        int ordinalSource = 0;
        Consts.SyncSource source = Consts.SyncSource.ErrorCantExtractSource;
        if(eventIntent == null){
            source = Consts.SyncSource.ErrorCantExtractSource;
        } else {
            try {
                ordinalSource = eventIntent.getIntExtra("com.lorvivel.android.sync.EXTRA_SYNC_SOURCE", Consts.SyncSource.ErrorCantExtractSource.ordinal());
                source = Consts.SyncSource.values()[ordinalSource];
            } catch (Exception e) {
                e.printStackTrace();
                source = Consts.SyncSource.ErrorCantExtractSource;
            }
        }
        return source;
    }

    /**
     * From Lollipop on the status bar needs the SDK's monochrome icon.
     */
    public static boolean useSdkNotificationIcon(final Context context){
        // The context argument is not read; only the running API level decides.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Returns true when the running app is itself the production or staging Weave package.
     */
    public static boolean isWeaveApp(final Context context){
        return "com.lorvivel.weave".equals(context.getPackageName())
                || "com.lorvivel.weave.staging".equals((context.getPackageName()));
    }
}
