/*
 * Offers a single button that moves the camera to the address just after the phone's own and keeps
 * every other network setting the device reports. onCreate reads the CameraRec from "camrec",
 * checks Wi-Fi availability once and the subnet match through NetmaskCheck. When the match holds,
 * it creates and connects a native device handle and starts run() on a new thread. run() reads the
 * device's NIC settings into nicConfig and copies the reported IP into rec.host. The button needs
 * the subnet check to pass again and Wi-Fi to have been available at start, then sends the new
 * settings with JNI.setNicCfg and treats zero as success.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.NetmaskCheck;

public class EnginSetActivity extends Activity implements Runnable {
	private CameraRec rec = null;
	private Button btziAll;
	private Button btziBack;
	private Intent intent;
	private AlertDialog.Builder builder, builder2;
	/**
	 * Native handle from JNI.createDevice; keeps its default 0 when the subnet check failed in
	 * onCreate.
	 */
	int conn;
	private boolean flg;
	private NetmaskCheck netmaskCheck;
	/**
	 * Filled by run() on the worker thread; the button copies every setting except the IP from it
	 * and sends nothing while it is null.
	 */
	private JNI.NICCFG nicConfig;
	private String myIp;
	private String aIp;
	private String lastOctet;
	private String[] ipParts = new String[4];
	private CheckWireLess checkWireLess;
	private JNI.NICCFG spareNicConfig;
	private boolean wifiAvailable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zdset);

		intent = getIntent();
		rec = (CameraRec) intent.getSerializableExtra("camrec");
		Log.i("ewd", "rec ip:" + rec.host + " rec netmask:" + rec.netMask
				+ " rec gw:" + rec.gw + " rec mdns:" + rec.mdns + " rec sdns:"
				+ rec.sdns);

		netmaskCheck = new NetmaskCheck();
		// wifiAvailable is read once here and is not refreshed on click, unlike flg.
		wifiAvailable = getNetCheck();
		builder = new AlertDialog.Builder(this);
		builder2 = new AlertDialog.Builder(this);
		init();
		// A device is created and connected only when the phone and camera are on the same subnet;
		// otherwise no handle exists and run() is never started.
		flg = netmaskCheck.getFlg(rec, this);
		Log.i("ewd", "flg:" + flg);
		myIp = CheckWireLess.getIp(this);
		Log.d("ewd", "手机的IP:" + myIp);
		if (flg == true) {
			conn = JNI.createDevice();
			Log.i("ewd", "已执行conn..." + conn);
			int err = JNI.connectDevice(conn, rec.host, rec.port, rec.username,
					rec.password);
			Log.i("ewd", "已执行err..." + err);
			new Thread(this).start();
		}

		btziBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
		// 自动设置
		btziAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flg = netmaskCheck.getFlg(rec, EnginSetActivity.this);
				Log.i("ewd", "检测当时的flg:" + flg);

				// Both conditions must hold; either failing shows the dialog that leads to the
				// Wi-Fi settings screen.
				if (flg == true && wifiAvailable) {
					JNI.NICCFG ni = new JNI.NICCFG();
					aIp = getIpPrefix(myIp);
					Log.i("ewd", "aIp:" + aIp);
					String o = getLastOctet(myIp);
					Log.i("ewd", "o:" + o);
					int op = Integer.parseInt(o) + 1;
					Log.i("ewd", "新op：" + op);
					if (nicConfig == null) {
						// The device's settings were not read: no device was connected when the
						// screen opened, or run() has not finished. Nothing is sent.
						Toast.makeText(EnginSetActivity.this, "设置失败", Toast.LENGTH_SHORT).show();
					} else if (op <= 250) {
						String s = aIp + op;
						Log.i("ewd", "s:" + s);
						ni.ip = s;
						// Only the IP differs from what the device reported, so its netmask,
						// gateway, DNS, mac, dhcp and port are sent back unchanged.
						ni.netmask = nicConfig.netmask;
						ni.gateway = nicConfig.gateway;
						ni.dns1 = nicConfig.dns1;
						ni.dns2 = nicConfig.dns2;
						ni.mac = nicConfig.mac;
						ni.dhcp = nicConfig.dhcp;
						ni.port = nicConfig.port;
						Log.i("ewd", "ni各个参数:" + "netmask:" + ni.netmask
								+ " gateway:" + ni.gateway + " dns1:" + ni.dns1
								+ " dns2:" + ni.dns2 + " mac:" + ni.mac
								+ " dhcp:" + ni.dhcp + " port:" + ni.port
								+ " ip:" + ni.ip);
						int a = JNI.setNicCfg(conn, ni);
						Log.i("ewd", "值.....：" + a);
						if (a == 0) {
							Toast.makeText(EnginSetActivity.this, "设置成功", Toast.LENGTH_SHORT)
									.show();
							// Only the host in rec is updated, since the other values sent are the
							// device's own.
							rec.host = aIp + op;
							Log.i("ewd", "rec ip:" + rec.host + " rec netmask:"
									+ rec.netMask + " rec gw:" + rec.gw
									+ " rec mdns:" + rec.mdns + " rec sdns:"
									+ rec.sdns);

							Log.i("ewd", "set 网络");
						} else {
							Toast.makeText(EnginSetActivity.this, "设置失败", Toast.LENGTH_SHORT)
									.show();
						}
					} else {
						Toast.makeText(EnginSetActivity.this,
								"IP末位数已达250,无法进行一键设置", Toast.LENGTH_SHORT).show();
					}
				} else {
					builder2.setTitle(
							"手机与设备不在同一网段或不是wifi网络，需要修改你的手机网段或网络")
							.setPositiveButton("去设置",
									(new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													android.provider.Settings.ACTION_WIFI_SETTINGS));
										}

									})).setNegativeButton("取消", null).show();
				}

			}
		});

	}

	// 得到IP地址的最后一个数字
	private String getLastOctet(String ip) {
		this.ipParts = ip.split("\\.");
		lastOctet = ipParts[3];
		Log.i("ewd", "IP的第四个值:" + lastOctet);
		return lastOctet;
	}

	// 得到IP地址的前三段（含最后的点）
	private String getIpPrefix(String ip) {
		aIp = ip.substring(0, ip.lastIndexOf('.') + 1);
		return aIp;
	}

	private void init() {
		btziAll = (Button) findViewById(R.id.zidongset);
		btziBack = (Button) findViewById(R.id.zdsetback);
	}

	// true only when Wi-Fi is available
	private boolean getNetCheck() {
		// Wi-Fi availability alone decides the result; getNetworkInfo for TYPE_WIFI is called
		// without a null check.
		ConnectivityManager con = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isAvailable();
		boolean internet;
		if (wifi == true) {
			internet = true;
		} else {
			NetworkInfo mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			// null on a device without a mobile radio
			internet = mobile != null && mobile.isAvailable();
			if (internet == true) {
				internet = false;
			}
		}
		return internet;
	}

	@Override
	protected void onStop() {
		Log.i("ewd", "onStop()....");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("ewd", "onDestroy()....");
		super.onDestroy();
	}

	// 后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the zoom animation; true is returned for every key, so all
		// key presses stop here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return true;

	}

	@Override
	public void run() {
		nicConfig = JNI.getNicCfg(conn);
		// null when the device could not be connected
		if (nicConfig == null) {
			return;
		}
		Log.i("ewd", "网络参数  IP:" + nicConfig.ip + " 子网:" + nicConfig.netmask
				+ " 网关：" + nicConfig.gateway + " DNS1:" + nicConfig.dns1
				+ " DNS2:" + nicConfig.dns2 + " dhcp:" + nicConfig.dhcp
				+ " port:" + nicConfig.port + " mac:" + nicConfig.mac);
		// Replaces the host that came with the intent by the IP the device reports, so later
		// changes and logs use the device's current address.
		rec.host = nicConfig.ip;
		Log.i("ewd", "rec ip:" + rec.host + " rec netmask:" + rec.netMask
				+ " rec gw:" + rec.gw + " rec mdns:" + rec.mdns + " rec sdns:"
				+ rec.sdns);
	}
}
