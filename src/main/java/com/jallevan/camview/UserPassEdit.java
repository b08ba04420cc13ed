/*
 * Screen for changing a camera's password. It takes the camera record from the launching Intent
 * and opens a link to the camera on a background thread, then lets the user edit the password. The
 * change goes through the native layer chosen by the "type" extra. Worker threads report to the UI
 * Handler with code 1 on failure or code 0 on success; code 0 then calls XmlRequstTool.getReback
 * and posts code 2 to show the outcome. isModify records success, and isSave returns it, with the
 * new password, to the caller as result code 20.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.app.ProgressDialog;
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

/**
 * 密码修改类
 *
 */
public class UserPassEdit extends Activity implements Runnable,View.OnClickListener {
	
	//返回
	private Button camBack;
	//新添加
	private Button editCam,connectCam;
	// 密码
	private EditText passCam;
	private String camepass;
	private CameraRec camRec;
	private String userId;
	private String server;
	static final int  REQUEST_ADD=1;
	/**
	 * Stays "0" until handler case 2 sees a server reply of "0", which sets it to "1"; isSave
	 * reads it to decide whether to return the new password.
	 */
	private String isModify = "0";
	private String resu;
	private ProgressDialog mProgressDlg;
	private XmlRequstTool httpRequstTool;
	/**
	 * Set only by the connect thread in onCreate once the link is up; password changes and the
	 * onDestroy teardown both require it.
	 */
	private boolean isFlg = false;
	private String wifitype;
	private Handler handler ;
	/**
	 * Handle from the connect step, reused by changePassword and destroyConn; which native layer
	 * it belongs to depends on wifitype.
	 */
	int conn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setView looks up its widgets, and getDate must run before
		// setDate because setDate reads camRec.
		setContentView(R.layout.userpass_edit);
		// 初始化控件
		setView();
		//获取信息
		getDate();
		// 设置信息
		setDate();
		
		/**
		 * 创建一个线程，开始连接设备，连接成功时置位 isFlg
		 */
		new Thread(new Runnable() {
			
			public void run() {
				
				
				// Only wifitype "0" and "1" open a link; any other type leaves isFlg false, so
				// tapping save later just shows the noset toast.
				if ("0".equals(wifitype)) {
					//2、连接设备
					conn= spider.szc.JNI.NewcreateConn(camRec.sn, camRec.username,
							camRec.password, camRec.co);
					// Only a handle above 32768 counts as connected; anything lower leaves isFlg
					// false.
					if(conn>32768)
					{
						isFlg = true;
					}
				} else if ("1".equals(wifitype)) {
					//创建设备  /接入层
					conn = JNI.createDevice();
					//连接设备  /接入层
					int err = JNI.connectDevice(conn, camRec.host, camRec.port, camRec.username, camRec.password);
					// For this layer, an error code of 0 means connected.
					if (err == 0) {
						isFlg = true;
					}
				}
			}
		}).start();
	}

	private void setDate() {
		// Pre-fills the field with the stored password; the editconnectCam button restores the
		// same value.
		passCam.setText(camRec.getPassword().toString());
	}

	private void getDate() {
		Intent intent=this.getIntent();
		userId=intent.getStringExtra("userId");
		server=intent.getStringExtra("server");
		camRec=(CameraRec) intent.getSerializableExtra("camrec");
		// "type" picks the native layer, "0" or "1", used in onCreate, onClick and onDestroy.
		wifitype = intent.getStringExtra("type");
	}

	private void setView() {
		httpRequstTool = new XmlRequstTool();
		// 返回
		camBack=(Button)this.findViewById(R.id.editnewCamback);
		// 密码
		passCam=(EditText) this.findViewById(R.id.editpassCam);
		//新添加
	   editCam=(Button) this.findViewById(R.id.editnewCam);
	   connectCam=(Button) this.findViewById(R.id.editconnectCam);
	   
	   handler = new Handler() {
			
			@Override
			public void handleMessage(Message msg) {
				// Message codes: 0 means the device accepted the new password, 1 means it refused
				// it, and 2 means the server reply is ready to show.
				switch (msg.what) {
				case 0:
					// The field is read on the UI thread, and the record gets the new password
					// before getReback sends it.
					camRec.password = passCam.getText().toString();
					
					httpRequstTool.getReback(camRec, userId, server);
					// The reply is kept in resu so case 2 can judge it; "0" means success.
					resu = httpRequstTool.result;
					Message msg1 = handler.obtainMessage();
					msg1.what = 2;
					handler.sendMessage(msg1);
					break;
				case 1:
					//修改设备密码
					if (mProgressDlg != null) {
						//隐藏对话框
						mProgressDlg.dismiss();
						mProgressDlg = null;
					}	
					Toast.makeText(UserPassEdit.this, R.string.passwordfail, Toast.LENGTH_SHORT).show();
					break;
				case 2:
					if (mProgressDlg != null) {
						//隐藏对话框
						mProgressDlg.dismiss();
						mProgressDlg = null;
					}			
					// A null reply shows no toast and leaves isModify unchanged.
					if (resu != null) {
						if (resu.equals("0")) {
							isModify = "1";
							// 修改成功
							Toast.makeText(UserPassEdit.this, R.string.modifyok, Toast.LENGTH_SHORT).show();
						} else {
							isModify = "0";
							Toast.makeText(UserPassEdit.this, R.string.modifyfail, Toast.LENGTH_SHORT).show();
						}
					}
					break;
				default:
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
		
		Log.i("ewd","edit onDestroy()");
		// Only the "0" layer's handle is released here, and only if the connection succeeded.
		if (isFlg && "0".equals(wifitype)) {
			spider.szc.JNI.destroyConn(conn);
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// isSave must run before finish so the result intent is already set when the activity
			// closes.
			isSave();	
			finish();
			//设置结束动画
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);	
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
		//返回
		case R.id.editnewCamback:
			isSave();
			// 跳转
			finish();
			//设置结束动画
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		case R.id.editnewCam:
			//显示等待对话框，等待修改结果
			mProgressDlg = ProgressDialog.show(
					UserPassEdit.this,
					null,
					getResources().getString(R.string.passplswait),
					true, false
					);
			// Captured as a final local so the worker thread sends the text as it was when the
			// button was tapped.
			final String pass = passCam.getText().toString();
			
			if (isFlg && "0".equals(wifitype)) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						int result = spider.szc.JNI.changePassword(conn, pass);
						
						// Both 0 and -105 lead to message 0 and the server update; any other code
						// leads to the failure toast.
						if (result != 0 && result != -105) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					}
				}).start();
			} else if(isFlg && "1".equals(wifitype)) {
				new Thread(new Runnable() {
					
					@Override
					public void run() {

						int result = JNI.changePassword(conn, pass);
						Log.d("ewd", "修改设备密码的返回值a....:" + result);
						if (result != 0 && result != -105) {
							Message msg = handler.obtainMessage();
							msg.what = 1;
							handler.sendMessage(msg);
						} else {
							Message msg = handler.obtainMessage();
							msg.what = 0;
							handler.sendMessage(msg);
						}
					}
				}).start();
			} else {
				// With no usable link, the dialog opened above is closed at once and the user is
				// told the device is not set.
				mProgressDlg.dismiss();
				mProgressDlg = null;
				Toast.makeText(this, R.string.noset, Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.editconnectCam:
			passCam.setText(camRec.getPassword().toString());
			break;

		default:
			break;
		}
	}
	
	private void isSave() {
		Intent intent = new Intent(this, SetMainActivity.class);
		Log.d("ewd", "UserPassEdit isModify:" + isModify);
		// The password is added to the intent only after a successful change.
		if (isModify.equals("0")) {
			intent.putExtra("isModify", "0");
		} else if (isModify.equals("1")) {
			String pass = passCam.getText().toString();
			Log.d("ewd", "setname");
			intent.putExtra("isModify", "1");
			//返回密码
			intent.putExtra("campass", pass);
		}
		// The caller receives this intent with result code 20.
		setResult(20, intent);
	}
}
