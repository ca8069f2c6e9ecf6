package stubs;

// Stand-in for the broadband speed-up service (url.base, url.speedUp, url.speedTest), its speed-test
// download node and the mall (PayActivity's AppAccountPeriod), with users and accounts kept in memory.

import com.meltara.zhwj.core.util.DESUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

public class BroadbandServer {

	/** URLParam.KEY */
	static final String KEY = "YOUR_DES_KEY";
	/** bytes per second */
	public static final long REAL_RATE = 20L << 20, SPEED_RATE = 50L << 20;
	static final byte[] BLOCK = new byte[256 * 1024];
	/** the download node is a line of LINE_RATE bytes per second for each connection, sent in pieces */
	public static final int LINE_RATE = 224 * 1024, PIECE = 16 * 1024;
	static final AtomicLong mServed = new AtomicLong();
	static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static class User {
		public String id, name, password, mobile, lanId = "";
	}

	public static class Account {
		public String lanId, password, status = "RESET_OK";
		/** minutes; resetTime and since are milliseconds */
		public long minutesLeft = 600, minutesUsed, resetTime, since;
	}

	static HttpServer mServer;
	static ExecutorService mExecutor;
	static final Map<String, User> mUsers = new HashMap<String, User>();
	static final Map<String, Account> mAccounts = new HashMap<String, Account>();
	static final Set<String> mPaid = new HashSet<String>();

	public static synchronized void start(int port) throws IOException {
		stop();
		mUsers.clear();
		mAccounts.clear();
		mPaid.clear();
		mServed.set(0);
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		mServer.createContext("/", BroadbandServer::handle);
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

	public static synchronized User addUser(String name, String password, String mobile) {
		User u = new User();
		u.id = String.valueOf(10001 + mUsers.size());
		u.name = name;
		u.password = password;
		u.mobile = mobile;
		mUsers.put(name, u);
		return u;
	}

	public static synchronized User user(String name) {
		return mUsers.get(name);
	}

	/** A new broadband account, 600 minutes of speed-up left. */
	public static synchronized Account addAccount(String lanId, String password) {
		Account a = new Account();
		a.lanId = lanId;
		a.password = password;
		mAccounts.put(lanId, a);
		return a;
	}

	public static synchronized Account account(String lanId) {
		return mAccounts.get(lanId);
	}

	/** Pays for the next mall purchase of this broadband account. */
	public static synchronized void markPaid(String lanId) {
		mPaid.add(lanId);
	}

	/** Bytes the download node has sent so far. */
	public static long served() {
		return mServed.get();
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.endsWith("/download")) {
			ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
			ex.sendResponseHeaders(200, BLOCK.length);
			try (OutputStream out = ex.getResponseBody()) {
				for (int i = 0; i < BLOCK.length; i += PIECE) {
					Thread.sleep(1000L * PIECE / LINE_RATE);
					out.write(BLOCK, i, PIECE);
					out.flush();
					mServed.addAndGet(PIECE);
				}
			} catch (InterruptedException e) {
				// the stand-in is stopping
			}
			return;
		}
		StringBuilder x = new StringBuilder();
		String err;
		synchronized (BroadbandServer.class) {
			try {
				Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
				if (path.startsWith("/mall/")) {
					err = mall(q);
				} else {
					byte[] des = DESUtil.decrypt(KEY, Base64.getMimeDecoder().decode(q.get("para")));
					err = call(parse(URLDecoder.decode(new String(des, "UTF-8"), "UTF-8")), x);
				}
			} catch (Exception e) {
				err = "请求参数错误";
			}
		}
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><successful>" + (err == null ? 1 : 0)
				+ "</successful><errorMsg>" + (err == null ? "" : err) + "</errorMsg>" + (err == null ? x : "") + "</response>";
		send(ex, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	static String call(Map<String, String> p, StringBuilder x) throws Exception {
		String fun = p.get("funName");
		long now = System.currentTimeMillis();
		User u = mUsers.get(p.get("name"));
		if (fun.equals("register")) {
			if (u != null) {
				return "该账号已被注册";
			}
			el(x, "uid", addUser(p.get("name"), p.get("passwd"), p.get("mobile")).id);
		} else if (fun.equals("auth")) {
			if (u == null || !u.password.equals(p.get("passwd"))) {
				return "账号或密码错误";
			}
			el(x, "uid", u.id);
			el(x, "lanid", u.lanId);
			el(x, "uname", u.name);
			el(x, "bindStatus", u.lanId.isEmpty() ? 0 : 1);
		} else if (fun.equals("resetPwd")) {
			if (u == null || !u.mobile.equals(p.get("value"))) {
				return "账号与手机号不匹配";
			}
			// the new password is the last six digits of the mobile
			u.password = u.mobile.substring(u.mobile.length() - 6);
		} else if (fun.equals("getTestSpeedNode")) {
			x.append("<nodes><node url=\"http://127.0.0.1:" + mServer.getAddress().getPort() + "/download\"/></nodes>");
		} else {
			u = null;
			for (User o : mUsers.values()) {
				if (o.id.equals(p.get("uid"))) {
					u = o;
				}
			}
			Account a = mAccounts.get(p.get("lanId"));
			if (fun.equals("bind")) {
				if (u == null) {
					return "用户不存在";
				}
				if (p.get("lanId").isEmpty() || a != null && !a.password.equals(p.get("passwd"))) {
					return "宽带账号或密码错误";
				}
				if (a == null) {
					addAccount(p.get("lanId"), p.get("passwd"));
				}
				u.lanId = p.get("lanId");
				return null;
			}
			if ((fun.equals("initializeSpeedup") || fun.equals("heartBeat")) && (u == null || !u.lanId.equals(p.get("lanId")))) {
				return "宽带账号未绑定";
			}
			if (a == null) {
				return "宽带账号不存在";
			}
			settle(a, now);
			boolean on = a.status.equals("APPLY_OK");
			if (fun.equals("initializeSpeedup")) {
				x.append("<listTisuRate><tisuRate tisuRateDesc=\"" + SPEED_RATE + "\"/></listTisuRate>");
				el(x, "RealRate", REAL_RATE);
			} else if (fun.equals("heartBeat")) {
				el(x, "rate", on ? SPEED_RATE : REAL_RATE);
				el(x, "reservedReset", on ? 1 : 0);
				el(x, "reservedResetTime", on ? FORMAT.format(a.resetTime) : "");
				el(x, "reservedSpeedup", 0);
				el(x, "reservedSpeedupRate", 0);
				el(x, "reservedSpeedupTime", "");
				el(x, "speedupStatus", a.status);
				el(x, "speedupType", on ? 1 : 0);
				el(x, "timeLeft", a.minutesLeft);
				el(x, "timeUsed", a.minutesUsed);
				el(x, "serverTime", FORMAT.format(now));
			} else if (fun.equals("addSpeedupRvdResetRequest")) {
				long end = FORMAT.parse(p.get("effectiveTime")).getTime();
				if (on) {
					return "宽带正在提速中";
				} else if (a.minutesLeft < 60) {
					return "剩余提速时长不足1小时";
				} else if (!String.valueOf(SPEED_RATE).equals(p.get("fastSpeed"))) {
					return "提速带宽不可用";
				} else if (end <= now) {
					return "停止提速时间不正确";
				}
				a.status = "APPLY_OK";
				a.since = now;
				a.resetTime = end;
			} else if (fun.equals("addReservedResetRequest") || fun.equals("addResetRequest")) {
				long end = fun.equals("addResetRequest") ? now : FORMAT.parse(p.get("effectiveTime")).getTime();
				if (!on) {
					return "宽带未在提速";
				} else if (end < now) {
					return "停止提速时间不正确";
				}
				a.resetTime = end;
				settle(a, now);
			} else {
				return "不支持的请求";
			}
		}
		return null;
	}

	/** Counts the minutes used since the last look, and stops at the scheduled time or when no time is left. */
	static void settle(Account a, long now) {
		if (a.status.equals("APPLY_OK")) {
			long end = Math.min(now, Math.min(a.resetTime, a.since + a.minutesLeft * 60000));
			long used = (end - a.since) / 60000;
			a.minutesLeft -= used;
			a.minutesUsed += used;
			a.since += used * 60000;
			if (end < now || end == a.resetTime) {
				a.status = "RESET_OK";
			}
		}
	}

	static String mall(Map<String, String> p) throws Exception {
		Account a = mAccounts.get(p.get("broadbandAccount"));
		long mins = Long.parseLong(p.get("totalTime"));
		if (a == null) {
			return "宽带账号不存在";
		} else if (mins <= 0 || !FORMAT.parse(p.get("endDate")).after(FORMAT.parse(p.get("startDate")))) {
			return "请求参数错误";
		} else if (!mPaid.remove(a.lanId)) {
			return "订单未支付";
		}
		a.minutesLeft += mins;
		return null;
	}

	static void el(StringBuilder x, String name, Object value) {
		x.append('<').append(name).append('>').append(String.valueOf(value).replace("&", "&amp;").replace("<", "&lt;"))
				.append("</").append(name).append('>');
	}

	static Map<String, String> parse(String query) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		for (String kv : query == null ? new String[0] : query.split("&")) {
			int i = kv.indexOf('=');
			p.put(i < 0 ? kv : kv.substring(0, i), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return p;
	}

	static void send(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
