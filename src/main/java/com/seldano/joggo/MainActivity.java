/*
 * Hosts the React Native screen for the Joggo component and forwards launch and link intents to
 * native modules. Every new intent goes to RNBranchModule, and to SingularBridgeModule only when
 * it carries a data URI. Each onStart opens a Branch session from the launching intent's data.
 */
package com.seldano.joggo;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint;
import com.facebook.react.defaults.DefaultReactActivityDelegate;
import com.zoontek.rnbootsplash.RNBootSplash;

import io.branch.rnbranch.RNBranchModule;

import net.singular.react_native.SingularBridgeModule;

public final class MainActivity extends ReactActivity {

  /**
   * Returns the name of the main component.
   */
  protected String getMainComponentName() {
    // Must equal the name the JavaScript bundle registers with AppRegistry.
    return "Joggo";
  }

  /**
   * Creates the activity delegate for the main component.
   */
  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new DefaultReactActivityDelegate(this, getMainComponentName(), DefaultNewArchitectureEntryPoint.getFabricEnabled());
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    RNBootSplash.init(this, R.style.SplashTheme);
    // Passing null stops the superclass from restoring saved view state, while savedInstanceState
    // itself still reaches the call two lines below.
    super.onCreate(null);
    pi.a_2.a(this, "dark-content", false);
          ih.d_2.f().y(getIntent(), savedInstanceState);
  }

        @Override
        public void onNewIntent(Intent intent) {
              super.onNewIntent(intent);
              RNBranchModule.onNewIntent(intent);
              if (intent.getData() != null) {
                  SingularBridgeModule.onNewIntent(intent);
              }
        }

        @Override
        protected void onStart() {
            super.onStart();
            RNBranchModule.initSession(getIntent().getData(), this);
        }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ih.d_2.f().x(hasFocus);
    }
}
