// Stand-in for Google Play services' maps API (it needs the Play services app and a renderer):
// the camera moves as a map's does, and nothing is drawn.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class GoogleMap {

    /** How long a camera animation takes. */
    public static final long ANIMATION_MS = 300;

    public interface OnCameraMoveStartedListener {
        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
    private float maxZoom = 21;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraIdleListener idleListener;

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    /**
     * Returns at once. On the main thread the move starts (reason 3, an animation the app asked
     * for) and the camera takes the new position, zoom held to the maximum; ANIMATION_MS later
     * the camera is idle.
     */
    public void animateCamera(CameraUpdate update) {
        handler.post(() -> {
            if (moveStartedListener != null) moveStartedListener.onCameraMoveStarted(3);
            cameraPosition = new CameraPosition(update.position.target, Math.min(update.position.zoom, maxZoom));
        });
        handler.postDelayed(() -> {
            if (idleListener != null) idleListener.onCameraIdle();
        }, ANIMATION_MS);
    }
}
