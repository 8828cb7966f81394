// Part of the back-end stand-in (not the app): the old generation's account services (issue 7: login, register, passwords, super password, person info, certification, help, version), answered over the
// shared Model in the {header, body} protocol that the old generation's net/*Api classes post. The
// old "customerid" is the Model user's id; passwords travel DES-encoded (util.DES) and are decoded
// here with the same scheme. The old client sends no cookie, so SMS codes are checked by phone.
package standin.backend;

import com.google.gson.JsonArray;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class OldAccountServices {

    /** The protocol's DES key (constants.NetConstants.KEY): its 8 bytes are key and IV. */
    private static final byte[] KEY = "YOUR_DES".getBytes(StandardCharsets.UTF_8);

    private OldAccountServices() {
    }

    static void register() {
        // checkphone {phone}: 1000 registered, 1001 not.
        BackendServer.registerOldService("checkphone", c ->
                c.errorcode = c.model.userByPhone(c.str("phone")) != null ? "1000" : "1001");
        // checkcode {phone[, type]}: sends a code to the phone (printed to the log).
        BackendServer.registerOldService("checkcode", c -> {
            String phone = c.str("phone");
            if (phone.isEmpty()) throw new Model.Refusal(1001, "手机号不能为空");
            BackendServer.issueSmsCode(c.session, phone);
        });
        BackendServer.registerOldService("login", OldAccountServices::login);
        // requestregistermsg {phone, password(DES), checkcode}: 1000 registered, 1001 phone taken, 1002 wrong code.
        BackendServer.registerOldService("requestregistermsg", c -> {
            String phone = c.str("phone");
            if (c.model.userByPhone(phone) != null) {
                c.errorcode = "1001";
            } else if (!BackendServer.useSmsCode(phone, c.str("checkcode"))) {
                c.errorcode = "1002";
            } else {
                c.model.createUser(phone).password = des(c.str("password"));
            }
        });
        // updatepassword / updatesuperpassword {phone, password|superpassword (DES), checkcode}:
        // 1000 changed, 1001 phone unknown, 1002 wrong code.
        BackendServer.registerOldService("updatepassword", c -> {
            Model.User u = byCode(c);
            if (u != null) u.password = des(c.str("password"));
        });
        BackendServer.registerOldService("updatesuperpassword", c -> {
            Model.User u = byCode(c);
            if (u != null) u.superPassword = des(c.str("superpassword"));
        });
        // submitsuperpassword {customerid, oldsuperpassword ("" or DES), newsuperpassword (DES)}:
        // 1001 set, 1002 not (unknown customer, empty new one, or the old one does not match).
        BackendServer.registerOldService("submitsuperpassword", c -> {
            Model.User u = customer(c);
            String old = c.str("oldsuperpassword").isEmpty() ? "" : des(c.str("oldsuperpassword"));
            String fresh = des(c.str("newsuperpassword"));
            if (u == null || fresh.isEmpty() || !old.equals(u.superPassword == null ? "" : u.superPassword)) {
                c.errorcode = "1002";
                return;
            }
            u.superPassword = fresh;
            c.errorcode = "1001";
        });
        // hassuperpassword {customerid}: 1001 set, 1002 not.
        BackendServer.registerOldService("hassuperpassword", c -> {
            Model.User u = customer(c);
            c.errorcode = u != null && u.superPassword != null ? "1001" : "1002";
        });
        // getcustomerdetail {customerid}: 1000 {headurl, nickname, name, phone, sex}, 1001 unknown customer.
        BackendServer.registerOldService("getcustomerdetail", c -> {
            Model.User u = customer(c);
            if (u == null) {
                c.errorcode = "1001";
                return;
            }
            c.reply.addProperty("headurl", u.imageUrl == null ? "" : u.imageUrl);
            c.reply.addProperty("nickname", u.nickname == null ? "" : u.nickname);
            c.reply.addProperty("name", u.name == null ? "" : u.name);
            c.reply.addProperty("phone", u.phone);
            c.reply.addProperty("sex", String.valueOf(u.sex));
        });
        // savecustomerdetail {customerid, headUrl, nickname, name, sex, phone}: 1000 saved, 1001 unknown customer.
        BackendServer.registerOldService("savecustomerdetail", c -> {
            Model.User u = customer(c);
            if (u == null) {
                c.errorcode = "1001";
                return;
            }
            u.imageUrl = c.str("headUrl").isEmpty() ? null : c.str("headUrl");
            u.nickname = c.str("nickname");
            u.name = c.str("name");
            if (c.str("sex").matches("[01]")) u.sex = Integer.parseInt(c.str("sex"));
        });
        // submitcertification {customerid, idcardurl, drivingurl}: 1000 submitted (under review),
        // 1001 unknown customer, 1002 an image missing.
        BackendServer.registerOldService("submitcertification", c -> {
            Model.User u = customer(c);
            if (u == null) {
                c.errorcode = "1001";
            } else if (c.str("idcardurl").isEmpty() || c.str("drivingurl").isEmpty()) {
                c.errorcode = "1002";
            } else {
                u.cerFrontImgUrl = c.str("idcardurl");
                u.driverLicenceUrl = c.str("drivingurl");
                u.authState = Model.AUTH_PENDING;
            }
        });
        // queryhelpinfo {page (from 1), pagesize}: 1000 {totalpage, helps[{name, content}]}.
        BackendServer.registerOldService("queryhelpinfo", c -> {
            int size = number(c.str("pagesize"), 10);
            List<Model.Help> page = BackendServer.page(c.model.helps, number(c.str("page"), 1), size, 1);
            JsonArray helps = new JsonArray();
            for (Model.Help h : page) helps.add(BackendServer.obj("name", h.name, "content", h.content));
            c.reply.addProperty("totalpage", String.valueOf(size <= 0 ? 1 : (c.model.helps.size() + size - 1) / size));
            c.reply.add("helps", helps);
        });
        // checkversion {version, source}: 1000 {version, url, desc} when a newer version exists, else 1001.
        BackendServer.registerOldService("checkversion", c -> {
            Model.AppVersion v = c.model.appVersion;
            if (compareVersions(v.appVersion, c.str("version")) <= 0) {
                c.errorcode = "1001";
                return;
            }
            c.reply.addProperty("version", v.appVersion);
            c.reply.addProperty("url", c.model.url(v.versionFile));
            c.reply.addProperty("desc", v.verDesc);
        });
    }

    /**
     * login {username, password, key}: with logintype "2" the password is the SMS code (plain),
     * else the DES-encoded password. 1002 logged in {customerid, customerlevelname, name, ischeck},
     * 1000 phone not registered, 1001 wrong password or code, 1003 limited user.
     */
    private static void login(BackendServer.OldCall c) throws Exception {
        String phone = c.str("username");
        Model.User u = c.model.userByPhone(phone);
        if (u == null) {
            c.errorcode = "1000";
            return;
        }
        boolean byCode = "2".equals(c.str("logintype"));
        boolean ok = byCode ? BackendServer.useSmsCode(phone, c.str("password"))
                : u.password != null && u.password.equals(des(c.str("password")));
        if (!ok) {
            c.errorcode = "1001";
        } else if (u.limitedStatus == 1 || u.authState == Model.AUTH_SUSPENDED) {
            c.errorcode = "1003";
        } else {
            u.logins++;
            c.errorcode = "1002";
            c.reply.addProperty("customerid", String.valueOf(u.id));
            c.reply.addProperty("customerlevelname", Model.levelName(c.model.level(u)));
            c.reply.addProperty("name", u.name == null ? "" : u.name);
            // "1": identity checked or under review, so the account page hides its certification row.
            c.reply.addProperty("ischeck", u.authState == Model.AUTH_DONE || u.authState == Model.AUTH_PENDING ? "1" : "0");
        }
    }

    /** The user of {phone} when {checkcode} is the code last sent to it; else sets 1001 / 1002 and gives null. */
    private static Model.User byCode(BackendServer.OldCall c) {
        Model.User u = c.model.userByPhone(c.str("phone"));
        if (u == null) {
            c.errorcode = "1001";
        } else if (!BackendServer.useSmsCode(u.phone, c.str("checkcode"))) {
            c.errorcode = "1002";
            u = null;
        }
        return u;
    }

    /** The user whose id is the body's customerid, or null. */
    static Model.User customer(BackendServer.OldCall c) {
        try {
            return c.model.users.get(Long.valueOf(c.str("customerid").trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Decodes a field encoded as util.DES.encryptDES does (DES/CBC/PKCS5, Base64); "" for "". */
    static String des(String base64) throws Exception {
        if (base64 == null || base64.isEmpty()) return "";
        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, 0, 8, "DES"), new IvParameterSpec(KEY, 0, 8));
        return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
    }

    private static int number(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Compares dotted versions part by part as numbers ("4.10" > "4.9"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? number(x[i], 0) : 0, i < y.length ? number(y[i], 0) : 0);
            if (d != 0) return d;
        }
        return 0;
    }
}
