// Stand-in for the car-sharing back end's web side: the small H5 pages the program opens in its
// WebActivity (GET /h5/<name>.html, names from util.Constant plus "agreement"), the old
// generation's share page (/UrCarWeb/app/wap_share.html) and the place-suggestion search the map
// stand-in asks (GET /standin/suggestion?keyword=..&city=..). Each page is computed from its
// query and the Model.
package standin.backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import standin.backend.BackendServer.Call;
import standin.backend.BackendServer.Reply;

import static standin.backend.BackendServer.arr;
import static standin.backend.BackendServer.obj;

public class Pages {

    /** The page names served under /h5/<name>.html. */
    public static final String[] NAMES = {"more", "share", "grade", "businesscustomer", "invoice", "rechargerules",
            "estimatedcost", "costdescription", "agreement"};

    /** The reply for a page or the suggestion search, or null when the path is none of them. */
    static Reply handle(Call c) {
        if (c.path.equals("/standin/suggestion")) return suggestion(c);
        String name;
        if (c.path.equals("/UrCarWeb/app/wap_share.html")) {
            name = "share";
        } else if (c.path.startsWith("/h5/") && c.path.endsWith(".html")) {
            name = c.path.substring(4, c.path.length() - 5);
        } else {
            return null;
        }
        String body = body(c, name);
        if (body == null) return Reply.text(404, "text/html", page("页面不存在", "<p>没有这个页面：" + esc(name) + "</p>"));
        return Reply.text(200, "text/html", body);
    }

    private static String body(Call c, String name) {
        Model m = c.model;
        StringBuilder b = new StringBuilder();
        switch (name) {
            case "more":
                b.append("<ul>");
                String[][] links = {{"agreement", "用户协议"}, {"rechargerules", "充值规则"}, {"costdescription", "计费说明"},
                        {"grade", "会员等级"}, {"businesscustomer", "企业客户"}};
                for (String[] l : links) b.append("<li><a href=\"").append(m.page(l[0])).append("\">").append(l[1]).append("</a></li>");
                b.append("</ul><p>客服电话：").append(esc(m.servicePhone)).append("</p>");
                return page("更多", b.toString());
            case "share": {
                String inviter = c.param("inviter", "");
                Model.CouponBatch reward = m.batches.get(m.share.rewardBatch);
                b.append("<p>").append(esc(m.share.desc)).append("</p>");
                if (!inviter.isEmpty()) {
                    Model.User u = userById(m, inviter);
                    if (u != null) b.append("<p>邀请人：").append(esc(u.nickname)).append("</p>");
                }
                b.append("<p>每天首次分享可获得").append(esc(reward.name)).append(esc(reward.amount)).append("元。</p>");
                return page("分享有礼", b.toString());
            }
            case "grade":
                b.append("<table><tr><th>等级</th><th>完成行程</th></tr>");
                b.append("<tr><td>").append(Model.levelName(1)).append("</td><td>0-4次</td></tr>");
                b.append("<tr><td>").append(Model.levelName(2)).append("</td><td>5-19次</td></tr>");
                b.append("<tr><td>").append(Model.levelName(3)).append("</td><td>20次及以上</td></tr></table>");
                b.append("<p>每支付1元行程费用积1分。</p>");
                return page("会员等级", b.toString());
            case "businesscustomer":
                b.append("<p>企业客户可统一结算员工用车费用。</p><p>请致电 ").append(esc(m.servicePhone)).append(" 咨询。</p>");
                return page("企业客户", b.toString());
            case "invoice": {
                Model.User u = userById(m, c.param("customerNo", ""));
                if (u == null) b.append("<p>未找到用户。</p>");
                else b.append("<p>用户 ").append(esc(u.nickname)).append(" 可开票金额 ").append(Model.yuan(m.invoiceable(u))).append(" 元</p>");
                return page("发票", b.toString());
            }
            case "rechargerules":
                b.append("<ul>");
                for (Model.RechargeItem i : m.rechargeItems) {
                    b.append("<li>充值").append(Model.yuan(i.rechargeAmount)).append("元，赠送").append(Model.yuan(i.refundMoney)).append("元</li>");
                }
                b.append("</ul><p>").append(esc(m.rechargeDetailDesc)).append("</p>");
                return page("充值规则", b.toString());
            case "estimatedcost": {
                long time = c.lng("timePrice", 0), mile = c.lng("milePrice", 0), base = c.lng("basePrice", 0), diff = c.lng("diffRetFee", 0);
                Double gLat = c.dbl("getLat"), gLng = c.dbl("getLng"), rLat = c.dbl("retLat"), rLng = c.dbl("retLng");
                double km = gLat == null || gLng == null || rLat == null || rLng == null ? 0
                        : Model.distance(gLat, gLng, rLat, rLng) * 1.3 / 1000.0;
                long minutes = Math.max(10, Math.round(km / 30.0 * 60));
                long total = base + minutes * time + Math.round(km * mile) + diff;
                b.append("<p>取车：").append(esc(c.param("getStationAddress", ""))).append("</p>");
                b.append("<p>还车：").append(esc(c.param("retStationAddress", ""))).append("</p>");
                b.append(String.format(Locale.CHINA, "<p>预计里程 %.2f 公里，预计用时 %d 分钟</p>", km, minutes));
                b.append("<p>预估费用 ").append(Model.yuan(total)).append(" 元</p>");
                return page("费用预估", b.toString());
            }
            case "costdescription":
                b.append("<p>基础价 ").append(Model.yuan(c.lng("basePrice", 0))).append(" 元</p>");
                b.append("<p>里程费 ").append(Model.yuan(c.lng("mileageUnitPrice", 0))).append(" 元/公里</p>");
                b.append("<p>时长费 ").append(Model.yuan(c.lng("timeUnitPrice", 0))).append(" 元/分钟</p>");
                b.append("<p>").append("1".equals(c.param("isPlusOrder")) ? "加强版可在还车区域内随意还车，另收随意还车费。" : "标准版需在网点还车，异地还车另收异地还车费。").append("</p>");
                return page("计费说明", b.toString());
            case "agreement":
                b.append("<p>使用本服务前请阅读本协议。租车需完成实名认证并缴纳押金；");
                b.append("下单后").append(m.freeBookingMinutes).append("分钟内免费保留车辆；行程费用按时长与里程计算。</p>");
                return page("用户协议", b.toString());
            default:
                return null;
        }
    }

    private static Model.User userById(Model m, String id) {
        try {
            return m.users.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Stations whose name or address holds the keyword, in the asked city. */
    private static Reply suggestion(Call c) {
        Model m = c.model;
        String keyword = c.param("keyword", "").trim();
        String city = c.param("city", "").trim();
        List<JsonObject> list = new ArrayList<>();
        if (!keyword.isEmpty()) {
            for (Model.Station s : m.stations.values()) {
                Model.City sc = m.cityOf(s);
                if (!city.isEmpty() && !(city.contains(sc.cityName) || sc.cityName.contains(city) || sc.province.contains(city))) continue;
                if (s.name.contains(keyword) || s.address.contains(keyword)) {
                    list.add(obj("key", s.name, "city", sc.cityName + "市", "district", s.district, "lat", s.latitude, "lng", s.longtitude));
                }
            }
        }
        return Reply.json(200, obj("suggestions", arr(list)));
    }
}
