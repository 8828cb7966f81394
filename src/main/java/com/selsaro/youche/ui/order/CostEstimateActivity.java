/*
 * An activity whose onCreate only calls the base class. It sets no content view and binds no
 * views.
 */
package com.selsaro.youche.ui.order;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selsaro.youche.ui.base.BaseActivity;

/**
 * 成本预算页面
 */
public class CostEstimateActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
