/*
 * Shows the start banner cached from the last launch while requesting fresh init data, then opens
 * the next screen. A reply with content is cached through UrcarUtil.saveInitDataToSp; if a banner
 * URL was cached, leaving waits 3 seconds so the banner is seen. Empty content, a server error or
 * a failed request leaves at once. goToRightAct opens MainActivity when the isfirstopen flag is
 * set, otherwise GuideActivity, and then finishes the splash.
 */
package com.selsaro.youche.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.UrcarUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity {
	
	@BindView(R.id.iv_splash)
	ImageView imageView;
	
	Unbinder unbinder;
	
	String bannerUrl;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_splash);
		
		unbinder = ButterKnife.bind(this);
		init();
	}
	
	private void init() {
		AppInitEntity appInitEntity = UrcarUtil.getInitDataFromSp();
		// Stays null, and is sent as an empty string, when the cache has no start banner, so the
		// version is only taken from a cached entry that has banners.
		String resourceVersion = null;
		
		bannerUrl = null;
		
		if (appInitEntity != null && appInitEntity.startBanner != null
				&& appInitEntity.startBanner.size() > 0){
			resourceVersion = appInitEntity.resourceVersion;
			// Only the first start banner is shown.
			bannerUrl = appInitEntity.startBanner.get(0).bannerUrl;
			Glide.with(this).load(TextUtils.isEmpty(bannerUrl) ? "" : bannerUrl).into(imageView);
		}
		
		ApiService.getInstance().appInitData(ApiParamsUtil.getAppInitDataParams(
				"4.1.4",resourceVersion == null ? "" : resourceVersion))
				.compose(RxSchedulers.<AppInitEntity>compose(this))
				.subscribeWith(new BaseSubscriber<AppInitEntity>(this,null) {
					@Override
					public void onRequestSuccess(HttpResponse<AppInitEntity> t) {
						if (t.content != null) {
							UrcarUtil.saveInitDataToSp(t.content);
							//等3秒跳转
							if (!TextUtils.isEmpty(bannerUrl)) {
								disposable.add(Observable.timer(3L, TimeUnit.SECONDS)
										.observeOn(AndroidSchedulers.mainThread())
										.subscribe(new Consumer<Long>() {
											@Override
											public void accept(Long aLong) throws Exception {
												goToRightAct();
											}
										}));
							}else {
								goToRightAct();
							}
						}else {
							// Without new init data the app goes on with what it has.
							goToRightAct();
						}
					}
					
					@Override
					public void onResponseError(HttpResponse<AppInitEntity> t) {
						goToRightAct();
					}
					
					@Override
					public void onError(Throwable e) {
						// A failed request (no reply, HTTP error) goes on the same way.
						super.onError(e);
						goToRightAct();
					}
				});
	}
	
	private void goToRightAct() {
		//如果是第一次打开引导页,否则主页面
		if (SPUtil.getBoolean("isfirstopen")) {
			startActivity(new Intent(this, MainActivity.class));
		}else {
			startActivity(new Intent(this,GuideActivity.class));
		}
		
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unbinder.unbind();
	}
}
