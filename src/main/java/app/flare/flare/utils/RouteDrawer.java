/*
 * Animates a route onto a Google map and is shared through a lazily created singleton. showRoute
 * adds two polylines that start at the first point, then plays an increase animator that grows
 * them by feeding interpolated points through setRouteIncreaseForward. A trim animator follows,
 * and its updater cuts points off the front of the solid line. clearRoute removes the lines and
 * detaches listeners; the setter and the trim updater check the dashed line for null, so
 * animations left running after that do nothing to the map.
 */
package app.flare.flare.utils;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.animation.AccelerateInterpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Dot;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class RouteDrawer {
    private static RouteDrawer instance;
    private ValueAnimator spareAnimator;
    private ValueAnimator trimAnimator;
    AnimatorSet trimAnimatorSet;
    private AnimatorSet routeAnimatorSet;
    private PolylineOptions polylineOptions;

    static final int greyColor = Color.parseColor("#FFA7A6A6");

    Polyline dashedPolyline;
    Polyline solidPolyline;

    ObjectAnimator increaseAnimator;


    private RouteDrawer() {

    }

    public static RouteDrawer getInstance() {
        if (instance == null) {
            instance = new RouteDrawer();
        }
        return instance;
    }

    /**
     * True only while both polylines exist; clearRoute sets both to null.
     */
    public Boolean hasRoute() {
        return solidPolyline != null && dashedPolyline != null;
    }

    public void clearRoute() {
        if (solidPolyline != null) {
            solidPolyline.remove();
            solidPolyline = null;
        }

        if (dashedPolyline != null) {
            dashedPolyline.remove();
            dashedPolyline = null;
        }

        // The animators are only stripped of their listeners, not cancelled; the increase animator
        // still calls the property setter, which returns early because dashedPolyline is now null.
        if (increaseAnimator != null) {
            increaseAnimator.removeAllListeners();
            increaseAnimator.removeAllUpdateListeners();
        }

        if (spareAnimator != null) {
            spareAnimator.removeAllUpdateListeners();
            spareAnimator.removeAllListeners();
        }

        if (trimAnimator != null) {
            trimAnimator.removeAllUpdateListeners();
            trimAnimator.removeAllListeners();
        }

        if (trimAnimatorSet != null) {
            trimAnimatorSet.removeAllListeners();
        }

        if (routeAnimatorSet != null) {
            routeAnimatorSet.removeAllListeners();
        }
    }

    public void showRoute(GoogleMap map, List<LatLng> points) {
        if (routeAnimatorSet == null) {
            routeAnimatorSet = new AnimatorSet();
        } else {
            // Listeners are removed before end() and cancel() so that stopping the previous run
            // does not fire its end callbacks.
            routeAnimatorSet.removeAllListeners();
            routeAnimatorSet.end();
            routeAnimatorSet.cancel();
            routeAnimatorSet = new AnimatorSet();
        }

        if (trimAnimatorSet == null) {
            trimAnimatorSet = new AnimatorSet();
        } else {
            trimAnimatorSet.removeAllListeners();
            trimAnimatorSet.end();
            trimAnimatorSet.cancel();
            trimAnimatorSet = new AnimatorSet();
        }

        if (solidPolyline != null) {
            solidPolyline.remove();
        }

        if (dashedPolyline != null) {
            dashedPolyline.remove();
        }

        PolylineOptions options = new PolylineOptions();
        // points must hold at least one entry, since both lines start at its first point.
        options.add(points.get(0));
        options.color(greyColor);
        options.width(10f);
        List<PatternItem> patterns = new ArrayList<>();
        patterns.add(new Dot());
        patterns.add(new Gap(13f));
        options.pattern(patterns);

        dashedPolyline = map.addPolyline(options);

        // The dashed line stays hidden, but it still stores the growing point list that the solid
        // line copies and the trim updater reads.
        dashedPolyline.setVisible(false);

        PolylineOptions solidOptions = new PolylineOptions();
        solidOptions.add(points.get(0));
        solidOptions.color(Color.BLACK);
        solidOptions.width(18f);

        polylineOptions = solidOptions;
        solidPolyline = map.addPolyline(solidOptions);

        // With values from 0 to 300, the trim updater drops at most 30% of the points from the
        // front.
        trimAnimator = ValueAnimator.ofInt(0, 300);
        trimAnimator.setDuration(800);
        trimAnimator.setInterpolator(new AccelerateInterpolator());
        trimAnimator.addUpdateListener(new RouteTrimUpdater(this));
        trimAnimator.addListener(new TrimAnimatorListener(this));

        // Animates the "routeIncreaseForward" property through every route point
        increaseAnimator = ObjectAnimator.ofObject(this, "routeIncreaseForward", new LatLngEvaluator(), points.toArray());
        increaseAnimator.setInterpolator(new AccelerateInterpolator());
        increaseAnimator.addListener(new IncreaseAnimatorListener(this));
        increaseAnimator.setDuration(1200);

        // Growth runs for 1200 ms and is followed by 800 ms of trimming.
        routeAnimatorSet.playSequentially(increaseAnimator, trimAnimator);
        routeAnimatorSet.addListener(new RouteAnimatorSetListener(this));

        // trimAnimatorSet plays the same trimAnimator after a 200 ms delay; both sets are rebuilt
        // on each call to showRoute.
        trimAnimatorSet.playSequentially(trimAnimator);
        trimAnimatorSet.setStartDelay(200);
        trimAnimatorSet.addListener(new TrimAnimatorSetListener(this));

        routeAnimatorSet.start();
    }

    /**
     * Property setter the increase animator calls for each evaluated point: the point is appended
     * to the dashed line and the solid line follows it.
     */
    public void setRouteIncreaseForward(LatLng point) {
        if (dashedPolyline == null) {
            return;
        }
        // Each call appends one interpolated point, so the lines gain points once per animation
        // frame rather than once per input point.
        List<LatLng> points = dashedPolyline.getPoints();
        points.add(point);
        dashedPolyline.setPoints(points);
        solidPolyline.setPoints(points);
    }
}
