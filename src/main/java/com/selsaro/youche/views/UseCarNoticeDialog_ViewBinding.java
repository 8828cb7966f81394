/*
 * Connects UseCarNoticeDialog's annotated fields and click method to the views in the dialog
 * window. The constructor looks up each required view by id, assigns it to the dialog field and
 * wraps both button clicks in debouncing listeners that call the dialog's onClick. unbind reverses
 * this and may run only once.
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

public class UseCarNoticeDialog_ViewBinding implements Unbinder {
  private UseCarNoticeDialog target;

  private View leftView;
  private View rightView;

  @UiThread
  public UseCarNoticeDialog_ViewBinding(UseCarNoticeDialog target) {
    // Uses the window's decor view as the lookup root, so the dialog's content view must already
    // be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UseCarNoticeDialog_ViewBinding(final UseCarNoticeDialog target, View source) {
    this.target = target;

    View view;
    target.titleText = Utils.findRequiredViewAsType(source, R.id.tv_commondialog_title, "field 'titleText'", TextView.class);
    // A required lookup fails with an exception naming the field and method if the id is missing.
    // The view is kept so that unbind can detach its listener later.
    view = Utils.findRequiredView(source, R.id.tv_commondialog_left, "field 'leftText' and method 'onClick'");
    target.leftText = Utils.castView(view, R.id.tv_commondialog_left, "field 'leftText'", TextView.class);
    leftView = view;
    // Debouncing drops a second click that arrives before the listener is re-enabled on the main
    // thread, so one burst of taps calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_commondialog_right, "field 'rightText' and method 'onClick'");
    target.rightText = Utils.castView(view, R.id.tv_commondialog_right, "field 'rightText'", TextView.class);
    rightView = view;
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
    UseCarNoticeDialog target = this.target;
    // The target doubles as the bound flag, so a second unbind finds it null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleText = null;
    target.leftText = null;
    target.rightText = null;
    target.recyclerView = null;
    target.contentText = null;

    // Removing the listeners drops their references to the dialog.
    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
  }
}
