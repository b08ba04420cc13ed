/*
 * Shows a camera record passed in the launching Intent, with name and username read-only, and lets
 * the user send a new password to the device. onCreate opens a connection through one of two
 * native interfaces, chosen by the "type" extra. It must run setView, getDate and setDate in that
 * order, because setDate reads the camRec filled by getDate and writes the widgets found by
 * setView. The password change runs on a worker thread, which reports back through handler so the
 * toast appears on the UI thread. isFlg records whether the connection succeeded; it gates the
 * password change and, for type "0", the release in onDestroy.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jallevan.camview.entity.CameraRec;

public class P2pEdit extends Activity implements Runnable,
		View.OnClickListener {
	private Button camBack, connectCam, editCam;
	private EditText passCam, setUsername, setName;

	private Handler handler, handler1;
	private AlertDialog.Builder builder1;
	private CameraRec camRec;
	private Intent intent;

	private String nSetName;
	private String nName;
	private String nSn;
	private String nIP;
	private String nPort;
	private String nPass;
	/**
	 * Handle returned by whichever native call opened the connection; read by the worker threads
	 * in onClick, by run and by onDestroy.
	 */
	int conn;
	/**
	 * "0" selects the spider.szc.JNI calls and "1" selects JNI; any other value or a missing extra
	 * leaves isFlg false, so the password button only shows the noset toast.
	 */
	private String wifitype;
	JNI.NICCFG nicConfig;
	static final int REQUEST_ADD = RESULT_FIRST_USER;// 请求码

	/**
	 * Set to true only in onCreate, and only when the connection attempt reports success.
	 */
	private boolean isFlg = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.p2pedit);
		setView();
		getDate();
		setDate();
		if ("0".equals(wifitype)) {
			conn = spider.szc.JNI.NewcreateConn(camRec.sn,
					camRec.username, camRec.password, camRec.co);
			// For type "0", success is judged only by the returned value being greater than 32768;
			// a result of exactly 32768 leaves isFlg false.
			if (conn > 32768) {
				isFlg = true;
				Log.d("ewd", "coming......isFlg:" + isFlg);
			}
		} else if ("1".equals(wifitype)) {
			conn = JNI.createDevice();
			int err = JNI.connectDevice(conn, camRec.host, camRec.port,
					camRec.username, camRec.password);
			// For type "1", connectDevice returning 0 counts as success; the handle from
			// createDevice stays in conn either way.
			if (err == 0) {
				isFlg = true;
				Log.d("ewd", "coming...isFlg:" + isFlg);
			}
		}

	}// end of onCreate.

	/*
	 * 功能：所获取设备信息显示
	 */
	private void setDate() {
		// If the "camrec" extra is missing, camRec is null and this dereference throws.
		setName.setText(camRec.name.toString());
		setUsername.setText(camRec.getUsername().toString());
		// Name and username cannot take focus, so only the password field stays editable.
		setName.setFocusable(false);
		setUsername.setFocusable(false);
		passCam.setText(camRec.getPassword().toString());

	}// end of setDate().

	/*
	 * 功能：获取设备信息
	 */
	private void getDate() {

		Intent intent = getIntent();
		camRec = (CameraRec) intent.getSerializableExtra("camrec");
		wifitype = intent.getStringExtra("type");
		Log.d("ewd", "wifitype:" + wifitype);
	}// end of getDate().

	/*
	 * 功能：获取控件ID
	 */
	private void setView() {
		camBack = (Button) findViewById(R.id.editnewCamback);
		setName = (EditText) findViewById(R.id.editsetname);
		setUsername = (EditText) findViewById(R.id.editusnameCam);
		passCam = (EditText) findViewById(R.id.editpassCam);
		editCam = (Button) findViewById(R.id.editnewCam);
		connectCam = (Button) findViewById(R.id.editconnectCam);
		builder1 = new AlertDialog.Builder(this);
		// The no-argument Handler binds to the looper of the thread creating it, here the UI
		// thread; what 0 shows the success toast and what 1 the failure toast.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Toast.makeText(P2pEdit.this, R.string.passwordok,
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					Toast.makeText(P2pEdit.this, R.string.passwordfail,
							Toast.LENGTH_SHORT).show();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		handler1 = new Handler();
		camBack.setOnClickListener(this);
		editCam.setOnClickListener(this);
		connectCam.setOnClickListener(this);

	}

	protected void onStop() {
		super.onStop();
		Log.i("ewd", "edit onStop()");

	}// end of onStop().

	/* 功能：销毁 */
	protected void onDestroy() {
		super.onDestroy();
		Log.i("ewd", "edit onDestroy()");
		// Only a successful type "0" connection is released in this method.
		if (isFlg && "0".equals(wifitype)) {
			spider.szc.JNI.destroyConn(conn);
		}
	}// end of onDestroy()

	/* 功能：按返回键功能 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) // 判断按钮
		{
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		// The back key is consumed (returns true) after finishing with the zoom animation; other
		// keys go to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}// end of onKeyDown()

	@Override
	public void run() {
		if ("1".equals(wifitype)) {
			// Fetches the network interface configuration into nicConfig, only for type "1".
			nicConfig = JNI.getNicCfg(conn);

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editnewCamback:
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		case R.id.editnewCam:
			// 修改设备密码的
			final String pass = passCam.getText().toString();
			Log.d("ewd", "password......");
			// Both branches call changePassword off the UI thread and post what 0 when the result
			// is 0, otherwise what 1.
			if (isFlg && "0".equals(wifitype)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						int result = spider.szc.JNI.changePassword(conn,pass);
						Log.d("ewd", "修改设备密码的返回值a....:" + result);
						if (result == 0) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				}).start();
			} else if (isFlg && "1".equals(wifitype)) {
				new Thread(new Runnable() {

					@Override
					public void run() {
						int result = JNI.changePassword(conn, pass);
						Log.d("ewd", "修改设备密码的返回值a....:" + result);
						if (result == 0) {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				}).start();
			} else {
				Toast.makeText(P2pEdit.this, R.string.noset,
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.editconnectCam:
			// Only refills the fields from camRec, as setDate does; it does not reopen the
			// connection.
			setName.setText(camRec.name.toString());
			setUsername.setText(camRec.getUsername().toString());
			setName.setFocusable(false);
			setUsername.setFocusable(false);
			passCam.setText(camRec.getPassword().toString());
			break;
		default:
			break;
		}
	}
}
