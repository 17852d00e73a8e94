/*
 * Immutable description of the processing screen, built from the server's JSON: category tabs, a
 * page of recipe rows with page and pages counters, the selected recipe's detail, the running job,
 * and empty or message texts.
 */
package net.telnolix.hud.processing;

import java.util.List;

/**
 * Sunucunun hazirladigi üretim ekrani verisi. Sunucu NEYI gosterecegimizi
 * soyler (kategoriler, liste, detay, uretim süreci), nasil cizecegimiz
 * istemcinin isidir.
 */
public record ProcessingViewData(
        String title, String skill, String skillTip,
        List<Tab> tabs,
        List<Row> recipes,
        int page, int pages,
        Detail detail,
        Job job,
        String empty, String message
) {

    /** Kategori sekmesi. */
    public record Tab(String label, int count, boolean selected, String icon) {}
    public record Row(String id, String icon, String name, int state, boolean selected, String tooltip, int max) {}
    public record Material(String name, String need, String have, boolean enough, String icon) {}

    /**
     * Like every record here, the inputs list is kept as passed rather than copied, so changes
     * made to it afterwards show through inputs().
     */
    public record Detail(
            String icon, String name, String sub,
            boolean levelOk, String canMake,
            List<Material> inputs,
            String output, String timing,
            String lucky,
            int amount, int max,
            String total,
            boolean canStart, String startTip
    ) {}

    /** Suren uretim isi. */
    public record Job(String icon, String name, String progress, double fraction,
                      double unitFraction, String remaining, boolean armed) {}
}
