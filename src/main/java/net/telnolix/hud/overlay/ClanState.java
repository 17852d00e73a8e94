/*
 * Immutable snapshot of what the clan panel shows, grouped into nested records for each section,
 * plus boolean flags that gate inviting, relations and logo editing. The static arrays hold the
 * labels of the panel's six tabs and three quest tabs, and memberPages() sizes the paging of the
 * member list.
 */
package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Klan paneli modeli.
 */
public record ClanState(
        boolean inClan,
        String title,
        String clanLine,
        int role,
        String roleDisplay,
        ClanCreateInfo create,
        ClanOverview overview,
        List<ClanMember> members,
        boolean canInvite,
        List<ClanRelation> allies,
        List<ClanRelation> enemies,
        boolean canRelations,
        List<ClanQuest> quests,
        String skillsLine,
        List<ClanSkill> skills,
        String logoHex,
        boolean canLogo,
        int applications) {

    public static final String[] TABS = {"GENEL", "ÜYELER", "İLİŞKİLER", "GÖREVLER", "BECERİLER", "LOGO"};
    public static final String[] QUEST_TABS = {"KÜÇÜK · 30 dk", "ORTA · 45 dk", "BÜYÜK · 60 dk"};
    /**
     * Members shown per page; memberPages() divides the member count by this.
     */
    public static final int MEMBERS_PER_PAGE = 5;

    public int memberPages() {
        // Ceiling division with a floor of one page: 0 members gives 1, 5 gives 1, 6 gives 2 and
        // 11 gives 3.
        return Math.max(1, (members.size() + MEMBERS_PER_PAGE - 1) / MEMBERS_PER_PAGE);
    }

    public record ClanCreateInfo(String headline, String fee, String invite) {
    }

    public record ClanOverview(List<String> stats, double expFraction, List<String> announcement,
                               String questTitle, String questTime, double questFraction,
                               List<String> questIdle) {
    }

    public record ClanMember(String name, boolean online, String character, String role, String seen,
                             String tooltip, List<MemberAction> actions, int rank, boolean self) {
    }

    public record MemberAction(String key, String label, String tooltip, boolean confirm) {
    }

    public record ClanRelation(String tag, String name) {
    }

    public record ClanQuest(String id, int size, String title, String min, boolean minOk,
                            String description, String reward, String button, int kind, String action,
                            String tooltip, String progress, double fraction) {
    }

    public record ClanSkill(String id, String name, String effect, String status, int state,
                            String button, String action, String tooltip) {
    }
}
