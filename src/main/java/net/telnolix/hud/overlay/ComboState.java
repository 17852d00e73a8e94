/*
 * Holds the mutable state of one combo banner. start() sets every field and stamps the wall-clock
 * start time, stop() clears only the active flag, and the renderer reads the public fields each
 * frame.
 */
package net.telnolix.hud.overlay;

public class ComboState {
    public boolean active = false;
    public int step = 1;
    public int maxStep = 4;
    public String skillName = "";
    public String comboKey = "";
    public long durationMs = 1500L;
    public long startTimeMs = 0L;

    public void start(int step, int maxStep, String skillName, String comboKey, long durationMs) {
        this.active = true;
        this.step = step;
        this.maxStep = maxStep;
        this.skillName = skillName;
        this.comboKey = comboKey;
        this.durationMs = durationMs;
        this.startTimeMs = System.currentTimeMillis();
    }

    public void stop() {
        this.active = false;
    }

    public String getComboLabel() {
        return KeyNames.formatActionHint(comboKey);
    }
}
