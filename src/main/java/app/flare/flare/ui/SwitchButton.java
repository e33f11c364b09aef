/*
 * Draws a two-position switch from one ViewState, drawState, and animates it with a single 0-to-1
 * animator. Each change copies drawState into fromState, fills toState with the target look and
 * starts the animator, whose update and end listeners drive the states. Changes come from
 * setChecked or toggle, from a short tap routed through performClick, or from a held touch. For a
 * held touch, pressIn starts after 100 ms, moves drag the knob, and settle picks the side. The
 * notify flag is set at the start of each change, and onToggleComplete reports to the listener
 * only when it is set.
 */
package app.flare.flare.ui;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Animated on/off switch. animationState is 0 idle, 1 press-in, 2 held or dragged, 3 release back
 * to the current side, 4 release onto the other side (checked already flipped), 5 toggle.
 * SwitchAnimationUpdater and SwitchAnimationListener drive the states through one animator.
 */
public class SwitchButton extends View {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    /**
     * A full look of the switch: drawState is what onDraw paints, and fromState and toState are
     * the two ends of a running animation.
     */
    static class ViewState {
        /** Alpha of the mark shown on the checked side. */
        int alpha;
        /** How much of the track the colour covers: 0 none, baseScale all. */
        float scale;
        /** Knob centre x, from minX to maxX. */
        float position;
        /**
         * Track colour, from startColor when off to endColor when on.
         */
        int color;

        /**
         * Copies field by field, so the three final instances are reused and never replaced.
         */
        void copy(ViewState source) {
            alpha = source.alpha;
            scale = source.scale;
            position = source.position;
            color = source.color;
        }
    }

    final ViewState drawState = new ViewState();
    final ViewState fromState = new ViewState();
    final ViewState toState = new ViewState();
    final ArgbEvaluator evaluator = new ArgbEvaluator();
    /**
     * A scale of 1 means the colour fills the track, and onDraw divides by this value.
     */
    final float baseScale = 1f;
    final int startColor = 0xFFDDDDDD;
    final int endColor = 0xFF51D367;
    final int alphaEnd = 255;
    int animationState;
    /**
     * Knob centres at the off and on ends. onSizeChanged sets them, and both stay 0 until then.
     */
    float minX;
    float maxX;
    boolean checked;

    /**
     * Every change cancels or ends this one animator before starting it again.
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    /**
     * A single instance, so removeCallbacks can cancel the post made on touch down.
     */
    private final Runnable pressIn = this::pressIn;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private final RectF plate = new RectF();
    private OnCheckedChangeListener listener;
    private boolean shadowEffect = true;
    private boolean enableEffect = true;
    /** Whether the running change is reported to the listener; setChecked's are not. */
    private boolean notify;
    private long touchDownTime;

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Shadow layers on shapes need software drawing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        animator.setDuration(300);
        animator.addUpdateListener(new SwitchAnimationUpdater(this));
        animator.addListener(new SwitchAnimationListener(this));
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        // Ending a running animation first means checked is compared only once no transition is
        // half done. An equal value then does nothing, and a different one flips without
        // notifying.
        if (animator.isRunning()) {
            animator.end();
        }
        if (checked != this.checked) {
            toggle(false);
        }
    }

    public void toggle() {
        toggle(true);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    public void setShadowEffect(boolean shadowEffect) {
        this.shadowEffect = shadowEffect;
        postInvalidate();
    }

    /**
     * With effects off, changes jump to the new side instead of animating.
     */
    public void setEnableEffect(boolean enableEffect) {
        this.enableEffect = enableEffect;
    }

    /**
     * Reports checked only for changes that asked to notify, then clears the flag so a change is
     * reported at most once.
     */
    void onToggleComplete() {
        if (notify && listener != null) {
            listener.onCheckedChanged(this, checked);
        }
        notify = false;
    }

    private void toggle(boolean notify) {
        animator.cancel();
        this.notify = notify;
        // When effects are off, or before the first layout (width 0, minX and maxX not yet set),
        // the flip is applied and reported at once.
        if (!enableEffect || getWidth() == 0) {
            checked = !checked;
            setViewState(drawState, checked);
            postInvalidate();
            onToggleComplete();
            return;
        }
        // On the animated path checked is not changed here: the target is the opposite of the
        // current value.
        animationState = 5;
        fromState.copy(drawState);
        setViewState(toState, !checked);
        animator.start();
    }

    private void pressIn() {
        // A running transition wins over the press, so state 1 is not entered and moves do not
        // drag the knob.
        if (animator.isRunning()) {
            return;
        }
        animationState = 1;
        fromState.copy(drawState);
        toState.copy(drawState);
        // Press-in keeps the knob in place, fades the mark to 0 and fills the track with the
        // current side's colour.
        toState.alpha = 0;
        toState.scale = baseScale;
        toState.color = checked ? endColor : startColor;
        animator.start();
    }

    /**
     * Animates from where the knob is to the side checked names; state 4 reports the change.
     */
    private void settle(int state) {
        animator.cancel();
        animationState = state;
        notify = state == 4;
        fromState.copy(drawState);
        setViewState(toState, checked);
        animator.start();
    }

    /**
     * on gives alpha 255, scale 1, position maxX and endColor; off gives 0, 0, minX and
     * startColor.
     */
    private void setViewState(ViewState state, boolean on) {
        state.alpha = on ? alphaEnd : 0;
        state.scale = on ? baseScale : 0;
        state.position = on ? maxX : minX;
        state.color = on ? endColor : startColor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 58 by 36 dp is the wished size, which resolveSize lets the parent's spec cap or
        // override; at density 2 this is 116 by 72 px.
        setMeasuredDimension(resolveSize((int) (58 * density), widthMeasureSpec),
                resolveSize((int) (36 * density), heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // A tenth of the height on each side leaves room for the knob shadow.
        float inset = h * 0.1f;
        track.set(inset, inset, w - inset, h - inset);
        // The knob is a circle as tall as the track, so its centre stops half a height from each
        // end. For w 116 and h 72: inset 7.2, track from 7.2 to 108.8, height 57.6, minX 36 and
        // maxX 80.
        minX = track.left + track.height() / 2;
        maxX = track.right - track.height() / 2;
        // drawState is rebuilt from checked, so a size change snaps the look to the current side.
        setViewState(drawState, checked);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = track.height() / 2;
        // A tenth of the radius, used for the plate margin, the mark stroke, the knob gap and the
        // shadow.
        float border = radius * 0.1f;
        paint.setColor(drawState.color);
        canvas.drawRoundRect(track, radius, radius, paint);

        // A white plate covers what the colour does not, shrinking toward the centre.
        float shrink = 1 - drawState.scale / baseScale;
        if (shrink > 0) {
            float halfWidth = (track.width() / 2 - border) * shrink;
            float halfHeight = (radius - border) * shrink;
            plate.set(track.centerX() - halfWidth, track.centerY() - halfHeight,
                    track.centerX() + halfWidth, track.centerY() + halfHeight);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(plate, halfHeight, halfHeight, paint);
        }

        paint.setColor(Color.WHITE);
        paint.setAlpha(drawState.alpha);
        paint.setStrokeWidth(border * 2);
        // The mark is a vertical stroke at minX, two thirds of the radius tall, uncovered when the
        // knob sits at maxX.
        canvas.drawLine(minX, track.centerY() - radius / 3, minX, track.centerY() + radius / 3, paint);

        // setColor also resets the alpha that setAlpha lowered above, so the knob is opaque.
        paint.setColor(Color.WHITE);
        if (shadowEffect) {
            paint.setShadowLayer(border * 2, 0, border, 0x33000000);
        }
        canvas.drawCircle(drawState.position, track.centerY(), radius - border, paint);
        // Cleared each frame so the shadow does not carry into the next track draw.
        paint.clearShadowLayer();
    }

    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        // The clamp to 0..1 pins the knob when a drag goes beyond either end. For example, x 87 of
        // width 116 gives 0.75, which puts the knob at 36 + 0.75 × 44 = 69.
        float ratio = Math.max(0f, Math.min(1f, event.getX() / getWidth()));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchDownTime = System.currentTimeMillis();
                // The press look starts only if the finger stays 100 ms; an up or cancel before
                // then removes the post.
                postDelayed(pressIn, 100);
                break;
            case MotionEvent.ACTION_MOVE:
                // Only state 2 recolours; in state 1 the knob moves, but the colour is left to the
                // animation.
                if (animationState == 1 || animationState == 2) {
                    drawState.position = minX + (maxX - minX) * ratio;
                    if (animationState == 2) {
                        drawState.color = (int) evaluator.evaluate(ratio, startColor, endColor);
                    }
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                removeCallbacks(pressIn);
                // A touch of 300 ms or less counts as a tap however far it moved.
                if (System.currentTimeMillis() - touchDownTime <= 300) {
                    performClick();
                } else if (animationState == 2 && drawState.position > (minX + maxX) / 2 != checked) {
                    checked = !checked;
                    settle(4);
                } else if (animationState == 1 || animationState == 2) {
                    // Otherwise the knob goes back to the side checked names, with no report.
                    settle(3);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(pressIn);
                if (animationState == 1 || animationState == 2) {
                    settle(3);
                }
                break;
            default:
                break;
        }
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }
}
