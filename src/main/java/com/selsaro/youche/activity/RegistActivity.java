/*
 * Registration screen that validates a phone number, requests an SMS code with a 60-second resend
 * countdown, and submits the account through LoginApi. Requesting a code first calls checkphone;
 * unless the server answers 1000 (already registered), checkcode asks for the SMS. The countdown
 * runs on a Timer thread that posts remaining seconds to handler, which updates the button on the
 * main thread and re-enables it at zero. Submitting reads the trimmed fields, checks their format
 * and the network, then maps the server's header code to a toast.
 */
package com.selsaro.youche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.CustomerAgreementActivity;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.StringUtil;
import com.selsaro.youche.util.ToastUtil;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 注册页面
 */
public class RegistActivity extends BaseActivity {
    private TextView regist_phone;
    private TextView regist_password;
    private TextView regist_verificationcode;
    private ImageView iv_title_home;
    private TextView getverificationcode;
    private TextView tv_title_conter;
    private TextView  tv_title_gack;
    private Button submit;
    private String phone;
    private String password;
    private String repassword;
    private String verificationcode;
    /**
     * Created on each valid code request and cancelled by handler once the count reaches 0.
     */
    private Timer timer;
    private LoadingDialog dialog;
    public String json;

    

    /**
     * msg.what carries the remaining seconds: from 60 down to 1 the button shows the countdown,
     * and 0 stops the timer and restores the text, background and clickability.
     */
    Handler handler = new Handler(){			//创建handler
		@Override
		public void  handleMessage(Message msg){
		super.handleMessage(msg);
		if(msg.what>0){
		getverificationcode.setText(msg.what + "s后重发");
		}else if(msg.what == 0){
			//恢复按钮文字和可点击状态，
			//停止计时器
			timer.cancel();
			getverificationcode.setText("重新获取");
			getverificationcode.setClickable(true);
			getverificationcode.setBackgroundResource(R.drawable.verificationcode_normal);	
			}
		}
	};  

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initView();
        initListener();
    }

    @Override
    public void initView() {
    	findViewById(R.id.tv_regist_customer_agreement).setOnClickListener(this);
    	tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
    	tv_title_conter.setText("注册");
        regist_phone = (TextView) findViewById(R.id.regist_phone);
        regist_password = (TextView) findViewById(R.id.regist_password);
        regist_verificationcode = (TextView) findViewById(R.id.regist_verificationcode);
        iv_title_home = (ImageView) findViewById(R.id.iv_title_home);
        getverificationcode = (TextView) findViewById(R.id.regist_getverificationcode);
        getverificationcode.setBackgroundResource(R.drawable.verificationcode_normal);
        submit = (Button) findViewById(R.id.regist_submit);
        iv_title_home = (ImageView) findViewById(R.id.iv_title_home);
        tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
        dialog = new LoadingDialog(this);
    }

    @Override
    public void initListener() {
        getverificationcode.setOnClickListener(this);
        submit.setOnClickListener(this);
        iv_title_home.setOnClickListener(this);
        tv_title_gack.setOnClickListener(this);

    }
    /**
     * Copies the trimmed field text into the phone, password and verificationcode fields that
     * regist validates and sends.
     */
    public void getValue(){
        phone = regist_phone.getText().toString().trim();
        password = regist_password.getText().toString().trim();
        verificationcode = regist_verificationcode.getText().toString().trim();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_title_gack: {
            finish();break;
        }

            // 获取验证码
        case R.id.regist_getverificationcode: {
            checkoutPhone();
            break;
        }
            // 注册按钮
        case R.id.regist_submit: {
    		getValue();
            regist();
            break;
        }
	        case R.id.tv_regist_customer_agreement:{
	    		startActivity(new Intent(getApplicationContext(), CustomerAgreementActivity.class));
	        	break;
	        }
            case R.id.iv_title_home: {
                startActivity(MainActivity.getIntent(this));break;
            }
        }
    }
    /**
     * 注册
     */
    public void regist() {
        // 获取输入的内容
        getValue();
        // 对输入的信息进行判断
        if (StringUtil.isNull(phone)) {
            // Checks run in this order: empty phone, phone format, password format, empty
            // password, empty code; the first failure shows a toast and returns before any
            // request.
            Toast.makeText(this, "用户名不能为空",Toast.LENGTH_SHORT).show();
            return;
        }
        else if(!phoneRegExp(phone)){
        	Toast.makeText(this, "手机号码格式错误",Toast.LENGTH_SHORT).show();
            return;
        }
        else if(!passwordRegExp(password)){
            Toast.makeText(this, "密码格式错误，必须包含数字和字符，长度在8位以上。",Toast.LENGTH_SHORT).show();
            return;
        }else if (StringUtil.isNull(password)) {
            Toast.makeText(this, "密码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }else if (StringUtil.isNull(verificationcode)) {
            Toast.makeText(this, "验证码不能为空",Toast.LENGTH_SHORT).show();
            return;
        }

        // The network check comes before dialog.show, so an offline device never shows the loading
        // dialog.
        if(!NetUtil.isConnected(getApplication())){
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
			return;
		}

        dialog.show();

        LoginApi loginApi = new LoginApi();
        loginApi.regist(phone, verificationcode,password, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// getErrorCode returns null when the header cannot be parsed. Null, like any code
				// other than 1000 or 1001, ends up as the wrong SMS code toast.
				String errorcode = getErrorCode(responseInfo.result);
  				// Dismissed before branching so every server answer hides the dialog.
  				dialog.dismiss();
  				if("1000".equals(errorcode)){
  					ToastUtil.toast(R.string.regist_success);
  					finish();
  				}else if("1001".equals(errorcode)){
					ToastUtil.toast("该手机号已经注册");
				}
  				else {
					ToastUtil.toast("短信验证码错误");
				}
				
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Closes the dialog on a transport failure so the form can be used again.
				dialog.dismiss();
			}
        });
    }
    /**
     * 获取验证码
     */
    public void checkoutPhone() {
        // Reads the phone directly because getValue is not called on this path.
        phone = regist_phone.getText().toString().trim();


        // A bad format shows phone_err and starts neither the request nor the countdown.
        if (!phoneRegExp(phone)) {
            ToastUtil.toast(R.string.phone_err);
        } else {

        	LoginApi loginApi = new LoginApi();
        	
        	//先验证一下手机号码是否已经被注册服务器端回传值
        	loginApi.checkphone(phone,new RequestCallBack<String>() {

    			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo) {
    				//验证返回值
    				String errorcode = getErrorCode(responseInfo.result);
    				
    				// From checkphone, 1000 means the number is already registered; any other
    				// code, including null from an unreadable header, goes on to checkcode.
    				if("1000".equals(errorcode)){
    					ToastUtil.toast(getResources().getString(R.string.already_regist));
	    							
	    			}else{
	    				//请求发送短信验证码
	    				checkcode();
	    			}
    			}
    			@Override
    			public void onFailure(HttpException error, String msg) {
    				//网络连接异常。
    				ToastUtil.toast("网络连接异常");
    			}
        	});
        	
            // The countdown starts as soon as checkphone is dispatched, without waiting for its
            // answer.
            timer = new Timer();      // 创建计时器
            TimerTask timerTask = new TimerTask() {
                   int countdown=60;	//记录倒计时时间
                   public void run(){
                         final  Message msg=new Message();
                         // Posts the current value, then decrements: with no delay and a 1000 ms
                         // period the handler receives 60, 59 and so on down to 0.
                         msg.what=countdown--;
                         handler.sendMessage(msg);
                   }
            };
        timer.schedule(timerTask,0,1000);		//计时器开始工作
        // Blocks further code requests until handler re-enables the button at 0.
        getverificationcode.setClickable(false);
        getverificationcode.setBackgroundResource(R.drawable.verificationcode_pre);
        }
    }

    /**
     * @return true: 手机号格式正确
     */
    public  boolean phoneRegExp(String phone) {
        // Accepts 11 digits: a prefix of 13x, 15x or 18x, or 170, 176, 177 or 178, followed by
        // eight digits, e.g. 13812345678.
        String number = "^(((13[0-9]{1})|(18[0-9]{1})|170|(15[0-9]{1})|170|176|177|178)+\\d{8})$";
        Pattern p = Pattern.compile(number);
        Matcher m = p.matcher(phone);
        return m.matches();
    }

    /**
     * @return true: 密码是可用
     */
    public  boolean passwordRegExp(String password) {
        //不能只由一类字符组成，长度至少8位
        String number = "^(?![A-Z]*$)(?![a-z]*$)(?![0-9]*$)(?![^a-zA-Z0-9]*$)\\S{8,}";
        // The lookaheads reject strings made only of uppercase letters, only lowercase, only
        // digits or only symbols, and \S{8,} needs at least eight non-space characters; "abcdefgh"
        // fails, while "abcd1234" and "ABCDefgh" pass.
        Pattern p = Pattern.compile(number);
        Matcher m = p.matcher(password);
        return m.matches();
    }

    /**
     * Returns null when the header cannot be parsed, so callers compare with "1000".equals rather
     * than calling equals on the result.
     */
    public String getErrorCode(String json){
		String errorcode = null;
		try {
			String jsonHeader = JsonUtil.getHeader(json);
			errorcode = JsonUtil.getHeaderCode(jsonHeader);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return errorcode;
	}
    
    /**
     * Requests the SMS for the phone stored by checkoutPhone; a 1000 reply shows nothing, and any
     * other code shows the already-registered toast.
     */
    public void checkcode(){
    	LoginApi loginApi = new LoginApi();
    	loginApi.checkcode(phone, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				String errorcode = getErrorCode(responseInfo.result);
				if("1000".equals(errorcode)){
				}else{
					ToastUtil.toast("该手机已注册过");
				}
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.toast(getResources().getString(R.string.service_err));
			}
		});
    }
}
