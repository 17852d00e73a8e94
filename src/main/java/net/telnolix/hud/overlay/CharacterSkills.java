package net.telnolix.hud.overlay;

import java.util.HashMap;
import java.util.Map;

/** 클라이언트측 클래스/스킬 상태 */
public class CharacterSkills {
    public boolean openScreen = false;

    /** 현재 스킬 트리 */
    public SkillTree sheet;

    /** 선택된 무기 범주 */
    public String activeCategory = "SWORD";

    public String characterClass = "WARRIOR";

    // 무기 범주별: 경험치, 다음 레벨까지 필요한 경험치, 미배분 스킬포인트(SP)
    public double swordSkillExp = 0, swordReqSkillExp = 500;
    /**
     * Each category starts at 0 of 500 experience with 5 unspent SP.
     */
    public int swordSp = 5;
    public double bowSkillExp = 0, bowReqSkillExp = 500;
    public int bowSp = 5;
    public double crossbowSkillExp = 0, crossbowReqSkillExp = 500;
    public int crossbowSp = 5;
    public double mageSkillExp = 0, mageReqSkillExp = 500;
    public int mageSp = 5;
    public double harpSkillExp = 0, harpReqSkillExp = 500;
    public int harpSp = 5;

    /** key: 스킬id, value: 레벨 */
    public Map<String, Integer> skillLevels = new HashMap<>();

    public Map<String, Map<String, String>> equipped = new HashMap<>();

    /** 범주별 미배분 SP (알 수 없는 범주는 SWORD) */
    public int getSpForCategory(String category) {
        // Matching is case-sensitive, and a null category throws NullPointerException from the
        // string switch.
        switch (category) {
            case "SWORD": return swordSp;
            case "BOW": return bowSp;
            case "CROSSBOW": return crossbowSp;
            case "MAGE": return mageSp;
            case "HARP": return harpSp;
            // Unknown or misspelled categories silently report sword SP instead of failing.
            default: return swordSp;
        }
    }

    /** 스킬의 현재 레벨 */
    public int getSkillLevel(String skill) { return skillLevels.getOrDefault(skill, 0); }
}
