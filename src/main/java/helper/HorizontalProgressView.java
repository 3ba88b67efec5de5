/*
 * Animates a rounded horizontal progress bar from one integer value to another over a fixed half
 * second. It does this by stepping the bar's progress on each animation frame.
 */
package helper;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;

public class HorizontalProgressView extends RoundCornerProgressBar{
    private final int ANIMATION_DURATION = 500;

    public HorizontalProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void animateView(int start, int end){
        ValueAnimator animator = new ValueAnimator();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // setIntValues is used below, so each animated value is an Integer. This makes the
                // int cast valid, and the bar is redrawn once per frame.
                HorizontalProgressView.this.setProgress((int)animation.getAnimatedValue());
            }
        });

        animator.setDuration(ANIMATION_DURATION);
        // Values are interpolated from start to end, and counting down works too. For example,
        // animateView(0, 40) moves the bar from 0 to 40 over 500 ms.
        animator.setIntValues(start,end);
        animator.start();
    }
}
