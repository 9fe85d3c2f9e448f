import com.example.itemframeplus.core.MapColorHooks;
import com.example.itemframeplus.core.MapStorageHooks;
import com.example.itemframeplus.core.MapStyleConfig;

import net.minecraft.block.Block;
import net.minecraft.block.material.MapColor;
import net.minecraft.block.material.Material;
import net.minecraft.world.chunk.Chunk;
import net.minecraft.world.storage.MapData;

/**
 * MapUpdateExample
 *
 * Does the game's part of a map update with the stand-ins in stubs/, and prints what
 * the mod writes for each pixel. Run after mvn -B package:
 *
 *   java -cp target/classes example/MapUpdateExample.java ARG...
 *
 * ID:META,ID:META,...  one map pixel: its column of blocks, top down
 * ID:META=COLOR        registers an external map color for the pixels after it
 * --old-style          sets MapStyleConfig.newStyleMaps off
 */
public class MapUpdateExample {

    /** The blocks this example knows, by ID, with their material's map color index. */
    private static final int[][] KNOWN_BLOCKS = {
        {1, 11}, {2, 1}, {3, 10}, {5, 13}, {12, 2}, {17, 13}, {35, 3}, {43, 11}, {44, 11},
        {45, 11}, {57, 6}, {125, 13}, {126, 13}, {159, 11}, {171, 3}
    };

    public static void main(String[] args) {
        for (int[] known : KNOWN_BLOCKS) {
            new Block(known[0], new Material(new MapColor(known[1])));
        }
        MapData map = new MapData();
        int pixel = 0;
        int previousHeight = 0;
        for (String arg : args) {
            if (arg.equals("--old-style")) {
                MapStyleConfig.newStyleMaps = false;
            } else if (arg.contains("=")) {
                int[] block = parseBlock(arg.substring(0, arg.indexOf('=')));
                try {
                    MapColorHooks.registerBlockMapColor(block[0], block[1],
                        Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
                } catch (IllegalArgumentException e) {
                    System.err.println(e.getMessage());
                    System.exit(1);
                }
            } else {
                String[] column = arg.split(",");
                updatePixel(map, pixel, column, Integer.signum(column.length - previousHeight) + 1);
                previousHeight = column.length;
                pixel++;
            }
        }
    }

    /** Counts one pixel's column, as the game's map update does, and prints what is written. */
    private static void updatePixel(MapData map, int pixel, String[] column, int shade) {
        Chunk chunk = new Chunk();
        int x = pixel & 15;
        int z = (pixel >> 4) & 15;
        int[] counts = new int[4096];
        for (int i = 0; i < column.length; i++) {
            int[] block = parseBlock(column[i]);
            int y = column.length - 1 - i;
            chunk.setBlockMetadata(x, y, z, block[1]);
            counts[block[0]]++;
            MapColorHooks.countModernBlockMetadata(counts, chunk, x, y, z, block[0]);
        }

        // The vanilla color comes from the material of the most-counted real block
        int mostCounted = 0;
        for (int id = 1; id < 256; id++) {
            if (counts[id] > counts[mostCounted]) {
                mostCounted = id;
            }
        }
        Block block = Block.field_71973_m[mostCounted];
        int vanilla = block == null ? 0 : block.field_72018_cp.field_76234_F.field_76290_q;

        MapColorHooks.chooseModernColorIndex(vanilla, counts);
        MapColorHooks.writeExpandedPixel(pixel, vanilla * 4 + shade, map);
        int expanded = MapStorageHooks.getExpandedColors(map)[pixel] & 0xFF;
        System.out.println("pixel " + pixel + ": vanilla " + vanilla + ", modern " + (expanded >> 2)
            + ", shade " + (expanded & 3) + ", expanded " + expanded);
    }

    /** Parses ID:META. */
    private static int[] parseBlock(String text) {
        String[] parts = text.split(":");
        return new int[] {Integer.parseInt(parts[0]), Integer.parseInt(parts[1])};
    }

}
