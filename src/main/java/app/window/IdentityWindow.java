package app.window;

import org.jdesktop.core.animation.timing.Interpolator;
import com.Ignored;
import com.Immutable;
import com.MethodName;

@Immutable
@Ignored
public final class IdentityWindow implements Interpolator {
    private IdentityWindow() {
    }

    private static final IdentityWindow instance = new IdentityWindow();

    public static IdentityWindow getInstance() {
        return instance;
    }

    @Override
    @MethodName("reads Instance")
    public double interpolate(double point) {
        return point;
    }

    @Override
    public String toString() {
        return IdentityWindow.class.getSimpleName();
    }
}
