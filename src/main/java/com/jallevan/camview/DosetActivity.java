/*
 * Lets the user view and change a camera's network settings (IP, netmask, gateway, two DNS servers
 * and port), either typed by hand or set automatically to the address just after the phone's own.
 * onCreate takes the CameraRec passed under "camrec" and fills the fields from it. When
 * NetmaskCheck reports that the phone can reach the camera, onCreate also creates and connects a
 * native device handle and starts run() on a new thread, which reads the device's current NIC
 * settings into nicConfig. The save and automatic buttons repeat that check on each click, build a
 * JNI.NICCFG and send it with JNI.setNicCfg on the same handle. A zero result counts as success
 * and rec is updated to match; a failed check instead opens a dialog leading to the Wi-Fi settings
 * screen.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.NetmaskCheck;

public class DosetActivity extends Activity implements Runnable {

	/**
	 * Camera record from the launching intent; the field-restore button reads it, and it is
	 * updated after each successful change.
	 */
	private CameraRec rec = null;
	private Button btBack;
	private Button btConn;
	private Button btSave;
	private Button btZido;
	private EditText edIP;
	private EditText edNetMask;
	private EditText edGateway;
	private EditText edDNS1;
	private EditText edDNS2;
	private String nIP;
	private String nNet;
	private String nNetGuan;
	private String nDNS1;
	private String nDNS2;
	private String nPort;
	private Intent intent;
	private AlertDialog.Builder builder, builder1;
	private boolean flg;
	private NetmaskCheck netmaskCheck;
	/**
	 * Settings read from the device by run() on the worker thread; stays null until that read
	 * succeeds, and the save button relies on it for mac and dhcp.
	 */
	private JNI.NICCFG nicConfig;
	/**
	 * Native handle from JNI.createDevice; it keeps its default 0 when the subnet check failed in
	 * onCreate, and both setting buttons send through it.
	 */
	private int conn;
	/**
	 * The phone's own IP, read once here; the automatic button derives the camera's new address
	 * from it.
	 */
	private String myIp;
	private String aIp;
	private String lastOctet;
	private String[] ipParts = new String[4];
	private CheckWireLess checkWireLess;
	private EditText edPort;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doset);

		intent = getIntent();
		rec = (CameraRec) intent.getSerializableExtra("camrec");
		builder = new AlertDialog.Builder(this);
		builder1 = new AlertDialog.Builder(this);
		init();
		netmaskCheck = new NetmaskCheck();
		myIp = CheckWireLess.getIp(this);
		// The subnet check decides whether a device is created at all; both buttons repeat it on
		// click because the phone's network may change while the screen is open.
		flg = netmaskCheck.getFlg(rec, this);
		Log.d("ewd", "flg:" + flg);
		if (rec.host != null && !rec.host.equals("")) {
			edIP.setText(rec.host.toString());
		}
		if (rec.netMask != null && !rec.netMask.equals("")) {
			edNetMask.setText(rec.netMask.toString());
		}
		if (rec.gw != null && !rec.gw.equals("")) {
			edGateway.setText(rec.gw.toString());
		}
		if (rec.mdns != null && !rec.mdns.equals("")) {
			edDNS1.setText(rec.mdns);
		}
		if (rec.sdns != null && !rec.equals("")) {
			edDNS2.setText(rec.sdns);
		}
		if (rec.port != 0) {
			edPort.setText(rec.port + "");
		}

		Log.d("ewd", "手动设置页面....");
		if (flg == true) {
			conn = JNI.createDevice();
			Log.i("ewd", "已执行conn..." + conn);
			int err = JNI.connectDevice(conn, rec.host, rec.port, rec.username,
					rec.password);
			Log.i("ewd", "已执行err..." + err);
			// Starts run() so that reading the device settings does not block the UI thread;
			// nicConfig stays null until that read returns.
			new Thread(this).start();
		} else {
			Toast.makeText(this, R.string.netmaskerror, Toast.LENGTH_SHORT).show();
		}

		btBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});

		// 手动设置
		btSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flg = netmaskCheck.getFlg(rec, DosetActivity.this);
				Log.i("ewd", "检测当时的flg:" + flg);
				if (flg == true) {
					// The device's settings were not read: no device was connected in onCreate, or
					// run() has not finished. Nothing is sent.
					if (nicConfig == null) {
						Toast.makeText(DosetActivity.this, R.string.modifyfail, Toast.LENGTH_SHORT).show();
						return;
					}
					// Mac and dhcp are not editable on this screen, so they are taken from the
					// settings read from the device, while every other value comes from the
					// fields.
					JNI.NICCFG ni = new JNI.NICCFG();
					nIP = edIP.getText().toString().trim();
					nNet = edNetMask.getText().toString().trim();
					nNetGuan = edGateway.getText().toString().trim();
					nDNS1 = edDNS1.getText().toString().trim();
					nDNS2 = edDNS2.getText().toString().trim();
					nPort = edPort.getText().toString().trim();
					ni.ip = nIP;
					ni.netmask = nNet;
					ni.gateway = nNetGuan;
					ni.dns1 = nDNS1;
					ni.dns2 = nDNS2;
					ni.mac = nicConfig.mac;
					ni.dhcp = nicConfig.dhcp;
					// An empty or non-numeric port field fails and nothing is sent.
					try {
						ni.port = Integer.parseInt(nPort);
					} catch (NumberFormatException e) {
						Toast.makeText(DosetActivity.this, R.string.modifyfail, Toast.LENGTH_SHORT).show();
						return;
					}
					Log.i("ewd", "手动设置ni各个参数:" + "netmask:" + ni.netmask
							+ " gateway:" + ni.gateway + " dns1:" + ni.dns1
							+ " dns2:" + ni.dns2 + " mac:" + ni.mac + " dhcp:"
							+ ni.dhcp + " port:" + ni.port + " ip:" + ni.ip);
					// Zero means the device accepted the settings; only then are the new values
					// written back into rec, so the restore button shows the last applied values.
					int result = JNI.setNicCfg(conn, ni);
					Log.d("ewd", "手动设置a：" + result);
					if (result == 0) {
						Toast.makeText(DosetActivity.this, R.string.modifyok, Toast.LENGTH_SHORT)
								.show();
						rec.host = nIP;
						rec.netMask = nNet;
						rec.gw = nNetGuan;
						rec.mdns = nDNS1;
						rec.sdns = nDNS2;
						Log.i("ewd", "set 网络");
					} else {
						Toast.makeText(DosetActivity.this, R.string.modifyfail,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					builder1.setTitle(R.string.netmasktitle)
							.setPositiveButton(R.string.netmaskset,
									(new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													android.provider.Settings.ACTION_WIFI_SETTINGS));
										}
									}))
							.setNegativeButton(R.string.netmaskcamcel, null)
							.show();
				}
			}
		});

		// 导入数据
		btConn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Restores the fields from rec, which holds the values received at start or the
				// last successfully applied ones; the port field shows "0" if rec has none.
				edIP.setText(rec.host);
				edNetMask.setText(rec.netMask);
				edGateway.setText(rec.gw);
				edDNS1.setText(rec.mdns);
				edDNS2.setText(rec.sdns);
				edPort.setText(rec.port + "");
			}
		});

		// 一键自动设置
		btZido.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				flg = netmaskCheck.getFlg(rec, DosetActivity.this);
				Log.d("ewd", "检测当时的flg:" + flg);
				if (flg == true) {
					// conn is 0 when no device was created in onCreate. Nothing is sent.
					if (conn == 0) {
						Toast.makeText(DosetActivity.this, R.string.modifyfail, Toast.LENGTH_SHORT).show();
						return;
					}
					JNI.NICCFG ni = new JNI.NICCFG();
					aIp = getIpPrefix(myIp);
					Log.d("ewd", "aIp:" + aIp);
					String o = getLastOctet(myIp);
					Log.d("ewd", "o:" + o);
					int op = Integer.parseInt(o) + 1;
					Log.d("ewd", "新op：" + op);
					if (op <= 250) {
						String s = aIp + op;
						Log.i("ewd", "s:" + s);
						ni.ip = s;
						// Unlike the save button, every value except the IP comes from rec rather
						// than from the settings read from the device, so nicConfig is not needed
						// here.
						ni.netmask = rec.netMask;
						ni.gateway = rec.gw;
						ni.dns1 = rec.mdns;
						ni.dns2 = rec.sdns;
						ni.mac = rec.mac;
						ni.dhcp = rec.dhcpen;
						ni.port = rec.port;
						Log.d("ewd", "自动设置ni各个参数:" + "netmask:" + ni.netmask
								+ " gateway:" + ni.gateway + " dns1:" + ni.dns1
								+ " dns2:" + ni.dns2 + " mac:" + ni.mac
								+ " dhcp:" + ni.dhcp + " port:" + ni.port
								+ " ip:" + ni.ip);
						int result = JNI.setNicCfg(conn, ni);
						Log.d("ewd", "a..........:" + result);
						if (result == 0) {
							Toast.makeText(DosetActivity.this, R.string.modifyok, Toast.LENGTH_SHORT)
									.show();
							rec.host = ni.ip;
							rec.netMask = ni.netmask;
							rec.gw = ni.gateway;
							rec.mdns = ni.dns1;
							rec.sdns = ni.dns2;
							Log.i("ewd", "set 网络");
						} else {
							Toast.makeText(DosetActivity.this, R.string.modifyfail,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(DosetActivity.this, R.string.iperror,
								Toast.LENGTH_SHORT).show();
					}
				} else {
					builder1.setTitle(R.string.netmasktitle)
							.setPositiveButton(R.string.netmaskset,
									(new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											startActivity(new Intent(
													android.provider.Settings.ACTION_WIFI_SETTINGS));
										}
									}))
							.setNegativeButton(R.string.netmaskcamcel, null)
							.show();
				}
			}
		});

	}

	// 后退键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen with the same zoom animation as the back button; true is returned
		// for every key, so all key presses stop here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return true;

	}

	/**
	 * Must run after setContentView and before any field is filled or listener attached, since it
	 * looks up every view used later.
	 */
	private void init() {
		btBack = (Button) findViewById(R.id.dosetback);
		edIP = (EditText) findViewById(R.id.doeditIp);
		edNetMask = (EditText) findViewById(R.id.doeditZiw);
		edGateway = (EditText) findViewById(R.id.doeditWg);
		edDNS1 = (EditText) findViewById(R.id.doeditDns1);
		edDNS2 = (EditText) findViewById(R.id.doeditDns2);
		btSave = (Button) findViewById(R.id.doeditSave);
		btConn = (Button) findViewById(R.id.doeditConn);
		btZido = (Button) findViewById(R.id.zdset);
		edPort = (EditText) findViewById(R.id.etport);
	}

	@Override
	public void run() {
		// Runs on the worker thread started in onCreate, using the handle connected there.
		nicConfig = JNI.getNicCfg(conn);
		Log.i("ewd", "到达run中的getNiccfg...");
		// null when the device could not be connected
		if (nicConfig == null) {
			return;
		}
		Log.i("ewd", "网络参数  IP:" + nicConfig.ip + " 子网:" + nicConfig.netmask
				+ " 网关：" + nicConfig.gateway + " DNS1:" + nicConfig.dns1
				+ " DNS2:" + nicConfig.dns2 + " dhcp:" + nicConfig.dhcp
				+ " port:" + nicConfig.port + " mac:" + nicConfig.mac);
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
}
