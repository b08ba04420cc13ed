/*
 * Lists the folder names under ToolUtil.FILE_PATH. The list is rebuilt in each onResume from
 * GetFileTool.getFileName when the storage card is present; otherwise a toast is shown. Tapping a
 * row starts FileListActivity for that name. The context menu's delete removes the row, then
 * deletes the folder and everything in it.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.jallevan.camview.adapter.NewFileListAdapter;
import com.jallevan.camview.util.GetFileTool;
import com.jallevan.camview.util.ToolUtil;

import java.util.ArrayList;

/**
 * 录像查看: one row per folder name under ToolUtil.FILE_PATH. Tapping a row opens
 * FileListActivity with the name as the "sn" extra, and the context menu deletes that folder.
 */
public class RecodeFileListActivity extends Activity {

	private ListView listView;
	private NewFileListAdapter adapter;
	/**
	 * Names come in listFiles() order. The context menu's info.position indexes this list
	 * directly, and this list view has no header rows to shift positions.
	 */
	private ArrayList<String> snlist = new ArrayList<String>();
	private GetFileTool fileTool = new GetFileTool();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagelist);
		listView = (ListView) findViewById(R.id.imagelist);
		registerForContextMenu(listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				String sn = (String) parent.getItemAtPosition(position);
				if (sn != null) {
					Intent intent = new Intent();
					intent.putExtra("sn", sn);
					intent.setClass(RecodeFileListActivity.this, FileListActivity.class);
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
			// The name is read before the row is removed, since the removal may change what that
			// position holds.
			String fileName = snlist.get(info.position);
			adapter.remove(info.position);
			adapter.notifyDataSetChanged();
			// GetFileTool deletes the children first, because File.delete fails on a folder that
			// is not empty.
			fileTool.DeleteFolder(ToolUtil.FILE_PATH + "/" + fileName);
			return true;
		default:
			return false;
		}
	}

	@Override
	protected void onResume() {
		// Rebuilt on every resume, so folders recorded while away show up.
		snlist.clear();
		if (ToolUtil.sdCardExist) {
			snlist = fileTool.getFileName(ToolUtil.FILE_PATH);
			adapter = new NewFileListAdapter(this, snlist, listView);
			listView.setAdapter(adapter);
		} else {
			Toast.makeText(this, R.string.sderror, Toast.LENGTH_SHORT).show();
		}
		super.onResume();
	}
}
