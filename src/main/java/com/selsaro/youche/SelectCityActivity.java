/*
 * Lets the user choose a city and returns it to the caller through the activity result. On start
 * it shows the stored current city and fetches the supported city list from the server. The list
 * adapter and click listener are installed only after a successful response fills cityBean.
 * Picking a listed city returns result code 1 and saves its name and coordinates in SPUtils.
 * Tapping the current city returns code 2 and clears any saved coordinates.
 */
package com.selsaro.youche;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.CityBean;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;

import java.util.Date;

/**
 * 选择城市
 *
 */
public class SelectCityActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_current_city;
	private TextView tv_title_gack;
	private ListView lv_select_city;
	private ImageView iv_arrow_left;
	private LinearLayout ll_current_city;
	/**
	 * Loaded from SPUtils in initView and returned unchanged when the current city row is tapped.
	 */
	private String currentdCity;
	private String selectedCity;
	/**
	 * Null until the list request succeeds; the adapter reads it on every call.
	 */
	private CityBean cityBean;
	private CityAdapter mAdapter;
	private String mylongtitude;
	private String mylatitude;
	Date date=new Date();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_city);
		initView();
	}

	@Override
	public void initView() {
		tv_current_city = (TextView) findViewById(R.id.tv_current_city);
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		lv_select_city = (ListView) findViewById(R.id.lv_select_city);
		ll_current_city = (LinearLayout) findViewById(R.id.ll_current_city);
		iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left);
		tv_title_gack.setOnClickListener(this);
		iv_arrow_left.setOnClickListener(this);
		ll_current_city.setOnClickListener(this);
		currentdCity = SPUtils.getString("currentdCity", "");
		// Leaves the layout's default text when no city has been stored.
		if(!TextUtils.isEmpty(currentdCity)){
		tv_current_city.setText(currentdCity);}

		// Fired on every creation; the list stays empty until the response arrives.
		getCityFromNet();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_gack:
		case R.id.iv_arrow_left:
			finish();
			break;
		case R.id.ll_current_city:
			// 当前城市
			Intent intent = new Intent();
			// May be an empty string if no current city was saved.
			intent.putExtra("currentdCity", currentdCity);
			SPUtils.remove("currentdCity");
			SPUtils.putString("currentdCity", currentdCity);
			// Removes the coordinates saved by an earlier list pick and keeps only the city name.
			SPUtils.remove("mylongtitude");
			SPUtils.remove("mylatitude");
			setResult(2, intent);
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 从网络获取支持城市列表
	 */
	private void getCityFromNet() {

		new LoginApi().getCityList(new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String errorCode = JsonUtil
						.getHeaderErrorCode(responseInfo.result);
				// 1001 后台程序错误
				if ("1001".equals(errorCode)) {
					ToastUtil.toast("后台程序错误");
					// 1000 正确
				} else if ("1000".equals(errorCode)) {
					String bodyJson = JsonUtil.getBody(responseInfo.result);
					cityBean = JsonUtil.fromString(CityBean.class, bodyJson);

					// 设置城市列表的adapter
					mAdapter = new CityAdapter();
					lv_select_city.setAdapter(mAdapter);
					// 添加item的监听事件
					lv_select_city
							.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
                                                        View view, int position, long id) {

									// position indexes citys directly, which matches the order the
									// adapter shows.
									selectedCity = cityBean.citys.get(position).cityname;// 获取所选城市信息
									Intent intent = new Intent();
									intent.putExtra("selectedCity", selectedCity);
									setResult(1, intent);// resultCode 1为选中城市,2为当前城市
									SPUtils.remove("selectedCity");
									SPUtils.putString("selectedCity", selectedCity);
									
									mylongtitude = cityBean.citys.get(position).longtitude;
									mylatitude = cityBean.citys.get(position).latitude;
									SPUtils.remove("mylongtitude");
									SPUtils.putString("mylongtitude", mylongtitude);
									SPUtils.remove("mylatitude");
									SPUtils.putString("mylatitude", mylatitude);
									
									finish();
								}
							});// end 监听
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.toast("网络连接异常");
			}
		});

	}

	class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityBean.citys.size();
		}

		@Override
		public Object getItem(int position) {
			return cityBean.citys.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so the click listener relies on position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Reuses the recycled row view and inflates a new one only when none is offered.
			if (convertView == null) {
				convertView = View.inflate(SelectCityActivity.this,
						R.layout.home_city_item, null);
			}
			TextView tv_city_item = (TextView) convertView
					.findViewById(R.id.tv_city_item);
			tv_city_item.setText(cityBean.citys.get(position).cityname);
			return convertView;
		}
	}
}
