/*
 * Holds the latest health sample for one targeted entity, plus a smoothed hp value for drawing.
 * update stores each sample and stamps its arrival time, stepAnimatedHp moves animatedHp toward
 * currentHp on each call, and isActive reports whether a nonzero entity was heard from within the
 * last 3.5 seconds.
 */
package net.telnolix.hud.overlay;

public class TargetHealthView {
    /**
     * Zero means no target, and isActive returns false while it is zero.
     */
    private int entityId;
    private int level = 1;
    private float currentHp;
    private float maxHp = 100.0f;
    private boolean nightBuffed;
    private String name = "";
    private long lastReceivedTime = System.currentTimeMillis();
    private float animatedHp;

    public void update(int incomingEntityId, int incomingLevel, float incomingHp, float incomingMaxHp, boolean incomingNightBuffed, String incomingName) {
        // A different entity snaps the animated value to the new hp, so the bar does not slide
        // from the previous target's value. Updates for the same entity leave animatedHp to ease.
        if (this.entityId != incomingEntityId) {
            this.animatedHp = incomingHp;
        }
        this.entityId = incomingEntityId;
        this.level = incomingLevel;
        this.currentHp = incomingHp;
        // Clamped to at least 1, so dividing by maxHp never divides by zero or a negative.
        this.maxHp = Math.max(1.0f, incomingMaxHp);
        this.nightBuffed = incomingNightBuffed;
        this.name = incomingName != null ? incomingName : "";
        this.lastReceivedTime = System.currentTimeMillis();
    }

    public void stepAnimatedHp() {
        if (Math.abs(this.animatedHp - this.currentHp) > 0.01f) {
            // Closes 15% of the remaining gap per step: going from 50 toward 100 it reads 57.5,
            // then 63.875. Once the gap is within 0.01 it snaps to the exact value.
            this.animatedHp += (this.currentHp - this.animatedHp) * 0.15f;
        } else {
            this.animatedHp = this.currentHp;
        }
    }

    public boolean isActive() {
        // Uses wall-clock milliseconds, so a target not updated for 3500 ms or more counts as
        // inactive, although its fields keep their last values.
        return this.entityId != 0 && (System.currentTimeMillis() - this.lastReceivedTime) < 3500;
    }

    public int getEntityId() { return entityId; }
    public int getLevel() { return level; }
    public float getCurrentHp() { return currentHp; }
    public float getMaxHp() { return maxHp; }
    public float getAnimatedHp() { return animatedHp; }
    public boolean isNightBuffed() { return nightBuffed; }
    public String getName() { return name; }
    public long getLastReceivedTime() { return lastReceivedTime; }
}
