// Stand-in for React Native's bridge (the native runtime cannot run here): a module that lives on the
// JS side; whoever plays JS registers its implementation on the ReactContext.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
