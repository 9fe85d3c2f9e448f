package com.example.itemframeplus.core;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.storage.MapData;

/**
 * MapStorageHooks
 *
 * Keeps the expanded color array of each map: one byte per map pixel, color index in
 * the upper six bits and shade in the lower two. Maps are held weakly, so a map the
 * game drops is not kept.
 */
public class MapStorageHooks {

    /** A map is 128 x 128 pixels. */
    private static final int MAP_PIXELS = 128 * 128;

    // Guarded by the class lock: the map update hooks run on more than one thread
    private static final Map<MapData, byte[]> EXPANDED_COLORS = new WeakHashMap<>();

    /**
     * Returns the expanded colors of a map, made on first use and the same array for that
     * map afterwards.
     */
    public static synchronized byte[] getExpandedColors(MapData mapData) {
        byte[] expanded = EXPANDED_COLORS.get(mapData);
        if (expanded == null) {
            expanded = new byte[MAP_PIXELS];
            EXPANDED_COLORS.put(mapData, expanded);
        }
        return expanded;
    }

}
