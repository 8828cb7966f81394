/*
 * Shows the act_zhimaauth layout under a back-arrow toolbar titled title_zhimaauth, with status
 * bar styling and view binding and no state of its own.
 */
package com.selsaro.youche.ui.account.auth;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;

import com.selsaro.youche.R;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;

public class ZhimaAuthActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_zhimaauth);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar,
                R.string.title_zhimaauth, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        ButterKnife.bind(this);
    }
}
