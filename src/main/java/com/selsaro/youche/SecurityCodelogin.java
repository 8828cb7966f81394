/*
 * Logs a user in with a phone number and an SMS code. Tapping send validates the number, asks the
 * server whether it is registered, and requests a code only when it is. Meanwhile it runs a
 * 60-second countdown on a Timer whose ticks are relayed through a Handler to the send button.
 * Tapping login reads both fields and validates them; on server code 1002 it stores the returned
 * profile and login state in SPUtils, then closes with RESULT_OK. The timer field is shared by the
 * countdown, the handler and the registration callback.
 */
package com.selsaro.youche;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.activity.MainActivity;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.LoginUser;
import com.selsaro.youche.fragment.AccountInfoFragment;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.AnimUtils;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.StringUtil;
import com.selsaro.youche.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 验证码登录
 */
public class SecurityCodelogin extends BaseActivity implements View.OnClickListener {
	private EditText et_login_phone;// 输入手机号
	private EditText et_login_code;// 输入验证码
	private TextView tv_send_code;// 发送验证码
	private TextView tv_login_back;// 返回登录
	private TextView tv_longing;// 登录
	private LoadingDialog dialog;
	private String phone;// 手机号
	private String verificationcode;// 验证码
	/**
	 * Sent with every code login request.
	 */
	private static final String logintype = "2";// 登录类型
	/**
	 * Passed to checkLoginCode as the kind of code requested.
	 */
	private static final String type = "1002";// type的值
	private String customerid;
	/**
	 * Replaced on each send tap; both the handler and the registration callback cancel it.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_codelogin);
		initView();
	}

	@Override
	public void initView() {
		et_login_phone = (EditText) findViewById(R.id.et_login_phone);
		et_login_code = (EditText) findViewById(R.id.et_login_code);
		tv_send_code = (TextView) findViewById(R.id.tv_send_code);
		tv_send_code.setBackgroundResource(R.drawable.verificationcode_normal);
		tv_login_back = (TextView) findViewById(R.id.tv_login_back);
		tv_longing = (TextView) findViewById(R.id.tv_longing);
		tv_send_code.setOnClickListener(this);
		tv_longing.setOnClickListener(this);
		tv_login_back.setOnClickListener(this);
		dialog = new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_longing:
			// Must run before Login, which validates the phone and verificationcode fields rather
			// than reading the inputs itself.
			getValue();
			Login();
			break;
		case R.id.tv_login_back:
			finish();
			break;
		case R.id.tv_send_code:
			checkoutPhone();
			break;

		default:
			break;
		}

	}

	/**
	 * 登入
	 */

	private void Login() {
		// The checks run in order, so only the first failing rule is shown: empty phone, then bad
		// format, then empty code.
		if (StringUtil.isNull(phone)) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (!phoneRegExp(phone)) {
			Toast.makeText(this, "手机号码格式错误", Toast.LENGTH_SHORT).show();
		} else if (StringUtil.isNull(verificationcode)) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();

		} else {
			// 判断网络是否连接
			if (!NetUtil.isConnected(getApplication())) {
				ToastUtil.toast(getResources().getString(
						R.string.net_not_avaliable));
				return;
			} else {
				dialog.show();
				new LoginApi().LoginForCode(phone, verificationcode, logintype,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {

								// A null code from an unparsable header matches none of the
								// branches below, so no message is shown and only the dialog is
								// dismissed.
								String errorcode = getErrorCode(responseInfo.result);
								if ("1000".equals(errorcode)) {
									ToastUtil.toast("用户名错误");
									dialog.dismiss();
								} else {
									if ("1001".equals(errorcode)) {
										ToastUtil.toast("验证码错误");
									} else if ("1003".equals(errorcode)) {
										ToastUtil.toast("受限用户，请联系客服");
									} else if ("1002".equals(errorcode)) {

										// Only code 1002 reads the body; it is parsed into
										// LoginUser and each field is written to preferences
										// before the screen finishes.
										String jsonBody = JsonUtil
												.getBody(responseInfo.result);
										// 将用户信息保存到SharedPreferences中
										LoginUser loginUser = JsonUtil.fromString(
												LoginUser.class, jsonBody);
										customerid = loginUser.getCustomerid();
										String ischeck = loginUser.getIscheck();
										SPUtils.putString("customerid", customerid);
										SPUtils.putString("customerlevelname",
												loginUser.getCustomerlevelname());
										SPUtils.putString("phone", phone);
										SPUtils.putString("name",
												loginUser.getName());
										// 登入成功
										SPUtils.putLong("loginTime",
												System.currentTimeMillis());// 保存登入时间
										SPUtils.putBoolean("isLogin", true);
										SPUtils.putString("0", ischeck);
										// Starts MainActivity when this screen was opened from
										// AccountInfoFragment; otherwise only the result reaches
										// the caller.
										handlerResult();
										setResult(Activity.RESULT_OK);
										finish();
										AnimUtils.right2left(SecurityCodelogin.this);// 退出动画
										dialog.dismiss();
									}
									// Runs for 1001, 1003, unknown codes and 1002 alike.
									dialog.dismiss();
								}
							}

							@Override
							public void onFailure(HttpException error,
									String msg) {
								dialog.dismiss();
								ToastUtil.toast(R.string.service_err);
							}
						});
			}
		}

	}

	/**
	 * Both values are trimmed, so surrounding spaces do not fail the format or empty checks.
	 */
	public void getValue() {
		phone = et_login_phone.getText().toString().trim();
		verificationcode = et_login_code.getText().toString().trim();
	}

	/**
	 * 验证手机号格式是否正确
	 */
	private void checkoutPhone() {
		// Read here as well as in getValue so the send button works before any login tap.
		phone = et_login_phone.getText().toString().trim();
		if (!phoneRegExp(phone)) {
			ToastUtil.toast(R.string.phone_err);
		} else {
			// 手机号发送到服务器上 判断是否有用户
			new LoginApi().checkphone(phone, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// getErrorCode returns null if the header cannot be parsed. A null code takes the
					// else branch like an unregistered number.
					String errorcode = getErrorCode(responseInfo.result);
					// Only a registered number triggers the SMS request; otherwise the countdown
					// is stopped and the button text and clickability are restored.
					if ("1000".equals(errorcode)) {
						// 手机号码已经注册
						checkcode();
					} else {
						// 关闭计时器
						timer.cancel();
						// 局部更新按钮的显示信息
						tv_send_code.setText("发送验证码");
						// 重新获取按钮可以点击
						tv_send_code.setClickable(true);

						String prompt = getResources().getString(R.string.not_regist);
						ToastUtil.toast(prompt);
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {

				}
			});
			// 点击 60秒之内不允许多次点击
			timer = new Timer();
			// Posts 60, 59, … down to 0 once a second, 61 messages in all, the first with no
			// delay; the handler cancels the timer on 0.
			TimerTask timerTask = new TimerTask() {
				int i = 60;

				@Override
				public void run() {

					Message msg = new Message();
					msg.what = i;
					i--;
					// The task runs on the Timer's own thread, so the button update is handed to
					// the handler instead of being done here.
					handler.sendMessage(msg);
				}
			};
			// 执行安排计划
			timer.schedule(timerTask, 0, 1000);
			tv_send_code.setClickable(false);
			tv_send_code
					.setBackgroundResource(R.drawable.verificationcode_pre);
		}
	}

	/**
	 * Created along with the activity, so it delivers to the main thread's looper, where views can
	 * be changed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// 通过判断msg.what是否大于0
			if (msg.what > 0) {
				tv_send_code.setText("重新获取(" + msg.what + ")");// 更新按钮的显示
			} else if (msg.what == 0) {
				timer.cancel();// 倒计时为0时取消计时器
				tv_send_code.setText("重新获取");
				tv_send_code.setClickable(true);// 重新获取按钮可以点击
				tv_send_code
						.setBackgroundResource(R.drawable.verificationcode_normal);
			}
		};
	};

	/**
	 * 校验手机号格式
	 */
	public boolean phoneRegExp(String phone) {
		// Accepts 11 digits: a prefix of 13x, 147, 15x except 154, 17x or 18x, then eight digits.
		// "13812345678" matches, but "15412345678" and "1381234567" do not.
		String phoneRegex = "^((13[0-9])|(147)|(15[^4,\\D])|(18[0-9])|(17[0-9]))\\d{8}$";
		Pattern p = Pattern.compile(phoneRegex);
		Matcher m = p.matcher(phone);
		return m.matches();
	}

	/**
	 * Returns the code from the response header, or null when JsonUtil throws JSONException.
	 */
	public String getErrorCode(String json) {

		String header = null;
		String errorcode = null;
		try {
			header = JsonUtil.getHeader(json);
			errorcode = JsonUtil.getHeaderCode(header);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorcode;
	}

	/**
	 * 请求服务器发送验证码
	 */
	public void checkcode() {

		// Asks the server to send the SMS to the current phone field.
		new LoginApi().checkLoginCode(type, phone,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						String errorcode = getErrorCode(responseInfo.result);
						if (!"1000".equals(getErrorCode(errorcode))) {

						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// The failure is logged and shown, and the countdown that is already
						// running keeps going.
						LogUtils.i(error.getMessage());
						
						String prompt = getResources().getString(R.string.service_err);
						ToastUtil.toast(prompt);
					}
				});
	}

	protected void handlerResult() {
		// 获得上一级传递过来的数据
		String fromClassName = getIntent().getStringExtra("from");
		// Compares against the simple class name put in the "from" extra; a missing extra never
		// matches.
		if (AccountInfoFragment.class.getSimpleName().equals(fromClassName)) {
			Intent intent = new Intent(getApplication(), MainActivity.class);
			startActivity(intent);
		} 
	}
}
