/*
 * Shows the screen for choosing between two enterprise authentication routes, code or mail. A
 * click adds the matching fragment to the hosting activity's layout_enterpriceauth_content
 * container, which EnterpriseAuthActivity owns, so this fragment only works inside that activity.
 */
package com.selsaro.youche.ui.account.auth.enterprise;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.ui.base.BaseFragment;

public class SelectEnterpriseAuthFragment extends BaseFragment {
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fm_selectenterpriseauth, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    @OnClick({R.id.tv_selectenterpriseauth_code, R.id.tv_selectenterpriseauth_mail})
    public void onClick(View v) {
        // Any other view id falls through with no action.
        switch (v.getId()) {
            case R.id.tv_selectenterpriseauth_code:
                CodeEnterpriseAuthFragment codeEnterpriseAuthFragment = new CodeEnterpriseAuthFragment();
                // add, not replace, keeps this chooser underneath. addToBackStack means back pops
                // the added fragment and shows the chooser again instead of leaving the activity.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.layout_enterpriceauth_content, codeEnterpriseAuthFragment)
                        .addToBackStack("step2").commit();
                break;
            case R.id.tv_selectenterpriseauth_mail:
                MailEnterpriseAuthFragment mailEnterpriseAuthFragment = new MailEnterpriseAuthFragment();
                // Same pattern as the code route. "step3" is only the back-stack entry name and is
                // not read anywhere.
                getActivity().getSupportFragmentManager().beginTransaction()
                        .add(R.id.layout_enterpriceauth_content, mailEnterpriseAuthFragment)
                        .addToBackStack("step3").commit();
                break;
        }
    }
}
