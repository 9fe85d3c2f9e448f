package net.minecraft.world.storage;

/**
 * Stand-in for the game's map data class, so that the mod builds and runs without the game.
 * The mod keeps its expanded colors beside it and calls nothing of it.
 */
public class MapData {
}
