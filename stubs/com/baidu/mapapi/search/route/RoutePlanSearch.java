// Stand-in for the Baidu map SDK class RoutePlanSearch (the route server). A walking search answers,
// posted on the main thread, with one straight route from the start to the end node: its length is
// the great-circle distance in metres (rounded), its time that length walked at 1.2 m/s (rounded
// seconds). After destroy() no result is delivered.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.List;

public class RoutePlanSearch {

    private static final double WALKING_SPEED = 1.2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    /** Starts the search; false when a node or its location is missing or the search is destroyed. */
    public boolean walkingSearch(WalkingRoutePlanOption option) {
        if (destroyed || option == null || option.from == null || option.to == null
                || option.from.location == null || option.to.location == null) {
            return false;
        }
        final LatLng from = option.from.location;
        final LatLng to = option.to.location;
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnGetRoutePlanResultListener l = listener;
                if (destroyed || l == null) {
                    return;
                }
                double metres = DistanceUtil.getDistance(from, to);
                List<WalkingRouteLine> lines = new ArrayList<>();
                lines.add(new WalkingRouteLine((int) Math.round(metres), (int) Math.round(metres / WALKING_SPEED)));
                l.onGetWalkingRouteResult(new WalkingRouteResult(lines));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }
}
