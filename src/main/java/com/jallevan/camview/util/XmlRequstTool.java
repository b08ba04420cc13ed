/*
 * Builds XML request packets of the form SPPacket with a MsgType, encodes them as gb2312, POSTs
 * them to the controlservlet path on the host held in URI, and parses the reply with DOM to pull
 * out Result, Remote or Server elements. Each request method opens its own HttpURLConnection and
 * disconnects it in finally, and most failures are caught and printed, so callers see null or an
 * unchanged value. The static URI is shared by every request. The instance fields result and
 * result1 keep the last reply text of the two device-modify calls. getLocalList takes a different
 * path: it lists devices through the native JNI enumeration and makes no HTTP call.
 */
package com.jallevan.camview.util;

import android.app.ProgressDialog;
import android.util.Log;

import com.jallevan.camview.entity.CameraRec;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import spider.szc.JNI;

public class XmlRequstTool {
	/**
	 * Host and port put into every request URL by String.format, so changing it redirects all
	 * calls made by this class.
	 */
	public static String URI = "203.0.113.1:80";
	public static String SERVICE = "203.0.113.2";
	public static String SERVICE1 = "203.0.113.3";
	public static String SERVICE2 = "203.0.113.4";
	/**
	 * Each field is reset to null at the start of its method, so a failed call returns null rather
	 * than the previous reply.
	 */
	public String result, result1;

	// escapes the XML special characters of user input, so it cannot break the request
	public static String escapeXml(String text) {
		// String.valueOf turns a null argument into the text "null". The & is replaced first so
		// the entities added by later steps are not escaped again: "a<b" becomes "a&lt;b", whereas
		// escaping & last would give "a&amp;lt;b".
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;");
	}

	/**
	 * Sends the login request and returns every Result element of the reply. It returns null on a
	 * non-200 status, on a reply from a different host, or on any exception. The catch calls
	 * dismiss on dialog, so dialog must be non-null whenever a failure can occur.
	 */
	public static NodeList check(String sh, String user, String pass,
			ProgressDialog dialog) {
		NodeList nodeList = null;
		String xml = "<?xml " + "  version='1.0' encoding=\"gb2312\"?>";
		xml += "<SPPacket><MsgType>UserLoginReq</MsgType>";
		xml += "<Version>1.0</Version><UserName>";
		xml += escapeXml(user);
		xml += "</UserName><UserPwd>";
		xml += escapeXml(pass);
		xml += "</UserPwd><SystemDomain></SystemDomain></SPPacket>";
		URL url = null;

		HttpURLConnection conn = null;

		try {
			// The bytes are encoded in gb2312 to match the encoding declared in the XML prolog the
			// server reads.
			byte bite[] = xml.getBytes("gb2312");
			url = new URL(String.format("http://%s/controlservlet", URI));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "applcation/xml");
			// A connect timeout of 3 s and a read timeout of 2 s raise exceptions that land in the
			// catch, which dismisses the dialog and returns null.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(2000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			conn.connect();
			DataOutputStream ou = new DataOutputStream(conn.getOutputStream());
			ou.write(bite, 0, bite.length);
			// getResponseCode sends the written body and reads the status. A non-200 status has no
			// else branch here, so it simply returns null.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				// only parse the answer if no redirect to another host happened
				if (url.getHost().equals(conn.getURL().getHost())) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(inputStream);
					Element root = doc.getDocumentElement();
					// getElementsByTagName searches all descendants of the root. It gives an empty
					// list, not null, when the reply has no Result element.
					nodeList = root.getElementsByTagName("Result");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			dialog.dismiss();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return nodeList;
	}

	/**
	 * Sends a modify request for one remote device and returns the text of the Result elements.
	 * The loop overwrites result on each element, so for Result values "0" then "1" it returns
	 * "1".
	 */
	public String getReback(CameraRec cam, String usrname, String serv) {
		result = null;
		String xml = "<?xml " + "  version='1.0' encoding=\"gb2312\"?>";
		xml += "<SPPacket><MsgType>PostMfyRemoteReq</MsgType>";
		xml += "<Version>1.0</Version><UserID>";
		xml += escapeXml(usrname);
		xml += "</UserID>";

		xml += "<RemoteID>";
		xml += cam.remoteID;
		xml += "</RemoteID>";
		xml += "<ViewUser>";
		xml += escapeXml(cam.username);
		xml += "</ViewUser>";
		xml += "<ViewUserPwd>";
		xml += escapeXml(cam.password);
		xml += "</ViewUserPwd>";
		xml += "<RemoteName>";
		xml += escapeXml(cam.name);
		xml += "</RemoteName>";

		xml += "<SystemDomain></SystemDomain></SPPacket>";
		// The logged copy blanks the password. The greedy match runs from the first opening tag to
		// the last closing tag, and only one pair is written here.
		Log.d("ewd", "修改设备请求的xml:"
				+ xml.replaceAll("<ViewUserPwd>.*</ViewUserPwd>", "<ViewUserPwd></ViewUserPwd>"));
		URL url = null;

		HttpURLConnection conn = null;
		try {
			byte bite[] = xml.getBytes("gb2312");
			url = new URL(String.format("http://%s/controlservlet", URI));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "applcation/xml");
			// Only a connect timeout is set, so reading the reply uses the connection's default
			// read timeout.
			conn.setConnectTimeout(4000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			DataOutputStream ou = new DataOutputStream(conn.getOutputStream());
			ou.write(bite, 0, bite.length);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				if (url.getHost().equals(conn.getURL().getHost())) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(inputStream);
					Element root = doc.getDocumentElement();
					NodeList nodeList = root.getElementsByTagName("Result");
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) {

							Element element = (Element) node;
							// If a Result element is empty, getFirstChild gives null and this
							// throws. The catch then leaves result with whatever an earlier
							// element set.
							result = element.getFirstChild().getNodeValue();
						}
					}
				}
			} else {
				// The throw is caught by this method's own catch, so a non-200 status only prints
				// a stack trace and returns null.
				throw new RuntimeException("请求url失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			Log.i("ewd", "finally");
		}

		return result;

	}

	/**
	 * Builds the same PostMfyRemoteReq packet as getReback but stores the answer in result1, so
	 * the two replies are kept separately.
	 */
	public String getReback1(CameraRec cam, String server, String usrname) {
		result1 = null;
		String xml = "<?xml " + "  version='1.0' encoding=\"gb2312\"?>";
		xml += "<SPPacket><MsgType>PostMfyRemoteReq</MsgType>";
		xml += "<Version>1.0</Version><UserID>";
		xml += escapeXml(usrname);
		xml += "</UserID>";

		xml += "<RemoteID>";
		xml += cam.remoteID;
		xml += "</RemoteID>";
		xml += "<ViewUser>";
		xml += escapeXml(cam.username);
		xml += "</ViewUser>";
		xml += "<ViewUserPwd>";
		xml += escapeXml(cam.password);
		xml += "</ViewUserPwd>";
		xml += "<RemoteName>";
		xml += escapeXml(cam.name);
		xml += "</RemoteName>";

		xml += "<SystemDomain></SystemDomain></SPPacket>";
		Log.d("ewd", "修改设备请求的xml:"
				+ xml.replaceAll("<ViewUserPwd>.*</ViewUserPwd>", "<ViewUserPwd></ViewUserPwd>"));
		URL url = null;

		HttpURLConnection conn = null;
		try {
			byte bite[] = xml.getBytes("gb2312");
			url = new URL(String.format("http://%s/controlservlet", URI));
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "applcation/xml");
			conn.setConnectTimeout(4000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);

			DataOutputStream ou = new DataOutputStream(conn.getOutputStream());
			ou.write(bite, 0, bite.length);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				if (url.getHost().equals(conn.getURL().getHost())) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(inputStream);
					Element root = doc.getDocumentElement();
					NodeList nodeList = root.getElementsByTagName("Result");
					for (int i = 0; i < nodeList.getLength(); i++) {
						Node node = nodeList.item(i);
						if (node.getNodeType() == Node.ELEMENT_NODE) {

							Element element = (Element) node;
							result1 = element.getFirstChild().getNodeValue();
						}
					}
				}
			} else {
				throw new RuntimeException("请求url失败");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			Log.i("ewd", "finally");
		}

		return result1;

	}

	/**
	 * Asks for the remote device list of the user held in ToolUtil.LOGIN_NAME and returns the
	 * Remote elements, or null on failure.
	 */
	public NodeList reback() {
		NodeList sendresult = null;
		String xml = "<?xml " + "  version='1.0' encoding=\"gb2312\"?>";
		xml += "<SPPacket><MsgType>PostRemoteInfoReq</MsgType>";
		xml += "<Version>1.0</Version><UserID>";
		xml += escapeXml(ToolUtil.LOGIN_NAME);
		xml += "</UserID>";
		xml += "<SystemDomain></SystemDomain></SPPacket>";
		URL url1 = null;
		HttpURLConnection conn = null;
		try {

			url1 = new URL(String.format("http://%s/controlservlet", URI));
			conn = (HttpURLConnection) url1.openConnection();
			conn.setRequestProperty("Content-Type", "applcation/xml");
			// No timeouts are set, so this call uses the HttpURLConnection defaults and may block
			// longer than the other requests.
			conn.setDoOutput(true);
			byte[] body = xml.getBytes("gb2312");
			// the streaming length must be the byte count, not the char count
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream ou = conn.getOutputStream();
			ou.write(body);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				if (url1.getHost().equals(conn.getURL().getHost())) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(inputStream);
					Element root = doc.getDocumentElement();
					sendresult = root.getElementsByTagName("Remote");
				}
			} else {
				throw new RuntimeException("请求url失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();

			}

		}

		return sendresult;

	}

	/**
	 * Appends every enumerated device whose sn is not empty to the caller's list and returns that
	 * same list. Calling it twice on one list adds the devices twice. If enumDevices gives three
	 * devices and one has an empty sn, two are added.
	 */
	public ArrayList<JNI.Device> getLocalList(ArrayList<JNI.Device> localList) {
		JNI.Device[] DList = JNI.enumDevices();
		if (DList != null) {
			for (int i = 0; i < DList.length; i++) {
				if (!DList[i].sn.equals("")) {
					localList.add(DList[i]);
				}
			}
		}
		return localList;
	}

	/**
	 * Requests the server info for the given user. The sendresult argument is returned unchanged
	 * unless an HTTP_OK reply from the same host is parsed, in which case it is replaced by that
	 * reply's Server elements.
	 */
	public NodeList reconn(String suer, String service, NodeList sendresult) {
		String xml = "<?xml " + "  version='1.0' encoding=\"gb2312\"?>";
		xml += "<SPPacket><MsgType>PostServerInfoReq</MsgType>";
		xml += "<Version>1.0</Version><UserID>";
		xml += escapeXml(suer);
		xml += "</UserID><SystemDomain></SystemDomain></SPPacket>";
		URL url = null;
		HttpURLConnection conn = null;

		try {
			byte bite[] = xml.getBytes("gb2312");
			url = new URL(String.format("http://%s/controlservlet", URI));

			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestProperty("Content-Type", "applcation/xml");
			// A 2 s connect timeout, shorter than in the other requests, so an unreachable host
			// falls back to the passed-in sendresult quickly.
			conn.setConnectTimeout(2000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			DataOutputStream ou = new DataOutputStream(conn.getOutputStream());
			ou.write(bite, 0, bite.length);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = conn.getInputStream();
				if (url.getHost().equals(conn.getURL().getHost())) {
					DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					DocumentBuilder builder = factory.newDocumentBuilder();
					Document doc = builder.parse(inputStream);
					Element root = doc.getDocumentElement();
					sendresult = root.getElementsByTagName("Server");

				}
			} else {
				throw new RuntimeException("请求url失败");
			}

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();

			}
		}
		return sendresult;
	}

	/**
	 * Sends nothing and always returns null, so callers must handle a null NodeList.
	 */
	public NodeList delete() {

		return null;
	}

}
