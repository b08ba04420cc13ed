package com.jallevan.camview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jallevan.camview.R;
import com.jallevan.camview.entity.CameraRec;

import java.util.ArrayList;

/**
 * 搜索到的设备: one row with the serial per camera; the items are the CameraRecs.
 */
public class AdddeviceAdapter extends BaseAdapter {

	private ArrayList<CameraRec> list;
	private LayoutInflater inflater;

	public AdddeviceAdapter(Context context, ArrayList<CameraRec> list) {
		this.list = list;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(R.layout.item, null);
		}
		((TextView) view.findViewById(R.id.tv_list_item)).setText(list.get(position).sn);
		return view;
	}
}
