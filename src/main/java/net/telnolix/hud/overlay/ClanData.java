/*
 * Holds a read-only snapshot of the player's clan: membership, identity, level and experience,
 * role, quests, skills, the member list, ally and enemy summaries, and nested ClanState and
 * node-war status. No setters are shown. The getters replace null strings and collections with
 * defaults and fall back on fixed values for some numbers, so callers can read without null
 * checks. Lists returned for null fields are new each call, and edits to them are not kept.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClanData {
    private boolean inClan = false;
    private ClanState sheet;
    private NodeWarData.NodeWarStatus nodeWar;
    private String clanId = "";
    private String name = "";
    private String tag = "";
    private String leaderUuid = "";
    private long createdAt = 0L;
    private String announcement = "";
    private String logoUrl = "";
    private String logoHex = "";
    private double balance = 0.0;
    private int level = 1;
    private long exp = 0;
    private long requiredExp = 5000;
    private int skillPoints = 0;
    private int maxMembers = 20;
    
    private String userRole = "MEMBER";
    private String userRoleDisplay = "Üye";

    /**
     * Null means no quest is active, and getActiveQuest returns it with no default.
     */
    private Quest activeQuest = null;
    private List<String> completedQuestsToday = new ArrayList<>();
    /**
     * Maps a quest id to a cooldown value; only positive values count as cooling down.
     */
    private Map<String, Long> questCooldowns = new HashMap<>();

    private List<String> unlockedSkills = new ArrayList<>();

    private List<ClanMember> members = new ArrayList<>();
    private List<ClanSummary> allies = new ArrayList<>();
    private List<ClanSummary> enemies = new ArrayList<>();

    public int getLevel() { return level; }
    public long getExp() { return exp; }
    /**
     * A requirement of zero or less is reported as 5000, so a ratio such as exp / getRequiredExp()
     * cannot divide by zero.
     */
    public long getRequiredExp() { return requiredExp > 0 ? requiredExp : 5000; }
    public int getSkillPoints() { return skillPoints; }
    public double getBalance() { return balance; }
    
    public String getUserRole() { return userRole != null ? userRole : "MEMBER"; }
    public String getUserRoleDisplay() { return userRoleDisplay != null ? userRoleDisplay : "Üye"; }
    /**
     * Compares the raw role without regard to case, so "leader" also counts, and a null role
     * matches neither.
     */
    public boolean isLeaderOrOfficer() { return "LEADER".equalsIgnoreCase(userRole) || "OFFICER".equalsIgnoreCase(userRole); }
    
    public Quest getActiveQuest() { return activeQuest; }
    public List<String> getCompletedQuestsToday() { return completedQuestsToday != null ? completedQuestsToday : new ArrayList<>(); }
    public Map<String, Long> getQuestCooldowns() { return questCooldowns != null ? questCooldowns : new HashMap<>(); }
    
    public boolean hasCompletedQuest(String questId) {
        return getCompletedQuestsToday().contains(questId);
    }
    public boolean isQuestOnCooldown(String questId) {
        Long cd = getQuestCooldowns().get(questId);
        return cd != null && cd > 0;
    }
    public long getQuestCooldownRemaining(String questId) {
        Long cd = getQuestCooldowns().get(questId);
        // Missing ids and negative cooldowns are both reported as 0.
        return cd != null ? Math.max(0, cd) : 0;
    }

    public List<String> getUnlockedSkills() { return unlockedSkills != null ? unlockedSkills : new ArrayList<>(); }
    public boolean hasSkill(String skillId) {
        return getUnlockedSkills().contains(skillId);
    }
    public int getMaxMembers() {
        // The stored cap wins whenever it is positive. Because it defaults to 20, the skill
        // formula is used only when the stored value is 0 or less; for example, tier 3 gives 20 +
        // 15 = 35.
        if (maxMembers > 0) return maxMembers;
        int tier = getSkillMemberTier();
        return 20 + (tier * 5);
    }
    public int getSkillMemberTier() {
        // Checks from the highest tier down, so the highest unlocked clan_members skill sets the
        // tier even if lower ones are absent.
        if (hasSkill("clan_members_6")) return 6;
        if (hasSkill("clan_members_5")) return 5;
        if (hasSkill("clan_members_4")) return 4;
        if (hasSkill("clan_members_3")) return 3;
        if (hasSkill("clan_members_2")) return 2;
        if (hasSkill("clan_members_1")) return 1;
        return 0;
    }

    public boolean isInClan() { return inClan; }
    public String getClanId() { return clanId != null ? clanId : ""; }
    public String getName() { return name != null ? name : ""; }
    public String getTag() { return tag != null ? tag : ""; }
    public String getLeaderUuid() { return leaderUuid != null ? leaderUuid : ""; }
    public long getCreatedAt() { return createdAt; }
    public String getAnnouncement() { return announcement != null ? announcement : ""; }
    public String getLogoUrl() { return logoUrl != null ? logoUrl : ""; }
    public String getLogoHex() { return logoHex != null ? logoHex : ""; }
    public List<ClanMember> getMembers() { return members != null ? members : new ArrayList<>(); }
    public List<ClanSummary> getAllies() { return allies != null ? allies : new ArrayList<>(); }
    public List<ClanSummary> getEnemies() { return enemies != null ? enemies : new ArrayList<>(); }
    public ClanState getSheet() { return sheet; }
    public NodeWarData.NodeWarStatus getNodeWar() { return nodeWar; }

    /**
     * Snapshot of quest progress and rewards. The getters default null strings and report a target
     * of zero or less as 1.
     */
    public static class Quest {
        private String id = "";
        private String title = "";
        private String category = "MOB";
        private String size = "SMALL";
        private int progress = 0;
        private int target = 100;
        private long startTime = 0L;
        private long endTime = 0L;
        private String status = "ACTIVE";
        private long expReward = 0L;
        private double coinReward = 0.0;

        public String getId() { return id != null ? id : ""; }
        public String getTitle() { return title != null ? title : ""; }
        public String getCategory() { return category != null ? category : "MOB"; }
        public String getSize() { return size != null ? size : "SMALL"; }
        public int getProgress() { return progress; }
        public int getTarget() { return target > 0 ? target : 1; }
        public long getStartTime() { return startTime; }
        public long getEndTime() { return endTime; }
        public String getStatus() { return status != null ? status : "ACTIVE"; }
        public long getExpReward() { return expReward; }
        public double getCoinReward() { return coinReward; }
        
        public boolean isReadyToClaim() {
            // Ready when the status says so, in any case, or when progress has reached the stored
            // target; this reads the raw field, not the adjusted getTarget value.
            return "READY_TO_CLAIM".equalsIgnoreCase(status) || progress >= target;
        }
        public long getRemainingSeconds() {
            // Integer division truncates, so an end 2500 ms away gives 2 seconds, and an end
            // already past gives 0.
            return Math.max(0, (endTime - System.currentTimeMillis()) / 1000);
        }
    }

    /**
     * Unlike the outer class, these getters return fields as stored, with no null substitution.
     */
    public static class ClanSummary {
        private String clanId = "";
        private String name = "";
        private String tag = "";
        private String logoHex = "";

        public String getClanId() { return clanId; }
        public String getName() { return name; }
        public String getTag() { return tag; }
        public String getLogoHex() { return logoHex; }
    }

    /**
     * Roster entry. Only getActiveCharName and getActiveCharClass replace null with an empty
     * string; the other strings are returned as stored.
     */
    public static class ClanMember {
        private String uuid = "";
        private String name = "";
        private String activeCharName = "";
        private int activeCharLevel = 0;
        private String activeCharClass = "";
        private String role = "";
        private String roleDisplay = "";
        private boolean isOnline = false;
        private long lastOnlineTimestamp = 0L;
        private String lastOnlineAgo = "";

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
