/*
 * Lists the Wi-Fi networks a device can see and lets the user make the device join one. On each
 * resume the screen shows a progress dialog, reads the CameraRec and the "type" extra from its
 * intent, and starts a worker thread (run) that opens a device connection in one of two ways. On
 * success a second worker (searchTask) fetches the network list. Workers report only through
 * numbered messages to a Handler on the UI thread, which shows a toast, fills the list with the
 * matching adapter, or opens SetMainActivity. Tapping a row either applies an open network at once
 * or hands the connection to P2PWifiSet1, and the screen then finishes.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ToolUtil;

public class WifilistAct extends Activity implements Runnable,View.OnClickListener{

	private ListView wifiListView;
	private spider.szc.JNI.WifiAp[] listwifi;
	/**
	 * Handle returned by whichever connect path ran; shared by both workers, the item click
	 * handler and onDestroy, and passed on to P2PWifiSet1 as a string extra.
	 */
	private int conn;
	private Handler handler;
	private String wifitype;
	private Intent intent;
	private int selectedPosition;
	private CameraRec rec;
	private JNI.WifiAP[] listwifi1;
	/**
	 * Auth mode and encryption type read from the device's current Wnic config in the type "1"
	 * path, reused when a new network is applied.
	 */
	private String authmode1;
	private String encryptype1;
	private WifiAdapter adapter;
	/**
	 * Set by searchTask only when the device reports a non-empty essid; otherwise it stays null
	 * and the adapter ticks no row.
	 */
	private String joinedEssid;
	private LocalWifiAdapter adapter2;
	private ProgressDialog mProgressDlg;
	/**
	 * True while this screen holds an open type "0" connection that onDestroy or the next resume
	 * must close.
	 */
	private boolean isFlg=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d("ewd", "NewP2PwifiSetAct... onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.newwifiset);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   
		String result = data.getExtras().getString("isSu"); //得到新Activity 关闭后返回的数据   
	   if(result != null && 10 == resultCode){
		  result.equals("0");
	   }
	   super.onActivityResult(requestCode, resultCode, data);   
	} 
	private void initView() {
		// The dialog is indeterminate and cancelable; the first handler message of any code
		// dismisses it.
		mProgressDlg = ProgressDialog.show(this, null, getResources().getString(R.string.search), true,
    		      true);
		intent = getIntent();
		rec = (CameraRec) intent.getSerializableExtra("camrec");
		wifitype = intent.getStringExtra("type");
		Log.d("ewd", "rec host:"+rec.host+" rec port:"+rec.port
				+"  wifitype:"+wifitype
				);
		wifiListView = (ListView) findViewById(R.id.wifilv);
		// Built here on the UI thread, so handleMessage runs there. Codes: 1 unknown type, 2
		// connection error, 3 show the spider list, 4 empty list, 5 show the local list, 6 setting
		// applied, 7 setting failed.
		handler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				mProgressDlg.dismiss();
				super.handleMessage(msg);
				switch (msg.what) {
				case 1://没有搜索到WiFi列表
					Toast.makeText(WifilistAct.this, R.string.nosearchwifi, Toast.LENGTH_SHORT).show();
					break;
				case 2://连接错误
					Toast.makeText(WifilistAct.this, "no connection", Toast.LENGTH_SHORT).show();
					break;
				case 3:
					// searchTask sends code 3 only for a non-empty list, so this check passes
					// whenever code 3 arrives.
					if(listwifi.length>0){
						adapter = new WifiAdapter(WifilistAct.this, listwifi, conn,joinedEssid);
						wifiListView.setAdapter(adapter);
					}
					break;
				case 4:
					Toast.makeText(WifilistAct.this, R.string.nosearchwifi, Toast.LENGTH_SHORT).show();
					break;
				case 5:
					if(listwifi1.length>0){
						adapter2 = new LocalWifiAdapter(WifilistAct.this, listwifi1, conn);
						wifiListView.setAdapter(adapter2);
					} 
					break;
				case 6:
					// The outcome goes into the shared ToolUtil.ISMODIFY, "1" here and "2" for
					// code 7, before SetMainActivity opens with the same record.
					ToolUtil.ISMODIFY = "1"; 
					Intent in = new Intent(WifilistAct.this,SetMainActivity.class);
					in.putExtra("camrec", rec);
					startActivity(in);
					WifilistAct.this.finish();
					break;
				case 7:
					ToolUtil.ISMODIFY = "2"; 
					Intent inn = new Intent(WifilistAct.this,SetMainActivity.class);
					inn.putExtra("camrec", rec);
					startActivity(inn);
					WifilistAct.this.finish();
					break;
				default:
					break;
				}
			}
		};
		// Connecting happens off the UI thread; its results reach the screen only through the
		// handler.
		new Thread(this).start();
	}

	@Override
	public void run() {
		// A record with style 4 skips connecting entirely and reports code 2.
		if(rec.style == 4 )
		{
			//连接错
    		Message msg=handler.obtainMessage();
			msg.what=2;
			handler.sendMessage(msg);
		}
		else{
			if ("0".equals(wifitype)) {
				// The connection of an earlier resume is closed before a new one is opened.
				if (isFlg) {
					spider.szc.JNI.destroyConn(conn);
					isFlg=false;
				}
				// A returned value above 32768 counts as a usable connection. Any other value
				// reports code 2, and no search starts.
				conn =  spider.szc.JNI.NewcreateConn(rec.sn, rec.username, 
		    					rec.password, rec.co);
				Log.d("ewd", "conn:"+conn);			
				if (conn > 32768) {
					isFlg=true;
					Log.d("ewd", "wifitype 0 isFlg:"+isFlg);
					new Thread(searchTask).start();
				}else{
					//连接错误
					Message msg=handler.obtainMessage();
					msg.what=2;
					handler.sendMessage(msg);
				}
			}else if("1".equals(wifitype)){
					// Type "1" creates a device and connects by host and port; 0 from
					// connectDevice means success. If getWnicCfg returns null, no search starts
					// and no message is sent, so the dialog stays until the user cancels it.
					conn = JNI.createDevice();
					int err = JNI.connectDevice(conn,rec.host,rec.port,rec.username,rec.password);
					Log.d("ewd", "本地 连接设备的返回值:"+err);						
					if(err==0){ 
						isFlg=true;
						JNI.WnicCfg w = JNI.getWnicCfg(conn);
	                    if (w == null) {
	                        Log.d("ewd", "null");
	                    } else {
	                        authmode1 = w.authmode;
	                        encryptype1 =w.encryptype;
	                        new Thread(searchTask).start();
	                    }
					}else{
						//连接错误
						Message msg=handler.obtainMessage();
						msg.what=2;
						handler.sendMessage(msg);
					}
			}
		}
	}
	/**
	 * Started only after a connection succeeds. It branches on wifitype like run: a non-empty list
	 * sends 3 or 5, an empty one sends 4, and any other type sends 1.
	 */
	private Runnable searchTask = new Runnable() {
		private spider.szc.JNI.WifiCfg wg;
		@Override
		public void run() {
			if ("0".equals(wifitype)) {
				Log.d("ewd", "conn:"+conn);
				listwifi =  spider.szc.JNI.listWifiAp(conn);
				wg =spider.szc.JNI.getWifi(conn);
				// joinedEssid keeps the network the device is joined to, so the list can tick it; an
				// empty name leaves it unset.
				if(!wg.essid.equals("")){
					joinedEssid=wg.essid;
				}
				Log.d("ewd", "listwifi.length:"+listwifi.length+
						"wg.eddid:"+wg.essid+","+wg.encType);
				if(listwifi.length<=0){
					Log.d("ewd", "length<=0");
					//没有搜索到wifi列表
					Message msg=handler.obtainMessage();
					msg.what=4;
					handler.sendMessage(msg);
				}else{
					Message msg=handler.obtainMessage();				
					msg.what=3;
					handler.sendMessage(msg);
				}
			}else if("1".equals(wifitype)){
				listwifi1 = JNI.iwList(conn);
				
				Log.d("ewd", "本地搜索的wifi数量:"+listwifi1.length);
				if(listwifi1.length<=0){
					Log.d("ewd", "length<=0");
					//没有搜索到wifi列表
					Message msg=handler.obtainMessage();
					msg.what=4;
					handler.sendMessage(msg);
				}else{
					Message msg=handler.obtainMessage();				
					msg.what=5;
					handler.sendMessage(msg);
				}
			}else{
				Message msg=handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);
			}
		}
	};

		@Override
		public void onClick(View v) {
			// No view id is matched, so every click falls to default and does nothing.
			int i=v.getId();
			switch (i) {
			
			default:
				break;
			}
		}
		
		@Override
		protected void onResume() {
			// initView runs on every resume, so each return to this screen shows the dialog again
			// and starts a new connect thread.
			initView();
			// The listener is attached after initView because wifiListView is only looked up
			// there.
			wifiListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					 selectedPosition = position;

					if ("0".equals(wifitype)) {
						spider.szc.JNI.WifiAp  wp = listwifi[position];
						// encType 1 is treated as an open network: the config gets an empty
						// password and is applied on this thread. A result of 0 sends code 6,
						// anything else 7.
						if(wp.encType==1){
							//无密码
							spider.szc.JNI.WifiCfg w = new spider.szc.JNI.WifiCfg();
							w.encType = wp.encType;
							w.essid = wp.essid;
							w.password = "";
							int result = spider.szc.JNI.setWifi(conn, w);
							Log.d("ewd", "wifi 设置返回值:"+result);
							Message msg=handler.obtainMessage();
							if(result==0){
								msg.what=6;
							}else{
								msg.what=7;
							}
							handler.sendMessage(msg);
						}else{
							// Any other encType goes to P2PWifiSet1 with the essid, the encType
							// and connection as strings, the type and the record.
							Intent intent=new Intent(WifilistAct.this, P2PWifiSet1.class);
							intent.putExtra("ed", wp.essid);
							intent.putExtra("ep",""+wp.encType+"");
							intent.putExtra("type", wifitype);
							intent.putExtra("conn", conn+"");
							intent.putExtra("camrec",rec);
							Log.d("ewd", "conn值:"+conn);
							startActivity(intent);
							// P2PWifiSet1 now holds the connection and closes it.
							isFlg=false;
						}
					} else if ("1".equals(wifitype)) {
						
						JNI.WifiAP wp = listwifi1[position];
						// The same split for the local list, keyed on encrypted == 1, reusing
						// authmode1 and encryptype1 read when connecting.
						if(wp.encrypted==1){
							//无密码
							JNI.WnicCfg w = new JNI.WnicCfg();
							w.essid = wp.essid;
							w.key = "";
							w.authmode = authmode1;
							w.encryptype = encryptype1;
							int result = JNI.setWnicCfg(conn, w);
							Message msg=handler.obtainMessage();
							if(result==0){
								msg.what=6;
								
							}else{
								msg.what=7;
							}
							handler.sendMessage(msg);
						}else{
							Intent intent=new Intent(WifilistAct.this, P2PWifiSet1.class);
							intent.putExtra("type", wifitype);
							intent.putExtra("conn", conn+"");
							intent.putExtra("camrec",rec);
							Log.d("ewd", "conn值:"+conn);
							intent.putExtra("ed1", wp.essid);
							intent.putExtra("ad", authmode1);
							intent.putExtra("et", encryptype1);
							startActivity(intent);
						}
						
					}
					// Every tapped row finishes the screen. onDestroy then closes a type "0"
					// connection only if isFlg is still true, which is the open-network path.
					WifilistAct.this.finish();
				}
			});
			super.onResume();
			Log.d("ewd", "NewP2PwifiSetAct... onResume");
		}
		
		
		
		
		@Override
		protected void onStop() {
			super.onStop();
			Log.d("ewd", "NewP2PwifiSetAct... onStop");
		}
		@Override
		protected void onDestroy() {
			super.onDestroy();
			Log.d("ewd", "NewP2PwifiSetAct... onDestroy");
			// Only type "0" connections are closed here; a type "1" connection is left as it is.
			if (isFlg && "0".equals(wifitype)) {
				spider.szc.JNI.destroyConn(conn);
			}
		}


		/**
		 * P2P的WiFi适配器
		 *
		 */
		class WifiAdapter extends BaseAdapter{
		    private spider.szc.JNI.WifiAp[] listwifi;
			private LayoutInflater inflater;
			private String tickedEssid;
			/**
			 * A null array makes the adapter fetch a fresh list through the connection. wifiName
			 * becomes tickedEssid whether or not it is null.
			 */
			public WifiAdapter(Context context, spider.szc.JNI.WifiAp[] plistwifi,int connection,String wifiName){
				if(plistwifi != null)
				{
					this.listwifi = plistwifi;
					Log.d("ewd", "赋值");
				}
				else{
					this.listwifi =  spider.szc.JNI.listWifiAp(connection);
					Log.d("ewd", "newlistwifi");
				}
				if(wifiName!=null){
					tickedEssid=wifiName;
				}else tickedEssid=null;
				this.inflater = LayoutInflater.from(context);
			}
			@Override
			public int getCount() {
				return listwifi.length;
			}
			@Override
			public Object getItem(int position) {
				return listwifi[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = this.inflater.inflate(R.layout.wifilist_item, null);
					holder = new ViewHolder();
					holder.tvName = (TextView) convertView.findViewById(R.id.wifi_tv);
					holder.signalIcon = (ImageView)convertView.findViewById(R.id.wifiimag);
					holder.checkIcon = (ImageView)convertView.findViewById(R.id.wifisl);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				spider.szc.JNI.WifiAp  w = listwifi[position];
				if(w!=null){
					// An empty essid shows the noname string instead of a blank row.
					if(!w.essid.equals("")){
						holder.tvName.setText(w.essid);
					}else{
						holder.tvName.setText(R.string.noname);
					}
					int qd = w.quality;
					Log.d("ewd", "wifi encType:"+w.encType);
					// Quality 0 shows wifi0, up to 30 wifi01, 31 to 60 wifi02, above 60 wifi03.
					// For example, 45 gives wifi02.
					if(qd == 0)
						holder.signalIcon.setBackgroundResource(R.drawable.wifi0);
					else if(qd <= 30){
						holder.signalIcon.setBackgroundResource(R.drawable.wifi01);
					}
					else if (qd <= 60)
					{
						holder.signalIcon.setBackgroundResource(R.drawable.wifi02);
					}
					else
						holder.signalIcon.setBackgroundResource(R.drawable.wifi03);
					
					// String.equals(null) is false, so with no joined network nothing is ticked.
					// The transparent image clears a tick left on a recycled row.
					if(w.essid.equals(tickedEssid)){
						holder.checkIcon.setBackgroundResource(R.drawable.wifi_checkmark);
					}else{
						holder.checkIcon.setBackgroundResource(R.drawable.mm_trans);
					}
				}
				return convertView;
			}
		}
		/**
		 * 本地搜索WiFi列表适配器
		 *
		 */
		class LocalWifiAdapter extends BaseAdapter{
			private JNI.WifiAP[] localwifilist;
			private LayoutInflater inflater;

			/**
			 * A null array falls back to a fresh iwList call on the given connection.
			 */
			public LocalWifiAdapter(Context context, JNI.WifiAP[] localwifi,int conn){
				if(localwifi != null)
				{
					this.localwifilist = localwifi;
				}
				else{
					this.localwifilist = JNI.iwList(conn);
				}
				this.inflater = LayoutInflater.from(context);
			}
			@Override
			public int getCount() {
				return localwifilist.length;
			}
			@Override
			public Object getItem(int position) {
				return localwifilist[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					// No check icon is looked up here, so rows from this adapter never show a
					// tick.
					convertView = this.inflater.inflate(R.layout.wifilist_item, null);
					holder = new ViewHolder();
					holder.tvName = (TextView) convertView.findViewById(R.id.wifi_tv);
					holder.signalIcon = (ImageView)convertView.findViewById(R.id.wifiimag);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				JNI.WifiAP  w = localwifilist[position];
				if(w!=null){
					if(!w.essid.equals("")){
						holder.tvName.setText(w.essid);
					}else{
						holder.tvName.setText(R.string.noname);
					}
					int qd = w.quality;
					Log.d("ewd", "强度:"+qd);
					// Same bands as the other adapter: for example 0 gives wifi0, 30 gives wifi01,
					// 60 gives wifi02 and 61 gives wifi03.
					if(qd == 0)
						holder.signalIcon.setBackgroundResource(R.drawable.wifi0);
					else if(qd <= 30){
						holder.signalIcon.setBackgroundResource(R.drawable.wifi01);
					}
					else if (qd <= 60)
					{
						holder.signalIcon.setBackgroundResource(R.drawable.wifi02);
					}
					else
						holder.signalIcon.setBackgroundResource(R.drawable.wifi03);
				}
				return convertView;
			}
		}
		
		/**
		 * Shared by both adapters and stored as the row's tag, so each inflated row looks up its
		 * views only once. checkIcon stays null for rows built by LocalWifiAdapter.
		 */
		class ViewHolder {
		    private TextView tvName;
		    private ImageView signalIcon;
		    private ImageView checkIcon;
		}

}
