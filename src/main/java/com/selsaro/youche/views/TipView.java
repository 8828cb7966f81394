/*
 * Shows a small tip text whose icons and tap action depend on an integer code set through
 * setTypeStyle. The code is kept in tipCode, and the click listener registered in the constructor
 * reads it at tap time. A tap before setTypeStyle is called, while the code is still 0, does
 * nothing.
 */
package com.selsaro.youche.views;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.selsaro.youche.R;
import com.selsaro.youche.ui.account.LoginActivity;
import com.selsaro.youche.ui.account.auth.AuthActivity;
import com.selsaro.youche.ui.account.wallet.SelfPaymentActivity;
import com.selsaro.youche.ui.order.IllegalListActivity;
import com.selsaro.youche.ui.order.OrderActivity;

public class TipView extends AppCompatTextView {

    int tipCode;


    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(onClickListener);

    }


    /**
     * Stores the code first so the click listener sees it, then sets the text at 12 sp and picks
     * the compound drawables. Codes 1, 2, 5, 9 and 11 get only the start warning icon, and 3 gets
     * an id-card icon with an end arrow. Codes 4, 6, 7, 8 and 10 get the warning icon with the
     * arrow. Code 12 and any unlisted code leave whatever drawables were set before.
     */
    public void setTypeStyle(int code, String tips) {
        tipCode = code;
        setText(tips);
        setTextSize(12);
        switch (tipCode) {
            case 1:
            case 2:
            case 5:
            case 9:
            case 11:
                setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_warning), null, null, null);
                break;
            case 3:
                setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_idcard_white), null, getResources().getDrawable(R.drawable.ic_rightarrow_white), null);
                break;
            case 4:
            case 6:
                setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_warning), null, getResources().getDrawable(R.drawable.ic_rightarrow_white), null);

                break;
            case 7:
            case 8:
            case 10:


                setCompoundDrawablesRelativeWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_warning), null, getResources().getDrawable(R.drawable.ic_rightarrow_white), null);

                break;
            case 12:

                break;

        }
    }

    OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Codes 3, 4, 6, 7, 8 and 10 open an activity, and these are the codes that show an
            // end arrow. Every other code ignores the tap.
            switch (tipCode) {
                case 1:
                case 2:

                    break;
                case 3:
                    getContext().startActivity(new Intent(getContext(), LoginActivity.class));

                    break;
                case 4:
                case 6:
                    getContext().startActivity(new Intent(getContext(), AuthActivity.class));
                    break;
                case 5:
                    break;
                case 7:
                    getContext().startActivity(new Intent(getContext(), SelfPaymentActivity.class));
                    break;
                case 8:
                    getContext().startActivity(new Intent(getContext(), IllegalListActivity.class));

                    break;
                case 9:
                    break;
                case 10:
                    getContext().startActivity(new Intent(getContext(), OrderActivity.class));

                    break;
                case 11:
                    break;
                case 12:
                    break;

            }
        }
    };


}
