/*
 * Stand-in for Google Maps (play-services-maps), which no registry here serves. It keeps the
 * state that the app sets (markers, camera) and draws no map.
 */
package com.google.android.gms.maps;

public final class UiSettings {
    boolean zoomControls, zoomGestures, rotateGestures;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }
}
