// Stand-in for React Native's UI manager (the native runtime cannot run here): creates the native
// view for a JS component of its name.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View> {
  public abstract String getName();

  public abstract T createViewInstance(ThemedReactContext reactContext);

  /** Called by the runtime when its instance is torn down. */
  public void onCatalystInstanceDestroy() {}
}
