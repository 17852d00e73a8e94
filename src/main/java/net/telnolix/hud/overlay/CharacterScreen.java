/*
 * Renders a character sheet each frame from the sheet held by the client account, and shows a
 * loading line until one exists. The left column is a scrollable attribute list followed by level
 * and status bands; its +1/+5 buttons play a sound and send an allocation request. The right
 * column is a tabbed card showing either combat groups with a set bonus, or life skills. Each
 * scrollable section runs twice through the same method: first with draw false to measure its
 * height for the pane, then with draw true at the scrolled offset. Measuring and drawing must
 * therefore keep identical arithmetic. renderHeader must run before the attribute list, because it
 * decides where the subtitle goes.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.KnglCraftHudMod;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/**
 * Üç sekmeli karakter ekranı.
 *
 * <p>Solda kaydırılabilir nitelik listesi, seviye ve durum; sağda Savaş veya Yaşam
 * sekmesine göre savaş grupları ile set bonusu ya da yaşam becerileri gösterilir.</p>
 */
@Environment(EnvType.CLIENT)
public class CharacterScreen extends PanelScreen {
    /**
     * Only the length is used here, to clamp the constructor's tab index to 0..2.
     */
    static final String[] TABS = {"Nitelikler", "Savaş", "Yaşam"};
    /**
     * Titles for the first four combat groups, by position; later groups get a shared fallback
     * title in renderCombatSection.
     */
    static final String[] GROUPS = {"SALDIRI", "SAVUNMA", "BONUSLAR", "EKİPMAN"};
    /** Kaydırma alanı anahtarları. */
    static final String ATTRS = "stats_attrs";
    /**
     * Scroll pane key of the right card; it is also the main pane and is reset to the top whenever
     * the tab changes.
     */
    static final String RIGHT = "stats_right";
    static final int LINE_H = 10;
    /**
     * Height of each +1/+5 button and of its tooltip area.
     */
    static final int PLUS_H = 14;
    /**
     * Range 0..2; selectedTabIndex shows life skills only for 2, and combat for 0 or 1.
     */
    private int activeTab;
    /**
     * Compared by reference, so every new sheet instance re-reads the free point count even if its
     * content is equal.
     */
    private CharacterStats shown;
    /**
     * -1 means no count seen yet, so the first sheet never starts the spend glow.
     */
    private int lastPoints = -1;
    /** Alt başlık başlık satırına sığıyorsa orada, sığmıyorsa nitelik listesinin üstünde yazılır. */
    private boolean subInHeader = true;

    public CharacterScreen() {
        super(Localization.translate("Karakter"));
    }

    public CharacterScreen(int tab) {
        this();
        // Clamped into the tab range, e.g. 5 becomes 2 and -1 becomes 0.
        this.activeTab = Math.max(0, Math.min(TABS.length - 1, tab));
    }

    /** Aktif sekme. */
    public int getActiveTab() {
        return activeTab;
    }

    @Override protected int getPanelWidth() { return 600; }
    @Override protected int getPanelHeight() { return 340; }
    @Override protected int getInnerWidth() { return 440; }
    @Override protected int getInnerHeight() { return 240; }
    @Override protected String getMainPane() { return RIGHT; }

    private static CharacterStats currentStats() {
        PlayerCharacter account = KnglCraftHudMod.getClientStats();
        // Null while there is no account; renderContent then shows the loading message.
        return account == null ? null : account.getSheet();
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        CharacterStats stats = currentStats();
        r.drawCloseButton(this::onClose);
        if (stats == null) {
            r.drawHeader(Localization.translate("KARAKTER"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2, Localization.translate("Karakter bilgisi yükleniyor"), null);
            return;
        }
        if (stats != shown) {
            // A drop in free points between sheets, e.g. 6 to 1 after a +5, snaps "spent" to 1 so
            // renderAttributes draws a fading glow over the cards.
            if (lastPoints >= 0 && stats.header().statPoints() < lastPoints) r.snapAnim("spent", 1F);
            lastPoints = stats.header().statPoints();
            shown = stats;
        }
        r.drawHeader(stats.header().name(), null);
        renderHeader(r, stats);

        // İki sütun: solda nitelikler, sağda sekmeli Savaş / Yaşam kartı.
        int y = 36;
        // Space from y = 36 down to a 14-pixel bottom margin.
        int availH = r.getHeight() - 14 - y;
        // Left column width is 38% of the panel width, clamped to 190..236, e.g. 600 gives 228 and
        // 700 gives 266, clamped to 236.
        int sideW = Math.max(190, Math.min(236, (int) (r.getWidth() * 0.38)));
        renderStatsPanel(r, stats, 14, y, sideW, availH);
        // The right column starts 18 pixels after the left one; its last argument is a right-edge
        // x coordinate (width minus 14), not a width.
        renderRightPanel(r, stats, 14 + sideW + 18, y, r.getWidth() - 14, availH);
    }

    /** Başlık: sağda stat puanı etiketi; alt başlık sığıyorsa isimden sonra aynı satırda. */
    private void renderHeader(HudPanelRenderer r, CharacterStats stats) {
        int pts = stats.header().statPoints();
        // Etiket genişliği ölçülüp sağ kenardaki düğme alanının soluna yaslanır.
        String label = Localization.translate("{0} stat puanı", pts);
        // Measured bold when points remain, matching how drawTag renders it, plus 10 pixels of
        // padding.
        int bw = r.textWidth(label, pts > 0) + 10;
        // The tag's right edge sits 38 pixels (14 + 16 + 8) in from the right side; e.g. width 600
        // and bw 70 give bx 492.
        int bx = r.getWidth() - 14 - 16 - 8 - bw, by = 8;
        if (pts > 0) {
            // Atanacak puan varsa göz durdurucu: nabız atan gold çerçeve
            int pa = (int) (32.0F + 80.0F * r.pulse(1.4F));
            // The pulse-driven alpha is shifted into the top byte of the border colour; the border
            // reaches 1 pixel past the tag on each side.
            r.drawBorder(bx - 1, by - 1, bw + 2, 15, pa << 24 | 0xF0C766);
        }
        r.drawTag(bx, by, label, pts > 0 ? 0xF0C766 : 0xA8957A, pts > 0);
        r.addTooltip(bx, by, bw, 13, pts > 0
                ? Localization.translate("{0} puanı soldaki niteliklere +1 / +5 ile dağıt", pts)
                : Localization.translate("Dağıtılacak puan yok (her seviyede +3)"));
        // Alt başlık yalnızca isimle etiket arasına sığıyorsa başlık satırında yazılır.
        String sub = stats.header().subtitle();
        // First x where the subtitle may start: 16-pixel inset, plus the bold name width, plus a
        // 10-pixel gap.
        int nameRight = 16 + r.textWidth(stats.header().name(), true) + 10;
        if (sub != null && !sub.isEmpty()) {
            // The subtitle fits when it is no wider than the gap between nameRight and 8 pixels
            // before the tag; otherwise renderAttributes wraps it above the list in the same
            // frame.
            subInHeader = r.textWidth(sub, false) <= bx - 8 - nameRight;
            if (subInHeader) r.drawText(nameRight, 11, sub, 0xFFA8957A, false);
        }
    }

    /** Nitelik dikdörtgeninin toplam yüksekliği: başlık satırı + sarılmış etki satırları. */
    private int measureAttribute(HudPanelRenderer r, CharacterStats.Attribute attr, int w) {
        // E.g. effects wrapping to two lines at width w - 16 give 22 + 20 + 4 = 46; this must use
        // the same wrap width as the drawing loop.
        return 22 + r.wrapText(attr.effects(), w - 16, false).size() * 10 + 4;
    }

    // ---- Sol sütun: kaydırılabilir nitelik listesi, seviye ve durum ----
    private void renderStatsPanel(HudPanelRenderer r, CharacterStats stats, int x, int y, int w, int h) {
        r.drawLabelWithRule(x, y, w, Localization.translate("NİTELİKLER"));
        // The list body begins 13 pixels below the label rule.
        int top = y + 13, bodyH = h - 13;
        // Önce toplam yükseklik ölçülür, sonra kaydırma konumuna göre çizilir.
        int attrTotal = renderAttributes(r, stats, x, 0, w, false);
        // beginPane takes the measured height and returns the scroll offset; subtracting it from
        // top moves the content up as the list scrolls.
        int attrTop = r.beginPane(ATTRS, x, top, w, bodyH, attrTotal);
        renderAttributes(r, stats, x, top - attrTop, w, true);
        r.endPane();
    }

    /**
     * Lays out the optional subtitle, the attribute cards, the optional level block and the status
     * band from y, drawing only when draw is true; the return value is the pane content height.
     */
    private int renderAttributes(HudPanelRenderer r, CharacterStats stats, int x, int y, int rowW, boolean draw) {
        int cy = y;
        String sub = stats.header().subtitle();
        // Reads the subInHeader decision made by renderHeader earlier in the same frame.
        if (!subInHeader && sub != null && !sub.isEmpty()) {
            for (String line : r.wrapText(sub, rowW, false)) {
                if (draw) r.drawText(x, cy, line, 0xFFA8957A, false);
                cy += 10;
            }
            cy += 4;
        }
        // Buttons get callbacks only while free points remain; otherwise the callback is null.
        boolean canSpend = stats.header().statPoints() > 0;
        // Puan azaldıysa tetiklenen atama ışıması
        float spent = r.animate("spent", 0F, 2.5F);
        for (CharacterStats.Attribute attr : stats.attributes()) {
            int ah = measureAttribute(r, attr, rowW);
            if (draw) {
                boolean hovered = r.isHovered(x, cy, rowW, ah);
                // The hover animation is keyed per attribute, so each card fades on its own.
                float a = r.animate("attr:" + attr.key(), hovered ? 1F : 0F, 12);
                r.drawAccentPanel(x, cy, rowW, ah, attr.color(), a, false);
                r.drawText(x + 9, cy + 6, attr.name(), HudPanelRenderer.opaque(attr.color()), true);
                String valText = Integer.toString(attr.value());
                // The value is drawn 8 pixels after the bold name, and the bonus 3 pixels after
                // the value.
                int valX = x + 9 + r.textWidth(attr.name(), true) + 8;
                r.drawText(valX, cy + 6, valText, 0xFFEADBC0, true);
                if (attr.bonus() > 0) {
                    int bx = valX + r.textWidth(valText, true) + 3;
                    r.drawText(bx, cy + 6, "+" + attr.bonus(), 0xFF9BCB6B, false);
                }
                // Effect lines start 20 below the card top, inside the 22 pixels reserved by
                // measureAttribute.
                int ey = cy + 20;
                for (String ln : r.wrapText(attr.effects(), rowW - 16, false)) {
                    r.drawText(x + 9, ey, ln, 0xFFA8957A, false);
                    ey += 10;
                }
                r.drawTooltipWithFooter(x, cy, rowW, ah, TooltipHelper.formatTooltip(r, attr.name() + " " + attr.value()
                        + (attr.bonus() > 0 ? " " + Localization.translate("(eşyadan +{0})", attr.bonus()) : "") + "\n" + attr.tooltip(), attr.color()), null);
                // +5 sağda, +1 onun solunda
                int plusW = r.textWidth("+5", true) + 16;
                int oneW = r.textWidth("+1", true) + 16;
                // Right-aligned 6 pixels from the card edge; each button is its text width plus
                // 16.
                int btn5X = x + rowW - 6 - plusW;
                // The +1 button sits 4 pixels left of the +5 button.
                int btn1X = btn5X - 4 - oneW;
                r.drawButton("p1:" + attr.key(), btn1X, cy + 3, oneW, PLUS_H, "+1",
                        canSpend ? 1 : 3, false, canSpend ? () -> sendAllocatePoints(attr.key(), 1) : null);
                r.drawButton("p5:" + attr.key(), btn5X, cy + 3, plusW, PLUS_H, "+5",
                        canSpend ? 0 : 3, false, canSpend ? () -> sendAllocatePoints(attr.key(), 5) : null);
                r.addTooltip(btn1X, cy + 3, oneW, PLUS_H, canSpend ? attr.name() + " +1" : Localization.translate("Stat puanın yok"));
                r.addTooltip(btn5X, cy + 3, plusW, PLUS_H, canSpend ? attr.name() + " " + Localization.translate("+5 (puan yetmezse kalanı)") : Localization.translate("Stat puanın yok"));
                // Puan harcanınca kartın üzerinde sönen altın ışıma
                if (spent > 0.01F) r.fillRect(x + 1, cy + 1, rowW - 2, ah - 2,
                        ((int) (spent * 48) << 24) | 0xF0D493);
            }
            // A 4-pixel gap between cards, e.g. a 46-pixel card moves the next one down 50.
            cy += ah + 4;
        }
        // The whole level block, including its label, takes no space when the sheet has no XP bar.
        if (stats.xp() != null) {
            CharacterStats.XpBar xp = stats.xp();
            cy += 4;
            if (draw) r.drawLabelWithRule(x, cy, rowW, Localization.translate("SEVİYE"));
            cy += 13;
            // Yüzde sağda sabit; uzun EXP metni satırlara sarılır.
            int pctW = r.textWidth(xp.percent(), true);
            // The EXP text wraps in the width left after the right-aligned percentage and an
            // 8-pixel gap.
            List<String> expLines = r.wrapText(xp.value(), rowW - pctW - 8, false);
            if (draw) {
                r.drawText(x, cy, xp.label(), 0xFFA8957A, false);
                r.drawTextRight(x + rowW, cy, xp.percent(), 0xFFEADBC0, true);
                // The bar sits 11 below the label line and is 5 tall; wrapped EXP lines start at
                // 20.
                r.drawProgressBar("xp", x, cy + 11, rowW, 5, xp.fraction(), xp.color());
                int lineY = cy + 20;
                for (String ln : expLines) {
                    r.drawText(x, lineY, ln, 0xFFA8957A, false);
                    lineY += 10;
                }
                r.drawTooltipWithFooter(x, cy, rowW, 20 + expLines.size() * 10, TooltipHelper.formatTooltip(r, xp.label() + ": " + xp.value() + " (" + xp.percent() + ")"
                        + (xp.tooltip() == null ? "" : "\n" + xp.tooltip()), xp.color()), null);
            }
            // Must match the drawing offsets: 20, plus 10 per EXP line.
            cy += 20 + expLines.size() * 10;
        }
        // DURUM bandı: karma ve PvP metinleri alt alta
        cy += 6;
        if (draw) r.drawLabelWithRule(x, cy, rowW, Localization.translate("DURUM"));
        cy += 13;
        // Karma first, then PvP; a null block is skipped and takes no height.
        for (CharacterStats.InfoBlock b : new CharacterStats.InfoBlock[] { stats.karma(), stats.pvp() }) {
            if (b == null) continue;
            List<String> wrapped = r.wrapText(b.text(), rowW, false);
            if (draw) {
                int by = cy;
                for (String ln : wrapped) {
                    r.drawText(x, by, ln, HudPanelRenderer.opaque(b.color()), false);
                    by += 10;
                }
                r.drawTooltipWithFooter(x, cy - 1, rowW, wrapped.size() * 10 + 1, TooltipHelper.formatTooltip(r, b.text() + (b.tooltip() == null ? "" : "\n" + b.tooltip()), b.color()), null);
            }
            // Each block takes 10 per wrapped line plus a 2-pixel gap.
            cy += wrapped.size() * 10 + 2;
        }
        // Adds 2 pixels of bottom padding to the measured height.
        return cy - y + 2;
    }

    private int selectedTabIndex() {
        // Maps the three states onto the two visible tabs: 2 gives life (1), anything else gives
        // combat (0).
        return activeTab == 2 ? 1 : 0;
    }

    // ---- Sağ sütun: Savaş / Yaşam sekmeli kaydırılabilir kart ----
    private void renderRightPanel(HudPanelRenderer r, CharacterStats stats, int x, int y, int rightX, int h) {
        // Clicking tab 0 sets activeTab to 1 and tab 1 sets it to 2, then the card is scrolled
        // back to its top.
        r.drawTabs("stab", x, y - 3, List.of(Localization.translate("Savaş"), Localization.translate("Yaşam")), selectedTabIndex(),
                i -> { activeTab = i == 0 ? 1 : 2; kit.scrollPane(RIGHT, 0, true); });
        // The card starts 18 below the tab row and ends 8 pixels before rightX.
        int cardY = y + 18, cardW = rightX - x - 8, cardH = h - 18;
        r.drawPanel(x - 3, cardY - 3, cardW + 6, cardH + 6, false);

        int listW = cardW - 8;
        // Measured at y 0 with the same method that draws, plus 8 pixels of padding.
        int total = (selectedTabIndex() == 0
                ? renderCombatSection(r, stats, x + 4, 0, listW, false)
                : renderSkills(r, stats, x + 4, 0, listW, false)) + 8;
        int scrollTop = r.beginPane(RIGHT, x, cardY, cardW, cardH, total);
        // Content is inset 4 pixels from the card's left and top edges and shifted up by the
        // scroll offset.
        if (selectedTabIndex() == 0)
            renderCombatSection(r, stats, x + 4, cardY + 4 - scrollTop, listW, true);
        else
            renderSkills(r, stats, x + 4, cardY + 4 - scrollTop, listW, true);
        r.endPane();
    }

    /** Tek bir savaş satırı: sığıyorsa etiket solda, değer sağda; sığmıyorsa etiket ve değer
     *  alt alta sarılır. Geri dönüş: satır yüksekliği. */
    private int renderCombatLine(HudPanelRenderer r, int x, int y, int w, CharacterStats.CombatLine c, boolean draw) {
        int labW = r.textWidth(c.label(), false), valW = r.textWidth(c.value(), false);
        String tip = c.label() + ": " + c.value() + (c.tooltip() == null ? "" : "\n" + c.tooltip());
        // One line when both widths plus a 10-pixel gap fit; such a row is always 11 tall.
        if (labW + valW + 10 <= w) {
            if (draw) {
                r.drawKeyValue(x, y, w, c.label(), c.value(), HudPanelRenderer.opaque(c.color()));
                r.drawTooltipWithFooter(x, y - 1, w, 11, TooltipHelper.formatTooltip(r, tip, c.color()), null);
            }
            return 11;
        }
        // Sığmıyorsa: etiket solda, değer altında sağa dayalı.
        List<String> labLines = r.wrapText(c.label(), w, false);
        List<String> valLines = r.wrapText(c.value(), w, false);
        if (draw) {
            int cy = y;
            for (String ln : labLines) { r.drawText(x, cy, ln, 0xFFA8957A, false); cy += 10; }
            for (String ln : valLines) { r.drawTextRight(x + w, cy, ln, HudPanelRenderer.opaque(c.color()), false); cy += 10; }
            r.drawTooltipWithFooter(x, y - 1, w, (labLines.size() + valLines.size()) * 10 + 1,
                    TooltipHelper.formatTooltip(r, tip, c.color()), null);
        }
        // E.g. a label wrapping to two lines and a value to one give 31; the tooltip height above
        // uses the same sum.
        return (labLines.size() + valLines.size()) * 10 + 1;
    }

    /** Bir savaş grubu: alt başlık ve satırları. Geri dönüş: grubun yüksekliği. */
    private int renderCombatGroup(HudPanelRenderer r, String title, List<CharacterStats.CombatLine> lines, int x, int y, int w, boolean draw) {
        int cy = y;
        if (draw) r.drawLabelWithRule(x, cy, w, title);
        // 13 pixels for the group title rule.
        cy += 13;
        for (var c : lines) cy += renderCombatLine(r, x, cy, w, c, draw);
        return cy - y;
    }

    private int renderCombatSection(HudPanelRenderer r, CharacterStats stats, int x, int y, int w, boolean draw) {
        // Only as many named groups as there are titles; the rest are handled after the loop.
        int n = Math.min(GROUPS.length, stats.combat().size());
        // Geniş alanda gruplar iki sütunda, dar alanda alt alta.
        boolean twoColumn = w >= 300;
        int cy = y;
        if (twoColumn) {
            // E.g. w = 400 gives colW 193, with the right column starting 207 pixels in.
            int colW = (w - 14) / 2;
            for (int i = 0; i < n; i += 2) {
                int rowH = renderCombatGroup(r, Localization.translate(GROUPS[i]), stats.combat().get(i), x, cy, colW, draw);
                // Groups are paired (0,1) and (2,3); the row height is the taller of the pair, and
                // an odd last group stands alone on the left.
                if (i + 1 < n) rowH = Math.max(rowH, renderCombatGroup(r, Localization.translate(GROUPS[i + 1]),
                        stats.combat().get(i + 1), x + colW + 14, cy, colW, draw));
                cy += rowH + 8;
            }
        } else {
            for (int i = 0; i < n; i++)
                cy += renderCombatGroup(r, Localization.translate(GROUPS[i]), stats.combat().get(i), x, cy, w, draw) + 8;
        }
        // E.g. six groups: indices 4 and 5 are drawn full width below the named ones, under the
        // fallback title.
        for (int i = GROUPS.length; i < stats.combat().size(); i++)
            cy += renderCombatGroup(r, Localization.translate("DİĞER"), stats.combat().get(i), x, cy, w, draw) + 8;
        // SET BONUSU
        var set = stats.setBonus();
        if (set != null) {
            if (draw) r.drawLabelWithRule(x, cy, w, Localization.translate("SET BONUSU"));
            cy += 13;
            // heavy also makes the set text bold, bullets each tooltip line and draws those lines
            // in the brighter colour.
            boolean heavy = set.color() == 0x9BCB6B;
            // Vurgu rengindeki set netherite, diğerleri deri göğüslük simgesiyle gösterilir.
            if (draw) r.drawItemSimple(x, cy - 3, heavy ? "minecraft:netherite_chestplate" : "minecraft:leather_chestplate");
            // Wraps at w - 22 to leave a 22-pixel column for the icon.
            List<String> sw = r.wrapText(set.text(), w - 22, heavy);
            int ty = cy;
            for (String ln : sw) { if (draw) r.drawText(x + 22, ty, ln, HudPanelRenderer.opaque(set.color()), heavy); ty += 10; }
            // Reserves at least 14 pixels even for a one-line text, so the tooltip lines start
            // below the icon's row.
            cy = Math.max(ty, cy + 14);
            if (set.tooltip() != null && !set.tooltip().isBlank()) {
                List<String> tipLines = new ArrayList<>();
                // Each newline-separated part is wrapped on its own, so explicit breaks are kept.
                for (String part : set.tooltip().split("\n"))
                    // Vurgulu sette her satır madde işaretiyle başlar.
                    tipLines.addAll(r.wrapText((heavy ? "• " : "") + part, w - 22, false));
                for (String ln : tipLines) {
                    if (draw) r.drawText(x + 22, cy, ln, heavy ? 0xFFEADBC0 : 0xFFA8957A, false);
                    cy += 10;
                }
            }
            cy += 4;
        }
        return cy - y;
    }

    /**
     * Returns a fixed 24 when there are no skills, covering the title and the empty message.
     */
    private int renderSkills(HudPanelRenderer r, CharacterStats stats, int x, int y, int w, boolean draw) {
        int cy = y;
        if (draw) r.drawLabelWithRule(x, cy, w, Localization.translate("YAŞAM BECERİLERİ"));
        cy += 13;
        if (stats.skills().isEmpty()) {
            if (draw) r.drawText(x, cy, Localization.translate("Henüz bir yaşam becerisi yok"), 0xFFA8957A, false);
            return 24;
        }
        for (CharacterStats.Skill skill : stats.skills()) {
            List<String> detail = r.wrapText(skill.detail(), w - 18, false);
            // Kartta ipucunun yalnız ilk satırı gösterilir; tamamı tooltip'te.
            String lore = skill.tooltip() == null ? "" : skill.tooltip().split("\n")[0];
            // An empty first tooltip line adds no lore lines.
            List<String> loreWraps = lore.isEmpty() ? List.of() : r.wrapText(lore, w - 18, false);
            String exp = skill.bar() == null ? "" : skill.bar().value() + " EXP";
            // E.g. one detail line and one lore line give 17 + 10 + 20 + 10 + 6 = 63; the drawing
            // offsets below must add up the same way.
            int ch = 17 + detail.size() * 10 + 2 + 6 + 2 + 10 + loreWraps.size() * 10 + 6;
            if (draw) {
                boolean hovered = r.isHovered(x, cy, w, ch);
                float a = r.animate("skill:" + skill.name(), hovered ? 1F : 0F, 12);
                r.drawAccentPanel(x, cy, w, ch, skill.color(), a, false);
                int ix = x + 9, ty = cy + 6;
                r.drawText(ix, ty, skill.name(), HudPanelRenderer.opaque(skill.color()), true);
                r.drawTextRight(x + w - 7, ty, skill.level(), 0xFFEADBC0, true);
                ty += 11;
                for (String ln : detail) { r.drawText(ix, ty, ln, 0xFFA8957A, false); ty += 10; }
                ty += 2;
                // A skill without a bar draws an empty bar and a blank EXP line.
                r.drawProgressBar("skill:" + skill.name(), ix, ty, w - 16, 4, skill.bar() == null ? 0 : skill.bar().fraction(), skill.color());
                ty += 8;
                r.drawText(ix, ty, exp, 0xFFA8957A, false);
                ty += 10;
                for (String ln : loreWraps) { r.drawText(ix, ty, ln, 0xFF6E604C, false); ty += 10; }
                r.drawTooltipWithFooter(x, cy, w, ch, TooltipHelper.formatTooltip(r, skill.name() + " " + skill.level() + " · " + skill.detail()
                        + "\nEXP " + (skill.bar() == null ? "" : skill.bar().value())
                        + (skill.tooltip() == null ? "" : "\n" + skill.tooltip()), skill.color()), null);
            }
            // 5 pixels between skill cards.
            cy += ch + 5;
        }
        return cy - y;
    }

    /** +1/+5 tıklaması: atama sesini çalar ve "anahtar:miktar" isteğini sunucuya yollar. */
    private void sendAllocatePoints(String key, int points) {
        // The sound needs the client handle, but the request is sent either way.
        if (minecraft != null) {
            minecraft.getSoundManager().play(SimpleSoundInstance
                    .forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.2F));
        }
        // The body is the attribute key, a colon and the amount, e.g. points 5 ends the text with
        // ":5".
        ClientPlayNetworking.send(
                new StatsAllocatePayload(key + ":" + points));
    }

    /** 1·2·3 sekme seçer, Tab Savaş ile Yaşam arasında geçer; kaydırma başa alınır. */
    @Override
    protected boolean handleKeyShortcut(int keyCode, int scanCode) {
        if (keyCode >= com.mojang.blaze3d.platform.InputConstants.KEY_1
                && keyCode <= com.mojang.blaze3d.platform.InputConstants.KEY_3) {
            // Relies on KEY_1..KEY_3 being consecutive, so KEY_1 gives 0 and KEY_3 gives 2.
            int target = keyCode - com.mojang.blaze3d.platform.InputConstants.KEY_1;
            // Pressing the key of the current tab changes nothing, but the key is still consumed.
            if (target != activeTab) {
                playClickSound();
                activeTab = target;
                if (kit != null) {
                    kit.scrollPane(RIGHT, 0, true);
                    // The attribute list is reset only when switching to tab 0.
                    if (target == 0) kit.scrollPane(ATTRS, 0, true);
                }
            }
            return true;
        }
        if (keyCode == com.mojang.blaze3d.platform.InputConstants.KEY_TAB) {
            playClickSound();
            // From 0 or 1 this goes to 2; from 2 it goes to 1.
            activeTab = activeTab == 2 ? 1 : 2;
            if (kit != null) kit.scrollPane(RIGHT, 0, true);
            return true;
        }
        // Other keys are not consumed.
        return false;
    }
}
