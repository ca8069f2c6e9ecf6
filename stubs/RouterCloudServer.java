package stubs;

// Stand-in for the router cloud API (GLHttpHandler's bind and call) and the routers it commands, in
// memory, each seeded with the same devices (ASCII names: GLHttpHandler's body goes as ISO-8859-1).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouterCloudServer {

	public static class Device {
		public String mac, name, type;
		public int online, block, qosStatus;
		/** traffic in bytes, rate in bytes per second, qosUp and qosDown in KB/s */
		public long traffic, rate, qosUp, qosDown;
		/** today's online ranges, HHMM; a range still open has only its start */
		public List<int[]> ranges = new ArrayList<int[]>();
	}

	public static class Router {
		public String secret, txpwr = "max", sleepStart = "0", sleepEnd = "0";
		public int led = 1;
		public List<Device> devices = new ArrayList<Device>();
	}

	static HttpServer mServer;
	static ExecutorService mExecutor;
	static String mAppSecret;
	static final Map<String, Router> mRouters = new HashMap<String, Router>();

	/** Takes the app secret from src/main/assets/default.properties. */
	public static void start(int port) throws IOException {
		Properties p = new Properties();
		try (InputStream in = new FileInputStream("src/main/assets/default.properties")) {
			p.load(in);
		}
		start(port, p.getProperty("com.meltara.zhwj.router.appSecret"));
	}

	public static synchronized void start(int port, String appSecret) throws IOException {
		stop();
		mAppSecret = appSecret;
		mRouters.clear();
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", RouterCloudServer::handle);
		mServer.setExecutor(mExecutor = Executors.newCachedThreadPool());
		mServer.start();
	}

	public static synchronized void stop() {
		if (mServer != null) {
			mServer.stop(0);
			mExecutor.shutdownNow();
			mServer = null;
		}
	}

	/** The router with this MAC, seeded on first use. */
	public static synchronized Router router(String devId) {
		String key = devId.replaceAll("[:-]", "").toUpperCase();
		Router r = mRouters.get(key);
		if (r == null) {
			mRouters.put(key, r = new Router());
			device(r, "00:1A:2B:3C:4D:01", "iPhone", "phone", 1, 52428800, 262144, new int[] { 800, 1130 }, new int[] { 1400 });
			device(r, "00:1A:2B:3C:4D:02", "Living-Room-PC", "pc", 1, 209715200, 524288, new int[] { 900 });
			device(r, "00:1A:2B:3C:4D:03", "iPad", "pad", 0, 10485760, 0, new int[] { 700, 830 }, new int[] { 1200, 1300 });
			device(r, "00:1A:2B:3C:4D:04", "", "other", 0, 0, 0);
		}
		return r;
	}

	/** Binds the router as the open API's bind does and gives the client secret. */
	public static synchronized String bind(String devId) {
		return router(devId).secret = UUID.randomUUID().toString().replace("-", "");
	}

	static void device(Router r, String mac, String name, String type, int online, long traffic, long rate, int[]... ranges) {
		Device d = new Device();
		d.mac = mac;
		d.name = name;
		d.type = type;
		d.online = online;
		d.traffic = traffic;
		d.rate = rate;
		for (int[] range : ranges) {
			d.ranges.add(range);
		}
		r.devices.add(d);
	}

	static void handle(HttpExchange ex) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		JSONObject out = new JSONObject();
		synchronized (RouterCloudServer.class) {
			try {
				JSONObject in = new JSONObject(body);
				Map<String, String> q = BroadbandServer.parse(ex.getRequestURI().getRawQuery());
				String path = ex.getRequestURI().getPath(), devId = in.getString("dev_id");
				Object data;
				if (path.equals("/open/bind") && md5("bind" + body + mAppSecret).equals(q.get("sign"))) {
					data = new JSONObject().put("client_secret", bind(devId));
				} else if (path.equals("/client/call") && router(devId).secret != null
						&& md5("call" + body + router(devId).secret).equals(q.get("sign"))) {
					data = call(router(devId), in.getString("method"), in.optJSONObject("data"));
				} else {
					throw new IllegalStateException("签名错误");
				}
				out.put("app_code", 0).put("app_msg", "").put("app_data", data);
			} catch (Exception e) {
				try {
					out.put("app_code", 1).put("app_msg", e instanceof IllegalStateException ? e.getMessage() : "请求参数错误");
				} catch (Exception ignored) {
				}
			}
		}
		BroadbandServer.send(ex, "application/json; charset=UTF-8", out.toString().getBytes(StandardCharsets.UTF_8));
	}

	static Object call(Router r, String method, JSONObject in) throws Exception {
		JSONObject out = new JSONObject();
		if (method.equals("network.online.history")) {
			JSONArray list = new JSONArray();
			for (Device d : r.devices) {
				list.put(new JSONObject().put("comid", r.devices.indexOf(d) + 1).put("is_block", d.block).put("mac", d.mac)
						.put("name", d.name).put("online", d.online).put("qos_down", d.qosDown).put("qos_status", d.qosStatus)
						.put("qos_up", d.qosUp).put("rpt", false).put("time", seconds(d)).put("traffic", d.traffic)
						.put("type", d.type));
			}
			out.put("day_list", new JSONArray().put(list));
		} else if (method.equals("network.online.device_history")) {
			Device d = find(r, in.getString("mac"));
			JSONArray ranges = new JSONArray();
			for (int[] range : d.ranges) {
				ranges.put(new JSONArray(range));
			}
			out.put("day_list", new JSONArray().put(new JSONObject().put("time", seconds(d)).put("traffic", d.traffic)
					.put("time_range", ranges)));
		} else if (method.equals("network.traffic.status")) {
			long down = 0;
			for (Device d : r.devices) {
				if (d.online == 1) {
					down += d.qosStatus == 1 && d.qosDown > 0 ? Math.min(d.rate, d.qosDown * 1024) : d.rate;
				}
			}
			out.put("down", down).put("up", down / 8);
		} else if (method.equals("network.device.get_black_list")) {
			JSONArray macs = new JSONArray();
			for (Device d : r.devices) {
				if (d.block == 1) {
					macs.put(d.mac);
				}
			}
			out.put("mac_list", macs);
		} else if (method.equals("network.device.add_to_black_list")) {
			Device d = find(r, in.getString("mac"));
			d.block = 1;
			d.online = 0;
			int[] last = d.ranges.isEmpty() ? null : d.ranges.get(d.ranges.size() - 1);
			if (last != null && last.length == 1) {
				d.ranges.set(d.ranges.size() - 1, new int[] { last[0], now() });
			}
		} else if (method.equals("network.device.remove_black_list")) {
			JSONArray macs = in.getJSONArray("macs");
			for (int i = 0; i < macs.length(); i++) {
				find(r, macs.getString(i)).block = 0;
			}
		} else if (method.equals("network.device.set_device_name")) {
			Device d = find(r, in.getString("mac"));
			if (in.getString("name").trim().isEmpty()) {
				throw new IllegalStateException("设备名称不能为空");
			}
			d.name = in.getString("name");
		} else if (method.equals("network.qos.set_device_config")) {
			Device d = find(r, in.getString("mac"));
			// the switch turns limiting on with the speeds typed so far: empty ones set no cap yet
			long up = number(in.getString("up")), down = number(in.getString("down"));
			if (up != -1 && (up < 0 || down < 0)) {
				throw new IllegalStateException("限速值不正确");
			}
			d.qosStatus = up == -1 ? 0 : 1;
			d.qosUp = up;
			d.qosDown = down;
		} else if (method.equals("network.wireless.get_sleep")) {
			out.put("start", r.sleepStart).put("end", r.sleepEnd);
		} else if (method.equals("network.wireless.set_sleep")) {
			for (String key : new String[] { "start", "end" }) {
				int t = Integer.parseInt(in.getString(key));
				if (t < 0 || t / 100 > 23 || t % 100 > 59) {
					throw new IllegalStateException("时间不正确");
				}
			}
			r.sleepStart = in.getString("start");
			r.sleepEnd = in.getString("end");
		} else if (method.equals("network.wireless.get_txpwr")) {
			out.put("txpwr", r.txpwr);
		} else if (method.equals("network.wireless.set_txpwr")) {
			String txpwr = in.getString("txpwr");
			r.txpwr = txpwr.equals("max") ? txpwr : String.valueOf(Integer.parseInt(txpwr));
		} else if (method.equals("system.led.get_status")) {
			out.put("status", r.led);
		} else if (method.equals("system.led.on") || method.equals("system.led.off")) {
			r.led = method.endsWith("on") ? 1 : 0;
		} else {
			throw new IllegalStateException("不支持的方法");
		}
		return out;
	}

	static Device find(Router r, String mac) {
		for (Device d : r.devices) {
			if (d.mac.equalsIgnoreCase(mac)) {
				return d;
			}
		}
		throw new IllegalStateException("设备不存在");
	}

	static int now() {
		Calendar c = Calendar.getInstance();
		return c.get(Calendar.HOUR_OF_DAY) * 100 + c.get(Calendar.MINUTE);
	}

	/** Seconds online today, an open range counting up to now. */
	static long seconds(Device d) {
		long mins = 0;
		for (int[] range : d.ranges) {
			int end = range.length > 1 ? range[1] : now();
			mins += Math.max(0, end / 100 * 60 + end % 100 - range[0] / 100 * 60 - range[0] % 100);
		}
		return mins * 60;
	}

	static long number(String s) {
		return s.isEmpty() ? 0 : Long.parseLong(s);
	}

	static String md5(String s) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
	}
}
