/*
 * Lists the fees a user still owes, totals them and passes the total and the combined fee ids to a
 * pay dialog. onResume calls getSelfPayment. Its success callback refills the shared entities
 * list, sets the header and recomputes totalAmount, paymentIds and extra. The pay button later
 * reads those three fields, so it sends whatever the latest successful load produced. Request
 * errors appear as a toast showing the server message.
 */
package com.selsaro.youche.ui.account.wallet;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.PaymentEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.base.BaseActivity;
import com.selsaro.youche.util.StatusBarUtil;
import com.selsaro.youche.util.recycleradapter.BaseQuickAdapter;
import com.selsaro.youche.util.recycleradapter.BaseViewHolder;
import com.selsaro.youche.views.EmptyView;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.views.PayDialog;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class SelfPaymentActivity extends BaseActivity {


    @BindView(R.id.rv_selfpayment)
    RecyclerView recyclerView;

    SelfPaymentRecylerAdapter adapter;
    /**
     * Backing list created once and handed to the adapter; it is cleared and refilled in place
     * rather than replaced, so the adapter keeps seeing the same instance.
     */
    ArrayList<PaymentEntity> entities;

    @BindView(R.id.layout_selfpayment_bottom)
    LinearLayout bottomLayout;

    @BindView(R.id.tv_selfpayment_amount)
    TextView amountText;
    @BindView(R.id.tv_selfpayment_pay)
    TextView payText;

    /**
     * Comma-separated ids gathered from every fee's groupFeeIds, sent as additionalFeeIds when
     * paying.
     */
    String paymentIds;

    PayDialog payDialog;
    LoadingDialog loadingDialog;
    /**
     * Sum of feeAmount over the loaded fees in hundredths of the displayed unit, e.g. 1250 shows
     * as 12.50元.
     */
    long totalAmount;
    /**
     * Copied from the msg of the last successful response and sent back unchanged as the extra pay
     * parameter.
     */
    String extra;

    Intent intent;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_selfpayment);

        StatusBarUtil.setStatusBar(this);

        setToolbar(R.drawable.ic_divider_toolbar, R.string.title_selfpayment, R.drawable.ic_arrow_back_black_24dp,
                0, R.string.title_paymentrecord);

        setRightTextColor(getResources().getColor(R.color.colorAccent));

        ButterKnife.bind(this);

        initView();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Loading here rather than in onCreate refetches whenever the screen returns to the
        // foreground, such as after the pay dialog or the payment record screen.
        getSelfPayment();
    }

    private void initView() {

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        entities = new ArrayList<>();

        adapter = new SelfPaymentRecylerAdapter(R.layout.item_selfpayment, entities);

        recyclerView.setAdapter(adapter);

        payDialog = new PayDialog(this);
        loadingDialog = new LoadingDialog(this);

        payText.setSelected(true);

    }

    @OnClick({R.id.iv_back, R.id.tv_right, R.id.tv_selfpayment_pay})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.tv_right:
                intent=new Intent(this,PaymentRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_selfpayment_pay:
                // Filled from fields set by the last successful load; the insertion-ordered map
                // keeps the parameters in this order.
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("additionalFeeIds", paymentIds);
                params.put("payAmount", String.valueOf(totalAmount));
                params.put("extra", extra);
                payDialog.show();
                payDialog.setPayParams(PayDialog.CODE_ADDITION_FEE, params);
                break;
        }
    }

    private void getSelfPayment() {

        // Registered in the inherited disposable container; BaseSubscriber also receives this
        // activity and loadingDialog.
        disposable.add(ApiService.getInstance().querySelfPayment(ApiParamsUtil.getSelfPaymentParams())
        .compose(RxSchedulers.<ArrayList<PaymentEntity>>compose(this))
        .subscribeWith(new BaseSubscriber<ArrayList<PaymentEntity>>(this,loadingDialog) {
            @Override
            public void onRequestSuccess(final HttpResponse<ArrayList<PaymentEntity>> t) {

                // A null or empty result hides the pay bar and shows the empty view instead of the
                // list; fees show the bar again.
                if(t.content!=null&&t.content.size()>0){
                    bottomLayout.setVisibility(View.VISIBLE);
                    //设置头布局
                    View view = getLayoutInflater().inflate(R.layout.item_feedetail_section,null);
                    TextView feedetailSectionc=view.findViewById(R.id.tv_feedetailitem_section);
                    feedetailSectionc.setText("缴费原因");
                    // A freshly inflated header with the fixed "缴费原因" caption is set on every
                    // successful load.
                    adapter.setHeaderView(view);
                    if(entities.size()>0){
                        entities.clear();
                    }
                    // Reset before summing so that repeated onResume loads do not add onto the
                    // previous total.
                    totalAmount=0;
                    entities.addAll(t.content);
                    adapter.notifyDataSetChanged();

                    extra=t.msg;

                    StringBuilder builder=new StringBuilder();

                    for(PaymentEntity e:entities){
                        totalAmount+=e.feeAmount;
                        for(Long id:e.groupFeeIds){
                            builder.append(id).append(",");
                        }
                    }
                    // Every id is followed by a comma, so the last character is dropped: ids 3 and
                    // 7 give "3,7," and then "3,7".
                    paymentIds=builder.deleteCharAt(builder.length()-1).toString();

                    SpannableStringBuilder amount=new SpannableStringBuilder();
                    // Locale.CHINA fixes '.' as the decimal separator; 1250 becomes "12.50元".
                    amount.append(String.format(Locale.CHINA,"%.2f元",(double)totalAmount/100));
                    int color=getResources().getColor(R.color.color_666666);
                    // Only the final character, the 元 sign, gets the grey colour; the digits keep
                    // the view's own colour.
                    amount.setSpan(new ForegroundColorSpan(color),amount.length()-1,amount.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    amountText.setText(amount);

                } else {
                    bottomLayout.setVisibility(View.GONE);
                    if(entities.size()>0){
                        entities.clear();
                    }
                    // Notifying before the empty view is set makes the now-empty list drop any
                    // rows shown by an earlier load.
                    adapter.notifyDataSetChanged();
                    adapter.setEmptyView(new EmptyView(SelfPaymentActivity.this,R.drawable.ic_noselfpay,R.string.tips_nopaymentrecord));
                }


            }

            @Override
            public void onResponseError(HttpResponse<ArrayList<PaymentEntity>> t) {
                NetworkToast.otherError(SelfPaymentActivity.this,t.msg).show();
            }
        })
        );

    }

    /**
     * Binds one fee per row: reason as the title, feeAmount formatted the same way as the total,
     * and desc as the content.
     */
    private class SelfPaymentRecylerAdapter extends BaseQuickAdapter<PaymentEntity, BaseViewHolder> {

        public SelfPaymentRecylerAdapter(int layoutResId, @Nullable List<PaymentEntity> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, PaymentEntity item) {

            helper.setText(R.id.tv_selfpaymentitem_title,item.reason);
            helper.setText(R.id.tv_selfpaymentitem_amount,
                    String.format(Locale.CHINA,"%.2f元",(double)item.feeAmount/100));
            helper.setText(R.id.tv_selfpaymentitem_content,item.desc);
        }
    }
}
