/*
 * Collects the details for an invoice request, lets the user pick one of the customer's
 * invoiceable orders, checks the form and submits it through LoginApi. On creation it checks the
 * stored login flag, takes a first copy of the form fields and requests the customer's order list
 * into invoiceBean. Tapping the order field opens a single-choice picker built from that list, and
 * the choice fills in the order number and amount. The confirm button re-reads every field and
 * checks them in a fixed order; only when all pass does it send the request. The header code in
 * the reply decides which message appears and whether the screen closes.
 */
package com.selsaro.youche.activity;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.InvoiceBean;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.StringUtil;
import com.selsaro.youche.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

public class AccountInfoInvoiceActivity extends BaseActivity {
	/**
	 * Form fields read by getData into the matching string fields below.
	 */
	private TextView invoice_contact;
	private TextView invoice_phone;
	private TextView invoice_ordernumber;
	private TextView invoice_invoiceamount;
	private TextView invoice_invoicetitle;
	private TextView invoice_address;
	private Button confirm;
	private RelativeLayout goback;
	private LoadingDialog progressDialog;
	/**
	 * Copies of the form text. onClick refreshes them before using any of them.
	 */
	private String contact;
	private String phone;
	private String ordernumber;
	private String invoiceamount;
	private String invoicetitle;
	private String address;
	/**
	 * tempPosition tracks the item highlighted in the open picker, and realPosition is the one
	 * confirmed with the positive button.
	 */
	private int tempPosition;
	private int realPosition;
	/**
	 * Stays null until getInfoInvoiceFromNet gets code "1000". onClick checks for null or an empty
	 * order list before opening the picker.
	 */
	private InvoiceBean invoiceBean;
	ClipboardManager mClipboard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice);
		initView();
	}

	@SuppressWarnings("deprecation")
	@Override
    public void initView() {
		invoice_contact = (TextView)findViewById(R.id.ed_invoice_contact);
		invoice_phone = (TextView)findViewById(R.id.ed_invoice_phone);
		invoice_ordernumber = (TextView)findViewById(R.id.ed_invoice_ordernumber);
		invoice_ordernumber.setOnClickListener(this);
		invoice_invoiceamount = (TextView)findViewById(R.id.tv_invoice_invoiceamount);
		invoice_invoicetitle = (TextView)findViewById(R.id.tv_invoice_invoicetitle);
		invoice_address = (TextView)findViewById(R.id.tv_invoice_address);
		
		confirm = (Button)findViewById(R.id.bt_invoice_confirm);
		confirm.setOnClickListener(this);
		
		boolean isLogin = SPUtils.getBoolean("isLogin", false);
		// finish() does not return from initView. The rest of the setup and the order-list request
		// still run after the login screen is started.
		if(!isLogin){startActivity(LoginActivity.getIntent(this,""));finish();}
		
		getData();
		
		goback = (RelativeLayout)findViewById(R.id.rl_changesuperpassword_goback);
		goback.setOnClickListener(this);
		progressDialog = new LoadingDialog(this);

		// The request is asynchronous, so invoiceBean may still be null if the order field is
		// tapped right away.
		getInfoInvoiceFromNet();
	}

	/** 根据订单号获取信息*/
	private void getInfoInvoiceFromNet(){
		String customerid = SPUtils.getString("customerid", "");

		LoginApi api = new LoginApi();
		api.getInfoInvoice(customerid, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String code = JsonUtil.getHeaderErrorCode(responseInfo.result);
					// Code "1000" stores the parsed body and "1001" shows a toast. Any other code
					// leaves invoiceBean as it was.
					if("1000".equals(code)){
						String bodyToCatch=JsonUtil.getBody(responseInfo.result);
						invoiceBean = JsonUtil.fromString(InvoiceBean.class, bodyToCatch);
					}else if("1001".equals(code)){
						ToastUtil.toast("没有能打印发票的订单");
					}
				}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.toast("网络连接异常");
			}
		});
	}
	public void getData(){
		contact = invoice_contact.getText().toString();
		phone = invoice_phone.getText().toString();
		ordernumber = invoice_ordernumber.getText().toString();
		invoiceamount = invoice_invoiceamount.getText().toString();
		invoicetitle = invoice_invoicetitle.getText().toString();
		address = invoice_address.getText().toString();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// Re-reads all fields first, so the checks below see the current text and not the values
		// copied in initView.
		getData();
		switch (v.getId()) {
		case R.id.rl_changesuperpassword_goback:
			finish();
			break;
		case R.id.ed_invoice_ordernumber:
			if(invoiceBean == null || invoiceBean.orders == null || invoiceBean.orders.isEmpty()){
				ToastUtil.toast("无可开发票订单");
			}else {
				showSelectOrdersDialog();
			}
			break;
		case R.id.bt_invoice_confirm:
			// Checks run in order: contact, phone present, phone format, order number, amount,
			// title, address. Only the first failure shows a toast, and the request is sent only
			// when all of them pass.
			if (StringUtil.isNull(contact)) {
				ToastUtil.toast("联系人不能为空");
			} else {
				if (StringUtil.isNull(phone)) {
					ToastUtil.toast("手机号码不能为空");
				} else {
					if (!phoneRegExp(phone)) {
						ToastUtil.toast("手机号码格式错误");
					} else {
						if (StringUtil.isNull(ordernumber)) {
							ToastUtil.toast("订单号不能为空");
						} else {
							if (StringUtil.isNull(invoiceamount)) {
								ToastUtil.toast("发票额度不能为空");
							} else {
								if (StringUtil.isNull(invoicetitle)) {
									ToastUtil.toast("发票抬头不能为空");
								} else {
									if(StringUtil.isNull(address)){
										ToastUtil.toast("寄送地址不能为空");
									}else{
										progressDialog.show();
										getInvoice();
									}
								}
							}
						}
					}
				}
			}
			break;
		default:
			break;
		}
	}

	/** 显示订单*/
	private void showSelectOrdersDialog() {
		List<String> ordernos = new ArrayList<>();
		// The picker opens on the first order, so the pending choice starts there too.
		tempPosition = 0;
		// Copies the order numbers into the array the dialog needs. onClick opens the picker only
		// for a list with at least one order.
		for (int i = 0; i < invoiceBean.orders.size(); i++) {
			String orderno = invoiceBean.orders.get(i).getOrderno();
			ordernos.add(orderno);
		}
		// AlertDialog's single-choice list takes an array, so the collected order numbers are
		// copied into one.
		String[] stationsArray = new String[ordernos.size()];
		for (int i = 0; i < ordernos.size(); i++) {
			stationsArray[i] = ordernos.get(i);
		}

		new AlertDialog.Builder(this)
				.setTitle("请选择订单")
				.setSingleChoiceItems(stationsArray, 0,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								tempPosition = which;
							}
						}
				)
				.setPositiveButton(
						"确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// If nothing was tapped, tempPosition is still 0, matching the
								// preselected first item.
								realPosition = tempPosition;
								invoice_ordernumber.setText(invoiceBean.orders.get(realPosition).getOrderno());
								// The amount field takes the chosen order's payedamount, so it
								// always matches the order number set just above.
								invoice_invoiceamount.setText(invoiceBean.orders.get(realPosition).getPayedamount());
							}

						}
				).setNegativeButton("取消", null).show();
	}


	/*提交数据*/
	public void getInvoice(){
		// With no connection the loading dialog that onClick opened is closed here, and nothing is
		// sent.
		if (!NetUtil.isConnected(getApplication())){
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
			progressDialog.dismiss();
		}else{
			progressDialog.show();
			LoginApi api = new LoginApi();
			api.getinvoice(contact,
					phone,
					ordernumber,
					invoiceamount,
					invoicetitle,
					address,
					"",
					new RequestCallBack<String>() {

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					try {
						// Reads the header and then its code. If either step throws JSONException,
						// the dialog closes without a message.
						String header = JsonUtil.getHeader(responseInfo.result);
						String code = JsonUtil.getHeaderCode(header);
						if("1000".equals(code)){
							ToastUtil.toast("提交成功");
							progressDialog.dismiss();
							// The screen closes only on code "1000". Codes "1001" and "1002" and
							// any other value only show a toast and close the dialog.
							finish();
						}else if("1001".equals(code)){
							ToastUtil.toast("该订单已经提交过发票申请");
							progressDialog.dismiss();
						}else if("1002".equals(code)){
							ToastUtil.toast("订单未完成不能开发票!");
							progressDialog.dismiss();
						}else {
							ToastUtil.toast("服务器异常!");
							progressDialog.dismiss();
						}
					} catch (JSONException e) {
						e.printStackTrace();
						progressDialog.dismiss();
					}

				}

				@Override
				public void onFailure(HttpException error, String msg) {
					ToastUtil.toast("服务器请求失败,请稍后在试!");
					progressDialog.dismiss();
				}
			});
		}
	}

	/**
	 * 号码输入正则表达式
	 *
	 * @param phone
	 * @return
	 */
	public boolean phoneRegExp(String phone) {
		// Accepts a prefix of 13x, 15x, 18x, 170, 176, 177 or 178 followed by eight digits.
		// Example: 13812345678 matches (138 plus eight digits), while 12812345678 fails because no
		// prefix starts with 12. The + on the prefix group lets several prefixes come in a row
		// before the last eight digits.
		String PHONE = "^(((13[0-9]{1})|(18[0-9]{1})|170|(15[0-9]{1})|170|176|177|178)+\\d{8})$";
		Pattern p = Pattern.compile(PHONE);
		Matcher m = p.matcher(phone);
		return m.matches();
	}
}
