/*
 * Exercises the camera credential screens UserPassEdit, UserNameEdit and P2pEdit against the
 * CameraNetwork camera IPC100001 and the platform at XmlRequstTool.URI. setUp registers USER on
 * the platform with a raw post. Tests reach the screens through SetMainActivity's rows, so the
 * intents carry the extras that screen builds. Outcomes are read from toasts, activity results,
 * JNI.connType, and the platform record read back through remote().
 */
package com.jallevan.camview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ToolUtil;
import com.jallevan.camview.util.XmlRequstTool;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import standin.CameraNetwork;

/** A camera's password and user name, on the camera and on the platform. */
@RunWith(RobolectricTestRunner.class)
public class CameraEditTest {
	static final String USER = "td@example.com";

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		// Both static fields take USER, so the screens act for the account that setUp registers
		// next.
		ToolUtil.LOGIN_NAME = ToolUtil.USERID = USER;
		ToolUtil.SERVER = XmlRequstTool.URI;
		post("<MsgType>UserRegReq</MsgType><UserName>" + USER + "</UserName><UserPwd>pw</UserPwd>");
	}

	/** SetMainActivity's password row, UserPassEdit over P2P, the platform and back to the settings. */
	@Test
	public void passwordChangedOnCameraAndPlatform() throws Exception {
		ToolUtil.TYPE = "0";
		// frontDoor(activate(), 3) gives a record whose remoteID is the one the platform returned.
		Activity set = Robolectric.buildActivity(SetMainActivity.class,
				new Intent().putExtra("camrec", frontDoor(activate(), 3))).setup().get();
		((View) withText(set.getWindow().getDecorView(), set.getString(R.string.setusepass)).getParent()).performClick();
		// The click lands on the row, the label's parent, which starts UserPassEdit for a result
		// with type "0" and USER as userId.
		Intent in = shadowOf(set).getNextStartedActivityForResult().intent;
		assertEquals(UserPassEdit.class.getName(), in.getComponent().getClassName());
		assertEquals("0", in.getStringExtra("type"));
		assertEquals(USER, in.getStringExtra("userId"));
		ActivityController<UserPassEdit> editor = Robolectric.buildActivity(UserPassEdit.class, in).setup();
		UserPassEdit edit = editor.get();
		EditText pass = edit.findViewById(R.id.editpassCam);
		assertEquals("admin", pass.getText().toString());
		// Waits until UserPassEdit's private isFlg field, read by reflection, is true.
		Host.await(() -> flag(edit, "isFlg"), 3000);

		pass.setText("");
		edit.findViewById(R.id.editnewCam).performClick();
		Host.await(() -> toast(R.string.passwordfail), 3000);
		pass.setText("new123");
		edit.findViewById(R.id.editnewCam).performClick();
		Host.await(() -> toast(R.string.modifyok), 5000);
		// connType now gives 10 with the old password and 0 with the new one, and the platform's
		// ViewUserPwd holds the new value.
		assertEquals(10, spider.szc.JNI.connType("IPC100001", "admin", "admin", 0));
		assertEquals(0, spider.szc.JNI.connType("IPC100001", "admin", "new123", 0));
		assertEquals("new123", remote().getAttribute("ViewUserPwd"));

		edit.findViewById(R.id.editnewCamback).performClick();
		ShadowActivity e = shadowOf(edit);
		assertEquals(20, e.getResultCode());
		assertEquals("new123", e.getResultIntent().getStringExtra("campass"));
		// Delivering result 20 to SetMainActivity makes its back button return 70 with the same
		// campass.
		shadowOf(set).receiveResult(in, 20, e.getResultIntent());
		set.findViewById(R.id.setback).performClick();
		assertEquals(70, shadowOf(set).getResultCode());
		assertEquals("new123", shadowOf(set).getResultIntent().getStringExtra("campass"));
		// the P2P connection of the screen closes with it
		editor.pause().stop().destroy();
		assertNull(CameraNetwork.conn(edit.conn));

		// changed elsewhere, the stored password is stale: saving is refused and the wait dialog goes
		CameraNetwork.find("IPC100001").p.put("password", "kit-11");
		Activity stale = Robolectric.buildActivity(UserPassEdit.class, in).setup().get();
		stale.findViewById(R.id.editnewCam).performClick();
		assertEquals(stale.getString(R.string.noset), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** UserNameEdit, first for a camera the platform does not hold, then once it does. */
	@Test
	public void userNameOnPlatform() throws Exception {
		// Before activate(), the platform holds no camera for USER, so the first save toasts
		// namemodifyfail even though the record already carries RemoteID "1".
		Activity a = Robolectric.buildActivity(UserNameEdit.class, rowIntent(frontDoor("1", 3), "0", UserNameEdit.class))
				.setup().get();
		EditText name = a.findViewById(R.id.editusnameCam);
		assertEquals("admin", name.getText().toString());
		name.setText("viewer");
		a.findViewById(R.id.editnewCam).performClick();
		Host.await(() -> toast(R.string.namemodifyfail), 5000);
		// activate() returning "1" shows the record's remoteID now matches the platform's.
		assertEquals("1", activate());
		a.findViewById(R.id.editnewCam).performClick();
		Host.await(() -> toast(R.string.namemodifyok), 5000);
		assertEquals("viewer", remote().getAttribute("ViewUser"));
		// XML's special characters reach the platform as typed; the camera password stays out of the log
		name.setText("a<b&c");
		a.findViewById(R.id.editnewCam).performClick();
		assertEquals("a<b&c", remote().getAttribute("ViewUser"));
		// The logs are searched for the password element holding the camera's current password, so
		// a logged request that includes it fails the test.
		assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("<ViewUserPwd>admin")));

		// the platform out of reach: a failure
		XmlRequstTool.URI = "127.0.0.1:1";
		a.findViewById(R.id.editnewCam).performClick();
		Host.await(() -> toast(R.string.namemodifyfail), 5000);
	}

	/** P2pEdit over the LAN; the next connect with the old password fails (noset). */
	@Test
	public void passwordOnDevice() throws Exception {
		Intent in = rowIntent(frontDoor(null, 2), "1", P2pEdit.class);
		Activity a = Robolectric.buildActivity(P2pEdit.class, in).setup().get();
		assertEquals("Front door", ((EditText) a.findViewById(R.id.editsetname)).getText().toString());
		EditText pass = a.findViewById(R.id.editpassCam);
		// An empty password is refused with passwordfail before anything is sent.
		pass.setText("");
		a.findViewById(R.id.editnewCam).performClick();
		Host.await(() -> toast(R.string.passwordfail), 3000);
		pass.setText("door99");
		a.findViewById(R.id.editnewCam).performClick();
		Host.await(() -> toast(R.string.passwordok), 3000);

		// A second screen from the same intent still carries the old password, which the camera no
		// longer accepts, so saving is refused with noset.
		Activity again = Robolectric.buildActivity(P2pEdit.class, in).setup().get();
		again.findViewById(R.id.editnewCam).performClick();
		assertEquals(again.getString(R.string.noset), ShadowToast.getTextOfLatestToast());

		// over P2P the connection opened for the screen closes with it
		CameraRec rec = frontDoor(null, 2);
		rec.password = "door99";
		ActivityController<P2pEdit> p2p = Robolectric.buildActivity(P2pEdit.class, rowIntent(rec, "0", P2pEdit.class)).setup();
		// With type "0", setup opens a P2P connection that CameraNetwork can find, and destroy
		// closes it.
		assertNotNull(CameraNetwork.conn(p2p.get().conn));
		p2p.pause().stop().destroy();
		assertNull(CameraNetwork.conn(p2p.get().conn));
	}

	/** IPC100001 as a list holds it: key 2 from the LAN search, 3 when the platform has it too (remoteID). */
	static CameraRec frontDoor(String remoteID, int key) {
		// Builds the same record on each call; tests vary only remoteID, key and, where needed,
		// password.
		CameraRec c = new CameraRec();
		c.name = "Front door";
		c.sn = "IPC100001";
		c.host = "192.168.1.20";
		c.port = 80;
		c.username = c.password = "admin";
		c.mac = "00:1A:2B:3C:4D:01";
		c.netMask = "255.255.255.0";
		c.gw = c.mdns = "192.168.1.1";
		c.sdns = "192.168.1.254";
		c.remoteID = remoteID;
		c.key = key;
		c.ks = c.co = c.style = 1;
		return c;
	}

	/** The intent SetMainActivity's rows build (taken from its Wi-Fi row), aimed at another settings screen. */
	static Intent rowIntent(CameraRec rec, String type, Class<? extends Activity> screen) {
		// Sets ToolUtil.TYPE before building SetMainActivity, then checks that the started intent
		// carries that type and the record's serial before redirecting it with setClass.
		ToolUtil.TYPE = type;
		Activity set = Robolectric.buildActivity(SetMainActivity.class, new Intent().putExtra("camrec", rec)).setup().get();
		((View) withText(set.getWindow().getDecorView(), set.getString(R.string.wifiset)).getParent()).performClick();
		Intent in = shadowOf(set).getNextStartedActivity();
		assertEquals(type, in.getStringExtra("type"));
		assertEquals(rec.sn, ((CameraRec) in.getSerializableExtra("camrec")).sn);
		return in.setClass(set, screen);
	}

	static View withText(View v, String text) {
		// Depth-first search from v for the first TextView whose text equals text; returns null
		// when none matches.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = withText(((ViewGroup) v).getChildAt(i), text);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	static boolean toast(int id) {
		return RuntimeEnvironment.getApplication().getString(id).equals(ShadowToast.getTextOfLatestToast());
	}

	static boolean flag(Object o, String field) {
		try {
			java.lang.reflect.Field f = o.getClass().getDeclaredField(field);
			f.setAccessible(true);
			// A Boolean field gives its own value, and any other field counts as set when it is
			// non-null. A missing field fails the test through AssertionError.
			return f.get(o) instanceof Boolean ? (Boolean) f.get(o) : f.get(o) != null;
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Puts IPC100001 on USER's platform account as AddDeviceActivity does; returns its RemoteID. */
	static String activate() throws Exception {
		// The serial, view user and password are sent as attributes. The RemoteID is then read
		// from the platform's record, not from this reply.
		post("<MsgType>PostActiveServerReq</MsgType><UserID>" + USER + "</UserID><Remote SN=\"IPC100001\" ViewUser=\"admin\""
				+ " ViewPwd=\"admin\" TcpPort=\"0\" UdpPort=\"0\" IpcName=\"Front door\" ChannelNum=\"0\" ChannelName=\"1\"/>");
		return remote().getAttribute("RemoteID");
	}

	/** USER's first camera as the app reads the platform (PostRemoteInfoReq). */
	static Element remote() {
		// Takes the first node of reback()'s result, cast to Element.
		return (Element) new XmlRequstTool().reback().item(0);
	}

	static void post(String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + XmlRequstTool.URI + "/controlservlet").openConnection();
		c.setDoOutput(true);
		// The body is wrapped in an SPPacket with version 1.0 and encoded in gb2312 to match the
		// declaration. Any status other than 200 fails the test.
		c.getOutputStream().write(("<?xml version='1.0' encoding=\"gb2312\"?><SPPacket>" + body
				+ "<Version>1.0</Version></SPPacket>").getBytes("gb2312"));
		assertEquals(200, c.getResponseCode());
		c.disconnect();
	}
}
