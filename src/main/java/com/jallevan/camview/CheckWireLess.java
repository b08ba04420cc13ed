/*
 * Finds the phone's local IP address and Wi-Fi gateway as text. getIp prefers the Wi-Fi address
 * when Wi-Fi is available. Otherwise, if mobile data is available, it scans the network
 * interfaces; getIP1 does the same scan with no connectivity check. The static manager and info
 * fields are overwritten on each call and shared by all callers.
 */
package com.jallevan.camview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class CheckWireLess {
    private static WifiManager wifiManager;
    private static WifiInfo wifiInfo;
    private static DhcpInfo dhcpInfo;


    public static String getIp(Context context) {
        String ip = null;
        ConnectivityManager con = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only availability is checked, not whether Wi-Fi is connected.
        boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                .isAvailable();
        // null on a device without a mobile radio
        NetworkInfo mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (wifi) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            dhcpInfo = wifiManager.getDhcpInfo();
            wifiInfo = wifiManager.getConnectionInfo();
            ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());
        } else if (mobile != null && mobile.isAvailable()) {
            try
            {
                // Interfaces and addresses are visited in enumeration order, so the first
                // non-loopback one returned may be IPv6. If Wi-Fi and mobile are both unavailable,
                // or the scan throws or finds nothing, ip stays null.
                Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();
                while(en.hasMoreElements())
                {
                    NetworkInterface intf=en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr=intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                    {
                        InetAddress inetAddress=enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress())
                        {
                            // 返回第一个非回环地址
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ip;
    }

    public static String getGateWay(Context context) {
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        dhcpInfo = wifiManager.getDhcpInfo();
        // The gateway comes from the current Wi-Fi DHCP lease, formatted the same way as in getIp.
        return FormatIP(dhcpInfo.gateway);
    }


    public static String FormatIP(int IpAddress) {

        return Formatter.formatIpAddress(IpAddress);

    }

    /**
     * Returns the first non-loopback address of any interface, possibly IPv6, or null when none
     * exists or the enumeration throws.
     */
    public static String getIP1() {
        try
        {
            Enumeration<NetworkInterface> en=NetworkInterface.getNetworkInterfaces();
            while(en.hasMoreElements())
            {
                NetworkInterface intf=en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr=intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
                {
                    InetAddress inetAddress=enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress())
                    {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
