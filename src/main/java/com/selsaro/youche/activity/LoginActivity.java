/*
 * Handles password login: validates the phone and password typed into the form, sends them through
 * LoginApi, and routes on the code in the response header. Clicks on the back arrow, title,
 * register, forgot-password and verification-code-login views all go to onClick. A successful
 * login saves the user's fields in SPUtils so other screens can see the session. It then calls
 * handlerResult, which may open MainActivity, sets RESULT_OK for the caller and closes the screen.
 * Callers that want that redirect build their intent with the static getIntent so the "from" extra
 * is set.
 */
package com.selsaro.youche.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.R;
import com.selsaro.youche.SecurityCodelogin;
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

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class LoginActivity extends BaseActivity {

	private TextView tv_title_conter, tv_title_gack, regist,
			tv_login_phone, tv_login_password, tv_longing, tv_login_forget,tv_phone_pwd_login;
	private ImageView iv_arrow_left;
	/**
	 * Created once in initView and shown only while the login request is in flight; both server
	 * callbacks dismiss it.
	 */
	private LoadingDialog dialog;
	private String phone, password, customerid;
	String headerCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
		initListener();
	}

	public void initView() {
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("登录");
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left);
		tv_phone_pwd_login = (TextView) findViewById(R.id.tv_phone_pwd_login);
		regist = (TextView) findViewById(R.id.tv_login_regist);
		tv_login_phone = (TextView) findViewById(R.id.tv_login_phone);
		tv_login_password = (TextView) findViewById(R.id.tv_login_password);
		tv_longing = (TextView) findViewById(R.id.tv_longing);
		tv_login_forget = (TextView) findViewById(R.id.tv_login_forget);
		// Fields must be bound here before initListener runs, or setting the listeners would hit
		// null views.
		dialog = new LoadingDialog(this);
	}

	public void initListener() {
		regist.setOnClickListener(this);
		tv_phone_pwd_login.setOnClickListener(this);
		tv_login_forget.setOnClickListener(this);
		tv_longing.setOnClickListener(this);
		tv_title_gack.setOnClickListener(this);
		iv_arrow_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrow_left:
		case R.id.tv_title_gack:// 返回
			finish();
			break;
		case R.id.tv_longing:// 登录
			login();
			break;
		case R.id.tv_phone_pwd_login:// 验证码登录
			finish();
			// The current screen is closed first, so the verification-code screen replaces this
			// one rather than stacking on top of it.
			startActivity(new Intent(this, SecurityCodelogin.class));
			break;
		case R.id.tv_login_regist:// 注册
			Intent intent = new Intent(LoginActivity.this, RegistActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_login_forget:// 忘记密码
			startActivity(new Intent(getApplicationContext(),
					GetPasswordActivity.class));
			break;
		default:
			break;
		}
	}

	public void login() {
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
		} else {
			// Both inputs are trimmed, so a value that is only spaces counts as empty and is
			// caught by the StringUtil.isNull checks.
			phone = tv_login_phone.getText().toString().trim();
			password = tv_login_password.getText().toString().trim();
			// 用户名密码不能为空
			if (StringUtil.isNull(phone)) {
				ToastUtil.toast("用户名不能为空");
			} else if (StringUtil.isNull(password)) {
				ToastUtil.toast("密码不能为空");
			} else if (!passwordRegExp(password)) {
				Toast.makeText(LoginActivity.this, "密码格式错误", Toast.LENGTH_SHORT).show();
				return;// 返回
			} else {
				if (!NetUtil.isConnected(getApplication())) {
					ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
					return;// 返回
				}
				dialog.show();
				final LoginApi api = new LoginApi();
				api.login(phone, password, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						// If the header can't be parsed, errorcode is null, no branch matches, and
						// the request ends with only the dialog dismissed.
						String errorcode = getErrorCode(responseInfo.result);
						if ("1000".equals(errorcode)) {// 该号没有注册
							ToastUtil.toast("该号码未注册");
							return;
						} else if ("1001".equals(errorcode)) {// 密码错误
							ToastUtil.toast("密码错误");
							return;
						} else if ("1002".equals(errorcode)) {// 登录成功
							ToastUtil.toast("登录成功");
							LoginUser loginUser = JsonUtil.fromString(
									LoginUser.class,
									JsonUtil.getBody(responseInfo.result));
							customerid = loginUser.getCustomerid();
							
							 // The ischeck flag is stored under the key "0", replacing any older
							 // value.
							 String ischeck=loginUser.getIscheck();
							 
							SPUtils.putString("customerid", customerid);
							SPUtils.putString("customerlevelname", loginUser.getCustomerlevelname());
							SPUtils.putString("phone", phone);
							SPUtils.putString("name", loginUser.getName());
							// Records the login moment in milliseconds beside the isLogin flag,
							// for code that reads the session later.
							SPUtils.putLong("loginTime", System.currentTimeMillis());
							SPUtils.putBoolean("isLogin", true);
							SPUtils.remove("0");
							SPUtils.putString("0", ischeck);
							handlerResult();
							// RESULT_OK lets a caller that used startActivityForResult know the
							// login succeeded before this screen finishes.
							setResult(Activity.RESULT_OK);
							finish();
							AnimUtils.right2left(LoginActivity.this);
							dialog.dismiss();
						} else if ("1003".equals(errorcode)) {// 受限用户
							ToastUtil.toast("受限用户");
							return;
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtil.toast("服务器请求失败,请稍后在试!");
						LogUtils.i("" + msg);
					}
				});
			}
		}
	}

	protected void handlerResult() {
		// Only an intent built by getIntent(context, AccountInfoFragment's simple name) carries a
		// matching "from" value; any other caller, or a missing extra, skips the redirect.
		String fromClassName = getIntent().getStringExtra("from");
		if (AccountInfoFragment.class.getSimpleName().equals(fromClassName)) {
			Intent intent = new Intent(getApplication(), MainActivity.class);
			startActivity(intent);
		}
	}

	public static Intent getIntent(Context context, String fromClassName) {
		Intent in = new Intent(context, LoginActivity.class);
		in.putExtra("from", fromClassName);
		return in;
	}

	/**
	 * Returns the code from the response's header part, or null when the JSON can't be parsed.
	 */
	public String getErrorCode(String json) {
		String errorcode = null;
		try {
			String jsonHeader = JsonUtil.getHeader(json);
			// 获取返回码
			errorcode = JsonUtil.getHeaderCode(jsonHeader);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorcode;
	}
	
	/*** 长度至少6位,含大写、小写、数字、字符中的至少2种 */
	public boolean passwordRegExp(String password) {
	 // Each negative lookahead rejects a string made only of one class (upper, lower, digit or
	 // symbol), and \S{6,} needs six or more non-space characters; "abcdef" fails, while "abc123"
	 // passes.
	 Pattern p =Pattern.compile("^(?![A-Z]*$)(?![a-z]*$)(?![0-9]*$)(?![^a-zA-Z0-9]*$)\\S{6,}");
	 Matcher m=p.matcher(password); 
	 return m.matches(); 
	}

}
