/*
 * Offers share targets in a full-screen dialog that closes on the back key or an outside tap.
 * Tapping a target records the channel, fetches share content from the server and hands a web-link
 * card to the Umeng share SDK for that platform. The channel is stored in mShareChannel during
 * onClick and read later in the request callback, so the two steps share that field. Share
 * outcomes are reported by shareListener as toasts. The dialog closes once the request answers,
 * whether it succeeded or failed.
 */
package com.selsaro.youche.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.ShareInfo;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareDialog extends AlertDialog {
    /**
     * Created in onCreate and handed to every share-content request's subscriber.
     */
    LoadingDialog loadingDialog;
    /**
     * 1微信好友,2微信朋友圈,3微博
     */
    int mShareChannel;
    /**
     * Only the Activity constructor sets this; it is used for the loading dialog, the toasts and
     * ShareAction.
     */
    Activity mContext;

    /**
     * Only success and failure produce a toast; start and cancel do nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            NetworkToast.sucess(mContext, "分享成功").show();
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            // The throwable's message is appended after the prefix; a null message shows as "null"
            // through string concatenation.
            NetworkToast.otherError(mContext, "失败" + t.getMessage()).show();
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
        }
    };

    public ShareDialog(Activity context) {
        this(context, R.style.Theme_AdDialog);
        mContext = context;
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        ButterKnife.bind(this);
        // Unlike the return-station dialog, both the back key and an outside touch close this one.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // Built once per dialog instance; each channel tap reuses it.
        loadingDialog = new LoadingDialog(mContext);
    }


    @OnClick({R.id.tv_sharedialog_cancel, R.id.tv_sharedialog_wechat, R.id.tv_sharedialog_wechatcircle, R.id.tv_sharedialog_weibo})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sharedialog_cancel:
                dismiss();
                // Returns instead of breaking, so cancel never reaches getShareContent.
                return;
            case R.id.tv_sharedialog_wechat:
                mShareChannel = 1;
                break;
            case R.id.tv_sharedialog_wechatcircle:
                mShareChannel = 2;
                break;
            case R.id.tv_sharedialog_weibo:
                mShareChannel = 3;
                break;
        }
        // Each channel tap sends a fresh request; nothing is cached between taps.
        getShareContent();
    }

    private void getShareContent() {
        // The same fixed argument is sent for every channel, so the channel only picks the target
        // platform, not the content requested.
        ApiService.getInstance().getShareContent(ApiParamsUtil.getShareContentParams("1001"))
                .compose(RxSchedulers.<ShareInfo>compose(mContext))
                .subscribeWith(new BaseSubscriber<ShareInfo>(mContext, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<ShareInfo> response) {
                        // One web card is built from the response's URL, title, image and
                        // description, and reused for whichever platform was picked.
                        UMWeb umWeb = new UMWeb(response.content.shareUrl);
                        umWeb.setTitle(response.content.shareTitle);
                        umWeb.setThumb(new UMImage(mContext, response.content.shareImage));
                        umWeb.setDescription(response.content.shareDesc);
                        // 1, 2 and 3 map to WEIXIN, WEIXIN_CIRCLE and SINA; any other value shares
                        // nothing, but the dialog still closes.
                        switch (mShareChannel) {
                            case 1:
                                new ShareAction(mContext)
                                        .setPlatform(SHARE_MEDIA.WEIXIN)
                                        .withMedia(umWeb)
                                        .setCallback(shareListener)
                                        .share();
                                break;
                            case 2:
                                new ShareAction(mContext)
                                        .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                        .withMedia(umWeb)
                                        .setCallback(shareListener)
                                        .share();
                                break;
                            case 3:
                                new ShareAction(mContext)
                                        .setPlatform(SHARE_MEDIA.SINA)
                                        .withMedia(umWeb)
                                        .setCallback(shareListener)
                                        .share();
                                break;
                        }
                        // Closes right after share() is called, without waiting for shareListener;
                        // the listener's toasts use mContext, not this dialog.
                        dismiss();
                    }

                    @Override
                    public void onResponseError(HttpResponse<ShareInfo> response) {
                        // Closes before the toast, so on a failed fetch the server's message
                        // appears over the screen beneath.
                        dismiss();
                        NetworkToast.otherError(mContext,response.msg).show();
                    }
                });

    }
}
