/*
 * Binds the views of OrderProcessFragment's layout into its fields and routes taps on four views
 * to the fragment's onClick. It keeps those four views so that unbind can detach their listeners
 * after clearing every bound field. The constructor must run on the UI thread before the fragment
 * uses its fields, and unbind may be called only once.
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

public class OrderProcessFragment_ViewBinding implements Unbinder {
  private OrderProcessFragment target;

  /**
   * The view behind currentFeeText, kept only so unbind can detach its listener.
   */
  private View view2131296741;

  /**
   * The view behind pickCarText, kept for the same reason.
   */
  private View view2131296750;

  /**
   * The view behind returnCarText, kept for the same reason.
   */
  private View view2131296751;

  /**
   * The tip view, which has no field in the fragment; this reference is the only handle for
   * removing its listener.
   */
  private View view2131296753;

  @UiThread
  public OrderProcessFragment_ViewBinding(final OrderProcessFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException naming the quoted field if the id is absent or the view has the
    // wrong class, so the layout must contain every id used here.
    target.statusText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_status, "field 'statusText'", TextView.class);
    target.carTypeText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_cartype, "field 'carTypeText'", TextView.class);
    target.couponText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_couponamount, "field 'couponText'", TextView.class);
    target.balanceText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_balancesum, "field 'balanceText'", TextView.class);
    // A view that needs a field and a click handler is looked up once, cast for the field, then
    // stored and given a listener.
    view = Utils.findRequiredView(source, R.id.tv_orderprocess_amount, "field 'currentFeeText' and method 'onClick'");
    target.currentFeeText = Utils.castView(view, R.id.tv_orderprocess_amount, "field 'currentFeeText'", TextView.class);
    view2131296741 = view;
    // The debouncing listener ignores a repeat tap that arrives before the first is handled; every
    // listener calls the same onClick, which branches on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.createTimeText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_creattime, "field 'createTimeText'", TextView.class);
    target.useTimeText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_usetime, "field 'useTimeText'", TextView.class);
    target.milageText = Utils.findRequiredViewAsType(source, R.id.tv_orderprocess_milage, "field 'milageText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_orderprocess_pickcarstation, "field 'pickCarText' and method 'onClick'");
    target.pickCarText = Utils.castView(view, R.id.tv_orderprocess_pickcarstation, "field 'pickCarText'", TextView.class);
    view2131296750 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_orderprocess_returncarstation, "field 'returnCarText' and method 'onClick'");
    target.returnCarText = Utils.castView(view, R.id.tv_orderprocess_returncarstation, "field 'returnCarText'", TextView.class);
    view2131296751 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.carCoverImage = Utils.findRequiredViewAsType(source, R.id.iv_orderprocess_carcover, "field 'carCoverImage'", ImageView.class);
    target.cancelLayout = Utils.findRequiredViewAsType(source, R.id.layout_orderprocess_cancel, "field 'cancelLayout'", LinearLayout.class);
    target.payOptionLayout = Utils.findRequiredViewAsType(source, R.id.layout_orderprocess_payoption, "field 'payOptionLayout'", RelativeLayout.class);
    target.parentLayout = Utils.findRequiredViewAsType(source, R.id.layout_orderprocess, "field 'parentLayout'", RelativeLayout.class);
    target.payButton = Utils.findRequiredViewAsType(source, R.id.btn_orderprocess_pay, "field 'payButton'", Button.class);
    // Only a click handler is wanted here, so the view is found but never cast or stored in the
    // fragment.
    view = Utils.findRequiredView(source, R.id.tv_orderprocess_tip1, "method 'onClick'");
    view2131296753 = view;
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
    OrderProcessFragment target = this.target;
    // A repeated unbind fails here instead of writing to a fragment that was already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means any later unbind hits the guard above.
    this.target = null;

    target.statusText = null;
    target.carTypeText = null;
    target.couponText = null;
    target.balanceText = null;
    target.currentFeeText = null;
    target.createTimeText = null;
    target.useTimeText = null;
    target.milageText = null;
    target.pickCarText = null;
    target.returnCarText = null;
    target.carCoverImage = null;
    target.cancelLayout = null;
    target.payOptionLayout = null;
    target.parentLayout = null;
    target.payButton = null;

    // Removing the listeners releases the anonymous classes' hold on the fragment, even if the
    // views outlive this binding.
    view2131296741.setOnClickListener(null);
    view2131296741 = null;
    view2131296750.setOnClickListener(null);
    view2131296750 = null;
    view2131296751.setOnClickListener(null);
    view2131296751 = null;
    view2131296753.setOnClickListener(null);
    view2131296753 = null;
  }
}
