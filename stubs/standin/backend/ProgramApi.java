// Stand-in for the car-sharing back end's program API: every path of the program's
// data/network/Api.java (form-urlencoded POSTs; reply {"ret":0,"msg":...,"content":...}, ret 0 =
// success) and the identity OCR paths the auth steps post to (multipart; reply wrapped as
// {"data":"<escaped json>"}). Field names follow the program's data/beans classes exactly.
// Answers are computed from the request over the Model; there are no canned replies.
package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import standin.backend.BackendServer.Call;
import standin.backend.BackendServer.Reply;
import standin.backend.Model.Refusal;

import static standin.backend.BackendServer.GSON;
import static standin.backend.BackendServer.arr;
import static standin.backend.BackendServer.obj;
import static standin.backend.BackendServer.page;

public class ProgramApi {

    /** The payment channel values of the "payType" parameter (ApiParamsUtil.getPayAdditionParams). */
    public static final String PAY_BALANCE = "balance";
    public static final String PAY_UNIONPAY = "unionpay";

    interface Handler {
        Object handle(Call c) throws Exception;
    }

    private static final Map<String, Handler> PATHS = new LinkedHashMap<>();

    static {
        PATHS.put("/urcar/v4/appInit/getAppStartInitData", ProgramApi::appInit);
        PATHS.put("/urcar/v4/file/uploadFile", ProgramApi::uploadFile);
        PATHS.put("/User/app/sendsms", ProgramApi::sendSms);
        PATHS.put("/User/app/loginsms", ProgramApi::login);
        PATHS.put("/User/app/logout", ProgramApi::logout);
        PATHS.put("/urcar/v4/file/authuser", ProgramApi::authUser);
        PATHS.put("/urcar/v4/user/getUserInfo", ProgramApi::userInfo);
        PATHS.put("/urcar/v4/station/getStationList", ProgramApi::stationList);
        PATHS.put("/user/app/queryCustomerWallet", ProgramApi::wallet);
        PATHS.put("/User/app/recharge", ProgramApi::recharge);
        PATHS.put("/User/app/getFailAuthInfo", ProgramApi::failAuthInfo);
        PATHS.put("/User/app/queryAccountLog", ProgramApi::balanceLog);
        PATHS.put("/urcar/v4/coupon/queryCoupon", ProgramApi::coupons);
        PATHS.put("/urcar/coupon/convertCoupon", ProgramApi::exchangeCoupon);
        PATHS.put("/urcar/jpush/queryAllMessageByPage", ProgramApi::messages);
        PATHS.put("/urcar/order/queryOrderPagesByUserId", ProgramApi::orderList);
        PATHS.put("/urcar/order/queryUserCurrentOrder", ProgramApi::orderDetail);
        PATHS.put("/urcar/order/create", ProgramApi::createOrder);
        PATHS.put("/urcar/share/getShareInfo", ProgramApi::shareInfo);
        PATHS.put("/urcar/share/shareInfoSuccess", ProgramApi::shareSuccess);
        PATHS.put("/urcar/v4/deposit/queryDepositAmount", ProgramApi::shouldDeposit);
        PATHS.put("/urcar/v4/deposit/queryCustomerDeposit", ProgramApi::paidDeposit);
        PATHS.put("/urcar/v4/deposit/depositRecharge", ProgramApi::rechargeDeposit);
        PATHS.put("/urcar/v4/deposit/queryDepositAccountLog", ProgramApi::depositLog);
        PATHS.put("/urcar/v4/order/vehicleIssueCommit", ProgramApi::reportIssue);
        PATHS.put("/urcar/v4/order/operate", ProgramApi::operate);
        PATHS.put("/urcar/tip/carTips", ProgramApi::carTip);
        PATHS.put("/urcar/jpush/updateCustomerRegisterTag", ProgramApi::jpushTag);
        PATHS.put("/urcar/v4/user/changePhone", ProgramApi::changePhone);
        PATHS.put("/urcar/order/orderPay", ProgramApi::payOrder);
        PATHS.put("/urcar/order/additionalFeePay", ProgramApi::payFees);
        PATHS.put("/urcar/v4/area/getRetAreas", ProgramApi::returnAreas);
        PATHS.put("/urcar/v4/station/getRetStations", ProgramApi::retStations);
        PATHS.put("/urcar/v4/station/getStationDetailV4", ProgramApi::stationDetail);
        PATHS.put("/urcar/v4/user/queryAdditionFee", ProgramApi::additionalFees);
        PATHS.put("/urcar/vehicle/queryUserInfringeBypage", ProgramApi::violations);
        PATHS.put("/urcar/v4/deposit/requestRefundDeposit", ProgramApi::refundDeposit);
    }

    static boolean handles(String path) {
        return PATHS.containsKey(path);
    }

    static Reply handle(Call c) throws Exception {
        try {
            Object content = PATHS.get(c.path).handle(c);
            JsonObject envelope = obj("ret", 0, "msg", c.msg);
            if (content != null) envelope.add("content", content instanceof JsonElement ? (JsonElement) content : GSON.toJsonTree(content));
            return Reply.json(200, envelope);
        } catch (Refusal r) {
            System.out.println("[backend]   -> ret " + r.ret + " " + r.getMessage());
            return Reply.json(r.httpStatus, obj("ret", r.ret, "msg", r.getMessage(), "content", r.content));
        }
    }

    // ------------------------------------------------------------------------------------------
    // Start data, log-in, user

    static Object appInit(Call c) {
        Model m = c.model;
        String cityCode = c.param("cityCode", "110000");
        Model.AppVersion v = m.appVersion;
        JsonObject version = obj("appType", v.appType, "appVersion", v.appVersion, "forceUpdate", v.forceUpdate,
                "versionPath", m.url(v.versionFile), "verDesc", v.verDesc);
        TreeMap<String, JsonArray> groups = new TreeMap<>();
        for (Model.City city : m.cities.values()) {
            String key = city.cityNameEn.substring(0, 1).toUpperCase(Locale.ROOT);
            if (!groups.containsKey(key)) groups.put(key, new JsonArray());
            groups.get(key).add(obj("cityCode", city.cityCode, "cityName", city.cityName, "province", city.province,
                    "cityNameEn", city.cityNameEn, "longtitude", city.longtitude, "latitude", city.latitude));
        }
        JsonObject citys = new JsonObject();
        for (Map.Entry<String, JsonArray> e : groups.entrySet()) citys.add(e.getKey(), e.getValue());
        List<JsonObject> pop = new ArrayList<>(), start = new ArrayList<>();
        for (Model.Banner b : m.banners) {
            if (!"0".equals(b.isExpired) || !cityCode.equals(b.cityCode)) continue;
            JsonObject o = obj("bannerId", b.bannerId, "cityCode", b.cityCode, "title", b.title, "bannerUrl", m.url(b.image),
                    "bannerDetailUrl", b.detailPage == null || b.detailPage.isEmpty() ? null : m.page(b.detailPage),
                    "isExpired", b.isExpired, "bannerType", b.bannerType, "smallBannerUrl", m.url(b.smallImage));
            ("start".equals(b.kind) ? start : pop).add(o);
        }
        Map<String, String> si = m.stationImages;
        return obj("resourceVersion", m.resourceVersion, "appVersion", version,
                "cancelOrderNotice", m.cancelOrderNotice, "cancelReasons", reasons(m.cancelReasons),
                "servicePhone", m.servicePhone, "citys", citys, "vehicleProblems", reasons(m.vehicleProblems),
                "rechargeItems", m.rechargeItems, "rechargeDesc", m.rechargeDesc, "rechargeDetailDesc", m.rechargeDetailDesc,
                "popWindowBanners", arr(pop), "startBanner", arr(start),
                "stationImageUrls", obj("originalStationUrl", m.url(si.get("originalStation")), "diffStationUrl", m.url(si.get("diffStation")),
                        "noVehicleStationUrl", m.url(si.get("noVehicleStation")), "chooseStationUrl", m.url(si.get("chooseStation"))));
    }

    private static JsonArray reasons(List<Model.Reason> list) {
        List<JsonObject> out = new ArrayList<>();
        for (Model.Reason r : list) out.add(obj("id", r.id, "name", r.name, "type", r.type, "code", r.code));
        return arr(out);
    }

    static Object sendSms(Call c) {
        String phone = c.param("phone", "");
        if (!phone.matches("1\\d{10}")) throw new Refusal(1, "请输入正确的手机号");
        BackendServer.issueSmsCode(c.session, phone);
        c.msg = "验证码已发送";
        return null;
    }

    static Object login(Call c) {
        String code = c.param("smsCode", "");
        if (c.session.smsCode == null) throw new Refusal(1, "请先获取验证码");
        if (!c.session.smsCode.equals(code)) throw new Refusal(1, "验证码错误");
        Model.User u = c.model.userByPhone(c.session.smsPhone);
        if (u == null) u = c.model.createUser(c.session.smsPhone);
        u.logins++;
        c.session.userId = u.id;
        c.session.smsCode = null;
        c.msg = "登录成功";
        return userJson(c, u, null, null);
    }

    static Object logout(Call c) {
        c.session.userId = null;
        c.msg = "退出成功";
        return "退出成功";
    }

    static Object userInfo(Call c) {
        Model.User u = c.userOrNull();
        Double lat = c.dbl("latitude"), lng = c.dbl("longitude");
        if (u == null) {
            return obj("tipCode", 3, "tip", c.model.tipText(3, null), "status", 0, "isAuthentication", 0, "currentOrderNo", "0",
                    "maxDeposit", (int) (c.model.depositAmount / 100), "bouns", "0", "money", "0.00");
        }
        return userJson(c, u, lat, lng);
    }

    static Object failAuthInfo(Call c) {
        return userJson(c, c.user(), null, null);
    }

    /** The UserInfoEntity of a user; the tip is computed for the given position. */
    public static JsonObject userJson(Call c, Model.User u, Double lat, Double lng) {
        Model m = c.model;
        int tip = m.tipCode(u, lat, lng);
        Model.Order cur = m.currentOrder(u);
        int level = m.level(u);
        int status = u.authState == Model.AUTH_DONE ? 3 : u.authState == Model.AUTH_PENDING ? 1 : u.authState == Model.AUTH_FAILED ? 2 : 0;
        return obj("id", u.id, "nickname", u.nickname, "name", u.name, "phone", u.phone, "birthday", birthday(u.certificateCode),
                "gender", u.sex, "token", c.session.id, "imageUrl", u.imageUrl != null ? u.imageUrl : m.url("avatar_" + u.id + ".jpg"), "certificateImageUrl", u.certificateImageUrl,
                "certificateCode", u.certificateCode, "driverLicenceUrl", u.driverLicenceUrl,
                "maxDeposit", (int) (m.depositAmount / 100), "limitedStatus", u.limitedStatus,
                "totalMiles", String.format(Locale.CHINA, "%.2f", m.totalKm(u)), "level", level, "levelId", String.valueOf(level),
                "levelName", Model.levelName(level), "regTime", Model.fmt(u.regTime), "privilege", 0,
                "currentOrderNo", cur == null ? "0" : cur.orderNo, "cerFrontImgUrl", u.cerFrontImgUrl, "status", status,
                "authReason", u.authReason, "zmAuth", false, "zmxy", "", "tipCode", tip, "tip", m.tipText(tip, u),
                "money", Model.yuan(u.balance), "bouns", String.valueOf(m.points(u)), "currentDeposit", (int) (u.deposit / 100),
                "entCustomerAuthInfo", u.entCustomerAuthInfo, "selfAuthReason", u.selfAuthReason, "driverAuthReason", u.driverAuthReason,
                "isFirstLogin", u.logins <= 1 ? 0 : 1, "isAuthentication", u.authState);
    }

    /** "yyyy-MM-dd" from an 18-digit ID number, else null. */
    static String birthday(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]")) return null;
        return id.substring(6, 10) + "-" + id.substring(10, 12) + "-" + id.substring(12, 14);
    }

    static Object jpushTag(Call c) {
        Model.User u = c.user();
        u.jpushTag = c.param("tag");
        return null;
    }

    static Object changePhone(Call c) {
        Model.User u = c.user();
        String idCard = c.param("idCard", "");
        String phone = c.param("newPhone", "");
        String code = c.param("smsCode", "");
        if (u.certificateCode != null && !u.certificateCode.equalsIgnoreCase(idCard.trim())) throw new Refusal(1, "身份证号码与账户不符");
        if (!phone.matches("1\\d{10}")) throw new Refusal(1, "请输入正确的手机号");
        if (phone.equals(u.phone)) throw new Refusal(1, "新手机号与当前手机号相同");
        if (c.session.smsCode == null || !phone.equals(c.session.smsPhone)) throw new Refusal(1, "请先获取新手机号的验证码");
        if (!c.session.smsCode.equals(code)) throw new Refusal(1, "验证码错误");
        if (c.model.userByPhone(phone) != null) throw new Refusal(1, "该手机号已被注册");
        String old = u.phone;
        u.phone = phone;
        c.session.smsCode = null;
        c.model.addMessage(u.id, "手机号已更换", "您的账户手机号已由" + old.substring(0, 3) + "****" + old.substring(7) + "更换为" + phone + "。", c.model.now());
        c.msg = "手机号更换成功";
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Identity

    static byte[] base64(String value) {
        if (value == null) return null;
        String v = value.trim();
        int comma = v.indexOf(',');
        if (v.startsWith("data:") && comma > 0) v = v.substring(comma + 1);
        try {
            byte[] data = Base64.getMimeDecoder().decode(v);
            return data.length == 0 ? null : data;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Stores base64 images named by "type" (comma list of keys); "img" is the avatar. */
    static Object uploadFile(Call c) {
        Model.User u = c.user();
        String keys = c.param("type", "");
        if (keys.isEmpty()) throw new Refusal(1, "没有要上传的图片");
        JsonObject urls = new JsonObject();
        for (String key : keys.split(",")) {
            key = key.trim();
            byte[] data = base64(c.param(key));
            if (data == null) throw new Refusal(1, "图片数据无效");
            String name = ("img".equals(key) ? "avatar" : key) + "_" + u.id + ".jpg";
            String url = c.model.storeFile(name, data);
            urls.addProperty(key, url);
            switch (key) {
                case "img": u.imageUrl = url; break;
                case "licenceImgUrl": u.driverLicenceUrl = url; break;
                case "driverLicenseAttachImgUrl": u.driverLicenceAttachUrl = url; break;
                case "certificateImgUrl": u.certificateImageUrl = url; break;
                case "cerFrontImgUrl": u.cerFrontImgUrl = url; break;
                default: break;
            }
        }
        if (u.authState != Model.AUTH_DONE) {
            String name = c.param("name", "");
            String code = c.param("certificateCode", "");
            if (!name.isEmpty()) u.name = name.trim();
            if (!code.isEmpty()) u.certificateCode = code.trim().toUpperCase(Locale.ROOT);
        }
        c.msg = "上传成功";
        return urls;
    }

    /** Checks the identity data and sets the user's state: 10 passed, 2 failed (with reasons). */
    static Object authUser(Call c) {
        Model.User u = c.user();
        if (u.authState == Model.AUTH_DONE) throw new Refusal(1, "您已完成实名认证");
        String name = c.param("name", "").trim();
        String code = c.param("certificateCode", "").trim().toUpperCase(Locale.ROOT);
        String fileNum = c.param("driverLicenceFileNum", "").trim();
        String self = null, driver = null;
        if (name.isEmpty()) self = "请填写真实姓名";
        else if (!code.matches("\\d{17}[\\dX]")) self = "身份证号码格式不正确";
        else if (u.certificateImageUrl == null || u.cerFrontImgUrl == null) self = "请上传身份证正反面照片";
        else {
            for (Model.User other : c.model.users.values()) {
                if (other != u && other.authState == Model.AUTH_DONE && code.equals(other.certificateCode)) self = "该身份证已被其他账户认证";
            }
        }
        if (fileNum.length() < 10) driver = "驾驶证档案编号不正确";
        else if (u.driverLicenceUrl == null) driver = "请上传驾驶证照片";
        u.name = name.isEmpty() ? u.name : name;
        u.certificateCode = code.isEmpty() ? u.certificateCode : code;
        u.sex = c.integer("sex", u.sex);
        u.certificateDeadlines = c.param("certificateDeadlines");
        u.driverLicenceFileNum = fileNum;
        u.driverLicenceType = c.param("driverLicenceType");
        u.driverLicenceCode = c.param("driverLicenceCode");
        u.driverLicenceDeadlines = c.param("driverLicenceDeadlines");
        u.selfAuthReason = self;
        u.driverAuthReason = driver;
        long now = c.model.now();
        if (self != null || driver != null) {
            u.authState = Model.AUTH_FAILED;
            u.authReason = self != null && driver != null ? self + "；" + driver : self != null ? self : driver;
            c.model.addMessage(u.id, "实名认证未通过", "认证未通过：" + u.authReason + "。请修改后重新提交。", now);
            throw new Refusal(1, u.authReason);
        }
        u.authState = Model.AUTH_DONE;
        u.authReason = null;
        c.model.addMessage(u.id, "实名认证通过", "您的实名认证已通过，缴纳押金后即可租车。", now);
        c.msg = "认证成功";
        return "认证成功";
    }

    // ------------------------------------------------------------------------------------------
    // Stations

    private static double[] box(Call c) {
        Double lat1 = c.dbl("leftLat"), lng1 = c.dbl("leftLont"), lat2 = c.dbl("rightLat"), lng2 = c.dbl("rightLont");
        if (lat1 == null || lng1 == null || lat2 == null || lng2 == null) throw new Refusal(1, "参数错误");
        return new double[]{Math.min(lat1, lat2), Math.max(lat1, lat2), Math.min(lng1, lng2), Math.max(lng1, lng2)};
    }

    private static boolean inBox(double[] box, Model.Station s) {
        return s.latitude >= box[0] && s.latitude <= box[1] && s.longtitude >= box[2] && s.longtitude <= box[3];
    }

    static JsonArray fence(Model.Station s) {
        List<JsonObject> points = new ArrayList<>();
        for (double[] p : s.fence) points.add(obj("longitude", p[1], "latitude", p[0]));
        return arr(points);
    }

    static JsonObject stationJson(Model m, Model.Station s, long diffFee) {
        return obj("id", s.id, "longtitude", s.longtitude, "latitude", s.latitude, "diffFee", diffFee,
                "canRentalNum", m.freeCars(s.id, false).size(), "plusRentalNum", m.freeCars(s.id, true).size(),
                "stationName", s.name, "stationAddress", s.address, "retCarType", s.retCarType, "electricFenceList", fence(s));
    }

    static Object stationList(Call c) {
        double[] box = box(c);
        List<JsonObject> list = new ArrayList<>();
        // diffFee: the fee for returning a car taken here to this same station, i.e. none (the map
        // uses it as the fee of its default return station, the picked one).
        for (Model.Station s : c.model.stations.values()) if (inBox(box, s)) list.add(stationJson(c.model, s, 0));
        return arr(list);
    }

    /** Stations in the box where a car picked up at stationId may be returned, with the fee. */
    static Object retStations(Call c) {
        double[] box = box(c);
        Model.Station pick = c.model.station(c.param("stationId"));
        if (pick == null) throw new Refusal(1, "网点不存在");
        List<JsonObject> list = new ArrayList<>();
        for (Model.Station s : c.model.stations.values()) {
            if (!inBox(box, s)) continue;
            if (s == pick) list.add(stationJson(c.model, s, 0));
            else if (pick.retCarType == 1001 && s.retCarType == 1001) list.add(stationJson(c.model, s, s.diffFee));
        }
        return arr(list);
    }

    static Object stationDetail(Call c) {
        Model m = c.model;
        Model.Station s = m.station(c.param("stationId"));
        if (s == null) throw new Refusal(1, "网点不存在");
        boolean plus = "1".equals(c.param("isPlusOrder"));
        List<Model.Car> free = m.freeCars(s.id, plus);
        JsonArray vehicles = null;
        if ("1".equals(c.param("isNeedCar"))) {
            List<JsonObject> list = new ArrayList<>();
            for (Model.Car car : free) list.add(vehicleJson(m, car));
            vehicles = arr(list);
        }
        Model.User u = c.userOrNull();
        boolean tip = u != null && u.carTips.contains(s.id + ":" + (plus ? "1" : "0"));
        List<JsonObject> photos = new ArrayList<>();
        for (int i = 0; i < s.photos.size(); i++) photos.add(obj("mageId", i + 1, "imageUrl", m.url(s.photos.get(i))));
        return obj("vehicles", vehicles, "stationId", s.id, "stationName", s.name, "address", s.address,
                "electricFenceList", fence(s), "diffFee", s.diffFee, "isHaveCarTip", tip ? 1 : 0, "canRentalNum", free.size(),
                "retCarType", s.retCarType, "longtitude", s.longtitude, "latitude", s.latitude,
                "activityDesc", s.activityDesc, "stationImgUrl", arr(photos));
    }

    static JsonObject vehicleJson(Model m, Model.Car car) {
        Model.VehicleType t = m.typeOf(car);
        Model.Price p = m.priceOf(car);
        Model.Station s = m.station(car.station);
        long range = Math.round(Double.parseDouble(t.mileAge) * car.power / 100.0);
        return obj("powerPercent", car.power, "mileage", String.valueOf(range),
                "rentPrice", obj("timeUnitPrice", p.timeUnitPrice, "startUnitPrice", p.startUnitPrice, "mileageUnitPrice", p.mileageUnitPrice, "isDiscount", 0),
                "isAddInsuranceFee", true, "vehicleId", car.id, "license", car.license,
                "insuranceFee", obj("insuranceFee", t.insurance.insuranceFee, "name", t.insurance.name, "id", t.insurance.id,
                        "belongOrgId", String.valueOf(s.orgId), "vehicleTypeId", t.id, "vehicleTypeName", t.name),
                "vehicleType", obj("doors", t.doors, "imgUrl", m.url(t.image), "rooms", t.rooms, "isRecommanded", t.isRecommanded,
                        "mileAge", t.mileAge, "seats", t.seats, "gearShiftName", t.gearShiftName, "vehicleTypeId", t.id, "vehicleTypeName", t.name),
                "maxMileAge", t.mileAge);
    }

    /** Asks to be told when a car of this kind is free at a station. */
    static Object carTip(Call c) {
        Model.User u = c.user();
        Model.Station s = c.model.station(c.param("stationNo"));
        if (s == null) throw new Refusal(1, "网点不存在");
        boolean plus = "1".equals(c.param("tipType"));
        if (!c.model.freeCars(s.id, plus).isEmpty()) throw new Refusal(1, "该网点现在有车，可直接预订");
        u.carTips.add(s.id + ":" + (plus ? "1" : "0"));
        c.msg = "设置成功，有车时将通知您";
        return c.msg;
    }

    static Object returnAreas(Call c) {
        String city = c.param("cityCode", "110000");
        List<JsonObject> list = new ArrayList<>();
        for (Model.ReturnArea a : c.model.returnAreas) {
            if (!city.equals(a.cityCode)) continue;
            StringBuilder points = new StringBuilder();
            for (double[] p : a.points) {
                if (points.length() > 0) points.append('&');
                points.append(p[0]).append(',').append(p[1]);
            }
            list.add(obj("retVehicleFee", a.retVehicleFee, "areaName", a.areaName, "serviceAreaPoints", points.toString()));
        }
        return arr(list);
    }

    // ------------------------------------------------------------------------------------------
    // Orders

    static Object createOrder(Call c) {
        Model.User u = c.user();
        Model.Order o = c.model.createOrder(u, c.param("license"), c.param("stationId"), c.param("retStationId"),
                "1".equals(c.param("orderType")), c.lng("insuranceFee", 0));
        c.msg = "下单成功";
        return orderJson(c.model, o);
    }

    static Object orderDetail(Call c) {
        Model.User u = c.user();
        String orderNo = c.param("orderNo");
        Model.Order o;
        if (orderNo != null && !orderNo.isEmpty()) {
            o = c.model.orderOf(u, orderNo);
            if (o == null) throw new Refusal(1, "订单不存在");
        } else {
            o = c.model.currentOrder(u);
            if (o == null) {
                c.msg = "暂无进行中的订单";
                return null;
            }
        }
        return orderJson(c.model, o);
    }

    /** The OrderDetailEntity of an order, its fees computed now. */
    public static JsonObject orderJson(Model m, Model.Order o) {
        Model.Car car = m.cars.get(o.carId);
        Model.VehicleType t = m.typeOf(car);
        Model.Price p = m.priceOf(car);
        Model.Station from = m.station(o.stationId), to = m.station(o.retStationId);
        Model.Fees f = m.fees(o);
        Model.User u = m.users.get(o.userId);
        List<JsonObject> states = new ArrayList<>();
        for (int i = 0; i < o.states.size(); i++) {
            Model.StateEntry e = o.states.get(i);
            states.add(obj("stateTimeToString", Model.fmt(e.time), "id", o.orderNo + "-" + (i + 1), "orderNo", o.orderNo,
                    "license", car.license, "state", e.state, "remark", e.remark, "operator", u.phone));
        }
        List<JsonObject> track = new ArrayList<>();
        for (double[] pt : o.track) track.add(obj("longitude", pt[1], "latitude", pt[0]));
        return obj("chargeAmount", 0, "vehicleTypeName", t.name,
                "cancelReasons", o.cancelReason == null ? null : Collections.singletonList(o.cancelReason),
                "vehicleTypeId", t.id, "vehicleID", car.id, "orderNo", o.orderNo, "orderStatusName", Model.statusName(o.status),
                "couponAmount", o.couponAmount, "companyOrgId", String.valueOf(from.orgId), "imgUrl", m.url(t.image),
                "state", arr(states), "stationName", from.name, "stationAddress", from.address,
                "orderAmount", f.total, "payState", o.payState, "mileagePriceUnit", p.mileageUnitPrice,
                "rentRunMiles", f.km, "rentRunMilesMoney", (double) f.mileMoney, "rentUseTime", Model.duration(f.minutes),
                "rentUseTimeMoney", f.timeMoney, "startPrice", (int) f.startPrice,
                "retStationName", to.name, "retStationAddress", to.address, "orgId", from.orgId,
                "retCarTimeS", o.endTime > 0 ? Model.fmt(o.endTime) : null, "diffStationRetFee", f.diffFee,
                "insuranceFee", f.insurance, "reduceAmount", o.couponAmount,
                "needPayDeposit", Math.max(0, m.depositAmount - u.deposit), "gearShiftName", t.gearShiftName,
                "license", car.license, "vehicleLocations", arr(track),
                "vehicleRooms", Integer.parseInt(t.rooms), "vehicleSeats", Integer.parseInt(t.seats),
                "timePriceUnit", p.timeUnitPrice, "servicePhone", m.servicePhone, "retStationId", to.id, "stationId", from.id,
                "createTimeS", Model.fmt(o.createTime), "rewardTip", 0,
                "vehicleCurLatitude", car.lat, "vehicleCurLongtitude", car.lng,
                "longtitude", from.longtitude, "latitude", from.latitude,
                "expiredTime", Model.fmt(o.createTime + m.freeBookingMinutes * Model.MINUTE), "orderStatus", o.status,
                "accountPayAmount", o.accountPayAmount, "realPaidAmount", o.realPaidAmount, "thirdRealPay", o.thirdRealPay,
                "getTimeS", o.getTime > 0 ? Model.fmt(o.getTime) : null, "isPlusOrder", o.plus ? 1 : 0);
    }

    static Object orderList(Call c) {
        Model.User u = c.user();
        Model m = c.model;
        List<Model.Order> all = m.ordersOf(u);
        int trips = 0;
        for (Model.Order o : all) if (o.status != Model.CANCELLED && o.status != Model.CANCELLED_UNPAID) trips++;
        List<JsonObject> list = new ArrayList<>();
        for (Model.Order o : page(all, c.integer("pageNo", 0), c.integer("pageSize", 10), 0)) {
            Model.Car car = m.cars.get(o.carId);
            list.add(obj("orderNo", o.orderNo, "orderStatus", String.valueOf(o.status), "orderAmount", m.fees(o).total,
                    "orderStatusName", Model.statusName(o.status), "vehicleTypeName", m.typeOf(car).name,
                    "createTimeS", Model.fmt(o.createTime), "license", car.license));
        }
        return obj("totalMileage", String.format(Locale.CHINA, "%.2f", m.totalKm(u)), "totalOrderCount", String.valueOf(trips),
                "orders", arr(list));
    }

    /**
     * Moves an order. type: "1" change return station (retStationId), "2" open the door (the first
     * opening picks the car up and starts the trip), "3" lock, "4" honk, "7" flash, "5" standard
     * return at retStationId, "8" plus free return at latitude/longitude, "6" cancel (cancelReason:
     * a code of AppInitEntity.cancelReasons). Positions sent with 2/3/4/7 during a trip, and with an
     * accepted return (5/8), move the car and lengthen the trip.
     */
    static Object operate(Call c) {
        Model m = c.model;
        Model.User u = c.user();
        Model.Order o = m.orderOf(u, c.param("orderNo"));
        if (o == null) throw new Refusal(1, "订单不存在");
        Model.Car car = m.cars.get(o.carId);
        String license = c.param("license");
        if (license != null && !license.isEmpty() && !license.equals(car.license)) throw new Refusal(1, "车牌号与订单不符");
        String type = c.param("type", "");
        Double lat = c.dbl("latitude"), lng = c.dbl("longitude");
        boolean located = lat != null && lng != null;
        if (located && o.status == Model.IN_USE && Arrays.asList("2", "3", "4", "7").contains(type)) m.moveCar(o, lat, lng);
        switch (type) {
            case "1":
                String ret = c.param("retStationId");
                if (ret == null || ret.isEmpty()) throw new Refusal(1, "请选择还车网点");
                m.changeReturnStation(o, ret);
                c.msg = "更换还车点成功";
                return null;
            case "2":
                if (o.status == Model.BOOKED) {
                    m.pickUp(o);
                    c.msg = "开门成功，开始计费";
                } else if (o.status == Model.IN_USE) {
                    c.msg = "开门成功";
                } else {
                    throw new Refusal(1, "当前订单状态不能开门");
                }
                return null;
            case "3":
                if (o.status != Model.IN_USE) throw new Refusal(1, "当前订单状态不能锁门");
                c.msg = "锁门成功";
                return null;
            case "4":
            case "7":
                if (!Model.ongoing(o)) throw new Refusal(1, "当前订单状态不能操作车辆");
                c.msg = "4".equals(type) ? "鸣笛成功，请留意车辆位置" : "闪灯成功，请留意车辆位置";
                return null;
            case "5": {
                requireInUse(o);
                Model.Station pick = m.station(o.stationId);
                Model.Station to = m.station(c.param("retStationId", o.retStationId));
                if (to == null) throw new Refusal(1, "还车网点不存在");
                if (to != pick && (pick.retCarType != 1001 || to.retCarType != 1001)) throw new Refusal(1, "该网点不支持异地还车");
                if (located) m.moveCar(o, lat, lng);
                m.finishTrip(o, to, to.latitude, to.longtitude, to == pick ? 0 : to.diffFee, "还车成功");
                c.msg = "还车成功";
                return null;
            }
            case "8": {
                requireInUse(o);
                if (!o.plus) throw new Refusal(1, "非加强版订单不能随意还车");
                if (!located) throw new Refusal(1, "无法获取当前位置，请稍后再试");
                String city = m.station(o.stationId).cityCode;
                Model.Station near = m.nearestStation(city, lat, lng);
                long fee;
                if (near != null && m.inFence(near, lat, lng)) {
                    fee = 0;
                } else {
                    Model.ReturnArea area = m.areaAt(city, lat, lng);
                    if (area == null) throw new Refusal(1, "当前位置不在随意还车区域内");
                    fee = area.retVehicleFee;
                }
                m.finishTrip(o, near, lat, lng, fee, "随意还车成功");
                c.msg = "还车成功";
                return null;
            }
            case "6": {
                String code = c.param("cancelReason");
                if (code == null || code.isEmpty()) throw new Refusal(1, "请选择取消原因");
                Model.Reason r = m.cancelReason(code);
                m.cancel(o, r != null ? r.name : code);
                c.msg = "订单已取消";
                return null;
            }
            default:
                throw new Refusal(1, "不支持的操作");
        }
    }

    private static void requireInUse(Model.Order o) {
        if (o.status == Model.BOOKED) throw new Refusal(1, "请先开门取车");
        if (o.status != Model.IN_USE) throw new Refusal(1, "当前订单状态不能还车");
    }

    static Object reportIssue(Call c) {
        Model.User u = c.user();
        Model.Order o = c.model.orderOf(u, c.param("orderNo"));
        if (o == null) throw new Refusal(1, "订单不存在");
        String issue = c.param("issue", "");
        if (issue.isEmpty()) throw new Refusal(1, "请选择车辆问题");
        Model.IssueReport r = new Model.IssueReport();
        r.orderNo = o.orderNo;
        r.userId = u.id;
        r.issue = issue;
        r.time = c.model.now();
        String keys = c.param("otherImgUrl", "");
        int n = 0;
        for (String key : keys.split(",")) {
            byte[] data = base64(c.param(key.trim()));
            if (data != null) r.images.add(c.model.storeFile("issue_" + o.orderNo + "_" + (++n) + ".jpg", data));
        }
        c.model.issueReports.add(r);
        c.model.addMessage(u.id, "问题反馈已收到", "您对订单" + o.orderNo + "车辆问题的反馈已收到，感谢您的支持。", r.time);
        c.msg = "提交成功";
        return "提交成功";
    }

    // ------------------------------------------------------------------------------------------
    // Payments. Channel: payType "balance" pays from the balance at once (refused when it does not
    // cover the amount); "unionpay" answers a bill with a tn (payInfo.serialNumber) and leaves it
    // unpaid until the payment platform confirms (BackendServer.completeOutsidePayment).

    private static String channel(Call c) {
        String payType = c.param("payType", "").trim().toLowerCase(Locale.ROOT);
        if (payType.isEmpty()) throw new Refusal(1, "请选择支付方式");
        if (!payType.equals(PAY_BALANCE) && !payType.equals(PAY_UNIONPAY)) throw new Refusal(1, "不支持的支付方式");
        return payType;
    }

    /** The RechargeEntity: needPay 0 when paid at once, 1 with a tn for the outside channel. */
    static JsonObject payReply(Call c, String billId, String tn, long amount, String subject, String channel, boolean needPay) {
        Model m = c.model;
        String ts = String.valueOf(m.now());
        String noise = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String timeout = new java.text.SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new java.util.Date(m.now() + 30 * Model.MINUTE));
        String serial = tn != null ? tn : billId;
        String sign = sha256(billId + "|" + serial + "|" + amount + "|" + ts + "|" + noise);
        String sourceFlag = c.param("sourceFlag", "2");
        JsonObject info = obj("sourceFlag", sourceFlag, "serialNumber", serial, "subject", subject, "totalFee", amount,
                "channelType", channel, "timesTamp", ts, "noise", noise, "sign", sign, "billId", billId, "transTimeout", timeout);
        return obj("payInfo", info, "needPay", needPay ? 1 : 0, "totalFee", amount, "billId", billId, "serialNumber", serial,
                "transTimeout", timeout, "subject", subject, "channelType", channel, "sign", sign, "noise", noise,
                "timesTamp", ts, "sourceFlag", sourceFlag);
    }

    private static JsonObject outside(Call c, Model.Bill b) {
        c.msg = "请在银联支付中完成付款";
        System.out.println("[backend] bill " + b.billId + " (" + b.kind + ", " + b.amount + ") waits for UnionPay, tn " + b.tn);
        return payReply(c, b.billId, b.tn, b.amount, b.subject, PAY_UNIONPAY, true);
    }

    private static JsonObject paid(Call c, long amount, String subject, String channel) {
        c.msg = "支付成功";
        return payReply(c, "BL" + (100000 + c.model.nextId()), null, amount, subject, channel, false);
    }

    static Object recharge(Call c) {
        Model.User u = c.user();
        long amount = c.lng("amount", 0);
        if (amount <= 0) throw new Refusal(1, "请选择充值金额");
        long bonus = 0;
        for (Model.RechargeItem item : c.model.rechargeItems) if (item.rechargeAmount == amount) bonus = item.refundMoney;
        String channel = channel(c);
        if (channel.equals(PAY_BALANCE)) throw new Refusal(1, "充值不能使用余额支付");
        Model.Bill b = c.model.newBill(u, "recharge", "", amount, c.param("subject", "充值费用"));
        b.bonus = bonus;
        return outside(c, b);
    }

    static Object rechargeDeposit(Call c) {
        Model m = c.model;
        Model.User u = c.user();
        long need = m.depositAmount - u.deposit;
        if (need <= 0) throw new Refusal(1, "押金已缴纳");
        String channel = channel(c);
        if (channel.equals(PAY_BALANCE)) {
            if (u.balance < need) throw new Refusal(1, "余额不足，请选择其他支付方式");
            String bill = "BD" + (100000 + m.nextId());
            m.changeBalance(u, -need, "押金缴纳（余额支付）", bill);
            m.changeDeposit(u, need, "押金缴纳", bill);
            m.addMessage(u.id, "押金缴纳成功", "您已用余额缴纳押金" + Model.yuan(need) + "元。", m.now());
            return paid(c, need, "押金", PAY_BALANCE);
        }
        return outside(c, m.newBill(u, "deposit", "", need, "押金"));
    }

    static Object payOrder(Call c) {
        Model m = c.model;
        Model.User u = c.user();
        Model.Order o = m.orderOf(u, c.param("orderNo"));
        if (o == null) throw new Refusal(1, "订单不存在");
        if (!Model.awaitingPayment(o)) throw new Refusal(1, o.payState == Model.PAY_DONE ? "订单已支付" : "订单尚未结束，不能支付");
        long total = m.fees(o).total;
        long coupon = o.couponAmount;
        String couponNo = null;
        String wanted = c.param("couponNo", "");
        if (coupon == 0 && !wanted.isEmpty()) {
            Model.Coupon cp = m.couponOf(u, wanted);
            Model.Car car = m.cars.get(o.carId);
            if (cp == null || !m.couponFits(cp, total, String.valueOf(m.station(o.stationId).orgId), car.type)) {
                throw new Refusal(1, "该优惠券不可用于本订单");
            }
            coupon = Math.min(total, Model.fenOf(m.batches.get(cp.batchId).amount));
            couponNo = wanted;
        }
        long rest = total - coupon;
        long accountPart = "1".equals(c.param("useAccountPay")) ? Math.min(u.balance, rest) : 0;
        long outsidePart = rest - accountPart;
        if (outsidePart == 0) {
            m.settle(o, coupon, couponNo, accountPart, 0);
            return paid(c, rest, "行程费用", PAY_BALANCE);
        }
        String channel = channel(c);
        if (channel.equals(PAY_BALANCE)) {
            if (u.balance < rest) throw new Refusal(1, "余额不足，请选择其他支付方式");
            m.settle(o, coupon, couponNo, rest, 0);
            return paid(c, rest, "行程费用", PAY_BALANCE);
        }
        Model.Bill b = m.newBill(u, "order", o.orderNo, outsidePart, "行程费用");
        b.accountPart = accountPart;
        b.couponNo = couponNo;
        b.couponAmount = coupon;
        return outside(c, b);
    }

    static Object payFees(Call c) {
        Model m = c.model;
        Model.User u = c.user();
        String ids = c.param("additionalFeeIds", "");
        long total = 0;
        List<String> checked = new ArrayList<>();
        for (String id : ids.split(",")) {
            Model.Fee f;
            try {
                f = m.fee(Long.parseLong(id.trim()));
            } catch (NumberFormatException e) {
                f = null;
            }
            if (f == null || f.userId != u.id || f.paid) throw new Refusal(1, "费用不存在或已缴纳");
            total += f.feeAmount;
            checked.add(String.valueOf(f.id));
        }
        String joined = String.join(",", checked);
        String channel = channel(c);
        if (channel.equals(PAY_BALANCE)) {
            if (u.balance < total) throw new Refusal(1, "余额不足，请选择其他支付方式");
            String bill = "BF" + (100000 + m.nextId());
            m.changeBalance(u, -total, "费用缴纳", bill);
            m.payFees(u, joined, bill);
            return paid(c, total, "待缴费用", PAY_BALANCE);
        }
        return outside(c, m.newBill(u, "fee", joined, total, "待缴费用"));
    }

    static String sha256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) b.append(String.format(Locale.ROOT, "%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ------------------------------------------------------------------------------------------
    // Wallet, deposit, coupons, logs, fees, violations, messages, share

    static JsonObject walletJson(Model m, Model.User u, long balanceAmount) {
        return obj("accountTotalAmount", u.balance, "balanceAmount", balanceAmount, "userDeposit", u.deposit,
                "couponNum", String.valueOf(m.usableCoupons(u)), "invoiceAmount", Model.yuan(m.invoiceable(u)));
    }

    static Object wallet(Call c) {
        Model.User u = c.user();
        return walletJson(c.model, u, u.balance);
    }

    /** Same WalletEntity; DepositActivity reads the paid deposit from balanceAmount. */
    static Object paidDeposit(Call c) {
        Model.User u = c.user();
        return walletJson(c.model, u, u.deposit);
    }

    static Object shouldDeposit(Call c) {
        return new JsonPrimitive(c.model.depositAmount);
    }

    static Object refundDeposit(Call c) {
        Model m = c.model;
        Model.User u = c.user();
        if (u.deposit <= 0) throw new Refusal(1, "您还没有缴纳押金");
        if (m.currentOrder(u) != null) throw new Refusal(1, "您有未完成的订单，暂不能退押金");
        if (!m.feesOf(u, false).isEmpty()) throw new Refusal(1, "您有待缴纳的费用，暂不能退押金");
        long amount = u.deposit;
        m.changeDeposit(u, -amount, "押金退还", "RD" + (100000 + m.nextId()));
        m.addMessage(u.id, "押金退款", "押金" + Model.yuan(amount) + "元的退款申请已提交，将原路退回。", m.now());
        c.msg = "申请成功";
        return "申请成功";
    }

    static JsonObject accountJson(Model.AccountLog l) {
        return obj("id", l.id, "spId", "00002", "customerId", String.valueOf(l.userId), "customerType", 1,
                "accountNo", 10000000L + l.userId, "accountType", l.accountType, "amount", l.amount,
                "beforeBalanceAmount", l.before, "afterBalanceAmount", l.after, "beforeFrozenAmount", 0, "afterFrozenAmount", 0,
                "actionType", l.actionType, "billId", l.billId, "message", l.message, "updateTime", Model.fmt(l.time));
    }

    static Object balanceLog(Call c) {
        Model.User u = c.user();
        List<Model.AccountLog> all = c.model.logsOf(u, 1);
        List<JsonObject> list = new ArrayList<>();
        for (Model.AccountLog l : page(all, c.integer("pageNum", 0), c.integer("pageSize", 10), 0)) list.add(accountJson(l));
        // A page with no entries carries no list (BalanceRecordActivity shows its empty state then).
        return obj("accountInfo", list.isEmpty() ? null : arr(list), "total", all.size());
    }

    static Object depositLog(Call c) {
        Model.User u = c.user();
        List<JsonObject> list = new ArrayList<>();
        for (Model.AccountLog l : page(c.model.logsOf(u, 2), c.integer("pageNum", 0), c.integer("pageSize", 10), 0)) list.add(accountJson(l));
        return arr(list);
    }

    static JsonObject couponJson(Model m, Model.Coupon cp) {
        Model.CouponBatch b = m.batches.get(cp.batchId);
        return obj("couponNo", cp.couponNo, "batchId", b.batchId, "customerId", String.valueOf(cp.userId), "name", b.name,
                "expiretime", Model.fmt(cp.expireTime), "effecttime", Model.fmt(cp.effectTime), "effectDays", String.valueOf(b.effectDays),
                "status", m.couponStatus(cp), "amount", b.amount, "lowerLimitAmount", b.lowerLimitAmount,
                "hasOrg", b.orgs.isEmpty() ? "0" : "1", "hasVehicleType", b.vehicleTypes.isEmpty() ? "0" : "1",
                "useStyle", b.useStyle, "cityAndVTypedesc", b.desc, "vehicleTypes", b.vehicleTypes, "couponOrgs", b.orgs,
                "isSupportCharge", "0");
    }

    /** type 1: the coupons fitting an order (best first); type 2: all of the user's, paged from 1. */
    static Object coupons(Call c) {
        final Model m = c.model;
        Model.User u = c.user();
        List<Model.Coupon> list = new ArrayList<>();
        if ("1".equals(c.param("type"))) {
            long amount = c.lng("orderAmount", 0);
            for (Model.Coupon cp : m.couponsOf(u)) {
                if (m.couponFits(cp, amount, c.param("orgId", ""), c.param("vehicleTypeID", ""))) list.add(cp);
            }
            Collections.sort(list, new Comparator<Model.Coupon>() {
                @Override
                public int compare(Model.Coupon a, Model.Coupon b) {
                    return Long.compare(Model.fenOf(m.batches.get(b.batchId).amount), Model.fenOf(m.batches.get(a.batchId).amount));
                }
            });
        } else {
            list = m.couponsOf(u);
        }
        String pageNum = c.param("pageNum");
        if (pageNum != null && !pageNum.isEmpty()) list = page(list, c.integer("pageNum", 1), 10, 1);
        List<JsonObject> out = new ArrayList<>();
        for (Model.Coupon cp : list) out.add(couponJson(m, cp));
        return arr(out);
    }

    static Object exchangeCoupon(Call c) {
        Model.User u = c.user();
        Model.Coupon cp = c.model.exchange(u, c.param("convertCode"));
        c.msg = "兑换成功";
        return couponJson(c.model, cp);
    }

    static JsonObject feeJson(Model.Fee f) {
        return obj("orderNo", f.orderNo, "typeName", f.typeName, "timeString", Model.fmt(f.createTime), "reason", f.reason,
                "desc", f.desc, "feeAmount", f.feeAmount, "feeId", f.id, "groupFeeIds", Collections.singletonList(f.id));
    }

    /** payStatus 1001: unpaid fees (PaymentEntity list); 1002: paid fees grouped by month, paged. */
    static Object additionalFees(Call c) {
        Model.User u = c.user();
        if ("1002".equals(c.param("payStatus"))) {
            // Newest payment first; the page counts month groups, as PaymentRecordActivity does.
            List<Model.Fee> paid = c.model.feesOf(u, true);
            Collections.sort(paid, new Comparator<Model.Fee>() {
                @Override
                public int compare(Model.Fee a, Model.Fee b) {
                    return Long.compare(b.payTime, a.payTime);
                }
            });
            LinkedHashMap<String, List<JsonObject>> months = new LinkedHashMap<>();
            for (Model.Fee f : paid) {
                String month = new java.text.SimpleDateFormat("yyyy年MM月", Locale.CHINA).format(new java.util.Date(f.payTime));
                if (!months.containsKey(month)) months.put(month, new ArrayList<JsonObject>());
                months.get(month).add(feeJson(f));
            }
            List<JsonObject> groups = new ArrayList<>();
            for (Map.Entry<String, List<JsonObject>> e : months.entrySet()) groups.add(obj("time", e.getKey(), "records", arr(e.getValue())));
            return arr(page(groups, c.integer("pageNum", 0), c.integer("pageSize", 10), 0));
        }
        List<Model.Fee> unpaid = c.model.feesOf(u, false);
        long total = 0;
        List<JsonObject> list = new ArrayList<>();
        for (Model.Fee f : unpaid) {
            total += f.feeAmount;
            list.add(feeJson(f));
        }
        c.msg = unpaid.isEmpty() ? "暂无待缴费用" : "待缴费用" + unpaid.size() + "笔，共" + Model.yuan(total) + "元";
        return arr(list);
    }

    static Object violations(Call c) {
        Model m = c.model;
        Model.User u = c.user();
        List<Model.Violation> all = m.violationsOf(u);
        if (all.isEmpty()) return new JsonObject();
        List<JsonObject> list = new ArrayList<>();
        for (Model.Violation v : page(all, c.integer("pageNum", 0), c.integer("pageSize", 10), 0)) {
            list.add(obj("infringe_address", v.address, "infringe_reason", v.reason, "vehicle_type_name", v.vehicleTypeName,
                    "license", v.license, "deduct_forfeit", v.forfeit, "deduct_score", v.score,
                    "waitHandleDays", m.waitHandleDays(v), "infringeDateToString", Model.fmt(v.time)));
        }
        return obj("records", arr(list));
    }

    static Object messages(Call c) {
        Model.User u = c.user();
        List<JsonObject> list = new ArrayList<>();
        for (Model.Message msg : page(c.model.messagesOf(u), c.integer("pageNo", 0), c.integer("pageSize", 10), 0)) {
            boolean unread = u.readMessages.add(msg.id);
            list.add(obj("title", msg.title, "notifyDateStr", Model.fmt(msg.time), "msgBody", msg.body, "isNew", unread ? 1 : 0));
        }
        return arr(list);
    }

    static Object shareInfo(Call c) {
        Model m = c.model;
        Model.User u = c.userOrNull();
        String url = m.page("share") + (u != null ? "?inviter=" + u.id : "");
        return obj("shareImage", m.url(m.share.image), "shareTitle", m.share.title, "shareDesc", m.share.desc,
                "shareUrl", url, "id", "SH" + c.param("shareType", "1001"));
    }

    /** A share went out: the first share of a day earns the share reward coupon. */
    static Object shareSuccess(Call c) {
        Model m = c.model;
        Model.User u = c.user();
        String today = Model.fmtDay(m.now());
        if (!today.equals(u.lastShareDay)) {
            u.lastShareDay = today;
            Model.Coupon cp = m.issueCoupon(u, m.share.rewardBatch, m.now());
            Model.CouponBatch b = m.batches.get(cp.batchId);
            m.addMessage(u.id, "分享奖励", "感谢分享！" + b.name + "（" + b.amount + "元）已放入您的账户。", m.now());
            c.msg = "分享成功，获得" + b.name;
        } else {
            c.msg = "分享成功";
        }
        return walletJson(m, u, u.balance);
    }

    // ------------------------------------------------------------------------------------------
    // Identity OCR paths (multipart). There is no recognition: the result is built from the
    // upload (is there a photo, is it a JPEG or PNG) and the logged-in user's stored data (name, ID number, sex).
    // Reply: {"data":"<json with escaped quotes>"}; the auth steps cut 9 characters in front and 2
    // behind and remove the backslashes, so no value may hold a quote or a backslash.

    private static final String OCR_DRIVER = "/cjService/service/api/v9/ocrDriver";
    private static final String OCR_ID = "/cjService/service/api/v12/ocrIdentity";
    private static final String LIVE_BODY = "/cjService/service/api/v7/liveBody";

    static boolean isOcr(String path) {
        return path.equals(OCR_DRIVER) || path.equals(OCR_ID) || path.equals(LIVE_BODY);
    }

    private static String clean(String s) {
        return s == null ? "" : s.replaceAll("[\"\\\\\\p{Cntrl}]", "");
    }

    /** A JPEG or PNG by its first bytes. */
    private static boolean isPicture(byte[] d) {
        return d.length > 3 && ((d[0] & 0xff) == 0xff && (d[1] & 0xff) == 0xd8 || (d[0] & 0xff) == 0x89 && d[1] == 'P' && d[2] == 'N' && d[3] == 'G');
    }

    private static JsonObject birthdayObj(String id) {
        String b = birthday(id);
        return b == null ? null : obj("year", b.substring(0, 4), "month", b.substring(5, 7), "day", b.substring(8, 10));
    }

    static Reply ocr(Call c) {
        long started = System.nanoTime();
        Model m = c.model;
        Model.User u = c.userOrNull();
        String name = clean(u == null ? null : u.name);
        String id = clean(u == null ? null : u.certificateCode);
        String gender = id.matches("\\d{17}[\\dXx]") ? ((id.charAt(16) - '0') % 2 == 1 ? "男" : "女") : "";
        String requestId = UUID.randomUUID().toString();
        long now = m.now();
        JsonObject r;
        if (c.path.equals(OCR_DRIVER)) {
            BackendServer.Part photo = c.files.get("photo");
            String klass = clean(c.param("class", "C1"));
            if (photo == null || photo.data.length == 0) {
                r = obj("request_id", requestId, "status", "FAILED", "code", "NO_PHOTO");
            } else if (!isPicture(photo.data)) {
                r = obj("request_id", requestId, "status", "FAILED", "code", "IMAGE_ERROR");
            } else {
                r = obj("request_id", requestId, "status", "OK", "name", name, "gender", gender,
                        "valid_date", Model.fmtDay(now) + "至" + Model.fmtDay(now + 6 * 365 * Model.DAY),
                        "birthday", birthdayObj(id), "nationality", "中国", "issue_date", Model.fmtDay(now - 365 * Model.DAY),
                        "type", klass, "class", klass, "address", "", "side", clean(photo.fileName), "license_number", id);
            }
            r.addProperty("time_used", String.valueOf((System.nanoTime() - started) / 1000000));
        } else if (c.path.equals(OCR_ID)) {
            BackendServer.Part photo = c.files.get("photo");
            boolean has = photo != null && photo.data.length > 0;
            java.text.SimpleDateFormat dot = new java.text.SimpleDateFormat("yyyy.MM.dd", Locale.CHINA);
            String valid = dot.format(new java.util.Date(now - 365 * Model.DAY)) + "-" + dot.format(new java.util.Date(now + 19 * 365 * Model.DAY));
            r = obj("request_id", requestId, "name", name, "gender", gender, "race", "汉", "id_card_number", id,
                    "valid_date", valid, "birthday", birthdayObj(id), "address", "", "side", "front",
                    "legality", obj("Edited", 0.01, "Screen", 0.01, "Photocopy", 0.01, "Temporary ID Photo", 0.0, "ID Photo", has ? 0.97 : 0.0),
                    "error", has ? null : "NO_PHOTO");
            r.addProperty("time_used", (System.nanoTime() - started) / 1000000);
        } else {
            BackendServer.Part best = c.files.get("image_best");
            if (best == null || best.data.length == 0) {
                r = obj("request_id", requestId, "error_message", "NO_FACE_FOUND: image_best");
            } else {
                boolean match = u != null && !name.isEmpty() && !id.isEmpty()
                        && name.equals(c.param("idcard_name", "").trim()) && id.equalsIgnoreCase(c.param("idcard_number", "").trim());
                r = obj("request_id", requestId,
                        "result_faceid", obj("confidence", match ? 88.5 : 35.2,
                                "thresholds", obj("1e-3", 62.169, "1e-4", 69.315, "1e-5", 74.399, "1e-6", 78.038)),
                        "face_geuuineness", obj("synthetic_face_confidence", 0.0, "mask_confidence", 0.0, "screen_replay_confidence", 0.0),
                        "faces", new JsonArray(), "id_exceptions", obj("id_attacked", 0, "id_photo_monochrome", 0));
            }
            r.addProperty("time_used", String.valueOf((System.nanoTime() - started) / 1000000));
        }
        String inner = GSON.toJson(r);
        String wrapped = "{\"data\":\"" + inner.replace("\"", "\\\"") + "\"}";
        return Reply.text(200, "application/json", wrapped);
    }
}
