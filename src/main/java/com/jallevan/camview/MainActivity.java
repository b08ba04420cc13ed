/*
 * Login screen that fills in saved credentials from SharedPreferences and checks them against a
 * server. onLogin uses the network state read in onCreate. An empty user name enters guest mode
 * (ToolUtil.KEY "1"). Otherwise it saves or clears the stored credentials and starts a thread that
 * runs run(). run() sends the trimmed fields through XmlRequstTool.check, and getNode turns the
 * first node's text into a message for the main-thread handler. The handler dismisses the progress
 * dialog and either shows an error or, on success, stores the credentials in ToolUtil and opens
 * TabAct.
 */
package com.jallevan.camview;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevan.camview.util.ToolUtil;
import com.jallevan.camview.util.XmlRequstTool;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class MainActivity extends BaseActivity implements Runnable {
	
	private ProgressDialog mProgressDlg;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * The preferences file name and its two keys are taken from ToolUtil so the login data is
	 * written and read under the same names.
	 */
	private String CamLogin = ToolUtil.SAVE_LOGIN;
	private String loginname = ToolUtil.SAVE_LOGIN_NAME;
	private String loginpassword = ToolUtil.SAVE_LOGIN_PASSWORD;
	private String s1;
	private EditText edtUser,edtPswd;
	private CheckBox cbSave;
	private Button mainLogin;
	private TextView found;
	private TextView regist;
	Intent intent;
	public static final int SETVICE = 0;
	public static final int NATIVE = 1;
	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first back
	 * press always show it.
	 */
	private long exitTime = 0;
	
	String sUsr, sPswd;
	NetworkInfo info;
	private Handler handler;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("ewd", "MinaActivity onCreate()");
		setContentView(R.layout.loginview);
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		MyApplication.getInstance().addActivity(this);
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Connectivity is read once here, so onLogin judges the network by this snapshot rather
		// than the state at the moment of login.
		info = con.getActiveNetworkInfo();
		
		initView();
		
	}
	
	private void initView() {
		edtUser = (EditText) findViewById(R.id.us);
		edtPswd = (EditText) findViewById(R.id.pass);
		cbSave = (CheckBox) findViewById(R.id.cb);
		mainLogin = (Button) findViewById(R.id.mainLogin);
		found = (TextView) findViewById(R.id.found);
		regist = (TextView) findViewById(R.id.loregist);
		intent = new Intent();
		// Runs before the TextWatcher below is added, so restoring the saved user name does not
		// trigger the listener that clears the restored password.
		checkIfRemeber();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Every message dismisses mProgressDlg first, so a message must only arrive after
				// onLogin has shown the dialog.
				mProgressDlg.dismiss();
				switch (msg.what) {
				case 0:
					Toast.makeText(MainActivity.this, R.string.nouser,
							Toast.LENGTH_SHORT).show();
					break;
				case 2:
					Toast.makeText(MainActivity.this, R.string.loginfail,
							Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// KEY "0" marks a checked login, while onLogin sets "1" for guest entry with
					// empty credentials.
					ToolUtil.KEY = "0";
					ToolUtil.LOGIN_NAME = sUsr;
					ToolUtil.LOGIN_PASSWORD = sPswd;
					intent.setClass(MainActivity.this, TabAct.class);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right,
							R.anim.out_to_left);
					break;
				case 4:
					Toast.makeText(MainActivity.this, R.string.loginfail,
							Toast.LENGTH_SHORT).show();
					break;
				}
				super.handleMessage(msg);
			}
		};
		found.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MainActivity.this, FindPasswordActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		regist.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent();
				intent.setClass(MainActivity.this, RegistActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		});
		
		edtUser.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any change to the user name empties the password field, so a saved password is
				// never paired with another user name.
				edtPswd.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	public void onLogin(View v) {
		Log.i("ewd", "onLogin......");
		sUsr = edtUser.getText().toString();
		sPswd = edtPswd.getText().toString();
		if (info != null && info.isConnected()) {
			// The last two arguments make the dialog indeterminate and cancelable, so the user can
			// close it if no reply message comes.
			mProgressDlg = ProgressDialog.show(this,
					null, getResources().getString(R.string.plslogin), true,
					true);
			// The emptiness checks use the untrimmed text, while run() trims before sending.
			if (!edtUser.getText().toString().equals("")) {
				if (!sPswd.equals("")) {
					// Credentials are saved or cleared before the request starts, according to the
					// checkbox.
					saveLoginData();
					// run() executes on this new thread, and its result reaches the UI only
					// through handler.
					new Thread(MainActivity.this).start();
				} else {
					mProgressDlg.dismiss();
					Toast.makeText(this, R.string.passwordnull, 1000).show();
				}
			} else {
				ToolUtil.KEY = "1";
				ToolUtil.LOGIN_NAME = "";
				ToolUtil.LOGIN_PASSWORD = "";
				Intent inte = new Intent();
				inte.putExtra("key", "1");
				inte.setClass(this, TabAct.class);
				mProgressDlg.dismiss();
				startActivity(inte);
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		} else {
			Toast.makeText(this, R.string.network, Toast.LENGTH_SHORT)
					.show();

		}
	}
	
	public void checkIfRemeber() {
		preferences = getSharedPreferences(CamLogin, Context.MODE_PRIVATE);
		String username = preferences.getString(loginname, null);
		String password = preferences.getString(loginpassword, null);
		Log.d("ewd",username+" "+(password != null ? "******" : null));
		// A stored user name without a password leaves both fields and the checkbox as they were.
		if (username != null) {
			if (password != null) {
				edtUser.setText(username);
				edtPswd.setText(password);
				cbSave.setChecked(true);
			}
			mainLogin.setText(R.string.llogin);
		} else {
			mainLogin.setText(R.string.llogin);
			cbSave.setChecked(false);
		}
		s1 = edtUser.getText().toString();
	}
	
	private void saveLoginData() {
		// With the box unchecked, putString with null removes both keys, so checkIfRemeber later
		// finds no user name and unchecks the box.
		if (cbSave.isChecked()) {
			preferences = getSharedPreferences(CamLogin, Context.MODE_PRIVATE);
			editor = preferences.edit();
			editor.putString(loginname, edtUser.getText().toString());
			editor.putString(loginpassword, edtPswd.getText().toString());
			editor.commit();
		} else {
			preferences = getSharedPreferences(CamLogin, Context.MODE_PRIVATE);
			editor = preferences.edit();
			editor.putString(loginname, null);
			editor.putString(loginpassword, null);
			editor.commit();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Example: a back press at 10000 ms shows the toast and sets exitTime to 10000. A
			// second press at 11500 ms is within 2000 ms and exits. A press at 12500 ms instead
			// shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, R.string.exitagain, Toast.LENGTH_SHORT)
						.show();
				exitTime = System.currentTimeMillis();
			} else {
				saveLoginData();
				myExit();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	protected void myExit() {
		Intent intent = new Intent();
		// Broadcasts the "ExitApp" action before finishing this activity.
		intent.setAction("ExitApp");
		sendBroadcast(intent);
		super.finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void run() {
		String user=edtUser.getText().toString().trim();
		String pswd=edtPswd.getText().toString().trim();
		// The reply is parsed on this worker thread; only the resulting message is handed to the
		// main thread.
		getNode(XmlRequstTool.check(XmlRequstTool.URI, user, pswd,mProgressDlg));
	}
	private void getNode(NodeList nodes) {
		// A null or empty node list sends no message, so the dialog stays until the user cancels
		// it.
		if (nodes != null) {
			if (nodes.getLength() > 0) {
				Element element = (Element) nodes.item(0);
				Log.i("ewd", "a:" + element.getFirstChild().getNodeValue());
				// Reply codes map to handler cases: "0" to 3 (success), "1" to 0 (no such user),
				// "2" to 2 (login failed); any other text sends nothing.
				if (element.getFirstChild().getNodeValue().equals("0")) {
					Message msg = handler.obtainMessage();
					msg.what = 3;
					handler.sendMessage(msg);
					Log.i("ewd", "0");
				} else if (element.getFirstChild().getNodeValue()
						.equals("1")) {
					Message msg = handler.obtainMessage();
					msg.what = 0;
					handler.sendMessage(msg);

				} else if (element.getFirstChild().getNodeValue()
						.equals("2")) {
					Message msg = handler.obtainMessage();
					msg.what = 2;
					handler.sendMessage(msg);
				}

			}
		}
		
	}
}
