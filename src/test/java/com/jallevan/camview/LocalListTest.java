package com.jallevan.camview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.Parcel;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.IntFunction;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.CameraNetwork;

@RunWith(RobolectricTestRunner.class)
public class LocalListTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		ToolUtil.KEY = "1";
	}

	/** The local list: rows with their states and thumbnail, the taps that open the live views, add device. */
	@Test
	public void localList() throws Exception {
		File thumb = new File(Host.SDCARD, "EwdImage/IPC100001.jpg");
		thumb.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(thumb)) {
			Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		CameraNetwork.find("IPC100003").p.put("reach", "direct");
		CameraNetwork.find("IPC100003").p.put("password", "other");
		LocalListActivity a = Robolectric.buildActivity(LocalListActivity.class).setup().get();
		MyListView lv = a.findViewById(R.id.listv);
		awaitChecked(lv, "IPC100001", "IPC100003");
		assertEquals(0, lv.getFooterViewsCount());
		// on the LAN with admin/admin, not on the LAN (relay only), on the LAN with another password
		assertRow(lv, "IPC100001", "Front door", R.string.connenction, R.drawable.set);
		assertNull(row(lv, "IPC100002"));
		assertRow(lv, "IPC100003", "Garden", R.string.noonline, R.drawable.set02);
		// the thumbnail saved for a camera is the row's picture
		ImageView icon = row(lv, "IPC100001").findViewById(R.id.icon);
		assertEquals(thumb.getPath(), shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromPath());

		// a checked camera opens the P2P live view for a result
		tap(lv, row(lv, "IPC100001"));
		assertEquals(100, shadowOf(a).getNextStartedActivityForResult().requestCode);
		Intent live = shadowOf(a).getNextStartedActivity();
		assertEquals(spider.szc.LiveVideoActivity.class.getName(), live.getComponent().getClassName());
		CameraRec cam = (CameraRec) parcel(live).getSerializableExtra("camrec");
		assertEquals("IPC100001", cam.sn);
		assertEquals(2, cam.istream);
		assertEquals("admin", cam.password);
		// an unreachable one can be neither watched nor set
		tap(lv, row(lv, "IPC100003"));
		assertEquals(s(R.string.nowatch), ShadowToast.getTextOfLatestToast());
		row(lv, "IPC100003").findViewById(R.id.skip).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());

		// add device: a LAN serial picked in AddDeviceActivity comes back as a new row
		addCamera(a, "Porch");
		assertEquals(3, rows(lv));
		// before its check the added camera opens the LAN live view
		lv.performItemClick(null, 3, 3);
		Intent lan = shadowOf(a).getNextStartedActivity();
		assertEquals(LiveVideoActivity.class.getName(), lan.getComponent().getClassName());
		cam = (CameraRec) parcel(lan).getSerializableExtra("camrec");
		assertEquals("Porch", cam.name);
		assertEquals("192.168.1.20", cam.host);
		assertEquals(80, cam.port);
	}

	/**
	 * Rules of paging and of the row checks: 15 rows and the footer, "load more" adds the rest
	 * after 2 s together with a camera added once the first page was full; offline and relay-only
	 * cameras are not found on the LAN; a camera on another subnet is checked by serial, one on
	 * this subnet that does not answer directly by serial too.
	 */
	@Test
	public void pagingAndChecks() throws Exception {
		File f = useCameras(19, i -> String.format("sn=IPC2%05d;name=Cam %d;ip=192.168.1.%d;port=80;user=admin;password=%s;gateway=%s;reach=%s%n",
				i, i, 100 + i, i == 4 ? "other" : "admin", i == 3 ? "10.0.0.1" : "192.168.1.1",
				i == 1 ? "offline" : i == 2 ? "relay" : "direct"));
		try {
			LocalListActivity a = Robolectric.buildActivity(LocalListActivity.class).setup().get();
			MyListView lv = a.findViewById(R.id.listv);
			awaitChecked(lv, "IPC200003", "IPC200004", "IPC200005");
			assertNull(row(lv, "IPC200001"));
			assertNull(row(lv, "IPC200002"));
			assertRow(lv, "IPC200003", "Cam 3", R.string.connenction, R.drawable.set);
			assertRow(lv, "IPC200004", "Cam 4", R.string.noonline, R.drawable.set02);
			assertEquals(1, lv.getFooterViewsCount());
			assertEquals(15, rows(lv));

			addCamera(a, "Porch");
			assertEquals(15, rows(lv));
			ListAdapter la = lv.getAdapter();
			la.getView(la.getCount() - 1, null, lv).findViewById(R.id.load_more).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
			assertEquals(15, rows(lv));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(18, rows(lv));
			assertEquals("Porch", ((CameraRec) lv.getItemAtPosition(18)).name);
		} finally {
			dropCameras(f);
		}
	}

	/** The local list with exactly one page of cameras: one added then is shown at once as the 16th row. */
	@Test
	public void addToFullFirstPage() throws Exception {
		File f = useCameras(15, i -> String.format("sn=IPC3%05d;name=Cam %d;ip=192.168.1.%d;port=80;user=admin;password=admin;gateway=192.168.1.1%n",
				i, i, 100 + i));
		try {
			LocalListActivity a = Robolectric.buildActivity(LocalListActivity.class).setup().get();
			MyListView lv = a.findViewById(R.id.listv);
			Host.await(() -> lv.getAdapter() != null, 5000);
			addCamera(a, "Porch");
			pageDown(lv);
			assertEquals(16, rows(lv));
			assertEquals("Porch", ((CameraRec) lv.getItemAtPosition(16)).name);
		} finally {
			dropCameras(f);
		}
	}

	/** Points the camera network at a new file of n cameras, line i from the rule. */
	static File useCameras(int n, IntFunction<String> line) throws Exception {
		File f = File.createTempFile("cams", ".txt");
		StringBuilder sb = new StringBuilder();
		for (int i = 1; i <= n; i++) {
			sb.append(line.apply(i));
		}
		Files.write(f.toPath(), sb.toString().getBytes("UTF-8"));
		System.setProperty("camview.cameras", f.getPath());
		CameraNetwork.reset();
		return f;
	}

	/** Back to the default camera network. */
	static void dropCameras(File f) {
		System.clearProperty("camview.cameras");
		CameraNetwork.reset();
		f.delete();
	}

	static String s(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static int rows(ListView lv) {
		return lv.getAdapter().getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	/** Opens add device from the list, picks the first LAN serial, names it and returns its result to the list. */
	static void addCamera(Activity list, String name) throws Exception {
		ListView addList = list.findViewById(R.id.addList);
		addList.performItemClick(addList.getChildAt(0), 0, 0);
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals("1", add.getStringExtra("ispt"));
		Activity ad = Robolectric.buildActivity(AddDeviceActivity.class, parcel(add)).setup().get();
		ListView sns = ad.findViewById(R.id.lvSn);
		Host.await(() -> sns.getAdapter() != null && sns.getAdapter().getCount() > 0, 5000);
		sns.performItemClick(null, 0, 0);
		((TextView) ad.findViewById(R.id.deviceName)).setText(name);
		((TextView) ad.findViewById(R.id.dusername)).setText("admin");
		((TextView) ad.findViewById(R.id.dpasswold)).setText("admin");
		ad.findViewById(R.id.addfinish).performClick();
		Host.await(ad::isFinishing, 5000);
		assertEquals(60, shadowOf(ad).getResultCode());
		shadowOf(list).receiveResult(add, 60, parcel(shadowOf(ad).getResultIntent()));
		assertEquals(s(R.string.addok), ShadowToast.getTextOfLatestToast());
	}

	/** The Page Down key of a keyboard, pressed on the list. */
	static void pageDown(ListView lv) {
		for (int i = 0; i < 2; i++) {
			lv.onKeyDown(KeyEvent.KEYCODE_PAGE_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_PAGE_DOWN));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void tap(ListView lv, View row) {
		int p = lv.getPositionForView(row);
		lv.performItemClick(row, p, p);
	}

	static Intent parcel(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		copy.setExtrasClassLoader(LocalListTest.class.getClassLoader());
		return copy;
	}

	static void awaitChecked(ListView lv, String... sns) throws InterruptedException {
		Host.await(() -> {
			for (String sn : sns) {
				View r = row(lv, sn);
				if (r == null || text(r, R.id.tvIs).equals(s(R.string.tryconnect))) {
					return false;
				}
			}
			return true;
		}, 10000);
	}

	static void assertRow(ListView lv, String sn, String name, int state, int icon) {
		View r = row(lv, sn);
		assertEquals(name, text(r, R.id.tvName));
		assertEquals(s(state), text(r, R.id.tvIs));
		assertEquals(icon, shadowOf(r.findViewById(R.id.skip).getBackground()).getCreatedFromResId());
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static View row(ListView lv, String sn) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			TextView t = lv.getChildAt(i).findViewById(R.id.tvSn);
			if (t != null && t.getText().toString().equals(sn)) {
				return lv.getChildAt(i);
			}
		}
		return null;
	}
}
