package com.selsaro.youche.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.RechargeEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import io.reactivex.Flowable;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every payment of the app goes through this dialog: it shows the amount, lets the user pick how to
 * pay, and sends the request that belongs to the business code given to setPayParams (call it after
 * show()):
 * <ul>
 * <li>13200 recharge the wallet (Api.recharge); params: the recharge map of RechargeActivity</li>
 * <li>13201 pay an order (Api.payOrder); params: the order map of OrderEndFragment</li>
 * <li>13202 pay the deposit (Api.rechargeDeposit); params: the amount in cents as a String</li>
 * <li>13203 pay extra fees (Api.payAdditionFee); params: the fee map of SelfPaymentActivity</li>
 * </ul>
 * The chosen channel goes out as "payType": {@link #PAY_TYPE_BALANCE} (the wallet balance; offered
 * for 13201 and 13203 only) or {@link #PAY_TYPE_UNIONPAY} (银联). The reply (RechargeEntity) says
 * needPay == 0 when the payment is done, or needPay != 0 with the UnionPay transaction number in
 * serialNumber (or payInfo.serialNumber) when it has to be finished in the UnionPay plug-in.
 */
public class PayDialog extends AlertDialog {

    public static final int CODE_RECHARGE = 13200;
    public static final int CODE_ORDER = 13201;
    public static final int CODE_DEPOSIT = 13202;
    public static final int CODE_ADDITION_FEE = 13203;

    public static final String PAY_TYPE_BALANCE = "balance";
    public static final String PAY_TYPE_UNIONPAY = "unionpay";

    /**
     * Kept statically because the order screen sets it through the class; cleared on dismiss, so it
     * only serves the payment that is open.
     */
    private static OnPaySucessListener onPaySucessListener;

    @BindView(R.id.tv_paydialog_amount)
    TextView amountText;
    @BindView(R.id.tv_paydialog_balance)
    TextView balanceText;
    @BindView(R.id.tv_paydialog_unionpay)
    TextView unionPayText;
    @BindView(R.id.tv_paydialog_status)
    TextView statusText;
    @BindView(R.id.tv_paydialog_pay)
    TextView payText;

    Activity mContext;
    LoadingDialog loadingDialog;

    int payCode;
    /**
     * The caller's parameters, copied; each request works on its own copy so a retry is signed
     * afresh.
     */
    LinkedHashMap<String, String> payParams;
    long amount;
    String payType = PAY_TYPE_UNIONPAY;

    public PayDialog(Activity context) {
        this(context, R.style.Theme_AdDialog);
        mContext = context;
    }

    public PayDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static void setOnPaySucessListener(OnPaySucessListener listener) {
        onPaySucessListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_pay);
        ButterKnife.bind(this);
        setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        loadingDialog = new LoadingDialog(mContext);
        freshView();
    }

    /**
     * @param code   13200, 13201, 13202 or 13203
     * @param params a LinkedHashMap of request fields (13200, 13201, 13203) or the amount in cents
     *               as a String (13202)
     */
    @SuppressWarnings("unchecked")
    public void setPayParams(int code, Object params) {
        payCode = code;
        payParams = new LinkedHashMap<>();
        if (params instanceof Map) {
            for (Map.Entry<String, String> e : ((Map<String, String>) params).entrySet()) {
                // A form field may not be null.
                payParams.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        } else if (params != null) {
            payParams.put("amount", params.toString());
        }
        String amountString = code == CODE_ORDER || code == CODE_ADDITION_FEE ? payParams.get("payAmount") : payParams.get("amount");
        try {
            amount = Math.round(Double.parseDouble(amountString));
        } catch (Exception e) {
            amount = 0;
        }
        // The balance can pay orders and extra fees, not a recharge of itself nor the deposit.
        payType = canUseBalance() ? PAY_TYPE_BALANCE : PAY_TYPE_UNIONPAY;
        freshView();
    }

    private boolean canUseBalance() {
        return payCode == CODE_ORDER || payCode == CODE_ADDITION_FEE;
    }

    private void freshView() {
        // Views exist only after onCreate; setPayParams is normally called after show().
        if (amountText == null) return;
        amountText.setText(String.format(Locale.CHINA, "%.2f元", amount / 100.0));
        balanceText.setVisibility(canUseBalance() ? View.VISIBLE : View.GONE);
        setChannelView(balanceText, PAY_TYPE_BALANCE.equals(payType));
        setChannelView(unionPayText, PAY_TYPE_UNIONPAY.equals(payType));
        statusText.setText("");
        payText.setEnabled(payParams != null);
    }

    private void setChannelView(TextView view, boolean selected) {
        view.setSelected(selected);
        view.setTextColor(selected ? 0xFFFF7F00 : 0xFF666666);
    }

    @OnClick({R.id.tv_paydialog_close, R.id.tv_paydialog_balance, R.id.tv_paydialog_unionpay, R.id.tv_paydialog_pay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_paydialog_close:
                dismiss();
                break;
            case R.id.tv_paydialog_balance:
                payType = PAY_TYPE_BALANCE;
                freshView();
                break;
            case R.id.tv_paydialog_unionpay:
                payType = PAY_TYPE_UNIONPAY;
                freshView();
                break;
            case R.id.tv_paydialog_pay:
                pay();
                break;
        }
    }

    private void pay() {
        if (payParams == null) return;
        Flowable<HttpResponse<RechargeEntity>> request;
        LinkedHashMap<String, String> params = new LinkedHashMap<>(payParams);
        switch (payCode) {
            case CODE_RECHARGE:
                params.put("payType", payType);
                request = ApiService.getInstance().recharge(ApiParamsUtil.getPayParams(params));
                break;
            case CODE_ORDER:
                params.put("payType", payType);
                request = ApiService.getInstance().payOrder(ApiParamsUtil.getPayParams(params));
                break;
            case CODE_DEPOSIT:
                params.put("payType", payType);
                request = ApiService.getInstance().rechargeDeposit(ApiParamsUtil.getPayParams(params));
                break;
            case CODE_ADDITION_FEE:
                request = ApiService.getInstance().payAdditionFee(ApiParamsUtil.getPayAdditionParams(payType,
                        params.get("additionalFeeIds"), params.get("payAmount"), params.get("extra")));
                break;
            default:
                return;
        }
        statusText.setText("");
        request.compose(RxSchedulers.<RechargeEntity>compose(mContext))
                .subscribeWith(new BaseSubscriber<RechargeEntity>(mContext, loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<RechargeEntity> t) {
                        onPayReply(t.content, t.msg);
                    }

                    @Override
                    public void onResponseError(HttpResponse<RechargeEntity> t) {
                        NetworkToast.otherError(mContext, TextUtils.isEmpty(t.msg) ? "支付失败" : t.msg).show();
                    }
                });
    }

    private void onPayReply(RechargeEntity entity, String msg) {
        if (entity == null) {
            NetworkToast.otherError(mContext, TextUtils.isEmpty(msg) ? "支付失败" : msg).show();
            return;
        }
        if (entity.needPay == 0) {
            // Settled on the server (balance, or nothing left to pay).
            NetworkToast.sucess(mContext, "支付成功").show();
            OnPaySucessListener listener = onPaySucessListener;
            if (listener != null) {
                listener.payResult(true);
            }
            if (isShowing()) dismiss();
            return;
        }
        String tn = entity.serialNumber;
        if (TextUtils.isEmpty(tn) && entity.payInfo != null) {
            tn = entity.payInfo.serialNumber;
        }
        if (TextUtils.isEmpty(tn)) {
            NetworkToast.otherError(mContext, "支付失败").show();
            return;
        }
        // The UnionPay plug-in answers the hosting activity's onActivityResult ("pay_result").
        // Until it says so, the payment is not done: the listener is not told of a success.
        UPPayAssistEx.startPayByJAR(mContext, PayActivity.class, null, null, tn, "00");
        statusText.setText("未完成支付");
        NetworkToast.otherError(mContext, "未完成支付").show();
    }

    @Override
    public void dismiss() {
        onPaySucessListener = null;
        super.dismiss();
    }

    public interface OnPaySucessListener {
        void payResult(boolean sucess);
    }
}
