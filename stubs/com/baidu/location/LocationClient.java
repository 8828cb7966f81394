// Stand-in for the Baidu location SDK class LocationClient (the GPS / network locator). It delivers
// fixes on the main thread to the registered listeners: one right after start(), restart() or
// requestLocation(), then one every scan span (when the option's scan span is 1000 ms or more)
// until stop(). The position comes from the Java system property "youche.location" = "lat,lng"
// (default "39.915,116.404", Beijing), read anew for every fix; the city is "北京市" unless the
// system property "youche.location.city" names another. Accuracy 10 m, direction 0.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private static final String DEFAULT_LOCATION = "39.915,116.404";
    private static final String DEFAULT_CITY = "北京市";

    private final Context context;
    private final List<Object> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private Handler handler;

    private final Runnable fixTask = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            deliver();
            if (option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        addListener(listener);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        addListener(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        if (option != null) {
            this.option = option;
        }
    }

    public void start() {
        started = true;
        schedule();
    }

    public void stop() {
        started = false;
        if (handler != null) {
            handler.removeCallbacks(fixTask);
        }
    }

    public void restart() {
        stop();
        start();
    }

    /** Asks for a fix now; 0 when one is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        schedule();
        return 0;
    }

    public boolean isStarted() {
        return started;
    }

    private void addListener(Object listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** (Re)plans the fixes: one now on the main thread, the next ones every scan span. */
    private void schedule() {
        if (handler == null || handler.getLooper() != Looper.getMainLooper()) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.removeCallbacks(fixTask);
        handler.post(fixTask);
    }

    private void deliver() {
        BDLocation location = currentLocation();
        for (Object listener : new ArrayList<>(listeners)) {
            if (!listeners.contains(listener)) {
                continue;
            }
            if (listener instanceof BDAbstractLocationListener) {
                ((BDAbstractLocationListener) listener).onReceiveLocation(location);
            } else if (listener instanceof BDLocationListener) {
                ((BDLocationListener) listener).onReceiveLocation(location);
            }
        }
    }

    private BDLocation currentLocation() {
        double[] latLng = parse(System.getProperty("youche.location", DEFAULT_LOCATION));
        if (latLng == null) {
            latLng = parse(DEFAULT_LOCATION);
        }
        String city = null;
        if (option.isNeedAddress) {
            city = System.getProperty("youche.location.city", DEFAULT_CITY);
        }
        return new BDLocation(latLng[0], latLng[1], 10f, 0f, city);
    }

    private static double[] parse(String value) {
        if (value == null) {
            return null;
        }
        String[] parts = value.split(",");
        if (parts.length != 2) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
