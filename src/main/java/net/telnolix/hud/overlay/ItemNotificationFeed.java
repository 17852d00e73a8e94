/*
 * Keeps a short list of item-gained notifications built from `LootNotifyPayload`. `add` appends a
 * timestamped entry and drops the oldest entries beyond four. `getActiveEntries` evicts entries
 * older than four seconds and returns a copy. Eviction runs only when the getter is called, so
 * stale entries stay in the backing list until something reads it.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the currently-visible item-gained notifications; entries expire after 4 seconds.
 */
public class ItemNotificationFeed {

    /**
     * A copy-on-write list: every add or remove copies the backing array, and iteration works on
     * the array as it was when it began.
     */
    private final List<Notification> activeEntries = new CopyOnWriteArrayList<>();

    public void add(LootNotifyPayload payload) {
        // A null payload adds nothing and leaves the list unchanged.
        if (payload == null) return;
        Notification notification = new Notification(
                payload.itemName(),
                payload.amount(),
                payload.materialName(),
                payload.rarityColor()
        );
        activeEntries.add(notification);

        // Keep the feed tight: cap the active list so the HUD stays readable.
        while (activeEntries.size() > 4) {
            // New entries are appended at the end, so index 0 is always the oldest; the fifth
            // `add` removes the first entry.
            activeEntries.remove(0);
        }
    }

    public List<Notification> getActiveEntries() {
        // Lazy expiry in the getter lets the HUD render call drive
        // eviction; no separate tick hook required.
        activeEntries.removeIf(Notification::isExpired);
        // Callers get a snapshot copy, so later evictions don't change a list they are already
        // iterating.
        return new ArrayList<>(activeEntries);
    }

    public static class Notification {
        private final String itemName;
        private final int amount;
        private final String materialName;
        private final String rarityColor;
        private final long timestamp;

        public Notification(String itemName, int amount, String materialName, String rarityColor) {
            this.itemName = itemName;
            this.amount = amount;
            this.materialName = materialName;
            this.rarityColor = rarityColor;
            // Age is measured from construction, not from when the entry is first drawn.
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
            // Strictly greater: at exactly 4000 ms the age is 4.0 and the entry survives; at 4001
            // ms it is expired.
            return getAgeSeconds() > 4.0;
        }
    }
}
