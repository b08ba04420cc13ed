/*
 * Lists cameras found on the local network and checks whether each one can be reached. The
 * Runnable run() enumerates devices through native calls on its own thread, turns them into
 * CameraRec records in newlist, copies the first page into currentList, and sends message 1 so the
 * handler builds MyAdapter on the UI thread. As MyAdapter binds rows, each record without a known
 * status queues a check object on mThreads. The mRunBehind thread takes these off in order, runs
 * the native connection calls, writes the outcome into the record, and posts message 5 or 8 with
 * the row's ViewHolder so the handler restyles that row. Tapping a row opens one of two live video
 * screens chosen by the record's ks value, and the row button opens settings once no checks are
 * pending.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.entity.ServerRec;
import com.jallevan.camview.util.AsyncImageLoader;
import com.jallevan.camview.util.BitmapService;
import com.jallevan.camview.util.NetmaskCheck;
import com.jallevan.camview.util.P2pGetDevice;
import com.jallevan.camview.util.ToolUtil;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingDeque;

@SuppressWarnings("static-access")
public class LocalListActivity extends Activity implements Runnable {
	static final String CAMERAS_FILE = "camera.my"; 
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private ListView addLv; 
	/**
	 * Devices gathered across getList calls; a device already present by equals is not added
	 * again.
	 */
	private ArrayList<spider.szc.JNI.Device> list = new ArrayList<spider.szc.JNI.Device>(); 
	private ArrayList<String> addList = new ArrayList<String>();  
	MyListView camlist;
	private ViewHolder viewHolder;
	private Button bt;
	private ArrayList<CameraRec> currentList;
	/**
	 * Static, so it outlives instances, and onCreate replaces it with an empty list before the
	 * worker fills it; it holds every converted record, while currentList holds the rows shown so
	 * far.
	 */
	public static ArrayList<CameraRec> newlist;
	/**
	 * Total number of records in newlist; loadMoreDate stops copying at this count, and
	 * onActivityResult raises it by one for each added camera.
	 */
	private int MaxDateNum;  
	private MyAdapter adapter ;
	/**
	 * Page size: run() shows this many records first, and each load-more click adds up to this
	 * many more.
	 */
	private int ITAG = ToolUtil.DEFAULT_CAMERA_NUMBER;
	private int lastVisibleIndex; 
	private Handler handler;
	private Handler handlermore;
	private Thread thread;
	private View moreView;
	private ProgressBar pg;
	private ProgressDialog mProgressDlg;
	private int tempValue ;
	private int clickedPosition ;
	private P2pGetDevice getDevice; 
	private int deviceHandle;
	private int connTypeResult = 120;
	private int pluginConnTypeResult = 120;
	private int connectResult = 120;
	private int connectResultSpare = 120;
	/**
	 * ViewHolder for each row position, filled in getView and read back in onActivityResult.
	 */
	private ArrayList<ViewHolder> vlist; 
	private ServerRec sr;
	/**
	 * Result of netmaskCheck for the row last bound; true sends that row's check down the
	 * host-and-port path first.
	 */
	private boolean flg;
	private NetmaskCheck netmaskCheck; 
	
	static {
		// Runs once when the class is loaded; an Exception from initso is swallowed, so the
		// activity still starts.
		try {
			ToolUtil.initso();
		} catch (Exception e) {
			
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The state must be set before mRunBehind starts, because its loop runs only while the
		// state is STATE_ONCREATE and the field starts as STATE_ONDESTROY.
		mRunningState = RunningState.STATE_ONCREATE;
		mRunBehind.start();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.relist);
		netmaskCheck = new NetmaskCheck();
		vlist = new ArrayList<ViewHolder>();
		currentList = new ArrayList<CameraRec>();
		newlist = new ArrayList<CameraRec>();
		camlist = (MyListView) findViewById(R.id.listv);
		moreView = getLayoutInflater().inflate(R.layout.loadmore, null);
		bt = (Button)moreView.findViewById(R.id.load_more);
		pg = (ProgressBar)moreView.findViewById(R.id.pg);
		getDevice = new P2pGetDevice();   
		// Created on the UI thread, so the delayed load-more runnable can touch views and the
		// adapter.
		handlermore = new Handler(); 
		addLv = (ListView) findViewById(R.id.addList);
		ArrayAdapter<String> addadapter = new ArrayAdapter<String>(this,
				R.layout.list_item3, R.id.addtv, getData());
		addLv.setAdapter(addadapter);
		// Runs on the main thread and receives results from both background threads: message 1
		// comes from run() once the first page is ready, and 5 to 8 carry a row's ViewHolder from
		// mRunBehind.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					   mProgressDlg.dismiss();
					   mProgressDlg = null;
					   if (currentList.size() > 0) {
							adapter = new MyAdapter(LocalListActivity.this, currentList,
									camlist);
							// The load-more footer appears only when there are more records than
							// one page holds, and it is added before setAdapter, which older
							// Android versions require.
							if (MaxDateNum > ITAG) {
								camlist.addFooterView(moreView);
							}
							camlist.setAdapter(adapter);
					   }
					   Toast.makeText(LocalListActivity.this, R.string.refreshok, 200).show(); 
					break;
				case 1: 
					if (currentList.size() > 0) {
						adapter = new MyAdapter(LocalListActivity.this, currentList,
								camlist);
						if (MaxDateNum > ITAG) {
							camlist.addFooterView(moreView);
						}
						camlist.setAdapter(adapter);
				 }
					break;
				// Cases 5 to 7 all show the connecting text with the normal settings icon;
				// mRunBehind sends 5 when a device answers and 8 when it does not.
				case 5:
					 viewHolder = (ViewHolder)msg.obj;
					 viewHolder.tvIs.setText(R.string.connenction); 
					 viewHolder.ib.setBackgroundResource(R.drawable.set);
					break; 
				case 6:
					 viewHolder = (ViewHolder)msg.obj;
					 viewHolder.tvIs.setText(R.string.connenction); 
					 viewHolder.ib.setBackgroundResource(R.drawable.set);
					break;
				case 7:
					 viewHolder = (ViewHolder)msg.obj;
					 viewHolder.tvIs.setText(R.string.connenction); 
					 viewHolder.ib.setBackgroundResource(R.drawable.set);
					break;
				case 8:
					 viewHolder = (ViewHolder)msg.obj;
					 viewHolder.tvIs.setText(R.string.noonline); 
					 viewHolder.ib.setBackgroundResource(R.drawable.set02);
					break;
				}
				super.handleMessage(msg);
			}
		};
		// run() does the device enumeration on this thread, off the UI thread.
		thread = new Thread(this);
		thread.start(); 
		camlist.setonRefreshListener(new MyListView.OnRefreshListener() {
			@Override
			public void onRefresh() {   
				// GetDataTask waits, and while checks are queued it resets row statuses so the
				// rows are checked again.
				new GetDataTask().execute();
			}
		}); 
		bt.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				pg.setVisibility(View.VISIBLE);
				bt.setVisibility(View.GONE);
				// The list grows after a fixed 2000 ms delay while the progress bar shows;
				// setNeedUpdate and notifyDataSetChanged then rebind the rows, including the ones
				// just copied into currentList.
				handlermore.postDelayed(new Runnable() { 
					public void run() {
						loadMoreDate();
						bt.setVisibility(View.VISIBLE);
						pg.setVisibility(View.GONE);
						adapter.setNeedUpdate(true);
                           adapter.notifyDataSetChanged();
					}
				}, 2000);
			}
		});
		addLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(LocalListActivity.this,AddDeviceActivity.class);
				intent.putExtra("ispt", "1");
				// Request code 100; onActivityResult acts on the result code only.
				startActivityForResult(intent, 100);  
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}
			
		});  
		camlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override 
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) { 
				  // Kept so that a thumbnail returned with result code 80 can be placed on the row
				  // that was tapped.
				  clickedPosition = position;
				  CameraRec c = (CameraRec) parent.getItemAtPosition(position);   
                  if (c != null) { 
    					// A fresh record carries only the fields the video screen needs, with the
    					// minimum stream selected, so the listed record itself is not passed on.
    					CameraRec cam = new CameraRec(); 
    					cam.name = c.name;
    					cam.host = c.host;
    					cam.port = c.port;
    					cam.username = c.username;
    					cam.password = c.password;
    					cam.istream = ToolUtil.VIDEO_MIN_STREAM; 
    					cam.sn = c.sn;  
    					cam.co = c.co;  
    					Intent intent = new Intent();  
    					intent.putExtra("camrec", cam);   
    					int p = mThreads.size();   
    					// mRunBehind sets ks to 2 after a successful check and 3 after a failed
    					// one; 1 opens the other player, and any other value shows a toast.
    					if (c.ks == 1) { 
    							intent.setClass(LocalListActivity.this, LiveVideoActivity.class);
    							startActivity(intent);
        						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        				} else if (c.ks == 2) {
        					intent.setClass(LocalListActivity.this, spider.szc.LiveVideoActivity.class);
        					startActivityForResult(intent, 100);
    						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        					} else {
        						Toast.makeText(LocalListActivity.this, R.string.nowatch, Toast.LENGTH_SHORT).show();
        					}
                  }        
			} 
		}); 
	}
		
	/**
	 * Adds each newly enumerated device that has a non-empty serial to list and returns that same
	 * list; a null array from the native call leaves it unchanged.
	 */
	public ArrayList<spider.szc.JNI.Device> getList() { 
		spider.szc.JNI.Device[] devs = spider.szc.JNI.enumDevices();
		if (devs != null) { 
			for (int i = 0; i < devs.length; i++) {
				if (!devs[i].sn.equals("") && !list.contains(devs[i])) {
					list.add(devs[i]);
				}
			}
		}  
		return list;
	} 
	
	/**
	 * Supplies the single add-device row for addLv; each call appends another copy to addList.
	 */
	private ArrayList<String> getData() { 
		 String s = getString(R.string.adddevice) ; 
		 addList.add(s); 
		 return addList;
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("ewd", "resultCode:" + resultCode); 
		// Result code 0, which is RESULT_CANCELED, changes nothing; 60 adds a camera, 80 replaces
		// a row thumbnail, and any other code reports a failed add.
		if (resultCode != 0) { 
			if  (60 == resultCode) {
				CameraRec cr = (CameraRec)data.getExtras().getSerializable("cam");
				// Once newlist already holds a full page or more and currentList is only its first
				// page, a newly added camera goes to newlist and appears through "load more".
				// Otherwise it is shown at once in currentList, and in newlist too when the two are
				// the same list object.
				if (newlist.size() >= ITAG && currentList != newlist) {
                    newlist.add(cr);
				} else {
					currentList.add(cr);
					adapter = new MyAdapter(LocalListActivity.this, currentList, camlist);
					camlist.setAdapter(adapter);
				}  
				// Counted in either branch, so loadMoreDate can reach a camera that went only into
				// newlist.
				MaxDateNum++; 
				Toast.makeText(this, R.string.addok, 1000).show();
			 } else if (80 == resultCode) {
				 String s = data.getExtras().getString("mosn");
				 Bitmap bm = data.getExtras().getParcelable("bm");
				 Log.d("ewd", "传回的图片sn:" + s);
				 Log.d("ewd", "mokey:" + clickedPosition);
				 // The click position is shifted down by one to index vlist. This relies on clickedPosition
				 // having been set by the last camera row click.
				 ViewHolder v = vlist.get(clickedPosition - 1);
				 Log.d("ewd", "bm:" + bm);
				 // A missing bitmap falls back to the default picture.
				 if (bm == null) {
					 v.iv.setImageResource(R.drawable.picture_default);
				 } else {
					 v.iv.setImageBitmap(bm);  
				 } 
			} else {  
				Toast.makeText(this, R.string.addfailc, 1000).show(); 
			}
		} 
		super.onActivityResult(requestCode, resultCode, data);
	} 

	@Override
	protected void onResume() {
		Log.i("ewd", "new onResume()");
		super.onResume();

	}

	@Override 
	protected void onStart() {
		Log.i("ewd", "new onStart()");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		Log.i("ewd", "new onRestart()");
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Changing the state ends the mRunBehind loop after its current pass; dropping the
		// reference does not stop the thread by itself.
		mRunningState = RunningState.STATE_ONDESTROY;
		mRunBehind = null;
		Log.i("ewd", "new onDestroy()"); 
	}

	@Override
	protected void onStop() { 
		super.onStop();
		Log.i("ewd", "new onStop()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Every key is consumed because true is returned; only back finishes the activity, with a
		// zoom transition.
		if (keyCode == KeyEvent.KEYCODE_BACK) {  
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return true;
	}

		/**
		 * Copies the next page from newlist into currentList, starting at the number of rows the
		 * adapter already has. For example, with a page size of 10 and 25 records: at 10 rows, 20
		 * < 25, so indices 10 to 19 are copied; at 20 rows, 30 is not below 25, so indices 20 to
		 * 24 are copied. It relies on the adapter's list being currentList and on newlist holding
		 * MaxDateNum records.
		 */
		private void loadMoreDate() {
			int count = adapter.getCount();
			  if (ITAG + count < MaxDateNum) {
					for (int i = count; i < (ITAG + count); i++) {
						currentList.add(newlist.get(i));
				}
				} else {
					for (int i = count; i < MaxDateNum; i++) {
						currentList.add(newlist.get(i));
				}
			} 	
		}
	    
		// Works through the queued connection checks one at a time and reports each result to the handler
		Thread mRunBehind = new Thread() { 
		@Override 
		public void run() { 
			// Polls until onDestroy changes the state, sleeping 100 ms whenever the queue is
			// empty.
			while (mRunningState == RunningState.STATE_ONCREATE) { 
				if (mThreads.size() > 0) { 
					// The entry is read with getFirst and removed only after its result is sent,
					// so mThreads.size() stays above zero while a check runs; the settings button
					// and GetDataTask rely on that count.
					Object obj = mThreads.getFirst();
					if (obj instanceof MyThread) { 
						MyThread t = (MyThread) obj; 
						Message msg2 = handler.obtainMessage();
						// A serial-number check counts as reachable when it returns P2P_ONLINE or
						// RELAY; any other result marks the record not online and sends message 8.
						connTypeResult = spider.szc.JNI.connType(t.sn, t.username, t.password, 0);
						if (connTypeResult != ToolUtil.P2P_ONLINE && connTypeResult != ToolUtil.RELAY) {
							t.camera.ks = 3;
							msg2.what = 8; 
							t.camera.isLoad = 4;
							t.camera.style = 4;
						} else  {
							msg2.what = 5;
							t.camera.ks = 2;
							t.camera.isLoad = 3;
							t.camera.co = 1;
							t.camera.style = 1;
						} 
						msg2.obj = t.holder;
						handler.sendMessage(msg2);
						mThreads.removeFirst();
					} else if (obj instanceof PLThread) { 
						PLThread th = (PLThread) obj; 
						Message msg1 = handler.obtainMessage();
						// A direct connection to the record's host and port is tried first; only
						// when it does not return LOCAL_ONLINE does the serial-number check run,
						// under the same P2P_ONLINE or RELAY rule.
						deviceHandle = JNI.createDevice(); 
						connectResult = JNI.connectDevice(deviceHandle, th.IP, th.port, th.username, th.password);
						if (connectResult == ToolUtil.LOCAL_ONLINE) { 
							msg1.what = 5;
							th.rec.ks = 2;
							th.rec.isLoad = 3;
							th.rec.co = 1;
							th.rec.style = 1;
						} else if (connectResult != ToolUtil.LOCAL_ONLINE) {
							pluginConnTypeResult = spider.szc.JNI.connType(th.sn, th.username, th.password, 0);
							if (pluginConnTypeResult != ToolUtil.P2P_ONLINE && pluginConnTypeResult != ToolUtil.RELAY) {
								th.rec.ks = 3;
								msg1.what = 8; 
								th.rec.isLoad = 4;
								th.rec.style = 4;
							} else {
								msg1.what = 5;
								th.rec.ks = 2;
								th.rec.isLoad = 3;
								th.rec.co = 1;
								th.rec.style = 1;
							}
						}
						msg1.obj = th.holder;
						handler.sendMessage(msg1);
						mThreads.removeFirst();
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
	
	enum RunningState { 
		STATE_ONCREATE, 
		STATE_ONDESTROY
	};
	/**
	 * mRunBehind keeps looping only while this is STATE_ONCREATE; onCreate sets it before starting
	 * the thread, and onDestroy changes it.
	 */
	private RunningState mRunningState = RunningState.STATE_ONDESTROY;
	/**
	 * Queue of pending checks, each a MyThread or a PLThread, filled by getView on the UI thread
	 * and drained by mRunBehind; a LinkedBlockingDeque can be shared by both threads.
	 */
	private LinkedBlockingDeque<Object> mThreads = new LinkedBlockingDeque<Object>();   
	
	/**
	 * Not a thread: it holds what a serial-number-only check needs, plus the row and the record to
	 * update.
	 */
	class MyThread { 
		private String sn;
		private String username;
		private String password;
		private ViewHolder holder;
		private CameraRec camera;
		
		public MyThread(String sn, String username, String password,
				ViewHolder holders, CameraRec camera) {
			this.sn = sn;
			this.username = username;
			this.password = password;
			this.holder = holders;
			this.camera = camera;
		}
		
	} 
	
	/**
	 * Inputs for a check that tries the host and port first and the serial number second.
	 */
	class PLThread {

		private String sn;
		private String username;
		private String password;
		private String IP;
		private int port;
		private ViewHolder holder;
		private CameraRec rec;
		
		public PLThread(String sn, String username, String password,
				String IP, int port, ViewHolder holder, CameraRec camera) {
			this.sn = sn;
			this.username = username;
			this.password = password;
			this.IP = IP;
			this.port = port; 
			this.holder = holder;
			this.rec= camera;
		} 
		
	}
	
	/**
	 * Drives pull-to-refresh. It waits two seconds off the UI thread, then, if checks are still
	 * queued, resets every record's isLoad to 0 so that getView queues them again after the
	 * rebind.
	 */
	private class GetDataTask extends
        AsyncTask<Void, Void, ArrayList<CameraRec>> {
      @Override
		protected ArrayList<CameraRec> doInBackground(Void... params) {
			try {
				Thread.sleep(2000);
				if (currentList.size() > 0) {
					if (mThreads.size() > 0) {
						for (int i = 0; i < currentList.size(); i++) {
							currentList.get(i).isLoad = 0;
						}
					}
				}
			} catch (InterruptedException e) {
			}
			return currentList;
		}
		@Override
		protected void onPostExecute(ArrayList<CameraRec> result) { 
			// onRefreshComplete runs on every refresh; the rebind happens only under the same
			// queued-checks condition used in doInBackground.
			camlist.onRefreshComplete();
			if (currentList.size() > 0) {
				if (mThreads.size() > 0) {
					adapter.setNeedUpdate(true);
					adapter.notifyDataSetChanged();
				}
			}	 
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Binds CameraRec records to rows. Its product list is the list passed in, held by reference,
	 * so records added to currentList show up after notifyDataSetChanged.
	 */
	class MyAdapter extends BaseAdapter {
		private ArrayList<CameraRec> products;
		private boolean needUpdate = true;
		private LayoutInflater inflater;
		private MyListView myListView;
		private BitmapService bitmapService;
		private AsyncImageLoader.Callback callback;
		private AsyncImageLoader loader;
		public MyAdapter(Context context, ArrayList<CameraRec> products,
				final MyListView listView) {
			setProducts(products);
			inflater = LayoutInflater.from(context);
			this.myListView = listView;
			bitmapService = new BitmapService();
			// The loader reports finished images by path, and the ImageView is looked up with that
			// path as its tag, so a recycled row that now carries another path is left alone.
			callback = new AsyncImageLoader.Callback() {
				public void imageLoaded(String path, Bitmap bitmap) { 
					ImageView iv = (ImageView) listView.findViewWithTag(path);
					if (iv != null && bitmap != null) { 
						iv.setImageBitmap(bitmap);
					}
				}

			};
		    loader = new AsyncImageLoader();
		}
		
		public void quit() { 
			loader.quit();
		}
		
		public boolean isNeedUpdate() {
			return needUpdate;
		}

		public void setNeedUpdate(boolean needUpdate) {
			this.needUpdate = needUpdate;
		}

		/**
		 * A null list becomes an empty one, so getCount and getItem have a list to read.
		 */
		public void setProducts(ArrayList<CameraRec> products) {
			if (products != null) {
				this.products = products;
			} else {
				this.products = new ArrayList<CameraRec>();
			}
		}

		public int getCount() {
			return products.size();
		}

		public Object getItem(int position) {
			return products.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("static-access")
	
		public View getView(int position, View convertView,
				ViewGroup parent) {
			final CameraRec cr = products.get(position);
			ViewHolder holder = null;
			// A new row view stores its ViewHolder as its tag; a recycled view reuses that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item5, null);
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
			if (cr != null) { 
				if (cr.equals("")) {
					return convertView;
				}
				// netmaskCheck decides, from the record, which kind of check a row with no status
				// will queue.
				flg = netmaskCheck.getFlg(cr, LocalListActivity.this);
				Log.d("ewd", "flg:" + flg); 
						holder.tvSn.setText(cr.sn); 
					    String path = Environment.getExternalStorageDirectory()+ "/EwdImage/" + cr.sn  + ".jpg";
					    holder.iv.setTag(path);
					    // A null return shows the default picture below; a bitmap produced later
					    // reaches the row through the callback.
					    Bitmap bm = loader.loadImage(path, callback);
				        if (!cr.name.equals("")) {
						   holder.tvName.setText(cr.name); 
				        } else {
  					       holder.tvName.setText(R.string.noname);	
  				        } 
				        if (bm == null) {
				        	holder.iv.setImageResource(R.drawable.picture_default);
				        } else {
				        	holder.iv.setImageBitmap(bm);
				        }
				        // isLoad 1 to 3 show the connecting text, 4 to 7 show a failure text with
				        // the second icon, and any other value, such as 0, queues a check. Because
				        // mRunBehind sets 3 or 4, a record is queued again only before its first
				        // check finishes or after GetDataTask resets it.
				        if (cr.isLoad == 1) {
  					       holder.tvIs.setText(R.string.connenction);
  					       holder.ib.setBackgroundResource(R.drawable.set);
  				        } else if (cr.isLoad == 2) {
 					      holder.tvIs.setText(R.string.connenction);
 					      holder.ib.setBackgroundResource(R.drawable.set);
  				        } else if (cr.isLoad == 3) { 
 					      holder.tvIs.setText(R.string.connenction);
 					      holder.ib.setBackgroundResource(R.drawable.set);
   				        } else if (cr.isLoad == 4) { 
 					      holder.tvIs.setText(R.string.noonline);
 					      holder.ib.setBackgroundResource(R.drawable.set02);
   				        } else if (cr.isLoad == 5) { 
 					      holder.tvIs.setText(R.string.offline);
 					      holder.ib.setBackgroundResource(R.drawable.set02);
   				        } else if (cr.isLoad == 6) {
 					      holder.tvIs.setText(R.string.passworderror);
 					      holder.ib.setBackgroundResource(R.drawable.set02);
   				        } else if (cr.isLoad == 7) {
 					      holder.tvIs.setText(R.string.timeout);
 					      holder.ib.setBackgroundResource(R.drawable.set02);
  				        } else {	
 					      holder.tvIs.setText(R.string.tryconnect);
 					      Log.d("ewd", "else");
 					    if (flg) {
 						       PLThread Bean = new PLThread(cr.sn,
 								cr.username, cr.password, cr.host, cr.port,
 								holder, cr);
 						       Log.d("ewd", "PLThread");
 						       mThreads.addLast(Bean);   
 						} else {
 					           MyThread myt = new MyThread(cr.sn, 
 						cr.username, cr.password, holder, cr);
 					           Log.d("ewd", "MyThread");
 					           mThreads.addLast(myt);
 				            } 
 				        }
			     holder.ib.setTag(Integer.valueOf(position));
	 		     // Settings open only when no check is queued or running and the record's ks is 1
	 		     // or 2. A wait toast shows while checks are pending, and nothing happens for any
	 		     // other ks value.
	 		     holder.ib.setOnClickListener(new View.OnClickListener() { 
					public void onClick(View v) {  
						Intent intent = new Intent(); 
						intent.putExtra("camrec", cr);   
						int p = mThreads.size();   
						if (p == 0) {
							if (cr.ks == 1 || cr.ks == 2) { 
							ToolUtil.TYPE = "1";
							intent.setClass(LocalListActivity.this, SetMainActivity.class);  
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							}
						} else {
			    			Toast.makeText(LocalListActivity.this, R.string.wait, Toast.LENGTH_SHORT).show();
						}
					}
	    		    });
	  }
				return convertView;
   } 
		
        /**
         * Replaces the shown list by reference, turning null into an empty list, and redraws.
         */
        public void flush(ArrayList<CameraRec> list) {
        	 if (list != null) { 
        		 products = list;
        	 } else {
        		 products = new ArrayList<CameraRec>();
        	 }
        	 notifyDataSetChanged();
         } 
        
        /**
         * Null is ignored; otherwise the record goes into the product list, which may be
         * currentList itself.
         */
        public void add(CameraRec c) {
        	if (c != null) {
        		products.add(c);
        		notifyDataSetChanged();
        	}
        }
	} 
		
	/**
	 * Converts each native Device into a CameraRec with the fixed default credentials shown, the
	 * minimum stream, key 2 and online "1", and appends it to the static newlist, which is
	 * returned; records already in newlist stay.
	 */
	public ArrayList<CameraRec> getLocallist(ArrayList<spider.szc.JNI.Device> listt) {
		for (int i = 0; i < listt.size(); i++) {
			CameraRec c = new CameraRec();
			spider.szc.JNI.Device d = listt.get(i); 
			c.name = d.name; 
			c. host = d.ip; 
			c. port = d.port; 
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
			c.istream = ToolUtil.VIDEO_MIN_STREAM;
			c.channeName = d.dChanneName;
 			c.channeNum = d.dChanneNum;
			c.udpPort = d.dUdpPort;  
			c.key = 2; 
			c.online = "1";
			Log.d("ewd", "转换后的" + " name:"
					+ c.name + " host:" + c.host + " port:" + c.port
					+ " sn:" + c.sn + " key:" + c.key
					+ " channelName:" + c.channeName + " channelNum:" + c.channeNum
					+ " udpPort:" + c.udpPort + " mac:" + c.mac + " netmask:" + c.netMask
					+ " mdns:" + c.mdns + " sdns:"+ c.sdns + " ddnsuser:" + c.ddnsuser + " ddnsp:" + c.ddnsp
					+ " ddn:" + c.ddn + " gw:" + c.gw + " version:" + c.version + " dhcpen:" + c.dhcpen);
			newlist.add(c);
		}
        return newlist;
	}

	@Override 
	public void run() { 
            // Runs on the worker thread started in onCreate, so the native enumeration stays off
            // the UI thread.
            list = getList(); 
			newlist = getLocallist(list);  
            MaxDateNum = newlist.size(); 
            // With more than one page, the first ITAG records are copied. Otherwise currentList
            // becomes newlist itself, so an addition to one appears in the other. For example,
            // with a page size of 10, 25 records put indices 0 to 9 into currentList, and 7
            // records make both names refer to one list.
            if (newlist.size() > ITAG) {  
            	for (int i = 0; i < ITAG; i++ ) {   
    			   currentList.add(newlist.get(i));   
               }             
            } else {    
            	currentList = newlist;
            }   
           // Message 1 makes the handler build the adapter on the UI thread, since views cannot be
           // touched from this thread.
           Message msg = handler.obtainMessage();   
           msg.what = 1; 
          handler.sendMessage(msg);  
    } 
	
	/**
	 * Views of one row, created in getView, stored as the row view's tag, recorded in vlist, and
	 * passed to mRunBehind so the handler can restyle that row.
	 */
	static class ViewHolder {
    	private TextView tvName;
        private TextView tvSn; 
        private ImageView iv;  
        private TextView tvIs; 
        private ImageButton ib;
	    }
	
}
