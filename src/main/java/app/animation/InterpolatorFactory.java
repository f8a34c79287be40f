/*
 * Creates animation easing curves from cubic Bezier control points or from a Path. It uses the
 * framework PathInterpolator on API 21 and later, and the AndroidX compat version below that.
 */
package app.animation;

import android.graphics.Path;
import android.os.Build;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import androidx.core.view.animation.PathInterpolatorCompat;

public final class InterpolatorFactory {

    public static Interpolator createCubicInterpolator(float controlX1, float controlY1,
            float controlX2, float controlY2) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new PathInterpolator(controlX1, controlY1, controlX2, controlY2)
                : PathInterpolatorCompat.create(controlX1, controlY1, controlX2, controlY2);
    }

    /**
     * The path must run from (0,0) to (1,1), because both implementations read it as the curve
     * from elapsed time to progress.
     */
    public static Interpolator createPathInterpolator(Path path) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new PathInterpolator(path)
                : PathInterpolatorCompat.create(path);
    }
}
