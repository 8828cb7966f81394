/*
 * Shows the account screen: name, level, phone and avatar of the logged-in user, the current city,
 * and rows that open account activities. Login state, customer id, the super-password flag and the
 * new-notice flag are shared with other screens through SPUtils keys, which this fragment reads on
 * each click and refresh. hassuperpassword writes "ishassuperpassword" from a network callback,
 * and onClick and onResume read it later. getPersonInfoFromNet fills personInfoBean, which MyTask
 * then reads to download the avatar. The view is inflated once, and initView must have run before
 * onResume or setUserVisibleHint use its widgets.
 */
package com.selsaro.youche.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.taldabex.widget.messagedialog.MessageDialog;
import com.selsaro.youche.AboutYouCheActivity;
import com.selsaro.youche.MyNoticeActivity;
import com.selsaro.youche.PersonInfoActivity;
import com.selsaro.youche.R;
import com.selsaro.youche.SelectCityActivity;
import com.selsaro.youche.ShareActivity;
import com.selsaro.youche.activity.AccountInfoChangePasswordActivity;
import com.selsaro.youche.activity.AccountInfoChangeSuperPasswordActivity;
import com.selsaro.youche.activity.AccountInfoDealDetails;
import com.selsaro.youche.activity.AccountInfoInvoiceActivity;
import com.selsaro.youche.activity.AccountInfoSuperPasswordActivity;
import com.selsaro.youche.activity.AccountInfoVehicleinfringeActivity;
import com.selsaro.youche.activity.CertificationActivity1;
import com.selsaro.youche.activity.LoginActivity;
import com.selsaro.youche.base.BaseFragment;
import com.selsaro.youche.bean.PersonInfoBean;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;

import java.io.InputStream;

import org.json.JSONException;

/**
 * Implements OnClickListener so each row registers this one instance, and onClick branches on the
 * clicked view's id.
 */
public class AccountInfoFragment extends BaseFragment implements View.OnClickListener {
	private RelativeLayout currentaccount;
	private RelativeLayout invoice;
	private RelativeLayout superpassword;
	private RelativeLayout changepassword;
	private View view;
	private RelativeLayout vehicleinfringe;
	private RelativeLayout tv_change_city;

	private TextView name;
	private TextView customerlevelname;
	private TextView phone;
	/**
	 * Read in onCreate and again in hassuperpassword; getPersonInfoFromNet sends whatever value it
	 * holds at that moment.
	 */
	private String customerid;
	private RelativeLayout tv_my_notice;
	private RelativeLayout exit;
	private RelativeLayout iv_accountinfo_certification;

	/**
	 * Logout confirmation dialog, built once in initView; mDialog is rebuilt on every showDialog
	 * call.
	 */
	private MessageDialog dialog;
	private MessageDialog mDialog;
	/**
	 * Copy of the "ishassuperpassword" preference; onClick reads the preference again before it
	 * branches, so this copy is never the source of a decision.
	 */
	private boolean ishasSuperPassword;
	/**
	 * Holds the last header code from the super-password query ("1001" or "1002" are acted on).
	 */
	private String headerCode;
	private RelativeLayout rl_about_youche;
	private String ischeck;//0：显示对账单，1：隐藏
	private View rl_love_share;
	private ImageView iv_notice_icon;            ///消息提示
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//获取客户id
		customerid = SPUtils.getString("customerid", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		//复用view
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_myaccount, container, false);
			initView();
		}
		// A View can have only one parent, so the reused view is detached from the container it
		// had before; returning it still attached would make the next addView throw
		// IllegalStateException.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	private String selectedCity;
    private TextView tv_location_city;
    private ImageView iv_head;

    /**
     * Looks up the widgets, wires every row to onClick, sets the row visibility, and starts the
     * profile request; it runs only the first time onCreateView inflates the layout.
     */
    public void initView() {
        iv_head = (ImageView) view.findViewById(R.id.iv_head);
        tv_location_city = (TextView) view.findViewById(R.id.tv_location_city);
		selectedCity = SPUtils.getString("selectedCity", "");    //选择的城市
		String currentdCity = SPUtils.getString("currentdCity", "");
		iv_notice_icon = (ImageView) view.findViewById(R.id.iv_notice_icon);
		// A user-picked city wins over the located one: with "selectedCity" empty and
		// "currentdCity" holding a name, the label shows that name.
		if (TextUtils.isEmpty(selectedCity)) {
			tv_location_city.setText(currentdCity);
		} else {
			tv_location_city.setText(selectedCity);
		}


		iv_accountinfo_certification = (RelativeLayout) view.findViewById(R.id.iv_accountinfo_certification);
		iv_accountinfo_certification.setOnClickListener(this);

		// The super-password query needs a customer id, so it is sent only when a login is
		// recorded.
		boolean isLogin = SPUtils.getBoolean("isLogin", false);    //判断是否登录
		if(isLogin){
			hassuperpassword();     //是否有超级密码
		}

		// 个人信息
		rl_person_info = (RelativeLayout) view.findViewById(R.id.rl_person_info);
		rl_person_info.setOnClickListener(this);

		//点击发票
		invoice = (RelativeLayout) view.findViewById(R.id.rl_myaccount_invoice);
		invoice.setOnClickListener(this);
		//点击对账单
		currentaccount = (RelativeLayout) view.findViewById(R.id.rl_myaccount_currentaccount);
		currentaccount.setOnClickListener(this);
		// 爱心 分享
		rl_love_share = view.findViewById(R.id.rl_love_share);
		rl_love_share.setOnClickListener(this);

		//超级密码
		superpassword = (RelativeLayout) view.findViewById(R.id.rl_myaccount_superpassword);
		superpassword.setOnClickListener(this);

		//修改登录密码
		changepassword = (RelativeLayout) view.findViewById(R.id.rl_myaccount_changepassword);
		changepassword.setOnClickListener(this);

		//查询车违法
		vehicleinfringe = (RelativeLayout) view.findViewById(R.id.tv_myaccount_vehicleinfringe);
		vehicleinfringe.setOnClickListener(this);
		//我的消息
		tv_my_notice = (RelativeLayout) view.findViewById(R.id.tv_my_notice);
		tv_my_notice.setOnClickListener(this);

		//切换城市
		tv_change_city = (RelativeLayout) view.findViewById(R.id.tv_change_city);
		tv_change_city.setOnClickListener(this);

		//关于优车
		rl_about_youche = (RelativeLayout) view.findViewById(R.id.rl_about_youche);
		rl_about_youche.setOnClickListener(this);
		//退出登录
		exit = (RelativeLayout) view.findViewById(R.id.exit_login);
		exit.setOnClickListener(this);

		// MessageDialog needs an Activity, so the dialog is created only while the fragment is
		// attached.
		if (getActivity() != null) {
			dialog = new MessageDialog(getActivity());
		}

		// Finds the same row as above again; the visibility rule below applies to it.
		currentaccount = (RelativeLayout) view.findViewById(R.id.rl_myaccount_currentaccount);
		// The flag is stored under the key "0" with default "0"; any value other than "0" or "1"
		// leaves the row's visibility as the layout set it.
		ischeck = SPUtils.getString("0", "0");
		//0显示，1隐藏
		if ("0".equals(ischeck)) {
			currentaccount.setVisibility(View.VISIBLE);
		} else if ("1".equals(ischeck)) {
			currentaccount.setVisibility(View.GONE);
		}
		//个人信息
		getPersonInfoFromNet();
	}

	  /**
	   * Field order does not matter in Java, so initView can assign this before its declaration.
	   */
	  private RelativeLayout rl_person_info;

	@Override
	public void onClick(View v) {
		// Read once per click; most rows send a logged-out user to LoginActivity, but changing the
		// city and opening the about page need no login, and logout only shows a toast.
		boolean isLogin = SPUtils.getBoolean("isLogin", false);
		switch (v.getId()) {
			// 个人信息
			case R.id.rl_person_info :
				if (isLogin) {
					Intent intent = new Intent(getActivity(), PersonInfoActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				break;

			case R.id.iv_accountinfo_certification:
				if(isLogin){
					//判断是否有超级密码
					ishasSuperPassword = SPUtils.getBoolean("ishassuperpassword", false);
					LogUtils.i("ishasSuperPassword:" + ishasSuperPassword);
					//没有超级密码则弹出提示框
					if(!ishasSuperPassword){
						showDialog();
					}else{
						//有直接跳转到办理详情界面
						startActivity(AccountInfoDealDetails.getIntent(getActivity()));
					}
				}else{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				break;
			//点击发票
			case R.id.rl_myaccount_invoice:
				if(isLogin){
					Intent accountInfoIntent = new Intent(context, AccountInfoInvoiceActivity.class);
					startActivity(accountInfoIntent);
				}else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				break;

			//点击对账单
			case R.id.rl_myaccount_currentaccount:
				if(isLogin){
					// The empty second argument is passed through to CertificationActivity1
					// unchanged.
					startActivity(CertificationActivity1.getIntent(getActivity(), ""));
				}else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				break;

			// 爱心 分享
			case R.id.rl_love_share:
				if(isLogin){
					// 爱心 分享
					Intent intent = new Intent(getActivity(), ShareActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}

				break;


			//点击进入超级密码设置或修改
			case R.id.rl_myaccount_superpassword:
				if(isLogin){
					//获取是否设置过超级密码
					ishasSuperPassword = SPUtils.getBoolean("ishassuperpassword", false);
					//如果设置过流程走修改超级密码
					if(ishasSuperPassword){
						Intent superpasswordintent = new Intent(context, AccountInfoChangeSuperPasswordActivity.class);
						startActivity(superpasswordintent);
					}else{
						//如果没有设置过，走设置超级密码
						Intent superpasswordintent = new Intent(context, AccountInfoSuperPasswordActivity.class);
						startActivity(superpasswordintent);
					}
				}else{
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				break;

			//点击修改登录密码
			case R.id.rl_myaccount_changepassword:
				if(isLogin){
					Intent intent = new Intent(getActivity(), AccountInfoChangePasswordActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				break;

			//点击查询车违法
			case R.id.tv_myaccount_vehicleinfringe:
				if(isLogin){
					Intent vehicleinfringeIntent = new Intent(context, AccountInfoVehicleinfringeActivity.class);
					startActivity(vehicleinfringeIntent);
				}else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				break;

			case R.id.tv_my_notice:
				if(isLogin){
					//点击了自然表示已经查看有更新的消息
					SPUtils.remove("hasNewNotice");
					// 跳到消息界面
					Intent intent = new Intent(getActivity(), MyNoticeActivity.class);
					startActivity(intent);
				}else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
				}
				break;

			case R.id.tv_change_city:
				// 更多选择城市界面
				Intent selectCity = new Intent(getActivity(), SelectCityActivity.class);
				// Request code 1 is what onActivityResult checks before it reads the chosen city.
				startActivityForResult(selectCity, 1);
				break;

			case R.id.rl_about_youche:
				//跳到关于优车
				startActivity(new Intent(getActivity(), AboutYouCheActivity.class));
				break;

			//点击退出登录
			case R.id.exit_login:
				if(isLogin){
					dialog.setMessage("你确定退出当前账号!");
					//点击确定退出登录
					dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							//跳转到登录界面
							startActivity(LoginActivity.getIntent(context, "AccountInfoFragment"));
							//设置空
							name.setText("");
							customerlevelname.setText("");
							phone.setText("");
                            iv_head.setImageResource(R.drawable.notice_icon);
							// Blank strings, a zero "loginTime" and false flags mark the account
							// as logged out for every screen that reads these keys.
							SPUtils.putString("customerid","");
							SPUtils.putString("customerlevelname","");
							SPUtils.putString("phone","");
							SPUtils.putString("name","");
							SPUtils.putLong("loginTime",0L);
							SPUtils.putBoolean("isLogin", false);
							SPUtils.putBoolean("ishassuperpassword", false);
							dialog.dismiss();
						}
					});
					dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
				}else {
					ToastUtil.toast("您还未登录!");
				}
				break;
		}
	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			if (isVisibleToUser) {
				boolean islogin = SPUtils.getBoolean("isLogin", false);
				if (!islogin) {
					// context comes from BaseFragment and is null while the fragment is detached,
					// in which case nothing is shown.
					if (context == null) {
						return;
					} else {
						ToastUtil.toast("您还没登录");
						Intent intent = new Intent(context, LoginActivity.class);
						// Reuses request code 1; onActivityResult acts only on result codes 1 and
						// 2, which come from city selection.
						startActivityForResult(intent, 1);
						return;
					}
				}
			}
			// Rebinds the labels each time the page becomes visible, so changes saved by other
			// screens appear without recreating the view.
			if (view != null) {
				hassuperpassword();

				name = (TextView) view.findViewById(R.id.tv_myaccount_name);
				String loginName = SPUtils.getString("name", "");
				name.setText(loginName);

				customerlevelname = (TextView) view.findViewById(R.id.tv_myaccount_customerlevelname);
				String customerLevelName = SPUtils.getString("customerlevelname", "");
				customerlevelname.setText(customerLevelName);

				phone = (TextView) view.findViewById(R.id.tv_myaccount_phone);
				String phoneName = SPUtils.getString("phone", "");
				phone.setText(phoneName);
				ischeck = SPUtils.getString("0", "0");

				//0显示，1隐藏
				if ("0".equals(ischeck)) {
					currentaccount.setVisibility(View.VISIBLE);
				} else if ("1".equals(ischeck)) {
					currentaccount.setVisibility(View.GONE);
				}


			}

			boolean islogin = SPUtils.getBoolean("isLogin", false);
			if (!islogin) {
				if (getActivity() == null) {
					return;
				} else {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					return;
				}
			}
			//判断是否有超级密码
			hassuperpassword();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	//判断是否设置有超级密码
	public void hassuperpassword(){
		//获取客户id
		customerid = SPUtils.getString("customerid", "");
		//是否有超级密码
		new LoginApi().hasSuperPassword(customerid, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// "1002" stores false and "1001" stores true; any other code, a JSON error or a
				// network failure leaves the stored flag as it was.
				try {
					//获得头信息
					String headerJson = JsonUtil.getHeader(responseInfo.result);
					//获取头码
					headerCode = JsonUtil.getHeaderCode(headerJson);
					LogUtils.i("headerCode:" + headerCode);
					// 	1002:未设置超级密码 1001:已设置超级密码
					if ("1002".equals(headerCode)) {
						SPUtils.putBoolean("ishassuperpassword", false);
					} else if ("1001".equals(headerCode)) {
						SPUtils.putBoolean("ishassuperpassword", true);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * Shown when the certification row is clicked without a super password. The cancel button is
	 * hidden, and OK dismisses the dialog before it opens the super-password setup.
	 */
	public void showDialog() {
		mDialog = new MessageDialog(getActivity());
		mDialog.setMessage("为了您的账户安全，请先登录超级密码。");
		mDialog.getOkButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				//跳到设置超级密码界面
				startActivity(AccountInfoSuperPasswordActivity.getIntent(getActivity()));
			}
		});
		mDialog.setCancelButtonGone(true);
		mDialog.show();
	}
	@Override
	public void onResume() {
		// Runs on every return to this fragment, for example after PersonInfoActivity or the
		// logout flow. It refreshes labels, the super-password flag, the avatar and the notice dot
		// only while a login is recorded.
		super.onResume();
		//获取登录状态
		boolean islogin = SPUtils.getBoolean("isLogin", false);
		if(islogin) {
			// The lookups are repeated here because onResume can run before setUserVisibleHint has
			// assigned these fields.
			name = (TextView) view.findViewById(R.id.tv_myaccount_name);
			String loginName = SPUtils.getString("name", "");
			name.setText(loginName);

			customerlevelname = (TextView) view.findViewById(R.id.tv_myaccount_customerlevelname);
			String customerLevelName = SPUtils.getString("customerlevelname", "");
			customerlevelname.setText(customerLevelName);

			phone = (TextView) view.findViewById(R.id.tv_myaccount_phone);
			String phoneName = SPUtils.getString("phone", "");
			phone.setText(phoneName);

			//判断是否有超级密码
			hassuperpassword();
			//是否设置了超级密码
			ishasSuperPassword = SPUtils.getBoolean("ishassuperpassword", false);
			//个人信息
			getPersonInfoFromNet();

			//有新消息时显示提示小红点
			boolean hasNewNotice = SPUtils.getBoolean("hasNewNotice", false);
			// The dot's visibility follows "hasNewNotice", which clicking the notice row removes.
			if(hasNewNotice){
				iv_notice_icon.setVisibility(View.VISIBLE);
			}else{
				iv_notice_icon.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		//		当用户选择城市时
		if (requestCode == 1 && resultCode == 1) {
			// This is a local variable, so the field selectedCity and the stored preference keep
			// their old values; only the label changes.
			String selectedCity = intent.getStringExtra("selectedCity");
			tv_location_city.setText(selectedCity);
		} else if (requestCode == 1 && resultCode == 2) {
			String currentdCity = intent.getStringExtra("currentdCity");
			tv_location_city.setText(currentdCity);
		}
	}


	//个人信息
	private PersonInfoBean personInfoBean;

	/**
	 * Header code "1000" parses the body into personInfoBean, and "1001" shows an invalid-customer
	 * toast; other codes do nothing. An empty headurl shows the default icon, otherwise MyTask
	 * downloads the image.
	 */
	private void getPersonInfoFromNet() {

		LoginApi loginApi = new LoginApi();
		loginApi.getPersonInfo(customerid, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
				if ("1000".equals(headerErrorCode)) {
					//获取body
					String jsonBody = JsonUtil.getBody(responseInfo.result);
					//个人信息解析实体类
					personInfoBean = JsonUtil.fromString(PersonInfoBean.class, jsonBody);
					//判断是否有头像
					if("".equals(personInfoBean.getHeadurl())){
						//无头像显示默认头像
						iv_head.setImageResource(R.drawable.notice_icon);
					}else{
						// 开启线程加载
						MyTask task = new MyTask();
						task.execute();
					}

				} else if ("1001".equals(headerErrorCode)) {
					ToastUtil.toast("无效客户");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtil.toast("网络连接异常");
			}
		});

	}

	// 异步加载头像
	class MyTask extends AsyncTask<String, String, Bitmap> {

		/**
		 * Stays null when the stream cannot be decoded, and onPostExecute then passes null to
		 * setImageBitmap, which clears the avatar.
		 */
		private Bitmap roundBitmap;

		/**
		 * Runs off the UI thread, so the network read and decode do not block the screen; it reads
		 * headurl from the personInfoBean set just before execute.
		 */
		@Override
		protected Bitmap doInBackground(String... params) {
			//拿到头像以流的形式返回
			InputStream is = PersonInfoActivity.requestNetWork(personInfoBean.getHeadurl());
			//将流解析成图像
			Bitmap headBitmap = BitmapFactory.decodeStream(is);
			// BitmapFactory.decodeStream returns null for data it cannot decode, so rounding is
			// skipped and null is returned.
			if (headBitmap != null) {
				//转成圆形
				roundBitmap = PersonInfoActivity.toRoundBitmap(headBitmap);
			}

			return roundBitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// onPostExecute runs on the UI thread, which is why the ImageView can be set here.
			iv_head.setImageBitmap(result);
		}

	}
}
