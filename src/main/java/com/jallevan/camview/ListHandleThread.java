/*
 * Runs a HandlerThread that is also its own Handler.Callback. On a message with what 0 it puts the
 * given MyCameraAdapter on the given MyListView. Any other what value is consumed without action,
 * because handleMessage always returns true.
 */
package com.jallevan.camview;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.jallevan.camview.adapter.MyCameraAdapter;

public class ListHandleThread extends HandlerThread implements Handler.Callback {
	private Context context;
	private MyListView mv;
	private MyCameraAdapter adapter;
	private GetListDate date;

	public ListHandleThread(String name, Context context,MyCameraAdapter adapter,MyListView mv,GetListDate date) {
		super(name);
		this.context = context;
		this.adapter = adapter;
		this.mv = mv;
		this.date = date;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			// 适配器的办法调用
			mv.setAdapter(adapter);
			break;

		}
		return true;
	}
}
