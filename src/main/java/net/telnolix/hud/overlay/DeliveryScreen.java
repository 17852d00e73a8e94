/*
 * Client panel that lists pending deliveries from the last view the server sent and lets the
 * player claim one row, claim all rows, or request a refresh. The static setView and setWaiting
 * store the incoming view and the pending count in volatile fields. Each frame renderContent reads
 * view once and draws a header tag, an optional notice, a scrolling row list and a footer. Claims
 * go out through sendAction as small JSON op objects. The asked set and the askedAll flag mark
 * requests as in progress until a different view object arrives, when syncShown clears them;
 * closing always sends "closed".
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.lwjgl.glfw.GLFW;

/**
 * Teslimat kutusu: web mağazadan alınan eşyalar ve sandıklar burada bekler;
 * satır satır ya da topluca envantere alınır.
 */
@Environment(EnvType.CLIENT)
public class DeliveryScreen extends PanelScreen {

    /** Kaydırılan listenin anahtarı. */
    static final String LIST = "deliveries";

    /**
     * The list's content height is derived from the card height and the gap between cards.
     */
    static final int CARD_H = 46;
    static final int CARD_GAP = 5;
    /**
     * Width of the AL button, also reserved when the row's text area and tooltip are sized.
     */
    static final int AL_W = 72;
    /**
     * Edge length of the icon frame in each row.
     */
    static final int SLOT = 34;

    /**
     * Height of the footer strip under the list.
     */
    static final int FOOT_H = 26;

    /** Sunucudan gelen son görünüm. */
    private static volatile DeliveryView view;
    /** Bekleyen teslimat sayısı. {@code -1}: henüz bilinmiyor. */
    private static volatile int waiting = -1;

    /** Son çizilen görünüm. */
    private DeliveryView shown;
    /** Bu görünümde alınması istenen satırlar. */
    private final Set<Long> asked = new HashSet<>();
    /** Bu görünümde "hepsini al" istendi mi. */
    private boolean askedAll;

    public DeliveryScreen() {
        super(Localization.translate("Teslimat Kutusu"));
    }

    /**
     * A non-null view also overwrites waiting with its ready count. A null clears the view but
     * leaves waiting as it was.
     */
    public static void setView(DeliveryView v) {
        view = v;
        if (v != null) waiting = v.ready();
    }

    public static void setWaiting(int n) {
        waiting = n;
    }

    public static int waiting() {
        return waiting;
    }

    @Override
    protected int getPanelWidth() { return 560; }

    @Override
    protected int getPanelHeight() { return 330; }

    @Override
    protected int getInnerWidth() { return 440; }

    @Override
    protected int getInnerHeight() { return 240; }

    @Override protected String getMainPane() { return LIST; }

    /**
     * Builds {"op": op, "id": id}, leaving id out when it is null, and sends it as a
     * DeliveryViewActionPayload. A claim passes the row's long id as a decimal string.
     */
    static void sendAction(String op, String id) {
        JsonObject o = new JsonObject();
        o.addProperty("op", op);
        if (id != null) o.addProperty("id", id);
        ClientPlayNetworking.send(new DeliveryViewActionPayload(o.toString()));
    }

    /** Yeni görünüm gelince açık istekler sıfırlanır; duyuru yeniyse vurgulanır. */
    private void syncShown(HudPanelRenderer r, DeliveryView v) {
        // Snapping to 1 lets renderNotice's animate call fade the highlight back to 0. This fires
        // when the notice text differs from the last view's, or on the first view that has a
        // notice.
        if (shown != null && v.notice() != null
                && !v.notice().equals(shown.notice()))
            r.snapAnim("notice", 1f);
        if (shown == null && v.notice() != null)
            r.snapAnim("notice", 1f);
        // Pending marks belong to the old view. A new view from the server counts as their answer,
        // so the AL and all buttons become live again.
        asked.clear();
        askedAll = false;
        shown = v;
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        // Read once, so the whole frame draws from one view even if setView replaces it meanwhile.
        DeliveryView v = view;
        r.drawCloseButton(this::onClose);
        if (v == null) {
            r.drawHeader(Localization.translate("TESLİMAT KUTUSU"), null);
            r.drawTextCenter(r.getWidth() / 2, r.getHeight() / 2 - 4,
                    Localization.translate("Yükleniyor"), 0xFFA8957A, false);
            return;
        }
        // Reference comparison: any new view object triggers a reset, even one with equal
        // contents.
        if (v != shown) syncShown(r, v);

        r.drawHeader(v.title(), null);
        renderHeader(r, v);

        int y = 36;
        int left = 14, contentW = r.getWidth() - 14 * 2;
        // The footer sits 14 pixels above the bottom, and the list fills from y down to 6 pixels
        // above the footer.
        int footY = r.getHeight() - 14 - FOOT_H;

        // renderNotice returns the notice's bottom edge, and the list starts 6 pixels below it.
        if (v.notice() != null && !v.notice().isBlank())
            y = renderNotice(r, v, left, y, contentW) + 6;
        renderRows(r, v, left, y, contentW, footY - 6 - y);
        renderFooter(r, v, left, footY, contentW);
    }

    // =====================================================================
    // Başlık — "ne kadar bekliyor" tek bakışta
    // =====================================================================

    private void renderHeader(HudPanelRenderer r, DeliveryView v) {
        // The ready count takes precedence. If nothing is ready but some deliveries are locked,
        // that count is shown; otherwise the empty message is shown.
        String line = v.ready() > 0
                ? Localization.translate("{0} teslimat seni bekliyor", v.ready())
                : v.locked() > 0
                        ? Localization.translate("{0} teslimat diğer karakterlerinde", v.locked())
                        : Localization.translate("Bekleyen teslimat yok");
        int col = v.ready() > 0 ? 0xF0C766 : 0xA8957A;
        int tw = r.textWidth(line, v.ready() > 0) + 10;
        // Right-aligned, leaving 14 + 16 + 8 pixels free at the right edge.
        int bx = r.getWidth() - 14 - 16 - 8 - tw;
        int by = 8;
        if (v.ready() > 0) {
            // Bekleyen varken etiket nabız atar.
            int glow = (int) (0x20 + 0x50 * r.pulse(1.4f));
            r.drawBorder(bx - 1, by - 1, tw + 2, 15, (glow << 24) | 0xF0C766);
        }
        r.drawTag(bx, by, line, col, v.ready() > 0);
        r.addTooltip(bx, by, tw, 13, Localization.translate(
                "Web mağazadan aldığın eşyalar ve sandıklar burada seni bekler.\n"
                        + "Rütbe, Cron Taşı, sezon bileti ve karakter slotu hesabına kendiliğinden tanımlanır."));
    }

    // =====================================================================
    // Duyuru şeridi
    // =====================================================================

    private int renderNotice(HudPanelRenderer r, DeliveryView v, int x, int y, int w) {
        List<String> lines = r.wrapText(v.notice(), w - 24, false);
        // The height is 8 pixels of padding plus 10 per wrapped line, so two lines give 28.
        int h = 8 + lines.size() * 10;
        // The alpha of the server colour is dropped, and full opacity is added back at each use.
        int tc = v.noticeColor() & 0x00FFFFFF;
        float a = r.animate("notice", 0f, 1.6f);
        r.fillRect(x, y, w, h, HudPanelRenderer.blendColor(0xFF3A2E24, 0xFF000000 | tc, 0.5));
        r.fillRect(x + 1, y + 1, w - 2, h - 2,
                HudPanelRenderer.blendColor(0xFF16110D, 0xFF000000 | tc, 0.12f + 0.25f * a));
        r.fillRect(x + 1, y + 1, 3, h - 2, 0xFF000000 | tc);
        int ty = y + 5;
        for (String line : lines) {
            r.drawText(x + 12, ty, line, 0xFF000000 | tc, false);
            ty += 10;
        }
        return y + h;
    }

    // =====================================================================
    // Satırlar
    // =====================================================================

    private void renderRows(HudPanelRenderer r, DeliveryView v, int x, int y, int w, int h) {
        // The frame is drawn 3 pixels outside the list area on every side.
        r.drawPanel(x - 3, y - 3, w + 6, h + 6, false);

        if (v.rows().isEmpty()) {
            List<String> hints = r.wrapText(v.emptyHint() == null ? "" : v.emptyHint(),
                    Math.min(w - 40, 380), false);
            // The block is the 14-pixel title line plus 10 per hint, centred vertically; each hint
            // sits 4 pixels below its 10-pixel step.
            int block = 14 + hints.size() * 10, by = y + (h - block) / 2;
            r.drawTextCenter(x + w / 2, by, v.empty(), 0xFFA8957A, true);
            for (String hint : hints) {
                by += 10;
                r.drawTextCenter(x + w / 2, by + 4, hint, 0xFF6E604C, false);
            }
            return;
        }

        // Total height without a trailing gap: three rows give 3 * 51 - 5 = 148.
        int content = v.rows().size() * (CARD_H + CARD_GAP) - CARD_GAP;
        // The value beginPane returns is subtracted from the start, so rows move up as it grows;
        // endPane closes the pane after the loop.
        int rowY = y - r.beginPane(LIST, x, y, w, h, content);
        // When the content overflows the pane, rows are drawn 8 pixels narrower.
        int rowW = content > h ? w - 8 : w;
        for (DeliveryView.Row row : v.rows()) {
            // Yalnız görünen satırlar çizilir.
            if (rowY + CARD_H >= y && rowY <= y + h)
                renderRow(r, row, x, rowY, rowW);
            // rowY advances for every row, drawn or not, so the rows after it keep their
            // positions.
            rowY += CARD_H + CARD_GAP;
        }
        r.endPane();
    }

    private void renderRow(HudPanelRenderer r, DeliveryView.Row row, int x, int y, int w) {
        boolean hov = r.isHovered(x, y, w, CARD_H);
        // Keyed by row id, so a row keeps its own hover fade when the list scrolls or changes
        // order.
        float a = r.animate("row:" + row.id(), hov ? 1f : 0f, 12f);
        // Kendi satırlarımız satırın renginde, diğerleri sönük tonda.
        boolean mine = row.mine();
        // Own rows use the row colour forced opaque; other rows use one fixed muted tone.
        r.drawAccentPanel(x, y, w, CARD_H,
                mine ? 0xFF000000 | (row.color() & 0x00FFFFFF) : 0xFF6E5A40, a, false);

        int ix = x + 8, iy = y + 6;
        r.drawSquareFrame(ix, iy, SLOT, a);
        // When drawItemOrIcon returns false, a "?" fills the slot instead.
        if (!r.drawItemOrIcon(ix + 1, iy + 1, row.icon(), true, 0xFFFFFFFF)) {
            r.drawTextCenter(ix + SLOT / 2, iy + SLOT / 2 - 4, "?", 0xFF6E604C, true);
        }
        // Başkasının satırında ikon karartılır.
        if (!mine) {
            r.fillRect(ix + 1, iy + 1, SLOT - 2, SLOT - 2, 0x90120E0B);
        }
        // Amounts of 1 or less show no count, neither as a badge nor after the name.
        if (row.amount() > 1) {
            String q = "×" + row.amount();
            r.drawShadowedText(ix + SLOT - 1 - r.textWidth(q, true), iy + SLOT - 9,
                    q, 0xFFF0D493, true);
        }

        int tx = ix + SLOT + 10;
        // Text and the row tooltip stop 10 pixels left of the AL button, so the button gets its
        // own tooltip.
        int textRight = x + w - 10 - AL_W - 10;
        int nameCol = mine ? 0xFF000000 | (row.color() & 0x00FFFFFF) : 0xFFA8957A;
        r.drawText(tx, y + 7, row.name() + (row.amount() > 1 ? "  ×" + row.amount() : ""),
                nameCol, mine);
        r.drawText(tx, y + 19, row.source(), mine ? 0xFFA8957A : 0xFF6E604C, false);
        r.drawText(tx, y + 30, row.date(), 0xFF6E604C, false);
        r.addTooltip(x, y, textRight - x, CARD_H, row.tooltip());

        // AL butonu satırın sağ ucunda; başkasının satırında yerine kilit metni.
        int bx = x + w - 10 - AL_W, by = y + (CARD_H - 18) / 2;
        if (mine) {
            // A row counts as sent if it was claimed on its own or is covered by a pending all
            // request.
            boolean sent = askedAll || asked.contains(row.id());
            r.drawButton("al:" + row.id(), bx, by, AL_W, 18,
                    sent ? Localization.translate("Alınıyor") : Localization.translate("AL"),
                    sent ? 3 : 1, false, () -> {
                        // Marked before sending; the mark lasts until syncShown sees a new view.
                        asked.add(row.id());
                        sendAction("claim", String.valueOf(row.id()));
                    });
            r.addTooltip(bx, by, AL_W, 18, row.stacks() > 1
                    ? Localization.translate("Envanterine al (en fazla {0} yer)", row.stacks())
                    : Localization.translate("Envanterine al"));
        } else {
            // Lock text wraps to half the space right of the text column, at least 80 pixels. It
            // is centred vertically and right-aligned.
            List<String> lock = r.wrapText(
                    row.lockText() == null ? Localization.translate("Kilitli") : row.lockText(),
                    Math.max(80, (w - (tx - x)) / 2 - 10), false);
            int ly = y + (CARD_H - lock.size() * 10) / 2 + 1;
            for (String line : lock) {
                r.drawTextRight(x + w - 10, ly, line, 0xFF6E604C, false);
                ly += 10;
            }
        }
    }

    // =====================================================================
    // Alt çubuk — yer sayısı + "hepsini al"
    // =====================================================================

    private void renderFooter(HudPanelRenderer r, DeliveryView v, int x, int y, int w) {
        // With zero free slots this line switches to the warning colour.
        r.drawText(x + 2, y + 5,
                Localization.translate("Envanterinde {0} boş yer", v.freeSlots()),
                v.freeSlots() > 0 ? 0xFFA8957A : 0xFFE0715A, false);
        r.drawText(x + 2, y + 15,
                Localization.translate("Sığmayan teslimat kutuda bekler; hiçbir şey yere düşmez."),
                0xFF6E604C, false);

        String lbl = v.ready() > 1
                ? Localization.translate("HEPSİNİ AL ({0})", v.ready())
                : Localization.translate("HEPSİNİ AL");
        // The button is at least 110 wide, otherwise the label width plus 20.
        int bw = Math.max(110, r.textWidth(lbl, true) + 20);
        int bx = x + w - bw;
        // Live only when something is ready and no all request is pending; claimAll repeats this
        // check for the Enter path.
        boolean live = v.ready() > 0 && !askedAll;
        r.drawButton("all", bx, y + 3, bw, 20,
                askedAll ? Localization.translate("Alınıyor") : lbl,
                live ? 1 : 3,
                live, this::claimAll);
        r.addTooltip(bx, y + 3, bw, 20,
                Localization.translate("Sığan her teslimatı envanterine al (Enter)"));
    }

    /** Bekleyen tüm teslimatları tek istekle ister. */
    private void claimAll() {
        DeliveryView v = view;
        // Reads the static view rather than shown. The askedAll check lets repeated presses send
        // only one request per view.
        if (v == null || v.ready() == 0 || askedAll) return;
        askedAll = true;
        sendAction("all", null);
    }

    @Override
    protected boolean handleKeyShortcut(int key, int scanCode) {
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            playClickSound();
            claimAll();
            return true;
        }
        // R only sends a refresh op and changes nothing locally.
        if (key == GLFW.GLFW_KEY_R) {
            playClickSound();
            sendAction("refresh", null);
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        // Sent on every close, including ones that follow a claim.
        sendAction("closed", null);
        super.onClose();
    }
}
