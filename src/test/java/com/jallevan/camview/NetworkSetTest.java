/*
 * Drives the camera network screens (DosetActivity, EnginSetActivity, DdnsActivity) and
 * NetmaskCheck under Robolectric. The phone's side is shaped through shadows: gatewayAt sets the
 * Wi-Fi DHCP gateway and phoneAt the Wi-Fi address. Each screen is started with a record from
 * CameraEditTest.frontDoor through rowIntent. Results are read from toasts, edit fields and the
 * latest alert dialog's title. A change is confirmed with JNI.connectDevice, which returns 0 at
 * the address the camera moved to and 1 at the one it left.
 */
package com.jallevan.camview;

import static com.jallevan.camview.CameraEditTest.flag;
import static com.jallevan.camview.CameraEditTest.frontDoor;
import static com.jallevan.camview.CameraEditTest.rowIntent;
import static com.jallevan.camview.CameraEditTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.NetmaskCheck;

import java.net.InetAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/** The camera's network, one-key address and DDNS, over the LAN SDK. */
@RunWith(RobolectricTestRunner.class)
public class NetworkSetTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** DosetActivity shows the camera's settings and saves typed ones; a taken address fails. */
	@Test
	public void networkByHand() throws Exception {
		// Started under another gateway and with no netmask in its record, this screen then fails
		// to save and leaves the mask field empty even after reconnecting.
		gatewayAt("192.168.2.1");
		CameraRec bare = frontDoor(null, 2);
		bare.netMask = null;
		Activity late = start(DosetActivity.class, bare);
		gatewayAt(Host.GATEWAY);
		late.findViewById(R.id.doeditSave).performClick();
		assertTrue(toast(R.string.modifyfail));
		late.findViewById(R.id.doeditConn).performClick();
		assertEquals("", text(late, R.id.doeditZiw));

		// Opened on a matching gateway, the screen fills its fields from the camera's settings and
		// port.
		Activity a = start(DosetActivity.class, frontDoor(null, 2));
		assertEquals("192.168.1.20", text(a, R.id.doeditIp));
		assertEquals("255.255.255.0", text(a, R.id.doeditZiw));
		assertEquals("192.168.1.1", text(a, R.id.doeditWg));
		assertEquals("192.168.1.254", text(a, R.id.doeditDns2));
		assertEquals("80", text(a, R.id.etport));
		// Saving waits for the activity's nicConfig flag, so the camera's settings have arrived
		// first.
		Host.await(() -> flag(a, "nicConfig"), 3000);

		((EditText) a.findViewById(R.id.etport)).setText("");
		// An empty port fails to save.
		a.findViewById(R.id.doeditSave).performClick();
		assertTrue(toast(R.string.modifyfail));
		((EditText) a.findViewById(R.id.etport)).setText("80");
		((EditText) a.findViewById(R.id.doeditIp)).setText("192.168.1.22");
		a.findViewById(R.id.doeditSave).performClick();
		// An address that is already taken fails; a free one in the same subnet then saves.
		assertTrue(toast(R.string.modifyfail));
		((EditText) a.findViewById(R.id.doeditIp)).setText("192.168.1.30");
		a.findViewById(R.id.doeditSave).performClick();
		assertTrue(toast(R.string.modifyok));
		// After the move the camera answers only at the new address: 1 at the old one, 0 at the
		// new one.
		assertEquals(1, JNI.connectDevice(JNI.createDevice(), "192.168.1.20", 80, "admin", "admin"));
		assertEquals(0, JNI.connectDevice(JNI.createDevice(), "192.168.1.30", 80, "admin", "admin"));
	}

	/** DosetActivity's one key: the phone's address + 1, up to .250; past it iperror and nothing sent. */
	@Test
	public void oneKeyAddressRule() throws Exception {
		// One key adds 1 to the phone's last octet: 249 gives 250, the highest allowed.
		phoneAt("192.168.1.249");
		Activity a = start(DosetActivity.class, frontDoor(null, 2));
		a.findViewById(R.id.zdset).performClick();
		assertTrue(toast(R.string.modifyok));
		a.findViewById(R.id.doeditConn).performClick();
		assertEquals("192.168.1.250", text(a, R.id.doeditIp));
		assertEquals(0, JNI.connectDevice(JNI.createDevice(), "192.168.1.250", 80, "admin", "admin"));

		// A phone at .250 would give .251, past the limit, so iperror shows and the camera stays
		// where it was.
		phoneAt("192.168.1.250");
		CameraRec moved = frontDoor(null, 2);
		moved.host = "192.168.1.250";
		start(DosetActivity.class, moved).findViewById(R.id.zdset).performClick();
		assertTrue(toast(R.string.iperror));
		assertEquals(0, JNI.connectDevice(JNI.createDevice(), "192.168.1.250", 80, "admin", "admin"));

		// On another subnet the phone's own network is used, so .5 gives .6 there.
		phoneAt("192.168.10.5");
		start(DosetActivity.class, moved).findViewById(R.id.zdset).performClick();
		assertTrue(toast(R.string.modifyok));
		assertEquals(0, JNI.connectDevice(JNI.createDevice(), "192.168.10.6", 80, "admin", "admin"));
	}

	/** EnginSetActivity gives the camera the phone's address + 1. */
	@Test
	public void oneKeyAddress() throws Exception {
		// As in networkByHand, the screen opened under another gateway fails after the gateway is
		// restored.
		gatewayAt("192.168.2.1");
		Activity late = start(EnginSetActivity.class, frontDoor(null, 2));
		gatewayAt(Host.GATEWAY);
		late.findViewById(R.id.zidongset).performClick();
		assertEquals("设置失败", ShadowToast.getTextOfLatestToast());

		Activity a = start(EnginSetActivity.class, frontDoor(null, 2));
		Host.await(() -> flag(a, "nicConfig"), 3000);
		a.findViewById(R.id.zidongset).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		// The camera now answers one above the phone's address on the same network.
		assertEquals(0, JNI.connectDevice(JNI.createDevice(), "192.168.1.101", 80, "admin", "admin"));

		// The camera record now holds the moved address, and the phone moves to a 10.x network;
		// the camera still lands at the phone's last octet plus one, 9 to 10.
		phoneAt("10.0.0.9");
		CameraRec moved = frontDoor(null, 2);
		moved.host = "192.168.1.101";
		Activity b = start(EnginSetActivity.class, moved);
		Host.await(() -> flag(b, "nicConfig"), 3000);
		b.findViewById(R.id.zidongset).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, JNI.connectDevice(JNI.createDevice(), "10.0.0.10", 80, "admin", "admin"));
	}

	/** DdnsActivity shows the camera's DDNS and saves new values, which the next visit shows. */
	@Test
	public void ddns() throws Exception {
		Activity a = start(DdnsActivity.class, frontDoor(null, 2));
		// The DDNS values arrive in the background, so the test waits for the host before reading
		// user and password.
		Host.await(() -> "frontdoor.ddns.example".equals(text(a, R.id.ddnsedit)), 3000);
		assertEquals("door", text(a, R.id.ddnszh));
		assertEquals("door123", text(a, R.id.ddnspass));
		((EditText) a.findViewById(R.id.ddnsedit)).setText("cam.ddns.example");
		((EditText) a.findViewById(R.id.ddnszh)).setText("me");
		a.findViewById(R.id.ddnseditSave).performClick();
		assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

		// A second visit reads the values back from the camera: the new host and user, and the
		// password it left unchanged.
		Activity b = start(DdnsActivity.class, frontDoor(null, 2));
		Host.await(() -> "cam.ddns.example".equals(text(b, R.id.ddnsedit)), 3000);
		assertEquals("me", text(b, R.id.ddnszh));
		assertEquals("door123", text(b, R.id.ddnspass));

		// A record with an outdated password makes the save fail.
		CameraRec stale = frontDoor(null, 2);
		stale.password = "old";
		start(DdnsActivity.class, stale).findViewById(R.id.ddnseditSave).performClick();
		assertEquals("设置失败", ShadowToast.getTextOfLatestToast());
	}

	/** A camera behind another gateway: each network screen refuses and offers the Wi-Fi settings. */
	@Test
	public void otherGatewayRefused() throws Exception {
		// A camera gateway unlike the phone's makes DosetActivity toast netmaskerror on opening;
		// each screen's save then opens a dialog whose title is checked.
		CameraRec far = frontDoor(null, 2);
		far.gw = "10.0.0.1";
		Activity d = start(DosetActivity.class, far);
		assertTrue(toast(R.string.netmaskerror));
		d.findViewById(R.id.doeditSave).performClick();
		assertEquals(d.getString(R.string.netmasktitle), title());
		start(EnginSetActivity.class, far).findViewById(R.id.zidongset).performClick();
		assertEquals("手机与设备不在同一网段或不是wifi网络，需要修改你的手机网段或网络", title());
		start(DdnsActivity.class, far).findViewById(R.id.ddnseditSave).performClick();
		assertEquals("手机与设备不在同一网段，需要修改你的手机网段", title());
		// Nothing was changed, so the camera still answers at its old address.
		assertEquals(0, JNI.connectDevice(JNI.createDevice(), "192.168.1.20", 80, "admin", "admin"));

		// Wi-Fi off on a phone without a mobile radio
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi reported disconnected and no mobile network info make EnginSetActivity refuse,
		// even though the gateway matches.
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		start(EnginSetActivity.class, frontDoor(null, 2)).findViewById(R.id.zidongset).performClick();
		assertEquals("手机与设备不在同一网段或不是wifi网络，需要修改你的手机网段或网络", title());
	}

	/** NetmaskCheck: same gateway true, other false, an empty or missing one keeps the previous result. */
	@Test
	public void netmaskCheckRule() {
		Context context = RuntimeEnvironment.getApplication();
		// One NetmaskCheck keeps its last result across calls, so order matters: the first empty
		// gateway gives false, and after a match, empty and null give true.
		NetmaskCheck check = new NetmaskCheck();
		CameraRec c = new CameraRec();
		c.gw = "";
		assertFalse(check.getFlg(c, context));
		c.gw = "192.168.1.1";
		assertTrue(check.getFlg(c, context));
		c.gw = "";
		assertTrue(check.getFlg(c, context));
		c.gw = null;
		assertTrue(check.getFlg(c, context));
		// A different gateway gives false, which the following empty one then keeps.
		c.gw = "192.168.1.10";
		assertFalse(check.getFlg(c, context));
		c.gw = "";
		assertFalse(check.getFlg(c, context));
	}

	static Activity start(Class<? extends Activity> screen, CameraRec rec) {
		// Opens the screen with the intent rowIntent builds for this record and runs it through
		// setup.
		return Robolectric.buildActivity(screen, rowIntent(rec, "1", screen)).setup().get();
	}

	static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	static void gatewayAt(String gw) throws Exception {
		DhcpInfo dhcp = new DhcpInfo();
		// Host.toInt turns the dotted text into the int that DhcpInfo.gateway holds; the
		// WifiManager shadow then reports it to the app.
		dhcp.gateway = Host.toInt(gw);
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
	}

	static void phoneAt(String ip) throws Exception {
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = ShadowWifiInfo.newInstance();
		// The address goes on a new WifiInfo that becomes the WifiManager's connection info.
		shadowOf(info).setInetAddress(InetAddress.getByName(ip));
		shadowOf(wm).setConnectionInfo(info);
	}
}
