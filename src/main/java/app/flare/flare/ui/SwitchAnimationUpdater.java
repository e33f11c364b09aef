/*
 * Computes each frame of a SwitchButton animation. On every update it derives the button's draw
 * state (alpha, scale, position and color) from the animator's value and the button's current
 * animationState, then requests a redraw.
 */
package app.flare.flare.ui;

import android.animation.ValueAnimator;

class SwitchAnimationUpdater implements ValueAnimator.AnimatorUpdateListener {
    final SwitchButton button;

    SwitchAnimationUpdater(SwitchButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float progress = (float) animation.getAnimatedValue();

        switch (button.animationState) {
            case 1:
            case 3:
            case 4:
                button.drawState.alpha = (int) button.evaluator.evaluate(progress, button.fromState.alpha, button.toState.alpha);
                button.drawState.scale = button.fromState.scale + (button.toState.scale - button.fromState.scale) * progress;
                // State 1 leaves position where it is; states 3 and 4 also move it from fromState
                // to toState.
                if (button.animationState != 1) {
                    button.drawState.position = button.fromState.position + (button.toState.position - button.fromState.position) * progress;
                }
                button.drawState.color = (int) button.evaluator.evaluate(progress, button.fromState.color, button.toState.color);
                button.postInvalidate();
                break;
            case 5:
                button.drawState.position = button.fromState.position + (button.toState.position - button.fromState.position) * progress;

                // In state 5 the other properties follow position rather than progress. For
                // example, minX 10, maxX 50 and position 30 give a ratio of 0.5, so scale is half
                // of baseScale and color and alpha sit halfway along their ranges.
                float ratio = (button.drawState.position - button.minX) / (button.maxX - button.minX);

                button.drawState.color = (int) button.evaluator.evaluate(ratio, button.startColor, button.endColor);

                button.drawState.scale = button.baseScale * ratio;

                button.drawState.alpha = (int) button.evaluator.evaluate(ratio, 0, button.alphaEnd);

                button.postInvalidate();
                break;
            default:
                button.postInvalidate();
                break;
        }
    }
}
