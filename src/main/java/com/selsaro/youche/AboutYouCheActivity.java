/*
 * Shows the about screen: a fixed title, the installed version name read from the package manager,
 * and two tappable rows. The back arrow and back label close the screen. The call row opens a
 * confirmation dialog whose OK button hands the shown number to the dialer, and the agreement row
 * starts CustomerAgreementActivity. All views are wired once in initView, which onCreate calls
 * right after the layout is set so the lookups can find their views.
 */
package com.selsaro.youche;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldabex.widget.messagedialog.MessageDialog;
import com.selsaro.youche.base.BaseActivity;

public class AboutYouCheActivity extends BaseActivity {

	private ImageView iv_arrow_left;
	private TextView tv_title_gack;
	private TextView tv_title_conter;
	private TextView tv_version;
	private RelativeLayout rl_call_me;
	/**
	 * Holds the version name, or the fallback text when the package lookup fails.
	 */
	private String version;
	private MessageDialog msgDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_you_che);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrow_left:
		case R.id.tv_title_gack:
			finish();
			break;
		case R.id.rl_call_me:
			// A new dialog is built on every tap, and the field keeps the latest one so both
			// button listeners dismiss that same instance.
			msgDialog = new MessageDialog(this);
			msgDialog.setTitle("拨打客服电话：");
			msgDialog.setMessage("400-000-0000");
			msgDialog.getOkButton().setOnClickListener(
					new android.view.View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_DIAL);
							// The number is read back from the dialog, so what is dialed always
							// matches the message shown. ACTION_DIAL only fills in the dialer, and
							// the user still places the call.
							String number = msgDialog.getMessage();
							intent.setData(Uri.parse("tel:" + number));
							startActivity(intent);
							msgDialog.dismiss();
						}

					});
			msgDialog.getCancelButton().setOnClickListener(
					new android.view.View.OnClickListener() {
						public void onClick(View v) {
							msgDialog.dismiss();
						}
					});
			msgDialog.show();

			break;
		case R.id.tv_customer_agreement:
			Intent intent = new Intent(getApplicationContext(),CustomerAgreementActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		iv_arrow_left = (ImageView) findViewById(R.id.iv_arrow_left);
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		iv_arrow_left.setOnClickListener(this);
		tv_title_gack.setOnClickListener(this);
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("关于有车");
		tv_version = (TextView) findViewById(R.id.tv_version);
		rl_call_me = (RelativeLayout) findViewById(R.id.rl_call_me);
		rl_call_me.setOnClickListener(this);
		findViewById(R.id.tv_customer_agreement).setOnClickListener(this);
		// 获取版本号
		getVersion();
	}

	private void getVersion() {
		Application application = this.getApplication();
		PackageManager packageManager = application.getPackageManager();
		// 按应用包名获取包信息，0表示不带额外标志
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(application.getPackageName(), 0);
			version = packInfo.versionName;
			tv_version.setText("有车V " + version);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			version = "未知版本";
			tv_version.setText(version);
		}
	}

}
