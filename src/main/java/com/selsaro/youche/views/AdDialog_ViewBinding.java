/*
 * Finds the ad dialog's pager, dot row and close button in a source view and assigns them to the
 * dialog's fields. Clicks on the close button are routed to AdDialog.onClick through a debouncing
 * listener. unbind reverses this a single time, clearing the fields and the listener.
 */
package com.selsaro.youche.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selsaro.youche.R;

public class AdDialog_ViewBinding implements Unbinder {
  private AdDialog target;

  private View view2131296387;

  @UiThread
  public AdDialog_ViewBinding(AdDialog target) {
    // Searches from the dialog window's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AdDialog_ViewBinding(final AdDialog target, View source) {
    this.target = target;

    View view;
    target.adPager = Utils.findRequiredViewAsType(source, R.id.pager_addialog, "field 'adPager'", ViewPager.class);
    target.dotLayout = Utils.findRequiredViewAsType(source, R.id.layout_addialog_dot, "field 'dotLayout'", LinearLayout.class);
    // The close button is kept in a field only so that unbind can detach its listener.
    view = Utils.findRequiredView(source, R.id.iv_addialog_close, "method 'onClick'");
    view2131296387 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AdDialog target = this.target;
    // A second call throws, because the target reference is nulled on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.adPager = null;
    target.dotLayout = null;

    view2131296387.setOnClickListener(null);
    view2131296387 = null;
  }
}
