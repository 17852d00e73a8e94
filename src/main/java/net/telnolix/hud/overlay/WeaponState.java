package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Weapon skill cooldowns from hud_update, read with Gson:
 * {@code {skills: [{combo, cooldownRemaining, cooldownMax}], globalFailstack}}.
 */
public class WeaponState {
    private List<Skill> skills;
    private int globalFailstack;
    /**
     * Gson makes the object through the no-argument constructor, so this initializer runs and
     * stamps the arrival time. Remaining cooldowns count down from it.
     */
    private long receivedTime = System.currentTimeMillis();

    public List<Skill> getSkills() { return skills; }
    public long getReceivedTime() { return receivedTime; }
    public void setGlobalFailstack(int globalFailstack) { this.globalFailstack = globalFailstack; }

    /** One skill: its key combo and cooldowns in seconds. */
    public static class Skill {
        private String combo;
        private double cooldownRemaining;
        private double cooldownMax;

        public String getCombo() { return combo; }
        public double getCooldownRemaining() { return cooldownRemaining; }
        public double getCooldownMax() { return cooldownMax; }
    }
}
