/*
 * Holds app-wide static state: status and stream codes, login details, save paths for photos and
 * recordings, and an SD card flag. The constructor stores the login name in the static field and
 * derives IMAGE_PATH and FILE_PATH from it; makeFile then creates the matching folders. initso
 * loads the native libraries and starts both JNI layers, and uninit shuts them down.
 */
package com.jallevan.camview.util;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.jallevan.camview.BaseActivity;
import com.jallevan.camview.entity.CameraRec;

import java.io.File;
import java.io.IOException;

import spider.szc.JNI;

public class ToolUtil {
	public static CameraRec ca;
	/**
	 * P2P_ONLINE and LOCAL_ONLINE share the value 0, so the code alone does not say which path is
	 * online.
	 */
	public static final int P2P_ONLINE = 0;// 在线
	public static final int P2P_OFFLINE = 7;// P2P离线
	public static final int P2P_TIMEOUT = 2;// P2P连接超时
	public static final int LOCAL_ONLINE = 0;// 局域网在线
	public static final int RELAY = 555;
	/**
	 * 2 selects the sub stream and 3 the main stream; the device scans assign 2.
	 */
	public static final int VIDEO_MIN_STREAM = 2; // 启用次码流
	public static final int VIDEO_MAX_STREAM = 3; // 启用主码流
	public static final int P2P_PASSERROR = 10;// 密码错误连接
	public static final int P2P_TIMEOUT1 = 105;
	public static int DEFAULT_CAMERA_NUMBER = 15; // 设备数量默认15

	public static String SAVE_LOGIN = "ipclogin";
	public static String SAVE_LOGIN_NAME = "ipcusername";
	public static String SAVE_LOGIN_PASSWORD = "ipcpassword";
	public static String SET_SERVICE = "2";

	public static String LOGIN_NAME;// 登录界面登录的用户名
	public static String LOGIN_PASSWORD;// 登录界面登录的密码
	public static String USERID = null;
	public static String SERVER = null;
	public static String ISMODIFY = null;
	/** 图片保存的默认名称 */
	public static String PHOTONAME = "IpcPhoto";
	/** 录像保存的默认名称 */
	public static String FILENAME = "IpcRecord";

	private BaseActivity activity = new BaseActivity();
	/**
	 * Read once when the class loads; mounting or removing a card later does not change it.
	 */
	public static boolean sdCardExist = Environment.getExternalStorageState()
			.equals(android.os.Environment.MEDIA_MOUNTED);

	public static String IMAGE_PATH = null; // 图片路径
	public static String FILE_PATH = null; // 视频路径
	public static String KEY;
	
	public static String TYPE = null;
	public ToolUtil(String name) {
		// LOGIN_NAME is static, so this sets it for every user of the class.
		this.LOGIN_NAME = name;
		Log.d("ewd", "LOGIN_NAME:" + LOGIN_NAME);
		getPath();
	}

	public void myExit(Context context) {// 结束应用广播
		Intent intent = new Intent();
		intent.setAction("ExitApp");
		context.sendBroadcast(intent);
		// Finishes the BaseActivity created with this object; receivers registered for the
		// "ExitApp" action handle the broadcast.
		activity.finish();

	}

	public static void initso() {
		 System.loadLibrary("cam");
		 System.loadLibrary("p2pclt");
		 spider.szc.JNI.init(XmlRequstTool.SERVICE1,XmlRequstTool.SERVICE2);
		com.jallevan.camview.JNI.init();
	}

	public static void uninit() {
		// Reverse of initso's order: the camview JNI layer shuts down before the spider.szc one.
		com.jallevan.camview.JNI.uninit();
		spider.szc.JNI.uninit();
	}

	/**
	 * 获取网络类型
	 */
	public static boolean getNetType(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Available Wi-Fi gives true; otherwise the result is false whether or not mobile data is
		// available.
		if (!con.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isAvailable()) {
			// null on a device without a mobile radio
			NetworkInfo mobile = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (mobile != null && mobile.isAvailable()) {
				return false;// 在用移动流量
			}
		} else {
			return true;// 在用WIFI
		}
		return false;
	}

	/**
	 * 获取存放的图片路径以及录像路径
	 */
	public void getPath() {
		// A null name leaves both paths unchanged; an empty name picks the shared folders, e.g. ""
		// gives /mnt/sdcard/IpcPhoto/SharePhoto and "user1" gives /mnt/sdcard/IpcPhoto/user1.
		if (LOGIN_NAME != null) {
			if (LOGIN_NAME.equals("")) {
				this.IMAGE_PATH = "/mnt/sdcard/" + PHOTONAME + "/" + "SharePhoto"; // 图片路径
				this.FILE_PATH = "/mnt/sdcard/" + FILENAME + "/" + "ShareRecord";// 录像路径
			} else {
				this.IMAGE_PATH = "/mnt/sdcard/" + PHOTONAME + "/" + LOGIN_NAME; // 图片路径
				this.FILE_PATH = "/mnt/sdcard/" + FILENAME + "/" + LOGIN_NAME;// 录像路径
			}
		}
	}

	/**
	 * 在sd卡根目录下创建文件夹
	 */
	public void makeFile() {
		// Nothing is created when no card was mounted at class load.
		if (sdCardExist) {
			/** 创建图片的文件夹IpcPhoto 如果已经存在就不需要创建了 */
			File sd = Environment.getExternalStorageDirectory();
			/** 新建一个文件 */
			File file = new File(sd, PHOTONAME);
			if (!file.exists()) { /** 如果不存在就创建 */
				// If mkdir fails, an empty file of that name is tried instead, and any error is
				// only printed.
				if (!file.mkdir()) {
					try {
						file.createNewFile();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}

			/** 创建录像的文件夹IpcRecord 如果已经存在就不需要创建了 */
			File dir = new File(sd, FILENAME);
			if (!dir.exists()) { /** 如果不存在就创建 */
				if (!dir.mkdir()) {
					try {
						dir.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Unlike getPath, a null name is treated like an empty one here and gets the Share
			// folders; any other name gets its own folder under IpcPhoto and under IpcRecord.
			if (LOGIN_NAME == null || LOGIN_NAME.equals("")) {
				File fe = new File(file, "SharePhoto");
				if (!fe.exists()) { /** 如果不存在就创建 */
					if (!fe.mkdir()) {
						try {
							fe.createNewFile();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				File fr = new File(dir, "ShareRecord");

				if (!fr.exists()) { /** 如果不存在就创建 */
					if (!fr.mkdir()) {
						try {
							fr.createNewFile();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				/** 为每个登录用户创建一个文件夹 以用户名命名 （图片） */
				File fe = new File(file, LOGIN_NAME);
				if (!fe.exists()) { /** 如果不存在就创建 */
					if (!fe.mkdir()) {
						try {
							fe.createNewFile();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				/** 为每个登录用户创建一个文件夹 以用户名命名 (录像)*/
				File fr = new File(dir, LOGIN_NAME);

				if (!fr.exists()) { /** 如果不存在就创建 */
					if (!fr.mkdir()) {
						try {
							fr.createNewFile();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
}
