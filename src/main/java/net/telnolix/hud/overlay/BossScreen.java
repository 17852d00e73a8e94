/*
 * Draws a client-side world boss schedule screen from a BossViewState that the server pushes in
 * through setView. Each frame reads that state once through currentView. currentView notes the
 * moment a new state object first appears, so countdowns and the "now" marker keep moving locally
 * between updates. renderContent draws from top to bottom: the header and clock, the live-or-next
 * strip, the day tabs, the week or day timeline, and then the scrollable boss list beside the
 * detail pane. Clicks and shortcut keys never change the state locally; they send op/arg JSON
 * through BossViewActionPayload, and the screen redraws only when the server sends a new state.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public class BossScreen extends PanelScreen {
	/**
	 * Scroll pane keys passed to beginPane; DETAIL is also reported as the main pane and is reset
	 * to the top when Up or Down changes the boss.
	 */
	static final String LIST = "boss_list";
	static final String DETAIL = "boss_detail";
	/** Java DayOfWeek#getValue() sirasiyla. */
	static final String[] DAY_NAMES = {"Tüm günler", "Pazartesi", "Salı", "Çarşamba",
		"Perşembe", "Cuma", "Cumartesi", "Pazar"};
	/**
	 * Indexed 0 to 6 from Monday, matching slot / 1440 and the seven segments of the week
	 * timeline; DAY_NAMES is offset by one because its index 0 is the all-days tab.
	 */
	static final String[] DAY_SHORT = {"Pzt", "Sal", "Çar", "Per", "Cum", "Cmt", "Paz"};
	/**
	 * Plain RGB with no alpha byte; text and fills pass these through opaque, and the pulsing dots
	 * OR in their own alpha.
	 */
	static final int LIVE = 0x9BCB6B;
	static final int WAIT = 0xF0C766;
	/** Boss renkleri; takvimde ve listede ayni sirayla kullanilir. */
	static final int[] PALETTE = {0xE0715A, 0x6EC6E0, 0xC084FC, 0x9BCB6B,
		0xE0A85A, 0xEADBC0, 0x5EB3A0, 0xD98BB0};

	/**
	 * Volatile so that the frame reading it sees the latest reference written by setView.
	 */
	private static volatile BossViewState view;
	/** Son gorulen durum ve gelis ani; geri sayim bu andan itibaren yerelde akar. */
	private static BossViewState seen;
	/**
	 * System.nanoTime of the first frame that saw the current state; msSinceSeen measures from
	 * here.
	 */
	private static long seenAt;

	/** Gun adi cevirisi; "Pazar" icin ayri "Pazar (gün)" anahtari denenir, karsiligi yoksa "Pazar" kalir. */
	static String dayName(int i) {
		// Every name except "Pazar" is translated directly; "Pazar" tries its own key so it can be
		// translated apart from other uses of the same word.
		if (!"Pazar".equals(DAY_NAMES[i])) return Localization.translate(DAY_NAMES[i]);
		String t = Localization.translate("Pazar (gün)");
		// If the translation comes back equal to the key, no mapping exists and the plain
		// DAY_NAMES entry is kept.
		return "Pazar (gün)".equals(t) ? DAY_NAMES[i] : t;
	}

	public BossScreen() {
		super(Localization.translate("World Boss Takvimi"));
	}

	/**
	 * Only stores the reference; the countdown clock restarts at the first frame that renders it,
	 * not at arrival.
	 */
	public static void setView(BossViewState state) {
		view = state;
	}

	/** Sunucuya "open" istegi gonderir. */
	public static void sendOpen() {
		sendAction("open", "");
	}

	@Override
	protected int getPanelWidth() {
		return 620;
	}

	@Override
	protected int getPanelHeight() {
		return 340;
	}

	@Override
	protected int getInnerWidth() {
		return 464;
	}

	@Override
	protected int getInnerHeight() {
		return 254;
	}

	@Override
	protected String getMainPane() {
		return DETAIL;
	}

	// --- islemler ---

	static void sendAction(String op, String arg) {
		// Produces {"op":...,"arg":...}; the ops sent are open, select, day and hide, and a null
		// arg becomes "" so arg is always a string.
		JsonObject json = new JsonObject();
		json.addProperty("op", op);
		json.addProperty("arg", arg == null ? "" : arg);
		ClientPlayNetworking.send(new BossViewActionPayload(json.toString()));
	}

	private static Runnable selectAction(String op, String arg) {
		// Deferred so the action is sent only when the hit zone or checkbox fires, not while
		// drawing.
		return () -> sendAction(op, arg);
	}

	// --- zaman hesaplari ---

	private static BossViewState currentView() {
		// Compared by identity: a new object restarts the local clock even if its content is
		// equal, while the same object keeps counting.
		BossViewState state = view;
		if (state != null && state != seen) {
			seen = state;
			seenAt = System.nanoTime();
		}
		return state;
	}

	private static long msSinceSeen() {
		return (System.nanoTime() - seenAt) / 1_000_000L;
	}

	/** Kalan sure: gelen degerden, durum geldiginden beri gecen sure dusulur. */
	static long remainingMs(BossViewState.Boss boss) {
		// A negative nextMs means the time is unknown and stays -1; formatCountdown shows any
		// value of 0 or below as the about-to-spawn text.
		if (boss.nextMs() < 0) return -1;
		// Example: nextMs 90000 with 30000 ms elapsed since seen gives 60000; once past, it clamps
		// to 0 rather than going negative.
		return Math.max(0, boss.nextMs() - msSinceSeen());
	}

	static String formatCountdown(long ms) {
		if (ms <= 0) return Localization.translate("doğmak üzere");
		// Example: 90061000 ms gives 90061 s, which is 1 day, 1 h, 1 min and 1 s, so the result is
		// the day template with 1 and "01:01:01"; under a day only the clock is shown.
		long total = ms / 1000;
		long days = total / 86400;
		long hours = (total % 86400) / 3600;
		long minutes = (total % 3600) / 60;
		long seconds = total % 60;
		String clock = String.format("%02d:%02d:%02d", hours, minutes, seconds);
		return days > 0 ? Localization.translate("{0} gün {1}", days, clock) : clock;
	}

	static int stateColor(int state) {
		// State 1 uses LIVE and state 2 a fixed muted colour; every other value falls through to
		// WAIT.
		return state == 1 ? HudPanelRenderer.opaque(LIVE)
			: state == 2 ? 0xFF6E604C : HudPanelRenderer.opaque(WAIT);
	}

	private static String statusText(BossViewState.Boss boss) {
		if (boss.state() == 1) return Localization.translate("Şu an hayatta");
		if (boss.state() == 2) return Localization.translate("Özel etkinlik");
		// Only bosses that are neither alive nor in state 2 get a countdown, built from the local
		// remaining time.
		return Localization.translate("{0} sonra", formatCountdown(remainingMs(boss)));
	}

	private static int selectedDayIndex(BossViewState state) {
		for (int i = 0; i < state.days().size(); i++) {
			if (state.days().get(i).selected()) return i;
		}
		// With no selected day, index 0 is used, which the timeline treats as the whole-week view.
		return 0;
	}

	private static int selectedBossIndex(BossViewState state) {
		for (int i = 0; i < state.bosses().size(); i++) {
			if (state.bosses().get(i).selected()) return i;
		}
		// -1 means no boss is selected; the timeline then highlights none, and Up/Down start from
		// index 0.
		return -1;
	}

	// --- cizim ---

	@Override
	protected void renderContent(HudPanelRenderer panel) {
		// One snapshot per frame, so every section draws the same state.
		BossViewState state = currentView();
		panel.drawCloseButton(this::onClose);

		// Before the first state arrives, only the close button, header and a loading message are
		// drawn.
		if (state == null) {
			panel.drawHeader(Localization.translate("WORLD BOSS TAKVİMİ"), null);
			panel.drawTitledLine(panel.getWidth() / 2, panel.getHeight() / 2,
				Localization.translate("Boss takvimi yükleniyor"), Localization.translate("Sunucudan bilgiler bekleniyor"));
			return;
		}
		panel.drawHeader(state.title(), null);
		// Saat sagda, baslikla ayni satirda; yer yetmiyorsa hic cizilmez. Tooltip'te saat dilimi gosterilir.
		int clockWidth = panel.textWidth(state.clock(), false);
		// Right-aligns the clock with fixed right margins, and draws it only when its left edge
		// stays 12 px clear of the bold title.
		int clockX = panel.getWidth() - 14 - 16 - 8 - clockWidth;
		if (clockX > 14 + panel.textWidth(state.title(), true) + 12) {
			panel.drawText(clockX, 11, state.clock(), 0xFFA8957A, false);
			panel.addTooltip(clockX, 9, clockWidth, 12,
				state.clock() + "\n" + Localization.translate("Saat dilimi: Europe/Istanbul (GMT+3)"));
		}

		// Fixed vertical layout: the strip at 36 (28 tall), tabs at 70, timeline at 92, and the
		// list and detail body from 118.
		drawCurrentBoss(panel, state, 36);
		drawDayTabs(panel, state, 70);
		drawTimeline(panel, state, 92);

		int bodyY = 118;
		int bodyBottom = panel.getHeight() - 14;
		// Liste genisligi 150 ile 200 arasi, en fazla panelin 1/3'u
		int listW = Math.max(150, Math.min(200, (panel.getWidth() - 14 * 2) / 3));
		int detailX = 14 + listW + 14;
		int detailRight = panel.getWidth() - 14 - 8;

		drawBossList(panel, state, 14, bodyY, listW, bodyBottom);
		drawDetail(panel, state, detailX, bodyY, detailRight, bodyBottom);
	}

	/** Ust serit: "su an hayatta" veya "siradaki + geri sayim" ve gizleme dugmesi. */
	private void drawCurrentBoss(HudPanelRenderer panel, BossViewState state, int y) {
		int x = 14;
		int w = panel.getWidth() - 14 * 2;
		int h = 28;

		BossViewState.Boss live = null;
		BossViewState.Boss next = null;
		for (BossViewState.Boss boss : state.bosses()) {
			// The first alive boss wins. The next boss is the waiting one (state 0) with the
			// smallest known nextMs; a boss with an unknown time is chosen only if no time is known.
			if (boss.state() == 1 && live == null) live = boss;
			if (boss.state() == 0 && (next == null || (boss.nextMs() >= 0
				&& (next.nextMs() < 0 || boss.nextMs() < next.nextMs())))) next = boss;
		}

		panel.drawPanel(x, y, w, h, true);

		// Gizleme dugmesi sagda; yazi kolonu ona kadar siniflanir (uzun isim dugmenin ustune binmesin)
		String hideLabel = Localization.translate("Oyuncuları gizle");
		// Reserves 17 px before the label for the checkbox. The text column then ends 12 px left
		// of the checkbox.
		int hideW = 17 + panel.textWidth(hideLabel, false);
		int hideX = x + w - 8 - hideW;
		panel.drawCheckbox(hideX, y + 8, state.hide(), hideLabel, selectAction("hide", ""));
		panel.addTooltip(hideX, y + 6, hideW, 16,
			Localization.translate("Boss alanında oyuncuları gizle: {0}", state.hide() ? Localization.translate("AÇIK") : Localization.translate("KAPALI"))
				+ "\n" + Localization.translate("World boss çevresindeki 100 blokta diğer oyuncular gizlenir; bossu rahat görüp vurursun.\nKısayol: H"));
		int colRight = hideX - 12;

		int colW = colRight - (x + 8);
		if (live != null) {
			// Yanip sonen canli gosterge
			int alpha = (int) (0x80 + 0x7F * panel.pulse(1.0f));
			panel.fillRect(x + 8, y + 10, 6, 6, (alpha << 24) | 0x9BCB6B);
			String badge = Localization.translate("ŞU AN HAYATTA");
			panel.drawText(x + 20, y + 10, badge, HudPanelRenderer.opaque(LIVE), true);
			int nameX = x + 20 + panel.textWidth(badge, true) + 8;
			// The name is dropped entirely rather than cut off when it would cross the text
			// column.
			if (nameX + panel.textWidth(live.name(), true) <= x + 8 + colW) {
				panel.drawText(nameX, y + 10, live.name(), 0xFFF0D493, true);
			}
			// The click zone stops 8 px before the checkbox, so toggling hide does not also select
			// the boss.
			panel.addHitZone(x, y, hideX - 8 - x, h, selectAction("select", live.id()));
			panel.addTooltip(x, y, hideX - 8 - x, h,
				Localization.translate("{0} şu an hayatta\nTıkla: ayrıntılar", live.name()));
		} else if (next != null) {
			String head = Localization.translate("SIRADAKİ BOSS");
			String remaining = formatCountdown(remainingMs(next));
			panel.drawText(x + 8, y + 5, head, 0xFF6E604C, false);
			panel.drawText(x + 8, y + 15, next.name(), 0xFFF0D493, true);
			// Geri sayim sagda; sigmiyorsa cizilmez
			int cdX = x + 8 + Math.max(panel.textWidth(head, false), panel.textWidth(next.name(), true)) + 16;
			if (cdX + panel.textWidth(remaining, true) <= x + 8 + colW) {
				panel.drawShadowedText(cdX, y + 10, remaining, HudPanelRenderer.opaque(WAIT), true);
				int afterX = cdX + panel.textWidth(remaining, true) + 6;
				if (afterX + panel.textWidth(Localization.translate("sonra"), false) <= x + 8 + colW) {
					panel.drawText(afterX, y + 10, Localization.translate("sonra"), 0xFFA8957A, false);
				}
			}
			panel.addHitZone(x, y, hideX - 8 - x, h, selectAction("select", next.id()));
			panel.addTooltip(x, y, hideX - 8 - x, h,
				Localization.translate("{0}: {1} sonra doğar\nTıkla: ayrıntılar", next.name(), remaining));
		} else {
			// With no bosses, the server's empty text is shown; otherwise bosses exist but none is
			// alive or waiting, for example when all are in state 2.
			panel.drawText(x + 8, y + 10, state.bosses().isEmpty() ? state.empty() : Localization.translate("Bu gün için bekleyen doğuş yok"),
				0xFFA8957A, false);
		}
	}

	private void drawDayTabs(HudPanelRenderer panel, BossViewState state, int y) {
		List<String> labels = new ArrayList<>();
		for (BossViewState.Day day : state.days()) labels.add(day.label());
		// A tab click sends its index as the day arg; the highlighted tab changes only when the
		// server replies.
		panel.drawTabs("days", 14, y, labels, selectedDayIndex(state),
			index -> sendAction("day", String.valueOf(index)));

		// Bugunun sekmesine nokta
		int tabX = 14;
		for (int i = 0; i < labels.size(); i++) {
			// Tab positions are recomputed here as bold label width plus 16, so the today dot and
			// tooltips line up with each tab.
			int tabW = panel.textWidth(labels.get(i), true) + 16;
			BossViewState.Day day = state.days().get(i);
			if (day.today()) {
				panel.fillRect(tabX + tabW - 6, y + 2, 3, 3, HudPanelRenderer.opaque(LIVE));
			}
			panel.addTooltip(tabX, y, tabW, 16,
				dayName(Math.min(i, DAY_NAMES.length - 1)) + (day.today() ? " " + Localization.translate("(bugün)") : "")
					+ "\n" + Localization.translate("Kısayol: {0}", i));
			tabX += tabW;
		}
	}

	private void drawTimeline(HudPanelRenderer panel, BossViewState state, int y) {
		int selectedDay = selectedDayIndex(state);
		int barX = 50;
		int barW = panel.getWidth() - 14 - 2 - barX;
		int h = 10;
		int barY = y;

		panel.drawText(14, y + 1, selectedDay == 0 ? Localization.translate("HAFTA") : Localization.translate("GÜN"), 0xFF6E604C, false);
		panel.fillRect(barX, barY, barW, h, 0xFF3A2E24);
		panel.fillGradientRect(barX + 1, barY + 1, barW - 2, h - 2, 0xFF0E0B08, 0xFF17120E);

		// The window is in minutes of the week, from Monday 00:00. The week view spans 0 to 10079.
		// Day tab d spans (d - 1) * 1440 for 1440 minutes; for example, tab 3 covers 2880 to 4319.
		int windowStart;
		int windowMinutes;
		if (selectedDay == 0) {
			windowStart = 0;
			windowMinutes = 10080;
			// Gun sinirlari + ortada gun adi
			for (int d = 0; d < 7; d++) {
				int sx = barX + barW * d / 7;
				if (d > 0) panel.fillRect(sx, barY, 1, h, 0xFF3A2E24);
				panel.drawTextCenter(barX + barW * d / 7 + barW / 14, barY + h + 3, Localization.translate(DAY_SHORT[d]), 0xFF6E604C, false);
			}
		} else {
			windowStart = (selectedDay - 1) * 1440;
			windowMinutes = 1440;
			// Saat etiketleri dar cubukta seyreliyor
			int every = barW >= 420 ? 2 : barW >= 280 ? 3 : 6;
			for (int hour = 0; hour <= 24; hour += every) {
				int sx = barX + barW * hour / 24;
				if (hour > 0 && hour < 24) {
					panel.fillRect(sx, barY + h - 3, 1, 3, 0xFF4A3B2C);
				}
				String label = String.format("%02d", hour % 24);
				if (hour < 24) {
					// Clamped so the centred "00" at the bar's left edge is not pushed past it.
					panel.drawTextCenter(Math.max(barX + 6, sx), barY + h + 3, label, 0xFF6E604C, false);
				}
			}
		}

		int selectedBoss = selectedBossIndex(state);
		for (int b = 0; b < state.bosses().size(); b++) {
			BossViewState.Boss boss = state.bosses().get(b);
			// A boss without slots is skipped, but it still uses up its index b, so palette
			// colours stay matched with the list cards.
			if (boss.slots() == null) continue;
			int color = b == selectedBoss ? HudPanelRenderer.opaque(0xF0D493) : HudPanelRenderer.opaque(PALETTE[b % PALETTE.length]);
			for (int slot : boss.slots()) {
				if (slot < windowStart || slot >= windowStart + windowMinutes) continue;
				// Width minus 3 keeps the 3 px selected marker inside the bar. Example: barW 554
				// in day view with a slot 720 minutes into the window gives 1 + 551 * 720 / 1440 =
				// 276 px from barX.
				int sx = barX + 1 + (int) ((long) (barW - 3) * (slot - windowStart) / windowMinutes);
				boolean selected = b == selectedBoss;
				panel.fillRect(sx, barY + (selected ? 0 : 2), selected ? 3 : 2, selected ? h : h - 4, color);
				// Example: slot 3000 gives day 2 (DAY_SHORT "Çar") and 120 minutes within it,
				// shown as 02:00.
				int slotDay = slot / 1440;
				int within = slot % 1440;
				panel.addTooltip(sx - 2, barY - 1, 7, h + 2,
					boss.name() + "\n" + Localization.translate(DAY_SHORT[slotDay]) + " " + String.format("%02d:%02d", within / 60, within % 60)
						+ "\n" + Localization.translate("Tıkla: seç"));
				// The selected boss's markers keep their tooltip but get no hit zone, since
				// selecting it again would change nothing.
				if (!selected) {
					panel.addHitZone(sx - 2, barY - 1, 7, h + 2, selectAction("select", boss.id()));
				}
			}
		}

		// Simdi cizgisi: pencere icindeyse, yanip sonerek
		long nowMinute = (state.weekMinute() + msSinceSeen() / 60_000L) % 10080L;
		if (nowMinute >= windowStart && nowMinute < windowStart + windowMinutes) {
			int nx = barX + 1 + (int) ((long) (barW - 3) * (nowMinute - windowStart) / windowMinutes);
			int alpha = (int) (0xA0 + 0x5F * panel.pulse(1.2f));
			panel.fillRect(nx, barY - 2, 1, h + 4, (alpha << 24) | 0xFFFFFF);
			panel.addTooltip(nx - 2, barY - 2, 5, h + 4, Localization.translate("Şimdi"));
		}
	}

	// Kart yuksekligi: sarilan ad satirlarina gore
	private int bossCardHeight(HudPanelRenderer panel, BossViewState.Boss boss, int width) {
		// 12 px of padding, 10 px per wrapped name line, and 22 px for the status and stats lines.
		return 12 + panel.wrapText(boss.name(), width - 16, true).size() * 10 + 22;
	}

	private void drawBossList(HudPanelRenderer panel, BossViewState state, int x, int y, int w, int bottom) {
		panel.drawLabelWithRule(x, y, w, Localization.translate("BOSSLAR · {0}", state.bosses().size()));
		int listY = y + 12;
		int listH = bottom - listY;

		// Sums every card plus a 4 px gap; the last gap is subtracted when the height is passed to
		// beginPane.
		int content = 0;
		for (BossViewState.Boss boss : state.bosses()) {
			content += bossCardHeight(panel, boss, w - 8) + 4;
		}
		panel.drawPanel(x - 2, listY - 2, w + 4, listH + 4, false);
		// beginPane returns the current scroll offset. Cards are placed from listY minus it and
		// drawn only when they overlap the visible range.
		int scroll = panel.beginPane(LIST, x, listY, w - 8, listH, Math.max(0, content - 4));
		int cy = listY - scroll;
		for (int i = 0; i < state.bosses().size(); i++) {
			BossViewState.Boss boss = state.bosses().get(i);
			int cardH = bossCardHeight(panel, boss, w - 8);
			if (cy + cardH >= listY && cy <= listY + listH) {
				drawBossCard(panel, boss, i, x, cy, w - 8, cardH);
			}
			cy += cardH + 4;
		}
		panel.endPane();

		if (state.bosses().isEmpty()) {
			panel.drawTitledLine(x + w / 2, listY + listH / 2, state.empty(), Localization.translate("Başka bir gün seç"));
		}
	}

	private void drawBossCard(HudPanelRenderer panel, BossViewState.Boss boss, int index, int x, int y, int w, int h) {
		// Hover animates per boss id toward 1 while hovered, and stays at 0 for the selected card.
		float hover = panel.animate("e:" + boss.id(), !boss.selected() && panel.isHovered(x, y, w, h) ? 1.0f : 0.0f, 14.0f);
		// A live boss uses the green accent in place of its palette colour.
		int accent = boss.state() == 1 ? LIVE : PALETTE[index % PALETTE.length];
		panel.drawAccentPanel(x, y, w, h, accent, hover, boss.selected());

		// Ad sarilarak satir satir cizilir
		int textY = y + 5;
		for (String line : panel.wrapText(boss.name(), w - 16, true)) {
			panel.drawText(x + 9, textY, line,
				boss.selected() ? 0xFFF0D493 : HudPanelRenderer.blendColor(0xFFEADBC0, 0xFFF0D493, hover), true);
			textY += 10;
		}
		if (boss.state() == 1) {
			int alpha = (int) (0x80 + 0x7F * panel.pulse(1.0f));
			panel.fillRect(x + 9, textY + 3, 4, 4, (alpha << 24) | 0x9BCB6B);
			panel.drawText(x + 17, textY + 1, statusText(boss), stateColor(boss.state()), false);
		} else {
			panel.drawText(x + 9, textY + 1, statusText(boss), stateColor(boss.state()), false);
		}
		panel.drawText(x + 9, textY + 12, boss.stats(), 0xFFA8957A, false);
		if (!boss.selected()) {
			panel.addHitZone(x, y, w, h, selectAction("select", boss.id()));
		}
		// The tooltip shows the server's status text, not the locally advanced countdown.
		panel.addTooltip(x, y, w, h, boss.name() + "\n" + boss.status() + "\n" + Localization.translate("Kısayol: {0}", "↑ ↓"));
	}

	private void drawDetail(HudPanelRenderer panel, BossViewState state, int x, int y, int rightX, int bottom) {
		BossViewState.Detail d = state.detail();
		int w = rightX - x;
		if (d == null) {
			panel.drawTitledLine(x + w / 2, (y + bottom) / 2, Localization.translate("Bir boss seç"), Localization.translate("Soldaki listeden"));
			return;
		}

		// The measuring pass runs first at y 0 with draw off, because beginPane needs the total
		// height before the drawing pass can be offset by scroll.
		int content = layoutDetail(panel, state, d, x, 0, w, false);
		int scroll = panel.beginPane(DETAIL, x, y, w, bottom - y, content);
		layoutDetail(panel, state, d, x, y - scroll, w, true);
		panel.endPane();
	}

	/** Detay bolumleri — baslik, doguş saatleri, ganimet. Cizim ve olcum ayni yontemden gecsin ki
	 *  kaydirma siniri yazinin gercek bicimine esit olsun. */
	private int layoutDetail(HudPanelRenderer panel, BossViewState state, BossViewState.Detail d,
							 int x, int py, int w, boolean draw) {
		int y = py;
		for (String line : panel.wrapText(d.name(), w, true)) {
			if (draw) panel.drawShadowedText(x, y, line, 0xFFF0D493, true);
			y += 11;
		}
		// The name tooltip covers only the wrapped name lines.
		if (draw) panel.addTooltip(x, py, w, y - py, d.tooltip());

		// Waiting bosses (state 0) get their status rebuilt with the local countdown; other states
		// show the server text as it is.
		for (String line : panel.wrapText(d.state() == 0 ? statusWithCountdown(state, d) : d.status(), w, false)) {
			if (draw) panel.drawText(x, y, line, stateColor(d.state()), false);
			y += 10;
		}

		if (d.hp() >= 0) {
			y += 2;
			if (draw) panel.drawProgressBar("hp", x, y, w, 4, d.hp(), 0xE0715A);
			y += 8;
		}
		y += 4;

		// At least 1 column, so an empty stats list does not divide by zero. Example: w 300 with
		// three stats gives cells of (300 - 8) / 3 = 97 px.
		int statW = Math.max(1, d.stats().size());
		int gap = 4;
		int cellW = (w - gap * (statW - 1)) / statW;
		for (int i = 0; i < d.stats().size(); i++) {
			BossViewState.Stat stat = d.stats().get(i);
			int cx = x + i * (cellW + gap);
			if (draw) {
				panel.drawPanel(cx, y, cellW, 24, false);
				panel.drawTextCenter(cx + cellW / 2, y + 4, stat.label(), 0xFF6E604C, false);
				panel.drawTextCenter(cx + cellW / 2, y + 14, stat.value(), 0xFFEADBC0, true);
			}
		}
		// 24 px cell plus 6 px gap, added even when there are no stats.
		y += 30;

		if (draw) panel.drawLabelWithRule(x, y, w, Localization.translate("DOĞUŞ SAATLERİ"));
		y += 12;
		if (d.times().isEmpty()) {
			if (draw) panel.drawText(x, y, Localization.translate("Belirli saat yok"), 0xFF6E604C, false);
			y += 12;
		} else {
			int tagX = x;
			for (BossViewState.TimeEntry t : d.times()) {
				int tagW = panel.textWidth(t.label(), t.on()) + 10;
				// A tag moves to a new row when it would overflow, but never when it is first in
				// its row, so one over-wide tag stays on its own row.
				if (tagX > x && tagX + tagW > x + w) {
					tagX = x;
					y += 16;
				}
				if (draw) panel.drawTag(tagX, y, t.label(), t.on() ? 0xF0C766 : 0xA8957A, t.on());
				tagX += tagW + 4;
			}
			y += 18;
		}

		if (draw) {
			panel.drawLabelWithRule(x, y, w - 30, Localization.translate("GANİMETLER"));
			panel.drawTextRight(x + w, y, Localization.translate("şans"), 0xFF6E604C, false);
		}
		y += 12;
		if (d.loot().isEmpty()) {
			if (draw) panel.drawText(x, y, Localization.translate("Bu bossun ganimeti tanımlanmamış"), 0xFF6E604C, false);
			// The returned height includes the empty-loot line.
			return y + 10 - py;
		}

		int chanceW = 30;
		int countW = 0;
		for (BossViewState.Loot loot : d.loot()) {
			// The count column is as wide as the widest count, plus 11 px when it has the coin
			// icon; names wrap in what remains.
			countW = Math.max(countW, panel.textWidth(loot.count(), false) + (loot.coin() ? 11 : 0));
		}
		int nameW = w - chanceW - countW - 16;
		for (BossViewState.Loot loot : d.loot()) {
			List<String> lines = panel.wrapText(loot.name(), nameW, false);
			int rowH = lines.size() * 10 + 4;
			if (draw) {
				if (panel.isHovered(x, y - 2, w, rowH)) {
					panel.fillRect(x - 2, y - 2, w + 4, rowH, 0x18F0D493);
				}
				int ny = y;
				for (String line : lines) {
					panel.drawText(x, ny, line, loot.coin() ? 0xFFF0C766 : 0xFFEADBC0, false);
					ny += 10;
				}
				panel.drawTextRight(x + w, y, loot.chance(), 0xFF9BCB6B, false);
				int countRight = x + w - chanceW - 6;
				if (loot.coin()) {
					panel.drawCoinLabelRight(countRight, y, loot.count(), 0xFFF0C766, false);
				} else {
					panel.drawTextRight(countRight, y, loot.count(), 0xFFA8957A, false);
				}
				panel.addTooltip(x, y - 2, w, rowH,
					loot.name() + " · " + loot.count() + (loot.coin() ? " " + Localization.translate("altın") : "") + "\n" + Localization.translate("Düşme şansı: {0}", loot.chance()));
			}
			y += rowH;
		}
		return y - py;
	}

	/**
	 * Uses the selected boss from the list, since the detail record itself carries no nextMs.
	 */
	private static String statusWithCountdown(BossViewState state, BossViewState.Detail d) {
		for (BossViewState.Boss boss : state.bosses()) {
			if (boss.selected() && boss.state() == 0) {
				// Son " · " sonrasini yerel geri sayimla degistir
				String status = d.status();
				int cut = status.lastIndexOf(" · ");
				// Example: "X · Y · Z" keeps "X · Y" and appends the local countdown; with no
				// separator, or one at index 0, the whole status is kept and the countdown is
				// appended.
				String zone = cut > 0 ? status.substring(0, cut) : status;
				return zone + " · " + Localization.translate("{0} sonra", formatCountdown(remainingMs(boss)));
			}
		}
		return d.status();
	}

	// --- klavye ---

	@Override
	protected boolean handleKeyShortcut(int keyCode, int modifiers) {
		// Reads view directly, without updating seen or seenAt.
		BossViewState state = view;
		if (state == null) return false;
		int dayIndex = selectedDayIndex(state);

		// Digits 0 to 7 pick that tab if it exists and differs from the current one; the key is
		// consumed either way.
		if (keyCode >= GLFW.GLFW_KEY_0 && keyCode <= GLFW.GLFW_KEY_7) {
			int target = keyCode - GLFW.GLFW_KEY_0;
			if (target != dayIndex && target < state.days().size()) {
				playClickSound();
				sendAction("day", String.valueOf(target));
			}
			return true;
		}
		if (keyCode == GLFW.GLFW_KEY_TAB || keyCode == GLFW.GLFW_KEY_RIGHT || keyCode == GLFW.GLFW_KEY_LEFT) {
			// Left and Shift+Tab step back, Right and Tab step forward. floorMod wraps, so going
			// back from tab 0 of 8 gives 7, and max(1, ...) avoids a zero modulus.
			int dir = keyCode == GLFW.GLFW_KEY_LEFT || (keyCode == GLFW.GLFW_KEY_TAB && (modifiers & GLFW.GLFW_MOD_SHIFT) != 0) ? -1 : 1;
			playClickSound();
			sendAction("day", String.valueOf(Math.floorMod(dayIndex + dir, Math.max(1, state.days().size()))));
			return true;
		}
		if ((keyCode == GLFW.GLFW_KEY_DOWN || keyCode == GLFW.GLFW_KEY_UP) && !state.bosses().isEmpty()) {
			int selected = selectedBossIndex(state);
			// With nothing selected the walk starts from 0. Example: 5 bosses with none selected
			// gives Down → 1 and Up → 4.
			int current = selected < 0 ? 0 : selected;
			int target = Math.floorMod(current + (keyCode == GLFW.GLFW_KEY_DOWN ? 1 : -1), state.bosses().size());
			// With a single boss already selected, the target equals the selection and nothing is
			// sent.
			if (target != selected) {
				playClickSound();
				sendAction("select", state.bosses().get(target).id());
				// Detay kaydirmasini basa al
				if (kit != null) kit.scrollPane(DETAIL, 0, true);
			}
			return true;
		}
		// H: oyunculari gizle
		if (keyCode == GLFW.GLFW_KEY_H) {
			playClickSound();
			sendAction("hide", "");
			return true;
		}
		return false;
	}
}
