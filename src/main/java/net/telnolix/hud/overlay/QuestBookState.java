package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Plain display data for the quest book screen. The nested records carry text, colours, flags and
 * buttons exactly as given.
 */
public record QuestBookState(String title, String titleTip,
        List<VolumeEntry> volumes, ActionButton volumeReward, String volumeTitle, String volumeProgress,
        double volumeFraction, List<PageEntry> pages, DetailEntry detail, String bonus, String empty,
        List<DetailEntry> details, List<ItemEntry> volumeItems, String volumeRewardTip) {

    /** Cilt sekmesi: kimlik, romen rakamı, durum, seçim, ipucu. */
    public record VolumeEntry(String id, String numeral, int state, boolean selected, String tip) {
    }

    /**
     * An item shown with its icon and label.
     */
    public record ItemEntry(String icon, String label) {
    }

    /** Sayfa satırı: kimlik, başlık, durum metni ve rengi, seçim, kilit, ipucu. */
    public record PageEntry(String id, String title, String state, int color, boolean selected, boolean locked,
            String tooltip) {
    }

    /** Görev hedefi: sıra, etiket, değer, ilerleme oranı, tamam mı, renk, teslim düğmesi, ipucu, ikon. */
    public record ObjectiveEntry(int index, String label, String value, double fraction, boolean done,
            int color, ActionButton deliver, String tip, String icon) {
    }

    /** Sayfa detayı: öykü paragrafları, hedefler, ödül, alma düğmesi, eşyalar. */
    public record DetailEntry(String id, String title, List<String> story, String storyTip, List<ObjectiveEntry> objectives,
            List<String> reward, int rewardColor, String rewardTip, ActionButton claim, List<ItemEntry> items) {
    }

    /** Düğme: işlem, etiket, tür, ipucu. */
    public record ActionButton(String op, String label, int kind, String tip) {
    }
}
