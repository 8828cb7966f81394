/*
 * Account hub screen: shows the user's avatar, phone, verification status and level when logged
 * in, or a login prompt when not, along with the service phone, recharge note and app version, and
 * routes taps to the account screens. initView reads the login flag from shared preferences into
 * isLogin, and onClick uses that field to send logged-out users to LoginActivity for most entries.
 * onCreate draws the views from the cache, and each onStart either refreshes the user from the
 * server, redrawing on success, or redraws the logged-out state directly.
 */
package com.selsaro.youche.ui.account;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.selsaro.youche.R;
import com.selsaro.youche.UrcarApp;
import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.data.beans.UserInfoEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.account.wallet.SelfPaymentActivity;
import com.selsaro.youche.ui.account.wallet.WalletActivity;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.ui.order.OrderListActivity;
import com.selsaro.youche.ui.web.WebActivity;
import com.selsaro.youche.util.Constant;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.LoadingDialog;

public class UserCenterActivity extends BaseActivity {

    @BindView(R.id.iv_usercenter_avatar)
    ImageView avatarImage;//头像

    @BindView(R.id.tv_usercenter_mobile)
    TextView mobileText;

    @BindView(R.id.tv_usercenter_authstatus)
    TextView authStatusText;//认证状态

    @BindView(R.id.tv_usercenter_member)
    TextView memberRankText;

    @BindView(R.id.tv_usercenter_zhima)
    TextView zhimaScoreText;

    @BindView(R.id.tv_usercenter_login)
    TextView loginText;

    @BindView(R.id.tv_usercenter_version)
    TextView versionText;

    @BindView(R.id.tv_usercenter_rechargedes)
    TextView rechargeDesText;

    @BindView(R.id.iv_usercenter_msgnotify)
    ImageView msgNotifyImage;//消息提醒

    @BindView(R.id.iv_usercenter_ordernotify)
    ImageView orderNotifyImage;//订单提醒

    @BindView(R.id.iv_usercenter_feenotify)
    ImageView feeNotifyImage;//费用提醒

    @BindView(R.id.tv_usercenter_tel)
    TextView customTelText;
    /**
     * Service phone with dashes removed, shown in customTelText and dialled from the
     * customer-center entry; empty when no app init data exists.
     */
    String customTel;

    LoadingDialog loadingDialog;

    /**
     * Copy of the "islogin" preference taken on each initView; onClick gates on this copy, so it
     * reflects the state at the last redraw.
     */
    boolean isLogin;

    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android 4.4 the status bar is made translucent. From 5.0 that flag is cleared again,
        // and instead the layout extends under a fully transparent status bar whose background the
        // window draws itself, so the header content sits behind the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4 全透明状态栏
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0 全透明实现
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//改变系统UI显示
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//设置状态栏颜色
            getWindow().setStatusBarColor(Color.TRANSPARENT);//设置状态栏颜色
        }
        setContentView(R.layout.act_usercenter);
        ButterKnife.bind(this);
        loadingDialog = new LoadingDialog(this);
        initView();
    }

    /**
     * Runs on every return to this screen, so logging in or out elsewhere shows up: a logged-in
     * user is refetched and redrawn on success, while a logged-out state is redrawn at once from
     * preferences.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (SPUtil.getBoolean("islogin")){
            getUserInfo();
        }else {
            initView();
        }
    }

    /**
     * Reads the app init data, the login flag and, when logged in, the cached user on each call,
     * so it can be run repeatedly to redraw.
     */
    private void initView() {
        AppInitEntity initEntity = UrcarApp.getAppInitData();
        customTel = initEntity == null ? "" : initEntity.servicePhone;
        // Dashes are stripped before display and dialling, e.g. "400-800-1234" becomes
        // "4008001234".
        customTel = customTel.replaceAll("-","");
        customTelText.setText(customTel);
        rechargeDesText.setText(initEntity == null ? "" : initEntity.rechargeDesc);
        // The version label is a fixed string, not read from the package.
        versionText.setText("版本  V".concat("4.1.4"));
        isLogin = SPUtil.getBoolean("islogin");
        // Logged out: the default large avatar and the login prompt show, while the status, level
        // and score views are hidden with INVISIBLE, so they keep their layout space.
        if (!isLogin) {
            avatarImage.setImageResource(R.drawable.ic_avatar_default_big);
            loginText.setVisibility(View.VISIBLE);
            authStatusText.setText("");
            mobileText.setText("");
            authStatusText.setVisibility(View.INVISIBLE);
            memberRankText.setVisibility(View.INVISIBLE);
            zhimaScoreText.setVisibility(View.INVISIBLE);
        } else {
            loginText.setVisibility(View.INVISIBLE);
            authStatusText.setVisibility(View.VISIBLE);
            memberRankText.setVisibility(View.VISIBLE);
            zhimaScoreText.setVisibility(View.VISIBLE);
            UserInfoEntity userInfo = UrcarUtil.getUserInfoFromSp();
            // When no cached user exists, the text views keep whatever they showed before. In this
            // branch the score view always shows the fixed text "未授权".
            if (userInfo != null) {
                zhimaScoreText.setText("未授权");
                authStatusText.setText(UrcarUtil.getAuthStatusString(userInfo.isAuthentication));
                memberRankText.setText(userInfo.levelName);
                mobileText.setText(userInfo.phone == null ? "" : UrcarUtil.phoneString(userInfo.phone));
                Glide.with(this).load(userInfo.imageUrl).apply(UrcarUtil.getCircleOptionBig()).into(avatarImage);
            }

        }
    }


    /**
     * Same request as the profile screen's refresh ("1", location or empty strings, null), but
     * with the loading dialog passed to the subscriber. Only a reply with content and a non-empty
     * phone is saved and redrawn; error replies are ignored.
     */
    private void getUserInfo() {
        disposable.add(ApiService.getInstance().getUserInfo(ApiParamsUtil.getUserInfoParams("1", UrcarApp.location != null ? String.valueOf(UrcarApp.location.latitude):"", UrcarApp.location != null ? String.valueOf(UrcarApp.location.longitude):"", null))
                .compose(RxSchedulers.compose(this))
                .subscribeWith(new BaseSubscriber<UserInfoEntity>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<UserInfoEntity> response) {
                        if (response.content != null && !TextUtils.isEmpty(response.content.phone)) {
                            UrcarUtil.saveUserInfoToSp(response.content);
                            initView();
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<UserInfoEntity> response) {
                    }
                }));
    }


    @OnClick({R.id.iv_usercenter_avatar,R.id.tv_usercenter_login, R.id.iv_usercenter_back, R.id.layout_usercenter_wallet, R.id.layout_usercenter_order,R.id.layout_usercenter_fee, R.id.layout_usercenter_message, R.id.tv_usercenter_more, R.id.layout_usercenter_customercenter,R.id.iv_usercenter_share})
    public void onClick(View v) {
        switch (v.getId()) {
            // Avatar and login prompt share one branch: profile when logged in, login otherwise.
            // The wallet, fee, order, message and share entries below follow the same pattern,
            // while the "more" page and the customer center open without a login check.
            case R.id.tv_usercenter_login:
            case R.id.iv_usercenter_avatar:
                //判断是否登陆，登陆-个人中心，未登陆-登陆
                if (isLogin){
                    intent = new Intent(this, ProfileActivity.class);
                    startActivity(intent);
                }else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_usercenter_back:
                finish();
                break;
            case R.id.layout_usercenter_wallet:
                //判断是否登陆，登陆-钱包界面，未登陆-登陆
                if (isLogin){
                    intent = new Intent(this, WalletActivity.class);
                    startActivity(intent);
                }else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_usercenter_fee:
                if (isLogin){
                    intent = new Intent(this, SelfPaymentActivity.class);
                    startActivity(intent);
                }else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_usercenter_order:
                if (isLogin){
                    intent = new Intent(this, OrderListActivity.class);
                    startActivity(intent);
                }else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_usercenter_more:
                //进入webview
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", Constant.URL_MORE);
                startActivity(intent);
                break;
            case R.id.layout_usercenter_customercenter:
                // ACTION_DIAL only opens the dialer with the number filled in; nothing happens
                // when no service phone is known.
                if (!TextUtils.isEmpty(customTel)) {
                    intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + customTel));
                    startActivity(intent);
                }
                break;
            case R.id.layout_usercenter_message:
                if (isLogin) {
                    //进入消息中心
                    intent = new Intent(this, MessageListActivity.class);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.iv_usercenter_share:
                if (isLogin) {
                    //进入分享页面
                    intent = new Intent(this, WebActivity.class);
                    intent.putExtra("url", Constant.URL_SHARE);
                    startActivity(intent);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }


}
