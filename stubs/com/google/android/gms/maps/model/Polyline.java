// Stand-in for Google Play services maps' Polyline: keeps what the app sets; draws nothing.
package com.google.android.gms.maps.model;

public class Polyline {
}
