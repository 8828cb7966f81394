/*
 * Fills ReturnOtherStationDialog's view fields and routes both button clicks to its onClick, then
 * undoes all of it in unbind. The one-argument constructor searches the dialog window's decor
 * view. Each lookup throws an exception naming the field when the view is missing or has the wrong
 * type.
 */
package com.selsaro.youche.views;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.TextureMapView;
import com.selsaro.youche.R;

public class ReturnOtherStationDialog_ViewBinding implements Unbinder {
    private ReturnOtherStationDialog target;

    /**
     * Both button views are kept so that unbind can remove the listeners set on them.
     */
    private View view2131296758;
    private View view2131296759;

    @UiThread
    public ReturnOtherStationDialog_ViewBinding(ReturnOtherStationDialog target) {
        // The decor view only holds the dialog's views once its content is set, which is why the
        // dialog binds right after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ReturnOtherStationDialog_ViewBinding(final ReturnOtherStationDialog target, View source) {
        this.target = target;

        View view;
        target.addressText = Utils.findRequiredViewAsType(source, R.id.tv_otherstationdialog_headmid, "field 'addressText'", TextView.class);
        target.backFeeText = Utils.findRequiredViewAsType(source, R.id.tv_otherstationdialog_headright, "field 'backFeeText'", TextView.class);
        target.mapView = Utils.findRequiredViewAsType(source, R.id.map_otherstationdialog, "field 'mapView'", TextureMapView.class);
        view = Utils.findRequiredView(source, R.id.tv_otherstationdialog_left, "field 'cancelText' and method 'onClick'");
        target.cancelText = Utils.castView(view, R.id.tv_otherstationdialog_left, "field 'cancelText'", TextView.class);
        view2131296758 = view;
        // The debouncing listener ignores repeat clicks that arrive before it re-enables itself,
        // then forwards the clicked view to the dialog.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_otherstationdialog_right, "field 'backHereText' and method 'onClick'");
        target.backHereText = Utils.castView(view, R.id.tv_otherstationdialog_right, "field 'backHereText'", TextView.class);
        view2131296759 = view;
        // Same debouncing route for the confirm button, which leads to the order request.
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
        ReturnOtherStationDialog target = this.target;
        // A second call throws, because the first call clears target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.addressText = null;
        target.backFeeText = null;
        target.mapView = null;
        target.cancelText = null;
        target.backHereText = null;

        // Detaches the click handlers so the views no longer call into the dialog.
        view2131296758.setOnClickListener(null);
        view2131296758 = null;
        view2131296759.setOnClickListener(null);
        view2131296759 = null;
    }
}
