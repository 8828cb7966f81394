/*
 * Signs in with a phone and an SMS code, in the same shape as the phone-change screen. The
 * get-code link checks the phone and hands it to an SmsCodeSender. The login button checks the
 * phone again, checks the code, and sends only the code. A reply with a user stores it, sets the
 * login flag, registers the push id and closes the screen. The code sender is built in onCreate
 * and cancelled in onDestroy.
 */
package com.selsaro.youche.ui.account;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.UserInfoEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.LoadingDialog;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 验证码登录. The code is sent to the phone by sendSMS; login then sends only the code, and the
 * server ties it to the phone through the session cookie of the sendSMS call. On success the user
 * is stored, the "islogin" flag is set and the screen closes with RESULT_OK.
 */
public class LoginActivity extends BaseActivity {

    @BindView(R.id.et_login_phone)
    EditText phoneEdit;
    @BindView(R.id.et_login_code)
    EditText codeEdit;
    @BindView(R.id.tv_login_getcode)
    TextView getCodeText;
    @BindView(R.id.btn_login)
    Button loginButton;

    LoadingDialog loadingDialog;
    SmsCodeSender smsCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_login, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
        smsCode = new SmsCodeSender(this, getCodeText, codeEdit, loadingDialog);
    }

    @OnClick({R.id.iv_back, R.id.tv_login_getcode, R.id.btn_login})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_login_getcode:
                sendSms();
                break;
            case R.id.btn_login:
                login();
                break;
        }
    }

    /**
     * @return the phone in the field, or null after showing why it cannot be used
     */
    private String checkedPhone() {
        // Checks run in order, empty and then format, and only the first failure is shown.
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            NetworkToast.otherError(this, "请输入手机号").show();
            return null;
        }
        if (!UrcarUtil.isMobile(phone)) {
            NetworkToast.otherError(this, "请输入正确的手机号").show();
            return null;
        }
        return phone;
    }

    private void sendSms() {
        String phone = checkedPhone();
        if (phone != null) smsCode.send(phone);
    }

    private void login() {
        // Checked again because the field can change after the code was sent.
        String phone = checkedPhone();
        if (phone == null) return;
        // A null result stops the login before any request is made.
        String code = smsCode.checkedCode(phone);
        if (code == null) return;
        disposable.add(ApiService.getInstance().login(ApiParamsUtil.getLoginParams(code))
                .compose(RxSchedulers.compose(this))
                .subscribeWith(new BaseSubscriber<UserInfoEntity>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<UserInfoEntity> response) {
                        // A success reply that carries no user is shown as an error, and nothing
                        // is stored.
                        if (response.content == null) {
                            NetworkToast.otherError(LoginActivity.this, response.msg).show();
                            return;
                        }
                        // The user is saved before the flag is set, so a set flag finds a stored
                        // user.
                        UrcarUtil.saveUserInfoToSp(response.content);
                        SPUtil.setBoolean("islogin", true);
                        // Started before finish, because its request is not tied to this screen.
                        updateJPushTag();
                        NetworkToast.sucess(LoginActivity.this, "登录成功").show();
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onResponseError(HttpResponse<UserInfoEntity> response) {
                        NetworkToast.otherError(LoginActivity.this, response.msg).show();
                    }
                }));
    }

    /**
     * Tells the server this device's push id. Fire and forget: it is not tied to this screen, which
     * closes at once, and its outcome is not shown.
     */
    private void updateJPushTag() {
        // Without a stored push token there is nothing to register, so no request is made.
        String pushToken = SPUtil.getString("pushtoken");
        if (TextUtils.isEmpty(pushToken)) return;
        // Only subscribeOn is used; neither handler touches views, so no main-thread switch is
        // needed. The subscription is not added to disposable, so it keeps running after the
        // screen closes.
        ApiService.getInstance().updateJPushTag(ApiParamsUtil.getUpdateJPushTagParams(pushToken))
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<HttpResponse<Object>>() {
                    @Override
                    public void accept(HttpResponse<Object> response) {
                    }
                }, new Consumer<Throwable>() {
                    // Even an empty error consumer matters: without one, RxJava passes an error to
                    // its global error handler.
                    @Override
                    public void accept(Throwable throwable) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy, while the views it was given still exist.
        smsCode.cancel();
        super.onDestroy();
    }
}
