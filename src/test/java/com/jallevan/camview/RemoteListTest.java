/*
 * Drives the platform camera list under Robolectric against the platform reached at
 * XmlRequstTool.URI, seeding accounts and cameras by posting XML packets through post and addCam.
 * Each test opens the list the way the tab host does and waits on each row's state text with
 * awaitState. It then acts through taps, pull-down, long-press menus and results it feeds back by
 * hand from the add, scan and live-view screens. Every controller built through track goes into
 * the shared started list, and tearDown runs each one down the lifecycle after every test.
 */
package com.jallevan.camview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.jallevan.camview.Demo.act.CaptureActivity;
import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ToolUtil;
import com.jallevan.camview.util.XmlRequstTool;

import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.CameraNetwork;

/** The platform camera list, adding (LAN list, QR scan), deleting, fixing a login. */
@RunWith(RobolectricTestRunner.class)
public class RemoteListTest {
	static final String USER = "owner@example.com";
	/**
	 * Static and shared by all tests; tearDown empties it, so no controller from one test is torn
	 * down again in the next.
	 */
	static final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		new Instrumentation().setInTouchMode(true); // as on a phone once the user touches it
		// Registers USER before every test so addCam and the list find the account; the text
		// begins inside MsgType because post writes the opening tag itself.
		post("UserRegReq</MsgType><UserName>" + USER + "</UserName><UserPwd>pw</UserPwd>");
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			// Pause, stop and destroy must come in that order, as the lifecycle allows no other.
			c.pause().stop().destroy();
		}
		started.clear();
	}

	@Test
	public void listShowsEachCameraStateAndRefreshRechecks() throws Exception {
		addCam("IPC100001", "Front door", "admin");
		addCam("IPC100002", "Warehouse", "admin");
		addCam("IPC100003", "Garden", "admin");
		ListView lv = openList().lv;
		// The expected states follow the camera network's entries for these serials: the first two
		// reachable, the third offline.
		awaitState(lv, "IPC100001", R.string.connenction);
		awaitState(lv, "IPC100002", R.string.connenction);
		awaitState(lv, "IPC100003", R.string.offline);
		assertEquals("Front door", text(row(lv, "IPC100001"), R.id.tvName));
		// A connected row shows the set drawable behind its skip view and an offline row shows
		// set02; icon reads which resource built it.
		assertEquals(R.drawable.set, icon(row(lv, "IPC100001")));
		assertEquals(R.drawable.set02, icon(row(lv, "IPC100003")));

		// After this change, only a new check of the cameras can turn the first row offline, so
		// the row's state proves the pull-down refreshed.
		CameraNetwork.find("IPC100001").p.put("reach", "offline");
		long t = SystemClock.uptimeMillis();
		// A down, a 2990 px move and an up, all with the same timestamps, make one long downward
		// drag on the list.
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, 3000, 0));
		lv.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 3000, 0));
		awaitState(lv, "IPC100001", R.string.offline);
		assertEquals(R.drawable.set02, icon(row(lv, "IPC100001")));
	}

	@Test
	public void addCameraPickedFromLanList() throws Exception {
		addCam("IPC100002", "Warehouse", "admin");
		RemoteListActivity list = openList();
		awaitState(list.lv, "IPC100002", R.string.connenction);

		AddDeviceActivity add = openAdd(list);
		// An empty form fails with result 50 and the addfailc toast.
		add.findViewById(R.id.addfinish).performClick();
		returnResult(list, add, 50);
		assertEquals(str(R.string.addfailc), ShadowToast.getTextOfLatestToast());
		add = openAdd(list);
		((EditText) add.findViewById(R.id.deviceId)).setText("IPC100002");
		add.findViewById(R.id.addfinish).performClick();
		// A serial the account already holds fails with result 40 and addfaila.
		returnResult(list, add, 40);
		assertEquals(str(R.string.addfaila), ShadowToast.getTextOfLatestToast());

		add = openAdd(list);
		ListView sns = (ListView) add.findViewById(R.id.lvSn);
		// The LAN list gets its adapter later, so the test waits up to 5 s before showing it
		// through the landevice row.
		Host.await(() -> sns.getAdapter() != null, 5000);
		clickRow(add, R.string.landevice);
		assertEquals(View.VISIBLE, sns.getVisibility());
		int i = 0;
		while (!"IPC100001".equals(((CameraRec) sns.getAdapter().getItem(i)).sn)) {
			i++;
		}
		// The click goes through a row view built by the adapter, so the item listener gets the
		// same view a real tap would give.
		sns.performItemClick(sns.getAdapter().getView(i, null, sns), i, i);
		assertEquals("IPC100001", text(add.getWindow().getDecorView(), R.id.deviceId));
		((EditText) add.findViewById(R.id.deviceName)).setText("Porch");
		((EditText) add.findViewById(R.id.dusername)).setText("admin");
		((EditText) add.findViewById(R.id.dpasswold)).setText("admin");
		add.findViewById(R.id.addfinish).performClick();
		// Result 20 means the platform took the camera; the list must then show it connected under
		// the typed name.
		returnResult(list, add, 20);
		assertEquals(str(R.string.addok), ShadowToast.getTextOfLatestToast());
		awaitState(list.lv, "IPC100001", R.string.connenction);
		assertEquals("Porch", text(row(list.lv, "IPC100001"), R.id.tvName));
		// The platform now holds exactly the two serials: the one seeded above and the one just
		// picked.
		assertEquals(2, platformSns().size());
		assertTrue(platformSns().contains("IPC100001"));
	}

	/** Adding a camera for a login name beyond ASCII, with XML's special characters in the camera name. */
	@Test
	public void addForNonAsciiUserWithMarkupInName() throws Exception {
		// KEY "0" selects the platform list; the non-ASCII login must survive the gb2312 post and
		// the list's own requests.
		ToolUtil.KEY = "0";
		ToolUtil.LOGIN_NAME = "张伟@example.com";
		post("UserRegReq</MsgType><UserName>" + ToolUtil.LOGIN_NAME + "</UserName><UserPwd>pw</UserPwd>");
		// Built directly rather than through TabAct, so the list gets no intent extras.
		RemoteListActivity list = track(Robolectric.buildActivity(RemoteListActivity.class).setup()).get();
		AddDeviceActivity add = openAdd(list);
		((EditText) add.findViewById(R.id.deviceId)).setText("IPC100001");
		((EditText) add.findViewById(R.id.deviceName)).setText("Tom & \"Jerry\" <1>");
		((EditText) add.findViewById(R.id.dusername)).setText("admin");
		((EditText) add.findViewById(R.id.dpasswold)).setText("admin");
		add.findViewById(R.id.addfinish).performClick();
		returnResult(list, add, 20);
		// A new list reads the cameras back from the platform, so the name with &, quotes and
		// angle brackets is checked after a full round trip.
		RemoteListActivity again = track(Robolectric.buildActivity(RemoteListActivity.class).setup()).get();
		awaitState(again.lv, "IPC100001", R.string.connenction);
		assertEquals("Tom & \"Jerry\" <1>", text(row(again.lv, "IPC100001"), R.id.tvName));
	}

	@Test
	public void scanQrCodeFillsSerial() throws Exception {
		AddDeviceActivity add = openAdd(openList());
		clickRow(add, R.string.scan);
		// Tapping the scan row starts the capture screen, possibly after a delay, so the test
		// polls for the started intent.
		Host.await(() -> shadowOf(add).peekNextStartedActivity() != null, 5000);
		Intent scan = shadowOf(add).getNextStartedActivity();
		CaptureActivity capture = track(Robolectric.buildActivity(CaptureActivity.class, scan).setup()).get();
		// The capture screen's camera is read through its private field to push preview frames
		// into it.
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The frame has the size of a YUV 4:2:0 preview: width*height luminance bytes plus half
		// that for colour; a 640x480 preview gives 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		// An all-white frame holds no code, so the capture screen must keep running.
		java.util.Arrays.fill(frame, (byte) 255);
		// A copy is passed so that drawing the code into frame below cannot reach the buffer
		// already handed to the first callback.
		shadowOf(camera).invokePreviewCallback(frame.clone());
		assertFalse(capture.isFinishing());

		// The 300x300 code is drawn black into the top-left of the luminance plane, row y starting
		// at y*width; this needs a preview at least 300 pixels each way.
		BitMatrix m = new QRCodeWriter().encode("IPC100007", BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y)) {
					frame[y * size.width + x] = 0;
				}
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		// The capture screen returns result 20, and feeding its intent back fills the serial
		// field.
		assertEquals(20, shadowOf(capture).getResultCode());
		shadowOf(add).receiveResult(scan, 20, shadowOf(capture).getResultIntent());
		assertEquals("IPC100007", text(add.getWindow().getDecorView(), R.id.deviceId));
	}

	@Test
	public void deleteCameraByContextMenu() throws Exception {
		addCam("IPC100001", "Front door", "admin");
		addCam("IPC100002", "Warehouse", "admin");
		RemoteListActivity list = openList();
		awaitState(list.lv, "IPC100002", R.string.connenction);
		// The first context-menu item deletes; the row must vanish, a deletesucceed toast show,
		// and only IPC100001 stay on the platform.
		delete(list, "IPC100002");
		Host.await(() -> row(list.lv, "IPC100002") == null, 5000);
		assertEquals(str(R.string.deletesucceed), ShadowToast.getTextOfLatestToast());
		assertEquals("[IPC100001]", platformSns().toString());

		// This removes a remote on the platform behind the list's back, so the list's own delete
		// then fails with deletefail and the row is kept.
		post("PostDelRemoteReq</MsgType><UserID>" + USER + "</UserID><RemoteID>1</RemoteID>");
		delete(list, "IPC100001");
		Host.await(() -> str(R.string.deletefail).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertTrue(row(list.lv, "IPC100001") != null);
	}

	@Test
	public void fixLoginOfPasswordErrorRow() throws Exception {
		addCam("IPC100001", "Front door", "wrong");
		RemoteListActivity list = openList();
		// A camera stored with a wrong viewing password shows passworderror, which makes a tap
		// open the modify dialog.
		awaitState(list.lv, "IPC100001", R.string.passworderror);
		String uri = XmlRequstTool.URI;
		int none = ShadowToast.shownToastCount();
		// Backlog 1 on the loopback address: the socket accepts the one request and never replies.
		try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			XmlRequstTool.URI = "127.0.0.1:" + silent.getLocalPort(); // a platform that answers nothing: no change
			modify(list, "admin");
			shadowOf(Looper.getMainLooper()).idle(); // the dialog's button sends the request
			// accept waits at most 5 s and throws on timeout, which fails the test if the dialog
			// sent nothing.
			silent.setSoTimeout(5000);
			silent.accept().close(); // the request has its address, so the platform's may come back
		}
		// The pause and idle give any late reply or toast time to arrive; the toast count must not
		// change.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(none, ShadowToast.shownToastCount());
		// Restores the real platform address for the attempts below.
		XmlRequstTool.URI = uri;
		// Each attempt must give exactly one modifyok toast, while the row turns connected only
		// for the right password.
		for (String pass : new String[] { "still-wrong", "admin" }) {
			int toasts = ShadowToast.shownToastCount();
			modify(list, pass);
			Host.await(() -> ShadowToast.shownToastCount() > toasts, 5000);
			awaitState(list.lv, "IPC100001", pass.equals("admin") ? R.string.connenction : R.string.passworderror);
			assertEquals(toasts + 1, ShadowToast.shownToastCount());
			assertEquals(str(R.string.modifyok), ShadowToast.getTextOfLatestToast());
		}
		// The platform keeps the last password sent as the first remote's ViewUserPwd.
		NodeList remotes = new XmlRequstTool().reback();
		assertEquals("admin", ((Element) remotes.item(0)).getAttribute("ViewUserPwd"));
	}

	@Test
	public void pagingPast15CamerasByLoadMoreFooter() throws Exception {
		// 17 cameras are 15 for the first page and 2 more for the second.
		for (int i = 1; i <= 17; i++) {
			addCam(String.format("PG%06d", i), "Cam " + i, "admin");
		}
		RemoteListActivity list = openList();
		Host.await(() -> list.lv.getAdapter() != null, 5000);
		// The first page holds 15 cameras plus the one load-more footer.
		assertEquals(15, cams(list.lv));
		assertEquals(1, list.lv.getFooterViewsCount());
		View more = list.findViewById(R.id.load_more);
		// The tap hides the load-more button and shows the progress bar until the next page
		// arrives; idling 2 s lets that load finish.
		more.performClick();
		assertEquals(View.GONE, more.getVisibility());
		assertEquals(View.VISIBLE, list.findViewById(R.id.pg).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(17, cams(list.lv));
		assertEquals(View.VISIBLE, more.getVisibility());
		// The second page appends after the first, its first camera right after the 15 already
		// shown.
		assertEquals("PG000016", ((CameraRec) list.lv.getItemAtPosition(16)).sn);
		// A further tap finds no more cameras and the count stays at 17.
		more.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(17, cams(list.lv));
	}

	@Test
	public void mergeBySerialGivesLanAddressOnlyOnWifi() throws Exception {
		addCam("IPC100001", "Front door", "admin");
		addCam("IPC100002", "Warehouse", "admin");
		RemoteListActivity list = openList();
		awaitState(list.lv, "IPC100001", R.string.connenction);
		awaitState(list.lv, "IPC100002", R.string.connenction);
		CameraRec door = tap(list, "IPC100001");
		// Found on the LAN, the record carries key 3, the LAN address, port 80 and co 1.
		assertEquals(3, door.key);
		assertEquals("192.168.1.20", door.host);
		assertEquals(80, door.port);
		assertEquals(1, door.co);
		CameraRec depot = tap(list, "IPC100002"); // relay only: not found on the LAN
		// Reached only through the relay, it gets key 1, an empty host and co 3.
		assertEquals(1, depot.key);
		assertEquals("", depot.host);
		assertEquals(3, depot.co);

		// With Wi-Fi reported as disconnected, a new list must not use the LAN entry: key 1, empty
		// host, co 2.
		NetworkInfo off = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
		shadowOf((ConnectivityManager) list.getSystemService(Activity.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, off);
		RemoteListActivity away = openList();
		awaitState(away.lv, "IPC100001", R.string.connenction);
		door = tap(away, "IPC100001");
		assertEquals(1, door.key);
		assertEquals("", door.host);
		assertEquals(2, door.co);
		// a tablet without a mobile radio, its Wi-Fi off
		shadowOf((ConnectivityManager) list.getSystemService(Activity.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		// The list must still load and reach the camera when the mobile network info is missing
		// too.
		awaitState(openList().lv, "IPC100001", R.string.connenction);
	}

	/** The platform list with paging: thumbnail back to the tapped row after scrolling, add to a full page, delete then load more. */
	@Test
	public void rowsFollowPositionsAddingAndDeleting() throws Exception {
		// 14 cameras plus IPC100001 fill the first page exactly, 15 rows.
		for (int i = 1; i <= 14; i++) {
			addCam(String.format("PG%06d", i), "Cam " + i, "admin");
		}
		addCam("IPC100001", "Front door", "admin");
		RemoteListActivity list = openList();
		Host.await(() -> list.lv.getAdapter() != null, 5000);
		// Scrolling to position 15 brings IPC100001's row into view, since row only sees laid-out
		// children.
		list.lv.setSelection(15);
		awaitState(list.lv, "IPC100001", R.string.connenction);
		View r = row(list.lv, "IPC100001");
		list.lv.performItemClick(r, list.lv.getPositionForView(r), 0);
		Intent live = shadowOf(list).getNextStartedActivity();
		Bitmap bm = Bitmap.createBitmap(4, 4, Bitmap.Config.RGB_565);
		// Result 80 from live view carries the serial and a snapshot; the row matched by serial
		// must show that bitmap after scrolling.
		shadowOf(list).receiveResult(live, 80, new Intent().putExtra("mosn", "IPC100001").putExtra("bm", bm));
		ImageView icon = row(list.lv, "IPC100001").findViewById(R.id.icon);
		assertEquals(bm, ((BitmapDrawable) icon.getDrawable()).getBitmap());

		AddDeviceActivity add = openAdd(list);
		((EditText) add.findViewById(R.id.deviceId)).setText("IPC100003");
		((EditText) add.findViewById(R.id.deviceName)).setText("Garden");
		add.findViewById(R.id.addfinish).performClick();
		// The camera added to a full page must appear after paging down, as the 16th camera at
		// position 16.
		returnResult(list, add, 20);
		LocalListTest.pageDown(list.lv);
		assertEquals(16, cams(list.lv));
		assertEquals("IPC100003", ((CameraRec) list.lv.getItemAtPosition(16)).sn);

		// A new list deletes a first-page camera, then loads more; the second page must start so
		// that nothing is skipped, giving 15 cameras with IPC100003 last.
		RemoteListActivity paged = openList();
		awaitState(paged.lv, "PG000001", R.string.offline);
		delete(paged, "PG000001");
		Host.await(() -> row(paged.lv, "PG000001") == null, 5000);
		paged.findViewById(R.id.load_more).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(15, cams(paged.lv));
		assertEquals("IPC100003", ((CameraRec) paged.lv.getItemAtPosition(15)).sn);
	}

	// ---- helpers

	/** Taps the password-error row of IPC100001 and confirms the modify dialog with admin and pass. */
	static void modify(RemoteListActivity list, String pass) {
		// Only a row in the passworderror state opens the modify dialog, so the caller must have
		// waited for that state.
		View r = row(list.lv, "IPC100001");
		list.lv.performItemClick(r, list.lv.getPositionForView(r), 0);
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.etmodifyuserid)).setText("admin");
		((EditText) d.findViewById(R.id.etmodify)).setText(pass);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The body is wrapped in an SPPacket opened with MsgType; callers close MsgType and add the
	 * rest of the fields.
	 */
	static void post(String msg) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + XmlRequstTool.URI + "/controlservlet")
				.openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("<?xml version='1.0' encoding=\"gb2312\"?><SPPacket><MsgType>" + msg
				+ "</SPPacket>").getBytes("gb2312"));
		// Reading the whole reply waits until the platform has handled the packet before the test
		// goes on.
		c.getInputStream().readAllBytes();
	}

	/** Activates a camera for USER as AddDeviceActivity does. */
	static void addCam(String sn, String name, String pass) throws Exception {
		// pass becomes ViewPwd, so a wrong value yields a passworderror row in the list.
		post("PostActiveServerReq</MsgType><UserID>" + USER + "</UserID><ServerID>2</ServerID><Remote ID=\"0\" MacAdr=\"\" SN=\""
				+ sn + "\" ActiveID=\"\" ViewUser=\"admin\" ViewPwd=\"" + pass
				+ "\" TcpPort=\"0\" UdpPort=\"0\" IpcName=\"" + name + "\" ChannelNum=\"0\" ChannelName=\"1\"/>");
	}

	static <T extends Activity> ActivityController<T> track(ActivityController<T> c) {
		// Every controller registered here is torn down in tearDown.
		started.add(c);
		return c;
	}

	/** The platform list, started with the intent TabAct gives its first tab after a login. */
	static RemoteListActivity openList() {
		// KEY and LOGIN_NAME are static and set before TabAct starts, as it and the list read
		// them.
		ToolUtil.KEY = "0";
		ToolUtil.LOGIN_NAME = USER;
		TabAct tab = track(Robolectric.buildActivity(TabAct.class).setup()).get();
		// Takes the intent the current (first) tab holds, so the list gets the extras TabAct gives
		// it.
		Intent i = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return track(Robolectric.buildActivity(RemoteListActivity.class, i).setup()).get();
	}

	static AddDeviceActivity openAdd(RemoteListActivity list) {
		ListView addLv = (ListView) list.findViewById(R.id.addList);
		// The first item of the add list starts AddDeviceActivity.
		addLv.performItemClick(addLv.getAdapter().getView(0, null, addLv), 0, 0);
		Intent i = shadowOf(list).getNextStartedActivity();
		return track(Robolectric.buildActivity(AddDeviceActivity.class, i).setup()).get();
	}

	static void returnResult(RemoteListActivity list, AddDeviceActivity add, int code) throws Exception {
		// Waits up to 5 s for the add screen to finish, checks its code, then delivers the result
		// to the list and idles the main looper.
		Host.await(add::isFinishing, 5000);
		assertEquals(code, shadowOf(add).getResultCode());
		shadowOf(list).receiveResult(add.getIntent(), code, shadowOf(add).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the AddDeviceActivity table row with that text. */
	static void clickRow(Activity a, int textId) {
		((View) find(a.getWindow().getDecorView(), str(textId)).getParent()).performClick();
	}

	/**
	 * Depth-first search in child order; returns the first TextView whose text equals s, or null
	 * when none matches.
	 */
	static TextView find(View v, String s) {
		if (v instanceof TextView && s.equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView t = find(((ViewGroup) v).getChildAt(i), s);
			if (t != null) {
				return t;
			}
		}
		return null;
	}

	/** Long-press menu "delete" on the row of sn. */
	static void delete(RemoteListActivity list, String sn) {
		View r = row(list.lv, sn);
		// Idling lets the context menu show as an AlertDialog before its first item is clicked.
		list.lv.showContextMenuForChild(r);
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog menu = shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		menu.clickOnItem(0);
	}

	/** Taps a connected row; returns the camera the started live view gets. */
	static CameraRec tap(RemoteListActivity list, String sn) {
		View r = row(list.lv, sn);
		list.lv.performItemClick(r, list.lv.getPositionForView(r), 0);
		Intent i = shadowOf(list).getNextStartedActivity();
		// Fails unless the tap started the live view, whose camrec extra is the merged record.
		assertEquals(spider.szc.LiveVideoActivity.class.getName(), i.getComponent().getClassName());
		return (CameraRec) i.getSerializableExtra("camrec");
	}

	static List<String> platformSns() {
		NodeList remotes = new XmlRequstTool().reback();
		List<String> sns = new ArrayList<String>();
		for (int i = 0; i < remotes.getLength(); i++) {
			sns.add(((Element) remotes.item(i)).getAttribute("SN"));
		}
		return sns;
	}

	static int cams(ListView lv) {
		// Counts only camera rows, leaving out header and footer views.
		return lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	static View row(ListView lv, String sn) {
		// Searches only the laid-out children, so a row scrolled out of view gives null.
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			TextView t = (TextView) v.findViewById(R.id.tvSn);
			if (t != null && sn.equals(t.getText().toString())) {
				return v;
			}
		}
		return null;
	}

	static void awaitState(ListView lv, String sn, int state) throws Exception {
		// Polls up to 8 s until the row exists and its tvIs text equals the state string.
		Host.await(() -> row(lv, sn) != null && str(state).equals(text(row(lv, sn), R.id.tvIs)), 8000);
	}

	static int icon(View row) {
		// Returns the resource id the skip view's background was created from.
		return shadowOf(row.findViewById(R.id.skip).getBackground()).getCreatedFromResId();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}
}
