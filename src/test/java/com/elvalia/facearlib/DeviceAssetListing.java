/*
 * A Robolectric shadow of AssetManager's native listing: it cuts each entry down to its first path
 * segment and drops the repeats, keeping the order in which each name first appears. This makes
 * listing a folder return its own children.
 */
package com.elvalia.facearlib;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host fix, registered in robolectric.properties: AssetManager.list(folder) names the folder's own
 * entries as on a device ("dog"), where Robolectric names every file below it ("dog/mask.json").
 */
@Implements(AssetManager.class)
public class DeviceAssetListing extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        // LinkedHashSet removes the repeats that trimming creates, such as several files under dog
        // all becoming dog, and keeps the order of the underlying listing.
        Set<String> entries = new LinkedHashSet<>();
        for (String entry : ShadowArscAssetManager10.nativeList(ptr, path)) {
            entries.add(entry.contains("/") ? entry.substring(0, entry.indexOf('/')) : entry);
        }
        return entries.toArray(new String[0]);
    }
}
