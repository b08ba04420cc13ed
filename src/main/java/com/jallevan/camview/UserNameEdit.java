/*
 * An edit screen for a camera's user name. It takes the camera record, user id and server from the
 * starting intent and shows the current name. Save stores the typed name in the record, sends it
 * through XmlRequstTool, and posts message 2 so the handler shows a toast for the result. The
 * reset button refills the field from the record. Closing by button or back key sets no result.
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
import com.jallevan.camview.util.XmlRequstTool;

public class UserNameEdit extends Activity implements Runnable,
		View.OnClickListener {

	private EditText setUsername;

	private Button camBack;

	private Button editCam;

	private Intent intent;
	private CameraRec camRec;

	/**
	 * xml解析请求工具类
	 */
	private XmlRequstTool httpRequstTool ;

	private String server;
	private String userId;

	private boolean isFlg = false;

	int conn;

	private Button connectCam;
	
	private Handler handler;
	
	private String resu;

	static final int REQUEST_ADD = 1;

	private AlertDialog.Builder builder1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.username_edit);
		setView();
		// setView must run first so the field exists, and getDate before setDate because setDate
		// reads camRec.
		getDate();
		setDate();
	}

	private void setDate() {
		// The record's username must not be null.
		setUsername.setText(camRec.getUsername().toString());
	}

	private void getDate() {
		Intent intent = getIntent();
		camRec = (CameraRec) intent.getSerializableExtra("camrec");
		userId = intent.getStringExtra("userId");
		server = intent.getStringExtra("server");
	}

	private void setView() {

		camBack = (Button) findViewById(R.id.editnewCamback);
		httpRequstTool = new XmlRequstTool();
		setUsername = (EditText) findViewById(R.id.editusnameCam);
		editCam = (Button) findViewById(R.id.editnewCam);
		connectCam = (Button) findViewById(R.id.editconnectCam);
		
		builder1 = new AlertDialog.Builder(this);

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:// 密码修改成功
					Toast.makeText(UserNameEdit.this, R.string.passwordok, Toast.LENGTH_SHORT).show();
					break;
				case 1:// 密码修改失败
					Toast.makeText(UserNameEdit.this, R.string.passwordfail, Toast.LENGTH_SHORT).show();
					break;
				case 2:// 用户名修改结果

					// "0" is success. Any other result, or none, counts as failure. resu is set in
					// onClick before message 2 is sent.
					if ("0".equals(resu)) {
						Toast.makeText(UserNameEdit.this, R.string.namemodifyok,
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(UserNameEdit.this, R.string.namemodifyfail,
								Toast.LENGTH_SHORT).show();
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		camBack.setOnClickListener(this);
		editCam.setOnClickListener(this);
		connectCam.setOnClickListener(this);
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.i("ewd", "edit onStop()");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("ewd", "edit onDestroy()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		// Keys other than back get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	@Override
	public void run() {
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.editnewCamback:
			// Closing this way, like the back key, sets no result for the caller.
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);

			break;
		case R.id.editnewCam:
			// The record changes before the request, so a later reset restores the newly typed
			// name, not the one the screen opened with.
			camRec.username = setUsername.getText().toString();
			// The request runs on the main thread inside the click. Its result is read from the
			// tool's result field right after, and then message 2 shows the matching toast.
			httpRequstTool.getReback(camRec, userId, server);
			resu = httpRequstTool.result;//云平台改用户名添加的返回值
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
			break;
		case R.id.editconnectCam:
			setUsername.setText(camRec.getUsername().toString());
			break;
		}
	}

}
