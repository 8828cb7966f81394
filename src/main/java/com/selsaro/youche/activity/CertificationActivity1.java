/*
 * Collects the two certification images and submits them. Tapping the person row starts
 * CertificationActivity with request 0, and tapping the vehicle row starts CertificationActivity3
 * with request 1. onActivityResult stores the returned URLs in idcardurl and drivingurl and labels
 * each row. The commit button calls comit only once both URLs are non-empty; comit sends them with
 * the stored customer id, and a "1000" reply closes the screen.
 */
package com.selsaro.youche.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.NetUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;

/**
 * 认证界面
 * 
 */
public class CertificationActivity1 extends BaseActivity {

	private TextView tv_title_gack;
	private TextView tv_title_conter;
	private LoadingDialog dialog;
	private ImageView iv_arrow_left;
	private TextView tv_up_person_photo;// 上传人的按钮

	private TextView tv_up_car_photo;// 上传车辆的按钮
	private Intent intent;
	//提交的按钮 
	private TextView tv_commit_photo;
	/**
	 * Filled only by onActivityResult. Both URLs start null, so commit is refused until both child
	 * screens have returned a URL.
	 */
	private String idcardurl;
	private String drivingurl;
	private ImageButton ib_up_car_photo;
	private ImageButton ib_up_person_photo;
	private String isUpLoaded;//是否上传
	/**
	 * Both flags are read once in initView; CertificationActivity sets "idCardLoaded" after a
	 * successful upload.
	 */
	private boolean idCardLoaded;//是否存在身份证
	private boolean drivingLoaded;//是否存在驾驶证
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_certification1);
		
		initView();
		
	}

	/**
	 * 初始化
	 */
	@Override
	public void initView() {
	
		dialog = new LoadingDialog(CertificationActivity1.this);
		
		iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left);
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);

		tv_up_person_photo = (TextView) findViewById(R.id.tv_up_person_photo);//认证上传按钮
		ib_up_person_photo = (ImageButton) findViewById(R.id.ib_up_person_photo);
		//点击事件监听
		tv_up_person_photo.setOnClickListener(this);
		ib_up_person_photo.setOnClickListener(this);
		
		//车辆上传
		tv_up_car_photo = (TextView) findViewById(R.id.tv_up_car_photo);
		ib_up_car_photo = (ImageButton) findViewById(R.id.ib_up_car_photo);
		tv_up_car_photo.setOnClickListener(this);
		ib_up_car_photo.setOnClickListener(this);
		iv_arrow_left.setOnClickListener(this);
		
		tv_title_gack.setOnClickListener(this);
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("实名认证");
		
		//提交数据
		tv_commit_photo = (TextView) findViewById(R.id.tv_commit_photo);
		tv_commit_photo.setOnClickListener(this);
		
		//读取本地保存的上传标记
		idCardLoaded  = SPUtils.getBoolean("idCardLoaded", false);
		drivingLoaded  = SPUtils.getBoolean("drivingLoaded", false);
		
	}
	
	/**
	 * 对外静态接口 得到本类的intent
	 * @param context
	 * @param flag
	 * @return
	 */
	public static Intent getIntent(Context context , String flag) {
		Intent in = new Intent(context,CertificationActivity1.class);
		return in;
	}

	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// 实名认证
		case R.id.tv_up_person_photo:// 个人上传
		// The label and the image button share a branch, so either one starts the same child
		// screen under the same request code.
		case R.id.ib_up_person_photo:
			intent = new Intent(getApplicationContext(),
					CertificationActivity.class);
			startActivityForResult(intent, 0);
			
			break;
		
		case R.id.ib_up_car_photo://车辆上传
		case R.id.tv_up_car_photo:
			intent = new Intent(getApplicationContext(),
					CertificationActivity3.class);
			
			startActivityForResult(intent, 1);
	        
			break;
		// 提交照片
		case R.id.tv_commit_photo:
			//首先判断两个字段是否存在，如果存在才能提交，不然提示上传
			if(!TextUtils.isEmpty(drivingurl)&&!TextUtils.isEmpty(idcardurl)){
				// Reached only when both URLs are non-empty; TextUtils.isEmpty treats null and ""
				// alike.
				comit();
			}else
				ToastUtil.toast("请先上传身份证或驾驶证");
			
			
			break;

		// 左退
		case R.id.iv_arrow_left:
		case R.id.tv_title_gack:
			finish();
			break;
		}
	}

	/**
	 * 界面返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		
		//返回处理逻辑
		if (requestCode == 0 && resultCode == 0) {
			// A child screen closed with back also arrives with result code 0 and a null Intent,
			// hence the null guard. Only a non-null URL changes the label, and then to the child's
			// "isUpLoaded" text.
			idcardurl = intent == null ? null : intent.getStringExtra("idcardurl");
			
			//直接进行判断，如果idcardurl = null则 tv_up_person_photo.setText("未上传");
			if(idcardurl == null){
				tv_up_person_photo.setText("未上传");
				//发现上传没有成功时，则直接返回
				return;
			}
			//上传成功，显示上传状态
			isUpLoaded = intent.getStringExtra("isUpLoaded");
			tv_up_person_photo.setText(isUpLoaded);
		}

		// The vehicle result is matched on result code 1 together with request code 1, and it
		// reads the "drivingurl" and "isDriveUpLoaded" extras.
		if (requestCode == 1 && resultCode == 1) {
			drivingurl = intent.getStringExtra("drivingurl");
			if(drivingurl  == null)
				tv_up_car_photo.setText("未上传");
			else{
			isUpLoaded = intent.getStringExtra("isDriveUpLoaded");
			tv_up_car_photo.setText(isUpLoaded);
			}
		}
		
	}
	
	//提交认证信息
	public void comit(){
		
		//首先判断网络
		if (!NetUtil.isConnected(getApplication())) {
			
				ToastUtil.toast(getResources().getString(
						R.string.net_not_avaliable));
			}
		else{
			
			//用户id,存储在本地中
			String customerid = SPUtils.getString
					("customerid", "");
			// The dialog is shown only on the networked path, and both callbacks below dismiss it.
			dialog.show();
			//网络访问
			LoginApi loginApi = new LoginApi();

			loginApi.submitcertification(customerid,idcardurl,drivingurl, new RequestCallBack<String>() {
				// Only header code "1000" finishes the screen. Other codes and request failures
				// keep both URLs in place, so the user can press commit again.
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					//获取错误码
					String headerErrorCode = JsonUtil.getHeaderErrorCode(responseInfo.result);
					//返回值解析
					if("1000".equals(headerErrorCode)){
					//正常返回
					ToastUtil.toast("提交成功,我们将尽快审核!");
					dialog.dismiss();
					CertificationActivity1.this.finish();
					}else{
						//返回值错误
						ToastUtil.toast("提交失败!");
						dialog.dismiss();
					}
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					dialog.dismiss();
					ToastUtil.toast("服务器请求失败,请稍后在试!");
				}
			});
		}
	}
}
