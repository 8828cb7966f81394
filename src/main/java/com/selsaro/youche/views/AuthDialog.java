/*
 * Shows a non-cancelable, full-screen prompt about identity verification, using the shared
 * common-dialog layout in one of three styles chosen by setDialogStyle. Style 1 reports a failed
 * attempt and has one OK button. Style 2 reports a rejected review and has a retry button. Style 3
 * asks whether to abandon the partly uploaded data, with give-up and continue buttons. onClick
 * reads the stored style to decide whether the confirm button restarts verification, and the
 * give-up button closes the host activity.
 */
package com.selsaro.youche.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.ui.account.auth.AuthActivity;

public class AuthDialog extends AlertDialog {

    @BindView(R.id.tv_commondialog_title)
    TextView titleText;
    @BindView(R.id.tv_commondialog_left)
    TextView leftText;
    @BindView(R.id.tv_commondialog_right)
    TextView rightText;
    @BindView(R.id.tv_commondialog_confirm)
    TextView confirmText;
    @BindView(R.id.tv_commondialog_content)
    TextView contentText;

    /**
     * Host activity; its resources supply the colors, and the give-up and retry actions finish it.
     */
    Activity mContext;
    /**
     * Style code last passed to setDialogStyle; 0 until then.
     */
    int type;

    Intent intent;

    /**
     * Only this constructor sets mContext, which setDialogStyle and onClick require.
     */
    public AuthDialog(Activity context) {
        this(context, R.style.Theme_AdDialog);
        mContext = context;
    }

    public AuthDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        ButterKnife.bind(this);
        // Back presses and outside taps do not dismiss the dialog, so one of its buttons must be
        // used.
        setCancelable(false);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
    }

    /**
     * Must run after onCreate, that is after show, because the text views are bound there. Codes
     * other than 1, 2 or 3 are stored but change no view. Each branch sets the title, the content
     * text and the colors, and shows either the single confirm button or the left/right pair while
     * hiding the other.
     */
    public void setDialogStyle(int code) {
        type = code;
        if (code == 1) {
            titleText.setText("提示");
            confirmText.setVisibility(View.VISIBLE);
            confirmText.setText("好的");
            confirmText.setTextColor(mContext.getResources().getColor(R.color.color_666666));
            leftText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            contentText.setText("认证失败，再试一次");
            contentText.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }
        if (code == 2) {
            titleText.setText("审核未通过");
            confirmText.setVisibility(View.VISIBLE);
            confirmText.setText("重新认证");
            confirmText.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            leftText.setVisibility(View.GONE);
            rightText.setVisibility(View.GONE);
            contentText.setText("您的身份证信息未通过验证，请确认您的身份证信息准确无误，" +
                    "并重新提交审核。");
            contentText.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        }
        if (code == 3) {
            titleText.setText("提示");
            confirmText.setVisibility(View.GONE);
            leftText.setVisibility(View.VISIBLE);
            rightText.setVisibility(View.VISIBLE);
            leftText.setText("放弃");
            leftText.setTextColor(mContext.getResources().getColor(R.color.color_999999));
            rightText.setText("继续");
            rightText.setTextColor(mContext.getResources().getColor(R.color.color_333333));
            contentText.setText("返回不会记录您已上传部分的信息，确认放弃？");
            contentText.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        }
    }

    @OnClick({R.id.tv_commondialog_left, R.id.tv_commondialog_right, R.id.tv_commondialog_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            // Give up: closes the dialog and finishes the host activity.
            case R.id.tv_commondialog_left:
                dismiss();
                mContext.finish();
                break;
            case R.id.tv_commondialog_right:
                dismiss();
                break;
            case R.id.tv_commondialog_confirm:
                // Only style 2 launches AuthActivity and finishes the current activity; in the
                // other styles, confirm only dismisses.
                if (type == 2) {
                    intent = new Intent(mContext, AuthActivity.class);
                    mContext.startActivity(intent);
                    mContext.finish();
                }
                dismiss();
                break;
        }
    }
}
