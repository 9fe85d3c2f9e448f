package net.minecraft.block.material;

/**
 * Stand-in for the game's map color class, so that the mod builds and runs without the game.
 */
public class MapColor {

    /** The color's index (0-63). */
    public final int field_76290_q;

    public MapColor(int colorIndex) {
        this.field_76290_q = colorIndex;
    }

}
