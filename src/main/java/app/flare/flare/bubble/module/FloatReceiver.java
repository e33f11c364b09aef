/*
 * Adds a launcher-icon view to the floating widget's header for each broadcast FloatService
 * registers it for. It uses the int extra under extraIdKey as the view id and appends that id to
 * touchedIds.
 */
package app.flare.flare.bubble.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.flare.flare.R;

class FloatReceiver extends BroadcastReceiver {

    final FloatService service;

    FloatReceiver(FloatService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int nextIconId = intent.getExtras().getInt(service.extraIdKey);

        ImageView touchedBack = new ImageView(service);
        touchedBack.setId(nextIconId);
        touchedBack.setTag(service.logTag);
        touchedBack.setBackgroundResource(R.mipmap.ic_launcher);
        touchedBack.setOnTouchListener(service);

        // 60dp is scaled by screen density, so at density 2.0 the square icon is 120 px a side,
        // while the 10 px left margin is not scaled.
        int pix = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
                service.getResources().getDisplayMetrics());
        LinearLayout.LayoutParams imageViewLayoutParams = new LinearLayout.LayoutParams(pix, pix);
        imageViewLayoutParams.setMargins(10, 0,
                0, 0);
        ((ViewGroup) service.header).addView(touchedBack, imageViewLayoutParams);
        service.touchedIds.add(nextIconId);
    }
}
