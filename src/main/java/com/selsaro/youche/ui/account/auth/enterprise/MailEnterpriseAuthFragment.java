/*
 * Checks the typed mail address locally, first for emptiness and then for shape, and answers every
 * case with a toast. The address is not sent anywhere.
 */
package com.selsaro.youche.ui.account.auth.enterprise;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Patterns;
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
 * 企业邮箱认证: the user types the company mail address. Added over SelectEnterpriseAuthFragment on
 * the back stack. No server call serves enterprise auth, so a valid address only gets a notice.
 */
public class MailEnterpriseAuthFragment extends BaseFragment {

    @BindView(R.id.et_mailenterpriseauth_mail)
    EditText mailEdit;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_mailenterpriseauth, container, false);
        // The unbinder is stored in BaseFragment, which releases it in onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @OnClick(R.id.tv_mailenterpriseauth_submit)
    public void onClick(View v) {
        // Trimming keeps spaces around the address from failing the pattern.
        String mail = mailEdit.getText().toString().trim();
        if (TextUtils.isEmpty(mail)) {
            NetworkToast.otherError(getActivity(), "请输入企业邮箱").show();
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(mail).matches()) {
            NetworkToast.otherError(getActivity(), "企业邮箱格式不正确").show();
            return;
        }
        // A well-formed address also ends in an error-style toast.
        NetworkToast.otherError(getActivity(), "企业认证暂未开通，请联系客服").show();
    }
}
