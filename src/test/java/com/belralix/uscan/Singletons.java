package com.belralix.uscan;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Robolectric keeps one class loader, and so every static, for all tests, but gives each test a new
 * Application: forgetting the app's singletons lets each test start as a fresh process would.
 */
public final class Singletons {

    private Singletons() {
    }

    public static void reset(Class<?>... classes) throws IllegalAccessException {
        for (Class<?> c : classes) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }
}
