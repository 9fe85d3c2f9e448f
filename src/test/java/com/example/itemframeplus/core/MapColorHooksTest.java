/*
 * Tests the map color hooks by replaying the game's map update: count() records each block of a
 * pixel into the shared counts array, then writtenColor() chooses the pixel's color, writes it to
 * pixel 7 with shade 1, reads the byte back and clears the counts. Each write in these tests
 * follows a choose call on the same counts. The style flag is saved per test instance and restored
 * after each test, so tests that switch it off leave no trace. Blocks and their material colors
 * are registered once for the class in the static block list.
 */
package com.example.itemframeplus.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import net.minecraft.block.Block;
import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.storage.MapData;

/**
 * Drives MapColorHooks as the game's map update does: count a pixel's blocks, choose its
 * color, write it, and read the written byte back from the map's expanded colors.
 */
public class MapColorHooksTest {

    /**
     * JUnit makes a new instance per test, so each test starts with an empty chunk and zeroed
     * counts; 4096 slots leave room for IDs above 255 such as 276 and 3001.
     */
    private final Chunk chunk = new Chunk();
    private final int[] counts = new int[4096];
    /**
     * Read when the instance is built, before the test body can change the flag.
     */
    private final boolean savedNewStyleMaps = MapStyleConfig.newStyleMaps;

    @BeforeClass
    public static void setUpBlocks() {
        // Pairs of {block ID, material map color index}; constructing a Block stores it under its
        // ID.
        int[][] blocks = {{1, 11}, {2, 1}, {35, 3}, {45, 11}, {57, 6}, {159, 11}};
        for (int[] block : blocks) {
            new Block(block[0], new Material(new MapColor(block[1])));
        }
    }

    @After
    public void restoreStyle() {
        MapStyleConfig.newStyleMaps = savedNewStyleMaps;
    }

    /** Counts one block as the game does: under its ID, then through the hook. */
    private void count(int blockID, int metadata) {
        // Every count uses chunk position 0,0,0, so the metadata is overwritten before the hook
        // reads it.
        chunk.setBlockMetadata(0, 0, 0, metadata);
        counts[blockID]++;
        MapColorHooks.countModernBlockMetadata(counts, chunk, 0, 0, 0, blockID);
    }

    /** Chooses and writes the counted pixel with shade 1; returns the color index written. */
    private int writtenColor(int vanilla) {
        MapData map = new MapData();
        // The tests expect the choose call to hand back the vanilla index; the modern color shows
        // only in the written byte.
        assertEquals(vanilla, MapColorHooks.chooseModernColorIndex(vanilla, counts));
        MapColorHooks.writeExpandedPixel(7, vanilla * 4 + 1, map);
        // The mask turns the signed byte into 0-255, where color is the upper six bits and shade
        // the lower two: 114 = 28 * 4 + 2 gives color 28, shade 2.
        int expanded = MapStorageHooks.getExpandedColors(map)[7] & 0xFF;
        assertEquals(1, expanded & 3);
        // Zeroing the counts lets the next count() start a new pixel.
        Arrays.fill(counts, 0);
        return expanded >> 2;
    }

    @Test
    public void registeredColorWinsForItsBlockAndMetadata() {
        MapColorHooks.registerBlockMapColor(57, 2, 40);
        count(57, 2);
        assertEquals(40, writtenColor(6));
        count(57, 0);
        assertEquals("unregistered metadata of a registered block keeps its own color", 31, writtenColor(6));
        // One registered hit against two unregistered ones: the test expects metadata 0's color 31
        // to win.
        count(57, 2);
        count(57, 0);
        count(57, 0);
        assertEquals("only the registered hit leaves the raw count", 31, writtenColor(6));
    }

    @Test
    public void variantPixelIsWrittenInItsPaletteColorWithTheVanillaShade() {
        MapData map = new MapData();
        count(159, 14);
        count(159, 14);
        count(1, 0);
        // Two terracotta 14 hits outweigh one stone, giving palette color 28.
        assertEquals(11, MapColorHooks.chooseModernColorIndex(11, counts));
        MapColorHooks.writeExpandedPixel(300, 11 * 4 + 2, map);
        assertEquals(28 * 4 + 2, MapStorageHooks.getExpandedColors(map)[300] & 0xFF);
    }

    @Test
    public void stoneSlabIsCountedUnderItsMaterialPseudoID() {
        // Metadata 12 carries the 0x08 bit; the test expects it ignored, counting one hit at 272 +
        // 4 = 276 for the ID 44 call and nothing for ID 1.
        chunk.setBlockMetadata(3, 64, 5, 0x08 | 4);
        MapColorHooks.countStoneSlabMetadata(counts, chunk, 3, 64, 5, 44);
        MapColorHooks.countStoneSlabMetadata(counts, chunk, 3, 64, 5, 1);
        int[] expected = new int[4096];
        expected[272 + 4] = 1;
        assertArrayEquals(expected, counts);
    }

    @Test
    public void oldStyleCountsNothingAndWritesTheVanillaIndex() {
        MapStyleConfig.newStyleMaps = false;
        count(159, 14);
        count(45, 0);
        chunk.setBlockMetadata(0, 0, 0, 1);
        // With the style off, only the raw ID counts made inside count() remain.
        MapColorHooks.countStoneSlabMetadata(counts, chunk, 0, 0, 0, 43);
        int[] expected = new int[4096];
        expected[159] = 1;
        expected[45] = 1;
        assertArrayEquals(expected, counts);
        assertEquals(11, writtenColor(11));
    }

    @Test
    public void registrationRefusesMetadataOutside0To15AndColorsOutside0To63() {
        // Pairs of {metadata, color} just outside 0-15 and 0-63, registered under unregistered ID
        // 3000.
        int[][] refused = {{16, 5}, {-1, 5}, {0, 64}, {0, -1}};
        String[] messages = {"Metadata must be 0-15", "Metadata must be 0-15",
            "Map color must be 0-63", "Map color must be 0-63"};
        for (int i = 0; i < refused.length; i++) {
            try {
                MapColorHooks.registerBlockMapColor(3000, refused[i][0], refused[i][1]);
                fail("accepted " + refused[i][0] + " -> " + refused[i][1]);
            } catch (IllegalArgumentException e) {
                assertEquals(messages[i], e.getMessage());
            }
        }
    }

    @Test
    public void eachVariantFamilyReachesItsPalette() {
        // {block ID, metadata, expected color}
        int[][] cases = {
            {43, 0x08 | 4, 28},  // stone slab, the 0x08 bit ignored: brick
            {5, 1, 34},          // spruce planks
            {17, 2, 2},          // vertical birch log
            {17, 0x04 | 2, 14},  // side-on birch log
            {17, 0x0C | 2, 14},  // orientation 0x0C is side-on too
            {35, 11, 25},        // blue wool
            {171, 4, 18},        // yellow carpet
            {126, 0x08 | 5, 26}  // dark oak wooden slab, the 0x08 bit ignored
        };
        for (int[] c : cases) {
            count(c[0], c[1]);
            assertEquals(c[0] + ":" + c[1], c[2], writtenColor(0));
        }
        // Metadata 6 and 7 of ID 5 add only their raw counts, 1 each.
        count(5, 6);
        count(5, 7);
        int[] expected = new int[4096];
        expected[5] = 2;
        assertArrayEquals("planks 6 and 7 are not counted", expected, counts);
    }

    @Test
    public void fixedColorsMaterialFallbackAndTrackedRawIDs() {
        count(45, 0);
        assertEquals("fixed color", 28, writtenColor(11));
        count(2, 0);
        assertEquals("material fallback", 1, writtenColor(1));
        // Raw wool counts would give the material's 3; only the pseudo ID tally counts
        counts[35] = 5;
        count(1, 0);
        assertEquals(11, writtenColor(3));
    }

    @Test
    public void externalTallyIsClearedAfterItsPixel() {
        MapColorHooks.registerBlockMapColor(3001, 0, 41);
        count(3001, 0);
        count(3001, 0);
        assertEquals(41, writtenColor(0));
        // A stone pixel right after the ID 3001 pixel must not inherit its color 41.
        count(1, 0);
        assertEquals(11, writtenColor(11));
    }

    @Test
    public void nullMapAndOutOfRangeIndexWriteNothing() {
        MapData map = new MapData();
        count(45, 0);
        MapColorHooks.chooseModernColorIndex(11, counts);
        MapColorHooks.writeExpandedPixel(0, 45, null);
        // WeakHashMap accepts a null key, so the null map gets its own zeroed array.
        assertEquals(0, MapStorageHooks.getExpandedColors(null)[0]);
        MapColorHooks.writeExpandedPixel(-1, 45, map);
        // Indexes -1 and 16384 fall just outside the 128 x 128 pixel array.
        MapColorHooks.writeExpandedPixel(128 * 128, 45, map);
        assertArrayEquals(new byte[128 * 128], MapStorageHooks.getExpandedColors(map));
    }

}
