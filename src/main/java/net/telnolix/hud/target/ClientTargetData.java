/*
 * Holds the latest target snapshot plus a smoothed HP value for display. update stores a new
 * snapshot and stamps its arrival time. updateAnimation eases the displayed HP toward the real HP
 * by one step per call. hasTarget lets the snapshot expire once updates stop arriving.
 */
package net.telnolix.hud.target;

public class ClientTargetData {

    private int entityId;
    private int level = 1;
    private float currentHp;
    private float maxHp = 100f;
    private boolean nightBuffed;
    private String name = "";

    private long lastReceivedTime = System.currentTimeMillis();

    // HP 增減動畫用的緩存
    private float animatedHp;

    public void update(int entityId, int level, float currentHp, float maxHp, boolean nightBuffed, String name) {
        // This compares against the old id before the assignment below, so switching targets makes
        // the displayed HP jump instead of sliding from the previous target's value.
        if (this.entityId != entityId) {
            this.animatedHp = currentHp; // 若換新目標，直接設定血量避免動畫奔跑
        }
        this.entityId = entityId;
        this.level = level;
        this.currentHp = currentHp;
        // Floored at 1 so the renderer's animatedHp / maxHp never divides by zero; a reported 0
        // becomes 1.
        this.maxHp = Math.max(1f, maxHp);
        this.nightBuffed = nightBuffed;
        this.name = name != null ? name : "";
        this.lastReceivedTime = System.currentTimeMillis();
    }

    public void updateAnimation() {
        // Each call closes 15% of the remaining gap, e.g. 100 toward 40 gives 91, then 83.35, and
        // so on. Within 0.01 it snaps to the exact value, so it settles instead of creeping
        // forever.
        if (Math.abs(animatedHp - currentHp) > 0.01f) {
            // 平滑移動血量動畫 (lerp)
            animatedHp += (currentHp - animatedHp) * 0.15f;
        } else {
            animatedHp = currentHp;
        }
    }

    /**
     * An id of 0 counts as no target, and any target goes stale 3500 ms after the last update.
     */
    public boolean hasTarget() {
        // 超過 3.5 秒若未收到封包則自動隱藏
        return entityId != 0 && (System.currentTimeMillis() - lastReceivedTime) < 3500;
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
