/*
 * Sends an SMS code and checks the code the user typed against the phone it was sent to. send
 * posts the request through the activity's CompositeDisposable; only its success callback records
 * the phone, restarts the countdown and focuses the code field. checkedCode reads the code only if
 * the phone being submitted matches the recorded one. cancel stops a running countdown, and the
 * caller decides when to call it.
 */
package com.selsaro.youche.ui.account;

import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.selsaro.youche.R;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.views.LoadingDialog;

import java.util.Locale;

/**
 * The SMS code of the log-in and change-of-phone screens: sends it by sendSMS, remembers the phone
 * it went to, and runs the 60-second resend countdown on the screen's "get code" button.
 */
class SmsCodeSender {

    private final BaseActivity activity;
    private final TextView getCodeText;
    private final EditText codeEdit;
    private final LoadingDialog loadingDialog;
    /**
     * Null until the first successful send; each later success replaces it.
     */
    private CountDownTimer countDownTimer;

    /**
     * The phone the last code was sent to. A changed phone field asks for a new code.
     */
    private String smsPhone;

    SmsCodeSender(BaseActivity activity, TextView getCodeText, EditText codeEdit, LoadingDialog loadingDialog) {
        this.activity = activity;
        this.getCodeText = getCodeText;
        this.codeEdit = codeEdit;
        this.loadingDialog = loadingDialog;
    }

    void send(final String phone) {
        // The loadingDialog goes to BaseSubscriber, and the subscription is held in the activity's
        // CompositeDisposable.
        activity.disposable.add(ApiService.getInstance().sendSMS(ApiParamsUtil.getSmsParams(phone))
                .compose(RxSchedulers.compose(activity))
                .subscribeWith(new BaseSubscriber<Object>(activity, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<Object> response) {
                        // This is set only on success, so a failed send keeps the previously
                        // recorded phone.
                        smsPhone = phone;
                        NetworkToast.sucess(activity, "验证码已发送").show();
                        startCountDown();
                        codeEdit.requestFocus();
                    }

                    @Override
                    public void onResponseError(HttpResponse<Object> response) {
                        // Shows the server's own message; the countdown does not start and the
                        // button stays enabled.
                        NetworkToast.otherError(activity, response.msg).show();
                    }
                }));
    }

    /**
     * @return the code typed for this phone, or null after showing why it cannot be used
     */
    String checkedCode(String phone) {
        // This is an exact String.equals, so the phone must be written as it was for send. For
        // example, if the code went to "13800000000" and the field now reads "13900000000", the
        // user gets a toast and null is returned.
        if (smsPhone == null || !smsPhone.equals(phone)) {
            NetworkToast.otherError(activity, "请先获取验证码").show();
            return null;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            NetworkToast.otherError(activity, "请输入验证码").show();
            return null;
        }
        return code;
    }

    private void startCountDown() {
        // Cancelling the old timer stops two timers from writing to the same button.
        if (countDownTimer != null) countDownTimer.cancel();
        getCodeText.setEnabled(false);
        countDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59998 ms left gives (59998+999)/1000 = 60 and 998 ms gives 1, so the
                // label counts 60 down to 1 and never shows 0.
                getCodeText.setText(String.format(Locale.CHINA, "%d秒后重发", (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                getCodeText.setEnabled(true);
                getCodeText.setText(R.string.get_smscode);
            }
        };
        countDownTimer.start();
    }

    void cancel() {
        // CountDownTimer.cancel does not call onFinish, so the button keeps its disabled countdown
        // text.
        if (countDownTimer != null) countDownTimer.cancel();
    }
}
