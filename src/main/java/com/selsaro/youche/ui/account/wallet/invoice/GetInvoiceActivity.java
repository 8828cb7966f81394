/*
 * Screen opened by InvoiceActivity's receive action; its onCreate hands creation straight to
 * BaseActivity.
 */
package com.selsaro.youche.ui.account.wallet.invoice;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selsaro.youche.ui.base.BaseActivity;

public class GetInvoiceActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


}
