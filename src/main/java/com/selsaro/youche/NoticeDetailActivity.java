/*
 * Shows one notice. initView puts the message and time extras into two text views. When the intent
 * data is an http or https url, it loads that url in the WebView below; any other data, or none,
 * hides the WebView. A notice with neither a message nor a time closes the screen with a toast.
 */
package com.selsaro.youche;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.util.ToastUtil;

/**
 * 消息详情页面。MyNoticeActivity passes the notice's message and time as the "message" and "time"
 * extras and its url as the intent data. An http(s) url is shown below the text in a WebView.
 */
public class NoticeDetailActivity extends BaseActivity {

	private TextView tv_title_gack;
	private TextView tv_title_conter;
	private TextView tv_notice_detail_time;
	private TextView tv_notice_detail_message;
	private WebView wv_notice_detail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_detail);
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
		tv_title_conter.setText("消息详情");
		tv_notice_detail_time = (TextView) findViewById(R.id.tv_notice_detail_time);
		tv_notice_detail_message = (TextView) findViewById(R.id.tv_notice_detail_message);
		wv_notice_detail = (WebView) findViewById(R.id.wv_notice_detail);

		String message = getIntent().getStringExtra("message");
		String time = getIntent().getStringExtra("time");
		// 没有消息内容时提示并关闭
		if (message == null && time == null) {
			ToastUtil.toast("页面停留超时");
			finish();
			return;
		}
		tv_notice_detail_time.setText(time);
		tv_notice_detail_message.setText(message);

		// 消息带网页地址时在下方显示该网页
		Uri data = getIntent().getData();
		// The scheme is compared case-insensitively, so "HTTP" and "https" both pass; any other
		// scheme, or a url without one, is never loaded.
		if (data != null && !TextUtils.isEmpty(data.getScheme())
				&& ("http".equalsIgnoreCase(data.getScheme()) || "https".equalsIgnoreCase(data.getScheme()))) {
			wv_notice_detail.setVisibility(View.VISIBLE);
			// A plain WebViewClient makes links in the notice page open inside this view.
			wv_notice_detail.setWebViewClient(new WebViewClient());
			wv_notice_detail.loadUrl(data.toString());
		} else {
			wv_notice_detail.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		if (wv_notice_detail != null) {
			wv_notice_detail.destroy();
		}
		super.onDestroy();
	}
}
