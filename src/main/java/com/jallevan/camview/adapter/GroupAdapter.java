package com.jallevan.camview.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * 预置点列表: one row per preset name. The caller's list is kept, not copied.
 */
public class GroupAdapter extends ArrayAdapter<String> {

	public GroupAdapter(Context context, ArrayList<String> groups) {
		super(context, android.R.layout.simple_list_item_1, groups);
	}
}
