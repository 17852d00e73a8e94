package net.telnolix.hud.ui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

/**
 * Draws screens from the bronze texture set under textures/font/ui_bronze/.
 * Coordinates, {@link #hover} and {@link #tooltip} live in DESIGN space (design w×h),
 * which {@link #begin} scales down to fit the screen; {@link #blit} and {@link #text}
 * map straight from it.
 */
public final class BronzeKit {
	public static final int W = 462;
	public static final int H = 218;
	public static final int X0 = 16;
	public static final int X1 = 446;
	public static final int LIST_W = 150;
	public static final int DETAIL_X = 174;
	public static final int DETAIL_Y = 44;
	public static final int DETAIL_W = 272;
	public static final int DETAIL_H = 122;
	public static final int TAB_W = 100;
	public static final int TAB_H = 18;
	public static final int[] BUTTON_WIDTHS = { 48, 72, 104, 60 };
	public static final int BUTTON_H = 14;
	public static final int FOOTER_Y = 195;
	public static final int FOOTER_RULE_Y = 188;
	public static final int WIDE_W = 430;
	public static final int MINI_W = 28;
	public static final int NORMAL = 0, PRIMARY = 1, DANGER = 2, OFF = 3;

	public static final int TITLE = 0xFFF0D493;
	public static final int TEXT = 0xFFEADBC0;
	public static final int MUTED = 0xFFA8957A;
	public static final int DIM = 0xFF6E604C;
	public static final int GOLD = 0xFFF0C766;
	public static final int ACCENT = 0xFFE0B456;
	public static final int GOOD = 0xFF9BCB6B;
	public static final int BAD = 0xFFE0715A;
	public static final int TRACK = 0xFF0C0906;
	public static final int HOVER = 0x22F0D493;

	static Identifier tex(String name) {
		return Identifier.withDefaultNamespace("textures/font/ui_bronze/" + name + ".png");
	}

	private record Hit(int x, int y, int w, int h, Runnable action) {
	}

	private record Tip(int x, int y, int w, int h, List<String> lines) {
	}

	private final Font font;
	private final List<Hit> hits = new ArrayList<>();
	private final List<Hit> lastHits = new ArrayList<>();
	private final List<Tip> tips = new ArrayList<>();
	private GuiGraphicsExtractor gfx;
	private int ox, oy;
	private float scale = 1f;
	private double mx, my;

	public BronzeKit(Font font) {
		this.font = font;
	}

	public void begin(GuiGraphicsExtractor g, int sw, int sh, int mX, int mY) {
		begin(g, sw, sh, mX, mY, W, "base");
	}

	/**
	 * @param plateBase the background texture prefix; its "_0" and "_1" halves
	 *                  are drawn side by side across the design width.
	 */
	public void begin(GuiGraphicsExtractor g, int sw, int sh, int mX, int mY, int designW, String plateBase) {
		begin(g, sw, sh, mX, mY, designW, H, plateBase, false, true);
	}

	/** @param fitHeight design height the drawing is fitted to.
	 * @param top pin the drawing near the screen top instead of centering it.
	 * @param dim whether to darken the whole screen behind the drawing. */
	public void begin(GuiGraphicsExtractor g, int sw, int sh, int mX, int mY, int designW, int fitHeight, String plateBase, boolean top, boolean dim) {
		this.gfx = g;
		hits.clear();
		tips.clear();
		// Never scales up, and keeps a 4px margin on each side. For a 400×300 screen with 462×218
		// it picks min(392/462, 292/218) ≈ 0.848, so the width decides.
		scale = Math.min(1f, Math.min((sw - 8f) / designW, (sh - 8f) / fitHeight));
		// The offset is in design units because translate runs after scale below. 400/0.848 ≈
		// 471.7, and (471.7 − 462)/2 rounds to 5.
		ox = Math.round((sw / scale - designW) / 2f);
		oy = top ? 4 : Math.round((sh / scale - fitHeight) / 2f);
		// The mouse is mapped into design space once per frame, so every in() check during this
		// frame tests that position.
		mx = mX / scale - ox;
		my = mY / scale - oy;
		if (dim)
			g.fill(0, 0, sw, sh, 0x66000000);
		// Scale first, then translate, so ox/oy are in design units. Swapping the two would shift
		// the drawing by ox·(1 − scale).
		g.pose().pushMatrix();
		g.pose().scale(scale, scale);
		g.pose().translate(ox, oy);
		// Each half is designW/2 wide, so the two textures meet at the horizontal center.
		blit(plateBase + "_0", 0, 0, designW / 2, fitHeight);
		blit(plateBase + "_1", designW / 2, 0, designW / 2, fitHeight);
	}

	/**
	 * Must follow each begin exactly once, because it pops the matrix pushed there. Clicks use the
	 * hits published here, so a click always tests the last finished frame.
	 */
	public void end(int sx, int sy) {
		gfx.pose().popMatrix();
		lastHits.clear();
		lastHits.addAll(hits);
		// Tips are walked newest first, so the last registered box under the mouse wins and only
		// one tooltip is shown.
		for (int i = tips.size() - 1; i >= 0; i--) {
			Tip tip = tips.get(i);
			if (!in(tip.x, tip.y, tip.w, tip.h))
				continue;
			List<Component> comps = new ArrayList<>();
			for (String line : tip.lines)
				for (String w : wrapTip(line))
					comps.add(Component.literal(w));
			// sx/sy are real screen coordinates, not design ones.
			gfx.setComponentTooltipForNextFrame(font, comps, sx, sy);
			break;
		}
	}

	/**
	 * Greedy wrap to TIP_W pixels. A single word wider than that stays whole on its own line. An
	 * empty string yields one empty line.
	 */
	private List<String> wrapTip(String s) {
		List<String> out = new ArrayList<>();
		StringBuilder line = new StringBuilder();
		for (String word : s.split(" ")) {
			String test = line.isEmpty() ? word : line + " " + word;
			if (font.width(test) > TIP_W && !line.isEmpty()) {
				out.add(line.toString());
				line = new StringBuilder(word);
			} else
				line = new StringBuilder(test);
		}
		out.add(line.toString());
		return out;
	}

	public boolean click(double sx, double sy) {
		// Uses the scale and offset of the latest begin, the same mapping as in().
		double dx = sx / scale - ox, dy = sy / scale - oy;
		// Newest hit first, so a box registered later (drawn on top) takes the click. Bounds are
		// half-open, so adjacent boxes never both match.
		for (int i = lastHits.size() - 1; i >= 0; i--) {
			Hit hit = lastHits.get(i);
			if (dx >= hit.x && dx < hit.x + hit.w && dy >= hit.y && dy < hit.y + hit.h) {
				hit.action.run();
				return true;
			}
		}
		return false;
	}

	public boolean in(int x, int y, int w, int h) {
		// Half-open on the right and bottom, matching click().
		return mx >= x && mx < x + w && my >= y && my < y + h;
	}

	// --- raw helpers: design-space coordinates ---

	public void blit(String name, int x, int y, int w, int h) {
		// The texture size is passed as w×h, so the whole image is mapped onto the box whatever
		// its file size.
		gfx.blit(RenderPipelines.GUI_TEXTURED, tex(name), x, y, 0f, 0f, w, h, w, h);
	}

	/**
	 * tint is ARGB and multiplies the texture color.
	 */
	public void blit(String name, int x, int y, int w, int h, int tint) {
		gfx.blit(RenderPipelines.GUI_TEXTURED, tex(name), x, y, 0f, 0f, w, h, w, h, tint);
	}

	/** Row -> y of the design grid, which advances 22 px per row. */
	public static int cellY(int row) {
		return row * 22;
	}

	/** Column -> x of the design grid, which advances 58 px per column. */
	public static int cellX(int col) {
		return col * 58;
	}

	public void text(int x, int y, String s, int color, boolean bold) {
		// Null or empty strings draw nothing.
		if (s == null || s.isEmpty()) {
			return;
		}
		gfx.text(font, label(s, bold), x, y, color, false);
	}

	public void right(int xRight, int y, String s, int color, boolean bold) {
		// Measures with the same bold style as it draws, so the right edge lands on xRight.
		text(xRight - width(s, bold), y, s, color, bold);
	}

	public void center(int cx, int y, String s, int color, boolean bold) {
		// Integer halving, so an odd width sits one pixel left of true center.
		text(cx - width(s, bold) / 2, y, s, color, bold);
	}

	public int width(String s, boolean bold) {
		return font.width(label(s, bold));
	}

	private static Component label(String s, boolean bold) {
		return bold ? Component.literal(s).withStyle(st -> st.withBold(true)) : Component.literal(s);
	}

	public void rect(int x, int y, int w, int h, int color) {
		// Zero or negative sizes draw nothing.
		if (w > 0 && h > 0) {
			gfx.fill(x, y, x + w, y + h, color);
		}
	}

	// --- assembled pieces ---

	public void header(String title, String subtitle) {
		text(X0, 10, title, TITLE, true);
		if (subtitle != null && !subtitle.isEmpty()) {
			// The subtitle starts 8px after the bold title's measured width.
			text(X0 + width(title, true) + 8, 10, subtitle, MUTED, false);
		}
	}

	/** Top tab (cell row 1), cells 0/1/2 => x 16/126/236. */
	public void tab(int cell, String label, boolean active, Runnable action) {
		// Cells are 110 apart, leaving a 10px gap between 100px tabs.
		int x = X0 + cell * 110, y = cellY(1) + 2;
		blit(active ? "tab_on" : "tab_off", x, y, TAB_W, TAB_H);
		// The active tab never highlights and registers no hit, so clicking it does nothing.
		boolean hot = !active && action != null && in(x, y, TAB_W, TAB_H);
		if (hot) {
			rect(x + 1, y + 1, TAB_W - 2, TAB_H - 2, HOVER);
		}
		center(x + TAB_W / 2, y + 5, label, active ? TITLE : hot ? TITLE : TEXT, active);
		if (action != null && !active) {
			hits.add(new Hit(x, y, TAB_W, TAB_H, action));
		}
	}

	public static final int CARD_W = 210;
	public static final int CARD_S_H = 42;
	public static final int CARD_L_H = 64;
	public static final int PAD = 8;

	public static final int[] CARD_X = { X0, 236 };
	public static final int[] CARD_S_ROW = { 2, 4, 6 };
	public static final int[] CARD_L_ROW = { 2, 5 };
	public static final int FOOTER_TEXT_Y = 200;

	/** Card (row helper for its y, x=16 or 236). small=42px, large=64px. */
	public void card(int x, int y, boolean large) {
		blit(large ? "card_l" : "card_s", x, y, CARD_W, large ? CARD_L_H : CARD_S_H);
	}

	/** Footer rule, drawn as two halves. */
	public void footerRule(int y) {
		blit("rule_0", 14, y, 217, 2);
		blit("rule_1", 231, y, 217, 2);
	}

	public void wideRow(int row) {
		blit("row_wide_0", X0, cellY(row), 215, 20);
		blit("row_wide_1", 231, cellY(row), 215, 20);
	}

	/** 28x14 mini button: small -/+ adjusters. Enabled hover is a sprite swap. */
	public void mini(int x, int y, String label, boolean enabled, Runnable action) {
		boolean hot = enabled && in(x, y, MINI_W, BUTTON_H);
		blit(!enabled ? "mini_off" : hot ? "mini_hi" : "mini_on", x, y, MINI_W, BUTTON_H);
		// Bold only when the bold label fits with 4px to spare on each side (≤ 20px).
		center(x + MINI_W / 2, y + 4, label, enabled ? GOLD : DIM, enabled && width(label, true) <= MINI_W - 8);
		if (enabled && action != null) {
			hits.add(new Hit(x, y, MINI_W, BUTTON_H, action));
		}
	}

	/**
	 * 14px footer button at x. Width classes 48/72/104/60; variants normal/primary/danger/off.
	 * Off carries no listener. Returns the x right after the button.
	 */
	public int button(int x, int wClass, int variant, String label, Runnable action) {
		return button(x, FOOTER_Y, wClass, variant, label, action);
	}

	/** As {@link #button}, at (x,y). */
	public int button(int x, int y, int wClass, int variant, String label, Runnable action) {
		// Indexed by variant, so variant must be 0..3, and wClass must be 0..3 for BUTTON_WIDTHS.
		// Other values throw. Example sprite: "button_72_primary".
		String[] names = { "normal", "primary", "danger", "off" };
		int w = BUTTON_WIDTHS[wClass];
		boolean hot = variant != OFF && action != null && in(x, y, w, BUTTON_H);
		blit("button_" + w + "_" + names[variant], x, y, w, BUTTON_H);
		if (hot) rect(x + 2, y + 2, w - 4, BUTTON_H - 4, HOVER);
		int color = switch (variant) {
			case PRIMARY -> 0xFFFFF1C8;
			case DANGER -> 0xFFFFD9CF;
			case OFF -> DIM;
			default -> TEXT;
		};
		center(x + w / 2, y + 5, label, color, variant == PRIMARY);
		if (variant != OFF && action != null) {
			hits.add(new Hit(x, y, w, BUTTON_H, action));
		}
		// Returns the right edge so buttons can be chained along a row.
		return x + w;
	}

	static final int TIP_W = 200;

	public static final int SLOT_L_W = 56;
	public static final int BOX_W = 100;
	public static final int BOX_H = 62;
	public static final int PILL_W = 64;
	public static final int PILL_H = 14;
	public static final int WIDE_BUTTON_W = 414;

	/** 56x56 large item slot. */
	public void bigSlot(int x, int y) {
		blit("slot_l", x, y, 56, 56);
	}

	/** 100x62 sub-panel. */
	public void box(int x, int y) {
		blit("box", x, y, 100, 62);
	}

	/** 12x12 checkbox. */
	public void check(int x, int y, boolean on) {
		blit(on ? "check_on" : "check_off", x, y, 12, 12);
	}

	/** 64x14 pill: a dark fill mixed toward the color, with a colored outline. */
	public void pill(int x, int y, String label, int color, int textColor) {
		// Fill = dark base blended 176/255 of the way toward the color, per channel.
		int base = 0x120D09;
		int mix = 176;
		// Integer blend per channel. For red with color 0xE0715A: 18 + (224 − 18)·176/255 = 18 +
		// 142 = 160.
		int r = (base >> 16 & 0xFF) + ((color >> 16 & 0xFF) - (base >> 16 & 0xFF)) * mix / 255;
		int g = (base >> 8 & 0xFF) + ((color >> 8 & 0xFF) - (base >> 8 & 0xFF)) * mix / 255;
		int b = (base & 0xFF) + ((color & 0xFF) - (base & 0xFF)) * mix / 255;
		// Both tints force alpha to 0xFF, so the color's own alpha is ignored.
		blit("pill_fill", x, y, PILL_W, PILL_H, 0xFF000000 | r << 16 | g << 8 | b);
		blit("pill_edge", x, y, PILL_W, PILL_H, 0xFF000000 | color);
		center(x + 32, y + 4, label, textColor, true);
	}

	// --- Research ---------------------------------------------------------

	public static final int DAY_W = 68, DAY_H = 29;
	public static final int TIER_W = 103, TIER_H = 144;
	public static final int RBOX_W = 95, RBOX_H = 58;
	public static final int NODE = 20;

	// --- UI Gallery -------------------------------------------------------

	public static final int STAGE_W = 162, STAGE_H = 86;
	public static final int TAB_S_W = 56, TAB_M_W = 114, TAB_H2 = 17;
	public static final int PANEL_W = 211, PANEL_H = 160, PANEL_R_H = 128;

	public static final int QCARD_W = 430, QCARD_H = 62;

	public static final int SLOT_M_W = 40;

	public static final int SKILL_ICON = 16;

	/** Cache of which icon textures exist in the resource manager. */
	private static final Map<String, Boolean> ICON_EXISTS = new ConcurrentHashMap<>();

	/** Flat-colored button of any width, drawn from rects instead of sprites. */
	public void wideButtonAt(int x, int y, int w, int variant, String label, Runnable action) {
		// Any variant other than DANGER or PRIMARY, OFF included, gets the normal colors and still
		// registers its action.
		int edge = variant == DANGER ? 0xFF8A3A2E : variant == PRIMARY ? 0xFFC9A04A : 0xFF6E5A40;
		int face = variant == DANGER ? 0xFF3A1A14 : variant == PRIMARY ? 0xFF4A3818 : 0xFF2A2018;
		rect(x, y, w, BUTTON_H, edge);
		rect(x + 1, y + 1, w - 2, BUTTON_H - 2, face);
		if (action != null && in(x, y, w, BUTTON_H)) rect(x + 1, y + 1, w - 2, BUTTON_H - 2, HOVER);
		center(x + w / 2, y + 3, label, variant == DANGER ? 0xFFFFD9CF : TEXT, false);
		if (action != null) {
			hits.add(new Hit(x, y, w, BUTTON_H, action));
		}
	}

	/** 414px wide button, drawn as two 207px halves. */
	public void wideButton(int x, int y, int variant, String label, Runnable action) {
		// DANGER has no wide sprite pair and falls back to "normal".
		String pair = variant == PRIMARY ? "primary" : variant == OFF ? "off" : "normal";
		blit("wbutton_" + pair + "_0", x, y, 207, 14);
		blit("wbutton_" + pair + "_1", x + 207, y, 207, 14);
		boolean hot = variant != OFF && action != null && in(x, y, 414, 14);
		if (hot) rect(x + 2, y + 2, 410, 10, HOVER);
		center(x + 207, y + 5, label,
				variant == PRIMARY ? 0xFFFFF1C8 : variant == OFF ? DIM : TEXT,
				variant == PRIMARY);
		if (variant != OFF && action != null) {
			hits.add(new Hit(x, y, 414, 14, action));
		}
	}

	/** Gün kartı (68x29): dolgu ve çerçeve ayrı renklendirilir. */
	public void dayCard(int x, int y, int fill, int edge) {
		// Fill is drawn first so the edge sits on top.
		blit("day_fill", x, y, DAY_W, DAY_H, fill);
		blit("day_edge", x, y, DAY_W, DAY_H, edge);
	}

	/** Sezon tier kartı (103x144): dolgu ve çerçeve ayrı renklendirilir. */
	public void tierCard(int x, int y, int fill, int edge) {
		blit("tier_fill", x, y, TIER_W, TIER_H, fill);
		blit("tier_edge", x, y, TIER_W, TIER_H, edge);
	}

	/** Ödül kutusu (95x58): dolgu ve çerçeve ayrı renklendirilir. */
	public void rewardBox(int x, int y, int fill, int edge) {
		blit("rbox_fill", x, y, RBOX_W, RBOX_H, fill);
		blit("rbox_edge", x, y, RBOX_W, RBOX_H, edge);
	}

	/** Stage/group card (162x86), tinted. */
	public void stage(int x, int y, int fill, int edge) {
		blit("stage_fill", x, y, 162, 86, fill);
		blit("stage_edge", x, y, 162, 86, edge);
	}

	/** Draws a "_fill"/"_edge" sprite pair with separate tints. */
	public void tinted(String base, int x, int y, int w, int h, int fill, int edge) {
		blit(base + "_fill", x, y, w, h, fill);
		blit(base + "_edge", x, y, w, h, edge);
	}

	/** Quest card (430x62): two tinted halves. */
	public void qcard(int x, int y, int fill, int edge) {
		tinted("qcard0", x, y, 215, 62, fill, edge);
		tinted("qcard1", x + 215, y, 215, 62, fill, edge);
	}

	/** 132x14 button: normal/danger/off. */
	public void button132(int x, int y, int variant, String label, Runnable action) {
		int w = 132;
		// PRIMARY has no 132 sprite here and falls back to "normal".
		String variantName = variant == DANGER ? "danger" : variant == OFF ? "off" : "normal";
		blit("button_" + w + "_" + variantName, x, y, w, BUTTON_H);
		if (variant != OFF && action != null && in(x, y, w, BUTTON_H)) rect(x + 2, y + 2, w - 4, BUTTON_H - 4, HOVER);
		center(x + w / 2, y + 5, label,
				variant == OFF ? DIM : variant == DANGER ? 0xFFFFD9CF : TEXT, false);
		if (variant != OFF && action != null)
			hits.add(new Hit(x, y, w, BUTTON_H, action));
	}

	/** Input well: 1px border around a dark fill. */
	public void fieldWell(int x, int y, int w, int h) {
		rect(x, y, w, h, 0xFF3A2E24);
		rect(x + 1, y + 1, w - 2, h - 2, 0xFF0E0B08);
	}

	/** 56x20 cell card, tinted. */
	public void cellCard(int x, int y, int fill, int edge) {
		blit("cell_fill", x, y, 56, 20, fill);
		blit("cell_edge", x, y, 56, 20, edge);
	}

	/** Design-space x/y to real-screen coordinates; paired with {@link #scale()} for sizes. */
	public int screenX(int designX) { return Math.round((designX + ox) * scale); }
	public int screenY(int designY) { return Math.round((designY + oy) * scale); }
	public float scale() { return scale; }

	/** 40x40 medium item slot. */
	public void midSlot(int x, int y) {
		blit("slot_m", x, y, SLOT_M_W, SLOT_M_W);
	}

	/** 20x20 node, tinted fill and edge. */
	public void node(int x, int y, int fill, int edge) {
		blit("node_fill", x, y, NODE, NODE, fill);
		blit("node_edge", x, y, NODE, NODE, edge);
	}

	public void skillIcon(int x, int y, String path, int tint) {
		blit("skills/" + path, x, y, SKILL_ICON, SKILL_ICON, tint);
	}

	/** 9x11 lock icon, tinted. */
	public void lock(int x, int y, int tint) {
		blit("lock", x, y, 9, 11, tint);
	}

	/** Tooltip registrar: records a design-space box and its text; lines split on "\n". */
	public void tooltip(int x, int y, int w, int h, String text) {
		if (text == null || text.isEmpty())
			return;
		// Registration order matters: when boxes overlap, a later call wins in end().
		tips.add(new Tip(x, y, w, h, Arrays.asList(text.split("\n"))));
	}

	/**
	 * Item icon by key: ":" becomes "__" and "/" becomes "_", loaded from
	 * icons/&lt;key&gt;_16 or _32. Returns false when the key is null or the texture is missing.
	 */
	public boolean icon(int x, int y, String key, boolean big) {
		return icon(x, y, key, big, 0xFFFFFFFF);
	}

	/** Tinted variant of {@link #icon(int, int, String, boolean)}. */
	public boolean icon(int x, int y, String key, boolean big, int tint) {
		if (key == null)
			return false;
		// "minecraft:stone" with big = false gives "icons/minecraft__stone_16".
		String plate = "icons/" + key.replace(":", "__").replace("/", "_") + (big ? "_32" : "_16");
		boolean exists = ICON_EXISTS.computeIfAbsent(plate,
				p -> Minecraft.getInstance().getResourceManager().getResource(tex(p)).isPresent());
		if (!exists)
			return false;
		int size = big ? 32 : 16;
		blit(plate, x, y, size, size, tint);
		return true;
	}

	/** 60x14 primary button. */
	public void button60(int x, int y, String label, Runnable action) {
		blit("button_60_primary", x, y, 60, BUTTON_H);
		if (action != null && in(x, y, 60, BUTTON_H)) rect(x + 2, y + 2, 56, BUTTON_H - 4, HOVER);
		center(x + 30, y + 5, label, 0xFFFFF1C8, false);
		if (action != null)
			hits.add(new Hit(x, y, 60, BUTTON_H, action));
	}

	/** Amount text followed by a coin icon; returns the x after the coin. */
	public int money(int x, int y, String amount, int color, boolean bold) {
		text(x, y, amount, color, bold);
		int coinX = x + width(amount, bold) + 2;
		// The coin is 9×9, sits 2px after the text and 1px above it.
		blit("coin", coinX, y - 1, 9, 9);
		return coinX + 9;
	}

	/** Registers a clickable area without drawing anything. */
	public void area(int x, int y, int w, int h, Runnable action) {
		// Draws nothing and has no hover; pair it with hover() for feedback.
		hits.add(new Hit(x, y, w, h, action));
	}

	/** Hover highlight inside a 1px inset of the box. */
	public void hover(int x, int y, int w, int h) {
		if (in(x, y, w, h)) {
			rect(x + 1, y + 1, w - 2, h - 2, HOVER);
		}
	}
}
