/*
 * Drives a password-reset screen where the user enters a phone number, a new password and an SMS
 * code. Tapping the code label checks the phone, asks LoginApi to send a code and starts a
 * 60-second countdown. A Timer thread posts each tick to the handler, which updates the label and
 * re-enables it at zero. Submitting checks all three fields and the network in order, then calls
 * LoginApi.getPassword while a loading dialog shows. The reply's header error code decides whether
 * to stay with a message or close the screen.
 */
package com.selsaro.youche.activity;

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

public class GetPasswordActivity extends BaseActivity {
	private EditText getpassword_phone;
	private EditText getpassword_password;
	private EditText getpassword_verificationcode;
	private Button getpassword_submit;
	private TextView password_getverificationcode;
	
	private TextView tv_title_conter;
	private ImageView iv_title_home;// 进入首页
	private TextView tv_title_gack;// 返回

	/**
	 * Created anew on each code request and cancelled by the handler once the countdown reaches
	 * zero.
	 */
	private Timer timer;
	private String phone;
	private String password;
	private String verificationcode;
	private LoadingDialog dialog;



	/**
	 * Receives countdown ticks on the thread that created it, and msg.what carries the seconds
	 * left. Values from 60 down to 1 show "Ns后重发", and 0 stops the timer and restores the normal,
	 * clickable label.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what > 0) {
				password_getverificationcode.setText(msg.what + "s后重发");

			} else if (msg.what == 0) {
				timer.cancel();
				password_getverificationcode.setText("重新获取");
				password_getverificationcode.setClickable(true);
				password_getverificationcode.setBackgroundResource(R.drawable.verificationcode_normal);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getpassword);
		initView();
	}
	/**
	 * Handles clicks for every listener registered in initView.
	 */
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
		default:
			break;
		}
	}
	@Override
	public void initView() {
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("找回密码");
		iv_title_home = (ImageView) findViewById(R.id.iv_title_home);
		iv_title_home.setOnClickListener(this);
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		tv_title_gack.setOnClickListener(this);

		SPUtils.getString("phone", "");
		getpassword_phone = (EditText) findViewById(R.id.et_getpassword_phone);
		getpassword_password = (EditText) findViewById(R.id.et_getpassword_password);
		getpassword_verificationcode = (EditText) findViewById(R.id.et_getpassword_verificationcode);
		getpassword_submit = (Button) findViewById(R.id.getpassword_submit);
		getpassword_submit.setOnClickListener(this);
		password_getverificationcode = (TextView) findViewById(R.id.tv_password_getverificationcode);
		password_getverificationcode.setBackgroundResource(R.drawable.verificationcode_normal);
		password_getverificationcode.setOnClickListener(this);
		dialog = new LoadingDialog(this);
	}

	public void getValue() {
		phone = getpassword_phone.getText().toString();
		password = getpassword_password.getText().toString();
		verificationcode = getpassword_verificationcode.getText().toString();
	}

	/**
	 * Checks run in order, and the first failure shows a toast and stops, so no request is sent.
	 * The phone is not trimmed here, unlike in checkcode, so "13812345678 " with a trailing space
	 * is rejected.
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
		}else if (StringUtil.isNull(verificationcode)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
		} else if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
		} else {
			dialog.show();
			new LoginApi().getPassword(phone, password,verificationcode, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Codes "1001" and "1002" keep the screen open for correction. Any other code,
					// including a missing one, is taken as success and closes the screen.
					String code = JsonUtil.getHeaderErrorCode(responseInfo.result);
					if ("1001".equals(code)) {
						ToastUtil.toast("绑定手机号不存在");
						dialog.dismiss();
					} else if ("1002".equals(code)) {
						ToastUtil.toast("短信验证码错误");
						dialog.dismiss();
					}else{
						finish();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					ToastUtil.toast("服务器请求失败,请稍后在试!");
				}
			});
		}
	}

	/**
	 * The countdown and the disabled label start as soon as the request is issued, whatever its
	 * outcome, so a failed send still locks the label for 60 seconds.
	 */
	public void checkcode() {
		phone = getpassword_phone.getText().toString().trim();
		if (!phoneRegExp(phone)) {
			ToastUtil.toast(R.string.phone_err);
		} else {
			new LoginApi().checkcode(phone, new RequestCallBack<String>() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					LogUtils.i(responseInfo.result);
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					LogUtils.i(error.getMessage());
					ToastUtil.toast(getResources().getString(R.string.service_err));
				}
			});

			timer = new Timer();
			TimerTask task = new TimerTask() {
				// Seconds left. The first run, at delay 0, sends 60, and each later run one second
				// apart sends one less, so 0 arrives after 60 seconds.
				int i = 60;

				@Override
				public void run() {
					Message msg = new Message();
					msg.what = i--;
					handler.sendMessage(msg);
				}
			};
			timer.schedule(task, 0, 1000);

			// Blocks a second request, and a second Timer, until the handler re-enables the label
			// at zero.
			password_getverificationcode.setClickable(false);
			password_getverificationcode.setBackgroundResource(R.drawable.verificationcode_pre);
		}
	}
	
	/**
     * 判断手机号码是否合理
     */
	public boolean phoneRegExp(String phone) {
		// Accepts exactly 11 digits whose prefix is 13x, 147, 15x other than 154, 17x or 18x. For
		// example, 13812345678 matches and 15412345678 does not.
		Pattern p = Pattern.compile("^((13[0-9])|(147)|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$");
		Matcher m = p.matcher(phone);
		return m.matches();
	}
	
	/**
     * 判断密码格式是否合理
     */
	public boolean passwordRegExp(String password) {
		// Needs at least 8 non-whitespace characters and rejects strings made only of uppercase,
		// only lowercase, only digits or only other symbols. "abcdefgh" fails, "abcd1234" passes,
		// and "abcdEFGH" also passes.
		Pattern p = Pattern.compile("^(?![A-Z]*$)(?![a-z]*$)(?![0-9]*$)(?![^a-zA-Z0-9]*$)\\S{8,}");
		Matcher m = p.matcher(password);
		return m.matches();
	}
}
