/*
 * Keeps one player's HUD stats as plain mutable fields with fixed starting values, so a new
 * instance already shows sensible numbers before any setter runs. Most getters return their field
 * unchanged. A few derive their result instead: both name getters fall back to username, current
 * health falls back to max health, total AP falls back to a sum of its parts, and the trainer
 * title and multiplier replace empty or non-positive values. Setters store whatever they are
 * given, with no clamping or null checks, so every fallback rule lives in the getters.
 */
package net.telnolix.hud.overlay;

/**
 * Client-side holder of one player's stats for the HUD. Fields start at the defaults below until
 * set, and several getters substitute a fallback instead of returning the stored value.
 */
public class PlayerCharacter {
    /**
     * Has no initializer and so starts null; getSheet hands back the field as it is, and callers
     * must handle null.
     */
    private CharacterStats sheet;

    public CharacterStats getSheet() { return sheet; }

    /**
     * These start as "" but their setters accept null. The getters below treat null and "" alike,
     * so either value triggers the same fallback.
     */
    private String familyName = ""; // Karakterin Soyadı
    private String characterName = ""; // Karakterin Adı
    private String characterClass = ""; // Karakterin Sınıfı
    /**
     * Kept apart from characterClass. Setting one does not change the other, and each has its own
     * getter.
     */
    private String className = ""; // Sınıf adı

    /**
     * A null or empty family name falls back to username. Username itself stays null until
     * setUsername is called.
     */
    public String getFamilyName() { return familyName != null && !familyName.isEmpty() ? familyName : username; }
    /**
     * Stores the value as given. Passing null or "" makes getFamilyName fall back to username
     * again.
     */
    public void setFamilyName(String v) { this.familyName = v; }
    /**
     * Same fallback as the family name: null or empty uses username.
     */
    public String getCharacterName() { return characterName != null && !characterName.isEmpty() ? characterName : username; }
    public void setCharacterName(String v) { this.characterName = v; }

    /**
     * Never returns null. A null class becomes "".
     */
    public String playerClass() { return characterClass != null ? characterClass : ""; }
    /**
     * A null stored here is turned into "" only when playerClass() reads it.
     */
    public void setCharacterClass(String v) { this.characterClass = v; }
    public String getClassName() { return className != null ? className : ""; }
    public void setClassName(String v) { this.className = v; }
    /**
     * Both start null, so the name fallbacks above can return null before setUsername runs.
     */
    private String uuid, username;

    // --- GENEL İSTATİSTİKLER VE SET BONUSLARI ---
    public int getGearScore() { return gearScore; }
    /**
     * These return fields declared further down with no initializer, so each reads 0 on a new
     * instance.
     */
    public int getGsGearAp() { return gsGearAp; }
    public int getGsGearDp() { return gsGearDp; }
    public int getGsTitle() { return gsTitle; }
    public int getGsEcology() { return gsEcology; }

    /**
     * Unlike clanMonsterDmgPercent, this percentage has both a getter and a setter. Any double,
     * negative included, is stored unchanged.
     */
    public double getMonsterDamagePercent() { return monsterDamagePercent; }
    public void setMonsterDamagePercent(double monsterDamagePercent) { this.monsterDamagePercent = monsterDamagePercent; }

    // --- BALIKÇILIK İSTATİSTİKLERİ ---
    private int fishingLevel = 1;
    /**
     * A new instance starts at level 1 with 0 of 250 XP, so an XP fraction worked out from these
     * two values is 0 / 250 = 0.
     */
    private long fishingXp = 0, fishingRequiredXp = 250;
    private int totalCaughtFish = 0, unlockedFishCount = 0;
    public int getFishingLevel() { return fishingLevel; }
    public long getFishingXp() { return fishingXp; }
    public long getFishingRequiredXp() { return fishingRequiredXp; }
    public int getTotalCaughtFish() { return totalCaughtFish; }
    public int getUnlockedFishCount() { return unlockedFishCount; }

    // --- BİNİCİLİK İSTATİSTİKLERİ ---
    private int trainerLevel = 1;
    /**
     * Same starting XP pair as fishing: 0 of 250, at level 1.
     */
    private long trainerXp = 0, trainerRequiredXp = 250;
    private String trainerRankTitle = "Acemi Binici";
    /**
     * The starting value 1.05 is also the value getTrainerExpMultiplier reports when the stored
     * multiplier is not positive.
     */
    private double trainerExpMultiplier = 1.05;
    public int getTrainerLevel() { return trainerLevel; }
    public long getTrainerXp() { return trainerXp; }
    public long getTrainerRequiredXp() { return trainerRequiredXp; }
    /**
     * Null or empty gives the default title. Anything between angle brackets is removed, so
     * "<b>Rider</b>" becomes "Rider". A title made only of tags, such as "<b></b>", comes back as
     * "", not the default.
     */
    public String getTrainerRankTitle() { return (trainerRankTitle != null && !trainerRankTitle.isEmpty()) ? trainerRankTitle.replaceAll("<[^>]*>", "") : "Acemi Binici"; }
    /**
     * Zero, negative or NaN multipliers all report 1.05.
     */
    public double getTrainerExpMultiplier() { return trainerExpMultiplier > 0 ? trainerExpMultiplier : 1.05; }

    /**
     * The name and description start as "" rather than null, and their getters return them with no
     * fallback.
     */
    private String setBonusName = "";
    public String getSetBonusName() { return setBonusName; }
    private int setPieceCount = 0;
    public int getSetPieceCount() { return setPieceCount; }
    private int setBonusAp = 0, setBonusDp = 0;
    /**
     * HP and MP set bonuses are doubles, while the other set bonuses are ints, so callers
     * formatting them must handle fractions.
     */
    private double setBonusHp = 0.0, setBonusMp = 0.0;
    private int setBonusMonster = 0, setBonusBoss = 0, setBonusCrit = 0, setBonusCritDmg = 0, setBonusSpeed = 0;
    private int setBonusMoveSpeed = 0, setBonusDr = 0, setBonusArmorPen = 0, setBonusCdr = 0;
    private int setBonusAccuracy = 0, setBonusEvasion = 0, setBonusHpRegen = 0, setBonusMpRegen = 0;

    /**
     * Each set-bonus getter returns its field directly, and every one reads 0 or 0.0 on a new
     * instance.
     */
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

    private String setBonusDesc = "";
    public String getSetBonusDesc() { return setBonusDesc; }

    /**
     * Clan AP and DP are kept apart from sheetAp and sheetDp. Neither getDp nor getTotalAp adds
     * them in.
     */
    private int clanBonusAp = 0, clanBonusDp = 0;
    public int getClanBonusAp() { return clanBonusAp; }
    public int getClanBonusDp() { return clanBonusDp; }
    /**
     * monsterDamagePercent is declared here but read and written by the accessors near the top.
     */
    private double clanMonsterDmgPercent = 0.0, monsterDamagePercent = 0.0;
    public double getClanMonsterDmgPercent() { return clanMonsterDmgPercent; }
    /**
     * Stored as a percentage double, starting at 0.0.
     */
    private double clanSpeedPercent = 0.0;
    public double getClanSpeedPercent() { return clanSpeedPercent; }

    /**
     * No initializer, so all of these start at 0.
     */
    private int gearScore, gsGearAp, gsGearDp, gsTitle, gsEcology;
    /**
     * All four start at 0.0, so on a new instance getCurrentHealth falls back to getMaxHealth and
     * also returns 0.0.
     */
    private double currentHealth = 0.0, maxHealth = 0.0, baseMaxHealth = 0.0, maxHpBonus = 0.0;
    private int level = 1;

    /**
     * A new character starts at level 1 with 0 of 1000 XP.
     */
    private long xp = 0, requiredXp = 1000;
    private int statPoints = 0;

    // --- OYUNCU TEMEL İSTATİSTİKLERİ (BAZ) ---
    private int strength = 10, defense = 10, vitality = 10, agility = 10, intelligence = 10;

    // --- OYUNCU TEMEL İSTATİSTİKLERİ (SAVAŞ / ORTAK) ---
    private int sheetAp = 30, sheetDp = 5;
    /**
     * Both are added into the getTotalAp sum whenever totalAp is not positive.
     */
    private int hiddenAp = 0;
    private int apBracketBonus = 0;
    /**
     * dr starts at 2.0. None of these three feed into getDp.
     */
    private double dr = 2.0, drPercent = 0.0, dpBracketBonusDr = 0.0;
    /**
     * Mana starts full at 100 of 100. Neither setter keeps currentMana at or below maxMana.
     */
    private int currentMana = 100, maxMana = 100;

    // --- TÜREV İSTATİSTİKLER VE BONUSLAR ---
    private int effStrength = 10, effAgility = 10, effIntelligence = 10;
    private int totalAp = 0;
    /**
     * drPercentCapped and maxDrPercent are stored independently, so nothing here applies the 80.0
     * cap to drPercent. Critical damage starts at 150.0 and PvP scale at 55.0.
     */
    private double drPercentCapped = 0.0, maxDrPercent = 80.0, bossDamagePercent = 0.0, pvpDamagePercent = 0.0, pvpDefensePercent = 0.0, pvpScalePercent = 55.0, armorPenetrationPercent = 0.0, lifeStealPercent = 0.0, evasion = 10.0, accuracy = 10.0, critChance = 5.0, critDamageMultiplier = 150.0, manaRegenPercent = 5.0, attackSpeed = 4.0;
    /**
     * Movement speed is an int percentage starting at 100. manaRegenAmount is an int, separate
     * from the double manaRegenPercent.
     */
    private int movementSpeedPercent = 100, manaRegenAmount = 0;

    /**
     * Karma starts at 10000 and PvP starts off.
     */
    private int karma = 10000;
    private boolean pvpEnabled = false;

    // --- STATLARDAN GELEN BONUSLAR ---
    private int strApBonus = 0, defDpBonus = 0, intManaBonus = 0; private double strCritDmgBonus = 0.0, defDrPercentBonus = 0.0, vitHpBonus = 0.0, vitEvasionBonus = 0.0, agiEvasionBonus = 0.0, agiCritBonus = 0.0, agiAccuracyBonus = 0.0, agiMoveSpeedBonus = 0.0, agiAttackSpeedBonus = 0.0, intRegenBonus = 0.0, intAccuracyBonus = 0.0;
    /**
     * Each stat-derived bonus starts at 0 or 0.0 and is returned unchanged.
     */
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

    /**
     * Setting username changes what getFamilyName and getCharacterName return whenever their own
     * field is null or empty.
     */
    public String getUuid() { return uuid; } public void setUuid(String uuid) { this.uuid = uuid; }
    public String getUsername() { return username; } public void setUsername(String username) { this.username = username; }
    /**
     * Level and XP setters store any value, including negatives or XP above requiredXp.
     */
    public int getLevel() { return level; } public void setLevel(int level) { this.level = level; }
    public long getXp() { return xp; } public void setXp(long xp) { this.xp = xp; }
    public long getRequiredXp() { return requiredXp; } public void setRequiredXp(long requiredXp) { this.requiredXp = requiredXp; }
    public int getStatPoints() { return statPoints; } public void setStatPoints(int statPoints) { this.statPoints = statPoints; }

    public int getStrength() { return strength; } public void setStrength(int strength) { this.strength = strength; }
    public int getDefense() { return defense; } public void setDefense(int defense) { this.defense = defense; }
    public int getVitality() { return vitality; } public void setVitality(int vitality) { this.vitality = vitality; }
    public int getAgility() { return agility; } public void setAgility(int agility) { this.agility = agility; }
    public int getIntelligence() { return intelligence; } public void setIntelligence(int intelligence) { this.intelligence = intelligence; }

    /**
     * sheetAp counts toward getTotalAp only while totalAp is 0 or below. For example, with totalAp
     * 0, sheetAp 40, apBracketBonus 5 and hiddenAp 2, the result is 47.
     */
    public int getSheetAp() { return sheetAp; } public void setSheetAp(int sheetAp) { this.sheetAp = sheetAp; }
    /**
     * Changing sheetDp changes getDp directly, because getDp returns this field alone.
     */
    public int getSheetDp() { return sheetDp; } public void setSheetDp(int sheetDp) { this.sheetDp = sheetDp; }
    public int getHiddenAp() { return hiddenAp; } public void setHiddenAp(int hiddenAp) { this.hiddenAp = hiddenAp; }
    public int getApBracketBonus() { return apBracketBonus; } public void setApBracketBonus(int apBracketBonus) { this.apBracketBonus = apBracketBonus; }

    /**
     * DR and the percentage setters store values as given. Nothing here recomputes drPercentCapped
     * from them.
     */
    public double getDr() { return dr; } public void setDr(double dr) { this.dr = dr; }
    public double getDrPercent() { return drPercent; } public void setDrPercent(double drPercent) { this.drPercent = drPercent; }
    public double getDpBracketBonusDr() { return dpBracketBonusDr; } public void setDpBracketBonusDr(double dpBracketBonusDr) { this.dpBracketBonusDr = dpBracketBonusDr; }
    /**
     * Crit chance and multiplier are doubles with no bounds, starting at 5.0 and 150.0.
     */
    public double getCritChance() { return critChance; } public void setCritChance(double critChance) { this.critChance = critChance; }
    public double getCritDamageMultiplier() { return critDamageMultiplier; } public void setCritDamageMultiplier(double critDamageMultiplier) { this.critDamageMultiplier = critDamageMultiplier; }
    public double getEvasion() { return evasion; } public void setEvasion(double evasion) { this.evasion = evasion; }
    public double getAccuracy() { return accuracy; } public void setAccuracy(double accuracy) { this.accuracy = accuracy; }
    /**
     * Karma accepts any int. The PvP flag is an independent boolean.
     */
    public int getKarma() { return karma; } public void setKarma(int karma) { this.karma = karma; }
    public boolean isPvpEnabled() { return pvpEnabled; } public void setPvpEnabled(boolean pvpEnabled) { this.pvpEnabled = pvpEnabled; }

    /**
     * A stored value of 0 or below reports max health instead. With currentHealth 0 and maxHealth
     * 250 this returns 250, so an exact 0 HP never shows.
     */
    public double getCurrentHealth() { return currentHealth > 0 ? currentHealth : getMaxHealth(); } public void setCurrentHealth(double currentHealth) { this.currentHealth = currentHealth; }
    /**
     * Because getCurrentHealth falls back to this value, setting max health also changes the
     * reported current health while currentHealth is 0 or below.
     */
    public double getMaxHealth() { return maxHealth; } public void setMaxHealth(double maxHealth) { this.maxHealth = maxHealth; }
    public double getBaseMaxHealth() { return baseMaxHealth; } public void setBaseMaxHealth(double baseMaxHealth) { this.baseMaxHealth = baseMaxHealth; }
    public double getMaxHpBonus() { return maxHpBonus; } public void setMaxHpBonus(double maxHpBonus) { this.maxHpBonus = maxHpBonus; }

    /**
     * Stored as given. A caller showing currentMana / maxMana gets a division by zero if maxMana
     * is set to 0.
     */
    public int getCurrentMana() { return currentMana; } public void setCurrentMana(int currentMana) { this.currentMana = currentMana; }
    public int getMaxMana() { return maxMana; } public void setMaxMana(int maxMana) { this.maxMana = maxMana; }

    /**
     * These effective stats start at 10 and are returned unchanged. They are not worked out from
     * the base stats in this class.
     */
    public int getEffStrength() { return effStrength; }
    public int getEffAgility() { return effAgility; }
    public int getEffIntelligence() { return effIntelligence; }
    /**
     * A positive totalAp wins. Otherwise the parts are summed: with the defaults that is 30 + 0 +
     * 0 = 30. A negative totalAp also falls back to the sum.
     */
    public int getTotalAp() { return totalAp > 0 ? totalAp : (sheetAp + apBracketBonus + hiddenAp); }
    /**
     * Returns sheetDp alone. dpBracketBonusDr and the set and clan DP bonuses are not added.
     */
    public int getDp() { return sheetDp; }
    /**
     * Starts at 0.0 even though maxDrPercent is 80.0. The getter returns the stored value without
     * comparing it to the cap.
     */
    public double getDrPercentCapped() { return drPercentCapped; }
    public double getMaxDrPercent() { return maxDrPercent; }
    public double getBossDamagePercent() { return bossDamagePercent; }
    public double getPvpDamagePercent() { return pvpDamagePercent; }
    public double getPvpDefensePercent() { return pvpDefensePercent; }
    public double getPvpScalePercent() { return pvpScalePercent; }
    public double getArmorPenetrationPercent() { return armorPenetrationPercent; }
    public double getLifeStealPercent() { return lifeStealPercent; }
    /**
     * An int percentage where 100 is the starting value, unlike the double percentages around it.
     */
    public int getMovementSpeedPercent() { return movementSpeedPercent; }
    public double getAttackSpeed() { return attackSpeed; }
    public double getManaRegenPercent() { return manaRegenPercent; }
    /**
     * Returns the int amount, starting at 0, not the percentage returned by getManaRegenPercent.
     */
    public int getManaRegenAmount() { return manaRegenAmount; }
}
