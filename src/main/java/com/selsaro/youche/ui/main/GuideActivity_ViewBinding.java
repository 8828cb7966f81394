/*
 * Binder that wires GuideActivity's three view fields and its two click targets. The constructor
 * resolves pager_guide, iv_guide_cancel and layout_guide_dot into fields. It attaches listeners
 * that call onGuideViewClick to the cancel icon and btn_guide, and keeps both views so unbind can
 * detach their listeners after clearing the fields.
 */
package com.selsaro.youche.ui.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selsaro.youche.R;

public class GuideActivity_ViewBinding implements Unbinder {
  private GuideActivity target;

  /**
   * Holds the iv_guide_cancel view so its listener can be removed in unbind.
   */
  private View view2131296402;

  /**
   * Holds the btn_guide view, which has a click binding but no field.
   */
  private View view2131296296;

  @UiThread
  public GuideActivity_ViewBinding(GuideActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GuideActivity_ViewBinding(final GuideActivity target, View source) {
    this.target = target;

    View view;
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pager_guide, "field 'viewPager'", ViewPager.class);
    // cancelImage is both a bound field and a click target, so it is looked up once and then cast.
    view = Utils.findRequiredView(source, R.id.iv_guide_cancel, "field 'cancelImage' and method 'onGuideViewClick'");
    target.cancelImage = Utils.castView(view, R.id.iv_guide_cancel, "field 'cancelImage'", ImageView.class);
    view2131296402 = view;
    // The debouncing listener ignores rapid repeat taps, so a double tap does not start
    // MainActivity twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuideViewClick();
      }
    });
    target.dotLayout = Utils.findRequiredViewAsType(source, R.id.layout_guide_dot, "field 'dotLayout'", LinearLayout.class);
    // btn_guide is required only for its click binding and is not stored on the activity.
    view = Utils.findRequiredView(source, R.id.btn_guide, "method 'onGuideViewClick'");
    view2131296296 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onGuideViewClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GuideActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes a repeated unbind throw instead of running twice.
    this.target = null;

    target.viewPager = null;
    target.cancelImage = null;
    target.dotLayout = null;

    // Detaching the listeners stops further taps from reaching an activity whose bindings are
    // cleared.
    view2131296402.setOnClickListener(null);
    view2131296402 = null;
    view2131296296.setOnClickListener(null);
    view2131296296 = null;
  }
}
