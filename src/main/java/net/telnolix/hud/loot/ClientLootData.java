/*
 * Keeps the client's recent loot notifications for the HUD. addLoot turns each payload into an
 * entry stamped with the current time and trims the list to the newest four. getActiveEntries
 * drops entries older than four seconds and returns a snapshot copy. Entries are held in a
 * CopyOnWriteArrayList, so the list can be changed while another caller iterates over it.
 */
package net.telnolix.hud.loot;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Client-side repository for active loot drop entries.
 * Handles storage and automatic expiration of entries.
 */
public class ClientLootData {

    /**
     * Entries are appended in arrival order, so index 0 is always the oldest one still held.
     */
    private final List<LootEntry> activeEntries = new CopyOnWriteArrayList<>();

    public void addLoot(LootNotificationPayload payload) {
        if (payload == null) return;
        
        LootEntry entry = new LootEntry(payload.itemName(), payload.amount(), payload.materialName(), payload.rarityColor());
        activeEntries.add(entry);
        
        // Cap visible items on screen
        while (activeEntries.size() > 4) {
            // Dropping index 0 evicts the oldest entry; a fifth add therefore removes the first
            // one.
            activeEntries.remove(0);
        }
    }

    public List<LootEntry> getActiveEntries() {
        activeEntries.removeIf(LootEntry::isExpired);
        // Expiry is applied only here, on read, and callers get a copy, so later adds or removals
        // don't change a list they are iterating.
        return new ArrayList<>(activeEntries);
    }

    public static class LootEntry {
        private final String itemName;
        private final int amount;
        private final String materialName;
        private final String rarityColor;
        private final long timestamp;

        public LootEntry(String itemName, int amount, String materialName, String rarityColor) {
            this.itemName = itemName;
            this.amount = amount;
            this.materialName = materialName;
            this.rarityColor = rarityColor;
            // Wall-clock creation time, which is the basis for both the age and the expiry check.
            this.timestamp = System.currentTimeMillis();
        }

        public String getItemName() { return itemName; }
        public int getAmount() { return amount; }
        public String getMaterialName() { return materialName; }
        public String getRarityColor() { return rarityColor; }
        public long getTimestamp() { return timestamp; }

        public double getAgeSeconds() {
            return (System.currentTimeMillis() - timestamp) / 1000.0;
        }

        public boolean isExpired() {
            // A strict comparison, so an entry aged exactly 4.0 s is still live.
            return getAgeSeconds() > 4.0; // Display for 4 seconds
        }
    }
}
