/*
 * An Interpolator that returns each input point unchanged; it holds no state, so one shared
 * instance serves every caller.
 */
package app.window;

import org.jdesktop.core.animation.timing.Interpolator;
import com.surelogic.Singleton;
import com.surelogic.Immutable;
import com.surelogic.RegionEffects;

@Immutable
@Singleton
public final class IdentityWindow implements Interpolator {
    private IdentityWindow() {
    }

    private static final IdentityWindow instance = new IdentityWindow();

    public static IdentityWindow getInstance() {
        return instance;
    }

    @Override
    @RegionEffects("reads Instance")
    public double interpolate(double point) {
        // Identity mapping: 0.25 maps to 0.25, so timing is left unchanged.
        return point;
    }

    @Override
    public String toString() {
        return IdentityWindow.class.getSimpleName();
    }
}
