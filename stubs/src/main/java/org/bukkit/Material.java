/*
 * Stand-in for the Bukkit API: the block and item types that the plugin, its config and the
 * stand-in's world use, with whether each is a block and how many fit in one stack.
 */
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR, STONE, GRASS_BLOCK, SANDSTONE, CUT_SANDSTONE, CHISELED_SANDSTONE, OAK_SIGN(true, 16),
    OAK_WALL_SIGN(true, 16), STICK(false, 64), BOW(false, 1), ARROW(false, 64), ENDER_PEARL(false, 16),
    DIAMOND(false, 64), IRON_CHESTPLATE(false, 1);

    private final boolean block;
    private final int maxStackSize;

    Material() {
        this(true, 64);
    }

    Material(boolean block, int maxStackSize) {
        this.block = block;
        this.maxStackSize = maxStackSize;
    }

    public boolean isBlock() { return block; }

    public int getMaxStackSize() { return maxStackSize; }

    /** Accepts any letter case, a "minecraft:" prefix and spaces for underscores; null if unknown. */
    public static Material matchMaterial(String name) {
        String key = name.trim().toUpperCase(Locale.ROOT).replaceFirst("^MINECRAFT:", "").replaceAll("\\s+", "_");
        try {
            return valueOf(key);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
