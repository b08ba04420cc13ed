package com.jallevan.camview.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * 预置点列表: one row per preset name. The caller's list is kept, not copied.
 */
public class GroupAdapter extends BaseAdapter {

	private ArrayList<String> groups;
	private LayoutInflater inflater;

	public GroupAdapter(Context context, ArrayList<String> groups) {
		this.groups = groups;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			view = inflater.inflate(android.R.layout.simple_list_item_1, null);
		}
		((TextView) view.findViewById(android.R.id.text1)).setText(groups.get(position));
		return view;
	}
}
