/*
 * Checks the typed code locally, first for emptiness and then for format, and answers every case
 * with a toast. The code is not sent anywhere and no state changes.
 */
package com.selsaro.youche.ui.account.auth.enterprise;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.base.BaseFragment;

/**
 * 企业认证码: the user types the code the company gave. Added over SelectEnterpriseAuthFragment on
 * the back stack. No server call serves enterprise auth, so a valid code only gets a notice.
 */
public class CodeEnterpriseAuthFragment extends BaseFragment {

    @BindView(R.id.et_codeenterpriseauth_code)
    EditText codeEdit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_codeenterpriseauth, container, false);
        // The unbinder is stored in BaseFragment, which releases it in onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @OnClick(R.id.tv_codeenterpriseauth_submit)
    public void onClick(View v) {
        // Trimming keeps spaces around the code from failing the format check.
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            NetworkToast.otherError(getActivity(), "请输入企业认证码").show();
            return;
        }
        // String.matches must match the whole string: 4 to 32 ASCII letters or digits. "AB12"
        // passes, while "AB1" and "AB-12" fail.
        if (!code.matches("[0-9A-Za-z]{4,32}")) {
            NetworkToast.otherError(getActivity(), "企业认证码格式不正确").show();
            return;
        }
        // A well-formed code also ends in an error-style toast.
        NetworkToast.otherError(getActivity(), "企业认证暂未开通，请联系客服").show();
    }
}
