/*
 * Shows a finished or running order loaded by id and, for some statuses, lets the user settle it
 * with a coupon, wallet balance and an external payment. onCreateView starts getOrderInfo; its
 * success reports the status to the host through mListener and fills the views in setViewStatus.
 * For statuses 1010 and 1011 that method also fetches a coupon and the wallet, and each answer
 * feeds setRightAmount, which recomputes the amount due in cents from the shared fields. The pay
 * button either posts the payment directly or opens PayDialog, and a successful payment reloads
 * the order so the screen reflects its new status.
 */
package com.selsaro.youche.ui.order.orderfragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.CouponEntity;
import com.selsaro.youche.data.beans.OrderDetailEntity;
import com.selsaro.youche.data.beans.RechargeEntity;
import com.selsaro.youche.data.beans.WalletEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.data.network.okhttputils.NetworkToast;
import com.selsaro.youche.ui.account.wallet.CouponActivity;
import com.selsaro.youche.ui.base.BaseFragment;
import com.selsaro.youche.ui.order.DrivePathActivity;
import com.selsaro.youche.ui.order.FeeDetailActivity;
import com.selsaro.youche.util.UrcarUtil;
import com.selsaro.youche.views.LoadingDialog;
import com.selsaro.youche.views.PayDialog;
import com.selsaro.youche.views.TopImageSpan;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;

public class OrderEndFragment extends BaseFragment {
    /**
     * Null until the first detail request succeeds; every click handler except the coupon and
     * mileage cases reads it without a check.
     */
    OrderDetailEntity orderEntity;
    /**
     * Starts as the id passed to newInstance and is replaced by the order number from the
     * response, so reloads and the fee detail screen use that value.
     */
    String orderId;

    @BindView(R.id.layout_orderprocess)
    RelativeLayout parentLayout;
    @BindView(R.id.layout_orderprocess_cancel)
    LinearLayout cancelLayout;
    @BindView(R.id.tv_orderprocess_status)
    TextView statusText;
    @BindView(R.id.iv_orderprocess_carcover)
    ImageView carCoverImage;
    @BindView(R.id.tv_orderprocess_cancelreason)
    TextView cacelText;
    @BindView(R.id.tv_orderprocess_cartype)
    TextView carTypeText;
    @BindView(R.id.tv_orderprocess_creattime)
    TextView createTimeText;
    @BindView(R.id.tv_orderprocess_usetime)
    TextView useTimeText;
    @BindView(R.id.tv_orderprocess_milage)
    TextView milageText;
    @BindView(R.id.tv_orderprocess_pickcarstation)
    TextView pickCarText;
    @BindView(R.id.tv_orderprocess_returncarstation)
    TextView returnCarText;

    @BindView(R.id.tv_orderprocess_amount)
    TextView currentFeeText;
    @BindView(R.id.tv_orderprocess_tip1)
    TextView feeIntroText;
    @BindView(R.id.tv_orderprocess_couponamount)
    TextView couponAmountText;
    @BindView(R.id.tv_orderprocess_balancesum)
    TextView balanceAmountText;

    @BindView(R.id.btn_orderprocess_pay)
    Button payButton;
    @BindView(R.id.layout_orderprocess_payoption)
    RelativeLayout payOptionLayout;
    /**
     * Reused by every click that launches another screen.
     */
    Intent intent;
    /**
     * Amount still due in cents after coupon and balance, never negative; a double, so it is
     * rounded before being sent as payAmount.
     */
    double needPayAmount;
    /**
     * Starts true but is forced to false by setRightAmount while no wallet with a positive balance
     * has loaded; the wallet callback sets it back to true.
     */
    boolean useBalance = true;

    /**
     * Coupon value in cents that setRightAmount subtracts from the order amount.
     */
    long couponAmount;
    String couponId;
    /**
     * Set from the coupon picker result; false means the user chose no coupon, so couponAmount
     * becomes 0 and no couponNo is sent.
     */
    boolean canUseCoupon = true;
    CouponEntity couponEntity;
    WalletEntity walletEntity;

    OnOrderFragmetDataTransmitListener mListener;
    PayDialog payDialog;
    LoadingDialog loadingDialog;


    /**
     * The id is stored under "order_id", the key onCreateView reads back.
     */
    public static OrderEndFragment newInstance(String id) {
        OrderEndFragment fragment = new OrderEndFragment();
        Bundle args = new Bundle();
        args.putString("order_id", id);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fails at attach time with a clearer message if the host activity does not implement the
     * listener that getOrderInfo calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mListener = (OnOrderFragmetDataTransmitListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnOrderFragmetDataTransmitListener");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The dialogs are built before getOrderInfo, because its subscriber is handed
        // loadingDialog.
        View view = inflater.inflate(R.layout.fm_orderprocess, container, false);
        unbinder = ButterKnife.bind(this, view);
        orderId = getArguments().getString("order_id");
        payDialog = new PayDialog(getActivity());
        loadingDialog = new LoadingDialog(getActivity());
        getOrderInfo();
        return view;
    }


    private void setViewStatus() {
        // Called only after orderEntity has been set from a successful detail request.
        parentLayout.setBackgroundResource(orderEntity.isPlusOrder == 1 ? R.drawable.pic_plusbg : R.drawable.pic_bestbg);
        statusText.setText(orderEntity.orderStatusName);
        StringBuilder builder = new StringBuilder(orderEntity.vehicleTypeName);
        // Joins the type name, seat and box labels and then the licence plate on a second line.
        builder.append(UrcarUtil.getChineseSeat(orderEntity.vehicleSeats)).append("/").append(UrcarUtil.getChineseBox(orderEntity.vehicleRooms)).append("\n").append(orderEntity.license);
        carTypeText.setText(builder);
        Glide.with(this).load(orderEntity.imgUrl).into(carCoverImage);
        createTimeText.setText("下单时间\n".concat(orderEntity.createTimeS));
        // A missing use time falls back to a fixed literal instead of concatenating null.
        useTimeText.setText("用车时长\n".concat(orderEntity.rentUseTime != null ? orderEntity.rentUseTime : "1分钟"));

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("行驶里程  ");
        // The image span covers only the last of the two trailing spaces, placing the icon after
        // the label; the mileage is appended on the next line with two decimals.
        spannableStringBuilder.setSpan(new TopImageSpan(getActivity(), R.drawable.ic_question_red), spannableStringBuilder.length() - 1, spannableStringBuilder.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.append(String.format(Locale.CHINA, "\n%.2f公里", orderEntity.rentRunMiles));
        milageText.setText(spannableStringBuilder);

        pickCarText.setText(orderEntity.stationName);
        pickCarText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_green, 0, 0, 0);
        returnCarText.setText(orderEntity.retStationName);
        returnCarText.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.shape_circle_orange, 0, 0, 0);

        // orderAmount is in cents, so 12345 shows as 123.45.
        currentFeeText.setText(String.format(Locale.CHINA, "%.2f元", orderEntity.orderAmount / 100.0));
        feeIntroText.setText("总费用");
        // The three status checks are not exclusive and run in order: 1011 matches both the cancel
        // block and the payment block, so it ends with the cancel reason shown, the payment
        // options visible and the later fee label.
        if (orderEntity.orderStatus == 1005) {
            feeIntroText.setText("实付");
            payOptionLayout.setVisibility(View.GONE);
            payButton.setVisibility(View.INVISIBLE);
        }

        if (orderEntity.orderStatus == 1006 || orderEntity.orderStatus == 1011) {
            cancelLayout.setVisibility(View.VISIBLE);

            // Plain text replaces the span, dropping the icon; the mileage click is ignored for
            // these same statuses.
            milageText.setText(String.format(Locale.CHINA, "行驶里程\n%.2f公里", orderEntity.rentRunMiles));
            if (orderEntity.cancelReasons != null && orderEntity.cancelReasons.size() > 0) {
                // Only the first cancel reason is shown.
                cacelText.setText(orderEntity.cancelReasons.get(0));
            }
        }

        if (orderEntity.orderStatus == 1010 || orderEntity.orderStatus == 1011) {
            payOptionLayout.setVisibility(View.VISIBLE);
            payButton.setVisibility(View.VISIBLE);
            feeIntroText.setText("当前费用");
            // A coupon already on the order is used as is and no coupon list is fetched; otherwise
            // the first offered coupon is requested.
            if (orderEntity.couponAmount > 0) {
                couponAmountText.setText(String.format(Locale.CHINA, "%.2f元", orderEntity.couponAmount / 100.0));
                couponAmount = orderEntity.couponAmount;
            } else {
                getCouponInfo();
            }

            // The wallet and coupon requests can finish in either order. Each one calls
            // setRightAmount, which recomputes everything from the current fields, so the last one
            // to finish decides the display. It runs once before them too, so the amount due is
            // set even if neither answers before a tap on pay.
            setRightAmount();
            getBanlance();
        }
    }


    /**
     * Recomputes the coupon line, balance line and amount due, all in cents, from orderEntity,
     * couponEntity, walletEntity, canUseCoupon and useBalance, so it can be called again after any
     * of them changes. Example: order 5000, coupon 1000, balance 3000 with useBalance: the balance
     * line shows -30.00 and 1000 is due. With balance 6000 the line shows -40.00 and the due
     * amount 5000-1000-6000 is clamped to 0. With useBalance off and balance 3000, 4000 is due and
     * the -30.00 line turns gray.
     */
    private void setRightAmount() {
        long totalAmount = orderEntity.orderAmount;
        long balanceAmount = 0;
        long needBalancePayAmount = 0;
        if (walletEntity != null) {
            balanceAmount = walletEntity.accountTotalAmount;
        }

        // The order's own coupon takes priority over any fetched or picked coupon.
        if (orderEntity.couponAmount > 0) {
            // %s on a double prints 1000 cents as 10.0元.
            String couponAmountString = String.format(Locale.CHINA, "%s元", orderEntity.couponAmount / 100.0);
            couponAmount = orderEntity.couponAmount;
            couponId = null;
            couponAmountText.setText(couponAmountString);
            couponAmountText.setEnabled(true);
            couponAmountText.setTextColor(getResources().getColor(R.color.colorAccent));
            couponAmountText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_rightarrow, 0);
        } else {
            String couponAmountString;
            if (couponEntity != null) {
                couponAmountString = String.format(Locale.CHINA, "%s元", couponEntity.amount);
            } else {
                couponAmountString = "无可用优惠券";
            }
            if (couponEntity == null) {
                couponAmountText.setText(couponAmountString);
                couponAmountText.setTextColor(getResources().getColor(R.color.color_666666));
                couponAmountText.setEnabled(false);
                couponAmountText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            } else {
                if (canUseCoupon) {
                    // couponEntity.amount is a decimal string in yuan, so "8.5" becomes 850 cents;
                    // Math.round avoids floating error such as 849.9999.
                    couponAmount = Math.round(Double.parseDouble(couponEntity.amount) * 100);
                    couponAmountText.setText(couponAmountString);
                    couponAmountText.setEnabled(true);
                    couponAmountText.setTextColor(getResources().getColor(R.color.colorAccent));
                    couponAmountText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_rightarrow, 0);
                } else {
                    couponAmount = 0;
                    couponAmountText.setText("不使用优惠券");
                    couponAmountText.setEnabled(true);
                    couponAmountText.setTextColor(getResources().getColor(R.color.color_666666));
                    couponAmountText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_rightarrow, 0);
                }
            }
        }

        // Balance spent is capped at what remains after the coupon, so the line never shows more
        // than the order needs.
        if (balanceAmount > totalAmount - couponAmount) {
            needBalancePayAmount = totalAmount - couponAmount;
        } else {
            needBalancePayAmount = balanceAmount;
        }

        if (useBalance) {
            needPayAmount = totalAmount - couponAmount - balanceAmount;
        } else {
            needPayAmount = totalAmount - couponAmount;
        }
        // Also covers a coupon worth more than the order.
        needPayAmount = needPayAmount < 0 ? 0 : needPayAmount;

        if (needBalancePayAmount > 0) {
            if (useBalance) {
                balanceAmountText.setText(String.format(Locale.CHINA, "-%.2f元", needBalancePayAmount / 100.0));
                balanceAmountText.setEnabled(true);
                balanceAmountText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_agree_orange, 0);
                balanceAmountText.setTextColor(getResources().getColor(R.color.colorAccent));
            } else {
                balanceAmountText.setText(String.format(Locale.CHINA, "-%.2f元", needBalancePayAmount / 100.0));
                balanceAmountText.setEnabled(true);
                balanceAmountText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_agree_gray, 0);
                balanceAmountText.setTextColor(getResources().getColor(R.color.color_666666));
            }
        } else {
            balanceAmountText.setText(String.format(Locale.CHINA, "-%.2f元", 0.00));
            balanceAmountText.setEnabled(true);
            balanceAmountText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.drawable.ic_agree_gray, 0);
            balanceAmountText.setTextColor(getResources().getColor(R.color.color_666666));
        }

        // Overrides the balance line set above when there is nothing to spend; balanceAmount was 0
        // in that case, so the amount due is unaffected.
        if (walletEntity == null || walletEntity.accountTotalAmount <= 0) {
            useBalance = false;
            balanceAmountText.setText("无可用余额");
            balanceAmountText.setEnabled(false);
            balanceAmountText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0);
            balanceAmountText.setTextColor(getResources().getColor(R.color.color_999999));
        }

        payButton.setText(String.format(Locale.CHINA, "当前应付%.2f元", needPayAmount / 100.0));
    }


    /**
     * One handler for all clickable views; the coupon label id is not among the BindView fields.
     */
    @OnClick({R.id.tv_orderprocess_coupon, R.id.tv_orderprocess_milage, R.id.tv_orderprocess_amount, R.id.tv_orderprocess_tip1, R.id.tv_orderprocess_balancesum, R.id.btn_orderprocess_pay})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_orderprocess_balancesum:
                // setRightAmount sets the balance label disabled when there is no balance, and a
                // disabled view does not deliver clicks, so this toggle only fires with a balance.
                useBalance = !useBalance;
                setRightAmount();
                break;
            case R.id.tv_orderprocess_coupon:
                if (orderEntity != null) {
                    intent = new Intent(getActivity(), CouponActivity.class);
                    intent.putExtra("fromOrder", true);
                    // Order details go to the picker so it can offer coupons valid for this order;
                    // 10105 is matched in onActivityResult.
                    intent.putExtra("amount", String.valueOf(orderEntity.orderAmount));
                    intent.putExtra("orgId", String.valueOf(orderEntity.orgId));
                    intent.putExtra("vehicleTypeID", String.valueOf(orderEntity.vehicleTypeId));
                    startActivityForResult(intent, 10105);
                }

                break;
            case R.id.btn_orderprocess_pay:
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("orderNo", orderEntity.orderNo);
                params.put("useAccountPay", useBalance ? "1" : "0");
                // needPayAmount is already in cents, so rounding only removes the fraction of the
                // double.
                params.put("payAmount", String.valueOf(Math.round(needPayAmount)));
                // A coupon number is sent only when the user has not opted out and a coupon has
                // been fetched or picked.
                if (canUseCoupon && couponEntity != null) {
                    params.put("couponNo", couponEntity.couponNo);
                }

                // Nothing left to pay externally, so the payment is posted at once; otherwise
                // PayDialog collects it with the same params.
                if (needPayAmount <= 0) {
                    pay(params);
                } else {
                    payDialog.show();
                    payDialog.setPayParams(PayDialog.CODE_ORDER, params);
                    // Registered on the PayDialog class rather than the instance, so it is set
                    // again on every tap to point at this fragment's listener.
                    PayDialog.setOnPaySucessListener(onPaySucessListener);
                }
                break;
            case R.id.tv_orderprocess_milage:
                // Ignored too before the order detail has loaded.
                if (orderEntity == null || orderEntity.orderStatus == 1006 || orderEntity.orderStatus == 1011)
                    break;
                // Passes the route data and times needed to draw the drive path.
                intent = new Intent(getActivity(), DrivePathActivity.class);
                intent.putExtra("location", orderEntity.vehicleLocations);
                intent.putExtra("startTime", orderEntity.createTimeS);
                intent.putExtra("endTime", orderEntity.retCarTimeS);
                intent.putExtra("useTime", orderEntity.rentUseTime);
                intent.putExtra("pickCar", orderEntity.stationName);
                intent.putExtra("returnCar", orderEntity.retStationName);
                startActivity(intent);
                break;
            case R.id.tv_orderprocess_tip1:
            case R.id.tv_orderprocess_amount:
                intent = new Intent(getActivity(), FeeDetailActivity.class);
                // Uses the current orderId, which after loading holds the order number.
                intent.putExtra("order_id", orderId);
                startActivity(intent);
                break;
        }
    }


    /**
     * Shows loadingDialog while running; the subscription goes into disposable. A response without
     * content changes nothing on screen.
     */
    private void getOrderInfo() {
        disposable.add(ApiService.getInstance().getOrderDetail(ApiParamsUtil.getOrderDetail(orderId)).compose(RxSchedulers.compose(getActivity()))
                .subscribeWith(new BaseSubscriber<OrderDetailEntity>(getActivity(), loadingDialog) {
                    @Override
                    public void onRequestSuccess(HttpResponse<OrderDetailEntity> t) {
                        if (t.content != null) {
                            orderEntity = t.content;
                            // Later reloads use the order number instead of the id from the
                            // arguments.
                            orderId = orderEntity.orderNo;
                            // The host is told the status before the views are filled.
                            mListener.orderStatus(orderEntity.orderStatus, orderEntity.vehicleTypeName);
                            setViewStatus();
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<OrderDetailEntity> t) {
                        NetworkToast.otherError(getActivity(), t.msg).show();
                    }
                }));
    }

    private void getCouponInfo() {
        // Asks for coupons valid for this order's amount, org and vehicle type; no loading dialog
        // is shown.
        disposable.add(ApiService.getInstance().getCouponList(ApiParamsUtil.getCouponListParams(true, null, String.valueOf(orderEntity.orderAmount), String.valueOf(orderEntity.orgId), String.valueOf(orderEntity.vehicleTypeId))).compose(RxSchedulers.compose(getActivity()))
                .subscribeWith(new BaseSubscriber<ArrayList<CouponEntity>>(getActivity(), null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<ArrayList<CouponEntity>> t) {
                        if (t.content != null && t.content.size() > 0) {
                            // Only the first coupon in the list is used; an empty list leaves
                            // couponEntity null and the display as setRightAmount last set it.
                            couponEntity = t.content.get(0);
                            setRightAmount();
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<ArrayList<CouponEntity>> t) {
                        NetworkToast.otherError(getActivity(), t.msg).show();
                    }
                }));
    }

    private void getBanlance() {
        // No loading dialog is shown; a failure only toasts, leaving the balance line showing no
        // balance.
        disposable.add(ApiService.getInstance().getMyWallet(ApiParamsUtil.getMyWalletParams()).compose(RxSchedulers.compose(getActivity()))
                .subscribeWith(new BaseSubscriber<WalletEntity>(getActivity(), null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<WalletEntity> t) {
                        if (t.content != null) {
                            walletEntity = t.content;
                            // Needed because the earlier setRightAmount call, made while no wallet
                            // had loaded, forced useBalance to false.
                            useBalance=true;
                            setRightAmount();
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<WalletEntity> t) {
                        NetworkToast.otherError(getActivity(), t.msg).show();
                    }
                }));
    }


    /**
     * The dialog is dismissed on either result; only success reloads the order so its status and
     * amounts refresh.
     */
    private PayDialog.OnPaySucessListener onPaySucessListener = new PayDialog.OnPaySucessListener() {
        @Override
        public void payResult(boolean sucess) {
            payDialog.dismiss();
            if (sucess) {
                getOrderInfo();
            }
        }
    };

    /**
     * Used only when coupon and balance cover the whole order. Success counts only when the
     * response has content, and then reloads the order before toasting.
     */
    private void pay(LinkedHashMap<String, String> params) {
        ApiService.getInstance().payOrder(ApiParamsUtil.getPayParams(params)).compose(RxSchedulers.compose(getActivity())).subscribeWith(new BaseSubscriber<RechargeEntity>(getActivity(), loadingDialog) {

            @Override
            public void onRequestSuccess(HttpResponse<RechargeEntity> t) {
                if (t.content != null) {
                    getOrderInfo();
                    NetworkToast.sucess(getActivity(), "支付成功").show();
                }
            }

            @Override
            public void onResponseError(HttpResponse<RechargeEntity> t) {
                NetworkToast.otherError(getActivity(), t.msg).show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The code must match the one used to open the coupon picker.
        if (resultCode == Activity.RESULT_OK && requestCode == 10105) {
            // A missing flag reads as false, meaning no coupon.
            canUseCoupon = data.getBooleanExtra("useCoupon", false);
            if (canUseCoupon) {
                CouponEntity pickedCoupon = (CouponEntity) data.getSerializableExtra("couponentity");
                // If the picker reports a coupon but sends none, the previously fetched coupon
                // stays selected.
                if (pickedCoupon != null) {
                    couponEntity = pickedCoupon;
                }
            }
            // Redraws the coupon line and amount due for the new choice.
            setRightAmount();
        }

    }
}
