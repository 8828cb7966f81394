/*
 * A panel shown after a station is picked that displays the pick-up station, the walking distance
 * to it, the return station, and a link to change the return station. setPickReturnText fills
 * every field and resets the return station to the pick-up station, and setReturnCarStation later
 * replaces it with the chosen one. Tapping the change link opens ChangeReturnStationActivity for a
 * result through MainActivity, unless the label marks a fixed return point. Tapping the distance
 * opens StationNavActivity for the pick-up station. show and hide fade the panel over 300 ms and
 * switch its visibility once each fade ends.
 */
package com.selsaro.youche.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsaro.youche.R;
import com.selsaro.youche.ui.main.MainActivity;
import com.selsaro.youche.ui.order.ChangeReturnStationActivity;
import com.selsaro.youche.ui.order.StationNavActivity;

/**
 * 选点之后的底部站点信息
 */
public class StationInfoView extends RelativeLayout {

    Intent intent;

    /**
     * Forwarded to ChangeReturnStationActivity, and it forces the arrow icon onto the change link.
     */
    boolean isPlus;

    TextView pickText;
    TextView returnText;
    TextView changeText;
    TextView distText;//显示取车点距离自己多远

    Animation mShowAction;
    Animation mHiddenAction;

    String pickCarStationName;

    /**
     * Sent to the change screen so the current choice can be shown, with pickCarStationId as the
     * fallback.
     */
    String returnStationId;
    String returnStationName;
    String pickCarStationId;

    public StationInfoView(Context context) {
        this(context, null);
    }

    public StationInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_stationinfo, this, true);
        initView();
    }

    private void initView() {
        pickText = findViewById(R.id.tv_stationinfoview_pickstation);
        distText = findViewById(R.id.tv_stationinfoview_dist);
        returnText = findViewById(R.id.tv_stationinfoview_backstation);
        changeText = findViewById(R.id.tv_stationinfoview_changestation);

        mShowAction = new AlphaAnimation(0, 1);
        mShowAction.setDuration(300);
        mShowAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                StationInfoView.this.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        mHiddenAction = new AlphaAnimation(1, 0);
        mHiddenAction.setDuration(300);
        mHiddenAction.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // INVISIBLE rather than GONE, so the panel keeps its place in the layout.
                StationInfoView.this.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        distText.setOnClickListener(onStationInfoViewClicked);
        changeText.setOnClickListener(onStationInfoViewClicked);
    }

    /**
     * 设置车站信息
     *
     * @param pickStationId   取车站点ID
     * @param pickStationName 取车站点名字
     * @param remainDist      步行距离
     * @param canChangeStation           还车站点是否可选
     * @param isPlus          是否为plus车
     */
    public void setPickReturnText(String pickStationId, String pickStationName, int remainDist, boolean canChangeStation, boolean isPlus) {
        // The return station is reset to the pick-up station, and both texts show the pick-up
        // name. returnStationName is not cleared here.
        this.pickCarStationId = pickStationId;
        this.pickCarStationName = pickStationName;
        this.returnStationId = pickCarStationId;
        this.isPlus = isPlus;

        pickText.setText(getStyleText(pickCarStationName));
        returnText.setText(getStyleText(pickCarStationName));
        distText.setText(getRightDistString(remainDist));
        changeText.setText(canChangeStation ? "更换还车点" : "原地还车点");
        // An arrow appears for plus cars or when the station can be changed. A plus car with a
        // fixed return point therefore shows an arrow, yet clicking does nothing.
        changeText.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, isPlus ? R.drawable.ic_rightarrow_blue : (canChangeStation ? R.drawable.ic_rightarrow_blue : 0), 0);
    }

    /**
     * 改变还车站点后 更新View数据
     */
    public void setReturnCarStation(String stationId, String stationName) {
        this.returnStationId = stationId;
        this.returnStationName = stationName;
        returnText.setText(getStyleText(returnStationName));
    }

    private View.OnClickListener onStationInfoViewClicked = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_stationinfoview_changestation:
                    // The decision reads the label that setPickReturnText wrote, so both places
                    // must keep the same string.
                    if (!changeText.getText().equals("原地还车点")) {
                        // The activity is started from MainActivity with request code 10101, so
                        // the result arrives there and not in this view.
                        intent = new Intent(getContext(), ChangeReturnStationActivity.class);
                        intent.putExtra("stationId", returnStationId != null ? returnStationId : pickCarStationId);
                        intent.putExtra("isPlus",isPlus);
                        ((MainActivity) getContext()).startActivityForResult(intent, 10101);
                    }
                    break;
                case R.id.tv_stationinfoview_dist:
                    // Nothing happens until setPickReturnText has supplied a pick-up station id.
                    if(pickCarStationId != null){
                        intent = new Intent(getContext(), StationNavActivity.class);
                        intent.putExtra("from",0);
                        intent.putExtra("stationId",pickCarStationId);
                        getContext().startActivity(intent);
                    }
                    break;
            }
        }
    };

    /**
     * 获取站点名字的样式，过长时截断并加颜色
     */
    private SpannableStringBuilder getStyleText(String stationName){
        // Names longer than 16 characters are cut to 16 plus "...", so a 20-character name becomes
        // 19 characters. A null name throws here.
        if(stationName.length() > 16){
            stationName = stationName.substring(0,16).concat("...");
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(stationName);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.BLACK);
        builder.setSpan(colorSpan,0,stationName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 拼接字符串改变距离表示
     */
    private String getRightDistString(int orginDist){
        // Above 2000 m the value is shown in whole kilometres, using integer division, for example
        // 2500 gives "步行大于2公里". Distances of 2000 m or less are shown in metres.
        if(orginDist > 2000){
            return String.format("步行大于%1s公里",orginDist / 1000);
        }
        return String.format("步行%1s米",orginDist);
    }

    public void show() {
        this.clearAnimation();
        this.setAnimation(mShowAction);
        this.startAnimation(mShowAction);
    }

    public void hide() {
        this.clearAnimation();
        this.setAnimation(mHiddenAction);
        this.startAnimation(mHiddenAction);
    }

    public boolean isVisable(){
        return getVisibility() == VISIBLE;
    }
}
