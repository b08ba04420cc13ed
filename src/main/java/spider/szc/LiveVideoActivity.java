/*
 * Shows a camera's live stream and drives the camera through JNI calls. A background run() opens a
 * connection handle and starts video, then posts result codes to a main-thread Handler that
 * dismisses the wait dialog, retries or starts the relay countdown. The handle in conn is shared
 * by UI listeners, worker threads and timer tasks. Audio, recording, swipe and pinch camera moves,
 * presets, rotation, colour, resolution and mains-frequency settings all pass it to JNI, while
 * snapshots save the current frame. Preset names live in six SharedPreferences slots per camera
 * serial and are mirrored into the list shown in a popup. onCreate must build the handler in
 * initViews before it starts the connect thread; onStop tears the connection down on another
 * thread, and onRestart connects again.
 */
package spider.szc;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import android.widget.TextView;
import android.widget.Toast;

import com.jallevan.camview.R;
import com.jallevan.camview.RemoteListActivity;
import com.jallevan.camview.adapter.GroupAdapter;
import com.jallevan.camview.adapter.MyPagerAdapter;
import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ReleaseResourceUtil;
import com.jallevan.camview.util.ToolUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements Runnable so that run() on this instance is the connect routine. connectThread starts
 * it once, and the retry path (message 13) and onRestart start it again on fresh threads. The
 * OnClickListener side handles guide-dot clicks by view tag.
 */
public class LiveVideoActivity extends VideoActivity implements Runnable,OnClickListener {

	/**
	 * Built when the activity is constructed and started once at the end of onCreate. onStop
	 * clears the reference, so later connects use new Thread(this) instead.
	 */
	Thread connectThread 				= new Thread(this);		// 连接线程

	/**
	 * Colour settings read after the stream starts. The brightness and contrast listeners replace
	 * it after each set. While it is null the colour popup shows the previous light and contrast
	 * values and the sliders send nothing.
	 */
	private JNI.VideoColor color;
	private JNI.VideoEncParam getParam;

	/**
	 * Camera record passed in the intent. Its co field is set to 3 for retries and restored from
	 * originalCo when retries run out.
	 */
	private CameraRec camRec; 			// 摄像头记录
 
	private PopupWindow popupWindow;
	private View view;
	private View view1;

	/**
	 * Created during construction on the main thread, so timeRun and its reposts run there and may
	 * touch the counter views.
	 */
	private Handler timeHandler = new Handler();

	/**
	 * Seconds within the current recording minute. recLenm holds whole minutes. Both are reset to
	 * 0 when recording stops.
	 */
	private int recLen=0;
	private int recLenm=0;

	
	private TextView tvJishi;

	private ReleaseResourceUtil util;
 
	
	/**
	 * Minimum finger travel, in pixels, before a move counts as a swipe. onCreate sets it to one
	 * tenth of the screen width, for example 108 for a 1080-pixel-wide display.
	 */
	float swipeThreshold=0;

	/**
	 * Set on ACTION_DOWN. Moves measure their swipe vector from this point, and ACTION_UP uses it
	 * with touchDownTime to detect a tap.
	 */
	float touchDownX=0, touchDownY=0;
	long touchDownTime=0;
	private View currentPageView = null;

	private EditText etdell;
	private EditText etadd;


	ViewPager pager;// 页卡内容
	private List<View> views;

	/**
	 * Control bars hidden and shown together by switchScreenState. mllTime is the recording-time
	 * bar.
	 */
	private RelativeLayout mllTop, mllTime;
	private LinearLayout mllBottom,mllCenter;// 控制菜单
	 
	/**
	 * Reused for both the add-preset and delete-preset dialogs; each click gives it a newly
	 * inflated content view. builder2 serves only the final connection-failure dialog.
	 */
	private AlertDialog.Builder builder;
	private AlertDialog.Builder builder2;

    MyPagerAdapter pagerAdapter;

    /** 装点点的ImageView数组 */

    private ImageView[] dots ;

	/** 当前页卡编号 */

	int currIndex; 
	int currentIndex;
	
	private Button sound;
	private Button photo;
	private Button recode;
	private Button preset;
	private Button btBack;
	private Button btadd;
	private Button btdel;
	private Button duiliang;
	private Button fenhe;
	private Button pinlv;
	private Button allturn;
	private Button def;
	private TextView soundopen;
	private TextView tvRelay;
	private TextView Minute;
	private TextView Second;
	private TextView dian;
	
	
	 /**
	  * True while audio is off, so the next press starts it. The two sound listeners and the
	  * layout-4 popup all toggle this same flag.
	  */
	 private boolean audioOff=true;
	 /**
	  * Set by run() once a handle of 0x8000 or more was obtained, even if startLiveVideo then
	  * failed. Audio presses and the onStop cleanup do nothing to the connection while it is
	  * false.
	  */
	 private boolean isRead=false;

	 /**
	  * Becomes true once the wait dialog has been dismissed by a success message or by the final
	  * failure. onStop and the back key dismiss the dialog themselves only while this is still
	  * false.
	  */
	 private boolean dialogDismissed=false;
	 /**
	  * Read by run() after the blocking connect returns. When it is true, run() posts no result
	  * and destroys any handle it got. It is set by the dialog's exit button, the back button, the
	  * back key and onStop, and cleared by onRestart.
	  */
	 private boolean isStop=false;

	 /**
	  * Tracks which stream the resolution popup last switched to. It starts true because run()
	  * starts the stream with parameter 1; message 5 sets it and message 7 clears it.
	  */
	 private boolean isQvga=true;
	 private boolean isway=true;
	 private boolean isway1=true;

    /**
     * Last brightness and contrast sent from the sliders, quoted in the success toasts. Both start
     * at 128, the value the default button also sends.
     */
    private int brightValue=128;
    private int compareValue=128;

	/**
	 * Connection handle, 0 when there is none. It is written by the connect thread, the resolution
	 * threads, the relay countdown and the onStop cleanup thread. UI listeners and timer tasks
	 * read it for their JNI calls.
	 */
	private int conn;
	/**
	 * Copy of the connection type from the intent, so that case 13 can put it back after retries
	 * have switched camRec.co to 3.
	 */
	private int originalCo;
	private int light;
	private int contrast;
	private int bianhua;
	int bmpW;
	int offset;
	long t;
	/**
	 * True between a startRecord that returned 0 and the next stop, whether from Recode() or from
	 * setReturnResult().
	 */
	private boolean mbRecording;
	/**
	 * Main-thread message sink for the codes posted by workers and listeners: 0 snapshot; 1–4
	 * brightness and contrast results; 5–7 resolution; 8–10 mains frequency; 11–12 audio toasts;
	 * 13 connect failure; 20–21 connected; 22–23 colour reset.
	 */
	private Handler handler;
	private ProgressDialog mProgressDlg;

	// 中继模式下的剩余观看秒数
	private int tvtime = 180;
	/**
	 * Single timer thread shared by the relay countdown and the delayed PTZStopTask after a pinch.
	 * It is cancelled when the countdown reaches 0 and in onDestroy.
	 */
	Timer timer;

	/**
	 * Relay countdown tick. It runs on the timer thread and hops to the UI thread before touching
	 * tvtime and the views. From 180, the 180th tick reaches 0, cancels the timer, shows the stop
	 * text and stops the video if a handle is still open.
	 */
	TimerTask taskTime = new TimerTask() {
		@Override
		public void run() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tvtime--;
					tvJishi.setText("" + tvtime);
					if (tvtime <= 0) {
						timer.cancel();
						tvJishi.setText(R.string.stoptime);
						if (conn != 0) {
							JNI.stopLiveVideo(conn);
							Log.d("ewd", "停止视频");
							conn = 0;
						}
					}
				}
			});
		}
	};

	public static final int GESTURE_UP		= 0;
	public static final int GESTURE_DOWN	= 1;
	public static final int GESTURE_LEFT	= 2;
	public static final int GESTURE_RIGHT	= 3;

     
	/**
	 * The order of steps matters here. The keys must be built before loadMess reads them; loadMess
	 * fills loadString before loadMessage1 copies it into groups. The receiver must exist before
	 * onStart registers it, and initViews creates handler before connectThread.start lets run()
	 * post to it.
	 */
	@Override
	public void onCreate(Bundle savedState) {
		Log.i("ewd", "p2p live1 onCreate()");
		super.onCreate(savedState);

		 this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		 setContentView(R.layout.newlivevideo5);

		 // 取得上一页传来的数据
		 camRec = (CameraRec)getIntent().getSerializableExtra("camrec");
		// Saved before any retry can overwrite camRec.co, so that the give-up branch of case 13
		// can restore it.
		originalCo= camRec.co;	 

		    DisplayMetrics dm=new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(dm);
		    // Integer division of the pixel width. A 720-pixel-wide screen gives 72.
		    swipeThreshold=dm.widthPixels/10;
		    
		// Must exist before loadMess, which appends the stored preset names to it.
		loadString=new ArrayList<String>();
		// Preset storage uses a SharedPreferences file named after the serial, with six slot keys
		// made from the serial plus a letter A to F. For a serial "X1", the keys are "X1A" to
		// "X1F" in file "X1".
		sn = camRec.sn;
		SNSTRING=sn;
		SNSTRING1=sn+"A";
		SNSTRING2=sn+"B";
		SNSTRING3=sn+"C";
		SNSTRING4=sn+"D";
		SNSTRING5=sn+"E";
		SNSTRING6=sn+"F";
		loadMess();
		loadMessage1();
		   // Registered in onStart and unregistered in onStop, so it only reacts while the
		   // activity is visible.
		   receiver = new HomeKeyEventBroadCastReceiver();
	        
			// 显示控件
			initViews();
			
			 mProgressDlg = new ProgressDialog(this);
		        mProgressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);  // 设置风格为圆形进度条   
		        mProgressDlg.setMessage(getString(R.string.plswait));
		        // Sets isStop before finishing, so a connect still blocked in run() releases its
		        // handle instead of posting a result.
		        mProgressDlg.setButton(getString(R.string.exit), new DialogInterface.OnClickListener() {
		            
		        	public void onClick(DialogInterface dialog, int which) {
		        		isStop = true;
						finish();
					}
		        });
		        mProgressDlg.setIndeterminate(false);   // 设置进度条是否为不明确   
		        // Because the dialog is not cancelable, leaving while it shows goes through this
		        // button or through onKeyDown.
		        mProgressDlg.setCancelable(false);      // 设置进度条是否可以按退回键取消   
		        mProgressDlg.show();

		        // Started last: by now initViews has created handler, which run() posts its result
		        // to.
		        connectThread.start();          		 
	}

    private float newLineDistance;
    private float oldLineDistance;

	private int x1;
	private int x2;
	private int y1;
	private int y2;
	private GroupAdapter groupAdapter;
	private ListView lv_group;

    
    private boolean isFirst = true;

    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private PopupWindow mPopupWin;
    private View popWinContentView;
    
	/**
	 * Toggles between the full control layout and a video-only view. A quick tap calls it, and the
	 * new state also decides which camera commands the swipes in onTouch send.
	 */
	private void switchScreenState() {
		if (mScreenState == ScreenState.STATE_ALL) {
			mllTop.setVisibility(View.GONE);
			
			mllBottom.setVisibility(View.GONE);
			mllTime.setVisibility(View.GONE);
			mScreenState = ScreenState.STATE_FULL;
		} else if (mScreenState == ScreenState.STATE_FULL) {
			mllTop.setVisibility(View.VISIBLE);
			mllBottom.setVisibility(View.VISIBLE);
			mllTime.setVisibility(View.VISIBLE);
			mScreenState = ScreenState.STATE_ALL;
		}
	}
 

	/**
	 * Builds both pager pages and their buttons, the message handler, the touch handling on the
	 * video surface and the surface size callback. It runs once from onCreate.
	 */
	private void initViews() {
		  tvRelay = (TextView) findViewById(R.id.tvtishi);
		   tvJishi = (TextView) findViewById(R.id.tvjitime);
		   soundopen=(TextView) findViewById(R.id.soundopen);
		   tvRelay.setVisibility((View.GONE));
		   tvJishi.setVisibility((View.GONE));
		   soundopen.setVisibility((View.GONE));
		   btBack=(Button) findViewById(R.id.btback);
		   btBack.setOnClickListener(new OnClickListener() {
             
			
			@Override
			public void onClick(View v) {
				setReturnResult();
				isStop = true;
				finish();
				overridePendingTransition(R.anim.zoomin,R.anim.zoomout); 
			}
		});

	    pager  = (ViewPager) findViewById(R.id.awesomepager21);  	                //实例化首页滑动图片
		mInflater=getLayoutInflater();
	    LayoutInflater factory3 = LayoutInflater.from(this);
		final View page0View = factory3.inflate(R.layout.view, null);
		final View page1View = factory3.inflate(R.layout.view3, null);

		// Two pages: page 0 holds sound, snapshot, record and preset; page 1 holds rotation,
		// colour, resolution and frequency.
		mListViews = new ArrayList<View>();
	    mListViews.add(page0View);
		mListViews.add(page1View);
        pagerAdapter = new MyPagerAdapter(mListViews);

        // onPageSelected does not fire for the initial page, so page 0's buttons are wired further
        // below straight from page0View.
        pager.setCurrentItem(0);
        currentPageView=mListViews.get(0);
		pager.setAdapter(pagerAdapter);	
			
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Listeners are attached again every time a page is selected. Each findViewById
				// searches the activity's whole view tree, so a page's buttons are found once its
				// view is attached. Page 1's buttons get listeners only after the first switch to
				// that page.
				currentPageView = mListViews.get(position);
									
					switch (position) {
					case 0:
						sound = (Button)findViewById(R.id.sound);
						sound.setOnClickListener(new OnClickListener() {
							//   音频
							public void onClick(View v) {
								// audioOff true means audio is off and this press starts it. audioOff
								// flips even when the connection is not ready or the start call
								// fails.
								if (audioOff) {
									if(isRead){
									// A return of 0 means audio started. Only then is statue set,
									// message 11 posted and the "sound on" label shown.
									int e1 = JNI.startLiveAudio(conn);
									Log.i("ewd", "音频p2p.e1:"+e1);
									if(e1 == 0){
										statue=true;

										Message msg = handler.obtainMessage();
										msg.what = 11;

										handler.sendMessage(msg);
										
										soundopen.setVisibility((View.VISIBLE));
									}
									}
									audioOff = false;
								} else {
									if(isRead){
									JNI.stopLiveAudio(conn);
									 // The toast and label change only when the inherited audio
									 // track exists; the stop call above is made either way.
									 if(mAudioTrack != null){
											Log.d("ewd", "进来关闭音频");
											statue=false;
											 Message msg = handler.obtainMessage();
						
												msg.what = 12;
												
												handler.sendMessage(msg);

												soundopen.setVisibility((View.GONE));
										}
									}
									audioOff = true;
								}
							}
						});
						photo = (Button) findViewById(R.id.btPhoto);
						photo.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								// The 100 ms wait runs on a throwaway thread. Message 0 then makes
								// Photo() run on the main thread, which shows its toast there.
								new Thread(new Runnable() {
									public void run() {
										try {
											Thread.sleep(100);
										} catch (Exception er) {
										}
										Message msg = handler.obtainMessage();

										msg.what = 0;

										handler.sendMessage(msg);
									}
								}).start();
							}
						});
						recode = (Button) findViewById(R.id.record);
						recode.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								Recode();
							}
						});
						preset = (Button) findViewById(R.id.preset);
						preset.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								try {
									// showWindow declares IOException, so the call is wrapped
									// here.
									showWindow(v);
								} catch (Exception e) {
									e.printStackTrace();
								} // 显示窗口
							}
						});
						break;
					case 1:
						// Each of these four buttons builds a new popup for its layout index and
						// then shows it anchored at the bottom.
						duiliang=(Button)findViewById(R.id.duiliang);
					fenhe=(Button)findViewById(R.id.fenhe);
					pinlv=(Button)findViewById(R.id.pinlv);
					allturn=(Button) findViewById(R.id.allturn);
					allturn.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							initPopupWindowFlip(0);  
							showPopupWindow(allturn);
						}
					});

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
	
		
		// Created here rather than in a field initializer; the relay countdown and the pinch stop
		// tasks both schedule on it.
		timer=new Timer();
		// 资源释放工具类
		util = new ReleaseResourceUtil();
		
		btBack=(Button) findViewById(R.id.btback);
        
				mllTime=(RelativeLayout) findViewById(R.id.lltime);
		        Minute=(TextView) findViewById(R.id.minute);
		        Second=(TextView) findViewById(R.id.second);
				dian=(TextView) findViewById(R.id.tvf);
				Minute.setVisibility((View.GONE));
				Second.setVisibility((View.GONE));
				dian.setVisibility((View.GONE));

				 // Page 0's buttons are fetched straight from page0View, because no page-selected
				 // event fires for the first page.
				 photo = (Button)page0View.findViewById(R.id.btPhoto);

		        
		        recode=(Button) page0View.findViewById(R.id.record);
			    sound = (Button)page0View.findViewById(R.id.sound);
				   
			    preset=(Button) page0View.findViewById(R.id.preset);
				
				   sound.setOnClickListener(new OnClickListener() {
					   
				   //   音频
					@Override
					public void onClick(View v) {
						if (audioOff) {
							if(isRead){
							int e1 = JNI.startLiveAudio(conn);
							Log.i("ewd", "音频p2p.e1:"+e1);
							if(e1 == 0){
								statue=true;

								Message msg = handler.obtainMessage();
			
									msg.what = 11;
									
									handler.sendMessage(msg);
									
									soundopen.setVisibility((View.VISIBLE));
							}
							}
							audioOff = false;
						} else {
							if(isRead){
							JNI.stopLiveAudio(conn);
							 if(mAudioTrack != null){
									Log.d("ewd", "进来关闭音频");
									statue=false;
									 Message msg = handler.obtainMessage();
				
										msg.what = 12;
										
										handler.sendMessage(msg);
										
										soundopen.setVisibility((View.GONE));
								}
							}
							audioOff = true;
						}
					}
				});

		            photo.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									try {
				                        Thread.sleep(100);
				                    } catch (Exception er) {
				                    }
									 Message msg = handler.obtainMessage();
			    		

			                        msg.what = 0;
			                      
			                        handler.sendMessage(msg);
			                       
								}
							}).start();
						}
					});

				
				   recode.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Recode();
					}
				});
					
				    
				   preset.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						try {
							showWindow(v);  
						} catch (Exception e) {
							e.printStackTrace();
						}  //显示窗口
					
					}

				});
					
				   
					// These bars must be found before any tap can call switchScreenState.
					mllTop = (RelativeLayout) findViewById(R.id.llTop);
					mllBottom = (LinearLayout) findViewById(R.id.llBottom);
					 mllCenter = (LinearLayout) findViewById(R.id.llCenter);
					builder = new AlertDialog.Builder(this);
					builder2 = new AlertDialog.Builder(this);

		    // Created on the main thread, so each case below runs there even when the message came
		    // from run(), a colour or resolution worker, or a button thread.
		    handler = new Handler() {
				public void handleMessage(Message msg) {
					
					switch (msg.what) {
					case 0:
						Photo(); 
						break;
					case 1:
						Toast. makeText(LiveVideoActivity.this,"设置成功，当前亮度为"+String.valueOf(brightValue), Toast. LENGTH_SHORT ).show();
	                    break;
	         
					case 2:
						Toast.makeText(LiveVideoActivity.this, R.string.ldsetfail, 100).show();
						break;
						case 3:
							Toast. makeText(LiveVideoActivity.this,"设置成功，当前对比度为"+String.valueOf(compareValue), Toast. LENGTH_SHORT ).show();
		                    break;
		             
						case 4:						
							Toast.makeText(LiveVideoActivity.this, R.string.dbsetfail, 100).show();
							break;
							
							case 5:						
								Toast.makeText(LiveVideoActivity.this, R.string.fbmodifyokb, 100).show();
								// Message 5 comes from the low-stream change and marks that stream
								// as active. Message 7 below marks the other one.
								isQvga=true;
								
								break;
								case 6:						
									Toast.makeText(LiveVideoActivity.this, R.string.fbmodifyfail, 100).show();
									break;
									case 7:						
										Toast.makeText(LiveVideoActivity.this, R.string.fbmodifyoka, 100).show();
											
										isQvga=false;
										break;
										
										case 8:						
											Toast.makeText(LiveVideoActivity.this, R.string.hzmodifyokb, 100).show();
											
											break;
											case 9:						
												Toast.makeText(LiveVideoActivity.this, R.string.hzmodifyfail, 100).show();
												break;
												case 10:						
													Toast.makeText(LiveVideoActivity.this, R.string.hzmodifyoka, 100).show();
													
													break;
													case 11:						
														Toast.makeText(LiveVideoActivity.this, R.string.soundopen, 100).show();
																
														break;
														case 12:						
															Toast.makeText(LiveVideoActivity.this, R.string.soundclose, 100).show();
																	
															break;
							case 13: // 重新连接提示
							    // reconnectCount starts at 1, so the first failure retries with co
							    // 3 and sets 2; the next retries again and sets 3; a third failure
							    // gives up. That is three attempts in all. onStop sets the count
							    // to 5, so a 13 that arrives after leaving goes straight to the
							    // give-up branch.
							    if (reconnectCount < 3) {
							    	Log.d("ewd","重连次数："+reconnectCount);
							    	reconnectCount ++;
							    	camRec.co = 3;
							    	new Thread(LiveVideoActivity.this).start();
							    } else {
							    	mProgressDlg.dismiss();
							    	dialogDismissed = true;
							     	camRec.co = originalCo;
							     	builder2.setTitle(R.string.watchfail)
								     .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
															   
							     @Override
							     public void onClick(DialogInterface dialog, int which) {
							    	 finish();
																}
														})
													 .show();
	                                
							    }
								break;
					// Normal connection: only the wait dialog is closed.
					case 20: // 成功
						mProgressDlg.dismiss();
				    	dialogDismissed = true;
						break;
					// Connection of style 2 (see run()): besides closing the dialog, it shows the
					// countdown views and starts the per-second tick.
					case 21:// 成功  
						mProgressDlg.dismiss();
				    	boolean counting = dialogDismissed; // a reconnect after returning finds it set
				    	dialogDismissed = true;
						  
				    	tvRelay.setVisibility((View.VISIBLE));
				    	tvJishi.setVisibility((View.VISIBLE));
				    	// The first tick comes after 1000 ms and then every 1000 ms, so 180 ticks
				    	// give about three minutes. A TimerTask instance can be scheduled only
				    	// once, so on a reconnect the countdown keeps running as it is.
				    	if (!counting) {
				    		timer.schedule(taskTime, 1000, 1000);
				    	}
						break;
						case 22:	

							Toast.makeText(LiveVideoActivity.this, R.string.defok, Toast.LENGTH_SHORT).show();
									
									break;
									case 23:						
										Toast.makeText(LiveVideoActivity.this, R.string.deffail, Toast.LENGTH_SHORT).show();
												
												break;
					default:
						break;
					}
					super.handleMessage(msg);
				}
			};			
			msvContent = (SurfaceView) findViewById(R.id.liveviewq);
			msvContent.setLongClickable(true);
			msvContent.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returns false, leaving the event unconsumed, while there is no surface
					// holder or no open handle. Once the surface and connection exist, every event
					// is consumed.
					boolean ret=false;
					if (mSurfaceHolder == null
					|| conn==0 )
					{
					ret=false;
					} else {
					    // getAction() is compared unmasked. A
					    // second finger's pointer-down and pointer-up events carry the pointer
					    // index in higher bits and match none of these branches.
					    if ( MotionEvent.ACTION_UP == event.getAction() ) {
					        isFirst = true;
					        // 双指张开放大，捏合缩小
					        if (newLineDistance > oldLineDistance) { 
					             new Thread(new Runnable() { 
					        		@Override 
					        		public void run() { 
					        			JNI.ptzControl( conn, 0x7d, 0, 0);} 
					        		 }).start(); 
					        		    
					        		    timer.schedule(new PTZStopTask(), 800);
					        		   }
					          else if (newLineDistance < oldLineDistance) {
					      
						              new Thread(new Runnable() { 
						        		@Override 
						        		public void run() { 
						        			JNI.ptzControl( conn, 0x7f, 0, 0);} 
						        		 }).start(); 
						       
						        		    timer.schedule(new PTZStopTask(), 800);
						        		   }
					          // Cleared so that the next gesture's comparison starts from zero;
					          // isFirst was reset above for the same reason.
					          oldLineDistance = newLineDistance = 0;
					          
					       long downtime=System.currentTimeMillis()-touchDownTime;
					       float dis_X=event.getX()-touchDownX;
					    	float dis_Y=event.getY()-touchDownY;
									// A tap is a press shorter than 100 ms with exactly zero
									// travel on both axes. Any movement at all, even one pixel,
									// leaves the screen state unchanged.
									if(downtime<100) {
										if(dis_X==0&&dis_Y==0) {
											switchScreenState();
										}
									}
					        // Set by a swipe below. The sleep of ptzStopDelay (500 ms) runs on the
					        // thread that delivers touch events, before stop command ptzStopCmd
					        // (100) is sent.
					        if (ptzActive == 1) { // stop
					           
							try {
								Thread.sleep(ptzStopDelay);
								JNI.ptzControl(conn, ptzStopCmd, 0, 0);
								Log.d("ewd","STOP....");
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
	                          
					            ptzActive = 0;
					        }
					    } else if ( MotionEvent.ACTION_MOVE == event.getAction() ) { 
					    	 // A swipe is judged by the angle of its vector from the touch-down
					    	 // point. For dx 100, dy 30, atan(0.3) is about 16.7°, so it counts as
					    	 // horizontal. When dx is 0, dy/dx is infinite and the angle is 90°,
					    	 // so it counts as vertical. Angles between 22.5° and 67.5° send
					    	 // nothing. ptzActive limits each gesture to one command until
					    	 // ACTION_UP.
					    	 if ( event.getPointerCount() > 0 ) {
							    		 // With controls shown: right sends 0x69, left 0x6b, down
							    		 // 0x65 and up 0x67.
							    		 if(mScreenState == ScreenState.STATE_ALL) {
					    		 float deltaX = event.getX() - touchDownX;
									float deltaY = event.getY() - touchDownY;
									float delta = (float) Math.sqrt(deltaX*deltaX + deltaY*deltaY);
									if (delta > swipeThreshold) {
										float deltaA = (float) (Math.atan(deltaY/deltaX)*180/Math.PI);
										Log.d("info", "deltaA=" + deltaA);
										if (Math.abs(deltaA) <= 22.5) { // left, right
											if (deltaX > 0) { // right
							    		 if (ptzActive == 0) {
							            JNI.ptzControl( conn, 0x69, 0, 0);
							                ptzActive = 1;
							            }
							    		 } else {
							    			  if (ptzActive == 0) {
								            JNI.ptzControl( conn, 0x6b, 0, 0);
								                ptzActive = 1;
								            }
							    		 }
											}   else if (Math.abs(deltaA) >= 67.5) { // up, down
												if (deltaY > 0) { // down
								    		 if (ptzActive == 0) {
								           JNI.ptzControl( conn, 0x65, 0, 0);
								                ptzActive = 1;
								            }
												} else {
													 if (ptzActive == 0) {
										              JNI.ptzControl( conn, 0x67, 0, 0);
										                ptzActive = 1;
										            }
												}
											}
									}
						    	 }else if(mScreenState == ScreenState.STATE_FULL) {
						    		
						    		 float deltaX = event.getX() - touchDownX;
										float deltaY = event.getY() - touchDownY;
										float delta = (float) Math.sqrt(deltaX*deltaX + deltaY*deltaY);
										if (delta > swipeThreshold) {
											float deltaA = (float) (Math.atan(deltaY/deltaX)*180/Math.PI);
											Log.d("info", "deltaA=" + deltaA);
											if (Math.abs(deltaA) <= 22.5) { // 左右
												if (deltaX > 0) { // 右
									    		 if (ptzActive == 0) {
									    			 ptzActive = 1;			                
										           JNI.ptzControl( conn, 0x67, 0, 0);
										            }
									    		 } else {
									    			  if (ptzActive == 0) {
									    				  ptzActive = 1;
										            JNI.ptzControl( conn, 0x65, 0, 0);
										            }
									    		 }
												}   else if (Math.abs(deltaA) >= 67.5) { // 上下
													if (deltaY > 0) { // 下
									    				if (ptzActive == 0) {
											             JNI.ptzControl( conn, 0x69, 0, 0);
											                ptzActive = 1;
											            }
													} else {
														 if (ptzActive == 0) {
											              JNI.ptzControl( conn, 0x6b, 0, 0);
											                ptzActive = 1;
											            }
													}
												}
										}
							    	 }
					    	  
							    // The first two-finger move of a gesture stores the starting
							    // distance; later moves overwrite the current one. Fingers at
							    // (0,0) and (300,400) give √(300²+400²) = 500.
							    if ( 2 == event.getPointerCount() ) {  
							    	  
								        x1 = (int) event.getX(0); 
								        y1 = (int) event.getY(0); 
								        x2 = (int) event.getX(1); 
								        y2 = (int) event.getY(1); 
								          
								        if (isFirst) {
								            
								            oldLineDistance = (float) Math.sqrt( 
								                    Math.pow(event.getX(1) - event.getX(0), 2) + 
								                    Math.pow(event.getY(1) - event.getY(0), 2)  
								                    ); 
								            isFirst = false;
								        } else {
								            newLineDistance = (float) Math.sqrt( 
								                    Math.pow(event.getX(1) - event.getX(0), 2) + 
								                    Math.pow(event.getY(1) - event.getY(0), 2)  
								                    ); 
								        }   
								    }  
							    }
					    	 
					    } else if ( event.getAction() == MotionEvent.ACTION_DOWN ) {
					        // Start point and time of the gesture. The swipe, tap and pinch logic
					        // above all measure from here.
					        touchDownX = event.getX();
					        touchDownY = event.getY();
					        
					        touchDownTime=System.currentTimeMillis();
					    }
					    ret=true;
					}
			      return ret;  
					
				}
			});
		
			
			// The callback records the surface size whenever it changes, then calls the inherited
			// refreshPosition with the new size.
			mSurfaceHolder = msvContent.getHolder();
			mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
				
				public void surfaceDestroyed(SurfaceHolder holder) {
				}
				
				public void surfaceCreated(SurfaceHolder holder) {
				}
				
				public void surfaceChanged(SurfaceHolder holder, int format,
						int width, int height) {
					mSurfaceHeight = height;
					mSurfaceWidth = width;
					refreshPosition();
			        Log.d("ewd", "mSurfaceHolder surfaceChanged");
				}
			});
	}
	 
     
	/**
	 * Connect routine, run off the main thread. It blocks in NewcreateConn and then reports
	 * through handler: 13 on a failed connect, 21 for a style-2 camera, 20 otherwise. No message
	 * is posted when startLiveVideo returns nonzero.
	 */
	public void run( ) {
		Log.i("ewd", "p2pcam livideo1 run....");

		int err=0;

		 Log.i("ewd", "co:"+camRec.co);
		    
			// Uses camRec.co, which is the intent's value on the first attempt and 3 on a retry
			// from case 13.
			conn = JNI.NewcreateConn(camRec.sn, camRec.username, camRec.password,camRec.co);
			
			Log.i("ewd", "p2p.conn:"+conn);

		// isStop is read only after NewcreateConn returns, since the exit button on the progress
		// dialog can be pressed while the connect call blocks. When it is set, nothing is posted
		// and a handle obtained is destroyed.
		if (isStop) {
			Log.i("ewd", "退出，终止。。。");
			if (conn >= 0x8000) {
				JNI.destroyConn(conn);
			}
		} else {
			Log.d("ewd","lianjie style" + camRec.style + " co:" + camRec.co + " ,username:" + camRec.username);
			Log.i("ewd", "p2p.conn ox8000:32768");
		
			// 句柄小于0x8000表示连接失败
			if(conn <Integer.parseInt("8000",16)) {
				Log.d("ewd","connectiog fail....");
				conn=0;  
				Message msg = handler.obtainMessage();
		        msg.what = 13;
		        // err is still 0 at this point; case 13 does not read obj.
		        msg.obj = err;
		        handler.sendMessage(msg);
			}  else {
				Log.d("ewd","connectiog succe....");
				err = JNI.startLiveVideo(conn, 1,this);
				
		    	Log.d("ewd","err:"+err);

				if( err == 0) {
					
					// Colour of channel 0, read once here; the colour popup seeds its sliders from
					// it.
					color = JNI.getVideoColor(conn, 0);
					if (camRec.style == 2) {
						Message msg4 = handler.obtainMessage();
				        msg4.what = 21;
				        handler.sendMessage(msg4);                 
					} else {
							Message msg3 = handler.obtainMessage();
					        msg3.what = 20;
					        handler.sendMessage(msg3);
					}

				}

				// Set after a handle was obtained, whether or not the stream started, so onStop
				// will stop and destroy the handle.
				isRead=true;

			}
		}

	}

	@Override
	public void onClick(View v) {
		// Expects an Integer tag on the clicked view; any other tag type fails the cast.
		int position = (Integer)v.getTag();
        this.setCurView(position);
        this.setCurDot(position);
	}
	
	/**
	 * 设置当前的引导页
	 */
	private void setCurView(int position){
        // pics has three entries, so positions 0 to 2 pass this check.
        if (position < 0 || position >= pics.length) {
            return;
        }

        pager.setCurrentItem(position);
    }
	    
	    /**
	     * 这只当前引导小点的选中
	     */

	    
	    private void setCurDot(int positon){
	        // Ignores out-of-range positions and the position already current.
	        if (positon < 0 || positon > pics.length - 1 || currentIndex == positon) {
	            return;
	        }
	   
	        dots[currentIndex].setEnabled(true);
	        currentIndex = positon;
	    }
	    
	    /**
	     * Only the length of this array is used, as the upper bound for setCurView and setCurDot.
	     */
	    private static final int[] pics = {R.layout.view,R.layout.view1,R.layout.view2};

	    private List<View> mListViews; 
	    LayoutInflater mInflater;
	   
	    // 拍照功能
	    private void Photo() {
	    	
	    	String pf = ToolUtil.IMAGE_PATH + "/";
	    	Log.i("ewd", "pf 路径:" + pf);	 
	    	File file = new File(pf, camRec.sn);
	    	if (!file.exists()) {
	    		// mkdir creates just the last folder level. If that fails, a plain file of the
	    		// same name is attempted instead.
	    		if (!file.mkdir()) {
	    			try {
	    				file.createNewFile();
	    			} catch (IOException e) {
	    				e.printStackTrace();
	    			}
	    		}
	    	}	   
	    	SimpleDateFormat format = new SimpleDateFormat ("yyyyMMddHHmmss");  
	    	String fileName = format.format(new Date());
	    													
	    	File dr = new File(file, camRec.name.toString()+fileName+".jpg");
	    	try {
	    			FileOutputStream out = new FileOutputStream(dr);
	    			mBmp.compress(Bitmap.CompressFormat.JPEG,100, out);
	    			out.close(); 
	    			Toast.makeText(this ,R.string.photook, Toast.LENGTH_SHORT).show();
	    			} catch (Exception e) {
	    			e.printStackTrace(); 
	    		}
	    } 

		/**
		 * Toggles recording. Stopping ends the native record, stops the on-screen counter and
		 * resets it. Starting needs mounted external storage; if storage is not mounted, a press
		 * does nothing.
		 */
		private void Recode() {
			if (mbRecording) {
				JNI.stopRecord(conn);
		    	timeHandler.removeCallbacks(timeRun);
				recLen=0;
				recLenm=0;
				Minute.setVisibility((View.GONE));
				Second.setVisibility((View.GONE));
				dian.setVisibility((View.GONE));	    
				mbRecording = false;
				    Toast.makeText(this,getString(R.string.recordend)+fname,2000).show();
			} else {
				// 判断SD卡是否存在
				boolean isExistence = Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED);
				if (isExistence) {
					// 可以录像
					String pf = ToolUtil.FILE_PATH + "/";
					Log.i("ewd", "录像pf 路径:" + pf);	 
					File dir = new File(pf, camRec.sn);
					if (!dir.exists()) {
						if (!dir.mkdir()) {
							try {
								dir.createNewFile();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					String filePath;					
			    	// fname is the camera name, or the serial when the name is empty; the stop
			    	// toast quotes it.
			    	if (camRec.name.equals("")) {
			    		 fname = camRec.sn;
			    	} else {
			    		 fname = camRec.name;
			    	}	      
			    	java.util.Calendar dt = java.util.Calendar.getInstance();
			    	// Calendar months run from 0, hence the +1. The result looks like
			    	// <dir>/YYYY-MM-DD_hh_mm_ss.v264 with zero-padded fields.
			    	filePath = String.format("%s/%04d-%02d-%02d_%02d_%02d_%02d.v264", dir.getAbsolutePath(), dt.get(java.util.Calendar.YEAR), 
			    	dt.get(java.util.Calendar.MONTH) + 1, dt.get(java.util.Calendar.DATE), 
			    	dt.get(java.util.Calendar.HOUR_OF_DAY), dt.get(java.util.Calendar.MINUTE),
		    		dt.get(java.util.Calendar.SECOND));
			    	
					int e1 = JNI.startRecord(conn, filePath,camRec.name.equals("") ? camRec.sn:camRec.name);
					// On 0 the counter views appear and timeRun first fires after 1000 ms. On any
					// other value, recording stays off and no message is shown.
					if(e1==0){
				    	mbRecording=true;
			    		
				    	Minute.setVisibility((View.VISIBLE));
				    	Second.setVisibility((View.VISIBLE));
				    	dian.setVisibility((View.VISIBLE));
				    	
						timeHandler.postDelayed(timeRun, 1000);//开始线程计时

				    	Toast.makeText(this, R.string.recordstart, 8000).show();
				    	}
				}
			}
		}
		  
			/**
			 * recLen counts seconds within the current minute and recLenm counts minutes. At 60
			 * seconds the counter rolls to 0 and the minute count goes up. The task reposts itself
			 * every 1000 ms until removeCallbacks in Recode() or setReturnResult().
			 */
			Runnable timeRun = new Runnable(){ 
		        // Runs on the main thread through timeHandler.
		        public void run() {   
		             //修改数据   
				    	recLen++;   
							Second.setText(""+recLen);
							// At the 60th tick recLen reaches 60, so the minute count rises by one
							// and the seconds restart from 0.
							if(recLen%60==0){
								recLenm++;
								recLen=0;
				            //显示修改后数据   
								Minute.setText(""+recLenm);
							}
				           //更新显示   
				            timeHandler.postDelayed(timeRun, 1000);   //表示此方法每秒执行一次;
		        } 
				};
				
			
				private String fname = null;
				private  ArrayList<String>  loadString;
				private HomeKeyEventBroadCastReceiver receiver;
			
				/**
				 * SharedPreferences file name for this camera. SNSTRING1 to SNSTRING6 are the six
				 * slot keys inside it.
				 */
				private String SNSTRING;
				private String SNSTRING1;
				private String SNSTRING2;
				private String SNSTRING3;
				private String SNSTRING4;
				private String SNSTRING5;
				private String SNSTRING6;
				private String sn;
				
			//保存修改的组编号
			    int presetToDelete;
				/**
				 * Names shown by the preset list adapter. Its order follows the filled slots A to
				 * F with empty slots skipped, so a list index may not match a slot.
				 */
				private ArrayList<String> groups = new ArrayList<String>();
				

				/**
				 * Writes x into the first empty slot from A to F, commits it at once, appends it
				 * to groups and refreshes the list. A duplicate name takes its own slot. When all
				 * six slots are full, the "full" toast appears only if groups also holds six
				 * entries.
				 */
				private void saveMessage1(String x) {
					preferences = getSharedPreferences(SNSTRING, MODE_PRIVATE);
					String s="";
					String SNSTRING11 = preferences.getString(SNSTRING1, s);
					String SNSTRING12 = preferences.getString(SNSTRING2, s);
					String SNSTRING13 = preferences.getString(SNSTRING3, s);
					String SNSTRING14 = preferences.getString(SNSTRING4, s);
					String SNSTRING15 = preferences.getString(SNSTRING5, s);
					String SNSTRING16 = preferences.getString(SNSTRING6, s);
					editor = preferences.edit();
					if(SNSTRING11.equals("")){
					editor.putString(SNSTRING1, x);
					editor.commit();
					groups.add(x);
					groupAdapter.notifyDataSetChanged();
					}else  if(SNSTRING12.equals("")){
						editor.putString(SNSTRING2, x);
						editor.commit();
						groups.add(x);
						groupAdapter.notifyDataSetChanged();	
					}else  if(SNSTRING13.equals("")){
						editor.putString(SNSTRING3, x);
						editor.commit();	
						groups.add(x);
						groupAdapter.notifyDataSetChanged();	
					}else  if(SNSTRING14.equals("")){
						editor.putString(SNSTRING4, x);
						editor.commit();	
						groups.add(x);
						groupAdapter.notifyDataSetChanged();	
					}else  if(SNSTRING15.equals("")){
						editor.putString(SNSTRING5, x);
						editor.commit();	
						groups.add(x);
						groupAdapter.notifyDataSetChanged();	
					}else  if(SNSTRING16.equals("")){
						editor.putString(SNSTRING6, x);
						editor.commit();	
						groups.add(x);
						groupAdapter.notifyDataSetChanged();	
					}else  if(groups.size()==6){
						Toast.makeText (LiveVideoActivity.this, R.string.yzfail, Toast. LENGTH_SHORT ).show();
					}
				 		
				}
				
			    /**
			     * Removes every entry equal to x from groups; i-- re-checks the index that the
			     * next element shifted into. delete1 then clears just the first slot holding x.
			     * Any exception is swallowed and groups is returned as it stands.
			     */
			    private ArrayList<String> delete(String x) {
					try {
					      for(int i =0;i<groups.size();i++)
						
					      {
					      if(x.equals(groups.get(i)))
						
					      {
						   groups.remove(i);
						   i--;
					      }
					      }
					 
					      delete1(x);
					      groupAdapter.notifyDataSetChanged();
					
					}catch(Exception e) {
						
					}
				    return groups;
					
				}
				
				/**
				 * Clears the first of slots A to F whose value equals x, keeping the later ones.
				 * loadString.remove drops only the first equal element.
				 */
				private void delete1(String x) {
					preferences = getSharedPreferences(SNSTRING, MODE_PRIVATE);
					String s="";
					String SNSTRING11 = preferences.getString(SNSTRING1, s);
					String SNSTRING12 = preferences.getString(SNSTRING2, s);
					String SNSTRING13 = preferences.getString(SNSTRING3, s);
					String SNSTRING14 = preferences.getString(SNSTRING4, s);
					String SNSTRING15 = preferences.getString(SNSTRING5, s);
					String SNSTRING16 = preferences.getString(SNSTRING6, s);
					editor = preferences.edit();
					loadString.remove(x);
					if(SNSTRING11.equals(x)){
						editor.putString(SNSTRING1,"");
						editor.commit();
					}else  if(SNSTRING12.equals(x)){
						editor.putString(SNSTRING2,"");
						editor.commit();
					}else  if(SNSTRING13.equals(x)){
						editor.putString(SNSTRING3,"");
						editor.commit();	
					}else  if(SNSTRING14.equals(x)){
						editor.putString(SNSTRING4,"");
						editor.commit();	
					}else  if(SNSTRING15.equals(x)){
						editor.putString(SNSTRING5,"");
						editor.commit();	
					}else  if(SNSTRING16.equals(x)){
						editor.putString(SNSTRING6,"");
						editor.commit();	
					}
					
				}
				
				/**
				 * The preset number the camera keeps for the slot holding x: slots A to F are
				 * presets 2 to 7. 0 when no slot holds it.
				 */
				private int presetNo(String x) {
					preferences = getSharedPreferences(SNSTRING, MODE_PRIVATE);
					String[] slots = {SNSTRING1, SNSTRING2, SNSTRING3, SNSTRING4, SNSTRING5, SNSTRING6};
					// The first matching slot wins, so duplicate names resolve to the lowest slot,
					// and presetNo("") gives the first free slot. For example, if A is empty and B
					// holds "gate", then presetNo("gate") is 3 while "gate" is item 0 in the list.
					for (int i = 0; i < slots.length; i++) {
						if (preferences.getString(slots[i], "").equals(x)) {
							return i + 2;
						}
					}
					return 0;
				}

				/**
				 * Copies the names loaded by loadMess into groups. It runs once from onCreate,
				 * right after loadMess.
				 */
				private ArrayList<String> loadMessage1() {
					if(loadString.size()>0){
					for(int i =0 ;i<loadString.size();i++){
						groups.add(loadString.get(i));
					}
					}
					return groups;
					}
				
				/**
				 * Reads all six slot keys in order A to F and keeps the non-empty values, so
				 * loadString never holds an empty name.
				 */
				private ArrayList<String> loadMess() {
					preferences = getSharedPreferences(SNSTRING, MODE_PRIVATE);
					String s="";
					 String SNSTRING11 = preferences.getString(SNSTRING1, s);
					String SNSTRING12 = preferences.getString(SNSTRING2, s);
					String SNSTRING13 = preferences.getString(SNSTRING3, s);
					String SNSTRING14 = preferences.getString(SNSTRING4, s);
					String SNSTRING15 = preferences.getString(SNSTRING5, s);
					String SNSTRING16 = preferences.getString(SNSTRING6, s);
					if(!SNSTRING11.equals("")){
					loadString.add(SNSTRING11);
					}
				     if(!SNSTRING12.equals("")){
					loadString.add(SNSTRING12);
				     }
			        if(!SNSTRING13.equals("")){
					loadString.add(SNSTRING13);
				}  
			        if(!SNSTRING14.equals("")){
					loadString.add(SNSTRING14);
			 }
			        if(!SNSTRING15.equals("")){
					loadString.add(SNSTRING15);
			 }
			        if(!SNSTRING16.equals("")){
					loadString.add(SNSTRING16);
			 }
				
			        return loadString;
				}
				
				/**
				 * The popup, its list and its add and delete buttons are built on the first call
				 * and reused. Button and item listeners are set again on each call. The popup is
				 * 250 by 510 pixels, shifted right from the anchor by half the screen width minus
				 * 125; on a 1080-pixel screen that is 415.
				 */
				private void showWindow(View parent) throws IOException {

					if (popupWindow == null) {

						LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

						view = layoutInflater.inflate(R.layout.group_list, null);

						lv_group = (ListView) view.findViewById(R.id.lvGroup);
						btadd=(Button) view.findViewById(R.id.btadd);

						btdel=(Button) view.findViewById(R.id.btdel);
						groupAdapter = new GroupAdapter(this, groups);
						 
					    lv_group.setAdapter(groupAdapter);

						popupWindow = new PopupWindow(view, 250,510);
					}
					btadd.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
						
							LayoutInflater factory = LayoutInflater.from(LiveVideoActivity.this);
				    		view1 = factory.inflate(R.layout.adddialog, null);
							
							etadd=(EditText) view1.findViewById(R.id.etadd);
							// Both dialogs share builder, so each click replaces its view and
							// positive button before show().
							builder.setView(view1).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						    	
				                @Override
								public void onClick(DialogInterface dialog, int arg1) {	
										
					   			       String a=etadd.getText().toString().trim();
					   			       if(!a.equals("")){
					   			    	// The preset number is that of the first free slot, which
					   			    	// saveMessage1 fills. When all six slots are full nothing
					   			    	// is set.
					   			    	int no = presetNo("");
					   			    	saveMessage1(a);
					   			    	if (no != 0) {
					   			    		// Runs on the main thread, while a preset recall
					   			    		// (0x82) is sent from a worker thread.
					   			    		JNI.ptzControl( conn, 0x81, no, 0);
					   			    	}
					   			      }
					   			       else{
					   			    	   Toast. makeText (LiveVideoActivity.this, R.string.yzempty, Toast. LENGTH_SHORT ).show();
					   			       }
					   
					   	         }             
				            }).setNegativeButton(R.string.cancel, null)
				           .show();	
							
						}
					});
		          
					btdel.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
				         	LayoutInflater factory = LayoutInflater.from(LiveVideoActivity.this);
				    		view1 = factory.inflate(R.layout.deletedialog, null);
							
							etdell=(EditText) view1.findViewById(R.id.etdel);
							builder.setView(view1).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					           
				                @Override
								public void onClick(DialogInterface dialog, int arg1) {
						                
										String b=etdell.getText().toString().trim();
										
								 	   presetToDelete = presetNo(b);
								 	 
										try{
							 	   delete(b);	
							 	   // The delete command names the slot's preset, as the item
							 	   // clicks do; a name in no slot deletes nothing.
							 	   if (presetToDelete != 0) {
							 		   JNI.ptzControl( conn, 0x83, presetToDelete, 0);
							 	   }
										}catch(Exception e){
											
										}
				                }             
				            }).setNegativeButton(R.string.cancel, null)
				            .show();
							
						}
					});					
					 // Focusable and outside-touchable with a background drawable, so a touch
					 // outside the popup or the back key dismisses it.
					 popupWindow.setFocusable(true);

					popupWindow.setOutsideTouchable(true);

					popupWindow.setBackgroundDrawable(new BitmapDrawable());
					
					WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

					int xPos = windowManager.getDefaultDisplay().getWidth() / 2
							- popupWindow.getWidth() / 2;
                    popupWindow.showAsDropDown(parent,xPos, 0);

					
	                 // Dismisses the popup and sends 0x82 with the preset of the clicked name's
	                 // slot, on a worker thread. If the name is in no slot, p is 0.
	                 lv_group.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								final int position, long id) {
							
							// The preset number follows the name's slot, not its list position.
							final int p =presetNo(groups.get(position));
							if (popupWindow != null) {

								popupWindow.dismiss();

							} 
							
								new Thread(new Runnable() {
									public void run() {
								 JNI.ptzControl( conn, 0x82, p, 0);
									}
								}).start();
                         
						}

						
					});

				}

	
	    
	/**
	 * Listens for the system broadcast that closes system dialogs; the receiver treats a home-key
	 * reason as a request to exit.
	 */
	protected void onStart() {  
		 Log.i("ewd", "p2p live1 onStart()");

    	super.onStart();
    	registerReceiver(receiver, new IntentFilter( Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); 
    	  
    }  
    
    /**
     * reconnectCount goes back to 1, so this connect gets the full retry budget of case 13 again.
     */
    protected void onRestart() {
    	super.onRestart();
    	// onStop closed the connection, so coming back connects again, unless the relay viewing
    	// time has run out.
    	if (tvtime > 0) {
    		isStop = false;
    		reconnectCount = 1;
    		new Thread(this).start();
    	}
    }

    protected void onResume() {  
		  Log.i("ewd", "p2p live1 onResume()");
		
    	super.onResume();
    	  
    }  
    
    /**
     * The connection is released here rather than in onDestroy. Setting reconnectCount to 5 and
     * isStop first stops a connect still in flight from retrying or posting. Frame saving and the
     * native teardown then run on a new thread while super.onStop continues.
     */
    protected void onStop() {  
    	reconnectCount =5;
    	isStop = true;
    	
    	// This pairs with the registerReceiver call in onStart.
    	unregisterReceiver(receiver);
    	Log.d("ewd","取消注册");
   
        // dialogDismissed becomes true once the dialog was dismissed by success or final failure; before
        // that it is still showing.
        if (!dialogDismissed) {
        	mProgressDlg.dismiss();
        }
         
    	new Thread(new Runnable() { 
    		@Override 
    		public void run() { 	    	
        		// ReleaseResourceUtil saves the last frame for this camera record on the worker
        		// thread, before the audio and connection teardown below.
        		util.SaveImage( camRec, mBmp);
        		  Log.d("ewd","退出抓拍图像");

				if(isRead){ 
				 if(mAudioTrack != null){
						Log.d("ewd", "进来关闭音频");
								JNI.stopLiveAudio(conn);
								statue=false;
								mAudioTrack.stop();
								mAudioTrack.release();
								mAudioTrack = null;
	        		}


				// conn is checked again because the relay countdown or a failed resolution change
				// may already have set it to 0.
				if(conn !=0) {	
					JNI.stopLiveVideo(conn);
					Log.d("ewd","停止视频");
			    	JNI.destroyConn(conn);	
				}
		    	conn = 0;
		        if(mColors != null){
		        	mColors = null;
		        	Log.d("ewd","释放mColors:"+mColors);
		        }
		    }
		    connectThread = null;  
    		}
        }).start();
    	Log.i("ewd", "p2p live1 onStop()");
    	super.onStop();
     }  	 
    
	/**
	 * Cancelling the timer ends the relay countdown and drops any pinch stop still pending.
	 */
	protected void onDestroy() { 	
		  Log.i("ewd", "p2p live1 onDestroy()");
    	timer.cancel();
    	super.onDestroy();
   
    }
            
	@Override
	public void onProgress(int total, int now) {
	}
    
	/**
	 * Sends command 0 on the timer thread with the handle conn holds when the task runs, 800 ms
	 * after a pinch.
	 */
	private class PTZStopTask extends TimerTask { 
	    public void run() { 
	        JNI.ptzControl( conn, 0, 0, 0); 
	        Log.i("ewd", "Delayed PTZ Stop");
	        
	    } 
   }
	
	/**
	 * ptzStopDelay is in milliseconds. ptzActive is 1 from the first swipe command of a gesture
	 * until its ACTION_UP sends the stop.
	 */
	private int ptzStopDelay = 500;
    private int ptzStopCmd = 100;
    private int ptzActive = 0;
    /**
     * Connect attempts used for the current session. Case 13 retries while it is below 3,
     * onRestart resets it to 1 and onStop sets it to 5.
     */
    private int reconnectCount = 1;
    
    /**
     * Checks the "reason" extra of the close-system-dialogs broadcast. "homekey" calls myExit(),
     * "recentapps" is ignored, and a broadcast with no reason does nothing.
     */
    class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
	           static final String SYSTEM_REASON = "reason";
	            static final String SYSTEM_HOME_KEY = "homekey";
	            static final String SYSTEM_RECENT_APPS = "recentapps";
	    @Override
	            public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	          if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
	                  String reason = intent.getStringExtra(SYSTEM_REASON);
	                  if (reason != null) {
	                          if (reason.equals(SYSTEM_HOME_KEY)) {
	                                  // home key处理点
	                	 Log.d("ewd","KEYCODE_HOME................"); 
	                	 myExit();
	                          } else if (reason.equals(SYSTEM_RECENT_APPS)) {
	                          }
	                          
	                  }
	               
	          }
	            }
	     }
		

			 
			 /**
			  * Broadcasts the "ExitApp" action for other receivers in the app and then finishes
			  * this activity.
			  */
			 protected void myExit() {
					Intent i = new Intent();   
					i.setAction("ExitApp");  
					sendBroadcast(i);  
					super.finish();
					}

			 
			 /**
			  * Returns result code 80 with the serial and a copy of the current frame scaled to
			  * 320 wide, keeping its aspect ratio with integer maths. A 640×480 frame becomes
			  * 320×240. Recording is stopped here too, so leaving never keeps the native recorder
			  * running.
			  */
			 private void setReturnResult(){
				   Intent intent = new Intent(LiveVideoActivity.this, RemoteListActivity.class);	     
				    // The row picture is kept 320 wide: a larger frame would not fit in the result.
				    intent.putExtra("bm",mBmp == null ? null : Bitmap.createScaledBitmap(mBmp, 320, 320 * mPicHeight / mPicWidth, true));
				    intent.putExtra("mosn",camRec.sn);
				    this.setResult(80, intent); 
				     if (mbRecording) {
							JNI.stopRecord(conn);
					    	timeHandler.removeCallbacks(timeRun);
							recLen=0;
							recLenm=0;
							Minute.setVisibility((View.GONE));
							Second.setVisibility((View.GONE));
							dian.setVisibility((View.GONE));	    
							mbRecording = false;
				     }
		     }
			 
			    /**
			     * The back key mirrors the back button: it dismisses the wait dialog if it still
			     * shows, sets the result and finishes. The event is then passed on to the
			     * superclass.
			     */
			    public boolean onKeyDown (int keyCode, KeyEvent event) { 
			            if (keyCode == KeyEvent.KEYCODE_BACK) {
			            	
			            	Log.d("ewd","KEYCODE_BACK................"); 
			            	 if (!dialogDismissed) {
							        	mProgressDlg.dismiss();
							        	Log.d("ewd","对话框消失");
							        }
							setReturnResult();
							 isStop = true;
							finish();
							overridePendingTransition(R.anim.zoomin,R.anim.zoomout); 		            	

			            }
						return super.onKeyDown(keyCode, event);
			    }
				/**
				 * Builds a new bottom popup on every call, full width and a quarter of the screen
				 * high (480 pixels on a 1920-pixel screen). layoutID picks the content: 0
				 * rotation, 1 colour, 2 resolution, 3 mains frequency, 4 sound style.
				 */
				private void initPopupWindowFlip(int layoutID) {
					WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
					int height = windowManager.getDefaultDisplay().getHeight()/4;
					
					if(layoutID == 0) {					
					popWinContentView = mInflater.inflate(
							R.layout.flip_popwin, null);  
					} else if(layoutID == 1) {
						popWinContentView = mInflater.inflate(
								R.layout.view1, null); 
					} else if(layoutID == 2) {
						popWinContentView = mInflater.inflate(
								R.layout.view2, null); 
					} else if(layoutID == 3) {
						popWinContentView = mInflater.inflate(
								R.layout.view4, null); 
					} else if(layoutID == 4) {
						popWinContentView = mInflater.inflate(
								R.layout.view5, null); 
						
					}
					mPopupWin = new PopupWindow(popWinContentView,ActionBar.LayoutParams.MATCH_PARENT,height);
					mPopupWin.setOutsideTouchable(true);
					mPopupWin.setFocusable(true);
					mPopupWin.setBackgroundDrawable(new BitmapDrawable());					
					if(layoutID == 0) {
						Button flip_h = (Button)popWinContentView.findViewById(R.id.flip_h);
						Button flip_v = (Button)popWinContentView.findViewById(R.id.flip_v);
						
						flip_v.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								new Thread(new Runnable() { 
					        		@Override 
					        		public void run() {   	
									// The vertical button maps 0→2, 1→3, 2→0 and 3→1, which
									// toggles the value-2 bit; the horizontal button below toggles
									// the value-1 bit (0↔1, 2↔3). Any other reading only logs.
									// Both read the current value first, on a worker thread.
									int b = JNI.getRotation(conn, 0);
									if(b == 0) {   //0 to 2

										JNI.setRotation(conn,0,2);
										
									} else if(b == 1) {   //1 to 3
										JNI.setRotation(conn,0,3);
											
									} else if(b == 2) {  //2 to 0
										JNI.setRotation(conn,0,0);
										
									} else if(b == 3) {   //3 to 1
										JNI.setRotation(conn,0,1);
									}  else {
										Log.d("ewd","getRotation error......");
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
									int b = JNI.getRotation(conn, 0);
									if(b == 0) {   //0 to 1
										JNI.setRotation(conn,0,1);
										
									} else if(b == 1) {   //1 to 0
										JNI.setRotation(conn,0,0);
											
									} else if(b == 2) {  //2 to 3
										JNI.setRotation(conn,0,3);
										
									} else if(b == 3) {   //3 to 2
										JNI.setRotation(conn,0,2);
									}  else {
										Log.d("ewd","getRotation error......");
									}
					        	}
							  }).start();
							}
						});	
					} else if(layoutID == 1) {
						
							final SeekBar sbLiang = (SeekBar) popWinContentView.findViewById(R.id.seekBar2);
							final SeekBar sbDui = (SeekBar) popWinContentView.findViewById(R.id.seekBar3);
							Button def = (Button) popWinContentView.findViewById(R.id.def);
						
							// When color is still null, the sliders show the previous light and
							// contrast values, which start at 0.
							if(color!=null) {
								light=color.brightness;
								contrast=color.contrast;
								
							}
						sbLiang.setMax(255);
						sbLiang.setProgress(light);

						sbDui.setMax(255);
						sbDui.setProgress(contrast);
						
						// Resets all four colour fields to 128 on the main thread and posts 22 or
						// 23 with the result. It does not replace color, so the sliders' next
						// change starts from the colour set before the reset.
						def.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Log.d("ewd","\u6062\u590d\u9ed8\u8ba4\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002");
							Message msg = handler.obtainMessage();
							sbLiang.setProgress(128);
							sbDui.setProgress(128);
							JNI.VideoColor videoColor= new JNI.VideoColor();
							videoColor.brightness=128;
							videoColor.contrast=128;
							videoColor.saturation=128;
							videoColor.hue=128;
							int c=JNI.setVideoColor(conn, 0, videoColor);
							    
							if (c== 0) {
								
								msg.what = 22;
							}
							else {
									msg.what = 23;

							}

							handler.sendMessage(msg);
							}
						});
						
		// Sends nothing while the thumb moves; on release a worker sends the new brightness with
		// the last known contrast and 128 for saturation and hue. This listener's own VideoColor
		// becomes color, and it is reused on later releases.
		sbLiang.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() { 
				JNI.VideoColor videoColor= new JNI.VideoColor();
           
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				final Message msg = handler.obtainMessage();
		    	new Thread(new Runnable() { 
		    		@Override 
		    		public void run() { 
		    			if(color!=null) {

						videoColor.brightness=sbLiang.getProgress();
						brightValue=videoColor.brightness;
					    videoColor.contrast=color.contrast;
						videoColor.saturation=128;
						videoColor.hue=128;
						color=videoColor;
					    int c=JNI.setVideoColor(conn, 0, videoColor);
						Log.d("ewd", "设置亮度的返回值："+c);
						if (c== 0) {
							msg.what = 1;
						} else {
							msg.what = 2;
						}
						handler.sendMessage(msg);
		    			}
		    		}
		    	}).start();
				
			}
		});
		
		
		// Mirror of the brightness listener: contrast comes from the slider and brightness from
		// the last known color.
		sbDui.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			JNI.VideoColor videoColor= new JNI.VideoColor();

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				final Message msg = handler.obtainMessage();
		    	new Thread(new Runnable() { 
		    		@Override 
		    		public void run() { 
		    			if(color!=null) {

				  videoColor.brightness=color.brightness;
				  videoColor.contrast=sbDui.getProgress();
					compareValue=videoColor.contrast;
				videoColor.saturation=128;
				videoColor.hue=128;
				color=videoColor;
				 int c=JNI.setVideoColor(conn, 0, videoColor);
						Log.d("ewd", "设置对比度的返回值："+c);
						if (c== 0) {
							msg.what = 3;
						} else {
							msg.what = 4;
						}
						handler.sendMessage(msg);
		    			}
		    		}
		    	}).start();
			
			}
		});
								 
					}else if(layoutID == 2) {
						Button btMin = (Button) popWinContentView.findViewById(R.id.fenbian2);
						Button btMax = (Button) popWinContentView.findViewById(R.id.fenbian3);
						
						// Low-stream button. It is refused with a toast when that stream is
						// already marked active.
						Button.OnClickListener change1On = new Button.OnClickListener() {
						    @Override
						    public void onClick(View arg0) {
						        //按钮对象的对应事件
						    	final Message msg = handler.obtainMessage();
						    	// A change is attempted only when not already in this mode. It
						    	// closes the current connection, opens a new one and starts the
						    	// stream with parameter 1, as at startup. Success posts 5, which
						    	// sets isQvga.
						    	if(!isQvga) {
						    		new Thread(new Runnable() { 
							        		@Override 
							        		public void run() {   	
											if(conn !=0) {
												JNI.stopLiveVideo(conn);
												JNI.destroyConn(conn);
											}
											conn = JNI.NewcreateConn(camRec.sn, camRec.username, camRec.password,camRec.co);
											
										    if(conn <Integer.parseInt("8000",16)) {
												conn=0;	   
												msg.what = 6;
										        handler.sendMessage(msg);
										        
											} else {
												int err = JNI.startLiveVideo(conn, 1, LiveVideoActivity.this);
										    	Log.d("ewd","00000000000000000");
												 if(err == 0) {
													 msg.what = 5;
													 handler.sendMessage(msg); 
												 }
											}
					        		}
								  }).start();
										} else {  
											Toast.makeText (LiveVideoActivity.this, R.string.isbiaoqing, 500).show();
										}
						    }
						 };
						 
						 btMin.setOnClickListener(change1On);
				
						 //按钮的监听器
						    Button.OnClickListener change2On = new Button.OnClickListener() {
						    	
						    @Override
						    public void onClick(View arg0) {
						        //按钮对象的对应事件
						    	final Message msg = handler.obtainMessage();
						    	// High-stream switch: reconnects and starts
						    	// ToolUtil.VIDEO_MAX_STREAM. Message 7 is posted only when the
						    	// start returns 0, and it clears isQvga; a failed connect posts 6.
						    	if(isQvga) {
					    		new Thread(new Runnable() { 
						        		@Override 
						        		public void run() {   	
										if(conn !=0) {
											JNI.stopLiveVideo(conn);
											JNI.destroyConn(conn);
										}
										conn = JNI.NewcreateConn(camRec.sn, camRec.username, camRec.password,camRec.co);
						
									    if(conn <Integer.parseInt("8000",16)) {
											conn=0;	   
											msg.what = 6;
									        handler.sendMessage(msg);
									        
										}  else {
											
											int err = JNI.startLiveVideo(conn, ToolUtil.VIDEO_MAX_STREAM, LiveVideoActivity.this);
											 if(err == 0) {
												 msg.what = 7;
												 handler.sendMessage(msg); 
											 } 
										}
						    		}
							  }).start();
									} else {  
										Toast.makeText (LiveVideoActivity.this, R.string.isgaoqing, 500).show();
									}
						    }
						 };
						 
						 btMax.setOnClickListener(change2On);
			
					}else if(layoutID == 3) {
						Button btFifTy = (Button) popWinContentView.findViewById(R.id.HZset);
						Button btSixTy = (Button) popWinContentView.findViewById(R.id.HZset1);
						
						Button.OnClickListener change1On = new Button.OnClickListener() {
						    @Override
						    public void onClick(View arg0) {
						  
						    	final Message msg = handler.obtainMessage();
				    	new Thread(new Runnable() { 
				    		@Override 
				    		public void run() { 
				    			// Frequency setting 0 reports success as 8; setting 1 below
				    			// reports it as 10. A failure of either posts 9.
				    			int a=JNI.setPowerFreq(conn, 0);
				    			if (a== 0) {
									msg.what = 8;
								}  else {
									msg.what = 9;
								}
				    			
					        	handler.sendMessage(msg);
				    		}
				    	}).start();			    	
						    }
						 };
						 
						 btFifTy.setOnClickListener(change1On);
				
						 //按钮的监听器
						    Button.OnClickListener change2On = new Button.OnClickListener() {
						    	
						    @Override
						    public void onClick(View arg0) {
						        //按钮对象的对应事件
						    	
						    	final Message msg = handler.obtainMessage();
						    	new Thread(new Runnable() { 
						    		@Override 
						    		public void run() { 
						    			int a=JNI.setPowerFreq(conn, 1);
						    			if (a== 0) {
											msg.what = 10;
										}  else {
											msg.what = 9;
										}
						    			
							        	handler.sendMessage(msg);
						    		}       
						    	}).start();			    	
						    
						    }
						 };
						 
						 btSixTy.setOnClickListener(change2On);
			
					}else if(layoutID == 4) {
						// Only flips audioOff, statue and the button text; no JNI audio call is
						// made from this popup.
						Button btSound = (Button) popWinContentView.findViewById(R.id.sound_style);
					
						
						Button.OnClickListener change1On = new Button.OnClickListener() {
						    @Override
						    public void onClick(View arg0) {
						        //按钮对象的对应事件
						    	if(audioOff)
						    	{
						    		statue=true;
						    		audioOff=false;
						    		btSound.setText(R.string.soundclose);
						    	}else{
						    		statue=false;
						    		audioOff=true;
						    		btSound.setText(R.string.soundopen);
						    	}
						    }
						 };
						 
						 btSound.setOnClickListener(change1On);
						 
					}
					
				}
			 
				/**
				 * Does nothing if the popup is already showing; otherwise it shows it at the
				 * bottom edge of the window that holds view, with the slide animation style.
				 */
				public void showPopupWindow(View view) {  
			        // 从底部弹出
			        if (!mPopupWin.isShowing()) { 
			        	mPopupWin.setAnimationStyle(R.style.PopupAnimation);
			        	mPopupWin.update();
			        	mPopupWin.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			        } 
			    }

}
