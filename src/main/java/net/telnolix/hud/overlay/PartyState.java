/*
 * Holds the party roster as plain mutable state: whether the player is in a party, the party id,
 * the leader's id and a member list. Each member carries identity, level, health, status flags, an
 * instance flag and a world position. Among member fields, only sameInstance has a setter here.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client-side copy of the party roster.
 */
public class PartyState
{
    /**
     * Apart from sameInstance, member fields are exposed read-only through getters.
     */
    public static class PartyMember
    {
        private String uuid;
        private String name;
        private int level;
        private double currentHp;
        private double maxHp;
        private boolean isAlive;
        private boolean isLeader;
        private boolean isOnline;
        /** Whether the member is in the same instance as the local player. */
        private boolean sameInstance = true;
        /** The member's world position. */
        private double x;
        private double y;
        private double z;

        public String getUuid() { return uuid; }
        public String getName() { return name; }
        public int getLevel() { return level; }
        public double getCurrentHp() { return currentHp; }
        public double getMaxHp() { return maxHp; }
        public boolean isAlive() { return isAlive; }
        public boolean isLeader() { return isLeader; }
        public boolean isOnline() { return isOnline; }
        /**
         * sameInstance defaults to true, so a member whose flag is never set counts as being in
         * the same instance.
         */
        public boolean isSameInstance() { return sameInstance; }
        public void setSameInstance(boolean sameInstance) { this.sameInstance = sameInstance; }
        public double getX() { return x; }
        public double getY() { return y; }
        public double getZ() { return z; }
    }

    private boolean inParty = false;
    /**
     * Defaults are empty strings rather than null.
     */
    private String partyId = "";
    private String leaderUuid = "";
    private List<PartyMember> members = new ArrayList<>();

    public boolean isInParty() { return inParty; }
    public void setInParty(boolean inParty) { this.inParty = inParty; }
    public String getPartyId() { return partyId; }
    public void setPartyId(String partyId) { this.partyId = partyId; }
    public String getLeaderUuid() { return leaderUuid; }
    public void setLeaderUuid(String leaderUuid) { this.leaderUuid = leaderUuid; }
    /**
     * Returns an empty list when members was set to null. Otherwise it returns the stored list
     * itself, so changes made through it alter this state.
     */
    public List<PartyMember> getMembers() { return members == null ? Collections.emptyList() : members; }
    /**
     * Stores the given list as is, without copying; null is allowed.
     */
    public void setMembers(List<PartyMember> members) { this.members = members; }
}
