/*
 * Holds one player's character data on the client as mutable fields with starting defaults.
 * Identity, level and XP, base stats, attack and defence figures, set and clan bonuses, health,
 * mana, fishing and trainer progress each have their own fields. Part of the data has setters,
 * while many groups have only getters. A few getters work out their result instead of returning
 * the field as stored: the names fall back to the username, current health falls back to max
 * health, total AP falls back to a sum, and the trainer title has its tags stripped.
 */
package net.telnolix.hud.stats;

public class ClientPlayerStatsData {
    /**
     * No method here assigns this, so getSheet returns null unless the field is written some other
     * way.
     */
    private CharacterSheetData sheet;
    public CharacterSheetData getSheet() { return sheet; }
    /**
     * uuid and username start null, and username is also the fallback for the family and character
     * names, so those getters can return null until it is set.
     */
    private String uuid;
    private String username;
    /**
     * These empty-string defaults make getFamilyName and getCharacterName fall back to username
     * until a non-empty value is set.
     */
    private String familyName = "";
    private String characterName = "";
    private String characterClass = "";
    private String className = "";
    /**
     * Progress starts at level 1 with no XP, 1000 XP needed and no unspent points.
     */
    private int level = 1;
    private long xp = 0;
    private long requiredXp = 1000;
    private int statPoints = 0;

    // Base Stats
    private int strength = 10;
    private int defense = 10;
    private int vitality = 10;
    private int agility = 10;
    private int intelligence = 10;

    // Raw Stats
    private int sheetAp = 30;
    /**
     * gearScore and its four gs* parts have no initializer and no setter, so they read as 0 unless
     * written other than through this class's methods.
     */
    private int gearScore;
    private int gsGearAp;
    private int gsGearDp;
    private int gsTitle;
    private int gsEcology;
    /**
     * getTotalDp reports this value alone, and no DP bonus field is added to it.
     */
    private int sheetDp = 5;
    /**
     * hiddenAp and apBracketBonus only count toward total AP when totalAp is not positive. See
     * getTotalAp.
     */
    private int hiddenAp = 0;
    private int apBracketBonus = 0;
    /**
     * dr is a flat value, while drPercent and dpBracketBonusDr are percentages held in separate
     * fields. Nothing in this class combines them.
     */
    private double dr = 2.0;
    private double drPercent = 0.0;
    private double dpBracketBonusDr = 0.0;
    private double evasion = 10.0;
    private double accuracy = 10.0;
    private double critChance = 5.0;
    /**
     * A value of 150 stands for 150 %, that is 1.5 times normal damage.
     */
    private double critDamageMultiplier = 150.0; // %
    private int karma = 10000;
    private boolean pvpEnabled = false;
    /**
     * The clan AP, DP, monster-damage and speed bonuses have getters only. monsterDamagePercent,
     * two lines down, is the only field in this group with a setter.
     */
    private int clanBonusAp = 0;
    private int clanBonusDp = 0;
    private double clanMonsterDmgPercent = 0.0;
    private double monsterDamagePercent = 0.0;
    private double clanSpeedPercent = 0.0;

    /**
     * The set bonus fields have getters only. The strings start empty rather than null, so they
     * can be shown without null checks.
     */
    private String setBonusName = "";
    private int setPieceCount = 0;
    private int setBonusAp = 0;
    private int setBonusDp = 0;
    private double setBonusHp = 0.0;
    private double setBonusMp = 0.0;
    private int setBonusMonster = 0;
    private int setBonusBoss = 0;
    private int setBonusCrit = 0;
    private int setBonusCritDmg = 0;
    private int setBonusSpeed = 0;
    private int setBonusMoveSpeed = 0;
    private int setBonusDr = 0;
    private int setBonusArmorPen = 0;
    private int setBonusCdr = 0;
    private int setBonusAccuracy = 0;
    private int setBonusEvasion = 0;
    private int setBonusHpRegen = 0;
    private int setBonusMpRegen = 0;
    private String setBonusDesc = "";

    /**
     * Both start at 0.0, so getCurrentHealth and getMaxHealth report 0 until values are set, for
     * example by VitalsPayload.applyTo.
     */
    private double currentHealth = 0.0;
    private double maxHealth = 0.0;
    /**
     * baseMaxHealth and maxHpBonus are stored apart from maxHealth, and maxHealth is not computed
     * from them here.
     */
    private double baseMaxHealth = 0.0;
    private double maxHpBonus = 0.0;

    // Fishing
    private int fishingLevel = 1;
    /**
     * Fishing and trainer progress have getters only. Each needs 250 XP at level 1 by default.
     */
    private long fishingXp = 0;
    private long fishingRequiredXp = 250;
    private int totalCaughtFish = 0;
    private int unlockedFishCount = 0;

    // Trainer
    private int trainerLevel = 1;
    private long trainerXp = 0;
    private long trainerRequiredXp = 250;
    /**
     * This is the starting title, and getTrainerRankTitle also returns it when the field is null
     * or empty.
     */
    private String trainerRankTitle = "Acemi Binici";
    /**
     * 1.05 is both the initial value and what getTrainerExpMultiplier substitutes for any zero or
     * negative value.
     */
    private double trainerExpMultiplier = 1.05;

    // Mana
    private int currentMana = 100;
    /**
     * Mana is held as whole numbers, unlike health, which uses doubles.
     */
    private int maxMana = 100;

    // Effective Stats
    private int effStrength = 10;
    private int effAgility = 10;
    private int effIntelligence = 10;
    
    // Bonus Stats
    private int totalAp = 0;
    /**
     * drPercentCapped and maxDrPercent are stored side by side, and this class does not clamp one
     * by the other.
     */
    private double drPercentCapped = 0.0;
    private double maxDrPercent = 80.0;
    private double bossDamagePercent = 0.0;
    private double pvpDamagePercent = 0.0;
    private double pvpDefensePercent = 0.0;
    private double pvpScalePercent = 55.0;
    private double armorPenetrationPercent = 0.0;
    private double lifeStealPercent = 0.0;
    private int movementSpeedPercent = 100;
    private double attackSpeed = 4.0;
    private double manaRegenPercent = 5.0;
    private int manaRegenAmount = 0;

    /**
     * These are per-stat contribution fields, each with only a getter. They start at zero and are
     * not recomputed from the base stats here.
     */
    private int strApBonus = 0;
    private double strCritDmgBonus = 0.0;
    private int defDpBonus = 0;
    private double defDrPercentBonus = 0.0;
    private double vitHpBonus = 0.0;
    private double vitEvasionBonus = 0.0;
    private double agiEvasionBonus = 0.0;
    private double agiCritBonus = 0.0;
    private double agiAccuracyBonus = 0.0;
    private double agiMoveSpeedBonus = 0.0;
    private double agiAttackSpeedBonus = 0.0;
    private int intManaBonus = 0;
    private double intRegenBonus = 0.0;
    private double intAccuracyBonus = 0.0;

    /**
     * Returns username when familyName is null or empty, so "" with username "Steve" gives
     * "Steve".
     */
    public String getFamilyName() { return familyName != null && !familyName.isEmpty() ? familyName : username; }
    public void setFamilyName(String familyName) { this.familyName = familyName; }
    
    /**
     * Uses the same fallback as getFamilyName: a null or empty character name yields the username.
     */
    public String getCharacterName() { return characterName != null && !characterName.isEmpty() ? characterName : username; }
    public void setCharacterName(String characterName) { this.characterName = characterName; }

    /**
     * Never returns null, because a null class becomes the empty string. Unlike the name getters,
     * there is no username fallback.
     */
    public String getCharacterClass() { return characterClass != null ? characterClass : ""; }
    public void setCharacterClass(String characterClass) { this.characterClass = characterClass; }

    public String getClassName() { return className != null ? className : ""; }
    public void setClassName(String className) { this.className = className; }

    public int getGearScore() { return gearScore; }
    public int getGsGearAp() { return gsGearAp; }
    public int getGsGearDp() { return gsGearDp; }
    public int getGsTitle() { return gsTitle; }
    public int getGsEcology() { return gsEcology; }

    public double getMonsterDamagePercent() { return monsterDamagePercent; }
    public void setMonsterDamagePercent(double monsterDamagePercent) { this.monsterDamagePercent = monsterDamagePercent; }

    public int getFishingLevel() { return fishingLevel; }
    public long getFishingXp() { return fishingXp; }
    public long getFishingRequiredXp() { return fishingRequiredXp; }
    public int getTotalCaughtFish() { return totalCaughtFish; }
    public int getUnlockedFishCount() { return unlockedFishCount; }
    public int getTrainerLevel() { return trainerLevel; }
    public long getTrainerXp() { return trainerXp; }
    public long getTrainerRequiredXp() { return trainerRequiredXp; }
    /**
     * Angle-bracket tags are removed with a regex, so "<gold>Rider</gold>" becomes "Rider". The
     * null and empty check runs before stripping, so a title made only of tags returns an empty
     * string, not the default.
     */
    public String getTrainerRankTitle() { return (trainerRankTitle != null && !trainerRankTitle.isEmpty()) ? trainerRankTitle.replaceAll("<[^>]*>", "") : "Acemi Binici"; }
    /**
     * Zero or negative multipliers, such as an unset 0.0, read as 1.05, and positive values pass
     * through unchanged.
     */
    public double getTrainerExpMultiplier() { return trainerExpMultiplier > 0 ? trainerExpMultiplier : 1.05; }
    public String getSetBonusName() { return setBonusName; }
    public int getSetPieceCount() { return setPieceCount; }
    public int getSetBonusAp() { return setBonusAp; }
    public int getSetBonusDp() { return setBonusDp; }
    public double getSetBonusHp() { return setBonusHp; }
    public double getSetBonusMp() { return setBonusMp; }
    public int getSetBonusMonster() { return setBonusMonster; }
    public int getSetBonusBoss() { return setBonusBoss; }
    public int getSetBonusCrit() { return setBonusCrit; }
    public int getSetBonusCritDmg() { return setBonusCritDmg; }
    public int getSetBonusSpeed() { return setBonusSpeed; }
    public int getSetBonusMoveSpeed() { return setBonusMoveSpeed; }
    public int getSetBonusDr() { return setBonusDr; }
    public int getSetBonusArmorPen() { return setBonusArmorPen; }
    public int getSetBonusCdr() { return setBonusCdr; }
    public int getSetBonusAccuracy() { return setBonusAccuracy; }
    public int getSetBonusEvasion() { return setBonusEvasion; }
    public int getSetBonusHpRegen() { return setBonusHpRegen; }
    public int getSetBonusMpRegen() { return setBonusMpRegen; }
    public String getSetBonusDesc() { return setBonusDesc; }

    public int getClanBonusAp() { return clanBonusAp; }
    public int getClanBonusDp() { return clanBonusDp; }
    public double getClanMonsterDmgPercent() { return clanMonsterDmgPercent; }
    public double getClanSpeedPercent() { return clanSpeedPercent; }

    public int getApBracketBonus() { return apBracketBonus; }
    public void setApBracketBonus(int apBracketBonus) { this.apBracketBonus = apBracketBonus; }
    public double getDrPercent() { return drPercent; }
    public void setDrPercent(double drPercent) { this.drPercent = drPercent; }
    public double getDpBracketBonusDr() { return dpBracketBonusDr; }
    public void setDpBracketBonusDr(double dpBracketBonusDr) { this.dpBracketBonusDr = dpBracketBonusDr; }
    public double getCritChance() { return critChance; }
    public void setCritChance(double critChance) { this.critChance = critChance; }
    public double getCritDamageMultiplier() { return critDamageMultiplier; }
    public void setCritDamageMultiplier(double critDamageMultiplier) { this.critDamageMultiplier = critDamageMultiplier; }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public long getXp() { return xp; }
    public void setXp(long xp) { this.xp = xp; }
    public long getRequiredXp() { return requiredXp; }
    public void setRequiredXp(long requiredXp) { this.requiredXp = requiredXp; }
    public int getStatPoints() { return statPoints; }
    public void setStatPoints(int statPoints) { this.statPoints = statPoints; }

    public int getStrength() { return strength; }
    public void setStrength(int strength) { this.strength = strength; }
    public int getDefense() { return defense; }
    public void setDefense(int defense) { this.defense = defense; }
    public int getVitality() { return vitality; }
    public void setVitality(int vitality) { this.vitality = vitality; }
    public int getAgility() { return agility; }
    public void setAgility(int agility) { this.agility = agility; }
    public int getIntelligence() { return intelligence; }
    public void setIntelligence(int intelligence) { this.intelligence = intelligence; }

    public int getSheetAp() { return sheetAp; }
    public void setSheetAp(int sheetAp) { this.sheetAp = sheetAp; }
    public int getSheetDp() { return sheetDp; }
    public void setSheetDp(int sheetDp) { this.sheetDp = sheetDp; }
    public int getHiddenAp() { return hiddenAp; }
    public void setHiddenAp(int hiddenAp) { this.hiddenAp = hiddenAp; }
    public double getDr() { return dr; }
    public void setDr(double dr) { this.dr = dr; }
    public double getEvasion() { return evasion; }
    public void setEvasion(double evasion) { this.evasion = evasion; }
    public double getAccuracy() { return accuracy; }
    public void setAccuracy(double accuracy) { this.accuracy = accuracy; }
    public int getKarma() { return karma; }
    public void setKarma(int karma) { this.karma = karma; }
    public boolean isPvpEnabled() { return pvpEnabled; }
    public void setPvpEnabled(boolean pvpEnabled) { this.pvpEnabled = pvpEnabled; }

    /**
     * Any non-positive current health is treated as unset and max health is reported instead, so 0
     * with a max of 250 reads as 250.
     */
    public double getCurrentHealth() { return currentHealth > 0 ? currentHealth : getMaxHealth(); }
    public void setCurrentHealth(double currentHealth) { this.currentHealth = currentHealth; }
    
    public double getMaxHealth() { return maxHealth; }
    public void setMaxHealth(double maxHealth) { this.maxHealth = maxHealth; }
    public double getBaseMaxHealth() { return baseMaxHealth; }
    public void setBaseMaxHealth(double baseMaxHealth) { this.baseMaxHealth = baseMaxHealth; }
    public double getMaxHpBonus() { return maxHpBonus; }
    public void setMaxHpBonus(double maxHpBonus) { this.maxHpBonus = maxHpBonus; }

    public int getCurrentMana() { return currentMana; }
    public void setCurrentMana(int currentMana) { this.currentMana = currentMana; }
    public int getMaxMana() { return maxMana; }
    public void setMaxMana(int maxMana) { this.maxMana = maxMana; }

    public int getEffStrength() { return effStrength; }
    public int getEffAgility() { return effAgility; }
    public int getEffIntelligence() { return effIntelligence; }
    /**
     * A positive totalAp is returned as is. Otherwise the three parts are summed: the defaults
     * give 30 + 0 + 0 = 30, and sheetAp 120 with bracket 10 and hidden 5 gives 135.
     */
    public int getTotalAp() { return totalAp > 0 ? totalAp : (sheetAp + apBracketBonus + hiddenAp); }
    /**
     * Reports sheetDp alone. Clan, set and DEF bonuses are not added.
     */
    public int getTotalDp() { return sheetDp; }
    public double getDrPercentCapped() { return drPercentCapped; }
    public double getMaxDrPercent() { return maxDrPercent; }
    public double getBossDamagePercent() { return bossDamagePercent; }
    public double getPvpDamagePercent() { return pvpDamagePercent; }
    public double getPvpDefensePercent() { return pvpDefensePercent; }
    public double getPvpScalePercent() { return pvpScalePercent; }
    public double getArmorPenetrationPercent() { return armorPenetrationPercent; }
    public double getLifeStealPercent() { return lifeStealPercent; }
    public int getMovementSpeedPercent() { return movementSpeedPercent; }
    public double getAttackSpeed() { return attackSpeed; }
    public double getManaRegenPercent() { return manaRegenPercent; }
    public int getManaRegenAmount() { return manaRegenAmount; }

    public int getStrApBonus() { return strApBonus; }
    public double getStrCritDmgBonus() { return strCritDmgBonus; }
    public int getDefDpBonus() { return defDpBonus; }
    public double getDefDrPercentBonus() { return defDrPercentBonus; }
    public double getVitHpBonus() { return vitHpBonus; }
    public double getVitEvasionBonus() { return vitEvasionBonus; }
    public double getAgiEvasionBonus() { return agiEvasionBonus; }
    public double getAgiCritBonus() { return agiCritBonus; }
    public double getAgiAccuracyBonus() { return agiAccuracyBonus; }
    public double getAgiMoveSpeedBonus() { return agiMoveSpeedBonus; }
    public double getAgiAttackSpeedBonus() { return agiAttackSpeedBonus; }
    public int getIntManaBonus() { return intManaBonus; }
    public double getIntRegenBonus() { return intRegenBonus; }
    public double getIntAccuracyBonus() { return intAccuracyBonus; }
}
