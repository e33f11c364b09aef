/*
 * Runs a draggable overlay window. onCreate inflates the widget, wires its header controls to this
 * service, adds the window at (50, 100) from the top-left and registers a FloatReceiver that adds
 * icons to the header. onTouch keeps the press position in fields between events, so ACTION_DOWN
 * must come before ACTION_MOVE and ACTION_UP in each gesture. A release within clickSlop on
 * headApp toggles the expanded body. onDestroy removes the window and unregisters the receiver.
 */
package app.flare.flare.bubble.module;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import app.flare.flare.R;

import java.util.ArrayList;
import java.util.List;

public class FloatService extends Service implements View.OnTouchListener, View.OnClickListener {

    private View floatingView;
    private WindowManager windowManager;
    View header;
    private View expandedView;

    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;
    private WindowManager.LayoutParams layoutParams;

    /**
     * Ids of icons the receiver has added to the header, in arrival order; the list is created in
     * onCreate before the receiver is registered.
     */
    List<Integer> touchedIds;
    final String logTag = "TheShitCode";
    final String extraIdKey = "id";

    /**
     * Pointer travel in raw pixels on each axis must stay below this for a release to count as a
     * tap.
     */
    final int clickSlop = 5;

    BroadcastReceiver bubbleReceiver = new FloatReceiver(this);


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnClose) {
            stopSelf();
        }
    }

    @Override
    public void onCreate() {
        touchedIds = new ArrayList<>();
        floatingView = LayoutInflater.from(this).inflate(R.layout.widget_floating, null);

        // Header and the body.
        header = floatingView.findViewById(R.id.header);
        expandedView = floatingView.findViewById(R.id.expanded_view);

        // Create listener.
        header.findViewById(R.id.headApp).setOnClickListener(this);
        header.findViewById(R.id.headApp).setOnTouchListener(this);
        header.findViewById(R.id.btnClose).setOnClickListener(this);

        // Set the layout parameter according to the API level,
        // (TYPE_SYSTEM_ALERT or TYPE_APPLICATION_OVERLAY, FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        int LAYOUT_FLAG;
        // Android O and later require TYPE_APPLICATION_OVERLAY for app overlay windows, so
        // TYPE_SYSTEM_ALERT is used only on older releases.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        } else {
            LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }
        // FLAG_NOT_TOUCH_MODAL lets touches outside the widget's bounds reach the windows behind
        // it.
        layoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                LAYOUT_FLAG,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);

        // TOP|LEFT gravity makes x and y offsets from the screen's top-left corner, which onTouch
        // adds drag deltas to.
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        layoutParams.x = 50;
        layoutParams.y = 100;

        // Manager.
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        windowManager.addView(floatingView, layoutParams);

        // The receiver.
        registerReceiver(bubbleReceiver, new IntentFilter(logTag));
    }


    @Override
    public void onDestroy() {
        if (floatingView != null) {
            windowManager.removeView(floatingView);
        }

        unregisterReceiver(bubbleReceiver);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = layoutParams.x;
                initialY = layoutParams.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                // Returning true claims the gesture so the later MOVE and UP events come to this
                // listener.
                return true;

            case MotionEvent.ACTION_UP:
                int xDiff = (int) (event.getRawX() - initialTouchX);
                int yDiff = (int) (event.getRawY() - initialTouchY);

                // performClick runs on every release, drag or tap alike.
                v.performClick();

                // Pressed at raw (200, 300) and released at (203, 302) gives diffs 3 and 2, both
                // under 5, so this is a tap, while a release at (210, 300) is a drag.
                if (Math.abs(xDiff) < clickSlop && Math.abs(yDiff) < clickSlop) {
                    Log.d(logTag, "Touched " + v.getId());
                    if (v.getId() == R.id.headApp) {
                        if (isExpanded()) {
                            expandedView.setVisibility(View.GONE);
                        } else {
                            expandedView.setVisibility(View.VISIBLE);

                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The window follows the pointer's offset from the press: with the layout at (50,
                // 100) and the press at (200, 300), a move to (260, 340) places the window at
                // (110, 140).
                layoutParams.x = initialX + (int) (event.getRawX() - initialTouchX);
                layoutParams.y = initialY + (int) (event.getRawY() - initialTouchY);
                // Update the layout with new X & Y coordinate.
                windowManager.updateViewLayout(floatingView, layoutParams);
                return true;
        }
        return false;
    }

    private boolean isExpanded() {
        return expandedView.getVisibility() == View.VISIBLE;
    }
}
