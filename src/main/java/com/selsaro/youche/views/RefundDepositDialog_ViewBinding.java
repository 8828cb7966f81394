/*
 * Connects RefundDepositDialog's five view fields to its layout and routes clicks on the left and
 * right buttons to its onClick. ButterKnife.bind(dialog) finds this class by name. The constructor
 * does the lookups and unbind undoes them. Both button views are kept in fields so that unbind can
 * remove their listeners.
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

public class RefundDepositDialog_ViewBinding implements Unbinder {
  private RefundDepositDialog target;

  private View view2131296665;

  private View view2131296666;

  @UiThread
  public RefundDepositDialog_ViewBinding(RefundDepositDialog target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RefundDepositDialog_ViewBinding(final RefundDepositDialog target, View source) {
    this.target = target;

    View view;
    target.titleText = Utils.findRequiredViewAsType(source, R.id.tv_commondialog_title, "field 'titleText'", TextView.class);
    // findRequiredView throws if the id is missing, and castView then checks the type, so one
    // lookup serves both the field and the click wiring.
    view = Utils.findRequiredView(source, R.id.tv_commondialog_left, "field 'leftText' and method 'onClick'");
    target.leftText = Utils.castView(view, R.id.tv_commondialog_left, "field 'leftText'", TextView.class);
    view2131296665 = view;
    // The debouncing listener ignores clicks on any debounced view until a re-enable posted to the
    // main thread has run, so a fast double tap cannot call onClick twice.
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
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_commondialog, "field 'recyclerView'", RecyclerView.class);
    target.contentText = Utils.findRequiredViewAsType(source, R.id.tv_commondialog_content, "field 'contentText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RefundDepositDialog target = this.target;
    // Throws on a second unbind, because target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.leftText = null;
    target.rightText = null;
    target.recyclerView = null;
    target.contentText = null;

    // Removing the listeners stops the buttons from calling into the dialog after unbind.
    view2131296665.setOnClickListener(null);
    view2131296665 = null;
    view2131296666.setOnClickListener(null);
    view2131296666 = null;
  }
}
