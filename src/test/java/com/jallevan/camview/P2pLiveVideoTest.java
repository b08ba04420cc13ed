/*
 * Drives LiveVideoActivity and LiveVideoActivity1 against CameraNetwork under Robolectric. Each
 * test opens a view with a CameraRec extra and waits for a decoded frame in the colour buffer. It
 * then checks snapshots, recording, zoom, the resolution switch, the relay countdown, presets and
 * the result on back. Holding the CameraNetwork class lock holds back the camera's answers, which
 * lets a test keep a connection pending while it steps retries or leaves the screen. setUp creates
 * ToolUtil's folders so that snapshots and recordings have somewhere to land.
 */
package com.jallevan.camview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ToolUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import spider.szc.LiveVideoActivity;
import spider.szc.LiveVideoActivity1;
import standin.CameraNetwork;

/** The P2P live views, opened with the CameraRec the camera lists hand them. */
@RunWith(RobolectricTestRunner.class)
public class P2pLiveVideoTest {
	final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		new ToolUtil("alice").makeFile(); // as TabAct does after logging in
	}

	/** The camera as RemoteListActivity passes it: co and style from its connection check. */
	Intent intent(Class<?> cls, String sn, String name, int co, int style) {
		CameraRec c = new CameraRec();
		c.sn = sn;
		c.name = name;
		c.username = "admin";
		c.password = "admin";
		c.co = co;
		c.style = style;
		c.ks = 2;
		c.isLoad = 1;
		return new Intent(ctx, cls).putExtra("camrec", c);
	}

	ActivityController<LiveVideoActivity> open(String sn, String name, int co, int style) {
		return Robolectric.buildActivity(LiveVideoActivity.class, intent(LiveVideoActivity.class, sn, name, co, style)).setup();
	}

	static boolean hasFrame(spider.szc.VideoActivity a) {
		// A buffer of only zeros counts as no frame, so a decoded picture needs at least one
		// non-zero value; null means the view holds no buffer.
		int[] b = a.getColorBuffer();
		return b != null && Arrays.stream(b).anyMatch(v -> v != 0);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void watchSnapshotRecordAndBack() throws Exception {
		ActivityController<LiveVideoActivity> lc = open("IPC100001", "Front door", 2, 1);
		LiveVideoActivity a = lc.get();
		Dialog wait = ShadowDialog.getLatestDialog();
		// The connecting dialog must close and a frame must arrive, waiting up to 5000 ms.
		Host.await(() -> !wait.isShowing() && hasFrame(a), 5000);
		// The low stream's buffer has 320*240/2 = 38,400 entries.
		assertEquals(320 * 240 / 2, a.getColorBuffer().length);

		// The snapshot is written in the background, so the test waits until the camera's photo
		// folder holds one file.
		a.findViewById(R.id.btPhoto).performClick();
		File photos = new File(ToolUtil.IMAGE_PATH, "IPC100001");
		Host.await(() -> photos.list() != null && photos.list().length == 1, 3000);
		// The name is the camera name, a 14-digit timestamp and .jpg.
		assertTrue(photos.list()[0].matches("Front door\\d{14}\\.jpg"));
		assertEquals(ctx.getString(R.string.photook), toast());

		TextView sec = a.findViewById(R.id.second);
		a.findViewById(R.id.record).performClick();
		assertEquals(ctx.getString(R.string.recordstart), toast());
		Thread.sleep(1000); // a recording one second long
		// idleFor runs the main looper's delayed tasks for one second, which moves the seconds
		// counter to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, sec.getVisibility());
		assertEquals("1", sec.getText().toString());
		// Stopping hides the counter and toasts recordend followed by the camera name.
		a.findViewById(R.id.record).performClick();
		assertEquals(ctx.getString(R.string.recordend) + "Front door", toast());
		assertEquals(View.GONE, sec.getVisibility());

		// The file as the recordings tab opens the camera's folder.
		Intent files = new Intent(ctx, FileListActivity.class).putExtra("sn", "IPC100001");
		ListView lv = Robolectric.buildActivity(FileListActivity.class, files).setup().get().findViewById(R.id.filelist);
		assertEquals(1, lv.getAdapter().getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		String name = ((TextView) row.findViewById(R.id.filename)).getText().toString();
		assertTrue(name, name.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n  Front door"));
		assertTrue(((TextView) row.findViewById(R.id.tlen)).getText().toString().matches("[1-9]\"")); // seconds from the header

		View video = a.findViewById(R.id.liveviewq);
		CameraNetwork.Camera cam = CameraNetwork.find("IPC100001");
		// Two pointers moving apart make the pinch; the one-pointer UP ends it.
		video.dispatchTouchEvent(LanLiveVideoTest.touch(0, MotionEvent.ACTION_DOWN, 150, 150)); // a pinch
		video.dispatchTouchEvent(LanLiveVideoTest.touch(10, MotionEvent.ACTION_MOVE, 150, 150, 200, 150));
		video.dispatchTouchEvent(LanLiveVideoTest.touch(20, MotionEvent.ACTION_MOVE, 150, 150, 300, 150));
		video.dispatchTouchEvent(LanLiveVideoTest.touch(30, MotionEvent.ACTION_UP, 160, 150));
		// One pinch raises the camera's zoom counter to 1.
		Host.await(() -> cam.zoom == 1, 3000);
		for (int shown : new int[] { View.GONE, View.VISIBLE }) { // a tap toggles the bars
			// A down and up at one point is a tap; the first hides the top, bottom and time bars
			// and the second shows them again.
			video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 150, 0));
			video.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 150, 0));
			for (int id : new int[] { R.id.llTop, R.id.llBottom, R.id.lltime }) {
				assertEquals(shown, a.findViewById(id).getVisibility());
			}
		}
		Thread.sleep(300);
		assertEquals(1, cam.zoom); // the taps after the pinch zoom no further

		lc.pause().stop(); // the screen goes off and on again
		// Stopping releases the colour buffer; restarting reconnects and frames come back.
		Host.await(() -> a.getColorBuffer() == null, 3000);
		lc.restart().resume();
		Host.await(() -> hasFrame(a), 5000);

		// High resolution: the old connection is closed.
		Field conn = LiveVideoActivity.class.getDeclaredField("conn");
		conn.setAccessible(true);
		int low = conn.getInt(a);
		((ViewPager) a.findViewById(R.id.awesomepager21)).setCurrentItem(1);
		a.findViewById(R.id.fenhe).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.fenbian3).performClick();
		Host.await(() -> ctx.getString(R.string.fbmodifyoka).equals(toast()), 3000);
		// CameraNetwork.conn gives null for the closed low-resolution connection.
		assertNull(CameraNetwork.conn(low));
		// a frame of the new size: dimensionChanged has made the picture that back returns
		Host.await(() -> a.getColorBuffer() != null && a.getColorBuffer().length == 1280 * 720 / 2 && hasFrame(a), 3000);

		// Back finishes with result code 80, the serial under mosn and the last frame as a
		// 320-wide bitmap under bm.
		a.findViewById(R.id.btback).performClick();
		assertTrue(a.isFinishing());
		assertEquals(80, shadowOf(a).getResultCode());
		Intent r = shadowOf(a).getResultIntent();
		assertEquals("IPC100001", r.getStringExtra("mosn"));
		assertEquals(320, ((Bitmap) r.getParcelableExtra("bm")).getWidth());
		Parcel p = Parcel.obtain();
		r.writeToParcel(p, 0);
		// 1 << 20 is 1 MiB; the whole result intent must parcel to less than that.
		assertTrue(p.dataSize() < 1 << 20); // within a binder transaction
		lc.pause().stop();
		// After stopping, a jpg named by the serial appears under EwdImage on the card.
		Host.await(() -> new File(Host.SDCARD, "EwdImage/IPC100001.jpg").exists(), 3000);
	}

	/** Waits for a connect try's answer and runs it; a try it starts waits for the camera until then. */
	static void step() throws InterruptedException {
		// Sleeps while the main looper has nothing queued, failing after 3000 ms, then runs the
		// queue while holding CameraNetwork's lock, so a try started during this step waits until
		// the step is over.
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		for (long end = System.currentTimeMillis() + 3000; main.isIdle(); Thread.sleep(5)) {
			assertTrue("nothing posted", System.currentTimeMillis() < end);
		}
		synchronized (CameraNetwork.class) {
			main.idle();
		}
	}

	@Test
	public void connectTriesThreeTimesThenWatchfail() throws Exception {
		String watchfail = ctx.getString(R.string.watchfail);
		LiveVideoActivity off;
		synchronized (CameraNetwork.class) { // the first answer waits until the screen is up
			off = open("IPC100003", "Garden", 2, 1).get();
		}
		// Before each of the three answered tries the dialog title is not yet watchfail; after the
		// third it is.
		for (int i = 0; i < 3; i++) {
			assertNotEquals(watchfail, String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
			step();
		}
		AlertDialog fail = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(watchfail, shadowOf(fail).getTitle().toString());
		// With no frame the snapshot does nothing, so photook never shows.
		off.findViewById(R.id.btPhoto).performClick(); // no frame to save
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNotEquals(ctx.getString(R.string.photook), String.valueOf(ShadowToast.getTextOfLatestToast()));
		// Confirming the failure dialog finishes the activity.
		fail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(off.isFinishing());

		// A relay-only camera without co (as the local list passes it) gets in on a retry by relay.
		LiveVideoActivity relay = open("IPC100002", "Warehouse", 0, 0).get();
		Host.await(() -> hasFrame(relay), 5000);

		// Left while still connecting: no video starts.
		ActivityController<LiveVideoActivity> left;
		// The lock keeps the connect pending while the screen is paused and stopped, so the late
		// connection must not start video.
		synchronized (CameraNetwork.class) {
			left = open("IPC100001", "Front door", 2, 1);
			left.pause().stop();
		}
		Thread.sleep(500);
		assertFalse(hasFrame(left.get()));
	}

	@Test
	public void relayViewingCountsDownFrom180() throws Exception {
		// co 3 and style 2 open by relay, which counts down from 180 and shows the tvtishi hint.
		LiveVideoActivity a = open("IPC100002", "Warehouse", 3, 2).get();
		TextView left = a.findViewById(R.id.tvjitime);
		Host.await(() -> "179".equals(left.getText().toString()), 4000);
		assertEquals(View.VISIBLE, a.findViewById(R.id.tvtishi).getVisibility());
		assertTrue(hasFrame(a));
		Field t = LiveVideoActivity.class.getDeclaredField("tvtime");
		t.setAccessible(true);
		// tvtime is the private countdown; setting it to 1 brings the end within a second instead
		// of three minutes.
		t.setInt(a, 1); // skip to the last second
		Host.await(() -> ctx.getString(R.string.stoptime).equals(left.getText().toString()), 3000);
		Thread.sleep(200);
		// After the stop text the buffer is cleared and checked 300 ms later: no new frame has
		// refilled it, so decoding has stopped.
		Arrays.fill(a.getColorBuffer(), 0);
		Thread.sleep(300);
		assertFalse(hasFrame(a));
	}

	/**
	 * Opens the add or delete dialog from the popup, types the name, confirms and runs queued
	 * main-looper work, so the list and camera reflect the change.
	 */
	void preset(View pop, int button, int field, String name) {
		pop.findViewById(button).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(field)).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void presetSlots() throws Exception {
		LiveVideoActivity a = open("IPC100001", "Front door", 2, 1).get();
		Host.await(() -> hasFrame(a), 5000);
		CameraNetwork.Camera cam = CameraNetwork.find("IPC100001");
		SharedPreferences slots = ctx.getSharedPreferences("IPC100001", Context.MODE_PRIVATE);
		a.findViewById(R.id.preset).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView lv = pop.findViewById(R.id.lvGroup);

		// A blank name toasts yzempty and adds neither a row nor a camera preset.
		preset(pop, R.id.btadd, R.id.etadd, " ");
		assertEquals(ctx.getString(R.string.yzempty), toast());
		assertEquals(0, lv.getAdapter().getCount());
		assertTrue(cam.presets.isEmpty());

		// The pan set before each add is what the camera stores for that slot, so recalling Gate
		// later pans back to 5.
		cam.pan = 5;
		preset(pop, R.id.btadd, R.id.etadd, "Gate");
		cam.pan = -3;
		preset(pop, R.id.btadd, R.id.etadd, "Yard");
		assertEquals("Yard", lv.getItemAtPosition(1));
		// Names are kept in SharedPreferences named by the serial, under the serial plus a letter
		// from A: Gate is A and Yard is B.
		assertEquals("Gate", slots.getString("IPC100001A", ""));
		lv.performItemClick(null, 0, 0);
		Host.await(() -> cam.pan == 5, 3000);

		// P3 to P6 fill slots C to F, making six, the limit; they are added after recalling Gate,
		// so each stores pan 5.
		for (int i = 3; i <= 6; i++) {
			preset(pop, R.id.btadd, R.id.etadd, "P" + i);
		}
		assertEquals("P6", slots.getString("IPC100001F", ""));
		cam.pan = 9;
		// A seventh name toasts yzfail and the list stays at 6.
		preset(pop, R.id.btadd, R.id.etadd, "P7");
		assertEquals(ctx.getString(R.string.yzfail), toast());
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals(5, cam.presets.get(7)[0]); // the full list sets nothing

		// Deleting Gate clears key A, removes camera preset 2 (slot A's preset number) and moves
		// Yard to the top of the list.
		preset(pop, R.id.btdel, R.id.etdel, "Gate");
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("Yard", lv.getItemAtPosition(0));
		assertEquals("", slots.getString("IPC100001A", "x"));
		assertFalse(cam.presets.containsKey(2));
		assertEquals(-3, cam.presets.get(3)[0]);
		lv.performItemClick(null, 0, 0); // Yard, now first in the list
		Host.await(() -> cam.pan == -3, 3000);
		preset(pop, R.id.btadd, R.id.etadd, "Door"); // the freed slot takes it
		assertEquals("Door", slots.getString("IPC100001A", ""));
		preset(pop, R.id.btdel, R.id.etdel, "Nobody"); // not in the list: nothing is deleted
		// Door refills slot A, so presets 2 to 7 are all present again, and the failed P7 left
		// preset 7 at pan 5.
		assertEquals("[2, 3, 4, 5, 6, 7]", cam.presets.keySet().toString());
		assertEquals(5, cam.presets.get(7)[0]);
	}

	@Test
	public void plainViewShowsFramesAndBack() throws Exception {
		// This serial's connect fails, as in connectTriesThreeTimesThenWatchfail, so its buffer
		// stays null and back returns no bitmap.
		LiveVideoActivity1 off = Robolectric.buildActivity(LiveVideoActivity1.class,
				intent(LiveVideoActivity1.class, "IPC100003", "Garden", 2, 1)).setup().get();
		ActivityController<LiveVideoActivity1> oc = Robolectric.buildActivity(LiveVideoActivity1.class,
				intent(LiveVideoActivity1.class, "IPC100001", "Front door", 2, 1)).setup();
		LiveVideoActivity1 on = oc.get();
		Host.await(() -> hasFrame(on), 5000);
		oc.pause().stop(); // away and back
		// Stopping releases the buffer, and restarting brings frames back, as in the full view.
		Host.await(() -> on.getColorBuffer() == null, 3000);
		oc.restart().resume();
		Host.await(() -> hasFrame(on), 5000);
		on.findViewById(R.id.btback).performClick();
		assertEquals(80, shadowOf(on).getResultCode());
		assertEquals("IPC100001", shadowOf(on).getResultIntent().getStringExtra("mosn"));
		// The returned bitmap is 240 high, the low stream's height.
		assertEquals(240, ((Bitmap) shadowOf(on).getResultIntent().getParcelableExtra("bm")).getHeight());
		assertNull(off.getColorBuffer());
		off.findViewById(R.id.btback).performClick();
		assertEquals("IPC100003", shadowOf(off).getResultIntent().getStringExtra("mosn"));
		assertNull(shadowOf(off).getResultIntent().getParcelableExtra("bm"));

		// Left while still connecting: no video starts.
		LiveVideoActivity1 left;
		// The lock keeps the relay connect pending while the screen is left, so no buffer is ever
		// made.
		synchronized (CameraNetwork.class) {
			ActivityController<LiveVideoActivity1> lc = Robolectric.buildActivity(LiveVideoActivity1.class,
					intent(LiveVideoActivity1.class, "IPC100002", "Warehouse", 3, 2)).setup();
			left = lc.get();
			lc.pause().stop();
		}
		Thread.sleep(500);
		assertNull(left.getColorBuffer());
	}
}
