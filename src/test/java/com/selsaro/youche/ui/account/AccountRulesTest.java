/*
 * Checks the input rules of the log-in and change-mobile screens by reading the toast each button
 * press produces. It also checks which preference keys log-in writes and which ones log-out clears
 * or keeps. press resets ShadowToast before each click, so a toast left from an earlier press
 * can't be taken as the answer to this one.
 */
package com.selsaro.youche.ui.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.selsaro.youche.Flow;
import com.selsaro.youche.R;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.util.UrcarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import start.Host;

/** The checks the log-in and mobile screens make on phone and code, and what the store keeps across log-in and log-out. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    /**
     * Returns the toast shown after the click, or null if none appears within the wait.
     */
    private static String press(Activity a, int id) {
        ShadowToast.reset();
        Host.click(a.findViewById(id));
        Host.until(() -> ShadowToast.getTextOfLatestToast() != null, 10000);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    @Test
    public void logInChecksThePhoneAndTheCode() {
        Flow.freshServer();
        LoginActivity login = Host.launch(new Intent(Host.app(), LoginActivity.class));
        // With the phone field empty, getting a code is refused before anything is sent.
        assertEquals("请输入手机号", press(login, R.id.tv_login_getcode));
        // Ten digits are too few; the phone must have eleven.
        type(login, R.id.et_login_phone, "1390000001");
        assertEquals("请输入正确的手机号", press(login, R.id.tv_login_getcode));
        // Eleven digits that start with 2 are still not a mobile number.
        type(login, R.id.et_login_phone, "23900000001");
        assertEquals("请输入正确的手机号", press(login, R.id.btn_login));
        type(login, R.id.et_login_phone, "13900000001");
        // Logging in before any code was requested is refused.
        assertEquals("请先获取验证码", press(login, R.id.btn_login));
        assertEquals("验证码已发送", press(login, R.id.tv_login_getcode));
        type(login, R.id.et_login_phone, "13900000002");
        // A code is tied to the phone it was sent to, so changing the phone brings back the
        // request-a-code prompt.
        assertEquals("请先获取验证码", press(login, R.id.btn_login)); // the code went to another phone
        type(login, R.id.et_login_phone, "13900000001");
        assertEquals("请输入验证码", press(login, R.id.btn_login));
        String code = BackendServer.lastSmsCode("13900000001");
        // Picks a six-digit code that is sure to differ from the real one.
        type(login, R.id.et_login_code, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", press(login, R.id.btn_login));
        assertFalse(login.isFinishing());
        assertFalse(SPUtil.getBoolean("islogin"));
        type(login, R.id.et_login_code, code);
        assertEquals("登录成功", press(login, R.id.btn_login));
        assertTrue(login.isFinishing());
        // isMobile accepts an 199 prefix but rejects a number with spaces in it.
        assertTrue(UrcarUtil.isMobile("19912345678"));
        assertFalse(UrcarUtil.isMobile("139 0000 0001"));
    }

    @Test
    public void changeMobileChecksTheIdTheNewPhoneAndItsCode() {
        Flow.freshServer();
        Flow.logIn("13900000001");
        ChangeMobileActivity change = Host.launch(new Intent(Host.app(), ChangeMobileActivity.class));
        // The ID number is checked first, before the phone or the code.
        assertEquals("请输入身份证号", press(change, R.id.btn_changemobile_confirm));
        type(change, R.id.et_changemobile_idcard, "110101199003079999");
        type(change, R.id.et_changemobile_phone, "13900000001");
        // The same number as the current phone is refused before any code is sent.
        assertEquals("新手机号与当前手机号相同", press(change, R.id.tv_changemobile_getcode));
        type(change, R.id.et_changemobile_phone, "13900000002");
        assertEquals("验证码已发送", press(change, R.id.tv_changemobile_getcode));
        type(change, R.id.et_changemobile_code, BackendServer.lastSmsCode("13900000002"));
        // A wrong ID number is refused only at confirm time, after the code is in place.
        assertEquals("身份证号码与账户不符", press(change, R.id.btn_changemobile_confirm));
        type(change, R.id.et_changemobile_idcard, "110101199003071234");
        // 13900000002 already belongs to another seeded user, so the change is refused even with
        // the right ID.
        assertEquals("该手机号已被注册", press(change, R.id.btn_changemobile_confirm));
        assertFalse(change.isFinishing());
        // After the refusals, neither the stored user nor the server record has changed.
        assertEquals("13900000001", UrcarUtil.getUserInfoFromSp().phone);
        assertEquals("13900000001", BackendServer.model().userByPhone("13900000001").phone);
    }

    @Test
    public void logInStoresTheUserAndLogOutForgetsItButNotTheDevice() {
        Flow.freshServer();
        // Keys that describe the device rather than the user; each is set to "<key>-value" so its
        // survival can be checked.
        String[] device = {"appinitdata", "cityCode", "locationcity", "faceiduuid"};
        for (String key : device) SPUtil.setString(key, key + "-value");
        SPUtil.setBoolean("isfirstopen", true);
        // A push token is already present before log-in; at 412, log-in must send it to the server
        // as the user's jpushTag.
        String pushToken = SPUtil.getString("pushtoken");
        assertFalse(pushToken.isEmpty());

        Flow.logIn("13900000002");
        assertTrue(SPUtil.getBoolean("islogin"));
        assertEquals("13900000002", UrcarUtil.getUserInfoFromSp().phone);
        assertEquals("李娜", UrcarUtil.getUserInfoFromSp().name);
        // The server's cookie is kept in the cookie set after log-in.
        assertTrue(SPUtil.getStringSet("cookies").toString().contains(BackendServer.COOKIE));
        assertEquals(pushToken, BackendServer.model().userByPhone("13900000002").jpushTag);
        // Details an unfinished identity check left behind.
        SPUtil.setString("driveFileNo", "110106001234");
        SPUtil.setString("idCardName", "李娜");
        SPUtil.setInt("idCardGender", 0);

        ProfileActivity profile = Host.launch(new Intent(Host.app(), ProfileActivity.class));
        Host.click(profile.findViewById(R.id.btn_profile_logout));
        assertTrue(Host.until(profile::isFinishing, 10000));
        assertFalse(SPUtil.getBoolean("islogin"));
        // After log-out the user info reads as empty and the cookie set is empty. The licence and
        // ID details read as empty, and idCardGender reads -1 where it was 0 before.
        assertEquals("", SPUtil.getString("userinfo"));
        assertTrue(SPUtil.getStringSet("cookies").isEmpty());
        assertEquals("", SPUtil.getString("driveFileNo"));
        assertEquals("", SPUtil.getString("idCardName"));
        assertEquals(-1, SPUtil.getInt("idCardGender"));
        // Device keys, the first-open flag and the push token all keep their values through
        // log-out.
        for (String key : device) assertEquals(key + "-value", SPUtil.getString(key));
        assertTrue(SPUtil.getBoolean("isfirstopen"));
        assertEquals(pushToken, SPUtil.getString("pushtoken"));
    }
}
