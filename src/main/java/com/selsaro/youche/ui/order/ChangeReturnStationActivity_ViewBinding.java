/*
 * Connects ChangeReturnStationActivity's annotated fields to views found by id under a root view,
 * and routes taps on the cancel and back-here views to its onClick. The constructor fills every
 * field and attaches the two click listeners. unbind reverses both steps, and a second call
 * throws.
 */
package com.selsaro.youche.ui.order;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.baidu.mapapi.map.MapView;
import com.selsaro.youche.R;

public class ChangeReturnStationActivity_ViewBinding implements Unbinder {
    private ChangeReturnStationActivity target;

    /**
     * Keep the two clickable views so unbind can detach their listeners after the activity's
     * fields are cleared.
     */
    private View view2131296659;
    private View view2131296658;

    @UiThread
    public ChangeReturnStationActivity_ViewBinding(ChangeReturnStationActivity target) {
        // Without an explicit root, views are looked up under the activity window's decor view.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public ChangeReturnStationActivity_ViewBinding(final ChangeReturnStationActivity target, View source) {
        this.target = target;

        View view;
        // A required lookup throws if the id is missing from the layout or the view has the wrong
        // type, so a layout change surfaces at bind time.
        target.searchEdit = Utils.findRequiredViewAsType(source, R.id.edit_changereturnstation, "field 'searchEdit'", EditText.class);
        view = Utils.findRequiredView(source, R.id.tv_changereturnstation_cancel, "field 'cancelText' and method 'onClick'");
        target.cancelText = Utils.castView(view, R.id.tv_changereturnstation_cancel, "field 'cancelText'", TextView.class);
        view2131296659 = view;
        // The debouncing listener ignores repeat taps that come before the first one has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.stationNameText = Utils.findRequiredViewAsType(source, R.id.tv_changereturnstation_name, "field 'stationNameText'", TextView.class);
        target.stationAddressText = Utils.findRequiredViewAsType(source, R.id.tv_changereturnstation_address, "field 'stationAddressText'", TextView.class);
        target.returnFeeText = Utils.findRequiredViewAsType(source, R.id.tv_changereturnstation_fee, "field 'returnFeeText'", TextView.class);
        view = Utils.findRequiredView(source, R.id.tv_changereturnstation_backhere, "field 'backHereText' and method 'onClick'");
        target.backHereText = Utils.castView(view, R.id.tv_changereturnstation_backhere, "field 'backHereText'", TextView.class);
        view2131296658 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.mapView = Utils.findRequiredViewAsType(source, R.id.map_changereturnstation, "field 'mapView'", MapView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rv_changreturnbackstation, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        ChangeReturnStationActivity target = this.target;
        // The target is cleared first, so any repeat call fails here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchEdit = null;
        target.cancelText = null;
        target.stationNameText = null;
        target.stationAddressText = null;
        target.returnFeeText = null;
        target.backHereText = null;
        target.mapView = null;
        target.recyclerView = null;

        view2131296659.setOnClickListener(null);
        view2131296659 = null;
        view2131296658.setOnClickListener(null);
        view2131296658 = null;
    }
}
