/*
 * Reads the device's non-loopback IP addresses from its network interfaces as one string, and
 * checks whether the active network is connected.
 */
package com.norrevik.fabikds.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class NetworkUtils {
    /**
     * With preferIPv4, each IPv4 address is followed by ", ", leaving a trailing separator;
     * otherwise each IPv6 address is upper-cased, stripped of its zone, and followed by a newline.
     */
    public static String getIpAddresses(boolean preferIPv4) {
        String hostIp = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                intf.getDisplayName();
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress();
                        // A colon appears only in IPv6 text, so its absence marks IPv4.
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (preferIPv4) {
                            if (isIPv4)
                                hostIp += sAddr + ", ";
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                // For example "fe80::1%wlan0" becomes "FE80::1".
                                String ip6 = delim < 0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                                hostIp += ip6 + "\n";
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        // Any exception ends the scan silently, returning whatever was collected so far, possibly
        // an empty string.
        return hostIp;

    }


    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // False when there is no active network as well as when one exists but is not connected.
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();
        return isConnected;
    }
}
