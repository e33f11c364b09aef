// Stand-in for Google Play services maps' Projection: Web Mercator around the camera target, which sits
// in the middle of the map view (256 px per world at zoom 0, bearing and tilt ignored).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    private final double worldSize;
    private final double centreX;
    private final double centreY;
    private final double targetX;
    private final double targetY;

    Projection(CameraPosition camera, int width, int height) {
        worldSize = 256 * Math.pow(2, camera.zoom);
        centreX = width / 2.0;
        centreY = height / 2.0;
        targetX = worldX(camera.target);
        targetY = worldY(camera.target);
    }

    private double worldX(LatLng point) {
        return (point.longitude + 180) / 360 * worldSize;
    }

    private double worldY(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(worldX(location) - targetX + centreX),
                (int) Math.round(worldY(location) - targetY + centreY));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = point.x - centreX + targetX;
        double y = point.y - centreY + targetY;
        double lng = x / worldSize * 360 - 180;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / worldSize))));
        return new LatLng(lat, lng);
    }
}
