/*
 * Tells whether a camera record's gateway matches the gateway the phone is using.
 */
package com.jallevan.camview.util;

import android.content.Context;

import com.jallevan.camview.CheckWireLess;
import com.jallevan.camview.entity.CameraRec;

/**
 * 局域网网关检测
 * 判断IPC和连接的路由器网关是否一致
 */
public class NetmaskCheck{
	private CheckWireLess checkWireLess;
	private String gw;
	private String mygw;
	private String gwThirdOctet; // 获取设备IP的第三位值
	private boolean flg ;
	private String [] ipParts = new String[4];
	
	public boolean getFlg(CameraRec c, Context context) {
		gw = c.gw;
		mygw = CheckWireLess.getGateWay(context);
		// With no gateway on the record, flg is left as it was, so the previous result, false at
		// first, is returned.
		if(gw!=null && !gw.equals("")){
			if(gw.equals(mygw)){//设备与网关相一致
				flg = true;
			}else{
				flg = false;//与网关不一致
			}
		}
		return flg;
	}
	private String getStr(String ip){
    	ipParts = ip.split("\\.");
    	gwThirdOctet = ipParts[2];
    	return gwThirdOctet;
    }
}
