/*
 * Renders a server-supplied TradeScreenState snapshot as a stable, market, breeding,
 * stallion-pick, training and shop screen, and sends the player's choices back as JSON actions.
 * setView() stores the newest snapshot in a static volatile field. Each renderContent() reads that
 * field once, lets accept() reset the main list's scroll when the mode, page or heading changes,
 * draws the header and tabs, and then draws every section that is non-null into the same body
 * area. Clicks and keyboard shortcuts both go through op(), which sends an op/arg/amount object
 * with ClientPlayNetworking; the only state changed locally is the market selection in picked. A
 * shared MountStage collects preview boxes while drawing, renders them in extractExtraContent(),
 * and takes left-button drags on the preview.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;

/** Ahır ve at ticareti ekranı. Gelen {@link TradeScreenState} durumunu çizer; eylemleri sunucuya
 *  JSON olarak yollar. */
@Environment(EnvType.CLIENT)
public class MountTradeScreen extends PanelScreen {

    /**
     * LIST is the pane key shared by the market list, the shop, the training list and the
     * breeding/pick lists, and getMainPane() returns it too. accept() resets LIST's scroll. DETAIL
     * keys the stable detail pane; marketDetail() passes the same string "mt_detail" as a literal,
     * so both detail panes use one scroll key.
     */
    static final String LIST = "mt_list", DETAIL = "mt_detail";
    /**
     * BTN_H is the height of every action, pager and back button. ROW_H + ROW_GAP (43 px) is the
     * market row pitch used by market() for drawing and by marketKey() for ensureVisible, so
     * changing one of them moves both.
     */
    static final int GAP = 10, BTN_H = 16, ROW_H = 40, ROW_GAP = 3;

    /** Son gelen görünüm verisi. */
    private static volatile TradeScreenState view;

    /**
     * The snapshot last passed through accept(); renderContent() compares it with view to detect a new one.
     */
    private TradeScreenState shown;
    /**
     * Preview collector: renderContent() clears it each frame, stable(), marketDetail() and
     * training() add boxes while drawing, extractExtraContent() renders them, and the mouse
     * handlers forward drags to it.
     */
    private final MountStage stage = new MountStage();

    /** Pazar yerinde seçili ilan; sunucu anahtarıyla. Listeden düşerse ilk satıra döner.*/
    private String picked;

    /**
     * Only the title is set here; until setView() supplies a snapshot, renderContent() draws the
     * loading placeholder.
     */
    public MountTradeScreen() {
        super("Ahır");
    }

    /**
     * Static so the network side can publish without holding the screen instance. The volatile
     * write makes the new reference visible to the render thread. renderContent() detects a change
     * by reference (v != shown), so publishing the same object again does not run accept().
     */
    public static void setView(TradeScreenState view) {
        MountTradeScreen.view = view;
    }

    @Override
    protected int getPanelWidth() {
        return 640;
    }

    @Override
    protected int getPanelHeight() {
        return 360;
    }

    /**
     * Names LIST as the main pane for PanelScreen, the same key accept() resets and all list views
     * scroll.
     */
    @Override
    protected String getMainPane() {
        return LIST;
    }

    // Etkileşim

    static void send(JsonObject payload) {
        // Every click and shortcut ends here: the JSON object is serialised to a string and
        // wrapped in MountTradeViewActionPayload.
        ClientPlayNetworking.send(new MountTradeViewActionPayload(payload.toString()));
    }

    /**
     * Sends no "amount" property, because the null amount is skipped in the three-argument form.
     */
    private Runnable op(String op, String arg) {
        return op(op, arg, null);
    }

    /**
     * Returns a deferred action, and the payload is built only when it runs, so creating these
     * runnables while drawing sends nothing. A null arg becomes "", so "arg" is always present,
     * while "amount" appears only when given; for example op("feed", "k", "10") sends
     * {"op":"feed","arg":"k","amount":"10"}.
     */
    private Runnable op(String op, String arg, String amount) {
        return () -> {
            JsonObject payload = new JsonObject();
            payload.addProperty("op", op);
            payload.addProperty("arg", arg == null ? "" : arg);
            if (amount != null) {
                payload.addProperty("amount", amount);
            }
            send(payload);
        };
    }

    /**
     * Keyboard path: no button was pressed, so the click sound is played here, and then the same
     * runnable a mouse click would use runs, so both paths send identical payloads.
     */
    private void keyOp(String op, String arg) {
        playClickSound();
        op(op, arg).run();
    }

    /**
     * With min > max the result is min; for example clamp(5, 10, 8) returns 10. Callers pass min
     * <= max.
     */
    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The button width is the label width plus 18 px of padding, never below min. The textured
     * flag must match how the label is drawn, or the measurement differs; for example a 40-px
     * label with min 48 gives 58.
     */
    static int bw(HudPanelRenderer kit, String label, boolean textured, int min) {
        return Math.max(min, kit.textWidth(label, textured) + 18);
    }

    // Eylem butonu; kind 3 devre dışıdır ve tıklanmaz.
    private void act(HudPanelRenderer kit, String key, int x, int y, int w, TradeScreenState.ActionInfo act, String arg,
                     String shortcut) {
        // kind is passed to drawButton as its style, and kind == 1 also sets the following boolean
        // argument. A disabled button is still drawn but gets a null action, so clicking it does
        // nothing.
        boolean disabled = act.kind() == 3;
        kit.drawButton(key, x, y, w, BTN_H, act.label(), act.kind(), act.kind() == 1,
                disabled ? null : op(act.op(), arg));
        // The shortcut suffix is omitted for disabled actions, so the tooltip does not advertise a
        // key the key handler would ignore.
        kit.addTooltip(x, y, w, BTN_H, act.tip() + (shortcut == null || disabled ? "" : "\nKısayol: " + shortcut));
    }

    // Metni sararak yazar; son satırın altındaki y'yi döner.
    static int para(HudPanelRenderer kit, int x, int y, int w, String text, int color, boolean shadow) {
        // A null or empty text returns y unchanged, so callers can chain para() over optional
        // fields without leaving gaps; each drawn line advances 10 px, the same step paraH()
        // assumes.
        if (text == null || text.isEmpty()) {
            return y;
        }
        for (String ln : kit.wrapText(text, w, shadow)) {
            kit.drawText(x, y, ln, color, shadow);
            y += 10;
        }
        return y;
    }

    /**
     * Must mirror para(): same wrap width and shadow flag, 10 px per line, 0 for null or empty
     * text. Callers use it to size scroll panes before anything is drawn.
     */
    static int paraH(HudPanelRenderer kit, int w, String text, boolean shadow) {
        return text == null || text.isEmpty() ? 0 : kit.wrapText(text, w, shadow).size() * 10;
    }

    static void centerWrap(HudPanelRenderer kit, int cx, int cy, int w, String text, int color) {
        if (text == null) {
            return;
        }
        java.util.List<String> lines = kit.wrapText(text, w, false);
        // Starts half the block height above cy; for example 3 lines at cy 100 start at 100 - 15 =
        // 85 and are drawn at 85, 95 and 105.
        int y = cy - lines.size() * 10 / 2;
        for (String ln : lines) {
            kit.drawTextCenter(cx, y, ln, color, false);
            y += 10;
        }
    }

    /** Sığarsa tek satır olarak yazar, sığmazsa sararak yazar. */
    static int fit(HudPanelRenderer kit, int x, int y, int w, String text, int color) {
        // The one-line test measures with the shadow flag on and draws with it on. The wrapped
        // fallback draws without shadow, so a text that only just fails the test is wrapped at
        // unshadowed widths.
        if (kit.textWidth(text, true) <= w) {
            kit.drawText(x, y, text, color, true);
            return y + 10;
        }
        return para(kit, x, y, w, text, color, false);
    }

    static int fitH(HudPanelRenderer kit, int w, String text) {
        // Must use the same fit test as fit() so that pre-computed heights match what is drawn: 10
        // px when the text fits, otherwise the wrapped height.
        return kit.textWidth(text, true) <= w ? 10 : paraH(kit, w, text, false);
    }

    // Renkli bant; measure ise yalnızca yüksekliği döner.
    private int banner(HudPanelRenderer kit, String key, int x, int y, int w, String text, int color, boolean bright,
                       Runnable click, String tip, boolean measure) {
        // Wraps 8 px in from each side and adds 4 px above and below; for example 2 lines give 28
        // px. The measure branch returns before any hover animation, hit zone or tooltip is
        // registered, so measuring has no side effects.
        java.util.List<String> lines = kit.wrapText(text, w - 16, true);
        int h = lines.size() * 10 + 8;
        if (measure) {
            return h;
        }
        // Hover is only tracked for clickable banners, so a banner without an action never
        // animates its highlight.
        boolean hover = click != null && kit.isHovered(x, y, w, h);
        float hv = kit.animate("ban:" + key, hover ? 1f : 0f, 14f);
        if (bright) {
            // The outline's alpha is 48 + 80 * kit.pulse(1.6f) and is combined with the colour's
            // low 24 bits, so any alpha already in color is discarded.
            kit.drawBorder(x - 1, y - 1, w + 2, h + 2, ((int) (48 + 80 * kit.pulse(1.6f)) << 24) | (color & 0xFFFFFF));
        }
        kit.drawAccentPanel(x, y, w, h, color, hv, bright);
        // The inner tint's alpha grows from 32 toward 56 as the hover animation value rises, again
        // using only the RGB of color.
        kit.fillRect(x + 1, y + 1, w - 2, h - 2, ((int) (32 + 24 * hv) << 24) | (color & 0xFFFFFF));
        int ty = y + 5;
        for (String ln : lines) {
            kit.drawTextCenter(x + w / 2, ty, ln, HudPanelRenderer.blendColor(HudPanelRenderer.opaque(color), 0xFFF0D493, 0.35), true);
            ty += 10;
        }
        if (click != null) {
            // A hit zone is added only when an action is given; the tooltip is still added with
            // whatever tip was passed.
            kit.addHitZone(x, y, w, h, click);
        }
        kit.addTooltip(x, y, w, h, tip);
        return h;
    }

    // Eylem düğmelerini ızgaraya dizer; measure ise yalnızca yüksekliği döner.
    private int actRow(HudPanelRenderer kit, String key, java.util.List<TradeScreenState.ActionInfo> acts, int x, int y,
                       int w, String arg, boolean measure, String[] shortcuts) {
        // A null or empty list measures 0, so callers such as stable() reserve no space for it.
        if (acts == null || acts.isEmpty()) {
            return 0;
        }
        int n = acts.size(), maxW = 0;
        for (TradeScreenState.ActionInfo act : acts) {
            maxW = Math.max(maxW, bw(kit, act.label(), act.kind() == 1, 48));
        }
        // per is the number of buttons per row: the widest button plus a 4 px gap decides how many
        // fit, with at least 1 and at most n. For example w 300 and widest 70 give 304 / 74 = 4;
        // with 6 actions rows = 2 and the height is 2 * 20 - 4 = 36.
        int per = Math.max(1, Math.min(n, (w + 4) / (maxW + 4)));
        int rows = (n + per - 1) / per;
        if (measure) {
            return rows * (BTN_H + 4) - 4;
        }
        for (int i = 0; i < n; i++) {
            int r = i / per, cc = i % per;
            // Satırdaki düğmeler genişliği eşit paylaşır.
            int slotsInRow = Math.min(per, n - r * per);
            // Each row splits the full width evenly among its own buttons, so a short last row
            // gets wider buttons; continuing the example, row 0 gets (300 - 12) / 4 = 72 px each
            // and row 1 gets (300 - 4) / 2 = 148 px each.
            int bw = (w - (slotsInRow - 1) * 4) / slotsInRow;
            // Button keys are key plus the index, so they stay distinct within one row set. A
            // shortcut label is attached only where the array has an entry for that index.
            act(kit, key + i, x + cc * (bw + 4), y + r * (BTN_H + 4), bw, acts.get(i), arg,
                    shortcuts == null || i >= shortcuts.length ? null : shortcuts[i]);
        }
        return rows * (BTN_H + 4) - 4;
    }

    // Önceki / sonraki sayfa düğmeleri ve sayfa numarası.
    private void pager(HudPanelRenderer kit, String key, int x, int y, int w, int page, int pages) {
        // Nothing is drawn for a single page; callers reserve pager space only when pages > 1.
        if (pages <= 1) {
            return;
        }
        int bw = 22;
        // At the first or last page the arrow is drawn with kind 3 and a null action, matching the
        // limits pageKey() checks for the arrow keys; the page label is shown 1-based.
        kit.drawButton(key + "p", x, y, bw, BTN_H, "◀", page > 0 ? 0 : 3, false,
                page > 0 ? op("page", String.valueOf(page - 1)) : null);
        kit.drawButton(key + "n", x + w - bw, y, bw, BTN_H, "▶", page < pages - 1 ? 0 : 3, false,
                page < pages - 1 ? op("page", String.valueOf(page + 1)) : null);
        kit.drawTextCenter(x + w / 2, y + 4, "Sayfa " + (page + 1) + " / " + pages, 0xFFA8957A, false);
        kit.addTooltip(x, y, bw, BTN_H, "Önceki sayfa (←)");
        kit.addTooltip(x + w - bw, y, bw, BTN_H, "Sonraki sayfa (→)");
    }

    /** Yeni görünüm gelince gerekirse ana listenin kaydırmasını başa alır. */
    private void accept(HudPanelRenderer kit, TradeScreenState snapshot) {
        // The LIST scroll goes back to the top for the first snapshot, for a mode change, or for a
        // market page or heading change. Any other refresh keeps the scroll position, so periodic
        // updates of the same view do not jump the list.
        if (shown == null || !shown.mode().equals(snapshot.mode())) {
            kit.scrollPane(LIST, 0, true);  // Mod değişti
        } else if (snapshot.market() != null && shown.market() != null
                && (snapshot.market().page() != shown.market().page()
                || !snapshot.market().heading().equals(shown.market().heading()))) {
            kit.scrollPane(LIST, 0, true);  // Sayfa ya da başlık değişti
        }
        // Updated only after the comparison, so the next snapshot is compared with this one.
        shown = snapshot;
    }

    // Başlık, sekmeler, mesaj ve etkin panel.
    @Override
    protected void renderContent(HudPanelRenderer kit) {
        // The static field is read once into a local so the whole frame draws from one snapshot,
        // even if setView() swaps in a newer one mid-draw.
        TradeScreenState v = view;
        // Previews are queued again on every frame while drawing. extractExtraContent() then renders the
        // queue, so anything not re-added this frame disappears.
        stage.clearBoxes();
        // The close button is drawn before the null check, so the screen can be closed while still
        // loading.
        kit.drawCloseButton(this::onClose);

        // The early return skips accept(), so shown stays null and the first real snapshot is
        // treated as a mode change.
        if (v == null) {
            kit.drawHeader("AHIR", null);
            kit.drawTitledLine(kit.getWidth() / 2, kit.getHeight() / 2, "Yükleniyor", null);
            return;
        }
        if (v != shown) {
            accept(kit, v);
        }

        kit.drawHeader(v.title(), null);
        // Tabs start after the title: 16 px margin, the title's shadowed width, then 14 px.
        int x = 16 + kit.textWidth(v.title(), true) + 14;
        if (v.tabs() != null) {
            java.util.List<String> labels = new java.util.ArrayList<>();
            // Stays -1 when no tab is flagged as selected.
            int selected = -1;
            for (int i = 0; i < v.tabs().size(); i++) {
                labels.add(v.tabs().get(i).label());
                if (v.tabs().get(i).selected()) {
                    selected = i;
                }
            }
            int start = x;
            // The click lambda captures this frame's snapshot v and only sends a "tab" op; the
            // return value becomes the x where the message area begins.
            x = kit.drawTabs("mt_tabs", x, 7, labels, selected,
                    i -> op("tab", v.tabs().get(i).id()).run());
            // Sekme ipuçları, sekmelerin genişliklerine göre yerleştirilir.
            for (int i = 0, sx = start; i < labels.size(); i++) {
                // Each tab is taken as its label width plus 16. This has to agree with how
                // kit.drawTabs sizes the tabs, or the tooltips drift off them.
                int sw = kit.textWidth(labels.get(i), true) + 16;
                // The number shown is i + 1, which matches handleKeyShortcut, where key '1' maps
                // to tab index 0.
                kit.addTooltip(sx, 7, sw, 16, v.tabs().get(i).tip() + "\nKısayol: " + (i + 1));
                sx += sw;
            }
            x += GAP;
        }
        // The body runs from 36 px below the panel top to 14 px above its bottom; only a wrapped
        // message moves bodyTop down.
        int bodyTop = 36;
        int bodyBottom = kit.getHeight() - 14;

        // Mesaj sığarsa başlık satırının sağına, sığmazsa gövdenin üstüne yazılır.
        if (v.message() != null && !v.message().isEmpty()) {
            int mw = kit.textWidth(v.message(), false);
            // The right limit leaves room for the close button (14 px margin, BTN_H, 8 px). If the
            // message fits between the end of the tabs and that limit, it sits right-aligned on
            // the header row; otherwise it is wrapped at the top of the body and bodyTop moves
            // down by its height plus 4.
            if (x + mw <= kit.getWidth() - 14 - BTN_H - 8) {
                kit.drawTextRight(kit.getWidth() - 14 - BTN_H - 8, 11, v.message(), 0xFFF0C766, false);
            } else {
                bodyTop = para(kit, 16, bodyTop, kit.getWidth() - 28 - 4, v.message(), 0xFFF0C766, false) + 4;
            }
        }

        // Each non-null section is drawn independently into the same bodyTop..bodyBottom area;
        // which ones are present depends on the snapshot.
        if (v.market() != null) {
            market(kit, v.market(), bodyTop, bodyBottom);
        }
        if (v.breeding() != null) {
            breeding(kit, v.breeding(), bodyTop, bodyBottom);
        }
        if (v.pick() != null) {
            pick(kit, v.pick(), bodyTop, bodyBottom);
        }
        if (v.training() != null) {
            training(kit, v.training(), bodyTop, bodyBottom);
        }
        if (v.stable() != null) {
            stable(kit, v.stable(), bodyTop, bodyBottom);
        }
        if (v.shop() != null) {
            shop(kit, v.shop(), bodyTop, bodyBottom);
        }
    }

    /**
     * Called with shown, which after accept() is the snapshot being drawn. Both labels send the
     * same "back" op, and Backspace sends it from handleKeyShortcut only when the view has no
     * tabs.
     */
    private void backButton(HudPanelRenderer kit, TradeScreenState v, int y) {
        String label = v.pick() != null ? "GERİ" : "AHIRA DÖN";
        int w = bw(kit, label, false, 72);
        // Right-aligned with a 14 px margin; pick() and training() put it on the same bottom row
        // as their pager or lock text.
        int x = kit.getWidth() - 14 - w;
        kit.drawButton("back", x, y, w, BTN_H, label, 0, false, op("back", ""));
        kit.addTooltip(x, y, w, BTN_H, (v.pick() != null ? "Çiftleştirme pazarına dön"
                : "Ahıra dön") + "\nKısayol: Backspace");
    }

    // Ahır
    private void stable(HudPanelRenderer kit, TradeScreenState.StableView st, int top, int bottom) {
        // The slot column takes 36% of the inner width, clamped to 160..210; at width 640 that is
        // 612 * 36 / 100 = 220, so it becomes 210.
        final int left = 14;
        final int regW = clamp((kit.getWidth() - 28) * 36 / 100, 160, 210);
        // The register banner is measured first (measure true, y 0) so the slot list can leave its
        // height free; the same banner is drawn later at the bottom with an action.
        int regH = st.register() == null ? 0 : banner(kit, "reg", left, 0, regW, st.register(),
                0x5FBF6A, true, null, null, true);

        // Sol sütun: at yuvaları; altta kayıt bandı. Yuvalar sığmazsa kayar.
        int n = Math.max(1, st.slots().size());
        // Height left for slots after the register banner and a 6 px gap. The n above is at least
        // 1, so an empty slot list does not divide by zero.
        int available = bottom - top - (regH > 0 ? regH + 6 : 0);
        // Slot height is an even share of the space minus the 5 px gaps, clamped to 56..74. With
        // available 310 and 4 slots: (310 - 15) / 4 = 73 and total 307, so the list fits. With 6
        // slots the share of 47 becomes 56, total 361 > 310, so the list scrolls.
        int slotH = clamp((available - GAP / 2 * (n - 1)) / n, 56, 74);
        int total = n * (slotH + GAP / 2) - GAP / 2;
        boolean scrolls = total > available;
        // The list is 8 px narrower when it has to scroll.
        int listW = scrolls ? regW - 8 : regW;

        // beginPane returns the current scroll offset, so subtracting it from top shifts every slot up
        // by the amount scrolled.
        int slotTop = top - kit.beginPane("mt_slots", left, top, listW, Math.min(available, total), total);
        for (TradeScreenState.StableSlot card : st.slots()) {
            slot(kit, card, left, slotTop, listW, slotH);
            slotTop += slotH + GAP / 2;
        }
        kit.endPane();

        if (st.register() != null) {
            // Drawn at bottom - regH with the height measured above; a click sends "register".
            banner(kit, "reg", left, bottom - regH, regW, st.register(), 0x5FBF6A, true, op("register", ""), st.registerTip(), false);
        }

        // Detay panosu
        int dx = left + regW + GAP;
        // The detail panel fills the rest of the width after the slot column and GAP, up to the 14
        // px right margin.
        int dw = kit.getWidth() - 14 - dx;
        int dh = bottom - top;
        kit.drawPanel(dx, top, dw, dh, true);

        TradeScreenState.MountDetail d = st.detail();
        // With no mount selected, emptySlot() draws the placeholder and the optional store button,
        // and the detail pane is skipped.
        if (d == null) {
            emptySlot(kit, st, dx, top, dw, bottom);
            return;
        }

        int ix = dx + 8;
        int iw = dw - 16;
        // İlk eylem Enter, panel eylemi P ile çalışır.
        String[] shortcuts = new String[d.acts().size()];
        // These labels only feed tooltips. The actual keys are in handleKeyShortcut, where Enter
        // runs the first action if it is enabled and P runs any enabled "panel" action; the first
        // action is labelled Enter even when its op is "panel".
        for (int i = 0; i < shortcuts.length; i++) {
            String op = d.acts().get(i).op();
            shortcuts[i] = i == 0 ? "Enter" : op.equals("panel") ? "P" : null;
        }
        // The action grid is measured at y 0 and then drawn so that its bottom sits 8 px above the
        // panel bottom; both calls must pass the same list, width and shortcuts.
        int actY = bottom - 8 - actRow(kit, "dact", d.acts(), ix, 0, iw, d.id(), true, shortcuts);
        actRow(kit, "dact", d.acts(), ix, actY, iw, d.id(), false, shortcuts);

        // The scrolling detail pane spans from 6 px below the panel top to 6 px above the action
        // grid.
        int paneTop = top + 6;
        int paneH = actY - 6 - paneTop;
        // The preview is 44% of the inner width, clamped to 104..180, and 46% of the body height,
        // clamped to 84..150; the info column takes the width to its right.
        int prevW = clamp(iw * 44 / 100, 104, 180);
        int prevH = clamp((bottom - top) * 46 / 100, 84, 150);
        int infoX = ix + prevW + 8;
        int infoW = iw - prevW - 8;
        // The info column height uses the same fit/para helpers as the drawing below and is never
        // less than the preview height, so the HP row starts below whichever is taller.
        int infoH = Math.max(prevH, fitH(kit, infoW, d.title()) + paraH(kit, infoW, d.gender(), false)
                + paraH(kit, infoW, d.level(), false) + paraH(kit, infoW, d.skills(), false)
                + fitH(kit, infoW, d.grade()) + paraH(kit, infoW, d.value(), false));
        int awakenH = 0;
        // awakenW stays 0 without an awaken button, and then the awaken text starts at the pane's
        // left edge instead of 6 px past the button.
        int awakenW = d.awaken() == null ? 0 : bw(kit, d.awaken().label(), true, 96);
        if (d.awaken() != null || d.awakenText() != null) {
            awakenH = Math.max(d.awaken() != null ? BTN_H : 0,
                    paraH(kit, iw - (awakenW > 0 ? awakenW + 6 : 0), d.awakenText(), false));
        }
        // The content height mirrors the drawing: infoH + 8, then the 22 px HP row (counted as 18
        // + 4), then 18 px per pair of bars, then 6 + awakenH when present; for example 5 bars
        // take (5 + 1) / 2 = 3 rows, or 54 px.
        int scroll = kit.beginPane(DETAIL, ix, paneTop, iw, paneH,
                infoH + 8 + 18 + 4 + (d.bars().size() + 1) / 2 * 18 + (awakenH > 0 ? 6 + awakenH : 0));
        // This preview scrolls with the pane, so it is given the pane rectangle as its clip; the
        // market and training previews pass null.
        int[] clip = {ix, paneTop, iw, paneH};
        int py = paneTop - scroll;

        kit.fillGradientRect(ix, py, prevW, prevH, 0xFF2A2219, 0xFF120E0B);
        kit.drawBorder(ix, py, prevW, prevH,
                HudPanelRenderer.blendColor(0xFF3A2E24, 0xFFC9A04A, kit.animate("prevhv", stage.isMainHovered(kit) ? 1f : 0f, 10f)));
        kit.fillRect(ix + 6, py + prevH - 12, prevW - 12, 1, 0x30C9A04A);
        stage.addBox(ix + 2, py + 2, prevW - 4, prevH - 4, d.horse(), true, clip);
        kit.addTooltip(ix, py, prevW, prevH, "Sürükle: atı çevir");

        // Each helper returns the y for the next field, and para() skips null or empty fields, so
        // missing gender, level, skills or value lines leave no gap.
        int iy = fit(kit, infoX, py + 2, infoW, d.title(), HudPanelRenderer.opaque(d.titleColor()));
        iy = para(kit, infoX, iy, infoW, d.gender(), HudPanelRenderer.opaque(d.genderColor()), false);
        iy = para(kit, infoX, iy, infoW, d.level(), HudPanelRenderer.opaque(0xFFAA00), false);
        iy = para(kit, infoX, iy, infoW, d.skills(), HudPanelRenderer.opaque(0x00FF88), false);
        iy = fit(kit, infoX, iy, infoW, d.grade(), HudPanelRenderer.opaque(d.gradeColor()));
        para(kit, infoX, iy, infoW, d.value(), HudPanelRenderer.opaque(d.valueColor()), false);
        // The tooltip covers the info column at its computed height infoH, which may be taller
        // than its text.
        kit.addTooltip(infoX, py, infoW, infoH, d.tooltip());

        int hy = py + infoH + 8;
        kit.drawText(ix, hy, d.hpLabel(), 0xFFA8957A, false);
        kit.drawTextRight(ix + iw, hy, d.hpValue(), HudPanelRenderer.opaque(d.hpColor()), true);
        kit.drawProgressBar("hp:" + d.id(), ix, hy + 11, iw, 5, d.hpFraction(), d.hpColor());
        hy += 22;
        // Özellik çubukları iki sütunda.
        int colW = (iw - GAP) / 2;
        // The bars fill two columns of (iw - GAP) / 2: bar i goes to column i % 2 and row i / 2,
        // 18 px per row, so bar 3 lands in the right column one row down.
        for (int i = 0; i < d.bars().size(); i++) {
            TradeScreenState.StatBar bar = d.bars().get(i);
            int bx = ix + i % 2 * (colW + GAP);
            int by = hy + i / 2 * 18;
            kit.drawText(bx, by, bar.label(), 0xFFA8957A, false);
            kit.drawTextRight(bx + colW, by, bar.value(), HudPanelRenderer.opaque(bar.color()), true);
            // The animation key includes the bar index and the mount id, so switching mounts
            // starts fresh bar animations.
            kit.drawProgressBar("st" + i + ":" + d.id(), bx, by + 10, colW, 4, bar.fraction(), bar.color());
        }
        // ay lands just below the last bar row, the same offset counted in the pane height.
        int ay = hy + (d.bars().size() + 1) / 2 * 18;
        if (awakenH > 0) {
            ay += 6;
            if (d.awaken() != null) {
                act(kit, "awaken", ix, ay, awakenW, d.awaken(), d.id(), null);
            }
            // When the button is present and awakenH equals 16, the text is at most one line and
            // is moved down 4 px to line up with the button; taller text starts level with the
            // button's top.
            para(kit, ix + (awakenW > 0 ? awakenW + 6 : 0), ay + (d.awaken() != null && awakenH == 16 ? 4 : 0),
                    iw - (awakenW > 0 ? awakenW + 6 : 0), d.awakenText(), HudPanelRenderer.opaque(d.awakenColor()), false);
        }
        kit.endPane();
    }

    // ── Slot kartı ───────────────────────────────────────────────────────────────────
    private void slot(HudPanelRenderer kit, TradeScreenState.StableSlot card, int x, int y, int w, int h) {
        // The selected slot never hovers and gets no hit zone below, so clicking it again sends
        // nothing.
        boolean hover = !card.selected() && kit.isHovered(x, y, w, h);
        float t = kit.animate("slot:" + card.index(), hover ? 1f : 0f, 14f);
        // The accent is muted for an empty slot, uses the status colour when a status is set, and
        // otherwise the default accent.
        kit.drawAccentPanel(x, y, w, h, card.empty() ? 0x5A4A3A : (card.status() != null ? card.statusColor() : 0xC9A04A), t, card.selected());
        if (card.selected()) {
            kit.fillRect(x + 1, y + 1, w - 2, h - 2, 0x18F0C766);
        }

        int dd = 36;
        // The icon frame is centred vertically and raised 5 px when a status label has to fit
        // under it.
        int dy = y + (h - dd) / 2 - (card.status() != null ? 5 : 0);
        kit.drawSquareFrame(x + 6, dy, dd, t);

        int textX = x + 6 + dd + 6;
        int textW = w - (textX - x) - 6;

        if (card.empty()) {
            kit.drawTextCenter(x + 6 + dd / 2, dy + 14, "+", 0xFF6E604C, true);
            // An empty slot shows two lines centred in the card: (h - 20) / 2 leaves room for 11 +
            // 9 px of text.
            int ty = y + (h - 20) / 2;
            kit.drawText(textX, ty, card.name(), 0xFF6E604C, false);
            kit.drawText(textX, ty + 11, card.line2(), HudPanelRenderer.opaque(0x6E604C), false);
        } else {
            kit.drawIcon("horse_" + card.horse(), x + 6 + 3, dy + 2, 30, 33, -1);
            if (card.status() != null) {
                kit.drawTextCenter(x + 6 + dd / 2, dy + dd + 3, card.status(), HudPanelRenderer.opaque(card.statusColor()), true);
            }
            int nameX = textX;
            // The name is drawn with the flag on only when it fits at the width measured with that
            // flag.
            boolean nameFits = kit.textWidth(card.name(), true) <= textW;
            kit.drawText(nameX, y + 5, card.name(), HudPanelRenderer.opaque(card.nameColor()), nameFits);
            kit.drawText(textX, y + 16, card.line2(), 0xFFA8957A, false);
            kit.drawText(textX, y + 27, card.skills(), HudPanelRenderer.opaque(card.skillsColor()), false);
            kit.drawText(textX, y + 38, card.speed(), HudPanelRenderer.opaque(0xE8D27A), false);
            kit.drawTextRight(x + w - 6, y + 38, card.hp(), HudPanelRenderer.opaque(card.hpColor()), false);
            // The HP bar sits 8 px above the card bottom and spans the text column.
            kit.drawProgressBar("slothp:" + card.index(), textX, y + h - 8, textW, 3, card.hpFraction(), card.hpColor());
        }

        if (!card.selected()) {
            // Clicking an unselected slot sends "slot" with its index; the ↑/↓ keys send the same
            // op.
            kit.addHitZone(x, y, w, h, op("slot", String.valueOf(card.index())));
        }
        kit.addTooltip(x, y, w, h, card.tooltip() + "\nKısayol: ↑ / ↓");
    }

    // ── Boş ahır ─────────────────────────────────────────────────────────────────────
    /** Seçili at yokken: soluk at silueti, bilgi metinleri ve varsa ahıra koyma düğmesi. */
    private void emptySlot(HudPanelRenderer kit, TradeScreenState.StableView st, int dx, int top, int dw, int bottom) {
        // A null info list is treated as empty, so only the icon and the optional store button are
        // drawn.
        java.util.List<String> body = st.emptyInfo() == null ? java.util.List.of() : st.emptyInfo();
        int width = Math.min(dw - 24, 260);
        int cx = dx + dw / 2;
        java.util.List<String[]> bodyParts = new java.util.ArrayList<>();
        if (!body.isEmpty()) {
            bodyParts.add(new String[]{body.get(0), "h"});
        }
        if (body.size() > 1) {
            bodyParts.add(new String[]{String.join(" ", body.subList(1, Math.min(3, body.size()))), "m"});
        }
        if (body.size() > 3) {
            bodyParts.add(new String[]{String.join(" ", body.subList(3, body.size())), "w"});
        }

        // Estimated block height: 44 for the icon, each part's wrapped height plus 6, and 24 for
        // the store button; it is only used to centre the block vertically.
        int h = 44;
        for (String[] z : bodyParts) {
            h += kit.wrapText(z[0], width, z[1].equals("h")).size() * 10 + 6;
        }
        if (st.store() != null) {
            h += 24;
        }
        // The block is centred in the panel, but never starts less than 8 px below its top when it
        // is taller than the panel.
        int y = top + Math.max(8, (bottom - top - h) / 2);
        kit.drawSquareFrame(cx - 20, y, 40, 0f);
        kit.drawIcon("horse_t1", cx - 15, y + 3, 30, 33, 0x50FFFFFF);
        y += 48;
        for (String[] z : bodyParts) {
            boolean gold = z[1].equals("h");
            for (String ln : kit.wrapText(z[0], width, gold)) {
                kit.drawTextCenter(cx, y, ln, gold ? 0xFFEADBC0 : (z[1].equals("w") ? HudPanelRenderer.opaque(0xFFAA00) : 0xFFA8957A), gold);
                y += 10;
            }
            y += 6;
        }
        if (st.store() != null) {
            int bw = bw(kit, st.store().label(), true, 96);
            // The store button sends its op with an empty arg; in handleKeyShortcut, Enter does
            // the same when no mount is shown.
            act(kit, "store", cx - bw / 2, y + 2, bw, st.store(), "", "Enter");
        }
    }

    // ── Malzemeler mağazası (ahır) ───────────────────────────────────────────────────
    private void shop(HudPanelRenderer kit, TradeScreenState.ShopView s, int top, int bottom) {
        final int left = 14;
        final int w = kit.getWidth() - 28;
        // The "Bakiye: " prefix is stripped so only the amount goes to the coin label. The local
        // bw shadows the static helper inside this method and is the width of the balance block:
        // label plus amount plus 11.
        String gold = s.balance().replace("Bakiye: ", "");
        // Bakiye sağda; bölüm başlığı kalan genişliğe yazılır.
        int bw = kit.textWidth("Bakiye ", false) + kit.textWidth(gold, true) + 11;
        kit.drawLabelWithRule(left, top + 2, w - bw - 12, "SEYİS DÜKKANI");
        kit.drawText(left + w - bw, top + 2, "Bakiye ", 0xFFA8957A, false);
        kit.drawCoinLabelRight(left + w, top + 2, gold, 0xFFF0C766, true);
        kit.addTooltip(left + w - bw, top, bw, 12, "Bakiyen (altın)");

        int y = top + 16;
        final int ROW_W = w - 8;

        // Row heights and text widths are computed first so the pane's content height is known
        // before beginPane(), and the drawing loop reuses the same numbers.
        java.util.List<int[]> geo = new java.util.ArrayList<>();   // satır başına {yükseklik, metin genişliği}
        int rowsH = 0;
        for (TradeScreenState.ShopRow row : s.rows()) {
            int actsW = 0;
            for (TradeScreenState.ActionInfo a : row.acts()) {
                // Each buy button is at least 64 px wide, plus a 4 px gap, the same width used
                // when the buttons are drawn.
                actsW += bw(kit, a.label(), a.kind() == 1, 64) + 4;
            }
            // Description width is the row minus the 40 px icon area, the buttons and 10 px.
            int textW = ROW_W - 40 - actsW - 10;
            // A row is at least 36 px: 17 px for the name line, the wrapped description, then 5
            // px.
            int h = Math.max(36, 17 + paraH(kit, textW, String.join(" ", row.desc()), false) + 5);
            geo.add(new int[]{h, textW});
            rowsH += h + 4;
        }
        int guideW = ROW_W - 16;
        // The guide block starts at 24 px for its title and padding and adds each line's wrapped
        // height plus 2, the same step as the drawing loop.
        int guideH = 24;
        for (String ln : s.guide()) {
            guideH += paraH(kit, guideW, ln, false) + 2;
        }
        // top2 is the first row's y shifted up by the scroll offset; the guide panel scrolls along
        // with the rows.
        int top2 = y - kit.beginPane(LIST, left, y, ROW_W, bottom - y, rowsH + guideH);
        for (int i = 0; i < s.rows().size(); i++) {
            TradeScreenState.ShopRow row = s.rows().get(i);
            int rh = geo.get(i)[0], tw = geo.get(i)[1];
            boolean hover = kit.isHovered(left, top2, ROW_W, rh);
            float t = kit.animate("shop:" + row.id(), hover ? 1f : 0f, 12f);
            kit.drawAccentPanel(left, top2, ROW_W, rh, 0xC9A04A, t, false);

            kit.drawSquareFrame(left + 8, top2 + (rh - 26) / 2, 26, t);
            kit.drawItemSimple(left + 8 + 5, top2 + (rh - 26) / 2 + 5, row.icon());
            kit.drawText(left + 42, top2 + 6, row.name(), 0xFFF0C766, true);
            para(kit, left + 42, top2 + 17, tw, String.join(" ", row.desc()), 0xFFA8957A, false);
            // The tooltip stops at the text column, so it does not cover the buy buttons on the
            // right.
            kit.addTooltip(left, top2, 42 + tw, rh, row.tooltip());

            // Satın alma düğmeleri sağdan sola; "5x" gibi etiketlerden miktar alınır.
            int x = left + ROW_W - 8;
            // Buttons are placed right to left, starting with the last action, so the first action
            // ends up leftmost.
            for (int a = row.acts().size() - 1; a >= 0; a--) {
                TradeScreenState.ActionInfo act = row.acts().get(a);
                int aw = bw(kit, act.label(), act.kind() == 1, 64);
                x -= aw;
                // The amount is the label text before the first 'x', so "5x" sends "5"; a label
                // with no 'x' sends "1".
                String amount = act.label().contains("x") ? act.label().substring(0, act.label().indexOf('x')) : "1";
                kit.drawButton("buy:" + row.id() + a, x, top2 + (rh - BTN_H) / 2, aw, BTN_H, act.label(), act.kind(), false,
                        op("shop_buy", row.id(), amount));
                kit.addTooltip(x, top2 + (rh - BTN_H) / 2, aw, BTN_H, act.tip());
                x -= 4;
            }
            top2 += rh + 4;
        }

        // Kullanım rehberi
        kit.drawPanel(left, top2, ROW_W, guideH, true);
        kit.drawText(left + 8, top2 + 7, s.guideTitle(), 0xFFF0C766, true);
        int gy = top2 + 21;
        for (int i = 0; i < s.guide().size(); i++) {
            // The third guide line (index 2) gets its own colour; the others use the muted text
            // colour.
            gy = para(kit, left + 8, gy, guideW, s.guide().get(i), i == 2 ? HudPanelRenderer.opaque(0x9BCB6B) : 0xFFA8957A, false) + 2;
        }
        kit.endPane();
    }

    // Seçili ilan; bulunamazsa ilk ilan seçilir.
    private TradeScreenState.MarketCard selected(TradeScreenState.MarketView m) {
        // Looks up picked among the cards. If it is missing, picked becomes the first card's id,
        // so the selection then sticks; with no cards it returns null and leaves picked as it was.
        // market() and marketKey() both call this.
        for (TradeScreenState.MarketCard card : m.cards()) {
            if (card.id().equals(picked)) {
                return card;
            }
        }
        if (m.cards().isEmpty()) {
            return null;
        }
        picked = m.cards().getFirst().id();
        return m.cards().getFirst();
    }

    // ── Piyasa ─────────────────────────── Sol sütun kategoriler; orta ilan listesi; sağ, seçili ilan detayı.

    private void market(HudPanelRenderer kit, TradeScreenState.MarketView m, int top, int bottom) {
        final int left = 14;
        // For example, at kit.getWidth() 640: 612 * 19 / 100 = 116, which is within 100 to 124.
        final int sideW = clamp((kit.getWidth() - 28) * 19 / 100, 100, 124);
        sidebar(kit, m, left, top, sideW, bottom);

        final int x = left + sideW + GAP;
        // The middle list takes 46% of the width left after the sidebar and 18 px, clamped to
        // 136..250. At 640: x = 140, so 468 * 46 / 100 = 215, detailX = 373 and detailW = 253.
        final int midW = clamp((kit.getWidth() - 14 - x - 18) * 46 / 100, 136, 250);
        final int detailX = x + midW + 8 + GAP;
        final int detailW = kit.getWidth() - 14 - detailX;

        // The list top is the y after the heading (one line or wrapped) plus 4 px.
        int rows = fit(kit, x, top, midW, m.heading(), 0xFFF0C766) + 4;
        // Space for the pager row is reserved only when there is more than one page.
        int listBottom = bottom - (m.pages() > 1 ? BTN_H + 6 : 0);
        TradeScreenState.MarketCard card = selected(m);
        // The content height is 43 px per card minus the last gap, floored at 0 for an empty list.
        int total = Math.max(0, m.cards().size() * (ROW_H + ROW_GAP) - ROW_GAP);
        kit.drawPanel(x - 2, rows - 2, midW + 4, listBottom - rows + 4, false);
        int y = rows - kit.beginPane(LIST, x, rows, midW, listBottom - rows, total);
        for (TradeScreenState.MarketCard c : m.cards()) {
            // Yalnızca görünen satırlar çizilir.
            if (y + ROW_H >= rows && y <= listBottom) {
                // Compared by reference: card is an element of m.cards(), as returned by
                // selected().
                listing(kit, c, x, y, midW, c == card);
            }
            y += ROW_H + ROW_GAP;
        }
        kit.endPane();
        // An empty category shows the server's empty text, or a default sentence when none is
        // given, centred in the list area.
        if (m.cards().isEmpty()) {
            centerWrap(kit, x + midW / 2, (rows + listBottom) / 2, midW - 16,
                    m.empty() == null ? "Bu kategoride ilan yok." : m.empty(), 0xFFA8957A);
        }
        // The pager sits at the bottom of the middle column, inside the space reserved by
        // listBottom.
        pager(kit, "mp", x, bottom - BTN_H, midW, m.page(), m.pages());

        kit.drawPanel(detailX, top, detailW, bottom - top, true);
        // With no cards, selected() returned null and the detail panel shows a faded icon and a
        // hint.
        if (card == null) {
            // Seçili ilan yoksa boş durum.
            kit.drawIcon("horse_t1", detailX + detailW / 2 - 15, (top + bottom) / 2 - 40, 30, 33, 0x40FFFFFF);
            centerWrap(kit, detailX + detailW / 2, (top + bottom) / 2 + 6, detailW - 20,
                    "Satın almak için soldan bir at seç", 0xFFA8957A);
            return;
        }
        marketDetail(kit, card, detailX, top, detailW, bottom);
    }

    // ── Kategori kenar çubuğu ──────────────────────────────────────────────────────────
    private void sidebar(HudPanelRenderer kit, TradeScreenState.MarketView m, int x, int top, int w, int bottom) {
        kit.drawPanel(x, top, w, bottom - top, false);
        int ix = x + 4, iw = w - 8;

        int y = top + 5;
        kit.drawText(ix + 2, y, "KATEGORİ", 0xFF6E604C, false);
        y += 12;
        for (TradeScreenState.MarketCategory c : m.categories()) {
            int cx = ix, cw = iw;
            // half 0 is a full-width row, 1 the left half and 2 the right half. For iw 108, the
            // left half is 53 px at ix and the right half is 53 px at ix + 55, leaving a 2 px gap.
            if (c.half() == 1) {
                cw = iw / 2 - 1;          // Sol yarı
            }
            if (c.half() == 2) {
                cx = ix + iw / 2 + 1;
                cw = iw - iw / 2 - 1;
            }
            // The selected category gets no click action; the others send "cat" with their id, as
            // Tab does.
            kit.drawRow("cat:" + c.id(), cx, y, cw, 16, c.selected(), c.selected() ? null : op("cat", c.id()));
            int fg = c.selected() ? 0xFFF0D493 : 0xFFEADBC0;
            // Yarım satırlarda yalnızca etiketin ilk harfi ve sayı yazılır.
            if (c.half() == 0) {
                // The label's flag is on only for the selected category and only when the label
                // plus 30 px still fits.
                kit.drawText(cx + 6, y + 4, c.label(), fg, c.selected() && kit.textWidth(c.label(), true) + 30 <= cw);
                kit.drawTextRight(cx + cw - 4, y + 4, String.valueOf(c.count()),
                        c.selected() ? 0xFFF0C766 : 0xFF6E604C, false);
            } else {
                // Half rows show just the first character of the label and the count, so the label
                // must not be empty.
                kit.drawTextCenter(cx + cw / 2, y + 4, c.label().substring(0, 1) + " " + c.count(), fg, false);
            }
            kit.addTooltip(cx, y, cw, 16, c.tip() + "\nKısayol: Tab / Shift+Tab");
            // Only the left half keeps y in place, so a following right half shares its row; full
            // rows and right halves advance 18 px.
            if (c.half() != 1) {
                y += 18;
            }
        }

        // Altta, yer varsa bakiye.
        int by = bottom - 30;
        // The balance box is 26 px tall, placed 30 px above the bottom, and drawn only when it
        // stays more than 2 px below the last category row.
        if (by > y + 2) {
            String bal = m.balance().replace("Bakiye: ", "");
            kit.drawPanel(ix, by, iw, 26, true);
            kit.drawText(ix + 5, by + 4, "Bakiye", 0xFFA8957A, false);
            kit.drawCoinLabel(ix + 5, by + 15, bal, 0xFFF0C766, true);
            kit.addTooltip(ix, by, iw, 26, "Bakiyen (altın)");
        }
    }

    // ── İlan satırı ───────────────────────────────────────────────────────────────────
    private void listing(HudPanelRenderer kit, TradeScreenState.MarketCard card, int x, int y, int w, boolean selected) {
        // Clicking a listing only changes picked locally; nothing is sent, and the detail panel
        // follows on the next frame.
        kit.drawRow("mrow:" + card.id(), x, y, w, ROW_H, selected, () -> picked = card.id());

        kit.drawSquareFrame(x + 4, y + 3, 34, selected ? 1f : 0f);
        kit.drawIcon("horse_" + card.horse(), x + 4 + 2, y + 3, 30, 33, -1);
        // The level number is drawn over the lower-left of the icon frame.
        kit.drawShadowedText(x + 4 + 2, y + 3 + 25, String.valueOf(card.level()), 0xFFF0C766, true);

        int textX = x + 4 + 34 + 6;
        // The name gets the flag only when selected and when it fits in the text column.
        kit.drawText(textX, y + 4, card.name(), selected ? 0xFFF0D493 : 0xFFEADBC0, selected && kit.textWidth(card.name(), true) <= w - (textX - x) - 6);
        kit.drawText(textX, y + 15, card.tierLabel(), HudPanelRenderer.opaque(card.tierColor()), false);
        kit.drawTextRight(x + w - 6, y + 15, card.gender(), HudPanelRenderer.opaque(card.genderColor()), true);
        kit.drawText(textX, y + 27, card.price(), 0xFFF0C766, false);

        kit.addTooltip(x, y, w, ROW_H, card.tooltip() + "\nSeç: tıkla ya da ↑ / ↓");
    }

    // ── İlan detay paneli ────────────────────────────────────────────────────────────

    /** İpucundan "★ " ya da "• " ile başlayan beceri satırlarını ayıklar. */
    static java.util.List<String> skills(String tooltip) {
        // Always returns a new list, which is empty for a null tooltip.
        java.util.List<String> out = new java.util.ArrayList<>();
        if (tooltip == null) {
            return out;
        }
        // Keeps only lines beginning with "★ " or "• "; for example "name\n★ A\n• B\nnote" yields
        // ["★ A", "• B"]. The star lines are later drawn in a gold tone.
        for (String ln : tooltip.split("\n")) {
            if (ln.startsWith("★ ") || ln.startsWith("• ")) {
                out.add(ln);
            }
        }
        return out;
    }

    private void marketDetail(HudPanelRenderer kit, TradeScreenState.MarketCard card, int x, int top, int w, int bottom) {
        final int innerX = x + 6;
        final int innerW = w - 12;

        // Önizleme: sol üstte aşama, sağ üstte cinsiyet, sol altta seviye.
        final int prevH = clamp((bottom - top) * 36 / 100, 70, 124);
        // The preview is 36% of the panel height, clamped to 70..124; a 310 px tall panel gives
        // 111 px.
        kit.fillGradientRect(innerX, top + 6, innerW, prevH, 0xFF2A2219, 0xFF120E0B);
        kit.drawBorder(innerX, top + 6, innerW, prevH,
                HudPanelRenderer.blendColor(0xFF3A2E24, 0xFFC9A04A, kit.animate("mprev", stage.isMainHovered(kit) ? 1f : 0f, 10f)));
        // This preview does not scroll, so no clip rectangle is passed.
        stage.addBox(innerX + 2, top + 8, innerW - 4, prevH - 4, card.horse(), true, null);
        kit.drawShadowedText(innerX + 5, top + 10, card.tierLabel(), HudPanelRenderer.opaque(card.tierColor()), true);
        // The gender is right-aligned by hand, measuring its width with the shadow flag it is
        // drawn with.
        kit.drawShadowedText(innerX + innerW - 5 - kit.textWidth(card.gender(), true), top + 10,
                card.gender(), HudPanelRenderer.opaque(card.genderColor()), true);
        kit.drawShadowedText(innerX + 5, top + 6 + prevH - 13, "Sv. " + card.level(), 0xFFF0C766, true);
        kit.addTooltip(innerX, top + 6, innerW, prevH, "Sürükle: atı çevir");

        // Altta fiyat ve satın alma düğmesi; sığmazsa fiyat düğmenin üstüne geçer.
        final String lockCycle = "Enter";
        // lockCycle is only the tooltip's shortcut label; Enter itself is handled in marketKey().
        // The button is at least 72 px wide.
        int actRowH = 16, actW = bw(kit, card.act().label(), true, 72);
        int actY = bottom - 6 - actRowH;
        // If price, 8 px and the button fit on one line, the price sits beside the button;
        // otherwise it moves 13 px above the button row, and the body ends above it.
        boolean priceSame = kit.textWidth(card.price(), true) + 8 + actW <= innerW;
        int priceY = priceSame ? actY + 4 : actY - 13;   // Bir sıra / iki sıra
        kit.drawText(innerX, priceY, card.price(), 0xFFF0C766, true);
        act(kit, "mact", innerX + innerW - actW, actY, actW, card.act(), card.id(), lockCycle);

        // Ad, satıcı, değerler ve beceriler kayan panelde.
        int bodyTop = top + 6 + prevH + 6;
        int bodyBottom = (priceSame ? actY : priceY) - 6;
        final int bodyH = bodyBottom - bodyTop;
        java.util.List<String> skills = skills(card.tooltip());
        // Mirrors the drawing below: the name, the seller line plus 6, 10 px per stat, 6 px, the
        // 12 px skills heading, and at least one 10 px line for the "no skills" placeholder.
        int contentH = fitH(kit, innerW - 6, card.name())
                + paraH(kit, innerW - 6, "Satıcı: " + card.seller(), false) + 6
                + card.stats().size() * 10 + 6 + 12 + Math.max(1, skills.size()) * 10;
        int scroll = kit.beginPane("mt_detail", innerX, bodyTop, innerW - 6, bodyH, contentH);
        int y = bodyTop - scroll;

        y = para(kit, innerX, fit(kit, innerX, y, innerW - 6, card.name(), 0xFFEADBC0),
                innerW - 6, "Satıcı: " + card.seller(), 0xFFA8957A, false) + 6;
        for (TradeScreenState.MountStat s : card.stats()) {
            kit.drawKeyValue(innerX, y, innerW - 6, s.label(), s.value(), HudPanelRenderer.opaque(s.color()));
            y += 10;
        }
        y += 6;
        kit.drawLabelWithRule(innerX, y, innerW - 6, "BECERİLER");
        y += 12;
        if (skills.isEmpty()) {
            kit.drawText(innerX, y, "Öğrenilmiş beceri yok", 0xFF6E604C, false);
        }
        for (String b : skills) {
            kit.drawText(innerX, y, b, b.startsWith("★") ? HudPanelRenderer.opaque(0xFFD700) : 0xFFEADBC0, false);
            y += 10;
        }
        kit.endPane();
    }

    // Satır kartının yüksekliği
    private int lineH(HudPanelRenderer kit, TradeScreenState.BreedingLine ln, int w) {
        // Must match line(): at least 36 px, with 6 px of padding, the title wrapped with shadow,
        // the subtitle, and the note wrapped narrower by the tag width plus 16 so the tag fits
        // after its last line, plus 4 px.
        int[] g = lineGeo(kit, ln, w);
        return Math.max(36, 6 + paraH(kit, g[0], ln.title(), true)
                + paraH(kit, g[0], ln.sub(), false)
                + (ln.note() == null ? 0 : paraH(kit, g[0] - (ln.tag() == null ? 0 : kit.textWidth(ln.tag(), false) + 16), ln.note(), false)) + 4);
    }

    // {metin genişliği, eylem genişliği, fiyat genişliği}
    private int[] lineGeo(HudPanelRenderer kit, TradeScreenState.BreedingLine ln, int w) {
        // Returns {text width, actions width, price width}. The text column never drops below 80
        // px. For example w 604 with two 70 px buttons (148) and a 50 px price (space 60) gives
        // 604 - 12 - 148 - 6 - 60 = 378.
        int actW = 0;
        for (TradeScreenState.ActionInfo a : ln.acts()) {
            actW += bw(kit, a.label(), a.kind() == 1, 64) + 4;
        }
        // The price column is as wide as the wider of the price (measured with shadow) and the cut
        // line (without); 0 means no price column.
        int priceW = Math.max(ln.price() == null ? 0 : kit.textWidth(ln.price(), true),
                ln.cut() == null ? 0 : kit.textWidth(ln.cut(), false));
        int priceSpace = priceW > 0 ? priceW + 10 : 0;
        return new int[]{Math.max(80, w - 12 - actW - 6 - priceSpace), actW, priceW};
    }

    /** Satır kartlarını kayan listede çizer; liste boşsa boş metni ortalar. */
    private void lines(HudPanelRenderer kit, java.util.List<TradeScreenState.BreedingLine> ls, int x, int top, int w, int bottom, String emptyText) {
        // Heights are computed once here and reused for both the pane's content size and the
        // drawing, so lineH() runs once per line per frame.
        int total = 0, ww = w - 8;
        java.util.List<Integer> heights = new java.util.ArrayList<>();
        for (TradeScreenState.BreedingLine ln : ls) {
            heights.add(lineH(kit, ln, ww));
            total += heights.getLast() + 4;
        }
        int y = top - kit.beginPane(LIST, x, top, ww, bottom - top, Math.max(0, total - 4));
        for (int i = 0; i < ls.size(); i++) {
            // Yalnızca görünen satırlar çizilir.
            int h = heights.get(i);
            // Lines entirely outside top..bottom are skipped, but y still advances by their
            // height.
            if (y + h >= top && y <= bottom) {
                line(kit, ls.get(i), x, y, ww, h);
            }
            y += h + 4;
        }
        kit.endPane();
        // The empty text appears only for an empty list with non-null text, centred at most 320 px
        // wide.
        if (ls.isEmpty() && emptyText != null) {
            centerWrap(kit, x + w / 2, (top + bottom) / 2, Math.min(w - 40, 320), emptyText, 0xFFA8957A);
        }
    }

    private void line(HudPanelRenderer kit, TradeScreenState.BreedingLine ln, int x, int y, int w, int h) {
        int[] g = lineGeo(kit, ln, w);
        boolean hover = kit.isHovered(x, y, w, h);
        float t = kit.animate("line:" + ln.id(), hover ? 1f : 0f, 12f);
        kit.drawAccentPanel(x, y, w, h, ln.titleColor(), t, false);

        int tx = x + 9;
        // The subtitle starts where the wrapped title ends, and ty then holds the y after both.
        int ty = para(kit, tx, para(kit, tx, y + 5, g[0], ln.title(), HudPanelRenderer.opaque(ln.titleColor()), true), g[0], ln.sub(), 0xFFEADBC0, false);
        if (ln.note() != null) {
            // Etiket, notun son satırının sonuna eklenir.
            int noteW = g[0] - (ln.tag() == null ? 0 : kit.textWidth(ln.tag(), false) + 16);
            // The tag is drawn 6 px after the last note line's text and 3 px higher. A tag with no
            // note is never drawn, though lineH() still narrows the note width for it.
            java.util.List<String> notes = kit.wrapText(ln.note(), noteW, false);
            for (int i = 0; i < notes.size(); i++) {
                kit.drawText(tx, ty, notes.get(i), 0xFFA8957A, false);
                if (i == notes.size() - 1 && ln.tag() != null) {
                    kit.drawTag(tx + kit.textWidth(notes.get(i), false) + 6, ty - 3, ln.tag(), 0x55FFFF, false);
                }
                ty += 10;
            }
        }
        // The tooltip spans only the text column, so hovering the buttons or the price shows the
        // buttons' own tooltips.
        kit.addTooltip(x, y, tx + g[0] - x, h, ln.tooltip());

        // Eylemler sağda, fiyat onların solunda.
        int actRight = x + w - 6;
        // Buttons are laid right to left; after the loop, actRight is the left edge of the
        // leftmost button minus 4.
        for (int a = ln.acts().size() - 1; a >= 0; a--) {
            TradeScreenState.ActionInfo act = ln.acts().get(a);
            int aw = bw(kit, act.label(), act.kind() == 1, 64);
            actRight -= aw;
            act(kit, "la:" + ln.id() + a, actRight, y + (h - BTN_H) / 2, aw, act, ln.id(), null);
            actRight -= 4;
        }
        if (g[2] > 0) {
            // The price block is centred vertically, counted as 20 px tall when a cut line is
            // present and 10 px otherwise.
            int py = y + (h - (ln.cut() != null ? 20 : 10)) / 2;
            if (ln.price() != null) {
                kit.drawTextRight(actRight - 6, py, ln.price(), 0xFFF0C766, true);
            }
            if (ln.cut() != null) {
                kit.drawTextRight(actRight - 6, py + 10, ln.cut(), 0xFF6E604C, false);
            }
        }
    }

    // ── Çiftleşme ─────────────────────────────────────────────────────────────────────
    private void breeding(HudPanelRenderer kit, TradeScreenState.BreedingView b, int top, int bottom) {
        final int left = 14;
        final int w = kit.getWidth() - 28;

        String add = "KAYIT OLUŞTUR";
        int aw = bw(kit, add, true, 96);
        // Sends "list_males" with an empty arg, the same op as the K shortcut.
        kit.drawButton("add", left + w - aw, top - 2, aw, BTN_H, add, 1, false, op("list_males", ""));
        kit.addTooltip(left + w - aw, top - 2, aw, BTN_H, "Çiftleştirme kaydı oluştur: ahırındaki bir ♂ aygırı pazara koy\nKısayol: K");

        // Bilgi metni, ardından varsa kuluçka bandı.
        int y = Math.max(top + BTN_H + 2, para(kit, left, top + 2, w - aw - 12, b.info(), 0xFFA8957A, false)) + 6;
        // y starts below both the info text and the button, plus 6 px. Only hatch state 2 makes
        // the banner bright, clickable and send "foal" with the female's id, the same condition
        // the T shortcut checks.
        if (b.hatch() != null) {
            TradeScreenState.HatchInfo h = b.hatch();
            boolean ready = h.state() == 2;
            y += banner(kit, "hatch", left, y, w, h.text(),
                    ready ? 0xF0C766 : 0xD97AA0, ready,
                    ready ? op("foal", h.femaleId()) : null,
                    ready ? "Tayı teslim al: isim ver ve ahırına kaydet\nKısayol: T"
                            : "Kuluçka sürüyor; tay doğunca burada teslim alırsın", false) + 6;
        }

        // The list stops above the pager row only when there are several pages.
        int bodyBottom = bottom - (b.pages() > 1 ? BTN_H + 6 : 0);
        kit.drawLabelWithRule(left, y, w - 8, "DAMIZLIK AYGIRLAR");
        lines(kit, b.lines(), left, y + 13, w, bodyBottom, b.empty());
        // The pager is at most 180 px wide and left-aligned under the list.
        pager(kit, "bp", left, bottom - BTN_H, Math.min(180, w), b.page(), b.pages());
    }

    // Aygır seçimi
    private void pick(HudPanelRenderer kit, TradeScreenState.PickView pick, int top, int bottom) {
        final int left = 14;
        final int w = kit.getWidth() - 28;

        int y = top;
        // Kişisel / herkese açık ilan seçimi varsa onay kutulu satır.
        if (pick.privateListing() != null) {
            // privateListing is a Boolean whose null means there is no visibility choice; it is
            // unboxed only after that check.
            boolean priv = pick.privateListing();
            String modeText = priv ? "Yalnız sen görürsün" : "Bütün oyuncular görür";
            int blh = 22;
            kit.drawAccentPanel(left, y, w, blh, priv ? 0x3A7A9A : 0x3A9A5A, kit.animate("priv", kit.isHovered(left, y, w, blh) ? 1f : 0f, 14f), false);
            // The checkbox's return value plus 6 px becomes the x where the info text starts.
            int pxb = kit.drawCheckbox(left + 8, y + 5, priv, null, null) + 6;
            kit.drawText(pxb, y + 7, pick.info(), 0xFFEADBC0, true);
            kit.drawTextRight(left + w - 8, y + 7, modeText + " · P", 0xFF6E604C, false);
            // The whole row is a hit zone sending "toggle_private", the same op P sends.
            kit.addHitZone(left, y, w, blh, op("toggle_private", ""));
            kit.addTooltip(left, y, w, blh, (priv ? "Herkese açık ilana çevir" : "Kişisel ilana çevir (yalnız sen görürsün)") + "\nKısayol: P");
            y += blh + 6;
        } else {
            y = para(kit, left, y + 2, w, pick.info(), 0xFFA8957A, false) + 6;
        }

        // Liste; altta sayfa düğmeleri ve GERİ aynı satırda.
        lines(kit, pick.lines(), left, y, w, bottom - BTN_H - 8, pick.empty());
        // The pager (at most half the width, capped at 180) and the back button share the bottom
        // row; the list ends BTN_H + 8 px above the bottom to leave room for them.
        pager(kit, "pp", left, bottom - BTN_H, Math.min(180, w / 2), pick.page(), pick.pages());
        backButton(kit, shown, bottom - BTN_H);
    }

    /** Yem kategorisine göre gösterilecek at görseli. */
    static String outcome(String category) {
        // Maps a food category to its preview image key; any category not listed falls to the
        // default image.
        return switch (category) {
            case "arduanatt" -> "t9_pegasus";
            case "doom" -> "t9_doom";
            default -> "t9_dine";
        };
    }

    // Eğitim
    private void training(HudPanelRenderer kit, TradeScreenState.TrainingView t, int top, int bottom) {
        final int left = 14;
        final int w = kit.getWidth() - 28;

        // Geniş ekranda sağda önizleme sütunu.
        final int portraitW = w >= 540 ? clamp(w * 28 / 100, 130, 190) : 0;
        // The preview column exists only when the inner width is at least 540 px, taking 28%
        // clamped to 130..190; for w 612 it is 171 px, leaving workW = 612 - 181 = 431.
        final int workW = w - (portraitW > 0 ? portraitW + GAP : 0);
        // The awaken button, lock text and back button all share this bottom row.
        final int bottomY = bottom - BTN_H;

        // The label "Enter (iki kez)" is only tooltip text; each Enter sends the awaken op unless
        // its kind is 3.
        int awW = bw(kit, t.awaken().label(), true, 110);
        act(kit, "awaken", left, bottomY, awW, t.awaken(), "", "Enter (iki kez)");
        // Kilit metni uyandırma ile geri düğmesi arasına sarılır.
        int lw = w - awW - bw(kit, "AHIRA DÖN", false, 72) - 20;
        // The lock text wraps in the width between the awaken button and the back button's width,
        // less 20 px.
        java.util.List<String> lockLines = kit.wrapText(t.lock(), lw, false);
        // A single line is moved down 4 px to centre it on the 16 px row, two lines start at
        // bottomY, and each extra line starts 10 px higher so the text grows upward; for example 4
        // lines start at bottomY - 20.
        int ly = bottomY + (lockLines.size() == 1 ? 4 : 0) - (lockLines.size() > 2 ? (lockLines.size() - 2) * 10 : 0);
        for (int i = 0; i < lockLines.size(); i++) {
            kit.drawText(left + awW + 10, ly + i * 10, lockLines.get(i), HudPanelRenderer.opaque(t.lockColor()), false);
        }
        kit.addTooltip(left + awW + 6, Math.min(bottomY, ly), lw + 8, Math.max(BTN_H, lockLines.size() * 10), t.lockTip());
        backButton(kit, shown, bottomY);
        // The bottom parameter is reused, so everything after this ends 8 px above the higher of
        // the action row and the lock text.
        bottom = Math.min(bottomY, ly) - 8;        // İçerik eylem satırının üstünde biter

        if (portraitW > 0) {
            int px = left + workW + GAP;
            kit.fillGradientRect(px, top, portraitW, bottom - top, 0xFF2A2219, 0xFF120E0B);
            kit.drawBorder(px, top, portraitW, bottom - top,
                    HudPanelRenderer.blendColor(0xFF3A2E24, 0xFFC9A04A, kit.animate("tprev", stage.isMainHovered(kit) ? 1f : 0f, 10f)));
            // The preview always shows the "t8" model, whatever food is stored.
            stage.addBox(px + 2, top + 14, portraitW - 4, bottom - top - 30, "t8", true, null);
            kit.drawTextCenter(px + portraitW / 2, top + 5, "Aşama 8 · Yarış Atı", 0xFFF0C766, false);
            java.util.List<String> ch = kit.wrapText(t.chance(), portraitW - 10, true);
            // The chance text is bottom-aligned inside the preview column.
            int cy = bottom - 4 - ch.size() * 10;
            for (String ln : ch) {
                kit.drawTextCenter(px + portraitW / 2, cy, ln, HudPanelRenderer.opaque(0x00FF88), true);
                cy += 10;
            }
            kit.addTooltip(px, top, portraitW, bottom - top, "Sürükle: atı çevir");
        }

        // Yem satırları: her biri için +1 / +10 / TÜMÜ düğmeleri.
        final int fw = workW - 8;
        // "TÜMÜ" sends "100", which the tooltip calls the maximum.
        final String[] amounts = {"1", "10", "100"};
        int[] bw = {bw(kit, "+1", false, 34), bw(kit, "+10", false, 38), bw(kit, "TÜMÜ", true, 46)};
        // The total is the three button widths plus two 4 px gaps.
        int actW = bw[0] + bw[1] + bw[2] + 8;
        // The bar width is what is left after the 44 px icon area, the buttons and 12 px.
        int barW = fw - 44 - actW - 12;

        boolean portrait = portraitW > 0;
        // Without the preview column the chance text sits under the name, so its height is
        // estimated from the name and chance joined in one wrapped string.
        int nameH = portrait ? fitH(kit, fw, t.name())
                : paraH(kit, fw, t.name() + "  ·  " + t.chance(), true);
        java.util.List<Integer> fh = new java.util.ArrayList<>();
        int rowsH = nameH + 6;
        for (TradeScreenState.FoodEntry fp : t.foods()) {
            // The label wraps in the bar width minus the right-aligned value text and 8 px, the
            // same width used when drawing.
            int labelW = barW - kit.textWidth(fp.valueText(), true) - 8;
            // A food row is at least 40 px: 6 px top padding, the wrapped label, and 18 px for the
            // bar.
            int h = Math.max(40, 6 + paraH(kit, labelW, fp.label(), false) + 18);
            fh.add(h);
            rowsH += h + 4;
        }
        // The cron text is 30 px narrower than the list to leave room for the checkbox on its
        // left.
        int cronTextW = fw - 30;
        // The pane's content height is the food rows plus the total/odds/cron block, measured with
        // the same helpers the drawing uses.
        int listTop = top - kit.beginPane(LIST, left, top, fw, bottom - top,
                rowsH + (24 + paraH(kit, fw, t.odds(), false) + 8 + Math.max(BTN_H,
                        paraH(kit, cronTextW, t.cronText(), false) + 6)));

        int y;
        if (portrait) {   // Şans metni önizleme sütununda; değilse adın altında
            y = fit(kit, left, listTop, fw, t.name(), 0xFFEADBC0);
        } else {
            y = para(kit, left, fit(kit, left, listTop, fw, t.name(), 0xFFEADBC0),
                    fw, t.chance(), HudPanelRenderer.opaque(0x00FF88), true);
        }
        y += 6;

        for (int i = 0; i < t.foods().size(); i++) {
            TradeScreenState.FoodEntry f = t.foods().get(i);
            int h = fh.get(i);
            boolean hov = kit.isHovered(left, y, fw, h);
            float th = kit.animate("food:" + f.category(), hov ? 1f : 0f, 12f);
            kit.drawAccentPanel(left, y, fw, h, f.color(), th, false);

            // The icon frame is centred in the row; the food item icon is overlaid on its lower
            // right.
            kit.drawSquareFrame(left + 6, y + (h - 36) / 2, 36, th);
            kit.drawIcon("horse_" + outcome(f.category()), left + 6 + 3, y + (h - 36) / 2 + 2, 30, 33, -1);
            kit.drawItemSimple(left + 6 + 22, y + (h - 36) / 2 + 22, f.icon());
            int tx = left + 6 + 44;
            // Çubuk etiketin altında, en az satırın altına yakın.
            int acY = para(kit, tx, y + 6, barW - kit.textWidth(f.valueText(), true) - 8, f.label(), 0xFFEADBC0, false);
            kit.drawTextRight(tx + barW, y + 6, f.valueText(), HudPanelRenderer.opaque(f.color()), true);
            // The bar sits below the wrapped label, or 12 px above the row bottom when that is
            // lower. Its fill is value / 180 capped at 1; for example 90 gives 0.5 and 250 gives
            // 1.0.
            kit.drawProgressBar("food:" + f.category(), tx, Math.max(acY + 3, y + h - 12), barW, 5, Math.min(1.0, f.value() / 180.0), f.color());
            kit.addTooltip(left, y, tx + barW - left, h, f.label() + "\nYem: " + f.tip() + "\n" + f.valueText() + "\nResimdeki rüya atına götürür");

            // The three buttons are right-aligned 6 px inside the row.
            int x = left + fw - 6 - actW;
            for (int n = 0; n < 3; n++) {
                // Only the "TÜMÜ" button (n == 2) uses kind 1; each button sends "feed" with the
                // category and its amount.
                kit.drawButton("feed:" + f.category() + n, x, y + (h - 16) / 2, bw[n], 16, new String[]{"+1", "+10", "TÜMÜ"}[n],
                        n == 2 ? 1 : 0, false, op("feed", f.category(), amounts[n]));
                kit.addTooltip(x, y + (h - 16) / 2, bw[n], 16, (n == 2 ? "Çantadaki bütün " : amounts[n] + " ") + f.tip()
                        + (n == 2 ? "i yedir (en çok 100)" : " yedir"));
                x += bw[n] + 4;
            }
            y += h + 4;
        }

        // Toplam dolum çubuğu, oranlar ve Cron koruması.
        y += 6;
        // The total bar fills as total / 200, capped at 1.
        kit.drawProgressBar("total", left, y, fw, 6, Math.min(1.0, t.total() / 200.0), t.totalColor());
        y += 10;
        kit.drawText(left, y, t.totalText(), HudPanelRenderer.opaque(t.totalColor()), true);
        y += 12;
        y = para(kit, left, y, fw, t.odds(), 0xFFA8957A, false) + 8;

        // The cron row is at least BTN_H tall, the same value used in the pane's content height.
        int cronH = Math.max(BTN_H, paraH(kit, cronTextW, t.cronText(), false) + 6);
        float ct = kit.animate("cron", kit.isHovered(left, y, fw, cronH) ? 1f : 0f, 14f);
        // The hover tint is skipped once its animation has faded, so no nearly invisible rectangle
        // is drawn.
        if (ct > 0.01f) {
            kit.fillRect(left, y, fw, cronH, ((int) (20 * ct) << 24) | 0xF0D493);
        }
        kit.drawCheckbox(left + 4, y + (cronH - 12) / 2, t.useCron(), null, null);
        para(kit, left + 24, y + 3, cronTextW, t.cronText(), t.useCron() ? HudPanelRenderer.opaque(0x9BCB6B) : 0xFFA8957A, false);
        // The whole row toggles cron protection with the same op the C key sends.
        kit.addHitZone(left, y, fw, cronH, op("toggle_cron", ""));
        kit.addTooltip(left, y, fw, cronH, (t.useCron() ? "Cron korumasını kapat" : "Cron korumasını aç (1000 Cron Koruma Taşı)") + "\nKısayol: C");
        kit.endPane();
    }

    // Önizleme ve fare
    @Override
    protected void extractExtraContent(GuiGraphicsExtractor g, int mx, int my, float pt) {
        // kit is null-checked first. The stage renders the boxes queued during the latest
        // renderContent().
        if (kit != null) {
            stage.render(g, kit);
        }
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A left-button press (0) that the stage accepts as the start of a drag is consumed; any
        // other press goes to PanelScreen.
        if (event.button() == 0 && kit != null && stage.beginDrag(kit)) {
            return true;
        }
        return super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // The stage gets the horizontal delta first; only when it does not consume the drag does
        // the base class handle it.
        return stage.dragBy(dragX) || super.mouseDragged(event, dragX, dragY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // The drag ends on every release, whatever the button, before the base class handles the
        // event.
        stage.endDrag();
        return super.mouseReleased(event);
    }

    // Klavye kısayolları
    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        // Key handling reads the current snapshot once, just as drawing does; with no snapshot no
        // key is handled.
        TradeScreenState v = view;
        if (v == null) {
            return false;
        }

        // GLFW key codes 49 onward are '1', '2', and so on, so '2' (50) selects tab index 1. The
        // key is consumed even when that tab is already selected, but then nothing is sent.
        if (v.tabs() != null && keyCode >= 49 && keyCode < 49 + v.tabs().size()) {
            TradeScreenState.TabInfo tab = v.tabs().get(keyCode - 49);
            if (!tab.selected()) {
                keyOp("tab", tab.id());
            }
            return true;
        }
        // Backspace (GLFW 259) means "back" only in views without tabs, such as stallion pick or
        // training.
        if (v.tabs() == null && keyCode == 259) {   // Backspace: geri
            keyOp("back", "");
            return true;
        }
        // Both the main Enter key (257) and the keypad Enter (335) count.
        boolean enter = keyCode == 257 || keyCode == 335;

        // A market view handles every remaining key in marketKey() and returns its result, so no
        // later section is checked.
        if (v.market() != null) {
            return marketKey(v.market(), keyCode, modifiers, enter);
        }
        if (v.stable() != null) {
            TradeScreenState.StableView s = v.stable();
            if (keyCode == 265 || keyCode == 264) {   // ↑ / ↓: yuva seç
                // current stays 0 when no slot is flagged. The target is used as a slot index, so
                // Up from 0 gives -1; nothing is sent, but the key is still consumed.
                int current = 0;
                for (TradeScreenState.StableSlot slot : s.slots()) {
                    if (slot.selected()) {
                        current = slot.index();
                    }
                }
                int target = current + (keyCode == 265 ? -1 : 1);
                if (target >= 0 && target < s.slots().size()) {
                    keyOp("slot", String.valueOf(target));
                }
                return true;
            }
            TradeScreenState.MountDetail d = s.detail();
            if (enter) {   // Enter: ilk eylem; at yoksa ahıra koy
                // Enter runs the first mount action if it is enabled. With no mount shown it runs
                // the store op, and in every case the key is consumed.
                if (d != null && !d.acts().isEmpty() && d.acts().getFirst().kind() != 3) {
                    keyOp(d.acts().getFirst().op(), d.id());
                } else if (d == null && s.store() != null) {
                    keyOp(s.store().op(), "");
                }
                return true;
            }
            if (keyCode == 80 && d != null) {   // P
                // Sends "panel" for each enabled action whose op is "panel"; P is consumed even
                // when none match.
                for (TradeScreenState.ActionInfo a : d.acts()) {
                    if (a.op().equals("panel") && a.kind() != 3) {
                        keyOp("panel", d.id());
                    }
                }
                return true;
            }
        }
        if (v.breeding() != null) {
            if (keyCode == 75) {   // K
                keyOp("list_males", "");
                return true;
            }
            // T sends "foal" only in the same ready state (2) in which the hatch banner is
            // clickable.
            if (keyCode == 84 && v.breeding().hatch() != null && v.breeding().hatch().state() == 2) {   // T
                keyOp("foal", v.breeding().hatch().femaleId());
                return true;
            }
            if (pageKey(keyCode, v.breeding().page(), v.breeding().pages())) {
                return true;
            }
        }
        if (v.pick() != null) {
            if (keyCode == 80 && v.pick().privateListing() != null) {   // P: kişisel / herkese açık
                keyOp("toggle_private", "");
                return true;
            }
            if (pageKey(keyCode, v.pick().page(), v.pick().pages())) {
                return true;
            }
        }
        if (v.training() != null) {
            if (keyCode == 67) {   // C
                keyOp("toggle_cron", "");
                return true;
            }
            if (enter) {   // Enter: uyandır
                // A disabled awaken action (kind 3) still consumes Enter but sends nothing.
                if (v.training().awaken().kind() != 3) {
                    keyOp(v.training().awaken().op(), "");
                }
                return true;
            }
        }
        // Unhandled keys return false so the caller can treat them as it does any other key.
        return false;
    }

    private boolean pageKey(int keyCode, int page, int pages) {
        // ← / →: sayfa değiştir; sınırdayken de tuş tüketilir.
        if (keyCode == 263 && page > 0) {
            keyOp("page", String.valueOf(page - 1));
            return true;
        }
        if (keyCode == 262 && page < pages - 1) {
            keyOp("page", String.valueOf(page + 1));
            return true;
        }
        // Any other key returns false so the caller moves on; on a single-page view both arrows
        // reach this line and are swallowed.
        return keyCode == 263 || keyCode == 262;
    }

    private boolean marketKey(TradeScreenState.MarketView m, int keyCode, int modifiers, boolean enter) {
        if (keyCode == 265 || keyCode == 264) {   // ↑ / ↓: ilan seç
            // With no cards the arrow key is consumed and nothing changes.
            if (m.cards().isEmpty()) {
                return true;
            }
            // current stays 0 when picked matches no card, so the first Down selects index 1.
            int current = 0;
            for (int i = 0; i < m.cards().size(); i++) {
                if (m.cards().get(i).id().equals(picked)) {
                    current = i;
                }
            }
            // The target is clamped to the list, so Up at index 0 stays at 0 instead of wrapping.
            int target = Math.max(0, Math.min(m.cards().size() - 1, current + (keyCode == 265 ? -1 : 1)));
            picked = m.cards().get(target).id();
            // Scrolls LIST so the target row's span is visible, using the same 43 px pitch as
            // market(); target 3 covers 129..169.
            kit.ensureVisible(LIST, target * (ROW_H + ROW_GAP), target * (ROW_H + ROW_GAP) + ROW_H);
            // The selection change is local only, with no payload sent; the click sound plays even
            // when the target equals the current card.
            playClickSound();
            return true;
        }
        if (pageKey(keyCode, m.page(), m.pages())) {
            return true;
        }
        if (keyCode == 258 && !m.categories().isEmpty()) {   // Tab / Shift+Tab: kategoriler arasında gez
            int current = 0;
            for (int i = 0; i < m.categories().size(); i++) {
                if (m.categories().get(i).selected()) {
                    current = i;
                }
            }
            // Bit 1 is GLFW's Shift modifier. floorMod wraps in both directions, so with 5
            // categories Shift+Tab from 0 goes to 4.
            int step = (modifiers & 1) != 0 ? -1 : 1;   // Shift: geri
            keyOp("cat", m.categories().get(Math.floorMod(current + step, m.categories().size())).id());
            return true;
        }
        if (enter) {
            // selected() may set picked to the first card here if nothing was picked yet.
            TradeScreenState.MarketCard card = selected(m);
            // Enter is consumed even when there is no card or its action is disabled.
            if (card != null && card.act().kind() != 3) {
                keyOp(card.act().op(), card.id());
            }
            return true;
        }
        return false;
    }
}
