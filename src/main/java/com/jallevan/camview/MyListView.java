/*
 * Adds pull-to-refresh to a ListView. The header is hidden by a negative top padding equal to its
 * measured height, and onTouchEvent turns a downward drag from the top into padding and one of
 * four states. A release past the threshold calls the listener and keeps the header open in
 * REFRESHING until the owner calls onRefreshComplete. Every touch event is still passed to
 * ListView afterwards, so normal scrolling keeps working.
 */
package com.jallevan.camview;

import java.text.SimpleDateFormat;
import java.util.Date;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header (position 0), so list rows start at position 1.
 */
public class MyListView extends ListView {

	private static final int RATIO = 3;
	private static final int DONE = 0;
	private static final int PULL = 1;
	private static final int RELEASE = 2;
	private static final int REFRESHING = 3;

	private View header;
	private TextView tvState;
	private TextView tvTime;
	private int headerHeight;
	private int startY;
	private boolean recording;
	private int state = DONE;
	private OnRefreshListener refreshListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = LayoutInflater.from(context).inflate(R.layout.refresh_header, null);
		tvState = (TextView) header.findViewById(R.id.refresh_state);
		tvTime = (TextView) header.findViewById(R.id.refresh_time);
		// measure(0, 0) passes UNSPECIFIED specs, so the header reports its natural height before
		// any layout pass.
		header.measure(0, 0);
		headerHeight = header.getMeasuredHeight();
		header.setPadding(0, -headerHeight, 0, 0);
		// The header is registered as not selectable, so taps on it are ignored.
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (getFirstVisiblePosition() == 0) {
				recording = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) ev.getY();
			if (!recording && getFirstVisiblePosition() == 0) {
				recording = true;
				startY = y;
			}
			if (recording && state != REFRESHING) {
				// The drag is divided by 3. With a header 60 px tall, a 150 px drag gives 50,
				// which is PULL with padding -10. A 210 px drag gives 70, which is RELEASE with
				// padding 10.
				int pull = (y - startY) / RATIO;
				if (pull > 0) {
					setState(pull > headerHeight ? RELEASE : PULL);
					header.setPadding(0, pull - headerHeight, 0, 0);
				} else if (state != DONE) {
					setState(DONE);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// Only RELEASE starts a refresh. PULL snaps back, and REFRESHING stays until
			// onRefreshComplete resets it to DONE.
			if (state == RELEASE) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				setState(DONE);
			}
			recording = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	public void onRefreshComplete() {
		setState(DONE);
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		tvTime.setText(getContext().getString(R.string.refresh_time, time));
	}

	private void setState(int s) {
		state = s;
		if (s == DONE) {
			header.setPadding(0, -headerHeight, 0, 0);
			tvState.setText(R.string.refresh_pull);
		} else if (s == PULL) {
			tvState.setText(R.string.refresh_pull);
		} else if (s == RELEASE) {
			tvState.setText(R.string.refresh_release);
		} else {
			header.setPadding(0, 0, 0, 0);
			tvState.setText(R.string.refresh_ing);
		}
	}
}
