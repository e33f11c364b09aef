// Stand-in for Google Play services maps' BitmapDescriptor: names a marker image (a resource id or a bitmap).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    // Equal when made from the same resource or the same bitmap, so tests can compare icons.
    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && ((BitmapDescriptor) o).resourceId == resourceId
                && ((BitmapDescriptor) o).bitmap == bitmap;
    }

    @Override
    public int hashCode() {
        return resourceId * 31 + System.identityHashCode(bitmap);
    }
}
