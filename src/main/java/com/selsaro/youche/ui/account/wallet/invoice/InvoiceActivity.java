/*
 * Wallet invoice screen that routes to two other invoice screens. onCreate inflates act_invoice,
 * styles the status bar, fills the shared toolbar and then binds views, so the ids used by
 * amountText and onClick already exist. onClick dispatches on the clicked view's id: back closes
 * the screen, the receive entry opens GetInvoiceActivity and the record entry opens
 * InvoiceRecordActivity.
 */
package com.selsaro.youche.ui.account.wallet.invoice;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;

public class InvoiceActivity extends BaseActivity {

    @BindView(R.id.tv_invoice_amount)
    TextView amountText;
    /**
     * Reused by both navigation cases; each case overwrites it before starting the activity.
     */
    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invoice);
        StatusBarUtil.setStatusBar(this);
        // Must run after setContentView because setToolbar finds the toolbar with findViewById;
        // the two zeros hide the right image and right text.
        setToolbar(R.drawable.ic_divider_toolbar, R.string.invoice, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        // Binding resolves R.id lookups against the layout set above, so it has to follow
        // setContentView.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {

    }

    @OnClick({R.id.iv_back, R.id.tv_invoice_get, R.id.tv_invoice_record})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back://返回
                finish();
                break;
            case R.id.tv_invoice_get://领取
                intent = new Intent(this, GetInvoiceActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_invoice_record://领取记录
                intent = new Intent(this, InvoiceRecordActivity.class);
                startActivity(intent);
                break;
        }
    }
}
