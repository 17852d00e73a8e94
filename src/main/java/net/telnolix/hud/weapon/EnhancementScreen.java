/*
 * Builds the client-side item enhancement screen from a sheet snapshot that other code pushes into
 * static fields through setSheet, setGlobalFailstack and onEnhancementResultReceived. Each frame,
 * draw reads that snapshot once. When the sheet object or the result counter has changed, it calls
 * accept, which may start the success or failure flash. side rebuilds the filtered visible list
 * and its row spans, which move later uses for arrow-key selection and scrolling. detail lays out
 * the anvil wells, success rate, stats pane, button and result panel, and queues large text into
 * bigs, which afterKit draws over the kit output. enhance sends a command and blocks the button
 * for up to three seconds, or until the next accept clears the wait.
 */
package net.telnolix.hud.weapon;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telnolix.hud.processing.ParchField;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;

/**
 * Eşya yükseltme ekranı: solda filtrelenebilir eşya listesi ve malzeme
 * stokları, sağda seçili eşyanın başarı şansı, mevcut → sonraki seviye
 * önizlemesi, istatistikleri ve Yükselt düğmesi.
 */
@Environment(EnvType.CLIENT)
public class EnhancementScreen extends ParchScreen {

	/**
	 * Pane keys passed to kit.pane, scrollBy and reveal; the same key must be used for a pane and
	 * its scroll calls.
	 */
	static final String LIST = "items";
	static final String STATS = "stats";
	static final int SIDE_W = 176;
	/**
	 * Vertical gap between list rows; it is added into every span offset and taken off the total
	 * content height once, since no gap follows the last row.
	 */
	static final int ROW_GAP = 3;
	/**
	 * Side length of the square anvil slots; the flash highlight and the result panel are sized
	 * and centred on it.
	 */
	static final int WELL = 52;
	static final int VIOLET = 0x9B6BE0;

	static final String ICON_BASIC = "knglcraft:reforge_stone_basic";
	static final String ICON_CONCENTRATED = "knglcraft:reforge_stone_concentrated";
	static final String ICON_CRON = "knglcraft:reforge_stone_protection";
	/**
	 * Index 0 keeps every item and index 1 keeps only ready items; the F key cycles through them
	 * modulo the array length.
	 */
	static final String[] FILTERS = { "Tümü", "Hazır" };

	/**
	 * Written from outside the screen and read once into a local at the start of draw and key, so
	 * one frame works on a single snapshot.
	 */
	private static volatile EnhanceSheetData sheet;
	private static int globalFailstack;
	/**
	 * Counts result notifications; draw compares it with seenSeq to notice a new result even when
	 * the sheet object itself has not changed.
	 */
	private static volatile int resultSeq;
	private static volatile boolean resultSuccess;

	/**
	 * -1 means nothing was picked; selected then falls back to the first item of the sheet.
	 */
	private int slot = -1;
	private boolean protect;
	private int filter;
	private EnhanceSheetData shown;
	/**
	 * -1 means no counter value was seen yet, so the first accept adopts the current value without
	 * flashing.
	 */
	private int seenSeq = -1;
	private boolean flashSuccess;
	private String flashText;
	private long flashAt;
	/**
	 * Wall-clock milliseconds until which the button stays disabled; accept resets it to 0, so a
	 * new sheet or result ends the wait early.
	 */
	private long pendingUntil;
	private ParchField search;
	/**
	 * Rebuilt by side every frame; spans holds the matching [offset, height] of each visible row
	 * in the same order.
	 */
	private final List<EnhanceSheetData.Item> visible = new ArrayList<>();
	private final List<int[]> spans = new ArrayList<>();
	/**
	 * Cleared at the start of draw and drawn by afterKit, so only the current frame's large text
	 * is painted.
	 */
	private final List<Big> bigs = new ArrayList<>();

	public EnhancementScreen() {
		super("Yükseltme");
	}

	/**
	 * The new reference differs from shown, so the next draw passes it to accept.
	 */
	public static void setSheet(EnhanceSheetData data) {
		sheet = data;
	}

	public static void setGlobalFailstack(int failstack) {
		globalFailstack = failstack;
		// bağlantı yokken sıfır failstack gelirse tablo temizlenir
		if (failstack == 0 && Minecraft.getInstance().getConnection() == null) sheet = null;
	}

	/**
	 * Stores the outcome and increments resultSeq; the next draw sees resultSeq differ from
	 * seenSeq and calls accept, which starts the flash. The failstack and title arguments are not
	 * read here.
	 */
	public static void onEnhancementResultReceived(boolean success, int failstack, String resultTitle) {
		Minecraft client = Minecraft.getInstance();
		resultSuccess = success;
		resultSeq++;
		// yalnız bu ekran açıksa sonuç sesini çal
		if (client.gui.screen() instanceof EnhancementScreen) {
			client.getSoundManager().play(SimpleSoundInstance.forUI(
					success ? SoundEvents.PLAYER_LEVELUP : SoundEvents.ANVIL_LAND, 1.0F));
		}
	}

	@Override protected int prefW() { return 580; }
	@Override protected int prefH() { return 330; }
	@Override protected int minW() { return 464; }
	@Override protected int minH() { return 254; }
	/**
	 * The list pane is reported as the screen's main pane.
	 */
	@Override protected String mainPane() { return LIST; }

	@Override
	protected void init() {
		super.init();
		// Created in init, so a reinitialised screen gets a fresh field, and the field is
		// registered as a widget for key and mouse input.
		search = new ParchField(font, "Eşya ara", 32, true);
		addRenderableWidget(search.widget());
	}

	/**
	 * Matches on the stored slot; if no item has that slot, it returns the first item, and it
	 * returns null only when the sheet has no items.
	 */
	private EnhanceSheetData.Item selected(EnhanceSheetData d) {
		for (EnhanceSheetData.Item i : d.items()) if (i.slot() == slot) return i;
		return d.items().isEmpty() ? null : d.items().getFirst();
	}

	/** Yükseltilebilir mi — maksimum değil ve engeli yok. */
	static boolean ready(EnhanceSheetData.Item item) {
		return !item.maxed() && item.blocked() == null;
	}

	/** Yeni envanter kabul edilir; başarı/başarısızlık işareti yalnız yeni
	 *  yanıtta veya sonuç satırı değişince yeniden sağlanır. */
	private void accept(ParchKit kit, EnhanceSheetData fresh) {
		int seq = resultSeq;
		boolean bySeq = seq != seenSeq && seenSeq != -1;
		if (seenSeq == -1) seenSeq = seq;
		boolean byText = shown != null && fresh.last() != null && !fresh.last().equals(shown.last());
		if ((bySeq || byText) && System.currentTimeMillis() - flashAt > 600L) {
			boolean success = bySeq ? resultSuccess : fresh.last().success();
			flash(kit, success, fresh.last() != null ? fresh.last().text()
					: (success ? "Başarılı!" : "Başarısız"));
		} else if (byText && fresh.last() != null) {
			flashText = fresh.last().text();
		}
		seenSeq = seq;
		// Any accepted sheet or result re-enables the button, because the server has answered.
		pendingUntil = 0L;
		shown = fresh;
	}

	private void flash(ParchKit kit, boolean success, String text) {
		flashSuccess = success;
		flashText = text;
		flashAt = System.currentTimeMillis();
		// detail reads both values back through kit.anim with a target of 0, so the highlight
		// fades out, and the shake only runs after a failure.
		kit.kick("result", 1.0F);
		kit.kick("shake", success ? 0.0F : 1.0F);
	}

	@Override
	protected void draw(ParchKit kit) {
		bigs.clear();
		// Hidden first; side draws it again only when a sheet exists, so the field stays invisible
		// while the screen is loading.
		search.hide();
		kit.close(this::onClose);
		EnhanceSheetData d = sheet;
		if (d == null) {
			kit.header("EŞYA YÜKSELTME", null);
			kit.empty(kit.w() / 2, kit.h() / 2, "Yükseltme bilgisi yükleniyor", "Sunucudan envanter bekleniyor");
			return;
		}
		// Identity check: a new sheet object or an unseen result counter triggers accept.
		if (d != shown || resultSeq != seenSeq) accept(kit, d);

		kit.header("EŞYA YÜKSELTME", "Demirci örsünde kaderini şekillendir");
		String failStack = "+" + d.failstack() + " FS";
		int cw = kit.width(failStack, true) + 10;
		// The chip is right-aligned so that it ends 38 px short of the right edge of the screen.
		int failRight = kit.w() - 14 - 16 - 8;
		kit.chip(failRight - cw, 9, failStack, VIOLET, true);
		kit.tooltip(failRight - cw, 9, cw, 13, "Failstack +" + d.failstack()
				+ "\nHer başarısız deneme +1; başarıda sıfırlanır."
				+ "\nBaşarı şansını artırır.");

		int top = 36;
		int bottom = kit.h() - 14;
		// The list takes 34% of the inner width, clamped to 160–196. Example: at width 580,
		// 552*34/100 = 187; at width 464, the result 148 is raised to 160.
		int listW = Math.max(160, Math.min(196, (kit.w() - 28) * 34 / 100));
		side(kit, d, 14, top, listW, bottom);
		int mx = 14 + listW + 16;
		int mainW = kit.w() - 14 - mx;
		EnhanceSheetData.Item item = selected(d);
		if (item == null) {
			kit.empty(mx + mainW / 2, (top + bottom) / 2, "Yükseltilecek eşya yok",
					"Envanterine silah ya da zırh koy");
		} else {
			detail(kit, d, item, mx, top, mainW, bottom);
		}
	}

	// --- sol: eşya seçim listesi -------------------------------------------------

	private void side(ParchKit kit, EnhanceSheetData d, int x, int y, int w, int h) {
		kit.text(x, y, "EŞYALAR", -9543604, false);
		int fx = x + w + 8;
		// Filter buttons are placed right to left from the list's right edge, each label width +
		// 12 wide with a 3 px gap.
		for (int i = FILTERS.length - 1; i >= 0; i--) {
			String label = FILTERS[i];
			int cx = fx - (kit.width(label, false) + 12);
			fx = cx - 3;
			final int f = i;
			kit.button("f" + i, cx, y - 3, cx + kit.width(label, false) + 12 - cx, 13, label,
					filter == i ? 0 : 4, false, () -> { filter = f; this.kit.scrollBy(LIST, 0, true); });
			kit.tooltip(cx, y - 3, cx + kit.width(label, false) + 12 - cx, 13,
					(i == 0 ? "Bütün eşyalar" : "Şu an yükseltilebilenler") + " (F ile değiştir)");
		}
		search.draw(kit, "search", x, y + 13, w + 8, 16, "Eşya adına göre ara (Ctrl+F)");
		visible.clear();
		for (EnhanceSheetData.Item it : d.items()) {
			if (filter != 0 && !ready(it)) continue;
			// Name and level are matched together, so typing a level such as "+7" also finds
			// items.
			if (!search.matches(it.name() + " " + it.level())) continue;
			visible.add(it);
		}
		EnhanceSheetData.Item item = selected(d);
		int matH = 34;
		int lt = y + 34;
		// The list viewport runs from 34 px below the title down to a 34 px material strip, with 6
		// px left between them.
		int lh = h - matH - 6 - lt;
		List<Integer> hs = new ArrayList<>();
		spans.clear();
		int total = 0;
		for (EnhanceSheetData.Item it : visible) {
			// Row height is the wrapped name lines plus the wrapped subtitle lines, times 10, plus
			// 6, with a minimum of 28. Example: one line each gives 26, so the row is 28; two name
			// lines and one subtitle line give 36.
			int th = Math.max(28, (kit.wrap(it.name(), w - 26 - kit.width(it.level(), true) - 8, false).size()
					+ kit.wrap(sub(it), w - 30, false).size()) * 10 + 6);
			hs.add(th);
			spans.add(new int[] { total, th });
			total += th + ROW_GAP;
		}
		kit.well(x - 3, lt - 3, w + 6, lh + 6, false);
		// The content height drops the trailing gap and never goes negative for an empty list; the
		// value returned by kit.pane is taken off the top to place the first row.
		int yy = lt - kit.pane(LIST, x, lt, w, lh, Math.max(0, total - ROW_GAP));
		for (int i = 0; i < visible.size(); i++) {
			int rh = hs.get(i);
			// Only rows that overlap the viewport are drawn, but yy still advances past hidden
			// rows so that later rows land correctly.
			if (yy + rh >= lt && yy <= lt + lh) {
				row(kit, visible.get(i), item != null && item.slot() == visible.get(i).slot(), x, yy, w, rh);
			}
			yy += rh + ROW_GAP;
		}
		kit.endPane();
		// The empty-list message is chosen in order: no items at all, then an active search,
		// otherwise the Ready filter.
		if (visible.isEmpty()) {
			if (d.items().isEmpty()) kit.empty(x + w / 2, lt + lh / 2, "Yükseltilebilir eşya yok", "Silah ya da zırh taşı");
			else if (!search.value().isBlank()) kit.empty(x + w / 2, lt + lh / 2, "Eşleşen eşya yok", "Aramayı değiştir");
			else kit.empty(x + w / 2, lt + lh / 2, "Hazır eşya yok", "Taş ya da dayanıklılık eksik");
		}
		// The strip is wider than the list so that it also spans the scrollbar column; the stock
		// cells split it into thirds.
		materials(kit, d.materials(), x - 3, h - matH, w + 11, matH);
	}

	private void row(ParchKit kit, EnhanceSheetData.Item it, boolean sel, int x, int y, int w, int h) {
		// The selected row gets no click action; other rows set slot, which selected picks up on
		// the next frame.
		kit.row("i:" + it.slot(), x, y, w, h, sel, sel ? null : () -> slot = it.slot());
		kit.slot(x + 3, y + (h - 18) / 2, 18, 0);
		kit.itemIcon(x + 4, y + (h - 18) / 2 + 1, it.icon());
		int lvlW = kit.width(it.level(), true);
		List<String> name = kit.wrap(it.name(), w - 26 - lvlW - 8, false);
		int ty = y + 4;
		for (String s : name) { kit.text(x + 25, ty, s, ParchKit.argb(it.color()), sel); ty += 10; }
		kit.right(x + w - 5, y + 4, it.level(), -997530, true);
		// Same priority as sub: maxed is grey, blocked is red, otherwise the item's rate colour is
		// used.
		int subCol = it.maxed() ? -9543604 : (it.blocked() != null ? -2068134 : ParchKit.argb(it.rateColor()));
		for (String s : kit.wrap(sub(it), w - 30, false)) { kit.text(x + 25, ty, s, subCol, false); ty += 10; }
		kit.tooltip(x, y, w, h, it.name() + " " + it.level()
				+ (it.maxed() ? "" : "\nSonraki: " + it.next() + " · Başarı " + it.rateText())
				+ "\nMaks. dayanıklılık " + it.durability() + " / " + it.durabilityCap()
				+ (it.blocked() != null && !it.maxed() ? "\n" + it.blocked() : "")
				+ (sel ? "" : "\nTıkla: seç (↑ / ↓)"));
	}

	/**
	 * Maxed wins over blocked, and blocked wins over the rate text.
	 */
	static String sub(EnhanceSheetData.Item it) {
		return it.maxed() ? "En üst seviye" : (it.blocked() != null ? it.blocked()
				: "Başarı " + it.rateText());
	}

	private void materials(ParchKit kit, EnhanceSheetData.Materials m, int x, int y, int w, int h) {
		kit.well(x, y, w, h, true);
		int sw = (w - 8) / 3;
		stock(kit, x + 4, y + 2, sw, h - 4, ICON_BASIC, m.soulCrystals(),
				"Ruh Kristali\nSende: " + m.soulCrystals() + "\n+0 → +15 arası yükseltmelerde kullanılır");
		stock(kit, x + 4 + sw, y + 2, sw, h - 4, ICON_CONCENTRATED, m.essences(),
				"Yoğun Ruh Özü\nSende: " + m.essences() + "\n+15 ve üzeri yükseltmelerde kullanılır");
		stock(kit, x + 4 + sw * 2, y + 2, sw, h - 4, ICON_CRON, m.cron(),
				"Zaman Parçası\nSende: " + m.cron() + "\nKoruma açıkken başarısızlıkta seviye düşmez");
	}

	private void stock(ParchKit kit, int x, int y, int w, int h, String icon, int count, String tip) {
		kit.itemIcon(x + 2, y + (h - 16) / 2, icon);
		kit.text(x + 21, y + (h - 8) / 2, "×" + count, count > 0 ? -1385536 : -9543604, false);
		kit.tooltip(x, y, w, h, tip);
	}

	// --- ana sütun: durum (örs, animasyonlar) kartlarda, aksiyon altta -----------

	private void detail(ParchKit kit, EnhanceSheetData d, EnhanceSheetData.Item item, int x, int y, int w, int h) {
		long now = System.currentTimeMillis();
		boolean pending = now < pendingUntil;
		float fade = kit.anim("result", 0.0F, 0.9F);
		boolean flashing = flashText != null && now - flashAt < 2600L && fade > 0.01F;
		float s = kit.anim("shake", 0.0F, 2.2F);
		// Sideways shake of about 3*s px, following a sine of time/22 ms; it moves only the wells,
		// while the highlight stays at x.
		int dx = s > 0.02F ? Math.round((float) Math.sin(now / 22.0) * 3.0F * s) : 0;

		// örs yuvaları: mevcut ve sonraki seviye
		int wy = y + 2;
		// Highlight width covers either one well or both wells with the arrows. The output well
		// starts at WELL+34, so with WELL at 52 the span is 52+34+52 = 138 = WELL+86.
		int localW = item.maxed() ? WELL : (WELL + 86);
		int xx = x + dx;
		well(kit, "in", xx, wy, item.icon(), item.level(), 0xC9A04A, item.name() + " " + item.level());
		if (!item.maxed()) {
			int nx = xx + WELL + 4;
			// The phase cycles from 0 to 1, three times faster while pending. Each arrow lags the
			// previous one by a third of a cycle, and its alpha runs from 0.35*255 up to 255.
			float p = kit.time() * (pending ? 3.0F : 1.0F) % 1.0F;
			for (int i = 0; i < 3; i++) {
				double wave = Math.max(0.0, Math.sin((p - i / 3.0F) * Math.PI * 2.0));
				kit.text(nx + 4 + i * 8, wy + WELL / 2 - 4, "›",
						(int) (255.0F * (float) (0.35 + 0.65 * wave)) << 24 | 0xF0C766, true);
			}
			int ox = xx + WELL + 34;
			well(kit, "out", ox, wy, item.icon(), item.next(), 0xF0D493, "Başarıda: " + item.name() + " " + item.next());
			kit.rect(ox + 1, wy + 1, WELL - 2, WELL - 2,
					(int) (20.0F + 20.0F * kit.pulse(2.0F)) << 24 | 0xF0C766);
		}
		if (fade > 0.01F) {
			int c = flashSuccess ? 0x9BCB6B : 0xE0715A;
			kit.outline(x - 2, wy - 2, localW + 4, WELL + 4, (int) (255 * fade) << 24 | c);
			kit.rect(x, wy, localW, WELL, (int) (80 * fade) << 24 | c);
		}
		int cx = x + localW + 14;
		int cw = x + w - cx;
		if (item.maxed()) {
			kit.text(cx, wy + 6, "★ PEN", -997530, true);
			int ty = wy + 20;
			for (String line : kit.wrap("En üst seviye: ekipman en yüksek gücünde", cw, false)) {
				kit.text(cx, ty, line, -5728902, false); ty += 10;
			}
		} else {
			kit.text(cx, wy + 2, "BAŞARI ŞANSI", -9543604, false);
			// Rate text is drawn at twice the size if the doubled width fits the column, otherwise
			// at 1.5 times; it is skipped while flashing so that it does not collide with the
			// result panel.
			float bs = kit.width(item.rateText(), true) * 2 <= cw ? 2.0F : 1.5F;
			if (!flashing) bigs.add(new Big(cx, wy + 14, item.rateText(), ParchKit.argb(item.rateColor()), bs));
			kit.bar("rate:" + item.slot(), cx, wy + 14 + Math.round(9 * bs) + 4,
					Math.max(20, cw), 4, item.rate(), item.rateColor() & 0xFFFFFF);
			if (item.guaranteed()) {
				kit.text(cx, wy + 14 + Math.round(9 * bs) + 12, "Garanti başarı", -6567061, false);
			}
			kit.tooltip(cx, wy, cw, WELL, "Başarı şansı: " + item.rateText()
					+ "\nFailstack +" + d.failstack() + " dahil"
					+ (item.guaranteed() ? "\nYıkım sayacı dolu: bu deneme garantili" : ""));
		}
		int y2 = wy + WELL + 6;
		for (String line : kit.wrap(item.name(), w, true)) {
			kit.text(x, y2, line, ParchKit.argb(item.color()), true); y2 += 10;
		}
		kit.text(x, y2, item.maxed() ? "★ PEN · en üst seviye ★" : item.level() + "  →  " + item.next(),
				-997530, true);
		y2 += 14;

		// alt: düğme, durum mesajı ve Zaman Parçası koruma anahtarı
		int btnY = h - 22;
		// The protection row appears only for unmaxed items that need cron. blockedCron requires
		// protection to be on and the stock to be short, and together with ready and pending it
		// decides canGo.
		boolean cronLine = !item.maxed() && item.cronNeeded() > 0;
		boolean blockedCron = cronLine && protect && item.cronHave() < item.cronNeeded();
		boolean canGo = ready(item) && !blockedCron && !pending;
		// Note priority: pending, then maxed (no note), then short cron, then the item's own block
		// reason.
		String note = pending ? "Örs işliyor" : item.maxed() ? null
				: (blockedCron ? "Zaman Parçası yetersiz (koruma açık)" : item.blocked());
		List<String> noteLines = note == null ? List.of() : kit.wrap(note, w, false);
		// Layout is computed bottom-up: the button sits at h-22, the note lines above it, and the
		// cron row 18 px higher still; the stats pane fills whatever is left above.
		int noteY = btnY - 4 - noteLines.size() * 10;
		int cronY = noteY - (cronLine ? 18 : 0);
		if (cronLine) {
			kit.check(x, cronY + 2, protect, "Zaman Parçası ile koru", () -> protect = !protect);
			String cron = item.cronHave() + " / " + item.cronNeeded();
			int cw2 = kit.width(cron, false);
			kit.itemIcon(x + w - cw2 - 20, cronY - 1, ICON_CRON);
			kit.text(x + w - cw2, cronY + 4, cron, item.cronHave() >= item.cronNeeded() ? -6567061 : -2068134, false);
			kit.tooltip(x, cronY, w, 16, (protect ? "Koruma açık" : "Koruma kapalı") + " · tıkla ya da P"
					+ "\nBaşarısızlıkta seviye düşmez; " + item.cronNeeded() + " Zaman Parçası harcar (sende "
					+ item.cronHave() + ")");
		}
		int ly = noteY;
		for (String line : noteLines) {
			kit.text(x, ly, line, pending ? -5728902 : -2068134, false); ly += 10;
		}
		kit.button("go", x, btnY, w, 22,
				item.maxed() ? "MAKSİMUM SEVİYEYE ULAŞILDI" : (pending ? "YÜKSELTİLİYOR" : "YÜKSELT"),
				canGo ? 1 : 3, canGo, canGo ? () -> enhance(item) : null);
		kit.tooltip(x, btnY, w, 22, canGo ? ("Yükselt: " + item.level() + " → " + item.next() + "\nKısayol: Enter")
				: (item.maxed() ? "En üst seviye" : pending ? "Sonuç bekleniyor" : note));
		if (pending) {
			float p = kit.time() * 1.5F % 1.0F;
			// A 40 px sweep moves along the bottom of the button at 1.5 times kit.time while
			// waiting for the server.
			kit.rect(x + Math.round((w - 40) * p), btnY + 19, 40, 2, -1057958765);
		}

		// kaydırılabilir istatistik paneli
		int span = cronY - 6 - y2;
		int cap = item.maxed() ? 24 : 58;
		// The pane is at least 10 px tall; its content height is 58 with the stone, loss and pity
		// rows, and 24 when only the durability row is shown.
		int spanY = y2 - kit.pane(STATS, x, y2, w - 9, Math.max(10, span), cap);
		int spanW = w - 9;
		if (!item.maxed()) {
			// The stone icon is chosen from the stone name's prefix: "Yoğun" selects the
			// concentrated icon, and anything else the basic one.
			kit.itemIcon(x, spanY - 4, item.stoneName().startsWith("Yoğun") ? ICON_CONCENTRATED : ICON_BASIC);
			kit.stat(x + 20, spanY, spanW - 20, item.stoneName(), item.stonesHave() + " / " + item.stonesNeeded(),
					item.stonesHave() >= item.stonesNeeded() ? -6567061 : -2068134);
			kit.tooltip(x, spanY - 2, spanW, 12, item.stoneName() + ": " + item.stonesNeeded()
					+ " gerekiyor, sende " + item.stonesHave());
			spanY += 12;
		}
		kit.stat(x, spanY, spanW, "Maks. dayanıklılık", item.durability() + " / " + item.durabilityCap(),
				item.durability() < item.durabilityLoss() ? -2068134 : -1385536);
		kit.tooltip(x, spanY - 2, spanW, 12, "Başarısızlıkta −" + item.durabilityLoss()
				+ " maks. dayanıklılık\nDemircide Tamir Taşıyla yenilenir");
		spanY += 12;
		if (!item.maxed()) {
			kit.stat(x, spanY, spanW, "Başarısızlıkta kayıp",
					"−" + item.durabilityLoss() + " dayanıklılık", -5728902);
			spanY += 12;
			// Example: pity 3 with cap 5 leaves 2 and shows "3 / 5 · 2 kaldı" with a 0.6 bar; the
			// max(1, …) divisor keeps a zero cap from dividing by zero.
			int left = Math.max(0, item.pityCap() - item.pity());
			kit.stat(x, spanY, spanW, "Yıkım sayacı (garanti)", item.pity() + " / " + item.pityCap() + (left == 0 ? " · garantili" : " · " + left + " kaldı"),
					left == 0 ? -997530 : -5728902);
			kit.bar("pity:" + item.slot(), x, spanY + 10, spanW, 3, item.pity() / (double) Math.max(1, item.pityCap()),
					left == 0 ? 0xF0C766 : 0xE0715A);
			kit.tooltip(x, spanY - 2, spanW, 16, "Her başarısızlık sayacı artırır; dolunca bir sonraki deneme garantilidir.");
		}
		kit.endPane();

		// sonuç paneli: 2 sn tam görünür, sonra söner
		long age = now - flashAt;
		if (flashing) {
			// Full opacity for 2000 ms, then a linear fade over 600 ms that reaches 0 at 2600 ms,
			// the same cutoff as flashing. Example: at an age of 2300 ms, a is 0.5.
			float a = age < 2000L ? 1.0F : 1.0F - (age - 2000L) / 600.0F;
			String head = flashSuccess ? "BAŞARILI!" : "BAŞARISIZ";
			int color = flashSuccess ? 0x9BCB6B : 0xE0715A;
			// Wide enough for the doubled heading or the message text, plus 24 px, but never wider
			// than the column; the panel is centred over the wells.
			int panelW = Math.min(w, Math.max(kit.width(head, true) * 2, kit.width(flashText, false)) + 24);
			List<String> lines = kit.wrap(flashText, panelW - 16, false);
			int panelH = 30 + lines.size() * 10;
			int pxx = x + (w - panelW) / 2;
			int py = wy + (WELL - panelH) / 2 + 4;
			int alpha = (int) (242 * a);
			kit.rect(pxx, py, panelW, panelH, (alpha << 24) | color);
			kit.rect(pxx + 1, py + 1, panelW - 2, panelH - 2, (alpha << 24) | 0x1A140F);
			bigs.add(new Big(pxx + (panelW - kit.width(head, true) * 2) / 2, py + 6, head,
					(int) (255 * a) << 24 | color, 2.0F));
			int ty = py + 26;
			for (String line : lines) {
				kit.center(pxx + panelW / 2, ty, line, (int) (255 * a) << 24 | 0xEADBC0, false);
				ty += 10;
			}
		}
	}

	private void well(ParchKit kit, String key, int x, int y, String icon, String label, int color, String tip) {
		// The hover value eases towards 1 while the pointer is inside the well and brightens the
		// slot from 0.4 up to full.
		float hov = kit.anim("well:" + key, kit.in(x, y, WELL, WELL) ? 1.0F : 0.0F, 12.0F);
		kit.slot(x, y, WELL, 0.4F + 0.6F * hov);
		kit.rect(x + 1, y + 1, WELL - 2, 1, (int) (96 + 96 * hov) << 24 | color & 0xFFFFFF);
		// ikon doğru yüklendiyse çiz; yüklenemediyse vanilla öğeye düş
		if (!kit.icon(x + (WELL - 32) / 2, y + 6, icon, true, 0xFFFFFFFF)) kit.itemIcon(x + (WELL - 16) / 2, y + 12, icon);
		int lw = kit.width(label, true) + 6;
		kit.rect(x + (WELL - lw) / 2, y + WELL - 12, lw, 10, -804123125);
		kit.center(x + WELL / 2, y + WELL - 11, label, -997530, true);
		kit.tooltip(x, y, WELL, WELL, tip);
	}

	@Override
	protected void afterKit(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		// Runs after the kit pass, so the large text is drawn over the panels. Positions are
		// converted to screen space and scaled by both the entry size and the kit scale.
		if (kit == null) return;
		for (Big b : bigs) {
			float s = b.size() * kit.scale();
			MutableComponent text = Component.literal(b.text()).withStyle(st -> st.withBold(true));
			g.pose().pushMatrix();
			g.pose().translate(kit.screenX(b.x()), kit.screenY(b.y()));
			g.pose().scale(s, s);
			// The shadow keeps three quarters of the text alpha with black RGB and is offset by 1
			// px. Example: alpha 255 gives 191.
			g.text(font, text, 1, 1, (b.color() >>> 24) * 3 / 4 << 24, false);
			g.text(font, text, 0, 0, b.color(), false);
			g.pose().popMatrix();
		}
	}

	/**
	 * Without a connection nothing is sent and the button does not enter the pending state.
	 */
	private void enhance(EnhanceSheetData.Item item) {
		Minecraft client = Minecraft.getInstance();
		if (client.getConnection() == null) return;
		client.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.ANVIL_USE, 1.0F));
		pendingUntil = System.currentTimeMillis() + 3000L;
		// The second argument is 1 only when protection is on and this item actually needs cron.
		client.getConnection().sendCommand("yukseltisle " + item.slot() + " "
				+ (protect && item.cronNeeded() > 0 ? 1 : 0));
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// A left click outside the search field drops its focus, so letter keys go back to the
		// screen shortcuts.
		if (event.button() == 0 && !search.over(event.x(), event.y())) search.unfocus();
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	protected boolean key(int keyCode, int modifiers) {
		// GLFW key codes: 257 and 335 are Enter, 256 is Escape, 70 is F, 265 and 264 are Up and
		// Down, and 80 is P. Modifier bit 2 is Control.
		boolean enter = keyCode == 257 || keyCode == 335;
		if (search.focused()) {
			// While the field has focus, only Enter and Escape are handled here, to unfocus it;
			// every other key returns false so the field receives typing.
			if (enter || keyCode == 256) { search.unfocus(); return true; }
			return false;
		}
		EnhanceSheetData d = sheet;
		if (d == null) return false;
		if (keyCode == 70 && (modifiers & 2) != 0) {
			setFocused(search.widget());
			search.widget().setFocused(true);
			return true;
		}
		if (keyCode == 70) {
			filter = (filter + 1) % FILTERS.length;
			kit.scrollBy(LIST, 0, true);
			clickSound();
			return true;
		}
		if (keyCode == 265 || keyCode == 264) { move(d, keyCode == 264 ? 1 : -1); return true; }
		EnhanceSheetData.Item item = selected(d);
		if (keyCode == 80 && item != null && !item.maxed() && item.cronNeeded() > 0) {
			protect = !protect;
			clickSound();
			return true;
		}
		if (enter && item != null) {
			// The same gate as canGo in detail: ready excludes maxed items, and the time check
			// replaces the pending flag.
			boolean blockedCron = item.cronNeeded() > 0 && protect && item.cronHave() < item.cronNeeded();
			if (ready(item) && !blockedCron && System.currentTimeMillis() >= pendingUntil) enhance(item);
			return true;
		}
		return false;
	}

	/**
	 * Example: with 5 visible rows, pressing Down on row 4 clamps to 4 and returns with no sound.
	 * A selection that is not in the visible list jumps to row 0.
	 */
	private void move(EnhanceSheetData d, int dir) {
		if (visible.isEmpty()) return;
		EnhanceSheetData.Item item = selected(d);
		int cur = -1;
		for (int i = 0; i < visible.size(); i++) if (item != null && visible.get(i).slot() == item.slot()) cur = i;
		int target = cur < 0 ? 0 : Math.max(0, Math.min(visible.size() - 1, cur + dir));
		if (target == cur) return;
		slot = visible.get(target).slot();
		clickSound();
		// spans and visible are built in the same loop of side, so index target gives that row's
		// offset and height for reveal; the size check guards against a shorter spans list.
		if (target < spans.size()) kit.reveal(LIST, spans.get(target)[0], spans.get(target)[0] + spans.get(target)[1]);
	}

	/**
	 * One queued large text: position in kit coordinates, ARGB colour and a size multiplier
	 * applied on top of the kit scale.
	 */
	private record Big(int x, int y, String text, int color, float size) { }
}
