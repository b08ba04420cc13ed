/*
 * Lists the entries found under ToolUtil.IMAGE_PATH and lets the user open or delete them.
 * onResume rebuilds snlist from the file system and puts a new ImageListAdapter on the list each
 * time the screen returns. A tap passes the tapped name to ImagSeeActivity as the "sn" extra. A
 * long press opens the context menu, whose delete item removes the row from the adapter and then
 * deletes the folder with that name.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jallevan.camview.adapter.ImageListAdapter;
import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.GetFileTool;
import com.jallevan.camview.util.ToolUtil;

import java.util.ArrayList;

public class ImageListActivity extends Activity {

	private ListView listView;
	private ImageListAdapter adapter;
	/**
	 * Replaced by the result of getFileName on every resume; the delete handler reads names from
	 * it by row id.
	 */
	private ArrayList<String> snlist = new ArrayList<String>();
	private ArrayList<CameraRec> crlist;
	private GetFileTool fileTool = new GetFileTool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelist);
		listView = (ListView) findViewById(R.id.imagelist);
		registerForContextMenu(listView);
		listView.setOnCreateContextMenuListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The adapter's items are the entry names, so the item is cast straight to String;
				// a null item opens nothing.
				String sn = (String) parent.getItemAtPosition(position);
				Log.d("ewd", "单击图片的索引名:"+sn);
				if (sn != null) {
					Intent intent = new Intent();
					intent.putExtra("sn", sn);
					intent.setClass(ImageListActivity.this, ImagSeeActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.menu_file, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		switch (item.getItemId()) {
		case R.id.delete:
			// The name is looked up before the row is removed, using the row id as an index into
			// snlist, so ids are expected to match list positions.
			String fileName = snlist.get((int) info.id);
			ImageListAdapter myAdapter = (ImageListAdapter) listView
					.getAdapter();
			myAdapter.remove((int) info.id);
			myAdapter.notifyDataSetChanged();
			// For the name "abc" this deletes the folder IMAGE_PATH/abc.
			fileTool.DeleteFolder(ToolUtil.IMAGE_PATH+"/"+fileName);
			Log.d("ewd", "path:"+ToolUtil.IMAGE_PATH+"/"+fileName);
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onRestart() {
		Log.d("ewd", "onRestart......");
		super.onRestart();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onResume() {
		
		// Without an SD card, snlist stays empty after this clear, a toast is shown, and the
		// previous adapter is left on the list.
		snlist.clear();
		if (ToolUtil.sdCardExist) {
			snlist = fileTool.getFileName(ToolUtil.IMAGE_PATH);
			// A new adapter is built on each resume so the list shows folders added or deleted
			// while the screen was away.
			adapter = new ImageListAdapter(this, snlist, listView);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, R.string.sderror, Toast.LENGTH_SHORT).show();
		}
		super.onResume();
		Log.d("ewd", "onResume......");
	}
	
	@Override
	protected void onStop(){
		super.onStop();
	}
}
