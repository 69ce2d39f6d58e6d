package app;

import com.seldano.joggo.R;

/** The theme that the splash screen shows while the app starts. */
public final class SplashStyle {
    public static final int THEME = R.style.SplashTheme;
}
