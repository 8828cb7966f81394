/*
 * A bottom panel that lists the cars available at one station as swipeable pages, with one
 * indicator dot per car, and lets the user either start a rental or, when no car is listed, ask to
 * be alerted. setData inflates one page and one gray dot per vehicle and installs a fresh adapter.
 * The page listener moves the orange dot and keeps the shown index in prePosition, which
 * createOrder later uses to choose the license. setPickCarStation and setReturnCarStation must run
 * before a non-empty setData, because each page's cost-estimate URL reads both station locations
 * directly. The "use car now" button opens a notice dialog whose confirmation calls createOrder,
 * while show and hide slide the panel in and out.
 */
package com.selsaro.youche.views;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.bumptech.glide.Glide;
import com.selsaro.youche.R;
import com.selsaro.youche.data.beans.OrderDetailEntity;
import com.selsaro.youche.data.beans.StationDetailEntity;
import com.selsaro.youche.data.network.ApiService;
import com.selsaro.youche.data.network.BaseSubscriber;
import com.selsaro.youche.data.network.HttpResponse;
import com.selsaro.youche.data.network.RxSchedulers;
import com.selsaro.youche.data.network.okhttputils.ApiParamsUtil;
import com.selsaro.youche.ui.main.MainActivity;
import com.selsaro.youche.ui.order.OrderActivity;
import com.selsaro.youche.ui.web.WebActivity;
import com.selsaro.youche.util.Constant;
import com.selsaro.youche.util.UrcarUtil;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 查询车辆的自定义View
 */
public class StationCarsView extends RelativeLayout {
    //存放小图标的LinearLayout
    LinearLayout dotsLayout;
    ViewPager viewPager;
    TextView emptyView;
    Button useCarNowBtn;//“立即用车”按钮

    /**
     * Its size decides what the button does: one or more pages opens the notice dialog, zero sends
     * the car-alert request. setData replaces the list on every call instead of clearing it.
     */
    ArrayList<View> pagerViews;//Pager的view集合
    /**
     * Index i holds the dot for page i, and onPageSelected relies on this. The list stays null
     * until the first setData call that has cars.
     */
    ArrayList<ImageView> dots;//指示ViewPager位置的小图
    /**
     * Assigned only when setData gets cars, so a later empty call leaves the previous list in
     * place.
     */
    ArrayList<StationDetailEntity.Vehicle> stationCars;//可用车辆列表

    CarsViewPagerAdapter pagerAdapter;
    UseCarNoticeDialog noticeDialog;
    DepositDialog depositDialog;

    Animation mShowAction;
    Animation mHiddenAction;

    String stationId;//查询车辆的目标站点ID

    String pickCarStationId;//取车站点ID
    String pickCarStationName;//取车站点名
    String returnCarStationId;//还车站点ID
    String returnCarStationName;//还车站点名

    /**
     * Chooses each page's background drawable, becomes isPlusOrder "1" (plus) or "2" in both web
     * URLs, and is passed on to the car-alert and order requests.
     */
    boolean isPlus;
    /**
     * Holds both the highlighted dot and the car that createOrder orders.
     */
    int prePosition;//上一个被选中状态的View索引值
    /**
     * Used only as the diffRetFee parameter of the estimate URL.
     */
    long diffFee;//跨点还车费用
    LatLng pickCarLocation;//取车站点位置
    LatLng returnCarLocation;//还车站点位置

    /**
     * Shared by every click handler and by the order callback, each of which overwrites it before
     * starting an activity.
     */
    Intent intent;

    public StationCarsView(Context context) {
        this(context, null);
    }

    public StationCarsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attaching the layout to this view makes its children reachable through the findViewById
        // calls in initView.
        LayoutInflater.from(context).inflate(R.layout.view_stationcars, this, true);
        initView();
    }

    private void initView() {
        viewPager = findViewById(R.id.pager_stationcars);
        emptyView = findViewById(R.id.tv_stationcars_empty);
        dotsLayout = findViewById(R.id.layout_stationcars_dots);

        useCarNowBtn = findViewById(R.id.btn_stationcars);
        useCarNowBtn.setOnClickListener(onStationCarViewClicked);

        pagerViews = new ArrayList<>();
        viewPager.addOnPageChangeListener(onPageChangeListener);

        mShowAction = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_in);
        mHiddenAction = AnimationUtils.loadAnimation(getContext(), R.anim.bottom_out);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // hide never sets the visibility itself. The panel becomes GONE only here, after
                // the slide-out ends, so it stays drawn while it animates away.
                StationCarsView.this.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The callback ignores its startOrder flag and calls createOrder on every confirmation.
        noticeDialog = new UseCarNoticeDialog(getContext(), new UseCarNoticeDialog.OnStartUseCarListener() {
            @Override
            public void startUseCar(boolean startOrder) {
                createOrder();
            }
        });
    }

    /**
     * 填充车辆信息数据
     *
     * @param stationCars              可用车辆列表
     * @param stationId                查询车辆的对应站点ID
     * @param isNotification           是否已设置用车提醒
     * @param canRent                  是否可以用车,false时禁用按钮
     * @param isPlus                   是否为plus车辆
     */
    public void setData(ArrayList<StationDetailEntity.Vehicle> stationCars, String stationId, boolean isNotification, boolean canRent, boolean isPlus) {
        // Rebuilds the whole panel from scratch. These fields are written first because the URL
        // builders and the dot reset below read them.
        this.isPlus = isPlus;

        this.stationId = stationId;

        // Old dots are removed so that repeated calls do not pile up indicators.
        if (dotsLayout.getChildCount() > 0) {
            dotsLayout.removeAllViews();
        }

        // Null or empty list: the button switches to the alert label. It is enabled only when no
        // alert is set yet and renting is allowed. The old adapter stays on the pager, which is
        // only hidden.
        if (stationCars == null || stationCars.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            useCarNowBtn.setText(R.string.notifcationcar);

            if (!isNotification && canRent) {
                useCarNowBtn.setSelected(true);
                useCarNowBtn.setEnabled(true);
            } else {
                useCarNowBtn.setSelected(false);
                useCarNowBtn.setEnabled(false);
            }
            // An empty list routes the next button click to setCarTip instead of the notice
            // dialog.
            pagerViews = new ArrayList<>();
            viewPager.setVisibility(View.INVISIBLE);

        } else {
            emptyView.setVisibility(View.INVISIBLE);
            viewPager.setVisibility(View.VISIBLE);

            useCarNowBtn.setText(R.string.usecarnow);

            if(!canRent){
                useCarNowBtn.setSelected(false);
                useCarNowBtn.setEnabled(false);
            }else{
                useCarNowBtn.setSelected(true);
                useCarNowBtn.setEnabled(true);
            }

            this.stationCars = stationCars;

            // Pages, dots and stationCars share one index, so the car at position i owns page i
            // and dot i.
            pagerViews = new ArrayList<>(stationCars.size());
            dots = new ArrayList<>(stationCars.size());
            // The new adapter starts at page 0, and dot 0 is turned orange below, so the selection
            // resets to match.
            prePosition = 0;

            for (StationDetailEntity.Vehicle carinfo : stationCars) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.view_carinfo, null);
                final ImageView calImage = view.findViewById(R.id.iv_carinfoview_cal);
                final ImageView questionImage = view.findViewById(R.id.iv_carinfoview_ques);
                ImageView batteryImage = view.findViewById(R.id.iv_carinfoview_progress);
                ImageView carCoverImage = view.findViewById(R.id.iv_carinfoview_cover);
                TextView batteryText = view.findViewById(R.id.tv_carinfoview_battery);
                TextView carInfoText = view.findViewById(R.id.tv_carinfoview_info);
                TextView feeText = view.findViewById(R.id.tv_carinfoview_fee);
                RelativeLayout topLayout = view.findViewById(R.id.layout_carinfoview_top);
                topLayout.setBackgroundResource(isPlus ? R.drawable.ic_plusbg_small : R.drawable.ic_bestbg_small);

                Glide.with(getContext()).load(carinfo.vehicleType.imgUrl).apply(UrcarUtil.getCarImageOption()).into(carCoverImage);
                batteryImage.setImageResource(UrcarUtil.getBatteryDrawable(carinfo.powerPercent));
                batteryText.setText(getBatterylifeText(carinfo.mileage));
                // Prices are divided by 100 and shown with two decimals, for example 1250 becomes
                // "12.50". A zero start price becomes null, so getFeeInfoText leaves out the
                // base-price part.
                String startPriceText = (carinfo.rentPrice.startUnitPrice == 0) ? null : String.valueOf(String.format(Locale.CHINA, "%.2f", carinfo.rentPrice.startUnitPrice / 100.0));
                String mileagePrice = String.valueOf(String.format(Locale.CHINA, "%.2f", carinfo.rentPrice.mileageUnitPrice / 100.0));
                String timePrice = String.valueOf(String.format(Locale.CHINA, "%.2f", carinfo.rentPrice.timeUnitPrice / 100.0));
                feeText.setText(getFeeInfoText(startPriceText, mileagePrice, timePrice));
                // rooms and seats are strings parsed with Integer.parseInt, so a non-numeric value
                // throws NumberFormatException and aborts setData.
                String carBoxText = UrcarUtil.getChineseBox(Integer.parseInt(carinfo.vehicleType.rooms)).concat(UrcarUtil.getChineseSeat(Integer.parseInt(carinfo.vehicleType.seats)));
                carInfoText.setText(getCarInfoText(carinfo.license, carinfo.vehicleType.vehicleTypeName, carBoxText));

                // The URL is built once per car when setData runs, so later station changes do not
                // reach pages that already exist until setData runs again. Prices go in undivided,
                // and insuranceFee is always 0.
                final StringBuilder costbuilder = new StringBuilder(Constant.URL_ESTIMATEDCOST);
                costbuilder.append("&").append("timePrice=").append(carinfo.rentPrice.timeUnitPrice).append("&milePrice=").append(carinfo.rentPrice.mileageUnitPrice).
                        append("&getStationAddress=").append(pickCarStationName).append("&getLat=").append(pickCarLocation.latitude).append("&getLng=").append(pickCarLocation.longitude).
                        append("&retStationAddress=").append(returnCarStationName).append("&retLat=").append(returnCarLocation.latitude).append("&retLng=").append(returnCarLocation.longitude).
                        append("&diffRetFee=").append(diffFee).append("&insuranceFee=").append(0).append("&basePrice=").append(carinfo.rentPrice.startUnitPrice).append("&isPlusOrder=").append(isPlus ? "1" : "2");
                calImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("url", costbuilder.toString());
                        getContext().startActivity(intent);
                    }
                });

                // A fee-description link built from the same raw unit prices and plus flag as the
                // estimate URL.
                final StringBuilder questionbuilder = new StringBuilder(Constant.URL_COSTDESCRIPTION);
                questionbuilder.append("&").append("mileageUnitPrice=").append(carinfo.rentPrice.mileageUnitPrice).append("&timeUnitPrice=").append(carinfo.rentPrice.timeUnitPrice).
                        append("&basePrice=").append(carinfo.rentPrice.startUnitPrice).append("&isPlusOrder=").append(isPlus ? "1" : "2");
                questionImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        intent = new Intent(getContext(), WebActivity.class);
                        intent.putExtra("url", questionbuilder.toString());
                        getContext().startActivity(intent);
                    }
                });

                pagerViews.add(view);

                // Each dot is 50 px tall with 15 px of left padding and starts gray.
                ImageView dotImage = new ImageView(getContext());
                LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 50);
                dotImage.setPadding(15, 0, 0, 0);
                dotImage.setLayoutParams(dotParams);
                dotImage.setImageResource(R.drawable.shape_circle_gray);
                dotsLayout.addView(dotImage);
                dots.add(dotImage);
            }

            // Turns the first dot orange to match prePosition 0.
            if (dots.size() > 0) {
                dots.get(0).setImageResource(R.drawable.shape_circle_orange);
            }

            viewPager.setAdapter(new CarsViewPagerAdapter(pagerViews));
        }
    }

    /**
     * ViewPager选择页面改变监听
     */
    private ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // For example, swiping from page 0 to page 2 turns dot 2 orange, turns dot 0 gray and
            // sets prePosition to 2.
            dots.get(position).setImageResource(R.drawable.shape_circle_orange);
            dots.get(prePosition).setImageResource(R.drawable.shape_circle_gray);
            prePosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * 立即用车按钮的点击事件监听
     */
    private OnClickListener onStationCarViewClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_stationcars:

                    // pagerViews, not stationCars, decides the branch, because an empty setData
                    // leaves stationCars holding the old list.
                    if (pagerViews.size() > 0) {

                        if(noticeDialog != null){
                            noticeDialog.show();
                        }

                    } else if (pagerViews.size() == 0) {
                        setCarTip(stationId);
                    }
                    break;
            }
        }
    };

    /**
     * 我要用车接口
     */
    private void setCarTip(String stationId) {
        // On success the button is deselected and disabled so the alert cannot be sent again.
        // onResponseError does nothing, so the button stays as it was.
        ApiService.getInstance().setCarTip(ApiParamsUtil.getCarTipsParams(stationId,isPlus))
                .compose(RxSchedulers.<String>compose(getContext()))
                .subscribeWith(new BaseSubscriber<String>(getContext(), null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<String> t) {
                        useCarNowBtn.setSelected(false);
                        useCarNowBtn.setEnabled(false);
                    }

                    @Override
                    public void onResponseError(HttpResponse<String> t) {

                    }
                });
    }


    /**
     * 创建订单
     */
    private void createOrder(){
        // The car ordered is the one on the page currently shown, tracked by the page listener.
        String license = stationCars.get(prePosition).license;
        // When no return station has been chosen, the car is returned to the queried station. The
        // field keeps this value for later orders.
        if(returnCarStationId == null){
            returnCarStationId = stationId;
        }
        ApiService.getInstance().createOrder(ApiParamsUtil.getCreateOrderParams(license,stationId,"0","00002",returnCarStationId,isPlus))
                .compose(RxSchedulers.<OrderDetailEntity>compose(getContext()))
                .subscribeWith(new BaseSubscriber<OrderDetailEntity>(getContext(),null) {
                    @Override
                    public void onRequestSuccess(HttpResponse<OrderDetailEntity> t) {
                        // Casting the context assumes the view is hosted in MainActivity. The
                        // order's status, number and license are passed on to OrderActivity.
                        if(t.content != null){
                            ((MainActivity)getContext()).hideEverything();
                            intent = new Intent(getContext(), OrderActivity.class);
                            intent.putExtra("orderStatus", t.content.orderStatus);
                            intent.putExtra("order_id",t.content.orderNo);
                            intent.putExtra("carLicense",t.content.license);
                            getContext().startActivity(intent);
                        }
                    }

                    @Override
                    public void onResponseError(HttpResponse<OrderDetailEntity> t) {
                        // Only error code 1007 gets handling here: a deposit dialog built from
                        // content.needPayDeposit. Other errors have no effect in this view.
                        if(t.ret == 1007){
                            depositDialog = new DepositDialog(getContext(),t.content.needPayDeposit);
                            depositDialog.show();
                        }
                    }
                });
    }


    /**
     * 获得续航里程文字样式
     */
    private SpannableStringBuilder getBatterylifeText(String batteryLife) {
        // The text is "剩余续航" followed by two spaces, the mileage and "公里". The span starts at
        // index 4, right after the four-character label. For "120" the colored part is "  120公里".
        SpannableStringBuilder mileageInfo = new SpannableStringBuilder();
        mileageInfo.append("剩余续航");
        mileageInfo.append("  ");
        mileageInfo.append(batteryLife);
        mileageInfo.append("公里");
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_ff4500));
        mileageInfo.setSpan(colorSpan, 4, mileageInfo.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return mileageInfo;
    }

    /**
     * 获得车辆详情文字样式
     */
    private SpannableStringBuilder getCarInfoText(String license, String carFactory, String carType) {
        // The span is set before the rest is appended, and SPAN_EXCLUSIVE_EXCLUSIVE keeps later
        // text outside it, so only the license takes color_666666.
        SpannableStringBuilder infoBuilder = new SpannableStringBuilder();
        infoBuilder.append(license);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_666666));
        infoBuilder.setSpan(colorSpan, 0, infoBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        infoBuilder.append("\n").append(carFactory).append("  ").append(carType);
        return infoBuilder;
    }

    /**
     * 获得计费文字样式
     */
    private SpannableStringBuilder getFeeInfoText(String baseFee, String mileageFee, String timeFee) {
        // Each number's start index is recorded before it is appended, so only the number is
        // colored. With a null base fee, "0.50" and "0.20" give "0.50  元/公里 + 0.20  元/分钟".
        SpannableStringBuilder feeBuilder = new SpannableStringBuilder();
        if (baseFee != null) {
            feeBuilder.append(baseFee);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
            feeBuilder.setSpan(colorSpan, 0, feeBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            feeBuilder.append("  ").append("元基础价").append(" + ");
        }
        int mileageFeeIndex = feeBuilder.length();
        feeBuilder.append(mileageFee);
        ForegroundColorSpan mileageSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
        feeBuilder.setSpan(mileageSpan, mileageFeeIndex, feeBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        feeBuilder.append("  ").append("元/公里").append(" + ");

        int timeFeeIndex = feeBuilder.length();
        feeBuilder.append(timeFee);
        ForegroundColorSpan timeSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorAccent));
        feeBuilder.setSpan(timeSpan, timeFeeIndex, feeBuilder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        feeBuilder.append("  ").append("元/分钟");

        return feeBuilder;
    }


    /**
     * Unlike hide, this sets VISIBLE at once, so the slide-in is seen from its first frame.
     */
    public void show() {
        this.clearAnimation();
        this.setAnimation(mShowAction);
        this.startAnimation(mShowAction);
        this.setVisibility(View.VISIBLE);
    }

    public void hide() {
        this.clearAnimation();
        this.setAnimation(mHiddenAction);
        this.startAnimation(mHiddenAction);
    }

    /**
     * Used by createOrder and by the estimate URLs that the next setData call builds.
     */
    public void setReturnCarStation(String stationId, String stationName, LatLng sationLocation, long diffFee) {
        this.returnCarStationId = stationId;
        this.returnCarStationName = stationName;
        this.returnCarLocation = sationLocation;
        this.diffFee = diffFee;
    }

    /**
     * Stored only for the estimate URLs. pickCarLocation must not be null when setData builds
     * pages.
     */
    public void setPickCarStation(String stationId, String stationName, LatLng stationLocation) {
        this.pickCarStationId = stationId;
        this.pickCarStationName = stationName;
        this.pickCarLocation = stationLocation;
    }

    public boolean isVisable(){
       return getVisibility() == View.VISIBLE;
    }

    /**
     * Serves the pre-built pages. Each page view is also its own key object, which is why
     * isViewFromObject compares by identity. POSITION_NONE makes the pager rebuild every page when
     * its data changes.
     */
    private class CarsViewPagerAdapter extends PagerAdapter {
        ArrayList<View> viewList;

        public CarsViewPagerAdapter(ArrayList<View> views) {
            viewList = views;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @Override
        public int getCount() {

            return viewList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Removes the cached view without discarding it, so instantiateItem can add the same
            // view back later.
            container.removeView(viewList.get(position));
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            container.addView(viewList.get(position));
            return viewList.get(position);
        }
    }
}
