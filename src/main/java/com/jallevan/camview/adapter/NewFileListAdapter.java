/*
 * Supplies rows for a list of names, labelling each with the name and, in parentheses, the count
 * GetDocuments returns for ToolUtil.FILE_PATH plus that name. Each row also gets two fixed icons.
 * Recycled row views reuse the ViewHolder kept in their tag. The path and the count are written to
 * the debug log under the tag ewd for every row drawn.
 */
package com.jallevan.camview.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jallevan.camview.R;
import com.jallevan.camview.util.GetDocuments;
import com.jallevan.camview.util.ToolUtil;

import java.util.ArrayList;

public class NewFileListAdapter extends BaseAdapter {

	private ArrayList<String> snlist;
	private LayoutInflater inflater1;
	private GetDocuments documents;
	/**
	 * Overwritten per getView call, so only the last drawn row's count remains.
	 */
	private int documentCount = 0;

	public NewFileListAdapter(Context context, ArrayList<String> cr,
			ListView listView) {
		if (cr != null) {
			snlist = cr;
		} else {
			snlist = new ArrayList<String>();
		}
		inflater1 = LayoutInflater.from(context);
		documents = new GetDocuments();
	}

	/**
	 * Changes the shared list without notifying the ListView.
	 */
	public void remove(int position) {
		snlist.remove(position);
	}

	public int getCount() {
		return snlist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return snlist.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder viewHolder = null;

		if (view == null) {
			view = inflater1.inflate(R.layout.imag_item1, null);

			viewHolder = new ViewHolder();
			viewHolder.tvSn = (TextView) view.findViewById(R.id.tvSn);
			viewHolder.icon = (ImageView) view.findViewById(R.id.imageicon);
			viewHolder.skipIcon = (ImageView) view.findViewById(R.id.imagkip);
			view.setTag(viewHolder);
		} else {
			// view is not null
			viewHolder = (ViewHolder) view.getTag();
		}
		String sn = snlist.get(position);
		if (sn != null) {
			// Name B with a count of 0 is shown as B(0). A null entry leaves the recycled view's
			// earlier content.
			String path = ToolUtil.FILE_PATH + "/" + sn;
			Log.d("ewd", "path:" + path);
			documentCount = documents.getDocumentsLength(path);
			Log.d("ewd", "a:" + documentCount);
			viewHolder.tvSn.setText(new StringBuilder(sn).append("(")
					.append(documentCount).append(")").toString());

			viewHolder.icon.setBackgroundResource(R.drawable.jia01);
			viewHolder.skipIcon.setBackgroundResource(R.drawable.arrow);
		}
		return view;
	}

	class ViewHolder {

		private TextView tvSn;
		private ImageView icon;
		private ImageView skipIcon;
	}

}
