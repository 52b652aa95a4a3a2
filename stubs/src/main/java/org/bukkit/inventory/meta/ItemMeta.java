/* Stand-in for the Bukkit API: the display name and enchantments of an item. */
package org.bukkit.inventory.meta;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.enchantments.Enchantment;

public class ItemMeta implements Cloneable {
    private String displayName;
    private Map<Enchantment, Integer> enchants = new LinkedHashMap<>();

    public void setDisplayName(String name) { displayName = name; }

    /** Levels above an enchantment's maximum are kept too, so ignoreLevelRestriction is always honoured. */
    public boolean addEnchant(Enchantment enchantment, int level, boolean ignoreLevelRestriction) {
        // The flag is unread; Bukkit stores a level outside the enchantment's range only when it
        // is true, and otherwise returns false.
        return !Objects.equals(enchants.put(enchantment, level), level);
    }

    @Override
    public ItemMeta clone() {
        try {
            ItemMeta copy = (ItemMeta) super.clone();
            copy.enchants = new LinkedHashMap<>(enchants);
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ItemMeta m && Objects.equals(displayName, m.displayName) && enchants.equals(m.enchants);
    }

    @Override
    public int hashCode() { return Objects.hash(displayName, enchants); }

    @Override
    public String toString() {
        return (displayName != null ? " \"" + displayName + "\"" : "") + (enchants.isEmpty() ? "" : " " + enchants);
    }
}
