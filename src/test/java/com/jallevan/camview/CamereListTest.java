package com.jallevan.camview;

import static com.jallevan.camview.RemoteListTest.addCam;
import static com.jallevan.camview.RemoteListTest.cams;
import static com.jallevan.camview.RemoteListTest.row;
import static com.jallevan.camview.RemoteListTest.str;
import static com.jallevan.camview.RemoteListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ThreadLinked;
import com.jallevan.camview.util.ToolUtil;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.CameraNetwork;

/** The second camera list, GetListDate's cameras in MyCameraAdapter rows. */
@RunWith(RobolectricTestRunner.class)
public class CamereListTest {
	private ActivityController<CamereListActivity> controller;

	@After
	public void tearDown() throws Exception {
		// Cleared before the activity is destroyed; the loop below then gives each ThreadLinked
		// thread up to 2 s to end.
		ThreadLinked.mState = false;
		if (controller != null) {
			controller.pause().stop().destroy();
		}
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Matches ThreadLinked and its nested or anonymous classes, whose names start with the
			// outer class name.
			if (t.getClass().getName().startsWith(ThreadLinked.class.getName())) {
				t.join(2000);
				assertFalse("ThreadLinked spin still running", t.isAlive());
			}
		}
	}

	@Test
	public void platformCamerasInRows() throws Exception {
		Host.setUp();
		RemoteListTest.post("UserRegReq</MsgType><UserName>" + RemoteListTest.USER + "</UserName><UserPwd>pw</UserPwd>");
		addCam("IPC100001", "Front door", "admin");
		addCam("IPC900001", "", "admin");
		ToolUtil.LOGIN_NAME = RemoteListTest.USER;
		// Fresh static lists, so records left by an earlier test in the same JVM do not enter the
		// merge.
		GetListDate.list = new ArrayList<CameraRec>();
		GetListDate.newList = new ArrayList<CameraRec>();
		CameraNetwork.find("IPC100003").p.put("reach", "direct"); // on the LAN, not on the platform
		controller = Robolectric.buildActivity(CamereListActivity.class).setup();
		ListView lv = (ListView) controller.get().findViewById(R.id.listv);
		// row searches only the list's child views, so all three rows must exist; await keeps
		// idling the main looper until they do.
		Host.await(() -> row(lv, "IPC900001") != null && row(lv, "IPC100001") != null && row(lv, "IPC100003") != null, 5000);
		assertEquals("Front door", text(row(lv, "IPC100001"), R.id.tvName));
		assertEquals(str(R.string.tryconnect), text(row(lv, "IPC100001"), R.id.tvIs));
		assertEquals(str(R.string.noname), text(row(lv, "IPC900001"), R.id.tvName));
		assertEquals(str(R.string.tryconnect), text(row(lv, "IPC900001"), R.id.tvIs));
		// GetListDate's merge by serial: the camera on the LAN takes the LAN address as key 3
		CameraRec door = (CameraRec) lv.getItemAtPosition(lv.getPositionForView(row(lv, "IPC100001")));
		assertEquals(3, door.key);
		assertEquals("192.168.1.20", door.host);
		assertEquals(80, door.port);
		assertEquals(1, ((CameraRec) lv.getItemAtPosition(lv.getPositionForView(row(lv, "IPC900001")))).key);
		assertEquals(2, ((CameraRec) lv.getItemAtPosition(lv.getPositionForView(row(lv, "IPC100003")))).key);
		assertEquals(3, cams(lv));
		// opened again, each camera is listed once
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(CamereListActivity.class).setup();
		ListView again = (ListView) controller.get().findViewById(R.id.listv);
		// Waits only for an adapter; the count of three then shows the second open added no
		// duplicates.
		Host.await(() -> again.getAdapter() != null, 5000);
		assertEquals(3, cams(again));
	}
}
