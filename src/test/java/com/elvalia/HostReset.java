package com.elvalia;

import android.support.v4.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Robolectric gives each test a new external-storage folder, while FileProvider keeps the roots
 * that it read first for the life of the JVM (on a device those folders never move): tests that
 * share a file forget them first.
 */
public final class HostReset {

    public static void fileProviderRoots() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }
}
