/*
 * Collects an account and a password, checks the account against an email-like pattern, then posts
 * an XML UserRegReq to the servlet at XmlRequstTool.URI on a background thread. The worker stores
 * the parsed Result nodes in the shared nodes field and, once regist returns, sends what 0 to
 * handler. On the UI thread, handler reads the first Result: "0" shows a success dialog leading to
 * MainActivity, "1" reports that the name exists, and no nodes shows the network dialog. regist
 * clears nodes first, so a failed attempt reports a network error rather than the previous
 * response.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jallevan.camview.util.XmlRequstTool;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class RegistActivity extends Activity {

	private AlertDialog.Builder builder;
	private Button btRegist, btCan;
	private EditText reuser, repass;

	/**
	 * Written by the worker thread and read by handler, after the message that follows regist.
	 */
	private NodeList nodes;

	private Handler handler;

	String req;

	String newserv=XmlRequstTool.URI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist);
		MyApplication.getInstance().addActivity(this);

		init();

		handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (nodes != null && nodes.getLength() > 0) {
						Element el = (Element) nodes.item(0);
						// A Result value other than "0" or "1" shows no dialog.
						if (el.getFirstChild().getNodeValue().equals("0")) {
							builder.setTitle(R.string.registok).setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// The OK button opens MainActivity and finishes this
											// activity.
											Intent ints = new Intent();
											ints.setClass(RegistActivity.this, MainActivity.class);
									        startActivity(ints);
									        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
									        finish();
										}
									});
							builder.show();
						}else if(el.getFirstChild().getNodeValue().equals("1")){
							builder.setTitle(R.string.nameexist)
							.setPositiveButton(R.string.ok, null);
							builder.show();
						}
					} else {
						builder.setTitle(R.string.network).setPositiveButton(R.string.ok, null);
						builder.show();
					}

					break;

				default:
					break;
				}
			}
		};

		btRegist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String account = reuser.getText().toString().trim();
				String password = repass.getText().toString().trim();
				// Both fields are trimmed before the emptiness check, so whitespace-only input
				// counts as empty; regist reads and trims the fields again.
				if (!(account.equals("")) && !(password.equals(""))) {
					if(!EmailFormat(account)){
						builder.setTitle(R.string.registnameerror)
						.setPositiveButton(R.string.ok, null);
						builder.show();
					}else{
					new Thread(new runn()).start();
					}

				} else {
					builder.setTitle(R.string.nameorpassempty)
							.setPositiveButton(R.string.ok, null);
					builder.show();
				}
			}
		});

		btCan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegistActivity.this.finish(); // 结束当前的Activity
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
	}

	private boolean EmailFormat(String eMAIL1) {
		Pattern pattern = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher mc = pattern.matcher(eMAIL1);
		return mc.matches();
	}
	
	private void init() {
		builder = new AlertDialog.Builder(this);
		reuser = (EditText) findViewById(R.id.resus);
		repass = (EditText) findViewById(R.id.respass);
		btRegist = (Button) findViewById(R.id.regist);
		btCan = (Button) findViewById(R.id.registexit);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) // 判断按钮
		{
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	class runn implements Runnable {
		@Override
		public void run() {
			regist();
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
	}

	private void regist() {
		Log.i("ewd", "regist come in");
		nodes = null;
		// User input goes through escapeXml before insertion; the declared gb2312 encoding matches
		// the getBytes call below.
		req = "<?xml   version='1.0' encoding=\"gb2312\"?>";
		req += "<SPPacket><MsgType>UserRegReq</MsgType>";
		req += "<Version>1.0</Version><UserName>";
		req += XmlRequstTool.escapeXml(reuser.getText().toString().trim());
		req += "</UserName><UserPwd>";
		req += XmlRequstTool.escapeXml(repass.getText().toString().trim());
		req += "</UserPwd><SystemDomain></SystemDomain></SPPacket>";

		URL url;
		byte[] xmlbyte;
		try {
			// An encoding or URL failure returns with nodes still null, which leads to the network
			// dialog.
			xmlbyte = req.toString().getBytes("gb2312");

			String s = String.format("http://%s/controlservlet", newserv);

			url = new URL(s);
		} catch (Exception e) {
			return;
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "applcation/xml");
			// Three-second read timeout; a timeout is caught below and leaves nodes null.
			conn.setReadTimeout(3000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			DataOutputStream os = new DataOutputStream(conn.getOutputStream());
			os.write(xmlbyte);
			os.flush();
			if (conn.getResponseCode() == 200) {
				InputStream is = conn.getInputStream();
				// The response is parsed only when the final URL's host equals the requested host;
				// otherwise nodes stays null.
				if (url.getHost().equals(conn.getURL().getHost())) {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
					// 使用DocumentBuilderFactory构建DocumentBuilder
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					// 使用DocumentBuilder对XML进行解析
					Document doc = dBuilder.parse(is);
					// 获取XML文件节点
					nodes = doc.getDocumentElement()
							.getElementsByTagName("Result");
				} else {
					return;
				}
			} else {
				// A non-200 status is thrown and caught just below, so it ends like any other
				// failure.
				throw new RuntimeException("请求url失败");
			}
		} catch (Exception e) {
			return;
		} finally {
			// Runs on every path, including the early returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
