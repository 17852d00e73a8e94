/*
 * Client-side screen that renders a processing view sent by the server and turns clicks and keys
 * into JSON actions sent back over client networking. update() stores the newest view in a static
 * field; each draw() reads it once, passes a new instance through accept() for toasts and
 * animations, then lays out a tab rail, a filtered and scrollable recipe list, and either the
 * running job panel or the selected recipe with its amount and start footer. list() rebuilds the
 * visible rows and their spans every frame, and moveSelection() relies on that snapshot from the
 * last draw. tick() polls for a refresh at most once per second while a job is shown.
 */
package net.telnolix.hud.processing;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.input.MouseButtonEvent;

@Environment(EnvType.CLIENT)
/** İşleme ekranı. Kararlar (seçim, adet, başlatma, iptal) sunucuda verilir;
 *  ekran gelen görünümü boyutlandırır, çizer ve eylemleri sunucuya gönderir. */
public class ProcessingScreen extends ParchScreen {
  /**
   * Pane ids passed to pane, scrollBy and reveal; LIST is also reported as the main pane.
   */
  static final String LIST = "recipes";
  static final String BODY = "detail";
  static final int RAIL_W = 28;
  static final int RAIL_H = 26;
  static final int RAIL_GAP = 3;
  static final int ROW_GAP = 3;
  static final int WELL = 40;
  static final int MAT_H = 20;

  /**
   * Written by update(), possibly from another thread, which is why it is volatile; each method
   * copies it into a local once so that one frame or key press works on a single snapshot.
   */
  private static volatile ProcessingViewData view;

  /**
   * Last view passed through accept(); draw() compares it by reference, so any new object is
   * accepted even if its contents are equal.
   */
  private ProcessingViewData shown;
  /**
   * Millisecond time of the last refresh request; it starts at 0, so the first tick that sees a
   * job sends at once.
   */
  private long lastRefresh;
  /**
   * Client-only filter that is never sent to the server; it keeps only rows in state 0.
   */
  private boolean onlyMakeable;
  /**
   * Toast text and the time it appeared; toast() clears it once it is older than 4500 ms.
   */
  private String toast;
  private long toastAt;
  /**
   * Rows that passed the filter and search on the last list() call; the arrow keys move within
   * this list.
   */
  private final List<ProcessingViewData.Row> visible = new ArrayList<>();
  /**
   * Per visible row {top offset in list content, height}, with the same indices as visible, so
   * reveal() can scroll to a row.
   */
  private final List<int[]> spans = new ArrayList<>();

  private ParchField search;
  private ParchField amount;

  public ProcessingScreen() {
    super("İşleme");
  }

  /**
   * Only replaces the snapshot; nothing is redrawn until the next draw() picks it up.
   */
  public static void update(ProcessingViewData data) {
    view = data;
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
  protected int minW() {
    return 464;
  }

  @Override
  protected int minH() {
    return 254;
  }

  @Override
  protected String mainPane() {
    return LIST;
  }

  @Override
  protected void init() {
    super.init();
    search = new ParchField(font, "Tarif ara", 32, true);
    amount = new ParchField(font, "1", 4, false);
    // Non-digit characters are stripped, so "12a3" becomes "123"; the replaced text is all digits
    // and passes the check.
    amount.widget().setResponder(t -> {
      // yalnız rakam kabul edilir
      if (!t.matches("\\d*")) {
        amount.widget().setValue(t.replaceAll("\\D", ""));
      }
    });
    addRenderableWidget(search.widget());
    addRenderableWidget(amount.widget());
  }

  /** İşlem sürerken sunucudan saniyede en çok bir kez yenileme istenir. */
  public void tick() {
    ProcessingViewData v = view;
    long now = System.currentTimeMillis();
    // Polls only while the latest view has a job, and at least 1000 ms apart.
    if (v != null && v.job() != null && now - lastRefresh >= 1000) {
      lastRefresh = now;
      send("refresh", "");
    }
  }

  static void send(String op, String arg) {
    JsonObject o = new JsonObject();
    o.addProperty("op", op);
    // A null arg becomes "", so every payload carries both properties.
    o.addProperty("arg", arg == null ? "" : arg);
    ClientPlayNetworking.send(new ProcessingViewActionPayload(o.toString()));
  }

  /**
   * Wraps send so that buttons run it on click rather than while drawing.
   */
  private Runnable op(String op, String arg) {
    return () -> send(op, arg);
  }

  /** Yeni görünüm burada kabul edilir: duyuru, sekme ve yapılıyor animasyonu
   *  gerçekten değişiyorsa tetiklenir. */
  private void accept(ParchKit k, ProcessingViewData v) {
    // The toast fires only when the message text differs from the previous view's, so a repeated
    // message does not re-show it; the first view with a message does.
    if (v.message() != null && (shown == null || !v.message().equals(shown.message()))) {
      toast = v.message();
      toastAt = System.currentTimeMillis();
      k.kick("toastin", 0);
    }
    // Runs only when the selected tab index changes between two views, never on the first view.
    if (shown != null && selectedTab(shown) != selectedTab(v)) {
      k.scrollBy(LIST, 0, true);
      k.scrollBy(BODY, 0, true);
    }
    // hiç işlem yokken gelen işlem bir parlamayla ilan edilir
    if (shown != null && shown.job() == null && v.job() != null) {
      k.kick("jobflash", 1);
    }
    // Set last so that the checks above compare against the previous view.
    shown = v;
  }

  /**
   * Returns the first selected index, or 0 when none is selected or there are no tabs, so callers
   * must check for an empty tab list before get().
   */
  static int selectedTab(ProcessingViewData v) {
    for (int i = 0; i < v.tabs().size(); i++) {
      if (v.tabs().get(i).selected()) {
        return i;
      }
    }
    return 0;
  }

  @Override
  protected void draw(ParchKit k) {
    ProcessingViewData v = view;
    // kutular her kare gizlenir; çizildikleri yerde yeniden görünürler
    search.hide();
    amount.hide();
    k.close(this::onClose);
    // With no view yet, a loading placeholder is shown and both fields stay hidden.
    if (v == null) {
      k.header("İŞLEME", null);
      k.empty(k.w() / 2, k.h() / 2, "İşleme yükleniyor", "Sunucudan tarifler bekleniyor");
      return;
    }
    // yeni bir görünüm geldiyse çizimden önce kabul edilir
    if (v != shown) {
      accept(k, v);
    }

    k.header(v.title(), null);
    // The skill chip starts 10 px after the title text, which begins at x 16; the chip's returned
    // width sizes its tooltip.
    int ux = 16 + k.width(v.title(), true) + 10;
    int uw = k.chip(ux, 9, v.skill(), 0xF0C766, false);
    k.tooltip(ux, 9, uw, 13, v.skillTip());

    int top = 36;
    int bot = k.h() - 14;
    int railX = 14;
    int listX = 50;
    // About 32% of the inner width, clamped to 150..190: width 600 gives 572*32/100=183, detailX
    // 249 and detailW 329; at the minimum width 464, 139 is raised to 150.
    int listW = Math.max(150, Math.min(190, (k.w() - 28) * 32 / 100));
    int detailX = listX + listW + 16;
    int detailW = k.w() - 14 - 8 - detailX;

    rail(k, v, railX, top);
    list(k, v, listX, top, listW, bot);
    // A running job takes priority over the recipe detail.
    if (v.job() != null) {
      job(k, v.job(), detailX, top, detailW, bot);
    } else if (v.detail() != null) {
      detail(k, v.detail(), detailX, top, detailW, bot);
    } else {
      k.empty(detailX + detailW / 2, (top + bot) / 2, "Tarif seçilmedi", "Soldan bir tarif seç");
    }

    // Drawn last so it overlays everything else.
    toast(k);
  }

  // ─── raylar ────────────────────────────────────────────────────

  private void rail(ParchKit k, ProcessingViewData v, int x, int y) {
    int s = 28;
    int yy = y;
    for (int i = 0; i < v.tabs().size(); i++) {
      ProcessingViewData.Tab t = v.tabs().get(i);
      // Selected tabs get no hover or click area, so clicking the current tab sends nothing.
      boolean hov = !t.selected() && k.in(x, yy, s, s - 2);
      float hv = k.anim("cat:" + i, hov ? 1 : 0, 14);
      k.card(x, yy, s, s - 2, t.selected() ? 0xF0C766 : 0x6E5A40, hv, t.selected());
      k.itemIcon(x + 6 + 1, yy + 5, t.icon());
      if (t.count() == 0) {
        // tarifi olmayan sekme soluk gösterilir
        k.rect(x + 3, yy + 1, 24, 24, 0x99120E0B);
      }
      if (t.selected()) {
        k.rect(x + s + 2, yy + 4, 2, 18, 0xFFF0C766);
      }
      int si = i;
      if (!t.selected()) {
        k.area(x, yy, s, s - 2, () -> pickTab(si));
      }
      k.tooltip(
          x,
          yy,
          s,
          s - 2,
          t.label() + "\n" + t.count() + " tarif" + (i < 9 ? "\nKısayol: " + (i + 1) : ""));
      yy += s + 1;
    }
  }

  private void pickTab(int i) {
    // The search is cleared before switching so the new tab's list is not filtered by the old
    // query.
    search.set("");
    send("tab", String.valueOf(i));
  }

  // ─── liste ─────────────────────────────────────────────────────

  // durum: 0 yapılabilir, 1 malzeme eksik, 2 kilitli
  private String badge(ProcessingViewData.Row r) {
    // Locked rows show text; all others show the maximum count, so a state 1 row with max 0 shows
    // "×0".
    return r.state() == 2 ? "Kilitli" : "×" + r.max();
  }

  private int badgeColor(ProcessingViewData.Row r) {
    return r.state() == 0
        ? 0xFF9BCB6B
        : r.state() == 1 ? 0xFFE0715A : 0xFF6E604C;
  }

  private void list(ParchKit k, ProcessingViewData v, int x, int y, int w, int bot) {
    // cur is null when there are no tabs; the header then falls back to a generic title.
    ProcessingViewData.Tab cur = v.tabs().isEmpty() ? null : v.tabs().get(selectedTab(v));
    k.text(x, y, cur == null ? "TARİFLER" : cur.label().toUpperCase(ParchField.TR), 0xFFF0D493, true);
    if (cur != null) {
      k.right(x + w + 8, y, cur.count() + " tarif", 0xFFA8957A, false);
    }
    search.draw(k, "search", x, y + 12, w + 8, 16, "Tarif adına göre ara (Ctrl+F)");
    // check() returns the right edge of the checkbox, which gives the tooltip its width.
    int cx =
        k.check(x, y + 33, onlyMakeable, "Yalnız yapılabilenler", () -> {
          onlyMakeable = !onlyMakeable;
          kit.scrollBy(LIST, 0, true);
        });
    k.tooltip(x, y + 33, cx - x, 12, "Malzemesi ve seviyesi yeten tarifleri göster");

    visible.clear();
    for (ProcessingViewData.Row r : v.recipes()) {
      if (onlyMakeable && r.state() != 0) {
        continue;
      }
      if (!search.matches(r.name())) {
        continue;
      }
      visible.add(r);
    }

    // First pass: measure each row so the pane knows its content height before anything is drawn.
    int yy = y + 50;
    int maxH = bot - yy;
    int cy = 0;
    List<Integer> heights = new ArrayList<>();
    spans.clear();
    for (ProcessingViewData.Row r : visible) {
      String b = badge(r);
      // Text width leaves 24 px for the icon, the badge width and a 10 px gap; row() must compute
      // it the same way or its line count will not match the height.
      int textW = w - 24 - k.width(b, false) - 10;
      // At least 22 px; otherwise 6 + lines*10 + 2, so three wrapped lines give 38.
      int h = Math.max(22, 6 + k.wrap(r.name(), textW, false).size() * 10 + 2);
      heights.add(h);
      spans.add(new int[] {cy, h});
      cy += h + 3;
    }
    k.well(x - 3, yy - 3, w + 6, maxH + 6, false);
    // Removes the trailing 3 px gap; an empty list gives 0.
    int max = Math.max(0, cy - 3);
    int scroll = k.pane(LIST, x, yy, w, maxH, max);
    cy = yy - scroll;
    for (int i = 0; i < visible.size(); i++) {
      int h = heights.get(i);
      // Only rows that overlap the visible window are drawn.
      if (cy + h >= yy && cy <= yy + maxH) {
        row(k, visible.get(i), x, cy, w, h);
      }
      cy += h + 3;
    }
    k.endPane();

    // Empty-list text priority: the server's message, then a no-match hint if a search is typed,
    // then a generic hint.
    if (visible.isEmpty()) {
      if (v.empty() != null) {
        k.empty(x + w / 2, yy + maxH / 2, v.empty(), null);
      } else if (!search.value().isBlank()) {
        k.empty(x + w / 2, yy + maxH / 2, "Eşleşen tarif yok", "Aramayı değiştir");
      } else {
        k.empty(x + w / 2, yy + maxH / 2, "Yapılabilir tarif yok", "Malzeme topla");
      }
    }
  }

  private void row(ParchKit k, ProcessingViewData.Row r, int x, int y, int w, int h) {
    // Clicking an unselected row sends a select; the row changes only when the server's next view
    // marks it selected.
    k.row("r:" + r.id(), x, y, w, h, r.selected(), r.selected() ? null : op("select", r.id()));
    k.slot(x + 3, y + (h - 18) / 2, 18, 0);
    k.itemIcon(x + 4, y + (h - 18) / 2 + 1, r.icon());
    if (r.state() == 2) {
      k.rect(x + 4, y + (h - 18) / 2 + 1, 16, 16, 0xA0120E0B);
    }
    String badge = badge(r);
    int textW = w - 24 - k.width(badge, false) - 10;
    List<String> lines = k.wrap(r.name(), textW, false);
    // Centers the wrapped lines vertically in the height that list() computed.
    int ty = y + (h - lines.size() * 10) / 2 + 1;
    int col =
        r.selected()
            ? 0xFFF0D493
            : r.state() == 0
                ? 0xFFEADBC0
                : r.state() == 1 ? 0xFFA8957A : 0xFF6E604C;
    for (String ln : lines) {
      k.text(x + 25, ty, ln, col, r.selected());
      ty += 10;
    }
    // sağda rozet: kilit ya da yapılabilecek en çok adet
    k.right(x + w - 5, y + (h - 8) / 2, badge, badgeColor(r), false);
    k.tooltip(x, y, w, h, r.tooltip() + (r.selected() ? "" : "\nTıkla: seç (↑ / ↓)"));
  }

  // ─── tarif gövdesi ─────────────────────────────────────────────

  private void detail(ParchKit k, ProcessingViewData.Detail d, int x, int y, int w, int bot) {
    // The well's hover glow eases in through a named animation.
    k.slot(x, y, 40, k.anim("well", k.in(x, y, 40, 40) ? 1f : 0, 12));
    if (!k.icon(x + 4, y + 4, d.icon(), true, -1)) {
      k.itemIcon(x + 12, y + 12, d.icon());
    }
    k.tooltip(x, y, 40, 40, d.name());

    int tx = x + 40 + 8;
    int tw = w - 40 - 8;
    int ty = y + 1;
    for (String ln : k.wrap(d.name(), tw, true)) {
      k.text(tx, ty, ln, 0xFFF0D493, true);
      ty += 10;
    }
    for (String ln : k.wrap(d.sub(), tw, false)) {
      k.text(tx, ty, ln, d.levelOk() ? 0xFFA8957A : 0xFFE0715A, false);
      ty += 10;
    }
    k.text(tx, ty, d.canMake(), d.max() > 0 ? 0xFF9BCB6B : 0xFFE0715A, false);
    ty += 10;
    // Content starts 6 px below whichever is taller, the 40 px icon or the text block.
    int gy = Math.max(y + 40, ty) + 6;

    int footer = 40;
    // The footer is pinned 40 px above the bottom, outside the scroll pane.
    int footY = bot - footer;
    footer(k, d, x, footY, w);

    // kaydırılabilir alanın içerik yüksekliği çizimden önce hesaplanır
    int areaY = gy;
    int areaH = footY - 6 - areaY;
    // Timing parts separated by " · " become separate bullet lines, so "a · b" gives two lines.
    List<String> timing = new ArrayList<>(List.of(d.timing().split(" · ")));
    // Strips the 7-character label prefix when present.
    String outLabel = d.output().startsWith("Çıktı: ") ? d.output().substring(7) : d.output();
    List<String> lucky = d.lucky() == null ? List.of() : k.wrap(d.lucky(), w - 12, false);
    // Must mirror the drawing below: 12 for the heading, mh+2 per material, 40 for the output
    // block (6+12+22), n*10+4 for lucky lines, then 6+12 and 10 per timing line. Changing the
    // drawing without updating this breaks scrolling.
    int total = 12;
    for (ProcessingViewData.Material m : d.inputs()) {
      total += matHeight(k, m, w) + 2;
    }
    total +=
        40 + (lucky.isEmpty() ? 0 : lucky.size() * 10 + 4) + 6 + 12 + timing.size() * 10;

    int cy = areaY - k.pane(BODY, x, areaY, w, areaH, total);

    k.section(x, cy, w, "MALZEMELER (1 işlem)");
    cy += 12;
    for (ProcessingViewData.Material m : d.inputs()) {
      int mh = matHeight(k, m, w);
      material(k, m, x, cy, w, mh);
      cy += mh + 2;
    }
    cy += 6;
    k.section(x, cy, w, "ÇIKTI");
    cy += 12;
    k.rect(x, cy, w, 20, 0x18F0C766);
    k.outline(x, cy, w, 20, 0x40C9A04A);
    k.slot(x + 1, cy + 1, 18, 0);
    k.itemIcon(x + 2, cy + 2, d.icon());
    k.text(x + 24, cy + 6, outLabel, 0xFFF0D493, false);
    cy += 22;

    if (!lucky.isEmpty()) {
      cy += 2;
      for (String ln : lucky) {
        k.text(x + 4, cy, ln, 0xFFF0C766, false);
        cy += 10;
      }
      cy += 2;
    }
    cy += 6;
    k.section(x, cy, w, "SÜRE VE KAZANÇ");
    cy += 12;
    for (String t : timing) {
      k.text(x + 4, cy, "• " + t, 0xFFA8957A, false);
      cy += 10;
    }
    k.endPane();
  }

  private int matHeight(ParchKit k, ProcessingViewData.Material m, int w) {
    // Uses the same wrap width as material(), so the measured height matches what is drawn; at
    // least 20 px.
    int nw = w - 24 - k.width(m.have(), false) - 10;
    return Math.max(20, k.wrap(m.need() + " " + m.name(), nw, false).size() * 10 + 4);
  }

  private void material(
      ParchKit k, ProcessingViewData.Material m, int x, int y, int w, int h) {
    // Materials that are not enough get a reddish tint.
    k.rect(x, y, w, h, m.enough() ? 0x10FFFFFF : 0x18E0715A);
    k.slot(x + 1, y + (h - 18) / 2, 18, 0);
    // Without an icon, a bullet is centered in the slot instead.
    if (m.icon() != null && !m.icon().isEmpty()) {
      k.itemIcon(x + 2, y + (h - 18) / 2 + 1, m.icon());
    } else {
      k.center(x + 10, y + (h - 8) / 2, "•", 0xFF6E604C, false);
    }
    int ew = k.width(m.have(), false);
    List<String> lines = k.wrap(m.need() + " " + m.name(), w - 24 - ew - 10, false);
    int ty = y + (h - lines.size() * 10) / 2 + 1;
    for (String ln : lines) {
      k.text(x + 24, ty, ln, 0xFFEADBC0, false);
      ty += 10;
    }
    k.right(x + w - 4, y + (h - 8) / 2, m.have(), m.enough() ? 0xFF9BCB6B : 0xFFE0715A, false);
    k.tooltip(
        x,
        y,
        w,
        h,
        m.name()
            + "\n1 işlem: "
            + m.need()
            + " · "
            + m.have()
            + (m.enough() ? "" : "\nBu adet için yetmiyor"));
  }

  // ─── alt şerit: adet ve başlat ─────────────────────────────────

  private void footer(ParchKit k, ProcessingViewData.Detail d, int x, int y, int w) {
    k.rect(x, y - 3, w, 1, 0xFF3A2E24);
    boolean less = d.amount() > 1;
    // The upper bound is at least 1, so when max is 0 an amount of 1 still disables the plus
    // buttons.
    boolean more = d.amount() < Math.max(1, d.max());
    int bx = x;
    bx = step(k, "m10", bx, y, "−10", less, "-10", "Adet −10 (Shift + -)");
    bx = step(k, "m1", bx, y, "−1", less, "-1", "Adet −1 (-)");
    int fw = 34;
    // Synced from the server only while the field is not focused, so a value being typed is not
    // overwritten.
    if (!amount.focused()) {
      amount.set(String.valueOf(d.amount()));
    }
    amount.draw(k, "amount", bx, y, fw, 16, "Adet: " + d.amount() + "\nYaz ve Enter'a bas");
    bx += fw + 4;
    bx = step(k, "p1", bx, y, "+1", more, "1", "Adet +1 (+)");
    bx = step(k, "p10", bx, y, "+10", more, "10", "Adet +10 (Shift + +)");
    int mw = k.width("MAKS", false) + 16;
    // MAKS is left out when it does not fit in the width; it is active only when more than one run
    // is possible.
    if (bx + 2 + mw <= x + w) {
      k.button("max", bx + 2, y, mw, 16, "MAKS", d.max() > 1 ? 0 : 3, false,
          d.max() > 1 ? op("max", "") : null);
      k.tooltip(bx + 2, y, mw, 16, "Yapabileceğin kadar: " + d.max() + " (M)");
    }

    int by = y + 20;
    String label = "BAŞLAT";
    int bw = Math.max(72, k.width(label, true) + 24);
    k.button("start", x + w - bw, by, bw, 18, label, d.canStart() ? 1 : 3, d.canStart(),
        d.canStart() ? this::start : null);
    k.tooltip(x + w - bw, by, bw, 18, d.startTip() + (d.canStart() ? "\nKısayol: Enter" : ""));
    // toplam metni tek satırsa düğmeyle hizalanır, çok satırsa üstten başlar
    List<String> totalLines = k.wrap(d.total(), w - bw - 8, false);
    // A single-line total is moved 5 px down to line up with the button; multiple lines start at
    // the button's top.
    int ty = by + (totalLines.size() > 1 ? 0 : 5);
    for (String ln : totalLines) {
      k.text(x, ty, ln, 0xFFA8957A, false);
      ty += 10;
    }
    // The glow fades toward 0 after start() kicks it to 1.
    float glow = k.anim("startflash", 0, 3);
    if (glow > 0.01f) {
      k.outline(x + w - bw - 2, by - 2, bw + 4, 22, ((int) (0xC0 * glow) << 24) | 0xF0D493);
    }
  }

  /**
   * Buttons carry a signed delta string as the amount argument; a disabled step gets no action. It
   * returns the next x, with a 4 px gap.
   */
  private int step(
      ParchKit k, String id, int x, int y, String label, boolean enabled, String arg, String tip) {
    int w = k.width(label, false) + 16;
    k.button(id, x, y, w, 16, label, enabled ? 0 : 3, false, enabled ? op("amount", arg) : null);
    k.tooltip(x, y, w, 16, tip);
    return x + w + 4;
  }

  private void start() {
    // Shared by the button and the Enter key, so both show the flash.
    kit.kick("startflash", 1);
    send("start", "");
  }

  private void commitAmount() {
    ProcessingViewData v = view;
    // The field is unfocused first, so footer() resyncs it from the server on the next frame.
    amount.unfocus();
    if (v == null || v.detail() == null) {
      return;
    }
    try {
      // The value is clamped to 1..9999 and sent as a delta from the server's amount: server 5,
      // typed 12, sends "7"; typing the same number sends nothing.
      int n = Math.max(1, Math.min(9999, Integer.parseInt(amount.value().trim())));
      int delta = n - v.detail().amount();
      if (delta != 0) {
        send("amount", String.valueOf(delta));
      }
    } catch (NumberFormatException e) {
      amount.set(String.valueOf(v.detail().amount()));
    }
  }

  // ─── yapılıyor ekranı ──────────────────────────────────────────

  static final String JOB_NOTE =
      "Çıktılar envanterine, doluysa çantana, o da doluysa yere gider. "
          + "İşleme sürerken hareket edebilirsin; ilerleme aksiyon çubuğunda görünür.";

  private void job(ParchKit k, ProcessingViewData.Job j, int x, int y, int w, int bot) {
    // çerçeve nabız gibi atar; iş yeni başladığında simge bir kez parlar
    float bloom = k.anim("jobflash", 0, 1.6f);
    // For breathe in 0..1, the rim alpha runs from 0x40 to 0xA0.
    float breathe = k.pulse(1.8f);
    int rim = (int) (0x40 + 0x60 * breathe);
    k.outline(x - 1, y - 1, 50, 50, (rim << 24) | 0xF0C766);
    k.slot(x, y, 48, 1);
    if (!k.icon(x + 8, y + 8, j.icon(), true, -1)) {
      k.itemIcon(x + 16, y + 16, j.icon());
    }
    if (bloom > 0.01f) {
      k.rect(x + 1, y + 1, 46, 46, ((int) (0x80 * bloom) << 24) | 0xF0D493);
    }
    int tx = x + 48 + 10;
    int tw = w - 48 - 10;
    int ty = y + 2;
    k.text(tx, ty, "İŞLENİYOR", 0xFF6E604C, false);
    ty += 11;
    for (String ln : k.wrap(j.name(), tw, true)) {
      k.text(tx, ty, ln, 0xFFF0D493, true);
      ty += 10;
    }
    k.text(tx, ty + 1, j.progress(), 0xFFEADBC0, false);
    ty = Math.max(y + 48, ty + 11) + 10;

    // toplam ilerleme ve sıradaki işlem için ayrı çubuklar
    int pct = (int) Math.floor(Math.max(0, Math.min(1, j.fraction())) * 100);
    k.text(x, ty, "Toplam ilerleme", 0xFFA8957A, false);
    k.right(x + w, ty, "%" + pct, 0xFFF0C766, true);
    ty += 11;
    k.bar("job", x, ty, w, 8, j.fraction(), 0x9BCB6B);
    ty += 13;
    k.text(x, ty, "Sıradaki işlem", 0xFFA8957A, false);
    ty += 11;
    k.bar("unit", x, ty, w, 4, j.unitFraction(), 0xE0B456);
    ty += 10;
    k.text(x, ty, j.remaining(), 0xFFEADBC0, false);
    ty += 14;

    // not kırpılmaz, kaydırılabilir alanda durur; iptal düğmesi altta sabit kalır
    int noteY = bot - 18;
    List<String> note = k.wrap(JOB_NOTE, w, false);
    // At least 10 px tall, so the pane does not collapse when space is short.
    int noteH = Math.max(10, noteY - 6 - ty);
    int shift = k.pane("jobnote", x, ty, w, noteH, note.size() * 10);
    int nn = ty - shift;
    for (String ln : note) {
      k.text(x, nn, ln, 0xFF6E604C, false);
      nn += 10;
    }
    k.endPane();

    String cancel = j.armed() ? "ONAYLA: İPTAL" : "İPTAL ET";
    int bw = Math.max(96, k.width(cancel, j.armed()) + 24);
    // The button always sends cancel; the view's armed flag decides its label and style, so
    // confirmation is a second click.
    k.button("cancel", x + w - bw, noteY, bw, 18, cancel, j.armed() ? 2 : 0, j.armed(),
        op("cancel", ""));
    k.tooltip(
        x + w - bw,
        noteY,
        bw,
        18,
        j.armed()
            ? "Tekrar tıkla: işlemeyi iptal et"
            : "Yapılmamış işlemlerin malzemeleri ve ücreti geri verilir (ikinci tıkla onay)");
    if (j.armed()) {
      k.text(x, noteY + 5, "5 sn içinde tekrar tıkla", 0xFFE0715A, false);
    }
  }

  // ─── duyuru ────────────────────────────────────────────────────

  private void toast(ParchKit k) {
    if (toast == null) {
      return;
    }
    long age = System.currentTimeMillis() - toastAt;
    if (age > 4500) {
      toast = null;
      return;
    }
    // Full opacity for 4000 ms, then a linear fade over 500 ms: at age 4250, fade is 0.5 and the
    // background alpha is 0x78.
    float fade = age < 4000 ? 1f : 1f - (age - 4000) / 500f;
    float in = k.anim("toastin", 1, 10);
    int maxW = Math.min(320, k.w() - 80);
    List<String> lines = k.wrap(toast, maxW - 20, false);
    int w = 0;
    for (String ln : lines) {
      w = Math.max(w, k.width(ln, false));
    }
    w += 20;
    int h = lines.size() * 10 + 10;
    int x = (k.w() - w) / 2;
    // Slides up from 10 px lower as the "toastin" animation approaches 1.
    int y = k.h() - 14 - h - 4 + Math.round((1 - in) * 10);
    int a = (int) (0xF0 * fade);
    k.rect(x, y, w, h, (a << 24) | 0xC9A04A);
    k.rect(x + 1, y + 1, w - 2, h - 2, (a << 24) | 0x221A12);
    int ty = y + 6;
    for (String ln : lines) {
      k.center(x + w / 2, ty, ln, ((int) (0xFF * fade) << 24) | 0xF0D493, false);
      ty += 10;
    }
  }

  // ─── fare ve klavye ────────────────────────────────────────────

  @Override
  public boolean mouseClicked(MouseButtonEvent click, boolean inside) {
    // Left-button clicks only; the click is still passed on to super afterwards.
    if (click.button() == 0) {
      if (!search.over(click.x(), click.y())) {
        search.unfocus();
      }
      // adet kutusu odaktayken kutu dışına tıklamak da yazılan adedi gönderir
      if (amount.focused() && !amount.over(click.x(), click.y())) {
        commitAmount();
      }
    }
    return super.mouseClicked(click, inside);
  }

  @Override
  protected boolean key(int code, int mods) {
    ProcessingViewData v = view;
    // GLFW codes: 257 and 335 are Enter and keypad Enter, 256 is Escape and 258 is Tab.
    boolean enter = code == 257 || code == 335;
    if (amount.focused()) {
      if (!enter && code != 256 && code != 258 /* TAB da yazmayı bitirir */) {
        // Other keys return false so the focused field receives them.
        return false;
      }
      commitAmount();
      return true;
    }
    if (search.focused()) {
      if (!enter && code != 256) {
        return false;
      }
      search.unfocus();
      return true;
    }
    if (v == null) {
      return false;
    }
    // GLFW modifier bits: 1 is Shift and 2 is Control.
    boolean shift = (mods & 1) != 0;
    if (code == 70 && (mods & 2) != 0) { // Ctrl+F
      setFocused(search.widget());
      search.widget().setFocused(true);
      return true;
    }
    if (code >= 49 && code <= 57) { // 1..9 sekme
      int i = code - 49;
      if (i < v.tabs().size() && !v.tabs().get(i).selected()) {
        clickSound();
        pickTab(i);
      }
      // Digit keys are consumed even when the tab does not exist or is already selected.
      return true;
    }
    if (code == 258 && !v.tabs().isEmpty()) { // TAB sekme ileri, shift geri
      clickSound();
      // Wraps around with floorMod: with four tabs, Shift+Tab on tab 0 selects tab 3.
      pickTab(Math.floorMod(selectedTab(v) + (shift ? -1 : 1), v.tabs().size()));
      return true;
    }
    // yönler seçimi taşır, satırı ekrana çeker
    if (code == 265 || code == 264) {
      moveSelection(code == 264 ? 1 : -1);
      return true;
    }
    // adet ve başlat kısayolları yalnız iş sürmüyorken ve bir tarif seçiliyken geçerli
    ProcessingViewData.Detail d = v.detail();
    if (v.job() != null || d == null) {
      return false;
    }
    // Same bounds as the footer's step buttons; Shift sends steps of ten.
    if (code == 61 || code == 334) { // + =
      if (d.amount() < Math.max(1, d.max())) {
        send("amount", shift ? "10" : "1");
      }
      return true;
    }
    if (code == 45 || code == 333) { // -
      if (d.amount() > 1) {
        send("amount", shift ? "-10" : "-1");
      }
      return true;
    }
    if (code == 77) { // M
      if (d.max() > 1) {
        send("max", "");
      }
      return true;
    }
    if (enter) {
      if (d.canStart()) {
        clickSound();
        start();
      }
      return true;
    }
    return false;
  }

  /** Seçimi süzülmüş listede taşır ve seçilen satırı görünür alana kaydırır. */
  private void moveSelection(int d) {
    if (visible.isEmpty()) {
      return;
    }
    // cur ends at the last selected row; with none selected, the first row is chosen.
    int cur = -1;
    for (int i = 0; i < visible.size(); i++) {
      if (visible.get(i).selected()) {
        cur = i;
      }
    }
    int next = cur < 0 ? 0 : Math.max(0, Math.min(visible.size() - 1, cur + d));
    // At either end the clamp returns the same index and nothing is sent.
    if (next == cur) {
      return;
    }
    clickSound();
    send("select", visible.get(next).id());
    // spans comes from the last draw, so the index is checked before reveal scrolls the list to
    // that row's top and bottom.
    if (next < spans.size()) {
      kit.reveal(LIST, spans.get(next)[0], spans.get(next)[0] + spans.get(next)[1]);
    }
  }
}
