/*
 * A stand-in for the app's member server (HttpUrl.URL, .../api/member/member.svc/), which can't be
 * had. It answers the endpoints the app calls from what it is sent, keeps its state in memory and
 * reads the districts, the recharge cards and a new member's coupons from member_server.json beside
 * it. The SMS gateway's stand-in prints each verification code on the console and keeps it for
 * lastCode. shop() plays the shop's side, which the app never calls.
 */
package memberserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class MemberServer implements HttpHandler {

	private static final String CODE = "zhonghua";
	private static final String PATH = "/api/member/member.svc/";
	private static final List<String> OPEN = Arrays.asList("1", "3", "6", "7");
	private static final List<String> CLOSED = Arrays.asList("4", "5");
	private static final List<String> SERVED = Arrays.asList("3", "6", "7");

	private final HttpServer server;
	private final JSONObject file;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, String> sent = new HashMap<String, String>();
	private final Map<String, String> unused = new HashMap<String, String>();
	private final Map<String, String> byPhone = new HashMap<String, String>();
	private final Map<String, JSONObject> members = new LinkedHashMap<String, JSONObject>();
	private final Map<String, Map<String, JSONObject>> coupons = new HashMap<String, Map<String, JSONObject>>();
	// addresses and orders carry their member's userid
	private final Map<String, JSONObject> addresses = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> orders = new LinkedHashMap<String, JSONObject>();
	private final Map<String, JSONObject> evaluations = new HashMap<String, JSONObject>();
	private final Set<String> usedCards = new HashSet<String>();
	private final Set<String> shared = new HashSet<String>();
	private int seq;
	private long lastTime;

	private MemberServer(JSONObject file) throws IOException {
		this.file = file;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, this);
	}

	public static MemberServer start() throws IOException {
		InputStream in = MemberServer.class.getResourceAsStream("member_server.json");
		if (in == null)
			throw new IOException("member_server.json is not on the class path");
		MemberServer s;
		try {
			s = new MemberServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		} catch (JSONException e) {
			throw new IOException("member_server.json: " + e.getMessage());
		} finally {
			in.close();
		}
		s.server.start();
		return s;
	}

	public String url() {
		InetSocketAddress a = server.getAddress();
		return "http://" + a.getAddress().getHostAddress() + ":" + a.getPort() + PATH;
	}

	public synchronized String lastCode(String phone) {
		return sent.get(phone);
	}

	/** The shop's side: prices the order, sets its book_state and adds a transport step. */
	public synchronized void shop(String orderid, String price, String realPrice, String marketPrice,
			String freight, String bookState, String step) {
		JSONObject o = orders.get(orderid);
		if (o == null)
			throw new IllegalArgumentException("no order " + orderid);
		try {
			o.put("price", money(price)).put("real_price", money(realPrice))
					.put("market_price", money(marketPrice)).put("freight", money(freight))
					.put("book_state", bookState);
			step(o, step);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = path.substring(path.lastIndexOf('/') + 1);
		JSONObject reply;
		try {
			if ("GET".equals(ex.getRequestMethod()) && name.equals("order")) {
				String q = ex.getRequestURI().getQuery();
				String id = q != null && q.startsWith("id=") ? q.substring(3) : "";
				reply = shared.contains(id) ? orders.get(id) : fail("订单不存在");
			} else {
				JSONObject p = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				reply = check(p);
				if (reply == null)
					reply = answer(name, p, p.optString("userid"));
			}
		} catch (JSONException | NumberFormatException e) {
			reply = fail("参数错误");
		}
		int status = 200;
		if (reply == null) {
			status = 404;
			reply = fail("接口不存在");
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** code and token, then the userid; null when the request may go on. */
	private JSONObject check(JSONObject p) throws JSONException {
		Set<String> names = new TreeSet<String>();
		for (Iterator<String> it = p.keys(); it.hasNext();)
			names.add(it.next());
		names.remove("code");
		names.remove("token");
		StringBuilder values = new StringBuilder();
		for (String n : names)
			values.append(p.get(n));
		if (!CODE.equals(p.optString("code")) || !md5(values + CODE).equals(p.optString("token")))
			return fail("请求校验失败");
		if (p.has("userid") && !members.containsKey(p.getString("userid")))
			return fail("用户不存在");
		return null;
	}

	private JSONObject answer(String name, JSONObject p, String uid) throws JSONException {
		JSONObject m = members.get(uid);
		String phone = p.optString("phone");
		if (m == null && !name.equals("send_verification_code") && !name.equals("login"))
			return fail("用户不存在");
		if (name.equals("send_verification_code")) {
			if (!phone.matches("1\\d{10}"))
				return fail("请输入正确的手机号");
			String code = String.format("%06d", random.nextInt(1000000));
			sent.put(phone, code);
			unused.put(phone, code);
			System.out.println("SMS to " + phone + ": 您的验证码是 " + code);
			return ok("验证码已发送", "");
		} else if (name.equals("login")) {
			String code = unused.get(phone);
			if (code == null || !code.equals(p.optString("vcode")))
				return fail("验证码错误");
			unused.remove(phone);
			if (!byPhone.containsKey(phone))
				join(phone);
			return ok("登录成功", members.get(byPhone.get(phone)));
		} else if (name.equals("get_member_info")) {
			return ok("获取成功", m);
		} else if (name.equals("card_recharge")) {
			String password = p.optString("card_passwords");
			JSONArray cards = file.getJSONArray("cards");
			for (int i = 0; i < cards.length(); i++) {
				JSONObject card = cards.getJSONObject(i);
				if (card.getString("password").equals(password) && usedCards.add(password)) {
					m.put("amount", money(new BigDecimal(m.getString("amount")).add(new BigDecimal(card.getString("value")))));
					return ok("充值成功", m.getString("amount"));
				}
			}
			return fail("充值卡密码错误或已使用");
		} else if (name.equals("point_convert_cash_by_point")) {
			String point = p.optString("point");
			int wanted = point.matches("\\d{1,9}") ? Integer.parseInt(point) : 0;
			if (wanted <= 0)
				return fail("请输入正确的积分");
			int have = Integer.parseInt(m.getString("point"));
			if (wanted > have)
				return fail("积分不足");
			m.put("point", String.valueOf(have - wanted));
			m.put("amount", money(new BigDecimal(m.getString("amount")).add(new BigDecimal(point).movePointLeft(2))));
			return ok("兑换成功", m.getString("amount"));
		} else if (name.equals("loc_all")) {
			return ok("获取成功", file.getJSONArray("districts"));
		} else if (name.equals("book_address")) {
			JSONArray list = new JSONArray();
			for (JSONObject a : addresses.values())
				if (a.getString("userid").equals(uid))
					list.put(a);
			return ok("获取成功", list);
		} else if (name.equals("add_address") || name.equals("update_address")) {
			JSONObject a = new JSONObject();
			if (name.equals("update_address")) {
				a = owned(addresses, p.optString("id"), uid);
				if (a == null)
					return fail("地址不存在");
			}
			String district = district(p.optString("lid"));
			if (district == null)
				return fail("请选择区域");
			if (p.optString("username").isEmpty() || phone.isEmpty() || p.optString("address").isEmpty())
				return fail("请填写完整的地址信息");
			if (!a.has("id")) {
				a.put("id", String.valueOf(++seq)).put("userid", uid);
				addresses.put(a.getString("id"), a);
			}
			a.put("lid", p.getString("lid")).put("level", p.optString("level")).put("district", district)
					.put("username", p.getString("username")).put("phone", phone).put("address", p.getString("address"));
			return ok(name.equals("add_address") ? "添加成功" : "修改成功", a.getString("id"));
		} else if (name.equals("del_address")) {
			JSONObject a = owned(addresses, p.optString("id"), uid);
			if (a == null)
				return fail("地址不存在");
			addresses.remove(a.getString("id"));
			return ok("删除成功", "");
		} else if (name.equals("push_book")) {
			JSONObject a = owned(addresses, p.optString("id"), uid);
			if (a == null)
				return fail("地址不存在");
			if (p.optString("date").trim().isEmpty())
				return fail("请选择预约时间");
			return ok("预约成功", book(a, p.getString("date")));
		} else if (name.equals("book_list")) {
			return bookList(uid, p);
		} else if (name.equals("discount")) {
			return ok("获取成功", new JSONArray(coupons.get(uid).values()));
		}
		JSONObject o = owned(orders, p.optString("orderid"), uid);
		if (o == null)
			return name.matches("book_cancel|book_complete|book_pay|add_evaluation|get_evaluation|share_order")
					? fail("订单不存在") : null;
		String state = o.getString("book_state");
		String id = o.getString("order_id");
		if (name.equals("book_cancel")) {
			if (!state.equals("1"))
				return fail("订单已在处理中，不能取消");
			o.put("book_state", "5");
			step(o, "订单已取消");
			return ok("取消成功", id);
		} else if (name.equals("book_complete")) {
			if (!SERVED.contains(state))
				return fail("订单不能确认完成");
			o.put("book_state", "4");
			step(o, "订单已完成");
			int earned = new BigDecimal(o.getString("real_price")).intValue();
			m.put("point", String.valueOf(Integer.parseInt(m.getString("point")) + earned));
			return ok("确认成功", String.valueOf(earned));
		} else if (name.equals("book_pay")) {
			return pay(m, o, p.optString("discount_id"));
		} else if (name.equals("add_evaluation")) {
			if (!state.equals("4") || evaluations.containsKey(id))
				return fail("该订单不能评价");
			JSONObject e = new JSONObject();
			for (String level : new String[] { "s_level", "d_level", "t_level", "l_level" }) {
				String v = p.optString(level);
				if (!v.matches("[1-5]"))
					return fail("请为每一项打分");
				e.put(level, Integer.parseInt(v));
			}
			e.put("remark", p.optString("remark")).put("date", now("yyyy-MM-dd HH:mm"));
			evaluations.put(id, e);
			o.put("has_evaluation", true);
			return ok("评价成功", "");
		} else if (name.equals("get_evaluation")) {
			if (!evaluations.containsKey(id))
				return fail("该订单尚未评价");
			return ok("获取成功", new JSONObject().put("evaluation", evaluations.get(id)));
		} else if (name.equals("share_order")) {
			if (!state.equals("4"))
				return fail("只能分享已完成的订单");
			shared.add(id);
			return ok("分享成功", url() + "order?id=" + id);
		}
		return null;
	}

	/** The address or order with that id when it is the member's own, else null. */
	private static JSONObject owned(Map<String, JSONObject> all, String id, String uid) throws JSONException {
		JSONObject o = all.get(id);
		return o != null && o.getString("userid").equals(uid) ? o : null;
	}

	private void join(String phone) throws JSONException {
		String uid = String.valueOf(10001 + members.size());
		members.put(uid, new JSONObject().put("userid", uid).put("number", "M" + uid).put("amount", "0.00")
				.put("phone", phone).put("point", "0"));
		byPhone.put(phone, uid);
		Map<String, JSONObject> own = new LinkedHashMap<String, JSONObject>();
		JSONArray given = file.getJSONArray("coupons");
		for (int i = 0; i < given.length(); i++)
			own.put(given.getJSONObject(i).getString("id"), new JSONObject(given.getJSONObject(i).toString()));
		coupons.put(uid, own);
	}

	private String district(String lid) throws JSONException {
		JSONArray top = file.getJSONArray("districts");
		for (int i = 0; i < top.length(); i++) {
			JSONArray child = top.getJSONObject(i).getJSONArray("child_node");
			for (int j = 0; j < child.length(); j++)
				if (child.getJSONObject(j).getString("id").equals(lid))
					return child.getJSONObject(j).getString("name");
		}
		return null;
	}

	private String book(JSONObject a, String date) throws JSONException {
		long time = Math.max(System.currentTimeMillis(), lastTime + 1);
		lastTime = time;
		String id = new SimpleDateFormat("yyyyMMdd").format(new Date(time)) + String.format("%05d", ++seq);
		JSONObject o = new JSONObject().put("order_id", id).put("userid", a.getString("userid"))
				.put("username", a.getString("username")).put("phone", a.getString("phone"))
				.put("address", a.getString("district") + a.getString("address")).put("service_time", date)
				.put("order_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(time)))
				.put("book_state", "1").put("pay_state", "no_payment").put("pay_way", "").put("flag", "0")
				.put("price", "0.00").put("real_price", "0.00").put("market_price", "0.00")
				.put("freight", "0.00").put("dicount", "0.00").put("has_evaluation", false)
				.put("is_back_wash", false).put("transport_list", new JSONArray());
		step(o, "预约成功，等待上门取件");
		orders.put(id, o);
		return id;
	}

	private JSONObject bookList(String uid, JSONObject p) throws JSONException {
		List<String> states = p.optString("state_id").equals("1") ? OPEN
				: p.optString("state_id").equals("2") ? CLOSED : null;
		String way = p.optString("directions");
		if (states == null || !(way.equals("forward") || way.equals("backward")))
			return fail("参数错误");
		int size = Integer.parseInt(p.optString("pagesize"));
		List<JSONObject> all = new ArrayList<JSONObject>(orders.values());
		JSONArray list = new JSONArray();
		for (int i = all.size() - 1; i >= 0 && list.length() < size; i--) {
			JSONObject o = all.get(i);
			if (o.getString("userid").equals(uid) && states.contains(o.getString("book_state"))
					&& (way.equals("forward") || o.getString("order_time").compareTo(p.optString("order_date")) < 0))
				list.put(o);
		}
		return ok("获取成功", list);
	}

	private JSONObject pay(JSONObject m, JSONObject o, String couponId) throws JSONException {
		BigDecimal real = new BigDecimal(o.getString("real_price"));
		if (o.getString("pay_state").equals("payment_success"))
			return fail("订单已支付");
		if (real.signum() <= 0 || o.getString("book_state").equals("5"))
			return fail("订单尚未定价，不能支付");
		JSONObject c = couponId.isEmpty() ? null : coupons.get(m.getString("userid")).get(couponId);
		if (!couponId.isEmpty() && (c == null || real.compareTo(new BigDecimal(c.getString("minimum_consumption"))) < 0))
			return fail("该优惠券不可用");
		BigDecimal off = c == null ? BigDecimal.ZERO : new BigDecimal(c.getString("price")).min(real);
		BigDecimal due = real.subtract(off);
		BigDecimal amount = new BigDecimal(m.getString("amount"));
		if (amount.compareTo(due) < 0)
			return fail("余额不足，请先充值");
		m.put("amount", money(amount.subtract(due)));
		if (c != null)
			coupons.get(m.getString("userid")).remove(couponId);
		o.put("pay_state", "payment_success").put("pay_way", "余额支付").put("dicount", money(off));
		step(o, "订单已支付" + money(due) + "元");
		return ok("支付成功", m.getString("amount"));
	}

	private void step(JSONObject o, String details) throws JSONException {
		o.getJSONArray("transport_list").put(new JSONObject().put("date", now("yyyy-MM-dd HH:mm")).put("details", details));
		o.put("transport_state", details);
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	private static String money(Object v) {
		return new BigDecimal(v.toString()).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject ok(String msg, Object data) throws JSONException {
		return new JSONObject().put("ret", "1").put("msg", msg).put("data", data);
	}

	private static JSONObject fail(String msg) {
		try {
			return new JSONObject().put("ret", "0").put("msg", msg).put("data", new JSONObject());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
