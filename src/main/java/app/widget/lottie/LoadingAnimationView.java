/*
 * Lottie view that loads a fixed animation asset and loops it forever at 1.3x speed. It plays
 * while visible and cancels whenever its visibility changes to anything else.
 */
package app.widget.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import app.core.common.StringDecoder;

public class LoadingAnimationView extends LottieAnimationView {
    public LoadingAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAnimation(StringDecoder.decode(new byte[]{}, new byte[]{}));
        setRepeatCount(LottieDrawable.INFINITE);
        setSpeed(1.3f);
    }

    @Override
    public void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Cancelling while hidden stops frame updates for an animation nobody can see.
        if (visibility == VISIBLE) {
            playAnimation();
        } else {
            cancelAnimation();
        }
    }
}
