/*
 * Form for sending Wi-Fi settings to a camera over an already open connection handle. The "type"
 * extra picks the native interface. Type "0" uses spider.szc.JNI with a WifiCfg, and type "1" uses
 * JNI with a WnicCfg. init prefills and locks the network name from extras. onClick sends the name
 * and password and posts a result code to handler. Success and failure both set ToolUtil.ISMODIFY
 * and reopen SetMainActivity with the same CameraRec before finishing. An empty name only shows a
 * toast.
 */
package com.jallevan.camview;

import android.app.Activity;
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
import com.jallevan.camview.util.ToolUtil;

public class P2PWifiSet1 extends Activity implements View.OnClickListener{
	
	private EditText wifiName,wifiPass;
	private Button wifiSave;
	private String wpass;
	/**
	 * Only one of the two config pairs is filled, depending on wifitype.
	 */
	spider.szc.JNI.WifiAp[] listwifi;
	spider.szc.JNI.WifiCfg wc = new spider.szc.JNI.WifiCfg();
	JNI.WifiAP[] listwifi1;
	JNI.WnicCfg wc1 = new JNI.WnicCfg();
	private Handler handler;
	private String isSuccess;
	private int conn;
	private Intent intent;
	private String wifitype;
	private CameraRec rec;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifiset1);
		
		 intent = this.getIntent();
		 wifitype = intent.getStringExtra("type");
		 rec = (CameraRec) intent.getSerializableExtra("camrec");
		 
		init();
	}

	private void init() {
		wifiName = (EditText) findViewById(R.id.wifiname);
		wifiPass = (EditText) findViewById(R.id.wifipass);
		wifiSave = (Button) findViewById(R.id.wifiSave);
		
		String co = intent.getStringExtra("conn");
		Log.d("ewd","co返回值:"+co);
		// Integer.parseInt throws NumberFormatException if the "conn" extra is missing or not a
		// number, so the caller must always pass it.
		conn = Integer.parseInt(co);
		// Type "0" reads the extras "ed" (name) and "ep" (encryption type as a numeric string);
		// type "1" reads "ed1", "ad" and "et".
		if("0".equals(wifitype)){
			wc.essid = intent.getStringExtra("ed");
			Log.d("ewd", "ed:" + wc.essid);
			if (wc.essid != null) {
				wifiName.setText(wc.essid);
				// A prefilled network name is made non-focusable so it cannot be edited; the user
				// only enters the password.
				wifiName.setFocusable(false);
			}
			String et = intent.getStringExtra("ep");
			Log.d("ewd", "et:" + et);
			if (et != null) {
				wc.encType = Integer.parseInt(et);
			}
		}else if("1".equals(wifitype)){
			wc1.essid = intent.getStringExtra("ed1");
			if (wc1.essid != null) {
				wifiName.setText(wc1.essid);
				wifiName.setFocusable(false);
			}
			wc1.authmode = intent.getStringExtra("ad");
			wc1.encryptype = intent.getStringExtra("et");
		}
		
		// onClick makes the native call synchronously, then posts the outcome here, so the
		// navigation runs after onClick returns.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					Log.d("ewd", "wifi 设置成功");
					// ISMODIFY is "1" after a successful save and "2" after a failed one; both
					// paths return to SetMainActivity with the same camrec.
					ToolUtil.ISMODIFY = "1";
					Intent in = new Intent(P2PWifiSet1.this, SetMainActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("camrec", rec);
					in.putExtras(b);
					startActivity(in);
					P2PWifiSet1.this.finish();
					break;
				case 1:
					Log.d("ewd", "wifi 设置失败");
					ToolUtil.ISMODIFY = "2";
					Intent inn = new Intent(P2PWifiSet1.this, SetMainActivity.class);
					Bundle bb = new Bundle();
					bb.putSerializable("camrec", rec);
					inn.putExtras(bb);
					startActivity(inn);
					P2PWifiSet1.this.finish();
					break;
				case 2:
					Toast.makeText(P2PWifiSet1.this, R.string.wifinull, Toast.LENGTH_SHORT).show();
					break;
				}
			};
		};
		wifiSave.setOnClickListener(this);
	}
	
	/**
	 * Back finishes; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		// Back is consumed here by returning true; other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	};
	
	/**
	 * The P2P connection WifilistAct handed over is closed here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the type "0" handle is closed with spider.szc.JNI.destroyConn; this class does not
		// close a type "1" handle.
		if ("0".equals(wifitype)) {
			spider.szc.JNI.destroyConn(conn);
		}
	}
	
	private void isSave() {
		Intent intent = new Intent(this, WifilistAct.class);
		intent.putExtra("isSu", isSuccess);
		// Result code 10 carries isSuccess back to WifilistAct under the "isSu" extra.
		setResult(10, intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wifiSave:
			wpass = wifiPass.getText().toString().trim();
			Message msg = handler.obtainMessage();
			int result;
			if("0".equals(wifitype)){
				wc.essid = wifiName.getText().toString();
				wc.password = wpass;
				Log.d("ewd", "wifi pass set");
				// The name is read from the field, which may have been typed when no name was
				// prefilled; an empty name sends nothing and gives message 2.
				if(!wc.essid.equals("")){
					result = spider.szc.JNI.setWifi(conn, wc);
					Log.d("ewd", "wifi 设置返回值:" + result);
					// The native call returns 0 for success; any other value is treated as
					// failure.
					if (0 == result) {
						msg.what = 0;
					} else {
						msg.what = 1;
					}
				}else{
					msg.what = 2;
				}
				
			}else if("1".equals(wifitype)){
				wc1.essid = wifiName.getText().toString();
				wc1.key = wpass;
				if(!wc1.essid.equals("")){
					result = JNI.setWnicCfg(conn, wc1);
					Log.d("ewd", "wifi 设置返回值:" + result);
					if (0 == result) {
						msg.what = 0;
					} else {
						msg.what = 1;
					}
				}else{
					msg.what = 2;
				}
			}
			
			// The message is obtained before the type check, and exactly one send follows each
			// save click.
			handler.sendMessage(msg);
			break;

		default:
			break;
		}
	}
	
	
}
