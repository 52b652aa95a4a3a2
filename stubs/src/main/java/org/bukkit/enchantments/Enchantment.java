/* Stand-in for the Bukkit API: the enchantments that the kit uses. */
package org.bukkit.enchantments;

public final class Enchantment {
    public static final Enchantment KNOCKBACK = new Enchantment("knockback");
    public static final Enchantment PUNCH = new Enchantment("punch");
    public static final Enchantment UNBREAKING = new Enchantment("unbreaking");

    private final String key;

    private Enchantment(String key) {
        this.key = key;
    }

    @Override
    public String toString() { return key; }
}
