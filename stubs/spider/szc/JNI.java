/*
 * Stand-in for the native P2P camera SDK (libp2pclt.so, class spider.szc.JNI). It works on the
 * simulated camera network of standin.CameraNetwork. Connection handles are above 0x8000;
 * connType and NewcreateConn fail with 7 (unknown serial or offline), 10 (wrong user or
 * password) or 555 (reachable only by relay, and co is not 3).
 */
package spider.szc;

import java.util.List;

import standin.CameraNetwork;
import standin.CameraNetwork.Camera;

public class JNI {
	public static class Device extends CameraNetwork.DeviceInfo {
		public String dDomainname;

		Device(Camera c) {
			super(c);
			dDomainname = c.s("ddns");
		}

		public String getIp() {
			return ip;
		}

		public int getPort() {
			return port;
		}
	}

	public static class VideoColor extends CameraNetwork.Color {
	}

	public static class VideoEncParam {
	}

	public static class WifiAp {
		public String essid;
		public int encType, quality;
	}

	public static class WifiCfg {
		public String essid, password;
		public int encType;
	}

	public static void init(String server1, String server2) {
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

	public static int connType(String sn, String user, String pass, int net) {
		Camera c = CameraNetwork.find(sn);
		if (c == null || c.reach().equals("offline"))
			return 7;
		if (!c.login(user, pass))
			return 10;
		return c.reach().equals("relay") ? 555 : 0;
	}

	/** co 3 asks for a relayed connection; other values need the camera to be reachable directly. */
	public static int NewcreateConn(String sn, String user, String pass, int co) {
		int r = connType(sn, user, pass, 0);
		if (r == 555 && co == 3)
			r = 0;
		return r == 0 ? CameraNetwork.open(CameraNetwork.find(sn)) : r;
	}

	public static void destroyConn(int conn) {
		CameraNetwork.close(conn);
	}

	/** Frames go to the ColorArray as RGB_565, two pixels an int (the first in the low half). */
	public static int startLiveVideo(int conn, int stream, final ColorArray ca) {
		return CameraNetwork.startLive(conn, stream, new CameraNetwork.Sink(ca) {
			public boolean dimensionChanged(int w, int h) {
				return ca.dimensionChanged(w, h);
			}

			public void show(short[] px) {
				int[] b = ca.getColorBuffer();
				if (b == null || b.length * 2 < px.length)
					return;
				for (int i = 0; i + 1 < px.length; i += 2)
					b[i / 2] = px[i] & 0xffff | px[i + 1] << 16;
				ca.frameReady();
			}

			public byte[] allocateAudio() {
				return ca.allocateAudioBuffer();
			}

			public void audioReady(int n) {
				ca.audioReady(n);
			}
		});
	}

	public static void stopLiveVideo(int conn) {
		CameraNetwork.stopLive(CameraNetwork.conn(conn));
	}

	public static int startLiveAudio(int conn) {
		return CameraNetwork.startAudio(conn);
	}

	public static void stopLiveAudio(int conn) {
		CameraNetwork.stopAudio(conn);
	}

	public static VideoColor getVideoColor(int conn, int channel) {
		Camera c = CameraNetwork.cam(conn);
		return c == null ? null : c.getColor(new VideoColor());
	}

	public static int setVideoColor(int conn, int channel, VideoColor v) {
		Camera c = CameraNetwork.cam(conn);
		return c == null ? -1 : c.setColor(v);
	}

	public static int ptzControl(int conn, int cmd, int param, int speed) {
		Camera c = CameraNetwork.cam(conn);
		return c == null ? -1 : c.ptz(cmd, param);
	}

	public static int getRotation(int conn, int channel) {
		Camera c = CameraNetwork.cam(conn);
		return c == null ? -1 : c.rotation;
	}

	public static int setRotation(int conn, int channel, int rotation) {
		Camera c = CameraNetwork.cam(conn);
		return c == null ? -1 : c.setRotation(rotation);
	}

	public static int setPowerFreq(int conn, int freq) {
		Camera c = CameraNetwork.cam(conn);
		return c == null ? -1 : c.setPowerFreq(freq);
	}

	public static int startRecord(int conn, String path, String name) {
		return CameraNetwork.startRecord(conn, path, name);
	}

	public static int stopRecord(int conn) {
		return CameraNetwork.stopRecord(CameraNetwork.conn(conn));
	}

	public static int changePassword(int conn, String pass) {
		Camera c = CameraNetwork.cam(conn);
		return c == null ? -1 : c.changePassword(pass);
	}

	/** encType 1 is an open network, 2 a secured one. */
	public static WifiAp[] listWifiAp(int conn) {
		Camera c = CameraNetwork.cam(conn);
		if (c == null)
			return null;
		WifiAp[] l = new WifiAp[c.wifi.size()];
		for (int i = 0; i < l.length; i++) {
			String[] n = c.wifi.get(i);
			l[i] = new WifiAp();
			l[i].essid = n[0];
			l[i].quality = Integer.parseInt(n[1]);
			l[i].encType = n[2].equals("open") ? 1 : 2;
		}
		return l;
	}

	public static WifiCfg getWifi(int conn) {
		Camera c = CameraNetwork.cam(conn);
		if (c == null)
			return null;
		WifiCfg w = new WifiCfg();
		String[] n = c.net(c.s("joined"));
		w.essid = c.s("joined");
		w.password = c.s("wifikey");
		w.encType = n == null ? 0 : n[2].equals("open") ? 1 : 2;
		return w;
	}

	/** Joins a network the camera sees; a secured one needs a password. */
	public static int setWifi(int conn, WifiCfg w) {
		Camera c = CameraNetwork.cam(conn);
		return c == null ? -1 : c.join(w.essid, w.password);
	}
}
