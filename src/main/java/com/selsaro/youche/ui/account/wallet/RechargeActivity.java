/*
 * Shows the recharge screen: the balance passed in by the caller, a three-column grid of recharge
 * options taken from the app's init data, and a link to the recharge rules. Tapping a tile toggles
 * it and clears the tile tapped before, so nowSeleted holds either the one chosen option or null.
 * The pay button hands that option's amounts to PayDialog. The right toolbar text opens the
 * balance record list.
 */
package com.selsaro.youche.ui.account.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.UrcarApp;
import com.selsaro.youche.data.beans.AppInitEntity;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.ui.web.WebActivity;
import com.selsaro.youche.util.Constant;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.recycleradapter.BaseQuickAdapter;
import com.selsaro.youche.util.recycleradapter.BaseViewHolder;
import com.selsaro.youche.views.PayDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

/**
 * 充值
 */
public class RechargeActivity extends BaseActivity {

    //跳转参数
    double amount;
    //本地参数
    Intent intent;
    /**
     * Options from the init data. Grid positions index straight into this list.
     */
    List<AppInitEntity.RechargeItem> rechargeItems;
    /**
     * The chosen option, or null when no tile is selected. The pay button checks it before opening
     * the dialog.
     */
    AppInitEntity.RechargeItem nowSeleted;
    PayDialog payDialog;
    /**
     * Position of the last tapped tile, or -1 before the first tap.
     */
    int prePosition = -1;

    //资源
    @BindView(R.id.tv_title)
    TextView titleText;
    @BindView(R.id.tv_right)
    TextView rightText;
    @BindView(R.id.rv_rechargeact)
    RecyclerView recyclerView;
    @BindView(R.id.tv_rechargeact_money)
    TextView moneyText;
    @BindView(R.id.tv_rechargeact_des)
    TextView desText;
    @BindView(R.id.tv_rechageact_law)
    TextView lawText;
    @BindView(R.id.tv_rechageact_now)
    TextView rechageText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_recharge);
        StatusBarUtil.setStatusBar(this);
        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_recharge, R.drawable.ic_arrow_back_black_24dp, 0, R.string.detail);
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        // The balance arrives as a long extra in hundredths and defaults to 0. A value of 5000
        // shows as 50.00.
        amount = getIntent().getLongExtra("amount", 0);
        moneyText.setText(String.format(Locale.CHINA, "%.2f", amount / 100.0));
        payDialog = new PayDialog(this);
        SpannableStringBuilder builder = new SpannableStringBuilder("点击立即支付表示同意《有车充值协议》");
        // Colors the last eight characters of the text, which are the bracketed agreement title.
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_208efd)), builder.length() - 8, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        lawText.setText(builder);
        AppInitEntity appInitEntity = UrcarApp.getAppInitData();
        // Without init data, both the description and the grid stay empty.
        if (null != appInitEntity) {
            desText.setText(appInitEntity.rechargeDesc);
            rechargeItems = appInitEntity.rechargeItems;
            // The grid and its click handling are set up only when there is at least one option.
            if (!rechargeItems.isEmpty()) {
                recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
                RechargeRecylerAdapter adapter = new RechargeRecylerAdapter(R.layout.item_recharge, rechargeItems);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                        // seleted is the tile's state before this tap. The tile and its two text
                        // views are flipped together so they always agree.
                        boolean seleted = view.isSelected();
                        view.setSelected(!seleted);
                        view.findViewById(R.id.tv_rechargeitem_amount).setSelected(!seleted);
                        view.findViewById(R.id.tv_rechageitem_activity).setSelected(!seleted);
                        // The previously tapped tile, when it is another one, is cleared next. The
                        // lookup can return null when that position has no view, and then it is
                        // skipped.
                        if (-1 != prePosition && position != prePosition) {
                            View preView = adapter.getViewByPosition(recyclerView, prePosition, R.id.layout_rechargeitem);
                            if (null != preView) {
                                preView.setSelected(false);
                                preView.findViewById(R.id.tv_rechargeitem_amount).setSelected(false);
                                preView.findViewById(R.id.tv_rechageitem_activity).setSelected(false);
                            }
                        }
                        // For example, tapping 0 selects it. Tapping 0 again clears it and sets
                        // nowSeleted to null. Tapping 2 next selects 2 and clears tile 0's views.
                        prePosition = position;
                        nowSeleted = !seleted ? rechargeItems.get(position) : null;
                    }
                });

            }
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_rechageact_now, R.id.tv_rechageact_law, R.id.tv_right})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_rechageact_law:
                // The intent field is reused by each click that starts a screen.
                intent = new Intent(this, WebActivity.class);
                intent.putExtra("url", Constant.URL_RECHARGERULES);
                startActivity(intent);
                break;
            case R.id.tv_rechageact_now:
                // Paying needs a chosen option. Without one, a toast asks the user to pick an
                // amount.
                if (null != nowSeleted) {
                    payDialog.show();
                    // LinkedHashMap returns the parameters in the order they are put here when it
                    // is iterated.
                    LinkedHashMap<String, String> rechargeParams = new LinkedHashMap<String, String>();
                    // The time uses dashes between hours, minutes and seconds, not colons.
                    rechargeParams.put("time", new SimpleDateFormat("yyyy-MM-dd HH-mm-ss", Locale.CHINA).format(new Date()));
                    rechargeParams.put("subject", "充值费用");
                    rechargeParams.put("sourceFlag", "2");
                    // Both money values are the chosen option's own fields, passed as decimal
                    // strings.
                    rechargeParams.put("refundMoney", String.valueOf(nowSeleted.refundMoney));
                    rechargeParams.put("amount", String.valueOf(nowSeleted.rechargeAmount));
                    payDialog.setPayParams(PayDialog.CODE_RECHARGE, rechargeParams);
                } else {
                    NetworkToast.otherError(this, "请选择充值金额").show();
                }
                break;
            case R.id.tv_right:
                intent = new Intent(this, BalanceRecordActivity.class);
                startActivity(intent);
                break;
        }
    }

    //************本地数据************
    private class RechargeRecylerAdapter extends BaseQuickAdapter<AppInitEntity.RechargeItem, BaseViewHolder> {

        public RechargeRecylerAdapter(int layoutResId, @Nullable List<AppInitEntity.RechargeItem> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, AppInitEntity.RechargeItem item) {
            // Tile amounts arrive in hundredths and are shown with two decimals, so 10000 shows as
            // 100.00.
            helper.setText(R.id.tv_rechargeitem_amount, String.format(Locale.CHINA, "%.2f", item.rechargeAmount / 100.0));
            helper.setText(R.id.tv_rechageitem_activity, item.desc);
        }
    }
}
