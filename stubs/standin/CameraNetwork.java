/*
 * Stand-in for the cameras that the two native camera SDKs (libcam, libp2pclt) reach: one
 * simulated camera network shared by spider.szc.JNI and com.jallevan.camview.JNI. The cameras
 * come from the file named by the system property camview.cameras (default stubs/cameras.txt);
 * their state lives in memory. It renders live frames, writes and plays .v264 recordings.
 */
package standin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public final class CameraNetwork {
	static final int[][] SIZES = { null, { 320, 240 }, { 640, 360 }, { 1280, 720 } };
	static Map<String, Camera> cams;
	static final Map<Integer, Object> handles = new HashMap<Integer, Object>();
	static int next = 0x8001;

	/** One camera: the settings of its line in the file, as the SDK calls change them, and its picture state. */
	public static class Camera {
		public final Map<String, String> p = new HashMap<String, String>();
		public final List<String[]> wifi = new ArrayList<String[]>();
		public final Map<Integer, int[]> presets = new HashMap<Integer, int[]>();
		public int brightness = 128, contrast = 128, saturation = 128, hue = 128;
		public int rotation, powerFreq, pan, tilt, zoom;

		public String s(String k) {
			String v = p.get(k);
			return v == null ? "" : v;
		}

		public int i(String k) {
			try {
				return Integer.parseInt(s(k));
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		public String reach() {
			return p.containsKey("reach") ? s("reach") : "direct";
		}

		public boolean login(String user, String pass) {
			return s("user").equals(user) && s("password").equals(pass);
		}

		/** The network this camera sees by that name: {name, quality, open|secured}, or null. */
		public String[] net(String essid) {
			for (String[] n : wifi)
				if (n[0].equals(essid))
					return n;
			return null;
		}

		public synchronized int join(String essid, String key) {
			String[] n = net(essid);
			if (n == null || n[2].equals("secured") && (key == null || key.length() == 0))
				return -1;
			p.put("joined", essid);
			p.put("wifikey", key);
			return 0;
		}

		/** PTZ commands: each move is one step; 129/130/131 set, go to and delete a preset. */
		public synchronized int ptz(int cmd, int arg) {
			switch (cmd) {
			case 101: tilt = Math.max(tilt - 1, -8); break;
			case 103: tilt = Math.min(tilt + 1, 8); break;
			case 105: pan = Math.max(pan - 1, -16); break;
			case 107: pan = Math.min(pan + 1, 16); break;
			case 125: zoom = Math.min(zoom + 1, 4); break;
			case 127: zoom = Math.max(zoom - 1, 0); break;
			case 0: case 100: break;
			case 129: presets.put(arg, new int[] { pan, tilt, zoom }); break;
			case 130:
				int[] v = presets.get(arg);
				if (v == null)
					return -1;
				pan = v[0]; tilt = v[1]; zoom = v[2];
				break;
			case 131: return presets.remove(arg) == null ? -1 : 0;
			default: return -1;
			}
			return 0;
		}

		public <T extends Color> T getColor(T v) {
			v.brightness = brightness;
			v.contrast = contrast;
			v.saturation = saturation;
			v.hue = hue;
			return v;
		}

		public int setColor(Color v) {
			brightness = v.brightness;
			contrast = v.contrast;
			saturation = v.saturation;
			hue = v.hue;
			return 0;
		}

		/** Bit 0 mirrors the picture horizontally, bit 1 flips it vertically. */
		public int setRotation(int r) {
			if (r < 0 || r > 3)
				return -1;
			rotation = r;
			return 0;
		}

		/** 0 for 50 Hz, 1 for 60 Hz. */
		public int setPowerFreq(int f) {
			if (f < 0 || f > 1)
				return -1;
			powerFreq = f;
			return 0;
		}

		public int changePassword(String pass) {
			if (pass == null || pass.length() == 0)
				return -1;
			p.put("password", pass);
			return 0;
		}
	}

	/** The picture settings both SDKs' VideoColor carry. */
	public static class Color {
		public int brightness, contrast, saturation, hue;
	}

	/** What both SDKs report for a camera found on the LAN; two are equal when their serials are. */
	public static class DeviceInfo {
		public String name, sn, ip, mac, netmask, mdns, sdns, ddnsuser, ddnsp, ddn, gw, version;
		public String dChanneName, dChanneNum, dUdpPort;
		public int port, dhcpen;

		protected DeviceInfo(Camera c) {
			name = c.s("name"); sn = c.s("sn"); ip = c.s("ip"); port = c.i("port"); mac = c.s("mac");
			netmask = c.s("netmask"); gw = c.s("gateway"); mdns = c.s("dns1"); sdns = c.s("dns2");
			ddn = c.s("ddns"); ddnsuser = c.s("ddnsuser"); ddnsp = c.s("ddnspass");
			version = c.s("version"); dhcpen = c.i("dhcp");
			dChanneName = name; dChanneNum = c.s("channels"); dUdpPort = c.s("udpport");
		}

		public String getSn() {
			return sn;
		}

		public boolean equals(Object o) {
			return o instanceof DeviceInfo && sn.equals(((DeviceInfo) o).sn);
		}

		public int hashCode() {
			return sn.hashCode();
		}
	}

	/** The app's display as the SDKs feed it: frames come as RGB_565 pixels, one short each. */
	public static abstract class Sink {
		final Object display;

		protected Sink(Object display) {
			this.display = display;
		}

		public abstract boolean dimensionChanged(int w, int h);

		public abstract void show(short[] rgb565);

		public byte[] allocateAudio() {
			return null;
		}

		public void audioReady(int n) {
		}

		public void onProgress(int thousandth, int ms) {
		}
	}

	/** An SDK handle: a LAN device (camera set by connectDevice) or a P2P connection. */
	public static class Conn {
		public Camera cam;
		Live live;
		volatile Recorder rec;
	}

	static synchronized Map<String, Camera> cams() {
		if (cams == null)
			cams = load();
		return cams;
	}

	static Map<String, Camera> load() {
		Map<String, Camera> m = new LinkedHashMap<String, Camera>();
		String f = System.getProperty("camview.cameras", "stubs/cameras.txt");
		try {
			for (String line : Files.readAllLines(Paths.get(f), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				Camera c = new Camera();
				for (String kv : line.split(";")) {
					int e = kv.indexOf('=');
					if (e > 0)
						c.p.put(kv.substring(0, e).trim(), kv.substring(e + 1).trim());
				}
				for (String w : c.s("wifi").split(","))
					if (w.split(":").length == 3)
						c.wifi.add(w.trim().split(":"));
				m.put(c.s("sn"), c);
			}
		} catch (IOException e) {
			throw new IllegalStateException("camera file " + f, e);
		}
		return m;
	}

	/** Test hook: stops every stream, recording and playback, drops all handles and re-reads the file. */
	public static synchronized void reset() {
		for (Object o : handles.values())
			end(o);
		handles.clear();
		cams = load();
	}

	static void end(Object o) {
		if (o instanceof Conn)
			stopLive((Conn) o);
		else
			((Player) o).halt();
	}

	/** Every camera on the LAN (reach direct), after the time a LAN search takes. */
	public static List<Camera> search() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		synchronized (CameraNetwork.class) {
			List<Camera> found = new ArrayList<Camera>();
			for (Camera c : cams().values())
				if (c.reach().equals("direct"))
					found.add(c);
			return found;
		}
	}

	public static synchronized Camera find(String sn) {
		return cams().get(sn);
	}

	public static synchronized Camera at(String ip, int port) {
		for (Camera c : cams().values())
			if (c.s("ip").equals(ip) && c.i("port") == port)
				return c;
		return null;
	}

	/** True when ip is a dotted address no other camera uses. */
	public static synchronized boolean free(String ip, Camera self) {
		if (ip == null || !ip.matches("(\\d{1,3}\\.){3}\\d{1,3}"))
			return false;
		for (Camera c : cams().values())
			if (c != self && c.s("ip").equals(ip))
				return false;
		return true;
	}

	public static synchronized int open(Camera c) {
		Conn k = new Conn();
		k.cam = c;
		handles.put(next, k);
		return next++;
	}

	public static synchronized Conn conn(int h) {
		Object o = handles.get(h);
		return o instanceof Conn ? (Conn) o : null;
	}

	public static Camera cam(int h) {
		Conn k = conn(h);
		return k == null ? null : k.cam;
	}

	public static synchronized void close(int h) {
		Object o = handles.remove(h);
		if (o != null)
			end(o);
	}

	/** Starts frames by stream (1, 2 or 3) to the sink; a display takes one stream at a time. */
	public static synchronized int startLive(int h, int stream, Sink s) {
		Conn k = conn(h);
		if (k == null || k.cam == null || stream < 1 || stream >= SIZES.length)
			return -1;
		for (Object o : handles.values())
			if (o == k || o instanceof Conn && ((Conn) o).live != null && ((Conn) o).live.s.display == s.display)
				stopLive((Conn) o);
		k.live = new Live(k, SIZES[stream], s);
		k.live.start();
		return 0;
	}

	/** Stops the stream of a handle; its recording ends with it. */
	public static synchronized int stopLive(Conn k) {
		if (k == null)
			return -1;
		if (k.live != null)
			k.live.halt();
		k.live = null;
		stopRecord(k);
		return 0;
	}

	public static synchronized int startAudio(int h) {
		Conn k = conn(h);
		if (k == null || k.live == null)
			return -1;
		k.live.pcm = k.live.s.allocateAudio();
		return 0;
	}

	public static synchronized void stopAudio(int h) {
		Conn k = conn(h);
		if (k != null && k.live != null)
			k.live.pcm = null;
	}

	public static synchronized int startRecord(int h, String path, String name) {
		Conn k = conn(h);
		if (k == null || k.cam == null)
			return -1;
		stopRecord(k);
		try {
			k.rec = new Recorder(path, name);
			return 0;
		} catch (IOException e) {
			return -1;
		}
	}

	public static synchronized int stopRecord(Conn k) {
		if (k == null || k.rec == null)
			return -1;
		k.rec.close();
		k.rec = null;
		return 0;
	}

	/** Plays a .v264 recording to the sink; returns its handle, or 0 when the file cannot be read. */
	public static synchronized int play(String path, Sink s) {
		try {
			Player p = new Player(path, s);
			handles.put(next, p);
			p.start();
			return next++;
		} catch (IOException e) {
			return 0;
		}
	}

	public static synchronized Player player(int h) {
		Object o = handles.get(h);
		return o instanceof Player ? (Player) o : null;
	}

	/** The camera's picture: a checkerboard moved by pan and tilt, scaled by zoom, coloured by its colour settings, flipped by rotation, with a column that walks with the frame counter. */
	static void render(Camera c, short[] px, int w, int h, int n) {
		short[] col = new short[2];
		double a = c.hue * Math.PI / 128, ch = (c.saturation - 128) / 2.0;
		for (int j = 0; j < 2; j++) {
			int l = 128 + (j * 128 - 64) * c.contrast / 128 + c.brightness - 128;
			col[j] = rgb565(l + ch * Math.cos(a), l + ch * Math.cos(a - 2.094), l + ch * Math.cos(a + 2.094));
		}
		int zoom = 100 + 25 * c.zoom, mark = n * 4 % w;
		for (int y = 0; y < h; y++) {
			int yy = (c.rotation & 2) != 0 ? h - 1 - y : y;
			int sy = c.tilt * 16 + (yy - h / 2) * 100 / zoom + h / 2 + 4096;
			for (int x = 0; x < w; x++) {
				int xx = (c.rotation & 1) != 0 ? w - 1 - x : x;
				int sx = c.pan * 16 + (xx - w / 2) * 100 / zoom + w / 2 + 4096;
				px[y * w + x] = x == mark ? (short) 0xffff : col[((sx >> 5) + (sy >> 5)) & 1];
			}
		}
	}

	static short rgb565(double r, double g, double b) {
		return (short) (clamp(r) >> 3 << 11 | clamp(g) >> 2 << 5 | clamp(b) >> 3);
	}

	static int clamp(double v) {
		return v < 0 ? 0 : v > 255 ? 255 : (int) v;
	}

	static void le(byte[] b, int off, int v) {
		for (int i = 0; i < 4; i++)
			b[off + i] = (byte) (v >> 8 * i);
	}

	static int le(byte[] b, int off) {
		return b[off] & 0xff | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | b[off + 3] << 24;
	}

	/** A live stream: about 10 frames a second to the sink, to the recording, and 8 kHz PCM while audio is on. */
	static class Live extends Thread {
		final Conn k;
		final Sink s;
		final int w, h;
		volatile boolean on = true;
		volatile byte[] pcm;
		long samples;

		Live(Conn k, int[] size, Sink s) {
			this.k = k;
			this.s = s;
			w = size[0];
			h = size[1];
			setDaemon(true);
		}

		void halt() {
			on = false;
			interrupt();
		}

		public void run() {
			short[] px = new short[w * h];
			s.dimensionChanged(w, h);
			for (int n = 0; on; n++) {
				render(k.cam, px, w, h, n);
				s.show(px);
				Recorder r = k.rec;
				if (r != null)
					r.write(px, w, h);
				byte[] a = pcm;
				if (a != null)
					s.audioReady(tone(a));
				try {
					sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		}

		int tone(byte[] a) {
			int n = Math.min(a.length, 1600) & ~1;
			for (int i = 0; i < n; i += 2, samples++) {
				short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * samples / 8000));
				a[i] = (byte) v;
				a[i + 1] = (byte) (v >> 8);
			}
			return n;
		}
	}

	/**
	 * A .v264 file: 128-byte header (name in 32 bytes at 48, start and end seconds little-endian
	 * at 116 and 120), then per frame: int ms since start, short width, short height, int length,
	 * that many bytes of deflated RGB_565 pixels.
	 */
	static class Recorder {
		final String path;
		final long t0 = System.currentTimeMillis();
		DataOutputStream out;

		Recorder(String path, String name) throws IOException {
			this.path = path;
			byte[] head = new byte[128], nb = name.getBytes(StandardCharsets.UTF_8);
			while (nb.length > 32)
				nb = (name = name.substring(0, name.length() - 1)).getBytes(StandardCharsets.UTF_8);
			System.arraycopy(nb, 0, head, 48, nb.length);
			le(head, 116, (int) (t0 / 1000));
			out = new DataOutputStream(new FileOutputStream(path));
			out.write(head);
		}

		synchronized void write(short[] px, int w, int h) {
			if (out == null)
				return;
			try {
				ByteBuffer b = ByteBuffer.allocate(px.length * 2);
				b.asShortBuffer().put(px);
				ByteArrayOutputStream z = new ByteArrayOutputStream();
				DeflaterOutputStream d = new DeflaterOutputStream(z);
				d.write(b.array());
				d.close();
				out.writeInt((int) (System.currentTimeMillis() - t0));
				out.writeShort(w);
				out.writeShort(h);
				out.writeInt(z.size());
				z.writeTo(out);
			} catch (IOException e) {
			}
		}

		synchronized void close() {
			try {
				out.close();
				out = null;
				byte[] e = new byte[4];
				le(e, 0, (int) (t0 / 1000 + (System.currentTimeMillis() - t0 + 500) / 1000));
				RandomAccessFile f = new RandomAccessFile(path, "rw");
				f.seek(120);
				f.write(e);
				f.close();
			} catch (IOException e) {
			}
		}
	}

	/** Plays a recording in real time: frames at their times, onProgress(thousandth, ms), pause, continue, seek. */
	public static class Player extends Thread {
		final RandomAccessFile f;
		final Sink s;
		final List<int[]> frames = new ArrayList<int[]>();
		final int dur;
		volatile boolean on = true;
		boolean paused;
		int seek = -1;

		Player(String path, Sink s) throws IOException {
			this.s = s;
			f = new RandomAccessFile(path, "r");
			byte[] head = new byte[128];
			try {
				f.readFully(head);
				while (f.getFilePointer() + 12 <= f.length()) {
					int[] fr = { f.readInt(), f.readShort(), f.readShort(), f.readInt(), 0 };
					fr[4] = (int) f.getFilePointer();
					if (fr[4] + fr[3] > f.length())
						break;
					frames.add(fr);
					f.seek(fr[4] + fr[3]);
				}
			} catch (IOException e) {
				f.close();
				throw e;
			}
			dur = Math.max(0, le(head, 120) - le(head, 116)) * 1000;
			setDaemon(true);
		}

		public synchronized void pause() {
			paused = true;
			notifyAll();
		}

		public synchronized void proceed() {
			paused = false;
			notifyAll();
		}

		public synchronized void seekTo(int ms) {
			seek = Math.max(0, ms);
			notifyAll();
		}

		void halt() {
			on = false;
			interrupt();
		}

		public void run() {
			int pos = 0, shown = -1, w = 0, h = 0;
			try {
				while (on) {
					int i = -1;
					while (i + 1 < frames.size() && frames.get(i + 1)[0] <= pos)
						i++;
					if (i >= 0 && i != shown) {
						int[] fr = frames.get(i);
						if (fr[1] != w || fr[2] != h)
							s.dimensionChanged(w = fr[1], h = fr[2]);
						s.show(read(fr));
						shown = i;
					}
					boolean end = i == frames.size() - 1 && pos >= dur;
					s.onProgress(end ? 1000 : dur > 0 ? Math.min(999, pos * 1000 / dur) : 0, pos);
					synchronized (this) {
						if (end)
							paused = true;
						if (seek < 0)
							wait(paused ? 0 : 100);
						if (seek >= 0) {
							pos = seek;
							seek = -1;
						} else if (!paused)
							pos += 100;
					}
				}
			} catch (InterruptedException e) {
			} catch (IOException e) {
			} finally {
				try {
					f.close();
				} catch (IOException e) {
				}
			}
		}

		short[] read(int[] fr) throws IOException {
			byte[] z = new byte[fr[3]], b = new byte[fr[1] * fr[2] * 2];
			f.seek(fr[4]);
			f.readFully(z);
			InflaterInputStream in = new InflaterInputStream(new ByteArrayInputStream(z));
			for (int n = 0, r; n < b.length && (r = in.read(b, n, b.length - n)) > 0; n += r)
				;
			short[] px = new short[fr[1] * fr[2]];
			ByteBuffer.wrap(b).asShortBuffer().get(px);
			return px;
		}
	}
}
