package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Sunucudan alınan karakter özeti.
 *
 * <p>Rapor; başlık (ad, alt başlık, boş stat puanı), XP barı, nitelikler, savaş grupları,
 * set bonusu, yaşam becerileri, karma ve PvP durumu bilgilerini taşır.</p>
 */
public record CharacterStats(Header header, XpBar xp, List<Attribute> attributes,
                             List<List<CombatLine>> combat, InfoBlock setBonus,
                             List<Skill> skills, InfoBlock karma, InfoBlock pvp) {

    /**
     * statPoints drives the +1/+5 buttons in CharacterScreen, which are enabled only when it is
     * above zero.
     */
    public record Header(String name, String subtitle, int statPoints) {
    }

    public record XpBar(String label, String value, String percent, double fraction,
                        int color, String tooltip) {
    }

    /**
     * The key goes back to the server in "key:points" allocation requests and also names this
     * attribute's animations and buttons, so it must be unique per sheet.
     */
    public record Attribute(String key, String name, int color, int value, int bonus,
                            String effects, String tooltip) {
    }

    /**
     * Each inner combat list is one group. CharacterScreen titles the first four in GROUPS order
     * and every later group as DİĞER.
     */
    public record CombatLine(String label, String value, int color, String tooltip) {
    }

    public record InfoBlock(String text, int color, String tooltip) {
    }

    public record Skill(String name, int color, String level, String detail,
                        XpBar bar, String tooltip) {
    }
}
