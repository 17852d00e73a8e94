/*
 * Client-side screen that draws pet data pushed from the server and turns every click or key into
 * a small JSON op sent back over PetViewActionPayload. update stores the newest PetViewData in a
 * static volatile field. Each draw reads that field once, and on a new instance accept resets the
 * scroll panes before anything is painted. draw paints the header row (title, tabs, chips, corner
 * text) and then hands off to exactly one body: the species picker, the settings list, or the card
 * grid with its detail panel. key reads the same field and reuses op, so keyboard shortcuts send
 * the same ops as the matching buttons, and onClose sends a final closed op.
 */
package net.telnolix.hud.pet;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import org.lwjgl.glfw.GLFW;

/** Pet screen.
 *
 * <p>Renders a {@link PetViewData} using the shared parchment kit: titled chrome, tabs,
 * a filter bar and a card grid on the left, a detail panel on the right; or a species picker
 * or a settings page in their place.
 *
 * <p>This screen only owns layout, scroll, animation and input. Every action the player takes
 * sends the op back over {@link PetViewActionPayload}.
 */
@Environment(EnvType.CLIENT)
public class PetScreen extends ParchScreen {
    /**
     * Pane ids for kit.pane and kit.scrollBy; the settings page also draws into GRID, so resetting
     * GRID resets whichever list is on screen.
     */
    static final String GRID = "pet_grid";
    static final String DETAIL = "pet_detail";

    /**
     * Card width, height and column gap in pixels; rows advance by CH + 4, which equals CH + CG
     * while CG is 4.
     */
    static final int CW = 58, CH = 66, CG = 4;
    static final int GAP = 10;
    static final int BTN_H = 16;
    /**
     * Colours are RGB with no alpha byte; most draw calls wrap them in ParchKit.argb, while
     * literals that already carry a 0xFF top byte are passed as they are.
     */
    static final int C_TEXT = 0xEADBC0, C_MUTED = 0xA8957A, C_DIM = 0x6E604C, C_GOLD = 0xF0C766;
    static final int C_GOOD = 0x9BCB6B, C_RED = 0xE0715A, C_WHITE = 0xFFF1C8, C_BODY = 0xCBBFA8;
    /**
     * Only used to build the sort button tooltip; the sort op itself carries no value, so this
     * list only describes the order to the player.
     */
    static final String[] SORTS_TIP = {"Nadirlik", "Aşama", "Açlık", "İsim"};

    /**
     * Static and volatile so that update can store data before any screen exists and from any
     * thread; draw and key each copy it to a local once, so one frame or key press works on a
     * single snapshot.
     */
    private static volatile PetViewData view;
    /**
     * The last instance passed through accept, compared by reference in draw to detect fresh data.
     */
    private PetViewData shown;
    /** Highlighted species card on a registry page. */
    private int species;

    /**
     * Only swaps the reference; nothing redraws here, and the next draw picks it up. Passing null
     * puts the screen back into its loading state.
     */
    public static void update(PetViewData data) {
        view = data;
    }

    public PetScreen() {
        super("Petler");
    }

    @Override
    protected int prefW() {
        return 600;
    }

    @Override
    protected int prefH() {
        return 340;
    }

    @Override
    protected String mainPane() {
        return GRID;
    }

    /** Build an action that sends one op to the server. */
    private Runnable op(String id, String pet, String opt, Integer n) {
        return () -> {
            JsonObject act = new JsonObject();
            act.addProperty("op", id);
            if (pet != null) {
                act.addProperty("id", pet);
            }
            if (opt != null) {
                act.addProperty(id.equals("mode") ? "mode" : id.equals("set") ? "name" : "species", opt);
            }
            if (n != null) {
                act.addProperty("n", n);
            }
            ClientPlayNetworking.send(new PetViewActionPayload(act.toString()));
        };
    }

    /**
     * Keyboard paths go through here so that they play clickSound before the op runs.
     */
    private void keyOp(Runnable action) {
        clickSound();
        action.run();
    }

    /**
     * If min exceeds max, min wins, because the outer Math.max is applied last.
     */
    static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Word-wrap and draw a paragraph, returning the y below it. */
    static int para(ParchKit kit, int x, int y, int w, String text, int color, boolean shadow) {
        if (text == null || text.isEmpty()) {
            return y;
        }
        for (String l : kit.wrap(text, w, shadow)) {
            kit.text(x, y, l, color, shadow);
            y += 10;
        }
        return y;
    }

    /** Word-wrap and centre a paragraph on {@code cx}, vertically centred on {@code y}. */
    static void centerWrap(ParchKit kit, int cx, int y, int w, String text, int color) {
        if (text == null || text.isEmpty()) {
            return;
        }
        List<String> lines = kit.wrap(text, w, false);
        // Moves up by half the block height so the block straddles y; for example, three lines
        // shift up by 15 px.
        y -= lines.size() * 10 / 2;
        for (String l : lines) {
            kit.center(cx, y, l, color, false);
            y += 10;
        }
    }

    /** Swap in newly received data, resetting panes whose content changed underneath. */
    private void accept(ParchKit kit, PetViewData fresh) {
        if (shown == null || !shown.page().equals(fresh.page())) {
            kit.scrollBy(GRID, 0, true);
            kit.scrollBy(DETAIL, 0, true);
        } else if (shown.detail() != null && fresh.detail() != null
                && shown.detail().species() != fresh.detail().species()) {
            kit.scrollBy(DETAIL, 0, true);
        }
        shown = fresh;
    }

    @Override
    protected void draw(ParchKit kit) {
        PetViewData data = view;
        // Registered before the null check so the close control still works while the screen waits
        // for data.
        kit.close(this::onClose);

        // No data has arrived yet: only a header and a loading message are drawn, and the rest of
        // the frame is skipped.
        if (data == null) {
            kit.header("PETLER", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Yükleniyor", null);
            return;
        }
        // The comparison is by reference, so every object passed to update triggers accept once,
        // even when its content is unchanged.
        if (data != shown) {
            accept(kit, data);
        }

        int titleW = kit.width(data.title(), true);
        kit.shadowed(16, 11, data.title(), 0xFFF0D493, true);
        // The hover area is padded around the shadowed title: it starts 2 px to the left and 5 px
        // above, and is titleW + 4 wide.
        kit.tooltip(14, 6, titleW + 4, 18, data.titleTip());

        // tx tracks where the next header element may start; after the tabs it becomes the value
        // returned by kit.tabs plus 10.
        int tx = 16 + titleW + 14;
        if (data.tabs() != null) {
            List<String> labels = new ArrayList<>();
            int selectedTab = -1;
            // If several tabs claim to be selected, the last one wins; if none do, -1 is passed.
            for (int i = 0; i < data.tabs().size(); i++) {
                labels.add(data.tabs().get(i).label());
                if (data.tabs().get(i).selected()) {
                    selectedTab = i;
                }
            }
            int tabX = tx;
            tx = kit.tabs("pt", tabX, 7, labels, selectedTab,
                    i -> op(data.tabs().get(i).op(), null, null, null).run()) + 10;
            // Widths are recomputed as label width plus 16 so each tooltip covers one tab. The
            // shortcut number i + 1 matches the digit keys handled in key.
            for (int i = 0; i < labels.size(); i++) {
                int w = kit.width(labels.get(i), true) + 16;
                kit.tooltip(tabX, 7, w, 16,
                        data.tabs().get(i).tip() + "\nKısayol: " + (i + 1));
                tabX += w;
            }
        }
        // Right limit for the chips and the corner text: the screen width less 38 px (14 + 16 +
        // 8).
        int right = kit.w() - 14 - 16 - 8;
        int top = 36;
        int bottom = kit.h() - 14;

        boolean chipsInline = true;
        if (data.chips() != null) {
            // Chips stay on the header row only if their total width fits between tx and right.
            // Otherwise the grid and settings bodies draw them on their own row; the species page
            // does not draw them in that case.
            if (tx + chipsWidth(kit, data) <= right) {
                chips(kit, data, right, 8);
            } else {
                chipsInline = false;
            }
        }
        if (data.corner() != null) {
            kit.right(right, 11, data.corner(), ParchKit.argb(data.cornerColor()), true);
        }

        // Body precedence: species picker first, then settings, then the grid with its detail
        // panel.
        if (data.species() != null) {
            species(kit, data, top, bottom);
            return;
        }
        if (data.settings() != null) {
            settings(kit, data, top, bottom, chipsInline);
            return;
        }

        // Main grid with the detail panel beside it.
        int detailW = clamp((kit.w() - 28) * 40 / 100, 186, 250);
        int detailX = kit.w() - 14 - detailW;
        if (!chipsInline) {
            chips(kit, data, kit.w() - 14, top);
            // The chip row is 15 px tall plus a 3 px gap, and it pushes the grid and detail tops
            // down together.
            top += 18;
        }
        grid(kit, data, 14, top, detailX - GAP - 14, bottom);
        if (data.detail() != null) {
            detail(kit, data, data.detail(), detailX, top, detailW, bottom);
        }
    }

    /**
     * Adds 12 px of icon padding, the value width, 10 px of right padding and the 4 px gap that
     * chips() leaves between chips. The last chip's gap is counted too, so the fit test errs on
     * the tight side.
     */
    private int chipsWidth(ParchKit kit, PetViewData data) {
        int w = 0;
        for (PetViewData.Chip chip : data.chips()) {
            w += 12 + kit.width(chip.value(), true) + 10 + 4;
        }
        return w;
    }

    private void chips(ParchKit kit, PetViewData data, int right, int y) {
        // Iterates backwards from the right edge, so the list still reads left to right with its
        // last chip flush right.
        for (int i = data.chips().size() - 1; i >= 0; i--) {
            PetViewData.Chip chip = data.chips().get(i);
            int w = 12 + kit.width(chip.value(), true) + 10;
            int x = right - w;
            kit.rect(x, y, w, 15, ParchKit.mix(0xFF3A2E24, ParchKit.argb(chip.color()), 0.45));
            kit.rect(x + 1, y + 1, w - 2, 13, ParchKit.mix(0xFF120E0B, ParchKit.argb(chip.color()), 0.12));
            kit.blit("pet_icon_" + chip.icon(), x + 5, y + 4, 8, 8, 0xFFFFFFFF);
            kit.text(x + 17, y + 4, chip.value(), ParchKit.argb(chip.color()), true);
            kit.tooltip(x, y, w, 15, chip.tip());
            right -= 4 + w;
        }
    }

    // ── Grid ─────────────────────────────────────────────────────────────────────

    private void grid(ParchKit kit, PetViewData data, int x, int y, int w, int bottom) {
        int cur = y;
        if (data.filters() != null) {
            // cur walks down the column: filter rows, optional intro paragraph, then the scrolling
            // card well below them.
            cur = filters(kit, data, x, cur, w) + 6;
        }
        if (data.intro() != null && !data.intro().isEmpty()) {
            cur = para(kit, x, cur + 2, w, String.join(" ", data.intro()), ParchKit.argb(C_MUTED), false) + 6;
        }

        boolean paged = data.pager() != null && data.pager().pages() > 1;
        // Reserves 22 px for the pager row only when there is more than one page.
        int listBottom = bottom - (paged ? 22 : 0);
        int usable = w - 8;
        // Column count counts one extra gap so that n cards need n*CW + (n-1)*CG. With w = 334:
        // usable is 326, (330)/62 gives 5 columns, they span 306 px, and cx0 = x + 10 centres
        // them.
        int cols = Math.max(1, (usable + CG) / (CW + CG));
        int cx0 = x + (usable - (cols * CW + (cols - 1) * CG)) / 2;

        // Only the "personal" page is split. Cards with a dot go to the live list and the rest to
        // dormant; on any other page every card lands in dormant, which then just means "all
        // cards".
        boolean split = "personal".equals(data.page());
        List<PetViewData.Card> live = new ArrayList<>();
        List<PetViewData.Card> dormant = new ArrayList<>();
        for (PetViewData.Card card : data.cards()) {
            (!split || !card.dot() ? dormant : live).add(card);
        }
        // Empty-slot placeholders share the live rows. rows() never returns less than one, so an
        // empty section still reserves a row.
        int liveH = rows(live.size() + (split ? data.empties().size() : 0), cols) * (CH + 4);
        int dormantH = rows(dormant.size(), cols) * (CH + 4);
        // Split height: a 16 px header, the live rows, a 6 px gap, a second 16 px header, then the
        // dormant rows (at least 40 px for the empty message). Unsplit height drops the 4 px gap
        // under the last row.
        int total = split ? 16 + liveH + 6 + 16 + Math.max(dormantH, dormant.isEmpty() ? 40 : 0)
                : dormantH - 4;

        kit.well(x - 3, cur - 3, w + 3, listBottom - cur + 6, false);
        // The value returned by kit.pane is subtracted from the start y, so everything drawn
        // before endPane is shifted up by it.
        int py = cur - kit.pane(GRID, x, cur, usable, listBottom - cur, Math.max(0, total));

        if (split) {
            List<PetViewData.Section> sections = data.sections();
            section(kit, sections.isEmpty() ? null : sections.get(0), x, py, usable);
            int idx = 0;
            for (PetViewData.Card card : live) {
                card(kit, card, cx0 + (idx % cols) * (CW + CG), py + 16 + (idx / cols) * (CH + 4), idx++);
            }
            // idx continues from the live cards, so empty slots fill the next cells of the same
            // grid.
            for (PetViewData.Slot slot : data.empties()) {
                emptySlot(kit, slot, cx0 + (idx % cols) * (CW + CG), py + 16 + (idx / cols) * (CH + 4));
                idx++;
            }
            int inactiveY = py + 16 + liveH + 6;
            section(kit, sections.size() > 1 ? sections.get(1) : null, x, inactiveY, usable);
            for (int i = 0; i < dormant.size(); i++) {
                card(kit, dormant.get(i), cx0 + (i % cols) * (CW + CG),
                        inactiveY + 16 + (i / cols) * (CH + 4), 100 + i);
            }
            // The empty message for the inactive section is drawn inside the pane, so it scrolls
            // with the cards above it.
            if (dormant.isEmpty()) {
                centerWrap(kit, x + usable / 2, inactiveY + 16 + 18, usable - 20,
                        String.join(" ", data.emptyText()), ParchKit.argb(C_MUTED));
            }
        } else {
            for (int i = 0; i < dormant.size(); i++) {
                card(kit, dormant.get(i), cx0 + (i % cols) * (CW + CG), py + (i / cols) * (CH + 4), i);
            }
        }
        kit.endPane();

        // On unsplit pages the empty message is drawn after endPane, centred on the well, so it
        // does not scroll.
        if (!split && dormant.isEmpty()) {
            centerWrap(kit, x + usable / 2, (cur + listBottom) / 2, usable - 20,
                    String.join(" ", data.emptyText()), ParchKit.argb(C_MUTED));
        }
        if (paged) {
            PetViewData.Pager pg = data.pager();
            // Pages are zero-based and shown one-based. At either end the arrow is drawn with
            // style 3 and a null action, and the page op sends a relative step of -1 or +1.
            boolean canBack = pg.page() > 0;
            boolean canForward = pg.page() < pg.pages() - 1;
            int pbY = bottom - 16;
            kit.button("pgp", x, pbY, 22, 16, "◀", canBack ? 0 : 3, false,
                    canBack ? op("page", null, null, -1) : null);
            kit.button("pgn", x + w - 22, pbY, 22, 16, "▶", canForward ? 0 : 3, false,
                    canForward ? op("page", null, null, 1) : null);
            kit.center(x + w / 2, pbY + 4, "Sayfa " + (pg.page() + 1) + " / " + pg.pages(), 0xFFA8957A, false);
        }
    }

    /** Number of card rows needed for {@code count} cards, at least one. */
    static int rows(int count, int cols) {
        // Ceiling division with a floor of one: 7 cards in 5 columns need 2 rows, and 0 cards
        // still take 1.
        return Math.max(1, (count + cols - 1) / cols);
    }

    private void section(ParchKit kit, PetViewData.Section head, int x, int y, int w) {
        if (head == null) {
            return;
        }
        kit.text(x + 2, y + 2, head.title(), ParchKit.argb(C_GOLD), true);
        int cx = x + 2 + kit.width(head.title(), true) + 6;
        kit.text(cx, y + 2, head.count(), ParchKit.argb(head.countColor()), false);
        cx += kit.width(head.count(), false) + 8;
        // The hint is drawn on the right only if it fits after the count text; it is always
        // appended to the tooltip.
        if (head.hint() != null && cx + kit.width(head.hint(), false) <= x + w - 2) {
            kit.right(x + w - 2, y + 2, head.hint(), ParchKit.argb(C_DIM), false);
        }
        // The underline is gold for its first 60 px and dark for the rest of the width.
        kit.rect(x, y + 12, 60, 1, ParchKit.argb(C_GOLD));
        kit.rect(x + 60, y + 12, w - 60, 1, 0xFF3A2E24);
        kit.tooltip(x, y, w, 13, head.tip() + (head.hint() != null ? "\n" + head.hint() : ""));
    }

    private int filters(ParchKit kit, PetViewData data, int x, int y, int w) {
        int fx = x;
        int fy = y;
        // Lay out the filter boxes, wrapping onto new rows as needed.
        List<int[]> boxes = new ArrayList<>();
        String label = "Sırala: " + data.sort();
        for (PetViewData.Filter f : data.filters()) {
            int fw = kit.width(f.label(), false) + 14;
            // Wraps to a new 18 px row when a box would overflow, but never at the start of a row,
            // so a box wider than w sits alone rather than looping.
            if (fx + fw > x + w && fx > x) {
                fx = x;
                fy += 18;
            }
            boxes.add(new int[] {fx, fy, fw});
            fx += fw + 4;
        }
        // The sort button follows the last filter and uses the same wrap rule.
        int sw = kit.width(label, false) + 16;
        if (fx + sw > x + w && fx > x) {
            fx = x;
            fy += 18;
        }
        for (int i = 0; i < data.filters().size(); i++) {
            PetViewData.Filter f = data.filters().get(i);
            int[] b = boxes.get(i);
            // Only unselected filters react to hover; the selected one is fully lit through glow =
            // 1.
            boolean hover = !f.selected() && kit.in(b[0], b[1], b[2], 15);
            float glow = kit.anim("flt" + f.n(), hover || f.selected() ? 1.0f : 0.0f, 14.0f);
            int accent = ParchKit.argb(f.color());
            kit.rect(b[0], b[1], b[2], 15,
                    f.selected() ? accent : ParchKit.mix(0xFF3A2E24, accent, 0.25 + 0.35 * glow));
            kit.rect(b[0] + 1, b[1] + 1, b[2] - 2, 13,
                    f.selected() ? ParchKit.mix(0xFF120E0B, accent, 0.28)
                            : ParchKit.mix(0xFF120E0B, accent, 0.06 * glow));
            kit.center(b[0] + b[2] / 2, b[1] + 4, f.label(),
                    f.selected() ? ParchKit.mix(accent, 0xFFFFFFFF, 0.3) : accent,
                    f.selected() && kit.width(f.label(), true) + 4 <= b[2]);
            // The selected filter gets no click area, so clicking it does not resend the same
            // filter.
            if (!f.selected()) {
                kit.area(b[0], b[1], b[2], 15, op("filter", null, null, f.n()));
            }
            kit.tooltip(b[0], b[1], b[2], 15, f.tip() + "\nKısayol: F");
        }
        kit.button("sort", fx, fy, sw, 15, label, 0, false, op("sort", null, null, null));
        kit.tooltip(fx, fy, sw, 15,
                "Sıralamayı değiştir: " + String.join(" > ", SORTS_TIP) + "\nKısayol: S");
        // Returns the bottom edge of the last row, which grid uses as the start of the intro or
        // the card well.
        return fy + 15;
    }

    /** A pet card: portrait, corner rarity letter, name lines, stage pips. */
    private void card(ParchKit kit, PetViewData.Card card, int x, int y, int slot) {
        boolean hover = kit.in(x, y, CW, CH);
        // The animation key is the card id, so hover glow follows the card even when cards change
        // places.
        float g = kit.anim(("card:") + card.id(), hover ? 1.0f : 0.0f, 14.0f);
        int rarity = ParchKit.argb(card.rarityColor());
        // Border priority: picked (red), then selected (gold), then the rarity colour brightened
        // by up to half toward pale gold while hovered.
        int border = card.picked() ? ParchKit.argb(C_RED)
                : card.selected() ? ParchKit.argb(C_GOLD)
                        : ParchKit.mix(ParchKit.mix(0xFF120E0B, rarity, 0.55), 0xFFF0D493, g * 0.5);
        // A held press lowers the card by 1 px. The click area and tooltip subtract lift again so
        // the hit box stays where the card rests.
        int lift = hover && kit.held() ? 1 : 0;
        y += lift;

        kit.rect(x, y, CW, CH, border);
        kit.gradient(x + 1, y + 1, CW - 2, CH - 2,
                ParchKit.mix(0xFF17120E, rarity, 0.12 + 0.06 * g),
                ParchKit.mix(0xFF120E0B, rarity, 0.05));
        if (card.selected() || card.picked()) {
            kit.outline(x + 1, y + 1, CW - 2, CH - 2, border);
        }
        if (card.selected()) {
            // Alpha is 48 plus 64 times kit.pulse, placed into the top byte of the gold colour for
            // the outer glow.
            int a = (int) (48 + 64 * kit.pulse(1.8f));
            kit.outline(x - 1, y - 1, CW + 2, CH + 2, (a << 24) | 0xF0C766);
        }

        // Pixel-art portrait.
        kit.blit("pet_p40_" + card.species() + "_" + card.rarity(), x + 9, y + 3 - Math.round(g), 40, 40, 0xFFFFFFFF);
        kit.right(x + CW - 4, y + 4, card.letter(), rarity, true);
        if (card.dot()) {
            kit.rect(x + 3, y + 4, 7, 7, 0xFF0B0806);
            kit.rect(x + 4, y + 5, 5, 5, ParchKit.argb(card.dotColor()));
        }

        // Name lines in the band under the art.
        int nameY = card.name().size() == 1 ? y + 45 : y + 41;
        for (String line : card.name()) {
            kit.center(x + CW / 2, nameY, line, card.selected() ? ParchKit.argb(C_WHITE) : ParchKit.argb(C_TEXT), false);
            nameY += 9;
        }

        if (card.badge() != null) {
            int bw = kit.width(card.badge(), false) + 4;
            kit.rect(x + 2, y + 3, bw, 10, 0xFF0B0806);
            kit.text(x + 4, y + 4, card.badge(), ParchKit.argb(C_GOLD), false);
        }

        if (card.pips()) {
            // Each pip is 6 px wide on an 8 px step, so the row spans maxStage*8 - 2 px; with 3
            // stages it is 22 px wide, centred on the card.
            int pipW = card.maxStage() * 8 - 2;
            int px = x + CW / 2 - pipW / 2;
            for (int i = 0; i < card.maxStage(); i++) {
                kit.rect(px + i * 8, y + 55, 6, 2, i < card.stage() ? ParchKit.argb(C_GOLD) : 0xFF3A2E24);
            }
        }
        if (card.hungerBar()) {
            // The hunger bar drops 1 px when the name takes two lines.
            kit.bar("hun:" + card.id(), x + 5, card.name().size() == 1 ? y + 59 : y + 60, CW - 10, 3,
                    card.hunger(), card.hungerColor());
        }
        // Shaded cards are darkened, and a label band is drawn across the portrait.
        if (card.shaded()) {
            kit.rect(x + 1, y + 1, CW - 2, CH - 2, 0x90000000);
            kit.rect(x + 2, y + 16, CW - 4, 14, 0xFF0B0806);
            kit.center(x + CW / 2, y + 19, "YANINDA", ParchKit.argb(C_MUTED), true);
        }
        if (card.picked()) {
            kit.blit("pet_mark_x", x + CW / 2 - 8, y + 14, 16, 16, ParchKit.argb(C_RED));
        }

        // The card's own op is sent with its id, so a card can view, pick or do whatever the
        // server named.
        kit.area(x, y - lift, CW, CH, op(card.op(), card.id(), null, null));
        kit.tooltip(x, y - lift, CW, CH, card.tooltip()
                + (card.op().equals("view") ? "\nKısayol: ← / →" : ""));
    }

    private void emptySlot(ParchKit kit, PetViewData.Slot slot, int x, int y) {
        // Dashed outline with a centred plus.
        kit.rect(x, y, CW, CH, 0xFF2E2419);
        kit.rect(x + 1, y + 1, CW - 2, CH - 2, 0xFF0E0B08);
        // Short dashes every 4 px along the top and bottom edges stand in for a dashed border.
        for (int i = x + 3; i < x + CW - 3; i += 4) {
            kit.rect(i, y + 3, 2, 1, 0xFF3A2E24);
            kit.rect(i, y + CH - 4, 2, 1, 0xFF3A2E24);
        }
        kit.center(x + CW / 2, y + 22, "+", ParchKit.argb(C_DIM), true);
        kit.center(x + CW / 2, y + 36, "Boş", ParchKit.argb(C_DIM), false);
        kit.tooltip(x, y, CW, CH, slot.tip());
    }

    // ── Detail panel ─────────────────────────────────────────────────────────────

    private void detail(ParchKit kit, PetViewData data, PetViewData.Detail d, int x, int y, int w, int bottom) {
        // The optional top button sits above the well, and the well then starts 20 px lower.
        if (data.topButton() != null) {
            PetViewData.Btn t = data.topButton();
            kit.button("top", x, y - 2, w, 16, t.label(), 0, false, op(t.op(), t.id(), t.extra(), null));
            kit.tooltip(x, y - 2, w, 16, t.tip() + "\nKısayol: Backspace");
            y += 20;
        }
        kit.well(x, y, w, bottom - y, true);
        // An empty detail shows an icon and a message, and returns before any button or pane is
        // drawn.
        if (d.empty() != null) {
            kit.blit("pet_icon_active", x + w / 2 - 4, (y + bottom) / 2 - 18, 8, 8, 0x80FFFFFF);
            centerWrap(kit, x + w / 2, (y + bottom) / 2, w - 20, d.empty(), ParchKit.argb(C_MUTED));
            return;
        }
        int pad = 7;
        int innerW = w - pad * 2;

        // Buttons sit at the foot, pinned.
        int btnY = bottom - 6 - BTN_H;
        List<PetViewData.Btn> acts = d.buttons();
        if (!acts.isEmpty()) {
            // Buttons share innerW equally with 4 px gaps, and leftover pixels from integer
            // division are lost at the right. Example: w = 228 gives innerW 214, so three buttons
            // are (214 - 8) / 3 = 68 px each.
            int actW = (innerW - 4 * (acts.size() - 1)) / acts.size();
            for (int i = 0; i < acts.size(); i++) {
                PetViewData.Btn b = acts.get(i);
                // Kind 3 is treated as disabled: it gets a null action here and no shortcut hint
                // from hint().
                boolean disabled = b.kind() == 3;
                kit.button("db" + i, x + pad + i * (actW + 4), btnY, actW, BTN_H, b.label(), b.kind(),
                        b.kind() == 1 && b.op().equals("confirm"), disabled ? null : op(b.op(), b.id(), b.extra(), null));
                kit.tooltip(x + pad + i * (actW + 4), btnY, actW, BTN_H, b.tip() + hint(b));
            }
        }

        // The mode row sits just above them, pinned too.
        int modeRowY = btnY;
        if (!d.modes().isEmpty()) {
            // The mode row is 15 px tall, 6 px above the buttons; its caption takes 11 px more
            // above it.
            modeRowY = btnY - 6 - 15;
            int modeW = (innerW - 3 * (d.modes().size() - 1)) / d.modes().size();
            for (int i = 0; i < d.modes().size(); i++) {
                PetViewData.Btn m = d.modes().get(i);
                int mx = x + pad + i * (modeW + 3);
                int accent = ParchKit.argb(m.color());
                boolean hover = !m.on() && kit.in(mx, modeRowY, modeW, 15);
                float g = kit.anim("mode" + i, hover ? 1.0f : 0.0f, 14.0f);
                kit.rect(mx, modeRowY, modeW, 15, m.on() ? accent : ParchKit.mix(0xFF3A2E24, accent, 0.4 + 0.4 * g));
                kit.rect(mx + 1, modeRowY + 1, modeW - 2, 13, m.on() ? ParchKit.mix(0xFF120E0B, accent, 0.78)
                        : ParchKit.mix(0xFF120E0B, accent, 0.1 + 0.1 * g));
                kit.center(mx + modeW / 2, modeRowY + 4, m.label(), m.on() ? 0xFF0B0806 : accent, m.on());
                if (!m.on()) {
                    // The active mode has no click area, so only a switch to another mode is sent.
                    kit.area(mx, modeRowY, modeW, 15, op("mode", m.id(), m.extra(), null));
                }
                kit.tooltip(mx, modeRowY, modeW, 15, m.tip() + "\nKısayol: M (sıradaki mod)");
            }
            kit.text(x + pad, modeRowY - 11, "MOD", ParchKit.argb(C_DIM), false);
            modeRowY -= 11;
        }

        // The middle — art, name, stats and infos — scrolls between the head and those pins.
        int top = y + 6;
        // bodyH is the visible height of the scrolling middle, from 6 px below the top down to 6
        // px above the pinned rows.
        int bodyH = modeRowY - 6 - top;
        // The large 112 px portrait needs innerW >= 230 and bodyH >= 150. With detailW capped at
        // 250, innerW is at most 236, so it only appears for detail widths of 244 or more.
        int art = innerW >= 230 && bodyH >= 150 ? 112 : 56;
        int textX = x + pad + art + 10;
        int textW = innerW - art - 10 - 6;
        String name = String.join(" ", d.name());
        // The head is at least as tall as the framed portrait (art + 4), even when the text beside
        // it is short.
        int head = Math.max(art + 4, headHeight(kit, d, textW, name));
        int bodyTotal = 0;
        for (PetViewData.Info inf : d.infos()) {
            bodyTotal += infoHeight(kit, inf, innerW - 6);
        }
        // Pane content height is the head, a 6 px gap and every info row, measured the same way
        // they are drawn below.
        top -= kit.pane(DETAIL, x + pad, top, innerW, bodyH, head + 6 + bodyTotal);

        // Big portrait, ringed in its rarity colour.
        int rarity = ParchKit.argb(d.rarityColor());
        kit.rect(x + pad, top, art + 4, art + 4, rarity);
        kit.gradient(x + pad + 1, top + 1, art + 2, art + 2,
                ParchKit.mix(0xFF0B0806, rarity, 0.18), 0xFF0B0806);
        // A slow idle bob.
        float bob = (float) Math.sin(kit.time() * 2.0);
        // The sine bob moves the portrait by up to 2 px for the large art and up to 1 px for the
        // small one.
        kit.blit("pet_p56_" + d.species() + "_" + d.rarity(), x + pad + 2, top + 2 + Math.round(bob * (art > 56 ? 2 : 1)), art, art, 0xFFFFFFFF);
        kit.tooltip(x + pad, top, art + 4, art + 4, d.tooltip());

        int ty = para(kit, textX, top + 2, textW, name, ParchKit.argb(C_WHITE), true);
        ty = para(kit, textX, ty, textW, d.line2(), ParchKit.argb(d.line2Color()), false) + 1;

        // The stage pips, status chip and extra text add 12 + 16 + extra lines, which headHeight
        // counts the same way.
        if (d.status() != null) {
            // Stage pips.
            for (int i = 0; i < d.maxStage(); i++) {
                kit.rect(textX + i * 8, ty + 2, 6, 3, i < d.stage() ? ParchKit.argb(C_GOLD) : 0xFF3A2E24);
            }
            kit.text(textX + d.maxStage() * 8 + 2, ty, d.stage() + "/" + d.maxStage(), ParchKit.argb(C_MUTED), false);
            ty += 12;
            kit.chip(textX, ty, d.status(), d.statusColor(), false);
            ty += 16;
            if (d.extra() != null) {
                ty = para(kit, textX, ty, textW, d.extra(), ParchKit.argb(C_GOLD), false);
            }
        }
        if (d.chanceLabel() != null) {
            kit.text(textX, ty, d.chanceLabel(), ParchKit.argb(C_MUTED), false);
            ty += 11;
            // The bar leaves room for the right-aligned chance text, but never shrinks below 20
            // px.
            int barW = Math.max(20, textW - kit.width(d.chance(), true) - 6);
            kit.bar("chance", textX, ty + 2, barW, 5, d.chanceFraction(), d.chanceColor());
            kit.right(textX + textW, ty, d.chance(), ParchKit.argb(C_WHITE), true);
        }

        // Scrolling infos.
        int iy = top + head + 6;
        for (PetViewData.Info inf : d.infos()) {
            info(kit, inf, x + pad, iy, innerW - 6);
            iy += infoHeight(kit, inf, innerW - 6);
        }
        kit.endPane();
    }

    /**
     * Must mirror the text drawn beside the portrait: 2 px top, 10 px per name line, 10 px per
     * line2 line plus 1, the status block, and 21 px for the chance label and bar. A mismatch
     * would clip or leave gaps in the scrolled infos.
     */
    private int headHeight(ParchKit kit, PetViewData.Detail d, int textW, String name) {
        int h = 2 + kit.wrap(name, textW, true).size() * 10
                + kit.wrap(d.line2() == null ? "" : d.line2(), textW, false).size() * 10 + 1;
        if (d.status() != null) {
            h += 12 + 16 + (d.extra() == null ? 0 : kit.wrap(d.extra(), textW, false).size() * 10);
        }
        if (d.chanceLabel() != null) {
            h += 21;
        }
        return h;
    }

    /**
     * Must match how info() draws each kind. A pair takes one 11 px row, or 22 px when its second
     * label and value do not fit 10 px after the first; "gap" is 4 px and "bar" 12 px. Other kinds
     * wrap a.
     */
    private int infoHeight(ParchKit kit, PetViewData.Info inf, int w) {
        return switch (inf.kind()) {
            case "gap" -> 4;
            case "bar" -> 12;
            case "pair" -> {
                int one = kit.width(inf.a() + " " + inf.b(), false);
                int two = inf.c() == null ? 0 : kit.width(inf.c() + " " + inf.d(), false);
                yield two > 0 && one + 10 + two > w ? 22 : 11;
            }
            default -> kit.wrap(inf.a(), w, false).size() * 10;
        };
    }

    /**
     * Draws a muted label, then the value one space later, and returns the x where the value ends.
     */
    private int labelled(ParchKit kit, int x, int y, String label, String value, int valueColor) {
        kit.text(x, y, label, ParchKit.argb(C_MUTED), false);
        x += kit.width(label + " ", false);
        kit.text(x, y, value, ParchKit.argb(valueColor), false);
        return x + kit.width(value, false);
    }

    private void info(ParchKit kit, PetViewData.Info inf, int x, int y, int w) {
        switch (inf.kind()) {
            case "pair" -> {
                int end = labelled(kit, x, y, inf.a(), inf.b(), inf.color());
                if (inf.c() != null) {
                    int twoW = kit.width(inf.c() + " " + inf.d(), false);
                    if (end + 10 + twoW <= x + w) {
                        // The second pair is right-aligned, but is never placed closer than 10 px
                        // after the first.
                        labelled(kit, Math.max(end + 10, x + w - twoW), y, inf.c(), inf.d(), inf.color2());
                    } else {
                        labelled(kit, x, y + 11, inf.c(), inf.d(), inf.color2());
                    }
                }
            }
            case "bar" -> {
                kit.text(x, y, inf.a(), ParchKit.argb(C_MUTED), false);
                // The label column is at least 28 px wide, so bars with short labels line up.
                int labelW = Math.max(28, kit.width(inf.a(), false) + 6);
                int barW = w - labelW - kit.width(inf.b(), false) - 6;
                // The bar fills what is left between the label and the right-aligned value, but is
                // never narrower than 10 px.
                kit.bar("info:" + inf.a(), x + labelW, y + 2, Math.max(10, barW), 4, inf.fraction(), inf.color());
                kit.right(x + w, y, inf.b(), ParchKit.argb(inf.color()), false);
            }
            case "gap" -> { }
            default -> para(kit, x, y, w, inf.a(), ParchKit.argb(inf.color()), false);
        }
    }

    /**
     * Tooltip suffix naming the key that triggers the same op in key(); disabled buttons (kind 3)
     * get none.
     */
    private static String hint(PetViewData.Btn b) {
        if (b.kind() == 3) {
            return "";
        }
        return switch (b.op()) {
            case "feed" -> "\nKısayol: B";
            case "upgrade" -> "\nKısayol: U";
            case "toggle", "confirm" -> "\nKısayol: Enter";
            case "view" -> "\nKısayol: Backspace";
            default -> "";
        };
    }

    // ── Settings ─────────────────────────────────────────────────────────────────

    private void settings(ParchKit kit, PetViewData data, int y, int bottom, boolean chipsInline) {
        int x = 14;
        // Settings use the full inner width, since no detail panel is drawn beside them.
        int w = kit.w() - 28;
        if (!chipsInline) {
            chips(kit, data, kit.w() - 14, y);
            y += 18;
        }
        int cur = y;
        if (data.intro() != null && !data.intro().isEmpty()) {
            cur = para(kit, x + 2, cur + 2, w, String.join(" ", data.intro()), ParchKit.argb(C_MUTED), false) + 6;
        }
        // Space for the note (wrapped lines plus 6 px) is taken from the bottom before the pane is
        // sized.
        int note = data.note() == null ? 0 : kit.wrap(data.note(), w, false).size() * 10 + 6;
        bottom -= note;
        int cardW = w - 8;
        int cardG = 4;
        int toggleW = 26;
        List<Integer> heights = new ArrayList<>();
        int total = 0;
        for (PetViewData.Setting s : data.settings()) {
            // Card height is the title offset plus the wrapped description, at least 28 px. The
            // description width leaves room for the icon, the toggle and the state label; for
            // example, with cardW 564 it is 564 - 30 - 26 - 60 = 448 px.
            int h = Math.max(28, 17 + kit.wrap(s.desc(), cardW - 30 - toggleW - 60, false).size() * 10 + 3);
            heights.add(h);
            total += h + cardG;
        }
        // Reuses the GRID pane id, so accept's page-change reset also covers this list.
        cur -= kit.pane(GRID, x, cur, cardW, bottom - cur, Math.max(0, total - cardG));
        for (int i = 0; i < data.settings().size(); i++) {
            PetViewData.Setting s = data.settings().get(i);
            int cardH = heights.get(i);
            boolean hover = kit.in(x, cur, cardW, cardH);
            float glow = kit.anim("set:" + s.name(), hover ? 1.0f : 0.0f, 14.0f);
            // A separate animation drives the toggle colours and knob, so it slides rather than
            // snapping when the server flips the value.
            float on = kit.anim("seton:" + s.name(), s.on() ? 1.0f : 0.0f, 10.0f);

            kit.card(x, cur, cardW, cardH, s.on() ? C_GOOD : 0x5A4A3A, glow, false);
            kit.slot(x + 8, cur + (cardH - 16) / 2, 16, glow);
            kit.blit("pet_icon_" + s.icon(), x + 12, cur + (cardH - 16) / 2 + 4, 8, 8, 0xFFFFFFFF);
            kit.text(x + 32, cur + 5, s.title(), ParchKit.argb(C_WHITE), true);
            para(kit, x + 32, cur + 16, cardW - 30 - toggleW - 60, s.desc(), ParchKit.argb(C_MUTED), false);

            // Toggle pill.
            int tx = x + cardW - 10 - toggleW;
            int ty = cur + (cardH - 12) / 2;
            kit.right(tx - 8, ty + 2, s.on() ? "AÇIK" : "KAPALI", ParchKit.argb(s.on() ? C_GOOD : C_RED), true);
            kit.rect(tx, ty, toggleW, 12, ParchKit.mix(0xFF5A4A3A, ParchKit.argb(C_GOOD), on));
            kit.rect(tx + 1, ty + 1, toggleW - 2, 10, ParchKit.mix(0xFF1C1610, 0xFF2E4A22, on));
            // The knob slides from 0 to toggleW - 12 = 14 px across as on goes from 0 to 1.
            kit.rect(tx + 1 + Math.round((toggleW - 12) * on), ty + 1, 10, 10,
                    ParchKit.mix(ParchKit.argb(C_DIM), ParchKit.argb(C_GOOD), on));

            // Sends the "set" op; op() puts the setting name under "name".
            kit.area(x, cur, cardW, cardH, op("set", null, s.name(), null));
            kit.tooltip(x, cur, cardW, cardH, s.on() ? "Kapatmak için tıkla" : "Açmak için tıkla");
            cur += cardH + cardG;
        }
        kit.endPane();
        if (data.note() != null) {
            // The note goes into the strip reserved earlier, 6 px below the shortened bottom.
            para(kit, x + 2, bottom + 6, w, data.note(), ParchKit.argb(C_DIM), false);
        }
    }

    // ── Species page ─────────────────────────────────────────────────────────────

    private void species(ParchKit kit, PetViewData data, int y, int bottom) {
        int x = 14;
        int w = kit.w() - 28;
        int cur = y;
        if (data.intro() != null && !data.intro().isEmpty()) {
            cur = para(kit, x + 2, cur + 2, w, String.join(" ", data.intro()), ParchKit.argb(C_MUTED), false) + 6;
        }
        int note = data.note() == null ? 0 : 14;
        // Counts at least one column, so an empty list does not divide by zero.
        int count = Math.max(1, data.species().size());
        int gap = 8;
        int cardW = (w - gap * (count - 1)) / count;
        int cardH = bottom - note - cur;
        // The large art needs cardW >= 124 and cardH >= 230; otherwise 56 px is used.
        int art = cardW >= 124 && cardH >= 230 ? 112 : 56;
        // Keeps the highlight in range after the list changes; with no species it settles on 0.
        species = Math.max(0, Math.min(species, count - 1));

        for (int i = 0; i < data.species().size(); i++) {
            PetViewData.Species entry = data.species().get(i);
            int cx = x + i * (cardW + gap);
            boolean hover = kit.in(cx, cur, cardW, cardH);
            // Hover moves the highlight, and it stays on that card after the mouse leaves, so
            // Enter picks the card last hovered or chosen by key.
            if (hover) {
                species = i;
            }
            // The hovered or highlighted card glows.
            float glow = kit.anim("sp" + i, hover || species == i ? 1.0f : 0.0f, 10.0f);
            kit.card(cx, cur, cardW, cardH, C_GOLD, glow, species == i);

            int mid = cx + cardW / 2;
            int ay = cur + 8 - Math.round(3 * glow);
            kit.rect(mid - art / 2 - 2, ay, art + 4, art + 4, ParchKit.mix(0xFF3A2E24, 0xFFC9A04A, glow));
            kit.gradient(mid - art / 2 - 1, ay + 1, art + 2, art + 2, 0xFF2A2219, 0xFF0B0806);
            // The picker always shows the rarity 0 portrait of each species.
            kit.blit("pet_p56_" + entry.species() + "_0", mid - art / 2, ay + 2, art, art, 0xFFFFFFFF);

            int ty = cur + 8 + art + 10;
            for (String line : kit.wrap(entry.name(), cardW - 10, true)) {
                kit.center(mid, ty, line, ParchKit.argb(C_WHITE), true);
                ty += 10;
            }
            for (String line : kit.wrap(entry.talent(), cardW - 10, false)) {
                kit.center(mid, ty, line, ParchKit.argb(C_GOLD), false);
                ty += 10;
            }
            ty += 2;
            for (String line : kit.wrap(String.join(" ", entry.desc()), cardW - 12, false)) {
                kit.center(mid, ty, line, ParchKit.argb(C_BODY), false);
                ty += 9;
            }
            // The select button is at least 64 px wide but never wider than the card less 16.
            int selW = Math.min(cardW - 16, Math.max(64, kit.width("SEÇ", true) + 18));
            kit.button("choose" + i, mid - selW / 2, cur + cardH - 8 - BTN_H, selW, BTN_H, "SEÇ",
                    1, species == i, op("choose", null, entry.id(), null));
            kit.tooltip(cx, cur, cardW, cardH,
                    entry.tip() + "\nSeçmek için SEÇ ya da Enter\nKısayol: "
                            + (i + 1 + (data.tabs() == null ? 0 : data.tabs().size())) + " / ← →");
        }
        if (data.note() != null) {
            kit.center(x + w / 2, bottom - 9, data.note(), ParchKit.argb(C_DIM), false);
        }
    }

    // ── Input ────────────────────────────────────────────────────────────────────

    /** Page order of the navigable cards, mirroring what the grid draws. */
    private List<PetViewData.Card> viewable(PetViewData data) {
        List<PetViewData.Card> out = new ArrayList<>();
        if ("personal".equals(data.page())) {
            for (PetViewData.Card c : data.cards()) {
                if (c.dot()) {
                    out.add(c);
                }
            }
            for (PetViewData.Card c : data.cards()) {
                if (!c.dot()) {
                    out.add(c);
                }
            }
        } else {
            out.addAll(data.cards());
        }
        out.removeIf(c -> !c.op().equals("view"));
        return out;
    }

    /**
     * Returns the first enabled (kind not 3) detail button with this op, or null when there is no
     * detail.
     */
    private PetViewData.Btn button(PetViewData data, String op) {
        if (data.detail() == null) {
            return null;
        }
        for (PetViewData.Btn b : data.detail().buttons()) {
            if (b.op().equals(op) && b.kind() != 3) {
                return b;
            }
        }
        return null;
    }

    @Override
    protected boolean key(int code, int mods) {
        PetViewData data = view;
        if (data == null) {
            return false;
        }
        // Digits from 1 switch tabs. The key is consumed even when the tab is already selected,
        // but no op is sent then.
        if (data.tabs() != null && code >= GLFW.GLFW_KEY_1 && code < GLFW.GLFW_KEY_1 + data.tabs().size()) {
            PetViewData.Tab tab = data.tabs().get(code - GLFW.GLFW_KEY_1);
            if (!tab.selected()) {
                keyOp(op(tab.op(), null, null, null));
            }
            return true;
        }
        boolean enter = code == GLFW.GLFW_KEY_ENTER || code == GLFW.GLFW_KEY_KP_ENTER;

        // Registry: number keys pick a species card, arrows browse them, Enter chooses.
        if (data.species() != null) {
            int count = data.species().size();
            // Species digits start after the tab digits: with 2 tabs, key 3 highlights the first
            // species.
            int base = GLFW.GLFW_KEY_1 + (data.tabs() == null ? 0 : data.tabs().size());
            if (code >= base && code < base + count) {
                species = code - base;
            } else if (code == GLFW.GLFW_KEY_LEFT) {
                species = Math.max(0, species - 1);
            } else if (code == GLFW.GLFW_KEY_RIGHT) {
                species = Math.min(count - 1, species + 1);
            } else if (enter && species < count) {
                keyOp(op("choose", null, data.species().get(species).id(), null));
            } else {
                // Other keys fall through unhandled on the species page; filter, sort and arrow
                // walking below do not apply there.
                return false;
            }
            return true;
        }

        // Main grid: F cycles the filter, S the sort, arrows walk the cards.
        if (data.filters() != null && code == GLFW.GLFW_KEY_F) {
            int current = 0;
            for (PetViewData.Filter f : data.filters()) {
                if (f.selected()) {
                    current = f.n();
                }
            }
            // Sends the selected filter's n plus one, wrapped by the number of filters: with 4
            // filters and n = 3 selected it sends 0. With none selected it sends 1.
            keyOp(op("filter", null, null, (current + 1) % data.filters().size()));
            return true;
        }
        if (data.filters() != null && code == GLFW.GLFW_KEY_S) {
            keyOp(op("sort", null, null, null));
            return true;
        }
        // Backspace runs the same op as the top button above the detail panel.
        if (code == GLFW.GLFW_KEY_BACKSPACE && data.topButton() != null) {
            PetViewData.Btn b = data.topButton();
            keyOp(op(b.op(), b.id(), b.extra(), null));
            return true;
        }

        if (code == GLFW.GLFW_KEY_LEFT || code == GLFW.GLFW_KEY_RIGHT) {
            List<PetViewData.Card> cards = viewable(data);
            if (cards.isEmpty()) {
                return true;
            }
            // at is the last selected card. With none selected, either arrow jumps to the first
            // card. At either end the clamp keeps the index in place, and no op is sent when it
            // does not change.
            int at = -1;
            for (int i = 0; i < cards.size(); i++) {
                if (cards.get(i).selected()) {
                    at = i;
                }
            }
            int next = at < 0 ? 0
                    : clamp(at + (code == GLFW.GLFW_KEY_RIGHT ? 1 : -1), 0, cards.size() - 1);
            if (next != at) {
                keyOp(op("view", cards.get(next).id(), null, null));
            }
            return true;
        }

        // Enter prefers a confirm button over a toggle, and consumes the key even when neither
        // exists.
        if (enter) {
            PetViewData.Btn b = button(data, "confirm");
            if (b == null) {
                b = button(data, "toggle");
            }
            if (b != null) {
                keyOp(op(b.op(), b.id(), b.extra(), null));
            }
            return true;
        }
        if (code == GLFW.GLFW_KEY_B || code == GLFW.GLFW_KEY_U) {
            PetViewData.Btn b = button(data, code == GLFW.GLFW_KEY_B ? "feed" : "upgrade");
            if (b != null) {
                keyOp(op(b.op(), b.id(), b.extra(), null));
            }
            return true;
        }
        // M sends the mode after the active one, wrapping around. If none is marked on, the search
        // leaves 0, so the second mode is sent.
        if (code == GLFW.GLFW_KEY_M && data.detail() != null && !data.detail().modes().isEmpty()) {
            List<PetViewData.Btn> modes = data.detail().modes();
            int on = 0;
            for (int i = 0; i < modes.size(); i++) {
                if (modes.get(i).on()) {
                    on = i;
                }
            }
            PetViewData.Btn next = modes.get((on + 1) % modes.size());
            keyOp(op("mode", next.id(), next.extra(), null));
            return true;
        }
        return false;
    }

    @Override
    public void onClose() {
        // Tells the server the view closed before the parent closes the screen.
        ClientPlayNetworking.send(new PetViewActionPayload("{\"op\":\"closed\"}"));
        super.onClose();
    }
}
