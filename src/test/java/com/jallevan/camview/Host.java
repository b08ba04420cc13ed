package com.jallevan.camview;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.jallevan.camview.util.GetFileTool;
import com.jallevan.camview.util.ToolUtil;
import com.jallevan.camview.util.XmlRequstTool;

import java.io.File;
import java.net.InetAddress;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.CameraNetwork;
import standin.PlatformServer;

/**
 * The host's part, shared by the tests and the start example: Wi-Fi connected with an address
 * and a DHCP gateway, external storage at /mnt/sdcard, the platform replacement on 127.0.0.1 and
 * the simulated camera network read anew from its file.
 */
public final class Host {
	public static final String PHONE_IP = "192.168.1.100";
	public static final String GATEWAY = "192.168.1.1";
	public static final File SDCARD = new File("/mnt/sdcard");
	public static PlatformServer platform;

	private Host() {
	}

	public static void setUp() throws Exception {
		SDCARD.mkdirs();
		for (String dir : new String[] { "IpcPhoto", "IpcRecord", "EwdImage" }) {
			new GetFileTool().DeleteFolder(new File(SDCARD, dir).getPath());
		}
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
		ToolUtil.sdCardExist = true; // storage was mounted when the app started

		Context context = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getByName(PHONE_IP));
		shadowOf(info).setSSID("home");
		shadowOf(wm).setConnectionInfo(info);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.ipAddress = toInt(PHONE_IP);
		dhcp.gateway = toInt(GATEWAY);
		dhcp.netmask = toInt("255.255.255.0");
		shadowOf(wm).setDhcpInfo(dhcp);

		if (platform != null) {
			platform.stop();
		}
		platform = new PlatformServer(0);
		XmlRequstTool.URI = platform.address();
		CameraNetwork.reset();
	}

	/** Runs the main looper until the condition holds, failing after ms milliseconds. */
	public static void await(BooleanSupplier condition, long ms) throws InterruptedException {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + ms + " ms");
			}
			Thread.sleep(20);
		}
	}

	/** An IPv4 address as Android keeps it in an int: the first byte lowest. */
	static int toInt(String ip) throws Exception {
		byte[] b = InetAddress.getByName(ip).getAddress();
		return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
	}
}
