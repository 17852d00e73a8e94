/*
 * Mutable client-side mastery state: a screen flag, the last received sheet, the active category
 * and class, experience, required experience and skill points for each of five categories, plus
 * skill levels and equipped maps. All fields are public and start at fixed defaults until other
 * code overwrites them.
 */
package net.telnolix.hud.mastery;

import java.util.HashMap;
import java.util.Map;

public class ClientMasteryData {
    public boolean openScreen = false;
    public MasterySheetData sheet;
    
    public String activeCategory = "SWORD";
    public String characterClass = "WARRIOR";

    public double swordSkillExp = 0.0;
    public double swordReqSkillExp = 500.0;
    public int swordSp = 5;
    public double bowSkillExp = 0.0;
    public double bowReqSkillExp = 500.0;
    public int bowSp = 5;
    public double crossbowSkillExp = 0.0;
    public double crossbowReqSkillExp = 500.0;
    public int crossbowSp = 5;
    public double mageSkillExp = 0.0;
    public double mageReqSkillExp = 500.0;
    public int mageSp = 5;
    public double harpSkillExp = 0.0;
    public double harpReqSkillExp = 500.0;
    public int harpSp = 5;

    public Map<String, Integer> skillLevels = new HashMap<>();
    public Map<String, Map<String, String>> equipped = new HashMap<>();

    /**
     * Matches exact, case-sensitive names. Any other string, even "sword" in lower case, falls
     * back to swordSp, and a null cat throws NullPointerException.
     */
    public int getSpForCategory(String cat) {
        return switch (cat) {
            case "SWORD" -> swordSp;
            case "BOW" -> bowSp;
            case "CROSSBOW" -> crossbowSp;
            case "MAGE" -> mageSp;
            case "HARP" -> harpSp;
            default -> swordSp;
        };
    }

    /**
     * An unknown skill id reads as level 0, not null.
     */
    public int getSkillLevel(String sid) {
        return skillLevels.getOrDefault(sid, 0);
    }
}
