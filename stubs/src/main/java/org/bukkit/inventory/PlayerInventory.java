/*
 * Stand-in for the Bukkit API: a player's 41 slots, 0-8 the hotbar, 9-35 the rest of the storage,
 * 36-39 armour (boots to helmet) and 40 the off hand. Slots hold the stacks they are given, so a
 * stack taken from a slot and changed changes the inventory.
 */
package org.bukkit.inventory;

import java.util.Arrays;
import java.util.HashMap;

import org.bukkit.Material;

public class PlayerInventory {
    private final ItemStack[] slots = new ItemStack[41];
    private int heldItemSlot;

    public ItemStack getItem(int index) { return slots[index]; }

    public void setItem(int index, ItemStack item) { slots[index] = item; }

    public ItemStack[] getContents() { return slots.clone(); }

    public void setContents(ItemStack[] items) {
        Arrays.fill(slots, null);
        System.arraycopy(items, 0, slots, 0, Math.min(items.length, slots.length));
    }

    public ItemStack[] getArmorContents() { return Arrays.copyOfRange(slots, 36, 40); }

    public void setArmorContents(ItemStack[] items) {
        for (int i = 0; i < 4; i++) slots[36 + i] = i < items.length ? items[i] : null;
    }

    public void clear() { Arrays.fill(slots, null); }

    public ItemStack getItemInOffHand() { return slots[40] != null ? slots[40] : new ItemStack(Material.AIR); }

    public void setItemInOffHand(ItemStack item) { slots[40] = item; }

    public ItemStack getItemInMainHand() { return slots[heldItemSlot]; }

    public int getHeldItemSlot() { return heldItemSlot; }

    public void setHeldItemSlot(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slot must be 0-8");
        heldItemSlot = slot;
    }

    /** Looks through the storage slots 0-35 only, as the API does. */
    public boolean contains(Material material) {
        for (int i = 0; i < 36; i++) {
            if (slots[i] != null && slots[i].getType() == material && slots[i].getAmount() > 0) return true;
        }
        return false;
    }

    /**
     * Tops up similar stacks in the storage slots first, then fills empty ones; what does not fit
     * comes back, keyed by the argument's index.
     */
    public HashMap<Integer, ItemStack> addItem(ItemStack... items) {
        HashMap<Integer, ItemStack> leftover = new HashMap<>();
        for (int i = 0; i < items.length; i++) {
            ItemStack item = items[i];
            int remaining = item.getAmount();
            for (int pass = 0; pass < 2 && remaining > 0; pass++) {
                for (int s = 0; s < 36 && remaining > 0; s++) {
                    ItemStack slot = slots[s];
                    if (pass == 0 && slot != null && slot.isSimilar(item)) {
                        int moved = Math.min(remaining, item.getMaxStackSize() - slot.getAmount());
                        if (moved <= 0) continue;
                        slot.setAmount(slot.getAmount() + moved);
                        remaining -= moved;
                    } else if (pass == 1 && slot == null) {
                        slots[s] = item.clone();
                        slots[s].setAmount(Math.min(remaining, item.getMaxStackSize()));
                        remaining -= slots[s].getAmount();
                    }
                }
            }
            if (remaining > 0) {
                ItemStack rest = item.clone();
                rest.setAmount(remaining);
                leftover.put(i, rest);
            }
        }
        return leftover;
    }
}
