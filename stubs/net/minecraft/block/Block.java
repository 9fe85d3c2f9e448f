package net.minecraft.block;

import net.minecraft.block.material.Material;

/**
 * Stand-in for the game's block class, so that the mod builds and runs without the game.
 * Only what the mod's hooks call, and a constructor to set a world up.
 */
public class Block {

    /** The block list, indexed by block ID. */
    public static final Block[] field_71973_m = new Block[4096];

    /** The block's material. */
    public final Material field_72018_cp;

    /** Makes a block and puts it in the block list under its ID. */
    public Block(int id, Material material) {
        this.field_72018_cp = material;
        field_71973_m[id] = this;
    }

}
