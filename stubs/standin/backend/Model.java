// Stand-in for the data side of the car-sharing back end (users, stations, cars, orders, wallet,
// coupons, fees, messages). It is a plain in-memory model seeded from seed.json (a class-path
// resource beside this file); every answer of the stand-in server is computed from it. The real
// back end commands cars, so nothing here talks to a car: "opening" or "locking" a car only moves
// the order's state. Amounts are in fen (1/100 yuan) unless a name says yuan.
package standin.backend;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class Model {

    // ------------------------------------------------------------------------------------------
    // Order states (OrderDetailEntity.orderStatus; the order fragments and FeeDetailActivity switch
    // on these values).
    public static final int BOOKED = 1001;          // 待取车: car held, OrderPrepareFragment
    public static final int IN_USE = 1003;          // 用车中: door opened, OrderProcessFragment
    public static final int FINISHED = 1005;        // 已完成: returned and paid
    public static final int CANCELLED = 1006;       // 已取消: nothing (more) to pay
    public static final int UNPAID = 1010;          // 待支付: returned, fee due
    public static final int CANCELLED_UNPAID = 1011; // 取消待支付: cancelled after the free time
    // Payment states (payState of an order, payStatus of an additional fee).
    public static final int PAY_NONE = 1001;
    public static final int PAY_DONE = 1002;
    // Identity states (UserInfoEntity.isAuthentication, as UrcarUtil.getAuthStatusString reads it).
    public static final int AUTH_NONE = 0, AUTH_PENDING = 1, AUTH_FAILED = 2, AUTH_SUSPENDED = 3, AUTH_DONE = 10;

    /** A refusal of a request: ret (non-zero) and a Chinese message, optionally with content. */
    public static class Refusal extends RuntimeException {
        public final int ret;
        public final Object content;
        public final int httpStatus;

        public Refusal(int ret, String msg) {
            this(ret, msg, null, 200);
        }

        public Refusal(int ret, String msg, Object content) {
            this(ret, msg, content, 200);
        }

        Refusal(int ret, String msg, Object content, int httpStatus) {
            super(msg);
            this.ret = ret;
            this.content = content;
            this.httpStatus = httpStatus;
        }

        /** The session has no user: the program answers HTTP 401 by logging out. */
        public static Refusal unauthorized() {
            return new Refusal(401, "请先登录", null, 401);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Seed-shaped classes. Gson fills the seed fields; the fields marked "runtime" start empty.

    public static class Seed {
        public String servicePhone, resourceVersion, cancelOrderNotice, rechargeDesc, rechargeDetailDesc;
        public long depositAmount;
        public int freeBookingMinutes;
        public AppVersion appVersion;
        public List<City> cities;
        public List<Reason> cancelReasons, vehicleProblems;
        public List<RechargeItem> rechargeItems;
        public List<Banner> banners;
        public Map<String, String> stationImages;
        public List<Image> images;
        public List<FileEntry> files;
        public ShareConf share;
        public List<VehicleType> vehicleTypes;
        public List<Station> stations;
        public List<Car> cars;
        public List<ReturnArea> returnAreas;
        public List<CouponBatch> couponBatches;
        public List<CouponCode> couponCodes;
        public List<SeedMessage> messages;
        public List<User> users;
        public List<Limit> limits;
        public List<AttachService> attachServices;
        public List<Help> helps;
    }

    public static class AppVersion {
        public String appType, appVersion, forceUpdate, versionFile, verDesc;
    }

    public static class City {
        public String cityCode, cityName, province, cityNameEn;
        public double latitude, longtitude;
        public long orgId;
    }

    public static class Reason {
        public String id, name, type, code;
    }

    public static class RechargeItem {
        public String desc;
        public long rechargeAmount, refundMoney, rechargeNo;
    }

    public static class Banner {
        public String bannerId, kind, cityCode, title, image, smallImage, detailPage, isExpired, bannerType;
    }

    public static class Image {
        public String name, color;
        public int width, height;
    }

    public static class FileEntry {
        public String name;
        public int size;
    }

    public static class ShareConf {
        public String title, desc, image, rewardBatch;
    }

    public static class Price {
        public long timeUnitPrice, startUnitPrice, mileageUnitPrice;
    }

    public static class Insurance {
        public String id, name, insuranceFee;
    }

    public static class VehicleType {
        public String id, name, doors, rooms, seats, mileAge, gearShiftName, image, isRecommanded;
        public Insurance insurance;
        public Price price, plusPrice;
    }

    public static class Station {
        public String id, name, address, district, cityCode, activityDesc;
        public long orgId, diffFee;
        public double latitude, longtitude;
        public int retCarType;          // 1001: may return elsewhere / accepts returns; 1002: return here only
        public List<double[]> fence;    // [lat, lng] points
        public List<String> photos;
    }

    public static class Car {
        public String id, license, type, station;
        public boolean plus, available;
        public int power;
        // runtime
        public String orderNo;          // the order holding the car, null when free
        public double lat, lng;
    }

    public static class ReturnArea {
        public String cityCode, areaName;
        public long retVehicleFee;
        public List<double[]> points;   // [lng, lat] points, as the program's serviceAreaPoints
    }

    public static class CouponBatch {
        public String batchId, name, amount, lowerLimitAmount, useStyle, desc;
        public int effectDays;
        public List<String> orgs, vehicleTypes;
    }

    public static class CouponCode {
        public String code, batchId;
        // runtime
        public long usedBy, usedTime;
    }

    public static class SeedMessage {
        public String title, body;
        public int daysAgo;
    }

    /** An entry of the old generation's help (queryhelpinfo). */
    public static class Help {
        public String name, content;
    }

    public static class SeedTrip {
        public String car, station, retStation;
        public int daysAgo, minutes;
        public double km;
    }

    public static class User {
        public String phone, nickname, name, certificateCode, entCustomerAuthInfo;
        public String password, superPassword;  // the old generation's log-in and super (payment) passwords, plain
        public int sex, authState;
        public long balance, deposit;
        public List<String> coupons;
        public List<SeedTrip> history;
        public List<Fee> fees;
        public List<Violation> violations;
        // runtime
        public long id, regTime;
        public int limitedStatus, logins;
        public String imageUrl, certificateImageUrl, cerFrontImgUrl, driverLicenceUrl, driverLicenceAttachUrl;
        public String driverLicenceFileNum, driverLicenceType, driverLicenceCode, driverLicenceDeadlines;
        public String certificateDeadlines, authReason, selfAuthReason, driverAuthReason, jpushTag;
        public String lastShareDay;
        public Set<String> carTips = new HashSet<>();
        public Set<Long> readMessages = new HashSet<>();
    }

    public static class Fee {
        public String typeName, reason, desc;
        public long feeAmount;
        public int daysAgo;
        public boolean paid;
        // runtime
        public long id, userId, createTime, payTime;
        public String orderNo;
    }

    public static class Violation {
        public String license, vehicleTypeName, address, reason, forfeit, score;
        public int daysAgo;
        // runtime
        public long userId, time;
        public boolean handled;
    }

    public static class Coupon {
        public String couponNo, batchId, usedOrderNo;
        public long userId, effectTime, expireTime;
        public boolean used;
    }

    public static class Message {
        public long id, userId, time;   // userId 0: for everyone
        public String title, body;
    }

    public static class AccountLog {
        public long id, userId, amount, before, after, time;
        public int accountType;         // 1 balance, 2 deposit
        public int actionType;          // 1 out, 2 in
        public String billId, message;
    }

    public static class StateEntry {
        public long time;
        public int state;
        public String remark;
    }

    public static class Order {
        public String orderNo, carId, stationId, retStationId, cancelReason, couponNo;
        public long userId, createTime, getTime, endTime;
        public boolean plus;
        public int status, payState = PAY_NONE;
        public long insuranceFee, diffStationRetFee, couponAmount, accountPayAmount, thirdRealPay, realPaidAmount;
        public double extraKm;
        // The old generation's reservation (OldMapServices): planned pick-up and return, amount quoted (fen).
        public long planGetTime, planRetTime, reserveAmount;
        // The old generation's evaluation of a finished order (OldOrderServices orderappraise); score 0: none yet.
        public int appraiseScore;
        public String appraiseContent;
        public List<double[]> track = new ArrayList<>();   // [lat, lng]
        public List<StateEntry> states = new ArrayList<>();
    }

    /** A car may not be driven (限行) from day daysAhead (0 today) at from to to (HH:mm); start/end runtime. */
    public static class Limit {
        public String car, from, to;
        public int daysAhead;
        public long start, end;
    }

    /** An extra service the old generation's reservation offers (besides the car type's insurance). */
    public static class AttachService {
        public String id, name, chargeunit, chargeunitname, desc;
        public long price;
    }

    /** A payment waiting for an outside channel (UnionPay). tn is the channel's trade number. */
    public static class Bill {
        public String tn, billId, kind, ref, couponNo, subject;
        public long userId, amount, bonus, accountPart, couponAmount, time;
        public boolean paid;
    }

    /** An invoice the old generation asked for one paid order (OldOrderServices getinvoice). */
    public static class InvoiceRequest {
        public String orderNo, name, phone, amount, title, address, postcode;
        public long userId, time;
    }

    public static class IssueReport {
        public String orderNo, issue;
        public long userId, time;
        public List<String> images = new ArrayList<>();
    }

    /** Fee break-down of an order at a moment. */
    public static class Fees {
        public long minutes, timeMoney, mileMoney, startPrice, diffFee, insurance, total;
        public double km;
    }

    // ------------------------------------------------------------------------------------------
    // State

    public String servicePhone, resourceVersion, cancelOrderNotice, rechargeDesc, rechargeDetailDesc;
    public long depositAmount;
    public int freeBookingMinutes;
    public AppVersion appVersion;
    public ShareConf share;
    public Map<String, String> stationImages;
    public final List<Reason> cancelReasons = new ArrayList<>();
    public final List<Reason> vehicleProblems = new ArrayList<>();
    public final List<RechargeItem> rechargeItems = new ArrayList<>();
    public final List<Banner> banners = new ArrayList<>();
    public final Map<String, City> cities = new LinkedHashMap<>();
    public final Map<String, VehicleType> types = new LinkedHashMap<>();
    public final Map<String, Station> stations = new LinkedHashMap<>();
    public final Map<String, Car> cars = new LinkedHashMap<>();
    public final List<ReturnArea> returnAreas = new ArrayList<>();
    public final Map<String, CouponBatch> batches = new LinkedHashMap<>();
    public final Map<String, CouponCode> couponCodes = new LinkedHashMap<>();
    public final Map<Long, User> users = new LinkedHashMap<>();
    public final Map<String, Order> orders = new LinkedHashMap<>();
    public final List<Coupon> coupons = new ArrayList<>();
    public final List<Fee> fees = new ArrayList<>();
    public final List<Violation> violations = new ArrayList<>();
    public final List<Message> messages = new ArrayList<>();
    public final List<AccountLog> logs = new ArrayList<>();
    public final Map<String, Bill> bills = new LinkedHashMap<>();
    public final List<IssueReport> issueReports = new ArrayList<>();
    public final List<InvoiceRequest> invoices = new ArrayList<>();
    // The old generation's map services (OldMapServices): limits, extra services, the reservation each
    // user was last quoted (submitreserve) and the push tags devices registered.
    public final List<Limit> limits = new ArrayList<>();
    public final List<AttachService> attachServices = new ArrayList<>();
    public final Map<Long, Order> quotes = new HashMap<>();
    public final Set<String> pushTags = new HashSet<>();
    public final List<Help> helps = new ArrayList<>();
    /** Served under /files/: seed images (made on first use), seed files and uploads. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Image> imageSpecs = new HashMap<>();
    private final Map<String, Integer> fileSizes = new HashMap<>();

    /** Base URL of the server, e.g. "http://127.0.0.1:41234"; set by BackendServer. */
    public String base = "";
    /** Minutes added to the wall clock, so tests can let time pass (advanceClock). */
    private long clockOffsetMillis;
    private long nextId = 1;
    private int orderSeq;
    private final Random random = new Random();

    public static Model load(InputStream in) throws IOException {
        Seed seed = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Seed.class);
        in.close();
        Model m = new Model();
        m.fill(seed);
        return m;
    }

    private void fill(Seed s) {
        servicePhone = s.servicePhone;
        resourceVersion = s.resourceVersion;
        cancelOrderNotice = s.cancelOrderNotice;
        rechargeDesc = s.rechargeDesc;
        rechargeDetailDesc = s.rechargeDetailDesc;
        depositAmount = s.depositAmount;
        freeBookingMinutes = s.freeBookingMinutes;
        appVersion = s.appVersion;
        share = s.share;
        stationImages = s.stationImages;
        cancelReasons.addAll(s.cancelReasons);
        vehicleProblems.addAll(s.vehicleProblems);
        rechargeItems.addAll(s.rechargeItems);
        banners.addAll(s.banners);
        for (City c : s.cities) cities.put(c.cityCode, c);
        for (VehicleType t : s.vehicleTypes) types.put(t.id, t);
        for (Station st : s.stations) stations.put(st.id, st);
        for (Car c : s.cars) {
            Station st = stations.get(c.station);
            c.lat = st.latitude;
            c.lng = st.longtitude;
            cars.put(c.id, c);
        }
        returnAreas.addAll(s.returnAreas);
        if (s.attachServices != null) attachServices.addAll(s.attachServices);
        if (s.limits != null) for (Limit l : s.limits) {
            long day = java.time.LocalDate.now().plusDays(l.daysAhead).atStartOfDay(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli();
            l.start = day + java.time.LocalTime.parse(l.from).toSecondOfDay() * 1000L;
            l.end = day + java.time.LocalTime.parse(l.to).toSecondOfDay() * 1000L;
            limits.add(l);
        }
        for (CouponBatch b : s.couponBatches) batches.put(b.batchId, b);
        for (CouponCode c : s.couponCodes) couponCodes.put(c.code.toUpperCase(Locale.ROOT), c);
        for (Image i : s.images) imageSpecs.put(i.name, i);
        for (FileEntry f : s.files) fileSizes.put(f.name, f.size);
        long now = now();
        if (s.helps != null) helps.addAll(s.helps);
        for (SeedMessage sm : s.messages) addMessage(0, sm.title, sm.body, now - sm.daysAgo * DAY);
        for (User u : s.users) {
            List<Fee> seedFees = u.fees;
            List<Violation> seedViolations = u.violations;
            List<String> seedCoupons = u.coupons;
            List<SeedTrip> seedTrips = u.history;
            u.fees = null;
            u.violations = null;
            u.coupons = null;
            u.history = null;
            if (u.carTips == null) u.carTips = new HashSet<>();
            if (u.readMessages == null) u.readMessages = new HashSet<>();
            u.id = nextId++;
            u.regTime = now - 60 * DAY;
            users.put(u.id, u);
            if (seedCoupons != null) for (String b : seedCoupons) issueCoupon(u, b, now - DAY);
            if (seedFees != null) for (Fee f : seedFees) {
                f.id = nextId++;
                f.userId = u.id;
                f.createTime = now - f.daysAgo * DAY;
                if (f.paid) f.payTime = f.createTime + HOUR;
                fees.add(f);
            }
            if (seedViolations != null) for (Violation v : seedViolations) {
                v.userId = u.id;
                v.time = now - v.daysAgo * DAY;
                violations.add(v);
            }
            if (seedTrips != null) for (SeedTrip t : seedTrips) addHistoryTrip(u, t, now);
        }
    }

    /** A finished, paid trip in a preset user's past (paid from the balance it had then). */
    private void addHistoryTrip(User u, SeedTrip t, long now) {
        Car car = cars.get(t.car);
        Station from = stations.get(t.station);
        Station to = stations.get(t.retStation);
        Order o = new Order();
        o.createTime = now - t.daysAgo * DAY;
        o.orderNo = newOrderNo(o.createTime);
        o.userId = u.id;
        o.carId = car.id;
        o.plus = car.plus;
        o.stationId = from.id;
        o.retStationId = to.id;
        o.getTime = o.createTime + 3 * MINUTE;
        o.endTime = o.getTime + t.minutes * MINUTE;
        o.track.add(new double[]{from.latitude, from.longtitude});
        o.track.add(new double[]{to.latitude, to.longtitude});
        o.extraKm = Math.max(0, t.km - pathKm(o.track));
        o.diffStationRetFee = from.id.equals(to.id) ? 0 : to.diffFee;
        addState(o, BOOKED, "下单成功", o.createTime);
        addState(o, IN_USE, "开门取车", o.getTime);
        addState(o, UNPAID, "还车成功", o.endTime);
        long total = fees(o).total;
        o.status = FINISHED;
        o.payState = PAY_DONE;
        o.accountPayAmount = total;
        o.realPaidAmount = total;
        addState(o, FINISHED, "支付成功", o.endTime + MINUTE);
        orders.put(o.orderNo, o);
        AccountLog l = log(u, 1, -total, "行程支付 " + o.orderNo, o.orderNo, o.endTime + MINUTE);
        l.before = u.balance + total;
        l.after = u.balance;
    }

    // ------------------------------------------------------------------------------------------
    // Time and formats

    public static final long MINUTE = 60000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR;

    public long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    /** Lets time pass for the model (tests): booking windows, trip time and fees follow. */
    public void advanceClock(long minutes) {
        clockOffsetMillis += minutes * MINUTE;
    }

    public static String fmt(long time) {
        return time <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    public static String fmtDay(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
    }

    public static String yuan(long fen) {
        return String.format(Locale.CHINA, "%.2f", fen / 100.0);
    }

    /** "45分钟", "1小时5分钟". */
    public static String duration(long minutes) {
        if (minutes < 60) return minutes + "分钟";
        return (minutes / 60) + "小时" + (minutes % 60) + "分钟";
    }

    public String url(String fileName) {
        return base + "/files/" + fileName;
    }

    public String page(String name) {
        return base + "/h5/" + name + ".html";
    }

    // ------------------------------------------------------------------------------------------
    // Geometry

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double r = 6378137.0;
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double pathKm(List<double[]> track) {
        double m = 0;
        for (int i = 1; i < track.size(); i++) {
            double[] a = track.get(i - 1), b = track.get(i);
            m += distance(a[0], a[1], b[0], b[1]);
        }
        return m / 1000.0;
    }

    /** Ray casting; poly holds points as [x, y], p as {x, y}. */
    static boolean inside(List<double[]> poly, double x, double y) {
        boolean in = false;
        for (int i = 0, j = poly.size() - 1; i < poly.size(); j = i++) {
            double xi = poly.get(i)[0], yi = poly.get(i)[1], xj = poly.get(j)[0], yj = poly.get(j)[1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) in = !in;
        }
        return in;
    }

    public boolean inFence(Station s, double lat, double lng) {
        return s.fence != null && inside(s.fence, lat, lng);
    }

    public ReturnArea areaAt(String cityCode, double lat, double lng) {
        for (ReturnArea a : returnAreas) {
            if ((cityCode == null || cityCode.equals(a.cityCode)) && inside(a.points, lng, lat)) return a;
        }
        return null;
    }

    /** The nearest city within 100 km, or null (no service there). */
    public City cityNear(double lat, double lng) {
        City best = null;
        double bestD = 100000;
        for (City c : cities.values()) {
            double d = distance(lat, lng, c.latitude, c.longtitude);
            if (d < bestD) {
                bestD = d;
                best = c;
            }
        }
        return best;
    }

    public Station nearestStation(String cityCode, double lat, double lng) {
        Station best = null;
        double bestD = Double.MAX_VALUE;
        for (Station s : stations.values()) {
            if (cityCode != null && !cityCode.equals(s.cityCode)) continue;
            double d = distance(lat, lng, s.latitude, s.longtitude);
            if (d < bestD) {
                bestD = d;
                best = s;
            }
        }
        return best;
    }

    // ------------------------------------------------------------------------------------------
    // Lookups

    public User userByPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    public User createUser(String phone) {
        User u = new User();
        u.phone = phone;
        u.nickname = "用户" + phone.substring(phone.length() - 4);
        u.entCustomerAuthInfo = "未加入企业";
        u.id = nextId++;
        u.regTime = now();
        users.put(u.id, u);
        addMessage(u.id, "注册成功", "欢迎使用有车出行！完成实名认证并缴纳押金后即可租车。", now());
        return u;
    }

    public Station station(String id) {
        return id == null ? null : stations.get(id);
    }

    public Car carByLicense(String license) {
        if (license == null) return null;
        for (Car c : cars.values()) if (c.license.equals(license)) return c;
        return null;
    }

    public VehicleType typeOf(Car c) {
        return types.get(c.type);
    }

    public Price priceOf(Car c) {
        VehicleType t = typeOf(c);
        return c.plus ? t.plusPrice : t.price;
    }

    public boolean isFree(Car c) {
        return c.available && c.orderNo == null;
    }

    /** The free cars of one kind at a station. */
    public List<Car> freeCars(String stationId, boolean plus) {
        List<Car> list = new ArrayList<>();
        for (Car c : cars.values()) {
            if (c.station.equals(stationId) && c.plus == plus && isFree(c)) list.add(c);
        }
        return list;
    }

    public City cityOf(Station s) {
        return cities.get(s.cityCode);
    }

    public Reason cancelReason(String code) {
        for (Reason r : cancelReasons) if (r.code.equals(code) || r.id.equals(code)) return r;
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Messages and account logs

    public Message addMessage(long userId, String title, String body, long time) {
        Message m = new Message();
        m.id = nextId++;
        m.userId = userId;
        m.title = title;
        m.body = body;
        m.time = time;
        messages.add(m);
        return m;
    }

    /** The messages a user sees, newest first. */
    public List<Message> messagesOf(User u) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) if (m.userId == 0 || m.userId == u.id) list.add(m);
        Collections.sort(list, new Comparator<Message>() {
            @Override
            public int compare(Message a, Message b) {
                return a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id);
            }
        });
        return list;
    }

    private AccountLog log(User u, int accountType, long amount, String message, String billId, long time) {
        AccountLog l = new AccountLog();
        l.id = nextId++;
        l.userId = u.id;
        l.accountType = accountType;
        l.amount = amount;
        l.actionType = amount < 0 ? 1 : 2;
        l.message = message;
        l.billId = billId;
        l.time = time;
        logs.add(l);
        return l;
    }

    /** Moves the balance by delta (negative: spent) and logs it. */
    public void changeBalance(User u, long delta, String message, String billId) {
        if (delta == 0) return;
        AccountLog l = log(u, 1, delta, message, billId, now());
        l.before = u.balance;
        u.balance += delta;
        l.after = u.balance;
    }

    /** Moves the deposit by delta and logs it; the deposit log shows amounts without sign. */
    public void changeDeposit(User u, long delta, String message, String billId) {
        if (delta == 0) return;
        AccountLog l = log(u, 2, Math.abs(delta), message, billId, now());
        l.actionType = delta < 0 ? 1 : 2;
        l.before = u.deposit;
        u.deposit += delta;
        l.after = u.deposit;
    }

    public List<AccountLog> logsOf(User u, int accountType) {
        List<AccountLog> list = new ArrayList<>();
        for (int i = logs.size() - 1; i >= 0; i--) {
            AccountLog l = logs.get(i);
            if (l.userId == u.id && l.accountType == accountType) list.add(l);
        }
        return list;
    }

    // ------------------------------------------------------------------------------------------
    // Coupons

    public Coupon issueCoupon(User u, String batchId, long time) {
        CouponBatch b = batches.get(batchId);
        if (b == null) return null;
        Coupon c = new Coupon();
        c.couponNo = "CP" + (100000 + nextId++);
        c.batchId = batchId;
        c.userId = u.id;
        c.effectTime = time;
        c.expireTime = time + b.effectDays * DAY;
        coupons.add(c);
        return c;
    }

    /** "1" usable, "2" used, "3" expired. */
    public String couponStatus(Coupon c) {
        if (c.used) return "2";
        return now() > c.expireTime ? "3" : "1";
    }

    public static long fenOf(String yuan) {
        try {
            return Math.round(Double.parseDouble(yuan) * 100);
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean couponFits(Coupon c, long orderAmount, String orgId, String vehicleTypeId) {
        if (!"1".equals(couponStatus(c))) return false;
        CouponBatch b = batches.get(c.batchId);
        if (orderAmount < fenOf(b.lowerLimitAmount)) return false;
        if (!b.orgs.isEmpty() && !b.orgs.contains(orgId)) return false;
        return b.vehicleTypes.isEmpty() || b.vehicleTypes.contains(vehicleTypeId);
    }

    public List<Coupon> couponsOf(User u) {
        List<Coupon> list = new ArrayList<>();
        for (Coupon c : coupons) if (c.userId == u.id) list.add(c);
        Collections.sort(list, new Comparator<Coupon>() {
            @Override
            public int compare(Coupon a, Coupon b) {
                int s = couponStatus(a).compareTo(couponStatus(b));
                return s != 0 ? s : Long.compare(a.expireTime, b.expireTime);
            }
        });
        return list;
    }

    public Coupon couponOf(User u, String couponNo) {
        for (Coupon c : coupons) if (c.userId == u.id && c.couponNo.equals(couponNo)) return c;
        return null;
    }

    /** Exchanges a code once. */
    public Coupon exchange(User u, String code) {
        CouponCode cc = code == null ? null : couponCodes.get(code.trim().toUpperCase(Locale.ROOT));
        if (cc == null) throw new Refusal(1, "兑换码不存在");
        if (cc.usedBy != 0) throw new Refusal(1, "兑换码已被使用");
        cc.usedBy = u.id;
        cc.usedTime = now();
        Coupon c = issueCoupon(u, cc.batchId, now());
        CouponBatch b = batches.get(cc.batchId);
        addMessage(u.id, "优惠券到账", "您已成功兑换" + b.name + "（" + b.amount + "元），有效期" + b.effectDays + "天。", now());
        return c;
    }

    // ------------------------------------------------------------------------------------------
    // Additional fees and violations

    public List<Fee> feesOf(User u, boolean paid) {
        List<Fee> list = new ArrayList<>();
        for (int i = fees.size() - 1; i >= 0; i--) {
            Fee f = fees.get(i);
            if (f.userId == u.id && f.paid == paid) list.add(f);
        }
        return list;
    }

    public Fee fee(long id) {
        for (Fee f : fees) if (f.id == id) return f;
        return null;
    }

    public List<Violation> violationsOf(User u) {
        List<Violation> list = new ArrayList<>();
        for (int i = violations.size() - 1; i >= 0; i--) {
            Violation v = violations.get(i);
            if (v.userId == u.id) list.add(v);
        }
        return list;
    }

    /** Days left of the 15 days a violation must be handled in. */
    public int waitHandleDays(Violation v) {
        long left = 15 - (now() - v.time) / DAY;
        return (int) Math.max(0, left);
    }

    public boolean hasOverdueViolation(User u) {
        for (Violation v : violationsOf(u)) if (!v.handled && waitHandleDays(v) == 0) return true;
        return false;
    }

    // ------------------------------------------------------------------------------------------
    // Orders

    String newOrderNo(long time) {
        orderSeq++;
        return "YC" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(time))
                + String.format(Locale.ROOT, "%03d", orderSeq % 1000);
    }

    void addState(Order o, int state, String remark, long time) {
        StateEntry e = new StateEntry();
        e.state = state;
        e.remark = remark;
        e.time = time;
        o.states.add(e);
        o.status = state;
    }

    public static boolean ongoing(Order o) {
        return o.status == BOOKED || o.status == IN_USE;
    }

    public static boolean awaitingPayment(Order o) {
        return o.status == UNPAID || o.status == CANCELLED_UNPAID;
    }

    public static String statusName(int status) {
        switch (status) {
            case BOOKED: return "待取车";
            case IN_USE: return "用车中";
            case FINISHED: return "已完成";
            case CANCELLED: return "已取消";
            case UNPAID: return "待支付";
            case CANCELLED_UNPAID: return "已取消待支付";
            default: return "未知";
        }
    }

    /** The user's ongoing or unpaid order (the "current" one), or null. */
    public Order currentOrder(User u) {
        Order found = null;
        for (Order o : orders.values()) {
            if (o.userId == u.id && (ongoing(o) || awaitingPayment(o))) found = o;
        }
        return found;
    }

    public List<Order> ordersOf(User u) {
        List<Order> list = new ArrayList<>();
        for (Order o : orders.values()) if (o.userId == u.id) list.add(o);
        Collections.reverse(list);
        return list;
    }

    public Order orderOf(User u, String orderNo) {
        Order o = orderNo == null ? null : orders.get(orderNo);
        return o != null && o.userId == u.id ? o : null;
    }

    /** Billed minutes: from the pick-up (or the end of the free booking time, not before a reservation's planned pick-up) to the end or now. */
    public long billedMinutes(Order o) {
        long end = o.endTime > 0 ? o.endTime : now();
        long start = o.getTime > 0 ? o.getTime : Math.max(o.planGetTime, o.createTime + freeBookingMinutes * MINUTE);
        if (end <= start) return 0;
        return (end - start + MINUTE - 1) / MINUTE;
    }

    public double km(Order o) {
        return Math.round((pathKm(o.track) + o.extraKm) * 100) / 100.0;
    }

    public Fees fees(Order o) {
        Price p = priceOf(cars.get(o.carId));
        Fees f = new Fees();
        f.minutes = billedMinutes(o);
        f.timeMoney = f.minutes * p.timeUnitPrice;
        boolean cancelled = o.status == CANCELLED || o.status == CANCELLED_UNPAID;
        if (!cancelled) {
            f.km = km(o);
            f.mileMoney = Math.round(f.km * p.mileageUnitPrice);
            f.startPrice = o.getTime > 0 ? p.startUnitPrice : 0;
            f.insurance = o.getTime > 0 ? o.insuranceFee : 0;
            // The return fee is known (and charged) once the car is back.
            f.diffFee = ongoing(o) ? 0 : o.diffStationRetFee;
        }
        f.total = f.timeMoney + f.mileMoney + f.startPrice + f.diffFee + f.insurance;
        return f;
    }

    /** Books a car. The order of checks follows what the program handles (1007: no deposit). */
    public Order createOrder(User u, String license, String stationId, String retStationId, boolean plus, long insuranceFee) {
        Order cur = currentOrder(u);
        if (cur != null) {
            throw new Refusal(1, ongoing(cur) ? "您有进行中的订单，请先完成订单" : "您有未支付的订单，请先支付");
        }
        if (u.deposit < depositAmount) {
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("needPayDeposit", depositAmount - u.deposit);
            throw new Refusal(1007, "请先缴纳押金" + yuan(depositAmount - u.deposit) + "元", content);
        }
        if (u.authState != AUTH_DONE) throw new Refusal(1, "请先完成实名认证");
        if (u.limitedStatus == 1) throw new Refusal(1, "账户受限，请联系客服");
        if (!feesOf(u, false).isEmpty()) throw new Refusal(1, "您有待缴纳的费用，请先缴纳");
        if (hasOverdueViolation(u)) throw new Refusal(1, "您有逾期未处理的违章，请先处理");
        Car car = carByLicense(license);
        Station from = station(stationId);
        if (car == null || from == null || !car.station.equals(from.id)) throw new Refusal(1, "该网点没有这辆车");
        if (car.plus != plus) throw new Refusal(1, plus ? "该车辆不是加强版车辆" : "该车辆是加强版车辆，请切换到加强版");
        if (!car.available) throw new Refusal(1, "该车辆暂不可用");
        if (car.orderNo != null) throw new Refusal(1, "该车辆已被预订");
        Station to = station(retStationId == null || retStationId.isEmpty() ? stationId : retStationId);
        if (to == null) throw new Refusal(1, "还车网点不存在");
        if (!to.id.equals(from.id) && (from.retCarType != 1001 || to.retCarType != 1001)) {
            throw new Refusal(1, "该网点车辆需原地还车");
        }
        Order o = new Order();
        o.createTime = now();
        o.orderNo = newOrderNo(o.createTime);
        o.userId = u.id;
        o.carId = car.id;
        o.plus = plus;
        o.stationId = from.id;
        o.retStationId = to.id;
        o.insuranceFee = Math.max(0, insuranceFee);
        o.diffStationRetFee = to.id.equals(from.id) ? 0 : to.diffFee;
        o.track.add(new double[]{car.lat, car.lng});
        addState(o, BOOKED, "下单成功", o.createTime);
        orders.put(o.orderNo, o);
        car.orderNo = o.orderNo;
        addMessage(u.id, "预订成功", "您已成功预订" + car.license + "，请在" + freeBookingMinutes + "分钟内到" + from.name + "取车。", now());
        return o;
    }

    /** A position reported while the car is in use: the car moves and the trip grows. */
    public void moveCar(Order o, double lat, double lng) {
        Car car = cars.get(o.carId);
        double[] last = o.track.get(o.track.size() - 1);
        if (last[0] != lat || last[1] != lng) o.track.add(new double[]{lat, lng});
        car.lat = lat;
        car.lng = lng;
    }

    public void changeReturnStation(Order o, String retStationId) {
        if (!ongoing(o)) throw new Refusal(1, "当前订单状态不能更换还车点");
        Station from = station(o.stationId);
        Station to = station(retStationId);
        if (to == null) throw new Refusal(1, "还车网点不存在");
        if (!to.id.equals(from.id) && (from.retCarType != 1001 || to.retCarType != 1001)) {
            throw new Refusal(1, "该网点不支持异地还车");
        }
        o.retStationId = to.id;
        o.diffStationRetFee = to.id.equals(from.id) ? 0 : to.diffFee;
    }

    public void pickUp(Order o) {
        o.getTime = now();
        addState(o, IN_USE, "开门取车", o.getTime);
    }

    /** Ends a trip at a station (standard return) or a point (plus return, station = nearest). */
    public void finishTrip(Order o, Station at, double lat, double lng, long diffFee, String remark) {
        Car car = cars.get(o.carId);
        o.endTime = now();
        moveCar(o, lat, lng);
        o.retStationId = at.id;
        o.diffStationRetFee = diffFee;
        addState(o, UNPAID, remark, o.endTime);
        car.orderNo = null;
        car.station = at.id;
        VehicleType t = typeOf(car);
        double range = Double.parseDouble(t.mileAge);
        car.power = (int) Math.max(5, car.power - Math.round(km(o) / range * 100));
        User u = users.get(o.userId);
        long total = fees(o).total;
        if (total == 0) settle(o, 0, null, 0, 0);
        else if (o.planGetTime > 0 && oldPayable(o) == 0) oldPay(o, 0, 0);   // a paid reservation back at its station
        addMessage(u.id, "还车成功", "订单" + o.orderNo + "已还车，本次行程" + duration(fees(o).minutes)
                + "，费用" + yuan(total) + "元。", now());
        carFreed(car);
    }

    public void cancel(Order o, String reason) {
        if (o.status == IN_USE) throw new Refusal(1, "行程已开始，请还车结束行程");
        if (o.status != BOOKED) throw new Refusal(1, "当前订单状态不能取消");
        Car car = cars.get(o.carId);
        o.endTime = now();
        o.cancelReason = reason;
        long due = billedMinutes(o) > 0 ? priceOf(car).timeUnitPrice * billedMinutes(o) : 0;
        addState(o, due > 0 ? CANCELLED_UNPAID : CANCELLED, "订单取消：" + reason, o.endTime);
        car.orderNo = null;
        addMessage(o.userId, "订单已取消", due > 0
                ? "订单" + o.orderNo + "已取消，超出免费保留时间产生费用" + yuan(due) + "元，请及时支付。"
                : "订单" + o.orderNo + "已取消。", now());
        carFreed(car);
    }

    /** A car became free: users who asked to be told about this station hear of it. */
    private void carFreed(Car car) {
        if (!isFree(car)) return;
        String key = car.station + ":" + (car.plus ? "1" : "0");
        Station s = stations.get(car.station);
        for (User u : users.values()) {
            if (u.carTips.remove(key)) {
                addMessage(u.id, "有车提醒", s.name + "现在有可用车辆" + car.license + "，快去预订吧。", now());
            }
        }
    }

    /** Marks an order paid: coupon, balance part and outside part. */
    public void settle(Order o, long couponAmount, String couponNo, long accountPart, long thirdPart) {
        User u = users.get(o.userId);
        if (couponNo != null) {
            Coupon c = couponOf(u, couponNo);
            if (c != null) {
                c.used = true;
                c.usedOrderNo = o.orderNo;
                o.couponNo = couponNo;
                o.couponAmount = couponAmount;
            }
        }
        if (accountPart > 0) changeBalance(u, -accountPart, "行程支付 " + o.orderNo, o.orderNo);
        o.accountPayAmount = accountPart;
        o.thirdRealPay = thirdPart;
        o.realPaidAmount = accountPart + thirdPart;
        o.payState = PAY_DONE;
        boolean wasCancelled = o.status == CANCELLED_UNPAID;
        addState(o, wasCancelled ? CANCELLED : FINISHED, "支付成功", now());
        if (accountPart + thirdPart > 0) {
            addMessage(u.id, "支付成功", "订单" + o.orderNo + "已支付" + yuan(accountPart + thirdPart) + "元。", now());
        }
    }

    /** The amount an order still asks for (after its coupon). */
    public long due(Order o) {
        return Math.max(0, fees(o).total - o.couponAmount);
    }

    // The old generation's payments (OldOrderServices: accountpay, topayorder). An old reservation
    // (planGetTime > 0, OldMapServices) is paid up front (reserveAmount) and, after its trip, its
    // return fee; any other order pays its fee after the trip.

    /** What an order asks the old generation to pay now (fen); 0 when nothing. */
    public long oldPayable(Order o) {
        if (o.planGetTime > 0) {
            if (o.status == BOOKED && o.payState != PAY_DONE) return o.reserveAmount;
            return awaitingPayment(o) ? o.diffStationRetFee : 0;
        }
        return awaitingPayment(o) ? due(o) : 0;
    }

    /** Pays what oldPayable(o) asks: accountPart from the balance, thirdPart from outside. */
    public void oldPay(Order o, long accountPart, long thirdPart) {
        if (o.planGetTime <= 0) {
            settle(o, 0, null, accountPart, thirdPart);
            return;
        }
        User u = users.get(o.userId);
        if (accountPart > 0) changeBalance(u, -accountPart, "订单支付 " + o.orderNo, o.orderNo);
        o.accountPayAmount += accountPart;
        o.thirdRealPay += thirdPart;
        o.realPaidAmount += accountPart + thirdPart;
        o.payState = PAY_DONE;
        if (awaitingPayment(o)) addState(o, o.status == CANCELLED_UNPAID ? CANCELLED : FINISHED, "支付成功", now());
        if (accountPart + thirdPart > 0) addMessage(u.id, "支付成功", "订单" + o.orderNo + "已支付" + yuan(accountPart + thirdPart) + "元。", now());
    }

    // ------------------------------------------------------------------------------------------
    // Outside payments (UnionPay stand-in): a bill with a tn stays unpaid until confirmed.

    public String newTn() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date(now()))
                + String.format(Locale.ROOT, "%07d", random.nextInt(10000000));
    }

    public Bill newBill(User u, String kind, String ref, long amount, String subject) {
        Bill b = new Bill();
        b.tn = newTn();
        b.billId = "BL" + (100000 + nextId++);
        b.kind = kind;
        b.ref = ref;
        b.userId = u == null ? 0 : u.id;
        b.amount = amount;
        b.subject = subject;
        b.time = now();
        bills.put(b.tn, b);
        return b;
    }

    /**
     * The outside channel confirms a bill (only tests do this: the billing stand-in answers unpaid).
     * Applies the bill's effect once; false for an unknown or already paid tn.
     */
    public boolean confirmBill(String tn) {
        Bill b = bills.get(tn);
        if (b == null || b.paid) return false;
        User u = users.get(b.userId);
        switch (b.kind) {
            case "recharge":
                changeBalance(u, b.amount, "充值", b.billId);
                if (b.bonus > 0) changeBalance(u, b.bonus, "充值赠送", b.billId);
                addMessage(u.id, "充值成功", "您已充值" + yuan(b.amount) + "元" + (b.bonus > 0 ? "，赠送" + yuan(b.bonus) + "元" : "") + "。", now());
                break;
            case "deposit":
                changeDeposit(u, b.amount, "押金缴纳", b.billId);
                addMessage(u.id, "押金缴纳成功", "您已缴纳押金" + yuan(b.amount) + "元。", now());
                break;
            case "order": {
                Order o = orders.get(b.ref);
                if (o == null || !awaitingPayment(o)) return false;
                settle(o, b.couponAmount, b.couponNo, b.accountPart, b.amount);
                break;
            }
            case "fee":
                payFees(u, b.ref, b.billId);
                break;
            case "oldorder": {
                Order o = orders.get(b.ref);
                if (o == null || oldPayable(o) != b.amount) return false;
                oldPay(o, 0, b.amount);
                break;
            }
            default:
                break;
        }
        b.paid = true;
        return true;
    }

    public void payFees(User u, String ids, String billId) {
        for (String id : ids.split(",")) {
            Fee f = fee(Long.parseLong(id.trim()));
            f.paid = true;
            f.payTime = now();
        }
        addMessage(u.id, "缴费成功", "您的待缴费用已缴纳。", now());
    }

    // ------------------------------------------------------------------------------------------
    // User state as the program shows it

    public int level(User u) {
        int n = finishedOrders(u);
        return n >= 20 ? 3 : n >= 5 ? 2 : 1;
    }

    public static String levelName(int level) {
        return level == 3 ? "黄金会员" : level == 2 ? "白银会员" : "普通会员";
    }

    public int finishedOrders(User u) {
        int n = 0;
        for (Order o : orders.values()) if (o.userId == u.id && o.status == FINISHED) n++;
        return n;
    }

    public double totalKm(User u) {
        double km = 0;
        for (Order o : orders.values()) {
            if (o.userId == u.id && (o.status == FINISHED || o.status == UNPAID)) km += km(o);
        }
        return km;
    }

    /** Points: one per yuan paid for trips. */
    public long points(User u) {
        long fen = 0;
        for (Order o : orders.values()) if (o.userId == u.id && o.payState == PAY_DONE) fen += o.realPaidAmount;
        return fen / 100;
    }

    /** Yuan that may still be invoiced: what was paid for trips. */
    public long invoiceable(User u) {
        long fen = 0;
        for (Order o : orders.values()) if (o.userId == u.id && o.payState == PAY_DONE) fen += o.realPaidAmount;
        return fen;
    }

    public int usableCoupons(User u) {
        int n = 0;
        for (Coupon c : coupons) if (c.userId == u.id && "1".equals(couponStatus(c))) n++;
        return n;
    }

    /**
     * The map tip (TipView): 3 log in, 10 current order, 7 unpaid fees, 8 overdue violation,
     * 9 account limited, 4/5/6 identity not done / under review / failed, 11 no service here,
     * 1 deposit missing (may still try: createOrder asks for it), 0 none.
     */
    public int tipCode(User u, Double lat, Double lng) {
        if (u == null) return 3;
        if (currentOrder(u) != null) return 10;
        if (!feesOf(u, false).isEmpty()) return 7;
        if (hasOverdueViolation(u)) return 8;
        if (u.limitedStatus == 1 || u.authState == AUTH_SUSPENDED) return 9;
        if (u.authState == AUTH_NONE) return 4;
        if (u.authState == AUTH_PENDING) return 5;
        if (u.authState == AUTH_FAILED) return 6;
        if (lat != null && lng != null && cityNear(lat, lng) == null) return 11;
        if (u.deposit < depositAmount) return 1;
        return 0;
    }

    public String tipText(int code, User u) {
        switch (code) {
            case 3: return "登录后即可租车";
            case 10: {
                Order o = currentOrder(u);
                return ongoing(o) ? "您有进行中的订单，点击查看" : "您有未支付的订单，点击支付";
            }
            case 7: return "您有待缴纳的费用，点击缴纳";
            case 8: return "您有逾期未处理的违章，点击查看";
            case 9: return "账户受限，请联系客服";
            case 4: return "完成实名认证后即可租车，点击认证";
            case 5: return "实名认证审核中，请耐心等待";
            case 6: return "实名认证未通过，点击重新认证";
            case 11: return "当前位置暂未开通服务";
            case 1: return "缴纳押金" + yuan(depositAmount - u.deposit) + "元后即可租车";
            default: return "";
        }
    }

    // ------------------------------------------------------------------------------------------
    // Files: seed images are solid-colour PNGs made on first use; seed files are filler bytes.

    public byte[] file(String name) {
        byte[] data = files.get(name);
        if (data != null) return data;
        Image spec = imageSpecs.get(name);
        if (spec != null) {
            data = png(spec.width, spec.height, Integer.parseInt(spec.color.substring(1), 16));
        } else if (fileSizes.containsKey(name)) {
            data = filler(name, fileSizes.get(name));
        } else {
            return null;
        }
        files.put(name, data);
        return data;
    }

    public boolean isSeedImage(String name) {
        return imageSpecs.containsKey(name);
    }

    private static byte[] filler(String name, int size) {
        byte[] line = ("youche stand-in file " + name + "\n").getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) data[i] = line[i % line.length];
        return data;
    }

    /** A width x height PNG of one RGB colour. */
    public static byte[] png(int width, int height, int rgb) {
        try {
            byte[] raw = new byte[(width * 3 + 1) * height];
            for (int y = 0; y < height; y++) {
                int row = y * (width * 3 + 1);
                raw[row] = 0;
                for (int x = 0; x < width; x++) {
                    raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                    raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                    raw[row + 3 + x * 3] = (byte) rgb;
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            deflater.end();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            writeInt(ihdr, width);
            writeInt(ihdr, height);
            ihdr.write(new byte[]{8, 2, 0, 0, 0});
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        writeInt(out, data.length);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    /** Stores an upload and returns its URL. */
    public String storeFile(String name, byte[] data) {
        files.put(name, data);
        return url(name);
    }

    public long nextId() {
        return nextId++;
    }
}
