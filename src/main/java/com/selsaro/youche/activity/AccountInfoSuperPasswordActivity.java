/*
 * Sets a payment password. Each click reads both fields, and submit requires that the first is
 * non-empty, fits the format rule and equals the repeat. Only then does a loading dialog appear
 * and the password go to the server with the customer id from SPUtils. On a "1001" reply the
 * screen records locally that a password exists and stores only a salted PBKDF2 hash of it. After
 * any parsed reply code the dialog is dismissed and the activity closes.
 */
package com.selsaro.youche.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.StringUtil;
import com.selsaro.youche.util.ToastUtil;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.json.JSONException;

/**
 * 设置支付密码
 */
public class AccountInfoSuperPasswordActivity extends BaseActivity{
	
	private TextView superpassword;
	private TextView resuperpassword;
	private Button comit;
	private TextView goback;
	private LoadingDialog dialog;
	private String password;
	private String repassword;
	/**
	 * Header code of the latest submit reply, written in the network callback.
	 */
	String errorcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_superpassword);
		initView();
	}

	@Override
	public void initView() {
		superpassword=(TextView)findViewById(R.id.tv_superpassword_superpassword);
		superpassword.setOnClickListener(this);
		resuperpassword=(TextView)findViewById(R.id.tv_superpassword_resuperpassword);
		resuperpassword.setOnClickListener(this);
		comit=(Button)findViewById(R.id.tv_superpassword_comit);
		comit.setOnClickListener(this);
		goback=(TextView)findViewById(R.id.tv_title_gack);
		goback.setOnClickListener(this);
		dialog=new LoadingDialog(this);
	}

	@Override
	public void onClick(View v) {
		// Runs before the switch, so password and repassword reflect the fields at the moment of
		// any click, including the back button.
		getValue();
		switch (v.getId()) {
		case R.id.tv_title_gack:
			finish();
			break;
		case R.id.tv_superpassword_comit:
			// The checks run in this order, so a blank field reports emptiness rather than a
			// format error. The dialog is shown only when all three pass.
			if(StringUtil.isNull(password)){
				Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else if (!passwordRegExp(password)) {
				Toast.makeText(this, "密码格式错误，必须包含数字和字符，长度在8位以上。", Toast.LENGTH_SHORT).show();

			}else if( !password.equals(repassword)){
				Toast.makeText(this, "两次密码不一致", Toast.LENGTH_SHORT).show();
			}else{
				// The dialog is shown here rather than in comit(), so every exit from comit() must
				// dismiss it, as its offline branch does.
				dialog.show();
				comit();
			}		
			break;
		default:
			break;
		}
	}
	
    public void getValue(){
		// Both values are trimmed, so surrounding spaces are neither compared nor sent.
		password=superpassword.getText().toString().trim();
		repassword=resuperpassword.getText().toString().trim();
    }
    
    /**
     * 提交超级密码网络请求
     */
    public void comit(){
    	
    	/*
    	 * 判断是否有网接连接
    	 */
    	if (!NetUtil.isConnected(getApplication())) {
			dialog.dismiss();
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
			return;
		}
    	String customerid=SPUtils.getString("customerid", "");
    	LoginApi loginApi=new LoginApi();
    	// The second argument is sent empty. The local hash is made only after the server replies
    	// "1001".
    	loginApi.submitSuperPassword(customerid, "", password,new RequestCallBack<String>() {
		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
			/*
			 * 1001 表示设置成功，1002 表示设置失败
			 */
			try {
				String header = JsonUtil.getHeader(responseInfo.result);
				 errorcode = JsonUtil.getHeaderCode(header);
				if ("1001".equals(errorcode)) {
					SPUtils.putBoolean("ishassuperpassword", true);
					// The password is kept only as a salted hash.
					SPUtils.putString("SuperPassword", hash(password));
					ToastUtil.toast("设置成功");

				} else if ("1002".equals(errorcode)) {
					ToastUtil.toast("设置失败");

				}
				// Reached for every parsed code, so an unknown code also closes the screen, with
				// no message.
				dialog.dismiss();
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(HttpException error, String msg) {
			dialog.dismiss();
			ToastUtil.toast("服务器请求失败,请稍后在试!");
		}
	});
    }
    
    /**
     * 判断密码格式：至少8个非空白字符，且不能全为大写字母、全为小写字母、全为数字或全为符号
     * @param password
     * @return
     */
	public boolean passwordRegExp(String password){
		// (?![A-Z]*$) 不是全部为大写字母
		// (?![a-z]*$) 不是全部为小写字母
		// (?![0-9]*$) 不是全部为数字
		// (?![^a-zA-Z0-9]*$) 不是全部为符号
		// \S{8,} 至少8个非空白字符
		Pattern p = Pattern
				.compile("^(?![A-Z]*$)(?![a-z]*$)(?![0-9]*$)(?![^a-zA-Z0-9]*$)\\S{8,}");
		// matches() needs the whole string to fit the pattern. For example, "abcd1234" passes,
		// "abcdefgh" fails as all lower case, "Abcdefgh" passes as mixed case, and "ab12" fails at
		// length 4.
		Matcher m = p.matcher(password);
		return m.matches();
	}
    
    /**
     * Returns an explicit Intent with no extras, and the activity reads nothing from its Intent.
     */
    public static Intent getIntent(Context context){
		Intent in = new Intent(context, AccountInfoSuperPasswordActivity.class);
		return in;
	}

	/** "salt:hash" of the password, PBKDF2 (HMAC-SHA1, 10000 rounds) over a random salt, both Base64. */
	private static String hash(String password) {
		// A fresh 16-byte salt is drawn on each call, so the same password stores a different
		// string every time. Checking a later entry means rerunning the derivation with the salt
		// before the colon.
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		try {
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
			// The 256-bit key is 32 bytes. With the 16-byte salt, the NO_WRAP Base64 result is 24
			// + 1 + 44 = 69 characters with no line breaks.
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			// Android provides PBKDF2WithHmacSHA1 from API 10 on.
			throw new IllegalStateException(e);
		}
	}

}
