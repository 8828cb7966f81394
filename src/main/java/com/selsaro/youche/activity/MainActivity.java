/*
 * Serves as the app's main screen: four tab fragments sit in a NoScrollViewPager, with a bottom
 * bar of tab icons. Tab clicks go through iconChange and page changes through
 * MyPageChangeListener, and both end in controlSelctor, so the highlighted icon follows the
 * visible page. onCreate must build the fragments and adapter (initViewPager) before initView
 * binds the pager to mAdapter, and must bind the views before initState and the first-launch
 * overlay check use them. It also starts push delivery, registers a broadcast receiver that
 * onDestroy unregisters, and schedules a version check two seconds later. Pressing back twice
 * within two seconds is needed to leave.
 */
package com.selsaro.youche.activity;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.selsaro.youche.UrcarApp;
import com.selsaro.youche.R;
import com.selsaro.youche.fragment.AccountInfoFragment;
import com.selsaro.youche.fragment.CouponFragment;
import com.selsaro.youche.fragment.HelpFragment;
import com.selsaro.youche.fragment.HomeFragment;
import com.selsaro.youche.fragment.MyOrderFragment;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.view.NoScrollViewPager;
import com.selsaro.youche.widgets.UpdateVersionService;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements
		View.OnClickListener{
	/**
	 * Static flag, true between onResume and onPause, so other code can ask whether this screen is
	 * visible without holding a reference to it.
	 */
	public static boolean isForeground = false;
	private ImageView main_iv_home, main_iv_myorder, main_iv_accountinfo,
			main_iv_coupon, iv_notice_red;
	private NoScrollViewPager viewPager;
	private MyPageChangeListener myPageChange;
	private MyFragmentPageAdapter mAdapter;
	/**
	 * Page order is fixed by initViewPager: 0 home, 1 my orders, 2 coupons, 3 account info;
	 * controlSelctor and iconChange rely on these indices.
	 */
	private ArrayList<Fragment> fragments;
	private HomeFragment homeFragment;
	private MyOrderFragment myOrderFragment;
	private AccountInfoFragment accountInfoFragment;
	private CouponFragment couponFragment;
	private HelpFragment helpFragment;
	public FragmentManager fManager;
	private ImageView imageView1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		JPushInterface.init(this); // 集成极光推送
		ViewUtils.inject(this);
		fManager = getSupportFragmentManager();
		// Registered in the app-wide activity list here and removed again in onDestroy.
		UrcarApp.addActivity(this);
		initViewPager();
		initView();
		registerMessageReceiver(); // used for receive msg
		initState();
		DoUpdateVersion();// 检查版本更新
		// "first" defaults to true, so the overlay image shows until the user taps it once and the
		// flag is stored as false.
		boolean isFirst = SPUtils.getBoolean("first", true);
		if (isFirst) {
			imageView1.setVisibility(View.VISIBLE);
		}

	}

	public void initView() {
		myPageChange = new MyPageChangeListener();
		iv_notice_red = (ImageView) findViewById(R.id.iv_notice_red);
		main_iv_home = (ImageView) findViewById(R.id.main_iv_home);
		main_iv_myorder = (ImageView) findViewById(R.id.main_iv_myorder);
		main_iv_accountinfo = (ImageView) findViewById(R.id.main_iv_accountinfo);
		main_iv_coupon = (ImageView) findViewById(R.id.main_iv_coupon);
		viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
		// mAdapter is only non-null here because initViewPager ran earlier in onCreate.
		viewPager.setAdapter(mAdapter);
		viewPager.setOnPageChangeListener(myPageChange);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView1.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView1.setOnClickListener(this);
	}

	public void initViewPager() {
		fragments = new ArrayList<Fragment>();
		homeFragment = new HomeFragment();
		myOrderFragment = new MyOrderFragment();
		accountInfoFragment = new AccountInfoFragment();
		couponFragment = new CouponFragment();
		helpFragment = new HelpFragment();
		fragments.add(homeFragment);
		fragments.add(myOrderFragment);
		fragments.add(couponFragment);
		fragments.add(accountInfoFragment);
		mAdapter = new MyFragmentPageAdapter(fManager, fragments);
	}

	private void initState() {

		main_iv_home.setImageResource(R.drawable.home_home_pre);
		viewPager.setCurrentItem(0);
	}

	/**
	 * xUtils binds the four tab views to this method through ViewUtils.inject; imageView1 reaches
	 * it through setOnClickListener in initView.
	 */
	@OnClick({ R.id.main_tab_home, R.id.main_tab_myorder,
			R.id.main_tab_coupon, R.id.main_tab_accountinfo })
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_tab_home:
		case R.id.main_tab_myorder:
		case R.id.main_tab_coupon:
		case R.id.main_tab_accountinfo:
			iconChange(v.getId());
			break;
		case R.id.imageView1:
			imageView1.setVisibility(View.GONE);
			SPUtils.putBoolean("first", false);
			// Tapping the overlay hides it, records that it has been seen, and opens the home
			// fragment's car-selection popup.
			homeFragment.showSelectCarPopwindow();
			break;
		default:
			break;
		}
	}

	/**
	 * Accepts either a page index (0–3) or a tab view id, so the same call serves page changes and
	 * tab clicks; for example, onPageSelected(2) sets the coupon icon to its pressed image and the
	 * other three to normal.
	 */
	public void controlSelctor(int num) {
		main_iv_home
				.setImageResource((num == 0 || num == R.id.main_tab_home) ? R.drawable.home_home_pre
						: R.drawable.home_home_normal);
		main_iv_myorder
				.setImageResource((num == 1 || num == R.id.main_tab_myorder) ? R.drawable.home_myorder_pre
						: R.drawable.home_myorder_normal);
		main_iv_coupon
				.setImageResource((num == 2 || num == R.id.main_tab_coupon) ? R.drawable.home_coupon_pre
						: R.drawable.home_coupon_normal);
		main_iv_accountinfo
				.setImageResource((num == 3 || num == R.id.main_tab_accountinfo) ? R.drawable.home_accountinfo_pre
						: R.drawable.home_accountinfo_normal);
	}

	/**
	 * Updates the icons first, then maps an index or tab id to its page; a value matching neither
	 * leaves the page unchanged.
	 */
	public void iconChange(int num) {
		controlSelctor(num);
		switch (num) {
		case 0:
		case R.id.main_tab_home:
			viewPager.setCurrentItem(0);
			break;
		case 1:
		case R.id.main_tab_myorder:
			viewPager.setCurrentItem(1);
			break;
		case 3:
		case R.id.main_tab_accountinfo:
			viewPager.setCurrentItem(3);
			break;
		case 2:
		case R.id.main_tab_coupon:
			viewPager.setCurrentItem(2);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMessageReceiver);
		UrcarApp.removeActivity(this);
	}

	/**
	 * Returns true only when a running process named after this package is at foreground
	 * importance; a null process list gives false.
	 */
	public boolean isAppOnForeground() {
		boolean backresult = false;
		// Returns a list of application processes that are running on the
		// device

		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();

		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return backresult;
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				backresult = true;
				break;
			}
		}
		return backresult;
	}

	/**
	 * 查询用户是否设置了超级密码
	 */
	public void hasSuperPassword(String customerid) {
		new LoginApi().hasSuperPassword(customerid,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
	}

	/**
	 * True only for the code "1001"; any other code, or null, gives false.
	 */
	public boolean isHasSuperPassword(String errorcode) {
		if ("1001".equals(errorcode)) {
			return true;
		} else {
			return false;
		}
	}

	public void DoUpdateVersion() {
		// The Handler is created on the main thread, so the update check runs there 2000 ms after
		// onCreate, once the first screen has been laid out.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				UpdateVersionService updateVersionService = new UpdateVersionService(
						MainActivity.this);
				updateVersionService.CheckUpdate();
			}
		}, 2000);
	}

	public static Intent getIntent(Context context) {
		return new Intent(context, MainActivity.class);
	}

	private boolean exit = false;

	/*
	 * 捕获返回键，两秒内再按一次才退出
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The first back press sets exit and consumes the event; a second press while exit is
		// still true falls through to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !exit) {
			exit = true;
			// Message 1 clears exit after 2000 ms, which closes the window for the second press.
			handler.sendEmptyMessageDelayed(1, 2000);
			Toast.makeText(this, "再按一次 退出程序", Toast.LENGTH_SHORT).show();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				exit = false;
				break;
			}
		}
	};
	private MessageReceiver mMessageReceiver;
	public static final String MESSAGE_RECEIVED_ACTION = "com.selsaro.youche.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	private static final String TAG = "JPush";

	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// High priority lets this receiver get ordered broadcasts of this action before
		// lower-priority receivers.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only intents with MESSAGE_RECEIVED_ACTION are handled; this filters out anything
			// else delivered to the receiver.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
			}
		}
	}

	public class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Keeps the tab icons in step when the page changes through setCurrentItem rather than
			// through a tab click.
			controlSelctor(arg0);
		}

	}

	@Override
	protected void onResume() {
		// The red notice dot is refreshed from the stored flag each time the screen returns, so a
		// change made elsewhere shows up here.
		boolean hasNewNotice = SPUtils.getBoolean("hasNewNotice", false);
		if (hasNewNotice) {
			iv_notice_red.setVisibility(View.VISIBLE);
		} else {
			iv_notice_red.setVisibility(View.GONE);
		}
		isForeground = true;
		MobclickAgent.onResume(this);
		JPushInterface.onResume(getApplicationContext());
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		// Analytics and push pause calls pair with the resume calls in onResume.
		MobclickAgent.onPause(this);
		JPushInterface.onPause(getApplicationContext());
		super.onPause();
	}

	public class MyFragmentPageAdapter extends FragmentPagerAdapter {

		private ArrayList<Fragment> fragments;

		/**
		 * This constructor leaves fragments unset, and getItem and getCount read that list, so
		 * only the two-argument form gives a working adapter.
		 */
		public MyFragmentPageAdapter(FragmentManager fm) {
			super(fm);

		}

		public MyFragmentPageAdapter(FragmentManager fm,
				ArrayList<Fragment> fragments) {
			super(fm);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int position) {
			// The position is used directly as a list index, so it must be below getCount.
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

}
