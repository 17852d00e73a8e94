/*
 * Draws the shop page held in a static view and turns clicks and keys into op messages sent as
 * WebshopActionPayload JSON. The screen never edits the page itself; it waits for a new view via
 * setView. Each frame renderContent hides both gift edit boxes, then draws categories and
 * products, and, when a detail product exists outside BROWSE, a detail pane chosen by the screen
 * string. renderEditBox shows a box again only while the gift form is drawn. shownProduct and
 * giftOpen keep local gift-form state per product, and onClose sends "close" before closing.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/** Web shop screen. Draws the {@link WebshopView} sent by the server and sends
 *  only interaction ops back. Categories on the left, the product list beside
 *  them, and the selected product's detail on the right once one is picked. */
@Environment(EnvType.CLIENT)
public class WebshopScreen extends PanelScreen {
    /**
     * Pane id shared by the product list's beginPane call and getMainPane.
     */
    static final String LIST = "list";
    /** Category column width. */
    static final int CAT_W = 120;
    /**
     * Rows are drawn 26 high but advance by 28, leaving a 2-pixel gap, and the pane's content
     * height is also counted at 28 per product.
     */
    static final int ROW_H = 26;

    /**
     * Static so setView and clearView work without a screen instance, and volatile so a write from
     * another thread is seen by rendering. Readers copy it to a local once, so one frame or key
     * press uses a single view.
     */
    private static volatile WebshopView view;

    private EditBox recipientField;
    private EditBox messageField;
    /** Whether the gift recipient fields are open. */
    private boolean giftOpen;
    /**
     * Id of the product whose gift fields were last loaded; it starts null, so the first detail
     * shown always loads them.
     */
    private String shownProduct;

    public WebshopScreen() {
        super(Localization.translate("Mağaza"));
    }

    /**
     * Only swaps the page; the edit-box hints set in init keep the labels the view had at that
     * time.
     */
    public static void setView(WebshopView newView) {
        view = newView;
    }

    public static void clearView() {
        view = null;
    }

    @Override protected int getPanelWidth() { return 600; }
    @Override protected int getPanelHeight() { return 320; }
    @Override protected int getInnerWidth() { return 470; }
    @Override protected int getInnerHeight() { return 250; }
    @Override protected String getMainPane() { return LIST; }

    @Override
    protected void init() {
        super.init();
        // The hint comes from the view's labels at init; if no view has arrived yet, the hint
        // stays empty.
        recipientField = createEditBox(16, view == null ? "" : view.label("recipient", ""));
        // Usernames only — other characters are stripped as they are typed.
        recipientField.setResponder(text -> {
            // If setValue reports the change back to this responder, the cleaned text equals
            // itself, so the second pass stops. For example, "a b!" becomes "ab".
            String cleaned = text.replaceAll("[^A-Za-z0-9_]", "");
            if (!cleaned.equals(text)) {
                recipientField.setValue(cleaned);
            }
        });
        messageField = createEditBox(120, view == null ? "" : view.label("message", ""));
    }

    /**
     * Boxes start hidden at a 10×10 placeholder size; renderEditBox gives them real geometry when
     * the gift form is drawn.
     */
    private EditBox createEditBox(int maxLength, String placeholder) {
        EditBox box = addRenderableWidget(
                new EditBox(font, 0, 0, 10, 10, Component.literal(placeholder)));
        box.setMaxLength(maxLength);
        box.setBordered(false);
        box.setHint(Component.literal(placeholder));
        box.setVisible(false);
        return box;
    }

    /**
     * Every message has op, v (null becomes "") and n. For example, clicking the third category
     * sends {"op":"cat","v":"","n":2}. Only "gift" adds the recipient, trimmed, and the message,
     * untrimmed.
     */
    private void sendAction(String op, String v, int n) {
        JsonObject payload = new JsonObject();
        payload.addProperty("op", op);
        payload.addProperty("v", v == null ? "" : v);
        payload.addProperty("n", n);
        if ("gift".equals(op)) {
            payload.addProperty("name", recipientField.getValue().trim());
            payload.addProperty("message", messageField.getValue());
        }
        ClientPlayNetworking.send(new WebshopActionPayload(payload.toString()));
    }

    private Runnable actionRunnable(String op, String v, int n) {
        // Both fields lose focus before sending. Otherwise a later Enter would still go to the
        // focused-field branch of handleKeyShortcut and send "gift" instead of buy or confirm.
        return () -> {
            recipientField.setFocused(false);
            messageField.setFocused(false);
            sendAction(op, v, n);
        };
    }

    @Override
    public void onClose() {
        // Tell the server the shop was closed.
        sendAction("close", "", 0);
        super.onClose();
    }

    /** Keyboard shortcuts: ENTER buys or confirms, BACKSPACE goes back; inside a
     *  focused gift field ENTER commits the gift and ESCAPE leaves the field. */
    @Override
    protected boolean handleKeyShortcut(int keyCode, int scanCode) {
        // If both fields report focus, the recipient field wins.
        EditBox focused = recipientField.isFocused() ? recipientField
                : messageField.isFocused() ? messageField : null;
        // While a field has focus, only Enter (257 or 335) and Escape (256) are taken. Every other
        // key returns false, so typing and Backspace stay with the box.
        if (focused != null) {
            if (keyCode == 257 || keyCode == 335) {
                focused.setFocused(false);
                if (focused == recipientField || focused == messageField) {
                    sendAction("gift", "", 0);
                }
                return true;
            }
            if (keyCode == 256) {
                focused.setFocused(false);
                return true;
            }
            return false;
        }
        WebshopView v = view;
        if (v == null) {
            return false;
        }
        // Backspace sends "back" on every page except BROWSE. It is only reached when no gift
        // field has focus.
        if (keyCode == 259 && !"BROWSE".equals(v.screen())) {
            sendAction("back", "", 0);
            return true;
        }
        // Enter buys on DETAIL and confirms on CONFIRM. On any other page it is still consumed but
        // sends nothing.
        if (keyCode != 257 && keyCode != 335) {
            return false;
        }
        if ("DETAIL".equals(v.screen())) {
            sendAction("buy", "", 0);
        } else if ("CONFIRM".equals(v.screen())) {
            sendAction("confirm", "", 0);
        }
        return true;
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        // Both boxes are hidden each frame and shown again only by renderEditBox, so they vanish
        // as soon as the gift form isn't drawn.
        recipientField.setVisible(false);
        messageField.setVisible(false);
        r.drawCloseButton(this::onClose);
        WebshopView v = view;
        // Until the first view arrives, only a header and a centred loading line are drawn.
        if (v == null) {
            r.drawHeader(Localization.translate("MAĞAZA"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2,
                    Localization.translate("Mağaza yükleniyor"), null);
            return;
        }
        r.drawHeader(v.title(), null);
        // The balance is right-aligned, leaving 14 + 16 + 10 pixels for the margin and the close
        // button.
        r.drawTextRight(r.getWidth() - 14 - 16 - 10,
                11, v.balanceText(), -997530, false);

        int top = 36;
        int bottom = r.getHeight() - 14;
        int left = 14;
        int right = r.getWidth() - 14;
        // A null list from the server is treated as empty.
        List<WebshopView.Category> categories = v.categories() == null ? List.of() : v.categories();

        // Category column.
        int y = top;
        for (int i = 0; i < categories.size(); i++) {
            WebshopView.Category c = categories.get(i);
            // The active category row has no action. Others send "cat" with their index as n; rows
            // are 18 high and 20 apart.
            r.drawRow("cat" + i, left, y, CAT_W, 18, c.on(), c.on() ? null : actionRunnable("cat", "", i));
            r.drawText(left + 8, y + 5, c.name(),
                    c.on() ? -994157 : -1385536, c.on());
            y += 20;
        }
        // Top-up line under the category list.
        r.drawText(left, bottom - 10, v.topUp(),
                -9543604, false);

        int listX = left + CAT_W + 10;
        // A null screen also passes this test, because the string literal's equals returns false
        // on null.
        boolean hasDetail = v.detail() != null && !"BROWSE".equals(v.screen());
        // With a detail pane, the list takes 5/12 of the remaining width, but never less than 150.
        // For example, 400 × 5 / 12 = 166 by integer division; 300 gives 125, raised to 150.
        int listW = hasDetail ? Math.max(150, (right - listX) * 5 / 12) : (right - listX);

        List<WebshopView.Product> products = v.products() == null ? List.of() : v.products();
        if (products.isEmpty()) {
            r.drawTitledLine(listX + listW / 2, (top + bottom) / 2, v.empty(), null);
        } else {
            r.drawPanel(listX - 3, top - 3, listW + 6, bottom - top - 12, false);
            // Rows start at top minus the value beginPane returns for this pane, and the pane's
            // content height is products.size() × 28.
            int listTop = top - r.beginPane(LIST, listX, top, listW,
                    bottom - top - 18, products.size() * 28);
            int rowY = listTop;
            for (WebshopView.Product p : products) {
                // A row is selected when its id matches the detail product's id.
                boolean selected = v.detail() != null && p.id().equals(v.detail().id());
                r.drawRow("p:" + p.id(), listX, rowY, listW, ROW_H, selected,
                        actionRunnable("prod", p.id(), 0));
                r.drawText(listX + 8, rowY + 5, p.name(),
                        selected ? -994157 : -1385536, selected);
                r.drawTextRight(listX + listW - 8, rowY + 5, p.priceText(), -997530, false);
                if (p.description() != null && !p.description().isBlank()) {
                    List<String> descLines = r.wrapText(p.description(), listW - 16, false);
                    // Only the first wrapped line is shown, with "…" when the text wraps further.
                    // The tooltip repeats the whole text wrapped at 220.
                    r.drawText(listX + 8, rowY + 15, descLines.getFirst() + (descLines.size() > 1 ? "…" : ""),
                            -9543604, false);
                    // Full description on hover.
                    r.addTooltip(listX, rowY, listW, ROW_H,
                            String.join("\n", r.wrapText(p.description(), 220, false)));
                }
                rowY += 28;
            }
            r.endPane();
        }

        // The note is drawn at the foot only when there is no detail pane; with one, the detail
        // pane shows it.
        if (hasDetail) {
            renderDetail(r, v, listX + listW + 12, top, right, bottom);
        } else if (v.note() != null) {
            // Without a detail pane the note sits at the foot, green when ok, red otherwise.
            r.drawText(listX, bottom - 10, v.note(),
                    v.noteOk() ? -6567061 : -2068134, false);
        }
    }

    private void renderDetail(HudPanelRenderer r, WebshopView v, int x, int top, int right, int bottom) {
        WebshopView.Product p = v.detail();
        int w = right - x;
        // Reset the gift fields when another product is shown.
        if (!p.id().equals(shownProduct)) {
            shownProduct = p.id();
            giftOpen = v.gift() != null;
            recipientField.setValue(v.gift() == null ? "" : v.gift().to());
            messageField.setValue(v.gift() != null && v.gift().message() != null ? v.gift().message() : "");
        }
        r.drawPanel(x - 3, top - 3, w + 6, bottom - top + 6, true);
        int y = top + 2;
        for (String line : r.wrapText(p.name(), w - 8, true)) {
            r.drawText(x + 4, y, line, -994157, true);
            y += 10;
        }
        if (p.description() != null && !p.description().isBlank()) {
            for (String line : r.wrapText(p.description(), w - 8, false)) {
                // Lines stop once y passes top + 70.
                if (y > top + 70) {
                    break; // keep the action area visible
                }
                r.drawText(x + 4, y, line, -5728902, false);
                y += 10;
            }
        }
        y += 4;

        // The default branch covers DETAIL and any other value not matched above. BROWSE never
        // gets here, because hasDetail excludes it.
        switch (v.screen()) {
            case "WAIT" -> r.drawTextCenter(x + w / 2, y + 20, v.label("wait", "…"),
                    -994157, true);
            case "RESULT" -> {
                for (String line : r.wrapText(v.note() == null ? "" : v.note(), w - 8, false)) {
                    r.drawText(x + 4, y, line,
                            v.noteOk() ? -6567061 : -2068134, true);
                    y += 10;
                }
                r.drawButton("back", x + 4, bottom - 24, 90, 18,
                        v.label("back", "GERİ"), 0, false, actionRunnable("back", "", 0));
            }
            case "CONFIRM" -> {
                r.drawText(x + 4, y, p.qty() + " × " + p.priceText() + " = " + p.totalText(),
                        -1385536, true);
                y += 12;
                for (String line : r.wrapText(v.confirmText() == null ? "" : v.confirmText(), w - 8, false)) {
                    r.drawText(x + 4, y, line, -5728902, false);
                    y += 10;
                }
                if (v.afterText() != null) {
                    r.drawText(x + 4, y + 2, v.afterText(), -997530, false);
                }
                r.drawButton("back", x + 4, bottom - 24, 80, 18,
                        v.label("back", "GERİ"), 0, false, actionRunnable("back", "", 0));
                r.drawButton("confirm", right - 124, bottom - 24, 120, 18,
                        v.label("confirm", "ONAYLA"), 1, true, actionRunnable("confirm", "", 0));
            }
            default -> { // product detail: quantity, gift and buy
                // Quantity buttons appear only when max exceeds 1. They send n = −1 or +1, and the
                // shown count comes back from the server as p.qty().
                if (p.max() > 1) {
                    r.drawText(x + 4, y + 4, v.label("qty", "Adet"), -5728902, false);
                    // Buttons sit at bx and bx + 44, each 16 wide, and the count is centred at bx
                    // + 30 between them.
                    int bx = x + 4 + r.textWidth(v.label("qty", "Adet"), false) + 8;
                    r.drawButton("q-", bx, y, 16, 16, "−", 0, false, actionRunnable("qty", "", -1));
                    r.drawTextCenter(bx + 30, y + 4, String.valueOf(p.qty()), -1385536, true);
                    r.drawButton("q+", bx + 44, y, 16, 16, "+", 0, false, actionRunnable("qty", "", 1));
                    y += 20;
                }
                r.drawText(x + 4, y, p.totalText(), -997530, true);
                y += 14;
                if (p.giftable()) {
                    WebshopView.Gift gift = v.gift();
                    // A gift the server already holds shows its recipient and a clear button.
                    // Otherwise a toggle opens the local form, and once open the two fields and a
                    // set button are drawn.
                    if (gift != null) {
                        r.drawText(x + 4, y, "🎁 → "
                                        + (gift.character() == null ? gift.to() : gift.to() + " (" + gift.character() + ")"),
                                -6567061, true);
                        r.drawButton("gclear", right - 64, y - 3, 60, 14,
                                v.label("giftClear", "Kaldır"), 4, false, actionRunnable("giftclear", "", 0));
                        y += 12;
                        if (gift.message() != null) {
                            r.drawText(x + 4, y, "“" + gift.message() + "”", -5728902, false);
                            y += 12;
                        }
                    } else if (!giftOpen) {
                        r.drawButton("gopen", x + 4, y - 2, w - 8, 16,
                                "🎁 " + v.label("giftToggle", "Hediye olarak gönder"),
                                4, false, () -> giftOpen = true);
                        y += 18;
                    } else {
                        renderEditBox(r, recipientField, x + 4, y, w - 8, 16);
                        y += 20;
                        renderEditBox(r, messageField, x + 4, y, w - 8, 16);
                        y += 20;
                        // Sends "gift" with the current field contents; the server's reply decides
                        // whether a gift is set.
                        r.drawButton("gset", x + 4, y, w - 8, 16, v.label("giftSet", "Alıcıyı onayla"),
                                0, false, actionRunnable("gift", "", 0));
                        y += 20;
                    }
                }
                if (v.note() != null) {
                    for (String line : r.wrapText(v.note(), w - 8, false)) {
                        r.drawText(x + 4, y, line,
                                v.noteOk() ? -6567061 : -2068134, false);
                        y += 10;
                    }
                }
                r.drawButton("back", x + 4, bottom - 24, 80, 18,
                        v.label("back", "GERİ"), 0, false, actionRunnable("back", "", 0));
                // The label switches to the gift wording while a gift is set; the op sent is "buy"
                // either way.
                r.drawButton("buy", right - 124, bottom - 24, 120, 18,
                        v.gift() != null ? v.label("giftBuy", "HEDİYE GÖNDER") : v.label("buy", "SATIN AL"),
                        1, true, actionRunnable("buy", "", 0));
            }
        }
    }

    /**
     * The slot is drawn in panel coordinates, while the widget is placed in screen coordinates and
     * sized by the renderer's scale. For example, at scale 2 with width 200 and height 16, the box
     * is round(192 × 2) = 384 wide and round(9 × 2) = 18 high, placed at y + 4. The minimums 10
     * and 8 guard very small scales.
     */
    private void renderEditBox(HudPanelRenderer r, EditBox box, int x, int y, int width, int height) {
        r.drawSlot(x, y, width, height, box.isFocused());
        box.setX(r.toScreenX(x + 4));
        box.setY(r.toScreenY(y + (height - 8) / 2));
        box.setWidth(Math.max(10, Math.round((width - 8) * r.getScale())));
        box.setHeight(Math.max(8, Math.round(9.0F * r.getScale())));
        box.setVisible(true);
    }
}
