/*
 * Builds its layout in code in the constructor: an 80 dp square, rounded and translucent black,
 * with an indeterminate ProgressBar centred on a transparent window. The constructor finds the
 * Activity behind the Context once. show() checks that Activity's state before each display, and
 * dismiss() swallows the error raised when the window has already gone with its Activity.
 */
package com.selsaro.youche.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A small progress box shown while a request runs. Touching outside does not close it. show() and
 * dismiss() may be called at any time: they do nothing once the Activity it belongs to is
 * finishing or gone, or when there is nothing to dismiss.
 */
public class LoadingDialog extends Dialog {

    private Activity activity;

    public LoadingDialog(Context context) {
        super(context);
        // Null when no Activity sits behind the Context, for example an application Context;
        // show() then never treats the owner as gone.
        activity = findActivity(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        // Sizes scale with density: at 2.0 the box is at least 160 px square, with 40 px padding
        // and 16 px corners.
        int boxSize = (int) (80 * density);
        int padding = (int) (20 * density);

        GradientDrawable background = new GradientDrawable();
        // ARGB colour: alpha 0xCC (204 of 255, about 80% opaque) over black.
        background.setColor(0xCC000000);
        background.setCornerRadius(8 * density);

        FrameLayout box = new FrameLayout(context);
        box.setBackground(background);
        box.setPadding(padding, padding, padding, padding);
        box.setMinimumWidth(boxSize);
        box.setMinimumHeight(boxSize);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        box.addView(progressBar, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(box);

        Window window = getWindow();
        if (window != null) {
            // Without a transparent window background, the rounded box would sit inside the
            // theme's default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setCanceledOnTouchOutside(false);
    }

    /**
     * Peels off ContextWrapper layers through getBaseContext until an Activity appears; a Context
     * that is not a wrapper ends the loop with null.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private boolean isActivityGone() {
        if (activity == null) {
            return false;
        }
        if (activity.isFinishing()) {
            return true;
        }
        // isDestroyed exists only from API 17, so older devices rely on isFinishing alone.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

    @Override
    public void show() {
        // Checking isShowing lets overlapping requests call show() again without harm.
        if (isActivityGone() || isShowing()) {
            return;
        }
        super.show();
    }

    @Override
    public void dismiss() {
        if (!isShowing()) {
            return;
        }
        try {
            super.dismiss();
        } catch (IllegalArgumentException ignore) {
            // The window went with its Activity.
        }
    }
}
