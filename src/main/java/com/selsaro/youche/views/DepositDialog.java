/*
 * Shows a non-cancellable, full-screen prompt with a deposit amount and hands off to a payment
 * dialog. The constructor stores the amount, onCreate formats it for display, and the pay button
 * passes it on as a string; the close button only dismisses.
 */
package com.selsaro.youche.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.ui.main.MainActivity;

import java.util.Locale;

public class DepositDialog extends AlertDialog {
    Context mContext;
    long mAmount;
    @BindView(R.id.tv_dipositdialog_amount)
    TextView amountText;

    /**
     * The amount is in hundredths of the displayed unit. The theme constructor runs first, so both
     * fields are set before onCreate reads them on show().
     */
    public DepositDialog(Context context, long amount) {
        this(context, R.style.Theme_AdDialog);
        mContext = context;
        mAmount = amount;
    }

    public DepositDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_deposit);
        ButterKnife.bind(this);
        setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Divides by 100 and keeps two decimals, so 12345 becomes 123.45 followed by the unit
        // character.
        amountText.setText(String.format(Locale.CHINA, "%.2f元", mAmount * 1.0 / 100));
    }

    @OnClick({R.id.iv_depositdialog_close, R.id.tv_dipositdialog_pay})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_depositdialog_close:
                dismiss();
                break;
            case R.id.tv_dipositdialog_pay:
                // mContext must be a MainActivity for this cast. The raw amount, not the formatted
                // text, goes to the payment dialog.
                PayDialog dialog = new PayDialog((MainActivity) mContext);
                dialog.show();
                dialog.setPayParams(PayDialog.CODE_DEPOSIT, String.valueOf(mAmount));
                this.dismiss();
                break;
            default:
        }
    }
}
