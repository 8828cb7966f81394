/*
 * Binds the views of OrderPrepareFragment's layout into its fields and routes clicks on four of
 * them to the fragment's onClick. The constructor does all the lookups. It keeps the fragment and
 * the four clickable views so that unbind can undo exactly what the constructor set up. unbind
 * clears every bound field and detaches the listeners, and it may run only once per binding.
 */
package com.selsaro.youche.ui.order.orderfragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.selsaro.youche.R;

/**
 * Must be constructed on the UI thread with the inflated layout root as source, before the
 * fragment touches any bound field.
 */
public class OrderPrepareFragment_ViewBinding implements Unbinder {
  private OrderPrepareFragment target;

  /**
   * The view behind closeStationInfoImage, kept only so unbind can detach its listener.
   */
  private View view2131296416;

  /**
   * The view behind feeText, kept for the same reason.
   */
  private View view2131296729;

  /**
   * The view behind pickCarStationText, kept so its listener can be removed.
   */
  private View view2131296730;

  /**
   * The view behind returnCarStationText, kept so its listener can be removed.
   */
  private View view2131296731;

  @UiThread
  public OrderPrepareFragment_ViewBinding(final OrderPrepareFragment target, View source) {
    this.target = target;

    View view;
    // Throws IllegalStateException if the id is absent or the view is not of the given class; the
    // quoted text names the field in that message.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_order, "field 'mapView'", MapView.class);
    target.orderStatusText = Utils.findRequiredViewAsType(source, R.id.tv_order_status, "field 'orderStatusText'", TextView.class);
    target.carTypeText = Utils.findRequiredViewAsType(source, R.id.tv_order_cartype, "field 'carTypeText'", TextView.class);
    target.carCoverImage = Utils.findRequiredViewAsType(source, R.id.iv_order_carcover, "field 'carCoverImage'", ImageView.class);
    // Views that need both a field and a click handler are looked up once, cast for the field,
    // then stored and given a listener.
    view = Utils.findRequiredView(source, R.id.iv_order_closestation, "field 'closeStationInfoImage' and method 'onClick'");
    target.closeStationInfoImage = Utils.castView(view, R.id.iv_order_closestation, "field 'closeStationInfoImage'", ImageView.class);
    view2131296416 = view;
    // A debouncing listener drops a second tap that arrives before the first has been handled; all
    // four listeners call the same target.onClick, which must branch on the view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.titleBgLayout = Utils.findRequiredViewAsType(source, R.id.layout_order_carinfo, "field 'titleBgLayout'", RelativeLayout.class);
    target.createTimeText = Utils.findRequiredViewAsType(source, R.id.tv_order_creattime, "field 'createTimeText'", TextView.class);
    target.usedTimeText = Utils.findRequiredViewAsType(source, R.id.tv_order_usetime, "field 'usedTimeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_order_fee, "field 'feeText' and method 'onClick'");
    target.feeText = Utils.castView(view, R.id.tv_order_fee, "field 'feeText'", TextView.class);
    view2131296729 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.stationLayout = Utils.findRequiredViewAsType(source, R.id.layout_order_station, "field 'stationLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.tv_order_pickcarstation, "field 'pickCarStationText' and method 'onClick'");
    target.pickCarStationText = Utils.castView(view, R.id.tv_order_pickcarstation, "field 'pickCarStationText'", TextView.class);
    view2131296730 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_order_returncarstation, "field 'returnCarStationText' and method 'onClick'");
    target.returnCarStationText = Utils.castView(view, R.id.tv_order_returncarstation, "field 'returnCarStationText'", TextView.class);
    view2131296731 = view;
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
    OrderPrepareFragment target = this.target;
    // A second unbind on the same binding fails here instead of touching a detached fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the field resets is what makes any later call hit the guard above.
    this.target = null;

    target.mapView = null;
    target.orderStatusText = null;
    target.carTypeText = null;
    target.carCoverImage = null;
    target.closeStationInfoImage = null;
    target.titleBgLayout = null;
    target.createTimeText = null;
    target.usedTimeText = null;
    target.feeText = null;
    target.stationLayout = null;
    target.pickCarStationText = null;
    target.returnCarStationText = null;

    // Detaching the listeners drops the anonymous classes' hold on the fragment while the views
    // may still be alive.
    view2131296416.setOnClickListener(null);
    view2131296416 = null;
    view2131296729.setOnClickListener(null);
    view2131296729 = null;
    view2131296730.setOnClickListener(null);
    view2131296730 = null;
    view2131296731.setOnClickListener(null);
    view2131296731 = null;
  }
}
