/*
 * Runs the live-video screen for one camera whose CameraRec arrives in the intent under "camrec".
 * onCreate loads the stored preset names and builds the views, then run() opens the JNI connection
 * on a worker thread and reports its error code to mHandler, which dismisses the wait dialog.
 * Swipes, pinches and preset picks become JNI.ptzControl commands, and swipes and pinches get a
 * stop command 800 ms later through the shared Timer. Popups adjust flip, colour, resolution and
 * power frequency. Worker threads post result codes to handler, which shows toasts on the main
 * thread. onStop ends any recording and closes the session, and onRestart reconnects.
 */
package com.jallevan.camview;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevan.camview.adapter.GroupAdapter;
import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ReleaseResourceUtil;
import com.jallevan.camview.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveVideoActivity extends VideoActivity implements Runnable,
		OnClickListener {
	/**
	 * Device handle from JNI.createDevice, passed to every JNI call; onStop treats 0 as no open
	 * session and resets it to 0, and the resolution buttons replace it with a new handle.
	 */
	private int conn;// 连接句柄
	private RelativeLayout mllTop, mllTime;// 顶部布局
	private LinearLayout mllBottom, mllCenter;// 底部线布局
	/**
	 * Non-empty slot names read by loadMess in slot order A, B, C; loadMessage1 copies them into
	 * groups and delete1 removes a deleted name.
	 */
	private ArrayList<String> loadString;// 保存的预置点
	public static final int GESTURE_UP = 0;// 滑动
	public static final int GESTURE_DOWN = 1;
	public static final int GESTURE_LEFT = 2;
	public static final int GESTURE_RIGHT = 3;
	private CameraRec camRec;
	private ProgressDialog mProgressDlg;
	private Handler handler, mHandler;
	private Button fb, fb1, hz, hz1;// 按钮
	private Button duiliang, fenhe, pinlv, sound, allturn;

	/**
	 * Colour set last read from the camera at connect or last sent by a slider; both sliders send
	 * nothing while it is null.
	 */
	private JNI.VideoColor lastColor;
	private JNI.VideoEncParam getParam;

	/**
	 * Preset names shown in the popup list and backing GroupAdapter; saveMessage1 appends to it
	 * and delete removes from it.
	 */
	private ArrayList<String> groups = new ArrayList<String>();
	private PopupWindow popupWindow;

	/**
	 * True from a successful startRecord until Recode stops it; onStop checks it to end a
	 * recording before the session closes.
	 */
	private boolean mbRecording;// 录像

	/**
	 * Minimum fling length in pixels, set in onCreate to an eighth of the screen width, e.g. 1080
	 * px wide gives 135.
	 */
	float SLAP = 0;// 滑动的最小距离

	/**
	 * Brightness read at connect; together with contrast it seeds the brightness and contrast
	 * sliders each time that popup is built.
	 */
	private int  light;
	private PopupWindow mPopupWin;
	private View popWinContentView, view, view1;
	private GestureDetector mGestureDetector;
	private int contrast;// 对比度
	// 滑屏两指操作
	private int x1; // 第一个触点X坐标
	private int y1;
	private int x2; // 第二个触点X坐标
	private int y2;
	/**
	 * Pinch distances in pixels: the old one is measured at the first two-finger event after
	 * isFirst is set, the new one on each later event, and both are zeroed on lift.
	 */
	private float oldLineDistance;// 原始两点距离
	private float newLineDistance;// 移动的两点距离
	private boolean isOpen = true;
	/**
	 * Flip toggles, read and written on the worker threads started by the flip buttons; true means
	 * the next press turns that flip on.
	 */
	private boolean flipVOff = true;
	private boolean flipHOff = true;
	/**
	 * Set in onStop and cleared in onRestart; run() starts no session while it is true.
	 */
	private boolean isStop;// 已离开画面

	private EditText etadd, etdell;
	private Button btadd, btdel, btBack;

	private GroupAdapter groupAdapter;
	private ListView lv_group;
	private ReleaseResourceUtil util;// 保存文件

	/**
	 * Preset number of the name being deleted, taken before delete clears its slot.
	 */
	int delNo;
	/**
	 * The preferences file is named by the serial and the three slot keys add A, B or C, e.g.
	 * serial X1 gives file X1 with keys X1A, X1B and X1C.
	 */
	private String SNSTRING, SNSTRING1, SNSTRING2, SNSTRING3;
	private String sn;

	private int power, fenbian, bianhua;// 供电频率、分辨率、信息码流

	private AlertDialog.Builder builder, builder1, builder2, builder3;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/**
	 * One Timer runs every delayed stop task; onDestroy cancels it, after which Timer.schedule
	 * throws IllegalStateException.
	 */
	Timer timer;// 停止方向
	long t;

	private Button photo, recode, preset;// 拍照、录像
	private TextView tvMinute, tvDian, tvSecond;

	ViewPager pager;
	MyPagerAdapter adapter;
	LayoutInflater mInflater;
	// 页卡内容
	private List<View> mListViews;
	private List<View> views;
	private ImageView[] dots;// 引导点
	int currentIndex;
	int currIndex;
	int offset;
	int bmpW;
	/**
	 * Only the length, 3, is used, as the bound in setCurView and setCurDot.
	 */
	private static final int pics[] = { R.layout.view, R.layout.view1,
			R.layout.view2 };

	private SeekBar sb2 = null;
	private SeekBar sb3 = null;
	private boolean FBTAG = false;
	private boolean HZTAG = false;

	private View v;// 调节、分辨率...

	// 错误码
	private static String ctperr_local[];
	/**
	 * Static, so the arrays are loaded once by getErrorText and shared by all instances of this
	 * screen.
	 */
	private static String ctperr_server[];

	private Handler timeHandler = new Handler();
	/**
	 * Seconds within the current minute and whole minutes of the running recording, zeroed when
	 * Recode stops it.
	 */
	private int recLen = 0, recLenm = 0;

	/**
	 * Ticks once a second while recording; after 60 ticks recLen reaches 60, so recLenm goes up by
	 * one and recLen restarts at 0.
	 */
	Runnable timeRun = new Runnable() {// 计时器

		@Override
		public void run() {
			recLen++;
			tvSecond.setText(recLen + "");
			if (recLen % 60 == 0) {
				recLenm++;
				recLen = 0;
				tvMinute.setText(recLenm + "");
			}
			// Reposting itself keeps the clock going until Recode removes the callback.
			timeHandler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.newlivevideo5);
		MyApplication.getInstance().addActivity(this);// 将activity添加到管理集合
		// onCreate reads camRec.sn a few lines below, so the intent must carry a CameraRec under
		// "camrec".
		camRec = (CameraRec) this.getIntent().getSerializableExtra("camrec");
		/***** 获取屏幕尺寸 *****/
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		// The detector passes swipes and single taps to Mygesture; the touch listener on the video
		// surface feeds it every event.
		mGestureDetector = new GestureDetector(this, new Mygesture(this, dm));
		SLAP = dm.widthPixels / 8;
		loadString = new ArrayList<String>();

		// The serial and the slot keys must be set before loadMess and loadMessage1, which both
		// read them.
		sn = camRec.sn;
		SNSTRING = sn;
		SNSTRING1 = sn + "A";
		SNSTRING2 = sn + "B";
		SNSTRING3 = sn + "C";
		// loadMess must run first because loadMessage1 only copies what it put in loadString.
		loadMess();// 加载保存的预置点
		loadMessage1();// 加载预置点

		// 初始化
		initViews();

		// The dialog can be cancelled; otherwise mHandler dismisses it when run() reports its
		// result.
		mProgressDlg = ProgressDialog.show(this, null,
				getResources().getString(R.string.plswait), true, true);
		// The JNI connect runs on its own thread, and its result reaches the main thread only
		// through mHandler, which initViews has just created.
		new Thread(this).start();

	}

	/*****底部按钮页切换*******/
	private void initViews() {
		// The pager holds two pages, the view and view3 layouts, stored in mListViews in that
		// order.
		pager = (ViewPager) findViewById(R.id.awesomepager21);

		mInflater = getLayoutInflater();

		// This local view1 is pager page 0; the field of the same name is reused later for dialog
		// content.
		View view1 = LayoutInflater.from(this).inflate(R.layout.view, null);

		View view3 = LayoutInflater.from(this).inflate(R.layout.view3, null);
		mListViews = new ArrayList<View>();
		getLayoutInflater();
		mListViews.add(view1);
		mListViews.add(view3);

		adapter = new MyPagerAdapter();
		pager.setCurrentItem(0);

		v = mListViews.get(0);

		pager.setAdapter(adapter);

		// Buttons on a page are looked up in the activity each time that page is selected. The
		// page 1 buttons get their listeners only here, so they respond only after page 1 has been
		// selected once.
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				v = mListViews.get(position);// 页码对应的view

				switch (position) {
				case 0:
					allturn = (Button) findViewById(R.id.allturn);
					allturn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							initPopupWindowFlip(0);
							showPopupWindow(allturn);
						}
					});

					/* 截图按钮 */
					photo = (Button) findViewById(R.id.btPhoto);
					photo.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// The 100 ms wait runs on a worker thread; message 0 then makes
							// handler call Photo on the main thread.
							new Thread(new Runnable() {
								public void run() {
									try {
										Thread.sleep(100);
									} catch (Exception e) {
									}
									Message msg = handler.obtainMessage();
									msg.what = 0;
									handler.sendMessage(msg);
								}
							}).start();

						}
					});

					/* 录像按钮 */
					recode = (Button) findViewById(R.id.record);
					recode.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Recode();
						}
					});

					/* 设置预置点按钮 */
					preset = (Button) findViewById(R.id.preset);
					preset.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								showWindow(v);// 弹出预置点
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});

					break;
				case 1:
					duiliang = (Button) findViewById(R.id.duiliang);
					fenhe = (Button) findViewById(R.id.fenhe);
					sound = (Button) findViewById(R.id.sound);
					pinlv = (Button) findViewById(R.id.pinlv);
					duiliang.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							initPopupWindowFlip(1);
							showPopupWindow(duiliang);
						}
					});

					fenhe.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							initPopupWindowFlip(2);
							showPopupWindow(fenhe);
						}
					});

					pinlv.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							initPopupWindowFlip(3);
							showPopupWindow(pinlv);
						}
					});

					sound.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							initPopupWindowFlip(4);
							showPopupWindow(sound);
						}
					});

					break;

				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		timer = new Timer();
		util = new ReleaseResourceUtil();

		// 返回
		btBack = (Button) findViewById(R.id.btback);

		mllTime = (RelativeLayout) findViewById(R.id.lltime);
		tvMinute = (TextView) findViewById(R.id.minute);
		tvSecond = (TextView) findViewById(R.id.second);
		tvDian = (TextView) findViewById(R.id.tvf);

		// The recording clock stays hidden until Recode starts a recording.
		tvMinute.setVisibility(View.GONE);
		tvSecond.setVisibility(View.GONE);
		tvDian.setVisibility(View.GONE);

		// 截图
		photo = (Button) view1.findViewById(R.id.btPhoto);
		// 录像
		recode = (Button) view1.findViewById(R.id.record);
		// 预置点
		preset = (Button) view1.findViewById(R.id.preset);
		// 翻转
		allturn = (Button) view1.findViewById(R.id.allturn);

		mllTop = (RelativeLayout) findViewById(R.id.llTop);
		mllBottom = (LinearLayout) findViewById(R.id.llBottom);
		mllCenter = (LinearLayout) findViewById(R.id.llCenter);

		// Only builder is used below, for both the add and the delete preset dialogs.
		builder = new AlertDialog.Builder(this);
		builder1 = new AlertDialog.Builder(this);
		builder2 = new AlertDialog.Builder(this);
		builder3 = new AlertDialog.Builder(this);
		// 处理消息
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Photo();
					break;
				case 1:
					Toast.makeText(LiveVideoActivity.this, R.string.ldsetok,
							1000).show();

					break;
				case 2:
					Toast.makeText(LiveVideoActivity.this, R.string.ldsetfail,
							1000).show();
					break;
				case 3:
					Toast.makeText(LiveVideoActivity.this, R.string.dbsetok,
							1000).show();
					break;
				case 4:
					Toast.makeText(LiveVideoActivity.this, R.string.dbsetfail,
							1000).show();
					break;
				case 5:
					Toast.makeText(LiveVideoActivity.this, R.string.fbmodifyokb,
							1000).show();
					break;
				case 6:
					Toast.makeText(LiveVideoActivity.this,
							R.string.fbmodifyfail, 1000).show();
					break;
				case 7:
					Toast.makeText(LiveVideoActivity.this, R.string.fbmodifyoka,
							1000).show();
					break;
				case 8:
					Toast.makeText(LiveVideoActivity.this, R.string.hzmodifyokb,
							1000).show();
					break;

				case 9:
					Toast.makeText(LiveVideoActivity.this,
							R.string.hzmodifyfail, 1000).show();
					break;
				case 10:
					Toast.makeText(LiveVideoActivity.this, R.string.hzmodifyoka,
							1000).show();
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}

		};

		allturn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				initPopupWindowFlip(0);
				showPopupWindow(allturn);
			}
		});
		// 返回实现
		btBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			}
		});

		/* 截图按钮 */
		photo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(100);
						} catch (Exception e) {
						}
						Message msg = handler.obtainMessage();
						msg.what = 0;
						handler.sendMessage(msg);
					}
				}).start();

			}
		});

		/* 录像按钮 */
		recode.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Recode();
			}
		});

		/* 设置预置点按钮 */
		preset.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					showWindow(v);// 弹出预置点
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// msvContent and mSurfaceHolder come from VideoActivity; mSurfaceHolder is set a few lines
		// below, and until then touches are ignored.
		msvContent = (SurfaceView) this.findViewById(R.id.liveviewq);
		msvContent.setLongClickable(true);
		// Every touch goes to the gesture detector, whose result is returned, after the pinch
		// tracking below has seen it.
		msvContent.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				if (mSurfaceHolder != null) {
					// Lifting the finger ends a pinch. Spreading the fingers sends one zoom
					// command and pinching them sends the other, each followed by a stop 800 ms
					// later. Equal distances send nothing; both are cleared after the lift.
					if (MotionEvent.ACTION_UP == event.getAction()) {// 点抬起
						// Re-arming isFirst makes the next two-finger event record a fresh start
						// distance.
						isFirst = true;
						// 手指抬起后让变焦停止
						if (newLineDistance > oldLineDistance) {// 放大
							new Thread(new Runnable() {
								@Override
								public void run() {
									// The JNI call runs on a short worker thread, and the stop
									// command follows from the Timer 800 ms later; e.g. fingers
									// spread from 200 px to 300 px send 125.
									JNI.ptzControl(conn, 125, 0, 0);

								}
							}).start();
							timer.schedule(new PTZStopTask(), 800);
						} else if (newLineDistance == oldLineDistance) {

						} else if (newLineDistance < oldLineDistance) {// 缩小
							new Thread(new Runnable() {

								@Override
								public void run() {
									JNI.ptzControl(conn, 127, 0, 0);

								}
							}).start();
							timer.schedule(new PTZStopTask(), 800);
						}
						// Zeroing both distances keeps a later lift with no pinch from sending a
						// zoom command.
						oldLineDistance = newLineDistance = 0;

					}

					// 设置点事件
					else if (event.getPointerCount() > 0) {
						Log.d("ewd", "触点数目:" + event.getPointerCount());
						// Only two-pointer events measure distance, between pointers 0 and 1, e.g.
						// (0,0) and (30,40) give 50; other pointer counts are only logged.
						if (event.getPointerCount() == 2) {
							x1 = (int) event.getX(0); // 第1个点X坐标
							y1 = (int) event.getY(0); // 第1个点Y坐标
							x2 = (int) event.getX(1);
							y2 = (int) event.getY(1);
							if (isFirst) {
								// 两点按下时的距离
								oldLineDistance = (float) Math.sqrt(Math.pow(
										event.getX(1) - event.getX(0), 2) + Math
										.pow(event.getY(1) - event.getY(0), 2));
								isFirst = false;
							} else {
								// 两点变化后的距离
								newLineDistance = (float) Math.sqrt(Math.pow(
										event.getX(1) - event.getX(0), 2) + Math
										.pow(event.getY(1) - event.getY(0), 2));
							}
						}
					}
					ret = mGestureDetector.onTouchEvent(event);
				}
				return ret;
			}
		});

		// surfaceChanged records the new size and calls refreshPosition from VideoActivity; the
		// other two callbacks only log.
		mSurfaceHolder = msvContent.getHolder();
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				Log.d("info", "surfaceDestroyed");

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				Log.d("info", "surfaceCreated");

			}

			@Override
			public void surfaceChanged(final SurfaceHolder holder,
					int format, int width, int height) {

				mSurfaceHeight = height;
				mSurfaceWidth = width;

				refreshPosition();

				Log.d("info", "surfaceChanged");
			}
		});

		// Receives run()'s error code as msg.what: 0 only dismisses the wait dialog, and any other
		// code opens an error dialog whose Close button finishes the screen.
		mHandler = new Handler() {

			public void handleMessage(Message msg) {
				mProgressDlg.dismiss();
				if (msg.what != 0) {
					showErrorMessage(msg.what);
				}
			}
		};
	}

	// 根据圆点变色
	@Override
	public void onClick(View v) {
		// The clicked view's tag must be an Integer page index, or the cast throws.
		int position = (Integer) v.getTag();
		setCurView(position);
		setCurDot(position);
	}

	// 设置当前的引导页
	private void setCurView(int position) {
		// Indexes outside 0 to 2 are ignored.
		if (position < 0 || position >= pics.length) {
			return;
		}

		pager.setCurrentItem(position);
	}

	private void setCurDot(int positon) {
		// Returns early on an out-of-range index or when the dot is already current; otherwise the
		// old dot is enabled again and the index moves.
		if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
			return;
		}

		dots[currentIndex].setEnabled(true);
		currentIndex = positon;
	}

	/**
	 * Worker body started from onCreate and onRestart: it creates a device, connects with the
	 * camera's host, port and credentials, and always sends one result code to mHandler.
	 */
	public void run() {
		Log.i("ewd", "localcam livideo1 run....");
		int err = 0;

		conn = JNI.createDevice();
		Log.i("ewd", "local.conn:" + conn);
		err = JNI.connectDevice(conn, camRec.host, camRec.port, camRec.username,
				camRec.password);

		Log.i("ewd", "local.err:" + err);

		// Colour values are read only after a successful connect, even if startSession then fails.
		// In that case the startSession error is the one reported. No session starts once the
		// screen was left while connecting.
		if (0 == err && !isStop) {
			// Session mode 2, the same mode the high-resolution button reconnects with; the
			// low-resolution button uses 1.
			err = JNI.startSession(conn, 2, this);
			Log.i("ewd", "local.err2:" + err);
			// brightness and contrast are filled here only, so the sliders keep showing the values
			// read at connect.
			lastColor = JNI.getVideoColor(conn, 0);
			if (lastColor != null) {
				light = lastColor.brightness;
				contrast = lastColor.contrast;
			}

		}
		// The code travels as msg.what, so 0 means success to mHandler.
		mHandler.sendMessage(mHandler.obtainMessage(err));
	}

	/**
	 * Writes the last frame, mBmp from VideoActivity, as a quality-100 JPEG named after the camera
	 * plus a 14-digit timestamp, e.g. cam plus 14 digits plus .jpg, into a folder per serial.
	 */
	private void Photo() {
		// 保存截图的路径
		File file = new File("/mnt/sdcard/" + ToolUtil.PHOTONAME + "/", camRec.sn);
		// mkdir creates only the serial folder, so its parent folder must already exist for the
		// directory to appear.
		if (!file.exists()) {
			if (!file.mkdir()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String fileName = sdf.format(new Date());
		File dr2 = new File(file, camRec.name.toString() + fileName + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(dr2);
			// Errors are only printed, and the success toast shows only when compress and close
			// finish without throwing.
			mBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			Toast.makeText(this, R.string.photook, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles recording. Stopping calls stopRecord, clears and hides the clock and shows
	 * recordend. Starting needs mounted external storage, and nothing happens while it is not
	 * mounted.
	 */
	private void Recode() {
		if (mbRecording) {
			JNI.stopRecord(conn);
			timeHandler.removeCallbacks(timeRun);
			recLen = 0;
			recLenm = 0;
			tvMinute.setVisibility(View.GONE);
			tvSecond.setVisibility(View.GONE);
			tvDian.setVisibility(View.GONE);
			mbRecording = false;
			Toast.makeText(this, R.string.recordend, 2000).show();
		} else if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {// 检查SD卡是否存在

			Environment.getExternalStorageDirectory();
			// Recordings go to a folder per serial under ToolUtil.FILENAME; as in Photo, mkdir
			// creates only the last level.
			File file = new File("/mnt/sdcard/" + ToolUtil.FILENAME + "/", camRec.sn);
			if (!file.exists()) {
				if (!file.mkdir()) {
					try {
						file.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// 录像命名
			Calendar dt = Calendar.getInstance();
			// Calendar months start at 0, hence the +1, so January prints as 01 and the file ends
			// like 2-digit month, day, hour, minute and second fields with .v264.
			String filePath = String.format("%s/%04d-%02d-%02d_%02d_%02d_%02d.v264",
					file.getAbsolutePath(), dt.get(Calendar.YEAR),
					dt.get(Calendar.MONTH) + 1, dt.get(Calendar.DAY_OF_MONTH),
					dt.get(Calendar.HOUR_OF_DAY), dt.get(Calendar.MINUTE),
					dt.get(Calendar.SECOND));
			// 参数含义，第二个文件存储路径，第三个录像的名称
			if (0 == JNI.startRecord(conn, filePath, camRec.name.equals("") ? camRec.sn
					: camRec.name)) {
				// State and clock change only when startRecord returns 0; the first tick comes one
				// second later.
				mbRecording = true;
				tvMinute.setVisibility(View.VISIBLE);
				tvSecond.setVisibility(View.VISIBLE);
				tvDian.setVisibility(View.VISIBLE);
				timeHandler.postDelayed(timeRun, 1000);
				Toast.makeText(this, R.string.recordstart, 1000).show();
			}
		}

	}

	// 保存预置点的名称
	private void saveMessage1(String name) {

		preferences = getSharedPreferences(SNSTRING, MODE_PRIVATE);
		String s1 = preferences.getString(SNSTRING1, ""), s2 = preferences
				.getString(SNSTRING2, ""), s3 = preferences.getString(
				SNSTRING3, "");

		Log.d("ewd", "添加后预置点：" + s1 + " " + s2 + " " + s3);
		editor = preferences.edit();

		if (s1.equals("")) {
			editor.putString(SNSTRING1, name);
			editor.commit();
			groups.add(name);
			groupAdapter.notifyDataSetChanged();
		} else if (s2.equals("")) {
			editor.putString(SNSTRING2, name);
			editor.commit();
			groups.add(name);
			groupAdapter.notifyDataSetChanged();
		} else if (s3.equals("")) {
			editor.putString(SNSTRING3, name);
			editor.commit();
			groups.add(name);
			groupAdapter.notifyDataSetChanged();
		} else if (groups.size() == 3) {
			Toast.makeText(this, R.string.yzfail, Toast.LENGTH_SHORT).show();
		}

		Log.i("ewd", "save后 groups.size:" + groups.size());

		Log.i("ewd", "保存成功");
	}

	// 删除预置点
	private ArrayList<String> delete(String name) {
		try {

			for (int i = 0; i < groups.size(); i++) {
				if (name.equals(groups.get(i))) {
					groups.remove(i);
					i--;
				}
			}
			delete1(name);
			Log.i("ewd", "删除成功");
			groupAdapter.notifyDataSetChanged();

		} catch (Exception e) {

		}
		return groups;
	}

	/**
	 * Clears only the first slot whose value equals name, and loadString.remove drops only the
	 * first matching entry.
	 */
	private void delete1(String name) {

		preferences = getSharedPreferences(SNSTRING, MODE_PRIVATE);
		String s1 = preferences.getString(SNSTRING1, ""), s2 = preferences
				.getString(SNSTRING2, ""), s3 = preferences.getString(
				SNSTRING3, "");
		editor = preferences.edit();

		loadString.remove(name);

		if (s1.equals(name)) {
			editor.putString(SNSTRING1, "");
			editor.commit();
		} else if (s2.equals(name)) {
			editor.putString(SNSTRING2, "");
			editor.commit();
		} else if (s3.equals(name)) {
			editor.putString(SNSTRING3, "");
			editor.commit();
		}

	}

	/**
	 * The preset number the camera keeps for the slot holding name: slots A, B and C are
	 * presets 2, 3 and 4. 0 when no slot holds it.
	 */
	private int presetNo(String name) {
		// Empty slots read as the default "", so presetNo("") gives the first free slot, e.g. A
		// taken and B free gives 3.
		preferences = getSharedPreferences(SNSTRING, MODE_PRIVATE);
		String[] slots = { SNSTRING1, SNSTRING2, SNSTRING3 };
		for (int i = 0; i < slots.length; i++) {
			if (preferences.getString(slots[i], "").equals(name)) {
				return i + 2;
			}
		}
		return 0;
	}

	// 加载预置点
	private ArrayList<String> loadMessage1() {
		if (loadString.size() > 0) {
			for (int i = 0; i < loadString.size(); i++) {
				groups.add(loadString.get(i));

			}
		}
		return groups;
	}

	/**
	 * Empty slots are skipped, so list positions need not match slot numbers: with only B and C
	 * set the list holds them at positions 0 and 1, while their presets are 3 and 4.
	 */
	private ArrayList<String> loadMess() {

		preferences = getSharedPreferences(SNSTRING, MODE_PRIVATE);
		String s1 = preferences.getString(SNSTRING1, ""), s2 = preferences
				.getString(SNSTRING2, ""), s3 = preferences.getString(
				SNSTRING3, "");

		Log.d("ewd", "读取的预置点：" + s1 + " " + s2 + " " + s3);
		if (!s1.equals("")) {
			loadString.add(s1);
		}
		if (!s2.equals("")) {
			loadString.add(s2);
		}
		if (!s3.equals("")) {
			loadString.add(s3);
		}

		Log.d("ewd", "size:" + loadString.size());

		return loadString;
	}

	// 设置预置点按钮的布局、添加、删除预置点按钮的布局和控件
	private void showWindow(View parent) throws IOException {
		if (popupWindow == null) {

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.group_list, null);
			lv_group = (ListView) view.findViewById(R.id.lvGroup);
			btadd = (Button) view.findViewById(R.id.btadd);
			btdel = (Button) view.findViewById(R.id.btdel);

			groupAdapter = new GroupAdapter(this, groups);
			lv_group.setAdapter(groupAdapter);

			popupWindow = new PopupWindow(view, 200, 250);
		}
		// 设置每个按钮监听器
		// 添加预设点
		btadd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater
						.from(LiveVideoActivity.this);
				view1 = factory.inflate(R.layout.adddialog, null);
				etadd = (EditText) view1.findViewById(R.id.etadd);
				Log.i("ewd", "add");
				builder.setView(view1)
						.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String name = etadd.getText().toString()
												.trim();
										Log.i("ewd", "a:" + name);
										// The first free slot, which saveMessage1 fills; 0 when
										// all three are taken and nothing is set.
										int no = presetNo("");
										// 保存
										saveMessage1(name);
										if (no != 0) {
											// Command 129 with the slot's preset number is sent
											// from the dialog's click handler on the main thread,
											// after the name has been saved.
											JNI.ptzControl(conn, 129, no, 0);
										}
									}
								}).setNegativeButton(R.string.cancel, null)
						.show();
			}
		});
		/* 删除预设点按钮 */
		btdel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				LayoutInflater factory = LayoutInflater
						.from(LiveVideoActivity.this);
				view1 = factory.inflate(R.layout.deletedialog, null);
				etdell = (EditText) view1.findViewById(R.id.etdel);

				builder.setView(view1)
						.setPositiveButton(R.string.delete,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String name = etdell.getText().toString()
												.trim();
										// Looked up before delete, because delete1 empties the
										// slot and a later lookup would give 0.
										delNo = presetNo(name);
										Log.i("ewd", "b:" + name + " k:" + delNo);
										// 删除
										try {
											delete(name);
											if (delNo != 0) {
												JNI.ptzControl(conn, 131, delNo, 0);
											}

										} catch (Exception e) {

										}
									}
								}).setNegativeButton(R.string.cancel, null)
						.show();

			}
		});

		// Focusable and outside-touchable with a background drawable, so a touch outside the popup
		// dismisses it.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		WindowManager windowManager = (WindowManager) getSystemService("window");
		// Offset from the anchor's left edge that centres the 200 px popup, e.g. a 1080 px display
		// gives 540 - 100 = 440.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2
				- popupWindow.getWidth() / 2;
		Log.i("coder", "windowManager.getDefaultDisplay().getWidth()/2:"
				+ windowManager.getDefaultDisplay().getWidth() / 2);
		Log.i("coder", "popupWindow.getWidth()/2:"
				+ popupWindow.getWidth() / 2);
		Log.i("coder", "xPos:" + xPos);

		popupWindow.showAsDropDown(parent, xPos, 0);

		// A pick sends command 130 with the slot's preset number on a worker thread and closes the
		// popup.
		lv_group.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The preset number follows the name's slot, not its list position.
				final int p = presetNo(groups.get(position));
				Runnable ptzRunnable = new Runnable() {
					@Override
					public void run() {
						JNI.ptzControl(conn, 130, p, 0);// 每一项预置点设置位置
						Log.i("ewd", "call....position:" + p); // item从0开始
						if (popupWindow != null)
							popupWindow.dismiss();
					}
				};
				// 设置预置点
				new Thread(ptzRunnable).start();

				if (popupWindow != null)
					popupWindow.dismiss();
			}
		});

	}

	@Override
	protected void onStart() {
		Log.i("ewd", "p2p live1 onStart()");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		// onStop closed the session, so run() creates and connects a new device; clearing isStop
		// first lets it start the session.
		super.onRestart();
		// onStop stopped the session, so coming back connects again.
		isStop = false;
		new Thread(this).start();
	}

	@Override
	protected void onResume() {
		Log.i("ewd", "p2p live1 onResume()");
		super.onResume();
	}

	@Override
	protected void onStop() {
		// Set before anything else so that a run() still connecting starts no session.
		isStop = true;
		// A recording ends with the session, so it is stopped first.
		if (mbRecording) {
			// Recode stops the recording here, since mbRecording is true.
			Recode();
		}

		// Saving the last frame and stopping the session run off the main thread; conn is zeroed
		// so a second stop is skipped.
		new Thread(new Runnable() {

			@Override
			public void run() {
				util.SaveImage(camRec, mBmp);
				if (0 != conn) {
					JNI.stopSession(conn);
					conn = 0;
				}

			}
		}).start();

		Log.i("ewd", "p2p live onStop()");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.i("ewd", "p2p live onDestroy()");
		// Discards any pending PTZ stop tasks and ends the timer thread.
		timer.cancel();
		super.onDestroy();

	}

	// 加载错误信息
	public String getErrorText(int err) {
		String errorText;
		// Both arrays load together, so checking the local one alone is enough.
		if (ctperr_local == null) {
			Resources res = getResources();
			ctperr_local = res.getStringArray(R.array.ctperr_local);
			ctperr_server = res.getStringArray(R.array.ctperr_server);
		}
		if (err >= 0 && err < 15) {
			errorText = ctperr_local[err];
		} else {
			switch (err) {
			case 400:
				errorText = ctperr_server[1];
				break;
			case 401:
				errorText = ctperr_server[2];
				break;
			case 403:
				errorText = ctperr_server[3];
				break;
			case 404:
				errorText = ctperr_server[4];
				break;
			case 204:
				errorText = ctperr_server[0];
				break;
			case -105:
				errorText = ctperr_server[4];
				break;
			default:
				errorText = "Error";
			}
		}
		return errorText;
	}

	// 用AlertDialog显示错误
	void showErrorMessage(int err) {
		// Not cancellable, so Close, which finishes the screen, is the only way out.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				getResources().getString(R.string.error) + ": "
						+ getErrorText(err)).setCancelable(false)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								LiveVideoActivity.this.finish();
							}
						});
		builder.show();
	}

	public void onProgress(int thousandth, int milliseconds) {

	}

	// 按返回键结束所有
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return true;
	}

	// 初始化底部弹出窗口
	private void initPopupWindowFlip(int layoutID) {
		WindowManager windowManager = (WindowManager) getSystemService("window");
		int height = windowManager.getDefaultDisplay().getHeight() / 4;

		if (layoutID == 0)
			popWinContentView = mInflater.inflate(R.layout.flip_popwin, null);
		else if (layoutID == 1)
			popWinContentView = mInflater.inflate(R.layout.view1, null);
		else if (layoutID == 2)
			popWinContentView = mInflater.inflate(R.layout.view2, null);
		else if (layoutID == 3)
			popWinContentView = mInflater.inflate(R.layout.view4, null);
		else if (layoutID == 4)
			popWinContentView = mInflater.inflate(R.layout.view5, null);

		mPopupWin = new PopupWindow(popWinContentView,
				ViewGroup.LayoutParams.MATCH_PARENT, height);

		mPopupWin.setOutsideTouchable(true);
		mPopupWin.setFocusable(true);
		mPopupWin.setBackgroundDrawable(new BitmapDrawable());

		if (layoutID == 0) {
			Button flip_h = (Button) popWinContentView
					.findViewById(R.id.flip_h);
			Button flip_v = (Button) popWinContentView
					.findViewById(R.id.flip_v);
			/* 翻转按钮 */
			flip_v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {

						@Override
						public void run() {
							// Each press toggles on a new worker thread: vertical flip sends 2,
							// horizontal sends 1, and turning either off sends 0.
							if (flipVOff) {
								JNI.setRotation(conn, 0, 2);
								flipVOff = false;

							} else {
								JNI.setRotation(conn, 0, 0);// 正常显示
								flipVOff = true;
							}
						}
					}).start();
				}
			});
			flip_h.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							if (flipHOff) {
								JNI.setRotation(conn, 0, 1);
								flipHOff = false;

							} else {
								JNI.setRotation(conn, 0, 0);
								flipHOff = true;

							}
						}
					}).start();

				}
			});
		} else if (layoutID == 1) {
			// 亮度对比度
			final SeekBar sbLiang = (SeekBar) popWinContentView
					.findViewById(R.id.seekBar2);
			final SeekBar sbDui = (SeekBar) popWinContentView
					.findViewById(R.id.seekBar3);

			// Both sliders run from 0 to 256 and start at the values read at connect.
			sbLiang.setMax(256);
			sbLiang.setProgress(light);

			sbDui.setMax(256);
			sbDui.setProgress(contrast);

			sbLiang.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

				// One VideoColor per listener, reused on every release. lastColor points at this
				// object after the first send.
				JNI.VideoColor videoColor = new JNI.VideoColor();

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// The message is obtained on the main thread and filled and sent from the
					// worker.
					final Message msg = handler.obtainMessage();
					new Thread(new Runnable() {

						@Override
						public void run() {

							// lastColor is non-null only if the startup read or an earlier send
							// filled it. While it is null, a release sends nothing and no toast
							// appears.
							if (lastColor != null) {

								// Every release sends a full colour set: brightness from the
								// slider, contrast as last read or sent, and saturation and hue
								// fixed at 128. The contrast slider below does the same in
								// reverse.
								videoColor.brightness = sbLiang.getProgress();
								videoColor.contrast = lastColor.contrast;
								videoColor.saturation = 128;
								videoColor.hue = 128;
								lastColor = videoColor;
								Log.d("ewd",
										"当前亮度为:" + sbLiang.getProgress() + "");
								// 设置亮度
								int c = JNI.setVideoColor(conn, 0, videoColor);
								if (c == 0) {
									Log.d("ewd", "亮度设置成功");
									msg.what = 1;

								} else {
									msg.what = 2;
									Log.d("ewd", "亮度设置失败");
								}
								handler.sendMessage(msg);
							}
						}
					}).start();

				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

				}
			});
			// 对比度
			sbDui.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				// Mirrors the brightness listener: its own reused VideoColor, contrast from the
				// slider, brightness kept from lastColor, and codes 3 or 4.
				JNI.VideoColor videoColor = new JNI.VideoColor();

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					final Message msg = handler.obtainMessage();
					new Thread(new Runnable() {

						@Override
						public void run() {
							if (lastColor != null) {
								videoColor.brightness = lastColor.brightness;
								videoColor.contrast = sbDui.getProgress();
								videoColor.saturation = 128;
								videoColor.hue = 128;
								lastColor = videoColor;
								int c = JNI.setVideoColor(conn, 0, videoColor);// 设置对比度
								if (c == 0) {
									msg.what = 3;
									Log.d("ewd", "对比度设置成功");
								} else {
									msg.what = 4;
									Log.d("ewd", "对比度设置失败");
								}
								handler.sendMessage(msg);
							}
						}
					}).start();
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {

				}
			});
		} else if (layoutID == 2) {
			/* 分辨率设置 */
			Button btMin = (Button) popWinContentView
					.findViewById(R.id.fenbian2);
			Button btMax = (Button) popWinContentView
					.findViewById(R.id.fenbian3);

			btMin.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new JNI.VideoEncParam();
					final Message msg = handler.obtainMessage();
					new Thread(new Runnable() {

						@Override
						public void run() {

							// The low-resolution switch closes the session and reconnects in
							// session mode 1; the toast code follows the connect result, 5 on
							// success and 6 on failure.
							JNI.stopSession(conn);
							conn = 0;
							conn = JNI.createDevice();
							Log.i("ewd", "local.conn:" + conn);
							int err = JNI.connectDevice(conn, camRec.host,
									camRec.port, camRec.username,
									camRec.password);
							Log.i("ewd", "local.err:" + err);
							if (0 == err) {
								err = JNI.startSession(conn, 1,
										LiveVideoActivity.this);
								msg.what = 5;
								handler.sendMessage(msg);
							} else {
								msg.what = 6;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			});

			btMax.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					new JNI.VideoEncParam();
					final Message msg = handler.obtainMessage();
					new Thread(new Runnable() {

						@Override
						public void run() {

							// Same reconnect as the low-resolution button but in session mode 2,
							// with code 7 on success and 6 on failure.
							JNI.stopSession(conn);
							conn = 0;
							conn = JNI.createDevice();
							Log.i("ewd", "local.conn:" + conn);
							int err = JNI.connectDevice(conn, camRec.host,
									camRec.port, camRec.username,
									camRec.password);
							Log.i("ewd", "local.err:" + err);
							if (0 == err) {
								err = JNI.startSession(conn, 2,
										LiveVideoActivity.this);
								msg.what = 7;
								handler.sendMessage(msg);
							} else {
								msg.what = 6;
								handler.sendMessage(msg);
							}
						}
					}).start();
				}
			});
		} else if (layoutID == 3) {
			/* 频率设置 */
			Button btFifTy = (Button) popWinContentView
					.findViewById(R.id.HZset);// 50HZ
			Button btSixTy = (Button) popWinContentView
					.findViewById(R.id.HZset1);// 60Hz

			btFifTy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Message msg = handler.obtainMessage();
					new Thread(new Runnable() {
						@Override
						public void run() {
							// 0 selects 50 Hz and 1 selects 60 Hz; a zero return posts 8 or 10,
							// anything else 9.
							int a = JNI.setPowerFreq(conn, 0);// 设置50HZ
							Log.d("ewd", "设置返回值为：" + a);
							if (a == 0) {
								msg.what = 8;
							} else {
								msg.what = 9;
							}
							handler.sendMessage(msg);
						}
					}).start();

				}
			});
			// 60Hz
			btSixTy.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					final Message msg = handler.obtainMessage();
					new Thread(new Runnable() {

						@Override
						public void run() {
							int a = JNI.setPowerFreq(conn, 1);// 设置60HZ
							Log.d("ewd", "设置返回值为：" + a);
							if (a == 0) {
								msg.what = 10;
							} else {
								msg.what = 9;
							}
							handler.sendMessage(msg);
						}
					}).start();

				}
			});
		} else if (layoutID == 4) {
			final Button btSound = (Button) popWinContentView
					.findViewById(R.id.sound_style);
			btSound.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Flips isOpen and shows the label for the new state.
					if (isOpen) {
						isOpen = false;
						btSound.setText(R.string.soundclose);
					} else {
						isOpen = true;
						btSound.setText(R.string.soundopen);
					}
				}
			});
		}

	}

	/**
	 * Shows the popup most recently built by initPopupWindowFlip at the bottom of the screen, so
	 * callers build it first; nothing happens while it is already showing.
	 */
	public void showPopupWindow(View view) {
		if (!mPopupWin.isShowing()) {
			mPopupWin.setAnimationStyle(R.style.PopupAnimation);
			mPopupWin.update();
			mPopupWin.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}

	// 底部按钮页的adapter
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

	}

	/**
	 * Only onFling and onSingleTapConfirmed act; the other callbacks return defaults or do
	 * nothing.
	 */
	class Mygesture extends SimpleOnGestureListener {
		private Context mmContext;
		DisplayMetrics dm;

		Mygesture(Context context, DisplayMetrics dm) {

			mmContext = context;
			this.dm = dm;
		}

		// 按下
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		// 长按
		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		// 滚动
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			Log.d("ewd", "onScroll....");
			return true;
		}

		// 快速滑动
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			Log.d("ewd", "onFling....");
			float deltaX = e2.getX() - e1.getX(), deltaY = e2.getY()
					- e1.getY(), deltaA, delta;
			delta = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
			if (delta > SLAP) {
				deltaA = (float) (Math.atan(deltaY / deltaX) * 180 / Math.PI);
				Log.d("info", "deltaA=" + deltaA);
				// 判断方向
				if (Math.abs(deltaA) <= 22.5) {// X轴方向
					if (deltaX > 0) {
						JNI.ptzControl(conn, 107, 0, 0);
						Log.d("info", "右");
					} else {
						JNI.ptzControl(conn, 105, 0, 0);
						Log.d("info", "左");
					}
				} else if (Math.abs(deltaA) >= 67.5) {// Y轴方向
					if (deltaY > 0) {// 下
						JNI.ptzControl(conn, 103, 0, 0);
						Log.d("info", "下");
					} else {
						JNI.ptzControl(conn, 101, 0, 0);
						Log.d("info", "上");
					}
				} else {
					if (deltaX > 0 && deltaY > 0) {
						Log.d("info", "右下");
					} else if (deltaX > 0 && deltaY < 0) {
						Log.d("info", "右上");
					} else if (deltaX < 0 && deltaY > 0) {
						Log.d("info", "左下");
					} else {
						Log.d("info", "左上");
					}

				}
				// Every fling past SLAP schedules command 0 on the Timer thread 800 ms later.
				timer.schedule(new PTZStopTask(), 800);
			}
			return super.onFling(e1, e2, velocityX, velocityY);
		}

		// 双击
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		// 单击确认
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			// A confirmed single tap hides or shows the top bar, bottom bar and clock.
			switchScreenState();
			return false;
		}

		// 快速双击
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

	}

	/**
	 * mScreenState and ScreenState come from VideoActivity; any state other than STATE_ALL or
	 * STATE_FULL is left unchanged.
	 */
	private void switchScreenState() {
		Log.d("ewd", "switchScreenState coming......");
		if (mScreenState == ScreenState.STATE_ALL) {// 显示
			mllTop.setVisibility(View.GONE);
			mllBottom.setVisibility(View.GONE);
			mllTime.setVisibility(View.GONE);
			mScreenState = ScreenState.STATE_FULL;
		} else if (mScreenState == ScreenState.STATE_FULL) {// gone
			mllTop.setVisibility(View.VISIBLE);
			mllBottom.setVisibility(View.VISIBLE);
			mllTime.setVisibility(View.VISIBLE);
			mScreenState = ScreenState.STATE_ALL;
		}
	}

	/**
	 * True until a two-finger event records the pinch start distance; the touch listener sets it
	 * again on lift.
	 */
	private boolean isFirst = true;

	/**
	 * Runs on the Timer thread and sends command 0 with whatever handle conn holds at that moment.
	 */
	private class PTZStopTask extends TimerTask {
		@Override
		public void run() {
			JNI.ptzControl(conn, 0, 0, 0);
			Log.i("PTZ Action", "Delayed PTZ Stop");
		}
	}

	private int ptz_action = -1;

}
