package com.velmebex.express.app;

import com.velmebex.core.app.ExpressApplication;
import dagger.hilt.android.internal.managers.ApplicationComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

/**
 * The app. It builds its kept DI component (SingletonComponent) once and hands it to Hilt's runtime, so
 * that every activity, fragment and view model entry point is injected from it.
 */
public class VelmeBexApplication extends ExpressApplication implements GeneratedComponentManagerHolder {
  private final ApplicationComponentManager componentManager = new ApplicationComponentManager(
      () -> SingletonComponent.builder().applicationContextModule(new ApplicationContextModule(this)).build());

  @Override
  public ApplicationComponentManager componentManager() {
    return componentManager;
  }

  @Override
  public Object generatedComponent() {
    return componentManager.generatedComponent();
  }

  @Override
  public void onCreate() {
    ((ExpressAppEntryPoint) generatedComponent()).injectVelmeBexApplication(this);
    super.onCreate();
  }
}
