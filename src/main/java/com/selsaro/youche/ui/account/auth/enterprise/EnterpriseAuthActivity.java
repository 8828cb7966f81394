/*
 * Hosts enterprise authentication: after the layout, status bar and back-arrow toolbar are set up,
 * it puts SelectEnterpriseAuthFragment into layout_enterpriceauth_content, the container that
 * later steps share.
 */
package com.selsaro.youche.ui.account.auth.enterprise;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.selsaro.youche.R;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;

public class EnterpriseAuthActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_enterpriseauth);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar,
                R.string.title_enterpriseauth, R.drawable.ic_arrow_back_black_24dp, 0, 0);
        // Uses replace with no back-stack entry, so back from the chooser finishes the activity
        // instead of emptying the container.
        getSupportFragmentManager().beginTransaction().
                replace(R.id.layout_enterpriceauth_content, new SelectEnterpriseAuthFragment()).commit();
    }
}
