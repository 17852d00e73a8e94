/*
 * Draws the client trade window from the latest TradeView, which is held in a static field, and
 * turns clicks and key presses into JSON actions sent as TradeActionPayload. Each frame,
 * renderContent lays out both offers, the inventory and a side pane with step progress, the
 * summary and the buttons. Item, quick-amount and button clicks all go through actionRunnable,
 * which drops money-field focus before sending a "VIEW" action with an op and an arg. The money
 * EditBox is a real widget that is repositioned every frame and shown only while the own offer is
 * drawn. Closing sends one CANCEL_TRADE message while live, which the constructor sets and reset
 * clears.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * Takas ekranı: iki teklif, envanter ve onay adımları. Üzerine gelince renk animasyonu,
 * ilerleme çubuğu, tıklama sesi. Kapatılınca takası iptal eder.
 */
@Environment(EnvType.CLIENT)
public class TradeScreen extends PanelScreen {
    static final int OFFER_COLS = 6;
    static final int INV_COLS = 9;
    /**
     * Shared by every instance and replaced as a whole by setView; renderContent and the key
     * handler copy it into a local, so one frame or key event works on a single snapshot.
     */
    private static volatile TradeView view;
    /**
     * True from construction until reset; onClose sends the cancel message only while this is
     * true.
     */
    private static volatile boolean live;

    private EditBox moneyField;
    /**
     * Guards onClose, so repeated close calls on one instance send CANCEL_TRADE at most once.
     */
    private boolean cancelled;

    public TradeScreen() {
        super(Localization.translate("Takas"));
        live = true;
    }

    public static void setView(TradeView v) { view = v; }

    /**
     * After this, the screen shows its loading state and closing it sends no cancel.
     */
    public static void reset() {
        live = false;
        view = null;
    }

    @Override
    protected int getPanelWidth() { return 540; }

    @Override
    protected int getPanelHeight() { return 330; }

    @Override
    protected int getInnerWidth() { return 464; }

    @Override
    protected int getInnerHeight() { return 254; }

    @Override
    protected void init() {
        super.init();
        // Görünmez teklif metin alanı; konumu her karede çizimde ayarlanır.
        moneyField = addRenderableWidget(new EditBox(this.font, 0, 0, 10, 10, Component.literal("0")));
        // The field accepts at most 16 characters and the hint shows the accepted shorthand; it
        // stays hidden until drawOffer shows it for the own offer.
        moneyField.setMaxLength(16);
        moneyField.setBordered(false);
        moneyField.setHint(Component.literal("50k, 2.5m"));
        moneyField.setVisible(false);
    }

    /**
     * Builds {"action":"VIEW","op":op,"arg":arg}, with a null arg sent as an empty string;
     * removing slot 3 sends op "remove" with arg "3".
     */
    private void sendAction(String op, String arg) {
        JsonObject obj = new JsonObject();
        obj.addProperty("action", "VIEW");
        obj.addProperty("op", op);
        obj.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new TradeActionPayload(obj.toString()));
    }

    /**
     * Every click-driven action goes through this, so money-field focus is dropped before the
     * message is sent.
     */
    private Runnable actionRunnable(String op, String arg) {
        return () -> {
            hideMoneyField();
            sendAction(op, arg);
        };
    }

    /**
     * Clears focus on both the widget and the screen; once the field is unfocused, drawOffer
     * resyncs it from view.money().
     */
    private void hideMoneyField() {
        if (moneyField != null) {
            moneyField.setFocused(false);
        }
        setFocused(null);
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        TradeView view = TradeScreen.view;
        // Hidden at the start of every frame, so the field disappears during loading and reappears
        // only when the own offer row is drawn.
        moneyField.setVisible(false);
        r.drawCloseButton(this::onClose);
        // Until the first view arrives, only the close button, a header and a loading line are
        // drawn.
        if (view == null) {
            r.drawHeader(Localization.translate("TAKAS"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2, Localization.translate("Takas yükleniyor"), null);
            return;
        }
        r.drawHeader(view.title(), Localization.translate("{0} ile", view.partner().name()));
        drawBalance(r, view.balance());

        // Üç sütun: teklifim | takas yönü | karşının teklifi. Hücre boyu mevcut yüksekliğe göre 20..26 arasında seçilir.
        int pad = 14;
        int rightX = r.getWidth() - pad;
        int top = 36;
        int bottom = r.getHeight() - pad;
        // With a renderer height of 254, bottom is 240 and (240 - 36 - 72) / 6 = 22, which gives
        // cell 22, slot 20 and offerH 90; other heights are clamped to a cell size between 20 and
        // 26.
        int cell = Math.max(20, Math.min(26, (bottom - top - 72) / 6));
        int slot = cell - 2;
        int itemsH = 2 * cell;
        int offerH = 18 + itemsH + 6 + 18 + 4; // başlık + eşyalar + ayraç + satır + pay
        int midW = 22;
        // The two offer boxes split the width left after both paddings and the arrow column; a
        // width of 464 gives rightX 450 and offerW (450 - 14 - 22) / 2 = 207.
        int offerW = (rightX - pad - midW) / 2;

        drawOffer(r, view, view.self(), true, pad, top, offerW, offerH, cell, slot);
        drawOffer(r, view, view.partner(), false, rightX - offerW, top, offerW, offerH, cell, slot);

        // Orta yön oku; rengi nabız gibi değişir.
        float exchange = r.pulse(2.4f);
        int arrowColor = HudPanelRenderer.blendColor(-5728902, -997530, exchange);
        r.drawTextCenter(pad + offerW + midW / 2 + 1, top + offerH / 2 - 4, "⇄", arrowColor, true);

        // Alt bölüm: envanter solda, alacağın + eylemler yan bölmede.
        int contentTop = top + offerH + 8;
        // The inventory spans INV_COLS cells minus the last gap, for example 9 × 22 − 2 = 196, and
        // the side pane starts 14 units to its right.
        int invW = TradeView.INV_COLS * cell - 2;
        int sideX = pad + invW + 14;
        drawInventory(r, view, pad, contentTop, invW, bottom, cell, slot);
        drawFooter(r, view, sideX, contentTop, rightX, bottom);
    }

    private void drawBalance(HudPanelRenderer r, String balance) {
        String label = Localization.translate("Bakiye");
        // The width adds the left padding, the label with a trailing space, the balance text and
        // fixed spacing; x right-aligns the badge 38 units in from the right edge.
        int w = 5 + r.textWidth(label + " ", false) + r.textWidth(balance, true) + 2 + 9 + 6;
        int x = r.getWidth() - 14 - 16 - 8 - w;
        int y = 8;
        // An outer fill plus an inner fill inset by one unit produce a one-unit frame.
        r.fillRect(x, y, w, 13, HudPanelRenderer.blendColor(-12964316, -3563446, 0.45f));
        r.fillRect(x + 1, y + 1, w - 2, 11, -15068146);
        r.drawText(x + 5, y + 3, label, -5728902, false);
        r.drawCoinLabel(x + 5 + r.textWidth(label + " ", false), y + 3, balance, -997530, true);
        r.addTooltip(x, y, w, 13, Localization.translate("Bakiyen: {0}", balance));
    }

    private void drawOffer(HudPanelRenderer r, TradeView view, TradeView.Offer offer, boolean mine,
                           int x, int y, int w, int h, int cell, int slot) {
        // The key namespaces animation and slot ids, so the two boxes animate independently.
        String key = mine ? "self" : "other";
        int accent = stateColor(offer);
        // lockHeat eases toward 1 while the offer is READY or CONFIRMED, and okHeat only while it
        // is CONFIRMED; the border blends through both, so a confirmed offer layers the second
        // blend over the first.
        float lockHeat = r.animate("lock:" + key, isReady(offer) ? 1f : 0f, 8f);
        float okHeat = r.animate("ok:" + key, "CONFIRMED".equals(offer.state()) ? 1f : 0f, 8f);
        int border = HudPanelRenderer.blendColor(-12964316, -7574994, lockHeat);
        border = HudPanelRenderer.blendColor(border, -6567061, okHeat);
        r.fillRect(x, y, w, h, border);
        r.fillGradientRect(x + 1, y + 1, w - 2, h - 2,
                HudPanelRenderer.blendColor(-14870766, accent, 0.05f * lockHeat), -15396852);
        if (lockHeat > 0.01f) {
            // The outline alpha scales with lockHeat: at 0.5 it is (int)(80 × 0.5) = 40, combined
            // with the accent's RGB.
            r.drawBorder(x + 1, y + 1, w - 2, h - 2, ((int) (80f * lockHeat) << 24) | (accent & 0xFFFFFF));
        }

        int tx = x + 7;
        if (isReady(offer)) {
            r.drawIcon("lock", tx, y + 4, 9, 11, accent);
            tx += 13;
        }
        String stateText = offer.stateLabel();
        int tagW = r.textWidth(stateText, true) + 10;
        String header = mine ? Localization.translate("SENİN TEKLİFİN") : offer.name();
        // Header room is the box width minus the lock-icon offset, the state tag and margins. Only
        // the first wrapped line is drawn, and the full text becomes a tooltip when it wraps.
        int avail = w - (tx - x) - tagW - 12;
        List<String> headerLines = r.wrapText(header, avail, true);
        int nameColor = isReady(offer) ? (mine ? -994157 : -1385536) : -1385536;
        r.drawShadowedText(tx, y + 6, headerLines.get(0), nameColor, true);
        if (headerLines.size() > 1) {
            r.addTooltip(tx, y + 4, avail, 12, header);
        }
        r.drawTag(x + w - 6 - tagW, y + 4, stateText, accent & 0xFFFFFF, true);
        // Lower-cased with the locale of the current localization code, so case rules follow that
        // language.
        String stateLower = offer.stateLabel().toLowerCase(Locale.forLanguageTag(Localization.getCode()));
        r.addTooltip(x, y, w, 18, mine
                ? Localization.translate("Senin teklifin: {0}", stateLower)
                    + "\n" + Localization.translate("Altın: {0}", offer.money())
                    + "\n" + Localization.translate("HAZIR OL: teklifini kilitle (R)")
                : Localization.translate("{0} teklifi: {1}", offer.name(), stateLower)
                    + "\n" + Localization.translate("Altın: {0}", offer.money()));

        int gridX = x + (w - (TradeView.OFFER_COLS * cell - 2)) / 2;
        int gridY = y + 20;
        // At most SLOTS entries are shown. Slot s goes to column s % 6 and row s / 6, so s = 7
        // lands at column 1, row 1.
        for (int s = 0; s < TradeView.SLOTS && s < offer.items().size(); s++) {
            TradeView.ItemSlot item = offer.items().get(s);
            int ix = gridX + (s % TradeView.OFFER_COLS) * cell;
            int iy = gridY + (s / TradeView.OFFER_COLS) * cell;
            // Only non-empty slots of the own offer are clickable, and a click sends "remove" with
            // the slot index.
            boolean removable = mine && item.kind() != 0;
            drawItemSlot(r, key + s, item, ix, iy, slot,
                    removable ? actionRunnable("remove", String.valueOf(s)) : null,
                    removable ? null : item.tooltip());
        }
        // This is also true for an empty item list, because allMatch on an empty stream is true,
        // so the placeholder shows then too.
        if (offer.items().stream().allMatch(it -> it.kind() == 0)) {
            r.drawTextCenter(x + w / 2, gridY + cell - 4,
                    mine ? Localization.translate("Envanterden eşya ekle") : Localization.translate("Henüz eşya yok"),
                    -9543604, false);
        }

        int rowY = gridY + 2 * cell + 4;
        r.fillRect(x + 6, rowY - 3, w - 12, 1, -12964316);
        r.drawIcon("coin", x + 8, rowY + 4, 9, 9, 0xFFFFFFFF);
        if (mine) {
            List<String> quickLabels = Arrays.stream(TradeView.QUICK).map(Localization::translate).toList();
            int cx = x + w - 6;
            int[] qw = new int[quickLabels.size()];
            // Quick buttons are laid out right to left from the box edge. Each is its text width
            // plus 12 wide, with 3 units between buttons, so index 0 ends up leftmost.
            for (int i = quickLabels.size() - 1; i >= 0; i--) {
                qw[i] = r.textWidth(quickLabels.get(i), false) + 12;
                cx -= qw[i];
                final int idx = i;
                // While the own offer is ready, the buttons get another style and no action, so
                // quick amounts cannot change a locked offer.
                r.drawButton("q" + i, cx, rowY + 1, qw[i], 15, quickLabels.get(i),
                        isReady(offer) ? 3 : 4, false,
                        isReady(offer) ? null : () -> {
                            playClickSound();
                            actionRunnable("quick", String.valueOf(idx)).run();
                        });
                // substring(1) drops the label's first character, so an untranslated "+1M" reads
                // "1M" in the tooltip.
                r.addTooltip(cx, rowY + 1, qw[i], 15, i == 2
                        ? Localization.translate("Altın teklifini sıfırla")
                        : Localization.translate("Teklifine {0} ekle", quickLabels.get(i).substring(1)));
                cx -= 3;
            }
            int fieldX = x + 21;
            // The field fills the space between the coin icon and the leftmost quick button, but
            // is never narrower than 40.
            int fieldW = Math.max(40, cx - 3 - fieldX);
            boolean focused = moneyField.isFocused();
            r.drawSlot(fieldX, rowY + 1, fieldW, 15, focused);
            // The EditBox uses screen coordinates, so panel coordinates are converted and sizes
            // are multiplied by the renderer scale, with minimums of 10 and 8.
            moneyField.setX(r.toScreenX(fieldX + 4));
            moneyField.setY(r.toScreenY(rowY + 4));
            moneyField.setWidth(Math.max(10, Math.round((fieldW - 8) * r.getScale())));
            moneyField.setHeight(Math.max(8, Math.round(9 * r.getScale())));
            // The field is resynced only when unfocused, so view updates never overwrite text
            // being typed.
            if (!focused && !moneyField.getValue().equals(view.money())) {
                moneyField.setValue(view.money());
                moneyField.moveCursorToStart(false);
            }
            moneyField.setVisible(true);
            r.addTooltip(fieldX, rowY + 1, fieldW, 15, Localization.translate("Teklif ettiğin altın: {0}", view.money())
                    + "\n" + Localization.translate("Yaz ve Enter (50k, 2.5m; 0: yok)")
                    + "\n" + Localization.translate("Kısayol: {0}", "G"));
        } else {
            r.drawCoinLabel(x + 21, rowY + 4, offer.money(), offer.hasMoney() ? -997530 : -9543604, true);
            r.addTooltip(x + 6, rowY, w - 12, 17, Localization.translate("{0} teklif ediyor: {1}", offer.name(), offer.money())
                    + "\n" + Localization.translate("Takas yapılınca bakiyene eklenir."));
        }
    }

    private void drawItemSlot(HudPanelRenderer r, String key, TradeView.ItemSlot item, int x, int y, int s,
                              Runnable click, String tooltip) {
        // Hover and its highlight animation are tracked only for clickable slots.
        boolean hovered = click != null && r.isHovered(x, y, s, s);
        float heat = r.animate("c:" + key, hovered ? 1f : 0f, 14f);
        // Empty and kind-2 slots get fixed border colours; kind 1 blends with the hover heat.
        int border = item.kind() == 0 ? -14016230
                : item.kind() == 2 ? -8766930
                : HudPanelRenderer.blendColor(-9808321, -3563446, heat);
        r.fillRect(x, y, s, s, border);
        r.fillGradientRect(x + 1, y + 1, s - 2, s - 2, -15988474, -15396852);
        if (heat > 0.01f) {
            r.fillRect(x + 1, y + 1, s - 2, s - 2, ((int) (34f * heat) << 24) | 0x00F0D493);
        }
        if (item.kind() != 0) {
            int ix = x + (s - 16) / 2;
            int iy = y + (s - 16) / 2;
            boolean drawn = r.drawItemOrIcon(ix, iy, item.icon(), false,
                    item.kind() == 2 ? -9543604 : 0xFFFFFFFF);
            // If drawItemOrIcon reports failure, the material id is drawn instead, falling back to
            // "minecraft:paper" when the material is null or empty.
            if (!drawn) {
                r.drawItemSimple(ix, iy, item.material() == null || item.material().isEmpty() ? "minecraft:paper" : item.material());
            }
            if (item.kind() == 2) {
                r.fillRect(x + 1, y + 1, s - 2, s - 2, 0x66000000);
            }
            if (!item.amount().isEmpty()) {
                // The amount is drawn twice: first one unit lower-right in a dark colour as a
                // shadow, then in the main colour.
                r.drawTextRight(x + s, y + s - 8, item.amount(), -14018040, false);
                r.drawTextRight(x + s - 1, y + s - 9, item.amount(), item.kind() == 2 ? -9543604 : 0xFFFFFFFF, false);
            }
        }
        if (click != null) {
            r.addHitZoneWithSound(x, y, s, s, () -> {
                playClickSound();
                click.run();
            }, false);
        }
        // An explicit tooltip wins, otherwise the item's own is used; null means no tooltip.
        String text = tooltip != null ? tooltip : item.tooltip();
        if (text != null) {
            r.addTooltip(x, y, s, s, text);
        }
    }

    private void drawInventory(HudPanelRenderer r, TradeView view, int x, int top, int w, int bottom, int cell, int slot) {
        r.drawLabelWithRule(x, top, w, Localization.translate("ENVANTER"));
        int gridY = top + 13;
        // The row count rounds up and is at least 1; 36 entries give (36 + 8) / 9 = 4 rows.
        int rows = Math.max(1, (view.inventory().size() + TradeView.INV_COLS - 1) / TradeView.INV_COLS);
        for (int i = 0; i < view.inventory().size(); i++) {
            TradeView.ItemSlot item = view.inventory().get(i);
            int col = i % TradeView.INV_COLS;
            int row = i / TradeView.INV_COLS;
            int ix = x + col * cell;
            // Only with exactly 4 rows, and only when the taller grid still fits above bottom, is
            // the last row pushed 2 units down, apart from the others.
            int iy = gridY + row * cell + ((row == rows - 1 && rows == 4 && gridY + 4 * cell + 2 <= bottom) ? 2 : 0);
            // Only kind-1 entries are clickable, and a click sends "add" with the inventory index.
            drawItemSlot(r, "inv" + i, item, ix, iy, slot, item.kind() == 1 ? actionRunnable("add", String.valueOf(i)) : null, null);
        }
    }

    private void drawFooter(HudPanelRenderer r, TradeView view, int x, int top, int rightX, int bottom) {
        // Yan bölmenin arka plan plakası.
        int w = rightX - x;
        r.drawPanel(x - 4, top - 2, w + 8, bottom - top + 4, true);

        TradeView.Offer self = view.self();
        TradeView.Offer other = view.partner();
        // The step is 3 when both offers are CONFIRMED and 2 when both are at least ready; one
        // side ready alone still shows step 1.
        int step = "CONFIRMED".equals(self.state()) && "CONFIRMED".equals(other.state()) ? 3
                : isReady(self) && isReady(other) ? 2 : 1;
        String[] steps = {"Teklif", "Kilit", "Onay"};
        int cols = 3;
        int stepW = (w - 4) / cols;
        int stepY = top + 3;
        for (int i = 0; i < cols; i++) {
            int sx = x + 2 + i * stepW;
            // At step 2, step 1 is done, step 2 is active and step 3 is pending; the bars animate
            // toward 1, 0.5 and 0 respectively.
            boolean done = i + 1 < step;
            boolean active = i + 1 == step;
            int c = done ? -6567061 : active ? -997530 : -9543604;
            int barFill = done ? -6567061 : -997530;
            float heat = r.animate("step" + i, done ? 1f : active ? 0.5f : 0f, 6f);
            r.drawProgressBar("step" + i, sx, stepY + 11, stepW - 4, 3, heat, barFill & 0xFFFFFF);
            r.drawText(sx, stepY, (i + 1) + ". " + Localization.translate(steps[i]), c, active);
        }
        r.addTooltip(x + 2, stepY, w - 4, 16, Localization.translate("1. Teklifini hazırla\n2. İki taraf da HAZIR OL der (teklifler kilitlenir)\n3. İki taraf da TAKASI ONAYLA der"));

        int y = top + 24;
        r.drawLabelWithRule(x, y, w, Localization.translate("ALACAĞIN"));
        y += 13;
        // Drops everything up to the first colon plus the spaces after it, so "You get: 2 apples"
        // becomes "2 apples"; text without a colon is kept whole.
        String summary = view.summary() == null ? "" : view.summary().replaceFirst("^[^:]*:\\s*", "");
        for (String line : r.wrapText(summary, w, false)) {
            r.drawText(x, y, line, -1385536, false);
            y += 10;
        }

        List<String> tipLines = r.wrapText(view.confirmTip(), w, false);
        boolean selfConfirmed = "CONFIRMED".equals(self.state());
        boolean selfNotReady = !isReady(self);
        String centerLabel = view.readyLabel();
        String rightLabel = view.confirmLabel();
        String cancelLabel = Localization.translate("İPTAL ET");
        int centerW = r.textWidth(centerLabel, true) + 20;
        int rightW = r.textWidth(rightLabel, true) + 20;
        int cancelW = r.textWidth(cancelLabel, false) + 20;
        int btnH = 18;
        int lowerY = bottom - btnH;
        int upperY = lowerY;
        // One row is used when all three buttons plus two 4-unit gaps fit in the pane width.
        boolean oneRow = centerW + rightW + cancelW + 8 <= w;
        int rowY = oneRow ? lowerY : lowerY;
        int scanY = oneRow ? lowerY : lowerY - btnH - 4;

        if (oneRow) {
            int cx = x;
            drawReadyButton(r, view, cx, scanY, centerW, btnH, centerLabel, selfConfirmed, selfNotReady);
            // In a single row, the confirm button takes all the width between ready and the
            // right-aligned cancel button.
            drawConfirmButton(r, view, cx + centerW + 4, scanY, w - centerW - cancelW - 8, btnH, rightLabel, selfConfirmed);
            drawCancelButton(r, rightX - cancelW, rowY, cancelW, btnH, cancelLabel);
        } else {
            int halfW = (w - 4) / 2;
            // Otherwise ready and confirm split an upper row in half, and cancel spans the full
            // width on the bottom row.
            drawReadyButton(r, view, x, scanY, halfW, btnH, centerLabel, selfConfirmed, selfNotReady);
            drawConfirmButton(r, view, x + halfW + 4, scanY, w - halfW - 4, btnH, rightLabel, selfConfirmed);
            drawCancelButton(r, x, upperY, w, btnH, cancelLabel);
        }

        // Tip lines are stacked just above the buttons and are skipped entirely if they would
        // reach the summary text.
        int tipY = scanY - 4 - tipLines.size() * 10;
        if (tipY >= y + 2) {
            for (String line : tipLines) {
                r.drawText(x, tipY, line, view.canConfirm() ? -6567061 : -9543604, false);
                tipY += 10;
            }
        }
    }

    private void drawReadyButton(HudPanelRenderer r, TradeView view, int x, int y, int w, int h,
                                 String label, boolean selfConfirmed, boolean selfNotReady) {
        // The same "ready" op is sent to lock and to unlock; once the offer is confirmed, the
        // button gets a distinct style and no action.
        r.drawButton("ready", x, y, w, h, label,
                selfConfirmed ? 3 : selfNotReady ? 1 : 0,
                selfNotReady && !view.canConfirm(),
                selfConfirmed ? null : actionRunnable("ready", ""));
        r.addTooltip(x, y, w, h, (selfNotReady
                ? Localization.translate("Teklifini kilitle. Bir şey değişirse iki tarafın hazırlığı da sıfırlanır.")
                : Localization.translate("Kilidi aç ve teklifini değiştir")) + "\n" + Localization.translate("Kısayol: {0}", "R"));
    }

    private void drawConfirmButton(HudPanelRenderer r, TradeView view, int x, int y, int w, int h,
                                   String label, boolean selfConfirmed) {
        // Confirm is clickable only while view.canConfirm() is true.
        r.drawButton("confirm", x, y, w, h, label,
                view.canConfirm() ? 1 : 3, view.canConfirm(),
                view.canConfirm() ? actionRunnable("confirm", "") : null);
        r.addTooltip(x, y, w, h, view.confirmTip() + (view.canConfirm() ? "\n" + Localization.translate("Kısayol: {0}", "Enter") : ""));
    }

    private void drawCancelButton(HudPanelRenderer r, int x, int y, int w, int h, String label) {
        // Cancel goes through onClose, so it sends CANCEL_TRADE at most once and closes the
        // screen.
        r.drawButton("cancel", x, y, w, h, label, 2, false, this::onClose);
        r.addTooltip(x, y, w, h, Localization.translate("Takası iptal et (teklifin geri gelir)")
                + "\n" + Localization.translate("Kısayol: {0}", "Esc"));
    }

    // Kısayollar: R hazır / Enter onayla / G altın alanına odaklan; Tab yutulur.
    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        TradeView view = TradeScreen.view;
        boolean enter = keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER;
        // While the field is focused, only Enter and Escape are handled here; other keys return
        // false, so they are not taken as shortcuts.
        if (moneyField != null && moneyField.isFocused()) {
            if (enter) {
                // The typed text is read before hideMoneyField and sent unparsed as the "money"
                // arg.
                String value = moneyField.getValue();
                hideMoneyField();
                sendAction("money", value);
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
                hideMoneyField();
                return true;
            }
            return false;
        }
        // Without a view, R, Enter, G and Tab are not handled.
        if (view == null) {
            return false;
        }
        // R is consumed even when the offer is already CONFIRMED and nothing is sent.
        if (keyCode == GLFW.GLFW_KEY_R) {
            if (!"CONFIRMED".equals(view.self().state())) {
                playClickSound();
                actionRunnable("ready", "").run();
            }
            return true;
        }
        // Enter confirms when that is allowed, otherwise it locks an unlocked offer; the click
        // sound plays even when neither applies.
        if (enter) {
            playClickSound();
            if (view.canConfirm()) {
                actionRunnable("confirm", "").run();
            } else if (!isReady(view.self())) {
                actionRunnable("ready", "").run();
            }
            return true;
        }
        // G works only while the own offer is unlocked; it focuses the field and clears it for a
        // fresh amount.
        if (keyCode == GLFW.GLFW_KEY_G && !isReady(view.self())) {
            setFocused(moneyField);
            moneyField.setFocused(true);
            moneyField.setValue("");
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            return true;
        }
        return false;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left click anywhere else unfocuses the field. A click on the unfocused field focuses
        // it and clears it while the own offer is not ready.
        if (event.button() == 0 && moneyField != null) {
            boolean overField = moneyField.isVisible() && moneyField.isMouseOver(event.x(), event.y());
            if (moneyField.isFocused() && !overField) {
                hideMoneyField();
            }
            TradeView v = view;
            // A click on the field with no view, or with a locked offer, is consumed without
            // focusing the field.
            if (overField && (v == null || isReady(v.self()))) return true;
            if (overField && !moneyField.isFocused()) {
                setFocused(moneyField);
                moneyField.setFocused(true);
                moneyField.setValue("");
                return true;
            }
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public void onClose() {
        // Skipped after reset or an earlier cancel, so only the first close of a live trade sends
        // the message.
        if (live && !cancelled) {
            cancelled = true;
            JsonObject obj = new JsonObject();
            obj.addProperty("action", "CANCEL_TRADE");
            ClientPlayNetworking.send(new TradeActionPayload(obj.toString()));
        }
        super.onClose();
    }

    /**
     * Any state other than CONFIRMED or READY falls to the default colour.
     */
    static int stateColor(TradeView.Offer offer) {
        return switch (offer.state()) {
            case "CONFIRMED" -> -6567061;
            case "READY" -> -997530;
            default -> -9543604;
        };
    }

    /**
     * Any state other than NOT_READY counts as ready, so CONFIRMED offers are ready too.
     */
    static boolean isReady(TradeView.Offer offer) {
        return !"NOT_READY".equals(offer.state());
    }

}
