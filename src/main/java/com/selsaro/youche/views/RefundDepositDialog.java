/*
 * Full-screen, non-cancellable notice that reuses the common dialog layout to offer a deposit
 * refund. initView relabels the shared buttons and hides the list. When app init data is
 * available, it also appends the service phone number in the accent colour. The left button
 * reports the choice through OnRefundDepositListener; the right one only closes the dialog.
 */
package com.selsaro.youche.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.UrcarApp;
import com.selsaro.youche.data.beans.AppInitEntity;

public class RefundDepositDialog extends AlertDialog {
    Context mContext;
    OnRefundDepositListener mListener;
    @BindView(R.id.tv_commondialog_title)
    TextView titleText;
    @BindView(R.id.tv_commondialog_left)
    TextView leftText;
    @BindView(R.id.tv_commondialog_right)
    TextView rightText;
    @BindView(R.id.rv_commondialog)
    RecyclerView recyclerView;
    @BindView(R.id.tv_commondialog_content)
    TextView contentText;


    /**
     * listener may be null; the refund button then only dismisses.
     */
    public RefundDepositDialog(Context context, OnRefundDepositListener listener) {
        this(context, R.style.Theme_AdDialog);
        mContext = context;
        this.mListener = listener;
    }

    public RefundDepositDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        ButterKnife.bind(this);
        // With cancelling off, back presses and outside taps do nothing, so the two buttons are
        // the only ways to close the dialog.
        setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        titleText.setText("提示");
        titleText.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        leftText.setText("申请退款");
        rightText.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        rightText.setText("知道了");
        rightText.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        // The shared layout's list is not used in this dialog.
        recyclerView.setVisibility(View.GONE);
        contentText.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        AppInitEntity initEntity = UrcarApp.getAppInitData();
        // Without init data, the content view keeps the text from its layout.
        if (initEntity != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(mContext.getString(R.string.tips_refunddeposit));
            // The length before the append marks where the phone number starts, so the span covers
            // only the number. For example, a 20-character tip followed by an 11-digit number
            // colours characters 20 through 30.
            int length = builder.length();
            builder.append(initEntity.servicePhone);
            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorAccent)),
                    length, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setText(builder);
        }
    }

    @OnClick({R.id.tv_commondialog_left, R.id.tv_commondialog_right})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commondialog_right:
                this.dismiss();
                break;
            case R.id.tv_commondialog_left:
                if (mListener != null) {
                    // Always reports true, and the listener is called before dismiss.
                    mListener.onRefund(true);
                }
                dismiss();
                break;
            default:
        }
    }

    /**
     * Callback for the refund button; this dialog always passes true to onRefund.
     */
    public interface OnRefundDepositListener {

        void onRefund(boolean isRefund);
    }
}
