/*
 * Collects the ID number, a new phone and its SMS code, checks them on the device, then sends one
 * phone-change request; on success the new phone is written into the stored user info. Both the
 * get-code link and the confirm button go through checkedPhone, so sending a code and confirming
 * use the same phone rules. A single SmsCodeSender, built in onCreate, serves both steps and is
 * cancelled in onDestroy. The request's subscription is added to the inherited disposable.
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
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.LoadingDialog;

/**
 * 更换手机号: the user's ID number, the new phone and the code sent to it. On success the stored
 * user takes the new phone and the screen closes with RESULT_OK.
 */
public class ChangeMobileActivity extends BaseActivity {

    @BindView(R.id.tv_changemobile_current)
    TextView currentText;
    @BindView(R.id.et_changemobile_idcard)
    EditText idCardEdit;
    @BindView(R.id.et_changemobile_phone)
    EditText phoneEdit;
    @BindView(R.id.et_changemobile_code)
    EditText codeEdit;
    @BindView(R.id.tv_changemobile_getcode)
    TextView getCodeText;
    @BindView(R.id.btn_changemobile_confirm)
    Button confirmButton;

    LoadingDialog loadingDialog;
    /**
     * Shared by sendSms and changePhone: it is given the phone each time, and the loading dialog
     * is passed to it.
     */
    SmsCodeSender smsCode;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_changemobile);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_changemobile, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
        smsCode = new SmsCodeSender(this, getCodeText, codeEdit, loadingDialog);
        UserInfoEntity userInfo = UrcarUtil.getUserInfoFromSp();
        // phoneString is only called on a stored phone of seven or more characters; a missing or
        // shorter phone leaves the line empty.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.phone) && userInfo.phone.length() >= 7) {
            currentText.setText("当前手机号  ".concat(UrcarUtil.phoneString(userInfo.phone)));
        } else {
            currentText.setText("");
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_changemobile_getcode, R.id.btn_changemobile_confirm})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_changemobile_getcode:
                sendSms();
                break;
            case R.id.btn_changemobile_confirm:
                changePhone();
                break;
        }
    }

    /**
     * Returns the trimmed phone, or null after a toast. The checks run in order: empty, then
     * format, then equal to the stored phone, and only the first failure is shown.
     */
    private String checkedPhone() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            NetworkToast.otherError(this, "请输入新手机号").show();
            return null;
        }
        if (!UrcarUtil.isMobile(phone)) {
            NetworkToast.otherError(this, "请输入正确的手机号").show();
            return null;
        }
        // The stored user is read on each call; with no stored user the same-phone check is
        // skipped.
        UserInfoEntity userInfo = UrcarUtil.getUserInfoFromSp();
        if (userInfo != null && phone.equals(userInfo.phone)) {
            NetworkToast.otherError(this, "新手机号与当前手机号相同").show();
            return null;
        }
        return phone;
    }

    private void sendSms() {
        String phone = checkedPhone();
        if (phone != null) smsCode.send(phone);
    }

    private void changePhone() {
        String idCard = idCardEdit.getText().toString().trim();
        if (TextUtils.isEmpty(idCard)) {
            NetworkToast.otherError(this, "请输入身份证号").show();
            return;
        }
        // Checked again on confirm because the field can be edited after the code was sent.
        final String phone = checkedPhone();
        if (phone == null) return;
        // A null result stops here, so no request is sent without a code.
        String code = smsCode.checkedCode(phone);
        if (code == null) return;
        disposable.add(ApiService.getInstance().changePhoneNumber(ApiParamsUtil.getChangePhoneNoParams(idCard, phone, code))
                .compose(RxSchedulers.compose(this))
                .subscribeWith(new BaseSubscriber<Object>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<Object> response) {
                        // The stored user is read again here and updated only if present; with no
                        // stored user the change still counts as done and the screen closes.
                        UserInfoEntity userInfo = UrcarUtil.getUserInfoFromSp();
                        if (userInfo != null) {
                            userInfo.phone = phone;
                            UrcarUtil.saveUserInfoToSp(userInfo);
                        }
                        NetworkToast.sucess(ChangeMobileActivity.this, "手机号更换成功").show();
                        // Lets the screen that opened this one know the phone changed.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onResponseError(HttpResponse<Object> response) {
                        NetworkToast.otherError(ChangeMobileActivity.this, response.msg).show();
                    }
                }));
    }

    @Override
    protected void onDestroy() {
        // Cancelled before super.onDestroy, while this screen's views still exist.
        smsCode.cancel();
        super.onDestroy();
    }
}
