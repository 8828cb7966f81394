/*
 * Lets the user change the account password with an SMS verification code sent to the phone number
 * saved in preferences. onClick routes taps to checkcode, which requests a code and starts a
 * 60-second countdown, or to getPassword, which validates the inputs and submits them through
 * LoginApi.changePassword. Countdown ticks come from a Timer thread and go to the main-thread
 * handler, which relabels the code button and re-enables it at zero. The phone field is shared:
 * initView fills it, checkcode may replace it, and getPassword validates it.
 */
package com.selsaro.youche.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.StringUtil;
import com.selsaro.youche.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改密码
 */
public class AccountInfoChangePasswordActivity extends BaseActivity {

    private TextView tv_title_conter, tv_title_gack;
    private ImageView iv_title_home;
    private LoadingDialog dialog;

    private EditText getpassword_password;
    private EditText getpassword_verificationcode;
    private Button getpassword_submit;

    private String phone, password, verificationcode;
    private TextView password_getverificationcode, getpassword_phone;
    private Timer timer;

    /**
     * The layout must be set before initView, because every findViewById call there looks up views
     * in it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        initView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_password_getverificationcode:
                checkcode();
                break;
            case R.id.getpassword_submit:
                getPassword();
                break;
            case R.id.tv_title_gack:
                finish();
                break;
            case R.id.iv_title_home:
                startActivity(MainActivity.getIntent(this));
                break;
        }
    }

    @Override
    public void initView() {
        tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
        tv_title_conter.setText("修改密码");
        iv_title_home = (ImageView) findViewById(R.id.iv_title_home);
        iv_title_home.setOnClickListener(this);
        tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
        tv_title_gack.setOnClickListener(this);

        // With the empty default, a missing preference later fails the empty-phone check in
        // getPassword and the format check in checkcode.
        phone = SPUtils.getString("phone", "");

        // Shows the saved number; checkcode reads the number back from this view, not from
        // preferences.
        getpassword_phone = (TextView) findViewById(R.id.et_getpassword_phone);
        getpassword_phone.setText(phone);
        getpassword_password = (EditText) findViewById(R.id.et_getpassword_password);
        getpassword_verificationcode = (EditText) findViewById(R.id.et_getpassword_verificationcode);
        getpassword_submit = (Button) findViewById(R.id.getpassword_submit);
        getpassword_submit.setOnClickListener(this);
        password_getverificationcode = (TextView) findViewById(R.id.tv_password_getverificationcode);
        password_getverificationcode.setBackgroundResource(R.drawable.verificationcode_normal);
        password_getverificationcode.setOnClickListener(this);

        dialog = new LoadingDialog(this);
    }

    /**
     * Built during construction on the main thread, so its messages are handled there and can
     * touch views, which the timer thread cannot. msg.what carries the seconds left: 60 shows
     * "60s后重发", and 0 stops the timer and restores the button.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what > 0) {
                password_getverificationcode.setText(msg.what + "s后重发");
            } else if (msg.what == 0) {
                // Without this the task keeps running and posts negative counts, which neither
                // branch acts on.
                timer.cancel();
                password_getverificationcode.setText("重新获取");
                password_getverificationcode.setClickable(true);
                password_getverificationcode.setBackgroundResource(R.drawable.verificationcode_normal);
            }
        }

        ;
    };

    /**
     * Reads the fields untrimmed, so any space makes passwordRegExp fail, since its pattern
     * accepts only non-whitespace characters.
     */
    public void getValue() {
        password = getpassword_password.getText().toString();
        verificationcode = getpassword_verificationcode.getText().toString();
    }


    /**
     * Checks run in a fixed order and only the first failure is shown; the request is sent only
     * when all pass and the device reports a connection.
     */
    public void getPassword() {
        getValue();
        if (StringUtil.isNull(phone)) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
        } else if (!phoneRegExp(phone)) {
            Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
        } else if (StringUtil.isNull(password)) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!passwordRegExp(password)) {
            ToastUtil.toast("密码格式错误，必须包含数字和字符，长度在8位以上。");
        } else if (StringUtil.isNull(verificationcode)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
        } else if (!NetUtil.isConnected(getApplication())) {
            ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
        } else {
            // The dialog stays up until an error path dismisses it or the screen finishes.
            dialog.show();
            LoginApi loginApi = new LoginApi();
            loginApi.changePassword(phone, password, verificationcode, new RequestCallBack<String>() {

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // Any code other than 1001 or 1002, including a missing one, is taken as
                    // success and closes the screen.
                    String errorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
                    if ("1001".equals(errorCode)) {
                        ToastUtil.toast("绑定手机号不存在");
                        dialog.dismiss();
                    } else if ("1002".equals(errorCode)) {
                        ToastUtil.toast("短信验证码错误");
                        dialog.dismiss();
                    } else {
                        finish();
                    }
                }

                @Override
                public void onFailure(HttpException error, String arg1) {
                    dialog.dismiss();
                    ToastUtil.toast("服务器请求失败,请稍后在试!");
                }
            });

        }
    }


    /**
     * Re-reads and trims the displayed number into the shared phone field, so a later submit uses
     * this value.
     */
    public void checkcode() {
        // 检查手机号
        phone = getpassword_phone.getText().toString().trim();
        if (!phoneRegExp(phone)) {
            ToastUtil.toast(R.string.phone_err);
        } else {

            LoginApi loginApi = new LoginApi();
            // The request is asynchronous and the countdown below starts at once whatever the
            // outcome, so the button stays locked for the full minute even after a failure.
            loginApi.checkcode(phone, new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    LogUtils.i(error.getMessage());
                    ToastUtil.toast(getResources().getString(R.string.service_err));
                }

                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    LogUtils.i(info.result);
                }
            });
            timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                // Runs at once, then every 1000 ms: the first run posts 60, each later one a
                // second less, and the 61st run, 60 seconds in, posts 0.
                int i = 60;

                @Override
                public void run() {
                    Message msg = new Message();
                    msg.what = i--;
                    handler.sendMessage(msg);
                }
            };
            timer.schedule(timerTask, 0, 1000);
            // Disabling the button keeps checkcode from starting a second timer until the handler
            // re-enables it at zero.
            password_getverificationcode.setClickable(false);
            password_getverificationcode.setBackgroundResource(R.drawable.verificationcode_pre);
        }
    }


    /**
     * Accepts a 13x, 15x or 18x prefix, or 170, 176, 177 or 178, followed by eight digits.
     * Example: "13812345678" matches as 138 plus 12345678; "12812345678" fails because 128 is not
     * a listed prefix.
     */
    public boolean phoneRegExp(String phone) {
        Pattern p = Pattern
                .compile("^(((13[0-9]{1})|(18[0-9]{1})|170|(15[0-9]{1})|170|176|177|178)+\\d{8})$");
        Matcher m = p.matcher(phone);
        return m.matches();
    }


    /**
     * The lookaheads reject passwords made only of uppercase letters, only lowercase, only digits
     * or only other symbols; the remainder demands eight or more non-whitespace characters.
     * Example: "abcd1234" passes, "abcdefgh" fails as all lowercase, "ab12" fails as too short.
     */
    public boolean passwordRegExp(String password) {
        Pattern p = Pattern.compile("^(?![A-Z]*$)(?![a-z]*$)(?![0-9]*$)(?![^a-zA-Z0-9]*$)\\S{8,}");
        Matcher m = p.matcher(password);
        return m.matches();
    }

    /**
     * Returns an explicit intent that opens this screen; no extras are put into it.
     */
    public static Intent getIntent(Context context, String flag) {
        Intent intent = new Intent(context, AccountInfoChangePasswordActivity.class);
        return intent;
    }

}
