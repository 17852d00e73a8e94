/*
 * Keeps per-player label data keyed by UUID, plus a map from numeric entity ids to UUIDs, in
 * static concurrent maps shared by every caller. Sync code writes entries through the two update
 * overloads, and the label renderer reads them with get and triggers cleanExpired. Each read or
 * write refreshes an entry's last-seen time, and cleanExpired drops entries not touched for more
 * than the TTL.
 */
package net.telnolix.hud.nametag;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class PlayerNametagCache {
    /**
     * Holds one immutable snapshot per player, which an update replaces as a whole; only
     * lastSeenTimestamp is changed in place.
     */
    private static final Map<UUID, CachedNametag> CACHE = new ConcurrentHashMap<>();
    /**
     * Lets the renderer find a UUID when the entity id does not resolve to a loaded client player;
     * clear is the only method that removes entries from it.
     */
    private static final Map<Integer, UUID> ENTITY_UUID_MAP = new ConcurrentHashMap<>();
    /**
     * Start of the last pruning pass, used by cleanExpired to run a pass at most once every 30,000
     * ms.
     */
    private static long lastCleanupMs = System.currentTimeMillis();
    /**
     * 20 * 1000 * 60 = 1,200,000 ms.
     */
    private static final long TTL_MS = 20 * 1000L * 60; // 20 dakika TTL

    /**
     * A null UUID is ignored, and a repeated entity id overwrites the earlier mapping.
     */
    public static void registerEntity(int entityId, UUID uuid) {
        if (uuid != null) {
            ENTITY_UUID_MAP.put(entityId, uuid);
        }
    }

    public static UUID getUuidByEntityId(int entityId) {
        return ENTITY_UUID_MAP.get(entityId);
    }

    /**
     * Changes only the clan and title fields, carrying over name, family, level and class from any
     * existing entry; without one they start as empty strings and level 1.
     */
    public static void update(UUID uuid, String clanTag, String clanId, String logoUrl, String logoHex, String equippedTitle) {
        if (uuid == null) return;
        CachedNametag old = CACHE.get(uuid);
        String cName = old != null ? old.characterName : "";
        String fName = old != null ? old.familyName : "";
        int level = old != null ? old.characterLevel : 1;
        String cClass = old != null ? old.characterClass : "";
        // The new object gets a fresh lastSeenTimestamp, so this update also restarts the entry's
        // TTL.
        CACHE.put(uuid, new CachedNametag(cName, fName, level, cClass, clanTag, clanId, logoUrl, logoHex, equippedTitle));
    }

    public static void update(UUID uuid, String characterName, String familyName, int characterLevel, String characterClass, String clanTag, String clanId, String logoUrl, String logoHex, String equippedTitle) {
        if (uuid == null) return;
        CACHE.put(uuid, new CachedNametag(characterName, familyName, characterLevel, characterClass, clanTag, clanId, logoUrl, logoHex, equippedTitle));
    }

    /**
     * Reading an entry refreshes its timestamp, so a player whose label is drawn every frame never
     * expires; expiry counts from the last read or write.
     */
    public static CachedNametag get(UUID uuid) {
        if (uuid == null) return null;
        CachedNametag nametag = CACHE.get(uuid);
        if (nametag != null) {
            // LastSeenTimestamp'i güncelle
            nametag.lastSeenTimestamp = System.currentTimeMillis();
        }
        return nametag;
    }

    /**
     * Example: an entry last touched at t is removed by the first pass after t + 1,200,000 ms, and
     * passes are at least 30 s apart.
     */
    public static void cleanExpired() {
        long now = System.currentTimeMillis();
        if (now - lastCleanupMs < 30_000L) return;
        lastCleanupMs = now;
        // Sadece uzun süre görülmeyen (20 dakikadan fazla) oyuncuları sil
        CACHE.entrySet().removeIf(entry -> now - entry.getValue().lastSeenTimestamp > TTL_MS);
    }

    /**
     * Empties both maps.
     */
    public static void clear() {
        CACHE.clear();
        ENTITY_UUID_MAP.clear();
    }

    /**
     * Constructor normalises every null string to "", so readers can call isEmpty on any string
     * field without a null check.
     */
    public static class CachedNametag {
        public final String characterName;
        public final String familyName;
        public final int characterLevel;
        public final String characterClass;
        public final String clanTag;
        public final String clanId;
        public final String clanLogoUrl;
        public final String clanLogoHex;
        public final String equippedTitle;
        public long lastSeenTimestamp;

        public CachedNametag(String characterName, String familyName, int characterLevel, String characterClass, String clanTag, String clanId, String clanLogoUrl, String clanLogoHex, String equippedTitle) {
            this.characterName = characterName != null ? characterName : "";
            this.familyName = familyName != null ? familyName : "";
            this.characterLevel = characterLevel;
            this.characterClass = characterClass != null ? characterClass : "";
            this.clanTag = clanTag != null ? clanTag : "";
            this.clanId = clanId != null ? clanId : "";
            this.clanLogoUrl = clanLogoUrl != null ? clanLogoUrl : "";
            this.clanLogoHex = clanLogoHex != null ? clanLogoHex : "";
            this.equippedTitle = equippedTitle != null ? equippedTitle : "";
            // Set at creation and later refreshed by get; cleanExpired compares it against TTL_MS.
            this.lastSeenTimestamp = System.currentTimeMillis();
        }
    }
}
