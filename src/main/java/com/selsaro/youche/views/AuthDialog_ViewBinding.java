/*
 * Binds the five text views of the common dialog layout to an AuthDialog. Clicks on the left,
 * right and confirm views all go to its single onClick, which tells them apart by view id. Each
 * clickable view is stored so that unbind can remove its listener, and unbind may run only once.
 */
package com.selsaro.youche.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selsaro.youche.R;

public class AuthDialog_ViewBinding implements Unbinder {
  private AuthDialog target;

  private View view2131296665;

  private View view2131296666;

  private View view2131296663;

  @UiThread
  public AuthDialog_ViewBinding(AuthDialog target) {
    // Searches from the dialog's decor view, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AuthDialog_ViewBinding(final AuthDialog target, View source) {
    this.target = target;

    View view;
    target.titleText = Utils.findRequiredViewAsType(source, R.id.tv_commondialog_title, "field 'titleText'", TextView.class);
    // Looked up once as a plain View for the click listener, then cast to TextView for the field;
    // a missing id or a wrong type fails here at bind time.
    view = Utils.findRequiredView(source, R.id.tv_commondialog_left, "field 'leftText' and method 'onClick'");
    target.leftText = Utils.castView(view, R.id.tv_commondialog_left, "field 'leftText'", TextView.class);
    view2131296665 = view;
    // The debouncing listener ignores rapid repeat taps and passes the tapped view on, so onClick
    // can switch on its id.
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
    view = Utils.findRequiredView(source, R.id.tv_commondialog_confirm, "field 'confirmText' and method 'onClick'");
    target.confirmText = Utils.castView(view, R.id.tv_commondialog_confirm, "field 'confirmText'", TextView.class);
    view2131296663 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.contentText = Utils.findRequiredViewAsType(source, R.id.tv_commondialog_content, "field 'contentText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AuthDialog target = this.target;
    // Guards against unbinding twice; the target reference is cleared before the fields, so a
    // repeat call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears the view fields so the dialog no longer holds references to its views.
    target.titleText = null;
    target.leftText = null;
    target.rightText = null;
    target.confirmText = null;
    target.contentText = null;

    view2131296665.setOnClickListener(null);
    view2131296665 = null;
    view2131296666.setOnClickListener(null);
    view2131296666 = null;
    view2131296663.setOnClickListener(null);
    view2131296663 = null;
  }
}
