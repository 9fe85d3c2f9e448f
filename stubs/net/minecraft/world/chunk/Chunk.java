package net.minecraft.world.chunk;

/**
 * Stand-in for the game's chunk class, so that the mod builds and runs without the game.
 * It holds only block metadata, 0-15, at chunk coordinates x 0-15, y 0-255, z 0-15.
 */
public class Chunk {

    private final byte[] metadata = new byte[16 * 256 * 16];

    /** Returns the metadata stored at x, y, z. */
    public int func_76628_c(int x, int y, int z) {
        return metadata[index(x, y, z)];
    }

    /** Stores metadata (its low four bits) at x, y, z. */
    public void setBlockMetadata(int x, int y, int z, int meta) {
        metadata[index(x, y, z)] = (byte) (meta & 0x0F);
    }

    private static int index(int x, int y, int z) {
        return (y << 8) | (z << 4) | x;
    }

}
