/*
 * Reports device identity and connectivity for request headers: brand, model, SDK level, an
 * Android ID used as the token, and a network class code from NetworkState. The Android ID is read
 * once and cached in the singleton. getNetwork queries ConnectivityManager on every call and maps
 * the active network's transport and mobile subtype onto those codes. isNetworkWifi and
 * isNetworkAvailable compare against those codes.
 */
package com.lorrivia.utils.group;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorrivia.utils.Utils;

/**
 * Utils about device
 */
public class DeviceUtils {

    private static final DeviceUtils ourInstance = new DeviceUtils();

    public static DeviceUtils getInstance() {
        return ourInstance;
    }

    /**
     * Cached Android ID; null or empty means not yet read, so an empty result is looked up again
     * on the next call.
     */
    private String mAndroidId;

  /**
   * The token is the Android ID itself, so it is empty whenever the ID could not be read.
   */
  public String getToken() {
    return getAndroidId();
  }

  public String getAndroidId() {
        if (TextUtils.isEmpty(mAndroidId)) {
            String androidId = "";
            try {
                // Any exception leaves androidId as the empty string, which is stored and causes
                // another attempt on the next call.
                androidId = Settings.System.getString(Utils.CONTEXT().getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mAndroidId = androidId;
        }
        return mAndroidId;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getModel() {
        return Build.MODEL;
    }

    /**
     * Returns the SDK level number, for example 30, not the release name.
     */
    public int getOSVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Returns one of the NetworkState codes; NET_ERR is never produced here.
     */
    public int getNetwork() {
        NetworkInfo info = null;
        try {
            ConnectivityManager manager = (ConnectivityManager) Utils.CONTEXT().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            info = manager.getActiveNetworkInfo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // A failed lookup, no active network, or a network that is neither connected nor
        // connecting all give NET_NO, so isNetworkAvailable treats them alike.
        if (info == null || !info.isConnectedOrConnecting()) {
            return NetworkState.NET_NO;
        }

        int netType = info.getType();
        int networkType;
        // Only Wi-Fi and mobile are classified further; any other transport type becomes
        // NET_UNKNOWN.
        if (netType == ConnectivityManager.TYPE_WIFI) {
            networkType = NetworkState.NET_WIFI;
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            // A mobile subtype is sorted by generation; for example, NETWORK_TYPE_LTE gives
            // NET_4G, which is 4.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:        // 2G
                case TelephonyManager.NETWORK_TYPE_EDGE:        // 2.75G
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_IDEN:        // 2.5G
                case TelephonyManager.NETWORK_TYPE_1xRTT:       // 2G
                case TelephonyManager.NETWORK_TYPE_GSM:         // GSM
                    networkType = NetworkState.NET_2G;
                    break;
                case TelephonyManager.NETWORK_TYPE_HSDPA:       // 3.5G
                case TelephonyManager.NETWORK_TYPE_HSPA:        // 3.5G
                case TelephonyManager.NETWORK_TYPE_HSUPA:       // 3.5G
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_EHRPD:       // 3.5G
                case TelephonyManager.NETWORK_TYPE_EVDO_0:      // 3.5G
                case TelephonyManager.NETWORK_TYPE_EVDO_A:      // 3.5G
                case TelephonyManager.NETWORK_TYPE_EVDO_B:      // 3.5G
                case TelephonyManager.NETWORK_TYPE_HSPAP:       // 3G
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA:    // china_mobile
                    networkType = NetworkState.NET_3G;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:         // LTE, 4G
                case TelephonyManager.NETWORK_TYPE_IWLAN:       // IWLAN
                // Matched as a raw literal, so this subtype counts as 4G whatever the SDK level.
                case 19:                                        // LTE_CA
                    networkType = NetworkState.NET_4G;
                    break;
                case TelephonyManager.NETWORK_TYPE_NR:          // NR, 5G
                    networkType = NetworkState.NET_5G;
                    break;
                // UNKNOWN and any subtype not listed above fall through to NET_UNKNOWN, which is
                // 101.
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                default:
                    networkType = NetworkState.NET_UNKNOWN;
                    break;
            }
        } else {
            networkType = NetworkState.NET_UNKNOWN;
        }
        return networkType;
    }

    /**
     * Each call queries the system again, so the result reflects the network at the moment of the
     * call.
     */
    public boolean isNetworkWifi() {
        return getNetwork() == NetworkState.NET_WIFI;
    }

    public boolean isNetworkAvailable() {
        return getNetwork() != NetworkState.NET_NO;
    }

  /**
   * NET_NO is 0 and the radio classes 2 to 5 match their generation number; the values from 100 up
   * mark states outside those classes.
   */
  public interface NetworkState {
    int NET_ERR = 100;
    int NET_UNKNOWN = 101;
    int NET_NO = 0;
    int NET_WIFI = 1;
    int NET_2G = 2;
    int NET_3G = 3;
    int NET_4G = 4;
    int NET_5G = 5;
  }

}
