/*
 * Mutable state for the combo guide. update() fills every field and stamps the start time, and
 * clear() only lowers the active flag. The fields are public and are read directly.
 */
package net.telnolix.hud.combo;

import net.telnolix.hud.util.ClientKeybindUtil;

/**
 * Combo rehber verisini istemcide tutar; active false ise guide gizlenir.
 */
public class ClientComboData {
    public boolean active   = false;
    public int     step     = 1;
    public int     maxStep  = 4;
    public String  skillName  = "";
    public String  comboKey   = "";
    public long    durationMs = 1500L;
    public long    startTimeMs = 0L;

    public void update(int step, int maxStep, String skillName, String comboKey, long durationMs) {
        this.active     = true;
        this.step       = step;
        this.maxStep    = maxStep;
        this.skillName  = skillName;
        this.comboKey   = comboKey;
        this.durationMs = durationMs;
        // Elapsed time is measured from the moment each update arrives, so a repeated update
        // restarts the timer.
        this.startTimeMs = System.currentTimeMillis();
    }

    public void clear() {
        // All other fields keep their last values. Only active decides whether the guide shows.
        this.active = false;
    }

    public String getKeyPromptLabel() {
        // The label comes from comboKey through ClientKeybindUtil, so it reflects the key bindings
        // when called.
        return ClientKeybindUtil.getComboPromptLabel(comboKey);
    }
}
