/*
 * Stand-in for the camera platform server that XmlRequstTool.URI names: a small HTTP server (JDK
 * com.sun.net.httpserver) on 127.0.0.1 answering the gb2312 SPPacket XML posted to /controlservlet.
 * Users and their cameras live in memory; every answer comes from that state.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class PlatformServer {

	private HttpServer server;
	// user name -> password
	private Map<String, String> users = new HashMap<String, String>();
	// user name -> cameras, each a map of the attributes PostRemoteInfoReq answers with
	private Map<String, ArrayList<Map<String, String>>> remotes = new HashMap<String, ArrayList<Map<String, String>>>();
	private int nextRemoteId = 1;

	public PlatformServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/controlservlet", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				byte[] body;
				int code = 200;
				try {
					Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
							.parse(ex.getRequestBody());
					body = ("<?xml version=\"1.0\" encoding=\"gb2312\"?><SPPacket>"
							+ answer(doc.getDocumentElement()) + "</SPPacket>").getBytes("gb2312");
				} catch (Exception e) {
					code = 400;
					body = new byte[0];
				}
				ex.getResponseHeaders().set("Content-Type", "text/xml; charset=gb2312");
				ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
	}

	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized String answer(Element req) throws Exception {
		String type = text(req, "MsgType");
		if (type.equals("UserLoginReq")) {
			String pwd = users.get(text(req, "UserName"));
			return result(pwd == null ? 1 : pwd.equals(text(req, "UserPwd")) ? 0 : 2);
		} else if (type.equals("UserRegReq")) {
			String name = text(req, "UserName");
			if (users.containsKey(name)) {
				return result(1);
			}
			users.put(name, text(req, "UserPwd"));
			remotes.put(name, new ArrayList<Map<String, String>>());
			return result(0);
		} else if (type.equals("UseFindPwdReq")) {
			return result(users.containsKey(text(req, "UserEmail")) ? 0 : 1);
		} else if (type.equals("PostRemoteInfoReq")) {
			StringBuilder sb = new StringBuilder();
			ArrayList<Map<String, String>> list = remotes.get(text(req, "UserID"));
			if (list != null) {
				for (Map<String, String> r : list) {
					sb.append("<Remote");
					for (Map.Entry<String, String> a : r.entrySet()) {
						sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue())).append('"');
					}
					sb.append("/>");
				}
			}
			return sb.toString();
		} else if (type.equals("PostActiveServerReq")) {
			return "<Remote Result=\"" + activate(req) + "\"/>";
		} else if (type.equals("PostMfyRemoteReq")) {
			Map<String, String> r = find(req, false);
			if (r == null) {
				return result(1);
			}
			r.put("ViewUser", text(req, "ViewUser"));
			r.put("ViewUserPwd", text(req, "ViewUserPwd"));
			r.put("RemoteName", text(req, "RemoteName"));
			return result(0);
		} else if (type.equals("PostDelRemoteReq")) {
			return result(find(req, true) == null ? 1 : 0);
		}
		throw new IllegalArgumentException(type);
	}

	private int activate(Element req) {
		ArrayList<Map<String, String>> list = remotes.get(text(req, "UserID"));
		Element e = (Element) req.getElementsByTagName("Remote").item(0);
		if (list == null || e == null) {
			return 1;
		}
		String sn = e.getAttribute("SN");
		if (sn.equals("")) {
			return 3;
		}
		for (ArrayList<Map<String, String>> l : remotes.values()) {
			for (Map<String, String> r : l) {
				if (r.get("SN").equals(sn)) {
					return l == list ? 2 : 4;
				}
			}
		}
		Map<String, String> r = new LinkedHashMap<String, String>();
		r.put("ViewUser", e.getAttribute("ViewUser"));
		r.put("ViewUserPwd", e.getAttribute("ViewPwd"));
		r.put("RemoteName", e.getAttribute("IpcName"));
		r.put("DomainInfo", "");
		r.put("TCPPort", String.valueOf(Integer.parseInt(e.getAttribute("TcpPort"))));
		r.put("Online", "");
		r.put("ChannelNum", e.getAttribute("ChannelNum"));
		r.put("ChannelName", e.getAttribute("ChannelName"));
		r.put("Domainname", "");
		r.put("UdpPort", e.getAttribute("UdpPort"));
		r.put("SN", sn);
		r.put("RemoteID", String.valueOf(nextRemoteId++));
		list.add(r);
		return 0;
	}

	// the camera RemoteID names among UserID's, removed from the list when remove is set
	private Map<String, String> find(Element req, boolean remove) {
		ArrayList<Map<String, String>> list = remotes.get(text(req, "UserID"));
		if (list == null) {
			return null;
		}
		String id = text(req, "RemoteID");
		for (Iterator<Map<String, String>> it = list.iterator(); it.hasNext();) {
			Map<String, String> r = it.next();
			if (r.get("RemoteID").equals(id)) {
				if (remove) {
					it.remove();
				}
				return r;
			}
		}
		return null;
	}

	private static String text(Element req, String tag) {
		NodeList nl = req.getElementsByTagName(tag);
		return nl.getLength() == 0 ? "" : nl.item(0).getTextContent();
	}

	private static String result(int n) {
		return "<Result>" + n + "</Result>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
