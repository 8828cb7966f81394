/*
 * Invoice record screen built on the shared pull-to-refresh plus list layout, with the
 * title_invoicerecord toolbar. The refreshLayout and recyclerView fields are filled by
 * InvoiceRecordActivity_ViewBinding when ButterKnife.bind runs after setContentView.
 */
package com.selsaro.youche.ui.account.wallet.invoice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.selsaro.youche.R;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;

public class InvoiceRecordActivity extends BaseActivity {

    @BindView(R.id.srl_common)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.rv_common)
    RecyclerView recyclerView;

    int index = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inc_swiperefresh_recycler);
        StatusBarUtil.setStatusBar(this);
        // The toolbar views come from inc_swiperefresh_recycler, so they must be inflated before
        // this call.
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_invoicerecord, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
    }

    private void getInvoiceRecord(int page) {

    }

}
