/*
 * Sets up the process-wide React Native host and native SDKs when the app starts. The host loads
 * the "index" bundle with Hermes, developer support off and the new architecture off, using the
 * autolinked packages plus JoggoPackages. getReactHost builds on that same host. onCreate
 * initialises SoLoader and Branch, then passes a built configuration to j_2.d, in that order.
 */
package com.seldano.joggo;

import android.app.Application;
import android.content.Context;

import app.JoggoPackages;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.defaults.DefaultReactHost;
import com.facebook.react.defaults.DefaultReactNativeHost;
import com.facebook.soloader.SoLoader;

import ih.e_2;

import io.branch.rnbranch.RNBranchModule;

import java.util.ArrayList;
import java.util.List;

import uh.c_2;
import uh.j_2;

public final class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost reactNativeHost =
      new DefaultReactNativeHost(this) {
        // Never assigned, so it stays false and getUseDeveloperSupport() always returns false.
        private boolean useDeveloperSupport;
        private final boolean hermesEnabled;

        {
          // Set once here and never changed, so isHermesEnabled() always returns true.
          hermesEnabled = true;
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected boolean getUseDeveloperSupport() {
          return useDeveloperSupport;
        }

               @Override
               protected List<ReactPackage> getPackages() {
                   // Autolinked packages come first, and JoggoPackages is appended so that its
                   // native modules are registered too.
                   ArrayList<ReactPackage> packages = new PackageList(this).getPackages();
                   packages.add( new JoggoPackages());
                    return packages;
               }

               @Override

               protected Boolean isHermesEnabled() {
               	return hermesEnabled;

               }

               @Override
               public boolean isNewArchEnabled() {
                   // Reported as false, so the host runs without the new architecture.
                   return false;
               }

      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return reactNativeHost;
  }

  @Override
  public ReactHost getReactHost() {
    Context applicationContext = this.getApplicationContext();
    // Built from the application context and the same host instance that getReactNativeHost() returns.
    return DefaultReactHost.getDefaultReactHost(applicationContext, this.getReactNativeHost());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Must run before any React Native native library is loaded; the false argument is SoLoader's
    // native exopackage flag.
    SoLoader.init(this, false);
    RNBranchModule.getAutoInstance(this);

    // Builds a configuration from two fixed strings, a true flag and e_2.c_2.AUTO_ENROLL, through
    // the chain started by c_2.f(), then hands it with the application context to j_2.d.
    j_2.d(
      c_2.f().b("WzEsIjI0OWNhNmZmYThkOTQ3YzlhYzA1MTkzYjFmM2M5YjA1IiwibW9iaWxlLWNvbmZpZ3VyYXRpb24uMS4wLjAiXQ==").d("WzEsImV1LWNlbnRyYWwtMiIsIjIxODZmMjFjLWE1NjYtNGEwOC05MDk0LTJlNmNiNTliMjEwNSIsIkg4TFhBTW5FSHFwa1ZSNnhqVTBBQUJ1aFNNN2tWc0VmTi9KdiJd").e(true).c(
       e_2.c_2.AUTO_ENROLL).a(),getApplicationContext()
    );
  }
}
