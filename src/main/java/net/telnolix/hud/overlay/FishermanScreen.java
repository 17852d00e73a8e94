/*
 * Draws a two-tab panel entirely from a server-sent FishermanView and turns every click or
 * shortcut into a JSON action sent back to the server. setView and clearView replace the shared
 * static view. renderContent, getMainPane and handleKeyShortcut each read it once into a local,
 * then handle tab 0 (rod offer plus a scrolling guide) or tab 1 (a filterable, paged fish list
 * with selection and a sell button). No tab, filter, selection or page is changed locally: sendOp
 * posts a FishermanActionPayload, and only a later setView alters what is drawn.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.lwjgl.glfw.GLFW;

/**
 * Usta Balıkçı paneli — "OLTA DÜKKANI" (balıkçılık rehberiyle birlikte) /
 * "BALIK PAZARI" (tutulan balıkların seçmeli satışı). Tüm içerik sunucudan gelen
 * görünümden; bu ekran yalnızca çizer ve aksiyon yollar.
 */
@Environment(EnvType.CLIENT)
public class FishermanScreen extends PanelScreen {
    /**
     * Scroll-pane keys. beginPane uses them to tell the market list from the guide, and
     * getMainPane returns whichever one the current tab shows.
     */
    static final String LIST = "fisherman_list";
    static final String GUIDE = "fisherman_guide";

    /**
     * Width of the left section column. The section cards, their selection wash (136 = SIDE_W - 2
     * at full openT) and the balance card all use it; the content column starts at 164, which is
     * 12 px right of 14 + 138.
     */
    static final int SIDE_W = 138;
    /**
     * Each section card takes ENTRY_H + ENTRY_GAP = 45 px of vertical space, so the two cards end
     * 90 px below the first card.
     */
    static final int ENTRY_H = 40;
    static final int ENTRY_GAP = 5;
    /**
     * Added after every fish card while summing and drawing; it is subtracted once from the pane's
     * content height, so the last card has no trailing gap.
     */
    static final int ROW_GAP = 4;

    /**
     * Indexed by tab number like FishermanView.TABS, so both arrays must keep the same order and
     * length 2.
     */
    static final String[] SECTION_TIPS = {
        "Acemi oltası ve balıkçılık rehberi", "Çantandaki balıkları sat"
    };

    /**
     * Methods copy this into a local before use, so a setView arriving mid-frame cannot mix two
     * views within one draw or key press.
     */
    private static volatile FishermanView view;

    public FishermanScreen() {
        super(Localization.translate("Usta Balıkçı"));
    }

    /** Sunucudan gelen görünümü ayarlar. */
    public static void setView(FishermanView nativeView) {
        view = nativeView;
    }

    /**
     * With no view, renderContent shows only the loading header and handleKeyShortcut returns
     * false for every key.
     */
    public static void clearView() {
        view = null;
    }

    @Override
    protected int getPanelWidth() {
        return 580;
    }

    @Override
    protected int getPanelHeight() {
        return 330;
    }

    @Override
    protected int getInnerWidth() {
        return 464;
    }

    @Override
    protected int getInnerHeight() {
        return 254;
    }

    @Override
    protected String getMainPane() {
        FishermanView current = view;
        // Tab 1 selects the market list; tab 0, any other value and a null view all map to the
        // guide pane.
        return current != null && current.tab() == 1 ? LIST : GUIDE;
    }

    /** Sunucuya bir aksiyon gönder. */
    static void sendOp(String op, String arg) {
        // Every action shares action "view" and differs only in op and arg; a null arg is sent as
        // "", so "arg" is always a string.
        JsonObject body = new JsonObject();
        body.addProperty("action", "view");
        body.addProperty("op", op);
        body.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new FishermanActionPayload(body.toString()));
    }

    private Runnable actionRunnable(String op, String arg) {
        // Defers the send until the button or hit zone actually fires.
        return () -> sendOp(op, arg);
    }

    /** Buton genişliği: metin + iki yanda 10px iç boşluk. */
    static int buttonWidth(HudPanelRenderer panel, String label, boolean primary) {
        return panel.textWidth(label, primary) + 20;
    }

    @Override
    protected void renderContent(HudPanelRenderer panel) {
        FishermanView current = view;
        // Drawn before the null check so the panel can be closed while still waiting for data.
        panel.drawCloseButton(this::onClose);
        if (current == null) {
            // Veri henüz yoksa bekleme mesajı göster.
            panel.drawHeader(Localization.translate("USTA BALIKÇI"), null);
            panel.drawTitledLine(panel.getWidth() / 2, panel.getHeight() / 2,
                Localization.translate("Balıkçı yükleniyor"), null);
            return;
        }
        panel.drawHeader(current.title(), Localization.translate("Olta ve balık pazarı"));
        // Content spans from 36 (below the header) to 14 px above the panel bottom; the right
        // column runs from x = 164 to width - 22.
        int top = 36;
        int bottom = panel.getHeight() - 14;
        drawSections(panel, current, 14, top, bottom);
        int contentX = 164;
        int contentRight = panel.getWidth() - 14 - 8;
        // A tab whose data is null, or a tab other than 0 or 1, falls to the centred loading line.
        if (current.tab() == 0 && current.shop() != null) {
            drawRodDetail(panel, current.shop(), contentX, top, contentRight, bottom);
        } else if (current.tab() == 1 && current.market() != null) {
            drawMarket(panel, current.market(), contentX, top, contentRight, bottom);
        } else {
            panel.drawTitledLine((contentX + contentRight) / 2, (top + bottom) / 2,
                Localization.translate("Yükleniyor"), null);
        }
    }

    /** Bölüm seçici kartları + altta bakiye kartı. */
    private void drawSections(HudPanelRenderer panel, FishermanView current, int x, int y, int bottom) {
        panel.drawText(x + 2, y, Localization.translate("BÖLÜMLER"), 0xFF6E604C, false);
        int cursor = y + 12;
        // Exactly two sections; the loop index is also the tab number sent with op "tab".
        for (int i = 0; i < 2; i++) {
            boolean sel = current.tab() == i;
            // Hover is ignored on the selected card, so only unselected cards animate toward
            // hover.
            boolean hov = !sel && panel.isHovered(x, cursor, SIDE_W, ENTRY_H);
            float hoverT = panel.animate("sec:" + i, hov ? 1.0F : 0.0F, 14.0F);
            float openT = panel.animate("secsel:" + i, sel ? 1.0F : 0.0F, 10.0F);
            panel.drawAccentPanel(x, cursor, SIDE_W, ENTRY_H,
                sel ? 0xF0C766 : 0x6E5A40, hoverT, sel);
            if (openT > 0.01F) {
                // The wash grows with openT. At openT = 0.5 it is 68 px wide with alpha 0x0C,
                // reaching 136 px and alpha 0x18 when fully selected.
                int fillW = Math.round(136.0F * openT);
                int wash = (int) (0x18 * openT);
                panel.fillRect(x + 1, cursor + 1, fillW, ENTRY_H - 2, (wash << 24) | 0xF0C766);
            }
            // When the shop data is missing, the first card falls back to the fishing rod item
            // icon.
            panel.drawItemSimple(x + 8, cursor + 12,
                i == 0 ? (current.shop() != null ? current.shop().icon() : "minecraft:fishing_rod") : "minecraft:cod");
            panel.drawText(x + 30, cursor + 8, Localization.translate(FishermanView.TABS[i]),
                sel ? 0xFFF0D493 : HudPanelRenderer.blendColor(0xFFEADBC0, 0xFFF0D493, hoverT), sel);
            if (i == 0 && current.shop() != null) {
                panel.drawCoinLabel(x + 30, cursor + 23, current.shop().price(),
                    current.shop().canBuy() ? 0xFFF0C766 : 0xFFE0715A, false);
            } else if (i == 1 && current.market() != null && !current.market().chips().isEmpty()) {
                // The first chip's count is shown as the number of caught fish; 0 switches to the
                // empty-bag text and colour.
                int caught = current.market().chips().get(0).count();
                panel.drawText(x + 30, cursor + 23, caught == 0
                    ? Localization.translate("Çanta boş")
                    : Localization.translate("{0} balık", caught),
                    caught == 0 ? 0xFF6E604C : 0xFF9BCB6B, false);
            }
            // Effectively final copy of i for the lambda below.
            int section = i;
            // The selected section gets no hit zone, so clicking it sends nothing.
            if (!sel) {
                panel.addHitZone(x, cursor, SIDE_W, ENTRY_H, () -> sendOp("tab", String.valueOf(section)));
            }
            panel.addTooltip(x, cursor, SIDE_W, ENTRY_H,
                Localization.translate(SECTION_TIPS[i]) + "\n"
                    + Localization.translate("Kısayol: {0}", i + 1));
            cursor += ENTRY_H + ENTRY_GAP;
        }
        int balanceH = 34;
        int balanceY = bottom - balanceH;
        // The balance card is drawn only if it fits below the section cards. With y = 36, cursor
        // ends at 36 + 12 + 90 = 138, so balanceY must exceed 142, meaning bottom must exceed 176.
        if (balanceY > cursor + 4) {
            panel.drawPanel(x, balanceY, SIDE_W, balanceH, true);
            panel.drawText(x + 7, balanceY + 6, Localization.translate("Bakiye"), 0xFFA8957A, false);
            panel.drawCoinLabel(x + 7, balanceY + 19, current.balance(), 0xFFF0C766, true);
            panel.addTooltip(x, balanceY, SIDE_W, balanceH,
                Localization.translate("Bakiyen: {0}", current.balance()));
        }
    }

    /** OLTA DÜKKANI sekmesi: satın alma kartı + durum mesajı + kayan rehber. */
    private void drawRodDetail(HudPanelRenderer panel, FishermanView.RodOffer rod,
                               int x, int y, int right, int bottom) {
        int cardW = right - x;
        // The text column starts after the 40 px icon frame at x + 10, plus an 8 px gap.
        int textX = x + 18 + 40;
        int textW = right - 10 - textX;
        List<String> nameLines = panel.wrapText(rod.name(), textW, true);
        List<String> subLines = panel.wrapText(rod.sub(), textW, false);
        // Card height follows the wrapped text, with a floor of 56. For example, 1 name line and 2
        // sub lines give 10 + 11 + 20 + 16 = 57.
        int cardH = Math.max(56, 10 + nameLines.size() * 11 + subLines.size() * 10 + 16);
        boolean cardHover = panel.isHovered(x, y, cardW, cardH);
        float hoverT = panel.animate("rod", cardHover ? 1.0F : 0.0F, 12.0F);
        panel.drawAccentPanel(x, y, cardW, cardH,
            rod.canBuy() ? 0xF0C766 : 0x8A3A2E, hoverT, false);
        panel.drawSquareFrame(x + 10, y + (cardH - 40) / 2, 40, 0.0F);
        // If drawItemOrIcon reports failure, a plain 16 px item is drawn centred in the same frame
        // instead.
        if (!panel.drawItemOrIcon(x + 14, y + (cardH - 40) / 2 + 4, rod.icon(), true, -1)) {
            panel.drawItemSimple(x + 22, y + (cardH - 16) / 2, rod.icon());
        }
        int ty = y + 8;
        for (String line : nameLines) {
            panel.drawText(textX, ty, line, 0xFFF0D493, true);
            ty += 11;
        }
        for (String line : subLines) {
            panel.drawText(textX, ty, line, 0xFFA8957A, false);
            ty += 10;
        }
        panel.drawCoinLabel(textX, ty + 4, rod.price(), rod.canBuy() ? 0xFFF0C766 : 0xFFE0715A, true);
        panel.addTooltip(x, y, cardW, cardH, rod.name() + "\n" + rod.sub() + "\n"
            + Localization.translate("Fiyat: {0}", rod.price()));

        // Buy button row sits 6 px under the card, and the note and guide are placed relative to
        // it.
        int actionY = y + cardH + 6;
        String buyLabel = Localization.translate("SATIN AL");
        int buyW = buttonWidth(panel, buyLabel, true);
        // When the rod cannot be bought, the button is drawn disabled and gets no runnable, so
        // clicks send nothing.
        panel.drawButton("buy", right - buyW, actionY, buyW, 18, buyLabel,
            rod.canBuy() ? 1 : 3,
            rod.canBuy(), rod.canBuy() ? actionRunnable("BUY_ROD", "") : null);
        panel.addTooltip(right - buyW, actionY, buyW, 18,
            rod.name() + " · " + rod.price() + "\n"
                + (rod.canBuy()
                    ? Localization.translate("Enter: satın al")
                    : Localization.translate("Bakiye yetersiz")));
        // Butonun solundaki durum notu; alınamıyorsa uyarı renginde.
        List<String> note = panel.wrapText(rod.note(), cardW - buyW - 12, false);
        // The note is centred on the 18 px button. One line gives (18 - 10) / 2 + 1 = 5, so it
        // starts at actionY + 5.
        int noteY = actionY + (18 - note.size() * 10) / 2 + 1;
        for (String line : note) {
            panel.drawText(x + 2, noteY, line, rod.canBuy() ? 0xFFA8957A : 0xFFE0715A, false);
            noteY += 10;
        }

        // The guide starts below whichever is taller, the button or the wrapped note, so a
        // multi-line note pushes it down.
        int guideY = actionY + Math.max(18, note.size() * 10) + 10;
        panel.drawLabelWithRule(x + 2, guideY, cardW - 4, Localization.translate("BALIKÇILIK REHBERİ"));
        int guideTop = guideY + 14;
        int guideH = bottom - guideTop;

        // Rehber kayar bir pencerede çizilir.
        List<List<String>> bullets = new ArrayList<>();
        // Bullets are wrapped once here to sum the scroll height; the same line lists are reused
        // when drawing, so both agree.
        int total = 0;
        for (String bullet : rod.bullets()) {
            List<String> lines = panel.wrapText(bullet, cardW - 26, false);
            bullets.add(lines);
            total += lines.size() * 10 + 6;
        }
        // The content height drops the final 6 px gap. The returned value is subtracted from
        // guideTop as the scroll offset.
        int innerOffset = panel.beginPane(GUIDE, x, guideTop, cardW, guideH, Math.max(0, total - 6));
        int cursor = guideTop - innerOffset;
        for (int index = 0; index < bullets.size(); index++) {
            // Bullets whose source text starts with "AFK" are drawn in the accent colour for both
            // the dot and the text.
            boolean warn = rod.bullets().get(index).startsWith("AFK");
            panel.fillRect(x + 6, cursor + 3, 3, 3, warn ? 0xFFF0C766 : 0xFF8C6A2E);
            for (String line : bullets.get(index)) {
                panel.drawText(x + 16, cursor, line, warn ? 0xFFF0C766 : 0xFFEADBC0, false);
                cursor += 10;
            }
            cursor += 6;
        }
        panel.endPane();
    }

    private void drawMarket(HudPanelRenderer panel, FishermanView.MarketView market,
                            int x, int y, int right, int bottom) {
        int width = right - x;
        // Nadirlik filtre hapları; sığmayan bir sonraki satıra geçer.
        int chipX = x;
        // Chips start 2 px above the content top; chipY ends on the last chip row and later
        // positions the list.
        int chipY = y - 2;
        for (int index = 0; index < market.chips().size(); index++) {
            FishermanView.FilterChip chip = market.chips().get(index);
            String label = chip.label() + " " + chip.count();
            int chipW = panel.textWidth(label, false) + 16;
            // A chip wraps to a new row only if it overflows and is not already first in its row,
            // so an over-wide chip still sits alone on its row instead of leaving an empty row.
            if (chipX + chipW > right && chipX > x) {
                chipX = x;
                chipY += 16;
            }
            int accent = HudPanelRenderer.opaque(chip.color());
            boolean hov = !chip.selected() && panel.isHovered(chipX, chipY, chipW, 13);
            float hoverT = panel.animate("chip:" + index, hov ? 1.0F : 0.0F, 14.0F);
            panel.fillRect(chipX, chipY, chipW, 13, chip.selected() ? accent
                : HudPanelRenderer.blendColor(0xFF3A2E24, accent, 0.20F + 0.35F * hoverT));
            panel.fillRect(chipX + 1, chipY + 1, chipW - 2, 11,
                HudPanelRenderer.blendColor(0xFF120E0B, accent, chip.selected() ? 0.28F : 0.05F + 0.08F * hoverT));
            panel.fillRect(chipX + 4, chipY + 5, 3, 3, accent);
            panel.drawText(chipX + 10, chipY + 3, label,
                chip.selected() ? 0xFFF0D493
                    : chip.count() > 0
                    ? HudPanelRenderer.blendColor(0xFFEADBC0, 0xFFF0D493, hoverT)
                    : 0xFF6E604C, false);
            int filterIndex = index;
            if (!chip.selected()) {
                // Besides sending the filter index, the click calls kit.scrollPane for LIST with
                // 0.
                panel.addHitZone(chipX, chipY, chipW, 13, () -> {
                    sendOp("filter", String.valueOf(filterIndex));
                    kit.scrollPane(LIST, 0, true);
                });
            }
            panel.addTooltip(chipX, chipY, chipW, 13,
                chip.tooltip() + "\n" + Localization.translate("F: sıradaki nadirlik"));
            chipX += chipW + 4;
        }

        // Alt şerit: özet satırları ve satış butonu; liste bunun üstünde biter.
        List<String> footer = market.summary().isEmpty() ? List.of()
            : panel.wrapText(market.summary(), width - 4, false);
        // The footer reserves 20 px for the button plus each summary line. For example, 2 lines
        // give sellY = bottom - 44, the text ends at bottom - 24, and the button starts at bottom
        // - 18.
        int sellY = bottom - (20 + (footer.isEmpty() ? 0 : footer.size() * 10 + 4));

        // Balık kartları: yükseklik sarılmış isim satırlarından hesaplanır.
        int listTop = chipY + 19;
        int listH = sellY - 6 - listTop;
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        int valueW = 0;
        for (FishermanView.FishEntry fish : market.fish()) {
            // The widest value label plus 11 px sets one shared value column, so every card's name
            // width is the same.
            valueW = Math.max(valueW, panel.textWidth(fish.value(), false) + 11);
        }
        // Space left for names: 46 px of checkbox and icon on the left, the value column, and 16
        // px of padding.
        int nameW = width - 46 - valueW - 16;
        for (FishermanView.FishEntry fish : market.fish()) {
            // Card height comes from the wrapped name with a floor of 26. For example, 2 lines
            // give 6 + 20 + 12 = 38.
            int h = Math.max(26, 6 + panel.wrapText(fish.name(), nameW, false).size() * 10 + 12);
            heights.add(h);
            total += h + ROW_GAP;
        }
        panel.drawPanel(x - 3, listTop - 3, width + 6, listH + 6, false);
        // Same scroll contract as the guide: content height without the trailing ROW_GAP, and the
        // return value used as the offset.
        int innerOffset = panel.beginPane(LIST, x, listTop, width, listH, Math.max(0, total - ROW_GAP));
        int cursor = listTop - innerOffset;
        for (int index = 0; index < market.fish().size(); index++) {
            FishermanView.FishEntry fish = market.fish().get(index);
            int cardH = heights.get(index);
            // Cards entirely outside the visible window are skipped, but cursor still advances, so
            // later cards stay in place.
            if (cursor + cardH >= listTop && cursor <= listTop + listH) {
                drawFishEntry(panel, fish, x, cursor, width, cardH, nameW);
            }
            cursor += cardH + ROW_GAP;
        }
        panel.endPane();
        // The empty message is drawn over the empty pane after it is closed.
        if (market.fish().isEmpty()) {
            panel.drawTitledLine(x + width / 2, listTop + listH / 2, market.empty(),
                Localization.translate("Balıkları oltayla su kenarında tutabilirsin"));
        }

        int summaryY = sellY;
        for (String line : footer) {
            panel.drawText(x + 2, summaryY, line, 0xFFF0C766, false);
            summaryY += 10;
        }
        // The button row is pinned to the bottom, independent of the footer height.
        int actionY = bottom - 18;
        String sellLabel = market.sellLabel();
        int sellW = buttonWidth(panel, sellLabel, true);
        // When the market cannot sell, the button is disabled and has no runnable.
        panel.drawButton("sell", right - sellW, actionY, sellW, 18, sellLabel,
            market.canSell() ? 1 : 3,
            market.canSell(), market.canSell() ? actionRunnable("SELL", "") : null);
        panel.addTooltip(right - sellW, actionY, sellW, 18,
            (market.summary().isEmpty() ? market.empty() : Localization.translate("Sat: {0}", market.summary()))
                + "\n" + Localization.translate("Enter: sat"));
        // Toplu seçim: A = "seçili yoksa hepsini seç, varsa seçimi sıfırla".
        boolean anySelected = false;
        boolean anyUnselected = false;
        for (FishermanView.FishEntry fish : market.fish()) {
            // Both flags stay false only for an empty list, which hides the bulk-select button.
            if (fish.selected()) anySelected = true; else anyUnselected = true;
        }
        int pickRight = right - sellW - 6;
        if (anySelected || anyUnselected) {
            String pickLabel = anySelected
                ? Localization.translate("Seçimi kaldır")
                : Localization.translate("Tümünü seç");
            int pickW = buttonWidth(panel, pickLabel, false);
            // Captured so the click uses the state seen at draw time.
            boolean deselect = anySelected;
            panel.drawButton("pick", pickRight - pickW, actionY, pickW, 18, pickLabel,
                0, false, () -> toggleAll(market, deselect));
            panel.addTooltip(pickRight - pickW, actionY, pickW, 18,
                (deselect
                    ? Localization.translate("Listede seçili balıkların seçimini kaldır")
                    : Localization.translate("Listedeki bütün balıkları seç"))
                    + "\n" + Localization.translate("Kısayol: {0}", "A"));
            // pickRight moves left past the pick button, so the page controls must fit to its
            // left.
            pickRight -= pickW + 6;
        }
        // Sayfa düğmeleri yalnızca birden fazla sayfa varsa.
        if (market.pages() > 1) {
            // Pages are zero-based in the view and shown one-based, e.g. page 0 of 3 reads "1 /
            // 3".
            String indicator = (market.page() + 1) + " / " + market.pages();
            int indicatorW = panel.textWidth(indicator, false);
            int prevX = x;
            // The controls span 52 + indicatorW: prev is 20 px, the indicator starts at +26, and
            // next starts at +32 + indicatorW and is 20 px wide. If they do not fit, all of them
            // are omitted.
            if (prevX + 52 + indicatorW <= pickRight) {
                panel.drawButton("prev", prevX, actionY, 20, 18, "◀",
                    market.page() > 0 ? 0 : 3,
                    false, market.page() > 0 ? actionRunnable("page", String.valueOf(market.page() - 1)) : null);
                panel.drawText(prevX + 26, actionY + 5, indicator, 0xFFA8957A, false);
                panel.drawButton("next", prevX + 32 + indicatorW, actionY, 20, 18, "▶",
                    market.page() < market.pages() - 1 ? 0 : 3,
                    false, market.page() < market.pages() - 1 ? actionRunnable("page", String.valueOf(market.page() + 1)) : null);
            }
        }
    }

    /** Tek balık kartı: ikon, renkli isim, uzunluk/miktar, sağda değer. */
    private void drawFishEntry(HudPanelRenderer panel, FishermanView.FishEntry fish,
                               int x, int y, int w, int h, int nameW) {
        boolean hovered = panel.isHovered(x, y, w, h);
        // The animation key uses the bag slot, so hover state follows the fish rather than its
        // list position.
        float hoverT = panel.animate("fish:" + fish.slot(), hovered ? 1.0F : 0.0F, 14.0F);
        panel.drawAccentPanel(x, y, w, h, fish.color(), hoverT, fish.selected());
        if (fish.selected()) {
            panel.fillRect(x + 1, y + 1, w - 2, h - 2, 0x18F0C766);
        }
        // Onay kutusu: çerçeve rengi seçime ve üzerine gelmeye göre; işaret yalnızca seçiliyken çizilir.
        int boxSize = 12;
        int boxX = x + 9;
        // The checkbox is centred vertically on the card, whatever its wrapped height.
        int boxY = y + (h - boxSize) / 2;
        panel.fillRect(boxX, boxY, boxSize, boxSize,
            fish.selected() ? 0xFFC9A04A : hovered ? 0xFF8C6A2E : 0xFF6E5A40);
        panel.fillRect(boxX + 1, boxY + 1, boxSize - 2, boxSize - 2, 0xFF0E0B08);
        if (fish.selected()) {
            panel.fillGradientRect(boxX + 3, boxY + 3, 6, 6, 0xFFF0D493, 0xFFC9A04A);
        }
        panel.drawItemSimple(x + 26, y + (h - 16) / 2, fish.icon());
        int ty = y + 5;
        // Wraps with the same nameW used for the height calculation, so the lines fill exactly the
        // height reserved for them.
        for (String line : panel.wrapText(fish.name(), nameW, false)) {
            panel.drawText(x + 46, ty, line, HudPanelRenderer.opaque(fish.color()), false);
            ty += 10;
        }
        // The length and amount line follows directly below the last name line.
        panel.drawText(x + 46, ty + 1, fish.length() + "  " + fish.amount(), 0xFFA8957A, false);
        panel.drawCoinLabelRight(x + w - 8, y + (h - 8) / 2, fish.value(), 0xFFF0C766, false);
        // The whole card is one hit zone that sends a toggle keyed by slot.
        panel.addHitZone(x, y, w, h, actionRunnable("toggle", String.valueOf(fish.slot())));
        panel.addTooltip(x, y, w, h, fish.tooltip());
    }

    /** Toplu seçim: seçim durumu {@code deselect} ile eşleşen her balık için ayrı bir toggle gönderir. */
    private void toggleAll(FishermanView.MarketView market, boolean deselect) {
        // Sends one toggle per matching fish. With deselect true, only selected fish are toggled;
        // with false, only unselected ones are, so every fish ends up in the same state once the
        // server applies them.
        for (FishermanView.FishEntry fish : market.fish()) {
            if (fish.selected() == deselect) {
                sendOp("toggle", String.valueOf(fish.slot()));
            }
        }
    }

    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        FishermanView current = view;
        if (current == null) {
            return false;
        }
        // 1/2: bölüm · Tab: öteki bölüm · F (Shift+F geri): pazarda nadirlik filtresi ·
        // A: tümünü seç / seçimi kaldır · Enter: satın al / sat.
        if (keyCode == GLFW.GLFW_KEY_1 || keyCode == GLFW.GLFW_KEY_2) {
            // GLFW number key codes are consecutive, so 1 maps to tab 0 and 2 to tab 1.
            int wanted = keyCode - GLFW.GLFW_KEY_1;
            if (wanted != current.tab()) {
                playClickSound();
                sendOp("tab", String.valueOf(wanted));
            }
            // The key is consumed even when its section is already open.
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            playClickSound();
            // 1 - tab switches between tab 0 and tab 1.
            sendOp("tab", String.valueOf(1 - current.tab()));
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            if (current.tab() == 0 && current.shop() != null && current.shop().canBuy()) {
                playClickSound();
                sendOp("BUY_ROD", "");
            } else if (current.tab() == 1 && current.market() != null && current.market().canSell()) {
                playClickSound();
                sendOp("SELL", "");
            }
            // Enter is consumed even when nothing can be bought or sold.
            return true;
        }
        FishermanView.MarketView market = current.market();
        if (current.tab() == 1 && market != null) {
            if (keyCode == GLFW.GLFW_KEY_F && !market.chips().isEmpty()) {
                // The last selected chip wins; if none is selected, stepping starts from 0.
                int selectedFilter = 0;
                for (int i = 0; i < market.chips().size(); i++) {
                    if (market.chips().get(i).selected()) {
                        selectedFilter = i;
                    }
                }
                int step = (modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1;
                // floorMod wraps both ways. With 3 chips and chip 0 selected, Shift+F picks 2 and
                // F picks 1.
                int next = Math.floorMod(selectedFilter + step, market.chips().size());
                playClickSound();
                sendOp("filter", String.valueOf(next));
                kit.scrollPane(LIST, 0, true);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_A && !market.fish().isEmpty()) {
                boolean anySelected = false;
                for (FishermanView.FishEntry fish : market.fish()) {
                    anySelected |= fish.selected();
                }
                playClickSound();
                // If anything is selected this clears the selection; otherwise it selects every
                // fish on the list.
                toggleAll(market, anySelected);
                return true;
            }
        }
        // Other keys, and F or A outside the market or on an empty list, return false.
        return false;
    }
}
