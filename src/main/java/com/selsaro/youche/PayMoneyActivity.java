/*
 * Shows an order's payable amount and lets the user pay it either through the UnionPay plugin or
 * from the account balance after entering a super password. The order number and amount come from
 * one of two serialized beans in the "bundle" extra, and the boolean "flag" extra picks which one.
 * Paying by card asks the server for a transaction number in topayorder, starts the plugin with
 * it, then reads the plugin's result in onActivityResult and reports it back through
 * apppaycallback. Paying from the balance shows a password dialog whose buttons route back into
 * onClick, then accountpay posts the password. Both success paths forward flag and the same bean
 * to PaySuccessActivity.
 */
package com.selsaro.youche;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.views.LoadingDialog;
import com.taldabex.widget.messagedialog.MessageDialog;
import com.selsaro.youche.activity.MainActivity;
import com.selsaro.youche.activity.PaySuccessActivity;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.CommitOrderBean;
import com.selsaro.youche.bean.OrderDetailBody;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付界面
 */
public class PayMoneyActivity extends BaseActivity implements View.OnClickListener{

	private ImageView iv_arrow_left;
	private TextView tv_title_gack,tv_title_conter,tv_pay_comfirm,tv_order_amount;
	private CheckBox cb_pay_bank,cb_pay_amount;
	private String orderno;//订单号
	private String payamount;//支付金额
	/**
	 * Passed unchanged as the mode argument when starting the UnionPay plugin.
	 */
	private final String mMode = "00";
	private LoadingDialog dialog;
	/**
	 * bankChecked and amountChecked are written only by the two checkbox listeners and read in
	 * onClick to pick the payment path; bank is tested first if both are true.
	 */
	private boolean bankChecked;
	private boolean amountChecked;
	/**
	 * True selects commitOrderBean, false selects orderDetail, and the same value is forwarded to
	 * PaySuccessActivity so it reads the matching key.
	 */
	private boolean flag;
	private CommitOrderBean commitOrderBean;
	private OrderDetailBody orderDetail;
	/**
	 * superDialog and superpassword are assigned only when the pay button is tapped with account
	 * payment chosen; the tv_confirm and iv_close handlers and accountpay's callback use them
	 * after that.
	 */
	private MessageDialog superDialog;
	private EditText superpassword;
	private TextView tv_finish;
	/** 页面入口 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_money);
		initView();
	}

	/**初始化页面*/
	@Override
	public void initView() {
		Intent intent = getIntent();
		flag = intent.getBooleanExtra("flag", false);//根据key为flag  获取的是否是从订单确认页跳进来的,否则是从订单详情过来的
		// If there is no "bundle" extra, bundle is null and the next line throws.
		Bundle bundle = intent.getBundleExtra("bundle");
		commitOrderBean = (CommitOrderBean) bundle.getSerializable("commitOrderBean");
		orderDetail = (OrderDetailBody) bundle.getSerializable("orderDetail");
		// Only the bean matching flag is read, so the other one may be absent from the bundle.
		if(flag){
			payamount= commitOrderBean.payamount;//应付金额
			orderno= commitOrderBean.orderno;//订单编号
		}else if(!flag){
			payamount= orderDetail.payamount;//应付金额
			orderno= orderDetail.orderno;//订单编号
		}
		
		dialog = new LoadingDialog(this);//初始化LoadingDialog
		iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left);
		iv_arrow_left.setOnClickListener(this);
		tv_finish = (TextView) findViewById(R.id.tv_finish);
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setOnClickListener(this);
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_pay_comfirm = (TextView) findViewById(R.id.tv_pay_comfirm);
		tv_order_amount = (TextView) findViewById(R.id.tv_order_amount);
		DecimalFormat df = new DecimalFormat("0.00");
		// payamount must parse as a double: "12.5" shows as "12.50元", while a non-numeric string
		// throws NumberFormatException here.
		String mAmount = df.format(Double.parseDouble(payamount));
		tv_order_amount.setText(mAmount+"元");//设置订单支付金额
		tv_pay_comfirm.setOnClickListener(this);
		tv_title_conter.setText("支付");
		tv_title_gack.setOnClickListener(this);
		
		cb_pay_bank = (CheckBox) findViewById(R.id.cb_pay_bank);
		// The two listeners make the boxes act like radio buttons. Checking bank sets bankChecked,
		// then unchecks amount, and the amount listener's false branch keeps bankChecked true.
		// Tapping a checked box off leaves both boxes unchecked but flags the other method.
		cb_pay_bank.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					bankChecked= true;
					amountChecked=false;
					cb_pay_amount.setChecked(false);
				}
				if(!isChecked){
					bankChecked= false;
					amountChecked=true;
				}
			}
		});
		cb_pay_amount = (CheckBox) findViewById(R.id.cb_pay_amount);
		cb_pay_amount.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					bankChecked= false;
					amountChecked =true;
					cb_pay_bank.setChecked(false);
					
				}
				if(!isChecked){
					bankChecked= true;
					amountChecked =false;
				}
			}
		});
		// This runs after both listeners are attached, so the amount listener fires and account
		// payment becomes the default: amountChecked is true and bankChecked is false.
		cb_pay_amount.setChecked(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrow_left:
			finish();
			break;
		case R.id.tv_pay_comfirm:
			if(bankChecked){
				topayorder();
			}else if(amountChecked){
				// The dialog view is inflated fresh on each tap, and its confirm and close buttons
				// come back to this method by their ids.
				View superView = LayoutInflater.from(this).inflate(R.layout.superpassword_dialog, null);
				superDialog = new MessageDialog(this, superView);
				superDialog.show();
				TextView confirm = (TextView) superView.findViewById(R.id.tv_confirm);
				confirm.setOnClickListener(this);
				TextView close = (TextView) superView.findViewById(R.id.iv_close);
				close.setOnClickListener(this);
				superpassword = (EditText) superView.findViewById(R.id.et_superpassword);
			}
			break;
		case R.id.tv_confirm:
			// An empty password only shows a toast and leaves the dialog open.
			if(TextUtils.isEmpty(superpassword.getText().toString())){
				ToastUtil.toast("请先登录超级密码");
			}else{
				accountpay(superpassword.getText().toString());
			}
			
			break;
		case R.id.iv_close:
			superDialog.dismiss();
			break;
		case R.id.tv_title_gack:
			finish();
			break;	
		case R.id.tv_finish:
			// Opens the main screen without finishing this activity.
			startActivity(MainActivity.getIntent(PayMoneyActivity.this));
			break;
		default:
			break;
		}
	}
	/**去支付订单*/
	public void topayorder(){
		// The network check comes before the loading dialog is shown, so the dialog never appears
		// when offline.
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
		} else {
			dialog.show();
			final LoginApi loginApi = new LoginApi();
			loginApi.topayorder(SPUtils.getString("customerid", ""),orderno, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String resultJson = responseInfo.result;// 得到服务器返回的Json
					String errorCode = JsonUtil.getHeaderErrorCode(resultJson);
					if ("1000".equals(errorCode)) {// 获取订单支付流水号成功
						dialog.dismiss();
						String body = JsonUtil.getBody(resultJson);
						// 获取的流水号
						try {
							JSONObject jsonObject = new JSONObject(body);
							String tn = jsonObject.getString("tn").toString();//交易流水号
							// orderno is replaced with the server's value, which apppaycallback
							// sends after the plugin returns.
							orderno = jsonObject.getString("orderno").toString();//订单编号
							doStartUnionPayPlugin(PayMoneyActivity.this, tn, mMode);
						} catch (JSONException e) {
							// On a parse failure the loading dialog is already dismissed and the
							// plugin is not started; only the stack trace is printed.
							e.printStackTrace();
						}

					} else {// 获取订单支付流水号失败
						dialog.dismiss();
						ToastUtil.toast("获取订单支付流水号失败");
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					ToastUtil.toast("服务器请求失败,请稍后再试!");
				}
			});
		}
	}
	/**
	 * 启动银联支付插件
	 * @param activity
	 * @param tn 流水号
	 * @param mode 支付环境模式
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
	        // The plugin's outcome arrives later through onActivityResult as the "pay_result"
	        // extra.
	        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
	}
	/**账户支付接口请求*/
	public void accountpay(String superpassword){
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
		} else {
			dialog.show();
			final LoginApi loginApi = new LoginApi();
			loginApi.accountpay(SPUtils.getString("customerid", ""),orderno,superpassword, new RequestCallBack<String>() {
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					String resultJson = responseInfo.result;// 得到服务器返回的Json
					String errorCode = JsonUtil.getHeaderErrorCode(resultJson);
					// Every branch dismisses both the loading dialog and the password dialog. On
					// success this activity also finishes after starting PaySuccessActivity, with
					// the same extras as the card path.
					if ("1000".equals(errorCode)) {// 使用账户支付成功
						ToastUtil.toast("支付成功");
						Intent intent = new Intent(PayMoneyActivity.this, PaySuccessActivity.class);
						Bundle bundle = new Bundle();
						intent.putExtra("flag", flag);//是否从订单确认页跳进来的
						if(flag){
							bundle.putSerializable("commitOrderBean", commitOrderBean);
						}else if(!flag){
							bundle.putSerializable("orderDetail", orderDetail);
						}
						intent.putExtra("bundle", bundle);
						startActivity(intent);
						dialog.dismiss();
						superDialog.dismiss();
						finish();
					} else if("1001".equals(errorCode)){//账户余额不足
						ToastUtil.toast("余额不足");
						dialog.dismiss();
						superDialog.dismiss();
					} else if("1002".equals(errorCode)){//账户支付失败
						ToastUtil.toast("支付失败");
						dialog.dismiss();
						superDialog.dismiss();
					}else if("1003".equals(errorCode)){//超级密码错误
						ToastUtil.toast("超级密码错误");
						dialog.dismiss();
						superDialog.dismiss();
					} else {
						ToastUtil.toast("支付失败");
						dialog.dismiss();
						superDialog.dismiss();
					}
				}

				@Override
				public void onFailure(HttpException error, String msg) {
					// A network failure dismisses only the loading dialog, so the password dialog
					// stays open and the user can confirm again.
					dialog.dismiss();
					ToastUtil.toast("服务器请求失败,请稍后再试!");
				}
			});
		}
	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If the plugin returns no data, no result is reported to the server.
        if (data == null) {
            return;
        }
        String msg = null;
        String str = data.getExtras().getString("pay_result");//交易状态
		// "success" maps to "0", "fail" to "1" and "cancel" to "2", matched without regard to
		// case; any other value leaves msg null. finish() runs before startActivity, and the new
		// activity still starts because finishing takes effect only after this method returns.
		if (str.equalsIgnoreCase("success")){
			msg="0";
			finish();//当付款成功时候将订单界面销毁
			
			//完成付款,跳到支付成功页面
			Intent intent = new Intent(PayMoneyActivity.this, PaySuccessActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("flag", flag);//是否从订单确认页跳进来的
			if(flag){
				bundle.putSerializable("commitOrderBean", commitOrderBean);
			}else if(!flag){
				bundle.putSerializable("orderDetail", orderDetail);
			}
			intent.putExtra("bundle", bundle);
			
			startActivity(intent);
		}else if (str.equalsIgnoreCase("fail"))
		{
			msg="1";
		}else if(str.equalsIgnoreCase("cancel")){
			msg="2";
		}
		//通知后台银联支付结果
		apppaycallback(orderno, "0", msg);
    }
	
	/**
	 * Sends the card payment status for orderno and the stored customer id. The reply's header
	 * code does not change the screen; only a request failure shows a toast.
	 */
	public void apppaycallback(String orderno, String isrecharge,String paystatus){
		
		LoginApi loginApi = new LoginApi();
		loginApi.apppaycallback(orderno,SPUtils.getString("customerid", ""), isrecharge,paystatus, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resultJson = responseInfo.result;// 得到服务器返回的Json
				String errorCode = JsonUtil.getHeaderErrorCode(resultJson);
				if ("1001".equals(errorCode)) {
				} 
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.toast("服务器请求失败,请稍后再试!");
			}
		});
	}
	
}
