/*
 * Draws the daily reward calendar from the client's latest DailyRewardInfo on every frame.
 * loadRewardData records the moment a new info object first appears in static fields shared by all
 * instances, and playedSeconds adds the wall-clock time since then to the server's total until the
 * next update arrives. renderContent shows a waiting note until a sheet exists. After that it
 * splits the panel into the day grid and a sidebar card. Claims go out as a "claim"
 * DailyRewardClaimPayload from a claimable cell, the claim button or Enter, and the ticket button
 * sends "ticket".
 */
package net.telnolix.hud.overlay;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.KnglCraftHudMod;

import org.lwjgl.glfw.GLFW;

/**
 * Daily reward calendar: a grid of day cells on the left and a card for
 * today's reward, playtime progress and the claim button on the right.
 */
@Environment(EnvType.CLIENT)
public class DailyRewardScreen extends PanelScreen {

    // 30 rewarded days fit 6 x 5; longer calendars switch to 7 columns.
    static final int COLS = 6;
    static final int ROWS = 5;
    static final int GAP = 4;

    /**
     * For example, 28 or 30 days keep 6 columns, while 31 days give 7 columns, so drawCalendar
     * needs ceil(31/7) = 5 rows.
     */
    static int columnsFor(int days) {
        return days > 30 ? 7 : COLS;
    }

    /** Client-side snapshot used to interpolate today's playtime between S2C updates. */
    private static DailyRewardInfo seen;
    /**
     * The System.nanoTime value at which the current seen instance was first returned; it only
     * applies while the info equals seen.
     */
    private static long seenAt;

    static final String TICKET_ICON = "knglcraft:gun_atlama_bileti";

    public DailyRewardScreen() {
        super(Localization.translate("Günlük Ödüller"));
    }

    @Override protected int getPanelWidth() { return 600; }
    @Override protected int getPanelHeight() { return 330; }
    /**
     * Fixed margins are taken from the 600 by 330 panel: 600-24-112 gives 464 wide and 330-26-50
     * gives 254 high.
     */
    @Override protected int getInnerWidth() { return getPanelWidth() - 24 - 112; }
    @Override protected int getInnerHeight() { return getPanelHeight() - 26 - 50; }

    // ── Data -------------------------------------------------------------

    private static DailyRewardInfo loadRewardData() {
        DailyRewardInfo info = KnglCraftHudMod.getClientDailyRewardData();
        // This is an identity comparison, so only a newly delivered object restarts the clock. The
        // same object returned on later frames keeps its first timestamp.
        if (info != null && info != seen) { seen = info; seenAt = System.nanoTime(); }
        return info;
    }

    /** Server-reported total plus wall-clock seconds since the sample was taken. */
    private static int playedSeconds(DailyRewardInfo info) {
        // Whole seconds elapsed since the snapshot; an info object other than the tracked one gets
        // no extra time. For example, 125 s reported plus 2.7 s elapsed gives 127.
        long extra = info == seen ? (System.nanoTime() - seenAt) / 1_000_000_000L : 0L;
        // The long sum is clamped before the cast, so a value beyond the int range becomes
        // Integer.MAX_VALUE instead of wrapping.
        return (int) Math.min(Integer.MAX_VALUE, info.getTodayPlayedSeconds() + extra);
    }

    private static DailyRewardInfo.Reward findDay(DailyRewardInfo info, int day) {
        // Returns the first reward whose day number matches, or null when the calendar has no
        // entry for that day.
        for (DailyRewardInfo.Reward r : info.getRewards()) if (r.getDayNumber() == day) return r;
        return null;
    }

    private static boolean isCoinDay(DailyRewardInfo.Reward reward) {
        // A missing reward counts as a coin day, so drawReward draws the coin icon and rewardLabel
        // builds "N Coin".
        return reward == null || "MONEY".equalsIgnoreCase(reward.getRewardType());
    }

    /** A configured material may be namespaced ("minecraft:diamond") or bare ("diamond"). */
    private static String itemIcon(DailyRewardInfo.Reward reward) {
        String material = reward.getItemMaterial();
        // For example, "Diamond" becomes "minecraft:diamond", and "Mod:Gem" stays namespaced as
        // "mod:gem".
        return material.contains(":") ? material.toLowerCase(Locale.ROOT)
                : "minecraft:" + material.toLowerCase(Locale.ROOT);
    }

    private void drawReward(HudPanelRenderer r, DailyRewardInfo.Reward reward, int x, int y,
                            boolean done) {
        String icon = reward == null ? null : reward.getIconKey();
        // A done coin is tinted grey. A done item instead gets a translucent dark square over its
        // 16 by 16 area.
        if (isCoinDay(reward) || "coin".equals(icon)) {
            r.drawIcon("coin", x - 1, y - 1, 18, 18, done ? 0xFF8A8070 : 0xFFFFFFFF);
        } else {
            r.drawItemSimple(x, y,
                    icon == null || icon.isEmpty() ? itemIcon(reward) : icon);
            if (done) {
                r.fillRect(x, y, 16, 16, 0x70120E0B);
            }
        }
    }

    private static String rewardLabel(RewardMonth.DayEntry day, DailyRewardInfo.Reward reward) {
        // A reward with a kind shows its display name as is. Otherwise the amount comes first, so
        // an amount of "250" on a coin day gives "250 Coin".
        if (reward != null && reward.getKind() != null) return reward.getDisplayName();
        return isCoinDay(reward)
                ? day.amount() + " Coin"
                : day.amount() + " " + (reward == null ? "" : reward.getDisplayName());
    }

    // ── Drawing ----------------------------------------------------------

    @Override
    protected void renderContent(HudPanelRenderer r) {
        DailyRewardInfo info = loadRewardData();
        RewardMonth month = info == null ? null : info.getSheet();
        // The close button is drawn before the loading check, so the panel can be closed while
        // waiting for data.
        r.drawCloseButton(this::onClose);

        if (month == null) {
            r.drawHeader(Localization.translate("GÜNLÜK GİRİŞ ÖDÜLLERİ"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2,
                    Localization.translate("Günlük ödüller yükleniyor"),
                    Localization.translate("Sunucudan bilgiler bekleniyor"));
            return;
        }

        r.drawHeader(month.title(), null);
        if (info.isWeekend()) {
            // Pulsing weekend bonus tag in the header.
            String bonus = Localization.translate("HAFTA SONU BONUSU");
            int bw = r.textWidth(bonus, true) + 10;
            // This right-aligns the tag to the left of the close button, leaving a 14 px margin, a
            // 16 px button and an 8 px gap.
            int bx = r.getWidth() - 14 - 16 - 8 - bw;
            // The border alpha is 32 plus 64 times the pulse value, shifted into the top byte over
            // the gold RGB.
            int pulse = (int) (32 + 64 * r.pulse(1.6f));
            r.drawBorder(bx - 1, 7, bw + 2, 15, (pulse << 24) | 0xF0C766);
            r.drawTag(bx, 8, bonus, 0xF0C766, true);
            r.addTooltip(bx, 8, bw, 13, Localization.translate("Hafta sonu günde 2 ödül alabilirsin: 2. ödül için 2 saat oyna"));
        }

        // Calendar on the left, a slim card for today on the right.
        int top = 36;
        int bottom = r.getHeight() - 14;
        // The sidebar takes three tenths of the usable width, clamped to 150..190. For example, a
        // width of 600 gives 572*3/10 = 171.
        int rightWidth = Math.max(150, Math.min(190, (r.getWidth() - 28) * 3 / 10));
        int rightX = r.getWidth() - 14 - rightWidth;
        drawCalendar(r, info, month, 14, top, rightX - 12, bottom);
        drawSidebar(r, info, month, rightX, top, rightWidth, bottom);
    }

    private void drawCalendar(HudPanelRenderer r, DailyRewardInfo info, RewardMonth month,
                              int x0, int y0, int x1, int y1) {
        int claimed = 0;
        // Claimed days are counted from the day states here, while the sidebar uses the server's
        // getClaimedDaysCount.
        for (RewardMonth.DayEntry day : month.days()) if (day.state() == RewardMonth.CLAIMED) claimed++;
        // The rule is shortened by 70 px to leave room for the right-aligned day count.
        r.drawLabelWithRule(x0, y0, x1 - x0 - 70, Localization.translate("GİRİŞ TAKVİMİ"));
        r.drawTextRight(x1, y0, Localization.translate("{0} / {1} gün", claimed, month.days().size()), 0xFFA8957A, false);

        int gy = y0 + 13;
        // At least five rows; days that do not fit the grid are not drawn.
        int visibleDays = month.days().size();
        int cols = columnsFor(visibleDays);
        // For example, 30 days give 6 by 5, 35 days give 7 by 5, and 12 days still get 5 rows,
        // leaving the lower rows empty.
        int rows = Math.max(ROWS, (visibleDays + cols - 1) / cols);
        // Each cell gets an even share of the area after the gaps. Integer division leaves any
        // remainder unused at the right and bottom edges.
        int cellW = (x1 - x0 - (cols - 1) * GAP) / cols;
        int cellH = (y1 - gy - (rows - 1) * GAP) / rows;
        for (int i = 0; i < visibleDays && i < cols * rows; i++) {
            RewardMonth.DayEntry day = month.days().get(i);
            // Cells are placed row by row, left to right.
            int cx = x0 + (i % cols) * (cellW + GAP);
            int cy = gy + (i / cols) * (cellH + GAP);
            drawDay(r, info, month, day, cx, cy, cellW, cellH);
        }
    }

    private void drawDay(HudPanelRenderer r, DailyRewardInfo info, RewardMonth month,
                         RewardMonth.DayEntry day, int cx, int cy, int cellW, int cellH) {
        int state = day.state();
        // Accent marks today's cells, whether they are ready to claim or still waiting on
        // playtime.
        boolean accent = state == RewardMonth.CLAIMABLE || state == RewardMonth.LOCKED_TODAY;
        boolean hovered = r.isHovered(cx, cy, cellW, cellH);
        // The hover animation is keyed by day number, so each cell keeps its own eased value
        // across frames.
        float hover = r.animate("day:" + day.number(), hovered ? 1f : 0f, 14f);
        int dayAccent = switch (state) {
            case RewardMonth.CLAIMED -> 0x9BCB6B;
            case RewardMonth.CLAIMABLE -> 0xF0C766;
            case RewardMonth.LOCKED_TODAY -> 0xE0A85A;
            default -> 0x6E5A40;
        };

        if (state == RewardMonth.CLAIMABLE) {
            int pulse = (int) (64 + 112 * r.pulse(1.3f));
            // The pulsing border sits one pixel outside the cell and is drawn before the panel.
            r.drawBorder(cx - 1, cy - 1, cellW + 2, cellH + 2, (pulse << 24) | 0xF0C766);
        }
        r.drawAccentPanel(cx, cy, cellW, cellH, dayAccent, hover, accent);
        if (state == RewardMonth.CLAIMED) {
            // Claimed cells get a stronger darkening overlay (0x40 alpha) than future cells
            // (0x28).
            r.fillRect(cx + 3, cy + 1, cellW - 4, cellH - 2, 0x40000000);
        }
        if (state == RewardMonth.FUTURE) {
            r.fillRect(cx + 3, cy + 1, cellW - 4, cellH - 2, 0x28000000);
        }

        int dayText = state == RewardMonth.CLAIMED ? 0xFF9BCB6B
                : accent ? 0xFFF0D493 : 0xFFA8957A;
        r.drawText(cx + 6, cy + 4, String.valueOf(day.number()), dayText, true);
        if (state == RewardMonth.CLAIMED) {
            // Corner marker: a check for claimed, a dim lock for future and an amber lock for
            // locked-today. Claimable cells get none.
            r.drawTextRight(cx + cellW - 4, cy + 4, "✔", 0xFF9BCB6B, true);
        } else if (state == RewardMonth.FUTURE) {
            r.drawIcon("lock", cx + cellW - 13, cy + 3, 9, 11, 0xFF6E604C);
        } else if (state == RewardMonth.LOCKED_TODAY) {
            r.drawIcon("lock", cx + cellW - 13, cy + 3, 9, 11, 0xFFE0A85A);
        }

        DailyRewardInfo.Reward reward = findDay(info, day.number());
        int priceY = cy + cellH - 12;
        boolean dim = state == RewardMonth.FUTURE || state == RewardMonth.CLAIMED;
        // The reward icon appears only in cells at least 44 px tall. Shorter cells show just the
        // amount line.
        if (cellH >= 44) {
            drawReward(r, reward, cx + (cellW - 16) / 2, cy + 14, dim);
        }

        int priceColor = state == RewardMonth.FUTURE ? 0xFFA8957A
                : state == RewardMonth.CLAIMED ? 0xFF6E604C : 0xFFF0C766;
        // The coin label, which is 11 px wider than the text, is used only in short cells and only
        // if it fits within the cell width minus 6. Tall cells already show the icon, so they get
        // plain centred text.
        if (day.coin() && r.textWidth(day.amount(), false) + 11 <= cellW - 6 && cellH < 44) {
            int tw = r.textWidth(day.amount(), false) + 11;
            r.drawCoinLabel(cx + (cellW - tw) / 2 + 1, priceY, day.amount(), priceColor, false);
        } else {
            r.drawTextCenter(cx + cellW / 2 + 1, priceY, day.amount(), priceColor, false);
        }

        if (state == RewardMonth.LOCKED_TODAY) {
            double progress = progressOf(info);
            // A locked-today cell also gets a 2 px progress bar along its bottom edge, filled by
            // today's playtime.
            r.drawProgressBar("cell", cx + 4, cy + cellH - 3, cellW - 8, 2, progress, 0xE0A85A);
        }

        // The Enter hint is added only for claimable cells, matching handleKeyShortcut.
        r.addTooltip(cx, cy, cellW, cellH, day.tooltip()
                + (state == RewardMonth.CLAIMABLE
                        ? "\n" + Localization.translate("Kısayol: {0}", "Enter")
                        : ""));

        if (state == RewardMonth.CLAIMABLE) {
            // Only claimable cells are clickable.
            r.addHitZone(cx, cy, cellW, cellH, this::sendClaim);
        }
    }

    /** Playtime goal in seconds: one hour per reward already taken today, plus one. */
    private static int totalSeconds(DailyRewardInfo info) {
        // For example, with one reward already taken today, the goal is 2 * 3600 = 7200 s, which
        // is 120 minutes.
        return (info.getTodayClaimedCount() + 1) * 3600;
    }

    private static double progressOf(DailyRewardInfo info) {
        // Played seconds over the goal, capped at 1.0. For example, 5400 of 7200 s gives 0.75.
        return Math.min(1.0, playedSeconds(info) / (double) Math.max(1, totalSeconds(info)));
    }

    // ── Sidebar ----------------------------------------------------------

    private void drawSidebar(HudPanelRenderer r, DailyRewardInfo info, RewardMonth month,
                             int rx, int ry, int rw, int maxY) {
        r.drawLabelWithRule(rx, ry, rw, Localization.translate("BUGÜN"));
        int y = ry + 13;

        // Today's card shows the last claimable or locked-today day; without one
        // it shows a completion or come-back-tomorrow note instead.
        RewardMonth.DayEntry today = null;
        // The loop does not stop at a match, so the last claimable or locked-today day in the list
        // wins.
        for (RewardMonth.DayEntry day : month.days()) {
            if (day.state() == RewardMonth.CLAIMABLE || day.state() == RewardMonth.LOCKED_TODAY) {
                today = day;
            }
        }
        // Uses the server's claimed-day count rather than the cell states counted in drawCalendar.
        boolean allClaimed = info.getClaimedDaysCount() >= month.days().size();
        boolean dailyLimitReached = info.getTodayClaimedCount() >= info.getMaxClaimsToday();

        DailyRewardInfo.Reward todayReward = today == null ? null : findDay(info, today.number());
        int cardH = 46;
        int textX;
        int textW = rw - 46 - 6;
        java.util.List<String> reward = today == null ? List.of()
                : r.wrapText(rewardLabel(today, todayReward), textW, false);
        // The card grows with the wrapped label: 19 px for the title row, 10 px per line and 4 px
        // of padding, with a 46 px minimum. For example, 3 lines need 19 + 30 + 4 = 53.
        cardH = Math.max(cardH, 19 + reward.size() * 10 + 4);
        // The gold border and accent fill are used only while the sheet says a claim is possible.
        int border = month.canClaim() ? 0xF0C766 : 0x6E5A40;
        r.drawAccentPanel(rx, y, rw, cardH, border, 0f, month.canClaim());
        if (today == null) {
            int ellipseTop = y;
            r.drawTextCenter(rx + rw / 2, ellipseTop + cardH / 2 - 9,
                    allClaimed ? Localization.translate("Takvim tamamlandı")
                            : Localization.translate("Bugün ödül yok"), 0xFFEADBC0, true);
            r.drawTextCenter(rx + rw / 2, ellipseTop + cardH / 2 + 3,
                    allClaimed ? Localization.translate("{0} günün hepsini topladın", month.days().size())
                            : Localization.translate("Yarın yeniden gel"), 0xFFA8957A, false);
        } else {
            // The 32 px frame is inset 7 px, and the 16 px reward icon is centred 8 px inside it.
            int slot = 7;
            float progress = month.canClaim() ? r.pulse(1.3f) : 0f;
            r.drawSquareFrame(rx + slot, y + slot, 32, progress);
            drawReward(r, todayReward, rx + slot + 8, y + slot + 8, false);
            textX = rx + 46;
            r.drawText(textX, y + 7, today.label(), month.canClaim() ? 0xFFF0D493 : 0xFFEADBC0, true);
            int tly = y + 19;
            for (String row : reward) {
                r.drawText(textX, tly, row, 0xFFF0C766, false);
                tly += 10;
            }
            r.addTooltip(rx, y, rw, cardH, today.tooltip());
        }
        y += cardH + 8;

        // Playtime progress toward today's next reward; hidden once the calendar
        // is complete or today's claim limit is reached.
        int minutes = playedSeconds(info) / 60;
        int total = totalSeconds(info) / 60;
        if (!allClaimed && !dailyLimitReached) {
            r.drawKeyValue(rx, y, rw, Localization.translate("Bugün oynanan"),
                    Localization.translate("{0} / {1} dk", Math.min(minutes, total), total),
                    minutes >= total ? 0xFF9BCB6B : 0xFFEADBC0);
            y += 12;
            r.drawProgressBar("play", rx, y, rw, 5, progressOf(info),
                    month.canClaim() ? 0x9BCB6B : 0xE0A85A);
            y += 9;
            // Message priority: ready to claim, then goal met but not yet unlocked, then minutes
            // remaining.
            for (String row : r.wrapText(month.canClaim()
                    ? Localization.translate("Ödülün hazır!")
                    : minutes >= total ? Localization.translate("Süre doldu: ödül birazdan açılır")
                    : Localization.translate("Ödüle {0} dk kaldı", total - minutes), rw, false)) {
                r.drawText(rx, y, row, month.canClaim() ? 0xFF9BCB6B : 0xFFA8957A, false);
                y += 10;
            }
            // 31 px is 12 + 9 + 10, so the tooltip covers the whole block when the message wraps
            // to a single line.
            r.addTooltip(rx, y - 31, rw, 31, month.status());
            y += 4;
        }
        // Rewards taken today against the server's daily cap.
        r.drawKeyValue(rx, y, rw, Localization.translate("Bugün alınan"),
                info.getTodayClaimedCount() + " / " + info.getMaxClaimsToday(),
                dailyLimitReached ? 0xFF9BCB6B : 0xFFEADBC0);
        y += 12;

        int claimedDays = info.getClaimedDaysCount();
        r.drawKeyValue(rx, y, rw, Localization.translate("Takvim"),
                Localization.translate("{0} / {1} gün", Math.min(claimedDays, month.days().size()), month.days().size()),
                0xFFF0C766);
        y += 12;
        r.drawProgressBar("streak", rx, y, rw, 3,
                claimedDays / (double) Math.max(1, month.days().size()), 0xF0C766);
        y += 9;

        // The claim button (and the ticket button above it) is anchored to the
        // bottom of the card; the subtitle is drawn only if it fits above them.
        int claimTop = maxY - 20;
        RewardMonth.TicketEntry ticket = month.ticket();
        // With a ticket, its 20 px button sits above the claim button with a 4 px gap.
        int ticketTop = ticket == null ? claimTop : claimTop - 24;

        List<String> subtitleRows = r.wrapText(month.subtitle(), rw, false);
        // The subtitle is drawn only if all of its lines end 4 px above the buttons. Otherwise it
        // is skipped entirely rather than cut.
        if (y + 2 + subtitleRows.size() * 10 <= ticketTop - 4) {
            y += 2;
            for (String row : subtitleRows) {
                r.drawText(rx, y, row, 0xFF6E604C, false);
                y += 10;
            }
        }

        if (ticket != null) {
            drawTicket(r, ticket, rx, ticketTop, rw);
        }
        // The button is enabled and wired to sendClaim only when canClaim is true; otherwise it
        // has no action.
        r.drawButton("claim", rx, claimTop, rw, 20, Localization.translate("ÖDÜLÜ AL"),
                month.canClaim() ? 1 : 3, month.canClaim(),
                month.canClaim() ? this::sendClaim : null);
        // The tooltip explains the state in priority order: claimable, calendar complete, daily
        // cap hit, then the playtime goal in minutes. The subtitle is always appended.
        r.addTooltip(rx, claimTop, rw, 20,
                (month.canClaim() ? Localization.translate("Bugünün ödülünü al (Enter)")
                : allClaimed ? Localization.translate("{0} günlük takvim tamamlandı", month.days().size())
                : dailyLimitReached ? Localization.translate("Bugünlük ödül hakkın doldu: yarın gel")
                : Localization.translate("Ödül için bugün {0} dakika oyna", total))
                + "\n" + month.subtitle());
    }

    private void drawTicket(HudPanelRenderer r, RewardMonth.TicketEntry ticket, int x, int y, int w) {
        // Only TICKET_USABLE enables the action. Any other state shows the button with style 3 and
        // no handler.
        boolean ready = ticket.state() == RewardMonth.TICKET_USABLE;
        r.drawButton("ticket", x, y, w, 20,
                ticket.label() + (ticket.count() > 0 ? "  ×" + ticket.count() : ""),
                ready ? 0 : 3, false,
                ready ? this::sendTicketUse : null);
        // The icon is drawn after the button so it sits on top of it.
        r.drawItemSimple(x + 4, y + 2, TICKET_ICON);
        r.addTooltip(x, y, w, 20, ticket.tooltip());
    }

    private void sendTicketUse() {
        ClientPlayNetworking.send(new DailyRewardClaimPayload("ticket"));
    }

    private void sendClaim() {
        // The ticket use and the claim share one payload type and differ only by their string.
        ClientPlayNetworking.send(new DailyRewardClaimPayload("claim"));
    }

    @Override
    protected boolean handleKeyShortcut(int keyCode, int scanCode) {
        // Both the main Enter key and the keypad Enter key trigger a claim.
        if (keyCode == GLFW.GLFW_KEY_ENTER || keyCode == GLFW.GLFW_KEY_KP_ENTER) {
            DailyRewardInfo info = loadRewardData();
            // This re-reads the latest data, so the key sends nothing unless the current sheet
            // allows a claim.
            if (info != null && info.getSheet() != null && info.getSheet().canClaim()) {
                playClickSound();
                sendClaim();
            }
            // Enter is reported as handled even when nothing was sent, so it never reaches other
            // handlers.
            return true;
        }
        return false;
    }
}
