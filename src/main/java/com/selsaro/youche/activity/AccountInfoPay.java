/*
 * Runs a UnionPay top-up. Once the bank box is ticked, the pay button sends the customer id from
 * SPUtils and the typed amount to the server, which answers with a transaction number and an order
 * number. The transaction number launches the UnionPay plugin, and the order number is kept in a
 * field. When the plugin returns, its result is mapped to a status code and reported to the server
 * against that order, and then a result dialog closes the screen. A second route fetches a
 * transaction number over a plain URL connection in run() and hands it to the main thread through
 * a Handler, which starts the same plugin.
 */
package com.selsaro.youche.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.constants.NetConstants;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人帐户充值
 */
public class AccountInfoPay extends BaseActivity implements Handler.Callback, Runnable {

    // test url
    private static final String TN_URL_01 = NetConstants.SERVER + "/sim/gettn";

    /**
     * Passed as the mode argument to every plugin launch in this class, on both the server route
     * and the Handler route.
     */
    private final String mMode = "00";

    private TextView goback;
    private TextView tv_title_conter;
    private Button pay;
    /**
     * Built in onCreate with this activity as its callback, so a message posted from run() on
     * another thread is handled by handleMessage on the main thread.
     */
    private Handler mHandler = null;
    /**
     * Shown while the recharge request is in flight, and dismissed by the "1000" and "1001"
     * branches and by the failure callback.
     */
    private LoadingDialog dialog;
    private ProgressDialog mLoadingDialog = null;
    private CheckBox cb_pay_bank;
    private String accountbalance;
    private EditText et_paynumber;
    /**
     * Order number from the last successful recharge reply. onActivityResult sends it with the
     * payment result, so it has to be set before the plugin returns.
     */
    String orderno;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        initView();

        mHandler = new Handler(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_title_gack:
                finish();
                break;
            case R.id.pay:
                // The checkbox is the only payment method on this screen, so nothing is sent until
                // it is ticked.
                if (cb_pay_bank.isChecked()) {
                    tounionrecharge();
                } else {
                    ToastUtil.toast("请选择支付方式");
                }
                break;
        }
    }

    @Override
    public void initView() {
        dialog = new LoadingDialog(this);
        goback = (TextView) findViewById(R.id.tv_title_gack);
        tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
        tv_title_conter.setVisibility(View.VISIBLE);
        tv_title_conter.setText("充值");
        goback.setOnClickListener(this);
        pay = (Button) findViewById(R.id.pay);
        pay.setOnClickListener(this);
        cb_pay_bank = (CheckBox) findViewById(R.id.cb_pay_bank);
        accountbalance = getIntent().getStringExtra("accountbalance");
        et_paynumber = (EditText) findViewById(R.id.et_paynumber);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no result Intent, nothing is reported to the server and no dialog appears, so the
        // screen stays open.
        if (data != null) {
            String msg = "";
            String paystatus = null;
            /*
			 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
			 */
            String str = data.getExtras().getString("pay_result");
            // Maps the plugin result to the server's status code: success gives "0", fail gives
            // "1" and cancel gives "2". Any other string leaves paystatus null and the message
            // empty.
            if (str.equalsIgnoreCase("success")) {
                msg = "支付成功！";
                paystatus = "0";
            } else if (str.equalsIgnoreCase("fail")) {
                msg = "支付失败！";
                paystatus = "1";
            } else if (str.equalsIgnoreCase("cancel")) {
                msg = "用户取消了支付";
                paystatus = "2";
            }
            // Sent with isrecharge "1" and the orderno saved from the recharge reply. The report
            // is asynchronous, and the dialog below is shown without waiting for it.
            apppaycallback(orderno, "1", paystatus);//通知服务器充值支付结果

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("支付结果通知");
            builder.setMessage(msg);
            builder.setInverseBackgroundForced(true);
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Closing the result dialog also ends the activity, whichever outcome was
                    // shown.
                    AccountInfoPay.this.finish();
                }
            });
            builder.create().show();
        }
    }

    @Override
    public void run() {
        String tn = null;
        InputStream is;
        try {
            String url = TN_URL_01;

            URL myURL = new URL(url);
            URLConnection ucon = myURL.openConnection();
            // The connect timeout is two minutes. No read timeout is set here.
            ucon.setConnectTimeout(120000);
            is = ucon.getInputStream();
            int i = -1;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Copies the response one byte at a time until the end of the stream. The whole body
            // becomes the transaction number, decoded by toString() with the platform default
            // charset.
            while ((i = is.read()) != -1) {
                baos.write(i);
            }

            tn = baos.toString();
            is.close();
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The message is sent whether or not the fetch worked, so the main thread always hears
        // back.
        Message msg = mHandler.obtainMessage();
        msg.obj = tn;
        mHandler.sendMessage(msg);
    }

    /**
     * 此方法用于调用银联支付控件
     *
     * @param activity 上下文参数
     * @param tn       交易流水号
     * @param mode     交易模式
     */
    public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
        UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }

        // Null and empty text both count as failure. For example, an empty response body yields
        // "", which shows the retry dialog instead of launching the plugin.
        if (msg.obj == null || ((String) msg.obj).length() == 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("错误提示");
            builder.setMessage("网络连接失败,请重试!");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        } else {
            String tn = (String) msg.obj;
            doStartUnionPayPlugin(this, tn, mMode);
        }

        // Returning false lets the Handler also run its own handleMessage, which does nothing for
        // a plain Handler.
        return false;
    }

    public void tounionrecharge() {
    	/*
    	 * 判断是否有网接连接
    	 */
    	if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
			return;
		}
    	// Only emptiness is checked here. The amount text is sent exactly as typed.
    	if(TextUtils.isEmpty(et_paynumber.getText().toString())){
    		ToastUtil.toast("请输入充值金额");
    	}else{
    		dialog.show();
    		LoginApi loginApi=new LoginApi();
    		loginApi.tounionrecharge(SPUtils.getString("customerid", ""), et_paynumber.getText().toString(),new RequestCallBack<String>() {
    			@Override
    			public void onSuccess(ResponseInfo<String> responseInfo) {
    				String code = JsonUtil.getHeaderErrorCode(responseInfo.result);
    				// "1000" means the order was created, and the body must then hold tn and
    				// orderno. If tn is missing, the JSONException leaves the plugin unstarted and
    				// orderno unchanged.
    				if ("1000".equals(code)) {
    					dialog.dismiss();
    					String body = JsonUtil.getBody(responseInfo.result);
    					JSONObject jsonObject;
    					try {
    						jsonObject = new JSONObject(body);
    						String tn = jsonObject.getString("tn").toString();//支付流水号
    						orderno = jsonObject.getString("orderno").toString();//订单号
    						doStartUnionPayPlugin(AccountInfoPay.this, tn, mMode);
    					} catch (JSONException e) {
    						e.printStackTrace();
    					}
    					
    				} else if ("1001".equals(code)) {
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
     * Reports a payment outcome for one order. From onActivityResult, isrecharge is "1" and
     * paystatus is "0", "1", "2" or null, as mapped there.
     */
    public void apppaycallback(String orderno, String isrecharge, String paystatus) {
    	LoginApi loginApi=new LoginApi();
    	loginApi.apppaycallback(orderno, SPUtils.getString("customerid", ""), isrecharge, paystatus, new RequestCallBack<String>() {
    		@Override
    		public void onSuccess(ResponseInfo<String> responseInfo) {
    			// Any code in a successful reply is read but changes nothing. Only a transport
    			// failure reaches the user.
    			String code = JsonUtil.getHeaderErrorCode(responseInfo.result);
    			if ("1001".equals(code)) {
    			}
    		}
    		
    		@Override
    		public void onFailure(HttpException error, String msg) {
    			ToastUtil.toast("服务器请求失败,请稍后再试!");
    		}
    	});
    }
}
