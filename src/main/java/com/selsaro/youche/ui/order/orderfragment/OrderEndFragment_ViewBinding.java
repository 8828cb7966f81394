/*
 * Wires the views of an OrderEndFragment layout to its fields and click handler, and later undoes
 * that wiring. The constructor looks up each view in source by id, casts it to the field's type
 * and assigns it to target. Five of those views, plus one view with no field, also get a click
 * listener that forwards to target.onClick. The clickable views are kept in this object's fields
 * so that unbind, which must run once and after the constructor, can detach their listeners and
 * drop every reference to the fragment's views.
 */
package com.selsaro.youche.ui.order.orderfragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.selsaro.youche.R;

public class OrderEndFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind and set to null there, so a second unbind call is detected.
   */
  private OrderEndFragment target;

  /**
   * Each of these six fields keeps a view that received a click listener, so unbind can remove the
   * listener from exactly that view.
   */
  private View view2131296743;

  private View view2131296741;

  private View view2131296749;

  private View view2131296753;

  private View view2131296299;

  private View view2131296746;

  @UiThread
  public OrderEndFragment_ViewBinding(final OrderEndFragment target, View source) {
    this.target = target;

    // A missing id or a view of another class makes the lookup throw rather than leave the field
    // null; the string only labels the field in that error.
    target.statusText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_status, "field 'statusText'", TextView.class);
    target.carTypeText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_cartype, "field 'carTypeText'", TextView.class);
    target.couponAmountText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_couponamount, "field 'couponAmountText'", TextView.class);
    View view;
    // The view is fetched once as a plain View because it serves two bindings: the cast field
    // below and the click listener.
    view = Utils.findRequiredView(source, R.id.tv_orderprocess_balancesum, "field 'balanceAmountText' and method 'onClick'");
    target.balanceAmountText = Utils.castView(view, R.id.tv_orderprocess_balancesum, "field 'balanceAmountText'", TextView.class);
    view2131296743 = view;
    // The debouncing listener keeps a fast double tap from calling onClick twice. Every listener
    // here passes the tapped view, so onClick tells them apart by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_orderprocess_amount, "field 'currentFeeText' and method 'onClick'");
    target.currentFeeText = Utils.castView(view, R.id.tv_orderprocess_amount, "field 'currentFeeText'", TextView.class);
    view2131296741 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.createTimeText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_creattime, "field 'createTimeText'", TextView.class);
    target.useTimeText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_usetime, "field 'useTimeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_orderprocess_milage, "field 'milageText' and method 'onClick'");
    target.milageText = Utils.castView(view, R.id.tv_orderprocess_milage, "field 'milageText'", TextView.class);
    view2131296749 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.pickCarText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_pickcarstation, "field 'pickCarText'", TextView.class);
    target.returnCarText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_returncarstation, "field 'returnCarText'", TextView.class);
    target.carCoverImage = Utils.findRequiredViewAsType(source, R.id.iv_orderprocess_carcover, "field 'carCoverImage'", ImageView.class);
    target.cacelText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_cancelreason, "field 'cacelText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_orderprocess_tip1, "field 'feeIntroText' and method 'onClick'");
    target.feeIntroText = Utils.castView(view, R.id.tv_orderprocess_tip1, "field 'feeIntroText'", TextView.class);
    view2131296753 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.cancelLayout = Utils.findRequiredViewAsType(source, R.id.layout_orderprocess_cancel, "field 'cancelLayout'", LinearLayout.class);
    target.payOptionLayout = Utils.findRequiredViewAsType(source, R.id.layout_orderprocess_payoption, "field 'payOptionLayout'", RelativeLayout.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.layout_orderprocess, "field 'parentLayout'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.btn_orderprocess_pay, "field 'payButton' and method 'onClick'");
    target.payButton = Utils.castView(view, R.id.btn_orderprocess_pay, "field 'payButton'", Button.class);
    view2131296299 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // This view has a click handler but no field, so only the listener and the kept reference are
    // set.
    view = Utils.findRequiredView(source, R.id.tv_orderprocess_coupon, "method 'onClick'");
    view2131296746 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is read and cleared before the fields are, so a repeat call finds null and throws
    // instead of touching the fragment again.
    OrderEndFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding views after its layout is gone.
    target.statusText = null;
    target.carTypeText = null;
    target.couponAmountText = null;
    target.balanceAmountText = null;
    target.currentFeeText = null;
    target.createTimeText = null;
    target.useTimeText = null;
    target.milageText = null;
    target.pickCarText = null;
    target.returnCarText = null;
    target.carCoverImage = null;
    target.cacelText = null;
    target.feeIntroText = null;
    target.cancelLayout = null;
    target.payOptionLayout = null;
    target.parentLayout = null;
    target.payButton = null;

    // Each listener captures target and would otherwise keep the fragment reachable from the view,
    // so every listener is removed.
    view2131296743.setOnClickListener(null);
    view2131296743 = null;
    view2131296741.setOnClickListener(null);
    view2131296741 = null;
    view2131296749.setOnClickListener(null);
    view2131296749 = null;
    view2131296753.setOnClickListener(null);
    view2131296753 = null;
    view2131296299.setOnClickListener(null);
    view2131296299 = null;
    view2131296746.setOnClickListener(null);
    view2131296746 = null;
  }
}
