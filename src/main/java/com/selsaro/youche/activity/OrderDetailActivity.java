/*
 * Shows one rental order that arrives in the launching Intent and lets the user cancel it, pay for
 * it, or open its evaluation screen. initView reads the order, builds the bottom payment dialog
 * and calls setData, which fills the fields and decides which rows and buttons are visible.
 * Cancelling goes from a confirmation MessageDialog through cancleMyOrder to LoginApi. Payment can
 * go through accountpay, which uses the account balance, or through topayorder, which gets a
 * serial number tn and an orderno from the server and starts the UnionPay plugin; the plugin's
 * result comes back in onActivityResult, which reports it through apppaycallback. run and
 * handleMessage offer a second way to get tn: a raw URL download whose result is posted through
 * mHandler.
 */
package com.selsaro.youche.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.views.LoadingDialog;
import com.taldabex.widget.messagedialog.MessageDialog;
import com.selsaro.youche.PayMoneyActivity;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.OrderDetailBody;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Runnable so a worker thread can execute run(), and Handler.Callback so the Handler
 * built in onCreate delivers run's result to handleMessage on the thread that created it.
 */
public class OrderDetailActivity extends BaseActivity implements Runnable,
		Handler.Callback {

	/**
	 * The order being shown: read from the Intent, replaced by getReorderdetail after a successful
	 * refresh, and forwarded whole to the payment, success and evaluation screens.
	 */
	private OrderDetailBody orderDetail;
	/**
	 * Optional fee rows; setData hides each one when its amount string is exactly "0".
	 */
	private RelativeLayout rl_service_fee, rl_coupon_money, rl_additional_fee;
	private TextView tv_cancle_order;

	/**
	 * Password dialog used by account payment; accountpay and its callbacks dismiss it only when
	 * it is non-null.
	 */
	private MessageDialog superDialog;
	private EditText superpassword;
	/**
	 * Loading indicator for accountpay and topayorder; every success and failure branch of both
	 * requests dismisses it.
	 */
	private LoadingDialog dialog;
	private LinearLayout ll_btn;
	/**
	 * Kept as a field so the anonymous button listeners can dismiss the dialog that is currently
	 * showing.
	 */
	private MessageDialog msgDialog;
	/**
	 * Divider views, hidden together with their matching fee rows.
	 */
	private View view1,view2,view3;
	/**
	 * Pay button; it is hidden after a successful cancel.
	 */
	private Button comit;
	private TextView goback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView runs before mHandler is assigned, so nothing reached from initView may post to
		// mHandler.
		setContentView(R.layout.activity_orderdetail);
		initView();
		mHandler = new Handler(this);

	}

	@Override
	public void onClick(View v) {
		// One click handler for the title back button, cancel and pay, and for the three
		// bottom-dialog buttons that showEndDialog registers; ids with no case below do nothing.
		switch (v.getId()) {
		case R.id.tv_title_gack:
			finish();
			break;
		case R.id.tv_cancle_order:
			// A fresh dialog is built on each tap and replaces the field.
			msgDialog = new MessageDialog(OrderDetailActivity.this);
			msgDialog.setMessage("你确定取消当前订单？");
			msgDialog.getOkButton().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The request is asynchronous: the dialog closes at once and the
							// outcome arrives later as a toast.
							cancleMyOrder();
							msgDialog.dismiss();
						}
					});
			msgDialog.getCancelButton().setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							msgDialog.dismiss();
						}
					});
			msgDialog.show();
			break;
		case R.id.comit:
			// Passes the whole order to PayMoneyActivity with flag false, then finishes, so Back
			// from payment does not return to this screen.
			Intent intent = new Intent(OrderDetailActivity.this,
					PayMoneyActivity.class);
			Bundle bundle = new Bundle();
			intent.putExtra("flag", false);
			bundle.putSerializable("orderDetail", orderDetail);
			intent.putExtra("bundle", bundle);
			startActivity(intent);
			finish();
			break;
		}
	}

	/**
	 * Sends the customer id, order number and order id, then picks a toast from the header code.
	 * Only 1000 changes the UI, by hiding the pay button. Codes other than 1000, 1001, 1002 and
	 * 1004 produce no feedback.
	 */
	private void cancleMyOrder() {
		// A missing customer id falls back to an empty string rather than null.
		String customerid = SPUtils.getString("customerid", "");
		new LoginApi().cancleOrder(customerid,
				orderDetail.getOrderno(), orderDetail.getOrderid(),
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String headerErrorCode = JsonUtil
								.getHeaderErrorCode(responseInfo.result);
						if ("1000".equals(headerErrorCode)) {
							ToastUtil.toast("取消成功");
							comit.setVisibility(View.GONE);
						} else if ("1001".equals(headerErrorCode)) {
							ToastUtil.toast("订单不是预订状态，不能取消订单");
						} else if ("1002".equals(headerErrorCode)) {
							ToastUtil.toast("预计取车时间已过，不能取消订单");
						} else if ("1004".equals(headerErrorCode)) {
							ToastUtil.toast("取消失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.toast("网络连接失败");
					}
				});
	}

	@Override
	public void initListener() {
	}

	@Override
	public void initView() {
		rl_service_fee = (RelativeLayout) findViewById(R.id.rl_service_fee);
		rl_coupon_money = (RelativeLayout) findViewById(R.id.rl_coupon_money);
		rl_additional_fee = (RelativeLayout) findViewById(R.id.rl_additional_fee);
		view1 = findViewById(R.id.view1);
		view2 = findViewById(R.id.view2);
		view3 = findViewById(R.id.view3);
		// The payment dialog needs only a Context, so it is built before the order is checked.
		showEndDialog();
		dialog = new LoadingDialog(OrderDetailActivity.this);
		ll_btn = (LinearLayout) findViewById(R.id.ll_btn);
		comit = (Button) findViewById(R.id.comit);
		comit.setOnClickListener(this);
		tv_cancle_order = (TextView) findViewById(R.id.tv_cancle_order);
		tv_cancle_order.setOnClickListener(this);
		// The order arrives as a Serializable under key orderDetail inside a nested Bundle stored
		// under key bundle; this class uses the same keys when it forwards the order.
		orderDetail = (OrderDetailBody) getIntent().getBundleExtra("bundle")
				.getSerializable("orderDetail");

		// With no order, the return stops initView before setData; finish alone would not stop the
		// rest of this method from running.
		if (orderDetail == null) {
			ToastUtil.toast("没有数据");
			finish();
			return;
		}

		goback = (TextView) findViewById(R.id.tv_title_gack);
		goback.setOnClickListener(this);

		setData();
	}

	/**
	 * Copies every display field from orderDetail and sets which fee rows, the evaluate link and
	 * the buttons are visible. getReorderdetail calls it again after a refresh.
	 */
	public void setData() {
		ViewHolder viewHolder;
		View convertView = null;
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();

		} else {
			convertView = View.inflate(getApplication(),
					R.layout.item_myorder, null);
			viewHolder = new ViewHolder();
			// These lookups go through the activity's findViewById, so they bind the views of the
			// layout installed by setContentView.
			viewHolder.username = (TextView) findViewById(R.id.tv_corderdetail_username);
			viewHolder.ordernumber = (TextView) findViewById(R.id.tv_corderdetail_ordernumber);
			viewHolder.carmodel = (TextView) findViewById(R.id.tv_corderdetail_carmodel);
			viewHolder.platenumber = (TextView) findViewById(R.id.tv_corderdetail_platenumber);
			viewHolder.address = (TextView) findViewById(R.id.tv_corderdetail_address);
			viewHolder.reservetime = (TextView) findViewById(R.id.tv_corderdetail_reservetime);
			viewHolder.gettime = (TextView) findViewById(R.id.tv_corderdetail_gettime);
			viewHolder.rettime = (TextView) findViewById(R.id.tv_corderdetail_rettime);
			viewHolder.usecarmodel = (TextView) findViewById(R.id.tv_corderdetail_usecarmodel);
			viewHolder.state = (TextView) findViewById(R.id.tv_corderdetail_state);
			viewHolder.tv_orderdetail_amount = (TextView) findViewById(R.id.tv_orderdetail_amount);
			viewHolder.tv_orderdetail_deposit = (TextView) findViewById(R.id.tv_orderdetail_deposit);
			viewHolder.tv_service_fee = (TextView) findViewById(R.id.tv_service_fee);
			viewHolder.tv_coupon_money = (TextView) findViewById(R.id.tv_coupon_money);
			viewHolder.tv_additional_fee = (TextView) findViewById(R.id.tv_additional_fee);
			viewHolder.tv_pay_sum = (TextView) findViewById(R.id.tv_pay_sum);
			viewHolder.tv_evaluate = (TextView) findViewById(R.id.tv_evaluate);
			convertView.setTag(viewHolder);
		}
		viewHolder.username.setText(orderDetail.getCustomername());
		viewHolder.ordernumber.setText(orderDetail.getOrderno());
		viewHolder.carmodel.setText(orderDetail.getVehicletype());
		viewHolder.platenumber.setText(orderDetail.getLicense());
		viewHolder.address.setText(orderDetail.getstationname);
		viewHolder.reservetime.setText(orderDetail.getCreatetime());
		viewHolder.gettime.setText(orderDetail.getGettime());
		viewHolder.rettime.setText(orderDetail.getRettime());
		viewHolder.usecarmodel.setText(orderDetail.getRentaltypename());
		viewHolder.state.setText(orderDetail.getPaystatusname());
		// Amounts are the server strings with a yuan sign in front and no number formatting.
		viewHolder.tv_orderdetail_amount.setText("￥"
				+ orderDetail.getRentalamount());
		viewHolder.tv_orderdetail_deposit.setText("￥"
				+ orderDetail.getDeposit());

		// Only the exact string "0" hides the row, so a value such as "0.00" keeps the row and
		// shows ￥0.00.
		if ("0".equals(orderDetail.getServiceamount())) {
			rl_service_fee.setVisibility(View.GONE);
			view1.setVisibility(View.GONE);
		} else {
			viewHolder.tv_service_fee.setText("￥" + orderDetail.getServiceamount());
		}

		if ("0".equals(orderDetail.getCouponamount())) {
			rl_coupon_money.setVisibility(View.GONE);
			view2.setVisibility(View.GONE);
		} else {
			viewHolder.tv_coupon_money.setText("￥" + orderDetail.getCouponamount());
		}

		if ("0".equals(orderDetail.getAdditionalfee())) {
			rl_additional_fee.setVisibility(View.GONE);
			view3.setVisibility(View.GONE);
		} else {
			viewHolder.tv_additional_fee.setText("￥" + orderDetail.getAdditionalfee());
		}

		viewHolder.tv_pay_sum.setText("￥" + orderDetail.getPayedamount());
		// Read once here and used by the pay-status branches below.
		String paystatus = orderDetail.getPaystatus();
		viewHolder.tv_evaluate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,
						MyOrderEvaluate.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("orderDetail", orderDetail);
				intent.putExtra("bundle", bundle);
				startActivity(intent);
			}
		});

		// Any value other than "0" or "1" leaves the evaluate link at its layout default.
		if ("0".equals(orderDetail.getCanappraise())) {
			viewHolder.tv_evaluate.setVisibility(View.GONE);
		} else if ("1".equals(orderDetail.getCanappraise())) {
			viewHolder.tv_evaluate.setVisibility(View.VISIBLE);
		}

		// Pay status 1001 colours the state red and shows the buttons unless the order status is
		// 1006. Pay status 1002 shows only cancel and hides ll_btn. Any other status leaves both
		// as they were.
		if ("1001".equals(paystatus)) {
			viewHolder.state.setTextColor(Color.RED);
			viewHolder.tv_orderdetail_amount.setText("￥"
					+ orderDetail.getRentalamount());
			if (!"1006".equals(orderDetail.getOrderstatus())) {
				ll_btn.setVisibility(View.VISIBLE);
				tv_cancle_order.setVisibility(View.VISIBLE);
			}
		} else if ("1002".equals(paystatus)) {
			tv_cancle_order.setVisibility(View.VISIBLE);
			ll_btn.setVisibility(View.GONE);
		}

		if ("1006".equals(orderDetail.getOrderstatus())) {

		}

	}

	/**
	 * Holds the TextViews that setData fills.
	 */
	class ViewHolder {
		private TextView state, username, ordernumber, carmodel, platenumber,
				address, reservetime, gettime, rettime, usecarmodel,
				tv_orderdetail_amount, tv_service_fee, tv_coupon_money,
				tv_additional_fee, tv_pay_sum, tv_evaluate;
		public TextView tv_orderdetail_deposit;
		private RelativeLayout hint;
	}

	/**
	 * Shows one string per row and reuses row views through SpinnerViewHolder tags. getCount
	 * treats a null list as empty, but getItem and getView read the list directly.
	 */
	class MyspinnerAdapter extends BaseAdapter {
		Context context;
		List<String> list;
		LayoutInflater inflater;

		public MyspinnerAdapter(Context context, List<String> list) {
			this.context = context;
			this.list = list;
			this.inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SpinnerViewHolder viewHolder;
			// A row is inflated only when there is no view to reuse; a reused row gets its holder
			// back from the tag.
			if (convertView == null) {
				viewHolder = new SpinnerViewHolder();
				convertView = inflater.inflate(
						R.layout.myspinner_dropdown_items, null);
				viewHolder.tv = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (SpinnerViewHolder) convertView.getTag();
			}
			viewHolder.tv.setText(list.get(position));
			return convertView;
		}

	}

	class SpinnerViewHolder {
		private TextView tv;

	}

	/**
	 * Buttons of the bottom payment dialog, wired to onClick in showEndDialog.
	 */
	private Button pay_first, pay_second, pay_cancel;

	/**
	 * handleMessage checks and dismisses this dialog before it reads the message.
	 */
	private ProgressDialog mLoadingDialog = null;
	private Dialog mEndDialog = null;

	/**
	 * Set by topayorder from the server reply and sent by onActivityResult to apppaycallback; it
	 * stays null until topayorder succeeds in this instance.
	 */
	String orderno;

	/**
	 * Address whose response body run() reads as the payment serial number.
	 */
	private static final String TN_URL_01 = NetConstants.SERVER + "/sim/gettn";

	/**
	 * Mode string that both plugin launch paths pass to the UnionPay plugin.
	 */
	private final String mMode = "00";

	private Handler mHandler = null;

	/**
	 * onActivityResult 为了得到银联返回的支付结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without result data, nothing is reported to the server and no dialog is shown.
		if (data == null) {
			return;
		}
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
		 */

		final String payResult = data.getExtras().getString("pay_result");
		// Maps success, fail and cancel to "0", "1" and "2". Any other value leaves paystatus null
		// and msg empty, and both are still used below.
		String paystatus = null;
		if (payResult.equalsIgnoreCase("success")) {
			msg = "支付成功！";
			paystatus = "0";
		} else if (payResult.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
			paystatus = "1";
		} else if (payResult.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
			paystatus = "2";
		}

		// Reported with isrecharge "0" and the orderno saved by topayorder, before the result
		// dialog appears.
		apppaycallback(orderno, "0", paystatus);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("支付结果通知");
		builder.setMessage(msg);
		builder.setInverseBackgroundForced(true);
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a successful payment opens PaySuccessActivity; other results just close the
				// dialog and stay here.
				if (payResult.equalsIgnoreCase("success")) {
					Intent intent = new Intent(OrderDetailActivity.this,
							PaySuccessActivity.class);
					Bundle bundle = new Bundle();
					intent.putExtra("flag", false);
					bundle.putSerializable("orderDetail", orderDetail);
					intent.putExtra("bundle", bundle);
					startActivity(intent);
				}
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Reads the whole body of TN_URL_01 into memory one byte at a time and posts it as msg.obj. tn
	 * is assigned only after the loop ends, so an exception at any point leaves it null, and
	 * handleMessage shows that as a network error.
	 */
	@Override
	public void run() {
		String tn = null;
		InputStream is;
		try {
			String url = TN_URL_01;

			URL myURL = new URL(url);
			URLConnection ucon = myURL.openConnection();
			// 120000 ms is a two-minute connect timeout; no read timeout is set here.
			ucon.setConnectTimeout(120000);
			is = ucon.getInputStream();
			int i = -1;
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			while ((i = is.read()) != -1) {
				baos.write(i);
			}

			// toString decodes the bytes with the platform default charset.
			tn = baos.toString();
			is.close();
			baos.close();

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The message is sent on both success and failure, so handleMessage always gets an answer.
		Message msg = mHandler.obtainMessage();
		msg.obj = tn;
		mHandler.sendMessage(msg);

	}

	/**
	 * 发起银联支付
	 */
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// The two nulls go straight to startPayByJAR; as the comment on onActivityResult says, the
		// payment outcome comes back through that method.
		UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null,
				tn, mode);
	}

	/**
	 * 解析服务器返回的支付流水号
	 */
	@Override
	public boolean handleMessage(Message msg) {
		// A null or empty tn shows a retry alert; otherwise the plugin starts with mMode.
		// Returning false means the Handler's own handleMessage also runs.
		if (mLoadingDialog.isShowing()) {
			mLoadingDialog.dismiss();
		}

		String tn = "";
		if (msg.obj == null || ((String) msg.obj).length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			builder.create().show();
		} else {
			tn = (String) msg.obj;
			doStartUnionPayPlugin(this, tn, mMode);
		}

		return false;
	}

	/**
	 * 账户支付
	 */
	public void accountpay(String superPassword) {

		// When offline, only the toast is shown and no request is sent.
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
		} else {

			String customerid = SPUtils.getString("customerid", "");
			dialog.show();
			// The password dialog closes as soon as the request starts, if it exists.
			if (superDialog != null) superDialog.dismiss();
			new LoginApi().accountpay(customerid, orderDetail.getOrderno(),
					superPassword, new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String headerErrorCode = JsonUtil
									.getHeaderErrorCode(responseInfo.result);
							// The toasts show the meaning of each code: 1000 success, 1001 balance
							// too low, 1002 failure, 1003 wrong super password, anything else
							// generic failure. Every branch closes both dialogs. Success opens
							// PaySuccessActivity but does not finish this activity.
							if ("1000".equals(headerErrorCode)) {
								ToastUtil.toast("支付成功");
								dialog.dismiss();
								if (superDialog != null) superDialog.dismiss();
								Intent intent = new Intent(
										OrderDetailActivity.this,
										PaySuccessActivity.class);
								Bundle bundle = new Bundle();
								intent.putExtra("flag", false);
								bundle.putSerializable("orderDetail",
										orderDetail);
								intent.putExtra("bundle", bundle);
								startActivity(intent);
							} else if ("1001".equals(headerErrorCode)) {
								ToastUtil.toast("余额不足");
								dialog.dismiss();
								if (superDialog != null) superDialog.dismiss();
							} else if ("1002".equals(headerErrorCode)) {
								ToastUtil.toast("支付失败");
								dialog.dismiss();
								if (superDialog != null) superDialog.dismiss();
							} else if ("1003".equals(headerErrorCode)) {
								ToastUtil.toast("超级密码错误");
								dialog.dismiss();
								if (superDialog != null) superDialog.dismiss();
							} else {
								ToastUtil.toast("支付失败");
								dialog.dismiss();
								if (superDialog != null) superDialog.dismiss();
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
	 * 银联支付
	 */
	public void topayorder() {
		// Gets tn and orderno for the order, keeps orderno in the field for onActivityResult, and
		// starts the plugin. Any code other than 1000 shows a toast instead.
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
		} else {
			String customerid = SPUtils.getString("customerid", "");
			dialog.show();
			new LoginApi().topayorder(customerid, orderDetail.getOrderno(),
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String headerErrorCode = JsonUtil
									.getHeaderErrorCode(responseInfo.result);
							if ("1000".equals(headerErrorCode)) {
								dialog.dismiss();
								String body = JsonUtil
										.getBody(responseInfo.result);
								JSONObject jsonObject;
								try {
									// A body without tn or orderno throws JSONException, which is
									// only printed, so no plugin starts and the user sees no
									// message.
									jsonObject = new JSONObject(body);
									String tn = jsonObject.getString("tn")
											.toString();
									orderno = jsonObject.getString("orderno")
											.toString();
									doStartUnionPayPlugin(
											OrderDetailActivity.this, tn, mMode);

								} catch (JSONException e) {
									e.printStackTrace();
								}

							} else {
								dialog.dismiss();
								ToastUtil.toast("获取订单支付流水号失败");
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
	 * Builds the full-width bottom payment dialog and its button listeners; it does not show it.
	 */
	private void showEndDialog() {
		View endDialogView = LayoutInflater.from(this).inflate(
				R.layout.shake_end_dialog, null);
		pay_first = (Button) endDialogView.findViewById(R.id.pay_first);
		pay_first.setOnClickListener(this);

		pay_second = (Button) endDialogView.findViewById(R.id.pay_second);
		pay_second.setOnClickListener(this);
		pay_cancel = (Button) endDialogView.findViewById(R.id.pay_cancel);
		pay_cancel.setOnClickListener(this);
		mEndDialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		mEndDialog.setContentView(endDialogView, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT));
		mEndDialog.setCanceledOnTouchOutside(false);
		Window window = mEndDialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the display height pushes the window to the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();

		wl.width = WindowManager.LayoutParams.MATCH_PARENT;
		wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Applies the edited width, height and position to the dialog window.
		mEndDialog.onWindowAttributesChanged(wl);
		// This later call overrides the false set above, so a touch outside closes the dialog.
		mEndDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * 订单详情
	 */
	public void getReorderdetail() {
		// Fetches the order again and, on code 1000, replaces orderDetail and runs setData. Other
		// codes are ignored without any message.
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
		} else {

			final String customerid = SPUtils.getString("customerid", "");
			final String orderId = orderDetail.getOrderid();
			// This local orderno hides the field, so a refresh never changes the orderno used for
			// payment reporting.
			final String orderno = orderDetail.getOrderno();
			new LoginApi().getOrderDetail(customerid, orderId, orderno,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							String headerErrorCode = JsonUtil
									.getHeaderErrorCode(responseInfo.result);
							if ("1000".equals(headerErrorCode)) {
								String bodyJson = JsonUtil
										.getBody(responseInfo.result);
								orderDetail = JsonUtil.fromString(
										OrderDetailBody.class, bodyJson);
								setData();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							ToastUtil.toast("服务器请求失败,请稍后在试!");
						}
					});
		}

	}

	/**
	 * 回调接口
	 */
	public void apppaycallback(String orderno, String isrecharge,
			String paystatus) {
		// Sends the order number, the customer id, the recharge flag and the mapped pay status. A
		// successful reply changes nothing on screen; only a network failure shows a toast.
		new LoginApi().apppaycallback(orderno, SPUtils.getString("customerid",
				""), isrecharge, paystatus, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String headerErrorCode = JsonUtil
						.getHeaderErrorCode(responseInfo.result);
				if ("1001".equals(headerErrorCode)) {
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.toast("服务器请求失败,请稍后在试!");
			}
		});
	}

}
