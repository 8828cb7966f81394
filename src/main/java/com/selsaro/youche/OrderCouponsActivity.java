/*
 * Lets the user pick at most one coupon for an order and returns that choice to the caller.
 * initView reads the station, vehicle type, rent fee and customer id from the launching intent,
 * shows a loading dialog and requests the usable coupons. Only a response with code "1000" and a
 * non-empty list reveals the confirm bar and attaches CouponAdapter. Each row's radio button
 * carries its position as its view id, and temp remembers the checked position so the adapter can
 * uncheck the previous row. This keeps couponsBean holding the single chosen coupon, which confirm
 * sends back with result code 3 while setting the static flag.
 */
package com.selsaro.youche;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.OrderCouponsbean;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.ToastUtil;

/**
 * 选择优惠券
 *
 */
public class OrderCouponsActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_arrow_left;
	private TextView tv_title_gack;
	private ListView lv_coupon_select;
	private TextView tv_select_coupon_confirm;
	private TextView tv_title_conter;
	private CouponAdapter cAdapter;
	/**
	 * Holds the user's selection, not the server list. It is what confirm returns, so it holds
	 * zero or one coupon.
	 */
	private OrderCouponsbean couponsBean = new OrderCouponsbean();
	private String stationid;
	private String vehicleTypeId;
	private double rentfee;
	private String customerid;
	/**
	 * Parsed server response. CouponAdapter reads it directly, and the adapter is attached only
	 * after this was checked non-null and non-empty.
	 */
	private OrderCouponsbean orderCouponsbean;
	/**
	 * Position of the checked row, or -1 when nothing has been chosen; it is also the checked
	 * radio button's view id.
	 */
	private int temp = -1;
	private RelativeLayout rl_confirm;
	private LoadingDialog dialog;
	/**
	 * Public and static, so other classes can read it after this screen closes; it is set to true
	 * here on confirm.
	 */
	public static boolean flag;
	private TextView tv_coupons_count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		initView();
	}

	@Override
	public void initView() {
		Intent intent = getIntent();
		stationid = intent.getStringExtra("stationid");
		vehicleTypeId = intent.getStringExtra("vehicleTypeId");
		// Defaults to 0.0 when the extra is missing. It is sent as text, so 120.0 becomes "120.0".
		rentfee = intent.getDoubleExtra("rentfee", 0.0);
		customerid = intent.getStringExtra("customerid");
		iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left);
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		iv_arrow_left.setOnClickListener(OrderCouponsActivity.this);
		tv_title_gack.setOnClickListener(OrderCouponsActivity.this);

		lv_coupon_select = (ListView) findViewById(R.id.lv_coupon_select);

		tv_select_coupon_confirm = (TextView) findViewById(R.id.tv_select_coupon_confirm);
		tv_select_coupon_confirm.setOnClickListener(this);

		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("选择优惠券");
		rl_confirm = (RelativeLayout) findViewById(R.id.rl_confirm);
		cAdapter = new CouponAdapter();
		dialog = new LoadingDialog(this);
		tv_coupons_count = (TextView) findViewById(R.id.tv_coupons_count);
		// The dialog stays up until the request returns, and both callbacks dismiss it.
		dialog.show();
		getOrderCouponsFromNet();
	}

	private void getOrderCouponsFromNet() {
		new LoginApi().getOrderCoupons(customerid, rentfee + "",
				vehicleTypeId, stationid,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(
							ResponseInfo<String> responseInfo) {

						String code = JsonUtil.getHeaderErrorCode(responseInfo.result);
						if ("1000".equals(code)) {
							String body = JsonUtil.getBody(responseInfo.result);
							orderCouponsbean = JsonUtil
									.fromString(
											OrderCouponsbean.class,
											body);
							if (orderCouponsbean != null) {
								// An empty list shows a toast and returns early, leaving the
								// confirm bar hidden and no adapter set.
								if(orderCouponsbean.coupons.size() == 0){
									ToastUtil.toast("无可用优惠券");
									dialog.dismiss();
									return;
								}
								rl_confirm.setVisibility(View.VISIBLE);
								lv_coupon_select
										.setAdapter(cAdapter);
							}
						}
						dialog.dismiss();
					}

					@Override
					public void onFailure(HttpException error,
							String msg) {
						dialog.dismiss();
						ToastUtil.toast("网络连接异常！");
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrow_left:
		case R.id.tv_title_gack:
			finish();
			break;
		case R.id.tv_select_coupon_confirm:
			// The count is couponsBean's size, so the label reads 使用0张优惠券 or 使用1张优惠券.
			tv_coupons_count
 					.setText("使用" + couponsBean.coupons.size() + "张优惠券");
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putSerializable("couponsBean", couponsBean);
			intent.putExtra("bundle", b);
			// The selection goes under the "couponsBean" key of a bundle stored in the "bundle"
			// extra, so the caller must read it that way.
			setResult(3, intent);
			flag = true;
			finish();
			break;
		default:
			break;

		}
	}

	class CouponAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orderCouponsbean.coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return orderCouponsbean.coupons.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(OrderCouponsActivity.this, R.layout.book_coupon_item,null);
				holder = new ViewHolder();
				holder.couponIdTV = (TextView) convertView.findViewById(R.id.tv_coupon_id);
				holder.limitTV = (TextView) convertView.findViewById(R.id.tv_coupon_limit_money);
				holder.dateTV = (TextView) convertView.findViewById(R.id.tv_coupon_limit_date);
				holder.iconTV = (RadioButton) convertView.findViewById(R.id.cb_select_icon);
				holder.iconTV.setChecked(false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The button id doubles as the row position, so a later check can find this button
			// through findViewById(temp).
			holder.iconTV.setId(position);
			holder.couponIdTV.setText(orderCouponsbean.coupons.get(position).couponno);
			if("0".equals(orderCouponsbean.coupons.get(position).lowerLimitAmount)){
				holder.limitTV.setText("减￥"+ orderCouponsbean.coupons.get(position).amount+"元");
			}else{
				holder.limitTV.setText("减￥"+ orderCouponsbean.coupons.get(position).amount+"元满"
						+orderCouponsbean.coupons.get(position).lowerLimitAmount+"元可用");
			}
			
			final String start = orderCouponsbean.coupons.get(position).effecttime;
			final String end = orderCouponsbean.coupons.get(position).expiretime;
			// Only the first ten characters of each time are kept, so both strings must be at
			// least that long or substring throws.
			String realStart = start.substring(0, 10);
			String realend = end.substring(0, 10);
			holder.dateTV.setText(realStart + "-" + realend);
			holder.iconTV.setOnCheckedChangeListener(	new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked && position != temp) {
								// The new coupon is added before the old button is unchecked.
								// Unchecking runs the old row's listener, which removes its
								// coupon; an old row off screen has its coupon removed here. So
								// one coupon remains selected.
								couponsBean.coupons
										.add(orderCouponsbean.coupons.get(position));
								// For example, row 2 is tapped while temp is 0. Coupon 2 is added,
								// and the button with id 0 is unchecked, so its own listener
								// removes coupon 0. Then temp becomes 2, leaving only coupon 2.
								if (temp != -1) {
									RadioButton tempButton = (RadioButton) activity.findViewById(temp);
									if (tempButton != null) {
										tempButton.setChecked(false);
									} else {
										couponsBean.coupons.remove(orderCouponsbean.coupons.get(temp));
									}
								}
								// 记录当前选中的条目
								temp = buttonView.getId();
							}
							// Any uncheck, whether made by the user or by the previous row's
							// unchecking above, drops this row's coupon from the selection.
							if (!isChecked) {
								couponsBean.coupons.remove(orderCouponsbean.coupons
										.get(position));
							}
						}
					});

			// The checked state is restored after the listener is attached, so any state change
			// here runs that listener for this position; checking the chosen coupon's row again adds
			// nothing.
			if (position == temp) {
				holder.iconTV.setChecked(true);
			} else {
				holder.iconTV.setChecked(false);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		TextView couponIdTV, limitTV, dateTV;
		RadioButton iconTV;
	}
}
