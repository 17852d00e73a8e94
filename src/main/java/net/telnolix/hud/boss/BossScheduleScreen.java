/*
 * Renders a server-supplied boss schedule snapshot on the client and sends each user action back
 * to the server as an op/arg JSON message instead of changing state locally. Snapshots arrive
 * through update() into a volatile static field. Each draw reads it through current(), which
 * stamps the arrival time so countdowns and the "now" marker advance on the client clock between
 * snapshots. draw stacks header, banner, day tabs, timeline, boss list and detail from top to
 * bottom, and the detail body runs twice: once to measure, once to paint. Keys repeat the mouse
 * actions with the same "day", "select" and "hide" ops.
 */
package net.telnolix.hud.boss;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import org.lwjgl.glfw.GLFW;

/** World boss schedule: day tabs, a timeline, and a master-detail body. */
@Environment(EnvType.CLIENT)
public class BossScheduleScreen extends ParchScreen {
    /** Scroll regions: the boss list and the detail body. */
    static final String LIST = "boss_list";
    /**
     * DETAIL is also the screen's mainPane.
     */
    static final String DETAIL = "boss_detail";

    /**
     * DAY_NAMES index 0 is the whole-week tab and 1 to 7 run Monday to Sunday, matching tab
     * indices. DAY_SHORT has no week entry, so it is indexed by minute / 1440, where 0 is Monday.
     */
    static final String[] DAY_NAMES = {"Tüm günler", "Pazartesi", "Salı", "Çarşamba",
            "Perşembe", "Cuma", "Cumartesi", "Pazar"};
    static final String[] DAY_SHORT = {"Pzt", "Sal", "Çar", "Per", "Cum", "Cmt", "Paz"};

    /**
     * LIVE and WAIT are RGB without alpha, so callers pass them through ParchKit.argb or OR them
     * with a computed alpha byte.
     */
    static final int LIVE = 0x9BCB6B;
    static final int WAIT = 0xF0C766;
    /**
     * Bosses take colors by list index modulo the palette length, so a boss's list card and its
     * timeline marks share a color.
     */
    static final int[] PALETTE = {0xE0715A, 0x6EC6E0, 0xC084FC, 0x9BCB6B,
            0xE0A85A, 0xEADBC0, 0x5EB3A0, 0xD98BB0};

    /**
     * update() writes view from whatever thread delivers the packet, and rendering reads it;
     * volatile makes the newest reference visible. seen and seenAt are changed only inside
     * current().
     */
    private static volatile BossViewData view;
    private static BossViewData seen;
    private static long seenAt;

    public BossScheduleScreen() {
        super("World Boss Takvimi");
    }

    /** Stores the latest schedule snapshot. */
    public static void update(BossViewData incoming) {
        // Only the reference is swapped; the next current() call sees a different object and
        // restarts the local clock.
        view = incoming;
    }

    /** Asks the server for fresh data. */
    public static void request() {
        // Until the server answers with a snapshot passed to update(), draw shows the loading
        // message.
        send("open", "");
    }

    @Override protected int prefW() { return 620; }
    @Override protected int prefH() { return 340; }
    @Override protected int minW() { return 464; }
    @Override protected int minH() { return 254; }
    @Override protected String mainPane() { return DETAIL; }

    /**
     * Every server action goes through here. A null arg becomes an empty string, so the JSON
     * always carries both keys.
     */
    static void send(String op, String arg) {
        JsonObject json = new JsonObject();
        json.addProperty("op", op);
        json.addProperty("arg", arg == null ? "" : arg);
        ClientPlayNetworking.send(new BossViewActionPayload(json.toString()));
    }

    /**
     * Wraps send in a Runnable so widgets can fire it on click.
     */
    private static Runnable op(String op, String arg) {
        return () -> send(op, arg);
    }

    /**
     * Compares by identity: a new snapshot object resets seenAt even if its contents are equal.
     * Repeated calls with the same object leave seenAt alone, so elapsed() keeps growing.
     */
    private static BossViewData current() {
        BossViewData data = view;
        if (data != null && data != seen) {
            seen = data;
            seenAt = System.nanoTime();
        }
        return data;
    }

    /** Client clock since this snapshot arrived, so countdowns tick locally. */
    private static long elapsed() {
        // Milliseconds since the current snapshot was first seen. The countdown and timeline
        // callers run only after current() has returned a snapshot.
        return (System.nanoTime() - seenAt) / 1_000_000L;
    }

    /** Time until a boss appears, ticking locally from the snapshot. */
    static long remaining(BossViewData.Entry entry) {
        // A negative nextMs means no scheduled time and stays -1. Otherwise local elapsed time is
        // subtracted and the result clamped at 0; for example, nextMs 90000 after 30000 ms elapsed
        // gives 60000.
        return entry.nextMs() < 0 ? -1 : Math.max(0, entry.nextMs() - elapsed());
    }

    static String clock(long ms) {
        // Any value at or below zero, including -1, yields the fixed spawn-imminent text.
        if (ms <= 0) return "doğmak üzere";
        // Example: 93784000 ms is 93784 s, which is 1 day, 2 h, 3 min and 4 s, giving "1 gün
        // 02:03:04". The day prefix appears only when at least one whole day remains.
        long total = ms / 1000;
        long days = total / 86400, hours = total % 86400 / 3600,
                minutes = total % 3600 / 60, seconds = total % 60;
        String clock = String.format("%02d:%02d:%02d", hours, minutes, seconds);
        return days > 0 ? days + " gün " + clock : clock;
    }

    /**
     * State 1 is live, 2 is a special event with a fixed muted color, and any other value gets
     * WAIT.
     */
    static int stateColor(int state) {
        return state == 1 ? ParchKit.argb(LIVE) : state == 2 ? 0xFF6E604C : ParchKit.argb(WAIT);
    }

    /**
     * Only states other than 1 and 2 show a countdown, built from the locally ticking remaining().
     */
    private static String status(BossViewData.Entry entry) {
        if (entry.state() == 1) return "Şu an hayatta";
        if (entry.state() == 2) return "Özel etkinlik";
        return clock(remaining(entry)) + " sonra";
    }

    /**
     * Falls back to tab 0 when no day is flagged, which timeline treats as the whole week.
     */
    private static int selectedDay(BossViewData data) {
        for (int i = 0; i < data.days().size(); i++) {
            if (data.days().get(i).selected()) return i;
        }
        return 0;
    }

    /**
     * Returns -1 when nothing is selected; timeline then highlights no boss.
     */
    private static int selectedIndex(BossViewData data) {
        for (int i = 0; i < data.bosses().size(); i++) {
            if (data.bosses().get(i).selected()) return i;
        }
        return -1;
    }

    @Override
    protected void draw(ParchKit kit) {
        BossViewData data = current();
        // The close control is registered before the null check, so the screen can be closed while
        // still loading.
        kit.close(this::onClose);
        if (data == null) {
            kit.header("WORLD BOSS TAKVİMİ", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Boss takvimi yükleniyor",
                    "Sunucudan bilgiler bekleniyor");
            return;
        }
        kit.header(data.title(), null);
        int clockWidth = kit.width(data.clock(), false);
        // The clock is right-aligned, keeping 14 + 16 + 8 px free at the right edge. It is drawn
        // only if it starts at least 12 px past the bold title, so a narrow window drops the clock
        // rather than overlapping.
        int clockX = kit.w() - 14 - 16 - 8 - clockWidth;
        if (clockX > 14 + kit.width(data.title(), true) + 12) {
            kit.text(clockX, 11, data.clock(), 0xFFA8957A, false);
            kit.tooltip(clockX, 9, clockWidth, 12,
                    data.clock() + "\nSaat dilimi: Europe/Istanbul (GMT+3)");
        }
        // Fixed vertical bands: banner 34 px, tabs 22 px, timeline 26 px. List and detail fill the
        // rest down to 14 px above the bottom.
        int y = 36;
        banner(kit, data, y);
        y += 34;
        dayTabs(kit, data, y);
        y += 22;
        timeline(kit, data, y);
        y += 26;
        int bottom = kit.h() - 14;
        // The list takes a third of the inner width, clamped to 150..200. For example, window
        // width 620 gives 592 / 3 = 197, and width 464 gives 145, raised to 150.
        int listW = Math.max(150, Math.min(200, (kit.w() - 14 * 2) / 3));
        list(kit, data, 14, y, listW, bottom);
        // The detail column starts 14 px after the list, and its right edge is kept 8 px inside
        // the normal margin.
        detail(kit, data, 14 + listW + 14, y, kit.w() - 14 - 8, bottom);
    }

    private void banner(ParchKit kit, BossViewData data, int y) {
        int x = 14, w = kit.w() - 14 * 2, h = 28;
        BossViewData.Entry live = null;
        BossViewData.Entry next = null;
        // live is the first live boss. next is the waiting boss with the smallest known nextMs,
        // and the earlier one wins a tie; a boss with no scheduled time is picked only when none
        // has one.
        for (BossViewData.Entry boss : data.bosses()) {
            // State 2 bosses match neither branch, so they never appear in the banner.
            if (boss.state() == 1 && live == null) live = boss;
            if (boss.state() == 0 && (next == null || (boss.nextMs() >= 0
                    && (next.nextMs() < 0 || boss.nextMs() < next.nextMs())))) next = boss;
        }
        kit.well(x, y, w, h, true);
        // Toggle that hides other players around the boss arena.
        String hideLabel = "Oyuncuları gizle";
        // The checkbox is anchored to the right edge. contentRight keeps the other banner text 12
        // px clear of it.
        int hideW = 17 + kit.width(hideLabel, false);
        int hideX = x + w - 8 - hideW;
        kit.check(hideX, y + 8, data.hide(), hideLabel, op("hide", ""));
        kit.tooltip(hideX, y + 6, hideW, 16, "Boss alanında oyuncuları gizle: "
                + (data.hide() ? "AÇIK" : "KAPALI")
                + "\nWorld boss çevresindeki 100 blokta diğer oyuncular gizlenir; "
                + "bossu rahat görüp vurursun.\nKısayol: H");
        int contentRight = hideX - 12;
        if (live != null) {
            // Pulsing dot marks a live boss.
            int dot = (int) (128 + 127 * kit.pulse(1.0f));
            kit.rect(x + 8, y + 10, 6, 6, (dot << 24) | 0x9BCB6B);
            String status = "ŞU AN HAYATTA";
            kit.text(x + 20, y + 10, status, ParchKit.argb(LIVE), true);
            int nameX = x + 20 + kit.width(status, true) + 8;
            if (nameX + kit.width(live.name(), true) <= contentRight) {
                kit.text(nameX, y + 10, live.name(), 0xFFF0D493, true);
            }
            // The click area stops 8 px before the checkbox, so toggling it does not also select
            // the boss.
            kit.area(x, y, hideX - 8 - x, h, op("select", live.id()));
            kit.tooltip(x, y, hideX - 8 - x, h,
                    live.name() + " şu an hayatta\nTıkla: ayrıntılar");
        } else if (next != null) {
            String status = "SIRADAKİ BOSS";
            String time = clock(remaining(next));
            kit.text(x + 8, y + 5, status, 0xFF6E604C, false);
            kit.text(x + 8, y + 15, next.name(), 0xFFF0D493, true);
            // Countdown sits right after the name.
            int timeX = x + 8 + Math.max(kit.width(status, false),
                    kit.width(next.name(), true)) + 16;
            if (timeX + kit.width(time, true) <= contentRight) {
                kit.shadowed(timeX, y + 10, time, ParchKit.argb(WAIT), true);
                int afterX = timeX + kit.width(time, true) + 6;
                if (afterX + kit.width("sonra", false) <= contentRight) {
                    kit.text(afterX, y + 10, "sonra", 0xFFA8957A, false);
                }
            }
            kit.area(x, y, hideX - 8 - x, h, op("select", next.id()));
            kit.tooltip(x, y, hideX - 8 - x, h,
                    next.name() + ": " + time + " sonra doğar\nTıkla: ayrıntılar");
        } else {
            // With no bosses the server's empty text is shown; otherwise bosses exist but none is
            // live or waiting.
            kit.text(x + 8, y + 10, data.bosses().isEmpty() ? data.empty()
                    : "Bu gün için bekleyen doğuş yok", 0xFFA8957A, false);
        }
    }

    private void dayTabs(ParchKit kit, BossViewData data, int y) {
        List<String> labels = new ArrayList<>();
        for (BossViewData.Day day : data.days()) labels.add(day.label());
        // Clicks are handled by kit.tabs. The loop below places the today marker and tooltips by
        // taking each tab as its bold label width plus 16, moving right from x 14.
        kit.tabs("days", 14, y, labels, selectedDay(data), d -> send("day", String.valueOf(d)));
        int x = 14;
        for (int i = 0; i < labels.size(); i++) {
            int tabWidth = kit.width(labels.get(i), true) + 16;
            BossViewData.Day day = data.days().get(i);
            if (day.today()) {
                kit.rect(x + tabWidth - 6, y + 2, 3, 3, ParchKit.argb(LIVE));
            }
            // The name index is clamped, so any tab past the eighth reuses the last name. The
            // shortcut number equals the tab index, which key() accepts for 0 to 7.
            kit.tooltip(x, y, tabWidth, 16, DAY_NAMES[Math.min(i, DAY_NAMES.length - 1)]
                    + (day.today() ? " (bugün)" : "") + "\nKısayol: " + i);
            x += tabWidth;
        }
    }

    private void timeline(ParchKit kit, BossViewData data, int y) {
        int day = selectedDay(data);
        int left = 50;
        int width = kit.w() - 14 - 2 - left;
        // Day tab 3 (Wednesday) gives start 2880 and a 1440-minute span; tab 0 spans the whole
        // 10080-minute week.
        int start = day == 0 ? 0 : (day - 1) * 1440; // minutes from Monday 00:00
        int spanMinutes = day == 0 ? 7 * 1440 : 1440;
        kit.text(14, y + 1, day == 0 ? "HAFTA" : "GÜN", 0xFF6E604C, false);
        int barY = y, barH = 10;
        kit.rect(left, barY, width, barH, 0xFF3A2E24);
        kit.gradient(left + 1, barY + 1, width - 2, barH - 2, 0xFF0E0B08, 0xFF17120E);
        if (day == 0) {
            for (int i = 0; i < 7; i++) {
                int x = left + width * i / 7;
                if (i > 0) kit.rect(x, barY, 1, barH, 0xFF3A2E24);
                kit.center(left + width * i / 7 + width / 14, barY + barH + 3,
                        DAY_SHORT[i], 0xFF6E604C, false);
            }
        } else {
            // Fewer hour labels on narrow timelines.
            int hourStep = width >= 420 ? 2 : width >= 280 ? 3 : 6;
            for (int h = 0; h <= 24; h += hourStep) {
                int x = left + width * h / 24;
                if (h > 0 && h < 24) kit.rect(x, barY + barH - 3, 1, 3, 0xFF4A3B2C);
                String text = String.format("%02d", h % 24);
                // The 24 label is skipped because it would repeat 00 at the right edge. The first
                // label is pushed 6 px in so it is not clipped at the left.
                if (h < 24) kit.center(Math.max(left + 6, x), barY + barH + 3,
                        text, 0xFF6E604C, false);
            }
        }
        int selected = selectedIndex(data);
        for (int i = 0; i < data.bosses().size(); i++) {
            BossViewData.Entry boss = data.bosses().get(i);
            // Slots are minutes from Monday 00:00, and a boss without slots gets no marks.
            if (boss.slots() == null) continue;
            int color = i == selected ? ParchKit.argb(0xF0D493) : ParchKit.argb(PALETTE[i % PALETTE.length]);
            for (int minute : boss.slots()) {
                if (minute < start || minute >= start + spanMinutes) continue;
                // Maps the minute into the bar's inner width. Example: width 570, Wednesday tab,
                // slot 3600 gives 567 * 720 / 1440 = 283, so x = left + 284.
                int x = left + 1 + (int) ((long) (width - 3) * (minute - start) / spanMinutes);
                boolean on = i == selected;
                // The selected boss gets a 3 px full-height mark; others get 2 px marks inset by 2
                // px at top and bottom.
                kit.rect(x, barY + (on ? 0 : 2), on ? 3 : 2, on ? barH : barH - 4, color);
                String when = " " + String.format("%02d:%02d",
                        minute % 1440 / 60, minute % 60);
                kit.tooltip(x - 2, barY - 1, 7, barH + 2,
                        boss.name() + "\n" + DAY_SHORT[minute / 1440] + when + "\nTıkla: seç");
                // Marks of the selected boss get no click area, so clicking them does not resend
                // its selection.
                if (!on) kit.area(x - 2, barY - 1, 7, barH + 2, op("select", boss.id()));
            }
        }
        // The snapshot's week minute plus whole local minutes since arrival, wrapped at 10080 so
        // Sunday night rolls over to Monday.
        long nowMinute = (data.weekMinute() + elapsed() / 60000) % (7 * 1440);
        if (nowMinute >= start && nowMinute < start + spanMinutes) {
            int x = left + 1 + (int) ((width - 3) * (nowMinute - start) / spanMinutes);
            int pulse = (int) (160 + 95 * kit.pulse(1.2f));
            kit.rect(x, barY - 2, 1, barH + 4, (pulse << 24) | 0xFFFFFF);
            kit.tooltip(x - 2, barY - 2, 5, barH + 4, "Şimdi");
        }
    }

    private int entryH(ParchKit kit, BossViewData.Entry entry, int width) {
        // Must match entry(): the name is wrapped at width - 16 in 10 px lines, then the status
        // and stats rows fill the fixed 12 + 22 px.
        return 12 + kit.wrap(entry.name(), width - 16, true).size() * 10 + 22;
    }

    private void list(ParchKit kit, BossViewData data, int x, int y, int w, int bottom) {
        kit.section(x, y, w, "BOSSLAR · " + data.bosses().size());
        int top = y + 12;
        int height = bottom - top;
        int content = 0;
        // Sums each entry plus a 4 px gap; the trailing gap is removed when the total is passed to
        // the pane.
        for (BossViewData.Entry entry : data.bosses()) content += entryH(kit, entry, w - 8) + 4;
        kit.well(x - 2, top - 2, w + 4, height + 4, false);
        // The value from kit.pane is subtracted from top to get the first entry's y.
        int offset = top - kit.pane(LIST, x, top, w - 8, height, Math.max(0, content - 4));
        for (int i = 0; i < data.bosses().size(); i++) {
            BossViewData.Entry entry = data.bosses().get(i);
            int h = entryH(kit, entry, w - 8);
            // Only entries overlapping the visible band are drawn, but offset still advances for
            // every entry so later ones keep their place.
            if (offset + h >= top && offset <= top + height) {
                entry(kit, entry, i, x, offset, w - 8, h);
            }
            offset += h + 4;
        }
        kit.endPane();
        // The empty message is drawn after endPane, outside the scroll region.
        if (data.bosses().isEmpty()) {
            kit.empty(x + w / 2, top + height / 2, data.empty(), "Başka bir gün seç");
        }
    }

    private void entry(ParchKit kit, BossViewData.Entry entry, int i, int x, int y, int w, int h) {
        // Only unselected cards react to hover. The animation key uses the boss id, so each card
        // eases toward 1 or 0 on its own.
        boolean hovered = !entry.selected() && kit.in(x, y, w, h);
        float a = kit.anim("e:" + entry.id(), hovered ? 1 : 0, 14);
        // Live cards use the LIVE color; others use the palette by index, as the timeline does.
        kit.card(x, y, w, h, entry.state() == 1
                ? LIVE : PALETTE[i % PALETTE.length], a, entry.selected());
        int ty = y + 5;
        for (String line : kit.wrap(entry.name(), w - 16, true)) {
            kit.text(x + 9, ty, line, entry.selected() ? 0xFFF0D493
                    : ParchKit.mix(0xFFEADBC0, 0xFFF0D493, a), true);
            ty += 10;
        }
        if (entry.state() == 1) {
            int dot = (int) (128 + 127 * kit.pulse(1.0f));
            kit.rect(x + 9, ty + 3, 4, 4, (dot << 24) | 0x9BCB6B);
            kit.text(x + 17, ty + 1, status(entry), stateColor(entry.state()), false);
        } else {
            kit.text(x + 9, ty + 1, status(entry), stateColor(entry.state()), false);
        }
        kit.text(x + 9, ty + 12, entry.stats(), 0xFFA8957A, false);
        if (!entry.selected()) kit.area(x, y, w, h, op("select", entry.id()));
        // The tooltip shows the server's status text, while the card shows the locally computed
        // status.
        kit.tooltip(x, y, w, h, entry.name() + "\n" + entry.status() + "\nKısayol: ↑ ↓");
    }

    private void detail(ParchKit kit, BossViewData data, int x, int top, int right, int bottom) {
        BossViewData.Detail detail = data.detail();
        int w = right - x;
        if (detail == null) {
            kit.empty(x + w / 2, (top + bottom) / 2, "Bir boss seç", "Soldaki listeden");
            return;
        }
        // Measure first, then draw at the scrolled offset.
        int content = body(kit, data, detail, x, 0, w, false);
        int offset = kit.pane(DETAIL, x, top, w, bottom - top, content);
        body(kit, data, detail, x, top - offset, w, true);
        kit.endPane();
    }

    /**
     * Returns the height used from top. Every y step happens whether or not paint is set, so the
     * measure and paint passes agree; new content must advance y the same way in both.
     */
    private int body(ParchKit kit, BossViewData data, BossViewData.Detail detail,
                     int x, int top, int w, boolean paint) {
        int y = top;
        for (String line : kit.wrap(detail.name(), w, true)) {
            if (paint) kit.shadowed(x, y, line, 0xFFF0D493, true);
            y += 11;
        }
        if (paint) kit.tooltip(x, top, w, y - top, detail.tooltip());
        // For waiting bosses the server's status is rebuilt with a locally ticking countdown.
        String hint = detail.state() == 0 ? statusLine(data, detail) : detail.status();
        for (String line : kit.wrap(hint, w, false)) {
            if (paint) kit.text(x, y, line, stateColor(detail.state()), false);
            y += 10;
        }
        // A negative hp hides the health bar.
        if (detail.hp() >= 0) {
            y += 2;
            if (paint) kit.bar("hp", x, y, w, 4, detail.hp(), 0xE0715A);
            y += 8;
        }
        // Stats in evenly spaced columns.
        y += 4;
        // At least one column avoids dividing by zero when there are no stats. Example: w 300 with
        // 3 stats gives (300 - 8) / 3 = 97 px per cell.
        int columns = Math.max(1, detail.stats().size());
        int gap = 4;
        int cellW = (w - gap * (columns - 1)) / columns;
        for (int i = 0; i < detail.stats().size(); i++) {
            BossViewData.Stat stat = detail.stats().get(i);
            int cx = x + i * (cellW + gap);
            if (paint) {
                kit.well(cx, y, cellW, 24, false);
                kit.center(cx + cellW / 2, y + 4, stat.label(), 0xFF6E604C, false);
                kit.center(cx + cellW / 2, y + 14, stat.value(), 0xFFEADBC0, true);
            }
        }
        // The stats row always advances 30 px, even when there are no stats.
        y += 30;
        if (paint) kit.section(x, y, w, "DOĞUŞ SAATLERİ");
        y += 12;
        if (detail.times().isEmpty()) {
            if (paint) kit.text(x, y, "Belirli saat yok", 0xFF6E604C, false);
            y += 12;
        } else {
            int cx = x;
            for (BossViewData.Time time : detail.times()) {
                int cw = kit.width(time.label(), time.on()) + 10;
                // A chip moves to a new row when it would overflow, unless it is already first on
                // its row.
                if (cx > x && cx + cw > x + w) {
                    cx = x;
                    y += 16;
                }
                if (paint) {
                    kit.chip(cx, y, time.label(),
                            time.on() ? WAIT : 0xA8957A, time.on());
                }
                cx += cw + 4;
            }
            y += 18;
        }
        if (paint) {
            kit.section(x, y, w - 30, "GANİMETLER");
            kit.right(x + w, y, "şans", 0xFF6E604C, false);
        }
        y += 12;
        if (detail.loot().isEmpty()) {
            if (paint) kit.text(x, y, "Bu bossun ganimeti tanımlanmamış", 0xFF6E604C, false);
            // With no loot, the method returns early with the height so far.
            return y + 10 - top;
        }
        int chanceW = 30;
        int countW = 0;
        for (BossViewData.Loot loot : detail.loot()) {
            // The count column fits the widest count, plus 11 px for coin rows.
            countW = Math.max(countW, kit.width(loot.count(), false) + (loot.coin() ? 11 : 0));
        }
        // The name column takes what remains after the 30 px chance column, the count column and
        // 16 px of spacing.
        int nameW = w - chanceW - countW - 16;
        for (BossViewData.Loot loot : detail.loot()) {
            List<String> lines = kit.wrap(loot.name(), nameW, false);
            int rowH = lines.size() * 10 + 4;
            if (paint) {
                // Hover highlight behind the loot row.
                if (kit.in(x, y - 2, w, rowH)) kit.rect(x - 2, y - 2, w + 4, rowH, 0x18F0D493);
                int ty = y;
                for (String line : lines) {
                    kit.text(x, ty, line, loot.coin() ? 0xFFF0C766 : 0xFFEADBC0, false);
                    ty += 10;
                }
                kit.right(x + w, y, loot.chance(), 0xFF9BCB6B, false);
                int countX = x + w - chanceW - 6;
                if (loot.coin()) kit.moneyRight(countX, y, loot.count(), 0xFFF0C766, false);
                else kit.right(countX, y, loot.count(), 0xFFA8957A, false);
                kit.tooltip(x, y - 2, w, rowH, loot.name() + " · " + loot.count()
                        + (loot.coin() ? " altın" : "") + "\nDüşme şansı: " + loot.chance());
            }
            y += rowH;
        }
        return y - top;
    }

    /**
     * Finds the selected waiting entry and replaces the last " · " segment of the server status
     * with a local countdown; for example "A · B" becomes "A · 00:05:00 sonra" at 300000 ms
     * remaining. Without a separator past index 0, the whole status is kept and the countdown
     * appended. With no selected waiting entry the server status is returned unchanged.
     */
    private static String statusLine(BossViewData data, BossViewData.Detail detail) {
        for (BossViewData.Entry entry : data.bosses()) {
            if (entry.selected() && entry.state() == 0) {
                String status = detail.status();
                int cut = status.lastIndexOf(" · ");
                return (cut > 0 ? status.substring(0, cut) : status)
                        + " · " + clock(remaining(entry)) + " sonra";
            }
        }
        return detail.status();
    }

    @Override
    protected boolean key(int key, int modifiers) {
        // Reads view directly rather than through current(), so key handling does not touch the
        // local clock.
        BossViewData data = view;
        if (data == null) return false;
        int day = selectedDay(data);
        // 0-7 pick a day directly by its tab index.
        if (key >= GLFW.GLFW_KEY_0 && key <= GLFW.GLFW_KEY_7) {
            int target = key - GLFW.GLFW_KEY_0;
            if (target != day && target < data.days().size()) {
                clickSound();
                send("day", String.valueOf(target));
            }
            return true;
        }
        // Left/right and tab change day (shift+tab goes back).
        if (key == GLFW.GLFW_KEY_LEFT
                || key == GLFW.GLFW_KEY_RIGHT
                || key == GLFW.GLFW_KEY_TAB) {
            int direction = key == GLFW.GLFW_KEY_LEFT
                    || (key == GLFW.GLFW_KEY_TAB
                    && (modifiers & GLFW.GLFW_MOD_SHIFT) != 0) ? -1 : 1;
            clickSound();
            // Wraps around the tab count; for example, Left on tab 0 with 8 tabs sends 7. Math.max
            // guards against an empty day list.
            send("day", String.valueOf(Math.floorMod(day + direction,
                    Math.max(1, data.days().size()))));
            return true;
        }
        // Up/down move through the boss list.
        if ((key == GLFW.GLFW_KEY_UP
                || key == GLFW.GLFW_KEY_DOWN)
                && !data.bosses().isEmpty()) {
            int current = selectedIndex(data);
            // With no selection the base is 0, so Down sends index 1 and Up sends the last index.
            int next = Math.floorMod((current < 0 ? 0 : current)
                    + (key == GLFW.GLFW_KEY_DOWN ? 1 : -1),
                    data.bosses().size());
            // next equals current only when a single boss is already selected, in which case
            // nothing is sent.
            if (next != current) {
                clickSound();
                send("select", data.bosses().get(next).id());
                kit.scrollBy(DETAIL, 0, true);
            }
            return true;
        }
        // H: hide other players around the boss — same as the banner's checkbox.
        if (key == GLFW.GLFW_KEY_H) {
            clickSound();
            send("hide", "");
            return true;
        }
        return false;
    }
}
