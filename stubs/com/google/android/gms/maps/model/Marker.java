// Stand-in for Google Play services' maps API (it needs the Play services app and a renderer).
package com.google.android.gms.maps.model;

/** A marker on the map; the checkout declares markers but places none. */
public final class Marker {
}
