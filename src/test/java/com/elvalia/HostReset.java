/*
 * Empties FileProvider's static root cache by reflection, so the next content URI is built from
 * the current test's storage folders.
 */
package com.elvalia;

import android.support.v4.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Robolectric gives each test a new external-storage folder, while FileProvider keeps the roots
 * that it read first for the life of the JVM (on a device those folders never move): tests that
 * share a file forget them first.
 */
public final class HostReset {

    public static void fileProviderRoots() {
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }
}
