/*
 * Builds the camera list by merging devices found on the local network with camera records
 * returned as XML by XmlRequstTool. The constructor does all the work. getDate resets the shared
 * static lists, fetches the cloud nodes and asks for local devices only when ToolUtil.getNetType
 * is true. getAllList then fills newList, and list is cut from it. Callers read the static list
 * and newList after constructing an instance.
 */
package com.jallevan.camview;

import android.content.Context;
import android.util.Log;

import com.jallevan.camview.entity.CameraRec;
import com.jallevan.camview.util.ToolUtil;
import com.jallevan.camview.util.XmlRequstTool;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import spider.szc.JNI.Device;

public class GetListDate {

	private Context context;

	/**
	 * Holds the first ToolUtil.DEFAULT_CAMERA_NUMBER cameras of newList, or is the same object as
	 * newList when newList is no longer than that.
	 */
	public static ArrayList<CameraRec> list = new ArrayList<CameraRec>();
	private NodeList nodeAll = null;
	// 记录 组成CameraRec到的数据
	private ArrayList<CameraRec> localListc = new ArrayList<CameraRec>();
	private XmlRequstTool requstTool = new XmlRequstTool();
	private ArrayList<Device> localList = new ArrayList<Device>();
	/**
	 * Holds the serials of local devices at the same indexes as localListc, so indexOf on a serial
	 * finds its local record.
	 */
	private ArrayList<String> locSn = new ArrayList<String>();
	public static ArrayList<CameraRec> newList = new ArrayList<CameraRec>();
	private static int MaxDateNum = 0;

	public GetListDate(Context context) {
		this.context = context;
		getDate();
	}

	private void getDate() {
		// 每次重新建立列表，不接在上一次的列表后
		newList = new ArrayList<CameraRec>();
		list = new ArrayList<CameraRec>();

		nodeAll = requstTool.reback();

		if (ToolUtil.getNetType(context)) {

			localList = requstTool.getLocalList(localList);
		}

		// getAllList appends to the fresh newList created above, so the reset must come first or
		// entries would repeat.
		newList = getAllList();
		MaxDateNum = newList.size();
		if (newList.size() > ToolUtil.DEFAULT_CAMERA_NUMBER) {
			// 取到list
			for (int i = 0; i < ToolUtil.DEFAULT_CAMERA_NUMBER; i++) {
				list.add(newList.get(i));
			}
		} else {
			list = newList;
		}

		Log.i("ewd", "newlist size():" + newList.size() + ",list size():"
				+ list.size());
	}

	/**
	 * 构建CameraRec列表
	 */
	private ArrayList<CameraRec> getAllList() {

		if (ToolUtil.getNetType(context)) {

			for (int i = 0; i < localList.size(); i++) {
				CameraRec cameraRec = new CameraRec();
				Device device = localList.get(i);
				cameraRec.name = device.name;
				cameraRec.host = device.getIp();
				cameraRec.port = device.getPort();
				cameraRec.username = "admin";
				cameraRec.password = "admin";
				cameraRec.sn = device.getSn();
				cameraRec.mac = device.mac;
				cameraRec.netMask = device.netmask;
				cameraRec.mdns = device.mdns;
				cameraRec.sdns = device.sdns;
				cameraRec.ddnsuser = device.ddnsuser;
				cameraRec.ddnsp = device.ddnsp;
				cameraRec.ddn = device.ddn;
				cameraRec.gw = device.gw;
				cameraRec.version = device.version;
				cameraRec.dhcpen = device.dhcpen;

				cameraRec.istream = device.dhcpen;
				cameraRec.channeName = device.dChanneName;
				cameraRec.channeNum = device.dChanneNum;
				cameraRec.udpPort = device.dUdpPort;

				// key marks where a camera came from: 2 for local only, 1 for cloud only, and 3
				// for a cloud record also seen locally.
				cameraRec.key = 2;
				cameraRec.online = "1";

				locSn.add(cameraRec.sn);
				localListc.add(cameraRec);
				newList.add(cameraRec);
			}
		}

		if (nodeAll == null) {
			return newList;
		}

		if (nodeAll.getLength() > 0) {

			// 遍历各个节点
			for (int i = 0; i < nodeAll.getLength(); i++) {

				Node node = nodeAll.item(i);

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element element = (Element) node;
					CameraRec cr = new CameraRec();
					cr.username = element.getAttribute("ViewUser");

					cr.password = element.getAttribute("ViewUserPwd");

					cr.name = element.getAttribute("RemoteName");
					cr.host = element.getAttribute("DomainInfo");

					// A TCPPort that is not a number throws NumberFormatException out of the
					// constructor.
					cr.port = Integer.parseInt(element.getAttribute("TCPPort"));
					cr.istream = 1;
					cr.online = element.getAttribute("Online");
					cr.channeNum = element.getAttribute("ChannelNum");
					cr.channeName = element.getAttribute("ChannelName");
					cr.domainName = element.getAttribute("Domainname");
					cr.udpPort = element.getAttribute("UdpPort");
					cr.sn = element.getAttribute("SN");
					cr.remoteID = element.getAttribute("RemoteID");
					cr.key = 1;
					cr.isLoad = 0;
					// 根据本地的list与云的list比较
					if (locSn.contains(cr.sn)) {
						int lo = locSn.indexOf(cr.sn);
						// 云端的设备取代本地的同一设备
						newList.remove(localListc.get(lo));
						cr.host = localListc.get(lo).host;
						cr.port = localListc.get(lo).port;
						cr.key = 3;
						cr.istream = localListc.get(lo).istream;
						cr.mac = localListc.get(lo).mac;
						cr.netMask = localListc.get(lo).netMask;
						cr.mdns = localListc.get(lo).mdns;
						cr.sdns = localListc.get(lo).sdns;
						cr.ddnsuser = localListc.get(lo).ddnsuser;
						cr.ddnsp = localListc.get(lo).ddnsp;
						cr.ddn = localListc.get(lo).ddn;
						cr.gw = localListc.get(lo).gw;
						cr.dhcpen = localListc.get(lo).dhcpen;
						cr.isLoad = 0;
					}

					newList.add(cr);
				}
			}
		}
		return newList;
	}
}
