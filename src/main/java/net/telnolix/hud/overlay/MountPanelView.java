package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Binek paneli görünüm modeli: başlık, seviye, rozet, EXP, stat satırları, beceri listesi (sayfalı ya da tam),
 * eylem butonları ve sahnede gösterilecek at.
 */
public record MountPanelView(String kind,
                             String title, int titleColor, String level, String titleTip, boolean rename,
                             Badge badge,
                             String expText, double expFraction, String expTip,
                             List<StatRow> stats, StatRow hp,
                             String skillsHeading, List<Skill> skills, int page, int pages,
                             List<Act> acts,
                             List<Skill> allSkills,                // null = sunucu sayfalıyor; liste = istemci tam listeyi filtreler
                             String horse,                         // HorsePreview anahtarı; "dragon"/null = ejderha kafası çizilir
                             String horseName) {                   // sahnedeki atın ismi
    /** Bir stat satırı: etiket, değer, bar oranı, renk ve ipucu. */
    public record StatRow(String label, String value, double fraction, int color, String tip) {}

    /** Tek bir beceri kartı: ad + açık/kilitli + isteğe bağlı ★ + kısayol rozeti + desc + vurgu rengi + tooltip. */
    public record Skill(String name, boolean unlocked, boolean courser, String key,
                        List<String> desc, int indicator, String tooltip) {}

    /** Rozet kartı; {@code gold} = altın, parlayan görünüm. */
    public record Badge(String title, String line, int color, int lineColor, boolean gold, String tip) {}

    /** Bir eylem butonu. kind: 1 birincil, 3 pasif (tıklanamaz). op sunucuya gönderilen eylem anahtarı. */
    public record Act(String op, String label, int kind, int size, String tip) {}
}
