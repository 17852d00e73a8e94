package net.telnolix.hud.ui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.IntConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * Dependency-free drawing vocabulary for KNGLcraft's screens.
 *
 * <p>Every pixel a screen draws goes through here, so every screen shares one look.
 *
 * <h2>The frame</h2>
 *
 * {@link #begin} lays a stone plate in a bronze frame over the screen, and every screen's content
 * is drawn on it.
 *
 * <h2>Animation</h2>
 *
 * {@link #anim(String, float, float)} eases a float toward a target every frame, keyed by name. That
 * is the trick behind hovers that glide, values that count up and bars that sweep to their level.
 *
 * <h2>Scrolling</h2>
 *
 * Scrollable areas are declared as named {@link #pane panes}: the viewport clips by scissor, the
 * position eases, and the overflow draws itself — a thin rail on the right edge with a proportional
 * thumb and a fade at each end it can still scroll toward. The thumb answers the mouse too:
 * {@link #click} grabs it, {@link #drag} moves it and {@link #wheel} steps the pane under the cursor.
 *
 * <h2>Coordinates</h2>
 *
 * The whole UI is scaled as one unit. Callers work in UI units; the mouse is converted into UI units;
 * {@link #screenX} and {@link #screenY} convert back to raw pixels.
 */
public final class ParchKit {

    // --- the dark-stone palette (single source of truth) ---

    /** Gold — the title, the one line in the window meant to earn a look. */
    public static final int TITLE   = 0xFFF0D493;
    /** Primary text. Near-white but warm: a pure white glares on a dark plate. */
    public static final int TEXT    = 0xFFEADBC0;
    /** Grey prose: descriptions, values, captions. */
    public static final int MUTED   = 0xFFA8957A;
    /** Faint tone — section headers, things that are seen but not read. */
    public static final int DIM     = 0xFF6E604C;
    /** Bright accent: selected items, content that should earn an eye. */
    public static final int GOLD    = 0xFFF0C766;
    /** Positive state. */
    public static final int GOOD    = 0xFF9BCB6B;
    /** Alert / destructive state. */
    public static final int BAD     = 0xFFE0715A;
    /** The fill bed behind a bar. */
    public static final int TRACK   = 0xFF0C0906;

    /** Hairline rules and borders. */
    public static final int LINE    = 0xFF3A2E24;
    /** The accent a rule is allowed to carry. */
    public static final int GOLD_DK = 0xFF8C6A2E;
    /** Wells — the top and bottom of their recessed face. */
    public static final int WELL_TOP = 0xFF120E0B;
    public static final int WELL_BOTTOM = 0xFF1B1511;

    // --- button tones ---

    public static final int NORMAL  = 0; // the common case: most things that take a click
    public static final int PRIMARY = 1; // the screen's main action
    public static final int DANGER  = 2;
    public static final int OFF     = 3; // disabled: still drawn, answers no click
    public static final int GHOST   = 4; // passive exits

    // --- the UI-unit grid, shared by every screen ---

    /** Width of the frame's rim. */
    public static final int RIM     = 7;
    /** Left padding where actual content starts. */
    public static final int INSET   = 14;
    /** Height of a headed window's head band. */
    public static final int HEAD_H  = 30;

    /** The bronze window frame, as one sprite. */
    private static final Identifier FRAME = Identifier.fromNamespaceAndPath("knglcraft", "pause/frame");
    /** The crest mounted on the top seam. */
    private static final Identifier CREST = Identifier.fromNamespaceAndPath("knglcraft", "pause/crest");
    /** The seals mounted at the left and right edges. */
    private static final Identifier MEDALLION = Identifier.fromNamespaceAndPath("knglcraft", "pause/medallion");

    private final Font font;

    private final List<Hit> hits = new ArrayList<>();
    /** What the frame before drew: input is resolved against the PREVIOUS frame's layout. */
    private final List<Hit> lastHits = new ArrayList<>();
    private final List<Tip> tips = new ArrayList<>();
    private final Map<String, Float> anims = new HashMap<>();
    private final Map<String, Pane> panes = new HashMap<>();
    /**
     * The innermost clip is at the head: push and peek.
     */
    private final Deque<Clip> clips = new ArrayDeque<>();
    private final Deque<String> paneStack = new ArrayDeque<>();

    /**
     * Only begin() sets this, so every draw call needs begin() to have run first.
     */
    private GuiGraphicsExtractor g;
    /** Window origin in UI units. */
    private int ox, oy;
    /** Window size in UI units. */
    private int w, h;
    private float scale = 1f;
    private float dt;
    /**
     * Cursor position in UI units, relative to the window origin.
     */
    private double mx, my;
    /**
     * 0 means no frame has been drawn yet.
     */
    private long lastNanos;
    private boolean mouseDown;
    /** The pane whose scrollbar was grabbed, and where on the thumb the grab happened. */
    private String dragPane;
    /**
     * Distance from the thumb's top to the grab point, in UI units.
     */
    private double dragOffset;

    public ParchKit(Font font) {
        this.font = font;
    }

    /** Window width in UI units — the coordinate space every {@code draw} call works in. */
    public int w() { return w; }
    /** Window height in UI units. */
    public int h() { return h; }

    /** Seconds on a clock that wraps every hour. Drives every ambient motion on a screen. */
    public float time() {
        // Wrapping once an hour keeps float precision fine so long sessions never see the waves stutter.
        long uptime = System.nanoTime() % 3_600_000_000_000L;
        return uptime / 1_000_000_000f;
    }

    /**
     * Opens a frame: fits the window to whatever room the screen left and transforms the GUI into its
     * coordinate units. Nothing else is drawn before this, and everything after it assumes it.
     *
     * <p>{@code minW}/{@code minH} are floors next to the ceilings: a window keeps its full
     * proportions (and extends past the edge) instead of squeezing its labels to nothing. Screens that
     * must fit pass equal floors and ceilings.
     */
    public void begin(GuiGraphicsExtractor graphics, int screenW, int screenH, int mouseX, int mouseY,
            int maxW, int maxH, int minW, int minH) {
        g = graphics;
        hits.clear();
        tips.clear();
        clips.clear();

        long now = System.nanoTime();
        // The first frame has no previous time, so dt is 0 and nothing moves. The 0.1 s cap keeps
        // a long stall from snapping every tween in one step.
        dt = lastNanos == 0L ? 0f : Math.min(0.1f, (now - lastNanos) / 1_000_000_000f);
        lastNanos = now;

        // The floor is applied last, so minW beats both maxW and the screen. Example: screenW 300,
        // maxW 400, minW 320 gives min(400, 284) = 284, then max(320, 284) = 320.
        w = Math.max(minW, Math.min(maxW, screenW - 16));
        h = Math.max(minH, Math.min(maxH, screenH - 16));
        // Shrink, never enlarge.
        scale = Math.min(1f, Math.min((float) (screenW - 4) / w, (float) (screenH - 4) / h));
        // Center in screen space, then convert to GUI units for drawing.
        ox = Math.round((screenW / scale - w) / 2f);
        oy = Math.round((screenH / scale - h) / 2f);

        // Hand the cursor over AFTER resolving ox/oy, so it uses this frame's origin.
        mx = mouseX / scale - ox;
        my = mouseY / scale - oy;

        // Drawn before the transform, so the dim backdrop covers the whole raw screen.
        graphics.fillGradient(0, 0, screenW, screenH, 0x70000000, 0x98000000);

        // Scale is applied before translate, so ox/oy are in UI units and get multiplied by scale;
        // screenX/screenY undo exactly this.
        graphics.pose().pushMatrix();
        graphics.pose().scale(scale, scale);
        graphics.pose().translate(ox, oy);

        window();
    }

    /** The window itself: the stone plate framing this screen. */
    private void window() {
        final int inset = RIM;
        g.blitSprite(RenderPipelines.GUI_TEXTURED, FRAME, 0, 0, w, h);
        // The plate's own shade inside the rim.
        g.fillGradient(inset, inset, w - inset, h - inset, 0xFF2B2219, 0xFF1C1611);
        // --- a soft shadow along the plate's left, right and bottom edges
        for (int i = 0; i < 6; i++) {
            // Alpha falls from 42 at the plate edge to 7 six units in, on black.
            int a = (6 - i) * 7;
            g.fill(inset + i, inset, inset + i + 1, h - inset, (a << 24));                  // left
            g.fill(w - inset - i - 1, inset, w - inset - i, h - inset, (a << 24));          // right
            g.fill(inset, h - inset - i - 1, w - inset, h - inset - i, (a << 24));          // bottom
        }
        // --- the title band's wash + the band/table divider
        g.fillGradient(inset, inset, w - inset, HEAD_H - 2, 0x553A2D1F, 0x003A2D1F);
        rule(inset + 7, w - inset - 7, HEAD_H - 2);
        // --- crest mounted on the top seam, two seals on the side edges
        g.blitSprite(RenderPipelines.GUI_TEXTURED, CREST, w / 2 - 14, -3, 28, 11);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, MEDALLION, -6, h / 2 - 5, 13, 11);
        g.blitSprite(RenderPipelines.GUI_TEXTURED, MEDALLION, w - 7, h / 2 - 5, 13, 11);
    }

    /**
     * Closes the frame: restores the transform and draws this frame's deferred tooltip. Call it
     * while NOTHING else is open on the GUI matrix stack.
     */
    public void end(int mouseX, int mouseY) {
        // Pops the matrix begin() pushed; anything still pushed would be popped in its place.
        g.pose().popMatrix();
        // Hits recorded during this frame become the targets for clicks until the next end();
        // begin() clears hits, so a click between frames never sees a half-built list.
        lastHits.clear();
        lastHits.addAll(hits);
        // A pane not drawn this frame is dropped, which forgets its scroll position; seen is reset
        // only after the removal, so every pane must be redrawn each frame to survive.
        panes.values().removeIf(p -> !p.seen);
        panes.values().forEach(p -> p.seen = false);

        // One tooltip per frame, from the topmost thing under the cursor, shown at the raw mouse
        // position outside the scaled transform.
        for (int i = tips.size() - 1; i >= 0; i--) {
            Tip tip = tips.get(i);
            if (in(tip.x, tip.y, tip.w, tip.h)) {
                List<Component> lines = new ArrayList<>();
                // Tooltip lines wrap at 200 pixels; the loop variable shadows the field w.
                for (String l : tip.lines) for (String w : wrap(l, 200, false)) lines.add(Component.literal(w));
                // Raw mouse coordinates, because the scaled transform has already been popped.
                g.setComponentTooltipForNextFrame(font, lines, mouseX, mouseY);
                break;
            }
        }
    }

    /**
     * Routes a press to a scrollbar or a click region under it, returning whether the click sound
     * should play — or null when nothing claimed it.
     */
    public Boolean click(double screenX, double screenY) {
        double vx = screenX / scale - ox;
        double vy = screenY / scale - oy;
        for (Map.Entry<String, Pane> e : panes.entrySet()) {
            Pane p = e.getValue();
            // A pane with nothing to scroll has no rail to grab.
            if (p.max() <= 0) continue;
            int[] th = thumb(p);
            // The rail's hit zone is 6 units wide, starting 2 units right of the viewport and
            // spanning its full height.
            if (vx >= p.x + p.w + 2 && vx < p.x + p.w + 8 && vy >= p.y && vy < p.y + p.h) {
                dragPane = e.getKey();
                // On the thumb keeps the grab point where it was; on the rail the thumb jumps there.
                dragOffset = vy >= th[0] && vy < th[0] + th[1] ? vy - th[0] : th[1] / 2.0;
                // Positions the pane immediately, so a rail press moves it without waiting for a
                // drag event.
                drag(screenY);
                // Non-null means claimed; false means no click sound for a scrollbar grab.
                return false;
            }
        }
        // Most recently drawn wins: the topmost thing is what was meant.
        for (int i = lastHits.size() - 1; i >= 0; i--) {
            Hit hit = lastHits.get(i);
            if (vx >= hit.x && vx < hit.x + hit.w && vy >= hit.y && vy < hit.y + hit.h) {
                hit.action.run();
                return hit.sound;
            }
        }
        return null;
    }

    /** Records the primary button's state; releasing it lets go of a grabbed scrollbar. */
    public void press(boolean held) {
        mouseDown = held;
        if (!held) dragPane = null;
    }

    /** Moves the pane a scrollbar drag grabbed. True when a pane had it. */
    public boolean drag(double screenY) {
        Pane p = dragPane == null ? null : panes.get(dragPane);
        if (p == null) return false;
        // dragOffset is subtracted so the point grabbed on the thumb stays under the cursor.
        double vy = screenY / scale - oy - dragOffset;
        int[] th = thumb(p);
        double track = p.h - th[1];
        // Maps thumb travel onto scroll range. Example: h 100, content 300 gives max 200, thumb 33
        // and track 67, so a thumb top 33.5 below p.y gives target 100.
        p.target = track <= 0 ? 0 : (float) ((vy - p.y) / track * p.max());
        p.target = Math.max(0, Math.min(p.max(), p.target));
        // No easing while dragging: the content follows the thumb at once.
        p.pos = p.target;
        return true;
    }

    /**
     * Wheel over the pane region and, failing that, over {@code paneName} — the latter is what keeps
     * a list scrolling while the cursor is over neither its viewport nor its bar. Returns whether
     * anything scrolled.
     */
    public boolean wheel(double screenX, double screenY, double amountY, String paneName) {
        double vx = screenX / scale - ox;
        double vy = screenY / scale - oy;
        Pane hit = null;
        for (Pane p : panes.values()) {
            // Includes 8 units right of the viewport so the rail also takes the wheel; if several
            // panes match, the last one iterated wins.
            if (vx >= p.x && vx < p.x + p.w + 8 && vy >= p.y && vy < p.y + p.h) hit = p;
        }
        if (hit == null && paneName != null) hit = panes.get(paneName);
        if (hit != null && hit.max() > 0) {
            // 28 UI units per notch; a positive amountY scrolls up, toward 0.
            hit.target = Math.max(0, Math.min(hit.max(), hit.target - (float) amountY * 28));
            return true;
        }
        return false;
    }

    /** Steps a named pane, or sends it back to the top. A pane that was not drawn is a no-op. */
    public void scrollBy(String name, int rows, boolean toTop) {
        Pane p = panes.get(name);
        if (p == null) return;
        // rows is added as UI units without any conversion.
        p.target = toTop ? 0 : Math.max(0, Math.min(p.max(), p.target + rows));
    }

    /** Brings a row's whole band into a pane's viewport — the grip of an arrow-navigable list. */
    public void reveal(String name, int top, int bottom) {
        Pane p = panes.get(name);
        if (p == null) return;
        // A row above the viewport aligns to its top edge; one below aligns its bottom edge.
        // Example: target 40, h 100, row 150..170 gives target 70.
        if (top < p.target) p.target = top;
        else if (bottom > p.target + p.h) p.target = bottom - p.h;
        p.target = Math.max(0, Math.min(p.max(), p.target));
    }

    /** True when the cursor lands on a rect, UNLESS it is outside the active clip region. */
    public boolean in(int x, int y, int width, int height) {
        if (!clips.isEmpty()) {
            Clip c = clips.peek();
            // Only the innermost clip is tested, so a pane nested in another is limited by its own
            // viewport alone.
            if (mx < c.x || mx >= c.x + c.w || my < c.y || my >= c.y + c.h) return false;
        }
        return mx >= x && mx < x + width && my >= y && my < y + height;
    }

    /** Left mouse held — for press-and-drag behaviors. */
    public boolean held() {
        return mouseDown;
    }

    // === animation

    /**
     * Eases a named value toward {@code target} and returns the position it has reached this frame.
     *
     * <p>Exponential approach at {@code speed} per second.
     */
    public float anim(String key, float target, float speed) {
        // An unseen key starts at its target, so a value's first appearance does not animate.
        float cur = anims.getOrDefault(key, target);
        // Example: speed 14 at 60 fps moves 14/60, about 23%, of the remaining gap each frame.
        cur += (target - cur) * Math.min(1f, dt * speed);
        if (Math.abs(target - cur) < 0.002f) cur = target; // settle instead of asymptoting forever
        anims.put(key, cur);
        return cur;
    }

    /**
     * Forces a value's current position, for motions this kit cannot infer from a per-frame target.
     * The value then glides from the new position, still easing.
     */
    public void kick(String key, float value) {
        anims.put(key, value);
    }

    /** 0..1 slow heartbeat for things that should draw the eye without shouting. */
    public float pulse(float period) {
        return (float) (0.5 + 0.5 * Math.sin(time() / period * Math.PI * 2));
    }

    // === shapes

    /** Fills a rect. Non-positive sizes are dropped (every bar starts at width 0). */
    public void rect(int x, int y, int width, int height, int color) {
        if (width <= 0 || height <= 0) return;
        g.fill(x, y, x + width, y + height, color);
    }

    /** Vertical gradient: {@code top} at the top edge, {@code bottom} at the bottom. */
    public void gradient(int x, int y, int width, int height, int top, int bottom) {
        if (width <= 0 || height <= 0) return;
        g.fillGradient(x, y, x + width, y + height, top, bottom);
    }

    /** One-pixel outline. */
    public void outline(int x, int y, int width, int height, int color) {
        // Side strokes of height below 1 are dropped by rect(), so a 2-high outline is just two
        // lines.
        rect(x, y, width, 1, color);
        rect(x, y + height - 1, width, 1, color);
        rect(x, y + 1, 1, height - 2, color);
        rect(x + width - 1, y + 1, 1, height - 2, color);
    }

    /**
     * A section rule: a hairline that glows faintly toward its middle (never at the rims) with a
     * one-pixel dark line under it, like an etched groove.
     */
    public void rule(int x1, int x2, int y) {
        int segs = Math.max(1, (x2 - x1) / 4);
        for (int i = 0; i < segs; i++) {
            int a = x1 + (x2 - x1) * i / segs;
            int b = x1 + (x2 - x1) * (i + 1) / segs;
            // center is 1 at the midpoint and 0 at either end; times 1.3, the middle quarter or so
            // reaches full GOLD_DK. Example: 0..40 has segment 0..4 at center 0.1.
            double center = 1.0 - Math.abs(((a + b) / 2.0 - (x1 + x2) / 2.0) / ((x2 - x1) / 2.0));
            g.fill(a, y, b, y + 1, mix(LINE, GOLD_DK, Math.min(1.0, center * 1.3)));
        }
        g.fill(x1, y + 1, x2, y + 2, 0xFF1E1812);
    }

    /**
     * A recessed value well: a dark plate with a faint shade from the top so it reads as hollowed
     * INTO the plate rather than printed on it.
     */
    public void well(int x, int y, int width, int height, boolean emphasis) {
        // A hairline border, a dark face, and a shadow line just below the top.
        rect(x, y, width, height, LINE);
        gradient(x + 1, y + 1, width - 2, height - 2, WELL_TOP, WELL_BOTTOM);
        rect(x + 1, y + 1, width - 2, 1, 0x40000000);
        if (emphasis) {
            rect(x + 1, y + 1, width - 2, 1, 0x50C9A04A);   // an ember catches the top lip
            rect(x + 1, y + height - 2, width - 2, 1, 0x28C9A04A);
        }
    }

    /**
     * A card: a rim from the state, a face tinted by the accent, and a 2px accent rule on the left.
     * {@code edge} = selected (a bright rim); {@code glow} = 0..1 hover tint.
     */
    public void card(int x, int y, int w, int h, int accent, float glow, boolean edge) {
        rect(x, y, w, h, edge ? 0xFFC9A04A : mix(LINE, GOLD_DK, glow));
        // accent is RGB; its alpha is forced to opaque. The face tint runs from 6% to 16% with
        // hover and selection.
        int surface = mix(0xFF17120E, (0xFF << 24) | accent, 0.06f + 0.05f * glow + (edge ? 0.05f : 0f));
        gradient(x + 1, y + 1, w - 2, h - 2, mix(surface, 0xFFFFFFFF, 0.025f), surface);
        rect(x + 1, y + 1, 2, h - 2, (0xFF << 24) | accent);
    }

    // === text

    /** Draws a single line of text. */
    public void text(int x, int y, String string, int color, boolean bold) {
        // A null or empty string draws nothing.
        if (string == null || string.isEmpty()) return;
        g.text(font, label(string, bold), x, y, color, false);
    }

    /** Like {@link #text} but with a one-pixel dark shadow. */
    public void shadowed(int x, int y, String string, int color, boolean bold) {
        if (string == null || string.isEmpty()) return;
        g.text(font, label(string, bold), x + 1, y + 1, 0xC0000000, false);
        g.text(font, label(string, bold), x, y, color, false);
    }

    /** Right-anchored text: {@code x} is the pixel the string must END at. */
    public void right(int x, int y, String string, int color, boolean bold) {
        text(x - width(string, bold), y, string, color, bold);
    }

    /** Centered text: {@code x} is the pixel the string must be centered AT. */
    public void center(int x, int y, String string, int color, boolean bold) {
        text(x - width(string, bold) / 2, y, string, color, bold);
    }

    public int width(String string, boolean bold) {
        return string == null ? 0 : font.width(label(string, bold));
    }

    private static Component label(String string, boolean bold) {
        return bold ? Component.literal(string).withStyle(s -> s.withBold(true)) : Component.literal(string);
    }

    /** Breaks a block of text to fit {@code maxWidth} pixels, keeping {@code \n} as a hard break. */
    public List<String> wrap(String string, int maxWidth, boolean bold) {
        List<String> lines = new ArrayList<>();
        if (string == null) return lines;
        // An empty string yields one empty line; trailing newlines add no lines, because split
        // drops trailing empty strings.
        for (String hard : string.split("\n")) {
            StringBuilder line = new StringBuilder();
            for (String word : hard.split(" ")) {
                String trial = line.isEmpty() ? word : line + " " + word;
                // A single word wider than maxWidth stays whole on its own line rather than being
                // split.
                if (width(trial, bold) > maxWidth && !line.isEmpty()) {
                    lines.add(line.toString());
                    line = new StringBuilder(word);
                } else {
                    line = new StringBuilder(trial);
                }
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * A tooltip for a region. Held back until {@link #end}, because vanilla tooltips render unscaled
     * and must be asked for after the frame they describe.
     */
    public void tooltip(int x, int y, int width, int height, String string) {
        if (string == null || string.isEmpty()) return;
        // Trimmed to the active clip region, so only the visible part of the region answers.
        Clip clip = clips.peek();
        if (clip != null) {
            int x1 = Math.max(x, clip.x), y1 = Math.max(y, clip.y);
            int x2 = Math.min(x + width, clip.x + clip.w), y2 = Math.min(y + height, clip.y + clip.h);
            if (x2 <= x1 || y2 <= y1) return;
            // Only the visible part of the region is kept; a region wholly outside the clip
            // registers nothing.
            x = x1; y = y1; width = x2 - x1; height = y2 - y1;
        }
        tips.add(new Tip(x, y, width, height, Arrays.asList(string.split("\n"))));
    }

    // === clicks

    /** Registers a click region for whatever is drawn in it — hits resolve against last frame. */
    public void area(int x, int y, int width, int height, Runnable action) {
        area(x, y, width, height, action, true);
    }

    /** As {@link #area} — {@code sound} is whether the click sound plays. */
    public void area(int x, int y, int width, int height, Runnable action, boolean sound) {
        if (action == null) return;
        // Nothing outside the thing it is drawn in is clickable either.
        Clip clip = clips.peek();
        if (clip != null) {
            int x1 = Math.max(x, clip.x), y1 = Math.max(y, clip.y);
            int x2 = Math.min(x + width, clip.x + clip.w), y2 = Math.min(y + height, clip.y + clip.h);
            if (x2 <= x1 || y2 <= y1) return;
            x = x1; y = y1; width = x2 - x1; height = y2 - y1;
        }
        hits.add(new Hit(x, y, width, height, action, sound));
    }

    // === graphics that are not vanilla's

    /** A vanilla item at GUI scale. */
    public void item(ItemStack stack, int x, int y) {
        g.item(stack, x, y);
    }

    /** Blits one of our own textures. */
    public void blit(String path, int x, int y, int width, int height, int rgb) {
        // The whole texture is mapped onto the given rect.
        g.blit(RenderPipelines.GUI_TEXTURED, BronzeKit.tex(path), x, y, 0, 0, width, height, width, height, rgb);
    }

    // === the pieces

    /** The screen's title line: bronze title and a muted subhead beside it. */
    public void header(String title, String subtitle) {
        // Left-aligned inside the content inset, clear of the close box.
        shadowed(INSET + 2, HEAD_H / 2 - 4, title, TITLE, true);
        if (subtitle != null && !subtitle.isEmpty()) {
            text(INSET + 2 + width(title, true) + 10, HEAD_H / 2 - 4, subtitle, MUTED, false);
        }
    }

    /** A top-right close box. */
    public void close(Runnable onClose) {
        final int s = 16;
        // One close box per screen: its tween key "close" is fixed.
        int x = w - INSET - s, y = 6;
        float hot = anim("close", in(x, y, s, s) ? 1f : 0f, 14f);
        rect(x, y, s, s, mix(LINE, 0xFFC9A04A, hot));
        gradient(x + 1, y + 1, s - 2, s - 2, mix(0xFF2A2018, 0xFF4A2A20, hot), mix(0xFF1A140F, 0xFF2A1612, hot));
        center(x + s / 2 + 1, y + 4, "\u2715", mix(MUTED, 0xFFFFD9CF, hot), false);
        area(x, y, s, s, onClose);
        tooltip(x, y, s, s, "Kapat (Esc)");
    }

    /**
     * The mod's button: a forged rect, lit at the top, with a bronze rim that throbs quietly when
     * {@code mark} is set. The label sits centered in it. Tone {@link #OFF} (or a null action)
     * disables it: it still draws, muted, and answers no click.
     */
    public void button(String key, int x, int y, int width, int height, String label, int tone, boolean mark,
                       Runnable action) {
        boolean live = tone != OFF && action != null;
        float hot = live && in(x, y, width, height) ? 1f : 0f;
        // Keys must be unique per button, or two buttons share one hover tween. A dead button gets
        // hot 0 and fades out.
        float pf = anim("b:" + key, hot, 14f);
        // A held button draws every layer one unit lower.
        boolean held = hot > 0.5f && mouseDown;
        int base, top, bot, ink;
        switch (tone) {
            case PRIMARY -> { base = 0xFFC9A04A; top = 0xFF6A4E22; bot = 0xFF3E2D14; ink = 0xFFFFF1C8; }
            case DANGER -> { base = 0xFF8A3A2E; top = 0xFF52261C; bot = 0xFF2E1410; ink = 0xFFFFD9CF; }
            case OFF -> { base = 0xFF3A3028; top = 0xFF221B15; bot = 0xFF18130F; ink = DIM; }
            // The passive exit fades in from transparent faces on hover.
            case GHOST -> { base = mix(0x003A2E24, LINE, pf); top = mix(0x002A2018, 0xFF2A2018, pf);
                bot = mix(0x001A140F, 0xFF1A140F, pf); ink = mix(MUTED, TITLE, pf); }
            // Covers NORMAL and any other unlisted tone.
            default -> { base = 0xFF6E5A40; top = 0xFF33281D; bot = 0xFF1F1812; ink = TEXT; }
        }
        if (mark && live) {
            // The rim alpha pulses between 0x30 and 0x70.
            int throne = (int) (0x30 + 0x40 * pulse(1.6f));
            outline(x - 1, y - 1 + (held ? 1 : 0), width + 2, height + 2, (throne << 24) | 0xF0C766);
        }
        // Hover warms the rim toward the title gold and lifts the face slightly.
        rect(x, y + (held ? 1 : 0), width, height, mix(base, TITLE, pf * 0.45f));
        gradient(x + 1, y + 1 + (held ? 1 : 0), width - 2, height - 2,
                mix(top, 0xFFFFFFFF, pf * 0.08f), mix(bot, 0xFFFFFFFF, pf * 0.05f));
        if (tone != GHOST) rect(x + 1, y + 1 + (held ? 1 : 0), width - 2, 1, 0x30FFFFFF);
        // Example: height 20 puts the label top at 6 + 1 = 7 below y.
        center(x + width / 2 + (tone == PRIMARY ? 0 : 0), y + (height - 8) / 2 + (held ? 1 : 0) + 1, label, ink,
                tone == PRIMARY);
        if (live) area(x, y, width, height, action);
    }

    /**
     * A pill carrying one fact, tinted with its own colour. Returns its width so callers can flow a
     * row of them.
     */
    public int chip(int x, int y, String string, int rgb, boolean strong) {
        int width = width(string, strong) + 10;
        rect(x, y, width, 13, mix(LINE, (0xFF << 24) | rgb, 0.55f));
        rect(x + 1, y + 1, width - 2, 11, mix(WELL_TOP, (0xFF << 24) | rgb, 0.16f));
        text(x + 5, y + 3, string, (0xFF << 24) | rgb, strong);
        return width;
    }

    /**
     * A progress bar. The fill eases toward the level, and once it is full a soft pass of light
     * sweeps across it.
     *
     * <p>{@code key} names the bar's own motion — the same key twice is one bar and one tween.
     */
    public void bar(String key, int x, int y, int width, int height, double fraction, int rgb) {
        float target = (float) Math.max(0.0, Math.min(1.0, fraction));
        float filled = anim("bar:" + key, target, 6f);
        rect(x, y, width, height, TRACK);
        // The fill width is rounded from the eased fraction, so an empty bar draws only its track.
        int px = Math.round(width * filled);
        if (px <= 0) return;
        // A fill lit from its own colour: a bright top edge over a tone that gets deeper toward the bottom.
        int lamp = (0xFF << 24) | rgb;
        gradient(x, y, px, height, mix(lamp, 0xFFFFFFFF, 0.18f), mix(lamp, 0xFF000000, 0.20f));
        // Complete: a soft band of light travelling across the fill.
        if (filled >= 0.999f && width > 20) {
            // The band runs from 15 units before the bar to 15 past it. Example: width 100 gives
            // span 130, one pass every 130/60, about 2.2 s.
            int span = width + 30;
            int at = x + (int) ((time() * 60f) % span) - 15;
            for (int i = 0; i < 10; i++) {
                int gx = at + i;
                if (gx >= x && gx < x + width) {
                    // Brightness peaks at alpha 80 in the band's middle column and falls linearly
                    // to 0 at its ends.
                    int k = (int) (80 * (1f - Math.abs(i - 5) / 5f));
                    rect(gx, y, 1, height, (k << 24) | 0xFFFFFF);
                }
            }
        }
    }

    /**
     * Opens a scrolling region and returns its current scroll offset, in UI units.
     *
     * <p>Everything drawn until {@link #endPane()} is clipped to the viewport; callers shift their
     * content up by the returned offset.
     *
     * <p>The offset eases toward its target and is clamped to the scrollable range, so a list that
     * lost half its rows glides up instead of leaving the viewport staring at empty space.
     *
     * @param content total height of the content, in UI units
     */
    public int pane(String key, int x, int y, int width, int height, int content) {
        // A new pane starts at offset 0.
        Pane p = panes.computeIfAbsent(key, k -> new Pane());
        p.x = x; p.y = y; p.w = width; p.h = height;
        p.content = content;
        p.seen = true;
        // Clamped every frame, so content that shrinks pulls the target back into range.
        p.target = Math.max(0, Math.min(p.max(), p.target));
        // Eased, like every other position here; a drag sets pos directly itself.
        p.pos += (p.target - p.pos) * Math.min(1f, dt * 16f);
        if (Math.abs(p.target - p.pos) < 0.3f) p.pos = p.target;
        p.pos = Math.max(0, Math.min(p.max(), p.pos));
        g.enableScissor(x, y, x + width, y + height);
        clips.push(new Clip(x, y, width, height));
        paneStack.push(key);
        // Callers shift their content up by this rounded offset.
        return Math.round(p.pos);
    }

    /** Closes the innermost scrolling region: drops the scissor and draws its rail. */
    public void endPane() {
        // The innermost OPEN pane, so nested panes each close their own region.
        String key = paneStack.pop();
        Pane p = panes.get(key);
        clips.pop();
        // While there is more above or below, the viewport edge fades instead of cutting a row in half.
        if (p.pos > 0.5f) gradient(p.x, p.y, p.w, 8, 0xA0120E0B, 0x00120E0B);
        if (p.pos < p.max() - 0.5f) gradient(p.x, p.y + p.h - 8, p.w, 8, 0x00120E0B, 0xA0120E0B);
        g.disableScissor();
        // The clip is popped before this point so that in() can see the rail, which sits right of
        // the viewport and outside the pane's own clip; the scissor is dropped for the same reason
        // before the rail is drawn.
        if (p.max() <= 0) return;
        int[] thumb = thumb(p);
        boolean hot = in(p.x + p.w + 2, p.y, 6, p.h) || key.equals(dragPane);
        float pf = anim("thumb:" + key, hot ? 1 : 0, 12f);
        rect(p.x + p.w + 4, p.y, 2, p.h, 0xFF15100C);
        rect(p.x + p.w + 3, thumb[0], 4, thumb[1], mix(0xFF6E5A40, 0xFFC9A04A, pf));
    }

    /** The scrollbar thumb's own geometry, shared by drawing, grabbing and dragging. */
    private static int[] thumb(Pane p) {
        // Thumb length is proportional to the visible share, with a floor of 14. Example: h 100,
        // content 300 gives 100*100/300 = 33.
        int thumb = Math.max(14, p.h * p.h / Math.max(1, p.content));
        int top = p.y + (p.max() <= 0 ? 0 : Math.round((p.h - thumb) * p.pos / p.max()));
        return new int[]{top, thumb};
    }

    /** UI units → raw pixels factor. */
    public float scale() {
        return scale;
    }

    /** A UI-unit X converted to raw pixels. */
    public int screenX(int ux) {
        return Math.round((ux + ox) * scale);
    }

    /** A UI-unit Y converted to raw pixels. */
    public int screenY(int uy) {
        return Math.round((uy + oy) * scale);
    }

    // === item pictures

    private static final Map<String, Boolean> ICONS = new ConcurrentHashMap<>();

    /**
     * Draws one of our own item pictures, or answers false so the caller can fall back: {@code name}
     * becomes an {@code icons/...} path, and a missing texture returns false without drawing.
     * Whether a texture exists is looked up once and cached.
     */
    public boolean icon(int x, int y, String name, boolean cell, int rgb) {
        if (name == null) return false;
        // Example: "minecraft:iron_ingot" with cell false becomes
        // "icons/minecraft__iron_ingot_16".
        String path = "icons/" + name.replace(":", "__").replace("/", "_") + (cell ? "_32" : "_16");
        // The static cache is shared by every instance and nothing here evicts entries, so a
        // texture's presence or absence is remembered for the rest of the session.
        boolean present = ICONS.computeIfAbsent(path, ignored -> Minecraft.getInstance()
                .getResourceManager().getResource(BronzeKit.tex(path)).isPresent());
        if (!present) return false;
        int size = cell ? 32 : 16;
        blit(path, x, y, size, size, rgb);
        return true;
    }

    /**
     * The icon for an item: our own picture when one exists, else the real item from the registry.
     * An id that does not parse draws nothing.
     */
    public void itemIcon(int x, int y, String itemId) {
        if (icon(x, y, itemId, false, 0xFFFFFFFF)) return;
        if (itemId == null) return;
        Identifier id = Identifier.tryParse(itemId);
        if (id == null) return;
        BuiltInRegistries.ITEM.getOptional(id)
                .ifPresent(item -> g.item(new ItemStack(item), x, y));
    }

    // === display pieces

    /** One inventory cell; the size is the caller's. */
    public void slot(int x, int y, int size, float glow) {
        rect(x, y, size, size, mix(LINE, 0xFFC9A04A, glow));
        gradient(x + 1, y + 1, size - 2, size - 2, 0xFF0E0B08, 0xFF17120E);
        rect(x + 1, y + 1, size - 2, 1, 0x50000000);
    }

    /** Currency drawn at the cursor, followed by a coin mark; returns the x past the coin. */
    public int money(int x, int y, String amount, int rgb, boolean glow) {
        text(x, y, amount, rgb, glow);
        int ox = x + width(amount, glow) + 2;
        blit("coin", ox, y - 1, 9, 9, 0xFFFFFFFF);
        return ox + 9;
    }

    /** Currency whose coin mark ends at {@code x}. */
    public void moneyRight(int x, int y, String amount, int rgb, boolean glow) {
        // Subtracts the coin, the 2-unit gap and the text width, so the coin ends at x.
        int ox = x - 9 - 2 - width(amount, glow);
        money(ox, y, amount, rgb, glow);
    }

    /** A column header: quiet text, quieter rule running out to the panel's edge. */
    public void section(int x, int y, int panelW, String heading) {
        text(x, y, heading, DIM, false);
        int ox = x + width(heading, false) + 6;
        // Skipped when the heading already fills the panel width.
        if (x + panelW > ox) rect(ox, y + 4, x + panelW - ox, 1, LINE);
    }

    /**
     * A tab bar on one hairline: hovered tabs wake with a faint fill, the active one is gold with an
     * underline that glides between tabs.
     *
     * <p>Returns the x the bar ended at.
     */
    public int tabs(String key, int left, int y, List<String> labels, int active, IntConsumer on) {
        int[] ox = new int[labels.size() + 1];
        ox[0] = left;
        // Every tab is measured bold, the way only the active one is drawn, so the layout does not
        // shift when the selection changes.
        for (int i = 0; i < labels.size(); i++) ox[i + 1] = ox[i] + width(labels.get(i), true) + 16;
        // The whole bar stands on one hairline.
        int rail = y + 15;
        rect(left, rail, ox[labels.size()] - left, 1, LINE);
        for (int i = 0; i < labels.size(); i++) {
            int x = ox[i], w = ox[i + 1] - ox[i], cx = x + w / 2;
            boolean sel = i == active;
            boolean hot = !sel && in(x, y, w, 16);
            float pf = anim(key + ":t" + i, hot ? 1f : 0f, 14f);
            if (pf > 0.01f) rect(x + 1, y, w - 2, 15, ((int) (24 * pf) << 24) | 0xF0D493);
            center(cx, y + 4, labels.get(i), sel ? TITLE : mix(MUTED, TEXT, pf), sel);
            if (!sel && on != null) {
                // Copied to an effectively final local so the lambda can capture it.
                int which = i;
                area(x, y, w, 16, () -> on.accept(which));
            }
        }
        // The underline under the active tab eases its position and width when the selection changes.
        if (active >= 0 && active < labels.size()) {
            // Both the underline's x and its width are eased, so it slides and resizes between
            // tabs of different widths.
            float ux = anim(key + ":ux", ox[active], 18f), uw = anim(key + ":uw", ox[active + 1] - ox[active], 18f);
            rect(Math.round(ux) + 2, y + 14, Math.round(uw) - 4, 2, GOLD);
        }
        return ox[labels.size()];
    }

    /** A typed-into well: recessed, with a bright rim while it has focus. */
    public void field(int x, int y, int w, int h, boolean focus) {
        rect(x, y, w, h, focus ? 0xFFC9A04A : LINE);
        rect(x + 1, y + 1, w - 2, h - 2, 0xFF0E0B08);
    }

    // --- rows: bars that make the list -----------------------------------------------------

    /**
     * A flush list row — no gap between entries, but state made legible at a glance:
     *   selected  → a gold rim and a gold bar on a warm lit tile;
     *   hover      → the rim and face brighten;
     *   resting    → the row's own tile.
     * Click regions register only where an action exists and the row is not selected.
     */
    public void row(String key, int x, int y, int w, int h, boolean sel, Runnable action) {
        boolean live = action != null && in(x, y, w, h);
        float tw = anim("row:" + key, live ? 1f : 0f, 14f);
        if (sel) {
            rect(x, y, w, h, GOLD_DK);
            gradient(x + 1, y + 1, w - 2, h - 2, 0xFF3A2D1C, 0xFF2A2116);
            rect(x + 1, y + 1, 2, h - 2, GOLD);
        } else {
            rect(x, y, w, h, mix(0xFF2A2018, 0xFF6E5A40, tw));
            gradient(x + 1, y + 1, w - 2, h - 2, mix(0xFF1A140F, 0xFF2A2018, tw), mix(0xFF15100C, 0xFF221A13, tw));
        }
        // A selected row registers no click region.
        if (action != null && !sel) area(x, y, w, h, action);
    }

    /**
     * A checkbox — a tiny recessed well that fills when on. Label to the right; returns the x past it
     * so a caller can keep flowing.
     */
    public int check(int x, int y, boolean on, String label, Runnable action) {
        int box = 12;
        int w = box + (label == null ? 0 : 5 + width(label, false));
        boolean hot = action != null && in(x, y, w, box);
        rect(x, y, box, box, hot ? 0xFFC9A04A : 0xFF6E5A40);
        rect(x + 1, y + 1, box - 2, box - 2, 0xFF0E0B08);
        if (on) {
            gradient(x + 3, y + 3, box - 6, box - 6, TITLE, 0xFFC9A04A);
        }
        if (label != null) text(x + box + 5, y + 2, label, hot ? TITLE : TEXT, false);
        // The click region covers the label as well as the box.
        if (action != null) area(x, y, w, box, action);
        return x + w;
    }

    /** A stat line: a muted label, a dotted leader, a value pinned to the right edge. */
    public void stat(int x, int y, int w, String label, String value, int color) {
        text(x, y, label, MUTED, false);
        right(x + w, y, value, color, false);
        // A faint dotted leader fills what would otherwise be dead space between the two.
        int from = x + width(label, false) + 4, to = x + w - width(value, false) - 4;
        // No dots when label and value leave 8 units or less between them.
        for (int dx = from; dx < to; dx += 3) rect(dx, y + 7, 1, 1, LINE);
    }

    /** A quiet "nothing here" — centered, muted, optionally two lines. */
    public void empty(int x, int y, String primary, String hint) {
        // With a hint, the primary line rises 9 units so the pair stays centered on y.
        center(x, y - (hint == null ? 4 : 9), primary, MUTED, false);
        if (hint != null) center(x, y + 3, hint, DIM, false);
    }

    // === color

    /** Linear blend between two ARGB colors; {@code t} in 0..1. */
    public static int mix(int a, int b, double t) {
        // t outside 0..1 is clamped.
        double k = Math.max(0, Math.min(1, t));
        int out = 0;
        for (int shift = 0; shift <= 24; shift += 8) {
            int ca = (a >>> shift) & 0xFF, cb = (b >>> shift) & 0xFF;
            // Every channel is blended, alpha included. Example: mix(0xFF000000, 0xFFFFFFFF, 0.5)
            // gives 0xFF808080.
            out |= (int) Math.round(ca + (cb - ca) * k) << shift;
        }
        return out;
    }

    /** Forces the alpha channel. */
    public static int argb(int rgb) {
        return 0xFF000000 | rgb;
    }

    // --- internals -----------------------------------------------------------------------

    private record Hit(int x, int y, int w, int h, Runnable action, boolean sound) {}

    private record Tip(int x, int y, int w, int h, List<String> lines) {}

    private record Clip(int x, int y, int w, int h) {}

    private static final class Pane {
        int x, y, w, h, content;
        float pos, target;
        boolean seen;
        int max() {
            // Scroll range. It is 0 when the content fits. Example: content 300, h 100 gives 200.
            return Math.max(0, content - h);
        }
    }

}
