// Part of the back-end stand-in (not the app): the old generation's map, car, reservation and return services (issue 8), answered over the
// shared Model in the {header, body} protocol that the old generation's net/*Api classes post.
//
// The old generation knows a user by "customerid" (the Model user id) and books a car for a chosen
// stretch of time: submitreserve quotes it (kept in Model.quotes), reserveorder books it as a Model
// order (status BOOKED, planGetTime/planRetTime/reserveAmount set, car held) that the old order
// services list and pay (payState PAY_DONE). vehiclecontrol opens the paid order's car (pick-up),
// retcar/confirmretcar return it (Model.finishTrip) at the pick-up station or, for a flat fee, at
// another one. Prices: per hour timeUnitPrice * 60; a day costs 8 hours; a stretch costs its whole
// days plus its remaining hours, the hours at most one day.
package standin.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.backend.BackendServer.OldCall;
import standin.backend.Model.Refusal;

import static standin.backend.BackendServer.arr;
import static standin.backend.BackendServer.obj;
import static standin.backend.BackendServer.page;

final class OldMapServices {

    /** Cars of a stretch may be booked from now (a minute's grace) to 48 hours ahead. */
    static final long WINDOW = 48 * Model.HOUR;
    /** Nearby cars: within 5 km. */
    static final double NEAR_METRES = 5000;
    static final String PER_DAY = "1001", PER_USE = "1000";

    private OldMapServices() {
    }

    static void register() {
        BackendServer.registerOldService("getallstations", OldMapServices::allStations);
        BackendServer.registerOldService("getvehiclesbystationid", OldMapServices::stationCars);
        BackendServer.registerOldService("getvehiclesnearly", OldMapServices::nearCars);
        BackendServer.registerOldService("updatevehicletypeimg", OldMapServices::typeImage);
        BackendServer.registerOldService("getStationById", OldMapServices::stationById);
        BackendServer.registerOldService("queryreserveandlimitperiods", OldMapServices::periods);
        BackendServer.registerOldService("submitreserve", OldMapServices::submitReserve);
        BackendServer.registerOldService("reserveorder", OldMapServices::reserveOrder);
        BackendServer.registerOldService("vehiclecontrol", OldMapServices::control);
        BackendServer.registerOldService("retcar", OldMapServices::retCar);
        BackendServer.registerOldService("getremoteretcarfee", OldMapServices::remoteFee);
        BackendServer.registerOldService("confirmretcar", OldMapServices::confirmRet);
        BackendServer.registerOldService("selectcity", OldMapServices::cities);
        BackendServer.registerOldService("updateRegistTag", OldMapServices::registTag);
    }

    // ------------------------------------------------------------------------------------------
    // Map

    /** Stations with their count of free cars; the model keeps no preset stations or charging piles. */
    static void allStations(OldCall c) {
        Model m = c.model;
        List<JsonObject> list = new ArrayList<>();
        for (Model.Station s : m.stations.values()) {
            if (!"0".equals(c.str("cityid")) && !c.str("cityid").isEmpty() && !c.str("cityid").equals(s.cityCode)) continue;
            int free = 0;
            for (Model.Car car : m.cars.values()) if (car.station.equals(s.id) && m.isFree(car)) free++;
            list.add(obj("id", s.id, "stationname", s.name, "stationaddress", s.address,
                    "latitude", String.valueOf(s.latitude), "longtitude", String.valueOf(s.longtitude), "canrentalnum", free));
        }
        c.reply.add("station", arr(list));
        c.reply.add("presetstation", arr(new ArrayList<JsonObject>()));
        c.reply.add("chargingpile", arr(new ArrayList<JsonObject>()));
        c.reply.add("presetchargingpile", arr(new ArrayList<JsonObject>()));
    }

    static void stationCars(OldCall c) {
        Model.Station s = c.model.station(c.str("stationid"));
        if (s == null) throw new Refusal(1001, "网点不存在");
        List<Model.Car> cars = new ArrayList<>();
        for (Model.Car car : c.model.cars.values()) if (car.station.equals(s.id) && listed(c.model, car)) cars.add(car);
        pageOfCars(c, cars);
    }

    static void nearCars(OldCall c) {
        final Model m = c.model;
        final double lat, lng;
        try {
            lat = Double.parseDouble(c.str("latitude"));
            lng = Double.parseDouble(c.str("longtitude"));
        } catch (NumberFormatException e) {
            throw new Refusal(1001, "无法获取当前位置");
        }
        List<Model.Car> cars = new ArrayList<>();
        for (Model.Car car : m.cars.values()) {
            if (listed(m, car) && Model.distance(lat, lng, car.lat, car.lng) <= NEAR_METRES) cars.add(car);
        }
        Collections.sort(cars, new Comparator<Model.Car>() {
            @Override
            public int compare(Model.Car a, Model.Car b) {
                return Double.compare(Model.distance(lat, lng, a.lat, a.lng), Model.distance(lat, lng, b.lat, b.lng));
            }
        });
        pageOfCars(c, cars);
    }

    /** A car the old lists show: in service and free, or held only by a reservation (its stretch shows). */
    static boolean listed(Model m, Model.Car car) {
        if (!car.available) return false;
        if (car.orderNo == null) return true;
        Model.Order o = m.orders.get(car.orderNo);
        return o != null && o.planGetTime > 0 && o.status == Model.BOOKED;
    }

    private static void pageOfCars(OldCall c, List<Model.Car> cars) {
        int size = integer(c.str("pagesize"), 10);
        int pages = size <= 0 ? 1 : (cars.size() + size - 1) / size;
        List<JsonObject> list = new ArrayList<>();
        long now = c.model.now();
        for (Model.Car car : page(cars, integer(c.str("page"), 1), size, 1)) list.add(vehicle(c.model, car, now, now + WINDOW));
        c.reply.addProperty("totalpage", String.valueOf(pages));
        c.reply.add("vehicles", arr(list));
    }

    /** One VehiclesbyStation.Vehicles, with its reserved and limited stretches between from and to. */
    static JsonObject vehicle(Model m, Model.Car car, long from, long to) {
        Model.VehicleType t = m.typeOf(car);
        Model.Station s = m.station(car.station);
        long hour = hourly(m, car);
        List<JsonObject> prices = new ArrayList<>();
        prices.add(obj("rentaltypecode", "1000", "rentaltypename", "按小时", "rentalchargeunitname", "小时", "rentalprice", Model.yuan(hour)));
        prices.add(obj("rentaltypecode", "1001", "rentaltypename", "按天", "rentalchargeunitname", "天", "rentalprice", Model.yuan(hour * 8)));
        return obj("vehicleid", car.id, "vehiclelicense", car.license, "vehicletypeid", t.id, "vehicletypename", t.name,
                "vehicletypeurl", m.url(t.image), "gearshifname", t.gearShiftName, "mileage", t.mileAge, "energytypename", "纯电动",
                "doors", Integer.parseInt(t.doors), "seats", Integer.parseInt(t.seats), "rooms", Integer.parseInt(t.rooms),
                "rentprices", arr(prices), "reserveperiods", arr(periods(reserved(m, car, from, to))),
                "limitperiods", arr(periods(limited(m, car, from, to))),
                "stationid", s.id, "stationname", s.name, "stationaddress", s.address, "supportauto", "true");
    }

    static void typeImage(OldCall c) {
        Model.VehicleType t = c.model.types.get(c.str("vehicletypeid"));
        if (t == null) throw new Refusal(1001, "车型不存在");
        c.reply.addProperty("url", c.model.url(t.image));
    }

    static void stationById(OldCall c) {
        Model.Station s = c.model.station(c.str("stationid"));
        if (s == null) throw new Refusal(1001, "网点不存在");
        c.reply.add("station", obj("id", s.id, "stationname", s.name, "stationaddress", s.address,
                "latitude", String.valueOf(s.latitude), "longtitude", String.valueOf(s.longtitude)));
    }

    // ------------------------------------------------------------------------------------------
    // Reservation

    /** The car's reserved and limited stretches that meet gettime..rettime. */
    static void periods(OldCall c) {
        Model.Car car = car(c);
        long from = time(c.str("gettime")), to = time(c.str("rettime"));
        if (from < 0 || to <= from) throw new Refusal(1004, "时间不正确");
        c.reply.add("reserveperiods", arr(periods(reserved(c.model, car, from, to))));
        c.reply.add("limitperiods", arr(periods(limited(c.model, car, from, to))));
    }

    /**
     * Quotes a stretch: 1002 the user has an unfinished order, 1001 the car is booked then, 1003 it
     * may not be driven then, 1004 a time out of the rules. The quote is kept for reserveorder.
     */
    static void submitReserve(OldCall c) {
        Model m = c.model;
        Model.User u = user(c, 1004);
        Model.Car car = car(c);
        long get = time(c.str("gettime")), ret = time(c.str("rettime"));
        long now = m.now();
        if (get < now - Model.MINUTE || get > now + WINDOW || ret <= get) throw new Refusal(1004, "预订时间不正确");
        if (m.currentOrder(u) != null) throw new Refusal(1002, "您有未完成的订单");
        if (!listed(m, car) || !reserved(m, car, get, ret).isEmpty()) throw new Refusal(1001, "所选时段车辆已被预订");
        if (!limited(m, car, get, ret).isEmpty()) throw new Refusal(1003, "所选时段车辆限行");
        Model.Station s = m.station(c.str("stationid").isEmpty() ? car.station : c.str("stationid"));
        if (s == null || !s.id.equals(car.station)) throw new Refusal(1001, "该网点没有这辆车");
        Model.Order q = new Model.Order();
        q.userId = u.id;
        q.carId = car.id;
        q.stationId = s.id;
        q.retStationId = s.id;
        q.planGetTime = get;
        q.planRetTime = ret;
        q.reserveAmount = rent(hourly(m, car), get, ret);
        m.quotes.put(u.id, q);

        long hour = hourly(m, car), day = hour * 8;
        long hours = hours(get, ret);
        long days = hours / 24, rest = hours % 24;
        if (rest * hour >= day) {
            days++;
            rest = 0;
        }
        List<JsonObject> fees = new ArrayList<>();
        if (days > 0) fees.add(obj("name", "按天租金", "price", Model.yuan(day), "count", String.valueOf(days), "sum", Model.yuan(days * day)));
        if (rest > 0) fees.add(obj("name", "按小时租金", "price", Model.yuan(hour), "count", String.valueOf(rest), "sum", Model.yuan(rest * hour)));
        List<JsonObject> items = new ArrayList<>();
        for (Model.AttachService a : services(m, car)) {
            items.add(obj("id", a.id, "price", Model.yuan(a.price), "name", a.name, "chargeunit", a.chargeunit,
                    "chargeunitname", a.chargeunitname, "desc", a.desc));
        }
        c.reply.add("displayfeeinfos", arr(fees));
        c.reply.addProperty("defaultattatchservicechargeunit", PER_DAY);
        c.reply.addProperty("attatchservicecount", String.valueOf(serviceDays(get, ret)));
        c.reply.add("serviceitems", arr(items));
    }

    /** Books the user's last quote with the chosen services (attatchservices[].serviceitemid). */
    static void reserveOrder(OldCall c) {
        Model m = c.model;
        Model.User u = user(c, 1001);
        Model.Order q = m.quotes.get(u.id);
        if (q == null) throw new Refusal(1001, "请重新选择预订时段");
        Model.Car car = m.cars.get(q.carId);
        if (m.currentOrder(u) != null) throw new Refusal(1002, "您有未完成的订单");
        if (!listed(m, car) || !reserved(m, car, q.planGetTime, q.planRetTime).isEmpty()) throw new Refusal(1001, "所选时段车辆已被预订");
        long extra = 0;
        List<String> chosen = new ArrayList<>();
        if (c.body.has("attatchservices") && c.body.get("attatchservices").isJsonArray()) {
            for (com.google.gson.JsonElement e : c.body.getAsJsonArray("attatchservices")) {
                if (e.isJsonObject() && e.getAsJsonObject().has("serviceitemid")) chosen.add(e.getAsJsonObject().get("serviceitemid").getAsString());
            }
        }
        Model.VehicleType t = m.typeOf(car);
        for (Model.AttachService a : services(m, car)) {
            if (!chosen.contains(a.id)) continue;
            long sum = PER_DAY.equals(a.chargeunit) ? a.price * serviceDays(q.planGetTime, q.planRetTime) : a.price;
            if (t.insurance != null && a.id.equals(t.insurance.id)) q.insuranceFee = sum;
            extra += sum;
        }
        q.createTime = m.now();
        q.orderNo = m.newOrderNo(q.createTime);
        q.reserveAmount += extra;
        q.track.add(new double[]{car.lat, car.lng});
        m.addState(q, Model.BOOKED, "预订成功", q.createTime);
        m.orders.put(q.orderNo, q);
        m.quotes.remove(u.id);
        if (car.orderNo == null) car.orderNo = q.orderNo;
        Model.Station s = m.station(q.stationId);
        m.addMessage(u.id, "预订成功", "您已成功预订" + car.license + "，请于" + fmt(q.planGetTime) + "到" + s.name + "取车。", m.now());
        c.reply.addProperty("orderno", q.orderNo);
        c.reply.addProperty("customername", u.name != null ? u.name : u.nickname);
        c.reply.addProperty("phone", u.phone);
        c.reply.addProperty("getstationname", s.name);
        c.reply.addProperty("vehicletype", t.name);
        c.reply.addProperty("gettime", fmt(q.planGetTime));
        c.reply.addProperty("rettime", fmt(q.planRetTime));
        c.reply.addProperty("payamount", Model.yuan(q.reserveAmount));
    }

    // ------------------------------------------------------------------------------------------
    // The rented car

    /**
     * command 1001 open (the first opening picks the car up), 1000 lock, 1002 honk, 1003 flash.
     * 1001 no order under way, 1003 a reservation not paid yet, 1002 the car cannot do it now.
     */
    static void control(OldCall c) {
        Model m = c.model;
        Model.Order o = ongoing(c);
        if (o.planGetTime > 0 && o.payState != Model.PAY_DONE) throw new Refusal(1003, "订单未完成支付");
        switch (c.str("command")) {
            case "1001":
                if (o.status == Model.BOOKED) m.pickUp(o);
                break;
            case "1000":
                if (o.status != Model.IN_USE) throw new Refusal(1002, "当前订单状态不能锁门");
                break;
            case "1002":
            case "1003":
                break;
            default:
                throw new Refusal(1002, "不支持的操作");
        }
    }

    /**
     * Locks the car for its return and tells what it is and where it may go back: the pick-up
     * station, and the other stations of its city nearest first (none when either side keeps its
     * cars). 1001 no order under way, 1002 the car is not out yet.
     */
    static void retCar(OldCall c) {
        Model m = c.model;
        Model.Order o = ongoing(c);
        if (o.status != Model.IN_USE) throw new Refusal(1002, "车辆状态不在租赁中");
        final Model.Car car = m.cars.get(o.carId);
        Model.VehicleType t = m.typeOf(car);
        Model.Station pick = m.station(o.stationId);
        List<Model.Station> others = new ArrayList<>();
        if (pick.retCarType == 1001) {
            for (Model.Station s : m.stations.values()) {
                if (s != pick && s.retCarType == 1001 && s.cityCode.equals(pick.cityCode)) others.add(s);
            }
        }
        Collections.sort(others, new Comparator<Model.Station>() {
            @Override
            public int compare(Model.Station a, Model.Station b) {
                return Double.compare(Model.distance(car.lat, car.lng, a.latitude, a.longtitude),
                        Model.distance(car.lat, car.lng, b.latitude, b.longtitude));
            }
        });
        List<JsonObject> list = new ArrayList<>();
        for (Model.Station s : others) list.add(obj("stationid", s.id, "stationname", s.name));
        c.reply.addProperty("vehicletypename", t.name);
        c.reply.addProperty("vehiclelicense", car.license);
        c.reply.addProperty("gearshiftname", t.gearShiftName);
        c.reply.addProperty("vehicletypeurl", m.url(t.image));
        c.reply.addProperty("gettime", fmt(o.getTime));
        c.reply.addProperty("rettime", fmt(m.now()));
        c.reply.add("orderstations", arr(Collections.singletonList(obj("stationid", pick.id, "stationname", pick.name))));
        c.reply.add("stations", arr(list));
    }

    /** The flat fee (yuan) for returning elsewhere: the pick-up station's; 1001 when there is none. */
    static void remoteFee(OldCall c) {
        long fee = remoteFee(c.model, ongoing(c));
        if (fee <= 0) throw new Refusal(1001, "无异地还车费用");
        c.reply.addProperty("price", Model.yuan(fee));
    }

    static long remoteFee(Model m, Model.Order o) {
        return m.station(o.stationId).diffFee;
    }

    /** Ends the trip at stationid: the remote fee when it is not the pick-up station. 1002: not out, or no returns there. */
    static void confirmRet(OldCall c) {
        Model m = c.model;
        Model.Order o = ongoing(c);
        Model.Station pick = m.station(o.stationId);
        Model.Station to = m.station(c.str("stationid"));
        if (o.status != Model.IN_USE || to == null) throw new Refusal(1002, "车辆状态错误");
        if (to != pick && (pick.retCarType != 1001 || to.retCarType != 1001)) throw new Refusal(1002, "该网点不支持异地还车");
        m.finishTrip(o, to, to.latitude, to.longtitude, to == pick ? 0 : remoteFee(m, o), "还车成功");
    }

    // ------------------------------------------------------------------------------------------
    // City

    static void cities(OldCall c) {
        List<JsonObject> list = new ArrayList<>();
        for (Model.City city : c.model.cities.values()) {
            list.add(obj("citycode", city.cityCode, "cityname", city.cityName,
                    "longtitude", String.valueOf(city.longtitude), "latitude", String.valueOf(city.latitude)));
        }
        c.reply.add("citys", arr(list));
    }

    /** The device's push tag (its city): key is the tag DES-encoded; 1001 when they disagree. */
    static void registTag(OldCall c) {
        String tag = c.str("tag");
        if (!tag.equals(decode(c.str("key")))) throw new Refusal(1001, "参数错误");
        c.model.pushTags.add(tag);
    }

    // ------------------------------------------------------------------------------------------
    // Rules and helpers

    static long hourly(Model m, Model.Car car) {
        return m.priceOf(car).timeUnitPrice * 60;
    }

    /** Whole hours of a stretch, a begun hour counting whole. */
    static long hours(long get, long ret) {
        return Math.max(1, (ret - get + Model.HOUR - 1) / Model.HOUR);
    }

    /** Days a per-day service is charged for: begun days, at least one. */
    static long serviceDays(long get, long ret) {
        return Math.max(1, (hours(get, ret) + 23) / 24);
    }

    /** Rent of a stretch: its whole days at 8 hours each, and the hours left, at most one day. */
    static long rent(long hour, long get, long ret) {
        long hours = hours(get, ret);
        return hours / 24 * hour * 8 + Math.min(hours % 24 * hour, hour * 8);
    }

    /** The services a car's reservation offers: its type's insurance (per day), then the seeded ones. */
    static List<Model.AttachService> services(Model m, Model.Car car) {
        List<Model.AttachService> list = new ArrayList<>();
        Model.Insurance in = m.typeOf(car).insurance;
        if (in != null) {
            Model.AttachService a = new Model.AttachService();
            a.id = in.id;
            a.name = in.name;
            a.price = Long.parseLong(in.insuranceFee);
            a.chargeunit = PER_DAY;
            a.chargeunitname = "每天";
            a.desc = "车辆损失免赔";
            list.add(a);
        }
        list.addAll(m.attachServices);
        return list;
    }

    /** Reserved stretches [start, end] of the car's reservations under way that meet from..to. */
    static List<long[]> reserved(Model m, Model.Car car, long from, long to) {
        List<long[]> list = new ArrayList<>();
        for (Model.Order o : m.orders.values()) {
            if (o.carId.equals(car.id) && o.planGetTime > 0 && Model.ongoing(o) && o.planGetTime < to && from < o.planRetTime) {
                list.add(new long[]{o.planGetTime, o.planRetTime});
            }
        }
        return list;
    }

    static List<long[]> limited(Model m, Model.Car car, long from, long to) {
        List<long[]> list = new ArrayList<>();
        for (Model.Limit l : m.limits) {
            if (l.car.equals(car.id) && l.start < to && from < l.end) list.add(new long[]{l.start, l.end});
        }
        return list;
    }

    /** Stretches as ReservePeriods/LimitPeriods: times, hours of the day, zeropoint 1 past midnight. */
    static List<JsonObject> periods(List<long[]> stretches) {
        List<JsonObject> list = new ArrayList<>();
        for (long[] p : stretches) {
            Calendar s = Calendar.getInstance(), e = Calendar.getInstance();
            s.setTimeInMillis(p[0]);
            e.setTimeInMillis(p[1]);
            boolean nextDay = e.get(Calendar.YEAR) != s.get(Calendar.YEAR) || e.get(Calendar.DAY_OF_YEAR) != s.get(Calendar.DAY_OF_YEAR);
            list.add(obj("starttime", fmt(p[0]), "endtime", fmt(p[1]), "startpoint", s.get(Calendar.HOUR_OF_DAY),
                    "endpoint", e.get(Calendar.HOUR_OF_DAY), "zeropoint", nextDay ? 1 : 0));
        }
        return list;
    }

    private static Model.Car car(OldCall c) {
        Model.Car car = c.model.cars.get(c.str("vehicleid"));
        if (car == null) car = c.model.carByLicense(c.str("license"));
        if (car == null) throw new Refusal(1001, "车辆不存在");
        return car;
    }

    private static Model.User user(OldCall c, int code) {
        try {
            Model.User u = c.model.users.get(Long.parseLong(c.str("customerid").trim()));
            if (u != null) return u;
        } catch (NumberFormatException ignore) {
            // not a customer id
        }
        throw new Refusal(code, "用户不存在");
    }

    /** The user's order under way (booked or out); 1001 when there is none. */
    private static Model.Order ongoing(OldCall c) {
        Model.User u = user(c, 1001);
        Model.Order o = c.model.currentOrder(u);
        if (o == null || !Model.ongoing(o)) throw new Refusal(1001, "无有效订单");
        return o;
    }

    private static int integer(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static String fmt(long time) {
        return time <= 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(time));
    }

    static long time(String text) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(text).getTime();
        } catch (Exception e) {
            return -1;
        }
    }

    /** A field util.DES encoded: DES/CBC/PKCS5, "YOUR_DES" as key and IV, Base64; null when it is not one. */
    static String decode(String base64) {
        try {
            byte[] key = "YOUR_DES".getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "DES"), new IvParameterSpec(key));
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
