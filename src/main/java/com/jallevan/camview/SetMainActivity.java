/*
 * A settings screen for one camera record, passed in as the "camrec" extra. It shows the record's
 * stored snapshot, name and serial, then adds one tappable row each for Wi-Fi, user name and
 * password. A tapped row opens another screen, but only if kop (taken from car.key) allows it.
 * Name and password edits come back through onActivityResult, which updates car and isModify. On
 * leaving, isSave sends result code 70 and passes on any change. onResume reads the static
 * ToolUtil.ISMODIFY and posts to the handler, which shows a success or failure toast and clears
 * that flag.
 */
package com.jallevan.camview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ToolUtil;

public class SetMainActivity extends Activity {
	Intent intent;
	private ImageView seticon;
	private TextView setName;
	private TextView setSn;
	private Button back;
	private CameraRec car;
	private String type;
	private String userId;
	private String server;
	private LinearLayout.LayoutParams layoutParams;// 参数
	private TableLayout tableLayout;// 要填充的table
	private LinearLayout ll_main;
	int i;
	/**
	 * "0" means nothing changed. onActivityResult sets it to "1" when a child screen returns "1",
	 * and isSave only forwards the name and password when it is "1".
	 */
	private String isModify = "0";
	/**
	 * Which rows may open their edit screens, copied from car.key in showTable: 1 allows name and
	 * password, 2 allows only the MSG_1 branch, 3 allows both, and any other key leaves 0 so only
	 * the Wi-Fi row opens a screen.
	 */
	private int kop = 0;

	private Handler handler;

	/**
	 * Each array holds one row label, and getTable builds one table per array. MSG_0, MSG_2 and
	 * MSG_3 are filled from string resources in onCreate before showTable runs, because the click
	 * handler compares the tapped label against them.
	 */
	String[] MSG_0 = new String[1];
	String[] MSG_1 = new String[1];
	String[] MSG_2 = new String[1];
	String[] MSG_3 = new String[1];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.more_layout);
		MSG_0 = new String[] { getString(R.string.wifiset) };
		MSG_2 = new String[] { getString(R.string.setusename) };
		MSG_3 = new String[] { getString(R.string.setusepass) };
		intent = getIntent();
		// The record must be present, because showTable reads car.sn and car.name right away.
		car = (CameraRec) intent.getSerializableExtra("camrec");
		type = ToolUtil.TYPE;
		userId = ToolUtil.USERID;
		server = ToolUtil.SERVER;
		Log.d("ewd", "连接类型: " + type + " userId:" + userId + " server:" + server);

		ll_main = (LinearLayout) findViewById(R.id.ll_main);
		seticon = (ImageView) findViewById(R.id.seticon);
		setName = (TextView) findViewById(R.id.setName);
		setSn = (TextView) findViewById(R.id.setSn);
		back = (Button) findViewById(R.id.setback);

		// Runs on the main thread; onResume posts 0 for a saved change and 1 for a failed one.
		// Each case clears ToolUtil.ISMODIFY so the same toast is not shown again on the next
		// resume.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {

				case 0:
					Toast.makeText(SetMainActivity.this, R.string.setok, Toast.LENGTH_SHORT)
							.show();
					ToolUtil.ISMODIFY = null;
					break;
				case 1:
					Toast.makeText(SetMainActivity.this, R.string.setfail, Toast.LENGTH_SHORT)
							.show();
					ToolUtil.ISMODIFY = null;
					break;

				}
			}

		};

		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// isSave must come before finish so that result code 70 and its extras are
				// attached when this screen closes.
				isSave();
				finish();
				SetMainActivity.this.overridePendingTransition(R.anim.zoomin,
						R.anim.zoomout);
			}
		});
		showTable();

	}

	public void showTable() {

		// The snapshot is named after the camera's serial, e.g. serial AB12 gives <external
		// storage>/EwdImage/AB12.jpg. decodeFile returns null when the file is missing or can't be
		// decoded, and then the default picture is shown.
		String path = Environment.getExternalStorageDirectory()
				+ "/EwdImage/" + car.sn + ".jpg";
		Bitmap bm = BitmapFactory.decodeFile(path);
		if(bm==null)
			seticon.setImageResource(R.drawable.picture_default);
		else
			seticon.setImageBitmap(bm);

		// car.name must not be null; an empty name shows the noname string instead.
		if (!car.name.equals("")) {
			setName.setText(car.name);
		} else {
			setName.setText(R.string.noname);
		}
		setSn.setText(car.sn);
		// 布局的margin
		layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Pixel margins, shared by every table through getTable.
		layoutParams.bottomMargin = 30;
		layoutParams.topMargin = 10;
		// 添加各设置项表格
		ll_main.addView(getTable(MSG_0), layoutParams);
		ll_main.addView(getTable(MSG_2), layoutParams);
		ll_main.addView(getTable(MSG_3), layoutParams);

		if (car.key == 1) {
			kop = 1;
		} else if(car.key == 2){
			kop = 2;
		}
		else if(car.key ==3){
			kop = 3;
		}

	}

	// 获取Table
	public TableLayout getTable(String[] array) {
		// Reassigns the tableLayout field on each call, so it ends up holding the last table
		// built; each returned table is added to ll_main by the caller.
		tableLayout = new TableLayout(this);
		tableLayout.setLayoutParams(layoutParams);
		tableLayout.setStretchAllColumns(true);
		// 添加view
		for (i = 0; i < array.length; i++) {
			TableRow tableRow = new TableRow(this);
			View view = getView(array[i], i, array.length);
			tableRow.addView(view);
			tableLayout.addView(tableRow);
		}
		return tableLayout;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			isSave();
			finish();
			this.overridePendingTransition(R.anim.zoomin,
					R.anim.zoomout);	
		}
		// Keys other than back get the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	// 获得每一个view
	public View getView(final String msg, int current_Id, int totle_Num) {
		LinearLayout linearLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// A black separator one pixel high, placed under the row only when a table has more than
		// one item.
		layoutParams.height = 1;
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		View line = new View(this);
		line.setLayoutParams(layoutParams);
		line.setBackgroundColor(getResources().getColor(R.color.black));
		View view = LayoutInflater.from(this).inflate(R.layout.item, null);
		view.setBackgroundDrawable(new BitmapDrawable());
		// view可点击
		view.setFocusable(true);
		view.setClickable(true);
		// 设置文本，并给view设置监听
		TextView textView = (TextView) view.findViewById(R.id.tv_list_item);
		textView.setText(msg);
		textView.setTextSize(20);
		// Finds the tapped row by comparing its label with the stored label arrays. Every screen
		// started here receives the camera record plus the current user id, server and connection
		// type from ToolUtil.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("camrec", car);
				intent.putExtra("userId", ToolUtil.USERID);
				intent.putExtra("server", ToolUtil.SERVER);
				intent.putExtra("type", ToolUtil.TYPE);

				// 根据被点击的项进入对应界面
				if (msg.equals(MSG_0[0])) {
					intent.setClass(SetMainActivity.this, WifilistAct.class);
					startActivity(intent);
					SetMainActivity.this.overridePendingTransition(
							R.anim.in_from_right, R.anim.out_to_left);
					// Finishing without isSave means no result is set, so an earlier name or
					// password change is not reported back.
					finish();
				} else if (msg.equals(MSG_1[0])) {
					if (kop==2 || kop==3) {
						intent.setClass(SetMainActivity.this,
								DosetActivity.class);
						startActivity(intent);
						SetMainActivity.this.overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);
						finish();
					} else {
						Toast.makeText(SetMainActivity.this,
								R.string.noislocal, Toast.LENGTH_SHORT).show();
					}
				} else if (msg.equals(MSG_2[0])) {
					if(kop==3 || kop==1){
						intent.setClass(SetMainActivity.this,
								CameraNameEdit.class);
						// Request code 100; the reply reaches onActivityResult, where result code
						// 10 means a name edit and 20 a password edit.
						startActivityForResult(intent, 100);
						SetMainActivity.this.overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);
					}
					else {
						Toast.makeText(SetMainActivity.this,
								R.string.nop, Toast.LENGTH_SHORT).show();
					}
				} else if (msg.equals(MSG_3[0])) {
					if(kop==1 || kop==3){
						intent.setClass(SetMainActivity.this,
								UserPassEdit.class);
						startActivityForResult(intent, 100);
						SetMainActivity.this.overridePendingTransition(
								R.anim.in_from_right, R.anim.out_to_left);
					}
					else {
						Toast.makeText(SetMainActivity.this,
								R.string.nop, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// 如果只有一项，既在前面加背景，又在后面
		if (totle_Num == 1) {
			// With one item the bare row is returned without separator or wrapper. For longer
			// lists, e.g. three items, index 0 gets the top background, 1 the centre one, and 2
			// the bottom one with its separator hidden.
			view.setBackgroundResource(R.drawable.default_selector);
		} else {
			// 设置背景
			if (current_Id == 0) {
				view.setBackgroundResource(R.drawable.list_top_selector);
				Log.d("ewd", "第一项");
			}
			// 表示最后一项,添加最后的背景，并隐藏掉分割线
			else if (current_Id == totle_Num - 1) {
				Log.d("ewd", "最后一项");
				view.setBackgroundResource(R.drawable.list_bottom_selector);
				line.setVisibility(View.GONE);
			}
			// 中间的背景
			else {
				view.setBackgroundResource(R.drawable.list_center_selector);
			}
			linearLayout.addView(view);
			linearLayout.addView(line);
			view = linearLayout;
		}
		return view;
	}

	@Override
	protected void onResume() {

		// ISMODIFY is static and shared with other screens. "1" shows the success toast and "2"
		// the failure toast; any other non-null value is only logged and stays set.
		if (ToolUtil.ISMODIFY != null) {
			Log.d("ewd", "ISMODIFY:" + ToolUtil.ISMODIFY);
			if (ToolUtil.ISMODIFY.equals("1")) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				handler.sendMessage(msg);

			} else if (ToolUtil.ISMODIFY.equals("2")) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				handler.sendMessage(msg);

			}

		}
		Log.d("ewd", "SetMain onResume");
		super.onResume();
	}

	@Override
	protected void onStop() {
		Log.d("ewd", "SetMain onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		Log.d("ewd", "SetMain onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The returned data must carry an "isModify" extra. Result code 10 carries "camname" and
		// code 20 carries "campass". Only "1" applies the value, and a "1" is kept for isSave.
		String modify = data.getExtras().getString("isModify");
		// Once "1" arrives it is kept: a later reply of "0" does not reset isModify, so isSave
		// still sends the changed values.
		if (modify.equals("1")) {
			isModify = modify;
		}
		// 修改 摄像机名称
		if (10 == resultCode) {
			if (!modify.equals("0")) {
				if (modify.equals("1")) {
					car.name = data.getExtras().getString("camname");
					setName.setText(car.name);
				}
			}

		}
		// 修改 摄像机密码
		else if (20 == resultCode) {
			if (!modify.equals("0")) {
				if (modify.equals("1")) {
					car.password = data.getExtras().getString("campass");
				}
			}

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void isSave() {
		// The reply goes back through setResult with code 70. With "0" only the flag is sent; with
		// "1" the current name and password are sent too.
		Intent intent = new Intent(SetMainActivity.this,
				RemoteListActivity.class);

		if (isModify.equals("0")) {

			intent.putExtra("isModify", "0");

		} else if (isModify.equals("1")) {
			intent.putExtra("isModify", "1");
			intent.putExtra("camname", car.name);
			intent.putExtra("campass", car.password);

		}
		setResult(70, intent);
	}
}
