/*
 * Builds a station-type toggle from an inflated layout. Tapping the switch area flips between a
 * best and a plus state, changes which label is selected, slides the toggle indicator with one of
 * two prebuilt animations and reports the new state to an optional listener. A second tap target
 * forwards to a relocation listener. moveUpLayout and moveDownLayout slide the whole inner layout
 * vertically, and moveDownLayout is the only place that removes the bottom padding moveUpLayout
 * adds.
 */
package com.selsaro.youche.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsaro.youche.R;
import com.selsaro.youche.util.UrcarUtil;

public class StationTypeSwitchView extends RelativeLayout {


    ImageView locationView;
    RelativeLayout switchLayout;
    TextView bestText, plusText;
    View toggleView;
    RelativeLayout parentLayout;
    /**
     * True when the plus side is selected. It starts false with the best label selected, and each
     * tap on the switch area inverts it before the listener is told.
     */
    boolean isPlus;

    /**
     * Built once in initView and reused on every tap.
     */
    TranslateAnimation mToLeftAction, mToRightAction;

    OnSwitchButtonClickListener switchButtonClickListener;
    OnReLocationClickeListener onReLocationClickeListener;

    public StationTypeSwitchView(Context context) {
        this(context, null);

    }

    public StationTypeSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true makes this view the parent of the layout's views, so
        // the findViewById calls in initView can only find them after this line.
        LayoutInflater.from(context).inflate(R.layout.view_stationtypeswitch, this, true);
        initView();

    }

    private void initView() {
        parentLayout = findViewById(R.id.layout_stationswitchview_parent);
        switchLayout = findViewById(R.id.layout_stationswitchview_switchbtn);
        bestText = findViewById(R.id.tv_stationswitchview_best);
        plusText = findViewById(R.id.tv_stationswitchview_plus);
        toggleView = findViewById(R.id.view_stationswitchview_toggle);
        locationView = findViewById(R.id.iv_stationswitchview_reloaction);
        bestText.setSelected(true);
        isPlus = false;

        // Slides the toggle horizontally from 45% of its parent's width back to 0 while the Y
        // offset stays 0. For a parent 200 px wide, that is a 90 px move to the left.
        mToLeftAction = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.45f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );

        // Fill-after keeps the toggle drawn at the end offset, because a TranslateAnimation moves
        // only the drawing and not the view's layout position.
        mToLeftAction.setFillAfter(true);
        mToLeftAction.setDuration(200);

        mToRightAction = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.45f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );

        mToRightAction.setFillAfter(true);

        mToRightAction.setDuration(200);

        // Both targets share one listener, which dispatches by view id.
        switchLayout.setOnClickListener(onClickListener);
        locationView.setOnClickListener(onClickListener);
    }

    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.layout_stationswitchview_switchbtn:
                    if (isPlus) {
                        bestText.setSelected(true);
                        plusText.setSelected(false);
                        // Clearing first cancels a slide still running from a quick earlier tap,
                        // so the new slide starts from its own fixed start offset.
                        toggleView.clearAnimation();
                        toggleView.startAnimation(mToLeftAction);
                        isPlus = false;
                    } else {

                        bestText.setSelected(false);
                        plusText.setSelected(true);
                        toggleView.clearAnimation();
                        toggleView.startAnimation(mToRightAction);
                        isPlus = true;


                    }
                    // The listener receives the state after the flip, so true means the plus side
                    // is now showing.
                    if (switchButtonClickListener != null) {
                        switchButtonClickListener.onSwitchButtonClickLister(isPlus);
                    }
                    break;
                case R.id.iv_stationswitchview_reloaction:

                    if (onReLocationClickeListener != null) {
                        onReLocationClickeListener.moveToMyLocation();
                    }
                    break;
            }
        }
    };

    public interface OnSwitchButtonClickListener {

        void onSwitchButtonClickLister(boolean isPlusStation);
    }

    public void setOnSwitchClickListener(OnSwitchButtonClickListener listener) {
        this.switchButtonClickListener = listener;
    }

    public interface OnReLocationClickeListener {
        void moveToMyLocation();
    }

    public void setOnReLocationClickeListener(OnReLocationClickeListener listener) {
        this.onReLocationClickeListener = listener;
    }

    /**
     * Starts the layout 80% of its parent's height below its place and slides it up to 0 over 300
     * ms. The 227 dp bottom padding is applied before the slide begins, so the padded layout is
     * what moves into view.
     */
    public void moveUpLayout() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.8f,
                Animation.RELATIVE_TO_PARENT, 0.0f
        );
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // No fill-after is set, so clearing the animation at the end leaves the layout at
                // its laid-out position.
                parentLayout.clearAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        parentLayout.setPadding(0, 0, 0, UrcarUtil.dp2px(227));
        parentLayout.startAnimation(animation);
    }

    /**
     * Slides the layout down from its place by 80% of its parent's height over 300 ms.
     */
    public void moveDownLayout() {
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.8f
        );
        animation.setDuration(300);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The padding is removed only after the slide finishes, so the padded layout is
                // what slides out. Without fill-after, the layout then returns to its laid-out
                // spot.
                parentLayout.clearAnimation();
                parentLayout.setPadding(0, 0, 0, 0);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        parentLayout.startAnimation(animation);
    }
}
