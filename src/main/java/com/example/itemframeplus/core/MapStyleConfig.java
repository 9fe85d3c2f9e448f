package com.example.itemframeplus.core;

/**
 * MapStyleConfig
 *
 * The mod's map style setting. New-style maps are on by default; the code that loads
 * the mod may set newStyleMaps off, which makes MapColorHooks count nothing and keep
 * the vanilla colors.
 */
public class MapStyleConfig {

    /** Whether new-style map colors are counted, chosen and written. */
    public static boolean newStyleMaps = true;

}
