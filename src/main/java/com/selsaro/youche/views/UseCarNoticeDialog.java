/*
 * Shows a full-window notice dialog with two buttons that can't be dismissed any other way. Its
 * body text comes from the app's init data. The left button only closes it, and the right button
 * tells the listener to start using the car before closing. ButterKnife binds the views in
 * onCreate, so initView and the click handler depend on that binding having run.
 */
package com.selsaro.youche.views;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.UrcarApp;
import com.selsaro.youche.data.beans.AppInitEntity;

public class UseCarNoticeDialog extends AlertDialog {

    Context mContext;
    OnStartUseCarListener mListener;

    /**
     * Delegates to the themed constructor, then stores the context that initView reads colors from
     * and the listener the right button notifies.
     */
    public UseCarNoticeDialog(Context context, OnStartUseCarListener listener) {
        this(context, R.style.Theme_AdDialog);
        mContext = context;
        mListener = listener;

    }

    public UseCarNoticeDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        // Binding has to come after setContentView, because the views are looked up in the
        // window's decor view.
        ButterKnife.bind(this);
        // The back key and outside taps do not close the dialog, so it ends only through one of
        // the two buttons.
        setCancelable(false);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        initView();
    }

    @BindView(R.id.tv_commondialog_title)
    TextView titleText;
    @BindView(R.id.tv_commondialog_left)
    TextView leftText;
    @BindView(R.id.tv_commondialog_right)
    TextView rightText;
    @BindView(R.id.rv_commondialog)
    RecyclerView recyclerView;
    @BindView(R.id.tv_commondialog_content)
    TextView contentText;

    private void initView() {
        titleText.setText("提示");
        leftText.setText("一会再说");
        rightText.setTextColor(mContext.getResources().getColor(R.color.color_999999));

        rightText.setText("确认使用");
        rightText.setTextColor(mContext.getResources().getColor(R.color.colorAccent));
        recyclerView.setVisibility(View.GONE);

        contentText.setTextColor(mContext.getResources().getColor(R.color.color_333333));
        // If init data isn't available, the content keeps the layout's default text.
        AppInitEntity appInitEntity=UrcarApp.getAppInitData();
        if(appInitEntity!=null){
            contentText.setText(appInitEntity.cancelOrderNotice);
        }
    }

    @OnClick({R.id.tv_commondialog_left, R.id.tv_commondialog_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commondialog_left:
                dismiss();
                break;
            case R.id.tv_commondialog_right:
                // The listener is notified before dismiss, and always with true.
                if (mListener != null) {
                    mListener.startUseCar(true);

                }
                dismiss();

                break;
        }
    }

    public interface OnStartUseCarListener {
        void startUseCar(boolean isStart);
    }
}
