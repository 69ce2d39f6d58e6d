package com.seldano.joggo;

import android.app.Application;
import android.content.Context;

import app.JoggoPackages;

import com.facebook.react.defaults.f_2;
import com.facebook.react.defaults.h_2;
import com.facebook.react.e0_2;
import com.facebook.react.i_2;
import com.facebook.react.p_2;
import com.facebook.react.r_2;
import com.facebook.soloader.SoLoader;

import ih.e_2;

import io.branch.rnbranch.RNBranchModule;

import java.util.ArrayList;
import java.util.List;

import uh.c_2;
import uh.j_2;

public final class MainApplication extends Application implements p_2 {

  private final e0_2 reactNativeHost =
      new h_2(this) {
        // Never assigned, so it stays false and t() always returns false.
        private boolean useDeveloperSupport;
        private final boolean hermesEnabled;

        {
          // Set once here and never changed, so s() always returns true.
          hermesEnabled = true;
        }

        @Override
        protected String h() {
          return "index";
        }

        @Override
        protected boolean t() {
          return useDeveloperSupport;
        }

               @Override
               protected List k() {
                   // The app's own package is added after the default list, so it comes last.
                   ArrayList packages = new i_2(this).a();
                   packages.add( new JoggoPackages());
                    return packages;
               }

               @Override

               protected Boolean s() {
               	return hermesEnabled;

               }

               @Override
               public boolean q() {
                   return false;
               }

      };

  @Override
  public e0_2 a() {
    return reactNativeHost;
  }

  @Override
  public r_2 b() {
    Context applicationContext = this.getApplicationContext();
    // Built from the application context and the same host instance that a() returns.
    return f_2.b(applicationContext, this.a());
  }

  @Override
  public void onCreate() {
    super.onCreate();
    SoLoader.l(this, false);
    RNBranchModule.getAutoInstance(this);

    // Runs after SoLoader and Branch are initialised in this method. The encoded arguments are
    // passed through exactly as written.
    j_2.d(
      c_2.f().b("WzEsIjI0OWNhNmZmYThkOTQ3YzlhYzA1MTkzYjFmM2M5YjA1IiwibW9iaWxlLWNvbmZpZ3VyYXRpb24uMS4wLjAiXQ==").d("WzEsImV1LWNlbnRyYWwtMiIsIjIxODZmMjFjLWE1NjYtNGEwOC05MDk0LTJlNmNiNTliMjEwNSIsIkg4TFhBTW5FSHFwa1ZSNnhqVTBBQUJ1aFNNN2tWc0VmTi9KdiJd").e(true).c(
       e_2.c_2.AUTO_ENROLL).a(),getApplicationContext()
    );
  }
}
