package net.telnolix.hud.trade;

import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * The /trade window. Top bar - title, partner, own balance. The two offers sit side by side:
 * your side on the left, the partner's on the right, with a ⇄ between them. Under your offer
 * there is the gold field (type an amount, Enter) and quick buttons (+100K/+1M/SIFIR); under the
 * partner's their announced gold. Your inventory sits below the offers. On the right: a 1-2-3
 * stage indicator, what you will receive, and the READY, CONFIRM and CANCEL buttons.
 * Everything is driven by the server's TradeViewData pushes; every button sends a TradeActionPayload.
 */
@Environment(EnvType.CLIENT)
public class TradeScreen extends ParchScreen {
    static final int OFFER_COLS = TradeViewData.OFFER_COLS;
    static final int INV_COLS = TradeViewData.INV_COLS;

    /** Static: the latest server state is pushed here and read by the screen on each draw. */
    private static volatile TradeViewData view;
    private static volatile boolean live;

    private EditBox moneyField;
    /** Set once CANCEL_TRADE has been sent, so it goes out only once. */
    private boolean cancelled;

    public TradeScreen() {
        super("Takas");
        // Each new screen re-arms the cancel-on-close until ended() is called.
        live = true;
    }

    /** New server state - the screen reads the static field. */
    public static void update(TradeViewData next) {
        view = next;
    }

    /** Session ended: closing the screen no longer sends a cancel. */
    public static void ended() {
        live = false;
        // Clearing the view makes a still-open screen fall back to the loading state.
        view = null;
    }

    @Override
    protected int prefW() {
        return 540;
    }

    @Override
    protected int prefH() {
        return 330;
    }

    @Override
    protected int minW() {
        return 464;
    }

    @Override
    protected int minH() {
        return 254;
    }

    @Override
    protected void init() {
        super.init();
        moneyField = addRenderableWidget(new EditBox(font, 0, 0, 10, 10, Component.literal("0")));
        moneyField.setMaxLength(16);
        moneyField.setBordered(false);
        moneyField.setHint(Component.literal("50k, 2.5m"));
        moneyField.setVisible(false);
    }

    private void send(String op, String arg) {
        JsonObject json = new JsonObject();
        json.addProperty("action", "VIEW");
        json.addProperty("op", op);
        // A null arg is sent as "" so the "arg" key is always present.
        json.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new TradeActionPayload(json.toString()));
    }

    private Runnable op(String op, String arg) {
        return () -> {
            // Unfocus first: a focused field is never refreshed from data.money(), so leaving it
            // focused would hide the server's answer.
            unfocus();
            send(op, arg);
        };
    }

    private void unfocus() {
        if (moneyField != null) moneyField.setFocused(false);
        setFocused(null);
    }

    /** Status colour: pending grey, ready gold, confirmed green. */
    static int stateColor(TradeViewData.Side side) {
        return switch (side.state()) {
            case "CONFIRMED" -> -6567061;
            case "READY" -> -997530;
            default -> -9543604;
        };
    }

    /** Whether a side's offer is locked right now - while it is, quick buttons/field are off. */
    static boolean locked(TradeViewData.Side side) {
        return !"NOT_READY".equals(side.state());
    }

    @Override
    protected void draw(ParchKit kit) {
        // The static field is read once into a local so the whole frame draws from one snapshot
        // even if update() replaces it mid-draw.
        TradeViewData data = view;
        // Hidden every frame and shown again only in the own-offer branch, so the field stays
        // hidden while loading and can't be typed into.
        moneyField.setVisible(false);
        kit.close(this::onClose);
        if (data == null) {
            kit.header("TAKAS", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Takas yükleniyor", null);
            return;
        }
        kit.header(data.title(), data.partner().name() + " ile");
        balance(kit, data.balance());

        // Body: two offers with a gap (⇄), inventory below, actions on the right.
        int left = 14;
        int right = kit.w() - 14;
        int top = 36;
        int bottom = kit.h() - 14;
        // Slot size is clamped to 20..26 px. For example, a height of 254 gives (254 - 14 - 36 -
        // 72) / 6 = 22, and 330 gives 34, clamped to 26.
        int slot = Math.max(20, Math.min(26, (bottom - top - 72) / 6));
        int cell = slot - 2;
        // Header 18, two slot rows, 6 gap, 18 gold row, 4 pad. With slot 22 this is 18 + 44 + 6 +
        // 18 + 4 = 90.
        int offerH = 18 + 2 * slot + 6 + 18 + 4;
        int gap = 22;
        // Width 540 gives (526 - 14 - 22) / 2 = 245 per offer.
        int offerW = (right - left - gap) / 2;

        offer(kit, data, data.self(), true, left, top, offerW, offerH, slot, cell);
        offer(kit, data, data.partner(), false, right - offerW, top, offerW, offerH, slot, cell);
        // Exchange arrow between the offers.
        kit.center(left + offerW + gap / 2 + 1, top + offerH / 2 - 4, "⇄", ParchKit.mix(-5728902, -997530, kit.pulse(2.4f)), true);

        int invY = top + offerH + 8;
        int invW = TradeViewData.INV_COLS * slot - 2;
        inventory(kit, data, left, invY, invW, bottom, slot, cell);
        actions(kit, data, left + invW + 14, invY, right, bottom);
    }

    /** Top right: own balance. */
    private void balance(ParchKit kit, String money) {
        int labelW = kit.width("Bakiye ", false);
        int boxW = 5 + labelW + kit.width(money, true) + 2 + 9 + 6;
        int boxX = kit.w() - 14 - 16 - 8 - boxW;
        int boxY = 8;
        kit.rect(boxX, boxY, boxW, 13, ParchKit.mix(-12964316, -3563446, 0.45f));
        kit.rect(boxX + 1, boxY + 1, boxW - 2, 11, -15068146);
        kit.text(boxX + 5, boxY + 3, "Bakiye", -5728902, false);
        kit.money(boxX + 5 + labelW, boxY + 3, money, -997530, true);
        kit.tooltip(boxX, boxY, boxW, 13, "Bakiyen: " + money);
    }

    /** One offer: header with lock icon, name and status chip, slot grid, gold row. */
    private void offer(ParchKit kit, TradeViewData data, TradeViewData.Side side, boolean self,
            int x, int y, int w, int h, int slot, int cell) {
        String key = self ? "self" : "other";
        int color = stateColor(side);
        float lockedAnim = kit.anim("lock:" + key, locked(side) ? 1f : 0f, 8f);
        float readyAnim = kit.anim("ok:" + key, "CONFIRMED".equals(side.state()) ? 1f : 0f, 8f);
        kit.rect(x, y, w, h, ParchKit.mix(ParchKit.mix(-12964316, -7574994, lockedAnim), -6567061, readyAnim));
        kit.gradient(x + 1, y + 1, w - 2, h - 2, ParchKit.mix(-14870766, color, 0.05f * lockedAnim), -15396852);
        // The outline alpha scales with the lock animation, up to 80, and keeps the state colour's
        // RGB.
        if (lockedAnim > 0.01f) kit.outline(x + 1, y + 1, w - 2, h - 2, ((int) (80 * lockedAnim)) << 24 | color & 0xFFFFFF);
        // Header: status chip on the right; the name shows its first wrapped line, the full
        // text goes into a tooltip when it doesn't fit.
        int tx = x + 7;
        if (locked(side)) {
            kit.blit("lock", tx, y + 4, 9, 11, color);
            tx += 13;
        }
        String chip = side.stateLabel();
        int chipW = kit.width(chip, true) + 10;
        String full = self ? "SENİN TEKLİFİN" : side.name();
        int maxW = w - (tx - x) - chipW - 12;
        List<String> lines = kit.wrap(full, maxW, true);
        kit.shadowed(tx, y + 6, lines.get(0), locked(side) ? (self ? -994157 : -1385536) : -1385536, true);
        if (lines.size() > 1) kit.tooltip(tx, y + 4, maxW, 12, full);
        kit.chip(x + w - 6 - chipW, y + 4, chip, color & 0xFFFFFF, true);
        kit.tooltip(x, y, w, 18, (self ? "Senin teklifin" : side.name() + " teklifi")
                + ": " + side.stateLabel().toLowerCase(Locale.forLanguageTag("tr")) + "\nAltın: " + side.money()
                + (self ? "\nHAZIR OL: teklifini kilitle (R)" : ""));

        // Slot grid: 6 columns x 2 rows, centered in the column.
        int gridX = x + (w - (TradeViewData.OFFER_COLS * slot - 2)) / 2;
        int gridY = y + 20;
        // Bounded by both SLOTS and the list size. Extra items are ignored, and a short list
        // leaves later slots undrawn.
        for (int i = 0; i < TradeViewData.SLOTS && i < side.items().size(); i++) {
            TradeViewData.Cell entry = side.items().get(i);
            int cx = gridX + (i % TradeViewData.OFFER_COLS) * slot;
            int cy = gridY + (i / TradeViewData.OFFER_COLS) * slot;
            boolean mine = self && entry.kind() != 0;
            cell(kit, key + i, entry, cx, cy, cell,
                    mine ? op("remove", String.valueOf(i)) : null,
                    mine ? null : entry.tooltip());
        }
        // allMatch is true for an empty list, so an offer with no items also shows the hint.
        if (side.items().stream().allMatch(entry -> entry.kind() == 0)) {
            kit.center(x + w / 2, gridY + slot - 4, self ? "Envanterden eşya ekle" : "Henüz eşya yok", -9543604, false);
        }

        // Gold row: own offer as an editable field with quick buttons, partner's as a display.
        int goldY = gridY + 2 * slot + 4;
        kit.rect(x + 6, goldY - 3, w - 12, 1, -12964316);
        kit.blit("coin", x + 8, goldY + 4, 9, 9, -1);
        if (self) {
            List<String> quick = List.of(TradeViewData.QUICK);
            int rightEdge = x + w - 6;
            int[] widths = new int[quick.size()];
            // The buttons are laid out right to left from the offer's right edge. Afterwards
            // rightEdge marks where the gold field must end.
            for (int i = quick.size() - 1; i >= 0; i--) {
                widths[i] = kit.width(quick.get(i), false) + 12;
                rightEdge -= widths[i];
                int bx = rightEdge;
                int index = i;
                // The third quick button resets the gold offer; its tooltip says so.
                kit.button("q" + i, bx, goldY + 1, widths[i], 15, quick.get(i), locked(side) ? 3 : 4, false, locked(side) ? null : () -> {
                    clickSound();
                    op("quick", String.valueOf(index)).run();
                });
                // substring(1) drops the leading '+', so "+100K" reads "100K". Index 2 is the
                // reset button.
                kit.tooltip(bx, goldY + 1, widths[i], 15, i == 2
                        ? "Altın teklifini sıfırla"
                        : "Teklifine " + quick.get(i).substring(1) + " ekle");
                rightEdge -= 3;
            }
            int fx = x + 21;
            // The field is kept at least 40 wide even when the buttons crowd it.
            int fw = Math.max(40, rightEdge - 3 - fx);
            boolean focused = moneyField.isFocused();
            // Field frame drawn by the kit; the EditBox is placed over it at the same layout coordinates.
            kit.field(fx, goldY + 1, fw, 15, focused);
            moneyField.setX(kit.screenX(fx + 4));
            moneyField.setY(kit.screenY(goldY + 4));
            // The EditBox lives in screen pixels, so layout sizes are scaled by kit.scale().
            // Minimums 10 and 8 keep it usable at small scales.
            moneyField.setWidth(Math.max(10, Math.round((fw - 8) * kit.scale())));
            moneyField.setHeight(Math.max(8, Math.round(9 * kit.scale())));
            // Don't overwrite text mid-typing; otherwise mirror the server's value.
            if (!focused && !moneyField.getValue().equals(data.money())) {
                moneyField.setValue(data.money());
                moneyField.moveCursorToStart(false);
            }
            moneyField.setVisible(true);
            kit.tooltip(fx, goldY + 1, fw, 15, "Teklif ettiğin altın: " + data.money()
                    + "\nYaz ve Enter (50k, 2.5m; 0: yok)\nKısayol: G");
        } else {
            kit.money(x + 21, goldY + 4, side.money(), side.hasMoney() ? -997530 : -9543604, true);
            kit.tooltip(x + 6, goldY, w - 12, 17, side.name() + " teklif ediyor: " + side.money()
                    + "\nTakas yapılınca bakiyene eklenir.");
        }
    }

    /** One grid cell: item with amount, highlight on hover, shade on unavailable slots. */
    private void cell(ParchKit kit, String key, TradeViewData.Cell entry, int x, int y, int cell,
            Runnable onClick, String tooltip) {
        // Only clickable cells react to hover.
        boolean hover = onClick != null && kit.in(x, y, cell, cell);
        float selected = kit.anim("c:" + key, hover ? 1f : 0f, 14f);
        int bg = entry.kind() == 0 ? -14016230
                : entry.kind() == 2 ? -8766930 : ParchKit.mix(-9808321, -3563446, selected);
        kit.rect(x, y, cell, cell, bg);
        kit.gradient(x + 1, y + 1, cell - 2, cell - 2, -15988474, -15396852);
        if (selected > 0.01f) kit.rect(x + 1, y + 1, cell - 2, cell - 2, ((int) (34 * selected)) << 24 | 0xF0D493);
        if (entry.kind() != 0) {
            int ix = x + (cell - 16) / 2;
            int iy = y + (cell - 16) / 2;
            if (!kit.icon(ix, iy, entry.icon(), false, entry.kind() == 2 ? -9543604 : -1)) {
                // If no icon is drawn and there is no material, the cell falls back to paper.
                kit.itemIcon(ix, iy, (entry.material() == null || entry.material().isEmpty()) ? "minecraft:paper" : entry.material());
            }
            if (entry.kind() == 2) kit.rect(x + 1, y + 1, cell - 2, cell - 2, 0x66000000);
            if (!entry.amount().isEmpty()) {
                // The amount is drawn twice, dark and then light, 1 px up and left, to give it a
                // drop shadow.
                kit.right(x + cell, y + cell - 8, entry.amount(), -14018040, false);
                kit.right(x + cell - 1, y + cell - 9, entry.amount(), entry.kind() == 2 ? -9543604 : -1, false);
            }
        }
        if (onClick != null) kit.area(x, y, cell, cell, () -> {
            clickSound();
            onClick.run();
        }, false);
        String tip = tooltip != null ? tooltip : entry.tooltip();
        if (tip != null) kit.tooltip(x, y, cell, cell, tip);
    }

    /** Own inventory below the offers: heading, 9-column grid - each own item (kind 1) can be added to the offer. */
    private void inventory(ParchKit kit, TradeViewData data, int x, int y, int w, int bottom, int slot, int cell) {
        kit.section(x, y, w, "ENVANTER");
        int gridY = y + 13;
        // Ceiling division with at least one row. For example, 36 items gives (36 + 8) / 9 = 4
        // rows.
        int rows = Math.max(1, (data.inventory().size() + TradeViewData.INV_COLS - 1) / TradeViewData.INV_COLS);
        for (int i = 0; i < data.inventory().size(); i++) {
            TradeViewData.Cell entry = data.inventory().get(i);
            int row = i / TradeViewData.INV_COLS;
            int cx = x + (i % TradeViewData.INV_COLS) * slot;
            // The last row is pushed down 2 px only when there are exactly four rows and the
            // fourth still fits above bottom.
            int cy = gridY + row * slot + (row == rows - 1 && rows == 4 && gridY + 4 * slot + 2 <= bottom ? 2 : 0);
            cell(kit, "inv" + i, entry, cx, cy, cell, entry.kind() == 1 ? op("add", String.valueOf(i)) : null, null);
        }
    }

    /** Right column: stage indicator, what you will receive, and the trio READY/CONFIRM/CANCEL. */
    private void actions(ParchKit kit, TradeViewData data, int x, int y, int right, int bottom) {
        int w = right - x;
        kit.well(x - 4, y - 2, w + 8, bottom - y + 4, true);
        TradeViewData.Side self = data.self();
        TradeViewData.Side other = data.partner();
        // Stage 3 needs both sides confirmed. Stage 2 needs both locked (ready or confirmed).
        // Otherwise it is stage 1.
        int stage = "CONFIRMED".equals(self.state()) && "CONFIRMED".equals(other.state()) ? 3
                : locked(self) && locked(other) ? 2 : 1;
        // 1-2-3 indicator: green done, gold current, grey still ahead.
        String[] names = {"Teklif", "Kilit", "Onay"};
        int sx = x + 2;
        int sw = (w - 4) / 3;
        int sy = y + 3;
        for (int i = 0; i < 3; i++) {
            int px = sx + i * sw;
            // Stages are 1-based, so step i is done once the stage has moved past i + 1.
            boolean done = i + 1 < stage;
            boolean cur = i + 1 == stage;
            int color = done ? -6567061 : cur ? -997530 : -9543604;
            float fill = kit.anim("step" + i, done ? 1f : cur ? 0.5f : 0f, 6f);
            kit.bar("step" + i, px, sy + 11, sw - 4, 3, fill, (done ? -6567061 : -997530) & 0xFFFFFF);
            kit.text(px, sy, (i + 1) + ". " + names[i], color, cur);
        }
        kit.tooltip(sx, sy, w - 4, 16, "1. Teklifini hazırla\n2. İki taraf da HAZIR OL der (teklifler kilitlenir)\n3. İki taraf da TAKASI ONAYLA der");

        int ty = y + 24;
        kit.section(x, ty, w, "ALACAĞIN");
        ty += 13;
        // The "Alacağın:" prefix is stripped because the section heading already says it. A null
        // summary becomes empty.
        String give = data.summary() == null ? "" : data.summary().replaceFirst("^Alacağın:\\s*", "");
        for (String line : kit.wrap(give, w, false)) {
            kit.text(x, ty, line, -1385536, false);
            ty += 10;
        }
        // The hint lines must stay below this point and above the buttons.
        int hintY = ty;

        List<String> tip = kit.wrap(data.confirmTip(), w, false);
        boolean done = "CONFIRMED".equals(self.state());
        boolean prepare = !locked(self);
        String readyLabel = data.readyLabel();
        String confirmLabel = data.confirmLabel();
        String cancelLabel = "İPTAL ET";
        int readyW = kit.width(readyLabel, true) + 20;
        int confirmW = kit.width(confirmLabel, true) + 20;
        int cancelW = kit.width(cancelLabel, false) + 20;
        int by = bottom - 18;
        // Buttons on one row if the column is wide enough, otherwise two rows (ready/confirm on the top row, cancel on the one below).
        boolean single = readyW + confirmW + cancelW + 8 <= w;
        int readyX = x;
        // In two-row mode, ready and confirm sit one button height plus 4 px above the cancel row.
        int ry = single ? by : by - 18 - 4;
        int cy = single ? by : by;
        if (single) {
            readyButton(kit, data, readyX, ry, readyW, 18, readyLabel, done, prepare);
            confirmButton(kit, data, readyX + readyW + 4, ry, w - readyW - cancelW - 8, 18, confirmLabel, done);
            cancelButton(kit, right - cancelW, cy, cancelW, 18, cancelLabel);
        } else {
            int half = (w - 4) / 2;
            readyButton(kit, data, x, ry, half, 18, readyLabel, done, prepare);
            confirmButton(kit, data, x + half + 4, ry, w - half - 4, 18, confirmLabel, done);
            cancelButton(kit, x, cy, w, 18, cancelLabel);
        }
        // Hint lines just above the button rows - skipped if there is no room.
        int hintTop = ry - 4 - tip.size() * 10;
        // Hints are drawn only if they clear the summary by 2 px. They are never partially drawn.
        if (hintTop >= hintY + 2) {
            for (String line : tip) {
                kit.text(x, hintTop, line, data.canConfirm() ? -6567061 : -9543604, false);
                hintTop += 10;
            }
        }
    }

    private void readyButton(ParchKit kit, TradeViewData data, int x, int y, int w, int h, String label, boolean done, boolean prepare) {
        // Once confirmed, the ready button has no action, so the lock can't be reopened from here.
        kit.button("ready", x, y, w, h, label, done ? 3 : prepare ? 1 : 0, prepare && !data.canConfirm(), done ? null : op("ready", ""));
        kit.tooltip(x, y, w, h, (prepare
                ? "Teklifini kilitle. Bir şey değişirse iki tarafın hazırlığı da sıfırlanır."
                : "Kilidi aç ve teklifini değiştir") + "\nKısayol: R");
    }

    private void confirmButton(ParchKit kit, TradeViewData data, int x, int y, int w, int h, String label, boolean done) {
        // Confirm is clickable only when the server reports canConfirm.
        kit.button("confirm", x, y, w, h, label, data.canConfirm() ? 1 : 3, data.canConfirm(), data.canConfirm() ? op("confirm", "") : null);
        kit.tooltip(x, y, w, h, data.confirmTip() + (data.canConfirm() ? "\nKısayol: Enter" : ""));
    }

    private void cancelButton(ParchKit kit, int x, int y, int w, int h, String label) {
        // Cancel goes through onClose, so it sends CANCEL_TRADE at most once and closes the
        // screen.
        kit.button("cancel", x, y, w, h, label, 2, false, this::onClose);
        kit.tooltip(x, y, w, h, "Takası iptal et (teklifin geri gelir)\nKısayol: Esc");
    }

    /** Shortcuts: G gold field, R ready, Enter confirm or ready, and Esc flows into onClose(). */
    @Override
    protected boolean key(int keyCode, int scanCode) {
        TradeViewData data = view;
        boolean enter = keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER;
        // While typing in the gold field: Enter applies, Esc closes the field (not the trade);
        // everything else belongs to the field.
        if (moneyField != null && moneyField.isFocused()) {
            if (enter) {
                String value = moneyField.getValue();
                unfocus();
                send("money", value);
                return true;
            }
            if (keyCode == InputConstants.KEY_ESCAPE) {
                unfocus();
                return true;
            }
            return false;
        }
        if (data == null) return false;
        if (keyCode == InputConstants.KEY_R) {
            // R is consumed even when confirmed; it just sends nothing. The server decides whether
            // "ready" locks or unlocks.
            if (!"CONFIRMED".equals(data.self().state())) {
                clickSound();
                op("ready", "").run();
            }
            return true;
        }
        if (enter) {
            clickSound();
            // Enter confirms when allowed, otherwise readies an unlocked offer. The click sound
            // plays even if nothing is sent.
            if (data.canConfirm()) op("confirm", "").run();
            else if (!locked(data.self())) op("ready", "").run();
            return true;
        }
        if (keyCode == InputConstants.KEY_G && !locked(data.self())) {
            // Focus the gold field with an empty value, ready for typing.
            setFocused(moneyField);
            moneyField.setFocused(true);
            moneyField.setValue("");
            return true;
        }
        // Tab is consumed.
        return keyCode == InputConstants.KEY_TAB;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubleClick) {
        // Un-focus the gold field on any other click; a click on the field focuses and clears it
        // while the own offer is unlocked.
        if (click.button() == 0 && moneyField != null) {
            // A hidden field (loading, or just before the first draw) must not capture clicks.
            boolean over = moneyField.isVisible() && moneyField.isMouseOver(click.x(), click.y());
            if (moneyField.isFocused() && !over) unfocus();
            TradeViewData data = view;
            if (over && (data == null || locked(data.self()))) return true;
            if (over && !moneyField.isFocused()) {
                setFocused(moneyField);
                moneyField.setFocused(true);
                // The value is cleared for fresh typing. While focused, draw() won't overwrite it
                // with the server value.
                moneyField.setValue("");
                return true;
            }
        }
        return super.mouseClicked(click, doubleClick);
    }

    @Override
    public void onClose() {
        // Closing while the session is live cancels the trade, once.
        if (live && !cancelled) {
            // The flag is set before sending, so repeated onClose calls, such as Esc after the
            // cancel button, send nothing more.
            cancelled = true;
            JsonObject json = new JsonObject();
            json.addProperty("action", "CANCEL_TRADE");
            ClientPlayNetworking.send(new TradeActionPayload(json.toString()));
        }
        super.onClose();
    }
}
