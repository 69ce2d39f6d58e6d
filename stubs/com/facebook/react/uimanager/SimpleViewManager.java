// Stand-in for React Native's UI manager (the native runtime cannot run here): a view manager of a
// view with no React children.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class SimpleViewManager<T extends View> extends ViewManager<T> {}
