/*
 * Drives the media screens under Robolectric. Each test builds TabAct to get a tab's intent,
 * writes real JPEG files or hand-made .v264 headers into the folders ToolUtil's static paths name,
 * and starts the list screens. It clicks rows, takes the next started intent from the shadow and
 * feeds it to the following screen. Deletion goes through onContextItemSelected with a hand-built
 * menu item whose menu info carries the row position. setUp hands each test to Host.setUp, and
 * tearDown sets sdCardExist back to true because noStorage clears that shared static flag.
 */
package com.jallevan.camview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Pictures tab and viewer, recordings tab, recording list and playback. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	/**
	 * Application context, used to build intents and to read the resource strings the assertions
	 * compare.
	 */
	private final Context ctx = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	@After
	public void tearDown() {
		// noStorage sets this static flag to false, and it outlives the test in the same JVM, so
		// it is put back here.
		ToolUtil.sdCardExist = true;
	}

	/** Folders of pictures as rows, the viewer, deleting a picture and a folder. */
	@Test
	public void picturesTabAndViewer() throws Exception {
		// tab sets ToolUtil's key and login name before TabAct is built, so the returned intent is
		// the one the pictures tab gets for that login; it starts ImageListActivity below.
		Intent tabIntent = tab("0", "bob", "图片查看");
		// Two camera folders, one with two pictures and one with one, give rows labelled with the
		// folder name and its file count, so two files read "(2)".
		File front = new File(ToolUtil.IMAGE_PATH, "IPC100001"), ware = new File(ToolUtil.IMAGE_PATH, "IPC100002");
		jpg(new File(front, "a.jpg"));
		jpg(new File(front, "b.jpg"));
		jpg(new File(ware, "c.jpg"));
		ActivityController<ImageListActivity> lc = Robolectric.buildActivity(ImageListActivity.class, tabIntent).setup();
		ImageListActivity list = lc.get();
		ListView lv = list.findViewById(R.id.imagelist);
		// Row order follows the file listing and isn't fixed, so both rows are compared as a set
		// and f records which row is the first camera's.
		assertEquals(new HashSet<>(Arrays.asList("IPC100001(2)", "IPC100002(1)")),
				new HashSet<>(Arrays.asList(text(lv, 0, R.id.tvSn), text(lv, 1, R.id.tvSn))));
		int f = text(lv, 0, R.id.tvSn).startsWith("IPC100001") ? 0 : 1;

		// The row click starts the viewer; its intent is read from the list's shadow and built
		// into ImagSeeActivity.
		click(lv, f);
		ActivityController<ImagSeeActivity> see = Robolectric.buildActivity(ImagSeeActivity.class,
				shadowOf(list).getNextStartedActivity()).setup();
		// The switcher loads its picture in the background, so the test waits up to 2000 ms until
		// the current ImageView has a drawable.
		Host.await(() -> ((ImageView) ((ImageSwitcher) see.get().findViewById(R.id.switcher)).getCurrentView())
				.getDrawable() != null, 2000);
		Gallery gallery = see.get().findViewById(R.id.gallery);
		assertEquals(2, gallery.getAdapter().getCount());
		// Deleting gallery position 0 removes both the gallery entry and the file on disk, leaving
		// one of the two.
		see.get().onContextItemSelected(menuItem(0));
		assertEquals(1, gallery.getAdapter().getCount());
		assertEquals(1, front.list().length);

		// Mistake: a camera without pictures.
		Intent none = new Intent(ctx, ImagSeeActivity.class).putExtra("sn", "IPC100003");
		// A serial with no picture folder makes the viewer toast nopic.
		Robolectric.buildActivity(ImagSeeActivity.class, none).setup();
		assertEquals(ctx.getString(R.string.nopic), ShadowToast.getTextOfLatestToast());

		// Pausing and resuming makes the list read the folders again, so the first camera's count
		// drops from 2 to 1.
		lc.pause().resume();
		assertEquals("IPC100001(1)", text(lv, f, R.id.tvSn));
		// 1 - f picks the other camera's row; deleting a list row removes the whole folder, not
		// just its files.
		list.onContextItemSelected(menuItem(1 - f));
		assertFalse(ware.exists());
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("IPC100001(1)", text(lv, 0, R.id.tvSn));

		// A loose file in the image root is listed as a row of its own with count 0, since it
		// holds no files.
		jpg(new File(ToolUtil.IMAGE_PATH, "d.jpg")); // a picture beside the folders
		lc.pause().resume();
		assertEquals(2, lv.getAdapter().getCount());
		assertEquals(new HashSet<>(Arrays.asList("IPC100001(1)", "d.jpg(0)")),
				new HashSet<>(Arrays.asList(text(lv, 0, R.id.tvSn), text(lv, 1, R.id.tvSn))));
	}

	/**
	 * Record ~2 s through the P2P live view, find it under the recordings tab, list it
	 * with FileListActivity, play it to the end (pause, seek, continue), then delete file and folder.
	 */
	@Test
	public void recordListAndPlay() throws Exception {
		// Key "1" with an empty login gives the intent of the recordings tab, which
		// RecodeFileListActivity reads.
		Intent tabIntent = tab("1", "", "录像查看");
		CameraRec cam = new CameraRec(); // as LocalListActivity passes a ks 2 row
		cam.name = "Front door";
		cam.host = "192.168.1.20";
		cam.port = 80;
		cam.username = "admin";
		cam.password = "admin";
		cam.istream = 2;
		// The serial names the folder under FILE_PATH that the recording lands in, checked and
		// deleted at the end of the test.
		cam.sn = "IPC100001";
		cam.co = 1;
		ActivityController<spider.szc.LiveVideoActivity> live = Robolectric.buildActivity(
				spider.szc.LiveVideoActivity.class,
				new Intent(ctx, spider.szc.LiveVideoActivity.class).putExtra("camrec", cam)).setup();
		// The latest dialog is the connecting wait; once it closes, the stream is up and recording
		// can start.
		Dialog wait = ShadowDialog.getLatestDialog();
		Host.await(() -> !wait.isShowing(), 5000);
		Button rec = live.get().findViewById(R.id.record);
		rec.performClick();
		assertEquals(ctx.getString(R.string.recordstart), ShadowToast.getTextOfLatestToast());
		long t0 = System.currentTimeMillis();
		Host.await(() -> System.currentTimeMillis() - t0 >= 1800, 3000); // rounds to 2 s
		rec.performClick();
		assertEquals(ctx.getString(R.string.recordend) + "Front door", ShadowToast.getTextOfLatestToast());
		live.get().findViewById(R.id.btback).performClick();
		live.pause().stop().destroy();

		ActivityController<RecodeFileListActivity> recs = Robolectric.buildActivity(RecodeFileListActivity.class,
				tabIntent).setup();
		ListView rlv = recs.get().findViewById(R.id.imagelist);
		assertEquals(1, rlv.getAdapter().getCount());
		assertEquals("IPC100001(1)", text(rlv, 0, R.id.tvSn));
		click(rlv, 0);
		FileListActivity files = Robolectric.buildActivity(FileListActivity.class,
				shadowOf(recs.get()).getNextStartedActivity()).setup().get();
		ListView flv = files.findViewById(R.id.filelist);
		assertEquals(1, flv.getAdapter().getCount());
		// The row title is the start date and time, a newline, two spaces, then the camera name;
		// the message argument shows the actual text if the pattern fails.
		assertTrue(text(flv, 0, R.id.filename),
				text(flv, 0, R.id.filename).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\n  Front door"));
		// The length column is whole seconds followed by a double quote, so a two-second recording
		// reads 2".
		assertEquals("2\"", text(flv, 0, R.id.tlen));

		click(flv, 0);
		ActivityController<PlaybackVideoActivity> pc = Robolectric.buildActivity(PlaybackVideoActivity.class,
				shadowOf(files).getNextStartedActivity()).setup();
		PlaybackVideoActivity pb = pc.get();
		TextView prog = pb.findViewById(R.id.tprogress);
		SeekBar bar = pb.findViewById(R.id.seekBar1);
		ImageButton pause = pb.findViewById(R.id.pause);
		// Progress reads elapsed over total as mm:ss, starting at 00:00 of the 2 s length.
		assertEquals("00:00/00:02", prog.getText().toString());
		Host.await(() -> "00:01/00:02".equals(prog.getText().toString()), 3000);
		assertEquals(320, pb.mPicWidth); // frames of stream 1 arrived
		// The seek bar runs from 0 to 1000 over the length, so at one second of two it is at least
		// 500.
		assertTrue(bar.getProgress() >= 500);
		// The end rewinds and pauses.
		Host.await(() -> bar.getProgress() == 0 && icon(pause) == R.drawable.viedio_play, 3000);
		assertEquals("00:00/00:02", prog.getText().toString());
		// Seek to 3/4 while paused, then continue to the end again.
		bar.setProgress(750);
		// setProgress alone doesn't seek; calling onStopTrackingTouch acts as the user releasing
		// the thumb.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Host.await(() -> "00:01/00:02".equals(prog.getText().toString()), 2000);
		// Pressed while paused, the button resumes playback and its icon turns to the pause
		// drawable.
		pause.performClick();
		assertEquals(R.drawable.viedio_pause, icon(pause));
		Host.await(() -> bar.getProgress() == 0 && icon(pause) == R.drawable.viedio_play, 3000);
		pc.pause().stop().destroy();

		File dir = new File(ToolUtil.FILE_PATH, "IPC100001");
		// Deleting the only recording leaves the camera folder in place but empty; the folder goes
		// only with the recordings tab's delete below.
		files.onContextItemSelected(menuItem(0));
		assertEquals(0, flv.getAdapter().getCount());
		assertEquals(0, dir.list().length);
		recs.get().onContextItemSelected(menuItem(0));
		assertEquals(0, rlv.getAdapter().getCount());
		assertFalse(dir.exists());
	}

	/** FileListActivity's header reading: name, length, bad headers, other files, sorting; no folder. */
	@Test
	public void recordingHeaders() throws Exception {
		// A fixed FILE_PATH lets the test write the camera folder without building the tabs.
		ToolUtil.FILE_PATH = "/mnt/sdcard/IpcRecord/bob";
		File dir = new File(ToolUtil.FILE_PATH, "CAM9");
		v264(new File(dir, "2024-01-02_03_04_05.v264"), "Yard", 1000, 1030);
		// An end second before the start gives an empty length and, like the header-less file, an
		// errvideo toast on click.
		v264(new File(dir, "2023-12-31_23_59_59.v264"), "Yard", 1030, 1000); // ends before it starts
		new FileOutputStream(new File(dir, "2024-02-01_00_00_00.v264")).close(); // no header
		// notes.txt and ab are not .v264 files, so of the five files only three are listed.
		new FileOutputStream(new File(dir, "notes.txt")).close();
		new FileOutputStream(new File(dir, "ab")).close(); // a name shorter than ".v264"
		FileListActivity files = Robolectric.buildActivity(FileListActivity.class,
				new Intent(ctx, FileListActivity.class).putExtra("sn", "CAM9")).setup().get();
		ListView lv = files.findViewById(R.id.filelist);
		assertEquals(3, lv.getAdapter().getCount());
		// Rows are sorted by file name, which starts with the date, so the 2023 file comes first
		// and the header-less 2024-02 file last.
		assertEquals("2023-12-31 23:59:59\n  Yard", text(lv, 0, R.id.filename));
		assertEquals("", text(lv, 0, R.id.tlen));
		assertEquals("2024-01-02 03:04:05\n  Yard", text(lv, 1, R.id.filename));
		// 1030 minus 1000 gives the 30 seconds shown.
		assertEquals("30\"", text(lv, 1, R.id.tlen));
		assertEquals("", text(lv, 2, R.id.tlen));
		// Rows 0 and 2 have no usable length; clicking them toasts errvideo and starts no
		// activity.
		for (int i : new int[] { 0, 2 }) {
			ShadowToast.reset();
			click(lv, i);
			assertEquals(ctx.getString(R.string.errvideo), ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(files).getNextStartedActivity());
		}
		click(lv, 1);
		Intent play = shadowOf(files).getNextStartedActivity();
		// The playback intent carries the length in seconds, the file name and the camera serial.
		assertEquals(30, play.getIntExtra("tlen", 0));
		assertEquals("2024-01-02_03_04_05.v264", play.getStringExtra("filename"));
		assertEquals("CAM9", play.getStringExtra("sn"));

		// A serial without a folder makes the list toast novideo.
		Robolectric.buildActivity(FileListActivity.class,
				new Intent(ctx, FileListActivity.class).putExtra("sn", "NOCAM")).setup();
		assertEquals(ctx.getString(R.string.novideo), ShadowToast.getTextOfLatestToast());
	}

	/** Without storage: the two tabs toast sderror, the recording list and the viewer show its dialog. */
	@Test
	public void noStorage() throws Exception {
		// A picture exists first, so the screens react to the storage state rather than to an
		// empty folder.
		ToolUtil.IMAGE_PATH = "/mnt/sdcard/IpcPhoto/bob";
		jpg(new File(ToolUtil.IMAGE_PATH + "/IPC100001", "a.jpg"));
		// Both the app's own flag and the framework's storage state report no storage.
		ToolUtil.sdCardExist = false;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		String sderror = ctx.getString(R.string.sderror);
		// The two tab screens report by toast; reset clears the earlier toast so each class is
		// checked on its own.
		for (Class<? extends Activity> c : Arrays.asList(ImageListActivity.class, RecodeFileListActivity.class)) {
			ShadowToast.reset();
			Robolectric.buildActivity(c, new Intent(ctx, c)).setup();
			assertEquals(c.getSimpleName(), sderror, ShadowToast.getTextOfLatestToast());
		}
		// The two screens opened by serial report with an alert dialog, which is dismissed so that
		// the next class's dialog is the latest.
		for (Class<? extends Activity> c : Arrays.asList(FileListActivity.class, ImagSeeActivity.class)) {
			Robolectric.buildActivity(c, new Intent(ctx, c).putExtra("sn", "IPC100001")).setup();
			assertEquals(c.getSimpleName(), sderror,
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
	}

	/** Starts TabAct as the login leaves it and returns the intent it gives the tab by that tag. */
	private static Intent tab(String key, String login, String tag) {
		// KEY and LOGIN_NAME are static and read while TabAct builds its tabs, so they must be set
		// before buildActivity.
		ToolUtil.KEY = key;
		ToolUtil.LOGIN_NAME = login;
		TabAct tabs = Robolectric.buildActivity(TabAct.class).setup().get();
		// getSpecByTag finds the tab by its tag text, and getContentAsIntent returns the intent
		// that tab would start.
		return shadowOf(shadowOf(tabs.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
	}

	private static String text(ListView lv, int pos, int id) {
		// A fresh row view from the adapter, so the text is what the adapter binds for that
		// position now.
		View row = lv.getAdapter().getView(pos, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static void click(ListView lv, int pos) {
		// The position is also passed as the row id to the item click listener.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
	}

	/** The context menu's delete item on a row, as the framework hands it to onContextItemSelected. */
	private static RoboMenuItem menuItem(int pos) {
		// Only the position is set; the target view is null.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, pos, pos);
		// The override supplies this menu info, so the delete handler can read the row position
		// from it.
		return new RoboMenuItem(R.id.delete) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	private static int icon(ImageButton b) {
		// Robolectric records the resource a drawable was created from, so the button's state is
		// compared by drawable resource id.
		return shadowOf(b.getDrawable()).getCreatedFromResId();
	}

	private static void jpg(File f) throws Exception {
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			// An 8×8 bitmap compressed to JPEG gives a real image file that the viewer can decode.
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		}
	}

	/** A .v264 header: the name at 48, start and end seconds little-endian at 116 and 120. */
	private static void v264(File f, String name, int start, int end) throws Exception {
		f.getParentFile().mkdirs();
		// 128 bytes reach past the end second at bytes 120–123; the name is copied in as UTF-8
		// starting at byte 48.
		byte[] h = new byte[128], n = name.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(n, 0, h, 48, n.length);
		for (int i = 0; i < 4; i++) {
			// Shifting by 8·i takes byte i, least significant first: 1030 is 0x406, so its bytes
			// are 6, 4, 0, 0.
			h[116 + i] = (byte) (start >> 8 * i);
			h[120 + i] = (byte) (end >> 8 * i);
		}
		// Only the header is written; the file holds no video data after it.
		try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
			out.write(h);
		}
	}
}
