/*
 * Finds devices on the local network through com.jallevan.camview.JNI and turns each into a
 * CameraRec. run collects them with getList, then converts them with getLocallist; both lists are
 * fields that persist between calls.
 */
package com.jallevan.camview.util;

import android.util.Log;

import com.jallevan.camview.JNI;
import com.jallevan.camview.entity.CameraRec;

import java.util.ArrayList;

/**获取局域网设备*/
public class IpcGetDevice implements Runnable {
	private ArrayList<JNI.Device> list = new ArrayList<JNI.Device>();
	private ArrayList<CameraRec> newlist = new ArrayList<CameraRec>();
	@Override
	public void run() {
		list = getList();
		newlist = getLocallist(list);
	}
	public ArrayList<JNI.Device> getList() {
		// 把局域网里的设备放进去
		JNI.Device [] devs = JNI.enumDevices();
		if (devs != null) {
			for (int i = 0; i < devs.length; i++) {
				// Skips devices with an empty name and ones already held; the list is kept, so a
				// later scan adds only new devices.
				if (!devs[i].name.equals("") && !list.contains(devs[i]))
					list.add(devs[i]);
			}
		}
		Log.i("ewd", "局域网的设备数目:" + list.size());
		return list;
	}
	public ArrayList<CameraRec> getLocallist(ArrayList<JNI.Device> list){
		/**添加到存储的设备中*/
		for(int i=0;i<list.size();i++){
			CameraRec c = new CameraRec();
			JNI.Device device = list.get(i);
			c.name = device.name;
			c.host =  device.ip;
			c.port =  device.port;
			// Every discovered device gets the same fixed login, the sub stream, key 2 and online
			// "1".
			c.username = "admin";
			c.password = "admin";
			c.sn = device.getSn();
			c.mac = device.mac;
			c.netMask = device.netmask;
			c.mdns = device.mdns;
			c.sdns = device.sdns;
			c.ddnsuser = device.ddnsuser;
			c.ddnsp = device.ddnsp;
			c.ddn = device.ddn;
			c.gw = device.gw;
			c.version = device.version;
			c.dhcpen = device.dhcpen;
			c.istream = ToolUtil.VIDEO_MIN_STREAM;
			c.channeName = device.dChanneName;
			c.channeNum = device.dChanneNum;
			c.udpPort = device.dUdpPort; 
			c.key = 2;
			c.online="1";
			Log.i("ewd", "转换后的 name:"+c.name+" host:"+c.host+" port:"+c.port+" sn:"+c.sn+" key:"+c.key
					+" channelName:"+c.channeName+" channelNum:"+c.channeNum+" udpPort:"+c.udpPort+" mac:"+c.mac+" netmask:"+c.netMask
					+" mdns:"+c.mdns+" sdns:"+c.sdns+" ddnsuser:"+c.ddnsuser+" ddnsp:"+c.ddnsp+" ddn:"+c.ddn+" gw:"+c.gw+" version:"+c.version+" dhcpen:"+c.dhcpen);
			// Appends to the field list, so calling this again adds each device again.
			newlist.add(c);
		}
		
		return newlist;

	}
}
