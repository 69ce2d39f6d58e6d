package resources;

import com.seldano.joggo.R;

/** Drawables that the native code hands to the system. */
public final class Drawables {
    public static final int notificationIcon = R.drawable.notification_icon;
}
