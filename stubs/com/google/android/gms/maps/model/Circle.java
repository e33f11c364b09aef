// Stand-in for Google Play services maps' Circle: keeps what the app sets; draws nothing.
package com.google.android.gms.maps.model;

public class Circle {
}
