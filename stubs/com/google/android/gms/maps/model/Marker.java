// Stand-in for Google Play services maps' Marker: keeps what the app sets; draws nothing.
package com.google.android.gms.maps.model;

public class Marker {
}
