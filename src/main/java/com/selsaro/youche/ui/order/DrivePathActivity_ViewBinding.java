/*
 * Finds each view that DrivePathActivity needs by id, puts it in the matching field, and wires the
 * back icon to the activity's onClick. unbind reverses all of this and may run only once per
 * binding.
 */
package com.selsaro.youche.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.selsaro.youche.R;

public class DrivePathActivity_ViewBinding implements Unbinder {
  private DrivePathActivity target;

  private View ivBackView;

  @UiThread
  public DrivePathActivity_ViewBinding(DrivePathActivity target) {
    // When no root is given, the search starts from the window's decor view, which covers the
    // whole activity layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DrivePathActivity_ViewBinding(final DrivePathActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or has the wrong type, and the quoted
    // string names the field in that error.
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_drivepath, "field 'mapView'", MapView.class);
    target.startTimeText = Utils.findRequiredViewAsType(source, R.id.tv_drivepath_starttime, "field 'startTimeText'", TextView.class);
    target.useTimeText = Utils.findRequiredViewAsType(source, R.id.tv_drivepath_usetime, "field 'useTimeText'", TextView.class);
    target.endTimeText = Utils.findRequiredViewAsType(source, R.id.tv_drivepath_endtime, "field 'endTimeText'", TextView.class);
    target.pickCarText = Utils.findRequiredViewAsType(source, R.id.tv_drivepath_pickcarstation, "field 'pickCarText'", TextView.class);
    target.returnCarText = Utils.findRequiredViewAsType(source, R.id.tv_drivepath_returncarstation, "field 'returnCarText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    // The view is kept so that unbind can detach its listener.
    ivBackView = view;
    // The debouncing listener drops a click that comes right after an earlier one, so rapid taps
    // do not call finish twice.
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
    DrivePathActivity target = this.target;
    // A second call to unbind fails here instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields are nulled, so any later unbind call hits the check
    // above.
    this.target = null;

    target.mapView = null;
    target.startTimeText = null;
    target.useTimeText = null;
    target.endTimeText = null;
    target.pickCarText = null;
    target.returnCarText = null;

    ivBackView.setOnClickListener(null);
    ivBackView = null;
  }
}
