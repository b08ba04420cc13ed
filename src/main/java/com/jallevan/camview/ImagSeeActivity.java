/*
 * Browses the saved snapshots of one camera, whose serial arrives as the "sn" extra and names a
 * folder under ToolUtil.IMAGE_PATH. ImageUtil.getFileList supplies the entries for the gallery
 * strip, and selecting one decodes its "fpath" file into the full-size ImageSwitcher. loadFile
 * separately keeps a File array of the folder, which the context-menu delete uses by position
 * together with the adapter's own delete. When the folder has no images, only a toast is shown and
 * no views are wired.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.jallevan.camview.adapter.ImageAdapter;
import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ToolUtil;

import java.io.File;
import java.util.List;
import java.util.Map;

/**
 * 图片浏览
 * 
 */
public class ImagSeeActivity extends Activity {

	private ImageSwitcher imageSwitcher;
	private Gallery gallery;
	/**
	 * Folder listing from loadFile. It keeps its last value when a later listing is empty.
	 */
	private File fileList[];
	private CameraRec camera;
	private String filepath;
	private int index;
	private String snPath;
	private List<Map<String, Object>> imageList;
	private ImageAdapter imageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.imagesee);

		Intent intent = getIntent();
		snPath = intent.getStringExtra("sn");
		imageList = ImageUtil.getFileList(ToolUtil.IMAGE_PATH + "/" + snPath);

		// With no images, the switcher and gallery are left unset, so the rest of the screen stays
		// inert.
		if (imageList.size() == 0) {
			Toast.makeText(ImagSeeActivity.this, R.string.nopic,
					Toast.LENGTH_SHORT).show();
		} else {

			loadFile();

			imageSwitcher = (ImageSwitcher) findViewById(R.id.switcher);
			// Each view the switcher swaps in is a black ImageView that fills its parent and
			// scales the whole picture to fit.
			imageSwitcher.setFactory(new ViewSwitcher.ViewFactory() {

				@Override
				public View makeView() {
					ImageView imageView = new ImageView(ImagSeeActivity.this);
					imageView.setBackgroundColor(0xFF000000);
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					imageView.setLayoutParams(new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT));
					return imageView;
				}
			});

			gallery = (Gallery) findViewById(R.id.gallery);
			imageAdapter = new ImageAdapter(this, imageList);
			gallery.setAdapter(imageAdapter);
			gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// index and filepath record the current selection.
					filepath = imageList.get(position).get("fpath").toString();
					index = position;
					try {
						Bitmap bm = BitmapFactory.decodeFile(filepath);
						imageSwitcher.setImageDrawable(new BitmapDrawable(bm));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {

				}
			});
			gallery.setOnCreateContextMenuListener(this);
		}
	}

	@Override
	protected void onResume() {
		// Reloaded on each resume so that pictures added or removed while away show up. An empty
		// list leaves the old adapter in place.
		imageList = ImageUtil.getFileList(ToolUtil.IMAGE_PATH + "/" + snPath);
		if (imageList.size() != 0) {

			imageAdapter = new ImageAdapter(this, imageList);
			gallery.setAdapter(imageAdapter);
		}
		super.onResume();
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
		int position = info.position;
		switch (item.getItemId()) {
		case R.id.delete:
			// Deletion runs only when loadFile found files. The row is dropped from the adapter,
			// then the file at the same position in fileList is deleted.
			if (fileList != null && fileList.length > 0) {
				imageAdapter.delete(position);
				deleteFile(fileList, position);
			}
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
		}
		// Returns true for every key, so only Back acts and other keys are consumed.
		return true;
	}

	public File[] loadFile() {
		File file = null;
		String state = Environment.getExternalStorageState();
		// if we can read the sdcard, proceed
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			// get the images folder of this camera
			file = new File(ToolUtil.IMAGE_PATH + "/", snPath);
			if (file.exists()) {
				File[] files = file.listFiles();
				// An empty folder shows a toast and returns fileList unchanged. A missing folder
				// returns null without a message.
				if (files.length > 0) {
					fileList = files;
				} else {
					Toast.makeText(ImagSeeActivity.this, R.string.nopic,
							Toast.LENGTH_SHORT).show();
				}
				return fileList;
			}
		} else {
			MyApplication.msgDialog(ImagSeeActivity.this, "2131361931");
		}
		return null;
	}

	/**
	 * Only the entry at position is deleted, after which the folder is listed again. A position
	 * outside the array deletes nothing.
	 */
	public void deleteFile(File[] files, int position) {
		for (int i = 0; i < files.length; i++) {
			if (i == position) {
				files[i].delete();
				loadFile();
			}
		}
	}
}
