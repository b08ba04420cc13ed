/*
 * Checks TabAct's tab host and ToolUtil's folder paths under Robolectric. Host.setUp runs before
 * each test. The tabs helper writes ToolUtil's static KEY and LOGIN_NAME before building TabAct,
 * so the activity starts with the login values it expects. Because those statics are shared by
 * every test in the JVM, each test sets them again rather than relying on earlier ones. The
 * assertions read the tab specs through Robolectric shadows and check the folders on disk.
 */
package com.jallevan.camview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.jallevan.camview.util.ToolUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The tabs after login and the about tab; ToolUtil's paths. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {

	@Before
	public void setUp() throws Exception {
		Host.setUp();
	}

	/** TabAct as MainActivity opens it, with what a login leaves. */
	private static TabAct tabs(String key, String name) {
		// Both fields are static, so these writes replace whatever an earlier test left.
		ToolUtil.KEY = key;
		ToolUtil.LOGIN_NAME = name;
		return Robolectric.buildActivity(TabAct.class, new Intent()).setup().get();
	}

	private static String tabClass(TabHost host, String tag) {
		// The TabHost shadow finds the spec by its tag and the TabSpec shadow gives its content
		// intent. A tag with no spec fails here with a NullPointerException.
		Intent i = shadowOf(shadowOf(host).getSpecByTag(tag)).getContentAsIntent();
		return i.getComponent().getClassName();
	}

	private static void dirs(String... paths) {
		for (String p : paths) {
			// The path is the assertion message, so a failure names the missing folder.
			assertTrue(p, new File(p).isDirectory());
		}
	}

	/** Platform list first for KEY "0", the RadioGroup switches tabs, the user's folders are made. */
	@Test
	public void tabsSwitch() throws Exception {
		TabAct act = tabs("0", "bob@example.com");
		TabHost host = act.getTabHost();
		assertEquals("平台列表", host.getCurrentTabTag());
		assertEquals(RemoteListActivity.class.getName(), tabClass(host, "平台列表"));
		assertEquals(ImageListActivity.class.getName(), tabClass(host, "图片查看"));
		assertEquals(RecodeFileListActivity.class.getName(), tabClass(host, "录像查看"));
		// buttons and tags are parallel arrays: clicking buttons[i] must make tags[i] current. The
		// last click, main_tab_myCam, returns to "平台列表".
		int[] buttons = { R.id.main_tab_Image, R.id.main_tab_Recode, R.id.main_tab_About, R.id.main_tab_myCam };
		String[] tags = { "图片查看", "录像查看", "关于", "平台列表" };
		for (int i = 0; i < buttons.length; i++) {
			act.findViewById(buttons[i]).performClick();
			assertEquals(tags[i], host.getCurrentTabTag());
		}
		// With KEY "0", the login name is the last folder under both the photo root and the record
		// root.
		dirs("/mnt/sdcard/IpcPhoto/bob@example.com", "/mnt/sdcard/IpcRecord/bob@example.com");
		assertEquals("/mnt/sdcard/IpcPhoto/bob@example.com", ToolUtil.IMAGE_PATH);
		assertEquals("/mnt/sdcard/IpcRecord/bob@example.com", ToolUtil.FILE_PATH);
	}

	/** The about tab's activity with the intent TabAct gives it. */
	@Test
	public void aboutTab() throws Exception {
		TabAct act = tabs("1", "");
		act.findViewById(R.id.main_tab_About).performClick();
		// After the click, the current spec is the about tab. Its intent goes unchanged to
		// AboutActivity, so the activity sees exactly what TabAct gives it.
		Intent about = shadowOf(shadowOf(act.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		ViewGroup root = a.findViewById(android.R.id.content);
		// The text is expected in the first child of the first view under the content root.
		TextView t = (TextView) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
		assertEquals("camview 1.0", t.getText().toString());
	}

	/** ToolUtil's paths for null (paths kept, shared folders made) and "" (KEY "1": the shared folders). */
	@Test
	public void toolUtilPaths() throws Exception {
		// These preset values show that a ToolUtil built with null leaves both paths as they were.
		ToolUtil.IMAGE_PATH = "/mnt/sdcard/IpcPhoto/zed";
		ToolUtil.FILE_PATH = "/mnt/sdcard/IpcRecord/zed";
		ToolUtil none = new ToolUtil(null);
		assertEquals("/mnt/sdcard/IpcPhoto/zed", ToolUtil.IMAGE_PATH);
		assertEquals("/mnt/sdcard/IpcRecord/zed", ToolUtil.FILE_PATH);
		none.makeFile();
		dirs("/mnt/sdcard/IpcPhoto/SharePhoto", "/mnt/sdcard/IpcRecord/ShareRecord");

		// Host.setUp runs again before the activity is built, so TabAct starts from the same host
		// state as in the other tests.
		Host.setUp();
		tabs("1", "");
		// With KEY "1" and an empty name, both paths move to the shared folders, replacing the
		// "zed" paths set above.
		assertEquals("/mnt/sdcard/IpcPhoto/SharePhoto", ToolUtil.IMAGE_PATH);
		assertEquals("/mnt/sdcard/IpcRecord/ShareRecord", ToolUtil.FILE_PATH);
		dirs(ToolUtil.IMAGE_PATH, ToolUtil.FILE_PATH);
	}
}
