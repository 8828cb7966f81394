/*
 * Shows the user agreement page. initView wires the title bar's back button, then sets up the
 * WebView so clicked links load in place and the progress bar follows loading, and last loads the
 * agreement page from the server address. Back first walks the WebView's history and leaves the
 * screen only when there is no earlier page. onDestroy releases the WebView before the activity is
 * torn down.
 */
package com.selsaro.youche;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.constants.NetConstants;

/**
 * 用户协议页面：标题栏加一个加载服务器协议页的 WebView。
 * Opened from AboutYouCheActivity and RegistActivity with no extras.
 */
public class CustomerAgreementActivity extends BaseActivity {

	private TextView tv_title_gack;
	private TextView tv_title_conter;
	private ProgressBar pb_customer_agreement;
	private WebView wv_customer_agreement;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_agreement);
		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title_gack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void initView() {
		tv_title_gack = (TextView) findViewById(R.id.tv_title_gack);
		tv_title_gack.setOnClickListener(this);
		tv_title_conter = (TextView) findViewById(R.id.tv_title_conter);
		tv_title_conter.setText("用户协议");
		pb_customer_agreement = (ProgressBar) findViewById(R.id.pb_customer_agreement);
		wv_customer_agreement = (WebView) findViewById(R.id.wv_customer_agreement);

		// 链接在本页内打开
		wv_customer_agreement.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url in this same view and returning true keeps every followed link
				// inside the agreement screen instead of passing it to another app.
				view.loadUrl(url);
				return true;
			}
		});
		// 加载进度，加载完隐藏进度条
		wv_customer_agreement.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pb_customer_agreement.setProgress(newProgress);
				// The bar hides once loading reaches 100 and shows again for any lower value, so a
				// link followed after the first page finishes brings the bar back.
				pb_customer_agreement.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
		// 协议页地址，跟随服务器地址设置
		wv_customer_agreement.loadUrl(NetConstants.SERVER + "/h5/agreement.html");
	}

	/**
	 * Back steps back through pages opened inside the agreement before leaving the screen.
	 */
	@Override
	public void onBackPressed() {
		if (wv_customer_agreement != null && wv_customer_agreement.canGoBack()) {
			wv_customer_agreement.goBack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		if (wv_customer_agreement != null) {
			// The WebView is destroyed before super.onDestroy, so the page stops loading while the
			// activity still exists; the null check covers an activity destroyed before initView
			// ran.
			wv_customer_agreement.destroy();
		}
		super.onDestroy();
	}
}
