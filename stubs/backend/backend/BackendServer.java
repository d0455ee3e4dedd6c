/*
 * Stand-in for the app's backend (the coach.php API that the app posts to). A small HTTP server on the JDK's
 * HttpServer and Gson, answering every endpoint that the app posts to from state kept in memory, which it
 * starts from a JSON seed (stubs/backend/seed.json). An SMS code is printed as "sendCode <mobile> <code>".
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

	/** One request: the `data` params, the token, the coach the token names, the uploaded file. */
	static class Req {
		JsonObject d = new JsonObject();
		String token;
		JsonObject coach;
		int cid;
		byte[] file;

		boolean has(String k) { return d.has(k) && !d.get(k).isJsonNull(); }
		String s(String k) { return has(k) ? d.get(k).getAsString() : ""; }
		int i(String k, int def) { return has(k) ? d.get(k).getAsInt() : def; }
	}

	interface Api { JsonObject call(Req r); }

	static final int PAGE = 10, FIRST_HOUR = 7, LAST_HOUR = 21;
	static final ZoneId ZONE = ZoneId.systemDefault();
	static final String[] SERVICE_KEYS = {"said", "type", "course", "price", "explain", "start", "end", "minute",
			"mon", "tue", "wed", "thu", "fri", "sat", "sun", "status"};

	private final Map<String, Api> api = new HashMap<>();
	private final Map<String, Integer> tokens = new HashMap<>();
	private final Map<String, String[]> codes = new HashMap<>(); // uniqid -> {mobile, code}
	private final Map<String, String> lastCodes = new HashMap<>();
	private final Map<String, byte[]> files = new HashMap<>();
	private final SecureRandom rnd = new SecureRandom();
	private final long now = System.currentTimeMillis() / 1000;
	private int nextId = 1000;
	private JsonObject seed;
	private List<JsonObject> coaches, students, addresses, services, orders, notes, cards, withdrawals, messages,
			coupons, claims, banks, feedback = new ArrayList<>();
	private HttpServer http;

	/** Starts a server on 127.0.0.1:port (0 = a free port) with a fresh state from the seed file. */
	public static BackendServer start(int port, String seedPath) throws IOException {
		BackendServer b = new BackendServer();
		b.load(seedPath);
		b.routes();
		b.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		b.http.createContext("/", b::handle);
		b.http.start();
		return b;
	}

	public int port() { return http.getAddress().getPort(); }

	/** The last SMS code sent to the mobile, or null. */
	public synchronized String lastCode(String mobile) { return lastCodes.get(mobile); }

	/** The version that Handle/update reports (the seed's "version"); a test may change it. */
	public synchronized JsonObject version() { return seed.getAsJsonObject("version"); }

	public void stop() { http.stop(0); }

	/** args: port (default 8080), seed path (default stubs/backend/seed.json). Blocks. */
	public static void main(String[] args) throws Exception {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
				args.length > 1 ? args[1] : "stubs/backend/seed.json");
		System.out.println("backend on http://127.0.0.1:" + b.port());
		Thread.currentThread().join();
	}

	// ---------------------------------------------------------------- seed

	private void load(String path) throws IOException {
		try (InputStreamReader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(in).getAsJsonObject();
		}
		coaches = list("coaches");
		students = list("students");
		if (seed.has("files")) // images the seed's avatars name, served by GET like the uploaded ones
			for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("files").entrySet())
				files.put(e.getKey(), java.util.Base64.getDecoder().decode(e.getValue().getAsString()));
		addresses = list("addresses");
		services = list("services");
		orders = list("orders");
		notes = list("notes");
		cards = list("cards");
		withdrawals = list("withdrawals");
		messages = list("messages");
		coupons = list("coupons");
		claims = list("claims");
		banks = list("banks");
		for (JsonObject c : coaches) {
			c.addProperty("datetime", at(I(c, "day"), 10));
			if (!c.has("avatar")) c.addProperty("avatar", "");
		}
		for (JsonObject s : services) {
			s.addProperty("datetime", at(I(s, "day"), 9));
			s.addProperty("servicenumber", number("S", I(s, "datetime"), I(s, "sid")));
		}
		for (JsonObject o : orders) {
			JsonObject s = find(services, "sid", I(o, "sid"), 0);
			JsonObject a = find(addresses, "said", I(s, "said"), 0);
			int dur = o.has("duration") ? I(o, "duration") : 1;
			long ap = at(I(o, "day"), I(o, "hour"));
			for (String k : new String[] {"cid", "type", "course", "explain"}) o.add(k, s.get(k));
			o.add("address", a.get("address"));
			o.add("latitude", a.get("latitude"));
			o.add("longitude", a.get("longitude"));
			o.addProperty("duration", dur);
			o.addProperty("appointment", ap);
			o.addProperty("money", D(s, "price") * dur);
			o.addProperty("datetime", Math.min(now, ap) - 86400);
			o.addProperty("ordernumber", number("D", I(o, "datetime"), I(o, "oid")));
			if (!o.has("status_describe")) o.addProperty("status_describe", "");
			if (o.has("comment")) {
				JsonObject c = o.getAsJsonObject("comment");
				c.addProperty("datetime", at(I(c, "day"), 20));
			}
		}
		for (JsonObject n : notes) n.addProperty("time", at(I(n, "day"), I(n, "hour")));
		for (JsonObject w : withdrawals) {
			JsonObject card = find(cards, "bcid", I(w, "bcid"), 0);
			w.addProperty("datetime", at(I(w, "day"), 11));
			w.addProperty("number", number("T", I(w, "datetime"), I(w, "wid")));
			w.addProperty("bank", bankName(I(card, "bid")));
			w.add("accounts", card.get("accounts"));
		}
		for (JsonObject m : messages) m.addProperty("datetime", now + I(m, "minutes") * 60L);
		for (JsonObject c : coupons) {
			c.addProperty("datetime", at(I(c, "day"), 10));
			c.addProperty("validity", at(I(c, "valid_day"), 23));
		}
		for (JsonObject c : claims) c.addProperty("datetime", at(I(c, "day"), 15));
	}

	private List<JsonObject> list(String key) {
		List<JsonObject> l = new ArrayList<>();
		if (seed.has(key)) for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject().deepCopy());
		return l;
	}

	/** Seconds of the given hour on the day `day` days from today. */
	static long at(int day, int hour) {
		return LocalDate.now(ZONE).plusDays(day).atTime(hour, 0).atZone(ZONE).toEpochSecond();
	}

	static long dayStart(int y, int m, int d) { return LocalDate.of(y, m, d).atStartOfDay(ZONE).toEpochSecond(); }

	static String fmt(String pattern, long sec) {
		return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochSecond(sec).atZone(ZONE));
	}

	static String number(String prefix, long sec, int id) { return prefix + fmt("yyyyMMdd", sec) + String.format("%04d", id); }

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body = ex.getRequestBody().readAllBytes();
		byte[] out;
		String type = "application/json; charset=utf-8";
		byte[] img;
		synchronized (this) { img = files.get(path.substring(1)); }
		if ("GET".equals(ex.getRequestMethod()) && img != null) {
			out = img;
			type = "image/jpeg";
		} else {
			int i = path.indexOf("coach.php/");
			JsonObject res;
			try {
				res = dispatch(i < 0 ? "" : path.substring(i + 10), request(body, ex.getRequestHeaders().getFirst("Content-Type")));
			} catch (RuntimeException e) {
				res = err(501, "参数错误");
			}
			out = res.toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) { os.write(out); }
	}

	/** The JSON envelope of ToJsonUtil, or multipart/form-data with the part `file` and the field `token`. */
	static Req request(byte[] body, String contentType) {
		Req r = new Req();
		if (contentType != null && contentType.startsWith("multipart/form-data")) {
			String b = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
			String all = new String(body, StandardCharsets.ISO_8859_1);
			for (String part : all.split(Pattern.quote(b))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
				if (h < 0 || !m.find() || m.start() > h) continue;
				String v = part.substring(h + 4, Math.max(h + 4, part.length() - 2));
				byte[] bytes = v.getBytes(StandardCharsets.ISO_8859_1);
				if ("file".equals(m.group(1))) r.file = bytes;
				else if ("token".equals(m.group(1))) r.token = new String(bytes, StandardCharsets.UTF_8).trim();
			}
			return r;
		}
		String s = new String(body, StandardCharsets.UTF_8).trim();
		if (s.isEmpty()) return r;
		JsonObject env = JsonParser.parseString(s).getAsJsonObject();
		if (env.has("data") && env.get("data").isJsonObject()) r.d = env.getAsJsonObject("data");
		if (env.has("token") && !env.get("token").isJsonNull()) r.token = env.get("token").getAsString();
		return r;
	}

	private synchronized JsonObject dispatch(String name, Req r) {
		Api a = api.get(name);
		if (a == null) return err(404, "接口不存在");
		boolean open = name.matches("login|sendCode|register[12]|forgetPassword[12]|getProvinces|getCitys");
		boolean optional = name.equals("Handle/update") || name.equals("Handle/upload");
		if (!open && (!optional || r.token != null)) {
			Integer cid = r.token == null ? null : tokens.get(r.token);
			if (cid == null) return err(10018, "登录已过期,请重新登录");
			r.cid = cid;
			r.coach = find(coaches, "cid", cid, 0);
		}
		return a.call(r);
	}

	static JsonObject ok(JsonElement data) { return ok(data, "成功"); }

	static JsonObject ok(JsonElement data, String msg) {
		JsonObject o = err(0, msg);
		if (data != null) o.add("data", data);
		return o;
	}

	static JsonObject err(int code, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("codeMsg", msg);
		return o;
	}

	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
			else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
			else o.addProperty((String) kv[i], v == null ? null : v.toString());
		}
		return o;
	}

	/** Rows offset..offset+9; none: 503 with [] (or code 0 with [] when emptyOk). */
	static JsonObject page(List<JsonObject> rows, Req r, boolean emptyOk) {
		JsonArray a = new JsonArray();
		for (int i = Math.max(0, r.i("offset", 0)); i < rows.size() && a.size() < PAGE; i++) a.add(rows.get(i));
		return a.size() > 0 || emptyOk ? ok(a) : none();
	}

	/** 503: no (more) rows, with an empty `data`. */
	static JsonObject none() {
		JsonObject e = err(503, "没有更多数据");
		e.add("data", new JsonArray());
		return e;
	}

	static int I(JsonObject o, String k) { return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsInt(); }

	static double D(JsonObject o, String k) { return o == null || !o.has(k) ? 0 : o.get(k).getAsDouble(); }

	static String S(JsonObject o, String k) { return o == null || !o.has(k) || o.get(k).isJsonNull() ? "" : o.get(k).getAsString(); }

	/** The row whose `key` is id (and, when cid is not 0, that belongs to the coach cid). */
	static JsonObject find(List<JsonObject> l, String key, int id, int cid) {
		for (JsonObject o : l) if (I(o, key) == id && (cid == 0 || I(o, "cid") == cid)) return o;
		return null;
	}

	static List<JsonObject> mine(List<JsonObject> l, int cid, String idKey) {
		List<JsonObject> r = new ArrayList<>();
		for (JsonObject o : l) if (I(o, "cid") == cid) r.add(o);
		r.sort(Comparator.comparingInt((JsonObject o) -> I(o, idKey)).reversed());
		return r;
	}

	// ---------------------------------------------------------------- shapes

	static JsonObject avatar(String p) { return obj("normal", p, "small", p, "big", p); }

	private String bankName(int bid) { return S(find(banks, "bid", bid, 0), "bankname"); }

	private JsonObject user(int uid) {
		JsonObject s = find(students, "uid", uid, 0);
		return obj("uid", uid, "name", S(s, "name"), "sex", I(s, "sex"), "num", I(s, "num"), "mobile", S(s, "mobile"),
				"avatar", avatar(S(s, "avatar")));
	}

	private JsonObject comment(JsonObject o) {
		JsonObject c = o.getAsJsonObject("comment"), u = user(I(o, "uid"));
		return obj("name", u.get("name"), "avatar", u.get("avatar"), "comment", S(c, "comment"),
				"datetime", I(c, "datetime"), "grade", I(c, "grade"));
	}

	private JsonObject orderOut(JsonObject o) {
		JsonObject j = o.deepCopy();
		j.remove("qr_code");
		j.remove("day");
		j.remove("hour");
		if (o.has("comment")) j.add("comment", comment(o));
		j.add("user", user(I(o, "uid")));
		long ap = I(o, "appointment");
		j.addProperty("timestr", fmt("yyyy-MM-dd HH:mm", ap) + "-" + fmt("HH:mm", ap + I(o, "duration") * 3600L));
		return j;
	}

	private JsonObject serviceOut(JsonObject s) {
		JsonObject j = s.deepCopy(), a = find(addresses, "said", I(s, "said"), 0);
		j.remove("day");
		j.addProperty("address", S(a, "address"));
		j.addProperty("latitude", D(a, "latitude"));
		j.addProperty("longitude", D(a, "longitude"));
		int n = 0;
		for (JsonObject o : orders) if (I(o, "sid") == I(s, "sid") && I(o, "status") >= 30) n++;
		j.addProperty("num", n);
		return j;
	}

	private double income(int cid) {
		double sum = 0;
		for (JsonObject o : orders) if (I(o, "cid") == cid && I(o, "status") >= 30) sum += D(o, "money");
		return sum;
	}

	private double balance(int cid) {
		double sum = income(cid);
		for (JsonObject w : withdrawals) if (I(w, "cid") == cid && I(w, "status") >= 0) sum -= I(w, "money");
		return sum;
	}

	/** Orders and notes of the coach on one day as hourly slots: 0 free, 1 order, 2 note. */
	private JsonArray slots(int cid, long day) {
		JsonArray a = new JsonArray();
		for (int h = FIRST_HOUR; h <= LAST_HOUR; h++) {
			long t = day + h * 3600L;
			JsonObject slot = obj("time", String.format("%02d:00", h), "hour", h, "type", 0);
			for (JsonObject o : orders) {
				long ap = I(o, "appointment");
				if (I(o, "cid") == cid && ap <= t && t < ap + I(o, "duration") * 3600L) {
					slot = obj("time", slot.get("time"), "hour", h, "type", 1, "id", I(o, "oid"), "order_course", I(o, "course"),
							"order_type", I(o, "type"), "order_status", I(o, "status"), "order_username", S(user(I(o, "uid")), "name"));
				}
			}
			for (JsonObject n : notes) {
				if (I(n, "cid") == cid && I(n, "time") == t && I(slot, "type") == 0) {
					slot = obj("time", slot.get("time"), "hour", h, "type", 2, "id", I(n, "id"), "calendar_content", S(n, "content"));
				}
			}
			a.add(slot);
		}
		return a;
	}

	private JsonObject coachBy(String mobile) {
		for (JsonObject c : coaches) if (S(c, "mobile").equals(mobile)) return c;
		return null;
	}

	private boolean codeOk(String mobile, String uniqid, String verify) {
		String[] c = codes.get(uniqid);
		return c != null && c[0].equals(mobile) && c[1].equals(verify);
	}

	// ---------------------------------------------------------------- endpoints

	private void routes() {
		// account
		api.put("sendCode", r -> {
			String m = r.s("mobile");
			if (!m.matches("\\d{11}")) return err(501, "手机号码格式错误");
			String code = String.format("%04d", rnd.nextInt(10000)), uniqid = UUID.randomUUID().toString().replace("-", "");
			codes.put(uniqid, new String[] {m, code});
			lastCodes.put(m, code);
			System.out.println("sendCode " + m + " " + code);
			return ok(obj("uniqid", uniqid), "发送成功");
		});
		api.put("register1", r -> {
			if (!codeOk(r.s("mobile"), r.s("uniqid"), r.s("verify"))) return err(502, "验证码错误,请重新获取");
			if (coachBy(r.s("mobile")) != null) return err(501, "该手机号已注册");
			return ok(null);
		});
		api.put("register2", r -> {
			String m = r.s("mobile");
			if (!codeOk(m, r.s("old_uniqid"), r.s("old_verify"))) return err(502, "验证码错误,请重新获取");
			if (coachBy(m) != null) return err(501, "该手机号已注册");
			if (r.s("name").trim().isEmpty()) return err(501, "请填写姓名");
			JsonObject c = r.d.deepCopy();
			c.remove("old_uniqid");
			c.remove("old_verify");
			c.addProperty("cid", ++nextId);
			c.addProperty("sex", 1);
			c.addProperty("idea", "");
			c.addProperty("avatar", "");
			c.addProperty("datetime", System.currentTimeMillis() / 1000);
			coaches.add(c);
			codes.remove(r.s("old_uniqid"));
			return ok(null, "提交成功,等待审核");
		});
		api.put("login", r -> {
			JsonObject c = coachBy(r.s("mobile"));
			if (c == null || !c.has("password") || !S(c, "password").equals(r.s("password")))
				return err(501, "手机号或密码错误");
			int cid = I(c, "cid");
			tokens.values().removeIf(v -> v == cid);
			String t = UUID.randomUUID().toString().replace("-", "");
			tokens.put(t, cid);
			return ok(obj("token", t, "mobile", S(c, "mobile"), "cid", cid), "登录成功");
		});
		api.put("forgetPassword1", r -> {
			if (!codeOk(r.s("mobile"), r.s("uniqid"), r.s("verify"))) return err(502, "验证码错误,请重新获取");
			if (coachBy(r.s("mobile")) == null) return err(501, "该手机号未注册");
			return ok(null);
		});
		api.put("forgetPassword2", r -> {
			JsonObject c = coachBy(r.s("mobile"));
			if (c == null || !codeOk(r.s("mobile"), r.s("old_uniqid"), r.s("old_verify"))) return err(502, "验证码错误,请重新获取");
			if (r.s("new_password").trim().length() < 6) return err(501, "密码至少6位");
			c.addProperty("password", r.s("new_password"));
			codes.remove(r.s("old_uniqid"));
			return ok(null, "密码修改成功");
		});
		api.put("getProvinces", r -> {
			JsonArray a = new JsonArray();
			for (String p : seed.getAsJsonObject("regions").keySet()) a.add(p);
			return a.size() == 0 ? none() : ok(a);
		});
		api.put("getCitys", r -> {
			JsonObject regions = seed.getAsJsonObject("regions");
			return regions.has(r.s("province")) ? ok(regions.get(r.s("province"))) : none();
		});

		// Handle
		api.put("Handle/update", r -> ok(seed.getAsJsonObject("version")));
		api.put("Handle/upload", r -> {
			if (r.file == null || r.file.length == 0) return err(501, "没有上传文件");
			String name = "upload/" + (++nextId) + ".jpg";
			files.put(name, r.file);
			return ok(obj("filename", name), "上传成功");
		});
		api.put("Handle/feedback", r -> {
			if (r.s("content").trim().isEmpty()) return err(501, "请填写内容");
			feedback.add(obj("cid", r.cid, "content", r.s("content"), "datetime", System.currentTimeMillis() / 1000));
			return ok(null, "感谢您的反馈");
		});
		api.put("Handle/serviceAgreement", r -> ok(obj("agreement", S(seed, "agreement"))));

		// Coach
		api.put("Coach/info", r -> {
			JsonObject c = r.coach;
			List<JsonObject> mineOrders = mine(orders, r.cid, "oid");
			int served = 0, comments = 0, grades = 0;
			for (JsonObject o : mineOrders) {
				if (I(o, "status") >= 30) served++;
				if (o.has("comment")) { comments++; grades += I(o.getAsJsonObject("comment"), "grade"); }
			}
			return ok(obj("cid", r.cid, "name", S(c, "name"), "sex", I(c, "sex"), "mobile", S(c, "mobile"),
					"avatar", avatar(S(c, "avatar")), "idea", S(c, "idea"), "datetime", I(c, "datetime"),
					"school", S(c, "school"), "province", S(c, "province"), "city", S(c, "city"),
					"num", served, "grade", comments == 0 ? 0 : Math.round((float) grades / comments),
					"comment_total", comments, "balance", balance(r.cid), "coupon_num", mine(coupons, r.cid, "scid").size(),
					"order_num", mineOrders.size()));
		});
		api.put("Coach/editInfo", r -> {
			for (String k : new String[] {"sex", "avatar", "idea", "name"}) if (r.has(k)) r.coach.add(k, r.d.get(k));
			return ok(null, "修改成功");
		});
		api.put("Coach/editMobile1", r -> {
			if (!r.has("uniqid")) return err(502, "请获取验证码");
			if (!codeOk(S(r.coach, "mobile"), r.s("uniqid"), r.s("verify"))) return err(502, "验证码错误");
			return ok(null);
		});
		api.put("Coach/editMobile2", r -> {
			String m = r.s("new_mobile");
			if (!codeOk(S(r.coach, "mobile"), r.s("old_uniqid"), r.s("old_verify"))) return err(502, "原手机验证码错误");
			if (!codeOk(m, r.s("uniqid"), r.s("verify"))) return err(502, "验证码错误");
			if (coachBy(m) != null) return err(501, "该手机号已注册");
			r.coach.addProperty("mobile", m);
			codes.remove(r.s("old_uniqid"));
			codes.remove(r.s("uniqid"));
			return ok(null, "成功");
		});
		api.put("Coach/balance", r -> {
			int pending = 0, count = 0;
			for (JsonObject w : mine(withdrawals, r.cid, "wid")) {
				count++;
				if (I(w, "status") == 0) pending++;
			}
			return ok(obj("balance", balance(r.cid), "has_extract", pending, "income", (int) income(r.cid), "num", count));
		});
		api.put("Coach/comment", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : mine(orders, r.cid, "oid")) if (o.has("comment")) l.add(comment(o));
			l.sort(Comparator.comparingInt((JsonObject o) -> I(o, "datetime")).reversed());
			return page(l, r, false);
		});

		// Address
		api.put("Address/lists", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject a : mine(addresses, r.cid, "said"))
				l.add(obj("said", I(a, "said"), "address", S(a, "address"), "latitude", D(a, "latitude"), "longitude", D(a, "longitude")));
			return page(l, r, false);
		});
		api.put("Address/add", r -> {
			if (r.s("address").trim().isEmpty()) return err(501, "请填写地址");
			int said = ++nextId;
			addresses.add(obj("said", said, "cid", r.cid, "address", r.s("address"), "latitude", r.d.get("latitude"),
					"longitude", r.d.get("longitude")));
			return ok(obj("said", said), "添加成功");
		});
		api.put("Address/remove", r -> addresses.remove(find(addresses, "said", r.i("said", 0), r.cid))
				? ok(null, "成功") : err(501, "地址不存在"));

		// Service
		api.put("Service/lists", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject s : mine(services, r.cid, "sid")) l.add(serviceOut(s));
			return page(l, r, false);
		});
		api.put("Service/info", r -> {
			JsonObject s = find(services, "sid", r.i("sid", -1), r.cid);
			return s == null ? err(503, "服务不存在") : ok(serviceOut(s));
		});
		api.put("Service/add", r -> {
			if (find(addresses, "said", r.i("said", 0), r.cid) == null) return err(501, "请选择练车地址");
			int sid = ++nextId;
			long t = System.currentTimeMillis() / 1000;
			JsonObject s = obj("sid", sid, "cid", r.cid, "status", 1, "datetime", t, "servicenumber", number("S", t, sid), "viewnum", 0);
			for (String k : SERVICE_KEYS) if (r.has(k)) s.add(k, r.d.get(k));
			services.add(s);
			return ok(obj("sid", sid), "添加成功");
		});
		api.put("Service/edit", r -> {
			JsonObject s = find(services, "sid", r.i("sid", -1), r.cid);
			if (s == null) return err(501, "服务不存在");
			if (r.has("said") && find(addresses, "said", r.i("said", 0), r.cid) == null) return err(501, "请选择练车地址");
			for (String k : SERVICE_KEYS) if (r.has(k)) s.add(k, r.d.get(k));
			return ok(null, "修改成功");
		});
		api.put("Service/editStatus", r -> {
			JsonObject s = find(services, "sid", r.i("sid", -1), r.cid);
			if (s == null) return err(501, "服务不存在");
			s.addProperty("status", r.i("status", 0) == 1 ? 1 : 0);
			return ok(null, "修改成功");
		});
		api.put("Service/remove", r -> services.remove(find(services, "sid", r.i("sid", -1), r.cid))
				? ok(null, "删除成功") : err(501, "服务不存在"));

		// Order
		api.put("Order/timeLists", r -> {
			JsonArray a = new JsonArray();
			for (int i = 0; i < 7; i++) {
				LocalDate d = LocalDate.now(ZONE).plusDays(i);
				long t = d.atStartOfDay(ZONE).toEpochSecond();
				int n = 0;
				for (JsonObject o : orders) if (I(o, "cid") == r.cid && I(o, "appointment") >= t && I(o, "appointment") < t + 86400) n++;
				a.add(obj("year", d.getYear(), "month", d.getMonthValue(), "day", d.getDayOfMonth(), "num", n, "time", t));
			}
			return ok(a);
		});
		api.put("Order/index", r -> ok(slots(r.cid, dayStart(r.i("year", 0), r.i("month", 0), r.i("day", 0)))));
		api.put("Order/lists", r -> {
			long from = r.has("year") ? dayStart(r.i("year", 0), r.i("month", 0), r.i("day", 0)) : Long.MIN_VALUE;
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject o : mine(orders, r.cid, "oid")) {
				long ap = I(o, "appointment");
				if (from == Long.MIN_VALUE || (ap >= from && ap < from + 86400)) l.add(orderOut(o));
			}
			l.sort(Comparator.comparingInt((JsonObject o) -> I(o, "appointment")).reversed());
			return page(l, r, false);
		});
		api.put("Order/info", r -> {
			JsonObject o = find(orders, "oid", r.i("oid", -1), r.cid);
			return o == null ? err(501, "订单不存在") : ok(orderOut(o));
		});
		api.put("Order/confirm", r -> {
			JsonObject o = find(orders, "oid", r.i("oid", -1), r.cid);
			if (o == null || I(o, "status") != 10) return err(501, "订单状态错误");
			o.addProperty("status", 20);
			return ok(null, "确认成功");
		});
		api.put("Order/cancel", r -> {
			JsonObject o = find(orders, "oid", r.i("oid", -1), r.cid);
			if (o == null || I(o, "status") != 10) return err(501, "订单状态错误");
			o.addProperty("status", -10);
			o.addProperty("status_describe", r.s("describe"));
			return ok(null, "取消成功");
		});
		api.put("Order/complete", r -> {
			for (JsonObject o : orders)
				if (I(o, "cid") == r.cid && I(o, "status") == 20 && S(o, "qr_code").equals(r.s("qr_code"))) {
					o.addProperty("status", 30);
					return ok(obj("oid", I(o, "oid")), "已确认身份");
				}
			return err(501, "二维码无效");
		});
		api.put("Order/calendar_add", r -> {
			int h = r.i("hour", -1);
			if (r.s("content").trim().isEmpty()) return err(501, "请填写内容");
			long day = dayStart(r.i("year", 0), r.i("month", 0), r.i("day", 0));
			if (h < FIRST_HOUR || h > LAST_HOUR || I(slots(r.cid, day).get(h - FIRST_HOUR).getAsJsonObject(), "type") != 0)
				return err(501, "该时段不可添加");
			int id = ++nextId;
			notes.add(obj("id", id, "cid", r.cid, "time", day + h * 3600L, "content", r.s("content")));
			return ok(obj("id", id), "添加成功");
		});
		api.put("Order/calendar_delete", r -> notes.remove(find(notes, "id", r.i("cid", -1), r.cid))
				? ok(null, "删除成功") : err(501, "日程不存在"));

		// Bank, cards, money
		api.put("Bank/lists", r -> {
			JsonArray a = new JsonArray();
			banks.forEach(a::add);
			return ok(a);
		});
		api.put("Bankcard/lists", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject c : mine(cards, r.cid, "bcid")) {
				JsonObject b = find(banks, "bid", I(c, "bid"), 0);
				a.add(obj("bcid", I(c, "bcid"), "bid", I(c, "bid"), "bankname", S(b, "bankname"), "img", S(b, "img"),
						"accounts", S(c, "accounts")));
			}
			return ok(a);
		});
		api.put("Bankcard/add", r -> {
			if (find(banks, "bid", r.i("bid", -1), 0) == null) return err(501, "请选择银行");
			if (r.s("accounts").trim().isEmpty()) return err(501, "请填写卡号");
			int bcid = ++nextId;
			cards.add(obj("bcid", bcid, "cid", r.cid, "bid", r.i("bid", -1), "accounts", r.s("accounts").trim()));
			return ok(obj("bcid", bcid), "添加成功");
		});
		api.put("Bankcard/remove", r -> cards.remove(find(cards, "bcid", r.i("bcid", -1), r.cid))
				? ok(null, "成功") : err(501, "银行卡不存在"));
		api.put("Money/extracts", r -> {
			JsonObject c = find(cards, "bcid", r.i("bcid", -1), r.cid);
			int money = r.i("money", 0);
			if (c == null) return err(501, "请选择银行卡");
			if (money <= 0 || money > balance(r.cid)) return err(501, "余额不足");
			int wid = ++nextId;
			long t = System.currentTimeMillis() / 1000;
			withdrawals.add(obj("wid", wid, "cid", r.cid, "bcid", I(c, "bcid"), "number", number("T", t, wid),
					"bank", bankName(I(c, "bid")), "accounts", S(c, "accounts"), "money", money, "status", 0, "datetime", t));
			return ok(null, "提现申请已提交");
		});
		api.put("Money/extractLog", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject w : mine(withdrawals, r.cid, "wid"))
				l.add(obj("number", S(w, "number"), "bank", S(w, "bank"), "accounts", S(w, "accounts"), "money", I(w, "money"),
						"status", I(w, "status"), "datetime", I(w, "datetime")));
			return page(l, r, true);
		});

		// Coupons
		api.put("Systemcoupon/lists", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject c : mine(coupons, r.cid, "scid")) {
				int got = 0, used = 0;
				for (JsonObject k : claims) if (I(k, "scid") == I(c, "scid")) { got++; used += I(k, "used"); }
				l.add(obj("scid", I(c, "scid"), "datetime", I(c, "datetime"), "money", I(c, "money"), "num", I(c, "num"),
						"getnum", got, "usenum", used, "validity", I(c, "validity"), "status", I(c, "status")));
			}
			return page(l, r, false);
		});
		api.put("Systemcoupon/add", r -> {
			int money = r.i("money", 0), num = r.i("num", 0), validity = r.i("validity", 0);
			if (money <= 0 || num <= 0 || validity <= System.currentTimeMillis() / 1000) return err(501, "参数错误");
			int scid = ++nextId;
			coupons.add(obj("scid", scid, "cid", r.cid, "money", money, "num", num, "validity", validity, "status", 1,
					"datetime", System.currentTimeMillis() / 1000));
			return ok(obj("scid", scid), "添加成功");
		});
		api.put("Systemcoupon/editStatus", r -> {
			JsonObject c = find(coupons, "scid", r.i("scid", -1), r.cid);
			if (c == null) return err(501, "优惠券不存在");
			c.addProperty("status", r.i("status", 0) == 1 ? 1 : 0);
			return ok(null, "修改成功");
		});
		api.put("Coupon/lists", r -> {
			if (find(coupons, "scid", r.i("scid", -1), r.cid) == null) return err(501, "优惠券不存在");
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject k : claims)
				if (I(k, "scid") == r.i("scid", -1) && (r.i("type", 0) == 0 || I(k, "used") == 1)) {
					JsonObject u = user(I(k, "uid"));
					l.add(obj("uid", I(k, "uid"), "name", u.get("name"), "phone", u.get("mobile"), "time", I(k, "datetime")));
				}
			return page(l, r, false);
		});

		// Messages
		api.put("Message/lists", r -> {
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject m : mine(messages, r.cid, "mgid"))
				if (!m.has("accepted"))
					l.add(obj("mgid", I(m, "mgid"), "message", S(m, "message"), "datetime", I(m, "datetime"), "type", S(m, "type"),
							"icon_url", S(m, "icon_url"), "type_name", S(m, "type_name"), "value", S(m, "value")));
			JsonArray a = new JsonArray();
			l.forEach(a::add);
			return a.size() > 0 ? ok(a) : none();
		});
		api.put("Message/accept", r -> {
			JsonElement e = r.d.get("mgids");
			JsonArray ids = e == null ? new JsonArray() : e.isJsonArray() ? e.getAsJsonArray() : JsonParser.parseString(e.getAsString()).getAsJsonArray();
			for (JsonElement id : ids) {
				JsonObject m = find(messages, "mgid", id.getAsInt(), r.cid);
				if (m != null) m.addProperty("accepted", 1);
			}
			return ok(null);
		});
	}
}
