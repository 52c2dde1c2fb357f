/*
 * Registers the application with ProcessLifecycleOwner in onCreate. From then on, its annotated
 * methods are called on process-wide lifecycle events such as the app moving to the foreground or
 * background. Every handler is empty.
 */
package com.cyvizo.pet.vet;

import android.app.Application;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

public class CyviZoApplication extends Application implements LifecycleObserver {

    @Override
    public final void onCreate() {
        super.onCreate();
        // Registration happens once here, so the handlers follow the whole process rather than any
        // one activity.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onAppCreated()
    {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded()
    {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded()
    {
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onAppPaused()
    {
    }
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onAppDestroyed()
    {
    }
}
