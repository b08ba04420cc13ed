/*
 * Drives the settings screens reached from a list row under Robolectric: renaming, changing the
 * viewing password, and camera Wi-Fi through WifilistAct and P2PWifiSet1. openPlatformSettings
 * registers USER with one camera, opens the platform list and that row's settings, and keeps the
 * list, its rows and the settings intent in fields so a test can return SetMainActivity's result
 * to the list. Intents passed between screens mostly go through LocalListTest.parcel before a
 * screen is built from them, and each result is delivered by hand with receiveResult. click finds
 * a settings row by its text and climbs to the nearest clickable view.
 */
package com.jallevan.camview;

import static com.jallevan.camview.LocalListTest.awaitChecked;
import static com.jallevan.camview.LocalListTest.parcel;
import static com.jallevan.camview.LocalListTest.row;
import static com.jallevan.camview.LocalListTest.s;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ToolUtil;
import com.jallevan.camview.util.XmlRequstTool;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;

import standin.CameraNetwork;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	static final String USER = "ann@example.com";
	/**
	 * Set by openPlatformSettings; used to deliver the settings' result back to the list.
	 */
	RemoteListActivity list;
	MyListView rows;
	Intent toSettings;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/**
	 * The platform row's settings, a new name sent to the platform by
	 * CameraNameEdit and a new password from UserPassEdit come back with result 70 into the row.
	 */
	@Test
	public void nameAndPasswordReachTheRow() throws Exception {
		SetMainActivity set = openPlatformSettings();
		assertEquals("Front door", text(set, R.id.setName));
		assertEquals("IPC100001", text(set, R.id.setSn));

		// The rename row starts CameraNameEdit; the editor returns result 10 with the new name.
		Intent toName = click(set, R.string.setusename);
		Activity edit = Robolectric.buildActivity(CameraNameEdit.class, parcel(toName)).setup().get();
		((TextView) edit.findViewById(R.id.editsetname)).setText("Porch");
		edit.findViewById(R.id.editnewCam).performClick();
		awaitToast(R.string.namemodifyok);
		edit.findViewById(R.id.editnewCamback).performClick();
		assertEquals(10, shadowOf(edit).getResultCode());
		shadowOf(set).receiveResult(toName, 10, parcel(shadowOf(edit).getResultIntent()));
		assertEquals("Porch", text(set, R.id.setName));
		// The platform stored the new name on its first remote.
		Element remote = (Element) new XmlRequstTool().reback().item(0);
		assertEquals("Porch", remote.getAttribute("RemoteName"));

		Intent toPass = click(set, R.string.setusepass);
		Activity pass = Robolectric.buildActivity(UserPassEdit.class, parcel(toPass)).setup().get();
		((TextView) pass.findViewById(R.id.editpassCam)).setText("new1");
		String noset = s(R.string.noset);
		// UserPassEdit connects on its own thread; a save before that only toasts noset
		Host.await(() -> {
			// Reset before each press so the latest toast belongs to that press.
			ShadowToast.reset();
			pass.findViewById(R.id.editnewCam).performClick();
			return !noset.equals(ShadowToast.getTextOfLatestToast());
		}, 3000);
		awaitToast(R.string.modifyok);
		pass.findViewById(R.id.editnewCamback).performClick();
		// The password editor returns result 20.
		shadowOf(set).receiveResult(toPass, 20, parcel(shadowOf(pass).getResultIntent()));
		// the password editor left once more without a change keeps the changes above
		Intent again = click(set, R.string.setusepass);
		Activity unchanged = Robolectric.buildActivity(UserPassEdit.class, parcel(again)).setup().get();
		unchanged.findViewById(R.id.editnewCamback).performClick();
		shadowOf(set).receiveResult(again, 20, parcel(shadowOf(unchanged).getResultIntent()));

		set.findViewById(R.id.setback).performClick();
		assertTrue(set.isFinishing());
		// Back from the settings gives result 70, which carries both changes into the row.
		assertEquals(70, shadowOf(set).getResultCode());
		shadowOf(list).receiveResult(toSettings, 70, parcel(shadowOf(set).getResultIntent()));
		Host.await(() -> "Porch".equals(text(row(rows, "IPC100001"), R.id.tvName)), 3000);
		// The list's item at position 1 is this camera, now holding the new password.
		assertEquals("new1", ((CameraRec) rows.getItemAtPosition(1)).password);
	}

	/** The camera left the platform meanwhile, so the rename fails and is not returned. */
	@Test
	public void renameRefused() throws Exception {
		SetMainActivity set = openPlatformSettings();
		Intent toName = click(set, R.string.setusename);
		Activity edit = Robolectric.buildActivity(CameraNameEdit.class, parcel(toName)).setup().get();
		// Deletes the remote on the platform after the editor has opened, so the editor's rename
		// is refused.
		post("<MsgType>PostDelRemoteReq</MsgType><UserID>" + USER + "</UserID><RemoteID>1</RemoteID>");
		((TextView) edit.findViewById(R.id.editsetname)).setText("Porch");
		edit.findViewById(R.id.editnewCam).performClick();
		awaitToast(R.string.modifyfail);
		edit.findViewById(R.id.editnewCamback).performClick();
		shadowOf(set).receiveResult(toName, 10, parcel(shadowOf(edit).getResultIntent()));
		assertEquals("Front door", text(set, R.id.setName));

		// the platform out of reach: the rename fails too
		XmlRequstTool.URI = "127.0.0.1:1";
		ShadowToast.reset();
		Activity again = Robolectric.buildActivity(CameraNameEdit.class, parcel(toName)).setup().get();
		again.findViewById(R.id.editnewCam).performClick();
		awaitToast(R.string.modifyfail);
	}

	/**
	 * Camera Wi-Fi by P2P (type "0"): the networks with the joined one ticked; an open one is joined at
	 * once (setok, the tick moves); a secured one goes to P2PWifiSet1 and without its password the
	 * camera refuses it (setfail).
	 */
	@Test
	public void p2pWifi() throws Exception {
		// Type "0" is the P2P Wi-Fi list; openWifi waits until its three networks are shown.
		Activity wl = openWifi(openPlatformSettings(), "0");
		ListView nets = wl.findViewById(R.id.wifilv);
		// HomeNet shows the strongest signal drawable and the tick; the others show mm_trans in
		// place of a tick.
		assertNet(nets, 0, "HomeNet", R.drawable.wifi03, R.drawable.wifi_checkmark);
		assertNet(nets, 1, "Guest", R.drawable.wifi02, R.drawable.mm_trans);
		assertNet(nets, 2, "Shop", R.drawable.wifi01, R.drawable.mm_trans);
		// No log line under the ewd tag may contain home1234.
		assertTrue(ShadowLog.getLogsForTag("ewd").stream().noneMatch(l -> l.msg.contains("home1234")));
		// Tapping Guest joins it at once and reopens the settings with setok; reopening the list
		// shows the tick moved to Guest.
		nets.performItemClick(nets.getChildAt(1), 1, 1);
		wl = openWifi(awaitSettings(wl, R.string.setok), "0");
		nets = wl.findViewById(R.id.wifilv);
		assertNet(nets, 1, "Guest", R.drawable.wifi02, R.drawable.wifi_checkmark);
		// Tapping Shop starts P2PWifiSet1 instead of joining.
		nets.performItemClick(nets.getChildAt(2), 2, 2);
		Intent toSet = parcel(shadowOf(wl).getNextStartedActivity());
		ActivityController<P2PWifiSet1> set1 = Robolectric.buildActivity(P2PWifiSet1.class, toSet).setup();
		Activity ws = set1.get();
		assertEquals("Shop", text(ws, R.id.wifiname));
		ws.findViewById(R.id.wifiSave).performClick();
		// Saving with no password fails with setfail.
		awaitSettings(ws, R.string.setfail);
		// Without the ed extra, P2PWifiSet1 has no preset network name, so typedName must type
		// one.
		toSet.removeExtra("ed");
		typedName(toSet);
		// the connection handed to P2PWifiSet1 closes with it
		set1.pause().stop().destroy();
		// The conn extra names the connection; destroying P2PWifiSet1 must close it, so
		// CameraNetwork.conn returns null.
		assertNull(CameraNetwork.conn(Integer.parseInt(toSet.getStringExtra("conn"))));

		// a second resume of the list closes the first connection, leaving it the second
		ActivityController<WifilistAct> c = Robolectric.buildActivity(WifilistAct.class,
				new Intent().putExtra("camrec", CameraEditTest.frontDoor(null, 3)).putExtra("type", "0")).setup();
		// Waits for the progress dialog to close, meaning the connection is open and its id stored
		// in conn.
		Host.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		int first = ReflectionHelpers.getField(c.get(), "conn");
		c.pause().resume();
		Host.await(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		int second = ReflectionHelpers.getField(c.get(), "conn");
		// The second resume closed the first connection; destroy closes the second.
		assertNull(CameraNetwork.conn(first));
		c.pause().stop().destroy();
		assertNull(CameraNetwork.conn(second));
	}

	/** P2PWifiSet1 without a preset network name sends the typed one. */
	static void typedName(Intent toSet) throws Exception {
		Activity ws = Robolectric.buildActivity(P2PWifiSet1.class, toSet).setup().get();
		((TextView) ws.findViewById(R.id.wifiname)).setText("Shop");
		((TextView) ws.findViewById(R.id.wifipass)).setText("shop1");
		ws.findViewById(R.id.wifiSave).performClick();
		awaitSettings(ws, R.string.setok);
		// The camera network records Shop as the joined network.
		assertEquals("Shop", CameraNetwork.find("IPC100001").s("joined"));
	}

	/**
	 * Settings and Wi-Fi from the local list: a LAN camera may not be renamed (nop); its Wi-Fi list
	 * comes by iwList (type "1") without a tick; a secured network with its password is set
	 * through P2PWifiSet1 (setok); back gives result 70 with nothing changed.
	 */
	@Test
	public void localCameraSettings() throws Exception {
		// KEY "1" selects the local (LAN) list.
		ToolUtil.KEY = "1";
		LocalListActivity a = Robolectric.buildActivity(LocalListActivity.class).setup().get();
		MyListView lv = a.findViewById(R.id.listv);
		awaitChecked(lv, "IPC100001");
		row(lv, "IPC100001").findViewById(R.id.skip).performClick();
		SetMainActivity set = Robolectric.buildActivity(SetMainActivity.class, parcel(shadowOf(a).getNextStartedActivity())).setup().get();
		assertEquals("Front door", text(set, R.id.setName));
		ImageView icon = set.findViewById(R.id.seticon);
		// The settings icon is loaded from the saved snapshot file named after the serial.
		assertEquals("/mnt/sdcard/EwdImage/IPC100001.jpg", shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromPath());
		// On a LAN camera, rename and password rows start nothing and toast nop, so click returns
		// null.
		assertNull(click(set, R.string.setusename));
		assertEquals(s(R.string.nop), ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		assertNull(click(set, R.string.setusepass));
		assertEquals(s(R.string.nop), ShadowToast.getTextOfLatestToast());

		Activity wl = openWifi(set, "1");
		ListView nets = wl.findViewById(R.id.wifilv);
		// Type "1" lists networks without a tick, even on the joined HomeNet.
		assertNet(nets, 0, "HomeNet", R.drawable.wifi03, R.drawable.mm_trans);
		nets.performItemClick(nets.getChildAt(2), 2, 2);
		Intent toSet = parcel(shadowOf(wl).getNextStartedActivity());
		Activity ws = Robolectric.buildActivity(P2PWifiSet1.class, toSet).setup().get();
		assertEquals("Shop", text(ws, R.id.wifiname));
		((TextView) ws.findViewById(R.id.wifipass)).setText("shop1");
		ws.findViewById(R.id.wifiSave).performClick();
		set = awaitSettings(ws, R.string.setok);
		assertEquals("Shop", CameraNetwork.find("IPC100001").s("joined"));
		// Resets the joined network so typedName's join of Shop is a real change.
		CameraNetwork.find("IPC100001").p.put("joined", "HomeNet");
		toSet.removeExtra("ed1");
		typedName(toSet);
		set.findViewById(R.id.setback).performClick();
		assertEquals(70, shadowOf(set).getResultCode());
		// isModify "0" tells the list that nothing was changed.
		assertEquals("0", shadowOf(set).getResultIntent().getStringExtra("isModify"));
	}

	/** Taps the Wi-Fi row of the settings and waits for the list of networks WifilistAct shows. */
	static Activity openWifi(SetMainActivity set, String type) throws Exception {
		Intent i = click(set, R.string.wifiset);
		// The intent's type extra tells WifilistAct which way to list networks.
		assertEquals(type, i.getStringExtra("type"));
		Activity wl = Robolectric.buildActivity(WifilistAct.class, parcel(i)).setup().get();
		ListView nets = wl.findViewById(R.id.wifilv);
		Host.await(() -> nets.getChildCount() == 3, 5000);
		return wl;
	}

	/** Waits for the screen to start the settings again and for the toast those settings show. */
	static SetMainActivity awaitSettings(Activity from, int toast) throws Exception {
		// A one-slot array lets the lambda store the started intent for use after the wait.
		Intent[] next = new Intent[1];
		Host.await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null, 3000);
		SetMainActivity set = Robolectric.buildActivity(SetMainActivity.class, parcel(next[0])).setup().get();
		awaitToast(toast);
		return set;
	}

	static void assertNet(ListView nets, int i, String name, int signal, int tick) {
		View r = nets.getChildAt(i);
		assertEquals(name, text(r, R.id.wifi_tv));
		assertEquals(signal, shadowOf(r.findViewById(R.id.wifiimag).getBackground()).getCreatedFromResId());
		assertEquals(tick, shadowOf(r.findViewById(R.id.wifisl).getBackground()).getCreatedFromResId());
	}

	/** Registers USER with IPC100001 on the platform, opens the platform list and its row's settings. */
	SetMainActivity openPlatformSettings() throws Exception {
		post("<MsgType>UserRegReq</MsgType><UserName>" + USER + "</UserName><UserPwd>pw</UserPwd>");
		post("<MsgType>PostActiveServerReq</MsgType><UserID>" + USER + "</UserID><Remote SN=\"IPC100001\" ViewUser=\"admin\""
				+ " ViewPwd=\"admin\" IpcName=\"Front door\" TcpPort=\"0\" UdpPort=\"0\" ChannelNum=\"0\" ChannelName=\"1\"/>");
		ToolUtil.KEY = "0";
		ToolUtil.LOGIN_NAME = USER;
		list = Robolectric.buildActivity(RemoteListActivity.class).setup().get();
		rows = list.findViewById(R.id.listv);
		awaitChecked(rows, "IPC100001");
		row(rows, "IPC100001").findViewById(R.id.skip).performClick();
		toSettings = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(SetMainActivity.class, parcel(toSettings)).setup().get();
	}

	static void post(String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + XmlRequstTool.URI + "/controlservlet").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("<?xml version=\"1.0\" encoding=\"gb2312\"?><SPPacket>" + body + "</SPPacket>").getBytes("gb2312"));
		}
		// Fails the test unless the platform answered with status 200.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	static void awaitToast(int id) throws InterruptedException {
		Host.await(() -> s(id).equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View row, int id) {
		// Returns null for a missing row, so polling loops can run before the row exists.
		return row == null ? null : ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Taps the settings row with that text and returns the intent it started. */
	static Intent click(Activity a, int textId) {
		View v = find(a.getWindow().getDecorView(), s(textId));
		// Climbs from the matching text to the nearest ancestor with a click listener, which is
		// the row itself.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// Returns null when the tap started no activity.
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Depth-first search in child order; returns the first TextView with exactly that text, or
	 * null.
	 */
	static View find(View v, String text) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
