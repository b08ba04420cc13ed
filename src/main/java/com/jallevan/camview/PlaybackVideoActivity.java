/*
 * Plays a recorded file for one camera, located at ToolUtil.FILE_PATH/<sn>/<filename>, through
 * native playback. Playback starts at the end of onCreate, with this activity passed as the
 * callback target. The native side calls onProgress with a per-mille position and elapsed
 * milliseconds. onProgress forwards these to mHandler, which updates the time label and seek bar
 * and, at 1000, rewinds and pauses. The seek bar and pause button send control calls with handle,
 * and onDestroy stops playback.
 */
package com.jallevan.camview;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jallevan.camview.util.ToolUtil;

import java.io.File;

public class PlaybackVideoActivity extends VideoActivity1 {
	private TextView tvtLen;
	private SeekBar seekBar;
	private ImageButton pauseBtn;
	private boolean bPaused;
	private Handler mHandler;
	/**
	 * curSec is the last whole second reported; tlen is the total length in seconds from the
	 * "tlen" extra, or -1 if it is absent.
	 */
	private int curSec, tlen;
	private int handle;
	private String filepath, filename;
	private String crSn;
	private Intent intent;

	@Override
	public void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.playback);
		MyApplication.getInstance().addActivity(this);
		intent = getIntent();
		crSn=intent.getStringExtra("sn");
		// 获取界面中的SurfaceView组件
		msvContent = (SurfaceView) this.findViewById(R.id.liveview);
		mSurfaceHolder = msvContent.getHolder();

		seekBar = (SeekBar) this.findViewById(R.id.seekBar1);
		// A maximum of 1000 matches the per-mille values passed to onProgress.
		seekBar.setMax(1000);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {
				// The position sent is progress times tlen; for example, progress 500 with tlen
				// 120 sends 60000.
				JNI.seekPlayback(handle, seekBar.getProgress() * tlen);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			}
		});

		pauseBtn = (ImageButton) this.findViewById(R.id.pause);
		pauseBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles the state, and the icon shows the action the next click will perform.
				if (bPaused) {
					JNI.continuePlayFile(handle);
					bPaused = false;
					pauseBtn.setImageResource(R.drawable.viedio_pause);
				} else {
					JNI.pausePlayFile(handle);
					bPaused = true;
					pauseBtn.setImageResource(R.drawable.viedio_play);
				}
			}
		});
		Intent i = getIntent();
		filename = i.getStringExtra("filename");
		tlen = i.getIntExtra("tlen", -1);
		((TextView) this.findViewById(R.id.vfinfo)).setText(filename);
		
		tvtLen=(TextView) this.findViewById(R.id.tprogress);
		// For example, tlen 125 shows "00:00/02:05".
		tvtLen.setText("00:00/"+sec2Str(tlen));
		bPaused = false;
		curSec = 0;
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				PlaybackVideoActivity.this.tvtLen.setText(sec2Str(msg.arg1)
						+ "/" + sec2Str(tlen));
				PlaybackVideoActivity.this.seekBar.setProgress(msg.arg2);
				// Reaching 1000 rewinds to 0 and pauses, so pressing play restarts from the
				// beginning.
				if (msg.arg2 == 1000) {
					JNI.seekPlayback(handle, 0);
					JNI.pausePlayFile(handle);
					bPaused = true;
					pauseBtn.setImageResource(R.drawable.viedio_play);
				}
			}
		};

		File file = new File(ToolUtil.FILE_PATH+"/", crSn+"/"+filename);
		filepath=file.getAbsolutePath();
		// A handle of 0 is treated as not started in onDestroy.
		handle = JNI.startPlayFile(0, filepath,this);
	}

	@Override
	public void onProgress(int thousandth, int milliseconds) {
		int sec = milliseconds / 1000;
		// Sends a message only when the whole second changes, or at the end; for example, 1500 ms
		// and 1999 ms both give second 1 and yield one message.
		if (sec != curSec||thousandth==1000) {
			curSec = sec;
			Message msg = mHandler.obtainMessage(0);
			msg.arg1 = sec; // sec
			msg.arg2 = thousandth; // thousandth
			mHandler.sendMessage(msg);
		}
	}

	private String sec2Str(int sec) {
		// For example, 125 gives "02:05"; minutes are not capped, so 3600 gives "60:00".
		return String.format("%02d:%02d", sec / 60, sec % 60);
	}

	@Override
	protected void onDestroy() {
		// Stops the native playback before super.onDestroy, and only if it was started.
		if (handle != 0) {
			JNI.stopPlayFile(handle);
		}
		super.onDestroy();
	}
}
