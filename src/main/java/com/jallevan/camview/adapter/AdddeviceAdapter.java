/*
 * Shows found cameras in a list, one CameraRec per row, using the item layout and its TextView
 * tv_list_item.
 */
package com.jallevan.camview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jallevan.camview.R;
import com.jallevan.camview.entity.CameraRec;

import java.util.ArrayList;

/**
 * 搜索到的设备: one row with the serial per camera; the items are the CameraRecs.
 */
public class AdddeviceAdapter extends ArrayAdapter<CameraRec> {

	public AdddeviceAdapter(Context context, ArrayList<CameraRec> list) {
		super(context, R.layout.item, R.id.tv_list_item, list);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// ArrayAdapter fills the TextView with toString(), which CameraRec does not override, so
		// the serial is written over it.
		view = super.getView(position, view, parent);
		((TextView) view.findViewById(R.id.tv_list_item)).setText(getItem(position).sn);
		return view;
	}
}
