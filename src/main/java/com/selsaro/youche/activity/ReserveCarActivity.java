/*
 * Reserves one car for a chosen time window. initView takes the car from the extras and fills any
 * missing station id, address or image from the car itself. It shows the car, proposes a one-hour
 * window starting at the next half hour, and lists the periods the car arrived with. It then asks
 * the server for the car's periods over the next 48 hours. The pickers only change getTime and
 * retTime. submit checks them locally; queryPeriods then asks the server about exactly that window
 * and merges the answer into the period lists. If checkConflict still finds no overlap,
 * submitReserve posts the booking. The period lists are the state that both the display and the
 * conflict check read.
 */
package com.selsaro.youche.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.VehiclesbyStation;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.ImageLoaderUtil;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;
import com.selsaro.youche.views.LoadingDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 预订车辆页面。Shows the chosen car and its pick-up station, lets the user choose the pick-up
 * and return times, lists the car's reserved and restricted periods of the next 48 hours
 * (queryreserveandlimitperiods), and on submit checks the chosen times against them and asks for
 * the price (submitreserve). A successful reply goes whole to PriceDetailActivity.
 *
 * Extras (as NearCarActivity and StationCarActivity put them, and as getIntent builds them):
 * "stationaddress", "stationid", "imageUrl", "vehicleTypeId" (Strings) and the Bundle "bundle"
 * holding the car as "vehicles" (VehiclesbyStation.Vehicles).
 */
public class ReserveCarActivity extends BaseActivity {

	/** 可预订的时间范围：当前起48小时内取车 */
	private static final long RESERVE_WINDOW = 48 * 60 * 60 * 1000L;
	/** 默认用车时长1小时 */
	private static final long DEFAULT_DURATION = 60 * 60 * 1000L;

	private TextView tv_title_gack;
	private TextView tv_title_conter;
	private ImageView iv_reserve_car_image;
	private TextView tv_reserve_car_name;
	private TextView tv_reserve_car_license;
	private TextView tv_reserve_car_info;
	private TextView tv_reserve_car_price;
	private TextView tv_reserve_car_station;
	private TextView tv_reserve_car_gettime;
	private TextView tv_reserve_car_rettime;
	private TextView tv_reserve_car_periods;
	private Button btn_reserve_car_submit;
	private LoadingDialog dialog;

	/**
	 * Required: initView closes the screen without it, and every request reads the car's id and
	 * licence from it.
	 */
	private VehiclesbyStation.Vehicles vehicles;
	private String stationaddress;
	private String stationid;
	private String imageUrl;

	/** 取车、还车时间（毫秒） */
	private long getTime;
	/**
	 * Choosing a pick-up time keeps retTime later than getTime, but the return picker can set any
	 * time, so submit checks the order again.
	 */
	private long retTime;

	/** 车辆已被预订的时段 */
	private List<VehiclesbyStation.ReservePeriods> reserveperiods = new ArrayList<VehiclesbyStation.ReservePeriods>();
	/** 车辆限行的时段 */
	private List<VehiclesbyStation.LimitPeriods> limitperiods = new ArrayList<VehiclesbyStation.LimitPeriods>();

	/**
	 * One pattern serves the time fields, the times sent to the server and parseTime's reading of
	 * server periods, so changing it changes all three; it uses the device's default locale and
	 * time zone.
	 */
	private final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Drops the year and is used only for the period list.
	 */
	private final SimpleDateFormat showFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Builds the Intent for a car chosen on a map: the same extras NearCarActivity and
	 * StationCarActivity put.
	 */
	public static Intent getIntent(Context context, VehiclesbyStation.Vehicles vehicles,
			String stationaddress, String stationid, String imageUrl) {
		Intent intent = new Intent(context, ReserveCarActivity.class);
		intent.putExtra("stationaddress", stationaddress);
		intent.putExtra("stationid", stationid);
		intent.putExtra("imageUrl", imageUrl);
		// A null car gives a null "vehicleTypeId" and an empty "vehicles" entry, and initView then
		// closes the screen.
		intent.putExtra("vehicleTypeId", vehicles == null ? null : vehicles.getVehicletypeid());
		Bundle bundle = new Bundle();
		bundle.putSerializable("vehicles", vehicles);
		intent.putExtra("bundle", bundle);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_car);
		initView();
	}

	@Override
	public void initView() {
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		tv_title_gack.setOnClickListener(this);
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("预订车辆");
		iv_reserve_car_image = (ImageView) findViewById(R.id.iv_reserve_car_image);
		tv_reserve_car_name = (TextView) findViewById(R.id.tv_reserve_car_name);
		tv_reserve_car_license = (TextView) findViewById(R.id.tv_reserve_car_license);
		tv_reserve_car_info = (TextView) findViewById(R.id.tv_reserve_car_info);
		tv_reserve_car_price = (TextView) findViewById(R.id.tv_reserve_car_price);
		tv_reserve_car_station = (TextView) findViewById(R.id.tv_reserve_car_station);
		tv_reserve_car_gettime = (TextView) findViewById(R.id.tv_reserve_car_gettime);
		tv_reserve_car_rettime = (TextView) findViewById(R.id.tv_reserve_car_rettime);
		tv_reserve_car_periods = (TextView) findViewById(R.id.tv_reserve_car_periods);
		btn_reserve_car_submit = (Button) findViewById(R.id.btn_reserve_car_submit);
		findViewById(R.id.ll_tv_reserve_car_gettime).setOnClickListener(this);
		findViewById(R.id.ll_tv_reserve_car_rettime).setOnClickListener(this);
		btn_reserve_car_submit.setOnClickListener(this);
		dialog = new LoadingDialog(this);

		Intent intent = getIntent();
		stationaddress = intent.getStringExtra("stationaddress");
		stationid = intent.getStringExtra("stationid");
		imageUrl = intent.getStringExtra("imageUrl");
		Bundle bundle = intent.getBundleExtra("bundle");
		if (bundle != null) {
			vehicles = (VehiclesbyStation.Vehicles) bundle.getSerializable("vehicles");
		}
		// 没有车辆信息时提示并关闭
		if (vehicles == null) {
			ToastUtil.toast("页面停留超时");
			finish();
			return;
		}
		// Values from the extras win; the car's own fields fill only empty ones.
		if (TextUtils.isEmpty(stationid)) {
			stationid = vehicles.getStationid();
		}
		if (TextUtils.isEmpty(stationaddress)) {
			stationaddress = vehicles.getStationaddress();
		}
		if (TextUtils.isEmpty(imageUrl)) {
			imageUrl = vehicles.getVehicletypeurl();
		}

		setCarData();

		// 默认取车时间为下一个整半点，用车1小时
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		int minute = calendar.get(Calendar.MINUTE);
		// Seconds are zeroed first, then the minutes move to the next :00 or :30 strictly ahead.
		// For example, 10:17 adds 13 to reach 10:30, 10:45 adds 15 to reach 11:00, and 10:30
		// exactly adds 30 to reach 11:00.
		calendar.add(Calendar.MINUTE, minute < 30 ? 30 - minute : 60 - minute);
		getTime = calendar.getTimeInMillis();
		retTime = getTime + DEFAULT_DURATION;
		showTimes();

		// 先显示列表带来的时段，再向服务器取最新的
		if (vehicles.getReserveperiods() != null) {
			reserveperiods.addAll(vehicles.getReserveperiods());
		}
		if (vehicles.getLimitperiods() != null) {
			limitperiods.addAll(vehicles.getLimitperiods());
		}
		showPeriods();
		long now = System.currentTimeMillis();
		// This refresh runs without the dialog, stays silent if it fails, and replaces the lists
		// seeded above with the server's answer.
		queryPeriods(format.format(new Date(now)), format.format(new Date(now + RESERVE_WINDOW)), false);
	}

	/** 显示车辆信息 */
	private void setCarData() {
		iv_reserve_car_image.setImageResource(R.drawable.car_icon_bg);
		if (!TextUtils.isEmpty(imageUrl)) {
			ImageLoaderUtil.getInstance(this).loadImage(imageUrl, iv_reserve_car_image);
		}
		tv_reserve_car_name.setText(vehicles.getVehicletypename());
		tv_reserve_car_license.setText(vehicles.getVehiclelicense());
		StringBuilder info = new StringBuilder();
		if (!TextUtils.isEmpty(vehicles.getGearshifname())) {
			info.append(vehicles.getGearshifname()).append("  ");
		}
		if (!TextUtils.isEmpty(vehicles.getEnergytypename())) {
			info.append(vehicles.getEnergytypename()).append("  ");
		}
		// A seat count of zero or less is left out of the info line.
		if (vehicles.getSeats() > 0) {
			info.append(vehicles.getSeats()).append("座");
		}
		tv_reserve_car_info.setText(info.toString().trim());
		// 1000为按时计价，1001为按天计价
		String hour = "";
		String day = "";
		if (vehicles.getRentprices() != null) {
			for (VehiclesbyStation.Rentprices rentprice : vehicles.getRentprices()) {
				// If several prices share a code, the last one in the list wins.
				if ("1000".equals(rentprice.rentaltypecode)) {
					hour = rentprice.rentalprice + "元/时";
				}
				if ("1001".equals(rentprice.rentaltypecode)) {
					day = rentprice.rentalprice + "元/天";
				}
			}
		}
		// For example, both prices give "20元/时,150元/天"; when only one is present, no comma is
		// added.
		tv_reserve_car_price.setText(hour + (hour.length() > 0 && day.length() > 0 ? "," : "") + day);
		tv_reserve_car_station.setText(stationaddress);
	}

	private void showTimes() {
		tv_reserve_car_gettime.setText(format.format(new Date(getTime)));
		tv_reserve_car_rettime.setText(format.format(new Date(retTime)));
	}

	/** 列出不可用时段，按列表顺序 */
	private void showPeriods() {
		StringBuilder sb = new StringBuilder();
		for (VehiclesbyStation.ReservePeriods period : reserveperiods) {
			sb.append("已预订  ").append(showPeriod(period.getStarttime(), period.getEndtime())).append("\n");
		}
		for (VehiclesbyStation.LimitPeriods period : limitperiods) {
			sb.append("限行  ").append(showPeriod(period.getStarttime(), period.getEndtime())).append("\n");
		}
		if (sb.length() == 0) {
			tv_reserve_car_periods.setText("48小时内无预订及限行时段");
		} else {
			tv_reserve_car_periods.setText(sb.toString().trim());
		}
	}

	private String showPeriod(String starttime, String endtime) {
		long start = parseTime(starttime);
		long end = parseTime(endtime);
		// A time that cannot be parsed is shown as the raw string instead of being dropped.
		String s = start < 0 ? starttime : showFormat.format(new Date(start));
		String e = end < 0 ? endtime : showFormat.format(new Date(end));
		return s + " 至 " + e;
	}

	/** yyyy-MM-dd HH:mm 转毫秒，格式不对返回-1 */
	private long parseTime(String time) {
		if (TextUtils.isEmpty(time)) {
			return -1;
		}
		try {
			// parse(String) only needs the start of the text to match, so a value with seconds
			// added still parses and the extra text is ignored.
			return format.parse(time).getTime();
		} catch (ParseException e) {
			return -1;
		}
	}

	/** 两个时段是否重叠（首尾相接不算） */
	private boolean overlaps(String starttime, String endtime, long start, long end) {
		long s = parseTime(starttime);
		long e = parseTime(endtime);
		// A period with an unreadable start or end never counts as a conflict.
		if (s < 0 || e < 0) {
			return false;
		}
		// The periods are compared as half-open ranges. For example, a period ending at 12:00 and
		// a choice starting at 12:00 give start < e as false, so the two do not overlap.
		return s < end && start < e;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_gack:
			finish();
			break;
		case R.id.ll_tv_reserve_car_gettime:
			chooseTime(true);
			break;
		case R.id.ll_tv_reserve_car_rettime:
			chooseTime(false);
			break;
		case R.id.btn_reserve_car_submit:
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * 先选日期再选时间。A new pick-up time that is not before the return time moves the return
	 * time to one hour after it.
	 */
	private void chooseTime(final boolean isGetTime) {
		final Calendar calendar = Calendar.getInstance();
		// The picker opens on the current value of the time being edited.
		calendar.setTimeInMillis(isGetTime ? getTime : retTime);
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, month);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// The time dialog opens from the date callback, so the date is always set first.
				// Cancelling either dialog changes nothing, because getTime and retTime are
				// written only in onTimeSet.
				new TimePickerDialog(ReserveCarActivity.this, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						calendar.set(Calendar.SECOND, 0);
						calendar.set(Calendar.MILLISECOND, 0);
						if (isGetTime) {
							getTime = calendar.getTimeInMillis();
							// An equal return time also moves; for example, with both at 10:00,
							// the return time becomes 11:00.
							if (retTime <= getTime) {
								retTime = getTime + DEFAULT_DURATION;
							}
						} else {
							retTime = calendar.getTimeInMillis();
						}
						showTimes();
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		long now = System.currentTimeMillis();
		// 取车日期限在48小时内，还车日期不早于取车日期
		if (isGetTime) {
			// Only the date is limited here. A time picked late on the last allowed day can still
			// pass the 48-hour mark, and submit catches that.
			datePickerDialog.getDatePicker().setMinDate(now - 1000);
			datePickerDialog.getDatePicker().setMaxDate(now + RESERVE_WINDOW);
		} else {
			// The return date may not be earlier than both the pick-up time and now, and it has no
			// upper limit.
			datePickerDialog.getDatePicker().setMinDate(Math.min(getTime, now) - 1000);
		}
		datePickerDialog.show();
	}

	/** 检查所选时间，通过后向服务器核对该时段 */
	private void submit() {
		String customerid = SPUtils.getString("customerid", "");
		if (TextUtils.isEmpty(customerid)) {
			ToastUtil.toast("请先登录");
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			return;
		}
		long now = System.currentTimeMillis();
		// 允许1分钟的误差
		if (getTime < now - 60 * 1000L) {
			ToastUtil.toast("取车时间不能早于当前时间");
			return;
		}
		if (getTime > now + RESERVE_WINDOW) {
			ToastUtil.toast("只能预订48小时内的车辆");
			return;
		}
		if (retTime <= getTime) {
			ToastUtil.toast("还车时间必须晚于取车时间");
			return;
		}
		// The known lists are checked first, so an obvious clash is reported without a request.
		if (checkConflict()) {
			return;
		}
		// 核对所选时段，无冲突再提交预订
		queryPeriods(format.format(new Date(getTime)), format.format(new Date(retTime)), true);
	}

	/** 所选时段与已知不可用时段重叠时提示并返回true */
	private boolean checkConflict() {
		// Reservations are checked before restrictions, so a window that clashes with both reports
		// only that the car is already booked.
		for (VehiclesbyStation.ReservePeriods period : reserveperiods) {
			if (overlaps(period.getStarttime(), period.getEndtime(), getTime, retTime)) {
				ToastUtil.toast("所选时段车辆已被预订");
				return true;
			}
		}
		for (VehiclesbyStation.LimitPeriods period : limitperiods) {
			if (overlaps(period.getStarttime(), period.getEndtime(), getTime, retTime)) {
				ToastUtil.toast("所选时段车辆限行");
				return true;
			}
		}
		return false;
	}

	/**
	 * 查询车辆在 gettime 至 rettime 之间的预订及限行时段。1000: 成功，body 为
	 * {"reserveperiods":[...],"limitperiods":[...]}，元素同列表里车辆的时段。The periods found are
	 * added to the lists shown; when submitting, the reservation is posted only if none of them
	 * overlaps the chosen times.
	 */
	private void queryPeriods(String gettime, String rettime, final boolean thenSubmit) {
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
			return;
		}
		// Only the submit path shows the dialog. It is later dismissed in the conflict branch
		// below, in the failure callback, or in submitReserve's callbacks.
		if (thenSubmit) {
			dialog.show();
		}
		new LoginApi().queryReserveandLimitperiods(vehicles.getVehicleid(), vehicles.getVehiclelicense(),
				stationid, gettime, rettime, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
						// Any code other than "1000" skips the merge, and a submit still goes on
						// to check against the lists already held.
						if ("1000".equals(headerErrorCode)) {
							String bodyJson = JsonUtil.getBody(responseInfo.result);
							// 字段名与车辆的时段字段相同
							VehiclesbyStation.Vehicles periods = JsonUtil.fromString(VehiclesbyStation.Vehicles.class, bodyJson);
							if (periods != null) {
								// The 48-hour refresh replaces the lists, while a submit query
								// adds to them, so the periods already known remain.
								mergePeriods(periods.getReserveperiods(), periods.getLimitperiods(), !thenSubmit);
							}
						}
						if (thenSubmit) {
							if (checkConflict()) {
								dialog.dismiss();
							} else {
								submitReserve();
							}
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed background refresh shows nothing and keeps the periods already
						// listed.
						if (thenSubmit) {
							dialog.dismiss();
							ToastUtil.toast("服务器请求失败,请稍后再试!");
						}
					}
				});
	}

	/** replace: 用服务器的48小时时段替换；否则把新查到的时段并入 */
	private void mergePeriods(List<VehiclesbyStation.ReservePeriods> newReserve,
			List<VehiclesbyStation.LimitPeriods> newLimit, boolean replace) {
		if (replace) {
			reserveperiods.clear();
			limitperiods.clear();
		}
		if (newReserve != null) {
			for (VehiclesbyStation.ReservePeriods period : newReserve) {
				if (!containsReserve(period)) {
					reserveperiods.add(period);
				}
			}
		}
		if (newLimit != null) {
			for (VehiclesbyStation.LimitPeriods period : newLimit) {
				if (!containsLimit(period)) {
					limitperiods.add(period);
				}
			}
		}
		showPeriods();
	}

	/**
	 * Two periods count as duplicates when their start and end strings are equal; TextUtils.equals
	 * also treats two nulls as equal.
	 */
	private boolean containsReserve(VehiclesbyStation.ReservePeriods p) {
		for (VehiclesbyStation.ReservePeriods q : reserveperiods) {
			if (TextUtils.equals(p.getStarttime(), q.getStarttime()) && TextUtils.equals(p.getEndtime(), q.getEndtime())) {
				return true;
			}
		}
		return false;
	}

	private boolean containsLimit(VehiclesbyStation.LimitPeriods p) {
		for (VehiclesbyStation.LimitPeriods q : limitperiods) {
			if (TextUtils.equals(p.getStarttime(), q.getStarttime()) && TextUtils.equals(p.getEndtime(), q.getEndtime())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 提交预订。1000: 成功，整个返回交给价格详情页；1001: 时段已被预订；1002: 有未完成的订单；
	 * 1003: 时段限行；其他: 预订失败。
	 */
	private void submitReserve() {
		// Read again here; submit has already rejected an empty id before this point.
		String customerid = SPUtils.getString("customerid", "");
		new LoginApi().submitReserve(vehicles.getVehicleid(), vehicles.getVehiclelicense(), stationid,
				format.format(new Date(getTime)), format.format(new Date(retTime)), customerid,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
						if ("1000".equals(headerErrorCode)) {
							// The whole raw response goes to PriceDetailActivity, and this screen
							// stays open beneath it.
							startActivity(PriceDetailActivity.getIntent(ReserveCarActivity.this, responseInfo.result));
						} else if ("1001".equals(headerErrorCode)) {
							ToastUtil.toast("所选时段车辆已被预订");
						} else if ("1002".equals(headerErrorCode)) {
							ToastUtil.toast("您有未完成的订单");
						} else if ("1003".equals(headerErrorCode)) {
							ToastUtil.toast("所选时段车辆限行");
						} else {
							ToastUtil.toast("预订失败");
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
