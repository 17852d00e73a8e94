/*
 * Client screen for combining scroll shards. Other code sets its data through the static update()
 * and reset() methods, and draw() reads that shared field every frame. When draw() meets a new
 * sheet object, accept() starts the success animations and clears the send cooldown. The frame
 * then draws the header, the shard altar on the left, two pulsing chevrons and the target card on
 * the right. Both the card's button and the Enter key go through combine(). It records the send
 * time for a 2-second cooldown and sends ScrollCombineActionPayload with the scroll id.
 */
package net.telnolix.hud.scroll;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.telnolix.hud.ui.ParchKit;
import net.telnolix.hud.ui.ParchScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvents;

/**
 * Kadim Parşömen Birleştirme ekranı.
 * Solda parça altarı (beş hücre, başarıda parçaların merkeze uçuşu), sağda hedef parşömen
 * özeti + BİRLEŞTİR butonu (Enter ile de).
 */
@Environment(EnvType.CLIENT)
public class ScrollCombineScreen extends ParchScreen {

    /** Kompozisyon sabitleri. */
    static final String BODY = "card";
    /**
     * Lower bound on the altar's width. The real width is the larger of this and 36% of the inner
     * width.
     */
    static final int ALTAR_W = 150;
    /**
     * CELL is a cell's side and PITCH the distance between cell centres, which leaves a 4 px gap
     * between neighbouring cells.
     */
    static final int CELL = 34;
    static final int PITCH = 38;
    /**
     * Offsets of the five cells, in PITCH units, forming a plus sign with index 2 at the centre.
     * Cells fill in this order, so have = 3 fills the top, left and centre cells.
     */
    static final int[][] OFFSETS = {{0, -1}, {-1, 0}, {0, 0}, {1, 0}, {0, 1}};

    /**
     * Volatile, so a value written by update or reset on any thread is seen by the next draw call.
     */
    private static volatile ScrollCombineSheetData sheet;

    /** Gösterilecek parşömen özetini ayarlar. */
    public static void update(ScrollCombineSheetData data) {
        sheet = data;
    }

    /** Kayıtlı özeti temizler. */
    public static void reset() {
        sheet = null;
    }

    /**
     * The sheet accept() last handled. draw compares it by reference, so every new record instance
     * counts as new data, even when its contents are equal.
     */
    private ScrollCombineSheetData shown;
    /**
     * Time in milliseconds of the last combine send. Zero means no cooldown is running.
     */
    private long sentAt;

    public ScrollCombineScreen() {
        super("Kadim Parşömen Birleştirme");
    }

    @Override protected int prefW() { return 520; }
    @Override protected int prefH() { return 300; }
    @Override protected int minW()  { return 464; }
    @Override protected int minH()  { return 254; }
    @Override protected String mainPane() { return BODY; }

    @Override
    protected void draw(ParchKit kit) {
        kit.close(this::onClose);

        // The field is read once into a local, so a reset() during the frame can't make it null
        // halfway through drawing.
        ScrollCombineSheetData s = sheet;
        if (s == null) {
            kit.header("PARŞÖMEN BİRLEŞTİRME", null);
            kit.empty(kit.w() / 2, kit.h() / 2, "Parşömen bilgisi yükleniyor", null);
            return;
        }
        if (s != shown) accept(kit, s);

        kit.header(s.title(), null);

        int top = 36;
        int bot = kit.h() - 14;
        // Example: kit.w() = 520 gives (520 - 28) * 36 / 100 = 177. The minimum width 464 gives
        // 436 * 36 / 100 = 156, and both are above ALTAR_W.
        int altarW = Math.max(ALTAR_W, (kit.w() - 28) * 36 / 100);
        altar(kit, s, 14, top, altarW, bot);

        // Altar ile kart arasındaki akan ok.
        int arrowX = 14 + altarW + 4;
        int cardX = 14 + altarW + 22;
        // The phase cycles faster when a combine is possible. The second chevron is offset by half
        // a cycle, so the two brighten in turn.
        float phase = (kit.time() * (s.canCombine() ? 1.4f : 0.5f)) % 1f;
        for (int i = 0; i < 2; i++) {
            float t = i / 2f;
            // Negative sine values are clamped to 0, so alpha stays between 0.3 and 1.0.
            float a = (float) (0.3 + 0.7 * Math.max(0, Math.sin((phase - t) * Math.PI * 2)));
            // The alpha byte is shifted into the top 8 bits and ORed with a 24-bit RGB colour.
            int c = (int) (255 * a) << 24 | (s.canCombine() ? 0xF0C766 : 0x6E5A40);
            kit.text(arrowX + i * 7, (top + bot) / 2 - 4, "›", c, true);
        }
        card(kit, s, cardX, top, kit.w() - 14 - cardX, bot);
    }

    /**
     * Parça altarı: beş hücre, eldeki parçalar dolu gösterilir; birleştirmeye hazırken
     * altın parıltı, başarıda parçalar merkeze uçar.
     */
    private void altar(ParchKit kit, ScrollCombineSheetData s, int x, int y, int w, int bot) {
        kit.well(x, y, w, bot - y, true);
        // Alt başlık satırları.
        int ty = y + 6;
        for (String line : kit.wrap(s.subtitle(), w - 12, false)) {
            kit.text(x + 6, ty, line, 0xFFA8957A, false);
            ty += 10;
        }
        // Sayaç için alt bant.
        int footer = 30;
        int cx = x + w / 2;
        // Centres the plus vertically between the end of the subtitle lines and the top of the
        // footer band.
        int cy = (ty + 4 + bot - footer) / 2;
        int gap = PITCH;

        // Uçuş animasyonu accept()'te tetiklenir.
        float fly = kit.anim("fly", 0f, 1.4f);
        float pulse = s.canCombine() ? kit.pulse(1.6f) : 0f;

        // Birleştirmeye hazırken hücreler arası parlayan çapraz.
        if (s.canCombine()) {
            int a = (int) (48 + 80 * pulse);
            kit.rect(cx - 1, cy - gap, 2, gap * 2, a << 24 | 0xF0C766);
            kit.rect(cx - gap, cy - 1, gap * 2, 2, a << 24 | 0xF0C766);
        }

        String bossHint = s.shardName() + "\n" + s.counter();
        for (int i = 0; i < 5; i++) {
            int ox = OFFSETS[i][0] * gap;
            int oy = OFFSETS[i][1] * gap;
            int cellX = cx + ox - CELL / 2;
            int cellY = cy + oy - CELL / 2;
            // A cell is filled when its index is below have. With have = 0 none are filled, and
            // with have of 5 or more all are.
            boolean filled = i < s.have();

            float hot = kit.anim("slot:" + i, kit.in(cellX, cellY, CELL, CELL) ? 1f : 0f, 12f);
            // Filled cells draw at 0.5 to 1.0 brightness, driven by hover or the ready pulse.
            // Empty cells only light up to 0.5, and only on hover.
            kit.slot(cellX, cellY, CELL, filled ? 0.5f + 0.5f * Math.max(hot, pulse) : hot * 0.5f);
            // Dolu hücreler hazırken altın parlıyor.
            if (filled && s.canCombine()) {
                int g = (int) (24 + 32 * pulse);
                kit.rect(cellX + 1, cellY + 1, CELL - 2, CELL - 2, g << 24 | 0xF0C766);
            }

            int ix = cellX + 1, iy = cellY + 1;
            // cellX + 1 equals cx + ox - 16, so at fly = 1 the icon sits in its own cell. As fly
            // falls to 0 it slides to the centre; for ox = 38 and fly = 0.5, ix = cx + 3.
            if (fly > 0.01f) {
                // Uçuş sırasında ikon merkeze doğru kayar.
                ix = Math.round(cx - 16 + ox * fly);
                iy = Math.round(cy - 16 + oy * fly);
            }
            // Empty cells show the shard icon tinted dark grey, unless it is flying.
            kit.icon(ix, iy, s.shardIcon(), true, filled || fly > 0.01f ? 0xFFFFFFFF : 0xFF3A3A3A);
            kit.tooltip(cellX, cellY, CELL, CELL, bossHint);
        }
        // Başarıda merkez hücrenin çevresi yeşil çerçeve.
        float made = kit.anim("made", 0f, 1.2f);
        if (made > 0.01f) {
            // tick = 17 + 3 = 20, so the outline is a 40 px square around the centre cell.
            int tick = CELL / 2 + 3;
            kit.outline(cx - tick, cy - tick, tick * 2, tick * 2,
                    (int) (255 * made) << 24 | 0x9BCB6B);
        }
        // Alt bantta sayaç ve ilerleme çubuğu.
        int cy2 = bot - footer + 4;
        kit.center(cx, cy2, s.counter(), s.canCombine() ? 0xFF9BCB6B : 0xFFE0715A, false);
        // need = 0 gives 0 instead of dividing by zero. have 3 with need 5 gives 0.6, and have 7
        // with need 5 is clamped to 1.0.
        kit.bar("shards", x + 10, cy2 + 13, w - 20, 4,
                s.need() == 0 ? 0 : Math.min(1.0, (double) s.have() / s.need()),
                s.canCombine() ? 0x9BCB6B : 0xE0715A);
        kit.tooltip(x, cy2 - 2, w, footer - 4, s.counter());
    }

    /**
     * Hedef parşömen kartı: ikon + ad + gereken parça, durum satırları, BİRLEŞTİR butonu
     * ve kayan bilgi/ödül paneli.
     */
    private void card(ParchKit kit, ScrollCombineSheetData s, int x, int y, int w, int bot) {
        float made = kit.anim("made2", 0f, 1.0f);

        kit.section(x, y, w, "HEDEF PARŞÖMEN");
        int top = y + 14;
        int slot = 40;
        kit.slot(x, top, slot, s.canCombine() ? 0.6f + 0.4f * kit.pulse(1.6f) : 0.2f);
        // When icon() returns false, the id is drawn with itemIcon, moved to the middle of the 40
        // px slot.
        if (!kit.icon(x + 4, top + 4, s.scrollIcon(), true, 0xFFFFFFFF)) {
            kit.itemIcon(x + 12, top + 12, s.scrollIcon());
        }
        kit.tooltip(x, top, slot, slot, s.scrollName());

        int tx = x + slot + 8;
        int ty = top + 3;
        for (String line : kit.wrap(s.scrollName(), w - slot - 8, true)) {
            kit.text(tx, ty, line, 0xFFF0D493, true);
            ty += 10;
        }
        kit.text(tx, ty + 2, s.need() + " × " + s.shardName(), 0xFFA8957A, false);

        // The scrolling panel starts below whichever ends lower, the slot or the wrapped name and
        // need line.
        int top2 = Math.max(top + slot, ty + 12) + 8;

        int btnY = bot - 22;
        // Durum satırları butonun hemen üstünde.
        List<String> st = s.status().isEmpty() ? List.of() : kit.wrap(s.status(), w, false);
        int sy = btnY - 4 - st.size() * 10;
        // Only GOOD is drawn green. NONE and WARN both use the red colour.
        int statusColor = s.statusKind() == ScrollCombineSheetData.GOOD ? 0xFF9BCB6B : 0xFFE0715A;
        for (String l : st) {
            kit.text(x, sy, l, statusColor, false);
            sy += 10;
        }
        // BİRLEŞTİR: gönderimden sonra 2 sn pasif — aynı isteği bir daha göndermesin.
        boolean cooling = System.currentTimeMillis() - sentAt < 2000;
        boolean enabled = s.canCombine() && !cooling;
        // Style 1 when enabled, style 3 otherwise. The click handler is null while the button is
        // disabled.
        kit.button("combine", x, btnY, w, 22, "BİRLEŞTİR", enabled ? 1 : 3, enabled,
                enabled ? () -> combine(s) : null);
        kit.tooltip(x, btnY, w, 22, s.canCombine() ? s.need() + " parça → " + s.scrollName() + "\nKısayol: Enter"
                : "En az " + s.need() + " parça gerekli");

        // Bilgi ve ödül satırları kayan panelde.
        int bodyBot = btnY - 6 - st.size() * 10;
        List<String> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        for (String l : s.info()) {
            for (String wl : kit.wrap(l, w - 13, false)) {
                lines.add(wl);
                colors.add(0xFFEADBC0);
            }
        }
        // The index where reward lines begin, used to insert the rewards heading.
        int infoCount = lines.size();
        for (String r : s.rewards()) {
            for (String wl : kit.wrap(r, w - 13, false)) {
                lines.add(wl);
                colors.add(0xFFF0C766);
            }
        }
        // Content height: 10 px per line, plus 32 px for the headings and spacing.
        int h = lines.size() * 10 + 32;   // başlık + ayraç payı
        // The value pane returns is subtracted from top2, so everything drawn until endPane moves
        // with it. The pane's visible height is never below 10.
        int caseTop = top2 - kit.pane(BODY, x, top2, w - 9, Math.max(10, bodyBot - top2), h);
        kit.section(x, caseTop, w - 9, "ÇAĞIRMA");
        int cy3 = caseTop + 12;
        for (int i = 0; i < lines.size(); i++) {
            // The heading goes before the first reward line. With no rewards, i never reaches
            // infoCount and no heading is drawn. With no info lines, the heading comes first.
            if (i == infoCount) {
                cy3 += 6;
                kit.section(x, cy3, w - 9, "ÖDÜLLER (ÇAĞIRANA)");
                cy3 += 12;
            }
            kit.text(x + 2, cy3, lines.get(i), colors.get(i), false);
            cy3 += 10;
        }
        // Closes the pane opened by kit.pane above; the green overlay after it is drawn outside
        // the pane.
        kit.endPane();

        // Birleştirme gönderilince kartın üstüne yeşil ton.
        if (made > 0.01f) {
            // The overlay's alpha peaks at 64 and fades as "made2" falls.
            kit.rect(x, y, w, bot - y, (int) (64 * made) << 24 | 0x9BCB6B);
        }
    }

    private void combine(ScrollCombineSheetData s) {
        // The send time is stored before the packet goes out, so the button and Enter both stay
        // blocked for 2000 ms or until a new sheet arrives.
        sentAt = System.currentTimeMillis();
        kit.kick("made2", 0.6f);
        ClientPlayNetworking.send(new ScrollCombineActionPayload(s.scrollId()));
    }

    private void accept(ParchKit kit, ScrollCombineSheetData s) {
        // Başarılı birleştirme sinyalinde parçalar uçar ve merkez hücre parlar.
        if (s.statusKind() == ScrollCombineSheetData.GOOD
                && (shown == null || shown.statusKind() != ScrollCombineSheetData.GOOD
                || shown.have() != s.have())) {
            kit.kick("fly", 1.0f);
            kit.kick("made", 1.0f);
        }
        // Any new sheet ends the cooldown, whatever its status.
        sentAt = 0;
        shown = s;
    }

    @Override
    protected boolean key(int keyCode, int scanCode) {
        // Enter / NumPad Enter = birleştir.
        ScrollCombineSheetData s = sheet;
        // Enter is consumed, returning true, even when no combine can be sent. Other keys return
        // false.
        if (s != null && (keyCode == 257 || keyCode == 335)) {
            if (s.canCombine() && System.currentTimeMillis() - sentAt >= 2000) {
                // The click sound plays only when minecraft is set, but the combine is sent either
                // way.
                if (minecraft != null) {
                    minecraft.getSoundManager().play(
                            SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0f));
                }
                combine(s);
            }
            return true;
        }
        return false;
    }
}
