package net.minecraft.block.material;

/**
 * Stand-in for the game's material class, so that the mod builds and runs without the game.
 */
public class Material {

    /** The material's map color. */
    public final MapColor field_76234_F;

    public Material(MapColor mapColor) {
        this.field_76234_F = mapColor;
    }

}
