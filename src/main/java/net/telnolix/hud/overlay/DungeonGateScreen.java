package net.telnolix.hud.overlay;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Mahzen Kapısı: the dungeon gate screen, with one card per mode and difficulty and a party panel.
 */
@Environment(EnvType.CLIENT)
public class DungeonGateScreen extends PanelScreen {

    /**
     * Same colours appear without the alpha byte in renderCard, so change both places together.
     */
    static final int PURPLE = 0xFFB48CFF;   // accent
    static final int HARD   = 0xFFE0715A;   // hard difficulty
    /**
     * Fixed width of the party panel on the right. The two card columns share whatever width is
     * left.
     */
    static final int PARTY_W = 150;
    /**
     * Spacing between card columns, card rows and the party panel.
     */
    static final int GAP = 8;

    /** Time of the last start request, for the entry button's debounce. */
    private long sentAt;

    public DungeonGateScreen() { super(Localization.translate("Mahzen Kapısı")); }

    /** Lets the entry buttons be clicked again at once. */
    void refresh() { sentAt = 0L; }

    @Override
    protected int getPanelWidth() { return 600; }

    @Override
    protected int getPanelHeight() { return 320; }

    @Override protected int getInnerWidth() { return 480; }
    @Override protected int getInnerHeight() { return 260; }

    @Override
    protected void renderContent(HudPanelRenderer p) {
        p.drawCloseButton(this::onClose);

        // Until a view is present, only the title and a loading line are drawn, and no cards,
        // party or footer.
        DungeonView vv = LairNetworking.view;
        if (vv == null) {
            p.drawHeader(Localization.translate("Mahzen Kapısı"), null);
            p.drawTitledLine(p.getWidth() / 2, p.getHeight() / 2,
                    Localization.translate("Zindan bilgisi yükleniyor"), null);
            return;
        }
        p.drawHeader(vv.title(), vv.subtitle());

        int margin = 14;
        int x = margin;
        int footerH = 14;
        int top = margin + 24;
        // Leaves room at the bottom for the one-line note footer drawn below.
        int btm = p.getHeight() - margin - footerH;
        int partyX = p.getWidth() - margin - PARTY_W;
        // Worked example, if the renderer is 480 wide and 260 high: partyX = 480-14-150 = 316,
        // dungeonW = 316-8-14 = 294, w = (294-8)/2 = 143; top = 38, btm = 232, h = (232-38-8)/2 =
        // 97.
        int dungeonW = partyX - GAP - x;
        int w = (dungeonW - GAP) / 2;
        int h = (btm - top - GAP) / 2;

        // Solo cards fill the left column and party cards the right one, at most two rows each.
        List<DungeonView.DungeonCard> cards = vv.cards() == null ? List.of() : vv.cards();
        int soloRow = 0;
        int partyRow = 0;
        for (DungeonView.DungeonCard dc : cards) {
            // Any mode other than "party" goes to the solo column, including a null mode.
            boolean party = "party".equals(dc.mode());
            int col = party ? 1 : 0;
            // Each column counts its own rows. The counter still rises for cards past the second,
            // so those cards are dropped rather than drawn in the other column.
            int row = party ? partyRow++ : soloRow++;
            if (row > 1) continue;
            renderCard(p, dc, x + col * (w + GAP), top + row * (h + GAP), w, h, vv);
        }

        // The party panel spans the full card area height, from top to btm.
        renderPartyPanel(p, vv, partyX, top, PARTY_W, btm - top);

        // Note footer. Red while the gate is closed.
        p.drawText(margin, p.getHeight() - margin - 9, vv.note(),
                vv.open() ? 0xFFA8957A : HARD, false);
    }

    private void renderCard(HudPanelRenderer p, DungeonView.DungeonCard card,
                            int cx, int cy, int cw, int ch, DungeonView vv) {
        boolean hot = p.isHovered(cx, cy, cw, ch);
        // The key joins mode and difficulty with no separator, so each card keeps its own hover
        // fade only while those joined strings differ.
        float t = p.animate("card:" + card.mode() + card.difficulty(), hot ? 1f : 0f, 12f);
        int base = card.hard() ? 0xE0715A : 0xB48CFF;
        // A locked card uses the dim accent even when it is hard.
        int accent = card.ready() ? base : 0x3A2E24;
        p.drawAccentPanel(cx, cy, cw, ch, accent, t, false);

        int tx = cx + 10;
        int ty = cy + 7;
        p.drawText(tx, ty, card.name(), card.hard() ? HARD : 0xFFF0D493, true);
        ty += 14;

        // Difficulty requirement lines (green met / red missing); wrapped to the card width.
        for (var ln : card.lines()) {
            for (String s : p.wrapText((ln.ok() ? "✔ " : "✘ ") + ln.text(), cw - 20, false)) {
                // Requirement lines stop 30px above the card bottom so they never run into the GO
                // button, which sits at ch-26.
                if (ty > cy + ch - 30) break;
                p.drawText(tx, ty, s, ln.ok() ? 0xFF9BCB6B : HARD, false);
                ty += 10;
            }
        }

        // GO button pinned to the card's bottom. Ignores further clicks for 2.5s after one.
        boolean sent = System.currentTimeMillis() - sentAt < 2500;
        // sentAt is shared by every card. One click disables all GO buttons, not just its own,
        // until 2500 ms have passed.
        boolean enabled = card.ready() && !sent;
        int bw = Math.min(90, cw - 20);
        int bx = cx + cw - 10 - bw;
        int by = cy + ch - 26;
        p.drawButton("go:" + card.mode() + card.difficulty(), bx, by, bw, 20,
                Localization.translate("GİR"), enabled ? 1 : 3, enabled && card.hard(),
                enabled ? () -> { sentAt = System.currentTimeMillis();
                    LairNetworking.sendStart(card.mode(), card.difficulty()); } : null);

        // Tooltip over the GO button: the full name when ready, the "why" when not. For locked
        // party cards, append each member's own status so the leader sees who to wait for.
        String ttl = card.ready() ? card.name() : card.why();
        if (!card.ready() && "party".equals(card.mode()) && vv.party() != null && !vv.party().isEmpty()) {
            // why may be null, so the member list then starts from an empty string.
            StringBuilder sb = new StringBuilder(ttl == null ? "" : ttl);
            // Only members who are not ok are listed, each on its own line.
            for (DungeonView.PartyMember pm : vv.party())
                if (!pm.ok()) sb.append('\n').append(pm.name()).append(": ").append(pm.status());
            ttl = sb.toString();
        }
        // No tooltip is added when there is nothing to say.
        if (ttl != null && !ttl.isBlank()) p.addTooltip(bx, by, bw, 20, ttl);

        // Locked cards explain themselves under the lines.
        if (!card.ready() && card.why() != null && !card.why().isBlank()) {
            int wy = ty + 4;
            for (String w : p.wrapText(card.why(), cw - 20, false)) {
                // The why text stops 10px above the button top, so it may be cut short on small
                // cards.
                if (wy > by - 10) break;
                p.drawText(tx, wy, w, 0xFFA8957A, false);
                wy += 10;
            }
        }
    }

    // ---- Party panel -------------------------------------------------------------------------

    private void renderPartyPanel(HudPanelRenderer p, DungeonView vv, int x, int y, int w, int h) {
        p.drawPanel(x, y, w, h, true);
        p.drawLabelWithRule(x + 6, y + 6, w - 12, Localization.translate("PARTİ"));
        List<DungeonView.PartyMember> party = vv.party() == null ? List.of() : vv.party();

        // Starts below the PARTİ label and its rule.
        int py = y + 24;
        // With no party, the panel shows a hint instead of an empty list.
        if (party.isEmpty()) {
            for (String w2 : p.wrapText(Localization.translate("Partin yok. Partili giriş için 2-5 kişilik bir parti kur; lider başlatır."), w - 14, false)) {
                p.drawText(x + 7, py, w2, 0xFFA8957A, false);
                py += 10;
            }
            return;
        }

        for (DungeonView.PartyMember pm : party) {
            // No new member is started within 20px of the panel bottom.
            if (py > y + h - 20) break;
            p.drawText(x + 7, py, (pm.ok() ? "✔ " : "✘ ") + pm.name(), pm.ok() ? 0xFF9BCB6B : HARD, true);
            py += 10;
            for (String w3 : p.wrapText(pm.status(), w - 18, false)) {
                p.drawText(x + 13, py, w3, 0xFFA8957A, false);
                py += 10;
            }
            py += 3;
        }
    }
}
