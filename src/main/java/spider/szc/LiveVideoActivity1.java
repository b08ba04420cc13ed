package spider.szc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.jallevan.camview.R;
import com.jallevan.camview.RemoteListActivity;
import com.jallevan.camview.entity.CameraRec;

public class LiveVideoActivity1 extends VideoActivity implements Runnable, View.OnClickListener
{
	private int conn;
	private CameraRec camRec;
	private Button btBack;
	private Handler handler;
	/**
	 * Set while the screen is stopped; a connection that comes back then is destroyed.
	 */
	private boolean isStop;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.newlivevideo5);
		camRec = (CameraRec)getIntent().getSerializableExtra("camrec");
		initview();
		// The connection is opened on a worker thread, so onCreate returns before conn is set.
		new Thread(this).start();
		
	}

	private void initview() 
	{
		handler = new Handler()
		{
			public void handleMessage(android.os.Message msg) 
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				default:
					break;
				}
			};
		};
		btBack = (Button) this.findViewById(R.id.btback);
		btBack.setOnClickListener(this);
		msvContent = (SurfaceView)this.findViewById(R.id.liveviewq);
		mSurfaceHolder = msvContent.getHolder();
		mSurfaceHolder.addCallback(new SurfaceHolder.Callback()
		{
			@Override
			public void surfaceDestroyed(SurfaceHolder holder) 
			{

			}
			
			@Override
			public void surfaceCreated(SurfaceHolder holder) 
			{

			}
			
			@Override
			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
			{
				// refreshPosition does nothing until the first dimensionChanged has given a
				// picture size.
				mSurfaceHeight = height;
				mSurfaceWidth = width;
				refreshPosition();
				Log.d("ewd", "mSurfaceHolder surfaceChanged");
			}
		});
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		
	};
	@Override
	protected void onStart() 
	{
		super.onStart();
	};
	@Override
	protected void onRestart() 
	{
		super.onRestart();
		// onStop destroyed the connection, so coming back connects again.
		isStop = false;
		new Thread(this).start();
	};
	@Override
	protected void onStop() 
	{
		isStop = true;
		// Zero means no open connection. Clearing it keeps a second onStop from destroying the
		// same handle again.
		if (conn != 0)
		{
			JNI.destroyConn(conn);
			conn = 0;
			if (mColors != null)
			{
				mColors = null;
			}
			Log.d("ewd", "停止连接,并释放mColors:"+mColors);
		}
		super.onStop();
	};
	@Override
	protected void onDestroy() 
	{	
		super.onDestroy();
	};

	@Override
	public void onProgress(int progress, int max) 
	{

	}

	@Override
	public void run() 
	{
		conn = JNI.NewcreateConn(camRec.sn, camRec.username, camRec.password,camRec.co);
		Log.d("ewd", "lianjie style"+camRec.style+" co:"+camRec.co+" ,username:"+camRec.username);
		Log.i("ewd", "p2p.conn:"+conn);
		Log.i("ewd", "p2p.conn ox8000:"+0x8000);
		// handles below 0x8000 mean the connection failed
		if(conn < 0x8000){
			Log.d("ewd", "connectiog fail....");
			// Reset to 0 so that onStop does not pass a failed handle to destroyConn.
			conn = 0;
			Message msg = handler.obtainMessage();
			msg.what = 0;
			handler.sendMessage(msg);
		}else if(isStop){
			// The screen was left while connecting.
			JNI.destroyConn(conn);
			conn = 0;
		}else{
			Log.d("ewd", "connectiog succe....");
			// This activity is passed as the ColorArray that receives frames and audio for this
			// connection.
			JNI.startLiveVideo(conn, 1, this);
		}
	}
	@Override
	public void onClick(View v) 
	{
		switch (v.getId()) 
		{
		case R.id.btback:
			// The result has to be set before finish() or it does not reach the caller.
			setReturnResult();
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns the last frame bitmap, scaled to 320 wide, and the camera serial under result code 80.
	 * The bitmap is null if no frame size ever arrived.
	 */
	private void setReturnResult() 
	{
		Intent intent = new Intent(LiveVideoActivity1.this,RemoteListActivity.class);
		// The row picture is kept 320 wide: a larger frame would not fit in the result.
		intent.putExtra("bm", mBmp == null ? null : Bitmap.createScaledBitmap(mBmp, 320, 320 * mPicHeight / mPicWidth, true));
		intent.putExtra("mosn",camRec.sn);
		setResult(80, intent);
	}
	
}
