/*
 * Holds per-player display data keyed by UUID, plus a side map from numeric entity id to UUID so a
 * renderer can go from id to UUID to entry. Writers either replace a whole entry or, through
 * updateEntry, replace only the clan and title fields while carrying the character fields over.
 * Reads refresh an entry's last-seen time. evictStaleEntries sweeps at most once every 30 seconds
 * and drops entries unread for more than 20 minutes; the entity map is emptied only by clear.
 */
package net.telnolix.hud.overlay;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Cache for player info received via player_nametag_sync packets.
 *
 * Thread safety: ConcurrentHashMap for safe access from rendering threads.
 */
public class PlayerInfoCache {

    /**
     * Fixed apart from lastSeenTimestamp. Every string field turns null into an empty string, so
     * readers need no null checks.
     */
    public static class CacheEntry {
        public final String characterName;
        public final String familyName;
        public final int characterLevel;
        public final String characterClass;
        public final String clanTag;
        public final String clanId;
        public final String clanLogoUrl;
        public final String clanLogoHex;
        public final String equippedTitle;
        public final boolean pvp;
        public long lastSeenTimestamp;

        public CacheEntry(String inName, String inFamilyName, int inLevel, String inClass,
                          String inClanTag, String inClanId, String inLogoUrl, String inLogoHex,
                          String inTitle) {
            // The short form sets pvp to false.
            this(inName, inFamilyName, inLevel, inClass, inClanTag, inClanId, inLogoUrl, inLogoHex, inTitle, false);
        }

        public CacheEntry(String inName, String inFamilyName, int inLevel, String inClass,
                          String inClanTag, String inClanId, String inLogoUrl, String inLogoHex,
                          String inTitle, boolean inPvp) {
            this.characterName = inName != null ? inName : "";
            this.familyName = inFamilyName != null ? inFamilyName : "";
            this.characterLevel = inLevel;
            this.characterClass = inClass != null ? inClass : "";
            this.clanTag = inClanTag != null ? inClanTag : "";
            this.clanId = inClanId != null ? inClanId : "";
            this.clanLogoUrl = inLogoUrl != null ? inLogoUrl : "";
            this.clanLogoHex = inLogoHex != null ? inLogoHex : "";
            this.equippedTitle = inTitle != null ? inTitle : "";
            this.pvp = inPvp;
            this.lastSeenTimestamp = System.currentTimeMillis();
        }
    }

    /**
     * Entries are replaced as whole objects on every write; only their timestamp is changed in
     * place.
     */
    private static final Map<UUID, CacheEntry> CACHE = new ConcurrentHashMap<>();
    
    // Maps numeric entity IDs to player UUIDs
    private static final Map<Integer, UUID> ENTITY_UUID_MAP = new ConcurrentHashMap<>();
    
    public static void putEntityUuid(int entityId, UUID uuid) {
        // Null UUIDs are ignored, and a repeated entity id overwrites its earlier mapping.
        if (uuid != null) {
            ENTITY_UUID_MAP.put(entityId, uuid);
        }
    }
    
    public static UUID getEntityUuid(int entityId) {
        return ENTITY_UUID_MAP.get(entityId);
    }
    private static long lastCleanupMs = System.currentTimeMillis();
    /**
     * 20 * 60 * 1000 = 1,200,000 ms, i.e. 20 minutes.
     */
    private static final long TTL_MS = 20 * 60 * 1000;

    /**
     * Called by the player_nametag_sync packet handler to populate cache data.
     */
    public static void putEntry(UUID uuid, String characterName, String familyName,
                                int characterLevel, String characterClass,
                                String clanTag, String clanId, String clanLogoUrl, String clanLogoHex,
                                String equippedTitle) {
        putEntryWithPvp(uuid, characterName, familyName, characterLevel, characterClass, clanTag, clanId, clanLogoUrl, clanLogoHex, equippedTitle, false);
    }

    public static void putEntryWithPvp(UUID uuid, String characterName, String familyName,
                                       int characterLevel, String characterClass,
                                       String clanTag, String clanId, String clanLogoUrl, String clanLogoHex,
                                       String equippedTitle, boolean pvp) {
        if (uuid == null) return;
        // Replaces any existing entry, which also resets its last-seen time to now.
        CACHE.put(uuid, new CacheEntry(characterName, familyName, characterLevel, characterClass, clanTag, clanId, clanLogoUrl, clanLogoHex, equippedTitle, pvp));
    }

    /**
     * Called by the player_nametag_sync packet handler to update only clan/title fields.
     */
    public static void updateEntry(UUID uuid, String clanTag, String clanId, String clanLogoUrl, String clanLogoHex, String equippedTitle) {
        if (uuid == null) return;
        CacheEntry existing = CACHE.get(uuid);
        // With no existing entry, the carried fields default to empty strings, level 1 and pvp
        // false.
        String charName = existing != null ? existing.characterName : "";
        String famName = existing != null ? existing.familyName : "";
        int charLv = existing != null ? existing.characterLevel : 1;
        String charCls = existing != null ? existing.characterClass : "";
        boolean pvpFlag = existing != null ? existing.pvp : false;
        
        CACHE.put(uuid, new CacheEntry(charName, famName, charLv, charCls, clanTag, clanId, clanLogoUrl, clanLogoHex, equippedTitle, pvpFlag));
    }

    public static CacheEntry getEntry(UUID uuid) {
        if (uuid == null) return null;
        CacheEntry ce = CACHE.get(uuid);
        if (ce != null) {
            // A read counts as use, so an entry read at least once every 20 minutes is never
            // evicted.
            ce.lastSeenTimestamp = System.currentTimeMillis();
        }
        return ce;
    }

    public static void evictStaleEntries() {
        long now = System.currentTimeMillis();
        // Returns early unless 30,000 ms have passed since the last sweep; for example, calls at
        // 10 s and 25 s after a sweep do nothing, and a call at 31 s sweeps.
        if (now - lastCleanupMs < 30000) return;
        lastCleanupMs = now;
        // An entry last read at time 0 survives a sweep at exactly 1,200,000 ms, because the test
        // is strictly greater; it is removed by the first sweep after that.
        CACHE.entrySet().removeIf(entry -> now - entry.getValue().lastSeenTimestamp > TTL_MS);
    }

    public static void clear() {
        CACHE.clear();
        // Empties both maps, including entity-id mappings that eviction never removes.
        ENTITY_UUID_MAP.clear();
    }
}
