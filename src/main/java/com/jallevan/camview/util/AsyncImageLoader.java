/*
 * Decodes image files on one background thread and hands each result back through Callback.
 * loadImage tries a soft-reference memory map first, then a saved copy under /mnt/sdcard/EwdImage,
 * and only when both miss queues an ImageLoadTask and wakes the worker. The worker decodes the
 * file, posts it to a Handler bound to the Looper of the thread that built the loader, then caches
 * it and writes the disk copy.
 */
package com.jallevan.camview.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.jallevan.camview.entity.CameraRec;

import java.lang.ref.SoftReference;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @description 异步加载位图
 */
public class AsyncImageLoader {
	private CameraRec cam = new CameraRec();
	/** 缓存已加载的图片 */
	private ConcurrentHashMap<String, SoftReference<Bitmap>> caches;
	private Handler handler;
	/**
	 * Pending tasks shared with the worker; Vector locks each add, remove and contains call.
	 */
	private Vector<ImageLoadTask> tasks;
	private boolean isLoop;
	private Thread workThread;
	private BitmapService bitmapService = new BitmapService();

	public AsyncImageLoader() {
		caches = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
		isLoop = true;
		tasks = new Vector<ImageLoadTask>();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					/** 加载显示位图 */
					ImageLoadTask task = (ImageLoadTask) msg.obj;
					// task.bitmap is null here when decodeFile could not read the file.
					task.callback.imageLoaded(task.path, task.bitmap);
				default:
					break;
				}
			}
		};
		/** 创建工作线程 */
		workThread = new Thread() {
			@Override
			public void run() {
				while (isLoop) {
					while (tasks.size() > 0 && isLoop) {
						try {
							// Takes the oldest task, so images load in the order they were
							// requested.
							ImageLoadTask task = tasks.remove(0);
							task.bitmap = BitmapFactory.decodeFile(task.path);
							Message msg = Message.obtain();
							msg.what = 0;
							msg.obj = task;
							/** 保存次图片到内存里  为了方便从内存里获取图片 */
							handler.sendMessage(msg);
							// After a failed decode this stores a reference to null; the next
							// loadImage for that path drops the entry and queues it again.
							caches.put(task.path,new SoftReference<Bitmap>(task.bitmap));
							/** 保存到SD卡上 */
							String path = "/mnt/sdcard/EwdImage" +task.path.substring(task.path.lastIndexOf('/'));
							/** 把这个位图保存到SD上 */
							bitmapService.save(task.bitmap, path);
						} catch (Exception e) {
							// A failure in one task is only printed, and the loop goes on to the
							// next task.
							e.printStackTrace();
						}
					}
					if (!isLoop) {
						break;
					}
					// Inside the anonymous Thread, "this" is the worker thread itself, the same
					// monitor loadImage and quit notify through synchronized(workThread). The queue
					// and the flag are checked again under it, so a notify sent since is not lost.
					synchronized (this) {
						try {
							if (isLoop && tasks.size() == 0) {
								this.wait();
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
		};
		workThread.start();
	}

	/**
	 * @description 返回图片资源调用imageLoaded函数显示
	 */
	public Bitmap loadImage(String path, Callback callback) {
		if (caches.containsKey(path)) {
			// The soft reference may have been cleared under memory pressure, so get can return
			// null even when the key is present.
			Bitmap bm = caches.get(path).get();
			if (bm != null) {
				return bm;
			} else {
				caches.remove(path);
			}
		}
		// Keeps the last segment with its slash, e.g. "/a/b/cam1.jpg" gives
		// "/mnt/sdcard/EwdImage/cam1.jpg"; a path without '/' makes substring(-1) throw.
		String savePath = "/mnt/sdcard/EwdImage" + path.substring(path.lastIndexOf('/'));
		// A disk hit is returned directly and is not put into the memory map.
		Bitmap bitmap = bitmapService.getBitmap(savePath);
		if(bitmap == null){
			ImageLoadTask task = new ImageLoadTask();
			task.path = path;
			task.callback = callback;
			// Matched through ImageLoadTask.equals, i.e. by path alone, so a second request for a
			// waiting path is not queued and its callback is not kept.
			if (!tasks.contains(task)) {	/** 如果新添加任务与已在执行队列中的任务相同则将这个任务摈弃 */
				tasks.add(task);		 	/** 添加到任务列队中  发送通知执行任务 */
				synchronized (workThread) {
					workThread.notify();
				}
			}
		}
		// Null here means the image will arrive later through the callback.
		return bitmap;
	}

	/**
	 * @description 异步加载图片接口
	 */
	public interface Callback {
		public void imageLoaded(String path, Bitmap bitmap);
	}

	public class ImageLoadTask {
		private Callback callback;
		private String path;
		private Bitmap bitmap;

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		@Override
		public boolean equals(Object obj) {
			ImageLoadTask task = (ImageLoadTask) obj;
			return this.path.equals(task.path);
		}

	}

	/**
	 * @description 退出加载图片线程
	 */
	public void quit() {
		// The worker finishes its current task, sees the flag and leaves its loop; the notify
		// wakes it if it is waiting.
		isLoop = false;
		synchronized (workThread) {
			workThread.notify();
		}
	}
}
