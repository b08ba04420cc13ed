/*
 * Shows a pageable list of cameras and keeps a live connection status for each one. run() fetches
 * a server device list on a worker thread and, when Wi-Fi is available, a local-network scan.
 * getAlllist merges the two, and the first page is handed to the main-thread handler, which builds
 * the adapter. Each row the adapter binds without a result yet queues a probe on mThreads. The
 * single mRunBehind thread drains that queue through native connect calls, writes the outcome into
 * the CameraRec and posts a message so the handler restyles the row's ViewHolder. The probe
 * outcome decides what row clicks, the settings button and the context-menu delete do.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.entity.ServerEntity;
import com.jallevan.camview.util.NetmaskCheck;
import com.jallevan.camview.util.ToolUtil;
import com.jallevan.camview.util.XmlRequstTool;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RemoteListActivity extends Activity implements Runnable {

	private NetmaskCheck netmaskCheck;
	private Handler handler;
	private Handler handlermore;
	/**
	 * Holds every merged device, while list holds only the rows shown. When the merged count is at
	 * most ITAG, run() makes list the very same object as newList, which is why several branches
	 * test list != newList.
	 */
	public static ArrayList<CameraRec> newList;

	/**
	 * Overwritten for each bound row by netmaskCheck.getFlg and read straight away to choose
	 * between a PLThread and a MyThread probe.
	 */
	private boolean flg;
	public String name = null;
	public String password = null;
	private MyCamAdapter adapter;
	private String resu;

	MyListView lv;
	private ListView addLv;

	private View view1;
	private EditText etPassword;
	private EditText etUserName;
	private ViewHolder viewHolder;
	private Button bt;
	private ProgressBar pg;

	private int p2pConnResult = 120;
	private int plConnResult = 120;
	private int localConnResult = 120;
	/**
	 * Handle from JNI.createDevice, replaced on every PLThread probe.
	 */
	private int deviceHandle;

	private NodeList nodeList = null;
	private NodeList nodes;
	private NodeList serList = null;

	private ArrayList<CameraRec> list;
	private ArrayList<CameraRec> localListc;
	private ArrayList<String> addList = new ArrayList<String>();
	/**
	 * Filled from the "isModify" extra of result code 70; only "1" applies the returned name and
	 * password to the adapter.
	 */
	private String isModify = "0";
	private boolean wifiAvailable;
	/**
	 * Parallel to localListc: the serial at index i belongs to localListc.get(i), so getAlllist
	 * can match server entries to scanned devices by serial.
	 */
	private ArrayList<String> locSn = new ArrayList<String>();

	/**
	 * Row holders indexed by adapter position. Callers holding a list-view position subtract one
	 * before indexing, as onActivityResult and updateView do.
	 */
	private ArrayList<ViewHolder> vlist;
	private int lastVisibleIndex;
	private ArrayList<String> snsn;
	private ArrayList<ServerEntity> serverList;

	private View moreView;
	private AlertDialog.Builder builder;
	/**
	 * Total device count. It decides whether the load-more footer is added, bounds loadMoreDate,
	 * and is incremented on a successful add and decremented on a successful delete.
	 */
	private int MaxDateNum;
	/**
	 * Page size: the first page and each load-more step take at most this many devices.
	 */
	private int ITAG = ToolUtil.DEFAULT_CAMERA_NUMBER;

	/**
	 * Starts at 3; onCreate sets 0 when getNetCheck is true and 1 otherwise, and the value is
	 * passed to every connType call.
	 */
	private int netType = 3;
	/**
	 * Adapter position of the row whose settings button was pressed last; result code 70 edits
	 * that row.
	 */
	private int modify_p;

	/**
	 * mRunBehind keeps looping only while the state is STATE_ONCREATE; onDestroy switches it to
	 * STATE_ONDESTROY so the loop ends after its current step.
	 */
	enum RunningState {
		STATE_ONCREATE, STATE_ONDESTROY
	}

	private RunningState mRunningState = RunningState.STATE_ONDESTROY;

	static {
		// Runs once when the class loads, before any instance of the activity exists.
		ToolUtil.initso();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be set before mRunBehind starts, or the thread would see STATE_ONDESTROY and leave
		// its loop at once.
		mRunningState = RunningState.STATE_ONCREATE;
		// Started before handler is assigned. The thread only posts messages after taking a probe
		// from mThreads, and probes are queued only by getView once the handler already exists.
		mRunBehind.start();
		setContentView(R.layout.relist1);
		setView();
		// Decides both whether run() scans the local network and which netType the probes use.
		wifiAvailable = getNetCheck();
		if (wifiAvailable) {
			netType = 0;
		} else {
			netType = 1;
		}
		Log.d("ewd", "网络链接类型:" + wifiAvailable);
		lv = (MyListView) this.findViewById(R.id.listv);
		netmaskCheck = new NetmaskCheck();
		vlist = new ArrayList<RemoteListActivity.ViewHolder>();
		snsn = new ArrayList<String>();
		builder = new AlertDialog.Builder(this);
		newList = new ArrayList<CameraRec>();
		localList = new ArrayList<spider.szc.JNI.Device>();
		list = new ArrayList<CameraRec>();
		localListc = new ArrayList<CameraRec>();
		httpRequstTool = new XmlRequstTool();
		// The footer is inflated once here and attached only in message 1 when there are more
		// devices than one page.
		moreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		bt = (Button) moreView.findViewById(R.id.load_more);
		pg = (ProgressBar) moreView.findViewById(R.id.pg);
		handlermore = new Handler();
		// Single-row list whose only entry opens AddDeviceActivity.
		ArrayAdapter<String> addadapter = new ArrayAdapter<String>(this,
				R.layout.list_item3, R.id.addtv, getData());
		addLv.setAdapter(addadapter);
		registerForContextMenu(lv);
		// Created on the main thread, so every message runs there and may touch views. Background
		// threads (run, the probe loop, delete, the dialog thread) communicate only through these
		// messages.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Posted by run() once list is filled. The footer is added before setAdapter,
				// which older ListView versions require. An empty list leaves the view without an
				// adapter.
				case 1:
					Log.i("ewd", "list:" + list);
					if (list.size() > 0) {

						adapter = new MyCamAdapter(RemoteListActivity.this,
								list, lv);
						if (MaxDateNum > ITAG) {
							lv.addFooterView(moreView);
						}
						lv.setAdapter(adapter);
					}
					break;
				// Messages 5, 6 and 7 come from successful probes (local, P2P, relay) and 8 to 12
				// from failed ones; msg.obj is the ViewHolder that was queued with the probe.
				case 5:
					viewHolder = (ViewHolder) msg.obj;
					viewHolder.tvIs.setText(R.string.connenction);
					viewHolder.ib.setBackgroundResource(R.drawable.set);

					break;
				case 6:
					viewHolder = (ViewHolder) msg.obj;
					viewHolder.tvIs.setText(R.string.connenction);
					viewHolder.ib.setBackgroundResource(R.drawable.set);

					break;
				case 7:
					viewHolder = (ViewHolder) msg.obj;
					viewHolder.tvIs.setText(R.string.connenction);
					viewHolder.ib.setBackgroundResource(R.drawable.set);

					break;
				case 8:
					viewHolder = (ViewHolder) msg.obj;
					viewHolder.tvIs.setText(R.string.noonline);
					viewHolder.ib.setBackgroundResource(R.drawable.set02);

					break;
				case 9:
					viewHolder = (ViewHolder) msg.obj;
					viewHolder.tvIs.setText(R.string.noonline);
					viewHolder.ib.setBackgroundResource(R.drawable.set02);

					break;
				case 10:
					viewHolder = (ViewHolder) msg.obj;
					viewHolder.tvIs.setText(R.string.offline);
					viewHolder.ib.setBackgroundResource(R.drawable.set02);

					break;
				case 11:
					viewHolder = (ViewHolder) msg.obj;
					viewHolder.tvIs.setText(R.string.passworderror);
					viewHolder.ib.setBackgroundResource(R.drawable.set02);

					break;
				case 12:
					viewHolder = (ViewHolder) msg.obj;
					viewHolder.tvIs.setText(R.string.timeout);
					viewHolder.ib.setBackgroundResource(R.drawable.set02);

					break;
				case 13:
					// 重新查询数据并显示在列表
					/* 这个位置的计数从1开始算起! */
					adapter.updateView(msg.arg1, (CameraRec) msg.obj);
					Toast.makeText(RemoteListActivity.this, R.string.modifyok,
							Toast.LENGTH_SHORT).show();

					break;
				case 15:
					adapter.notifyDataSetChanged();
					break;
				case 3:
					// msg.obj is the boxed adapter position sent by delete(). Because getItem
					// returns Object, remove(Object) is chosen and the record itself is removed,
					// not an index. Example: ITAG 10 and 25 devices, deleting row 3 leaves 9 shown
					// and 24 in newList, so the next loadMoreDate copies newList indices 9 to 18,
					// which are the old 10 to 19.
					int s = (Integer) msg.obj;
					// 分页时newList另有这一设备，也要删去，"加载更多"才不会重复加入设备
					if (list != newList) {
						newList.remove(adapter.getItem(s));
					}
					MaxDateNum--;
					adapter.removeCam(s);
					Toast.makeText(RemoteListActivity.this,
							R.string.deletesucceed, Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(RemoteListActivity.this, R.string.deletefail,
							Toast.LENGTH_SHORT).show();
					break;
				case 23:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		// Runs run() off the main thread, because it does network and scan work.
		new Thread(this).start();

		addLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Opens AddDeviceActivity with server id "2" and request code 100; result codes 20
				// to 60 come back to onActivityResult.
				Intent intent = new Intent(RemoteListActivity.this,
						AddDeviceActivity.class);
				String q = "2";
				ServerEntity see = new ServerEntity();
				see.setServerId(q);

				intent.putExtra("serEntity", see);
				intent.putExtra("sUss", ToolUtil.LOGIN_NAME);
				intent.putExtra("server", XmlRequstTool.URI);
				intent.putExtra("ispt", "0");
				startActivityForResult(intent, 100);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
		});

		lv.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh runs GetDataTask, which may reset row states so the rows get
				// probed again.
				new GetDataTask().execute();
			}
		});

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The swap between button and spinner shows progress. After 2000 ms the runnable,
				// posted on the main thread, appends the next page and refreshes the adapter.
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				handlermore.postDelayed(new Runnable() {

					@Override
					public void run() {
						loadMoreDate();
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				}, 2000);
			}
		});

		lv.setOnCreateContextMenuListener(this);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Kept for result code 80, which finds this row's holder as
				// vlist.get(clickedPosition - 1).
				clickedPosition = arg2;
				Log.d("ewd", "mokey:" + clickedPosition);
				CameraRec c = null;
				CameraRec cam;
				// Looks up by list-view position, so a row with no device record gives null and
				// falls to the wait toast below.
				c = (CameraRec) arg0.getItemAtPosition(arg2);

				if (c != null) {
					// The intent gets a fresh CameraRec carrying only the fields copied here.
					cam = new CameraRec();
					cam.name = c.name;
					cam.host = c.getHost();
					cam.port = c.getPort();
					cam.username = c.username;
					cam.password = c.password;
					cam.istream = c.istream;
					cam.sn = c.sn;
					cam.key = c.key;
					cam.co = c.co;
					cam.style = c.style;
					cam.isLoad = c.isLoad;
					Intent intent = new Intent();
					intent.putExtra("camrec", cam);
					Log.d("ewd", "host:" + c.host + " port:" + c.port
							+ " istream:" + c.istream + " ,username "
							+ c.username + " ,sn:"
							+ c.sn + ",co:" + c.co);
					Log.d("ewd", "style:" + c.style + " isLoad:" + cam.isLoad);
					// isLoad stays 0 until mRunBehind finishes this row's probe. Afterwards ks
					// holds 2 for online or relay results, 4 for a password error and 3 for the
					// other failures, which picks the branch below.
					if (cam.isLoad == 0) {
						/* 线程未处理完时,不能跳转 */
						Toast.makeText(RemoteListActivity.this, R.string.wait,
								Toast.LENGTH_SHORT).show();
					} else {
						if (c.ks == 1) {
							intent.setClass(RemoteListActivity.this,
									LiveVideoActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						} else if (c.ks == 2) {
							intent.setClass(RemoteListActivity.this,
									spider.szc.LiveVideoActivity.class);
							startActivityForResult(intent, 100);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						} else if (c.ks == 4) {
							setDialog(c, ToolUtil.LOGIN_NAME,
									XmlRequstTool.URI, clickedPosition);
						} else {
							Toast.makeText(RemoteListActivity.this,
									"no connetion...", Toast.LENGTH_SHORT).show();
						}
					}

				} else {
					/* 线程未查询到,不能跳转 */
					Toast.makeText(RemoteListActivity.this, R.string.wait, Toast.LENGTH_SHORT)
							.show();
				}

			}
		});

	}

	private int clickedPosition;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 20 returns the added device under "cam". Example: ITAG 10 with 25 devices means
		// list is separate and newList holds at least 10, so the record only joins newList and
		// appears through load-more. With 5 devices list is newList, so it is appended once and a
		// new adapter is built.
		if (20 == resultCode) {
			CameraRec cr = (CameraRec) data.getExtras()
					.getSerializable("cam");

			if (newList.size() >= ITAG && list != newList) {
				newList.add(cr);
			} else {
				list.add(cr);
				adapter = new MyCamAdapter(RemoteListActivity.this, list, lv);
				lv.setAdapter(adapter);
			}
			MaxDateNum++;

			Toast.makeText(RemoteListActivity.this, R.string.addok, Toast.LENGTH_SHORT).show();
		} else if (30 == resultCode) {
			Toast.makeText(RemoteListActivity.this, R.string.addfail, Toast.LENGTH_SHORT).show();
		} else if (40 == resultCode) {
			Toast.makeText(RemoteListActivity.this, R.string.addfaila, Toast.LENGTH_SHORT)
					.show();
		} else if (50 == resultCode) {
			Toast.makeText(RemoteListActivity.this, R.string.addfailc, Toast.LENGTH_SHORT)
					.show();
		} else if (60 == resultCode) {
			Toast.makeText(RemoteListActivity.this, R.string.addfailc, Toast.LENGTH_SHORT)
					.show();
		} else if (70 == resultCode) {
			// Code 70 returns from SetMainActivity; the edit lands on modify_p, the row whose
			// settings button opened it.
			isModify = data.getExtras().getString("isModify");

			if (isModify.equals("0")) {
			} else if (isModify.equals("1")) {
				String resultName = data.getExtras().getString("camname");
				String resultPass = data.getExtras().getString("campass");
				adapter.modifyCam(modify_p, resultName, resultPass);
			}
		} else if (80 == resultCode) {
			// Code 80 returns a bitmap for the row clicked last; a null bitmap restores the
			// default picture.
			String s = data.getExtras().getString("mosn");
			Bitmap bm = data.getExtras().getParcelable("bm");
			Log.d("ewd", "传回的图片sn:" + s);
			Log.d("ewd", "mokey:" + clickedPosition);
			ViewHolder v = vlist.get(clickedPosition - 1);
			Log.d("ewd", "bm:" + bm);
			if (bm == null) {
				v.iv.setImageResource(R.drawable.picture_default);
			} else {
				v.iv.setImageBitmap(bm);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Devices from the local-network scan; filled in run() only when wifiAvailable.
	 */
	private ArrayList<spider.szc.JNI.Device> localList;
	private XmlRequstTool httpRequstTool;

	/**
	 * 加载"添加"选项条数据
	 */
	private ArrayList<String> getData() {
		String s = getString(R.string.adddevice);
		// Each call appends another entry, so this runs once, from onCreate.
		addList.add(s);
		return addList;
	}

	private void setView() {
		addLv = (ListView) this.findViewById(R.id.addList);
	}

	@Override
	public void run() {
		// Runs on the worker thread. nodeList comes from the server and localList from the scan;
		// both are read by getAlllist. Example: ITAG 10 and 25 merged devices copies indices 0 to
		// 9 into list, sets MaxDateNum 25 and adds the footer; 7 devices makes list the same
		// object as newList.
		nodeList = httpRequstTool.reback();
		if (wifiAvailable) {
			localList = httpRequstTool.getLocalList(localList);
		}
		newList = getAlllist();
		MaxDateNum = newList.size();
		if (newList.size() > ITAG) {
			for (int i = 0; i < ITAG; i++) {
				list.add(newList.get(i));
			}
		} else {
			list = newList;
		}

		Message msg = handler.obtainMessage();
		msg.what = 1;
		handler.sendMessage(msg);
	}

	/**
	 * Works in two passes. Scanned devices become records with key 2 and fixed credentials, kept
	 * in localListc with their serials in locSn. Each server element then becomes a record with
	 * key 1, or key 3 when its SN matches a scanned device, taking that device's host, port and
	 * network fields. Only server records are appended to newList.
	 */
	public ArrayList<CameraRec> getAlllist() {
		if (wifiAvailable == true) {
			for (int i = 0; i < localList.size(); i++) {
				CameraRec c = new CameraRec();

				spider.szc.JNI.Device d = localList.get(i);
				c.name = d.name;
				c.host = d.getIp();
				c.port = d.getPort();
				c.username = "admin";
				c.password = "admin";
				c.sn = d.getSn();
				c.mac = d.mac;
				c.netMask = d.netmask;
				c.mdns = d.mdns;
				c.sdns = d.sdns;
				c.ddnsuser = d.ddnsuser;
				c.ddnsp = d.ddnsp;
				c.ddn = d.ddn;
				c.gw = d.gw;
				c.version = d.version;
				c.dhcpen = d.dhcpen;

				c.istream = d.dhcpen;

				c.channeName = d.dChanneName;
				c.channeNum = d.dChanneNum;
				c.udpPort = d.dUdpPort;

				c.key = 2;
				c.online = "1";
				locSn.add(c.sn);
				localListc.add(c);
			}
		}
		if (nodeList != null) {
			if (nodeList.getLength() > 0) {
				for (int i = 0; i < nodeList.getLength(); i++) {
					Node node = nodeList.item(i);
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element e = (Element) node;
						CameraRec cr = new CameraRec();
						cr.username = e.getAttribute("ViewUser");
						cr.password = e.getAttribute("ViewUserPwd");
						cr.name = e.getAttribute("RemoteName");
						cr.host = e.getAttribute("DomainInfo");

						// getAttribute returns an empty string for a missing attribute, and
						// parseInt throws on that.
						cr.port = Integer.parseInt(e.getAttribute("TCPPort"));
						cr.istream = 1;
						cr.online = e.getAttribute("Online");
						cr.channeNum = e.getAttribute("ChannelNum");
						cr.channeName = e.getAttribute("ChannelName");
						cr.domainName = e.getAttribute("Domainname");
						cr.udpPort = e.getAttribute("UdpPort");
						cr.sn = e.getAttribute("SN");
						cr.remoteID = e.getAttribute("RemoteID");

						cr.key = 1;
						cr.isLoad = 0;
						// indexOf gives the first match, so a serial scanned twice always uses its
						// first local record.
						if (locSn.contains(cr.sn)) {
							int lo = locSn.indexOf(cr.sn);
							cr.host = localListc.get(lo).host;
							cr.port = localListc.get(lo).port;// 从服务器获得设备端口变为局域网扫描获得的TCP端口
							cr.key = 3;

							cr.istream = localListc.get(lo).istream;
							cr.mac = localListc.get(lo).mac;
							cr.netMask = localListc.get(lo).netMask;
							cr.mdns = localListc.get(lo).mdns;
							cr.sdns = localListc.get(lo).sdns;
							cr.ddnsuser = localListc.get(lo).ddnsuser;
							cr.ddnsp = localListc.get(lo).ddnsp;
							cr.ddn = localListc.get(lo).ddn;
							cr.gw = localListc.get(lo).gw;
							cr.dhcpen = localListc.get(lo).dhcpen;
							cr.isLoad = 0;
						}
						newList.add(cr);

					}
				}

			}
		}

		return newList;
	}

	/**
	 * 加载下一批设备(每次最多ITAG个)到显示列表
	 */
	private void loadMoreDate() {
		// count is how many rows are shown, and the copy continues from that index in newList.
		// Example: ITAG 10 and MaxDateNum 25 with count 10 gives 20 < 25, so indices 10 to 19 are
		// copied; next time count 20 gives 30 ≥ 25, so 20 to 24 are copied.
		int count = adapter.getCount();
		if (ITAG + count < MaxDateNum) {
			for (int i = count; i < ITAG + count; i++) {
				list.add(newList.get(i));
			}
		} else {
			for (int i = count; i < MaxDateNum; i++) {
				list.add(newList.get(i));
			}
		}
	}

	/**
	 * Sleeps 2 s in the background, then clears isLoad on every shown record so the next getView
	 * pass queues fresh probes; onPostExecute ends the refresh animation.
	 */
	private class GetDataTask extends AsyncTask<Void, Void, ArrayList<CameraRec>> {

		@Override
		protected ArrayList<CameraRec> doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
				if (list.size() > 0) {
					// Resets only while no probe is pending; resetting a row whose probe is still
					// queued would queue it a second time.
					if (mThreads.size() == 0) {
						for (int i = 0; i < list.size(); i++) {
							list.get(i).isLoad = 0;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list;
		}

		@Override
		protected void onPostExecute(ArrayList<CameraRec> result) {
			lv.onRefreshComplete();
			if (list.size() > 0) {
				// The same empty-queue test as doInBackground, so rows are rebound only when their
				// states were reset.
				if (mThreads.size() == 0) {
					adapter.notifyDataSetChanged();
				}
			}
			super.onPostExecute(result);
		}
	}

	private boolean getNetCheck() {
		// Returns true only when Wi-Fi reports available and false in every other case.
		ConnectivityManager con = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
		boolean wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.isAvailable();
		if (wifi) {
			return true;

		}
		boolean internet = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isAvailable();
		if (internet) {
			return false;
		}

		return false;
	}

	/**
	 * Carries the record and its adapter position to delete() on a background thread.
	 */
	class DeleteThead implements Runnable {
		private CameraRec c;
		private int posi;

		public DeleteThead(CameraRec cr, int b) {
			c = cr;
			posi = b;
		}

		@Override
		public void run() {

			delete(c, posi);
		}
	}

	/**
	 * Posts a gb2312 XML delete request with the login name and the record's remoteID to the
	 * server's controlservlet, with a 20 s read timeout. A first Result element of "0" posts
	 * message 3 with the position, any other value posts 4. A non-200 reply, a missing Result or
	 * any exception ends in the catch and posts nothing.
	 */
	private void delete(CameraRec c, int posi) {
		String req = "<?xml   version='1.0' encoding=\"gb2312\"?>";
		req += "<SPPacket><MsgType>PostDelRemoteReq</MsgType>";
		req += "<Version>1.0</Version>";
		req += "<UserID>";
		req += ToolUtil.LOGIN_NAME;
		req += "</UserID>";
		req += "<RemoteID>";
		req += c.remoteID;
		req += "</RemoteID>";
		req += "</SPPacket>";
		try {
			byte[] xmlbyte = req.toString().getBytes("gb2312");
			String s1 = String.format("http://%s/controlservlet",
					XmlRequstTool.URI);
			URL url = new URL(s1);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "applcation/xml");
			conn.setReadTimeout(20 * 1000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			java.io.OutputStream os = new DataOutputStream(
					conn.getOutputStream());
			os.write(xmlbyte);
			os.flush();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new RuntimeException("请求url失败");
			}
			InputStream is = conn.getInputStream();
			Log.i("ewd", "is:" + is);
			// HttpURLConnection follows redirects, and getURL then gives the final address; a
			// reply that ended on another host is not parsed.
			if (url.getHost().equals(conn.getURL().getHost())) {
				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(is);
				nodes = doc.getDocumentElement().getElementsByTagName("Result");
				if (nodes != null && nodes.getLength() > 0) {
					Element a1 = (Element) nodes.item(0);
					Log.i("ewd", "a1:" + a1.getFirstChild().getNodeValue());
					// An empty Result element makes getFirstChild null, and the exception that
					// follows is caught below.
					if (a1.getFirstChild().getNodeValue().equals("0")) {
						Message msg = handler.obtainMessage();
						msg.what = 3;
						msg.obj = posi;
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage();
						msg.what = 4;
						handler.sendMessage(msg);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		Log.i("ewd", "remote1 onStart()");
		super.onStart();
	}

	@Override
	protected void onResume() {
		Log.i("ewd", "remote1 onResume()");
		super.onResume();
	}

	@Override
	protected void onRestart() {
		Log.d("ewd", "remote1 onRestart()");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the mRunBehind loop after its current step. A native call already running still
		// finishes and posts its message.
		mRunningState = RunningState.STATE_ONDESTROY;
		mRunBehind = null;
		Log.d("ewd", "remote1 onDestroy()");
	}

	@Override
	protected void onStop() {
		Log.i("ewd", "remote1 onStop()");
		super.onStop();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// Shown on long-press of lv, which onCreate registered for context menus.
		getMenuInflater().inflate(R.menu.menu_file, menu);

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		// Subtracts one from the list-view position to get the adapter index, the same offset as
		// the vlist lookups.
		int k = info.position - 1;
		CameraRec cr = (CameraRec) adapter.getItem(k);
		switch (item.getItemId()) {

		case R.id.delete:
			// Records with a null or empty remoteID are skipped silently, so no delete request
			// goes out and no toast appears.
			if (cr.remoteID != null && !cr.remoteID.equals("")) {
				new Thread(new DeleteThead(cr, k)).start();
			}
			break;

		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Returns true for every key, so no key reaches the default handling; Back finishes with a
		// zoom animation.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return true;
	}

	/**
	 * Views of one row. The holder also travels with each probe so the handler can restyle the
	 * right row.
	 */
	class ViewHolder {

		private TextView tvName;
		private TextView tvSn;
		private TextView tvIs;
		private ImageView iv;
		private ImageButton ib;
	}

	/**
	 * Backs the device list with pro. Because setProducts swaps null for an empty list, getCount
	 * and getItem never meet a null list.
	 */
	class MyCamAdapter extends BaseAdapter {

		private ArrayList<CameraRec> pro;
		private boolean needUpdate = true;

		public void setProducts(ArrayList<CameraRec> pro) {
			if (pro != null) {
				this.pro = pro;

			} else {
				this.pro = new ArrayList<CameraRec>();
			}
		}

		private LayoutInflater inflater1;
		private MyListView myListView;

		public MyCamAdapter(Context context, ArrayList<CameraRec> pro,
				MyListView listView) {
			setProducts(pro);
			inflater1 = LayoutInflater.from(context);
			this.myListView = listView;
		}

		public void quit() {
		}

		public boolean isNeedUpdate() {
			return needUpdate;
		}

		public void setNeedUpdate(boolean needUpdate) {
			this.needUpdate = needUpdate;
		}

		@Override
		public int getCount() {

			return pro.size();
		}

		@Override
		public Object getItem(int position) {

			return pro.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the holder stored in the view's tag when a row view is recycled.
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater1.inflate(R.layout.list_item5, null);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				holder.tvSn = (TextView) convertView.findViewById(R.id.tvSn);
				holder.tvIs = (TextView) convertView.findViewById(R.id.tvIs);
				holder.iv = (ImageView) convertView.findViewById(R.id.icon);
				holder.ib = (ImageButton) convertView.findViewById(R.id.skip);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// vlist holds the views last bound at each position, for the lookups by row position.
			while (vlist.size() <= position) {
				vlist.add(null);
			}
			vlist.set(position, holder);
			final CameraRec cr = pro.get(position);
			final int pt = position;
			// isLoad picks the status: 1, 2 or 3 show connected with the set background; 4
			// noonline, 5 offline, 6 password error and 7 timeout use set02. Any other value, such
			// as 0, shows tryconnect and queues a probe. Records with key 1 always get a MyThread
			// probe; the rest use flg to choose a PLThread.
			if (cr != null) {
				/*
				 * 根据position
				 * 获取数据源的camera，用getView的返回值视图将其显示出来，可以是TextView，也可以是复杂的界面。
				 */
				snsn.add(cr.sn);
				flg = netmaskCheck.getFlg(cr, RemoteListActivity.this);
				String path = Environment
						.getExternalStorageDirectory()
						+ "/EwdImage/"
						+ cr.sn
						+ ".jpg";
				// decodeFile returns null when the cached picture is missing or unreadable, which
				// leaves the default image.
				Bitmap bm = BitmapFactory.decodeFile(path);
				if (bm == null) {
					holder.iv.setImageResource(R.drawable.picture_default);
				} else {
					holder.iv.setImageBitmap(bm);
				}
				/* 设备名称显示 */
				if (!(cr.name.equals(""))) {
					holder.tvName.setText(cr.name.toString());
				} else {
					holder.tvName.setText(R.string.noname);
				}
				/* 设备序列号显示 */
				holder.tvSn.setText(cr.sn);

				/* 是否在线,设备状态 */
				if (cr.key == 1) {
					if (cr.isLoad == 1 || cr.isLoad == 2 || cr.isLoad == 3) {
						holder.tvIs.setText(R.string.connenction);
						holder.ib
								.setBackgroundResource(R.drawable.set);

					} else if (cr.isLoad == 4) {
						holder.tvIs.setText(R.string.noonline);
						holder.ib
								.setBackgroundResource(R.drawable.set02);
					} else if (cr.isLoad == 5) {
						holder.tvIs.setText(R.string.offline);
						holder.ib
								.setBackgroundResource(R.drawable.set02);
					} else if (cr.isLoad == 6) {
						holder.tvIs.setText(R.string.passworderror);
						holder.ib
								.setBackgroundResource(R.drawable.set02);
					} else if (cr.isLoad == 7) {
						holder.tvIs.setText(R.string.timeout);
						holder.ib
								.setBackgroundResource(R.drawable.set02);
					} else {
						holder.tvIs.setText(R.string.tryconnect);
						MyThread myt = new MyThread(cr.sn, cr.username,
								cr.password, holder, cr);
						mThreads.addLast(myt);
					}
				} else {
					if (cr.isLoad == 1 || cr.isLoad == 2 || cr.isLoad == 3) {
						holder.tvIs.setText(R.string.connenction);
						holder.ib
								.setBackgroundResource(R.drawable.set);
					} else if (cr.isLoad == 4) {
						holder.tvIs.setText(R.string.noonline);
						holder.ib
								.setBackgroundResource(R.drawable.set02);
					} else if (cr.isLoad == 5) {
						holder.tvIs.setText(R.string.offline);
						holder.ib
								.setBackgroundResource(R.drawable.set02);
					} else if (cr.isLoad == 6) {
						holder.tvIs.setText(R.string.passworderror);
						holder.ib
								.setBackgroundResource(R.drawable.set02);
					} else if (cr.isLoad == 7) {
						holder.tvIs.setText(R.string.timeout);
						holder.ib
								.setBackgroundResource(R.drawable.set02);
					} else {
						holder.tvIs.setText(R.string.tryconnect);
						if (flg) {
							PLThread Bean = new PLThread(cr.sn, cr.username,
									cr.password, cr.host, cr.port, holder, cr);
							mThreads.addLast(Bean);
						} else {
							MyThread myt = new MyThread(cr.sn, cr.username,
									cr.password, holder, cr);
							mThreads.addLast(myt);
						}
					}
				}
				/* 设置按钮的点击事件 */

				holder.ib.setTag(position);
				// The listener is set again on every bind, so it captures the current record and
				// position. It acts only while no probe is queued, and only for ks 1 or 2. style
				// sets ToolUtil.TYPE: 3 gives "1", 1 or 2 gives "0" and anything else "2".
				holder.ib.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("camrec", cr);
						int p = mThreads.size();
						if (p == 0) {
							if (cr.ks == 1 || cr.ks == 2) {
								if (cr.style == 3) {
									ToolUtil.TYPE = "1";
									ToolUtil.USERID = ToolUtil.LOGIN_NAME;
									ToolUtil.SERVER = XmlRequstTool.URI;
								} else if (cr.style == 1 || cr.style == 2) {
									ToolUtil.TYPE = "0";
									ToolUtil.USERID = ToolUtil.LOGIN_NAME;
									ToolUtil.SERVER = XmlRequstTool.URI;
								} else {
									ToolUtil.TYPE = "2";
									ToolUtil.USERID = ToolUtil.LOGIN_NAME;
									ToolUtil.SERVER = XmlRequstTool.URI;
								}
								modify_p = pt;
								name = cr.name;
								password = cr.password;
								intent.setClass(RemoteListActivity.this,
										SetMainActivity.class);
								startActivityForResult(intent, 100);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							}
						} else {
							Toast.makeText(RemoteListActivity.this, R.string.wait, 500).show();
						}
					}
				});
			}
			return convertView;
		}

		/**
		 * Takes a list-view position, so the holder is at itemIndex - 1. It marks the row as
		 * connecting and queues a new probe for the edited record, chosen by flg as in getView.
		 */
		private void updateView(int itemIndex, CameraRec c) {
			ViewHolder holder = vlist.get(itemIndex - 1);
			holder.tvIs.setText(R.string.tryconnect);
			flg = netmaskCheck.getFlg(c, RemoteListActivity.this);

			if (flg) {
				PLThread Bean = new PLThread(c.sn, c.username, c.password,
						c.host, c.port, holder, c);
				mThreads.addLast(Bean);
			} else {
				MyThread myt = new MyThread(c.sn, c.username, c.password,
						holder, c);
				mThreads.addLast(myt);
			}

		}

		/**
		 * Positions outside the list are ignored; a removal triggers a rebind of the visible rows.
		 */
		public void removeCam(int position) {
			if (pro != null && pro.size() > position) {
				pro.remove(position);
				notifyDataSetChanged();
			} else {
				return;
			}
		}

		/**
		 * Replaces the whole backing list, with null becoming an empty list.
		 */
		public void flush(ArrayList<CameraRec> cr) {
			if (cr != null) {
				pro = cr;
			} else {
				pro = new ArrayList<CameraRec>();
			}
			notifyDataSetChanged();
		}

		/**
		 * Edits the record in place, so list and newList, which share record objects, both see the
		 * change; out-of-range positions are ignored.
		 */
		public void modifyCam(int position, String newName, String newPass) {
			if (pro != null && pro.size() > position) {
				pro.get(position).name = newName;
				pro.get(position).password = newPass;
				notifyDataSetChanged();
			} else {
				return;
			}
		}

	}

	/**
	 * The only consumer of mThreads. It reads the head with getFirst, runs the blocking native
	 * connect, posts the result and only then calls removeFirst. The queue therefore stays
	 * non-empty while a probe runs, which is why the refresh task and the settings button treat a
	 * non-empty deque as busy. When empty it polls every 100 ms.
	 */
	Thread mRunBehind = new Thread() {
		@Override
		public void run() {
			while (RemoteListActivity.this.mRunningState == RunningState.STATE_ONCREATE) {
				if (mThreads.size() > 0) {
					Object obj = mThreads.getFirst();
					if (obj instanceof MyThread) {
						Log.d("ewd", "run myThread start");
						MyThread t = (MyThread) obj;

						Message msg2 = handler.obtainMessage();

						/* 平台网络连接 */
						Log.i("ewd", "网络类型:" + netType);
						// A single platform probe. The result maps as follows: P2P_ONLINE gives ks
						// 2, co 2, isLoad 1, message 6; RELAY gives ks 2, co 3, isLoad 2, message
						// 7; P2P_OFFLINE gives ks 3, isLoad 5, message 10; P2P_PASSERROR gives ks
						// 4, isLoad 6, message 11. Both timeout values give isLoad 7, message 12,
						// and any other value gives isLoad 4, message 8.
						p2pConnResult = spider.szc.JNI.connType(t.sn, t.username, t.password,
								netType);

						Log.i("ewd", "平台设备  P2P run方法里的a....." + p2pConnResult
								+ ",SN:" + t.cameraRec.sn + ",设备名:"
								+ t.cameraRec.username);
						if (p2pConnResult == ToolUtil.P2P_ONLINE) {
							t.cameraRec.ks = 2;
							msg2.what = 6;
							t.cameraRec.co = 2;
							t.cameraRec.isLoad = 1;
							t.cameraRec.style = 1;
						} else if (p2pConnResult == ToolUtil.RELAY) {
							msg2.what = 7;
							t.cameraRec.ks = 2;
							t.cameraRec.co = 3;
							t.cameraRec.isLoad = 2;
							t.cameraRec.style = 2;
						} else if (p2pConnResult == ToolUtil.P2P_OFFLINE) {
							msg2.what = 10;
							t.cameraRec.ks = 3;
							t.cameraRec.isLoad = 5;
							t.cameraRec.style = 4;
						} else if (p2pConnResult == ToolUtil.P2P_PASSERROR) {
							msg2.what = 11;
							t.cameraRec.ks = 4;
							t.cameraRec.isLoad = 6;
							t.cameraRec.style = 4;
						} else if (p2pConnResult == ToolUtil.P2P_TIMEOUT) {
							msg2.what = 12;
							t.cameraRec.ks = 3;
							t.cameraRec.isLoad = 7;
							t.cameraRec.style = 4;
						} else if (p2pConnResult == ToolUtil.P2P_TIMEOUT1) {
							msg2.what = 12;
							t.cameraRec.ks = 3;
							t.cameraRec.isLoad = 7;
							t.cameraRec.style = 4;
						} else {
							t.cameraRec.ks = 3;
							msg2.what = 8;
							t.cameraRec.isLoad = 4;
							t.cameraRec.style = 4;
						}

						msg2.obj = t.holder;
						handler.sendMessage(msg2);
						/* 平台网络连接结束 */
						mThreads.removeFirst();
						Log.d("ewd", "run myThread end");
					} else if (obj instanceof PLThread) {
						Log.d("ewd", "run PLThread start");
						PLThread th = (PLThread) obj;

						Message msg1 = handler.obtainMessage();
						/* 本地连接不需要网络,然后平台连接 */
						deviceHandle = JNI.createDevice();
						localConnResult = JNI.connectDevice(deviceHandle, th.IP,
								th.port, th.username, th.password);

						Log.i("ewd", "平台+本地  c1:" + localConnResult + ",SN "
								+ th.rec.sn + ",设备名:" + th.rec.username);
						if (localConnResult == ToolUtil.LOCAL_ONLINE) {
							th.rec.ks = 2;
							msg1.what = 5;
							th.rec.co = 1;
							th.rec.isLoad = 3;
							th.rec.style = 1;
						} else if (localConnResult != ToolUtil.LOCAL_ONLINE) {

							/* 如果不能直接连，则执行下条命令 */
							Log.i("ewd", "网络类型:" + netType);
							plConnResult = spider.szc.JNI.connType(th.sn, th.username,
									th.password, netType);
							Log.i("ewd", "p+l中 a1:" + plConnResult);
							if (plConnResult == ToolUtil.P2P_ONLINE) {
								th.rec.ks = 2;
								msg1.what = 6;

								th.rec.co = 2;
								th.rec.isLoad = 1;
								th.rec.style = 1;

							} else if (plConnResult == ToolUtil.RELAY) {
								th.rec.ks = 2;
								msg1.what = 7;
								th.rec.isLoad = 2;

								th.rec.co = 3;
								th.rec.style = 2;
							} else if (plConnResult == ToolUtil.P2P_OFFLINE) {
								th.rec.isLoad = 5;
								th.rec.style = 4;
								th.rec.ks = 3;
								msg1.what = 10;
							} else if (plConnResult == ToolUtil.P2P_PASSERROR) {
								th.rec.isLoad = 6;
								th.rec.style = 4;
								th.rec.ks = 4;
								msg1.what = 11;
							} else if (plConnResult == ToolUtil.P2P_TIMEOUT) {
								th.rec.isLoad = 7;
								th.rec.style = 4;
								th.rec.ks = 3;
								msg1.what = 12;
							} else if (plConnResult == ToolUtil.P2P_TIMEOUT1) {
								th.rec.isLoad = 7;
								th.rec.style = 4;
								th.rec.ks = 3;
								msg1.what = 12;
							} else {
								th.rec.ks = 3;
								msg1.what = 8;
								th.rec.isLoad = 4;
								th.rec.style = 4;
							}
						}
						msg1.obj = th.holder;
						handler.sendMessage(msg1);
						mThreads.removeFirst();
						Log.d("ewd", "run PLThread end");
					}
				} else {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	};

	/**
	 * On confirm, the trimmed password and the untrimmed user name go into the record at once,
	 * before the server answers. A background thread then sends them with getReback1 and reads
	 * result1. Only "0" posts message 13 with index; any other answer posts nothing, yet the
	 * record keeps the typed values.
	 */
	private void setDialog(final CameraRec c, final String userId, final String server,
			final int index) {
		view1 = LayoutInflater.from(this).inflate(R.layout.modifydialog, null);
		etPassword = (EditText) view1.findViewById(R.id.etmodify);
		etUserName = (EditText) view1.findViewById(R.id.etmodifyuserid);
		// builder is shared by all dialogs; setView replaces the previous content view each time.
		builder.setView(view1)
				.setPositiveButton(R.string.modify,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String nPass = etPassword.getText().toString()
										.trim();
								String nName = etUserName.getText().toString();
								c.password = nPass;
								c.username = nName;
								new Thread() {
									@Override
									public void run() {
										httpRequstTool.getReback1(c, server,
												ToolUtil.LOGIN_NAME);
										resu = httpRequstTool.result1;
										// 判断修改是否成功
										if ("0".equals(resu)) {
											Message msg1 = handler.obtainMessage();
											msg1.what = 13;
											msg1.arg1 = index;
											msg1.obj = c;
											handler.sendMessage(msg1);
										}
									}
								}.start();
							}
						}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * Pending probes as MyThread or PLThread entries, added by the main thread in getView and
	 * updateView and removed by mRunBehind. LinkedBlockingDeque allows these calls from both
	 * threads at once.
	 */
	private LinkedBlockingDeque<Object> mThreads = new LinkedBlockingDeque<Object>();

	/**
	 * Inputs for a platform-only probe, plus the holder and record that receive its result.
	 */
	class MyThread {
		private String sn;
		private String username;
		private String password;
		private ViewHolder holder;
		private CameraRec cameraRec;

		public MyThread(String sn, String username, String password,
				ViewHolder holders, CameraRec cs) {
			this.sn = sn;
			this.username = username;
			this.password = password;
			this.holder = holders;
			this.cameraRec = cs;
		}
	}

	class MyRun implements Runnable {

		@Override
		public void run() {
			// Posts message 2 after reconn, which falls to the handler's default branch.
			httpRequstTool.reconn(ToolUtil.LOGIN_NAME, XmlRequstTool.URI,
					serList);
			Message msg = handler.obtainMessage();
			msg.what = 2;
			handler.sendMessage(msg);
		}
	}

	/**
	 * Inputs for a probe that tries the direct host and port first, then the platform, plus the
	 * holder and record that receive its result.
	 */
	class PLThread {
		private String sn;
		private String username;
		private String password;

		private String IP;
		private int port;
		private ViewHolder holder;
		private CameraRec rec;

		public PLThread(String sn, String username, String password, String ip,
				int port, ViewHolder holder, CameraRec ca) {
			this.sn = sn;
			this.username = username;
			this.password = password;
			this.IP = ip;
			this.port = port;
			this.holder = holder;
			this.rec = ca;
		}
	}

}
