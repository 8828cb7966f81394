/*
 * Shows whether the deposit has been paid and lets the user pay it, ask for a refund, or open the
 * deposit record. Two requests start together: one for the amount paid and one for the amount due,
 * both in cents. Each successful reply stores its own value and calls freshView, which redraws
 * from both fields, so the screen reflects both values once both replies are in. Equal values show
 * the paid card. Any other pair shows the unpaid card with the amount due and creates the pay
 * dialog.
 */
package com.selsaro.youche.ui.account.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.WalletEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.views.PayDialog;
import com.selsaro.youche.views.RefundDepositDialog;

import java.util.Locale;

public class DepositActivity extends BaseActivity {

    @BindView(R.id.tv_deposit_money)
    TextView moneyText;
    @BindView(R.id.tv_deposit_status)
    TextView statusText;
    @BindView(R.id.tv_deposit_pay)
    TextView payNowText;
    @BindView(R.id.tv_deposit_amount)
    TextView amountText;
    @BindView(R.id.layout_deposit_card)
    RelativeLayout cardLayout;

    LoadingDialog loadingDialog;
    PayDialog payDialog;
    RefundDepositDialog refundDialog;
    Intent intent;

    /**
     * Both values are in cents and stay 0 until their replies arrive. freshView compares them
     * directly.
     */
    long paidDeposit;
    long shouldPayDeposit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_deposit);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar, R.string.deposit, R.drawable.ic_arrow_back_black_24dp, 0, R.string.backdeposit);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        payNowText.setSelected(true);
        loadingDialog = new LoadingDialog(this);
        // The two requests share loadingDialog and may finish in either order.
        getPaidDeposit();
        getShouldDeposit();
    }

    private void freshView() {
        // Rebuilt on every redraw. The listener starts a refund only when the dialog reports true.
        refundDialog = new RefundDepositDialog(this, new RefundDepositDialog.OnRefundDepositListener() {
            @Override
            public void onRefund(boolean use) {
                if (use) refundDeposit();
            }
        });
        // Equality is the only test. Paid 30000 and due 30000 show the paid card. Paid 0 and due
        // 30000 show the unpaid one.
        if (paidDeposit == shouldPayDeposit) {
            cardLayout.setBackgroundResource(R.drawable.pic_card_gold);
            amountText.setText(String.format(Locale.CHINA, "押金%.2f元", paidDeposit / 100.0));
            moneyText.setVisibility(View.INVISIBLE);
            payNowText.setVisibility(View.INVISIBLE);
            statusText.setText("已缴纳");
        } else {
            cardLayout.setBackgroundResource(R.drawable.pic_card_black);
            amountText.setText(String.format(Locale.CHINA, "押金%.2f元", shouldPayDeposit / 100.0));
            moneyText.setVisibility(View.VISIBLE);
            payNowText.setVisibility(View.VISIBLE);
            SpannableStringBuilder builder = new SpannableStringBuilder("缴纳押金，租用车辆");
            // The whole first line is set to 12sp.
            builder.setSpan(new AbsoluteSizeSpan(UrcarUtil.sp2px(12.0F)), 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            int position = builder.length();
            builder.append("\n").append(String.format(Locale.CHINA, "应付%.2f元", shouldPayDeposit / 100.0));
            // Colours only the number. `position` is the newline, the next two characters come
            // before the amount, and length - 1 leaves out the final unit character. With 30000
            // cents, only "300.00" is coloured.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorAccent)), position + 3, builder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Everything from the newline onward is 18sp.
            builder.setSpan(new AbsoluteSizeSpan(UrcarUtil.sp2px(18.0F)), position, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            moneyText.setText(builder);
            statusText.setText("未缴纳");
            // The pay dialog is created only in the unpaid state, which is why onClick checks it
            // for null.
            payDialog = new PayDialog(this);
        }
    }

    private void getPaidDeposit() {
        disposable.add(ApiService.getInstance().getPaidDeposit(ApiParamsUtil.needOnlyCommonParams())
                .compose(RxSchedulers.<WalletEntity>compose(this))
                .subscribeWith(new BaseSubscriber<WalletEntity>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<WalletEntity> t) {
                        if (t.content != null) {
                            // balanceAmount is rounded to whole cents so it can be compared with
                            // the due amount.
                            DepositActivity.this.paidDeposit = Math.round(t.content.balanceAmount);
                            freshView();
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<WalletEntity> t) {
                        // Without the paid amount the screen would show a paid deposit as unpaid
                        // and offer it again, so it closes with the error.
                        NetworkToast.otherError(DepositActivity.this, t.msg).show();
                        finish();
                    }
                }));
    }

    private void getShouldDeposit() {
        disposable.add(ApiService.getInstance().getShouldDeposit(ApiParamsUtil.needOnlyCommonParams())
                .compose(RxSchedulers.<Long>compose(this))
                .subscribeWith(new BaseSubscriber<Long>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<Long> t) {
                        if (t.content != null) {
                            shouldPayDeposit = t.content;
                            freshView();
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<Long> t) {
                        // A failed due-amount request only shows a toast and leaves
                        // shouldPayDeposit as it was.
                        NetworkToast.otherError(DepositActivity.this, t.msg).show();
                    }
                }));
    }

    private void refundDeposit() {
        disposable.add(ApiService.getInstance().refundDeposit(ApiParamsUtil.needOnlyCommonParams())
                .compose(RxSchedulers.<String>compose(this))
                .subscribeWith(new BaseSubscriber<String>(this, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<String> t) {
                        // The screen is not reloaded after a refund request. Only the success
                        // toast is shown.
                        NetworkToast.sucess(DepositActivity.this, "申请成功").show();
                    }

                    @Override
                    public void onResponseError(HttpResponse<String> t) {
                        NetworkToast.otherError(DepositActivity.this, t.msg).show();
                    }
                }));
    }

    @OnClick({R.id.iv_back, R.id.tv_right, R.id.tv_deposit_pay, R.id.tv_deposit_record})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // The refund dialog is offered only once some deposit is paid. A positive
                // paidDeposit means the paid reply has already run freshView, so refundDialog has
                // been created.
                if (paidDeposit > 0)
                    refundDialog.show();
                break;
            case R.id.tv_deposit_pay:
                if (payDialog != null) {
                    // Shown first, then given the deposit code and the due amount in cents as a
                    // string.
                    payDialog.show();
                    payDialog.setPayParams(PayDialog.CODE_DEPOSIT, String.valueOf(shouldPayDeposit));
                }
                break;
            case R.id.tv_deposit_record:
                intent = new Intent(this, DepositRecordActivity.class);
                startActivity(intent);
                break;
        }
    }
}
