/*
 * Stand-in for the native LAN camera SDK (libcam.so, class com.jallevan.camview.JNI). It works on
 * the simulated camera network of standin.CameraNetwork. connectDevice returns 0, or an index
 * into ctperr_local: 1 no camera answers at that address and port, 2 wrong user or password.
 */
package com.jallevan.camview;

import java.util.List;

import standin.CameraNetwork;
import standin.CameraNetwork.Camera;

public class JNI {
	public static class Device extends CameraNetwork.DeviceInfo {
		Device(Camera c) {
			super(c);
		}
	}

	public static class VideoColor extends CameraNetwork.Color {
	}

	public static class VideoEncParam {
	}

	public static class NICCFG {
		public String ip, netmask, gateway, dns1, dns2, mac;
		public int dhcp, port;
	}

	public static class DDNS {
		public String domain_name, user, password, server;
		public int port, proto;
	}

	public static class WifiAP {
		public String essid;
		public int encrypted, quality;
	}

	public static class WnicCfg {
		public String essid, key, authmode, encryptype;
	}

	public static void init() {
	}

	public static void uninit() {
	}

	public static Device[] enumDevices() {
		List<Camera> l = CameraNetwork.search();
		Device[] d = new Device[l.size()];
		for (int i = 0; i < d.length; i++)
			d[i] = new Device(l.get(i));
		return d;
	}

	public static int createDevice() {
		return CameraNetwork.open(null);
	}

	public static int connectDevice(int dev, String host, int port, String user, String pass) {
		CameraNetwork.Conn k = CameraNetwork.conn(dev);
		Camera c = CameraNetwork.at(host, port);
		if (k == null || c == null || !c.reach().equals("direct"))
			return 1;
		if (!c.login(user, pass))
			return 2;
		k.cam = c;
		return 0;
	}

	/** Frames for the ColorArray as w*h ARGB ints. */
	static CameraNetwork.Sink sink(final ColorArray ca) {
		return new CameraNetwork.Sink(ca) {
			public boolean dimensionChanged(int w, int h) {
				return ca.dimensionChanged(w, h);
			}

			public void show(short[] px) {
				int[] b = ca.getColorBuffer();
				if (b == null || b.length < px.length)
					return;
				for (int i = 0; i < px.length; i++) {
					int p = px[i];
					b[i] = 0xff000000 | (p >> 11 & 31) * 255 / 31 << 16 | (p >> 5 & 63) * 255 / 63 << 8 | (p & 31) * 255 / 31;
				}
				ca.frameReady();
			}

			public void onProgress(int thousandth, int ms) {
				ca.onProgress(thousandth, ms);
			}
		};
	}

	public static int startSession(int dev, int stream, ColorArray ca) {
		return CameraNetwork.startLive(dev, stream, sink(ca));
	}

	public static void stopSession(int dev) {
		CameraNetwork.stopLive(CameraNetwork.conn(dev));
	}

	public static VideoColor getVideoColor(int dev, int channel) {
		Camera c = CameraNetwork.cam(dev);
		return c == null ? null : c.getColor(new VideoColor());
	}

	public static int setVideoColor(int dev, int channel, VideoColor v) {
		Camera c = CameraNetwork.cam(dev);
		return c == null ? -1 : c.setColor(v);
	}

	public static int ptzControl(int dev, int cmd, int param, int speed) {
		Camera c = CameraNetwork.cam(dev);
		return c == null ? -1 : c.ptz(cmd, param);
	}

	public static int setRotation(int dev, int channel, int rotation) {
		Camera c = CameraNetwork.cam(dev);
		return c == null ? -1 : c.setRotation(rotation);
	}

	public static int setPowerFreq(int dev, int freq) {
		Camera c = CameraNetwork.cam(dev);
		return c == null ? -1 : c.setPowerFreq(freq);
	}

	public static int startRecord(int dev, String path, String name) {
		return CameraNetwork.startRecord(dev, path, name);
	}

	public static int stopRecord(int dev) {
		return CameraNetwork.stopRecord(CameraNetwork.conn(dev));
	}

	public static NICCFG getNicCfg(int dev) {
		Camera c = CameraNetwork.cam(dev);
		if (c == null)
			return null;
		NICCFG n = new NICCFG();
		n.ip = c.s("ip");
		n.netmask = c.s("netmask");
		n.gateway = c.s("gateway");
		n.dns1 = c.s("dns1");
		n.dns2 = c.s("dns2");
		n.mac = c.s("mac");
		n.dhcp = c.i("dhcp");
		n.port = c.i("port");
		return n;
	}

	/** The camera answers at the new address from then on; the address must be free. */
	public static int setNicCfg(int dev, NICCFG n) {
		Camera c = CameraNetwork.cam(dev);
		if (c == null || !CameraNetwork.free(n.ip, c))
			return -1;
		c.p.put("ip", n.ip);
		c.p.put("netmask", n.netmask);
		c.p.put("gateway", n.gateway);
		c.p.put("dns1", n.dns1);
		c.p.put("dns2", n.dns2);
		c.p.put("mac", n.mac);
		c.p.put("dhcp", "" + n.dhcp);
		c.p.put("port", "" + n.port);
		return 0;
	}

	public static DDNS getDdns(int dev) {
		Camera c = CameraNetwork.cam(dev);
		if (c == null)
			return null;
		DDNS d = new DDNS();
		d.domain_name = c.s("ddns");
		d.user = c.s("ddnsuser");
		d.password = c.s("ddnspass");
		d.server = c.s("ddnsserver");
		d.port = c.i("ddnsport");
		d.proto = c.i("ddnsproto");
		return d;
	}

	public static int setDdns(int dev, DDNS d) {
		Camera c = CameraNetwork.cam(dev);
		if (c == null)
			return -1;
		c.p.put("ddns", d.domain_name);
		c.p.put("ddnsuser", d.user);
		c.p.put("ddnspass", d.password);
		c.p.put("ddnsserver", d.server);
		c.p.put("ddnsport", "" + d.port);
		c.p.put("ddnsproto", "" + d.proto);
		return 0;
	}

	/** encrypted 1 is an open network, 2 a secured one. */
	public static WifiAP[] iwList(int dev) {
		Camera c = CameraNetwork.cam(dev);
		if (c == null)
			return null;
		WifiAP[] l = new WifiAP[c.wifi.size()];
		for (int i = 0; i < l.length; i++) {
			String[] n = c.wifi.get(i);
			l[i] = new WifiAP();
			l[i].essid = n[0];
			l[i].quality = Integer.parseInt(n[1]);
			l[i].encrypted = n[2].equals("open") ? 1 : 2;
		}
		return l;
	}

	public static WnicCfg getWnicCfg(int dev) {
		Camera c = CameraNetwork.cam(dev);
		if (c == null)
			return null;
		WnicCfg w = new WnicCfg();
		String[] n = c.net(c.s("joined"));
		boolean open = n == null || n[2].equals("open");
		w.essid = c.s("joined");
		w.key = c.s("wifikey");
		w.authmode = open ? "OPEN" : "WPA2PSK";
		w.encryptype = open ? "NONE" : "AES";
		return w;
	}

	/** Joins a network the camera sees; a secured one needs a key. */
	public static int setWnicCfg(int dev, WnicCfg w) {
		Camera c = CameraNetwork.cam(dev);
		return c == null ? -1 : c.join(w.essid, w.key);
	}

	public static int changePassword(int dev, String pass) {
		Camera c = CameraNetwork.cam(dev);
		return c == null ? -1 : c.changePassword(pass);
	}

	/** Plays a .v264 recording; returns 0 when the file cannot be read. */
	public static int startPlayFile(int dev, String path, ColorArray ca) {
		return CameraNetwork.play(path, sink(ca));
	}

	public static void pausePlayFile(int h) {
		CameraNetwork.Player p = CameraNetwork.player(h);
		if (p != null)
			p.pause();
	}

	public static void continuePlayFile(int h) {
		CameraNetwork.Player p = CameraNetwork.player(h);
		if (p != null)
			p.proceed();
	}

	public static void seekPlayback(int h, int ms) {
		CameraNetwork.Player p = CameraNetwork.player(h);
		if (p != null)
			p.seekTo(ms);
	}

	public static void stopPlayFile(int h) {
		CameraNetwork.close(h);
	}
}
