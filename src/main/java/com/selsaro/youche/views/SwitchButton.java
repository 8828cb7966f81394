/*
 * Provides a two-state best/plus toggle whose whole area can be tapped. Each click flips isPlus,
 * swaps which label is selected, slides the indicator with one of two fixed animations and passes
 * the new state to an optional listener. The touch overrides only log before handing off to the
 * default handling.
 */
package com.selsaro.youche.views;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selsaro.youche.R;

public class SwitchButton extends LinearLayout {
    RelativeLayout switchLayout;
    TextView bestText, plusText;
    View toggleView;
    boolean isPlus;

    TranslateAnimation mToLeftAction, mToRightAction;

    OnSwitchButtonClickListener listener;
    public SwitchButton(Context context) {
        this(context, null);

    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_switchbtn,this,true);
        // The onClickListener field is initialized before this constructor body runs, so it is
        // already non-null here. Because it is a View.OnClickListener, this calls the inherited
        // setter, not the listener overload below.
        setOnClickListener(onClickListener);
        initView();

    }

    private void initView() {
        switchLayout=findViewById(R.id.layout_switchbtn);
        bestText=findViewById(R.id.tv_switchbtn_best);
        plusText=findViewById(R.id.tv_switchbtn_plus);
        toggleView=findViewById(R.id.view_switchbtn_toggle);
        bestText.setSelected(true);
        isPlus=false;

        // Moves the toggle from 45% of its parent's width back to 0. Fill-after keeps it at the
        // end offset, since the animation doesn't change the view's layout position.
        mToLeftAction = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.45f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f
        );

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

    }

    private OnClickListener onClickListener =new OnClickListener() {
        @Override
        public void onClick(View v) {
            if(isPlus){
                bestText.setSelected(true);
                plusText.setSelected(false);
                // Cancels any slide still in progress, so rapid taps restart from the fixed start
                // offset.
                toggleView.clearAnimation();
                toggleView.startAnimation(mToLeftAction);
                isPlus=false;
            }else{

                bestText.setSelected(false);
                plusText.setSelected(true);
                toggleView.clearAnimation();
                toggleView.startAnimation(mToRightAction);
                isPlus=true;
            }
            // Called with the state after the flip.
            if(listener!=null){
                listener.onSwitchButtonClickLister(isPlus);
            }
        }
    };

    public interface OnSwitchButtonClickListener{
        void onSwitchButtonClickLister(boolean isPlusStation);
    }

    /**
     * Overloads the View setter by parameter type. This only stores the state-change listener and
     * does not replace the click handling wired in the constructor.
     */
    public void setOnClickListener(OnSwitchButtonClickListener listener){
        this.listener=listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Logs every touch and returns the default result, so dispatch behaves as it would for a
        // plain LinearLayout.
        Log.d("swtichbutton","swtichbutton dispatchTouchEvent");


        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.d("swtichbutton","swtichbutton onTouchEvent");
        return super.onTouchEvent(event);
    }
}
