/*
 * Stand-in for Google Maps (play-services-maps), which no registry here serves. It keeps the
 * state that the app sets (markers, camera) and draws no map.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
