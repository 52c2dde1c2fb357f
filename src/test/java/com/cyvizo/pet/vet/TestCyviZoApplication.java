/*
 * Robolectric calls beforeTest ahead of each test. Acquiring and at once closing a client for each
 * authority makes the provider be created, while prepareTest and afterTest do nothing.
 */
package com.cyvizo.pet.vet;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/** The application under Robolectric: creates the manifest's content providers (Picasso's) before each test. */
public class TestCyviZoApplication extends CyviZoApplication implements TestLifecycleApplication {
    @Override
    public void beforeTest(Method method) {
        getContentResolver().acquireContentProviderClient("com.cyvizo.pet.com.squareup.picasso").close();
        getContentResolver().acquireContentProviderClient("com.cyvizo.pet.lifecycle-process").close();
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
    }
}
