/*
 * Shows a share web page and, for the stored customer, fetches share details and opens a one-key
 * share panel built from them. The network callback sets shareBean, and startShare, its customize
 * callback and MyTask all read it, so they run only after it is set. The share image is downloaded
 * and saved on a background task that starts just before the panel opens and is not waited on.
 * When a platform reports that sharing is complete, the platform is reported back to the server.
 */
package com.selsaro.youche;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.favorite.WechatFavorite;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.selsaro.youche.activity.CertificationActivity;
import com.selsaro.youche.base.BaseActivity;
import com.selsaro.youche.bean.ShareBean;
import com.selsaro.youche.constants.NetConstants;
import com.selsaro.youche.net.LoginApi;
import com.selsaro.youche.util.JsonUtil;
import com.selsaro.youche.util.SPUtils;
import com.selsaro.youche.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class ShareActivity extends BaseActivity {

	private ImageView iv_arrow_left;
	private TextView tv_title_gack;
	private String customerid;
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		initView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_arrow_left:
			// 返回
		case R.id.tv_title_gack:
			ShareActivity.this.finish();
			break;
		}
	}

	private void startShare() {
		// ShareSDK is initialised each time, just before the panel is built.
		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");
		
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();

		// 隐藏腾讯微博、QQ和微信收藏
		oks.addHiddenPlatform(TencentWeibo.NAME);
		oks.addHiddenPlatform(QQ.NAME);
		oks.addHiddenPlatform(WechatFavorite.NAME);
		oks.setText(shareBean.getShareDesc());
		oks.setTitle(shareBean.getShareTitle());
		// titleUrl是标题的网络链接，仅在人人网和QQ空间使用
		oks.setTitleUrl(shareBean.getShareUrl());
		// The panel reads the image from this fixed file path, and MyTask writes its download
		// under the external storage directory.
		oks.setImagePath("/sdcard/urcar.png");

		// url：仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(shareBean.getShareUrl());
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(shareBean.getShareUrl());
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(shareBean.getShareUrl());

		// Only WeChat Moments gets the description as its title; every other platform keeps the
		// title set above.
		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			
			@Override
			public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
				
				if (WechatMoments.NAME.equals(platform.getName())) {
					 // 设置分享微信朋友圈的标题 
					paramsToShare.setTitle(shareBean.getShareDesc());
		            }
			}
		});
		
		
		// Only a completed share is acted on; errors and cancels are ignored.
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {
			}
			
			@Override
			public void onComplete(Platform platform, int arg1,
					HashMap<String, Object> arg2) {
				ShareSuccess(platform);
			}
			
			@Override
			public void onCancel(Platform arg0, int arg1) {
			}
		});
		// 启动分享GUI
		oks.show(this);
	}

	
	
	@Override
	public void initView() {

		iv_arrow_left = (ImageView) this.findViewById(R.id.iv_arrow_left);
		tv_title_gack = (TextView) this.findViewById(R.id.tv_title_gack);

		iv_arrow_left.setOnClickListener(this);
		tv_title_gack.setOnClickListener(this);

		// The default is "", so customerid is never null from this read.
		customerid = SPUtils.getString("customerid", "");

		webView1 = (WebView) this.findViewById(R.id.webView1);
		WebSettings webSettings = webView1.getSettings();
		// The share page loaded below runs JavaScript, so the WebView needs it enabled.
		webSettings.setJavaScriptEnabled(true);
		// 启用宽视口，使页面按比例缩放
		webSettings.setUseWideViewPort(true);

		
		webView1.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});
		// This loads a fixed page path from the NetConstants.SERVER base.
		webView1.loadUrl(NetConstants.SERVER + "/UrCarWeb/app/wap_share.html");
		
		if(customerid != null){
			getShareInfoFromNet();
		}
	
		
	}

	private void getShareInfoFromNet() {

		LoginApi loginApi = new LoginApi();
		loginApi.getShareInfo(customerid, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {

				// Code "1000" parses a ShareBean, and a parse that yields null shows a
				// network-error toast. Codes "1001" and "1002" show their own toasts, and any
				// other code does nothing.
				String code = JsonUtil.getHeaderErrorCode(arg0.result);

				if ("1000".equals(code)) {
					String body = JsonUtil.getBody(arg0.result);

					shareBean = JsonUtil.fromString(ShareBean.class, body);

					if (shareBean == null) {
						ToastUtil.toast("网络连接异常");
					} else {
						// The image task runs in the background while startShare opens the panel
						// at once, so the saved file may not exist yet.
						MyTask  myTask = new MyTask();
						myTask.execute();
						startShare();
					}
				} else if ("1001".equals(code)) {
					ToastUtil.toast("无分享活动");

				} else if ("1002".equals(code)) {
					ToastUtil.toast("服务器异常");
				}

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ToastUtil.toast("网络连接异常");
			}
		});

	}

	/**
	 * Fetches shareBean's image stream, decodes it into the bitmap field and saves it to external
	 * storage. An IOException from saving is only printed, and the result is not used after
	 * execution.
	 */
	class MyTask extends AsyncTask<String, String, Bitmap>{

		@Override
		protected Bitmap doInBackground(String... params) {
			InputStream is = PersonInfoActivity.requestNetWork(shareBean.getShareImage());
			bitmap = BitmapFactory.decodeStream(is);
			File file = new File(Environment.getExternalStorageDirectory() + "/urcar.png");
			try {
				CertificationActivity.saveBitmap2(bitmap, file);
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			return bitmap;
		}
		
	}
	/**
	 * This is assigned in initView.
	 */
	private WebView webView1;
	/**
	 * Stays null until the share-info request returns code "1000" with a body that parses.
	 */
	private ShareBean shareBean;


	
	/**
	 * Sends the customer id and the platform that completed the share. The response code is read
	 * but discarded, and failures are ignored.
	 */
	public void ShareSuccess(Platform platform) {
		
		LoginApi loginApi = new LoginApi();
		loginApi.getShareSuccessInfo(customerid, platform, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				
				JsonUtil.getHeaderErrorCode(arg0.result);
				
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
				
			}
		});
		
		
		
	}

}
