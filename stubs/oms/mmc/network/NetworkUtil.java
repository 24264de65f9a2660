// Stand-in for the maker's network library (oms.mmc.network): connectivity and the device's IP address.
package oms.mmc.network;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        return oms.mmc.util.NetworkUtil.isNetworkAvailable(context);
    }

    /** The first non-loopback IPv4 address, or "" when there is none. */
    public static String getIp(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(nif.getInetAddresses())) {
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        return addr.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no interfaces readable
        }
        return "";
    }
}
