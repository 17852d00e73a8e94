package net.telnolix.hud.overlay;

import java.util.List;

/**
 * Sunucudan gelen, {@code DragonLairScreen}'in çizdiği yuva görünümü:
 * <ul>
 *   <li><b>cards</b> — sahip olunan her ejderha için bir kart</li>
 *   <li><b>food</b> — 1x/8x fiyatlı Ejderha Yemi paneli</li>
 *   <li><b>hatch</b> — Ejderha Yumurtası çatlatma durumu</li>
 * </ul>
 */
public record LairView(
    String title, String slots,
    List<LairCard> cards,
    LairFood food, LairHatch hatch,
    String note
) {
    /** {@code state}: 0=boş, 1=yuvada, 2=dışarıda, 3=ölü. */
    public record LairCard(String id, String name, int state,
                           String status, String stats, String tooltip,
                           int level, double hp, double hunger, double exp) {}

    /**
     * Prices arrive as ready-made strings and are drawn and put into tooltips unchanged; the
     * screen does no arithmetic on them.
     */
    public record LairFood(String icon, String effect, String price1, String price8,
                           String tooltip) {}

    /** {@code status}: gösterilecek durum metni. */
    public record LairHatch(String icon, boolean hasEgg, boolean full,
                            String status) {}
}
