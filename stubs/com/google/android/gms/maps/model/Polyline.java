// Stand-in for Google Play services maps' Polyline: keeps what the app sets; draws nothing.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> map;
    private List<LatLng> points;
    /**
     * Fixed at creation here, whereas the real Polyline also has setColor, setWidth, setZIndex and
     * setPattern to change these later.
     */
    private final int color;
    private final float width;
    private final float zIndex;
    private final List<PatternItem> pattern;
    private boolean visible = true;

    /** Made by GoogleMap.addPolyline; {@code map} is the map's polyline list, left on remove(). */
    public Polyline(PolylineOptions options, Collection<Polyline> map) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.color = options.color;
        this.width = options.width;
        this.zIndex = options.zIndex;
        this.pattern = options.pattern == null ? null : new ArrayList<>(options.pattern);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public float getZIndex() {
        return zIndex;
    }

    public List<PatternItem> getPattern() {
        return pattern;
    }

    public void remove() {
        map.remove(this);
    }
}
