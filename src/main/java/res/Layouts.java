package res;

import com.seldano.joggo.R;

/** Layouts that the native views inflate. */
public final class Layouts {
    public static final int lockedView = R.layout.locked_view;
}
