/*
 * Helpers for network and device queries: they classify the active connection by type, detect a
 * VPN transport, read SIM operator data, test connectivity and perform a simple HTTP GET. The
 * three getType overloads form a chain from Context to ConnectivityManager to NetworkInfo, and the
 * NetworkInfo overload does the classification. No helper throws: failures become "none", false,
 * null fields or an error string.
 */
package com.lorriria.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lorriria.nt.ability.plugin.network.SimOperator;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUtil {

    //获取网络类型: none/4g/5g/wifi/3g/2g/unknown
    public static String getType(Context context){
        return getType((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE));
    }

    //获取网络类型: none/4g/5g/wifi/3g/2g/unknown
    public static String getType(ConnectivityManager connectivityManager){
        return getType(connectivityManager.getActiveNetworkInfo());
    }

    //获取网络类型: none/4g/5g/wifi/3g/2g/unknown
    public static String getType(NetworkInfo networkInfo){
        // No active network info means no connection, and that is reported as "none" rather than
        // "unknown".
        if(networkInfo == null){
            return "none";
        }
        switch (networkInfo.getType()){
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile connections are sorted by radio subtype. NR gives "5g", LTE gives "4g"
                // and the listed HSPA/EVDO/UMTS family gives "3g". Any other known subtype, such
                // as GPRS or EDGE, falls to "2g".
                switch (networkInfo.getSubtype()){
                    case TelephonyManager.NETWORK_TYPE_NR:
                        return "5g";
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return "4g";
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                        return "3g";
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        return "unknown";
                    default:
                        return "2g";
                }
            default:
                // Connection types other than Wi-Fi and mobile, such as Ethernet or Bluetooth, are
                // reported as "unknown".
                return "unknown";
        }
    }

    //是否使用VPN
    public static boolean hasVPN(Context context){
        return hasVPN((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE),null);
    }

    //是否使用VPN（始终检查当前活动网络）
    public static boolean hasVPN(ConnectivityManager connectivityManager,Network network){
        Network activeNetwork = connectivityManager.getActiveNetwork();
        if(activeNetwork == null){
            return false;
        }
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
        // The result is true only if the active network's capabilities exist and include the VPN
        // transport; missing capabilities count as no VPN.
        return capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    }

    public static SimOperator getSimOperatorName(Context context) {
        Integer simState = null;
        String simOperator = null;
        String simOperatorName = null;
        // Errors such as a missing service or a security failure are caught along with Exception.
        // Fields not yet read stay null, so the returned SimOperator may be partly or fully empty.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            simState = tm.getSimState();
            simOperator = tm.getSimOperator();
            simOperatorName = tm.getSimOperatorName();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return new SimOperator(simOperator, simOperatorName, simState);
    }

    public static boolean isNetworkConnected(Context context) {
        // The application context is used to fetch the service, so passing any Context gives the
        // same manager.
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager == null) {
            return false;
        }
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {
            return mNetworkInfo.isConnected();
        }

        return false;
    }

    /**
     * Returns the first line of the response body on 200 and a fixed message for 400, 403, 404 and
     * 500. Any other status code gives an empty string, and any exception returns its toString()
     * text. The connection is disconnected in every case.
     */
    public static String doGet(String url) {
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(url).openConnection();

            con.setRequestMethod("GET");

            int responseCode = con.getResponseCode();
            switch (responseCode) {
                case 200:
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()))) {
                        return reader.readLine();
                    }
                case 403:
                    return "403:请求次数限制：同一设备 id 请求次数大于等于 10 次";
                case 400:
                    return "400:请求参数错误：请求协议、方式错误或缺少必传请求参数";
                case 404:
                    return "404:该设备 ID 未查到任何结果";
                case 500:
                    return "500:系统错误：服务器出错或超时果";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return e.toString();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return "";
    }
}
