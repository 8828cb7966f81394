/*
 * Binds the title, the left and right text views and the recycler view of the common layout to a
 * CancelOrderDialog. Left and right clicks go to its onClick through debouncing listeners. The two
 * clickable views are kept in fields so that unbind can detach their listeners. unbind clears
 * everything and refuses a second call.
 */
package com.selsaro.youche.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selsaro.youche.R;

public class CancelOrderDialog_ViewBinding implements Unbinder {
  private CancelOrderDialog target;

  private View view2131296665;

  private View view2131296666;

  @UiThread
  public CancelOrderDialog_ViewBinding(CancelOrderDialog target) {
    // Searches from the dialog's decor view, so the content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CancelOrderDialog_ViewBinding(final CancelOrderDialog target, View source) {
    this.target = target;

    View view;
    target.titleText = Utils.findRequiredViewAsType(source, R.id.tv_commondialog_title, "field 'titleText'", TextView.class);
    // Fetched as a View to attach the listener, then cast for the field; a missing view or a wrong
    // type fails at bind time.
    view = Utils.findRequiredView(source, R.id.tv_commondialog_left, "field 'leftText' and method 'onClick'");
    target.leftText = Utils.castView(view, R.id.tv_commondialog_left, "field 'leftText'", TextView.class);
    view2131296665 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_commondialog_right, "field 'rightText' and method 'onClick'");
    target.rightText = Utils.castView(view, R.id.tv_commondialog_right, "field 'rightText'", TextView.class);
    view2131296666 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The recycler view gets no click binding here; item taps are handled through its adapter.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_commondialog, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CancelOrderDialog target = this.target;
    // Throws if already unbound, since target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.leftText = null;
    target.rightText = null;
    target.recyclerView = null;

    view2131296665.setOnClickListener(null);
    view2131296665 = null;
    view2131296666.setOnClickListener(null);
    view2131296666 = null;
  }
}
