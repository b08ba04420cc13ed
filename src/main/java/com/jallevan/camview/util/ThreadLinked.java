/*
 * Pairs a Handler that sets a list row's status text and button background by message code with a
 * background thread that runs while the static mState flag is true.
 */
package com.jallevan.camview.util;

import android.os.Handler;
import android.os.Message;

import com.jallevan.camview.R;
import com.jallevan.camview.entity.ViewHoder;

import java.util.LinkedList;

public class ThreadLinked {
	public static volatile boolean mState = false;
	public static LinkedList<Object> mLink = new LinkedList<Object>();

	/**
	 * Spins while mState is true, reading the head of mLink without removing it.
	 */
	Thread mThread = new Thread() {
		@Override
		public void run() {
			while (mState) {
				if (mLink.size() > 0) {
					mLink.getFirst();
				}
			}
		};
	};

	public ThreadLinked(Handler handler) {
		// Set before start so the loop does not end at once.
		mState = true;
		mThread.start();
		// Field initializers, including the built-in handler below, run before this body, so the
		// handler passed in replaces it.
		this.handler = handler;
	}

	private ViewHoder hoder;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Codes 5 to 7 show the connected text with the set icon; 8 to 12 show not-online,
			// offline, wrong-password or timeout text with set02; msg.obj must be a ViewHoder.
			switch (msg.what) {
			case 5:// 更新在线状态
				hoder = (ViewHoder) msg.obj;
				hoder.tvIs.setText(R.string.connenction);
				hoder.ib.setBackgroundResource(R.drawable.set);
				break;
			case 6:// 更新在线状态
				hoder = (ViewHoder) msg.obj;
				hoder.tvIs.setText(R.string.connenction);
				hoder.ib.setBackgroundResource(R.drawable.set);
				break;
			case 7:// 更新在线状态
				hoder = (ViewHoder) msg.obj;
				hoder.tvIs.setText(R.string.connenction);
				hoder.ib.setBackgroundResource(R.drawable.set);
				break;
			case 8:// 不在线状态
				hoder = (ViewHoder) msg.obj;
				hoder.tvIs.setText(R.string.noonline);
				hoder.ib.setBackgroundResource(R.drawable.set02);
				break;
			case 9:// 不在线状态
				hoder = (ViewHoder) msg.obj;
				hoder.tvIs.setText(R.string.noonline);
				hoder.ib.setBackgroundResource(R.drawable.set02);
				break;
			case 10:// 离线状态
				hoder = (ViewHoder) msg.obj;
				hoder.tvIs.setText(R.string.offline);
				hoder.ib.setBackgroundResource(R.drawable.set02);
				break;
			case 11:// 密码错误
				hoder = (ViewHoder) msg.obj;
				hoder.tvIs.setText(R.string.passworderror);
				hoder.ib.setBackgroundResource(R.drawable.set02);
				break;
			case 12:// 连接超时
				hoder = (ViewHoder) msg.obj;
				hoder.tvIs.setText(R.string.timeout);
				hoder.ib.setBackgroundResource(R.drawable.set02);
				break;
			}

		};
	};
}
