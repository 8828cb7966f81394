/*
 * Lets the user rate an order. initView takes the order from the bundle extra and shows its
 * number, car and rental times, or closes the screen when there is no order. submitEvaluate checks
 * the stars, the comment, the stored login and the network, in that order, before posting the
 * score and comment with the order number. The screen closes only when the server answers 1000.
 */
package com.selsaro.youche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.OrderDetailBody;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;
import com.selsaro.youche.views.LoadingDialog;

/**
 * 订单评价页面。OrderDetailActivity passes the order as "orderDetail" (OrderDetailBody) inside the
 * Bundle extra "bundle". The user gives 1 to 5 stars and a comment, posted with orderappraise.
 */
public class MyOrderEvaluate extends BaseActivity {

	private TextView tv_title_gack;
	private TextView tv_title_conter;
	private TextView tv_evaluate_order_no;
	private TextView tv_evaluate_car;
	private TextView tv_evaluate_time;
	private RatingBar rb_evaluate_score;
	private EditText et_evaluate_content;
	private Button btn_evaluate_submit;
	private LoadingDialog dialog;

	/**
	 * Set only in initView; submitEvaluate reads its order number for the request.
	 */
	private OrderDetailBody orderDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_evaluate);
		initView();
	}

	@Override
	public void initView() {
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		tv_title_gack.setOnClickListener(this);
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("订单评价");
		tv_evaluate_order_no = (TextView) findViewById(R.id.tv_evaluate_order_no);
		tv_evaluate_car = (TextView) findViewById(R.id.tv_evaluate_car);
		tv_evaluate_time = (TextView) findViewById(R.id.tv_evaluate_time);
		rb_evaluate_score = (RatingBar) findViewById(R.id.rb_evaluate_score);
		et_evaluate_content = (EditText) findViewById(R.id.et_evaluate_content);
		btn_evaluate_submit = (Button) findViewById(R.id.btn_evaluate_submit);
		btn_evaluate_submit.setOnClickListener(this);
		dialog = new LoadingDialog(this);

		Bundle bundle = getIntent().getBundleExtra("bundle");
		// A missing bundle, or a bundle without "orderDetail", leaves orderDetail null and closes
		// the screen.
		if (bundle != null) {
			orderDetail = (OrderDetailBody) bundle.getSerializable("orderDetail");
		}
		// 没有订单时提示并关闭
		if (orderDetail == null) {
			ToastUtil.toast("页面停留超时");
			finish();
			return;
		}
		tv_evaluate_order_no.setText(orderDetail.getOrderno());
		tv_evaluate_car.setText(orderDetail.getVehicletype() + "  " + orderDetail.getLicense());
		tv_evaluate_time.setText(orderDetail.getGettime() + " 至 " + orderDetail.getRettime());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_gack:
			finish();
			break;
		case R.id.btn_evaluate_submit:
			submitEvaluate();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交评价。1000: 评价成功，1001: 订单已评价，1002: 订单不能评价，其他: 评价失败。
	 */
	private void submitEvaluate() {
		// The float rating is truncated, so 3.5 stars sends 3 and anything below one whole star
		// counts as no rating.
		int score = (int) rb_evaluate_score.getRating();
		String content = et_evaluate_content.getText().toString().trim();
		if (score < 1) {
			ToastUtil.toast("请为本次用车评分");
			return;
		}
		if (TextUtils.isEmpty(content)) {
			ToastUtil.toast("请填写评价内容");
			return;
		}
		// When logged out, this opens LoginActivity but keeps this screen open, so the user can
		// come back and submit again.
		String customerid = SPUtils.getString("customerid", "");
		if (TextUtils.isEmpty(customerid)) {
			ToastUtil.toast("请先登录");
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			return;
		}
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
			return;
		}
		// The dialog is dismissed in both the success and failure callbacks.
		dialog.show();
		new LoginApi().orderappraise(orderDetail.getOrderno(), customerid, score, content,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
						if ("1000".equals(headerErrorCode)) {
							ToastUtil.toast("评价成功");
							// Only "1000" closes the screen; for an order already rated, an order
							// not yet finished, or any other code, the user stays here with a
							// toast.
							finish();
						} else if ("1001".equals(headerErrorCode)) {
							ToastUtil.toast("该订单已评价");
						} else if ("1002".equals(headerErrorCode)) {
							ToastUtil.toast("订单未完成，暂不能评价");
						} else {
							ToastUtil.toast("评价失败");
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
