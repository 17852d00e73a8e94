/*
 * Renders a client-side pet panel whose content comes from a PetViewModel delivered through
 * setView, and turns each click and shortcut key into a small JSON action sent to the server with
 * ClientPlayNetworking. renderContent reads the current model once per frame and draws one of
 * three layouts: a species choice row, a scrolling settings list, or a card grid with a detail
 * pane beside it. Several helpers only measure (chipsWidth, detailHeight, infoHeight), and they
 * must give the same sizes the drawing code uses, or the chip row and scroll panes get the wrong
 * sizes. State shared across frames is the static model, the last model drawn (used to reset
 * scroll positions), and the species index that both mouse hover and arrow keys move.
 * handleKeyShortcut repeats the on-screen actions through the same buildAction factory, and
 * onClose tells the server the screen closed.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.lwjgl.glfw.GLFW;

/**
 * HUD pet viewer. The content mirrors the server-built {@link PetViewModel};
 * every button, card and shortcut is sent back to the server as a JSON action
 * ({op:.., id:..}).
 */
@Environment(EnvType.CLIENT)
public class PetScreen extends PanelScreen {

    /**
     * Pane ids passed to beginPane and scrollPane; the settings page also draws into the GRID
     * pane, so it shares the grid's scroll position.
     */
    static final String GRID = "pet_grid";
    static final String DETAIL = "pet_detail";

    /**
     * Card width and height in pixels; CG is the gap between columns, while rows advance by CH +
     * 4.
     */
    static final int CW = 58;
    static final int CH = 66;
    static final int CG = 4;
    /**
     * Shared spacing: between the second label/value pair in an info row, beside the settings
     * toggle, and between the detail image and its text.
     */
    static final int GAP = 10;
    static final int BTN_H = 16;

    // Palette.
    static final int C_TEXT = 0xEADBC0;
    /**
     * Palette values are plain RGB; they are passed through HudPanelRenderer.opaque before
     * drawing, except the pulsing ring on selected cards, which ORs in its own alpha byte.
     */
    static final int C_MUTED = 0xA8957A;
    static final int C_DIM = 0x6E604C;
    static final int C_GOLD = 0xF0C766;
    static final int C_GOOD = 0x9BCB6B;
    static final int C_RED = 0xE0715A;
    static final int C_WHITE = 0xFFF1C8;
    static final int C_BODY = 0xCBBFA8;

    /**
     * Sort names shown in the sort button's tooltip, each passed through Localization.translate
     * and joined with " > ".
     */
    static final String[] SORTS_TIP = {"Nadirlik", "A\u015fama", "A\u00e7l\u0131k", "\u0130sim"};

    /**
     * Latest model, written by setView and read by the render and key methods; volatile so the
     * renderer sees the newest reference, and each reader copies it into a local once so one frame
     * or key press uses a single model.
     */
    private static volatile PetViewModel view;
    /**
     * Last model drawn; compared by reference in renderContent to tell when updateShown must run.
     */
    private PetViewModel shown;
    /**
     * Index of the highlighted species card; hover and the arrow or number keys both change it,
     * and drawSpecies clamps it to the card count every frame.
     */
    private int species;

    /**
     * Replaces the model wholesale; the next frame picks it up, and passing null brings back the
     * loading placeholder.
     */
    public static void setView(PetViewModel model) {
        view = model;
    }

    public PetScreen() {
        super(Localization.translate("Petler"));
    }

    @Override protected int getPanelWidth() { return 600; }
    @Override protected int getPanelHeight() { return 340; }
    @Override protected String getMainPane() { return GRID; }

    /** Single callback factory: every button/card activation is an action sent
     *  to the server. */
    private Runnable buildAction(String op, String id, String value, Integer n) {
        // The JSON is built when the Runnable runs, not when buildAction is called; the parameters
        // are captured, so one factory serves buttons, hit zones and keys alike.
        return () -> {
            JsonObject action = new JsonObject();
            action.addProperty("op", op);
            if (id != null) action.addProperty("id", id);
            // The key for value depends on op: "mode" for mode, "name" for set, "species" for any
            // other op. For example, buildAction("choose", null, "x", null) sends
            // {"op":"choose","species":"x"}.
            if (value != null) action.addProperty(op.equals("mode") ? "mode" : op.equals("set") ? "name" : "species", value);
            // n is written as a JSON number; the pager sends -1 or 1 and the filter pills send the
            // pill's n().
            if (n != null) action.addProperty("n", n);
            ClientPlayNetworking.send(new PetViewActionPayload(action.toString()));
        };
    }

    /** Keyboard shortcuts run their action through this so they play the click sound. */
    private void runAction(Runnable action) {
        // Plays the click sound before the action runs.
        playClickSound();
        action.run();
    }

    /**
     * Bounds value to [min, max]; for example clamp(228, 186, 250) is 228 and clamp(300, 186, 250)
     * is 250.
     */
    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    static int drawWrappedText(HudPanelRenderer r, int x, int y, int width, String text, int color, boolean shadow) {
        // Null or empty text draws nothing and returns y unchanged, so callers can chain optional
        // lines without checking them.
        if (text == null || text.isEmpty()) return y;
        // Each wrapped line takes 10 px; the result is the Y just below the last line, which
        // callers use as the next line's top.
        for (String line : r.wrapText(text, width, shadow)) {
            r.drawText(x, y, line, color, shadow);
            y += 10;
        }
        return y;
    }

    static void drawCenteredText(HudPanelRenderer r, int cx, int cy, int width, String text, int color) {
        if (text == null || text.isEmpty()) return;
        var lines = r.wrapText(text, width, false);
        // Centres the block on cy: with 3 lines and cy 100, the first line starts at 100 - 30 / 2
        // = 85.
        int y = cy - lines.size() * 10 / 2;
        for (String line : lines) {
            r.drawTextCenter(cx, y, line, color, false);
            y += 10;
        }
    }

    /** Reset the panes when the page changes, and the detail pane when the
     *  detail switches to another species on the same page. */
    private void updateShown(HudPanelRenderer r, PetViewModel next) {
        // No previous model, or a different page id, counts as a page change; page() is
        // dereferenced here, so the model must supply one.
        boolean pageChanged = shown == null || !shown.page().equals(next.page());
        // A detail switch is only detected on the same page and when both models have a detail,
        // comparing their species with !=.
        boolean detailChanged = !pageChanged && shown.detail() != null && next.detail() != null
                && shown.detail().species() != next.detail().species();
        if (pageChanged) {
            // A page change resets both panes to the top; a species change only resets the detail
            // pane so the grid keeps its scroll.
            r.scrollPane(GRID, 0, true);
            r.scrollPane(DETAIL, 0, true);
        } else if (detailChanged) {
            r.scrollPane(DETAIL, 0, true);
        }
        // Recorded after the resets so the check runs once per new model, not once per frame.
        shown = next;
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        // Read once so the model cannot change between the checks and drawing below.
        PetViewModel m = view;
        r.drawCloseButton(this::onClose);
        // Before any model arrives, only the close button, a header and a centred loading line are
        // drawn.
        if (m == null) {
            r.drawHeader(Localization.translate("PETLER"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2, Localization.translate("Y\u00fckleniyor"), null);
            return;
        }
        // Reference comparison: a model object that setView sends again unchanged causes no scroll
        // reset.
        if (m != shown) updateShown(r, m);

        // Title and tabs; the chips go on the right of the same row when they fit.
        int titleWidth = r.textWidth(m.title(), true);
        r.drawShadowedText(16, 11, m.title(), 0xFFF0D493, true);
        r.addTooltip(14, 6, titleWidth + 4, 18, m.titleTip());
        // Tabs start 14 px after the title; x then tracks the right edge of the title row for the
        // chip fit test.
        int x = 16 + titleWidth + 14;
        if (m.tabs() != null) {
            List<String> labels = new ArrayList<>();
            int selected = -1;
            for (int i = 0; i < m.tabs().size(); i += 1) {
                labels.add(m.tabs().get(i).label());
                if (m.tabs().get(i).selected()) selected = i;
            }
            int tabX = x;
            // drawTabs returns the X after the last tab; the 10 px added becomes the gap before
            // the chips. Clicking a tab sends that tab's op with no other fields.
            x = r.drawTabs("pt", x, 7, labels, selected,
                    index -> buildAction(m.tabs().get(index).op(), null, null, null).run()) + 10;
            // Each tab's tooltip box is taken as its label width plus 16, stepping right from the
            // first tab's X; the shortcut shown is i + 1, matching the number keys in
            // handleKeyShortcut.
            for (int i = 0; i < labels.size(); i += 1) {
                int width = r.textWidth(labels.get(i), true) + 16;
                r.addTooltip(tabX, 7, width, 16, m.tabs().get(i).tip() + "\n" + Localization.translate("K\u0131sayol: {0}", i + 1));
                tabX += width;
            }
        }
        // Chips are laid out right to left; when they would overlap the tabs
        // they move to their own row above the content.
        int cornerRight = r.getWidth() - 14 - 16 - 8;
        int contentTop = 36, contentBottom = r.getHeight() - 14;
        boolean chipsOnTopRow;
        // With no chips the flag is set true so that nothing is drawn in the row below either.
        if (m.chips() == null) {
            chipsOnTopRow = true;
        } else {
            // Example: tabs ending at x = 300 with chips 200 px wide fit when the right edge is
            // 400 or more; otherwise the grid or settings layout draws them one row lower.
            chipsOnTopRow = x + chipsWidth(r, m) <= cornerRight;
            if (chipsOnTopRow) drawChips(r, m, cornerRight, 8);
        }
        if (m.corner() != null) {
            r.drawTextRight(cornerRight, 11, m.corner(), HudPanelRenderer.opaque(m.cornerColor()), true);
        }
        // The species and settings pages take over the whole body and return early; the settings
        // page is passed the flag so it can draw the chips itself.
        if (m.species() != null) {
            drawSpecies(r, m, contentTop, contentBottom);
            return;
        }
        if (m.settings() != null) {
            drawSettings(r, m, contentTop, contentBottom, chipsOnTopRow);
            return;
        }

        // The detail pane gets 40% of the inner width, bounded to 186..250. With a width of 600:
        // 572 * 40 / 100 = 228, so the grid gets 600 - 14 - 228 - 10 - 14 = 334 and the detail
        // starts at X 358.
        int detailW = clamp((r.getWidth() - 28) * 40 / 100, 186, 250);
        int gridW = r.getWidth() - 14 - detailW - 10 - 14;
        int detailX = r.getWidth() - 14 - detailW;
        int bodyTop = contentTop;
        // Chips that did not fit on the title row take their own 18 px row, and both the grid and
        // the detail start below it.
        if (!chipsOnTopRow) {
            drawChips(r, m, r.getWidth() - 14, bodyTop);
            bodyTop += 18;
        }
        drawCards(r, m, 14, bodyTop, gridW, contentBottom);
        if (m.detail() != null) drawDetail(r, m, m.detail(), detailX, bodyTop, detailW, contentBottom);
    }

    /** Total width of the right-aligned chip row (12px icon + text + 10px padding + 4px gap). */
    private int chipsWidth(HudPanelRenderer r, PetViewModel m) {
        // Includes a trailing 4 px gap after the last chip, so the fit test in renderContent asks
        // for 4 px more than drawChips uses.
        int total = 0;
        for (var chip : m.chips()) total += 12 + r.textWidth(chip.value(), true) + 10 + 4;
        return total;
    }

    /** Chips right-aligned from `right`: icon and value with a tinted border and fill. */
    private void drawChips(HudPanelRenderer r, PetViewModel m, int right, int y) {
        // Walks from the last chip to the first so the last one sits against the right edge; after
        // each chip, right moves left by its width plus 4.
        for (int i = m.chips().size() - 1; i >= 0; i -= 1) {
            var chip = m.chips().get(i);
            int w = 12 + r.textWidth(chip.value(), true) + 10;
            int x = right - w;
            int accent = HudPanelRenderer.opaque(chip.color());
            // Two fills make the border: an outer rect blended 45% toward the chip colour, then an
            // inner fill only 12% tinted.
            r.fillRect(x, y, w, 15, HudPanelRenderer.blendColor(0xFF3A2E24, accent, 0.45));
            r.fillRect(x + 1, y + 1, w - 2, 13, HudPanelRenderer.blendColor(0xFF120E0B, accent, 0.12));
            r.drawIcon("pet_icon_" + chip.icon(), x + 5, y + 4, 8, 8, 0xFFFFFFFF);
            r.drawText(x + 17, y + 4, chip.value(), HudPanelRenderer.opaque(chip.color()), true);
            r.addTooltip(x, y, w, 15, chip.tip());
            right = x - 4;
        }
    }

    // ---- Grid region ----

    private void drawCards(HudPanelRenderer r, PetViewModel m, int x, int top, int width, int bottom) {
        int y = top;
        // drawFilters returns the bottom of its last row; 6 px separate it from what follows.
        if (m.filters() != null) y = drawFilters(r, m, x, y, width) + 6;
        if (m.intro() != null && !m.intro().isEmpty()) {
            y = drawWrappedText(r, x, y + 2, width, String.join(" ", m.intro()), HudPanelRenderer.opaque(C_MUTED), false) + 6;
        }
        boolean paged = m.pager() != null && m.pager().pages() > 1;
        // 22 px at the bottom are kept for the pager only when there is more than one page.
        int gridBottom = bottom - (paged ? 22 : 0);
        // Columns that fit in the width minus an 8 px scrollbar margin, at least one. With width
        // 334: (326 + 4) / 62 = 5 columns, and gridLeft centres the 306 px they use, so it is x +
        // 10.
        int cols = Math.max(1, (width - 8 + CG) / (CW + CG));
        int gridLeft = x + (width - 8 - (cols * (CW + CG) - CG)) / 2;
        boolean personal = "personal".equals(m.page());
        List<PetViewModel.PetCard> highlighted = new ArrayList<>(), rest = new ArrayList<>();
        // On the personal page, dotted cards go to the upper section and the rest to the lower; on
        // other pages every card goes to rest.
        for (var card : m.cards()) (personal && card.dot() ? highlighted : rest).add(card);
        int cardsHeight = 0;
        if (personal) {
            int slots = highlighted.size() + m.empties().size();
            // Personal height: 16 px header, rows of highlighted cards plus empty slots, 6 px,
            // another 16 px header, then the rows of other cards. ceilDiv never returns below 1,
            // so each section reserves at least one 70 px row even when empty.
            cardsHeight = 16 + ceilDiv(slots, cols) * (CH + 4) + 6 + (16 + Math.max(ceilDiv(rest.size(), cols) * (CH + 4), rest.isEmpty() ? 40 : 0));
        } else {
            // Example: 7 cards in 5 columns give 2 * 70 - 4 = 136 px; no cards still gives 66
            // because of ceilDiv's minimum.
            cardsHeight = ceilDiv(rest.size(), cols) * (CH + 4) - CG;
        }
        r.drawPanel(x - 3, y - 3, width + 3, gridBottom - y + 6, false);
        // beginPane's result is used as the scroll offset; subtracting it from y moves every card
        // drawn inside the pane.
        int paneTop = y - r.beginPane(GRID, x, y, width - 8, gridBottom - y, Math.max(0, cardsHeight));
        if (personal) {
            var sections = m.sections();
            // Section headers are optional: a missing first or second section draws no header, but
            // its 16 px stays reserved.
            drawSection(r, sections.isEmpty() ? null : sections.get(0), x, paneTop, width - 8);
            int slot = 0;
            for (var card : highlighted) {
                // Highlighted cards and empty slots share one slot counter, so the empty slots
                // continue in the same rows after the dotted cards.
                drawCard(r, card, gridLeft + (slot % cols) * (CW + CG), paneTop + 16 + (slot / cols) * (CH + 4), slot++);
            }
            for (var empty : m.empties()) {
                drawEmptySlot(r, empty, gridLeft + (slot % cols) * (CW + CG), paneTop + 16 + (slot / cols) * (CH + 4));
                slot++;
            }
            // Same formula as cardsHeight, so the lower section starts where the height estimate
            // expects.
            int othersTop = paneTop + 16 + ceilDiv(slot, cols) * (CH + 4) + 6;
            drawSection(r, sections.size() > 1 ? sections.get(1) : null, x, othersTop, width - 8);
            for (int i = 0; i < rest.size(); i += 1) {
                // Lower cards get indexes from 100 so they do not repeat the indexes of the upper
                // section.
                drawCard(r, rest.get(i), gridLeft + (i % cols) * (CW + CG), othersTop + 16 + (i / cols) * (CH + 4), 100 + i);
            }
            if (rest.isEmpty()) {
                var lines = m.emptyText();
                drawCenteredText(r, x + (width - 8) / 2, othersTop + 16 + 18, width - 8 - 20, String.join(" ", lines), HudPanelRenderer.opaque(C_MUTED));
            }
        } else {
            for (int i = 0; i < rest.size(); i += 1) {
                drawCard(r, rest.get(i), gridLeft + (i % cols) * (CW + CG), paneTop + (i / cols) * (CH + 4), i);
            }
        }
        r.endPane();
        // On non-personal pages the empty text is drawn after endPane, centred in the visible grid
        // area rather than in the scrolled content.
        if (!personal && rest.isEmpty()) {
            var lines = m.emptyText();
            drawCenteredText(r, x + (width - 8) / 2, (y + gridBottom) / 2, width - 8 - 20, String.join(" ", lines), HudPanelRenderer.opaque(C_MUTED));
        }
        if (paged) {
            var pager = m.pager();
            // The arrows are disabled (style 3, no action) at the first and last page; enabled
            // ones send op page with n of -1 or 1.
            boolean prevOn = pager.page() > 0, nextOn = pager.page() < pager.pages() - 1;
            int py = bottom - BTN_H;
            r.drawButton("pgp", x, py, 22, BTN_H, "\u25c0", prevOn ? 0 : 3, false,
                    prevOn ? buildAction("page", null, null, -1) : null);
            r.drawButton("pgn", x + width - 22, py, 22, BTN_H, "\u25b6", nextOn ? 0 : 3, false,
                    nextOn ? buildAction("page", null, null, 1) : null);
            // Pages are shown counted from 1 while the model counts from 0.
            r.drawTextCenter(x + width / 2, py + 4, Localization.translate("Sayfa {0} / {1}", pager.page() + 1, pager.pages()), 0xFFA8957A, false);
        }
    }

    static int ceilDiv(int value, int by) {
        // Rounds up, never returning less than 1: ceilDiv(7, 5) = 2 and ceilDiv(0, 5) = 1. by must
        // not be zero.
        return Math.max(1, (value + by - 1) / by);
    }

    /** Section header: gold title, count, optional right hint, gold rule. */
    private void drawSection(HudPanelRenderer r, PetViewModel.Section s, int x, int y, int width) {
        if (s == null) return;
        r.drawText(x + 2, y + 2, s.title(), HudPanelRenderer.opaque(C_GOLD), true);
        int after = x + 2 + r.textWidth(s.title(), true) + 6;
        r.drawText(after, y + 2, s.count(), HudPanelRenderer.opaque(s.countColor()), false);
        after += r.textWidth(s.count(), false) + 8;
        // The hint is only drawn when it fits after the count; it is still added to the tooltip
        // either way.
        if (s.hint() != null && after + r.textWidth(s.hint(), false) <= x + width - 2) {
            r.drawTextRight(x + width - 2, y + 2, s.hint(), HudPanelRenderer.opaque(C_DIM), false);
        }
        // A 60 px gold lead-in followed by a dark rule across the rest of the width.
        r.fillRect(x, y + 12, 60, 1, HudPanelRenderer.opaque(C_GOLD));
        r.fillRect(x + 60, y + 12, width - 60, 1, 0xFF3A2E24);
        r.addTooltip(x, y, width, 13, s.tip() + (s.hint() != null ? "\n" + s.hint() : ""));
    }

    /** Filter pills followed by the sort button, wrapping onto new rows.
     *  Returns the Y below the last row. */
    private int drawFilters(HudPanelRenderer r, PetViewModel m, int x, int y, int width) {
        int px = x, py = y;
        // The first pass only places pills so rows are known before drawing; each entry holds x, y
        // and width.
        List<int[]> pills = new ArrayList<>();
        String sortLabel = Localization.translate("S\u0131rala: {0}", m.sort());
        for (var f : m.filters()) {
            int w = r.textWidth(f.label(), false) + 14;
            // A pill wraps to a new 18 px row when it would pass the right edge, unless it is
            // first on its row, so a pill wider than the row still gets a row to itself.
            if (px + w > x + width && px > x) { px = x; py += 18; }
            pills.add(new int[]{px, py, w});
            px += w + 4;
        }
        int sortW = r.textWidth(sortLabel, false) + 16;
        // The sort button follows the pills under the same wrap rule.
        if (px + sortW > x + width && px > x) {
            px = x;
            py += 18;
        }
        for (int i = 0; i < m.filters().size(); i += 1) {
            var f = m.filters().get(i);
            int[] pill = pills.get(i);
            // Unselected pills brighten their border and fill on hover.
            boolean hovered = !f.selected() && r.isHovered(pill[0], pill[1], pill[2], 15);
            float hover = r.animate("flt" + f.n(), hovered || f.selected() ? 1f : 0f, 14f);
            int base = HudPanelRenderer.opaque(f.color());
            r.fillRect(pill[0], pill[1], pill[2], 15, f.selected() ? base : HudPanelRenderer.blendColor(0xFF3A2E24, base, 0.25 + 0.35 * hover));
            r.fillRect(pill[0] + 1, pill[1] + 1, pill[2] - 2, 13, f.selected() ? HudPanelRenderer.blendColor(0xFF120E0B, base, 0.28) : HudPanelRenderer.blendColor(0xFF120E0B, base, 0.06 * hover));
            // Selected pills get a lightened label, shadowed only when the shadowed text still
            // fits with 4 px to spare.
            r.drawTextCenter(pill[0] + pill[2] / 2, pill[1] + 4, f.label(), f.selected() ? HudPanelRenderer.blendColor(base, 0xFFFFFFFF, 0.3) : base, f.selected() && r.textWidth(f.label(), true) + 4 <= pill[2]);
            // A selected pill has no hit zone, so clicking it sends nothing.
            if (!f.selected()) {
                r.addHitZone(pill[0], pill[1], pill[2], 15, buildAction("filter", null, null, f.n()));
            }
            r.addTooltip(pill[0], pill[1], pill[2], 15, f.tip() + "\n" + Localization.translate("K\u0131sayol: {0}", "F"));
        }
        r.drawButton("sort", px, py, sortW, 15, sortLabel, 0, false, buildAction("sort", null, null, null));
        List<String> sorts = Arrays.stream(SORTS_TIP).map(s -> Localization.translate(s)).toList();
        r.addTooltip(px, py, sortW, 15, Localization.translate("S\u0131ralamay\u0131 de\u011fi\u015ftir: {0}", String.join(" > ", sorts)) + "\n" + Localization.translate("K\u0131sayol: {0}", "S"));
        // Bottom of the last row, whether it holds pills or only the sort button.
        return py + 15;
    }

    /** Pet card: rarity-tinted border and fill, rarity letter, dot and badge
     *  markers, name lines, stage pips and hunger bar; selected cards get a gold
     *  inset and a pulsing gold ring, hover lifts the icon. */
    private void drawCard(HudPanelRenderer r, PetViewModel.PetCard card, int x, int y, int index) {
        boolean hovered = r.isHovered(x, y, CW, CH);
        float hover = r.animate("card:" + card.id(), hovered ? 1f : 0f, 14f);
        int rarity = HudPanelRenderer.opaque(card.rarityColor());
        // Border precedence: picked uses red, then selected uses gold, otherwise a rarity tint
        // that moves toward light gold with hover.
        int border = card.picked() ? HudPanelRenderer.opaque(C_RED)
                : card.selected() ? HudPanelRenderer.opaque(C_GOLD)
                : HudPanelRenderer.blendColor(HudPanelRenderer.blendColor(0xFF120E0B, rarity, 0.55), 0xFFF0D493, hover * 0.5);
        // While the mouse is held over the card, it is drawn 1 px lower.
        int lift = hovered && r.isMouseDown() ? 1 : 0;
        y += lift;

        r.fillRect(x, y, CW, CH, border);
        r.fillGradientRect(x + 1, y + 1, CW - 2, CH - 2, HudPanelRenderer.blendColor(0xFF17120E, rarity, 0.12 + 0.06 * hover), HudPanelRenderer.blendColor(0xFF120E0B, rarity, 0.05));
        if (card.selected() || card.picked()) r.drawBorder(x + 1, y + 1, CW - 2, CH - 2, border);

        if (card.selected()) {
            // Ring alpha is 48 plus 64 times the pulse value, shifted into the top byte over the
            // gold RGB.
            int breathe = (int) (48 + 64 * r.pulse(1.8f));
            r.drawBorder(x - 1, y - 1, CW + 2, CH + 2, (breathe << 24) | C_GOLD);
        }

        int iconSize = 40, iconX = x + (CW - iconSize) / 2, iconY = y + 3;
        // The icon rises by the rounded hover amount.
        r.drawIcon("pet_p40_" + card.species() + "_" + card.rarity(), iconX, iconY - Math.round(hover), iconSize, iconSize, 0xFFFFFFFF);

        r.drawTextRight(x + CW - 4, y + 4, card.letter(), rarity, true);
        if (card.dot()) {
            r.fillRect(x + 3, y + 4, 7, 7, 0xFF0B0806);
            r.fillRect(x + 4, y + 5, 5, 5, HudPanelRenderer.opaque(card.dotColor()));
        }
        // Name lines 9px apart; a single line sits lower.
        int ny = card.name().size() == 1 ? y + 45 : y + 41;
        for (String part : card.name()) {
            r.drawTextCenter(x + CW / 2, ny, part, card.selected() ? HudPanelRenderer.opaque(C_WHITE) : HudPanelRenderer.opaque(C_TEXT), false);
            ny += 9;
        }
        if (card.badge() != null) {
            r.fillRect(x + 2, y + 3, r.textWidth(card.badge(), false) + 4, 10, 0xFF0B0806);
            r.drawText(x + 4, y + 4, card.badge(), HudPanelRenderer.opaque(C_GOLD), false);
        }
        if (card.pips()) {
            // Pips are 6 px wide with 2 px gaps; with maxStage 3 the span is 22 px, centred at x +
            // 18. Pips with an index below stage() are gold.
            int span = card.maxStage() * 8 - 2;
            int sx = x + (CW - span) / 2;
            for (int i = 0; i < card.maxStage(); i += 1) {
                r.fillRect(sx + i * 8, y + 55, 6, 2, i < card.stage() ? HudPanelRenderer.opaque(C_GOLD) : 0xFF3A2E24);
            }
        }
        if (card.hungerBar()) {
            // Hunger bar under the name.
            int hy = card.name().size() == 1 ? y + 59 : y + 60;
            r.drawProgressBar("hun:" + card.id(), x + 5, hy, CW - 10, 3, card.hunger(), card.hungerColor());
        }
        // The shaded overlay dims the whole card and adds a label strip; the card stays clickable.
        if (card.shaded()) {
            r.fillRect(x + 1, y + 1, CW - 2, CH - 2, 0x90000000);
            r.fillRect(x + 2, y + 16, CW - 4, 14, 0xFF0B0806);
            r.drawTextCenter(x + CW / 2, y + 19, Localization.translate("YANINDA"), HudPanelRenderer.opaque(C_MUTED), true);
        }
        if (card.picked()) {
            r.drawIcon("pet_mark_x", x + (CW - 16) / 2, y + 14, 16, 16, HudPanelRenderer.opaque(C_RED));
        }

        // The hit zone and tooltip use y - lift, so the click area stays where it was while the
        // card is pressed down.
        r.addHitZone(x, y - lift, CW, CH, buildAction(card.op(), card.id(), null, null));
        // Only cards whose op is "view" show the arrow shortcut, matching visibleCards, which the
        // arrow keys step through.
        String btip = card.op().equals("view") ? Localization.translate("K\u0131sayol: {0}", "\u2190 / \u2192") : "";
        if (card.richTip() != null && !card.richTip().isEmpty()) {
            r.drawTooltipWithFooter(x, y - lift, CW, CH, card.richTip(), btip);
        } else {
            r.addTooltip(x, y - lift, CW, CH, card.tooltip() + (btip.isEmpty() ? "" : "\n" + btip));
        }
    }

    /** Dashed empty slot on the personal grid. */
    private void drawEmptySlot(HudPanelRenderer r, PetViewModel.EmptyState slot, int x, int y) {
        r.fillRect(x, y, CW, CH, 0xFF2E2419);
        r.fillRect(x + 1, y + 1, CW - 2, CH - 2, 0xFF0E0B08);
        // Short 2 px dashes every 4 px along the inner top and bottom edges.
        for (int i = x + 3; i < x + CW - 3; i += 4) {
            r.fillRect(i, y + 3, 2, 1, 0xFF3A2E24);
            r.fillRect(i, y + CH - 4, 2, 1, 0xFF3A2E24);
        }
        r.drawTextCenter(x + CW / 2, y + 22, "+", HudPanelRenderer.opaque(C_DIM), true);
        r.drawTextCenter(x + CW / 2, y + 36, Localization.translate("Bo\u015f"), HudPanelRenderer.opaque(C_DIM), false);
        // Empty slots have a tooltip but no hit zone.
        r.addTooltip(x, y, CW, CH, slot.tip());
    }

    // ---- Detail region ----

    private void drawDetail(HudPanelRenderer r, PetViewModel m, PetViewModel.PetDetail d, int x, int y, int width, int bottom) {
        // The optional top button sits above the detail panel and pushes it down by BTN_H + 4;
        // Backspace runs the same action.
        if (m.topButton() != null) {
            var top = m.topButton();
            r.drawButton("top", x, y - 2, width, BTN_H, top.label(), 0, false,
                    buildAction(top.op(), top.id(), top.extra(), null));
            r.addTooltip(x, y - 2, width, BTN_H, top.tip() + "\n" + Localization.translate("K\u0131sayol: {0}", "Backspace"));
            y += BTN_H + 4;
        }
        r.drawPanel(x, y, width, bottom - y, true);

        if (d.empty() != null) {
            // An empty detail shows a faded icon and centred message and skips the buttons, modes
            // and pane.
            r.drawIcon("pet_icon_active", x + width / 2 - 4, (y + bottom) / 2 - 18, 8, 8, 0x80FFFFFF);
            drawCenteredText(r, x + width / 2, (y + bottom) / 2, width - 20, d.empty(), HudPanelRenderer.opaque(C_MUTED));
            return;
        }

        int ix = x + 7, iw = width - 14;
        // Action row at the bottom, the mode row above it; the rest scrolls as
        // one pane (image, name block and info rows).
        int actionY = bottom - 6 - BTN_H;
        List<PetViewModel.ActionButton> acts = d.buttons();
        if (!acts.isEmpty()) {
            // Buttons share the inner width with 4 px gaps; with iw 214 and 3 buttons each is (214
            // - 8) / 3 = 68 px.
            int n = acts.size(), aw = (iw - 4 * (n - 1)) / n;
            for (int i = 0; i < n; i += 1) {
                var a = acts.get(i);
                // Kind 3 is drawn with no action and gets no shortcut text, and findButton skips
                // it, so keys cannot run it either.
                boolean ghost = a.kind() == 3;
                // Only a kind 1 button whose op is "confirm" gets the extra highlight flag.
                r.drawButton("db" + i, ix + i * (aw + 4), actionY, aw, BTN_H, a.label(), a.kind(), a.kind() == 1 && a.op().equals("confirm"),
                        ghost ? null : buildAction(a.op(), a.id(), a.extra(), null));
                r.addTooltip(ix + i * (aw + 4), actionY, aw, BTN_H, a.tip() + shortcutTip(a));
            }
        }
        int modesY = actionY;
        if (!d.modes().isEmpty()) {
            // The mode row sits 6 px above the actions and is 15 px tall; its "MOD" label takes 11
            // px more above it.
            modesY = actionY - 6 - 15;
            int n = d.modes().size(), mw = (iw - 3 * (n - 1)) / n;
            for (int i = 0; i < n; i += 1) {
                var md = d.modes().get(i);
                int mx = ix + i * (mw + 3);
                int color = HudPanelRenderer.opaque(md.color());
                // Modes that are on ignore hover and get no hit zone; clicking another sends op
                // mode with its id and extra.
                boolean hot = !md.on() && r.isHovered(mx, modesY, mw, 15);
                float mhover = r.animate("mode" + i, hot ? 1f : 0f, 14f);
                r.fillRect(mx, modesY, mw, 15, md.on() ? color : HudPanelRenderer.blendColor(0xFF3A2E24, color, 0.4 + 0.4 * mhover));
                r.fillRect(mx + 1, modesY + 1, mw - 2, 13, md.on() ? HudPanelRenderer.blendColor(0xFF120E0B, color, 0.78) : HudPanelRenderer.blendColor(0xFF120E0B, color, 0.10 + 0.10 * mhover));
                r.drawTextCenter(mx + mw / 2, modesY + 4, md.label(), md.on() ? 0xFF0B0806 : color, md.on());
                if (!md.on()) r.addHitZone(mx, modesY, mw, 15, buildAction("mode", md.id(), md.extra(), null));
                r.addTooltip(mx, modesY, mw, 15, md.tip() + "\n" + Localization.translate("K\u0131sayol: M (s\u0131radaki mod)"));
            }
            r.drawText(ix, modesY - 11, Localization.translate("MOD"), HudPanelRenderer.opaque(C_DIM), false);
            modesY -= 11;
        }

        // Middle pane; the large 112px render is used when the pane has room.
        int fy = y + 6;
        int paneSpace = modesY - 6 - fy;
        // The 112 px render needs both an inner width of at least 230 and at least 150 px of pane
        // height; otherwise 56 px.
        int imgPx = iw >= 230 && paneSpace >= 150 ? 112 : 56;
        int textX = ix + imgPx + 10;
        // With the 56 px image and iw 214 this leaves 214 - 56 - 10 - 6 = 142 px for the text.
        int textW = iw - imgPx - GAP - 6; // minus the panel padding on the right
        String fullName = String.join(" ", d.name());
        // The header is as tall as the larger of the image box and the measured text block, so
        // info rows never overlap either.
        int headerH = Math.max(imgPx + 4, detailHeight(r, d, textW, fullName));
        int infoHeight = 0;
        for (var info : d.infos()) infoHeight += infoHeight(r, info, iw - 6);
        int paneContent = headerH + 6 + infoHeight;
        // paneContent must cover everything drawn below: the header, 6 px, and the sum of
        // infoHeight for each row.
        int scroll = r.beginPane(DETAIL, ix, fy, iw, paneSpace, paneContent);

        int imgBox = imgPx + 4;
        int boxColor = HudPanelRenderer.opaque(d.rarityColor());
        r.fillRect(ix, fy - scroll, imgBox, imgBox, boxColor);
        r.fillGradientRect(ix + 1, fy - scroll + 1, imgBox - 2, imgBox - 2, HudPanelRenderer.blendColor(0xFF0B0806, boxColor, 0.18), 0xFF0B0806);
        // Slow idle bob, stronger on the large render.
        float sway = (float) Math.sin(r.nowSeconds() * 2.0);
        // sin gives -1..1, so the image bobs by up to 2 px at 112 px and 1 px at 56 px.
        int by = fy + 2 + Math.round(sway * (imgPx > 56 ? 2 : 1));
        // The same pet_p56_ icon is used at both sizes.
        r.drawIcon("pet_p56_" + d.species() + "_" + d.rarity(), ix + 2, by - scroll, imgPx, imgPx, 0xFFFFFFFF);
        String richTip = d.richTip();
        if (richTip != null && !richTip.isEmpty()) {
            r.drawTooltipWithFooter(ix, fy - scroll, imgBox, imgBox, richTip, null);
        } else {
            r.addTooltip(ix, fy - scroll, imgBox, imgBox, d.tooltip());
        }

        // Each step below has a matching term in detailHeight; changing a spacing here needs the
        // same change there.
        int ty = fy - scroll;
        ty = drawWrappedText(r, textX, ty + 2, textW, fullName, HudPanelRenderer.opaque(C_WHITE), true);
        ty = drawWrappedText(r, textX, ty, textW, d.line2(), HudPanelRenderer.opaque(d.line2Color()), false);
        ty += 1;
        if (d.status() != null) {
            // Stage pips and the "stage/max" text are only drawn when the detail has a status.
            for (int i = 0; i < d.maxStage(); i += 1) {
                r.fillRect(textX + i * 8, ty + 2, 6, 3, i < d.stage() ? HudPanelRenderer.opaque(C_GOLD) : 0xFF3A2E24);
            }
            r.drawText(textX + d.maxStage() * 8 + 2, ty, d.stage() + "/" + d.maxStage(), HudPanelRenderer.opaque(C_MUTED), false);
            // 12 px for the pip row and 16 px for the tag give the 28 px that detailHeight adds
            // for a status.
            ty += 12;
            r.drawTag(textX, ty, d.status(), d.statusColor(), false);
            ty += 16;
            if (d.extra() != null) ty = drawWrappedText(r, textX, ty, textW, d.extra(), HudPanelRenderer.opaque(C_GOLD), false);
        }
        if (d.chanceLabel() != null) {
            r.drawText(textX, ty, d.chanceLabel(), HudPanelRenderer.opaque(C_MUTED), false);
            ty += 11;
            // The bar fills the text width minus the shadowed percentage text and 6 px, but never
            // below 20 px.
            int bar = textW - r.textWidth(d.chance(), true) - 6;
            r.drawProgressBar("chance", textX, ty + 2, Math.max(20, bar), 5, d.chanceFraction(), d.chanceColor());
            r.drawTextRight(textX + textW, ty, d.chance(), HudPanelRenderer.opaque(C_WHITE), true);
        }

        // Info rows, under the image and name block.
        int iy = fy + headerH + 6;
        for (var info : d.infos()) {
            drawInfo(r, info, ix, iy - scroll, iw - 6);
            iy += infoHeight(r, info, iw - 6);
        }
        r.endPane();
    }

    /** Pixel height of the name + status block next to the image. */
    private int detailHeight(HudPanelRenderer r, PetViewModel.PetDetail d, int width, String fullName) {
        // Starts with 2 px for the name offset, 10 px per wrapped line of name and line2, plus the
        // 1 px gap.
        int h = 2 + r.wrapText(fullName, width, true).size() * 10
                + r.wrapText(d.line2() == null ? "" : d.line2(), width, false).size() * 10 + 1;
        if (d.status() != null) {
            h += 28 + (d.extra() == null ? 0 : r.wrapText(d.extra(), width, false).size() * 10);
        }
        // 11 px for the chance label plus 10 reserved for the bar line.
        if (d.chanceLabel() != null) h += 21;
        return h;
    }

    private int infoHeight(HudPanelRenderer r, PetViewModel.DetailInfo info, int width) {
        return switch (info.kind()) {
            case "pair" -> {
                int first = r.textWidth(info.a() + " " + info.b(), false);
                int second = info.c() == null ? 0 : r.textWidth(info.c() + " " + info.d(), false);
                // Example: width 200, first pair 120 px, second 90 px: 120 + 10 + 90 = 220 > 200,
                // so the second pair wraps and the row is 22 px.
                yield second > 0 && first + GAP + second > width ? 22 : 11;
            }
            case "bar" -> 12;
            case "gap" -> 4;
            // Any other kind is wrapped text at 10 px per line.
            default -> r.wrapText(info.a(), width, false).size() * 10;
        };
    }

    /** Muted label + accent-coloured value, returning the end X. */
    private int drawLabelValue(HudPanelRenderer r, int x, int y, String label, String value, int color) {
        r.drawText(x, y, label, HudPanelRenderer.opaque(C_MUTED), false);
        // The value starts after the label plus one space.
        int vx = x + r.textWidth(label + " ", false);
        r.drawText(vx, y, value, HudPanelRenderer.opaque(color), false);
        return vx + r.textWidth(value, false);
    }

    private void drawInfo(HudPanelRenderer r, PetViewModel.DetailInfo info, int x, int y, int width) {
        switch (info.kind()) {
            case "pair" -> {
                int end = drawLabelValue(r, x, y, info.a(), info.b(), info.color());
                if (info.c() != null) {
                    // Right-align the second pair when the whole row fits,
                    // otherwise put it on its own row.
                    int second = r.textWidth(info.c() + " " + info.d(), false);
                    if (end + GAP + second <= x + width) {
                        // Right-aligned to the edge, but never closer than GAP to the first pair.
                        drawLabelValue(r, Math.max(end + GAP, x + width - second), y, info.c(), info.d(), info.color2());
                    } else {
                        // Wrapped pairs go 11 px lower, inside the 22 px that infoHeight gives
                        // this case.
                        drawLabelValue(r, x, y + 11, info.c(), info.d(), info.color2());
                    }
                }
            }
            case "bar" -> {
                r.drawText(x, y, info.a(), HudPanelRenderer.opaque(C_MUTED), false);
                // The bar starts at least 28 px in so short labels still line up; its width is
                // never below 10 px.
                int barX = Math.max(28, r.textWidth(info.a(), false) + 6);
                int barW = width - barX - r.textWidth(info.b(), false) - 6;
                r.drawProgressBar("info:" + info.a(), x + barX, y + 2, Math.max(10, barW), 4, info.fraction(), info.color());
                r.drawTextRight(x + width, y, info.b(), HudPanelRenderer.opaque(info.color()), false);
            }
            case "gap" -> {
            }
            default -> drawWrappedText(r, x, y, width, info.a(), HudPanelRenderer.opaque(info.color()), false);
        }
        if (info.tip() != null && !info.tip().isEmpty()) {
            // The tooltip box covers the row's full height as computed by infoHeight.
            r.drawTooltipWithFooter(x, y, width, infoHeight(r, info, width), info.tip(), null);
        }
    }

    private static String shortcutTip(PetViewModel.ActionButton button) {
        // Kind 3 buttons show no shortcut, matching findButton, which ignores them.
        if (button.kind() == 3) return "";
        return switch (button.op()) {
            case "toggle", "confirm" -> "\n" + Localization.translate("K\u0131sayol: {0}", "Enter");
            case "feed" -> "\n" + Localization.translate("K\u0131sayol: {0}", "B");
            case "upgrade" -> "\n" + Localization.translate("K\u0131sayol: {0}", "U");
            // A "view" button shows Backspace, the key that runs the top button.
            case "view" -> "\n" + Localization.translate("K\u0131sayol: {0}", "Backspace");
            default -> "";
        };
    }

    // ---- Species page ----

    /** One equal-width card per species: icon that rises on hover, name,
     *  talent, description and a choose button. Hovering a card selects it. */
    private void drawSpecies(HudPanelRenderer r, PetViewModel m, int y, int bottom) {
        int x = 14, width = r.getWidth() - 28;
        if (m.intro() != null && !m.intro().isEmpty()) {
            y = drawWrappedText(r, x + 2, y + 2, width, String.join(" ", m.intro()), HudPanelRenderer.opaque(C_MUTED), false) + 6;
        }
        // 14 px at the bottom are kept for the note line when there is one.
        int clipBottom = bottom - (m.note() == null ? 0 : 14);

        // n is at least 1 so the width division works with an empty list. With width 572 and 3
        // species, each card is (572 - 16) / 3 = 185 px.
        int n = Math.max(1, m.species().size()), gap = 8;
        int cardW = (width - gap * (n - 1)) / n;
        int cardH = clipBottom - y;
        // 112 px icons need a card at least 124 px wide and 230 px tall; otherwise 56 px.
        int iconPx = cardW >= 124 && cardH >= 230 ? 112 : 56;
        // Clamped each frame because the species list may shrink when a new model arrives.
        species = Math.max(0, Math.min(species, n - 1));

        for (int i = 0; i < m.species().size(); i += 1) {
            var sp = m.species().get(i);
            int cx = x + i * (cardW + gap);
            boolean hot = r.isHovered(cx, y, cardW, cardH);
            // Hovering a card makes it the selection, so Enter then picks the card under the
            // mouse.
            if (hot) species = i;
            float pop = r.animate("sp" + i, hot || species == i ? 1f : 0f, 10f);
            r.drawAccentPanel(cx, y, cardW, cardH, C_GOLD, pop, species == i);

            int midX = cx + cardW / 2;
            // The icon rises up to 3 px as the card's pop value grows.
            int iconY = y + 8 - Math.round(3 * pop);
            r.fillRect(midX - iconPx / 2 - 2, iconY, iconPx + 4, iconPx + 4, HudPanelRenderer.blendColor(0xFF3A2E24, 0xFFC9A04A, pop));
            r.fillGradientRect(midX - iconPx / 2 - 1, iconY + 1, iconPx + 2, iconPx + 2, 0xFF2A2219, 0xFF0B0806);
            r.drawIcon("pet_p56_" + sp.species() + "_" + sp.rarity(), midX - iconPx / 2, iconY + 2, iconPx, iconPx, 0xFFFFFFFF);

            int ty = y + 8 + iconPx + 10;
            for (String line : r.wrapText(sp.name(), cardW - 10, true)) {
                r.drawTextCenter(midX, ty, line, HudPanelRenderer.opaque(C_WHITE), true);
                ty += 10;
            }
            for (String line : r.wrapText(sp.talent(), cardW - 10, false)) {
                r.drawTextCenter(midX, ty, line, HudPanelRenderer.opaque(C_GOLD), false);
                ty += 10;
            }
            ty += 2;
            for (String line : r.wrapText(String.join(" ", sp.desc()), cardW - 12, false)) {
                r.drawTextCenter(midX, ty, line, HudPanelRenderer.opaque(C_BODY), false);
                ty += 9;
            }

            // The button is at least 64 px wide, or the label plus 18 px if wider, but never wider
            // than the card minus 16.
            int buttonW = Math.min(cardW - 16, Math.max(64, r.textWidth(Localization.translate("SE\u00c7"), true) + 18));
            r.drawButton("choose" + i, midX - buttonW / 2, y + cardH - 8 - BTN_H, buttonW, BTN_H, Localization.translate("SE\u00c7"), 1, species == i,
                    buildAction("choose", null, sp.id(), null));
            // The number shown is i + 1 plus the tab count, the same offset handleKeyShortcut uses
            // so species keys come after the tab keys.
            r.addTooltip(cx, y, cardW, cardH, sp.tip() + "\n" + Localization.translate("Se\u00e7mek i\u00e7in SE\u00c7 ya da Enter") + "\n" + Localization.translate("K\u0131sayol: {0}", (i + 1 + (m.tabs() == null ? 0 : m.tabs().size())) + " / \u2190 \u2192"));
        }
        if (m.note() != null) {
            r.drawTextCenter(x + width / 2, clipBottom + 5, m.note(), HudPanelRenderer.opaque(C_DIM), false);
        }
    }

    // ---- Settings page ----

    /** One card per setting with its icon, title, wrapped description and an
     *  on/off toggle; rows grow with the description and scroll as one pane. */
    private void drawSettings(HudPanelRenderer r, PetViewModel m, int y, int bottom, boolean chipsOnTopRow) {
        int x = 14;
        int width = r.getWidth() - 28;
        // When the chips did not fit on the title row, the settings page draws them itself on its
        // first row.
        if (!chipsOnTopRow) {
            drawChips(r, m, r.getWidth() - 14, y);
            y += 18;
        }
        if (m.intro() != null && !m.intro().isEmpty()) {
            y = drawWrappedText(r, x + 2, y + 2, width, String.join(" ", m.intro()), HudPanelRenderer.opaque(C_MUTED), false) + 6;
        }
        // Space for the note is taken from the bottom: 10 px per wrapped line plus 6.
        int clipBottom = bottom - (m.note() == null ? 0 : r.wrapText(m.note(), width, false).size() * 10 + 6);

        int cardW = width - 8;
        int toggleW = 26;
        List<Integer> heights = new ArrayList<>();
        int totalHeight = 0;
        for (var set : m.settings()) {
            // A row is 17 px of title plus 10 px per description line plus 3, and at least 28; two
            // lines give 40. The wrap width matches the drawing call below.
            int h = Math.max(28, 17 + r.wrapText(set.desc(), cardW - 30 - toggleW - 60, false).size() * 10 + 3);
            heights.add(h);
            totalHeight += h + 4;
        }

        // Content height is the rows plus their 4 px gaps, without the gap after the last row.
        int pane = r.beginPane(GRID, x, y, cardW, clipBottom - y, Math.max(0, totalHeight - 4));
        int ry = y - pane;
        for (int i = 0; i < m.settings().size(); i += 1) {
            var set = m.settings().get(i);
            int h = heights.get(i);
            boolean hot = r.isHovered(x, ry, cardW, h);
            float pop = r.animate("set:" + set.name(), hot ? 1f : 0f, 14f);
            float togglePos = r.animate("seton:" + set.name(), set.on() ? 1f : 0f, 10f);
            r.drawAccentPanel(x, ry, cardW, h, set.on() ? 0x9BCB6B : 0x5A4A3A, pop, false);

            // Ring around the setting icon, driven by the hover amount.
            int ringX = x + 8, ringY = ry + (h - 16) / 2;
            r.drawSquareFrame(ringX, ringY, 16, pop);
            r.drawIcon("pet_icon_" + set.icon(), ringX + 4, ringY + 4, 8, 8, 0xFFFFFFFF);

            r.drawText(x + 32, ry + 5, set.title(), HudPanelRenderer.opaque(C_WHITE), true);
            drawWrappedText(r, x + 32, ry + 16, cardW - 30 - toggleW - 60, set.desc(), HudPanelRenderer.opaque(C_MUTED), false);

            // Toggle switch, eased between its two positions and colours.
            int tx = x + cardW - GAP - toggleW, ty = ry + (h - 12) / 2;
            r.drawTextRight(tx - 8, ty + 2, set.on() ? Localization.translate("A\u00c7IK") : Localization.translate("KAPALI"), HudPanelRenderer.opaque(set.on() ? C_GOOD : C_RED), true);
            r.fillRect(tx, ty, toggleW, 12, HudPanelRenderer.blendColor(0xFF5A4A3A, HudPanelRenderer.opaque(C_GOOD), togglePos));
            r.fillRect(tx + 1, ty + 1, toggleW - 2, 10, HudPanelRenderer.blendColor(0xFF1C1610, 0xFF2E4A22, togglePos));
            // The knob slides (26 - 12) * togglePos, from 0 to 14 px, as the animated value moves
            // between off and on.
            r.fillRect(tx + 1 + Math.round((toggleW - 12) * togglePos), ty + 1, 10, 10, HudPanelRenderer.blendColor(HudPanelRenderer.opaque(C_DIM), HudPanelRenderer.opaque(C_GOOD), togglePos));

            // The whole row is the click target; it sends op set with the setting's name under the
            // "name" key.
            r.addHitZone(x, ry, cardW, h, buildAction("set", null, set.name(), null));
            r.addTooltip(x, ry, cardW, h, set.on() ? Localization.translate("Kapatmak i\u00e7in t\u0131kla") : Localization.translate("A\u00e7mak i\u00e7in t\u0131kla"));
            ry += h + 4;
        }
        r.endPane();
        if (m.note() != null) {
            drawWrappedText(r, x + 2, clipBottom + 6, width, m.note(), HudPanelRenderer.opaque(C_DIM), false);
        }
    }

    // ---- Keyboard ----

    /** Cards in display order (dotted cards first on the personal page),
     *  keeping only those that are selected with the "view" action. */
    private List<PetViewModel.PetCard> visibleCards(PetViewModel m) {
        List<PetViewModel.PetCard> out = new ArrayList<>();
        // Same order as drawCards on the personal page: dotted cards first, then the rest; empty
        // slots are not part of it.
        if ("personal".equals(m.page())) {
            for (var c : m.cards()) if (c.dot()) out.add(c);
            for (var c : m.cards()) if (!c.dot()) out.add(c);
        } else {
            out.addAll(m.cards());
        }
        // Cards with another op are dropped, so the arrow keys only move among cards that open a
        // detail.
        out.removeIf(c -> !c.op().equals("view"));
        return out;
    }

    private PetViewModel.ActionButton findButton(PetViewModel m, String op) {
        if (m.detail() == null) return null;
        // Returns the first matching button that is not kind 3, or null when there is no detail or
        // no match.
        for (var b : m.detail().buttons()) if (b.op().equals(op) && b.kind() != 3) return b;
        return null;
    }

    @Override
    protected boolean handleKeyShortcut(int keyCode, int scanCode) {
        PetViewModel m = view;
        // Returns false with no model so the key is not consumed here.
        if (m == null) return false;
        // Number keys switch tabs.
        if (m.tabs() != null && keyCode >= GLFW.GLFW_KEY_1
                && keyCode < GLFW.GLFW_KEY_1 + m.tabs().size()) {
            // Keys 1 up to the tab count map to tabs by offset from GLFW_KEY_1; pressing the
            // already selected tab is consumed without sending.
            var tab = m.tabs().get(keyCode - GLFW.GLFW_KEY_1);
            if (!tab.selected()) runAction(buildAction(tab.op(), null, null, null));
            return true;
        }
        boolean confirm = keyCode == GLFW.GLFW_KEY_ENTER
                || keyCode == GLFW.GLFW_KEY_KP_ENTER;
        if (m.species() != null) {
            int n = m.species().size();
            // Number keys and arrows move the species selection, Enter chooses it.
            int base = GLFW.GLFW_KEY_1 + (m.tabs() == null ? 0 : m.tabs().size());
            // Species number keys start right after the tab keys; with 2 tabs, key 3 selects the
            // first species.
            if (keyCode >= base
                    && keyCode < base + n) {
                // Number keys and arrows only move the local selection; nothing is sent until
                // Enter.
                species = keyCode - base;
            } else if (keyCode == GLFW.GLFW_KEY_LEFT) {
                species = Math.max(0, species - 1);
            } else if (keyCode == GLFW.GLFW_KEY_RIGHT) {
                species = Math.min(n - 1, species + 1);
            } else if (confirm && species < n) {
                // species < n guards an empty list.
                runAction(buildAction("choose", null, m.species().get(species).id(), null));
            } else {
                // Other keys on the species page are not consumed, so the grid shortcuts below
                // never run there.
                return false;
            }
            return true;
        }
        // F cycles the filter pills, S changes the sort.
        if (m.filters() != null && keyCode == GLFW.GLFW_KEY_F) {
            // selected falls back to 0 when no pill is selected. Example: 4 filters with n 3
            // selected sends n (3 + 1) % 4 = 0.
            int selected = 0;
            for (var f : m.filters()) if (f.selected()) selected = f.n();
            runAction(buildAction("filter", null, null, (selected + 1) % m.filters().size()));
            return true;
        }
        if (m.filters() != null && keyCode == GLFW.GLFW_KEY_S) {
            runAction(buildAction("sort", null, null, null));
            return true;
        }
        // Backspace runs the top button; left/right step the card selection;
        // Enter confirms (else toggles), B feeds, U upgrades, M cycles the mode.
        if (keyCode == GLFW.GLFW_KEY_BACKSPACE && m.topButton() != null) {
            // Same JSON as clicking the top button.
            runAction(buildAction(m.topButton().op(), m.topButton().id(), m.topButton().extra(), null));
            return true;
        }
        // Left and right step the card selection.
        boolean leaving = keyCode == GLFW.GLFW_KEY_LEFT || keyCode == GLFW.GLFW_KEY_RIGHT;
        if (leaving) {
            List<PetViewModel.PetCard> cards = visibleCards(m);
            // Consumed even with no cards so the keys do nothing else here.
            if (cards.isEmpty()) return true;
            int current = -1;
            for (int i = 0; i < cards.size(); i += 1) if (cards.get(i).selected()) current = i;
            // With no selection the first card is chosen; otherwise the step is clamped to the
            // ends. With 5 cards and the last selected, Right gives 4 again.
            int next = current < 0 ? 0 : Math.max(0, Math.min(cards.size() - 1, current + (keyCode == GLFW.GLFW_KEY_LEFT ? -1 : 1)));
            // At either end next equals current and nothing is sent.
            if (next != current) runAction(buildAction("view", cards.get(next).id(), null, null));
            return true;
        }
        if (confirm) {
            // Enter prefers a confirm button and falls back to toggle; the key is consumed even
            // when neither exists.
            var button = findButton(m, "confirm");
            if (button == null) button = findButton(m, "toggle");
            if (button != null) runAction(buildAction(button.op(), button.id(), button.extra(), null));
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_B || keyCode == GLFW.GLFW_KEY_U) {
            // B runs feed and U runs upgrade when that button exists and is not kind 3; both keys
            // are consumed regardless.
            var button = findButton(m, keyCode == GLFW.GLFW_KEY_B ? "feed" : "upgrade");
            if (button != null) runAction(buildAction(button.op(), button.id(), button.extra(), null));
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_M && m.detail() != null && !m.detail().modes().isEmpty()) {
            List<PetViewModel.ActionButton> modes = m.detail().modes();
            int current = 0;
            // current is the last mode that is on, or 0 if none is.
            for (int i = 0; i < modes.size(); i += 1) if (modes.get(i).on()) current = i;
            // Wraps around: with 3 modes and the third on, M selects the first.
            var next = modes.get((current + 1) % modes.size());
            runAction(buildAction("mode", next.id(), next.extra(), null));
            return true;
        }
        // Unhandled keys return false so they are not consumed here.
        return false;
    }

    @Override
    public void onClose() {
        // The server is told the screen closed before the base close runs.
        ClientPlayNetworking.send(new PetViewActionPayload("{\"op\":\"closed\"}"));
        super.onClose();
    }
}
