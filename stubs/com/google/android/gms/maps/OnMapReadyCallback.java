// Stand-in for Google Play services' maps API (it needs the Play services app and a renderer).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
