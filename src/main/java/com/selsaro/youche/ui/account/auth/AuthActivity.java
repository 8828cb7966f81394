/*
 * Runs the driving-licence authentication flow. onCreate sets the layout, status bar and a toolbar
 * whose right button reads "skip", binds views and shows AuthStepOneFragment in
 * layout_auth_content as the first step. Each onStart asks for camera permission through
 * UrcarUtil. The skip button opens a reused AuthDialog, and the hardware back key is consumed.
 */
package com.selsaro.youche.ui.account.auth;

import android.os.Bundle;
import android.view.KeyEvent;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.ui.account.auth.step.AuthStepOneFragment;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.AuthDialog;
import com.yanzhenjie.permission.Permission;

public class AuthActivity extends BaseActivity {
    AuthDialog authDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_auth);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar, R.string.auth, 0, 0, R.string.skip);
        ButterKnife.bind(this);
        // Built once here and reused, so each skip click shows the same dialog instance.
        authDialog = new AuthDialog(this);
        getSupportFragmentManager().beginTransaction().
                replace(R.id.layout_auth_content, new AuthStepOneFragment()).commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground, so the camera permission check repeats
        // each time.
        UrcarUtil.getOnePermisson(this, Permission.CAMERA);
    }

    @OnClick(R.id.tv_toolbarright_btn)
    public void onClick() {
        authDialog.show();
        authDialog.setDialogStyle(3);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so it never leaves this screen; every other key
        // goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
