/*
 * Stand-in for the app's server (not to be had): a small HTTP server on loopback that keeps its
 * state in memory (accounts, SMS codes, feedback) and computes every answer from it and from the
 * request, with the conventions the app relies on: always status 200 with a body, signed calls
 * checked against AppComm.Key, the sign error answered as a JSON string. The fleet of bikes is
 * read from a data file given at start. Run: see README.
 */
package standin;

import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.MyMD5;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
	/** How far a signed call's ts may lie from the server's clock, in seconds. */
	static final long SIGN_WINDOW_SECONDS = 300;
	/** Added to the server's clock: a phone whose time is off by more than the window is refused. */
	public volatile long clockOffsetSeconds;

	/** A bike of the fleet. */
	public static class Bike {
		public final String number;
		public final String deviceNo;
		public final double latitude;
		public final double longitude;
		public final String address;
		public volatile boolean free;

		Bike(String number, String deviceNo, double latitude, double longitude, String address, boolean free) {
			this.number = number;
			this.deviceNo = deviceNo;
			this.latitude = latitude;
			this.longitude = longitude;
			this.address = address;
			this.free = free;
		}
	}

	/** A user account, opened at the first login. */
	public static class Account {
		public final String tel;
		public volatile double balance;
		public volatile double deposit;
		public volatile double integral;
		public volatile String fullName = "";
		public volatile String cardNumber = "";
		public volatile String password = "";
		public volatile String pushId = "";
		public volatile byte[] avatar;
		/** Red packets: the balance, the accounts it is paid to, and what was withdrawn. */
		public volatile double redbag;
		public volatile String aliPayId = "";
		public volatile String wxOpenId = "";
		public volatile double redbagWithdrawn;
		public final List<Payment> payments = new CopyOnWriteArrayList<Payment>();
		/** Withdrawals: seqno, bank card number, bank name, amount, date. */
		public final List<String[]> withdrawals = new CopyOnWriteArrayList<String[]>();

		Account(String tel) {
			this.tel = tel;
		}
	}

	/** A payment: biztype 1 top-up, 2 ride, 3 withdrawal, 4 deposit, 5 deposit refund; paytype 1 Alipay, 2 WeChat, 3 wallet. */
	public static class Payment {
		public final String seqNo;
		public final String bizType;
		public final String payType;
		public final double amount;
		public final String date = now();

		Payment(String seqNo, String bizType, String payType, double amount) {
			this.seqNo = seqNo;
			this.bizType = bizType;
			this.payType = payType;
			this.amount = amount;
		}
	}

	/** A reservation: state 0 reserved, 1 used, 2 failed, 3 cancelled. */
	public static class Reservation {
		public final String seqNo;
		public final String tel;
		public final Bike bike;
		public final String time;
		public final String address;
		public volatile String state = "0";

		Reservation(String seqNo, String tel, Bike bike, String time, String address) {
			this.seqNo = seqNo;
			this.tel = tel;
			this.bike = bike;
			this.time = time;
			this.address = address;
		}
	}

	/** A ride: status "1" riding, "3" parked for a while, "2" ended. */
	public static class Ride {
		public final String seqNo;
		public final String tel;
		public final Bike bike;
		public final long start = System.currentTimeMillis();
		public final String createDate = now();
		public volatile String status = "1";
		public volatile String startPoint = "";
		public volatile String endPoint = "";
		public volatile double payAmount;
		public volatile long usedMinutes;
		public final List<double[]> track = new CopyOnWriteArrayList<double[]>();

		Ride(String seqNo, String tel, Bike bike) {
			this.seqNo = seqNo;
			this.tel = tel;
			this.bike = bike;
		}

		JSONObject toJson() throws JSONException {
			return new JSONObject().put("seqno", seqNo).put("createdate", createDate).put("equipmentname", bike.number)
					.put("deviceno", bike.deviceNo).put("userid", tel).put("status", status);
		}
	}

	/** A request as the handlers see it: decoded query, headers and body fields. */
	static class Request {
		final String path;
		final Map<String, String> query = new TreeMap<String, String>();
		final Map<String, String> body = new HashMap<String, String>();
		final Map<String, String> headers = new HashMap<String, String>();

		Request(String path) {
			this.path = path;
		}

		String param(String name) {
			String value = query.get(name);
			return value != null ? value : body.get(name);
		}
	}

	/** Answers a request: a String is sent as JSON text, a byte[] as an image. */
	interface Handler {
		Object answer(Request request) throws Exception;
	}

	public final List<Bike> fleet;
	/** What the server logs: the SMS gateway writes the codes it "sends" here. */
	public final List<String> log = new CopyOnWriteArrayList<String>();
	public final Map<String, Account> accounts = new java.util.concurrent.ConcurrentHashMap<String, Account>();
	/** The deposit rule and the price the server gives out. */
	public volatile int depositRule = 199;
	public volatile String price = "1";
	public volatile String priceText = "1元/30分钟";
	/** The accounts red packets may be withdrawn to: "Alipay", "Wx", "All" or "" (none). */
	public volatile String redbagAccountType = "All";
	public final List<Reservation> reservations = new CopyOnWriteArrayList<Reservation>();
	/** The lock commands sent, e.g. "Sound 861234500001". */
	public final List<String> lockCommands = new CopyOnWriteArrayList<String>();
	private final java.util.concurrent.atomic.AtomicLong seq = new java.util.concurrent.atomic.AtomicLong(1000);

	public final List<Ride> rides = new CopyOnWriteArrayList<Ride>();
	/** Parking places reported by hand: "deviceno address". */
	public final List<String> parkingReports = new CopyOnWriteArrayList<String>();

	/** The SMS codes sent, by phone number and SMS type ("tel/type"). */
	public final Map<String, String> smsCodes = new java.util.concurrent.ConcurrentHashMap<String, String>();
	public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<Map<String, String>>();
	private final Map<String, Handler> signed = new HashMap<String, Handler>();
	/** Query keys a signed call carries but does not sign, by path. */
	private final Map<String, List<String>> unsigned = new HashMap<String, List<String>>();
	private final Map<String, Handler> open = new HashMap<String, Handler>();
	private final HttpServer http;

	public StandInServer(int port, List<Bike> fleet) throws IOException {
		this.fleet = fleet;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		routes();
	}

	public static List<Bike> readFleet(Path file) throws IOException {
		List<Bike> bikes = new ArrayList<Bike>();
		for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split(",");
			bikes.add(new Bike(f[0].trim(), f[1].trim(), Double.parseDouble(f[2]), Double.parseDouble(f[3]), f[4].trim(),
					"F".equals(f[5].trim())));
		}
		return Collections.synchronizedList(bikes);
	}

	public StandInServer start() {
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	/** The base address the app is pointed at (the elb.server setting). */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	/** The account of a phone number, opened if it has none yet (as a login does). */
	public Account account(String tel) {
		return accounts.computeIfAbsent(tel, Account::new);
	}

	private void routes() {
		signed.put("api/accounts/GetRulesDeposit", r -> "{\"Code\":" + depositRule + "}");
		signed.put("api/accounts/GetFreightBasis", r -> json("Code", price, "Message", priceText));
		signed.put("api/accounts/GetUserInfo", r -> {
			Account a = accounts.get(r.param("userid"));
			if (a == null) {
				return message("用户不存在");
			}
			return new JSONObject().put("Balance", a.balance).put("Integral", a.integral).put("Deposit", a.deposit)
					.put("CardNumber", a.cardNumber).put("FullName", a.fullName).toString();
		});
		open.put("datasearch/around", this::around);
		signed.put("api/sms/SendSmsMsg", r -> {
			String code = String.format("%06d", new java.util.Random().nextInt(1000000));
			smsCodes.put(r.param("smssenduser") + "/" + r.param("smstype"), code);
			log.add("SMS to " + r.param("smssenduser") + ": " + code);
			System.out.println("Stand-in SMS gateway: code " + code + " to " + r.param("smssenduser"));
			return message("验证码发送成功");
		});
		signed.put("api/accounts/CheckVerifyCode", r -> {
			if (!codeOk(r.param("mobiletel"), r.param("smstype"), r.param("verifycode"))) {
				return message("验证码错误");
			}
			account(r.param("mobiletel"));
			return message("验证成功");
		});
		signed.put("api/accounts/ResetPassword", r -> {
			Account a = accounts.get(r.param("userid"));
			if (a == null) {
				return message("用户不存在");
			}
			a.password = r.param("password");
			return message("密码重置成功");
		});
		signed.put("api/accounts/ChangeMobileTel", r -> {
			Account a = accounts.get(r.param("oldmobileTel"));
			String newTel = r.param("newmobiletel");
			if (a == null) {
				return message("原手机号未注册");
			}
			if (!codeOk(newTel, AppComm.Type7, r.param("verifycode"))) {
				return message("验证码错误");
			}
			if (accounts.containsKey(newTel)) {
				return message("新手机号已注册");
			}
			Account moved = account(newTel);
			moved.balance = a.balance;
			moved.deposit = a.deposit;
			moved.integral = a.integral;
			moved.fullName = a.fullName;
			moved.cardNumber = a.cardNumber;
			moved.avatar = a.avatar;
			accounts.remove(a.tel);
			return message("手机号更换成功，请重新登录");
		});
		signed.put("api/accounts/CheckRealName", r -> {
			Account a = accounts.get(r.param("username"));
			if (a == null) {
				return message("用户不存在");
			}
			a.fullName = r.param("fullname");
			a.cardNumber = r.param("cardnumber");
			return message("实名认证成功");
		});
		open.put("communication/personal/1707", r -> "{\"code\":"
				+ (idCardOk(r.param("idCard")) && r.param("name") != null && !r.param("name").isEmpty() ? 10000 : 10001) + "}");
		open.put("api/JpushUser/InsertJpushUser", r -> {
			account(r.param("UserId")).pushId = r.param("JpushId");
			return message("绑定成功");
		});
		open.put("api/JpushUser/DeleteJpushUser", r -> {
			Account a = accounts.get(r.param("UserId"));
			if (a != null) {
				a.pushId = "";
			}
			return message("解绑成功");
		});
		open.put("api/Bespeak/InsertBespeak", r -> {
			Bike bike = bike(r.param("EquipmentName"));
			if (bike == null || !bike.free) {
				return message("该车不可预约，请选择其他车辆");
			}
			for (Reservation other : reservations) {
				if (other.tel.equals(r.param("UserId")) && "0".equals(other.state)) {
					return message("您已有一个预约，请先取消");
				}
			}
			Reservation made = new Reservation(String.valueOf(seq.incrementAndGet()), r.param("UserId"), bike, now(),
					r.param("GpsAddress"));
			bike.free = false;
			reservations.add(made);
			return new JSONObject().put("UserId", made.tel).put("SeqNo", made.seqNo)
					.put("EquipmentName", bike.number).put("State", made.state).toString();
		});
		open.put("api/Bespeak/UpdateBespeak", r -> {
			for (Reservation made : reservations) {
				if (made.seqNo.equals(r.param("SeqNo")) && "0".equals(made.state)) {
					made.state = r.param("State");
					made.bike.free = true;
					return message("取消成功");
				}
			}
			return message("没有该预约");
		});
		open.put("api/Bespeak/QueryBespeakNow", r -> {
			org.json.JSONArray rows = new org.json.JSONArray();
			for (Reservation made : reservations) {
				if (made.tel.equals(r.param("userId")) && "0".equals(made.state)) {
					rows.put(new JSONObject().put("deviceno", made.bike.deviceNo).put("seqno", made.seqNo)
							.put("bespeaktime", made.time).put("gpsaddress", made.address).put("state", made.state)
							.put("equipmentname", made.bike.number).put("userid", made.tel));
				}
			}
			return rows.length() == 0 ? message("暂无预约") : rows.toString();
		});
		open.put("api/locks/Sound", r -> {
			for (Bike bike : fleet) {
				if (bike.deviceNo.equals(r.param("deviceNo"))) {
					lockCommands.add("Sound " + bike.deviceNo);
					return message("响铃成功");
				}
			}
			return message("没有该设备");
		});
		signed.put("api/locks/Onlock", r -> {
			Account a = accounts.get(r.param("userid"));
			Bike bike = scanned(r.param("deviceno"));
			if (a == null || bike == null) {
				return message(a == null ? "用户不存在" : "没有该车辆，请重新扫码");
			}
			if (!(a.deposit > 0)) {
				return json("Code", "DepositF", "Message", "请先交纳押金");
			}
			if (!(a.balance > 0)) {
				return json("Code", "BalanceF", "Message", "余额不足，请充值");
			}
			for (Ride ride : rides) {
				if (ride.bike == bike && !"2".equals(ride.status)) {
					return message("该车正在使用中，请选择其他车辆");
				}
			}
			for (Reservation made : reservations) {
				if (made.bike == bike && "0".equals(made.state) && !made.tel.equals(a.tel)) {
					return message("该车已被预约，请选择其他车辆");
				}
				if (made.bike == bike && "0".equals(made.state)) {
					made.state = "1";
				}
			}
			startRide(a.tel, bike);
			return json("Code", "0037", "Message", "开锁指令已下发");
		});
		unsigned.put("api/locks/Onlock", java.util.Arrays.asList("Lon", "Lat"));
		signed.put("api/locks/CheckLockStatus", r -> {
			Bike bike = scanned(r.param("deviceno"));
			Ride ride = bike == null ? null : currentRide(r.param("userid"), bike);
			if ("201".equals(r.param("lockType")) && ride != null) {
				return json("Code", "0037", "Message", "开锁成功");
			}
			if ("202".equals(r.param("lockType")) && bike != null && ride == null) {
				return json("Code", "0037", "Message", "关锁成功");
			}
			return message("设备验证失败，请重试");
		});
		open.put("api/locks/Unlock", r -> {
			for (Ride ride : rides) {
				if (ride.seqNo.equals(r.param("seqNo")) && ride.tel.equals(r.param("userid")) && !"2".equals(ride.status)) {
					endRide(ride);
					return new JSONObject().put("UserId", ride.tel).put("SeqNo", ride.seqNo)
							.put("PayAmount", ride.payAmount).toString();
				}
			}
			return message("没有正在进行的骑行");
		});
		signed.put("api/ridingrecord/ModifyStopTime", r -> {
			for (Ride ride : rides) {
				// A riding ride is parked for a while; a parked one has its parking extended.
				if (ride.seqNo.equals(r.param("SeqNo")) && !"2".equals(ride.status)) {
					ride.status = "3";
					return message("临时停车成功");
				}
			}
			return message("没有正在进行的骑行");
		});
		Handler current = r -> {
			org.json.JSONArray rows = new org.json.JSONArray();
			for (Ride ride : rides) {
				if (ride.tel.equals(r.param("userid")) && !"2".equals(ride.status)) {
					rows.put(ride.toJson());
				}
			}
			return rows.length() == 0 ? json("Code", "0030", "Message", "暂无记录") : rows.toString();
		};
		signed.put("api/ridingrecord/QueryRidingInfoNow", current);
		signed.put("api/ridingrecord/GetRecordInfo", current);
		signed.put("api/ridingrecord/GetRidingGps", r -> {
			for (Ride ride : rides) {
				if (ride.seqNo.equals(r.param("seqno")) && !ride.track.isEmpty()) {
					org.json.JSONArray points = new org.json.JSONArray();
					for (double[] point : ride.track) {
						points.put(new JSONObject().put("latitude", String.valueOf(point[0]))
								.put("longitude", String.valueOf(point[1])));
					}
					return points.toString();
				}
			}
			return message("没有该行程的轨迹");
		});
		open.put("api/ridingrecord/UploadLatLng", r -> {
			log.add("Position of " + r.param("userid") + " in fence: " + r.param("checkinfo") + " isstart "
					+ r.param("isstart"));
			for (Ride ride : rides) {
				if (r.param("Lat") != null && ride.tel.equals(r.param("userid")) && !"2".equals(ride.status)) {
					ride.track.add(new double[] { Double.parseDouble(r.param("Lat")), Double.parseDouble(r.param("Lon")) });
				}
			}
			return message("上传成功");
		});
		open.put("api/locks/UploadAddress", r -> {
			for (Ride ride : rides) {
				if (ride.bike.deviceNo.equals(r.param("deviceNo")) && ride.tel.equals(r.param("UserId"))) {
					ride.track.add(new double[] { Double.parseDouble(r.param("Lat")), Double.parseDouble(r.param("Lon")) });
				}
			}
			log.add("Parked " + r.param("deviceNo") + " at " + r.param("Lat") + "," + r.param("Lon"));
			return message("上传成功");
		});
		signed.put("api/locks/PutBadBikeData", r -> {
			parkingReports.add(r.param("deviceno") + " " + r.param("address"));
			return json("Code", "0028", "Message", "提交成功，等待平台审核");
		});
		open.put("AlipayPayNotify/DepositAlipayNoticeHandle", r -> {
			Account a = accounts.get(r.param("UserId"));
			if (a == null) {
				return message("用户不存在");
			}
			double money = Double.parseDouble(r.param("Money"));
			a.deposit += money;
			a.payments.add(new Payment(String.valueOf(seq.incrementAndGet()), "4", "1", money));
			return message("押金支付成功");
		});
		open.put("AlipayPayNotify/AlipayCallback", r -> {
			Account a = accounts.get(r.param("UserId"));
			if (a == null) {
				return message("用户不存在");
			}
			double money = Double.parseDouble(r.param("Money"));
			a.balance += money;
			a.payments.add(new Payment(String.valueOf(seq.incrementAndGet()), "1", "1", money));
			return message("充值成功");
		});
		open.put("api/Refund/RetreatDeposit", r -> {
			Account a = accounts.get(r.param("UserId"));
			Payment paid = null;
			for (Payment p : a == null ? Collections.<Payment>emptyList() : a.payments) {
				if ("4".equals(p.bizType)) {
					paid = p;
				}
			}
			if (paid == null || !(a.deposit > 0)) {
				return json("Success", "false", "Message", "您没有可退还的押金");
			}
			return json("Success", "true", "Code", paid.seqNo, "Message", "可以退还押金");
		});
		open.put("api/Refund/RefundDeposit", r -> {
			Account a = accounts.get(r.param("UserId"));
			if (a == null || !(a.deposit > 0)) {
				return message("您没有可退还的押金");
			}
			a.payments.add(new Payment(String.valueOf(seq.incrementAndGet()), "5", "1", a.deposit));
			a.deposit = 0;
			return message("押金退还成功，预计1-3个工作日原路退回");
		});
		signed.put("api/accounts/QueryConsumerInfo", r -> {
			Account a = accounts.get(r.param("userid"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Payment p : a == null ? Collections.<Payment>emptyList() : a.payments) {
				rows.add(new JSONObject().put("seqno", p.seqNo).put("biztype", p.bizType).put("paytype", p.payType)
						.put("payamount", String.valueOf(p.amount)).put("paydate", p.date).put("paystatus", "1"));
			}
			return page(rows, r);
		});
		signed.put("api/ridingrecord/QueryRidingInfo", r -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Ride ride : rides) {
				if (ride.tel.equals(r.param("userid")) && "2".equals(ride.status)) {
					rows.add(ride.toJson().put("usedtime", ride.usedMinutes + "分钟").put("startpoint", ride.startPoint)
							.put("endpoint", ride.endPoint).put("payamount", String.valueOf(ride.payAmount)));
				}
			}
			return page(rows, r);
		});
		signed.put("api/accounts/UserCash", r -> {
			Account a = accounts.get(r.param("userid"));
			double money = Double.parseDouble(r.param("cashmoney"));
			if (a == null || money <= 0 || money > a.balance) {
				return message("提现金额超出余额");
			}
			a.balance -= money;
			withdraw(a, r, money);
			return new JSONObject().put("userTotal", a.balance).put("Message", "提现申请已提交").toString();
		});
		signed.put("api/accounts/DepositCash", r -> {
			Account a = accounts.get(r.param("userid"));
			if (a == null || !(a.deposit > 0)) {
				return message("您没有可退还的押金");
			}
			withdraw(a, r, a.deposit);
			a.payments.add(new Payment(String.valueOf(seq.incrementAndGet()), "5", "3", a.deposit));
			a.deposit = 0;
			return new JSONObject().put("userDepositTotal", a.deposit).put("Message", "押金提现申请已提交").toString();
		});
		signed.put("api/accounts/QueryUserCash", r -> {
			Account a = accounts.get(r.param("userid"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String[] w : a == null ? Collections.<String[]>emptyList() : a.withdrawals) {
				rows.add(new JSONObject().put("seqno", w[0]).put("bankcardnumber", w[1]).put("bankname", w[2])
						.put("cashmoney", w[3]).put("cashdatetime", w[4]));
			}
			return page(rows, r);
		});
		open.put("api/UploadFile/SubmitUserFeedback", r -> {
			if (accounts.get(r.param("UserId")) == null) {
				return message("用户不存在");
			}
			Map<String, String> item = new HashMap<String, String>();
			item.put("userid", r.param("UserId"));
			item.put("title", r.param("title"));
			item.put("content", r.param("content"));
			item.put("deviceNo", r.param("deviceNo"));
			item.put("photo", String.valueOf(r.param("file") == null ? 0 : r.param("file").length()));
			feedback.add(item);
			return message("提交成功，感谢您的反馈");
		});
		open.put("api/RedBag/GetBalance", r -> {
			Account a = accounts.get(r.param("UserId"));
			return "{\"Code\":" + (a == null ? 0 : a.redbag) + "}";
		});
		open.put("api/RedBag/AccountType", r -> json("Code", redbagAccountType));
		open.put("api/RedBag/GetUserInfo", r -> {
			Account a = account(r.param("UserId"));
			return json("WxOpenId", a.wxOpenId, "AliPayId", a.aliPayId);
		});
		open.put("api/RedBag/Insert", r -> {
			Account a = accounts.get(r.param("UserId"));
			double money = Double.parseDouble(r.param("Money"));
			if (a == null || money < 10 || money > a.redbag) {
				return message("对不起，余额不足10元，无法提现");
			}
			if ("Alipay".equals(r.param("AccountClass"))) {
				a.aliPayId = r.param("AlipayAccount");
			}
			a.redbag -= money;
			a.redbagWithdrawn += money;
			return message("提现申请已提交，" + money + "元将转入您的" + ("Wx".equals(r.param("AccountClass")) ? "微信" : "支付宝"));
		});
		open.put("api/RedBag/WithdrawalsRecord100", r -> {
			List<Account> ranked = redbagRanking();
			int size = Integer.parseInt(r.param("pageSize"));
			int from = (Integer.parseInt(r.param("pageIndex")) - 1) * size;
			org.json.JSONArray rows = new org.json.JSONArray();
			for (int i = from; i < Math.min(Math.min(ranked.size(), 100), from + size); i++) {
				String tel = ranked.get(i).tel;
				rows.put(new JSONObject().put("UserId", tel.substring(0, 3) + "****" + tel.substring(7))
						.put("Money", ranked.get(i).redbagWithdrawn));
			}
			return rows.length() == 0 ? "{\"Success\":false}" : rows.toString();
		});
		open.put("api/RedBag/MyTop100", r -> {
			Account a = account(r.param("UserId"));
			int ranking = redbagRanking().indexOf(a) + 1;
			return new JSONObject().put("Ranking", ranking <= 100 ? ranking : 0).put("RedBagMoney", a.redbagWithdrawn)
					.toString();
		});
		open.put("api/otherinfos/HyAgreement", r -> "用户协议：使用本服务即表示您同意按时归还车辆、文明用车、按收费标准付费。押金可随时申请退还。");
		open.put("api/UploadFile/UploadImg", r -> {
			Account a = accounts.get(r.param("UserId"));
			if (a == null || r.param("file") == null) {
				return message("上传失败");
			}
			a.avatar = r.param("file").getBytes(StandardCharsets.ISO_8859_1);
			return message("上传成功");
		});
		open.put("api/UploadFile/GetImg", r -> {
			Account a = accounts.get(r.param("UserId"));
			return a == null || a.avatar == null ? message("暂无头像") : a.avatar;
		});
		signed.put("api/accounts/SubmitUserFeedback", r -> {
			Map<String, String> item = new HashMap<String, String>();
			item.put("userid", r.param("userid"));
			item.put("title", r.param("title"));
			item.put("content", r.param("content"));
			feedback.add(item);
			return message("提交成功，感谢您的反馈");
		});
	}

	/** The free bikes (filter YY:F) within radius metres of center "lon,lat", a page of limit rows. */
	private String around(Request r) throws JSONException {
		String[] center = r.param("center").split(",");
		double lon = Double.parseDouble(center[0]);
		double lat = Double.parseDouble(center[1]);
		double radius = Double.parseDouble(r.param("radius"));
		boolean freeOnly = "YY:F".equals(r.param("filter"));
		int limit = Integer.parseInt(r.param("limit"));
		int page = Integer.parseInt(r.param("page"));
		List<Bike> found = new ArrayList<Bike>();
		synchronized (fleet) {
			for (Bike bike : fleet) {
				if ((!freeOnly || bike.free) && distance(lat, lon, bike.latitude, bike.longitude) <= radius) {
					found.add(bike);
				}
			}
		}
		org.json.JSONArray datas = new org.json.JSONArray();
		for (int i = (page - 1) * limit; i < Math.min(found.size(), page * limit); i++) {
			Bike bike = found.get(i);
			datas.put(new JSONObject().put("_name", bike.number).put("_location", bike.longitude + "," + bike.latitude)
					.put("_address", bike.address));
		}
		return new JSONObject().put("status", 1).put("count", found.size()).put("datas", datas).toString();
	}

	/** Great-circle distance in metres. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	static String json(String... keysAndValues) throws JSONException {
		JSONObject json = new JSONObject();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			json.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return json.toString();
	}

	static String message(String text) {
		try {
			return json("Message", text);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The bike a scanned code names: its number after "m=" in the code's address, or the number or lock itself. */
	Bike scanned(String code) {
		if (code == null) {
			return null;
		}
		String number = code.contains("m=") ? code.substring(code.indexOf("m=") + 2) : code;
		synchronized (fleet) {
			for (Bike bike : fleet) {
				if (bike.number.equals(number) || bike.deviceNo.equals(number)) {
					return bike;
				}
			}
		}
		return null;
	}

	private Ride currentRide(String tel, Bike bike) {
		for (Ride ride : rides) {
			if (ride.tel.equals(tel) && ride.bike == bike && !"2".equals(ride.status)) {
				return ride;
			}
		}
		return null;
	}

	/** The users who withdrew red packets, most first. */
	private List<Account> redbagRanking() {
		List<Account> ranked = new ArrayList<Account>();
		for (Account a : accounts.values()) {
			if (a.redbagWithdrawn > 0) {
				ranked.add(a);
			}
		}
		ranked.sort((x, y) -> Double.compare(y.redbagWithdrawn, x.redbagWithdrawn));
		return ranked;
	}

	private void withdraw(Account a, Request r, double money) {
		a.withdrawals.add(new String[] { String.valueOf(seq.incrementAndGet()), r.param("bankcardnumber"),
				r.param("bankname"), String.valueOf(money), now() });
	}

	/** The page asked for (page from 1, rows a page), each row with its rownum; no rows: "暂无记录". */
	static String page(List<JSONObject> rows, Request r) throws JSONException {
		int size = Integer.parseInt(r.param("rows"));
		int from = (Integer.parseInt(r.param("page")) - 1) * size;
		org.json.JSONArray out = new org.json.JSONArray();
		for (int i = from; i < Math.min(rows.size(), from + size); i++) {
			out.put(rows.get(i).put("rownum", i + 1));
		}
		return out.length() == 0 ? json("Code", "0030", "Message", "暂无记录") : out.toString();
	}

	/** The unlock is sent to the bike's lock: the ride starts where the bike stands. */
	public Ride startRide(String tel, Bike bike) {
		lockCommands.add("Unlock " + bike.deviceNo);
		bike.free = false;
		Ride ride = new Ride(String.valueOf(seq.incrementAndGet()), tel, bike);
		ride.startPoint = bike.address;
		ride.track.add(new double[] { bike.latitude, bike.longitude });
		rides.add(ride);
		return ride;
	}

	/** The lock is closed: the ride ends, is charged by the started half hour at the price, and the bike is free. */
	public void endRide(Ride ride) {
		ride.status = "2";
		ride.usedMinutes = Math.max(1, (System.currentTimeMillis() - ride.start + 59999) / 60000);
		ride.payAmount = ((ride.usedMinutes + 29) / 30) * Double.parseDouble(price);
		ride.endPoint = ride.bike.address;
		Account a = account(ride.tel);
		a.balance -= ride.payAmount;
		a.payments.add(new Payment(String.valueOf(seq.incrementAndGet()), "2", "3", ride.payAmount));
		ride.bike.free = true;
		lockCommands.add("Lock " + ride.bike.deviceNo);
	}

	/** The bike of this number, or none. */
	public Bike bike(String number) {
		synchronized (fleet) {
			for (Bike bike : fleet) {
				if (bike.number.equals(number)) {
					return bike;
				}
			}
		}
		return null;
	}

	static String now() {
		return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
	}

	private boolean codeOk(String tel, String type, String code) {
		return code != null && code.equals(smsCodes.get(tel + "/" + type));
	}

	/** An 18-character id card number whose last character is its ISO 7064 MOD 11-2 check digit. */
	static boolean idCardOk(String id) {
		if (id == null || !id.matches("\\d{17}[\\dXx]")) {
			return false;
		}
		int[] weights = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * weights[i];
		}
		return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
	}

	/** sign = md5 of the query keys plus ts and uid, sorted, joined k=v&k=v, followed by the key. */
	boolean signOk(Request r) {
		String ts = r.headers.get("ts");
		if (ts == null || r.headers.get("sign") == null) {
			return false;
		}
		try {
			if (Math.abs(System.currentTimeMillis() / 1000 + clockOffsetSeconds - Long.parseLong(ts)) > SIGN_WINDOW_SECONDS) {
				return false;
			}
		} catch (NumberFormatException e) {
			return false;
		}
		TreeMap<String, String> signedKeys = new TreeMap<String, String>(r.query);
		signedKeys.keySet().removeAll(unsigned.getOrDefault(r.path, Collections.<String>emptyList()));
		signedKeys.put("ts", ts);
		signedKeys.put("uid", String.valueOf(r.headers.get("uid")));
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : signedKeys.entrySet()) {
			text.append(text.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
		}
		return MyMD5.md5(text + AppComm.Key).equals(r.headers.get("sign"));
	}

	private void handle(HttpExchange exchange) throws IOException {
		Object answer;
		try {
			Request r = read(exchange);
			Handler handler;
			if ((handler = open.get(r.path)) != null) {
				answer = handler.answer(r);
			} else if ((handler = signed.get(r.path)) != null) {
				answer = signOk(r) ? handler.answer(r) : JSONObject.quote(message("签名错误"));
			} else {
				answer = message("接口不存在：" + r.path);
			}
		} catch (Exception e) {
			answer = message("服务器错误：" + e);
		}
		boolean image = answer instanceof byte[];
		byte[] bytes = image ? (byte[]) answer : ((String) answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", image ? "image/png" : "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Request read(HttpExchange exchange) throws IOException, JSONException {
		Request r = new Request(exchange.getRequestURI().getPath().replaceFirst("^/+", ""));
		parseForm(exchange.getRequestURI().getRawQuery(), r.query);
		for (String name : new String[] { "sign", "ts", "uid" }) {
			r.headers.put(name, exchange.getRequestHeaders().getFirst(name));
		}
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, StandardCharsets.UTF_8);
		if (type.startsWith("application/json") && text.trim().startsWith("{")) {
			JSONObject json = new JSONObject(text);
			for (java.util.Iterator<String> keys = json.keys(); keys.hasNext();) {
				String key = keys.next();
				r.body.put(key, json.optString(key));
			}
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(text, r.body);
		} else if (type.startsWith("multipart/form-data")) {
			parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), r.body);
		}
		return r;
	}

	static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
		}
	}

	/** Text parts are kept as text; a file part is kept as its bytes in ISO-8859-1. */
	static void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + boundary)) {
			int split = part.indexOf("\r\n\r\n");
			int name = part.indexOf("name=\"");
			if (split < 0 || name < 0) {
				continue;
			}
			String key = part.substring(name + 6, part.indexOf('"', name + 6));
			String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
			boolean file = part.substring(0, split).contains("filename=");
			into.put(key, file ? value : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	/** Starts on the given port (default 8080) with the given fleet file (default the sample). */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		Path fleetFile = Paths.get(args.length > 1 ? args[1] : "stubs/server/fleet.csv");
		StandInServer server = new StandInServer(port, readFleet(fleetFile)).start();
		System.out.println("Stand-in server on " + server.url() + " with " + server.fleet.size() + " bikes");
	}
}
