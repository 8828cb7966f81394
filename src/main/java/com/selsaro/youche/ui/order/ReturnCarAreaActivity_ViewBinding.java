/*
 * Connects ReturnCarAreaActivity's view fields and back-button click to its layout, and undoes
 * that in unbind. The one-argument constructor looks views up in the window's decor view. Each
 * lookup is by id and type, and its string names the field or method for the error raised when the
 * view is missing. The back view is kept in view2131296393 so unbind can remove its listener.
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

public class ReturnCarAreaActivity_ViewBinding implements Unbinder {
  private ReturnCarAreaActivity target;

  private View view2131296393;

  @UiThread
  public ReturnCarAreaActivity_ViewBinding(ReturnCarAreaActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReturnCarAreaActivity_ViewBinding(final ReturnCarAreaActivity target, View source) {
    this.target = target;

    View view;
    target.mapView = Utils.findRequiredViewAsType(source, R.id.map_returncararea, "field 'mapView'", MapView.class);
    target.areaText = Utils.findRequiredViewAsType(source, R.id.tv_returncararea_tip4, "field 'areaText'", TextView.class);
    target.feeText = Utils.findRequiredViewAsType(source, R.id.tv_returncararea_tip5, "field 'feeText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
    view2131296393 = view;
    // ButterKnife's debouncing listener ignores a second click that arrives before the first has
    // been handled.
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
    ReturnCarAreaActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any second unbind throw the IllegalStateException above.
    this.target = null;

    target.mapView = null;
    target.areaText = null;
    target.feeText = null;

    view2131296393.setOnClickListener(null);
    view2131296393 = null;
  }
}
