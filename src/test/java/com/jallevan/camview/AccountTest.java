/*
 * Runs the account screens under Robolectric: registration, login, entering without an account,
 * remembered credentials, the double-Back exit and password recovery. Each test builds activities,
 * clicks their views, and reads the outcome from dialog titles, toasts, started intents and static
 * ToolUtil fields. Outcomes that depend on Host.platform are waited for through Host.await. Checks
 * the screens make on their own input are asserted right after the click.
 */
package com.jallevan.camview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.jallevan.camview.util.ToolUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, enter without an account, remember me, exit, register, find password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	private Context context;

	@Before
	public void setUp() throws Exception {
		Host.setUp();
		context = RuntimeEnvironment.getApplication();
		// ToolUtil's fields are static, so values left by an earlier test would otherwise carry
		// over into this one.
		ToolUtil.KEY = null;
		ToolUtil.LOGIN_NAME = null;
	}

	private String s(int id) {
		return context.getString(id);
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((EditText) a.findViewById(id)).getText().toString();
	}

	private static String title() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null when no AlertDialog has been shown yet, so a comparison fails instead of
		// throwing.
		return d == null ? null : String.valueOf(shadowOf(d).getTitle());
	}

	private void awaitTitle(int id) throws Exception {
		Host.await(() -> s(id).equals(title()), 5000);
	}

	private void awaitToast(int id) throws Exception {
		Host.await(() -> s(id).equals(ShadowToast.getTextOfLatestToast()), 5000);
		// Clearing after a match keeps the next awaitToast for the same text from matching this
		// old toast.
		ShadowToast.reset();
	}

	private void login(Activity main, String user, String pass) {
		type(main, R.id.us, user);
		type(main, R.id.pass, pass);
		main.findViewById(R.id.mainLogin).performClick();
	}

	/** Register through RegistActivity, then log in through the MainActivity it opens. */
	@Test
	public void registerThenLogin() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.loregist).performClick();
		// RegistActivity is built from the intent MainActivity started, so it gets whatever that
		// intent carries.
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// With both fields empty, the dialog appears during the click itself, so no wait is
		// needed.
		reg.findViewById(R.id.regist).performClick();
		assertEquals(s(R.string.nameorpassempty), title());
		type(reg, R.id.resus, "bob");
		type(reg, R.id.respass, "pw1");
		reg.findViewById(R.id.regist).performClick();
		// A name that is not an e-mail address is refused with registnameerror.
		assertEquals(s(R.string.registnameerror), title());
		type(reg, R.id.resus, "bob@example.com");
		reg.findViewById(R.id.regist).performClick();
		awaitTitle(R.string.registok);
		// The positive button leads to MainActivity being started and this screen finishing, once
		// the main looper has run.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(reg).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(reg.isFinishing());

		MainActivity login = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// A wrong password toasts loginfail and opens nothing. The right one opens TabAct and
		// stores KEY "0" and the login name.
		login(login, "bob@example.com", "wrong");
		awaitToast(R.string.loginfail);
		assertNull(shadowOf(login).getNextStartedActivity());
		login(login, "bob@example.com", "pw1");
		// Success shows as a started activity. peek leaves the intent in place for
		// getNextStartedActivity to read next.
		Host.await(() -> shadowOf(login).peekNextStartedActivity() != null, 5000);
		Intent tabs = shadowOf(login).getNextStartedActivity();
		assertEquals(TabAct.class.getName(), tabs.getComponent().getClassName());
		assertEquals("0", ToolUtil.KEY);
		assertEquals("bob@example.com", ToolUtil.LOGIN_NAME);
	}

	/** The login's and register's other replies and checks. */
	@Test
	public void loginAndRegisterReplies() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(main, "nobody@example.com", "pw");
		awaitToast(R.string.nouser);
		login(main, "nobody@example.com", "");
		// An empty password is caught during the click, so this toast is asserted without waiting.
		assertEquals(s(R.string.passwordnull), ShadowToast.getTextOfLatestToast());
		// a new name clears the password typed for the old one
		type(main, R.id.pass, "pw");
		type(main, R.id.us, "other@example.com");
		assertEquals("", text(main, R.id.pass));
		assertNull(shadowOf(main).getNextStartedActivity());

		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		// Registers the same name twice: the first attempt gets registok, the second nameexist.
		for (int id : new int[] { R.string.registok, R.string.nameexist }) {
			type(reg, R.id.resus, "ann@example.com");
			type(reg, R.id.respass, "pw");
			reg.findViewById(R.id.regist).performClick();
			awaitTitle(id);
		}
		// a password with XML's special characters logs in as registered
		type(reg, R.id.resus, "amy@example.com");
		type(reg, R.id.respass, "p<w&1");
		reg.findViewById(R.id.regist).performClick();
		awaitTitle(R.string.registok);
		login(main, "amy@example.com", "p<w&1");
		Host.await(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
		// the platform unreachable: the register says so
		Host.platform.stop();
		reg.findViewById(R.id.regist).performClick();
		awaitTitle(R.string.network);
	}

	/** Entering without an account, after a first try with no network. */
	@Test
	public void enterWithoutAccount() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, the login click toasts network and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
		offline.findViewById(R.id.mainLogin).performClick();
		assertEquals(s(R.string.network), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(offline).getNextStartedActivity());

		Host.setUp();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With empty fields, the same click enters without an account. KEY becomes "1", the login
		// name is empty, and TabAct's first tab starts LocalListActivity.
		main.findViewById(R.id.mainLogin).performClick();
		Intent tabs = shadowOf(main).getNextStartedActivity();
		assertEquals(TabAct.class.getName(), tabs.getComponent().getClassName());
		assertEquals("1", ToolUtil.KEY);
		assertEquals("", ToolUtil.LOGIN_NAME);
		TabAct tab = Robolectric.buildActivity(TabAct.class, tabs).setup().get();
		Intent first = shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(LocalListActivity.class.getName(), first.getComponent().getClassName());
	}

	/** Remember me: a checked box saves the name and password for the next start; unchecked clears them. */
	@Test
	public void rememberMe() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((CheckBox) main.findViewById(R.id.cb)).setChecked(true);
		login(main, "cat@example.com", "secret");
		awaitToast(R.string.nouser);
		SharedPreferences p = context.getSharedPreferences("ipclogin", Context.MODE_PRIVATE);
		assertEquals("cat@example.com", p.getString(ToolUtil.SAVE_LOGIN_NAME, null));

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("cat@example.com", text(again, R.id.us));
		assertEquals("secret", text(again, R.id.pass));
		CheckBox cb = again.findViewById(R.id.cb);
		assertTrue(cb.isChecked());
		// Unchecking the box and logging in again clears the saved pair, so the third screen
		// starts empty and unchecked.
		cb.setChecked(false);
		again.findViewById(R.id.mainLogin).performClick();
		awaitToast(R.string.nouser);

		MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals("", text(third, R.id.us));
		assertEquals("", text(third, R.id.pass));
		assertFalse(((CheckBox) third.findViewById(R.id.cb)).isChecked());
	}

	/** Exit: Back once toasts, Back again within 2 s exits every screen; a slow second Back only toasts. */
	@Test
	public void doubleBackExits() throws Exception {
		// This first MainActivity is kept only to show that the ExitApp broadcast finishes other
		// screens too.
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(s(R.string.exitagain), ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100); // MainActivity reads System.currentTimeMillis
		ShadowToast.reset();
		// After 2.1 s the window has passed, so this Back counts as a first one again and only
		// toasts.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(s(R.string.exitagain), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// Within the window of the previous Back, the screen finishes and broadcasts ExitApp.
		// After the looper runs, the first MainActivity is finishing too.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(main.isFinishing());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "ExitApp".equals(i.getAction())));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(first.isFinishing());
	}

	/** Find password from the login screen's "found" text. */
	@Test
	public void findPassword() throws Exception {
		RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
		type(reg, R.id.resus, "dan@example.com");
		type(reg, R.id.respass, "pw");
		reg.findViewById(R.id.regist).performClick();
		awaitTitle(R.string.registok);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.found).performClick();
		FindPasswordActivity find = Robolectric.buildActivity(FindPasswordActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Recovery is checked in this order: empty name gives findnotemtry, a name without an
		// address gives findnameerror, an unregistered name gives findempty, a registered one
		// gives findok, and a stopped platform gives findfail. The first two outcomes are asserted
		// during the click.
		find.findViewById(R.id.find).performClick();
		assertEquals(s(R.string.findnotemtry), title());
		type(find, R.id.findus, "dan");
		find.findViewById(R.id.find).performClick();
		assertEquals(s(R.string.findnameerror), title());
		type(find, R.id.findus, "eve@example.com");
		find.findViewById(R.id.find).performClick();
		awaitTitle(R.string.findempty);
		type(find, R.id.findus, "dan@example.com");
		find.findViewById(R.id.find).performClick();
		awaitTitle(R.string.findok);
		Host.platform.stop();
		find.findViewById(R.id.find).performClick();
		awaitTitle(R.string.findfail);
	}
}
