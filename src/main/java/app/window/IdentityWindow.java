package app.window;

import animation.AnimationListenerFactory;
import com.Ignored;
import com.Immutable;
import com.MethodName;

@Immutable
@Ignored
public final class IdentityWindow implements AnimationListenerFactory {
    private IdentityWindow() {
    }

    private static final IdentityWindow instance = new IdentityWindow();

    public static IdentityWindow getInstance() {
        return instance;
    }

    @Override
    @MethodName("reads Instance")
    public double apply(double point) {
        return point;
    }

    @Override
    public String toString() {
        return IdentityWindow.class.getSimpleName();
    }
}
