/*
 * Application base class that owns a Hilt ApplicationComponentManager and exposes its component
 * through ComponentProvider. Member injection runs once, from onCreate, before
 * Application.onCreate.
 */
package com.albevo.wave_iptv;

import android.app.Application;

import app.component.ComponentProvider;

import app.epg.PlaceholderMarker2;

import app.hilt.ComponentSupplierFactory;

import dagger.hilt.android.internal.managers.ApplicationComponentManager;

public abstract class Hilt_MyApplication extends Application implements ComponentProvider {
  private boolean injected = false;
  private final ApplicationComponentManager componentManager =
      new ApplicationComponentManager(
        new ComponentSupplierFactory(this, 16));

  public ApplicationComponentManager componentManager() {
    return getComponentManager();
  }

  public final ApplicationComponentManager getComponentManager() {
    return componentManager;
  }

  /** Returns the generated component instance after creating it. **/
  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  public void hiltInternalInject() {
    // The flag turns repeat calls into no-ops. The first call forces the component to be created,
    // and the cast requires this object to be a MyApplication.
    if (!injected) {
      injected = true;
      PlaceholderMarker2 appComponent =
          ((PlaceholderMarker2) generatedComponent());

      // No members to inject into the application
      MyApplication application = (MyApplication) this;
    }
  }

  @Override
  public void onCreate() {
      // Injection runs before Application.onCreate, so the component exists once a subclass's
      // super.onCreate call returns.
      hiltInternalInject();
      super.onCreate();
    }

}
