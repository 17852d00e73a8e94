/*
 * Lays out the node war pane in two parts. The left column shows phase, day, application status, a
 * participant count with a fill bar, and whether the player is joining. The right side is a
 * scrollable card with the status text, either the assigned node and opponents or the daily
 * schedule, and the participant names. Footer buttons are right-aligned below both, and their
 * clicks send clan actions through NodeWarClient.
 */
package net.telnolix.hud.overlay;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/** Renders the node war pane. */
@Environment(EnvType.CLIENT)
public final class NodeWarPanel {
    public static final String PANE = "nodewar";

    private NodeWarPanel() {
    }

    /**
     * Returns the most specific summary available: the node name if assigned, else the participant
     * count if the clan applied, else the phase text. Null data gives a localized placeholder.
     */
    public static String describeStatus(final NodeWarData.NodeWarStatus data) {
        if (data == null) return Localization.translate("Bilgi yok");
        if (data.node() != null) return data.node();
        if (data.applied()) {
            return Localization.translate("{0} / {1} katılımcı", data.participants(), data.cap());
        }
        return data.phase();
    }

    /** Renders the current call to action and the live node war state. */
    public static void renderPanel(final HudPanelRenderer g, final NodeWarData.NodeWarStatus data,
                                   final int left, final int top, final int right, final int bottom) {
        if (data == null) {
            g.drawTitledLine((left + right) / 2, (top + bottom) / 2,
                Localization.translate("Node Savaşı bilgisi yok"),
                Localization.translate("Sunucu bu bölümü henüz göndermedi"));
            return;
        }

        // Two-column grid: action panel, then the live war card.
        final int splitX = 176;
        final int gap = 10;
        final int actionRight = left + splitX;
        final int cardLeft = actionRight + gap;
        final int footerTop = bottom - 20;
        final int actionBottom = footerTop - 8;
        g.drawPanel(left, top, splitX, actionBottom - top, true);
        int y = top + 7;
        final int cx = left + 8;
        final int tw = splitX - 16;

        g.drawText(cx, y, Localization.translate("NODE SAVAŞI"), 0xFFF0C766, true);
        y += 14;
        g.drawKeyValue(cx, y, tw, Localization.translate("Durum"), data.phase(),
            "ACTIVE".equals(data.phaseKey()) ? 0xFFE0715A : 0xFFEADBC0);
        y += 12;

        // The day text is wrapped to the column width and right-aligned, 10 per line.
        for (String line : g.wrapText(data.day(), tw, false)) {
            g.drawTextRight(cx + tw, y, line, 0xFFEADBC0, false);
            y += 10;
        }
        y += 2;

        g.drawKeyValue(cx, y, tw, Localization.translate("Başvuru"),
            data.applied() ? Localization.translate("Yapıldı") : Localization.translate("Yapılmadı"),
            data.applied() ? 0xFF9BCB6B : 0xFFA8957A);
        y += 12;

        g.drawKeyValue(cx, y, tw, Localization.translate("Katılımcı"), data.participants() + " / " + data.cap(),
            data.participants() >= data.cap() ? 0xFFF0C766 : 0xFFEADBC0);
        y += 11;
        g.drawProgressBar("nw:parts", cx, y, tw, 5,
            data.cap() > 0 ? Math.min(1.0, data.participants() / (double) data.cap()) : 0.0, 0x9BCB6B);
        y += 10;

        g.drawKeyValue(cx, y, tw, Localization.translate("Sen"),
            data.joining() ? Localization.translate("Katılıyorsun") : Localization.translate("Katılmıyorsun"),
            data.joining() ? 0xFF9BCB6B : 0xFFA8957A);

        // War card on the right.
        final int wlw = right - cardLeft;
        final int wlh = actionBottom - top;
        g.drawPanel(cardLeft, top, wlw, wlh, true);
        final int iw = wlw - 18;

        final List<String> hint = g.wrapText(data.status(), iw, false);
        // The opponents line is built only when a node is assigned, mirroring the branch drawn
        // below.
        final List<String> ms = data.node() == null ? List.of()
            : g.wrapText(Localization.translate("Rakipler: {0}", String.join(", ", data.opponents())), iw, false);
        final List<String> ns = data.names().isEmpty() ? List.<String>of()
            : g.wrapText(String.join(", ", data.names()), iw, false);

        // Content height of the scrollable war card.
        final int needed = 8 + hint.size() * 10 + 6
            + (data.node() != null ? 12 + ms.size() * 10 : 12 + data.schedule().size() * 10)
            + (ns.isEmpty() ? 0 : 18 + ns.size() * 10) + 6;
        final int headered = g.beginPane(PANE, cardLeft + 1, top + 1, wlw - 2, wlh - 2, needed);

        // The value returned by beginPane is subtracted from the start y, so all card content
        // shifts by it.
        int yw = top + 8 - headered;
        final int tx = cardLeft + 8;
        for (String line : hint) {
            g.drawText(tx, yw, line, 0xFFEADBC0, false);
            yw += 10;
        }
        yw += 6;
        if (data.node() != null) {
            g.drawKeyValue(tx, yw, iw, "Node", data.node(), 0xFFF0D493);
            yw += 12;
            for (String line : ms) {
                g.drawText(tx, yw, line, 0xFFEADBC0, false);
                yw += 10;
            }
        } else {
            g.drawLabelWithRule(tx, yw, iw, Localization.translate("GÜNLÜK SAATLER"));
            yw += 12;
            for (String line : data.schedule()) {
                g.drawText(tx, yw, "• " + line, 0xFFA8957A, false);
                yw += 10;
            }
        }
        if (!ns.isEmpty()) {
            yw += 8;
            g.drawLabelWithRule(tx, yw, iw, Localization.translate("KATILANLAR ({0})", data.participants()));
            yw += 10;
            for (String line : ns) {
                g.drawText(tx, yw, line, 0xFFEADBC0, false);
                yw += 10;
            }
        }

        // Footer buttons, laid out from the right edge.
        g.endPane();
        // Buttons are placed leftward from the right edge; each takes its text width plus 24.
        int fx = right;
        // Only officers get the apply or withdraw button, placed rightmost with an 8 gap before
        // the toggle.
        if (data.officer()) {
            final String apply = data.applied() ? Localization.translate("BAŞVURUYU ÇEK") : Localization.translate("BAŞVUR");
            final boolean active = data.applied() ? data.canWithdraw() : data.canApply();
            final int abw = g.textWidth(apply, true) + 24;
            fx -= abw;
            // Style 0 when withdrawing, 1 when applying and 3 when inactive. An inactive button
            // gets a null click handler.
            g.drawButton("nw:apply", fx, footerTop, abw, 18, apply, active ? data.applied() ? 0 : 1 : 3,
                active && !data.applied(),
                active ? () -> NodeWarClient.sendAction("clan", null, null,
                    data.applied() ? "withdraw" : "apply") : null);
            g.addTooltip(fx, footerTop, abw, 18, data.applied()
                ? (active ? Localization.translate("Klanın başvurusunu geri çek (20:00'a kadar)")
                : Localization.translate("Başvuru 20:00'dan sonra geri çekilemez"))
                : (active ? Localization.translate("Klanını bugünkü Node Savaşına kaydet")
                : Localization.translate("Başvurular şu an kapalı; savaş bitince yeniden açılır")));
            fx -= 8;
        }
        final String toggle = data.joining() ? Localization.translate("KATILMIYORUM") : Localization.translate("SAVAŞA KATILIYORUM");
        final int tbw = g.textWidth(toggle, true) + 24;
        fx -= tbw;
        // Style 2 when leaving, 1 when joining and 3 when toggling is not allowed; the handler
        // sends "leave" or "join" from the joining state shown.
        g.drawButton("nw:toggle", fx, footerTop, tbw, 18, toggle,
            data.canToggle() ? (data.joining() ? 2 : 1) : 3, false,
            data.canToggle() ? () -> NodeWarClient.sendAction("clan", null, null,
                data.joining() ? "leave" : "join") : null);
        g.addTooltip(fx, footerTop, tbw, 18, data.toggleTip());
    }

}
