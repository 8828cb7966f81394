/*
 * Asks the user to pick a reason for cancelling an order from a two-column grid, then reports the
 * chosen reason's code to a listener. The reasons come from the app-wide init data. The item click
 * handler keeps at most one item selected and mirrors that choice in nowSeleted. The left button
 * confirms the cancellation only when a reason is chosen, passing its code to
 * OnConfirmCancelOrderListener before dismissing. The right button dismisses without cancelling.
 */
package com.selsaro.youche.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.UrcarApp;
import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.util.recycleradapter.BaseQuickAdapter;
import com.selsaro.youche.util.recycleradapter.BaseViewHolder;

import java.util.List;

public class CancelOrderDialog extends AlertDialog {
    @BindView(R.id.tv_commondialog_title)
    TextView titleText;
    @BindView(R.id.tv_commondialog_left)
    TextView leftText;
    @BindView(R.id.tv_commondialog_right)
    TextView rightText;
    @BindView(R.id.rv_commondialog)
    RecyclerView recyclerView;

    /**
     * Host activity used for resources, the grid layout manager and the toast.
     */
    Activity mContext;
    /**
     * Reason currently selected, or null when nothing is selected.
     */
    AppInitEntity.CancelReasons nowSeleted;
    OnConfirmCancelOrderListener mListener;
    /**
     * Position of the last tapped item; -1 before any tap.
     */
    int prePosition = -1;

    public CancelOrderDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Only this constructor sets the context and the listener that initView and onClick use.
     */
    public CancelOrderDialog(Activity context, OnConfirmCancelOrderListener listener) {
        this(context, R.style.Theme_AdDialog);
        mContext = context;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common);
        ButterKnife.bind(this);
        setCancelable(false);
        getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        titleText.setText("取消原因");
        leftText.setText("我不租了");
        rightText.setTextColor(mContext.getResources().getColor(R.color.color_999999));
        rightText.setText("继续用车");
        rightText.setTextColor(mContext.getResources().getColor(R.color.colorAccent));


        AppInitEntity initEntity = UrcarApp.getAppInitData();
        // Without init data or reasons, the grid gets no adapter, so nothing can be selected and
        // the confirm button only shows the toast.
        if (initEntity != null && initEntity.cancelReasons != null) {
            final List<AppInitEntity.CancelReasons> cancelReasonsList = initEntity.cancelReasons;
            recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
            CancelReasonsRecylerAdapter cancelReasonsRecylerAdapter = new CancelReasonsRecylerAdapter(R.layout.item_cancelorder, cancelReasonsList);
            cancelReasonsRecylerAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    // Toggles the tapped cell and its text view together so both show the same
                    // state. Example: a tap on 0 selects it and sets nowSeleted to reason 0; a tap
                    // on 1 then selects 1, clears 0 and sets reason 1; tapping 1 again deselects
                    // it and sets nowSeleted to null.
                    boolean isSelected=view.isSelected();
                    view.setSelected(!isSelected);
                    view.findViewById(R.id.tv_cancelorderitem).setSelected(!isSelected);

                    // Clear the previously selected item, but not the one just toggled
                    if (prePosition != -1 && prePosition != position) {
                        // The lookup can yield null, in which case the previous item is left
                        // untouched and only the tapped item changes.
                        View preView = adapter.getViewByPosition(recyclerView, prePosition, R.id.layout_cancelorderitem);
                        if (preView != null) {
                            preView.setSelected(false);
                            preView.findViewById(R.id.tv_cancelorderitem).setSelected(false);
                        }
                    }
                    prePosition=position;
                    nowSeleted = !isSelected ? cancelReasonsList.get(position) : null;
                }
            });
            recyclerView.setAdapter(cancelReasonsRecylerAdapter);
        }
    }

    @OnClick({R.id.tv_commondialog_left, R.id.tv_commondialog_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_commondialog_left:
                // With no selection, the toast is shown and the dialog stays open.
                if (nowSeleted == null) {
                    NetworkToast.otherError(mContext, "请选择取消原因").show();
                    break;
                }
                if (mListener != null) {
                    // The listener receives only the reason's code string; the dialog is dismissed
                    // whether or not a listener was given.
                    mListener.getCancelReason(nowSeleted.code);
                }
                dismiss();
                break;
            case R.id.tv_commondialog_right:
                dismiss();
                break;
        }
    }

    /**
     * Fills each grid cell's text with the reason's name; the selection state is set by the click
     * handler, not here.
     */
    private class CancelReasonsRecylerAdapter extends BaseQuickAdapter<AppInitEntity.CancelReasons, BaseViewHolder> {

        public CancelReasonsRecylerAdapter(int layoutResId, @Nullable List<AppInitEntity.CancelReasons> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AppInitEntity.CancelReasons item) {
            helper.setText(R.id.tv_cancelorderitem, item.name);
        }
    }

    /**
     * Callback for a confirmed cancellation, called once per successful confirm tap with the
     * selected reason's code.
     */
    public interface OnConfirmCancelOrderListener {

        void getCancelReason(String reasonCode);
    }


}
