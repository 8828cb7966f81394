/*
 * Shows the details of one coupon received as a parcelable "data" extra in the launch intent. If
 * the extra is missing, it toasts and closes; otherwise it fills the text views once in initView,
 * shortening the validity timestamps to minutes. Only the title back and home views react to
 * clicks.
 */
package com.selsaro.youche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.Coupon;
import com.selsaro.youche.util.DateUtil;
import com.selsaro.youche.util.ToastUtil;

import java.text.ParseException;

public class CouponDetailActivity extends BaseActivity {

	Coupon coupon;
	TextView tv_coupon_no, tv_name, tv_amount, tv_getTime, tv_expireTime,tv_describes, tv_status;

	private TextView goback;
	private ImageView home;

	int currentID = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponpage_details);
		initView();
	}

	@Override
	public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tv_title_gack:
					finish();
					break;
				case R.id.iv_title_home:
					startActivity(MainActivity.getIntent(this));
					break;
			
				default:
					break;
			}
	}

	@Override
	public void initView() {
		// Null when the launch intent lacks the extra, for example when the screen was not started
		// with a Coupon.
		coupon = (Coupon) getIntent().getParcelableExtra("data");
		if(coupon == null) {
			ToastUtil.toast("页面停留超时");
			finish();
		}else{

			tv_coupon_no=(TextView) findViewById(R.id.tv_couponpage_details_coupon_no);
			tv_name = (TextView) findViewById(R.id.tv_couponpage_details_name);
			tv_amount = (TextView) findViewById(R.id.tv_couponpage_details_amount);
			tv_getTime = (TextView) findViewById(R.id.tv_couponpage_details_getTime);
			tv_expireTime = (TextView) findViewById(R.id.tv_couponpage_details_expireTime);
			tv_describes = (TextView) findViewById(R.id.tv_couponpage_details_describes);
			tv_status = (TextView) findViewById(R.id.tv_couponpage_details_status);




			tv_coupon_no.setText(coupon.getCouponno());
			tv_name.setText(coupon.getName());
			tv_amount.setText(coupon.getAmount());
			tv_getTime.setText(coupon.getGettime());

			String effectTime=""; // 生效时间
			String expireTime=""; // 过期时间
			try {
				// Each timestamp is parsed with seconds and reformatted without them. If the
				// expiry parse fails, effectTime is already set and expireTime stays empty; if the
				// first parse fails, both stay empty.
				effectTime=DateUtil.parseToString(DateUtil.parseToDate(coupon.getEffecttime(),"yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd HH:mm");
				expireTime=DateUtil.parseToString(DateUtil.parseToDate(coupon.getExpiretime(),"yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd HH:mm");
			} catch (ParseException e) {

			}
			tv_expireTime.setText(effectTime+"　至　 "+expireTime);

			tv_describes.setText(coupon.getDescribes());
			tv_status.setText(coupon.getStatusname());

			goback = (TextView) findViewById(R.id.tv_title_gack);
			// Listeners are registered only on the non-null branch, because the null branch has
			// already called finish().
			goback.setOnClickListener(this);
			home = (ImageView) findViewById(R.id.iv_title_home);
			home.setOnClickListener(this);

		}
	}

	/**
	 * Empty because initView both binds the views and registers the click listeners.
	 */
	@Override
	public void initListener() {
	}

	@Override
	public void initData() {
	}


}
