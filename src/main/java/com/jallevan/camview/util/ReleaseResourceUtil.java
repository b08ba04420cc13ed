/*
 * Writes camera snapshots as JPEG files named by the camera's serial number, and decodes streamed
 * images at reduced size. SaveImage and SaveImage1 differ only in the folder under external
 * storage, EwdImage or EwdLocalImage, and in SaveImage logging a null bitmap.
 */
package com.jallevan.camview.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.jallevan.camview.entity.CameraRec;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ReleaseResourceUtil {
	/** 将获取到的Bitmap图片保存到手机上 */
	public void SaveImage(CameraRec c, Bitmap bitmap) {
	
		if (null == bitmap) {
			Log.d("ewd", "SaveImage bitmap is null");
		} else {
			File sd = Environment.getExternalStorageDirectory();
			// 截图保存的路径
			File file = new File(sd, "EwdImage");
			if (!file.exists()) {
				if (!file.mkdir()) { // 如果不存在就创建
					try {
						file.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			// One file per serial number, so a new snapshot replaces the old one for that camera;
			// the folder name is the one AsyncImageLoader reads from.
			File dr = new File(file, c.sn.toString() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(dr);
				// 100 is the highest JPEG quality setting.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/** 将获取到的Bitmap图片保存到手机上 */
	public void SaveImage1(CameraRec c, Bitmap bitmap) {
		if (bitmap != null) {
			File sd = Environment.getExternalStorageDirectory();
			// 截图保存的路径
			File file = new File(sd, "EwdLocalImage");
			if (!file.exists()) {
				if (!file.mkdir()) { // 如果不存在就创建
					try {
						file.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
			File dr = new File(file, c.sn.toString() + ".jpg");
			try {
				FileOutputStream out = new FileOutputStream(dr);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.close();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}
	/** 根据传入的instream解析出图片 */
	public static Bitmap getDrawableFromNet(InputStream instream) {
		Bitmap mBitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		// Keeps every fourth pixel in each direction, e.g. a 1280x720 source decodes to 320x180, a
		// sixteenth of the memory.
		opts.inSampleSize = 4;		
		mBitmap = BitmapFactory.decodeStream(instream,null,opts);
		try {
			// The stream is closed here, so callers must not read it again.
			instream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mBitmap;
	}
}
