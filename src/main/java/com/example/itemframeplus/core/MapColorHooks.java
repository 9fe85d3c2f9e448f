package com.example.itemframeplus.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.block.Block;
import net.minecraft.block.material.MapColor;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.storage.MapData;

/**
 * MapColorHooks
 *
 * Handles block identification and color assignment for new-style map rendering.
 * Only active when newStyleMaps is enabled.
 *
 * Metadata variants of stained clay, stone slabs, planks, logs, wool, carpet and
 * wooden slabs are counted under pseudo block IDs (256 and up) so each variant can
 * get its own color. External plugins can register custom block map colors via
 * registerBlockMapColor().
 * Color priority: External registrations > Hardcoded values > Material map color fallback.
 *
 * The most common color among the counted blocks is remembered per thread and written
 * into the expanded map colors by writeExpandedPixel().
 */
public class MapColorHooks {

    // ---- Block / color registry ----

    /**
     * Builds a unique key from block ID and metadata.
     * Used to store custom color mappings for specific block+meta combinations.
     * 
     * @param blockID the block ID
     * @param metadata the metadata value (0-15)
     * @return unique key combining the two values
     */
    private static int makeExternalKey(int blockID, int metadata) {
        // Metadata fills the low four bits. For example, block 159 with metadata 14 gives
        // 159*16+14 = 2558.
        return (blockID << 4) | (metadata & 0x0F);
    }

    // ---- pseudo block IDs for metadata variants ----
    private static final int STAINED_CLAY_META_BASE = 256;
    /**
     * The pseudo ID ranges are: stained clay 256-271, stone slabs 272-279, planks 280-285, logs
     * 286-293, wool 294-309, carpet 310-325, wooden slabs 326-331. A colorCounts array shorter
     * than 332 silently drops the upper variants.
     */
    private static final int STONE_SLAB_META_BASE = 272;
    private static final int PLANK_META_BASE = 280;
    private static final int WOOL_META_BASE = 294;
    private static final int COLORED_CARPET_META_BASE = 310;
    private static final int WOOD_SLAB_META_BASE = 326;


    // ---- public helpers called from vanilla hooks ----

    /**
     * Counts a stone slab (single or double) under its pseudo block ID, chosen by the
     * slab material in metadata & 7.
     */
    public static void countStoneSlabMetadata(int[] colorCounts, Chunk chunk, int x, int y, int z, int blockID) {
        if (MapStyleConfig.newStyleMaps && (blockID == 43 || blockID == 44)) {
            // Only the material bits are kept, so slabs that differ only in the 0x08 bit count
            // under the same pseudo ID.
            int material = chunk.func_76628_c(x, y, z) & 0x07;
            int pseudoBlockID = STONE_SLAB_META_BASE + material;
            // A pseudo ID past the array end is dropped without an error.
            if (pseudoBlockID < colorCounts.length) colorCounts[pseudoBlockID]++;
        }
    }

    /** Maps stone slab materials (metadata & 7) to map colors. */
    private static final int[] STONE_SLAB_COLORS = {
        11,  // 0 smooth stone         -> GRAY
        2,   // 1 sandstone            -> SAND
        13,  // 2 wooden slab          -> WOOD
        11,  // 3 cobblestone          -> GRAY
        28,  // 4 brick                -> RED
        11,  // 5 stone bricks         -> GRAY
        35,  // 6 nether brick         -> NETHERRACK
        14   // 7 quartz               -> WHITE
    };

    /** Plank colors by wood type; also used for wooden slabs. */
    private static final int[] PLANK_COLORS = {
        13, // 0 oak: WOOD
        34, // 1 spruce: DIRT/BROWN
        2,  // 2 birch: SAND (off-white)
        10, // 3 jungle: GRASS
        15, // 4 acacia: ADOBE-ish warm orange 
        26  // 5 dark oak: BROWN
    };

    /** Vertical logs show rings (ends visible top/bottom). */
    private static final int[] VERTICAL_LOG_COLORS = {
        13, // 0 oak: WOOD
        34, // 1 spruce: DIRT brown
        2,  // 2 birch: SAND
        10, // 3 jungle: GRASS
    };

    /** Side-on logs (X/Z axis) show bark only. */
    private static final int[] SIDE_LOG_COLORS = {
        34, // 0 oak: DIRT brown
        26, // 1 spruce: BROWN
        14, // 2 birch: WHITE
        34, // 3 jungle: DIRT brown
    };

    /** Wool, carpet and stained clay use Minecraft's 16 dye colors (same palette order). */
    private static final int[] STAINED_CLAY_COLORS = {
        8,   // 0 White
        15,  // 1 Orange
        16,  // 2 Magenta
        17,  // 3 Light blue
        18,  // 4 Yellow
        19,  // 5 Lime
        20,  // 6 Pink
        21,  // 7 Gray
        22,  // 8 Light gray
        23,  // 9 Cyan
        24,  // 10 Purple
        25,  // 11 Blue
        26,  // 12 Brown
        27,  // 13 Green
        28,  // 14 Red
        29   // 15 Black
    };

    // ---- external block map-color registry ----
    private static final Map<Integer, Integer> EXTERNAL_MAP_COLORS = new HashMap<>();
    private static final Set<Integer>          EXTERNAL_BLOCK_IDS  = new HashSet<>();

    // Per-update color hit counts for external blocks
    private static final ThreadLocal<int[]> EXTERNAL_COLOR_COUNTS =
        new ThreadLocal<int[]>() {
            // One counter per map color index, 0-63, kept separately for each thread.
            @Override protected int[] initialValue() { return new int[64]; }
        };

    // Per-update hits of registered variants by block ID, taken out of their raw counts
    private static final ThreadLocal<Map<Integer, Integer>> EXTERNAL_BLOCK_COUNTS =
        new ThreadLocal<Map<Integer, Integer>>() {
            @Override protected Map<Integer, Integer> initialValue() { return new HashMap<>(); }
        };

    /**
     * Register a map color for a specific block type.
     *
     * @param blockID     Block ID (Block.blockID).
     * @param metadata    Block metadata 0-15.
     * @param mapColorIndex Map color index (0-63).
     */
    public static void registerBlockMapColor(int blockID, int metadata, int mapColorIndex) {
        if (metadata < 0 || metadata > 15) {
            throw new IllegalArgumentException("Metadata must be 0-15");
        }
        if (mapColorIndex < 0 || mapColorIndex >= 64) {
            throw new IllegalArgumentException("Map color must be 0-63");
        }
        // Registering the same block and metadata again replaces the earlier color.
        EXTERNAL_MAP_COLORS.put(makeExternalKey(blockID, metadata), mapColorIndex);
        EXTERNAL_BLOCK_IDS.add(blockID);
        System.out.println("[ItemFramePlus] Registered external map color: "
            + blockID + ":" + metadata + " -> " + mapColorIndex);
    }

    /**
     * Count one block seen during a map update, using its metadata variant where relevant.
     */
    public static void countModernBlockMetadata(int[] colorCounts, Chunk chunk, int x, int y, int z, int blockID) {
        if (!MapStyleConfig.newStyleMaps) {
            return;
        }

        int metadata = chunk.func_76628_c(x, y, z);

        // Colors registered by external mods take priority
        Integer ext = EXTERNAL_MAP_COLORS.get(makeExternalKey(blockID, metadata & 0x0F));
        if (ext != null) {
            // The index is always 0-63 because registerBlockMapColor rejects anything else, which
            // matches the 64-slot array. The block goes into this thread's external tally instead
            // of colorCounts and is not counted by any later branch.
            EXTERNAL_COLOR_COUNTS.get()[ext]++;
            EXTERNAL_BLOCK_COUNTS.get().merge(blockID, 1, Integer::sum);
            return;
        }

        // Stained clay and stone slabs
        if (blockID == 159) {
            int pseudoBlockID = STAINED_CLAY_META_BASE + (metadata & 0x0F);
            if (pseudoBlockID < colorCounts.length) colorCounts[pseudoBlockID]++;
            return;
        }
        if (blockID == 43 || blockID == 44) {
            int pseudoBlockID = STONE_SLAB_META_BASE + (metadata & 0x07);
            if (pseudoBlockID < colorCounts.length) colorCounts[pseudoBlockID]++;
            return;
        }

        // Planks and logs
        if (blockID == 5) {
            int material = metadata & 0x07;
            // Only wood types 0-5 have colors; materials 6 and 7 are not counted.
            if (material < PLANK_COLORS.length) {
                int pseudoBlockID = PLANK_META_BASE + material;
                if (pseudoBlockID < colorCounts.length) colorCounts[pseudoBlockID]++;
            }
            return;
        }
        if (blockID == 17) {
            int material = metadata & 0x03;
            int orientation = metadata & 0x0C;
            // Bits 0x0C hold the orientation. Only 0 counts as vertical; any other value,
            // including 0x0C, uses the side colors. For example, metadata 6 gives material 2 and
            // orientation 4, so synthetic 6, pseudo ID 292 and SIDE_LOG_COLORS[2] = 14.
            int syntheticMetadata = (orientation == 0) ? material : (4 + material);  // 0-3 = vertical, 4-7 = side
            int pseudoBlockID = LOG_META_BASE + syntheticMetadata;
            if (pseudoBlockID < colorCounts.length) colorCounts[pseudoBlockID]++;
            return;
        }
        if (blockID == 35) {
            int pseudoBlockID = WOOL_META_BASE + (metadata & 0x0F);
            if (pseudoBlockID < colorCounts.length) colorCounts[pseudoBlockID]++;
            return;
        }
        if (blockID == 171) {
            int pseudoBlockID = COLORED_CARPET_META_BASE + (metadata & 0x0F);
            if (pseudoBlockID < colorCounts.length) colorCounts[pseudoBlockID]++;
            return;
        }
        if (blockID == 125 || blockID == 126) {
            int material = metadata & 0x07;
            if (material < PLANK_COLORS.length) {
                int pseudoBlockID = WOOD_SLAB_META_BASE + material;
                if (pseudoBlockID < colorCounts.length) colorCounts[pseudoBlockID]++;
            }
            return;
        }
    }

    // Set once the debug line has been printed
    private static boolean debugPrinted = false;


    public static int chooseModernColorIndex(int vanillaColorIndex, int[] colorCounts) {
        if (!MapStyleConfig.newStyleMaps) {
            // When disabled, the vanilla index itself is stored, so writeExpandedPixel writes
            // vanilla index * 4 + shade.
            LAST_MODERN_COLOR.set(vanillaColorIndex);
            return vanillaColorIndex;
        }
        
        if (!debugPrinted) {
    debugPrinted = true;
    System.out.println("[ItemFramePlus DEBUG] chooseModernColorIndex IS RUNNING; " +
    "lapis count=" + (colorCounts.length > 22 ? colorCounts[22] : -1) +
        ", vanillaColorIndex=" + vanillaColorIndex);
}   

        // One slot per map color index 0-63. External tallies are copied in first because their
        // hits are taken out of the raw counts in the loop below.
        int[] modernColorCounts = new int[64];
        int[] externalColorCounts = EXTERNAL_COLOR_COUNTS.get();
        Map<Integer, Integer> externalBlockCounts = EXTERNAL_BLOCK_COUNTS.get();
        for (int i = 0; i < externalColorCounts.length; i++) {
            modernColorCounts[i] += externalColorCounts[i];
        }

        // An index is read only when it is below both lengths, so pseudo IDs at or past the block
        // array's length are never tallied.
        for (int blockID = 0; blockID < colorCounts.length && blockID < Block.field_71973_m.length; blockID++) {
            int count = colorCounts[blockID];
            if (count <= 0) {
                continue;
            }
            
            // Registered variants of external blocks provided their own color, so their hits are
            // taken out of the raw count; the block's unregistered variants keep theirs.
            if (EXTERNAL_BLOCK_IDS.contains(blockID)) {
                count -= externalBlockCounts.getOrDefault(blockID, 0);
                if (count <= 0) {
                    continue;
                }
            }

            if (blockID >= STAINED_CLAY_META_BASE && blockID < STAINED_CLAY_META_BASE + STAINED_CLAY_COLORS.length) {
                int metadata = blockID - STAINED_CLAY_META_BASE;
                int materialColorIndex = STAINED_CLAY_COLORS[metadata];
                modernColorCounts[materialColorIndex] += count;
                continue;
            }

            // Also skip the actual hardcoded blocks we track (planks, slabs, logs, wool, stained clay)
            // These are classified by metadata, not by their own map color
            if (blockID == 159 ||                                      // stained clay
                blockID == 43 || blockID == 44 ||                    // stone slabs
                blockID == 5 ||                                       // planks
                blockID == 17 ||                                      // logs
                blockID == 35 ||                                      // wool
                blockID == 171 ||                                     // carpet
                blockID == 125 || blockID == 126) {                  // wooden slabs
                // Raw counts for these IDs would duplicate their pseudo ID tallies, so they are
                // dropped.
                continue;
            }

            if (blockID >= STONE_SLAB_META_BASE && blockID < STONE_SLAB_META_BASE + STONE_SLAB_COLORS.length) {
                int metadata = blockID - STONE_SLAB_META_BASE;
                int materialColorIndex = STONE_SLAB_COLORS[metadata];
                modernColorCounts[materialColorIndex] += count;
                continue;
            }

            if (blockID >= PLANK_META_BASE && blockID < PLANK_META_BASE + PLANK_COLORS.length) {
                int material = blockID - PLANK_META_BASE;
                int materialColorIndex = PLANK_COLORS[material];
                modernColorCounts[materialColorIndex] += count;
                continue;
            }

            if (blockID >= LOG_META_BASE && blockID < LOG_META_BASE + 8) {
                int syntheticMetadata = blockID - LOG_META_BASE;
                int materialColorIndex;
                if (syntheticMetadata < 4) {
                    // Vertical logs (synthetic variants 0-3)
                    materialColorIndex = VERTICAL_LOG_COLORS[syntheticMetadata];
                } else {
                    // Side-on logs (synthetic variants 4-7, mapped back to 0-3)
                    materialColorIndex = SIDE_LOG_COLORS[syntheticMetadata - 4];
                }
                modernColorCounts[materialColorIndex] += count;
                continue;
            }

            if (blockID >= WOOL_META_BASE && blockID < WOOL_META_BASE + STAINED_CLAY_COLORS.length) {
                int metadata = blockID - WOOL_META_BASE;
                int materialColorIndex = STAINED_CLAY_COLORS[metadata];
                modernColorCounts[materialColorIndex] += count;
                continue;
            }

            if (blockID >= COLORED_CARPET_META_BASE && blockID < COLORED_CARPET_META_BASE + STAINED_CLAY_COLORS.length) {
                int metadata = blockID - COLORED_CARPET_META_BASE;
                int materialColorIndex = STAINED_CLAY_COLORS[metadata];
                modernColorCounts[materialColorIndex] += count;
                continue;
            }

            if (blockID >= WOOD_SLAB_META_BASE && blockID < WOOD_SLAB_META_BASE + PLANK_COLORS.length) {
                int material = blockID - WOOD_SLAB_META_BASE;
                int materialColorIndex = PLANK_COLORS[material];
                modernColorCounts[materialColorIndex] += count;
                continue;
            }

            Block block = Block.field_71973_m[blockID];
            if (block == null) {
                continue;
            }

            int modernColorIndexForBlock;
            if (blockID == 53) {
                modernColorIndexForBlock = 13; // WOOD
            } else if (blockID == 86 || blockID == 91) {
                modernColorIndexForBlock = 15; // ADOBE
            } else if (blockID == 24) {
                modernColorIndexForBlock = 2; // SAND
            } else if (blockID == 128) {
                modernColorIndexForBlock = 2; // SAND
            } else if (blockID == 13) {
                modernColorIndexForBlock = 11;
            } else if (blockID == 88) {
                modernColorIndexForBlock = 26; // BROWN
            } else if (blockID == 138) {
                modernColorIndexForBlock = 31; // DIAMOND
            } else if (blockID == 121) {
                modernColorIndexForBlock = 2; // SAND
            } else if (blockID == 89) {
                modernColorIndexForBlock = 2; // SAND
            } else if (blockID == 153 || blockID == 112 || blockID == 113 || blockID == 114) {
                modernColorIndexForBlock = 35;
            } else if (blockID == 116 || blockID == 115 || blockID == 100) {
                modernColorIndexForBlock = 28;
            } else if (blockID == 49) {
                modernColorIndexForBlock = 29;
            } else if (blockID == 122) {
                modernColorIndexForBlock = 29;
            } else if (blockID == 173) {
                modernColorIndexForBlock = 29;
            } else if (blockID == 22) {
                modernColorIndexForBlock = 32;
            } else if (blockID == 120) {
                modernColorIndexForBlock = 27;
            } else if (blockID == 45) {
                modernColorIndexForBlock = 28;
            } else if (blockID == 57) {
                modernColorIndexForBlock = 31;
            } else if (blockID == 172 || blockID == 137) {
                modernColorIndexForBlock = 15;
            } else if (blockID == 155) {
                modernColorIndexForBlock = 14;
            } else if (blockID == 41 || blockID == 147) {
                modernColorIndexForBlock = 30;
            } else if (blockID == 103) {
                modernColorIndexForBlock = 19;
            } else if (blockID == 170) {
                modernColorIndexForBlock = 18;
            } else if (blockID == 154) {
                modernColorIndexForBlock = 11;
            } else if (blockID == 87) {
                modernColorIndexForBlock = 35;
            } else if (blockID == 99) {
                modernColorIndexForBlock = 10;
            } else if (blockID == 110) {
                modernColorIndexForBlock = 24;
            } else if (blockID == 84 || blockID == 136) {
                modernColorIndexForBlock = 10;
            } else if (blockID == 118) {
                modernColorIndexForBlock = 11;
            } else if (blockID == 152) {
                modernColorIndexForBlock = 4;
            } else if (blockID == 134) {
                modernColorIndexForBlock = 34;
            } else if (blockID == 133) {
                modernColorIndexForBlock = 33; // EMERALD
            } else if (blockID == 135) {
                modernColorIndexForBlock = 2; // SAND 
            } else {
                MapColor mapColor = block.field_72018_cp.field_76234_F;
                if (mapColor == null) {
                    continue;
                }
                modernColorIndexForBlock = mapColor.field_76290_q;
            }
            // A material color index outside 0-63 is ignored.
            if (modernColorIndexForBlock < 0 || modernColorIndexForBlock >= modernColorCounts.length) {
                continue;
            }

            modernColorCounts[modernColorIndexForBlock] += count;
        }

        int bestColorIndex = vanillaColorIndex;
        int bestCount = 0;
        // Strict > keeps the lowest index on a tie. Only a counted color replaces the vanilla
        // default, so with nothing counted the vanilla index is kept.
        for (int i = 0; i < modernColorCounts.length; i++) {
            if (modernColorCounts[i] > bestCount) {
                bestCount = modernColorCounts[i];
                bestColorIndex = i;
            }
        }

        // Clears this thread's external tallies so they do not carry into the next pixel. Only the
        // enabled path clears them, and it is also the only path that fills them.
        for (int i = 0; i < externalColorCounts.length; i++) {
            externalColorCounts[i] = 0;
        }
        externalBlockCounts.clear();

        LAST_MODERN_COLOR.set(bestColorIndex);
        // The modern choice is not returned. It is left in LAST_MODERN_COLOR for
        // writeExpandedPixel on the same thread, so that call must come after this one for each
        // pixel.
        return vanillaColorIndex;
    }

    public static void writeExpandedPixel(int idx, int vanillaValue, MapData mapData) {
        if (mapData == null) {
            return;
        }

        byte[] expanded = MapStorageHooks.getExpandedColors(mapData);
        // Missing storage or an out-of-range index writes nothing.
        if (expanded == null || idx < 0 || idx >= expanded.length) {
            return;
        }

        // Reads what the last chooseModernColorIndex on this thread stored. Before any such call
        // on a thread the value is 0.
        int modernIndex = LAST_MODERN_COLOR.get();
        // The low two bits of the vanilla value carry the shade and are kept as they are.
        int lighting = vanillaValue & 3;
        // The color index goes in the upper six bits and the shade in the lower two. For example,
        // color 28 with shade 2 gives 28*4+2 = 114. Results from 128 to 255 become negative bytes,
        // so readers must mask with 0xFF.
        expanded[idx] = (byte) (modernIndex * 4 + lighting);
    }

    private static final ThreadLocal<Integer> LAST_MODERN_COLOR = new ThreadLocal<Integer>() {
        @Override protected Integer initialValue() { return 0; }
    };

    /**
     * Logs take eight pseudo IDs, 286-293, between planks (280-285) and wool (294-309). Any base
     * change must keep every range disjoint and above the real IDs below 256.
     */
    private static final int LOG_META_BASE = 286;

}
