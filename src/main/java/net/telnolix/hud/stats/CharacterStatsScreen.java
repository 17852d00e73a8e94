/*
 * Draws a two-column character screen from the sheet in KnglCraftHudMod's client stats. The left
 * column holds attributes with +1/+5 allocation buttons, the level bar and status lines; the right
 * shows combat stat groups or life skills. Each frame, draw() fetches the sheet and lays out every
 * scrolled column twice: once with paint=false to measure its height, then inside kit.pane at the
 * returned scroll offset. The measuring and painting paths must therefore advance y identically.
 * Allocation clicks send a StatsAllocatePayload, and activeTab is shared by the tab strip, the
 * number keys and Tab.
 */
package net.telnolix.hud.stats;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.KnglCraftHudMod;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class CharacterStatsScreen extends ParchScreen {

    /**
     * activeTab indexes TABS: 0 and 1 both show combat on the right and 2 shows life skills; the
     * attributes column is drawn for every tab.
     */
    static final String[] TABS   = {"Nitelikler", "Savaş", "Yaşam"};
    /**
     * Titles combat groups by position; groups past the fourth are titled DİĞER by combat().
     */
    static final String[] GROUPS = {"SALDIRI", "SAVUNMA", "BONUSLAR", "EKİPMAN"};

    /**
     * Pane ids shared by kit.pane in left()/right() and by the kit.scrollBy calls made on tab
     * changes.
     */
    static final String ATTRS = "stats_attrs";
    static final String RIGHT = "stats_right";
    static final int LINE_H = 10;
    static final int PLUS_H = 14;

    private int activeTab;

    // Last drawn sheet and point count, used to detect spent stat points
    private CharacterSheetData shown;
    /**
     * -1 means no sheet seen yet, so the first sheet to arrive never triggers the spent flash.
     */
    private int lastPoints = -1;
    /**
     * Written by pointsChip before left() runs in the same frame, so leftBody knows whether the
     * subtitle fit in the header or must go at the top of the column.
     */
    private boolean subInHeader = true;

    public CharacterStatsScreen() {
        super("Karakter");
    }

    public CharacterStatsScreen(int tab) {
        this();
        // Clamps out-of-range tabs: 5 becomes 2 and -1 becomes 0.
        this.activeTab = Math.max(0, Math.min(TABS.length - 1, tab));
    }

    // ── Public accessors ──────────────────────────────────────────────────────

    public int getActiveTab() {
        return activeTab;
    }

    // ── Geometry ──────────────────────────────────────────────────────────────

    @Override protected int prefW() {return 600;}
    @Override protected int prefH() {return 340;}
    @Override protected int minW() {return 440;}

    @Override protected int minH() {return 240;}

    @Override protected String mainPane() {return RIGHT;}

    // ── Data source ───────────────────────────────────────────────────────────

    private static CharacterSheetData sheet() {
        ClientPlayerStatsData data = KnglCraftHudMod.getClientStats();
        // Null until client stats arrive; draw() then shows only the loading message and close
        // control.
        return data == null ? null : data.getSheet();
    }

    // ── Main draw ─────────────────────────────────────────────────────────────

    @Override
    protected void draw(ParchKit kit) {
        CharacterSheetData data = sheet();
        kit.close(this::onClose);
        if (data == null) {
            kit.header("KARAKTER", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Karakter bilgisi yükleniyor", null);
            return;
        }
        // Stat puanı harcandıysa tek seferlik uygulama parlaması
        if (data != shown) {
            if (lastPoints >= 0 && data.header().statPoints() < lastPoints) {
                kit.kick("spent", 1f);
            }
            lastPoints = data.header().statPoints();
            shown = data;
        }

        kit.header(data.header().name(), null);
        pointsChip(kit, data);

        final int bodyY = 36;
        final int bodyBottom = kit.h() - 14;
        // Left column is 38% of the width clamped to 190..236: width 600 gives 228, and width 440
        // gives 167, which is raised to 190.
        final int leftW = Math.max(190, Math.min(236, (int) (kit.w() * 0.38)));
        left(kit, data, 14, bodyY, leftW, bodyBottom);
        // Right panel starts after an 18 px gap and ends 14 px from the edge.
        right(kit, data, 14 + leftW + 18, bodyY, kit.w() - 14, bodyBottom);
    }

    // ── Header points chip ────────────────────────────────────────────────────

    private void pointsChip(ParchKit kit, CharacterSheetData data) {
        int left = data.header().statPoints();
        String chip = left + " stat puanı";
        int cw = kit.width(chip, left > 0) + 10;
        // Right-aligns the chip with 14+16+8 px to the edge; its x also bounds the space left for
        // the subtitle below.
        int ccx = kit.w() - 14 - 16 - 8 - cw;
        int ccy = 8;
        if (left > 0) {
            // Outline alpha is 32 plus 80 times the pulse value, shifted into the top byte of the
            // color.
            int a = (int) (32 + 80 * kit.pulse(1.4f));
            kit.outline(ccx - 1, ccy - 1, cw + 2, 15, (a << 24) | 0xF0C766);
        }
        kit.chip(ccx, ccy, chip, left > 0 ? 0xF0C766 : 0xA8957A, left > 0);
        kit.tooltip(ccx, ccy, cw, 13,
                left > 0 ? left + " puanı soldaki niteliklere +1 / +5 ile dağıt"
                        : "Dağıtılacak puan yok (her seviyede +3)");
        // Alt başlık sığarsa başlık satırına yazılır, sığmazsa sol sütuna düşer
        String sub = data.header().subtitle();
        int afterTitle = 16 + kit.width(data.header().name(), true) + 10;
        if (sub != null && !sub.isEmpty()) {
            // The subtitle fits if its width is within the gap from the title's end to 8 px before
            // the chip; otherwise the flag goes false and leftBody wraps it into the column. A
            // null or empty subtitle leaves the flag unchanged, but leftBody checks the subtitle
            // again.
            subInHeader = kit.width(sub, false) <= ccx - 8 - afterTitle;
            if (subInHeader) kit.text(afterTitle, 11, sub, 0xFFA8957A, false);
        }
    }

    // ── Left panel: attributes ────────────────────────────────────────────────

    private int attrH(ParchKit kit, CharacterSheetData.Attribute attr, int w) {
        List<String> eff = kit.wrap(attr.effects(), w - 16, false);
        // 22 for the title row, 10 per wrapped effect line, plus 4: two lines give 46. The wrap
        // width must match the w - 16 used when painting.
        return 22 + eff.size() * LINE_H + 4;
    }

    private void left(ParchKit kit, CharacterSheetData data, int x, int y, int w, int bottom) {
        kit.section(x, y, w, "NİTELİKLER");
        int top = y + 13;
        // The measuring pass starts at 0 and returns the content height; pane returns the scroll
        // offset vp, and the painting pass is shifted up by it.
        int total = leftBody(kit, data, x, 0, w, false);
        int vp = kit.pane(ATTRS, x, top, w, bottom - top, total);
        leftBody(kit, data, x, top - vp, w, true);
        kit.endPane();
    }

    /** Sol sütun gövdesi; dönüş değeri içerik yüksekliği. */
    private int leftBody(ParchKit kit, CharacterSheetData data, int x, int by, int w, boolean paint) {
        int yy = by;
        String sub = data.header().subtitle();
        if (!subInHeader && sub != null && !sub.isEmpty()) {
            for (String l : kit.wrap(sub, w, false)) {
                if (paint) kit.text(x, yy, l, 0xFFA8957A, false);
                yy += LINE_H;
            }
            yy += 4;
        }
        final boolean canAlloc = data.header().statPoints() > 0;
        // Reads the value kicked in draw(); while it is above 0.01, every attribute card gets a
        // translucent overlay scaled by it.
        float spentP = kit.anim("spent", 0f, 2.5f);

        for (CharacterSheetData.Attribute attr : data.attributes()) {
            int h = attrH(kit, attr, w);
            if (paint) {
                boolean hovered = kit.in(x, yy, w, h);
                float em = kit.anim("attr:" + attr.key(), hovered ? 1f : 0f, 12f);
                kit.card(x, yy, w, h, attr.color(), em, false);
                kit.text(x + 9, yy + 6, attr.name(), ParchKit.argb(attr.color()), true);
                String vstr = Integer.toString(attr.value());
                int vx = x + 9 + kit.width(attr.name(), true) + 8;
                kit.text(vx, yy + 6, vstr, 0xFFEADBC0, true);
                if (attr.bonus() > 0)
                    kit.text(vx + kit.width(vstr, true) + 3, yy + 6, "+" + attr.bonus(), 0xFF9BCB6B, false);

                int yy2 = yy + 20;
                for (String l : kit.wrap(attr.effects(), w - 16, false)) {
                    kit.text(x + 9, yy2, l, 0xFFA8957A, false);
                    yy2 += LINE_H;
                }
                kit.tooltip(x, yy, w, h, attr.name() + " " + attr.value()
                        + (attr.bonus() > 0 ? " (eşyadan +" + attr.bonus() + ")" : "") + "\n" + attr.tooltip());

                int p5w = kit.width("+5", true) + 16;
                int p1w = kit.width("+1", true) + 16;
                // +5 sits 6 px in from the card's right edge, with +1 4 px to its left.
                int p5x = x + w - 6 - p5w;
                int p1x = p5x - 4 - p1w;
                int py = yy + 3;
                // Without stat points, both buttons get style value 3 and a null action, so
                // clicking them sends nothing.
                kit.button("p1:" + attr.key(), p1x, py, p1w, PLUS_H, "+1",
                        canAlloc ? 1 : 3, false, canAlloc ? () -> allocate(attr.key(), 1) : null);
                kit.button("p5:" + attr.key(), p5x, py, p5w, PLUS_H, "+5",
                        canAlloc ? 0 : 3, false, canAlloc ? () -> allocate(attr.key(), 5) : null);
                kit.tooltip(p1x, py, p1w, PLUS_H, canAlloc ? attr.name() + " +1" : "Stat puanın yok");
                kit.tooltip(p5x, py, p5w, PLUS_H, canAlloc ? attr.name() + " +5 (puan yetmezse kalanı)"
                        : "Stat puanın yok");

                if (spentP > 0.01f)
                    kit.rect(x + 1, yy + 1, w - 2, h - 2, ((int) (48 * spentP) << 24) | 0xF0D493);
            }
            yy += h + 4;
        }

        CharacterSheetData.Bar xp = data.xp();
        if (xp != null) {
            yy += 4;
            if (paint) kit.section(x, yy, w, "SEVİYE");
            yy += 13;
            // The XP text wraps in the width left after the right-aligned percent plus 8 px; the
            // line count sets both the tooltip height and the advance below.
            var lines = kit.wrap(xp.value(), w - kit.width(xp.percent(), true) - 8, false);
            if (paint) {
                kit.text(x, yy, xp.label(), 0xFFA8957A, false);
                kit.right(x + w, yy, xp.percent(), 0xFFEADBC0, true);
                kit.bar("xp", x, yy + 11, w, 5, xp.fraction(), xp.color());
                int qy = yy + 20;
                for (String l : lines) {
                    kit.text(x, qy, l, 0xFFA8957A, false);
                    qy += LINE_H;
                }
                kit.tooltip(x, yy, w, 20 + lines.size() * LINE_H, xp.label() + ": " + xp.value()
                        + " (" + xp.percent() + ")" + (xp.tooltip() == null ? "" : "\n" + xp.tooltip()));
            }
            yy += 20 + lines.size() * LINE_H;
        }

        yy += 6;
        if (paint) kit.section(x, yy, w, "DURUM");
        yy += 13;
        // Karma first, then PvP; a null line is skipped and takes no height.
        for (var line : new CharacterSheetData.Line[]{data.karma(), data.pvp()}) {
            if (line == null) continue;
            var lines = kit.wrap(line.text(), w, false);
            if (paint) {
                int yy2 = yy;
                for (String l : lines) {
                    kit.text(x, yy2, l, ParchKit.argb(line.color()), false);
                    yy2 += LINE_H;
                }
                kit.tooltip(x, yy - 1, w, lines.size() * LINE_H + 1,
                        line.text() + (line.tooltip() == null ? "" : "\n" + line.tooltip()));
            }
            yy += lines.size() * LINE_H + 2;
        }
        // Adds 2 px of bottom padding; subtracting by gives a height whatever the start offset
        // was.
        return yy - by + 2;
    }

    // ── Right panel ───────────────────────────────────────────────────────────

    private int rightTab() {
        // activeTab 0 and 1 map to the combat tab (0), 2 to skills (1).
        return activeTab == 2 ? 1 : 0;
    }

    private void right(ParchKit kit, CharacterSheetData data, int x, int y, int right, int bottom) {
        // Strip index 0 sets activeTab to 1 and index 1 sets it to 2; the callback uses the kit
        // field, not the draw parameter.
        kit.tabs("stab", x, y - 3, List.of("Savaş", "Yaşam"), rightTab(), i -> {
            activeTab = i == 0 ? 1 : 2;
            this.kit.scrollBy(RIGHT, 0, true);
        });
        int tabsH = 18;
        int cy = y + tabsH;
        int cw = right - x - 8;
        int ch = bottom - cy;
        kit.well(x - 3, cy - 3, cw + 6, ch + 6, false);

        int total = rightTab() == 0
                ? combat(kit, data, x + 4, 0, cw - 8, false)
                : skills(kit, data, x + 4, 0, cw - 8, false);
        // Adds 8 for the 4 px padding above and below the content; painting then starts at cy + 4
        // - vp.
        int vp = kit.pane(RIGHT, x, cy, cw, ch, total + 8);
        if (rightTab() == 0) combat(kit, data, x + 4, cy + 4 - vp, cw - 8, true);
        else skills(kit, data, x + 4, cy + 4 - vp, cw - 8, true);
        kit.endPane();
    }

    /** Tek stat satırı; genişliğe sığmazsa etiket ve değer alt alta sarılır. */
    private int statLine(ParchKit kit, int x, int y, int w, CharacterSheetData.Cell cell, boolean paint) {
        int lw = kit.width(cell.label(), false);
        int vw = kit.width(cell.value(), false);
        String tip = cell.label() + ": " + cell.value() + (cell.tooltip() == null ? "" : "\n" + cell.tooltip());
        // One line if label, value and a 10 px gap fit: a 70 px label and 45 px value in w 120
        // need 125, so both wrap and stack, label lines first and value lines right-aligned
        // beneath.
        if (lw + vw + 10 <= w) {
            if (paint) {
                kit.stat(x, y, w, cell.label(), cell.value(), ParchKit.argb(cell.color()));
                kit.tooltip(x, y - 1, w, LINE_H + 1, tip);
            }
            return LINE_H + 1;
        }
        var ll = kit.wrap(cell.label(), w, false);
        var vl = kit.wrap(cell.value(), w, false);
        if (paint) {
            int yy = y;
            for (String l : ll) {
                kit.text(x, yy, l, 0xFFA8957A, false);
                yy += LINE_H;
            }
            for (String v : vl) {
                kit.right(x + w, yy, v, ParchKit.argb(cell.color()), false);
                yy += LINE_H;
            }
            kit.tooltip(x, y - 1, w, (ll.size() + vl.size()) * LINE_H + 1, tip);
        }
        return (ll.size() + vl.size()) * LINE_H + 1;
    }

    private int group(ParchKit kit, String name, List<CharacterSheetData.Cell> cells, int x, int y, int w, boolean paint) {
        int yc = y;
        if (paint) kit.section(x, yc, w, name);
        // 13 px for the section header, then each cell adds the height statLine reports.
        yc += 13;
        for (CharacterSheetData.Cell c : cells) yc += statLine(kit, x, yc, w, c, paint);
        return yc - y;
    }

    private int combat(ParchKit kit, CharacterSheetData data, int x, int y, int w, boolean paint) {
        // Only the first four groups get titles from GROUPS; any more are drawn after this block.
        int groups = Math.min(GROUPS.length, data.combat().size());
        // Two columns at 300 px or wider, each (w - 14) / 2 wide (w 320 gives 153). Each row
        // advances by the taller group of its pair plus 8; an odd last group has a right height of
        // 0.
        boolean two = w >= 300;
        int yg = y;
        if (two) {
            int cw = (w - 14) / 2;
            for (int i = 0; i < groups; i += 2) {
                int lh = group(kit, GROUPS[i], data.combat().get(i), x, yg, cw, paint);
                int rh = i + 1 < groups ? group(kit, GROUPS[i + 1], data.combat().get(i + 1), x + cw + 14, yg, cw, paint) : 0;
                yg += Math.max(lh, rh) + 8;
            }
        } else {
            for (int i = 0; i < groups; i++) yg += group(kit, GROUPS[i], data.combat().get(i), x, yg, w, paint) + 8;
        }
        for (int extra = GROUPS.length; extra < data.combat().size(); extra++)
            yg += group(kit, "DİĞER", data.combat().get(extra), x, yg, w, paint) + 8;

        CharacterSheetData.Line set = data.setBonus();
        if (set != null) {
            if (paint) kit.section(x, yg, w, "SET BONUSU");
            yg += 13;
            // A set line whose color equals 0x9BCB6B takes the netherite path: netherite icon,
            // bold text and bulleted tooltip lines.
            boolean netherite = set.color() == 0x9BCB6B;
            if (paint) kit.itemIcon(x, yg - 3,
                    netherite ? "minecraft:netherite_chestplate" : "minecraft:leather_chestplate");
            var sl = kit.wrap(set.text(), w - 22, netherite);
            int ysl = yg;
            for (String l : sl) {
                if (paint) kit.text(x + 22, ysl, l, ParchKit.argb(set.color()), netherite);
                ysl += LINE_H;
            }
            // Keeps at least 14 px for the icon, since one text line only reaches yg + 10.
            yg = Math.max(ysl, yg + 14);
            // Tooltip satır satır listelenir; netherite setinde madde işaretli
            if (set.tooltip() != null && !set.tooltip().isBlank()) {
                List<String> bulleted = new ArrayList<>();
                // Each newline-separated piece wraps on its own, so a bullet appears only on a
                // piece's first line.
                for (String piece : set.tooltip().split("\n"))
                    bulleted.addAll(kit.wrap((netherite ? "• " : "") + piece, w - 22, false));
                for (String l : bulleted) {
                    if (paint) kit.text(x + 22, yg, l, netherite ? 0xFFEADBC0 : 0xFFA8957A, false);
                    yg += LINE_H;
                }
            }
            yg += 4;
        }
        return yg - y;
    }

    private int skills(ParchKit kit, CharacterSheetData data, int x, int y, int w, boolean paint) {
        int yy = y;
        if (paint) kit.section(x, yy, w, "YAŞAM BECERİLERİ");
        yy += 13;
        // The empty case returns a fixed 24, covering the header and the message line.
        if (data.skills().isEmpty()) {
            if (paint) kit.text(x, yy, "Henüz bir yaşam becerisi yok", 0xFFA8957A, false);
            return 24;
        }
        for (CharacterSheetData.Skill s : data.skills()) {
            var detail = kit.wrap(s.detail(), w - 18, false);
            // The card shows only the first tooltip line; the full tooltip stays in the hover
            // text.
            String perkText = s.tooltip() == null ? "" : s.tooltip().split("\n")[0];
            var perkLines = perkText.isEmpty() ? List.<String>of() : kit.wrap(perkText, w - 18, false);
            String xpLine = s.bar() == null ? "" : (s.bar().value() + " EXP");
            // Fixed parts sum to 43, so one detail line and one perk line give 63 px; the painting
            // steps below must stay within this height.
            int h = 17 + detail.size() * LINE_H + 2 + 6 + 2 + LINE_H
                    + perkLines.size() * LINE_H + 6;
            if (paint) {
                boolean hovered = kit.in(x, yy, w, h);
                float em = kit.anim("skill:" + s.name(), hovered ? 1f : 0f, 12f);
                kit.card(x, yy, w, h, s.color(), em, false);
                int tx = x + 9;
                int ty = yy + 6;
                kit.text(tx, ty, s.name(), ParchKit.argb(s.color()), true);
                kit.right(x + w - 7, ty, s.level(), 0xFFEADBC0, true);
                ty += 11;
                for (String l : detail) {
                    kit.text(tx, ty, l, 0xFFA8957A, false);
                    ty += LINE_H;
                }
                ty += 2;
                kit.bar("skill:" + s.name(), tx, ty, w - 16, 4, s.bar() == null ? 0 : s.bar().fraction(), s.color());
                ty += 8;
                kit.text(tx, ty, xpLine, 0xFFA8957A, false);
                ty += LINE_H;
                for (String l : perkLines) {
                    kit.text(tx, ty, l, 0xFF6E604C, false);
                    ty += LINE_H;
                }
                kit.tooltip(x, yy, w, h, s.name() + " " + s.level() + " · " + s.detail()
                        + "\nEXP " + (s.bar() == null ? "" : s.bar().value())
                        + (s.tooltip() == null ? "" : "\n" + s.tooltip()));
            }
            yy += h + 5;
        }
        return yy - y;
    }

    // ── Actions ───────────────────────────────────────────────────────────────

    private void allocate(String key, int amount) {
        // The sound is skipped when minecraft is null, but the request is sent either way as
        // key:amount, e.g. a +5 click sends the attribute key followed by ":5".
        if (minecraft != null)
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.EXPERIENCE_ORB_PICKUP, 1.2f));
        ClientPlayNetworking.send(new StatsAllocatePayload(key + ":" + amount));
    }

    // ── Keyboard ──────────────────────────────────────────────────────────────

    @Override
    protected boolean key(int keyCode, int scanCode) {
        // Keys 1 to 3 select tabs 0 to 2 and are consumed even when that tab is already active.
        if (keyCode >= GLFW.GLFW_KEY_1 && keyCode <= GLFW.GLFW_KEY_3) {
            int newTab = keyCode - GLFW.GLFW_KEY_1;
            if (newTab != activeTab) {
                clickSound();
                activeTab = newTab;
                // Scroll calls are skipped while kit is null; only a switch to tab 0 also calls
                // scrollBy on the attribute pane.
                if (kit != null) {
                    kit.scrollBy(RIGHT, 0, true);
                    if (newTab == 0) kit.scrollBy(ATTRS, 0, true);
                }
            }
            return true;
        }
        if (keyCode == GLFW.GLFW_KEY_TAB) {
            clickSound();
            // Tab toggles the right panel: 2 becomes 1, and 0 or 1 becomes 2.
            activeTab = activeTab == 2 ? 1 : 2;
            if (kit != null) kit.scrollBy(RIGHT, 0, true);
            return true;
        }
        return false;
    }
}
