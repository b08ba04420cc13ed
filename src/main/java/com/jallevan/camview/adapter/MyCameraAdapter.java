/*
 * Feeds a MyListView with camera records, drawing each row through a cached ViewHoder. A row shows
 * a stored snapshot picture, the name, the serial, and a status text picked from the record's
 * isLoad code. Rows whose code matches none of the handled states get a MyThread or PLThread entry
 * appended to the mLink list of a ThreadLinked built from the Handler passed in. The entry type
 * depends on key and on NetmaskCheck.getFlg. flush, removeCam and modifyCam change the record list
 * behind the rows.
 */
package com.jallevan.camview.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallevan.camview.MyListView;
import com.jallevan.camview.R;
import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.entity.MyThread;
import com.jallevan.camview.entity.PLThread;
import com.jallevan.camview.entity.ViewHoder;
import com.jallevan.camview.util.NetmaskCheck;
import com.jallevan.camview.util.ThreadLinked;

import java.util.ArrayList;

public class MyCameraAdapter extends BaseAdapter {

	private LayoutInflater inflater1;
	private ArrayList<CameraRec> products;
	private Context context;

	private ThreadLinked linked;
	/**
	 * Starts true and is only read and written through isNeedUpdate and setNeedUpdate.
	 */
	private boolean needUpdate = true;
	private NetmaskCheck netmaskCheck;

	/**
	 * Holds the NetmaskCheck.getFlg result for the row being drawn, and decides between PLThread
	 * and MyThread for records whose key is not 1.
	 */
	private boolean netFlag;

	private MyListView myListView;

	public MyCameraAdapter(Context context, ArrayList<CameraRec> pro,
			MyListView listView, Handler handler) {
		setProducts(pro);
		netmaskCheck = new NetmaskCheck();
		inflater1 = LayoutInflater.from(context);
		myListView = listView;
		this.context = context;
		linked = new ThreadLinked(handler);
	}

	public void quit() {
	}

	public boolean isNeedUpdate() {
		return needUpdate;
	}

	public void setNeedUpdate(boolean needUpdate) {
		this.needUpdate = needUpdate;
	}

	/**
	 * Keeps the caller's list itself, so later changes to it show here. Null becomes an empty
	 * list, so getCount returns 0 instead of failing.
	 */
	public void setProducts(ArrayList<CameraRec> pro) {
		if (pro != null) {
			this.products = pro;
		} else {
			products = new ArrayList<CameraRec>();
		}
	}

	public int getCount() {
		return products.size();
	}

	@Override
	public Object getItem(int arg0) {
		return products.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHoder viewHolder = null;
		if (view == null) {
			view = inflater1.inflate(R.layout.list_item5, null);
			viewHolder = new ViewHoder();
			viewHolder.tvName = (TextView) view.findViewById(R.id.tvName);
			viewHolder.tvSn = (TextView) view.findViewById(R.id.tvSn);
			viewHolder.tvIs = (TextView) view.findViewById(R.id.tvIs);
			viewHolder.iv = (ImageView) view.findViewById(R.id.icon);
			viewHolder.ib = (ImageButton) view.findViewById(R.id.skip);
			view.setTag(viewHolder);
		} else {
			// view is not null
			viewHolder = (ViewHoder) view.getTag();
		}

		final CameraRec cr = products.get(position);

		if (cr != null) {

			netFlag = netmaskCheck.getFlg(cr, context);


				netFlag = netmaskCheck.getFlg(cr, context);
				// load the camera picture from local storage
				String picPath = Environment.getExternalStorageDirectory()
						+ "/EwdImage/" + cr.sn + ".jpg";
				// decodeFile returns null when the file is missing or cannot be decoded, and then
				// the default picture is used. A recycled row always gets one or the other, so no
				// earlier image stays.
				Bitmap bm = BitmapFactory.decodeFile(picPath);
				if (bm != null) {
					// set picture in the list_item and update it
					viewHolder.iv.setImageBitmap(bm);
				} else {
					viewHolder.iv.setImageResource(R.drawable.picture_default);
				}

				// An empty name shows the noname string instead.
				if (!cr.name.equals("")) {
					viewHolder.tvName.setText(cr.name);
				} else {
					viewHolder.tvName.setText(R.string.noname);
				}
				viewHolder.tvSn.setText(cr.sn);
				// Both key branches show the same texts for codes 1 to 7. They differ only in what
				// is queued for any other code.
				if (cr.key == 1) {
					// Codes 1, 2 and 3 all show the connection text with the set background. Codes
					// 4 to 7 each show their own text with set02.
					if (cr.isLoad == 1 | cr.isLoad == 2 | cr.isLoad == 3) {
						viewHolder.tvIs.setText(R.string.connenction);
						viewHolder.ib
								.setBackgroundResource(R.drawable.set);
					} else if (cr.isLoad == 4) {
						viewHolder.tvIs.setText(R.string.noonline);
						viewHolder.ib
								.setBackgroundResource(R.drawable.set02);
					} else if (cr.isLoad == 5) {
						viewHolder.tvIs.setText(R.string.offline);
						viewHolder.ib
								.setBackgroundResource(R.drawable.set02);
					} else if (cr.isLoad == 6) {
						viewHolder.tvIs.setText(R.string.passworderror);
						viewHolder.ib
								.setBackgroundResource(R.drawable.set02);
					} else if (cr.isLoad == 7) {
						viewHolder.tvIs.setText(R.string.timeout);
						viewHolder.ib
								.setBackgroundResource(R.drawable.set02);
					} else {
						// 默认状态，开始连接
						viewHolder.tvIs.setText(R.string.tryconnect);
						// Each getView call on a row still outside codes 1 to 7 appends another
						// entry, since nothing here changes isLoad.
						MyThread myt = new MyThread(cr.sn, cr.username,
								cr.password, viewHolder, cr);
						linked.mLink.addLast(myt);
					}
				} else {
					if (cr.isLoad == 1 | cr.isLoad == 2 | cr.isLoad == 3) {
						viewHolder.tvIs.setText(R.string.connenction);
						viewHolder.ib
								.setBackgroundResource(R.drawable.set);
					} else if (cr.isLoad == 4) {
						viewHolder.tvIs.setText(R.string.noonline);
						viewHolder.ib
								.setBackgroundResource(R.drawable.set02);
					} else if (cr.isLoad == 5) {
						viewHolder.tvIs.setText(R.string.offline);
						viewHolder.ib
								.setBackgroundResource(R.drawable.set02);
					} else if (cr.isLoad == 6) {
						viewHolder.tvIs.setText(R.string.passworderror);
						viewHolder.ib
								.setBackgroundResource(R.drawable.set02);
					} else if (cr.isLoad == 7) {
						viewHolder.tvIs.setText(R.string.timeout);
						viewHolder.ib
								.setBackgroundResource(R.drawable.set02);
					} else {
						// try to connect from default
						viewHolder.tvIs.setText(R.string.tryconnect);
						// With netFlag set, the entry also carries host and port. For example, a
						// record with key 0, isLoad 0 and getFlg true gets a PLThread.
						if (netFlag) {
							PLThread Bean = new PLThread(cr.sn, cr.username,
									cr.password, cr.host, cr.port, viewHolder,cr);
							linked.mLink.addLast(Bean);
						} else {

							MyThread myt = new MyThread(cr.sn, cr.username,
									cr.password, viewHolder, cr);
							linked.mLink.addLast(myt);
						}
					}
				}

		}
		return view;
	}

	public void removeCam(int p) {
		// Indices at or past the end are ignored. A successful removal makes the list redraw.
		if (products != null && products.size() > p) {
			products.remove(p);
			notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the whole list and, unlike setProducts, also tells the view to redraw.
	 */
	public void flush(ArrayList<CameraRec> l) {
		if (l != null) {
			products = l;
		} else {
			products = new ArrayList<CameraRec>();
		}
		notifyDataSetChanged();
	}

	/**
	 * Edits the record in place without notifying, so the new name appears the next time getView
	 * draws that row.
	 */
	public void modifyCam(int p, String name, String pwd) {
		if (products != null && products.size() > p) {
			products.get(p).name = name;
			products.get(p).password = pwd;
		}
	}

}
