/*
 * Connects ImageBrowseDialog's two view fields to views in its layout and clears them again on
 * unbind. ButterKnife.bind(dialog) finds this class by name and uses the window's decor view as
 * the search root.
 */
package com.selsaro.youche.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.selsaro.youche.R;

public class ImageBrowseDialog_ViewBinding implements Unbinder {
    private ImageBrowseDialog target;

    @UiThread
    public ImageBrowseDialog_ViewBinding(ImageBrowseDialog target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ImageBrowseDialog_ViewBinding(ImageBrowseDialog target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has a different type, so the layout
        // must contain both views.
        target.adPager = Utils.findRequiredViewAsType(source, R.id.pager_imagebrowsedialog, "field 'adPager'", ViewPager.class);
        target.dotLayout = Utils.findRequiredViewAsType(source, R.id.layout_imagebrowsedialog_dot, "field 'dotLayout'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ImageBrowseDialog target = this.target;
        // A null target means unbind has already run, so a second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.adPager = null;
        target.dotLayout = null;
    }
}
