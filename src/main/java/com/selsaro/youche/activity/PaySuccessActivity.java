/*
 * Shows the receipt for a paid order. initView uses the flag to pick which bean to read from the
 * bundle. It copies six of that bean's fields into plain String fields, so setData works the same
 * whichever screen opened it. When no order number arrives, it shows a toast and leaves the views
 * as the layout set them, without closing the screen. The home button returns to MainActivity and
 * clears the screens above it; the back arrow and the finish button just close this screen.
 */
package com.selsaro.youche.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.CommitOrderBean;
import com.selsaro.youche.bean.OrderDetailBody;
import com.selsaro.youche.util.ToastUtil;

import java.text.DecimalFormat;

/**
 * 支付成功页面。PayMoneyActivity and OrderDetailActivity start it with the boolean extra "flag"
 * (true: from the order confirmation, false: from the order detail) and the Bundle extra "bundle",
 * which holds the paid order as "commitOrderBean" (CommitOrderBean) when flag is true, or as
 * "orderDetail" (OrderDetailBody) when it is false.
 */
public class PaySuccessActivity extends BaseActivity {

	private TextView tv_title_gack;
	private TextView tv_title_conter;
	private TextView tv_pay_success_amount;
	private TextView tv_pay_success_order_no;
	private TextView tv_pay_success_car;
	private TextView tv_pay_success_station;
	private TextView tv_pay_success_gettime;
	private TextView tv_pay_success_rettime;
	private Button btn_pay_success_home;
	private Button btn_pay_success_finish;

	/**
	 * A missing "flag" extra reads as false, so the bundle is then searched for "orderDetail".
	 */
	private boolean flag;
	private String payamount;// 支付金额
	private String orderno;// 订单编号
	private String vehicletype;// 车型
	private String getstationname;// 取车网点
	private String gettime;// 取车时间
	private String rettime;// 还车时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_success);
		initView();
	}

	@Override
	public void initView() {
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		tv_title_gack.setOnClickListener(this);
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("支付成功");
		tv_pay_success_amount = (TextView) findViewById(R.id.tv_pay_success_amount);
		tv_pay_success_order_no = (TextView) findViewById(R.id.tv_pay_success_order_no);
		tv_pay_success_car = (TextView) findViewById(R.id.tv_pay_success_car);
		tv_pay_success_station = (TextView) findViewById(R.id.tv_pay_success_station);
		tv_pay_success_gettime = (TextView) findViewById(R.id.tv_pay_success_gettime);
		tv_pay_success_rettime = (TextView) findViewById(R.id.tv_pay_success_rettime);
		btn_pay_success_home = (Button) findViewById(R.id.btn_pay_success_home);
		btn_pay_success_home.setOnClickListener(this);
		btn_pay_success_finish = (Button) findViewById(R.id.btn_pay_success_finish);
		btn_pay_success_finish.setOnClickListener(this);

		// 根据flag取订单确认页或订单详情页传来的订单
		Intent intent = getIntent();
		flag = intent.getBooleanExtra("flag", false);
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			if (flag) {
				CommitOrderBean commitOrderBean = (CommitOrderBean) bundle.getSerializable("commitOrderBean");
				if (commitOrderBean != null) {
					payamount = commitOrderBean.payamount;
					orderno = commitOrderBean.orderno;
					vehicletype = commitOrderBean.vehicletype;
					getstationname = commitOrderBean.getstationname;
					gettime = commitOrderBean.gettime;
					rettime = commitOrderBean.rettime;
				}
			} else {
				OrderDetailBody orderDetail = (OrderDetailBody) bundle.getSerializable("orderDetail");
				if (orderDetail != null) {
					payamount = orderDetail.payamount;
					orderno = orderDetail.orderno;
					vehicletype = orderDetail.vehicletype;
					getstationname = orderDetail.getstationname;
					gettime = orderDetail.gettime;
					rettime = orderDetail.rettime;
				}
			}
		}
		// The check catches a missing bundle, a missing bean, and a bean without an order number;
		// setData is skipped in all three cases.
		if (orderno == null) {
			ToastUtil.toast("没有数据");
			return;
		}
		setData();
	}

	private void setData() {
		String mAmount = payamount;
		try {
			// For example, "12.5" shows as "12.50" and "100" as "100.00". A value that is not a
			// number, or null, throws here and is kept as it was; null then shows as a bare "￥".
			mAmount = new DecimalFormat("0.00").format(Double.parseDouble(payamount));
		} catch (Exception e) {
			// 金额不是数字时原样显示
		}
		tv_pay_success_amount.setText("￥" + (mAmount == null ? "" : mAmount));
		tv_pay_success_order_no.setText(orderno);
		tv_pay_success_car.setText(vehicletype);
		tv_pay_success_station.setText(getstationname);
		tv_pay_success_gettime.setText(gettime);
		tv_pay_success_rettime.setText(rettime);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay_success_home:
			// 回到首页，清掉其上的支付、订单页面
			Intent intent = MainActivity.getIntent(this);
			// With CLEAR_TOP plus SINGLE_TOP, a MainActivity already in the task is brought
			// forward: the screens above it are finished, and the existing instance receives the
			// intent instead of being recreated.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.tv_title_gack:
		// The back arrow and the finish button share this case and just close the screen.
		case R.id.btn_pay_success_finish:
			finish();
			break;
		default:
			break;
		}
	}
}
