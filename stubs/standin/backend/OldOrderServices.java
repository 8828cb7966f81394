// Part of the back-end stand-in (not the app): the old generation's order, payment, coupon, balance, invoice, violation and share services (issue 9), answered over the
// shared Model in the {header, body} protocol that the old generation's net/*Api classes post.
//
// The old generation knows a user by "customerid" (the Model user id) with "key" = that id
// DES-encoded (util.DES); a call whose key does not match is refused (9998). Its order id is the
// order number. Money goes out in yuan ("0" for nothing, as the screens test "0"). What an order
// asks for is Model.oldPayable: an old reservation's quote before pick-up (OldMapServices), else the
// fee of the ended trip. accountpay pays it from the balance behind the super password (DES);
// topayorder and tounionrecharge answer a UnionPay tn that stays unpaid until the payment platform
// confirms it (BackendServer.completeOutsidePayment); the billing stand-in itself answers unpaid.
package standin.backend;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import standin.backend.BackendServer.OldCall;
import standin.backend.Model.Refusal;

import static standin.backend.BackendServer.arr;
import static standin.backend.BackendServer.obj;
import static standin.backend.BackendServer.page;

final class OldOrderServices {

    /** The protocol's DES key (constants.NetConstants.KEY): its 8 bytes are key and IV. */
    private static final byte[] KEY = "YOUR_DES".getBytes(StandardCharsets.UTF_8);

    private OldOrderServices() {
    }

    static void register() {
        BackendServer.registerOldService("getmyorder", OldOrderServices::myOrders);
        BackendServer.registerOldService("orderdetail", OldOrderServices::orderDetail);
        BackendServer.registerOldService("cancleOrder", OldOrderServices::cancel);
        BackendServer.registerOldService("accountpay", OldOrderServices::accountPay);
        BackendServer.registerOldService("topayorder", OldOrderServices::toPayOrder);
        BackendServer.registerOldService("tounionrecharge", OldOrderServices::toUnionRecharge);
        BackendServer.registerOldService("apppaycallback", OldOrderServices::payCallback);
        BackendServer.registerOldService("orderappraise", OldOrderServices::appraise);
        BackendServer.registerOldService("getcouponbycustomer", OldOrderServices::coupons);
        BackendServer.registerOldService("getCoupon4OrderConfirm", OldOrderServices::orderCoupons);
        BackendServer.registerOldService("querymyaccount", OldOrderServices::account);
        BackendServer.registerOldService("transdetail", OldOrderServices::journal);
        BackendServer.registerOldService("getorderforinvoice", OldOrderServices::invoiceOrders);
        BackendServer.registerOldService("getinvoice", OldOrderServices::invoice);
        BackendServer.registerOldService("getvehicleinfringe", OldOrderServices::violations);
        BackendServer.registerOldService("getShareDesc", OldOrderServices::shareDesc);
        BackendServer.registerOldService("sharedSuccess", OldOrderServices::shared);
    }

    // ------------------------------------------------------------------------------------------
    // Orders

    /** getmyorder {page, pagesize}: totalpage, orders[] {orderid, orderno, orderstatusname, createtime}, newest first. */
    static void myOrders(OldCall c) {
        Model.User u = customer(c);
        List<Model.Order> all = c.model.ordersOf(u);
        int size = integer(c.str("pagesize"), 15);
        List<JsonObject> list = new ArrayList<>();
        for (Model.Order o : page(all, integer(c.str("page"), 1), size, 1)) {
            list.add(obj("orderid", o.orderNo, "orderno", o.orderNo, "orderstatusname", Model.statusName(o.status),
                    "createtime", Model.fmt(o.createTime)));
        }
        c.reply.addProperty("totalpage", String.valueOf((all.size() + size - 1) / size));
        c.reply.add("orders", arr(list));
    }

    /** orderdetail {orderid, orderno}: the order (OrderDetailBody); 1001 no such order of the user. */
    static void orderDetail(OldCall c) {
        Model m = c.model;
        Model.User u = customer(c);
        Model.Order o = order(c, u, 1001);
        Model.Car car = m.cars.get(o.carId);
        Model.VehicleType t = m.typeOf(car);
        boolean reservation = o.planGetTime > 0;
        Model.Fees f = m.fees(o);
        long service = reservation ? o.insuranceFee : f.insurance;
        long rental = reservation ? o.reserveAmount - o.insuranceFee : f.timeMoney + f.mileMoney + f.startPrice;
        long additional = f.diffFee;
        for (Model.Fee fee : m.fees) if (o.orderNo.equals(fee.orderNo)) additional += fee.feeAmount;
        long payable = m.oldPayable(o);
        boolean unpaid = payable > 0 || (Model.ongoing(o) && o.payState != Model.PAY_DONE);
        JsonObject r = c.reply;
        r.addProperty("orderid", o.orderNo);
        r.addProperty("orderno", o.orderNo);
        r.addProperty("customername", u.name != null ? u.name : u.nickname);
        r.addProperty("phone", u.phone);
        r.addProperty("license", car.license);
        r.addProperty("vehicletype", t.name);
        r.addProperty("gearshiftname", t.gearShiftName);
        r.addProperty("vehicleimageurl", m.url(t.image));
        r.addProperty("getstationname", m.station(o.stationId).name);
        r.addProperty("createtime", Model.fmt(o.createTime));
        r.addProperty("gettime", Model.fmt(o.getTime > 0 ? o.getTime : o.planGetTime));
        r.addProperty("rettime", Model.fmt(o.endTime > 0 ? o.endTime : o.planRetTime));
        r.addProperty("rentaltypename", reservation ? "预约自取" : "即时自取");
        r.addProperty("orderstatus", String.valueOf(o.status));
        r.addProperty("paystatus", unpaid ? "1001" : "1002");
        r.addProperty("paystatusname", unpaid ? "未支付" : o.realPaidAmount > 0 ? "已支付" : "无需支付");
        r.addProperty("canappraise", o.status == Model.FINISHED && o.appraiseScore == 0 ? "1" : "0");
        r.addProperty("rentalamount", money(rental));
        r.addProperty("serviceamount", money(service));
        r.addProperty("additionalfee", money(additional));
        r.addProperty("couponamount", money(o.couponAmount));
        r.addProperty("amount", money(rental + service + additional));
        r.addProperty("totalamount", money(rental + service + additional));
        r.addProperty("payedamount", money(o.realPaidAmount));
        r.addProperty("payamount", money(payable));
        r.addProperty("deposit", money(u.deposit));
    }

    /**
     * cancleOrder {orderno, orderid}: 1000 cancelled (what was paid goes back to the balance),
     * 1001 not a booked order, 1002 its pick-up time (planned, else the end of the free booking
     * time) has passed, 1004 no such order.
     */
    static void cancel(OldCall c) {
        Model m = c.model;
        Model.User u = customer(c);
        Model.Order o = order(c, u, 1004);
        if (o.status != Model.BOOKED) throw new Refusal(1001, "订单不是预订状态");
        long pickUp = o.planGetTime > 0 ? o.planGetTime : o.createTime + m.freeBookingMinutes * Model.MINUTE;
        if (m.now() >= pickUp) throw new Refusal(1002, "预计取车时间已过");
        if (o.realPaidAmount > 0) {
            m.changeBalance(u, o.realPaidAmount, "退款 订单" + o.orderNo, o.orderNo);
            o.accountPayAmount = 0;
            o.thirdRealPay = 0;
            o.realPaidAmount = 0;
        }
        m.cancel(o, "用户取消");
    }

    /** orderappraise {orderno, score, content}: 1000 kept, 1001 already evaluated, 1002 not finished (or none), 1003 no score 1-5. */
    static void appraise(OldCall c) {
        Model.User u = customer(c);
        Model.Order o = order(c, u, 1002);
        if (o.status != Model.FINISHED) throw new Refusal(1002, "订单未完成");
        if (o.appraiseScore > 0) throw new Refusal(1001, "订单已评价");
        int score = integer(c.str("score"), 0);
        if (score < 1 || score > 5) throw new Refusal(1003, "评分无效");
        o.appraiseScore = score;
        o.appraiseContent = c.str("content");
    }

    // ------------------------------------------------------------------------------------------
    // Payments

    /** accountpay {orderno, superpassword (DES)}: 1000 paid, 1001 balance too low, 1002 nothing to pay, 1003 wrong super password. */
    static void accountPay(OldCall c) {
        Model m = c.model;
        Model.User u = customer(c);
        Model.Order o = order(c, u, 1002);
        long amount = m.oldPayable(o);
        if (amount <= 0) throw new Refusal(1002, "订单无需支付");
        if (u.superPassword == null || !u.superPassword.equals(desOrNull(c.str("superpassword")))) throw new Refusal(1003, "超级密码错误");
        if (u.balance < amount) throw new Refusal(1001, "余额不足");
        m.oldPay(o, amount, 0);
    }

    /** topayorder {orderno}: a UnionPay bill for what the order asks, {tn, orderno}; 1001 nothing to pay. */
    static void toPayOrder(OldCall c) {
        Model m = c.model;
        Model.User u = customer(c);
        Model.Order o = order(c, u, 1001);
        long amount = m.oldPayable(o);
        if (amount <= 0) throw new Refusal(1001, "订单无需支付");
        Model.Bill b = m.newBill(u, "oldorder", o.orderNo, amount, "订单支付");
        c.reply.addProperty("tn", b.tn);
        c.reply.addProperty("orderno", o.orderNo);
    }

    /** tounionrecharge {amount (yuan, DES)}: a UnionPay recharge bill, {tn, orderno = the bill}; 1001 no amount. */
    static void toUnionRecharge(OldCall c) {
        Model m = c.model;
        Model.User u = customer(c);
        long amount = Model.fenOf(desOrNull(c.str("amount")));
        if (amount <= 0) throw new Refusal(1001, "充值金额无效");
        Model.Bill b = m.newBill(u, "recharge", "", amount, "账户充值");
        for (Model.RechargeItem item : m.rechargeItems) if (item.rechargeAmount == amount) b.bonus = item.refundMoney;
        c.reply.addProperty("tn", b.tn);
        c.reply.addProperty("orderno", b.billId);
    }

    /**
     * apppaycallback {orderno, isrecharge, paystatus}: the app tells what UnionPay answered (0
     * success, 1 fail, 2 cancel). Nothing changes: only the platform's confirmation pays a bill.
     * 1000 the bill is known (and, for a success, confirmed), 1001 not.
     */
    static void payCallback(OldCall c) {
        Model.User u = customer(c);
        boolean recharge = "1".equals(c.str("isrecharge"));
        Model.Bill found = null;
        for (Model.Bill b : c.model.bills.values()) {
            if (b.userId == u.id && (recharge ? "recharge".equals(b.kind) && b.billId.equals(c.str("orderno"))
                    : "oldorder".equals(b.kind) && b.ref.equals(c.str("orderno")))) found = b;
        }
        System.out.println("[backend] apppaycallback " + c.str("orderno") + " paystatus " + c.str("paystatus")
                + (found == null ? ": no bill" : found.paid ? ": bill paid" : ": bill unpaid"));
        if (found == null || ("0".equals(c.str("paystatus")) && !found.paid)) c.errorcode = "1001";
    }

    // ------------------------------------------------------------------------------------------
    // Coupons

    /**
     * getcouponbycustomer {couponStatus, page, pagesize}: couponStatus 1002 usable, 1001 used, 1003
     * expired, none or other: all. totalpage, coupons[] {couponno, amount, lowerLimitAmount,
     * effecttime, expiretime, couponOrgs[{orgId, orgName}], vehicleTypes[{typeValue, vehicleTypeName}]}.
     */
    static void coupons(OldCall c) {
        Model m = c.model;
        Model.User u = customer(c);
        String wanted = c.str("couponStatus");
        String status = "1002".equals(wanted) ? "1" : "1001".equals(wanted) ? "2" : "1003".equals(wanted) ? "3" : null;
        List<Model.Coupon> all = new ArrayList<>();
        for (Model.Coupon cp : m.couponsOf(u)) if (status == null || status.equals(m.couponStatus(cp))) all.add(cp);
        int size = integer(c.str("pagesize"), 10);
        List<JsonObject> list = new ArrayList<>();
        for (Model.Coupon cp : page(all, integer(c.str("page"), 1), size, 1)) {
            Model.CouponBatch b = m.batches.get(cp.batchId);
            List<JsonObject> orgs = new ArrayList<>();
            for (String org : b.orgs) {
                for (Model.City city : m.cities.values()) if (org.equals(String.valueOf(city.orgId))) orgs.add(obj("orgId", org, "orgName", city.cityName));
            }
            List<JsonObject> types = new ArrayList<>();
            for (String type : b.vehicleTypes) types.add(obj("typeValue", type, "vehicleTypeName", m.types.get(type).name));
            JsonObject json = couponJson(cp, b);
            json.add("couponOrgs", arr(orgs));
            json.add("vehicleTypes", arr(types));
            list.add(json);
        }
        c.reply.addProperty("totalpage", String.valueOf((all.size() + size - 1) / size));
        c.reply.add("coupons", arr(list));
    }

    /** getCoupon4OrderConfirm {rentfee (yuan), vehicleTypeId, stationid}: the usable coupons that fit this rent, car type and station. */
    static void orderCoupons(OldCall c) {
        Model m = c.model;
        Model.User u = customer(c);
        long rent = Model.fenOf(c.str("rentfee"));
        Model.Station s = m.station(c.str("stationid"));
        String org = s == null ? "" : String.valueOf(s.orgId);
        List<JsonObject> list = new ArrayList<>();
        for (Model.Coupon cp : m.couponsOf(u)) {
            if (m.couponFits(cp, rent, org, c.str("vehicleTypeId"))) list.add(couponJson(cp, m.batches.get(cp.batchId)));
        }
        c.reply.add("coupons", arr(list));
    }

    private static JsonObject couponJson(Model.Coupon cp, Model.CouponBatch b) {
        return obj("couponno", cp.couponNo, "amount", b.amount, "lowerLimitAmount", b.lowerLimitAmount,
                "effecttime", Model.fmt(cp.effectTime), "expiretime", Model.fmt(cp.expireTime));
    }

    // ------------------------------------------------------------------------------------------
    // Balance

    /** querymyaccount: accountbalance, frozenamount (yuan text) and availableamount (yuan number). */
    static void account(OldCall c) {
        Model.User u = customer(c);
        c.reply.addProperty("accountbalance", Model.yuan(u.balance));
        c.reply.addProperty("frozenamount", Model.yuan(0));
        c.reply.addProperty("availableamount", u.balance / 100.0);
    }

    /** transdetail {page, pagesize}: totalpage, journal[] {journalType 1 spent / 2 paid in / 3 refund, account, curbalance, date}, newest first. */
    static void journal(OldCall c) {
        Model.User u = customer(c);
        List<Model.AccountLog> all = c.model.logsOf(u, 1);
        int size = integer(c.str("pagesize"), 15);
        List<JsonObject> list = new ArrayList<>();
        for (Model.AccountLog l : page(all, integer(c.str("page"), 1), size, 1)) {
            String type = l.amount < 0 ? "1" : l.message.startsWith("退款") ? "3" : "2";
            list.add(obj("journalType", type, "account", Model.yuan(Math.abs(l.amount)), "curbalance", Model.yuan(l.after),
                    "date", Model.fmt(l.time)));
        }
        c.reply.addProperty("totalpage", String.valueOf((all.size() + size - 1) / size));
        c.reply.add("journal", arr(list));
    }

    // ------------------------------------------------------------------------------------------
    // Invoices

    /** getorderforinvoice: orders[] {orderno, payedamount} finished, paid and not invoiced yet; 1001 none. */
    static void invoiceOrders(OldCall c) {
        Model m = c.model;
        Model.User u = customer(c);
        List<JsonObject> list = new ArrayList<>();
        for (Model.Order o : m.ordersOf(u)) {
            if (o.status == Model.FINISHED && o.realPaidAmount > 0 && invoiceOf(m, o.orderNo) == null) {
                list.add(obj("orderno", o.orderNo, "payedamount", Model.yuan(o.realPaidAmount)));
            }
        }
        if (list.isEmpty()) throw new Refusal(1001, "没有能开发票的订单");
        c.reply.add("orders", arr(list));
    }

    /**
     * getinvoice {name, phone, orderno, invoiceamount, invoicetitle, invoiceaddress, postcode; key =
     * phone DES}: 1000 kept, 1001 asked for before, 1002 no finished and paid order, 1003 key wrong.
     */
    static void invoice(OldCall c) {
        Model m = c.model;
        if (!c.str("phone").equals(desOrNull(c.str("key")))) throw new Refusal(1003, "校验失败");
        Model.Order o = m.orders.get(c.str("orderno"));
        if (o == null || o.status != Model.FINISHED || o.realPaidAmount <= 0) throw new Refusal(1002, "订单未完成");
        if (invoiceOf(m, o.orderNo) != null) throw new Refusal(1001, "该订单已申请发票");
        Model.InvoiceRequest r = new Model.InvoiceRequest();
        r.orderNo = o.orderNo;
        r.userId = o.userId;
        r.name = c.str("name");
        r.phone = c.str("phone");
        r.amount = c.str("invoiceamount");
        r.title = c.str("invoicetitle");
        r.address = c.str("invoiceaddress");
        r.postcode = c.str("postcode");
        r.time = m.now();
        m.invoices.add(r);
        m.addMessage(o.userId, "发票申请已提交", "订单" + o.orderNo + "的发票（" + r.title + "，" + r.amount + "元）将寄往" + r.address + "。", r.time);
    }

    private static Model.InvoiceRequest invoiceOf(Model m, String orderNo) {
        for (Model.InvoiceRequest r : m.invoices) if (r.orderNo.equals(orderNo)) return r;
        return null;
    }

    // ------------------------------------------------------------------------------------------
    // Violations

    /**
     * getvehicleinfringe {page, pagesize}: totalpage, infringes[] {infringeid, orderno (the user's
     * order of that car at that time, else ""), operateflag 0 open / 1 handled, infringereason,
     * license, customername, infringedate, infringaddress, deductScore}, newest first.
     */
    static void violations(OldCall c) {
        Model m = c.model;
        Model.User u = customer(c);
        List<Model.Violation> all = m.violationsOf(u);
        int size = integer(c.str("pagesize"), 15);
        List<JsonObject> list = new ArrayList<>();
        for (Model.Violation v : page(all, integer(c.str("page"), 1), size, 1)) {
            String orderNo = "";
            for (Model.Order o : m.ordersOf(u)) {
                Model.Car car = m.cars.get(o.carId);
                if (car.license.equals(v.license) && o.createTime <= v.time && (o.endTime == 0 || v.time <= o.endTime)) orderNo = o.orderNo;
            }
            list.add(obj("infringeid", String.valueOf(m.violations.indexOf(v) + 1), "orderno", orderNo,
                    "operateflag", v.handled ? "1" : "0", "infringereason", v.reason, "license", v.license,
                    "customername", u.name != null ? u.name : u.nickname, "infringedate", Model.fmt(v.time),
                    "infringaddress", v.address, "deductScore", v.score));
        }
        c.reply.addProperty("totalpage", String.valueOf((all.size() + size - 1) / size));
        c.reply.add("infringes", arr(list));
    }

    // ------------------------------------------------------------------------------------------
    // Share

    /** getShareDesc: shareTitle, shareDesc, shareUrl (the share page naming the user), shareImage; 1001 no share activity. */
    static void shareDesc(OldCall c) {
        Model m = c.model;
        Model.User u = customer(c);
        if (m.share == null) throw new Refusal(1001, "无分享活动");
        c.reply.addProperty("shareTitle", m.share.title);
        c.reply.addProperty("shareDesc", m.share.desc);
        c.reply.addProperty("shareUrl", m.base + "/UrCarWeb/app/wap_share.html?inviter=" + u.id);
        c.reply.addProperty("shareImage", m.url(m.share.image));
    }

    /** sharedSuccess {platform}: the first share of a day earns the share reward coupon. */
    static void shared(OldCall c) {
        Model m = c.model;
        Model.User u = customer(c);
        String today = Model.fmtDay(m.now());
        if (today.equals(u.lastShareDay)) return;
        u.lastShareDay = today;
        Model.Coupon cp = m.issueCoupon(u, m.share.rewardBatch, m.now());
        Model.CouponBatch b = m.batches.get(cp.batchId);
        m.addMessage(u.id, "分享奖励", "感谢分享到" + c.str("platform") + "！" + b.name + "（" + b.amount + "元）已放入您的账户。", m.now());
    }

    // ------------------------------------------------------------------------------------------
    // Helpers

    /** The customer the body names, its key checked; 9998 when unknown or the key does not match. */
    private static Model.User customer(OldCall c) {
        String id = c.str("customerid").trim();
        Model.User u = null;
        try {
            u = c.model.users.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            // not a customer id
        }
        if (u == null || !id.equals(desOrNull(c.str("key")))) throw new Refusal(9998, "用户不存在");
        return u;
    }

    /** The user's order the body names (orderno, else orderid), or the refusal code given. */
    private static Model.Order order(OldCall c, Model.User u, int code) {
        Model.Order o = c.model.orderOf(u, c.str("orderno"));
        if (o == null) o = c.model.orderOf(u, c.str("orderid"));
        if (o == null) throw new Refusal(code, "订单不存在");
        return o;
    }

    /** Yuan for fen; "0" for nothing. */
    private static String money(long fen) {
        return fen == 0 ? "0" : Model.yuan(fen);
    }

    private static int integer(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Decodes a field encoded as util.DES.encryptDES does (DES/CBC/PKCS5, Base64). */
    private static String des(String base64) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, 0, 8, "DES"), new IvParameterSpec(KEY, 0, 8));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static String desOrNull(String base64) {
        try {
            return des(base64);
        } catch (Exception e) {
            return null;
        }
    }
}
