/*
 * Drives the older sign-in screens against the BackendServer model. Each test resets with
 * OldFlow.fresh, starts a screen, fills fields with type and reads the toast a button click
 * produces with clickForToast. Failing inputs come first, each chosen so that only one check can
 * reject it, and the last submit succeeds. The test then checks both what the screen stored in
 * SPUtils and what changed on the backend's user record. Verification codes are read back with
 * OldFlow.smsCode after the screen asks for one, and submits that go to the network are awaited
 * with Host.until.
 */
package com.selsaro.youche.activity;

import static com.selsaro.youche.activity.OldFlow.clickForToast;
import static com.selsaro.youche.activity.OldFlow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.selsaro.youche.CustomerAgreementActivity;
import com.selsaro.youche.R;
import com.selsaro.youche.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.backend.BackendServer;
import standin.backend.Model;
import start.Host;

/** The old generation's sign-in jobs (log in, register, passwords, super password, certification), each started by an Intent on its own screen. */
@RunWith(RobolectricTestRunner.class)
public class OldSignInJobsTest {

    /**
     * Returns the backend's record for a phone; tests set its fields directly to build a case and
     * read them to check the outcome.
     */
    private static Model.User user(String phone) {
        return BackendServer.model().userByPhone(phone);
    }

    @Test
    public void passwordLogInSignsInTheUserOfThatPhone() {
        OldFlow.fresh();
        LoginActivity login = OldFlow.start(LoginActivity.class);
        type(login, R.id.tv_login_phone, "13900000001");
        // The phone is filled but the password is still blank, so the empty-password toast appears
        // without the right credentials being involved.
        assertEquals("密码不能为空", clickForToast(login, R.id.tv_longing));
        type(login, R.id.tv_login_password, "youche002");
        // A registered phone with the wrong password gets the wrong-password toast.
        assertEquals("密码错误", clickForToast(login, R.id.tv_longing));
        // Only the phone changes here, to an unregistered number, while the wrong password stays
        // in its field.
        type(login, R.id.tv_login_phone, "13700000009");
        assertEquals("该号码未注册", clickForToast(login, R.id.tv_longing));
        // limitedStatus 1 marks the user as limited, so even the right password gets the
        // limited-user toast.
        user("13900000001").limitedStatus = 1;
        type(login, R.id.tv_login_phone, "13900000001");
        type(login, R.id.tv_login_password, "youche001");
        assertEquals("受限用户", clickForToast(login, R.id.tv_longing));

        user("13900000001").limitedStatus = 0;
        // With the flag cleared, the same click succeeds. The screen finishes with RESULT_OK and
        // stores the log-in flag, the user's id as a string, the name, and "1" under the key "0".
        assertEquals("登录成功", clickForToast(login, R.id.tv_longing));
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(SPUtils.getBoolean("isLogin", false));
        assertEquals(String.valueOf(user("13900000001").id), SPUtils.getString("customerid", ""));
        assertEquals("张伟", SPUtils.getString("name", ""));
        assertEquals("1", SPUtils.getString("0", ""));
    }

    @Test
    public void forgottenPasswordIsResetWithTheCodeSentToThePhone() {
        OldFlow.fresh();
        GetPasswordActivity reset = OldFlow.start(GetPasswordActivity.class);
        type(reset, R.id.et_getpassword_phone, "13900000001");
        // Asking for a code is what makes the backend hold one for this phone, so this click must
        // come before smsCode.
        Host.click(reset.findViewById(R.id.tv_password_getverificationcode));
        String code = OldFlow.smsCode("13900000001");
        type(reset, R.id.et_getpassword_password, "newpass99");
        // The wrong code is any six digits that differ from the real one, so this case cannot pass
        // by chance.
        type(reset, R.id.et_getpassword_verificationcode, code.equals("000000") ? "000001" : "000000");
        assertEquals("短信验证码错误", clickForToast(reset, R.id.getpassword_submit));
        type(reset, R.id.et_getpassword_phone, "13700000009");
        assertEquals("绑定手机号不存在", clickForToast(reset, R.id.getpassword_submit));
        type(reset, R.id.et_getpassword_phone, "13900000001");
        type(reset, R.id.et_getpassword_verificationcode, code);
        // The real submit goes over the network, so instead of reading a toast the test waits up
        // to ten seconds for the screen to finish.
        Host.click(reset.findViewById(R.id.getpassword_submit));
        assertTrue(Host.until(reset::isFinishing, 10000));

        // Logging in with the new password shows the reset reached the backend, not just the
        // screen.
        OldFlow.logIn("13900000001", "newpass99");
        assertTrue(SPUtils.getBoolean("isLogin", false));
    }

    @Test
    public void loggedInUserChangesPasswordOfTheStoredPhone() {
        OldFlow.fresh();
        OldFlow.logIn("13900000002", "youche002");
        AccountInfoChangePasswordActivity change = OldFlow.start(AccountInfoChangePasswordActivity.class);
        // The phone field comes from the stored session, so only the code and the new password are
        // typed.
        assertEquals("13900000002", OldFlow.text(change, R.id.et_getpassword_phone));
        Host.click(change.findViewById(R.id.tv_password_getverificationcode));
        String code = OldFlow.smsCode("13900000002");
        type(change, R.id.et_getpassword_password, "lina2024x");
        // A blank code is refused before the real code is entered.
        assertEquals("验证码不能为空", clickForToast(change, R.id.getpassword_submit));
        type(change, R.id.et_getpassword_verificationcode, code);
        Host.click(change.findViewById(R.id.getpassword_submit));
        assertTrue(Host.until(change::isFinishing, 10000));
        assertEquals("lina2024x", user("13900000002").password);
    }

    @Test
    public void superPasswordIsSetOnceThenChangedWithACode() {
        OldFlow.fresh();
        OldFlow.logIn("13900000001", "youche001");
        AccountInfoSuperPasswordActivity set = OldFlow.start(AccountInfoSuperPasswordActivity.class);
        type(set, R.id.tv_superpassword_superpassword, "pay12345");
        type(set, R.id.tv_superpassword_resuperpassword, "pay12346");
        // A mismatch between the two fields is caught with its own toast.
        assertEquals("两次密码不一致", clickForToast(set, R.id.tv_superpassword_comit));
        type(set, R.id.tv_superpassword_resuperpassword, "pay12345");
        assertEquals("设置成功", clickForToast(set, R.id.tv_superpassword_comit));
        assertTrue(set.isFinishing());
        assertTrue(SPUtils.getBoolean("ishassuperpassword", false));
        // The stored flag records only that a super password exists; no stored preference value
        // may equal the password itself.
        assertFalse("the password is not kept on the device", SPUtils.sp.getAll().containsValue("pay12345"));
        assertEquals("pay12345", user("13900000001").superPassword);

        // A second set attempt on a new screen fails and leaves the backend value alone, so
        // changing it has to go through the code-checked screen below.
        set = OldFlow.start(AccountInfoSuperPasswordActivity.class);
        type(set, R.id.tv_superpassword_superpassword, "pay99999");
        type(set, R.id.tv_superpassword_resuperpassword, "pay99999");
        assertEquals("设置失败", clickForToast(set, R.id.tv_superpassword_comit));
        assertEquals("pay12345", user("13900000001").superPassword);

        AccountInfoChangeSuperPasswordActivity change = OldFlow.start(AccountInfoChangeSuperPasswordActivity.class);
        Host.click(change.findViewById(R.id.tv_password_getverificationcode));
        String code = OldFlow.smsCode("13900000001");
        type(change, R.id.et_getpassword_password, "pay54321");
        type(change, R.id.et_getpassword_verificationcode, code);
        Host.click(change.findViewById(R.id.getpassword_submit));
        assertTrue(Host.until(change::isFinishing, 10000));
        assertEquals("pay54321", user("13900000001").superPassword);
    }

    @Test
    public void certificationUploadsBothPhotosAndSubmitsThem() {
        OldFlow.fresh();
        // The photo flow in this test runs with external storage reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A known password is put on the backend record first, so the log-in below can use it.
        user("13900000004").password = "zhao1234";
        OldFlow.logIn("13900000004", "zhao1234");
        CertificationActivity1 cert = OldFlow.start(CertificationActivity1.class);
        // Submitting before any photo is uploaded is refused.
        assertEquals("请先上传身份证或驾驶证", clickForToast(cert, R.id.tv_commit_photo));

        // Request codes 0 and 1 tell the person photo and the car photo apart when their results
        // come back.
        photograph(cert, R.id.tv_up_person_photo, 0);
        assertEquals("已上传", OldFlow.text(cert, R.id.tv_up_person_photo));
        photograph(cert, R.id.ib_up_car_photo, 1);
        assertEquals("已上传", OldFlow.text(cert, R.id.tv_up_car_photo));
        assertEquals("提交成功,我们将尽快审核!", clickForToast(cert, R.id.tv_commit_photo));
        assertTrue(cert.isFinishing());

        Model.User u = user("13900000004");
        assertEquals(Model.AUTH_PENDING, u.authState);
        // Each stored URL ends with the suffix for its kind of photo.
        assertTrue(u.cerFrontImgUrl.endsWith("_person.jpg"));
        assertTrue(u.driverLicenceUrl.endsWith("_car.jpg"));
        // replaceAll strips everything up to the last slash, leaving the file name under which the
        // model keeps the uploaded bytes.
        assertTrue(BackendServer.model().file(u.driverLicenceUrl.replaceAll(".*/", "")).length > 0);
    }

    /** Opens the photo screen from the button, takes a picture with the camera and hands the screen's result back. */
    private static void photograph(Activity cert, int button, int requestCode) {
        Host.click(cert.findViewById(button));
        // The click starts the photo screen for a result, and its request code must be the one
        // this button's result is expected under.
        ShadowActivity.IntentForResult open = shadowOf(cert).getNextStartedActivityForResult();
        assertEquals(requestCode, open.requestCode);
        // The photo screen is launched from the very Intent the certification screen sent, so it
        // sees the same extras.
        Activity photo = Host.launch(open.intent);
        Host.click(photo.findViewById(R.id.bt_certification_photograph));
        ShadowActivity.IntentForResult camera = shadowOf(photo).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A solid 640 by 480 bitmap under the "data" extra is what an ACTION_IMAGE_CAPTURE result
        // without an output file carries back.
        Bitmap shot = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.BLUE);
        shadowOf(photo).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", shot));
        // The photo screen finishes by itself once it has handled the picture, so the test waits
        // for that.
        assertTrue(Host.until(photo::isFinishing, 10000));
        // The finished screen's result code and Intent are passed back by hand with the original
        // request, which is how the certification screen receives them.
        shadowOf(cert).receiveResult(open.intent, shadowOf(photo).getResultCode(), shadowOf(photo).getResultIntent());
    }

    @Test
    public void registeringCreatesAUserWhoCanLogIn() {
        OldFlow.fresh();
        RegistActivity regist = OldFlow.start(RegistActivity.class);
        // The agreement link's Intent is launched, and its WebView must have loaded the agreement
        // page from the backend's base URL.
        CustomerAgreementActivity agreement = Host.launch(OldFlow.opens(regist.findViewById(R.id.tv_regist_customer_agreement)));
        assertEquals(BackendServer.baseUrl() + "/h5/agreement.html",
                shadowOf((WebView) agreement.findViewById(R.id.wv_customer_agreement)).getLastLoadedUrl());

        type(regist, R.id.regist_phone, "13900000002");
        // A phone that is already registered is refused as soon as a code is asked for.
        assertEquals(regist.getString(R.string.already_regist), clickForToast(regist, R.id.regist_getverificationcode));
        type(regist, R.id.regist_phone, "13700000001");
        // Toasts are cleared so that any toast from the code request can be seen.
        ShadowToast.reset();
        Host.click(regist.findViewById(R.id.regist_getverificationcode));
        String code = OldFlow.smsCode("13700000001");
        // Running the main looper for half a second gives a late toast from the request time to
        // appear before the null check.
        Host.run(500);
        assertNull("a sent code is no error", ShadowToast.getTextOfLatestToast());

        type(regist, R.id.regist_password, "abcdefgh");
        // Eight letters with no digit break the two-kinds rule.
        assertEquals("密码格式错误，必须包含数字和字符，长度在8位以上。", clickForToast(regist, R.id.regist_submit));
        type(regist, R.id.regist_password, "abc12345");
        assertEquals("验证码不能为空", clickForToast(regist, R.id.regist_submit));
        type(regist, R.id.regist_verificationcode, code.equals("000000") ? "000001" : "000000");
        assertEquals("短信验证码错误", clickForToast(regist, R.id.regist_submit));
        type(regist, R.id.regist_verificationcode, code);
        assertEquals(regist.getString(R.string.regist_success), clickForToast(regist, R.id.regist_submit));
        assertTrue(regist.isFinishing());

        // Logging in with the new account stores its backend id, which shows the registration
        // created a real user.
        OldFlow.logIn("13700000001", "abc12345");
        assertEquals(String.valueOf(user("13700000001").id), SPUtils.getString("customerid", ""));
    }
}
