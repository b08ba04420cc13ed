/*
 * Lists the recorded .v264 videos kept in one camera's folder and opens the chosen one for
 * playback. The camera serial arrives as the "sn" extra. Each onResume calls loadFiles, which
 * clears the adapter, re-reads the folder and builds one FileItem per matching file by reading
 * that file's header. Tapping a row passes the serial, file name and duration to
 * PlaybackVideoActivity, unless the header gave no valid duration. The context menu deletes the
 * file from disk and then its row, both found by the same list position.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevan.camview.util.ToolUtil;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class FileListActivity extends Activity {

	private String crSn;
	private Intent intent;
	private ListView lv;
	MyAdapter adapter;
	/**
	 * Set by loadFiles only once the camera folder is found. FileItem headers are read from it and
	 * deletes resolve names against it, so it must be set before either runs.
	 */
	private File videoDir;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.filelist);
		Log.d("ewd", "FileListActivity.....");
		intent = getIntent();
		crSn = intent.getStringExtra("sn");

		adapter = new MyAdapter(this);

		lv = (ListView) findViewById(R.id.filelist);
		registerForContextMenu(lv);
		lv.setAdapter(adapter);
		lv.setOnCreateContextMenuListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {
				FileItem item = (FileItem) parent.getItemAtPosition(pos);
				Intent intent = new Intent();
				intent.putExtra("tlen", item.tLen);
				Log.d("ewd", "fn.tLen=====================" + item.tLen);
				// A negative tLen means the header could not be read or its end time was before
				// its start, so no playback starts. A tLen of 0 still plays.
				if (item.tLen < 0)
					Toast.makeText(FileListActivity.this, R.string.errvideo,
							Toast.LENGTH_SHORT).show();
				else {
					intent.putExtra("sn", crSn);
					intent.putExtra("filename", item.fileName);
					intent.setClass(parent.getContext(),
							PlaybackVideoActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * The list is emptied first, so a missing folder leaves it empty after the toast. That early
	 * return skips notifyDataSetChanged here, and the call that follows in onResume then refreshes
	 * the view.
	 */
	private void loadFiles() {
		MyAdapter adapter = (MyAdapter) lv.getAdapter();

		adapter.clear();

		Environment.getExternalStorageState();
		// if we can read the sdcard, proceed
		if (ToolUtil.sdCardExist) {
			// get the video folder of this camera
			File file = new File(ToolUtil.FILE_PATH + "/", crSn);
			if (!file.exists()) {
				Toast.makeText(FileListActivity.this, R.string.novideo,
						Toast.LENGTH_SHORT).show();
				return;
			}
			videoDir = file;

			String[] fl = videoDir.list();
			if (fl != null) {
				// Sorting the names puts rows in file-name order, and only names ending in .v264
				// become rows.
				Arrays.sort(fl);
				for (int n = 0; n < fl.length; n++)
					if (fl[n].endsWith(".v264"))
						adapter.add(new FileItem(fl[n]));
			}
			adapter.notifyDataSetChanged();
		} else {
			MyApplication.msgDialog(FileListActivity.this, "2131361931");
		}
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
			MyAdapter myAdapter = (MyAdapter) lv.getAdapter();
			// getItemId returns the position, so info.id indexes the adapter's list directly. The
			// file is deleted before its row is removed, and the row is removed even if delete
			// returns false.
			File file = new File(videoDir, ((FileItem) myAdapter
					.getItem((int) info.id)).fileName);
			file.delete();
			myAdapter.remove((int) info.id);
			myAdapter.notifyDataSetChanged();

			return true;
		}
		return false;
	}

	@Override
	protected void onResume() {
		Log.d("ewd", "FileListActivity onResume.....");
		loadFiles();
		adapter.notifyDataSetChanged();
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.d("ewd", "FileListActivity onPause.....");
		super.onPause();
	}

	@Override
	protected void onStop() {
		Log.d("ewd", "FileListActivity onStop.....");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("ewd", "FileListActivity onDestroy.....");
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Every key returns true, so only Back acts (finishing with the zoom animation) and other
		// keys are consumed without effect.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		return true;
	}

	class FileItem implements Comparator {
		public String camName;
		public String fileName;
		public int tLen;

		public FileItem() {
			tLen = -1;
		}

		public FileItem(String fn) {
			fileName = fn;
			tLen = -1;
			// Any exception, such as a file shorter than the header, is swallowed and leaves the
			// fields as far as they were set.
			try (RandomAccessFile fi = new RandomAccessFile(new File(videoDir, fn), "r")) {
				byte[] cname = new byte[32];
				int len;

				fi.seek(48);
				fi.read(cname);
				// The name field is 32 bytes at offset 48 and ends at the first zero byte, or uses
				// all 32 bytes if there is none.
				for (len = 0; len < cname.length && (cname[len] != 0); len++)
					;
				camName = new String(cname, 0, len);
				fi.seek(116);
				int t_start = fi.readInt();
				int t_end = fi.readInt();
				// RandomAccessFile.readInt reads big-endian, so swapping the bytes gives the
				// values as stored little-endian. For example, start 100 and end 160 give a tLen
				// of 60.
				t_start = htonl(t_start);
				t_end = htonl(t_end);
				if (t_end >= t_start)
					tLen = t_end - t_start;
			} catch (Exception e) {
			}
		}

		public String toString() {
			// Drops the 5-character ".v264" suffix, turns the first underscore into a space and
			// the rest into colons, so "a_b_c_d.v264" shows as "a b:c:d", with the camera name on
			// a second line.
			String str = fileName.substring(0, fileName.length() - 5)
					.replaceFirst("_", " ").replaceAll("_", ":");
			return str + "\n  " + camName;
		}

		/**
		 * Reverses the four bytes of v, so 0x11223344 becomes 0x44332211. The unsigned shifts and
		 * masks keep sign bits out of the low bytes.
		 */
		int htonl(int v) {
			return ((v >>> 24) | ((v >>> 8) & 0xFF00)
					| ((v << 8) & 0xFF0000) | (v << 24));
		}

		@Override
		public int compare(Object lhs, Object rhs) {
			return ((FileItem) lhs).fileName
					.compareTo(((FileItem) rhs).fileName);
		}
	}

	private static class MyAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		ArrayList<FileItem> fileList;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			fileList = new ArrayList<FileItem>();
		}

		@Override
		public int getCount() {
			return fileList.size();
		}

		@Override
		public Object getItem(int position) {
			return fileList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void clear() {
			fileList.clear();
		}

		public void add(FileItem item) {
			fileList.add(item);
		}

		public void remove(int position) {
			fileList.remove(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.filelist_item, null);
				holder = new ViewHolder();

				holder.fileName = (TextView) convertView
						.findViewById(R.id.filename);
				holder.timeLen = (TextView) convertView.findViewById(R.id.tlen);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FileItem item = (FileItem) getItem(position);

			holder.fileName.setText(item.toString());
			// Durations of 0 or less show as blank. Otherwise the number is followed by a double
			// quote, so 60 shows as 60".
			holder.timeLen.setText(item.tLen > 0 ? Integer.toString(item.tLen)
					+ "\"" : "");
			return convertView;
		}

		static class ViewHolder {
			TextView fileName;
			TextView timeLen;
		}
	}
}
