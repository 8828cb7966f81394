/*
 * Shows the signed-in user's profile from the locally cached user record and lets the user change
 * the avatar, open web pages for level, points and business customers, start verification, change
 * the mobile number or log out. initView fills the views from the cache, and getUserInfo runs on
 * every onStart, saves a fresh record to the cache and calls initView again. An avatar change runs
 * as a chain of activity results: a camera or gallery pick, then a crop, then the cropped file is
 * JPEG-encoded to Base64 and passed to uploadNewAvatar. Logging out clears the stored user and
 * closes the screen.
 */
package com.selsaro.youche.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.selsaro.youche.R;
import com.selsaro.youche.UrcarApp;
import com.selsaro.youche.data.beans.UserInfoEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.data.preference.SPUtil;
import com.selsaro.youche.ui.account.auth.AuthActivity;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.ui.web.WebActivity;
import com.selsaro.youche.util.Constant;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.ImageSelectDialog;
import com.selsaro.youche.views.LoadingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.concurrent.TimeUnit;

public class ProfileActivity extends BaseActivity {

    @BindView(R.id.iv_profile_avatar)
    ImageView avatarImage;

    @BindView(R.id.tv_profile_mobile)
    TextView mobileText;

    @BindView(R.id.tv_profile_level)
    TextView levelText;

    @BindView(R.id.tv_profile_points)
    TextView pointsText;

    @BindView(R.id.tv_profile_auth)
    TextView authText;

    @BindView(R.id.tv_profile_business)
    TextView businessText;

    /**
     * Shared by the branches of onClick; each branch assigns a new Intent before starting it.
     */
    Intent intent;

    ImageSelectDialog selectDialog;
    /**
     * Base64 text of the cropped avatar JPEG, set in onActivityResult just before uploadNewAvatar
     * reads it.
     */
    String avatarImageString;
    LoadingDialog loadingDialog;
    /**
     * Cached user record; it stays null when the cache has none, and then onClick opens no
     * verification screen.
     */
    UserInfoEntity userInfoEntity;

    /**
     * Destination of the crop started after a camera or gallery result. The crop-finished branch
     * reads the bitmap back from it, so an earlier result on this same instance must have set it.
     */
    Uri cropImageUri;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar,R.string.title_profile,R.drawable.ic_arrow_back_black_24dp,0,0);
        ButterKnife.bind(this);
        initView();
    }

    /**
     * Runs each time the screen becomes visible, including on return from the verification or
     * change-mobile screens, so the cache and the views are refreshed from the server.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getUserInfo();
    }

    /**
     * The views are filled only when the cache holds a user; otherwise they, and both dialogs, are
     * left as they were. Each call, including the one after every successful refresh, builds new
     * dialog instances in place of the earlier ones.
     */
    private void initView(){
        userInfoEntity = UrcarUtil.getUserInfoFromSp();
        if (userInfoEntity != null){
            selectDialog = new ImageSelectDialog(this);
            loadingDialog = new LoadingDialog(this);
            // A missing image URL is loaded as an empty string instead of null.
            Glide.with(this)
                    .load(userInfoEntity.imageUrl == null ? "" : userInfoEntity.imageUrl)
                    .apply(UrcarUtil.getCircleOption(90))
                    .into(avatarImage);
            mobileText.setText(userInfoEntity.phone == null ? "" : UrcarUtil.phoneString(userInfoEntity.phone));
            levelText.setText(userInfoEntity.levelName);
            // The points value is shown with the unit "分" appended, e.g. "120" becomes "120分".
            pointsText.setText(userInfoEntity.bouns.concat("分"));
            authText.setText(UrcarUtil.getAuthStatusString(userInfoEntity.isAuthentication));
            businessText.setText(userInfoEntity.entCustomerAuthInfo);
        }
    }

    /**
     * Sends the Base64 avatar as the "img" field with type "img"; the LinkedHashMap keeps type
     * before img when iterated. The subscription and the later delayed reload both go into the
     * inherited disposable container. An error reply is ignored here.
     */
    private void uploadNewAvatar(){
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("type", "img");
        params.put("img", avatarImageString);
        disposable.add(ApiService.getInstance().uploadFile(ApiParamsUtil.getUploadFileParams(params))
                .compose(RxSchedulers.compose(this))
                .subscribeWith(new BaseSubscriber<Object>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<Object> response) {
                        try {
                            // The avatar URL is reloaded as it stands in userInfoEntity. The
                            // memory cache is cleared and a placeholder shown first, so the old
                            // bitmap is not served from cache. The reload waits 1000 ms, and is
                            // dropped with the screen when it is destroyed before then.
                            Glide.get(ProfileActivity.this).clearMemory();
                            avatarImage.setImageResource(R.drawable.ic_avatar_default);
                            disposable.add(AndroidSchedulers.mainThread().scheduleDirect(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(ProfileActivity.this)
                                            .load(userInfoEntity.imageUrl)
                                            .apply(UrcarUtil.getCircleOption(90))
                                            .into(avatarImage);
                                }
                            }, 1000, TimeUnit.MILLISECONDS));
                        } catch (Exception e) {

                        }
                        // The success toast is shown even when the reload block above threw,
                        // because its exception is swallowed.
                        NetworkToast.sucess(ProfileActivity.this, "头像修改成功").show();
                    }

                    @Override
                    public void onResponseError(HttpResponse<Object> response) {

                    }
                }));
    }

    /**
     * The first argument is always "1"; latitude and longitude come from the app-wide location, as
     * empty strings when it is null. Only a reply with content and a non-empty phone replaces the
     * cache and redraws; any other reply, or an error reply, leaves the cached view in place.
     */
    private void getUserInfo() {
        disposable.add(ApiService.getInstance().getUserInfo(ApiParamsUtil.getUserInfoParams("1", UrcarApp.location != null ? String.valueOf(UrcarApp.location.latitude):"", UrcarApp.location != null ? String.valueOf(UrcarApp.location.longitude):"", null))
                .compose(RxSchedulers.compose(this))
                .subscribeWith(new BaseSubscriber<UserInfoEntity>(this, null) {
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

    /**
     * The stored user is removed only after the server accepts the logout; on an error reply the
     * message is toasted and the screen stays open.
     */
    private void logout() {
        disposable.add(ApiService.getInstance().logout(ApiParamsUtil.getLogoutParams())
                .compose(RxSchedulers.compose(this))
                .subscribeWith(new BaseSubscriber<String>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<String> response) {
                        SPUtil.removeUser();
                        finish();
                    }

                    @Override
                    public void onResponseError(HttpResponse<String> response) {
                        NetworkToast.otherError(ProfileActivity.this,response.msg).show();
                    }
                }));
    }


    @OnClick({R.id.iv_back,R.id.btn_profile_logout,R.id.layout_profile_auth,R.id.layout_profile_business,R.id.layout_profile_level,R.id.layout_profile_points,R.id.layout_profile_avatar,R.id.layout_profile_mobile})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Level and points share one target, the grade page in WebActivity.
            case R.id.layout_profile_level:
            case R.id.layout_profile_points:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url",Constant.URL_GRADE);
                startActivity(intent);
                break;
            // selectDialog exists only once initView has run with a cached user.
            case R.id.layout_profile_avatar:
                //弹出选图
                selectDialog.show();
                break;
            case R.id.layout_profile_business:
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url",Constant.URL_BUSINESSCUSTOMER);
                startActivity(intent);
                break;
            case R.id.btn_profile_logout:
                logout();
                break;
            // The verification screen opens only for a cached user whose isAuthentication is
            // neither 1 nor 10; for those two values the tap does nothing.
            case R.id.layout_profile_auth:
                //进入认证界面
                if (userInfoEntity != null && userInfoEntity.isAuthentication != 1 && userInfoEntity.isAuthentication != 10){
                    intent = new Intent(this,AuthActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.layout_profile_mobile:
                intent = new Intent(this,ChangeMobileActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Only RESULT_OK results are handled. Request codes 10010 and 10011 each start a crop into
     * avatar_crop.jpg and record its URI, and 10012 is the code for the finished crop.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 10010://拍照
                    // For the camera the image URI is taken from the dialog that started the
                    // capture, not from the returned Intent.
                    cropImageUri = UrcarUtil.cropImage(this,selectDialog.getCameraImageUri(), "avatar_crop.jpg");
                    break;
                case 10011://相册
                    cropImageUri = UrcarUtil.cropImage(this,data.getData(), "avatar_crop.jpg");
                    break;
                case 10012://裁剪完成
                    try {
                        // Decodes the crop output, re-encodes it as JPEG at quality 100 and
                        // Base64-encodes the bytes before uploading; the bitmap is recycled once
                        // the bytes are copied out. Any exception is printed and no upload is
                        // made.
                        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), cropImageUri);
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                        byte[] datas=baos.toByteArray();
                        avatarImageString = UrcarUtil.encodeBase64ByteArray(datas);
                        bitmap.recycle();
                        baos.close();
                        uploadNewAvatar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
}
