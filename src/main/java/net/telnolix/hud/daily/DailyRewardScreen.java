/*
 * Shows the daily-reward window: a calendar grid of day tiles on the left and a "today" status
 * panel on the right, both drawn from the sheet in the latest ClientDailyRewardData. The screen
 * remembers which data object it last saw and when, and adds the time elapsed since then to the
 * server's played seconds. This lets the play timer advance between packets. Claims go to the
 * server as a "claim" payload, sent either by clicking the claimable tile or button, or by
 * pressing Enter.
 */
package net.telnolix.hud.daily;

import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.KnglCraftHudMod;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import org.lwjgl.glfw.GLFW;

/**
 * Günlük Ödül ekranı. 6×5 günlük kartları + durum/ilerleme yan panelinden oluşur.
 */
@Environment(EnvType.CLIENT)
public class DailyRewardScreen extends ParchScreen {
	/**
	 * A 6×5 grid gives 30 tiles. Any sheet days beyond 30 are not drawn.
	 */
	static final int COLS = 6, ROWS = 5, GAP = 4;

	/**
	 * Static, so the last-seen packet and its timestamp survive the screen being closed and
	 * reopened.
	 */
	private static ClientDailyRewardData seen;
	// Son veri paketinin görüldüğü an; oynanan süre bundan itibaren yerelde ilerletilir.
	private static long seenAt;

	public DailyRewardScreen() { super("Günlük Ödüller"); }

	@Override protected int prefW() { return 600; }
	@Override protected int prefH() { return 330; }
	@Override protected int minW() { return 464; }
	@Override protected int minH() { return 254; }

	private static ClientDailyRewardData data() {
		ClientDailyRewardData d = KnglCraftHudMod.getClientDailyRewardData();
		// Change is detected by object identity: only a new data instance restarts the local
		// clock.
		if (d != null && d != seen) { seen = d; seenAt = System.nanoTime(); }
		return d;
	}

	/** Bugün oynanan süre; son paketten beri geçen süre de eklenir. */
	private static int playedSeconds(ClientDailyRewardData d) {
		// Elapsed time is added only when d is the instance that seenAt belongs to, truncated to
		// whole seconds. For example, 1800 s from the server plus 90.7 s elapsed gives 1890.
		long s = d == seen ? (System.nanoTime() - seenAt) / 1_000_000_000L : 0L;
		// The sum is done in long and capped at Integer.MAX_VALUE before the int cast, so the cast
		// cannot wrap.
		return (int) Math.min(Integer.MAX_VALUE, d.getTodayPlayedSeconds() + s);
	}

	private static ClientDailyRewardData.ClientDailyRewardDay day(ClientDailyRewardData d, int number) {
		// Linear search by day number. It returns null when the day has no reward entry, and
		// callers treat null as a coin reward.
		for (var r : d.getRewards()) if (r.getDayNumber() == number) return r;
		return null;
	}

	private static boolean money(ClientDailyRewardData.ClientDailyRewardDay r) {
		return r == null || "MONEY".equalsIgnoreCase(r.getRewardType());
	}

	private static String itemKey(ClientDailyRewardData.ClientDailyRewardDay r) {
		String m = r.getItemMaterial();
		// Adds the default "minecraft:" namespace when none is given, so "DIAMOND" becomes
		// "minecraft:diamond".
		return m.contains(":") ? m.toLowerCase(Locale.ROOT) : "minecraft:" + m.toLowerCase(Locale.ROOT);
	}

	private void icon(ParchKit p, ClientDailyRewardData.ClientDailyRewardDay r, int x, int y, boolean muted) {
		if (money(r)) {
			// A tint of -1 is 0xFFFFFFFF, opaque white. Muted coins get a dull brown tint instead.
			p.blit("coin", x - 1, y - 1, 18, 18, muted ? 0xFF8A8070 : -1);
		} else {
			p.itemIcon(x, y, itemKey(r));
			if (muted) p.rect(x, y, 16, 16, 0x70120E0B);
		}
	}

	@Override protected void draw(ParchKit p) {
		var d = data();
		var sheet = d == null ? null : d.getSheet();
		// The close handler is registered before the loading check, so the window can still be
		// closed while no sheet has arrived.
		p.close(this::onClose);
		if (sheet == null) {
			p.header("GÜNLÜK GİRİŞ ÖDÜLLERİ", null);
			p.empty(p.w() / 2, p.h() / 2, "Günlük ödüller yükleniyor", "Sunucudan bilgiler bekleniyor");
			return;
		}
		p.header(sheet.title(), null);

		// Hafta sonu rozeti
		if (d.isWeekend()) {
			String tag = "HAFTA SONU BONUSU";
			int w = p.width(tag, true) + 10;
			int x = p.w() - 14 - 16 - 8 - w;
			float glow = p.pulse(1.6f);
			// The glow value scales the outline's alpha byte as 32 + 64·glow, and the result is
			// shifted into the top byte of the gold colour.
			p.outline(x - 1, 7, w + 2, 15, ((int) (32 + 64 * glow)) << 24 | 0xF0C766);
			p.chip(x, 8, tag, 0xF0C766, true);
			p.tooltip(x, 8, w, 13, "Hafta sonu günde 2 ödül alabilirsin: 2. ödül için 2 saat oyna");
		}

		// The side panel takes 30% of the inner width, clamped to 150..190. At a width of 600 that
		// is 572·3/10 = 171, so sideX = 415.
		int side = Math.max(150, Math.min(190, (p.w() - 28) * 3 / 10));
		int topY = 36, bottomY = p.h() - 14;
		int sideX = p.w() - 14 - side;
		cal(p, d, sheet, 14, topY, sideX - 12, bottomY);
		side(p, d, sheet, sideX, topY, side, bottomY);
	}

	private void cal(ParchKit p, ClientDailyRewardData d, DailySheetData s, int fx, int y, int xs, int bottom) {
		int claimed = 0;
		for (var day : s.days()) if (day.state() == DailySheetData.CLAIMED) claimed++;
		p.section(fx, y, xs - fx - 70, "GİRİŞ TAKVİMİ");
		p.right(xs, y, claimed + " / " + s.days().size() + " gün", 0xFFA8957A, false);
		y += 13;
		// Tile sizes split the remaining space evenly after the gaps. With fx = 14 and xs = 403,
		// the width is (389 − 20) / 6 = 61.
		int tileW = (xs - fx - GAP * (COLS - 1)) / COLS;
		int tileH = (bottom - y - GAP * (ROWS - 1)) / ROWS;
		for (int i = 0; i < s.days().size() && i < COLS * ROWS; i++) {
			// Tiles are placed row by row: index 7 goes to row 1, column 1.
			int r = i / COLS, c = i % COLS;
			cell(p, d, s, s.days().get(i), fx + c * (tileW + GAP), y + r * (tileH + GAP), tileW, tileH);
		}
	}

	private void cell(ParchKit p, ClientDailyRewardData d, DailySheetData s, DailySheetData.Day day, int x, int y, int w, int h) {
		int st = day.state();
		// Claimable and locked-today tiles are both today's tile and get the highlighted card
		// style.
		boolean primary = st == DailySheetData.CLAIMABLE || st == DailySheetData.LOCKED_TODAY;
		boolean hover = p.in(x, y, w, h);
		// The hover animation key is built from the day number, so each tile eases its own hover
		// value.
		float hv = p.anim("day:" + day.number(), hover ? 1f : 0f, 14f);
		int border = switch (st) {
			case DailySheetData.CLAIMED -> 0x9BCB6B;
			case DailySheetData.CLAIMABLE -> 0xF0C766;
			case DailySheetData.LOCKED_TODAY -> 0xE0A85A;
			default -> 0x6E5A40;
		};
		if (st == DailySheetData.CLAIMABLE) {
			float pul = p.pulse(1.3f);
			p.outline(x - 1, y - 1, w + 2, h + 2, ((int) (64 + 112 * pul)) << 24 | 0xF0C766);
		}
		p.card(x, y, w, h, border, hv, primary);
		if (st == DailySheetData.CLAIMED) {
			// Alınmış günler koyulaştırılır.
			p.rect(x + 3, y + 1, w - 4, h - 2, 0x40000000);
		}
		if (st == DailySheetData.FUTURE) p.rect(x + 3, y + 1, w - 4, h - 2, 0x28000000);

		// Gün numarası rengi duruma göre: alınmış yeşil, bugünkü altın, gelecek soluk.
		int num = st == DailySheetData.CLAIMED ? 0xFF9BCB6B
				: primary ? 0xFFF0D493 : 0xFFA8957A;
		p.text(x + 6, y + 4, String.valueOf(day.number()), num, true);
		// Alınmış günde tik, gelecek ve bugün kilitli günlerde kilit simgesi.
		if (st == DailySheetData.CLAIMED) {
			p.right(x + w - 4, y + 4, "✔", 0xFF9BCB6B, true);
		} else if (st == DailySheetData.FUTURE) {
			p.blit("lock", x + w - 13, y + 3, 9, 11, 0xFF6E604C);
		} else if (st == DailySheetData.LOCKED_TODAY) {
			p.blit("lock", x + w - 13, y + 3, 9, 11, 0xFFE0A85A);
		}

		var rd = day(d, day.number());
		String amount = day.amount();
		int amountY = y + h - 12;
		boolean muted = st == DailySheetData.CLAIMED || st == DailySheetData.FUTURE;
		// Ikon yalnızca yeterince yüksek kartlarda çizilir; alçak kartlarda tutar coin simgesiyle yazılır.
		if (h >= 44) icon(p, rd, x + (w - 16) / 2, y + 14, muted);
		int amtC = st == DailySheetData.FUTURE ? 0xFFA8957A
				: st == DailySheetData.CLAIMED ? 0xFF6E604C : 0xFFF0C766;
		// The inline coin layout is used only for short tiles (under 44 px, where no icon is
		// drawn) and only when the text plus the 11-px coin fits inside w − 6. Otherwise the
		// amount is centred as plain text.
		if (day.coin() && p.width(amount, false) + 11 <= w - 6 && h < 44) {
			p.money(x + (w - (p.width(amount, false) + 11)) / 2 + 1, amountY, amount, amtC, false);
		} else {
			p.center(x + w / 2 + 1, amountY, amount, amtC, false);
		}

		if (st == DailySheetData.LOCKED_TODAY) {
			p.bar("cell", x + 4, y + h - 3, w - 8, 2, progress(d), 0xE0A85A);
		}

		p.tooltip(x, y, w, h, day.tooltip() + (st == DailySheetData.CLAIMABLE ? "\nKısayol: Enter" : ""));
		// Only the claimable tile gets a click area, so other tiles cannot trigger a claim.
		if (st == DailySheetData.CLAIMABLE) p.area(x, y, w, h, this::claim);
	}

	// Bugün alınan her ödül için bir saat daha oynamak gerekir.
	private static int needed(ClientDailyRewardData d) {
		// Each claim already made today adds another hour: 0 claims needs 3600 s, 1 claim needs
		// 7200 s.
		return (d.getTodayClaimedCount() + 1) * 3600;
	}

	private static double progress(ClientDailyRewardData d) {
		// The divisor is kept at least 1 and the ratio capped at 1, so the bars never overfill.
		return Math.min(1d, (double) playedSeconds(d) / Math.max(1, needed(d)));
	}

	private void side(ParchKit p, ClientDailyRewardData d, DailySheetData s, int x, int y, int w, int bottomY) {
		p.section(x, y, w, "BUGÜN");
		y += 13;
		DailySheetData.Day cur = null;
		// No break: if several days match, the last one in sheet order becomes today's entry.
		for (var day : s.days()) if (day.state() == DailySheetData.CLAIMABLE || day.state() == DailySheetData.LOCKED_TODAY) cur = day;
		// Takvimin tamamı bitti mi, bugünkü hak doldu mu?
		boolean completed = d.getClaimedDaysCount() >= s.days().size();
		boolean maxed = d.getTodayClaimedCount() >= d.getMaxClaimsToday();
		var rd = cur == null ? null : day(d, cur.number());
		int textX = x + 46;
		List<String> body = cur == null ? List.of() : p.wrap(money(rd)
				? cur.amount() + " Coin" : cur.amount() + " " + (rd == null ? "" : rd.getDisplayName()), w - 46 - 6, false);
		// The card height is at least 46 and grows 10 px per wrapped line. Three lines give 19 +
		// 30 + 4 = 53.
		int rowH = Math.max(46, 19 + body.size() * 10 + 4);
		int claimAccent = s.canClaim() ? 0xF0C766 : 0x6E5A40;
		p.card(x, y, w, rowH, claimAccent, 0f, s.canClaim());
		if (cur == null) {
			p.center(x + w / 2, y + rowH / 2 - 9, completed ? "Takvim tamamlandı" : "Bugün ödül yok",
					0xFFEADBC0, true);
			p.center(x + w / 2, y + rowH / 2 + 3, completed ? "30 günün hepsini topladın" : "Yarın yeniden gel",
					0xFFA8957A, false);
		} else {
			p.slot(x + 7, y + 7, 32, s.canClaim() ? p.pulse(1.3f) : 0f);
			icon(p, rd, x + 15, y + 15, false);
			p.text(textX, y + 7, cur.label(), s.canClaim() ? 0xFFF0D493 : 0xFFEADBC0, true);
			int ty = y + 19;
			for (String line : body) { p.text(textX, ty, line, 0xFFF0C766, false); ty += 10; }
			p.tooltip(x, y, w, rowH, cur.tooltip());
		}
		y += rowH + 8;

		// Oynama ilerlemesi yalnızca takvim bitmemiş ve bugünkü hak dolmamışken gösterilir.
		int played = playedSeconds(d) / 60, neededMin = needed(d) / 60;
		if (!completed && !maxed) {
			p.stat(x, y, w, "Bugün oynanan", Math.min(played, neededMin) + " / " + neededMin + " dk",
					played >= neededMin ? 0xFF9BCB6B : 0xFFEADBC0);
			y += 12;
			p.bar("play", x, y, w, 5, progress(d), s.canClaim() ? 0x9BCB6B : 0xE0A85A);
			y += 9;
			for (String line : p.wrap(s.canClaim() ? "Ödülün hazır!"
					: played >= neededMin ? "Süre doldu: ödül birazdan açılır"
					: "Ödüle " + (neededMin - played) + " dk kaldı", w, false)) {
				p.text(x, y, line, s.canClaim() ? 0xFF9BCB6B : 0xFFA8957A, false); y += 10;
			}
			// The 31 px above y covers the stat row (12), the bar (9) and one 10-px message line.
			// With more wrapped lines, the tooltip does not reach the first rows.
			p.tooltip(x, y - 31, w, 31, s.status());
			y += 4;
		}
		p.stat(x, y, w, "Bugün alınan", d.getTodayClaimedCount() + " / " + d.getMaxClaimsToday(),
				maxed ? 0xFF9BCB6B : 0xFFEADBC0);
		y += 12;
		int claimed = d.getClaimedDaysCount();
		p.stat(x, y, w, "Takvim", Math.min(claimed, s.days().size()) + " / " + s.days().size() + " gün", 0xFFF0C766);
		y += 12;
		p.bar("streak", x, y, w, 3, claimed / (double) Math.max(1, s.days().size()), 0xF0C766);
		y += 9;
		// Alt yazı yalnızca butonun üstüne sığıyorsa çizilir.
		int buttonY = bottomY - 20;
		List<String> sub = p.wrap(s.subtitle(), w, false);
		// The subtitle is drawn only if all its lines fit with 4 px to spare above the button.
		// Otherwise it is left out and is still available through the button tooltip.
		if (y + 2 + sub.size() * 10 <= buttonY - 4) {
			y += 2;
			for (String line : sub) { p.text(x, y, line, 0xFF6E604C, false); y += 10; }
		}
		// The button gets style 1 and the claim action when the sheet allows claiming. Otherwise
		// it gets style 3 and a null action.
		p.button("claim", x, buttonY, w, 20, "ÖDÜLÜ AL", s.canClaim() ? 1 : 3,
				s.canClaim(), s.canClaim() ? this::claim : null);
		p.tooltip(x, buttonY, w, 20,
				(s.canClaim() ? "Bugünün ödülünü al (Enter)" : completed ? "30 günlük takvim tamamlandı"
						: maxed ? "Bugünlük ödül hakkın doldu: yarın gel"
						: "Ödül için bugün " + neededMin + " dakika oyna") + "\n" + s.subtitle());
	}

	private void claim() { ClientPlayNetworking.send(new DailyRewardClaimPayload("claim")); }

	// Enter her durumda yutulur; ödül alınabiliyorsa ses çalınıp istek gönderilir.
	@Override protected boolean key(int code, int scan) {
		// Both Enter keys are consumed even when nothing can be claimed, so they never reach the
		// default handling. The claim is re-checked against the current sheet before sending.
		if (code == GLFW.GLFW_KEY_ENTER || code == GLFW.GLFW_KEY_KP_ENTER) {
			var d = data(); if (d != null && d.getSheet() != null && d.getSheet().canClaim()) {
				clickSound();
				claim();
			}
			return true;
		}
		return false;
	}
}
