/*
 * Draws the finished match held in NodeWarClient.result on every frame: a verdict box, a per-clan
 * stat table, the top fort-damage line and a footer with a close button. The panel and inner
 * heights read the same static result through countConditions, so the panel grows 11 px per
 * condition line in step with the verdict box. While the result is null, only a header and a
 * centred loading line are drawn. The name column takes whatever width the fixed stat columns
 * leave.
 */
package net.telnolix.hud.overlay;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Fullscreen Node Savaşı result popup. It shows the result held in
 * {@link NodeWarClient#result} and a loading line while none has arrived.
 */
@Environment(EnvType.CLIENT)
public class NodeWarResultScreen extends PanelScreen
{
    /**
     * Conditions count only when the reward was denied and the list is non-null and non-empty. A
     * null result gives false.
     */
    static boolean hasConditions(NodeWarData.NodeWarResult r)
    {
        return r != null && r.rewardDenied() && r.conditions() != null && !r.conditions().isEmpty();
    }

    /**
     * The extra line is the heading drawn above the bullets. For example, a denied reward with 3
     * conditions gives 4 lines, or 44 px more height.
     */
    static int countConditions(NodeWarData.NodeWarResult r)
    {
        return hasConditions(r) ? 1 + r.conditions().size() : 0;
    }

    /**
     * Indexed in step with COL_W and with the value order built in renderClanRow.
     */
    static final String[] COLS = {"ÖLDÜRME", "ÖLÜM", "KALE HASARI", "OYUNCU HASARI", "ALMA"};
    /**
     * Pixel widths of the stat columns. Their sum, 314, is taken off the usable width to size the
     * name column.
     */
    static final int[] COL_W = {58, 42, 82, 92, 40};

    public NodeWarResultScreen()
    {
        super(Localization.translate("Node Savaşı"));
    }

    @Override protected int getPanelWidth() { return 580; }
    /**
     * Both heights add the same 11 px per condition line that the verdict box adds, so the footer
     * stays below the content.
     */
    @Override protected int getPanelHeight() { return 290 + countConditions(NodeWarClient.result) * 11; }
    @Override protected int getInnerHeight() { return 240 + countConditions(NodeWarClient.result) * 11; }

    @Override
    protected void renderContent(HudPanelRenderer r)
    {
        NodeWarData.NodeWarResult res = NodeWarClient.result;
        r.drawCloseButton(this::onClose);
        if (res == null) {
            r.drawHeader(Localization.translate("NODE SAVAŞI"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2, Localization.translate("Sonuç yükleniyor"), null);
            return;
        }

        r.drawHeader(res.win() ? Localization.translate("ZAFER") : Localization.translate("YENİLGİ"),
            Localization.translate("Node Savaşı · {0} · {1}", res.node(), res.duration()));

        int left = 14, right = r.getWidth() - 14, y = 38;
        int accent = res.win() ? 0x9BCB6B : 0xE0715A;
        // Only a win pulses. A loss keeps pulse at 0, so its accent panel stays static.
        float pulse = res.win() ? (0.5F + 0.5F * r.pulse(2.2F)) : 0.0F;

        // The verdict box — outcome, holder, reward and the reward conditions
        boolean conditional = hasConditions(res);
        int conditionLines = countConditions(res);
        // 46 px holds the title and two key-value rows, plus 11 per condition line and 2 px
        // padding when conditions show. For example, 2 conditions give 46 + 33 + 2 = 81.
        int box = 46 + conditionLines * 11 + (conditional ? 2 : 0);
        r.drawAccentPanel(left, y, right - left, box, accent, pulse * 0.6F, res.win());
        r.drawShadowedText(left + 10, y + 7,
            res.win() ? Localization.translate("Klanın node'u elinde tuttu!") : res.outcome(),
            HudPanelRenderer.opaque(accent), true);
        r.drawKeyValue(left + 10, y + 20, right - left - 20, Localization.translate("Node'un sahibi"), res.holder(),
            HudPanelRenderer.opaque(res.holderColour()));
        // Red when the reward was denied, gold when money is positive, otherwise muted.
        r.drawKeyValue(left + 10, y + 32, right - left - 20, Localization.translate("Ödülün"), res.reward(),
            res.rewardDenied() ? HudPanelRenderer.opaque(0xE0715A)
                : res.money() > 0 ? 0xFFF0C766 : 0xFFA8957A);
        if (conditional) {
            int conditionY = y + 46;
            r.drawText(left + 10, conditionY, Localization.translate("Ödül için şartlardan biri gerekir:"), 0xFFA8957A, false);
            for (String line : res.conditions()) {
                conditionY += 11;
                r.drawText(left + 16, conditionY, "• " + line, 0xFFEADBC0, false);
            }
        }
        y += box + 10;

        // Per-clan combat breakdown.
        int cols = 0;
        for (int w : COL_W) {
            cols += w;
        }
        // The remaining width after the stat columns and 12 px of padding.
        int nameW = right - left - cols - 12;
        r.drawText(left + 6, y, Localization.translate("KLAN"), 0xFF6E604C, false);
        int sx = left + 6 + nameW;
        for (int i = 0; i < COLS.length; i++) {
            // sx is advanced before drawing, so each header is right-aligned to its column's right
            // edge.
            sx += COL_W[i];
            r.drawTextRight(sx, y, Localization.translate(COLS[i]), 0xFF6E604C, false);
        }
        y += 12;
        for (NodeWarData.NodeWarClanEntry c : res.clans()) {
            y = renderClanRow(r, c, left, right, y, nameW, false);
        }
        // The player's own clan row is drawn again after the table, highlighted.
        if (res.me() != null) {
            y = renderClanRow(r, res.me(), left, right, y, nameW, true);
        }
        y += 6;

        r.drawKeyValue(left, y, right - left, Localization.translate("En çok kale hasarı"), res.top(), 0xFFF0D493);

        // Footer: divider, reward note and the close button.
        int ty = r.getHeight() - 14 - 20;
        r.drawFadingLine(left, right, ty - 6);
        r.drawText(left, ty + 5, Localization.translate("Ödül, katkı şartını sağlayanlara verildi; çevrimdışı olanlar girişte alır."), 0xFFA8957A, false);
        r.drawButton("close", right - 90, ty, 90, 18, Localization.translate("KAPAT"), 0, false, this::onClose);
    }

    /** Renders one clan row (highlighted when {@code me}) and returns the y below it. */
    private int renderClanRow(HudPanelRenderer r, NodeWarData.NodeWarClanEntry c, int left, int right, int y, int nameW, boolean me)
    {
        // Names wrap to nameW - 4. A row is at least 16 px tall, or 10 px per line plus 6, so 3
        // lines give 36.
        List<String> name = r.wrapText(c.name(), nameW - 4, c.mine());
        int row = Math.max(16, name.size() * 10 + 6);
        // The id includes the me flag, so the highlighted copy of a clan gets a different id from
        // its table row.
        r.drawRow("r:" + c.name() + me, left, y, right - left, row, me, null);
        // Centres the name block vertically within the row.
        int ly = y + (row - name.size() * 10) / 2 + 1;
        int nameColor = me ? 0xFFF0C766 : HudPanelRenderer.opaque(c.colour());
        for (String line : name) {
            r.drawText(left + 6, ly, line, nameColor, c.mine());
            ly += 10;
        }
        int sx = left + 6 + nameW;
        // Values are centred using an 8 px text height.
        int ty = y + (row - 8) / 2;
        String[] vals = {
            String.valueOf(c.kills()), String.valueOf(c.deaths()),
            formatMoney(c.fortDamage()), formatMoney(c.playerDamage()), String.valueOf(c.captures())
        };
        for (int i = 0; i < vals.length; i++) {
            sx += COL_W[i];
            r.drawTextRight(sx, ty, vals[i], me ? 0xFFF0C766 : 0xFFEADBC0, false);
        }
        // The tooltip goes only on table rows, never on the highlighted own row.
        if (!me && c.outcome() != null && !c.outcome().isEmpty()) {
            r.addTooltip(left, y, right - left, row, c.name() + "\n" + c.outcome());
        }
        // Leaves a 2 px gap before the next row.
        return y + row + 2;
    }

    static String formatMoney(long n)
    {
        // Turkish grouping uses dots, so 1234567 prints as "1.234.567".
        return String.format(Locale.forLanguageTag("tr-TR"), "%,d", n);
    }
}
