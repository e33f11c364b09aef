/*
 * Advances a SwitchButton's animationState when one of its animations ends, redrawing the button
 * and, in the toggle states, finishing the toggle. The start, cancel and repeat callbacks are
 * empty, so all the work is in onAnimationEnd.
 */
package app.flare.flare.ui;

import android.animation.Animator;

class SwitchAnimationListener implements Animator.AnimatorListener {
    final SwitchButton button;

    SwitchAnimationListener(SwitchButton button) {
        this.button = button;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        switch (button.animationState) {
            case 1:
                button.animationState = 2;
                // State 1 ends in state 2 with alpha zeroed and scale set back to baseScale.
                button.drawState.alpha = 0;
                button.drawState.scale = button.baseScale;
                button.postInvalidate();
                break;
            case 3:
                button.animationState = 0;
                button.postInvalidate();
                break;
            // State 5 flips checked only once the animation has finished and then calls
            // onToggleComplete; state 4 reaches the same end without flipping it. States not
            // listed are left unchanged.
            case 5:
                button.checked = !button.checked;
                button.animationState = 0;
                button.postInvalidate();
                button.onToggleComplete();
                break;
            case 4:
                button.animationState = 0;
                button.postInvalidate();
                button.onToggleComplete();
                break;
            default:
                break;
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }
}
