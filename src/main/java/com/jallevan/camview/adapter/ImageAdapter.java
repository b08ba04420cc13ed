/*
 * Feeds a Gallery from a list of maps. Each map's "fpath" file is decoded into a 120 by 90
 * thumbnail, and delete removes an entry from that same list and refreshes the view.
 */
package com.jallevan.camview.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;
import java.util.Map;

/**
 * 图片浏览的Gallery: one scaled-down picture per entry's "fpath".
 */
public class ImageAdapter extends BaseAdapter {

	private Context context;
	private List<Map<String, Object>> imageList;

	public ImageAdapter(Context context, List<Map<String, Object>> imageList) {
		this.context = context;
		this.imageList = imageList;
	}

	public void delete(int position) {
		// Removes the entry from the caller's own list, so the caller's indexes shift too.
		imageList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Decodes at a quarter of each side, which is a sixteenth of the pixels. A 640 by 480
		// picture comes out 160 by 120, then FIT_XY stretches it to the view.
		opts.inSampleSize = 4;
		imageView.setImageBitmap(BitmapFactory.decodeFile(
				imageList.get(position).get("fpath").toString(), opts));
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new Gallery.LayoutParams(120, 90));
		return imageView;
	}
}
