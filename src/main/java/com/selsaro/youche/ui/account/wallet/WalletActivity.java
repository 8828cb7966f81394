/*
 * Shows the wallet summary (balance, deposit, coupon count and invoiceable amount) and routes taps
 * to the related screens. onStart calls getMyWalletInfo. Its success callback stores the response
 * in entity, fills the four text views and builds the invoice url from stored user info. The
 * recharge and invoice buttons read those fields, so what they do depends on a load having
 * succeeded first.
 */
package com.selsaro.youche.ui.account.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.UserInfoEntity;
import com.selsaro.youche.data.beans.WalletEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.ui.web.WebActivity;
import com.selsaro.youche.util.Constant;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.LoadingDialog;

import java.util.Locale;

public class WalletActivity extends BaseActivity{
    @BindView(R.id.tv_wallet_balance)
    TextView balanceText;
    @BindView(R.id.tv_wallet_deposit)
    TextView depositText;
    @BindView(R.id.tv_wallet_coupon)
    TextView couponText;
    @BindView(R.id.tv_wallet_invoice)
    TextView invoiceText;

    LoadingDialog loadingDialog;

    Intent intent;
    /**
     * Holds the latest successful response; it stays null until the first load succeeds, which is
     * why recharge checks it.
     */
    WalletEntity entity;

    /**
     * Starts empty and becomes the invoice page address only after a load finds stored user info;
     * tapping invoice before that opens WebActivity with the empty string.
     */
    String url="";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_wallet);

        StatusBarUtil.setStatusBar(this);

        setToolbar(R.drawable.ic_divider_toolbar,R.string.title_mywallet,R.drawable.ic_arrow_back_black_24dp,0,0);

        ButterKnife.bind(this);

        loadingDialog=new LoadingDialog(this);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Fetching in onStart rather than onCreate refreshes the figures each time the screen
        // becomes visible again, e.g. after returning from recharge.
        getMyWalletInfo();
    }

    @OnClick({R.id.iv_back,R.id.tv_wallet_rechage,R.id.layout_wallet_coupon,
            R.id.layout_wallet_deposit,R.id.layout_wallet_invoice})
    public void onClick(View v){
        switch (v.getId()){
            case R.id.iv_back:
                WalletActivity.this.finish();
                break;
            case R.id.layout_wallet_coupon:
                intent=new Intent(WalletActivity.this,CouponActivity.class);
                intent.putExtra("fromOrder",false);
                startActivity(intent);

                break;
            case R.id.layout_wallet_deposit:
                intent=new Intent(WalletActivity.this,DepositActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_wallet_rechage:
                // Recharge does nothing until a wallet has loaded; the current balance is passed
                // along as amount.
                if(entity!=null){
                    intent=new Intent(WalletActivity.this,RechargeActivity.class);
                    intent.putExtra("amount",entity.accountTotalAmount);
                    startActivity(intent);
                }
                break;
            case R.id.layout_wallet_invoice:
                intent=new Intent(WalletActivity.this,WebActivity.class);
                intent.putExtra("url",url);
                startActivity(intent);
                break;
        }
    }

    /**
     * 获取我的钱包信息
     */
    private void getMyWalletInfo(){

        ApiService.getInstance().getMyWallet(ApiParamsUtil.getMyWalletParams())
        .compose(RxSchedulers.<WalletEntity>compose(WalletActivity.this))
        .subscribeWith(new BaseSubscriber<WalletEntity>(WalletActivity.this,loadingDialog) {
            @Override
            public void onRequestSuccess(final HttpResponse<WalletEntity> t) {

                // Qualified with the outer class because the local variable declared below shadows
                // the entity field.
                WalletActivity.this.entity=t.content;
                UserInfoEntity entity= UrcarUtil.getUserInfoFromSp();
                if(entity!=null)
                    url=Constant.URL_INVOICE.concat("&customerNo=").concat(String.valueOf(entity.id));
                // Balance and deposit are divided by 100, so 500 shows as 5.00元; invoiceAmount is
                // inserted below as received, without scaling.
                balanceText.setText(String.format(Locale.CHINA,"%.2f元",(double)t.content.accountTotalAmount/100));
                depositText.setText(String.format(Locale.CHINA,"%.2f元",(double)t.content.userDeposit/100));
                // couponNum is a string and gets the 张 counter appended.
                couponText.setText(t.content.couponNum.concat("张"));
                invoiceText.setText(String.format(Locale.CHINA,"可开票%s元",t.content.invoiceAmount));
            }

            // The error callback does nothing, so the views keep whatever they showed before.
            @Override
            public void onResponseError(HttpResponse<WalletEntity> t) {

            }
        });

    }
}
