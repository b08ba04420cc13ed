/*
 * Opens LiveVideoActivity the way a user reaches it for a LAN camera: the tab host's local list,
 * add device with serial IPC100001, the result handed back to the list, then a tap on the new row.
 * Each test then works the screen against the simulated camera. The camera's fields (pan, zoom,
 * presets, brightness and others) show what the app sent. connected waits for the first drawn
 * frame, so tests pass through it before they use the controls, and popup returns the newest popup
 * window for the control just opened.
 */
package com.jallevan.camview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ToolUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.CameraNetwork;

/** The LAN live view, opened as the local list opens it for a camera added there (ks 1). */
@RunWith(RobolectricTestRunner.class)
public class LanLiveVideoTest {
	/**
	 * Serial picked from the add-device LAN list and looked up again by cam().
	 */
	static final String SN = "IPC100001";
	final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * Kept from open so that later steps can build more live screens for the same camera.
	 */
	Intent liveIntent;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** Tabs (local list) -> add device (LAN serial, login) -> result 60 -> tap the new row. */
	ActivityController<LiveVideoActivity> open(String password) throws Exception {
		ToolUtil.KEY = "1";
		ToolUtil.LOGIN_NAME = "";
		TabAct tab = Robolectric.buildActivity(TabAct.class).setup().get();
		// The list is started from the intent held by the tab host's spec, found by its tag, so it
		// gets the extras the tabs give it.
		Intent listIntent = shadowOf(shadowOf(tab.getTabHost()).getSpecByTag("本地列表")).getContentAsIntent();
		ActivityController<LocalListActivity> lc = Robolectric.buildActivity(LocalListActivity.class, listIntent).setup();
		LocalListActivity list = lc.get();
		ListView cams = list.findViewById(R.id.listv);
		Host.await(() -> cams.getAdapter() != null, 10000);
		((ListView) list.findViewById(R.id.addList)).performItemClick(null, 0, 0);
		// The same intent builds the add screen and is later passed to receiveResult, so the
		// result is matched to the list's request.
		Intent addIntent = shadowOf(list).getNextStartedActivity();
		AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, addIntent).setup().get();
		ListView lan = add.findViewById(R.id.lvSn);
		Host.await(() -> lan.getAdapter() != null, 10000);
		// Every matching row is clicked; the loop does not stop at the first match.
		for (int i = 0; i < lan.getAdapter().getCount(); i++) {
			if (((CameraRec) lan.getItemAtPosition(i)).sn.equals(SN)) {
				lan.performItemClick(null, i, i);
			}
		}
		((EditText) add.findViewById(R.id.deviceName)).setText("Porch");
		((EditText) add.findViewById(R.id.dusername)).setText("admin");
		((EditText) add.findViewById(R.id.dpasswold)).setText(password);
		add.findViewById(R.id.addfinish).performClick();
		// The add finishes asynchronously, so its result code and intent are read only once the
		// activity is finishing.
		Host.await(add::isFinishing, 10000);
		// Delivers the add screen's result to the list, as onActivityResult would; the new camera
		// is then the last row.
		shadowOf(list).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// tapped before the row's own reachability check has run (that would make it ks 2)
		cams.performItemClick(null, cams.getAdapter().getCount() - 1, 0);
		liveIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(LiveVideoActivity.class.getName(), liveIntent.getComponent().getClassName());
		// The list is destroyed before the live view is built, so only the live screen stays
		// running.
		lc.pause().stop().destroy();
		return Robolectric.buildActivity(LiveVideoActivity.class, liveIntent).setup();
	}

	LiveVideoActivity connected(LiveVideoActivity a) throws Exception {
		Dialog wait = ShadowDialog.getLatestDialog();
		// The wait dialog is captured before polling. The screen is ready when that dialog is
		// hidden and the buffer's first pixel is non-zero, meaning a frame was drawn.
		Host.await(() -> !wait.isShowing() && a.getColorBuffer() != null && a.getColorBuffer()[0] != 0, 10000);
		return a;
	}

	static CameraNetwork.Camera cam() {
		return CameraNetwork.find(SN);
	}

	void toast(int res) throws Exception {
		// Polls the newest toast only; an earlier toast with the same text no longer counts once
		// another has shown.
		Host.await(() -> ctx.getString(res).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	/** The newest popup window's content. */
	View popup(LiveVideoActivity a) {
		// Popup windows appear as views in the window manager, and the last one added is taken as
		// the open popup.
		List<View> v = ((ShadowWindowManagerImpl) Shadow.extract(a.getWindowManager())).getViews();
		return v.get(v.size() - 1);
	}

	static MotionEvent touch(long t, int action, float... xy) {
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		// Pointer ids run 0 to n-1 and the event time is 1000 + t ms. For example, touch(0,
		// ACTION_MOVE, 100, 100, 200, 100) gives two pointers at (100,100) and (200,100).
		return MotionEvent.obtain(1000, 1000 + t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Swipes from x=100 to x=100+dx at y=200 in 40 ms. In these tests, dx=300 moves pan by +1 and
	 * dx=-300 by -1.
	 */
	static void fling(View v, float dx) {
		v.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 100, 200));
		v.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 100 + dx / 2, 200));
		v.dispatchTouchEvent(touch(40, MotionEvent.ACTION_UP, 100 + dx, 200));
	}

	@Test
	public void watchSnapshotRecordAndStop() throws Exception {
		ActivityController<LiveVideoActivity> c = open("admin");
		LiveVideoActivity a = connected(c.get());
		// One int per pixel, so the default stream gives 640 × 360 = 230400 entries.
		assertEquals(640 * 360, a.getColorBuffer().length);

		a.findViewById(R.id.btPhoto).performClick();
		toast(R.string.photook);
		// Snapshots go in a folder per serial, and each file name starts with the camera's name.
		String[] shots = new File("/mnt/sdcard/IpcPhoto/" + SN).list();
		assertEquals(1, shots.length);
		assertTrue(shots[0].startsWith("Porch") && shots[0].endsWith(".jpg"));

		a.findViewById(R.id.record).performClick();
		toast(R.string.recordstart);
		File dir = new File("/mnt/sdcard/IpcRecord/" + SN);
		File rec = dir.listFiles()[0];
		// Four digits, two "-dd" groups and three "_dd" groups, then the .v264 extension.
		assertTrue(rec.getName().matches("\\d{4}(-\\d\\d){2}(_\\d\\d){3}\\.v264"));
		// A file longer than its 128-byte header means frames are being written.
		Host.await(() -> rec.length() > 128, 10000);
		// Moving the looper clock on by one second makes the counter read "1".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("1", ((TextView) a.findViewById(R.id.second)).getText().toString());
		a.findViewById(R.id.record).performClick();
		toast(R.string.recordend);
		assertEquals(View.GONE, a.findViewById(R.id.second).getVisibility());
		try (RandomAccessFile f = new RandomAccessFile(rec, "r")) {
			byte[] h = new byte[128];
			f.readFully(h);
			// The header has the name at offset 48, a zero byte at 53, and little-endian ints at
			// 116 and 120 that must be positive and non-decreasing.
			assertEquals("Porch", new String(h, 48, 5, StandardCharsets.UTF_8));
			assertEquals(0, h[53]);
			assertTrue(le(h, 120) >= le(h, 116) && le(h, 116) > 0);
		}

		a.findViewById(R.id.record).performClick(); // still recording when the screen stops
		toast(R.string.recordstart);
		c.pause().stop();
		// Stopping the screen while recording hides the counter and writes the thumbnail
		// EwdImage/<serial>.jpg.
		assertEquals(View.GONE, a.findViewById(R.id.second).getVisibility());
		File thumb = new File("/mnt/sdcard/EwdImage/" + SN + ".jpg");
		Host.await(() -> thumb.length() > 0, 10000);

		// Back on the screen, the video runs again.
		Thread.sleep(300);
		// The zeroed buffer staying zero for 300 ms shows no frame is drawn while stopped; after
		// restart, connected waits for a non-zero pixel again.
		Arrays.fill(a.getColorBuffer(), 0);
		Thread.sleep(300);
		assertEquals(0, a.getColorBuffer()[0]);
		c.restart().resume();
		connected(a);

		// Left while still connecting: no video starts.
		ActivityController<LiveVideoActivity> left;
		// While this thread holds the lock, any code synchronized on CameraNetwork.class waits, so
		// the screen is stopped before such code can run.
		synchronized (CameraNetwork.class) {
			left = Robolectric.buildActivity(LiveVideoActivity.class, liveIntent).setup();
			left.pause().stop();
		}
		Thread.sleep(500);
		// A null buffer means no frame buffer was ever set up.
		assertNull(left.get().getColorBuffer());
	}

	/** Wrong password: the error dialog gives ctperr_local[2], Close finishes; then the code mapping. */
	@Test
	public void connectFailureAndErrorTexts() throws Exception {
		LiveVideoActivity a = open("nimda").get();
		// Password "nimda" fails the camera's login, and the failure shows as an alert dialog.
		Host.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// With no frame, a photo must not toast success; the sleep and idle let any toast be
		// posted first.
		a.findViewById(R.id.btPhoto).performClick(); // no frame to save
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(ctx.getString(R.string.photook), String.valueOf(ShadowToast.getTextOfLatestToast()));
		String[] local = ctx.getResources().getStringArray(R.array.ctperr_local);
		String[] server = ctx.getResources().getStringArray(R.array.ctperr_server);
		assertEquals(ctx.getString(R.string.error) + ": " + local[2], shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.await(a::isFinishing, 10000);

		// Codes 1 to 14 index ctperr_local directly; 15 and -1 lie outside that range and give
		// "Error".
		assertEquals(local[1], a.getErrorText(1));
		assertEquals(local[14], a.getErrorText(14));
		assertEquals("Error", a.getErrorText(15));
		assertEquals("Error", a.getErrorText(-1));
		// Codes 204, 400, 401, 403 and 404 map to server[0..4], -105 shares 404's text, and 500
		// has no entry.
		assertEquals(server[0], a.getErrorText(204));
		assertEquals(server[1], a.getErrorText(400));
		assertEquals(server[2], a.getErrorText(401));
		assertEquals(server[3], a.getErrorText(403));
		assertEquals(server[4], a.getErrorText(404));
		assertEquals(server[4], a.getErrorText(-105));
		assertEquals("Error", a.getErrorText(500));
	}

	/**
	 * Opens the add or delete dialog from the preset popup, types the name, confirms, then idles
	 * so the popup's list updates.
	 */
	void preset(LiveVideoActivity a, int button, int field, String name) {
		popup(a).findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(field)).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Joins the adapter's items by spaces through their toString.
	 */
	static String names(ListView l) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			b.append(l.getAdapter().getItem(i)).append(' ');
		return b.toString().trim();
	}

	/** Three slots A, B, C kept per camera: set and go, reload on reopening, full, delete frees a slot. */
	@Test
	public void presetSlots() throws Exception {
		LiveVideoActivity a = connected(open("admin").get());
		a.findViewById(R.id.preset).performClick();
		preset(a, R.id.btadd, R.id.etadd, "gate");
		// The first name takes slot 2. path, saved at pan 2, and shed, saved at pan 3, take slots
		// 3 and 4.
		assertTrue(cam().presets.containsKey(2));
		cam().pan = 2;
		preset(a, R.id.btadd, R.id.etadd, "path");
		cam().pan = 3;
		preset(a, R.id.btadd, R.id.etadd, "shed");
		cam().pan = 4;
		preset(a, R.id.btadd, R.id.etadd, "roof");
		// With three slots full, roof fails, and slot 4 still holds pan 3.
		toast(R.string.yzfail);
		assertEquals(3, cam().presets.get(4)[0]); // the full list sets nothing
		cam().pan = 0;
		// The fling moves pan from 0 to 1; tapping the first row, gate, then brings pan back to
		// the 0 it was saved with.
		fling(a.findViewById(R.id.liveviewq), 300);
		assertEquals(1, cam().pan);
		((ListView) popup(a).findViewById(R.id.lvGroup)).performItemClick(null, 0, 0);
		Host.await(() -> cam().pan == 0, 10000);

		// A new screen reloads the names saved for this camera.
		LiveVideoActivity b = connected(Robolectric.buildActivity(LiveVideoActivity.class, liveIntent).setup().get());
		b.findViewById(R.id.preset).performClick();
		ListView lb = popup(b).findViewById(R.id.lvGroup);
		assertEquals("gate path shed", names(lb));
		preset(b, R.id.btdel, R.id.etdel, "path");
		assertEquals("gate shed", names(lb));
		assertEquals("[2, 4]", cam().presets.keySet().toString());
		cam().pan = 5;
		// roof, at pan 5, takes the freed slot 3, so the keys read 2, 3, 4 again.
		preset(b, R.id.btadd, R.id.etadd, "roof");
		preset(b, R.id.btdel, R.id.etdel, "none"); // not in the list: nothing is deleted
		assertEquals("[2, 3, 4]", cam().presets.keySet().toString());
		assertEquals(3, cam().presets.get(4)[0]);
		// Position 1 is now shed, so slot 4 is called and pan returns to 3.
		lb.performItemClick(null, 1, 1); // shed, though path above it is gone
		Host.await(() -> cam().pan == 3, 10000);

		LiveVideoActivity c = connected(Robolectric.buildActivity(LiveVideoActivity.class, liveIntent).setup().get());
		c.findViewById(R.id.preset).performClick();
		// The names follow slot order, so roof in slot 3 lists between gate and shed.
		assertEquals("gate roof shed", names(popup(c).findViewById(R.id.lvGroup)));
	}

	/** Fling PTZ, pinch zoom, brightness, resolution (standard then high), 60 Hz, flip, sound label, tap full screen. */
	@Test
	public void controls() throws Exception {
		LiveVideoActivity a = connected(open("admin").get());
		View video = a.findViewById(R.id.liveviewq);
		fling(video, -300);
		assertEquals(-1, cam().pan);
		// Two pointers 100 apart spreading to 300 apart make a pinch outwards, which sets zoom to
		// 1.
		video.dispatchTouchEvent(touch(0, MotionEvent.ACTION_MOVE, 100, 100, 200, 100));
		video.dispatchTouchEvent(touch(20, MotionEvent.ACTION_MOVE, 50, 100, 350, 100));
		video.dispatchTouchEvent(touch(40, MotionEvent.ACTION_UP, 50, 100));
		Host.await(() -> cam().zoom == 1, 10000);

		a.findViewById(R.id.allturn).performClick();
		popup(a).findViewById(R.id.flip_h).performClick();
		Host.await(() -> cam().rotation == 1, 10000);

		((android.support.v4.view.ViewPager) a.findViewById(R.id.awesomepager21)).setCurrentItem(1);
		a.findViewById(R.id.duiliang).performClick();
		SeekBar light = popup(a).findViewById(R.id.seekBar2);
		light.setProgress(200);
		// setProgress alone does not trigger the listener's stop-tracking callback, so it is
		// called directly, as a finger lift would call it.
		shadowOf(light).getOnSeekBarChangeListener().onStopTrackingTouch(light);
		toast(R.string.ldsetok);
		assertEquals(200, cam().brightness);
		SeekBar contrast = popup(a).findViewById(R.id.seekBar3);
		contrast.setProgress(90);
		shadowOf(contrast).getOnSeekBarChangeListener().onStopTrackingTouch(contrast);
		toast(R.string.dbsetok);
		assertEquals(90, cam().contrast);
		// Setting contrast leaves the earlier brightness as it was.
		assertEquals(200, cam().brightness);

		a.findViewById(R.id.fenhe).performClick();
		popup(a).findViewById(R.id.fenbian2).performClick();
		toast(R.string.fbmodifyokb);
		// fenbian2 switches the stream to 320 × 240 and fenbian3 back to 640 × 360; the buffer
		// length follows the stream size.
		Host.await(() -> a.getColorBuffer().length == 320 * 240, 10000);
		a.findViewById(R.id.fenhe).performClick();
		popup(a).findViewById(R.id.fenbian3).performClick();
		toast(R.string.fbmodifyoka);
		Host.await(() -> a.getColorBuffer().length == 640 * 360, 10000);

		a.findViewById(R.id.pinlv).performClick();
		popup(a).findViewById(R.id.HZset1).performClick();
		toast(R.string.hzmodifyoka);
		assertEquals(1, cam().powerFreq);

		a.findViewById(R.id.sound).performClick();
		TextView sound = popup(a).findViewById(R.id.sound_style);
		sound.performClick();
		assertEquals(ctx.getString(R.string.soundclose), sound.getText().toString());

		video.dispatchTouchEvent(touch(0, MotionEvent.ACTION_DOWN, 150, 150));
		video.dispatchTouchEvent(touch(30, MotionEvent.ACTION_UP, 150, 150));
		// A 30 ms tap with no movement hides the top, bottom and time bars within 500 ms of looper
		// time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		for (int id : new int[] { R.id.llTop, R.id.llBottom, R.id.lltime }) {
			assertEquals(View.GONE, a.findViewById(id).getVisibility());
		}
		Thread.sleep(300);
		assertEquals(1, cam().zoom); // the tap after the pinch zooms no further
	}

	/**
	 * Reads a little-endian int; the top byte is left unmasked, so its sign bit becomes the int's
	 * sign.
	 */
	static int le(byte[] b, int off) {
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | b[off + 3] << 24;
	}
}
