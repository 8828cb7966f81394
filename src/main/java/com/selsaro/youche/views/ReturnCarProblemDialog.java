/*
 * Full-screen, non-cancellable car-return prompt that reuses the common dialog layout in one of
 * two styles. setDialogStyle picks the style. Type 1 stores the order details, shows cancel and
 * return buttons, and shows the diffFee amount. Type 2 shows a single confirm button and a line
 * that opens the return-area screen. In onClick, the return button passes the stored details to
 * ReturnCarConfirmActivity for a result. The dialog must be shown before setDialogStyle is called,
 * because the views are bound in onCreate.
 */
package com.selsaro.youche.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.selsaro.youche.R;
import com.selsaro.youche.ui.order.ReturnCarAreaActivity;
import com.selsaro.youche.ui.order.ReturnCarConfirmActivity;

import java.util.Locale;

public class ReturnCarProblemDialog extends AlertDialog {
    /**
     * Held as an Activity because onClick calls startActivityForResult.
     */
    Activity mContext;
    @BindView(R.id.tv_commondialog_title)
    TextView titleText;
    @BindView(R.id.tv_commondialog_content)
    TextView contentText;
    @BindView(R.id.tv_commondialog_confirm)
    TextView confirmText;
    @BindView(R.id.tv_commondialog_left)
    TextView leftText;
    @BindView(R.id.tv_commondialog_right)
    TextView rightText;
    /**
     * 1 or 2 selects the style. Any other value leaves the layout as inflated and makes a click on
     * the content do nothing.
     */
    int type;
    long diffFee;
    boolean isPlus;
    String orderId, license;
    String rentStationId;//租赁网点主键id
    LatLng location;
    Intent intent;

    /**
     * Only this constructor sets mContext, which both setDialogStyle and onClick dereference.
     */
    public ReturnCarProblemDialog(Activity context) {
        this(context, R.style.Theme_AdDialog);
        mContext = context;
    }

    public ReturnCarProblemDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        ButterKnife.bind(this);
        setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Must run after show(), because the bound views are null until onCreate binds them. Only type
     * 1 stores the arguments; type 2 ignores them.
     */
    public void setDialogStyle(int type, long diffFee, String orderId,String rentStationId, String license, LatLng location, boolean isPlus) {
        this.type = type;
        if (type == 1) {
            this.orderId = orderId;
            this.license = license;
            this.location = location;
            this.isPlus = isPlus;
            this.diffFee = diffFee;
            this.rentStationId = rentStationId;
            leftText.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            titleText.setText("随意还提示");
            confirmText.setVisibility(View.GONE);
            leftText.setText("取消");
            rightText.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            rightText.setText("还车");
            rightText.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            // length is taken before the append, so the accent span covers only the blank lines
            // and the fee text.
            SpannableStringBuilder builder = new SpannableStringBuilder(mContext.getString(R.string.tips_arbitrarily));
            int length = builder.length();
            // diffFee is in hundredths, so 1550 is shown as 15.50.
            builder.append("\n\n").append(String.format(Locale.CHINA, "随意还费用%.2f元", diffFee / 100.0));
            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.colorAccent)),
                    length, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setText(builder);
        }
        if (type == 2) {
            titleText.setText("提示");
            confirmText.setVisibility(View.VISIBLE);
            confirmText.setText("确定");
            confirmText.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
            leftText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            SpannableStringBuilder builder = new SpannableStringBuilder(mContext.getString(R.string.tips_sofartobackstation));
            int length = builder.length();
            // The whole content view is clickable; this blue span only marks the text to tap.
            builder.append("\n\n").append("查看随意还车区域");
            builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_208efd)),
                    length, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            contentText.setText(builder);
        }
    }

    @OnClick({R.id.tv_commondialog_left, R.id.tv_commondialog_right, R.id.tv_commondialog_confirm, R.id.tv_commondialog_content})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commondialog_left:
            case R.id.tv_commondialog_confirm:
                this.dismiss();
                break;
            case R.id.tv_commondialog_right:
                // Uses the fields saved by a type 1 setDialogStyle call; the right button is
                // visible only in that style. 10104 is the request code that the activity's result
                // handler receives.
                intent = new Intent(mContext, ReturnCarConfirmActivity.class);
                intent.putExtra("order_id", orderId);
                intent.putExtra("carLicense", license);
                intent.putExtra("location", location);
                intent.putExtra("stationId", rentStationId);
                intent.putExtra("diffFee", diffFee);
                intent.putExtra("isPlus", isPlus);
                mContext.startActivityForResult(intent, 10104);
                this.dismiss();
                break;
            case R.id.tv_commondialog_content:
                // only the "far from station" style links to the return-area screen
                if (type == 2) {
                    intent = new Intent(mContext, ReturnCarAreaActivity.class);
                    mContext.startActivity(intent);
                    dismiss();
                }
                break;
            default:
        }
    }
}
