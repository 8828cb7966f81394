/*
 * Shows the details of one traffic violation record handed over in the launching Intent. getIntent
 * wraps the record as a Serializable under the key "infringes" inside a Bundle, and stores that
 * Bundle as the "bundle" extra. initView unwraps it along that same path and copies each field
 * into its TextView. The operate flag picks the handled or unhandled label and icon, and the back
 * text view closes the screen through onClick.
 */
package com.selsaro.youche.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selsaro.youche.R;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.Vehicleinfringe;

/**
 * 车辆违章的详细信息
 *
 */
public class AccountInfoVehicleinfringeDetailsActivity extends BaseActivity {

	

	private TextView tv_title_conter;
	private TextView vehicleinfringe_ordernumber;
	private TextView vehicleinfringe_infringetime;
	private TextView vehicleinfringe_address;
	private TextView vehicleinfringe_infringereason;
	private TextView vehicleinfringe_grade;
	private TextView vehicleinfringe_license;
	private TextView tv_handle_statu;
	private ImageView iv_handle_icon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vehicleinfringe_details);

		initView();
	}
	
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			//返回
			case R.id.tv_title_gack:
				finish();
				break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		
		TextView tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		tv_title_gack.setOnClickListener(this);
		
		//获取传递的对象
		Intent intent=getIntent();
		Bundle bundleExtra = intent.getBundleExtra("bundle");
		// The activity relies on being started through getIntent: both keys here must match the
		// ones written there, otherwise these lookups return null and the setText calls below
		// cannot run.
		Vehicleinfringe.Infringes ivc = (Vehicleinfringe.Infringes) bundleExtra.getSerializable("infringes");
		vehicleinfringe_ordernumber = (TextView)findViewById(R.id.tv_vehicleinfringe_ordernumber);
		vehicleinfringe_ordernumber.setText(ivc.getOrderno());
		
		vehicleinfringe_infringetime = (TextView)findViewById(R.id.tv_vehicleinfringe_infringetime);
		vehicleinfringe_infringetime.setText(ivc.getInfringedate());
		
		vehicleinfringe_address = (TextView)findViewById(R.id.tv_vehicleinfringe_address);
		vehicleinfringe_address.setText(ivc.getInfringaddress());
		
		vehicleinfringe_infringereason = (TextView)findViewById(R.id.tv_vehicleinfringe_infringereason);
		vehicleinfringe_infringereason.setText(ivc.getInfringereason());
		
		vehicleinfringe_grade = (TextView)findViewById(R.id.tv_vehicleinfringe_grade);
		vehicleinfringe_grade.setText(ivc.getDeductScore());
		
		vehicleinfringe_license = (TextView)findViewById(R.id.tv_vehicleinfringe_license);
		vehicleinfringe_license.setText(ivc.getLicense());
		
		tv_handle_statu = (TextView)findViewById(R.id.tv_handle_statu);
		iv_handle_icon = (ImageView) findViewById(R.id.iv_handle_icon);
		
		//根据处理标记显示处理状态
		String  flag = ivc.getOperateflag();
		// Only "0" and "1" are handled; a null or any other flag leaves the status text and icon
		// as the layout defines them. Calling equals on the literal keeps a null flag from
		// throwing.
		if("0".equals(flag))
		{
			tv_handle_statu.setText("未处理");
			iv_handle_icon.setImageResource(R.drawable.handle_no);
		}
		else if("1".equals(flag))
		{
			tv_handle_statu.setText("已处理");
			iv_handle_icon.setImageResource(R.drawable.handle_yes);
		}
		
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("违章记录详情");
	}
	

	
	/**
	 * 创建静态的Intent
	 * @param context
	 * @param infringes 违章记录
	 */
	public static Intent getIntent(Context context,Vehicleinfringe.Infringes infringes){
		// Builds an explicit Intent for this screen. The record goes into a nested Bundle rather
		// than straight into the extras, because that is the shape initView reads back.
		Intent intent = new Intent(context, AccountInfoVehicleinfringeDetailsActivity.class);
		//封装数据
		Bundle bundle = new Bundle();
		bundle.putSerializable("infringes", infringes);
		intent.putExtra("bundle",bundle);
		return intent;
	}
}
