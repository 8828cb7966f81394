// Stand-in for the Baidu map SDK class BaiduMap: the map controller of one MapView/TextureMapView.
// It keeps the overlays added, the camera (target + zoom, default Beijing 39.915,116.404 at zoom
// 12), the listeners, the my-location data and the info window, and draws them (see MapSurface).
// setMapStatus/animateMapStatus apply the change at once and then report it, on the main looper,
// to the OnMapStatusChangeListener (start, start with reason 3, change, finish). The
// OnMapLoadedCallback is called (posted) once, after the view is first laid out with a size.
// Touch (handled by the view): a tap on a marker's icon -> OnMarkerClickListener; a tap on a bitmap
// info window -> its OnInfoWindowClickListener; any other tap -> OnMapClickListener.onMapClick;
// a drag pans the map and reports start / change / finish synchronously.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewParent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BaiduMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 21f;
    /** Reasons passed to onMapStatusChangeStart(MapStatus, int). */
    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER_ANIMATION = 3;
    private static final int BACKGROUND_COLOR = 0xFFF2EFE9;
    private static final int LOCATION_COLOR = 0xFF2B7CE9;

    private final MapViewSupport support;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Overlay> overlays = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private long overlayCount;

    private LatLng target = new LatLng(39.915, 116.404);
    private float zoom = 12f;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int mapType = MAP_TYPE_NORMAL;

    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapLoadedCallback mapLoadedCallback;
    private boolean laidOut;
    private boolean loadedReported;
    private boolean destroyed;

    private boolean myLocationEnabled;
    private MyLocationData myLocationData;
    private MyLocationConfiguration myLocationConfiguration;
    private InfoWindow infoWindow;

    BaiduMap(MapViewSupport support) {
        this.support = support;
    }

    // ---- overlays ----

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlay.order = overlayCount++;
        overlays.add(overlay);
        onOverlaysChanged();
        return overlay;
    }

    public List<Overlay> addOverlays(List<OverlayOptions> options) {
        List<Overlay> added = new ArrayList<>();
        for (OverlayOptions o : options) {
            added.add(addOverlay(o));
        }
        return added;
    }

    /** Removes every overlay and the info window. */
    public void clear() {
        for (Overlay overlay : overlays) {
            overlay.map = null;
        }
        overlays.clear();
        hideInfoWindow();
        onOverlaysChanged();
    }

    /**
     * The markers whose position lies in the bounds, bottom-most first (the order they are drawn;
     * the last one is on top). getMapStatus().bound gives the bounds of what the view shows.
     */
    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : sortedOverlays()) {
            if (overlay instanceof Marker && bounds != null && bounds.contains(((Marker) overlay).getPosition())) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    void removeOverlay(Overlay overlay) {
        if (overlays.remove(overlay)) {
            overlay.map = null;
            onOverlaysChanged();
        }
    }

    void onOverlaysChanged() {
        support.surface.invalidate();
    }

    // ---- camera ----

    public void setMapStatus(MapStatusUpdate update) {
        applyUpdate(update);
    }

    /** Applied at once (no animation); the listener hears of it as for setMapStatus. */
    public void animateMapStatus(MapStatusUpdate update) {
        applyUpdate(update);
    }

    /** The current camera, with the bounds of what the view shows. */
    public MapStatus getMapStatus() {
        int w = support.host.getWidth();
        int h = support.host.getHeight();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        builder.include(unproject(0, 0)).include(unproject(w, h));
        return new MapStatus(target, zoom, builder.build());
    }

    public Projection getProjection() {
        return new Projection(this);
    }

    public void setViewPadding(int left, int top, int right, int bottom) {
        paddingLeft = left;
        paddingTop = top;
        paddingRight = right;
        paddingBottom = bottom;
        onCameraChanged();
    }

    public void setMapType(int mapType) {
        // Only stored here: draw paints the same plain background whatever the type, while the
        // Baidu SDK switches between its normal and satellite base maps.
        this.mapType = mapType;
        support.surface.invalidate();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    private void applyUpdate(MapStatusUpdate update) {
        if (update == null) {
            return;
        }
        LatLng newTarget = target;
        float newZoom = zoom;
        if (update.bounds != null) {
            newTarget = update.bounds.getCenter();
            int w = update.width > 0 ? update.width : support.host.getWidth();
            int h = update.height > 0 ? update.height : support.host.getHeight();
            if (w > 0 && h > 0) {
                newZoom = fitZoom(update.bounds, w, h);
            }
        } else {
            if (update.target != null) {
                newTarget = update.target;
            }
            if (!Float.isNaN(update.zoom)) {
                newZoom = update.zoom;
            }
        }
        target = newTarget;
        zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        onCameraChanged();
        final MapStatus status = getMapStatus();
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener listener = statusChangeListener;
                if (destroyed || listener == null) {
                    return;
                }
                listener.onMapStatusChangeStart(status);
                listener.onMapStatusChangeStart(status, REASON_DEVELOPER_ANIMATION);
                listener.onMapStatusChange(status);
                listener.onMapStatusChangeFinish(status);
            }
        });
    }

    /** Largest zoom at which the rectangle fits in w x h pixels around its centre. */
    private static float fitZoom(LatLngBounds bounds, int w, int h) {
        double spanLng = bounds.northeast.longitude - bounds.southwest.longitude;
        double spanLat = bounds.northeast.latitude - bounds.southwest.latitude;
        double cos = Math.cos(Math.toRadians(bounds.getCenter().latitude));
        double zoomLng = spanLng > 0 ? log2(360.0 * w / (256.0 * spanLng)) : MAX_ZOOM;
        double zoomLat = spanLat > 0 ? log2(360.0 * h * cos / (256.0 * spanLat)) : MAX_ZOOM;
        return (float) Math.min(zoomLng, zoomLat);
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private void onCameraChanged() {
        support.surface.invalidate();
        support.placeInfoWindow();
    }

    // ---- projection (pixels of the map view) ----

    private double lngPerPixel() {
        return 360.0 / (256.0 * Math.pow(2, zoom));
    }

    /**
     * One flat scale taken at the camera's latitude, not the Mercator projection the Baidu SDK
     * uses. Points near the centre land about where the SDK would put them, but the error grows
     * toward the top and bottom of the view.
     */
    private double latPerPixel() {
        return lngPerPixel() * Math.cos(Math.toRadians(target.latitude));
    }

    /** Metres per pixel at the centre. */
    double metersPerPixel() {
        return 156543.03392 * Math.cos(Math.toRadians(target.latitude)) / Math.pow(2, zoom);
    }

    private float centerX() {
        return paddingLeft + (support.host.getWidth() - paddingLeft - paddingRight) / 2f;
    }

    private float centerY() {
        return paddingTop + (support.host.getHeight() - paddingTop - paddingBottom) / 2f;
    }

    PointF project(LatLng latLng) {
        float x = (float) (centerX() + (latLng.longitude - target.longitude) / lngPerPixel());
        float y = (float) (centerY() - (latLng.latitude - target.latitude) / latPerPixel());
        return new PointF(x, y);
    }

    LatLng unproject(float x, float y) {
        return new LatLng(target.latitude - (y - centerY()) * latPerPixel(),
                target.longitude + (x - centerX()) * lngPerPixel());
    }

    Path path(List<LatLng> points, boolean close) {
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            PointF p = project(points.get(i));
            if (i == 0) {
                path.moveTo(p.x, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        if (close) {
            path.close();
        }
        return path;
    }

    // ---- listeners ----

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    /** Called once, after the view is first laid out (at once posted if that has happened). */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (laidOut) {
            postMapLoaded();
        }
    }

    // ---- my location ----

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        support.surface.invalidate();
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
        support.surface.invalidate();
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
        support.surface.invalidate();
    }

    // ---- info window ----

    /** Shows the window in place of the one shown before. */
    public void showInfoWindow(InfoWindow window) {
        hideInfoWindow();
        if (window == null) {
            return;
        }
        infoWindow = window;
        View view = window.view;
        if (view != null && view.getParent() == null) {
            support.host.addView(view);
        }
        support.placeInfoWindow();
        support.surface.invalidate();
    }

    public void hideInfoWindow() {
        InfoWindow window = infoWindow;
        infoWindow = null;
        if (window != null && window.view != null) {
            ViewParent parent = window.view.getParent();
            if (parent == support.host) {
                support.host.removeView(window.view);
            }
        }
        support.surface.invalidate();
    }

    InfoWindow infoWindow() {
        return infoWindow;
    }

    /** Top-left corner of a w x h info window: bottom centre at its point moved by its y offset. */
    PointF infoWindowOrigin(InfoWindow window, int w, int h) {
        PointF p = project(window.position);
        return new PointF(p.x - w / 2f, p.y + window.yOffset - h);
    }

    // ---- view events (from MapViewSupport / MapSurface) ----

    void onLaidOut(int w, int h) {
        if (!laidOut && w > 0 && h > 0) {
            laidOut = true;
            postMapLoaded();
        }
    }

    private void postMapLoaded() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnMapLoadedCallback callback = mapLoadedCallback;
                if (destroyed || loadedReported || callback == null) {
                    return;
                }
                loadedReported = true;
                callback.onMapLoaded();
            }
        });
    }

    void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    boolean scrollGesturesEnabled() {
        return uiSettings.scrollGesturesEnabled;
    }

    LatLng target() {
        return target;
    }

    void gestureStart() {
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            MapStatus status = getMapStatus();
            listener.onMapStatusChangeStart(status);
            listener.onMapStatusChangeStart(status, REASON_GESTURE);
        }
    }

    /** Drag: the map under the finger follows it; (dx, dy) is the move since the drag began at start. */
    void gesturePan(LatLng start, float dx, float dy) {
        target = new LatLng(start.latitude + dy * lngPerPixel() * Math.cos(Math.toRadians(start.latitude)),
                start.longitude - dx * lngPerPixel());
        onCameraChanged();
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            listener.onMapStatusChange(getMapStatus());
        }
    }

    void gestureFinish() {
        OnMapStatusChangeListener listener = statusChangeListener;
        if (listener != null) {
            listener.onMapStatusChangeFinish(getMapStatus());
        }
    }

    /** A tap at (x, y) of the view: info window bitmap, then the top-most marker, then the map. */
    void tap(float x, float y) {
        InfoWindow window = infoWindow;
        if (window != null && window.bitmapDescriptor != null && window.listener != null
                && window.bitmapDescriptor.getBitmap() != null) {
            Bitmap b = window.bitmapDescriptor.getBitmap();
            PointF o = infoWindowOrigin(window, b.getWidth(), b.getHeight());
            if (x >= o.x && x <= o.x + b.getWidth() && y >= o.y && y <= o.y + b.getHeight()) {
                window.listener.onInfoWindowClick();
                return;
            }
        }
        List<Overlay> sorted = sortedOverlays();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Overlay overlay = sorted.get(i);
            if (overlay instanceof Marker && ((Marker) overlay).hit(this, x, y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick((Marker) overlay);
                }
                return;
            }
        }
        // A tap never counts as a tap on a point of interest: onMapPoiClick is never called in
        // this stub, while the Baidu SDK calls it for taps on its labelled places.
        if (mapClickListener != null) {
            mapClickListener.onMapClick(unproject(x, y));
        }
    }

    /** Overlays in drawing order: areas and lines, then markers; each by z-index, then by age. */
    private List<Overlay> sortedOverlays() {
        List<Overlay> sorted = new ArrayList<>(overlays);
        Collections.sort(sorted, new Comparator<Overlay>() {
            @Override
            public int compare(Overlay a, Overlay b) {
                if (a.layer() != b.layer()) {
                    return a.layer() < b.layer() ? -1 : 1;
                }
                if (a.zIndex != b.zIndex) {
                    return a.zIndex < b.zIndex ? -1 : 1;
                }
                return a.order < b.order ? -1 : (a.order == b.order ? 0 : 1);
            }
        });
        return sorted;
    }

    void draw(Canvas canvas) {
        // A single flat colour stands in for the base map the Baidu SDK draws, so no streets,
        // labels or buildings appear behind the overlays.
        canvas.drawColor(BACKGROUND_COLOR);
        for (Overlay overlay : sortedOverlays()) {
            overlay.draw(canvas, this);
        }
        drawMyLocation(canvas);
        InfoWindow window = infoWindow;
        if (window != null && window.bitmapDescriptor != null && window.bitmapDescriptor.getBitmap() != null) {
            Bitmap b = window.bitmapDescriptor.getBitmap();
            PointF o = infoWindowOrigin(window, b.getWidth(), b.getHeight());
            canvas.drawBitmap(b, o.x, o.y, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
    }

    private void drawMyLocation(Canvas canvas) {
        MyLocationData data = myLocationData;
        if (!myLocationEnabled || data == null) {
            return;
        }
        PointF p = project(new LatLng(data.latitude, data.longitude));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float accuracy = (float) (data.accuracy / metersPerPixel());
        if (accuracy > 10) {
            paint.setColor(0x302B7CE9);
            canvas.drawCircle(p.x, p.y, accuracy, paint);
        }
        // Only the custom marker of the configuration is used, and the direction in the location
        // data is ignored. A following or compass mode neither moves nor turns the map here,
        // unlike the Baidu SDK, which centres on the location in those modes and points its
        // default icon along the direction.
        Bitmap icon = myLocationConfiguration != null && myLocationConfiguration.customMarker != null
                ? myLocationConfiguration.customMarker.getBitmap() : null;
        if (icon != null) {
            canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, paint);
        } else {
            paint.setColor(0xFFFFFFFF);
            canvas.drawCircle(p.x, p.y, 10, paint);
            paint.setColor(LOCATION_COLOR);
            canvas.drawCircle(p.x, p.y, 7, paint);
        }
    }

    // ---- listener types ----

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);

        boolean onMapPoiClick(MapPoi mapPoi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus mapStatus);

        void onMapStatusChangeStart(MapStatus mapStatus, int reason);

        void onMapStatusChange(MapStatus mapStatus);

        void onMapStatusChangeFinish(MapStatus mapStatus);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }
}
