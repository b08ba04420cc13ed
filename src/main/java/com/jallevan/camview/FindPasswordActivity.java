/*
 * Asks a server to recover the password for an account email. The Find button checks that the
 * field is non-empty and shaped like an email, then starts a runn thread. That thread posts a
 * gb2312 XML UseFindPwdReq to the controlservlet at XmlRequstTool.URI and stores the reply's
 * Result elements in nodes. It then sends message 0 to the handler, built on the UI thread in
 * onCreate, which reads nodes and shows the outcome in a dialog. init must run before the
 * listeners are set so that builder and the views exist.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class FindPasswordActivity extends Activity {
	/**
	 * Written by the request thread and read by the handler after message 0. Null means no usable
	 * reply.
	 */
	private NodeList nodes;
	private EditText finduser;
	private Button btFind, btCan;
	private AlertDialog.Builder builder;
	private Handler handler;
	String req;

	String newserv = XmlRequstTool.URI;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_password);
        init();
	    handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					if (nodes != null&&nodes.getLength() > 0) {
						Element result = (Element) nodes.item(0);
						// The text of the first Result picks the dialog: "0" shows findok, "1"
						// shows findempty, and anything else shows findfail.
						if(result.getFirstChild().getNodeValue().equals("0")){
							builder.setTitle(R.string.findok).setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog,
												int which) {
					                        
										}
									});
							builder.show();
							
						}else if(result.getFirstChild().getNodeValue().equals("1")){
							builder.setTitle(R.string.findempty).setPositiveButton(R.string.ok, null);
							builder.show();
						}else{
							builder.setTitle(R.string.findfail).setPositiveButton(R.string.ok, null);
							builder.show();
						}
					} else {
						// Reached when the request failed, threw or was redirected to another
						// host, since findPassword leaves nodes null in those cases.
						builder.setTitle(R.string.findfail).setPositiveButton(R.string.ok, null);
						builder.show();
					}

					break;
				default:
					break;

				}
			}

		};
		btFind.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String name = finduser.getText().toString().trim();
				Log.d("ewd", "用户名："+name);
				if (name.equals("")) {
					builder.setTitle(R.string.findnotemtry).setPositiveButton(R.string.ok, null);
					builder.show();
				} else {
					if (!EmailFormat(name)) {
						builder.setTitle(R.string.findnameerror).setPositiveButton(R.string.ok, null);
						builder.show();
					} else {
						new Thread(new runn()).start();
					}
				}
			}	
		});
		
		btCan.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				FindPasswordActivity.this.finish();
				FindPasswordActivity.this.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});
	}
    
    /**
     * Runs the blocking request off the UI thread, then hands control back through the handler so
     * the dialog is shown on the UI thread.
     */
    class runn implements Runnable{

		@Override
		public void run() {
			findPassword();
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}
    	
    }
	// 判断邮箱的格式
	private boolean EmailFormat(String eMAIL1) {
		Pattern pattern = Pattern
				.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
		Matcher mc = pattern.matcher(eMAIL1);
		return mc.matches();
	}
	private void  init(){
		builder = new AlertDialog.Builder(this);
		finduser = (EditText)findViewById(R.id.findus);
		btFind = (Button)findViewById(R.id.find);
		btCan = (Button)findViewById(R.id.findcancel);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		// Back is consumed after finishing with the zoom animation, and other keys go to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	private void findPassword() {
        Log.i("ewd", "regist come in");
        // Cleared first so that a failed request never leaves the previous reply to be shown.
        nodes = null;
 		req = "<?xml   version='1.0' encoding=\"gb2312\"?>";
         req +="<SPPacket>"+"<MsgType>UseFindPwdReq</MsgType>";     
         req +="<Version>1.0</Version>"+"<UserEmail>";
         req += finduser.getText().toString().trim();
         req +="</UserEmail>"; 
         req +="<SystemDomain></SystemDomain></SPPacket>";
		byte[] xmlbyte;
		HttpURLConnection conn = null;
		try {
			xmlbyte = req.toString().getBytes("gb2312");
			
			String str = String.format("http://%s/controlservlet", newserv);
			URL url = new URL(str);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "applcation/xml");
			// A read that takes longer than 3000 ms throws, which ends in the fail dialog.
			conn.setReadTimeout(3000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			DataOutputStream os = new DataOutputStream(conn.getOutputStream());
			os.write(xmlbyte);
			os.flush();
			if (conn.getResponseCode() == 200) {
				InputStream is;

				is = conn.getInputStream();
				// The reply is parsed only if the connection was not redirected to a different
				// host. Otherwise nodes stays null.
				if (url.getHost().equals(conn.getURL().getHost())) {
					DocumentBuilderFactory dbFactory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
					Document doc = dBuilder.parse(is);
					Element rootElement = doc.getDocumentElement();
					 nodes = rootElement.getElementsByTagName("Result");
					 

				}
			} else {
				// A non-200 response throws into the catch below, leaving nodes null.
				throw new RuntimeException("请求url失败");
			}

		} catch (Exception e) {

		} finally {
			// The connection is always released, whether or not parsing succeeded.
			if (conn != null) {
				conn.disconnect();
			}
		}

	}

}
