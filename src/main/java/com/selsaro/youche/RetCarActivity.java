/*
 * Shows the details of an order being returned and submits the return to the server. onCreate
 * binds the views first, then initData fills them from a RetCarBean passed in the launching
 * intent. initData also picks the return station: the one the user chose when the "isRemote" extra
 * is true, otherwise the first order station. The confirm button sends the stored customer id and
 * that station id, and the server's header code decides which message is shown and whether the
 * screen closes.
 */
package com.selsaro.youche;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.RetCarBean;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.ImageLoaderUtil;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;

/**
 * 还车页面
 */
public class RetCarActivity extends BaseActivity implements View.OnClickListener {

	private ImageView iv_title_home;
	private TextView tv_title_gack;
	private ImageView iv_car_ret_icon;
	private TextView tv_car_number;
	private TextView tv_car_type;
	private TextView tv_car_style;
	private TextView tv_getcar_time;
	private TextView tv_retcar_time;
	private TextView tv_retcar_netpoint;
	private TextView tv_ret_notice;
	private Button btn_retcar_confire;
	private ImageView iv_arrow_left;
	private String customerid;
	private String stationid;
	private String realPosition;
	/**
	 * Deserialized from the intent's "bundle" extra; every field read in initData depends on it
	 * being present.
	 */
	private RetCarBean retCarBean;
	private String stationname;
	private TextView tv_title_conter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ret_car);
		initView();
		// initData writes into views, so it has to run after initView has bound them.
		initData();
	}

	@Override
	public void initData() {

		// 获取还车信息
		Intent intent = getIntent();
		// Throws if the launcher did not put a "bundle" extra.
		Bundle bundle = intent.getBundleExtra("bundle");
		retCarBean = (RetCarBean) bundle.getSerializable("retCarBean");
		// 获取服务费用
		String serviceFee = intent.getStringExtra("serviceFee");
		// Defaults to false when the extra is absent, which means the car is returned at the
		// pickup station.
		boolean isRemote = intent.getBooleanExtra("isRemote", false);
		if (isRemote) {
			// 获取用户所选网点的编号position
			realPosition = intent.getStringExtra("realPosition");
			tv_ret_notice.setText("不同网点还车将额外收取一定的增值服务费用（" + serviceFee
					+ "元/次）");// 设置还车提示信息
			// 获取用户所选网点stationid
			stationid = retCarBean.stations.get(Integer.valueOf(realPosition)).stationid;
			stationname = retCarBean.stations.get(Integer.valueOf(realPosition)).stationname;
		} else {
			// 在取车网点还车
			tv_ret_notice.setVisibility(View.GONE);
			// Only the first order station is used, so orderstations must be non-empty.
			stationid = retCarBean.orderstations.get(0).stationid;
			stationname = retCarBean.orderstations.get(0).stationname;
		}
		// Empty when no login saved the id; it is still sent as-is with the return request.
		customerid = SPUtils.getString("customerid", "");
		// 车辆信息
		String vehicletypename = retCarBean.vehicletypename;
		String vehiclelicense = retCarBean.vehiclelicense;
		String gearshiftname = retCarBean.gearshiftname;
		String imageUrl = retCarBean.vehicletypeurl;
		// 时间信息
		String gettime = retCarBean.gettime;
		String rettime = retCarBean.rettime;
		// 赋值
		tv_car_type.setText(vehicletypename);
		tv_car_style.setText(gearshiftname);
		tv_car_number.setText(vehiclelicense);
		tv_getcar_time.setText(gettime);
		tv_retcar_time.setText(rettime);
		tv_retcar_netpoint.setText(stationname);
		// 图片
		ImageLoaderUtil.getInstance(this).loadImage(imageUrl, iv_car_ret_icon);
	}

	@Override
	public void initView() {
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("我要还车");
		tv_title_conter.setTextSize(23);
		iv_title_home = (ImageView) findViewById(R.id.iv_title_home);
		iv_title_home.setVisibility(View.GONE);
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		tv_title_gack.setOnClickListener(this);

		iv_car_ret_icon = (ImageView) findViewById(R.id.iv_car_ret_icon);
		tv_car_type = (TextView) findViewById(R.id.tv_car_type);
		tv_car_style = (TextView) findViewById(R.id.tv_car_style);
		tv_car_number = (TextView) findViewById(R.id.tv_car_number);
		tv_getcar_time = (TextView) findViewById(R.id.tv_getcar_time);
		tv_retcar_time = (TextView) findViewById(R.id.tv_retcar_time);
		tv_retcar_netpoint = (TextView) findViewById(R.id.tv_retcar_netpoint);
		tv_ret_notice = (TextView) findViewById(R.id.tv_ret_notice);

		btn_retcar_confire = (Button) findViewById(R.id.btn_retcar_confire);
		btn_retcar_confire.setOnClickListener(this);
		iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left);
		iv_arrow_left.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrow_left:
		// Both the arrow and the title text share the back action.
		case R.id.tv_title_gack:
			finish();
			break;
		case R.id.btn_retcar_confire:
			// 确认还车
			retCarConfireFromNet();
			break;

		default:
			break;
		}
	}

	/**
	 * 确认还车
	 */
	private void retCarConfireFromNet() {

		// Sends customerid and the station chosen in initData; the screen stays open unless the
		// server answers 1000.
		new LoginApi().retCarConfire(customerid, stationid,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String errorCode = JsonUtil
								.getHeaderErrorCode(responseInfo.result);
						// 1001 means no valid order, 1002 a wrong vehicle state and 1000 success;
						// any other code, or a null code, shows nothing.
						if ("1001".equals(errorCode)) {
							ToastUtil.toast("无有效订单");
						} else if ("1002".equals(errorCode)) {
							ToastUtil.toast("车辆状态错误");
						} else if ("1000".equals(errorCode)) {
							finish();
							ToastUtil.toast("还车成功");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// Network or HTTP failures are only logged and shown as a toast; the
						// request is not retried.
						Log.e("TAG", "确认还车msg" + msg);
						ToastUtil.toast("网络连接异常");
					}
				});

	}
}
