/*
 * Holds the client's snapshot of the player's clan: whether they are in one, its identity,
 * progression numbers, the player's role, quest state, unlocked skills, members and allies and
 * enemies. No setters appear here, so the fields keep their defaults unless filled from outside
 * this class. Most getters replace a null or non-positive field with a fallback, so callers get ""
 * or an empty list instead of null. Quest status, the management permission and the member limit
 * are worked out from these fields on each call. Three nested types describe the active quest, a
 * related clan and a clan member.
 */
package net.telnolix.hud.clan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClientClanData {

    // Oyuncunun klanda olup olmadığı
    private boolean inClan = false;
    
    // Klan Kağıdı Verisi
    private ClanSheetData sheet;
    
    // Klan Temel Bilgileri
    private String clanId = "";
    private String name = "";
    private String tag = "";
    
    public int getLevel() { return level; }
    public long getExp() { return exp; }
    /**
     * A stored value of zero or below reads as 5000, so a bar computed as exp / getRequiredExp()
     * never divides by zero.
     */
    public long getRequiredExp() { return requiredExp > 0 ? requiredExp : 5000; }
    public int getSkillPoints() { return skillPoints; }
    public double getBalance() { return balance; }
    
    // Oyuncunun klandaki rolü
    public String getUserRole() { return userRole != null ? userRole : "MEMBER"; }
    public String getUserRoleDisplay() { return userRoleDisplay != null ? userRoleDisplay : "Üye"; }
    /**
     * This checks the raw field, not getUserRole(), so a null role gives false. The match ignores
     * case, so "officer" also passes.
     */
    public boolean canManageQuests() { return "LEADER".equalsIgnoreCase(userRole) || "OFFICER".equalsIgnoreCase(userRole); }

    public ClientClanActiveQuest getActiveQuest() { return activeQuest; }
    /**
     * When the field is null, each call returns a new empty list, and adding to it stores nothing.
     * Otherwise the stored list itself comes back.
     */
    public List<String> getCompletedQuestsToday() { return completedQuestsToday != null ? completedQuestsToday : new ArrayList<>(); }
    public Map<String, Long> getQuestCooldowns() { return questCooldowns != null ? questCooldowns : new HashMap<>(); }

    public boolean isQuestCompletedToday(String questId) {
        return getCompletedQuestsToday().contains(questId);
    }
    /**
     * Only a positive remaining value counts. A missing entry, 0 or a negative number means the
     * quest is not on cooldown.
     */
    public boolean isQuestOnCooldown(String questId) {
        Long cd = getQuestCooldowns().get(questId);
        return cd != null && cd > 0;
    }
    public long getQuestCooldownSec(String questId) {
        Long cd = getQuestCooldowns().get(questId);
        // Missing entries and negative values both give 0, e.g. -3 → 0.
        return cd != null ? Math.max(0, cd) : 0;
    }
    
    private String leaderUuid = "";
    private long createdAt = 0;
    private String announcement = "";
    private String logoUrl = "";
    private String logoHex = "";

    // Detaylı Veriler
    private double balance = 0.0;
    private int level = 1;
    private long exp = 0;
    private long requiredExp = 5000; // Bir sonraki seviye için gereken EXP
    private int skillPoints = 0;
    /**
     * The default is positive, so getMaxMembers() returns this value unless it is set to 0 or
     * below.
     */
    private int maxMembers = 20;
    private String userRole = "MEMBER"; // LEADER, OFFICER, MEMBER
    private String userRoleDisplay = "Üye";
    private ClientClanActiveQuest activeQuest = null;

    // Klan Quest Verileri
    private List<String> completedQuestsToday = new ArrayList<>(); // Bugün tamamlanan klan quest'lerinin ID listesi
    private Map<String, Long> questCooldowns = new HashMap<>(); // questId -> kalan saniye

    private List<String> unlockedSkills = new ArrayList<>();

    public List<String> getUnlockedSkills() { return unlockedSkills != null ? unlockedSkills : new ArrayList<>(); }
    public boolean isSkillUnlocked(String skillId) {
        return getUnlockedSkills().contains(skillId);
    }
    
    // Üye limitini hesaplamak için yardımcı metod:
    public int getMaxMembers() {
        // A positive stored limit always wins. The skill-based formula runs only when the limit is
        // 0 or below, e.g. 0 with clan_members_3 unlocked gives 20 + 3 × 5 = 35.
        if (maxMembers > 0) return maxMembers;
        int baseLimit = 20; // Lv.0 Varsayılan
        return baseLimit + (getMemberLimitLevel() * 5);
    }
    
    // Örnek: clan_members_5 öğrenilmişse 5, clan_members_6 öğrenilmişse 6 döner...
    public int getMemberLimitLevel() {
        // Checks run from the highest tier down, so the highest unlocked tier wins even if lower
        // ones are also listed. Lower tiers need not be present: unlocking only clan_members_4
        // gives 4.
        if (isSkillUnlocked("clan_members_6")) return 6;
        if (isSkillUnlocked("clan_members_5")) return 5;
        if (isSkillUnlocked("clan_members_4")) return 4;
        if (isSkillUnlocked("clan_members_3")) return 3;
        if (isSkillUnlocked("clan_members_2")) return 2;
        if (isSkillUnlocked("clan_members_1")) return 1;
        return 0;
    }

    // Klan Üyeleri Listesi
    private List<ClientClanMember> members = new ArrayList<>();

    // Diplomasi Listeleri
    private List<ClientRelativeClan> allies = new ArrayList<>();
    private List<ClientRelativeClan> enemies = new ArrayList<>();

    // Getter Metotları
    public boolean isInClan() { return inClan; }
    public String getClanId() { return clanId != null ? clanId : ""; }
    public String getName() { return name != null ? name : ""; }
    public String getTag() { return tag != null ? tag : ""; }
    public String getLeaderUuid() { return leaderUuid != null ? leaderUuid : ""; }
    public long getCreatedAt() { return createdAt; }
    public String getAnnouncement() { return announcement != null ? announcement : ""; }
    public String getLogoUrl() { return logoUrl != null ? logoUrl : ""; }
    public String getLogoHex() { return logoHex != null ? logoHex : ""; }

    public List<ClientClanMember> getMembers() { return members != null ? members : new ArrayList<>(); }
    public List<ClientRelativeClan> getAllies() { return allies != null ? allies : new ArrayList<>(); }
    public List<ClientRelativeClan> getEnemies() { return enemies != null ? enemies : new ArrayList<>(); }
    /**
     * Unlike the other getters, this can return null.
     */
    public ClanSheetData getSheet() { return sheet; }

    // =========================================================
    // İÇ SINIFLAR
    // =========================================================

    public static class ClientClanActiveQuest {
        private String id = "";
        private String title = "";
        private String category = "MOB";
        private String size = "SMALL";
        private int progress = 0;
        private int target = 100;
        private long startTime = 0;
        private long endTime = 0;
        private String status = "ACTIVE";
        private long expReward = 0;
        private double coinReward = 0;

        public String getId() { return id != null ? id : ""; }
        public String getTitle() { return title != null ? title : ""; }
        public String getCategory() { return category != null ? category : "MOB"; }
        public String getSize() { return size != null ? size : "SMALL"; }
        public int getProgress() { return progress; }
        /**
         * A target of 0 or below is reported as 1, so progress / getTarget() stays defined.
         */
        public int getTarget() { return target > 0 ? target : 1; }
        public long getStartTime() { return startTime; }
        public long getEndTime() { return endTime; }
        public String getStatus() { return status != null ? status : "ACTIVE"; }
        public long getExpReward() { return expReward; }
        public double getCoinReward() { return coinReward; }
        /**
         * This uses the raw target, not getTarget(). The quest counts as ready when the status
         * says so in any case, or when progress has reached the target.
         */
        public boolean isReadyToClaim() { return "READY_TO_CLAIM".equalsIgnoreCase(status) || progress >= target; }
        /**
         * The result is whole seconds, truncated and never negative, e.g. an endTime 2500 ms ahead
         * gives 2. An endTime already past, or left at 0, gives 0.
         */
        public long getRemainingSeconds() { return Math.max(0, (endTime - System.currentTimeMillis()) / 1000); }
    }

    public static class ClientRelativeClan {
        private String clanId = "";
        private String name = "";
        private String tag = "";
        private String logoHex = "";

        /**
         * These getters return the fields as they are, with no null fallback.
         */
        public String getClanId() { return clanId; }
        public String getName() { return name; }
        public String getTag() { return tag; }
        public String getLogoHex() { return logoHex; }
    }

    public static class ClientClanMember {
        private String uuid = "";
        private String name = "";
        private String activeCharName = "";
        private int activeCharLevel = 0;
        private String activeCharClass = "";
        private String role = "";
        private String roleDisplay = "";
        private boolean isOnline = false;
        private long lastOnlineTimestamp = 0;
        private String lastOnlineAgo = "";

        /**
         * The uuid, name, role, roleDisplay and lastOnlineAgo getters can return null. Only the
         * active character's name and class fall back to "".
         */
        public String getUuid() { return uuid; }
        public String getName() { return name; }
        public String getActiveCharName() { return activeCharName != null ? activeCharName : ""; }
        public int getActiveCharLevel() { return activeCharLevel; }
        public String getActiveCharClass() { return activeCharClass != null ? activeCharClass : ""; }
        public String getRole() { return role; }
        public String getRoleDisplay() { return roleDisplay; }
        public boolean isOnline() { return isOnline; }
        public long getLastOnlineTimestamp() { return lastOnlineTimestamp; }
        public String getLastOnlineAgo() { return lastOnlineAgo; }
    }
}
