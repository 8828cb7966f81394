/*
 * Drives the old account screens and the help fragment under Robolectric against BackendServer.
 * Each test first calls OldFlow.fresh(), so nothing left by an earlier test leaks in. Fields are
 * filled with OldFlow.type, and clickForToast returns the toast a click raised. Host.until waits
 * for a server reply and returns whether the condition came true in time. Each result is checked
 * twice: on screen, and in what the server model or SPUtils holds afterwards.
 */
package com.selsaro.youche;

import static com.selsaro.youche.activity.OldFlow.clickForToast;
import static com.selsaro.youche.activity.OldFlow.text;
import static com.selsaro.youche.activity.OldFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.selsaro.youche.activity.LoginActivity;
import com.selsaro.youche.activity.OldFlow;
import com.selsaro.youche.db.MyNoticeDao;
import com.selsaro.youche.fragment.HelpFragment;
import com.selsaro.youche.util.SPUtils;
import com.taldabex.widget.messagedialog.MessageDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** The old generation's top-level account screens (SMS log-in, person info, notices, about) and its help page. */
@RunWith(RobolectricTestRunner.class)
public class OldAccountScreensTest {

    @Test
    public void smsCodeLogInSignsInWithTheCodeSentToARegisteredPhone() {
        OldFlow.fresh();
        SecurityCodelogin sms = OldFlow.start(SecurityCodelogin.class);
        // Ten digits, one short of a mobile number, so the phone-format toast is expected.
        type(sms, R.id.et_login_phone, "1390000000");
        assertEquals(sms.getString(R.string.phone_err), clickForToast(sms, R.id.tv_send_code));
        // Well-formed but not a registered user, so sending a code is refused with the
        // not-registered message.
        type(sms, R.id.et_login_phone, "13700000009");
        assertEquals(sms.getString(R.string.not_regist), clickForToast(sms, R.id.tv_send_code));
        type(sms, R.id.et_login_phone, "13900000002");
        Host.click(sms.findViewById(R.id.tv_send_code));
        // The code is read back from what the server recorded for this phone.
        String code = OldFlow.smsCode("13900000002");
        assertEquals("验证码不能为空", clickForToast(sms, R.id.tv_longing));
        // Picks a code sure to differ from the issued one: if the issued code is 000000 the guess
        // becomes 000001, otherwise it is 000000.
        type(sms, R.id.et_login_code, code.equals("000000") ? "000001" : "000000");
        assertEquals("验证码错误", clickForToast(sms, R.id.tv_longing));
        type(sms, R.id.et_login_code, code);
        Host.click(sms.findViewById(R.id.tv_longing));
        // Waits up to 10 s for the screen to close after the log-in reply; the SPUtils checks
        // below only hold once it has.
        assertTrue(Host.until(sms::isFinishing, 10000));
        // The stored customer id must be the server model's id for this phone, written as a
        // string.
        assertEquals(String.valueOf(BackendServer.model().userByPhone("13900000002").id), SPUtils.getString("customerid", ""));
        assertEquals("李娜", SPUtils.getString("name", ""));
        assertTrue(SPUtils.getBoolean("isLogin", false));

        // A new screen with the same phone and the already used code must be refused, and an
        // unregistered phone fails on the user name rather than on the code.
        SecurityCodelogin again = OldFlow.start(SecurityCodelogin.class);
        type(again, R.id.et_login_phone, "13900000002");
        type(again, R.id.et_login_code, code);
        assertEquals("a code serves once", "验证码错误", clickForToast(again, R.id.tv_longing));
        type(again, R.id.et_login_phone, "13700000009");
        assertEquals("用户名错误", clickForToast(again, R.id.tv_longing));
        // After these refusals the latest dialog shown must be closed again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void personInfoShowsAndSavesTheUsersDetails() {
        OldFlow.fresh();
        PersonInfoActivity away = OldFlow.start(PersonInfoActivity.class);
        // Without a session the screen toasts a log-in request, finishes itself and starts the
        // LoginActivity imported from the activity package.
        assertEquals("请先登录", OldFlow.toast());
        assertTrue(away.isFinishing());
        assertEquals(LoginActivity.class.getName(), Host.nextStarted(1000).getComponent().getClassName());

        OldFlow.logIn("13900000001", "youche001");
        PersonInfoActivity info = OldFlow.start(PersonInfoActivity.class);
        // The phone field fills only after the server's details arrive, so the test waits up to 10
        // s for it.
        assertTrue(Host.until(() -> text(info, R.id.tv_person_info_phone).equals("13900000001"), 10000));
        assertEquals("张伟", text(info, R.id.et_person_info_nickname));
        assertEquals("张伟", text(info, R.id.et_person_info_name));
        assertTrue(((RadioButton) info.findViewById(R.id.rb_person_info_male)).isChecked());

        // A single space is refused like an empty nickname.
        type(info, R.id.et_person_info_nickname, " ");
        assertEquals("请输入昵称", clickForToast(info, R.id.tv_person_info_save));
        type(info, R.id.et_person_info_nickname, "阿伟");
        type(info, R.id.et_person_info_name, "张小伟");
        Host.click(info.findViewById(R.id.rb_person_info_female));
        assertEquals("保存成功", clickForToast(info, R.id.tv_person_info_save));
        assertTrue(info.isFinishing());
        Model.User u = BackendServer.model().userByPhone("13900000001");
        // Choosing the female button is stored as sex 0, so the server's record reads the new
        // nickname, the new name and 0, joined by spaces.
        assertEquals("阿伟 张小伟 0", u.nickname + " " + u.name + " " + u.sex);
        assertEquals("张小伟", SPUtils.getString("name", ""));
    }

    @Test
    public void noticesListTheStoredOnesAndOpenTheTappedOne() {
        OldFlow.fresh();
        // Called only for its side effect of opening the notice database, so notice.db has its
        // table before the raw inserts below.
        new MyNoticeDao(Host.app()).getAll();
        SQLiteDatabase db = Host.app().openOrCreateDatabase("notice.db", 0, null);
        String page = BackendServer.baseUrl() + "/h5/more.html";
        // The older row has an empty url and the newer one points at a page the server serves, so
        // only the newer notice has a page to load.
        String[][] rows = {{"系统维护通知", "2024-05-01 09:00", ""}, {"您的认证已通过", "2024-05-02 10:30", page}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("message", row[0]);
            values.put("time", row[1]);
            values.put("url", row[2]);
            db.insert("notice", null, values);
        }
        db.close();

        MyNoticeActivity notices = OldFlow.start(MyNoticeActivity.class);
        // The newer notice is listed first, ahead of the one inserted before it.
        assertTrue(Host.screenText(notices).contains("您的认证已通过 | 2024-05-02 10:30 | 系统维护通知 | 2024-05-01 09:00"));
        ListView list = notices.findViewById(R.id.lv_my_notice);
        View first = list.getChildAt(0);
        // Tapping the top row opens the newer notice, the one with a url.
        Host.tap(list, first.getLeft() + 10, first.getTop() + 10);
        Intent open = Host.nextStarted(2000);
        assertEquals(NoticeDetailActivity.class.getName(), open.getComponent().getClassName());

        NoticeDetailActivity detail = Host.launch(open);
        assertEquals("您的认证已通过", text(detail, R.id.tv_notice_detail_message));
        assertEquals("2024-05-02 10:30", text(detail, R.id.tv_notice_detail_time));
        WebView web = detail.findViewById(R.id.wv_notice_detail);
        assertEquals(View.VISIBLE, web.getVisibility());
        // With a url the detail screen shows its WebView and loads exactly that page.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheVersionAndCallsTheServiceLine() {
        OldFlow.fresh();
        AboutYouCheActivity about = OldFlow.start(AboutYouCheActivity.class);
        assertEquals("有车V 4.1.4", text(about, R.id.tv_version));
        // OldFlow.opens clicks the view and returns the intent it started.
        assertEquals(CustomerAgreementActivity.class.getName(), OldFlow.opens(about.findViewById(R.id.tv_customer_agreement)).getComponent().getClassName());

        Host.click(about.findViewById(R.id.rl_call_me));
        MessageDialog call = (MessageDialog) ShadowDialog.getLatestDialog();
        assertEquals("400-000-0000", call.getMessage());
        // The OK button dials rather than calls: ACTION_DIAL with a tel: uri only fills in the
        // dialer.
        Intent dial = OldFlow.opens(call.getOkButton());
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-000-0000", dial.getDataString());
    }

    @Test
    public void helpListsTheEntriesAndOpensATappedOne() {
        OldFlow.fresh();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A bare FragmentActivity hosts the fragment; commitNow attaches it at once, so its list
        // can be looked up on the next line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HelpFragment()).commitNow();
        ListView list = host.findViewById(R.id.lv_help);
        // The three help entries arrive from the server, hence the wait of up to 10 s.
        assertTrue(Host.until(() -> list.getChildCount() == 3, 10000));
        assertTrue(Host.screenText(host).contains("使用帮助 | 如何注册 | 如何认证 | 什么是超级密码"));
        View second = list.getChildAt(1);
        Host.tap(list, second.getLeft() + 10, second.getTop() + 10);
        // Tapping the second entry opens its answer directly below its title, above the third
        // entry.
        assertTrue(Host.screenText(host).contains("如何认证 | 在我的页面点击实名认证，上传身份证和驾驶证照片后提交审核。 | 什么是超级密码"));
    }
}
