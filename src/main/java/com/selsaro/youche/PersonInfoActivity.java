/*
 * Lets a logged-in customer view and edit their profile. initData reads the stored customerid and
 * sends the user to LoginActivity when there is none. Otherwise getPersonInfoFromNet fetches the
 * details into personInfoBean, and setData fills the form and starts HeadTask for the avatar.
 * commitPersonInfo refuses to save until personInfoBean is loaded, because the head url and phone
 * are sent back from it. HeadTask downloads the image on a background thread with requestNetWork,
 * crops it with toRoundBitmap, and shows it on the main thread.
 */
package com.selsaro.youche;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.activity.LoginActivity;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.PersonInfoBean;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;
import com.selsaro.youche.views.LoadingDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 个人信息页面。Loads the logged-in customer's details (getcustomerdetail) and saves the edited
 * nickname, name and sex back with the unchanged head url and phone (savecustomerdetail).
 * Sex travels as "1" for 男 and "0" for 女.
 */
public class PersonInfoActivity extends BaseActivity {

	private TextView tv_title_gack;
	private TextView tv_title_conter;
	private TextView tv_person_info_save;
	private ImageView iv_person_info_head;
	private EditText et_person_info_nickname;
	private EditText et_person_info_name;
	private RadioButton rb_person_info_male;
	private RadioButton rb_person_info_female;
	private TextView tv_person_info_phone;
	private LoadingDialog dialog;

	/**
	 * Read once in initData; the load request and the save request both send this value.
	 */
	private String customerid;
	/** 服务器返回的个人信息，保存时头像地址和手机号原样提交 */
	private PersonInfoBean personInfoBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		initView();
		initData();
	}

	@Override
	public void initView() {
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		tv_title_gack.setOnClickListener(this);
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("个人信息");
		tv_person_info_save = (TextView) findViewById(R.id.tv_person_info_save);
		tv_person_info_save.setOnClickListener(this);
		iv_person_info_head = (ImageView) findViewById(R.id.iv_person_info_head);
		et_person_info_nickname = (EditText) findViewById(R.id.et_person_info_nickname);
		et_person_info_name = (EditText) findViewById(R.id.et_person_info_name);
		rb_person_info_male = (RadioButton) findViewById(R.id.rb_person_info_male);
		rb_person_info_female = (RadioButton) findViewById(R.id.rb_person_info_female);
		tv_person_info_phone = (TextView) findViewById(R.id.tv_person_info_phone);
		// One dialog serves both requests, and every success and failure callback dismisses it.
		dialog = new LoadingDialog(this);
	}

	@Override
	public void initData() {
		// The empty default means a missing login key is treated the same as being logged out.
		customerid = SPUtils.getString("customerid", "");
		// 未登录跳到登录界面
		if (TextUtils.isEmpty(customerid)) {
			ToastUtil.toast("请先登录");
			startActivity(new Intent(getApplicationContext(), LoginActivity.class));
			finish();
			return;
		}
		getPersonInfoFromNet();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_gack:
			finish();
			break;
		case R.id.tv_person_info_save:
			commitPersonInfo();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取个人信息。1000: 成功，1001: 无效客户。
	 */
	private void getPersonInfoFromNet() {
		// Without a network the method returns before showing the dialog, so the form stays empty
		// and personInfoBean stays null, which later blocks saving.
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
			return;
		}
		dialog.show();
		new LoginApi().getPersonInfo(customerid, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dialog.dismiss();
				// The body is parsed only for code "1000"; any other code leaves personInfoBean as
				// it was.
				String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
				if ("1000".equals(headerErrorCode)) {
					String jsonBody = JsonUtil.getBody(responseInfo.result);
					personInfoBean = JsonUtil.fromString(PersonInfoBean.class, jsonBody);
					setData();
				} else if ("1001".equals(headerErrorCode)) {
					ToastUtil.toast("无效客户");
				} else {
					ToastUtil.toast("获取个人信息失败");
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dialog.dismiss();
				ToastUtil.toast("网络连接异常");
			}
		});
	}

	/** 把个人信息填进页面 */
	private void setData() {
		// The guard covers a "1000" reply whose body could not be parsed into a bean.
		if (personInfoBean == null) {
			return;
		}
		et_person_info_nickname.setText(personInfoBean.getNickname());
		et_person_info_name.setText(personInfoBean.getName());
		tv_person_info_phone.setText(personInfoBean.getPhone());
		// A sex value other than "1" or "0" leaves both radio buttons in the state the layout gave
		// them.
		if ("1".equals(personInfoBean.getSex())) {
			rb_person_info_male.setChecked(true);
		} else if ("0".equals(personInfoBean.getSex())) {
			rb_person_info_female.setChecked(true);
		}
		// 有头像时开线程加载，没有显示默认头像
		if (TextUtils.isEmpty(personInfoBean.getHeadurl())) {
			iv_person_info_head.setImageResource(R.drawable.notice_icon);
		} else {
			// The image is fetched off the main thread because requestNetWork blocks on the
			// network.
			new HeadTask().execute(personInfoBean.getHeadurl());
		}
	}

	/**
	 * 提交个人信息。1000: 保存成功，1001: 无效客户，其他: 保存失败。
	 */
	private void commitPersonInfo() {
		if (personInfoBean == null) {
			ToastUtil.toast("个人信息尚未加载");
			return;
		}
		// Both values are trimmed, so input made only of spaces counts as empty and is rejected
		// below.
		final String nickname = et_person_info_nickname.getText().toString().trim();
		final String name = et_person_info_name.getText().toString().trim();
		if (TextUtils.isEmpty(nickname)) {
			ToastUtil.toast("请输入昵称");
			return;
		}
		if (TextUtils.isEmpty(name)) {
			ToastUtil.toast("请输入姓名");
			return;
		}
		// Starting from the server's value means the original sex is sent back unchanged when
		// neither button is checked.
		String sex = personInfoBean.getSex();
		if (rb_person_info_male.isChecked()) {
			sex = "1";
		} else if (rb_person_info_female.isChecked()) {
			sex = "0";
		}
		// The fields are validated before the network check, so empty input is reported even when
		// offline.
		if (!NetUtil.isConnected(getApplication())) {
			ToastUtil.toast(getResources().getString(R.string.net_not_avaliable));
			return;
		}
		dialog.show();
		new LoginApi().commitPersonInfo(customerid, personInfoBean.getHeadurl(), nickname, name, sex,
				personInfoBean.getPhone(), new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						dialog.dismiss();
						String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
						if ("1000".equals(headerErrorCode)) {
							ToastUtil.toast("保存成功");
							// 账户页显示的姓名
							SPUtils.putString("name", name);
							finish();
						} else if ("1001".equals(headerErrorCode)) {
							ToastUtil.toast("无效客户");
						} else {
							ToastUtil.toast("保存失败");
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						dialog.dismiss();
						ToastUtil.toast("网络连接异常");
					}
				});
	}

	// 异步加载头像
	class HeadTask extends AsyncTask<String, String, Bitmap> {

		@Override
		protected Bitmap doInBackground(String... params) {
			// A null stream from requestNetWork, or data that does not decode as an image, ends
			// here with null, and onPostExecute then shows the default head.
			InputStream is = requestNetWork(params[0]);
			Bitmap headBitmap = BitmapFactory.decodeStream(is);
			if (headBitmap == null) {
				return null;
			}
			return toRoundBitmap(headBitmap);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result == null) {
				iv_person_info_head.setImageResource(R.drawable.notice_icon);
			} else {
				iv_person_info_head.setImageBitmap(result);
			}
		}
	}

	/**
	 * Opens a GET connection to url and returns its body stream, or null when the url is bad, the
	 * connection fails or the answer is not 200. The caller reads (and may close) the stream.
	 * Must run off the main thread.
	 */
	public static InputStream requestNetWork(String url) {
		if (TextUtils.isEmpty(url)) {
			return null;
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			// Connecting and reading are each limited to 10 seconds, so HeadTask fails after at
			// most about 20 seconds instead of hanging.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			// Any answer other than 200 disconnects and falls through to null, as does any
			// exception raised while connecting.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				return conn.getInputStream();
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Crops bitmap to the centred square and masks it to a circle with a transparent outside. The
	 * result is a new ARGB_8888 bitmap whose side is the shorter side of bitmap.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int side = Math.min(width, height);
		// For example, a 300x200 bitmap gives side 200, left 50 and top 0, so the source rectangle
		// is (50, 0, 250, 200), its centred square.
		int left = (width - side) / 2;
		int top = (height - side) / 2;

		Bitmap output = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// The output starts fully transparent, so the corners outside the circle stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		float radius = side / 2f;
		// The opaque circle acts as a mask: with SRC_IN, the bitmap drawn next keeps its pixels
		// only where the circle was drawn.
		canvas.drawCircle(radius, radius, radius, paint);
		// 只保留圆内的部分
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect(left, top, left + side, top + side);
		Rect dst = new Rect(0, 0, side, side);
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
