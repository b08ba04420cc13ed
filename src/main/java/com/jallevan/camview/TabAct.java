/*
 * Builds the main tabbed screen. It adds one camera-list tab chosen by ToolUtil.KEY, then tabs for
 * images, recordings and about. A radio group switches between them by tag. A ToolUtil is made for
 * the chosen mode, and its makeFile runs once directly and once more on a background thread.
 */
package com.jallevan.camview;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.jallevan.camview.util.ToolUtil;

public class TabAct extends TabActivity implements Runnable{

	private TabHost tabHost;
	ToolUtil toolUtil;
	private String sSer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tabhost);
		super.onCreate(savedInstanceState);
		tabHost = getTabHost();
		
		// makeFile runs once here on the main thread and again on a background thread through run.
		toolUtil = new ToolUtil(ToolUtil.LOGIN_NAME);
		toolUtil.makeFile();
		// KEY picks the list tab: "0" the platform list and "1" the local list. With any other
		// value no list tab is added, so tab 0 becomes the image tab.
		if (ToolUtil.KEY.equals("0")) {
			toolUtil = new ToolUtil(ToolUtil.LOGIN_NAME);
			Intent intent = new Intent().setClass(this, RemoteListActivity.class);
			TabHost.TabSpec spec = tabHost.newTabSpec("平台列表").setIndicator("平台列表")
					.setContent(intent);
			tabHost.addTab(spec);
		}else if(ToolUtil.KEY.equals("1")){
			toolUtil = new ToolUtil("");
			Intent intent = new Intent().setClass(this, LocalListActivity.class);
			TabHost.TabSpec spec = tabHost.newTabSpec("本地列表").setIndicator("本地列表")
					.setContent(intent);
			tabHost.addTab(spec);
		}
		
		// Started after toolUtil is reassigned for the chosen mode, so run uses that instance.
		new Thread(this).start();
	
		Intent intent = new Intent().setClass(this, ImageListActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec("图片查看").setIndicator("图片查看")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, RecodeFileListActivity.class);
		spec = tabHost.newTabSpec("录像查看").setIndicator("录像查看")
				.setContent(intent);
		tabHost.addTab(spec);

		intent = new Intent().setClass(this, AboutActivity.class);
		spec = tabHost.newTabSpec("关于").setIndicator("关于").setContent(intent);
		tabHost.addTab(spec);

		tabHost.setCurrentTab(0);
		
		RadioGroup radioGroup = (RadioGroup) this
				.findViewById(R.id.main_tab_group);
		// Tabs are switched by tag, so these tags must match exactly the ones given to newTabSpec
		// above.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.main_tab_myCam:
					if (ToolUtil.KEY.equals("0")) {
						tabHost.setCurrentTabByTag("平台列表");
					}else {
						tabHost.setCurrentTabByTag("本地列表");
					}
					break;
				case R.id.main_tab_Image:
					tabHost.setCurrentTabByTag("图片查看");
					break;
				case R.id.main_tab_Recode:
					tabHost.setCurrentTabByTag("录像查看");
					break;
				case R.id.main_tab_About:
					tabHost.setCurrentTabByTag("关于");
					break;
				default:
					break;
				}

			}
		});
	}

	@Override
	public void run() {
		if (null != toolUtil) {
			toolUtil.makeFile();
		}
	}

}
