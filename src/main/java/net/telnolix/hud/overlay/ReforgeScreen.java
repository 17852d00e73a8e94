/*
 * Draws a two-column reforge panel from an EnhancementSimulation snapshot that other code supplies
 * through the static setters and keeps in a static volatile field. The left column lists items,
 * and the right shows the selected item's upgrade view, the Valks extract view or the FS list
 * view. Each frame, renderContent compares the snapshot reference and the announcement counter
 * with what it last handled, and syncShown then starts the success/failure flash and settles
 * pending actions. Buttons and key shortcuts send chat commands and set a 3-second pending
 * deadline, which any new snapshot clears. Large scaled text is queued in bigs during
 * renderContent and drawn afterwards in extractExtraContent, so that order must hold.
 */
package net.telnolix.hud.overlay;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.platform.InputConstants;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import org.lwjgl.glfw.GLFW;

/**
 * Esya yukseltme ekrani: solda yukseltilebilir esyalar, sagda secili esyanin yukseltme
 * gorunumu ya da Valks Cikar / FS listem gorunumu. Yukseltme sunucuda yapilir; sonuc
 * {@link #announceResult} ve yeni veriyle gelir.
 */
@Environment(EnvType.CLIENT)
public class ReforgeScreen extends PanelScreen {

    /**
     * Keys for scrollable panes given to beginPane, scrollPane and ensureVisible, so each area
     * keeps its own scroll offset; LIST is also reported as the main pane.
     */
    static final String LIST = "items", STATS = "stats", FPANE = "fslist", XPANE = "extract";
    /**
     * WELL is the side length in pixels of the square icon boxes drawn by drawWell; ROW_GAP is
     * added between rows when summing pane content heights; VIOLET is a bare RGB value handed to
     * drawTag.
     */
    static final int SIDE_W = 176, ROW_GAP = 3, WELL = 52, VIOLET = 0x9B6BE0;
    static final String ICON_BASIC = "knglcraft:reforge_stone_basic";
    static final String ICON_CONCENTRATED = "knglcraft:reforge_stone_concentrated";
    static final String ICON_CRON = "knglcraft:reforge_stone_protection";
    /** Filtre modlari: dongusel. */
    static final String[] FILTERS = {"Tümü", "Hazır"};
    /**
     * ARGB colours for the name line and the subtitle line of character-bound FS entries.
     */
    static final int BOUND = 0xFFE879F9, BOUND_DIM = 0xFFB86BC4;
    static final int ODDS_ROW = 12;

    /**
     * Static so the data outlives the screen and reaches a newly opened one; volatile because
     * setters can run outside rendering, and each frame reads it once into a local so the whole
     * frame uses one snapshot.
     */
    private static volatile EnhancementSimulation sheet;
    /**
     * Incremented once per announceResult call; each screen compares it with its own seenSeq to
     * detect a fresh result.
     */
    private static volatile int resultSeq;
    private static volatile boolean resultSuccess;
    private static volatile String resultText;
    private static int globalFailstack;
    /** Secili esya slotu; -1 ya da listede yoksa ilk esya kullanilir. */
    private int slot = -1;
    /**
     * Whether the next upgrade asks for Cron protection; sent as 1 only when the selected row
     * needs Cron, and reset to false whenever a new screen instance is created.
     */
    private boolean protect;
    /** Secili filtre modu indeksi (F tusu donduruyor). */
    private int filter;

    /** Son islenen simulasyon ve gorulen sonuc sayaci. */
    private EnhancementSimulation shown;
    /**
     * -1 means no counter value has been adopted yet, so the first sync takes over the current
     * value without flashing a result announced before the screen opened.
     */
    private int seenSeq = -1;

    /** Basari/basarisizlik bildirimi. */
    private boolean flashSuccess;
    private String flashText;
    /**
     * Millisecond timestamp of the last flash: the result box shows for 2600 ms, and syncShown
     * will not start another flash within 600 ms of it.
     */
    private long flashAt;
    /**
     * Upgrade button stays disabled until this time; syncShown sets it to 0 as soon as any new
     * snapshot or announcement arrives.
     */
    private long pendingUntil;

    private SearchBox search;

    /** Duzenleme gorunumu yerine Valks Cikar gorunumu acik - V ile acilip kapanir. */
    private boolean extractView;
    /**
     * extractFrom holds the scroll's FS at request time and extractGive the promised amount;
     * extractDone is the confirmation line shown for 4000 ms after extractDoneAt.
     */
    private long extractPendingUntil;
    private long extractDoneAt;
    private int extractFrom = -1, extractGive;
    private String extractDone;

    /** Duzenleme gorunumu yerine FS listem gorunumu acik - L ile acilip kapanir. */
    private boolean fsView;
    /**
     * Same scheme for using a Valks: useFrom is the failstack when the request went out, and
     * success is read as the failstack rising above it.
     */
    private long usePendingUntil, useDoneAt;
    private int useFrom = -1, useGive;
    private String useDone;

    /** Gorunen liste satirlari ve klavyeyle kaydirma icin satir araliklari. */
    private final List<EnhancementSimulation.ItemRow> visible = new ArrayList<>();
    /**
     * One {offset from pane top, height} pair per visible row, filled by renderItemList and read
     * by moveSelection to scroll the chosen row into view.
     */
    private final List<int[]> spans = new ArrayList<>();
    /** Bu karede olcekli cizilecek buyuk yazilar. */
    private final List<BigText> bigs = new ArrayList<>();

    /**
     * Opens on the upgrade view rather than the FS list.
     */
    public ReforgeScreen() { this(false); }

    /** {@code fsView}: acilista FS listem gorunumunu ac. */
    public ReforgeScreen(boolean fsView) {
        super(Localization.translate("Yükseltme"));
        this.fsView = fsView;
    }

    /** Sunucudan gelen yukseltme verisini ayarlar. */
    public static void setSheet(EnhancementSimulation sim) {
        // Only swaps the reference; the open screen notices the new object on its next frame and
        // runs syncShown.
        sheet = sim;
    }

    /** Failstack 0 gelirse ve baglanti yoksa eski veri temizlenir. */
    public static void setGlobalFailstack(int fs) {
        globalFailstack = fs;
        // The snapshot is dropped only while disconnected, so a zero failstack reported during
        // play keeps the data; with no snapshot the screen shows its loading message.
        if (fs == 0 && Minecraft.getInstance().getConnection() == null) sheet = null;
    }

    /** Yukseltme sonucunu kaydeder; ekran aciksa ses calar. */
    public static void announceResult(boolean success, int failstack, String text) {
        Minecraft mc = Minecraft.getInstance();
        resultSuccess = success;
        resultText = text;
        // Open screens pick up the bump on their next frame; if no ReforgeScreen is open there is
        // no sound, and a later-opened screen adopts the counter without a flash.
        resultSeq++;
        if (mc.gui.screen() instanceof ReforgeScreen)
            mc.getSoundManager().play(SimpleSoundInstance.forUI(
                    success ? SoundEvents.PLAYER_LEVELUP : SoundEvents.ANVIL_LAND, 1.0f));
    }

    /**
     * Fixed sizes that PanelScreen uses to lay out the panel.
     */
    @Override protected int getPanelWidth() { return 580; }
    @Override protected int getPanelHeight() { return 330; }
    @Override protected int getInnerWidth() { return 464; }
    @Override protected int getInnerHeight() { return 254; }
    @Override protected String getMainPane() { return LIST; }

    @Override
    protected void init() {
        super.init();
        search = new SearchBox(font, Localization.translate("Eşya ara"), 32, true);
        addRenderableWidget(search.getBox());
    }

    /** Secili slottaki esya; yoksa listenin ilki. */
    private EnhancementSimulation.ItemRow findSelectedItem(EnhancementSimulation sim) {
        // Linear search by slot number; when the stored slot is gone the first item is used
        // without changing slot, so the detail view can show an item the current filter or search
        // hides. Null only when there are no items.
        for (EnhancementSimulation.ItemRow row : sim.items())
            if (row.slot() == slot) return row;
        return sim.items().isEmpty() ? null : sim.items().getFirst();
    }

    /** "Hazır" filtresi: maks degil ve engeli yok. */
    static boolean isUpgradable(EnhancementSimulation.ItemRow row) {
        // blocked is a server-given reason string; any non-null reason makes the row not ready,
        // and the same test drives the "Hazır" filter and the upgrade button.
        return !row.maxed() && row.blocked() == null;
    }

    private void syncShown(HudPanelRenderer panel, EnhancementSimulation sim) {
        // Read the counter once so the comparison and the later seenSeq update use the same value.
        int seq = resultSeq;
        // A result counts only if the counter moved since the last sync and this is not the first
        // sync of this screen.
        boolean result = seq != seenSeq && seenSeq != -1;
        if (seenSeq == -1) seenSeq = seq;
        // A changed last-attempt record also triggers a flash, which covers results that arrive
        // only through new data with no announcement.
        boolean moved = shown != null && sim.last() != null && !sim.last().equals(shown.last());
        // The 600 ms guard keeps an announcement and its matching data update, arriving a few
        // frames apart, from flashing twice; the second one falls through to the text-only branch.
        if ((result || moved) && System.currentTimeMillis() - flashAt > 600) {
            // An announcement supplies its own success flag; otherwise the new last-attempt record
            // decides.
            boolean ok = result ? resultSuccess : sim.last().success();
            // Text priority: non-empty announced text, then the last attempt's text, then a
            // generic success or failure word.
            String announced = result && resultText != null && !resultText.isEmpty() ? resultText : null;
            showFlash(panel, ok, announced != null ? announced : sim.last() != null ? sim.last().text()
                    : ok ? Localization.translate("Başarılı!") : Localization.translate("Başarısız"));
        } else if (moved && sim.last() != null) {
            // Refreshes the message without restarting the animation when a second update lands
            // inside the 600 ms window.
            flashText = sim.last().text();
        }
        seenSeq = seq;
        // Any new snapshot is taken as the server's reply, so the upgrade button unlocks here
        // rather than waiting out the full 3 seconds.
        pendingUntil = 0;
        if (extractPendingUntil > 0) {
            // FS dustuyse cikarma tamamlanmistir.
            if (sim.extract() != null && extractFrom >= 0 && sim.extract().fs() < extractFrom) {
                extractDone = Localization.translate("✔ Valks çıkarıldı: Valks'ın Tavsiyesi (+{0})",
                        extractGive);
                extractDoneAt = System.currentTimeMillis();
                Minecraft.getInstance().getSoundManager().play(
                        SimpleSoundInstance.forUI(SoundEvents.PLAYER_LEVELUP, 1.2f));
            }
            extractPendingUntil = 0;
            extractFrom = -1;
        }
        if (usePendingUntil > 0) {
            // Example: requested at failstack 0 and the snapshot reports 20, so the confirmation
            // with +useGive appears; otherwise pending just ends.
            if (useFrom >= 0 && sim.failstack() > useFrom) {
                useDone = Localization.translate("✔ Valks kullanıldı: +{0} FS", useGive);
                useDoneAt = System.currentTimeMillis();
            }
            usePendingUntil = 0;
            useFrom = -1;
        }
        // Remembering the reference makes later frames skip syncing until setSheet supplies a new
        // object or the counter moves.
        shown = sim;
    }

    /** Sonuc bildirimini baslatir; basarisizlikta sallanma da baslar. */
    private void showFlash(HudPanelRenderer panel, boolean success, String text) {
        flashSuccess = success;
        flashText = text;
        flashAt = System.currentTimeMillis();
        // Jumps both animations to their start values; renderUpgradeView reads these keys with a
        // target of 0, so the border and the shake fade from there.
        panel.snapAnim("result", 1f);
        panel.snapAnim("shake", !success ? 1f : 0f);
    }

    @Override
    protected void renderContent(HudPanelRenderer panel) {
        // Cleared every frame before views queue into it; extractExtraContent draws whatever this
        // frame added.
        bigs.clear();
        // Hidden first and shown again by renderItemList, so on the loading screen, which returns
        // early, the box stays hidden.
        search.hide();
        panel.drawCloseButton(this::onClose);
        EnhancementSimulation sim = sheet;
        if (sim == null) {
            panel.drawHeader(Localization.translate("EŞYA YÜKSELTME"), null);
            panel.drawTitledLine(panel.getWidth() / 2, panel.getHeight() / 2,
                    Localization.translate("Yükseltme bilgisi yükleniyor"),
                    Localization.translate("Sunucudan envanter bekleniyor"));
            return;
        }
        // Veri ya da sonuc degistiyse esitle
        if (sim != shown || resultSeq != seenSeq) syncShown(panel, sim);
        int rightX = panel.getWidth() - 14 - 16 - 8;   // kapat butonunun solu
        String failLabel = formatFailstack(sim.failstack(), sim.baseFailstack());
        int failW = panel.textWidth(failLabel, true) + 10;
        // Header chips are laid right to left: failstack tag, then the Valks button, then the FS
        // list button, each 6 px further left; chipX ends at the leftmost chip's left edge and
        // later limits the header text.
        int chipX = rightX - failW;
        EnhancementSimulation.ScrollInfo scroll = sim.extract();
        // Leaving the extract view when the server stops sending extract data keeps the flag from
        // reopening it later by surprise.
        if (scroll == null) extractView = false;
        if (scroll != null) {
            String valksLabel = Localization.translate("VALKS ÇIKAR");
            String backLabel = Localization.translate("◀ MASAYA DÖN");
            int valksW = Math.max(panel.textWidth(valksLabel, true),
                    panel.textWidth(backLabel, true)) + 14;
            chipX -= valksW + 6;
            panel.drawButton("valks", chipX, 8, valksW, 15,
                    extractView ? backLabel : valksLabel,
                    extractView ? 0 : scroll.can() ? 1 : 0, scroll.can() && !extractView,
                    () -> { extractView = !extractView; fsView = false; playClickSound(); });
            panel.addTooltip(chipX, 8, valksW, 15, extractView
                    ? Localization.translate("Yükseltme masasına dön (V)")
                    : describeExtract(scroll));
        }
        EnhancementSimulation.FsList fsList = sim.fsList();
        if (fsList == null) fsView = false;
        if (fsList != null) {
            String fsLabel = fsView ? Localization.translate("◀ MASAYA DÖN")
                    : fsList.total() > 0
                    ? Localization.translate("FS LİSTEM · {0}", fsList.total())
                    : Localization.translate("FS LİSTEM");
            // The FS list counts as usable only if the server allows it and there is at least one
            // Valks; that drives the button state and bold label.
            boolean fsCan = fsList.can() && fsList.total() > 0;
            int fsW = panel.textWidth(fsLabel, fsCan && !fsView) + 14;
            chipX -= fsW + 6;
            panel.drawButton("fslist", chipX, 8, fsW, 15, fsLabel,
                    fsView ? 0 : fsCan ? 1 : 0, false,
                    () -> { fsView = !fsView; extractView = false; playClickSound(); });
            panel.addTooltip(chipX, 8, fsW, 15, fsView
                    ? Localization.translate("Yükseltme masasına dön (L)")
                    : describeFsList(fsList));
        }
        // Baslik sagdaki rozetlere sigmazsa once alt yazi, sonra baslik dusurulur
        String headerTitle = Localization.translate("EŞYA YÜKSELTME");
        String headerSub = Localization.translate("Demirci örsünde kaderini şekillendir");
        // Example: header text starts at x 16, so a 100 px title and a 150 px subtitle need
        // 16+100+10+150+8 = 284 px; with chipX at 250 the subtitle is dropped and the title stays,
        // since 124 <= 250.
        if (16 + panel.textWidth(headerTitle, true) + 10 + panel.textWidth(headerSub, false)
                + 8 > chipX) headerSub = null;
        if (16 + panel.textWidth(headerTitle, true) + 8 > chipX) headerTitle = "";
        panel.drawHeader(headerTitle, headerSub);
        panel.drawTag(rightX - failW, 9, failLabel, VIOLET, true);
        panel.addTooltip(rightX - failW, 9, failW, 13,
                sim.baseFailstack() > 0
                ? Localization.translate("Failstack +{0} (kalıcı +{1})\nHer başarısız deneme +1; başarıda kalıcı failstack'e (+{1}) döner.\nBaşarı şansını artırır."
                , sim.failstack(), sim.baseFailstack())
                : Localization.translate("Failstack +{0}\nHer başarısız deneme +1; başarıda sıfırlanır.\nBaşarı şansını artırır."
                , sim.failstack()));

        // Ana kisim: sol liste + sag detay
        int top = 36, bottom = panel.getHeight() - 14;
        // Left list is 34% of the width minus margins, clamped to 160..196; for a width of 580
        // that is 552*34/100 = 187.
        int listW = Math.max(160, Math.min(196, (panel.getWidth() - 28) * 34 / 100));
        renderItemList(panel, sim, 14, top, listW, bottom);
        // Detail column starts 16 px after the list and runs to the right margin.
        int detailX = 14 + listW + 16;
        int detailW = panel.getWidth() - 14 - detailX;
        EnhancementSimulation.ItemRow selected = findSelectedItem(sim);
        // View priority: FS list, then extract view, then an empty message when there is no item,
        // else the upgrade view; a flag whose data is null is ignored.
        if (fsView && fsList != null)
            renderFsView(panel, sim, fsList, detailX, top, detailW, bottom);
        else if (extractView && scroll != null)
            renderExtractView(panel, sim, scroll, detailX, top, detailW, bottom);
        else if (selected == null)
            panel.drawTitledLine(detailX + detailW / 2, (top + bottom) / 2,
                    Localization.translate("Yükseltilecek eşya yok"),
                    Localization.translate("Envanterine silah ya da zırh koy"));
        else renderUpgradeView(panel, sim, selected, detailX, top, detailW, bottom);
    }

    /** FS listem gorunumu: envanterdeki Valks'lar ve KULLAN dugmeleri. */
    private void renderFsView(HudPanelRenderer panel, EnhancementSimulation sim,
                              EnhancementSimulation.FsList fs, int detailX, int top,
                              int detailW, int bottom) {
        long now = System.currentTimeMillis();
        // A use request is treated as in flight for up to 3 s or until the next snapshot arrives.
        boolean pending = now < usePendingUntil;

        int y = top + 2;
        panel.drawText(detailX, y, Localization.translate("FAILSTACK'LERİM"), 0xFF6E604C, false);
        panel.addTooltip(detailX, y - 2, detailW, 11, Localization.translate("Envanterindeki Valks'ın Tavsiyeleri. KULLAN: sağ tıklamakla aynı; Valks yalnızca birikmiş failstack'in yokken kullanılır."));
        y += 13;
        panel.drawTag(detailX, y, formatFailstack(sim.failstack(), sim.baseFailstack()), VIOLET, true);
        y += 17;
        int infoW = detailW;
        for (String line : panel.wrapText(fs.status(), infoW, false)) {
            panel.drawText(detailX, y, line, fs.can() ? 0xFF9BCB6B : 0xFFE0715A, false);
            y += 10;
        }
        if (fs.hint() != null) {
            for (String line : panel.wrapText(fs.hint(), infoW, false)) {
                panel.drawText(detailX, y, line, 0xFF6E604C, false);
                y += 10;
            }
        }
        // The use confirmation stays visible for 4 seconds after it was detected.
        if (useDone != null && now - useDoneAt < 4000) {
            for (String line : panel.wrapText(useDone, infoW, true)) {
                panel.drawText(detailX, y, line, 0xFF9BCB6B, true);
                y += 10;
            }
        }
        y += 4;

        int footerY = bottom - 22;
        // The scroll area takes whatever lies between the status text and the footer, never less
        // than 10 px.
        int ty = y, th = Math.max(10, footerY - 6 - ty);
        // kaydirma cubuguna yer birak
        int innerW = detailW - 9;
        if (fs.entries().isEmpty())
            panel.drawTitledLine(detailX + detailW / 2, ty + th / 2,
                    Localization.translate("Envanterinde Valks'ın Tavsiyesi yok"),
                    Localization.translate("Valks Çıkar ile birikmiş failstack'ini bir Valks'a çevirebilirsin"));
        else {
            // satir yuksekligi = ad + alt yazi satirlarina gore
            String useLabel = Localization.translate("KULLAN");
            int btnW = panel.textWidth(useLabel, true) + 16;
            int textW = innerW - 25 - btnW - 10;
            // Heights are measured before drawing so the pane knows its total content height; a
            // row is at least 26 px, else 10 px per wrapped line plus 6, e.g. two name lines and
            // one subtitle line give 36.
            List<Integer> heights = new ArrayList<>();
            int total = 0;
            for (EnhancementSimulation.FsEntry entry : fs.entries()) {
                int h = Math.max(26, (panel.wrapText(entry.name(), textW, true).size()
                        + panel.wrapText(describeFsEntry(entry), textW, false).size()) * 10 + 6);
                heights.add(h);
                total += h + ROW_GAP;
            }
            // beginPane returns the current scroll offset, which is subtracted so rows start above
            // the viewport when scrolled; the trailing gap is left out of the total.
            int yy = ty - panel.beginPane(FPANE, detailX, ty, innerW, th,
                    Math.max(0, total - ROW_GAP));
            for (int i = 0; i < fs.entries().size(); i++) {
                int h = heights.get(i);
                // Only rows that overlap the viewport are drawn, but every row still advances yy
                // so positions stay correct.
                if (yy + h >= ty && yy <= ty + th)
                    drawFsEntry(panel, fs, fs.entries().get(i), sim.failstack(),
                            detailX, yy, innerW, h, btnW, textW, useLabel, pending);
                yy += h + ROW_GAP;
            }
            panel.endPane();
        }

        String backLabel = Localization.translate("◀ MASAYA DÖN");
        int backW = Math.max(90, panel.textWidth(backLabel, false) + 20);
        panel.drawButton("fback", detailX, footerY, backW, 22, backLabel, 0, false,
                () -> { fsView = false; playClickSound(); });
        // When extract data exists the footer also offers a jump straight into the extract view.
        EnhancementSimulation.ScrollInfo extract = sim.extract();
        if (extract != null) {
            int extractX = detailX + backW + 6;
            int extractW = detailW - backW - 6;
            panel.drawButton("fextract", extractX, footerY, extractW, 22,
                    Localization.translate("VALKS ÇIKAR"), extract.can() ? 1 : 0, false, () -> {
                fsView = false; extractView = true; playClickSound();
            });
            panel.addTooltip(extractX, footerY, extractW, 22, describeExtract(extract));
        }
    }

    /** FS listem rozetinin ipucu metni. */
    static String describeFsList(EnhancementSimulation.FsList fs) {
        // Tooltip of four lines: heading, how many Valks are held, the server status text and the
        // click or L hint.
        StringBuilder s = new StringBuilder();
        s.append(Localization.translate("Failstack'lerim: elindeki Valks'lar")).append('\n');
        s.append(fs.total() > 0
                ? Localization.translate("Envanterinde {0} Valks'ın Tavsiyesi var", fs.total())
                : Localization.translate("Envanterinde Valks'ın Tavsiyesi yok")).append('\n');
        s.append(fs.status());
        return s.append('\n').append(Localization.translate("Tıkla ya da L: listeyi aç ve kullan")).toString();
    }

    /** Satirin alt yazisi: adet ve varsa etiket. */
    static String describeFsEntry(EnhancementSimulation.FsEntry entry) {
        // Example: count 3 with tag "x" gives "×3 · x"; a null tag leaves only "×3".
        return "×" + entry.count() + (entry.tag() != null ? " · " + entry.tag() : "");
    }

    private void drawFsEntry(HudPanelRenderer panel, EnhancementSimulation.FsList fs,
                             EnhancementSimulation.FsEntry entry, int currentFailstack,
                             int x, int y, int width, int height, int btnW, int textW,
                             String useLabel, boolean pending) {
        // Karaktere bagli olanlar ayri anahtar alir
        String token = entry.fs() + (entry.bound() ? "b" : "");
        panel.drawRow("v:" + token, x, y, width, height, false, null);
        // The 18 px frame and icon are centred vertically in rows of any height.
        panel.drawSquareFrame(x + 3, y + (height - 18) / 2, 18, 0f);
        panel.drawItemSimple(x + 4, y + (height - 18) / 2 + 1, entry.icon());
        int ty = y + 4;
        for (String line : panel.wrapText(entry.name(), textW, true)) {
            panel.drawText(x + 25, ty, line, entry.bound() ? BOUND : 0xFFF0C766, true);
            ty += 10;
        }
        for (String line : panel.wrapText(describeFsEntry(entry), textW, false)) {
            panel.drawText(x + 25, ty, line, entry.bound() ? BOUND_DIM : 0xFFA8957A, false);
            ty += 10;
        }
        int btnX = x + width - btnW - 4;
        int btnY = y + (height - 16) / 2;
        panel.addTooltip(x, y, btnX - x - 2, height, entry.name() + " ×" + entry.count()
                + (entry.bound() ? "\n" + Localization.translate("Karaktere bağlı: satılamaz, takas edilemez") : "") + "\n" + entry.after());
        // Using is offered only when the server allows it and no use is in flight; otherwise the
        // button gets state 3 and no action.
        boolean use = fs.can() && !pending;
        panel.drawButton("use:" + token, btnX, btnY, btnW, 16, useLabel,
                use ? 1 : 3, false, use ? () -> startUse(currentFailstack, entry) : null);
        panel.addTooltip(btnX, btnY, btnW, 16, use
                ? Localization.translate("{0} kullan", entry.name()) + "\n" + entry.after()
                : pending ? Localization.translate("Sonuç bekleniyor") : fs.status());
    }

    private void startUse(int currentFailstack, EnhancementSimulation.FsEntry entry) {
        Minecraft mc = Minecraft.getInstance();
        // Without a server connection nothing happens and no pending state is set.
        if (mc.getConnection() == null) return;
        // Pending state and the reference failstack are recorded before sending, so the next
        // snapshot can be judged against them.
        usePendingUntil = System.currentTimeMillis() + 3000;
        useFrom = currentFailstack;
        useGive = entry.fs();
        useDone = null;
        // Sends the entry's FS amount and 1 for bound or 0 for unbound.
        mc.getConnection().sendCommand("valkskullan " + entry.fs() + " " + (entry.bound() ? 1 : 0));
    }

    /**
     * Valks Cikar gorunumu: solda parsomen kutusu, ortada cikarilacak FS, sagda Valks;
     * altta kaydirilabilir aciklama satirlari ve dugmeler.
     */
    private void renderExtractView(HudPanelRenderer panel, EnhancementSimulation sim,
                                   EnhancementSimulation.ScrollInfo scroll, int detailX,
                                   int top, int detailW, int bottom) {
        long now = System.currentTimeMillis();
        // Extraction is treated as in flight for up to 3 s or until the next snapshot arrives.
        boolean pending = now < extractPendingUntil;

        int y = top + 2;
        panel.drawText(detailX, y, Localization.translate("VALKS ÇIKAR"), 0xFF6E604C, false);
        panel.addTooltip(detailX, y - 2, detailW, 11, Localization.translate("Kalıcı failstack'in üstündeki failstack bir Boş Valks Parşömeni'ne yazılır ve Valks'ın Tavsiyesi olur; failstack kalıcı değerine döner."));
        y += 14;

        String flowText = "+" + scroll.fs() + " FS";
        int flowW = panel.textWidth(flowText, true) + 10;
        // Width of the icon, arrows, tag and icon row, used only to centre it; if it is wider than
        // the column the offset clamps to 0.
        int innerW = 64 + flowW + 16 + WELL;
        int leftX = detailX + Math.max(0, (detailW - innerW) / 2);
        int wy = y;
        drawWell(panel, "xs", leftX, wy, scroll.scrollIcon(),
                "×" + scroll.scrolls(), scroll.scrolls() > 0 ? 0xC9A04A : 0xE0715A, scroll.need());
        // Phase in [0,1) that repeats every second, three times faster while pending; alpha is
        // 255*(0.35+0.65*max(0,sin)), e.g. p 0.25 gives 255 and p 0.75 gives 89.
        float p = panel.nowSeconds() * (pending ? 3f : 1f) % 1f;
        int fx = leftX + WELL + 3;
        panel.drawText(fx, wy + WELL / 2 - 4, "›",
                (int) (255.0 * (0.35 + 0.65 * Math.max(0.0, Math.sin(p * Math.PI * 2.0)))) << 24 | 0xF0C766, true);
        panel.drawTag(fx + 9, wy + WELL / 2 - 6, flowText, VIOLET, true);
        // The second arrow runs half a cycle behind, so the two arrows pulse alternately.
        panel.drawText(fx + 9 + flowW + 3, wy + WELL / 2 - 4, "›",
                (int) (255.0 * (0.35 + 0.65 * Math.max(0.0, Math.sin((p - 0.5f) * Math.PI * 2.0)))) << 24
                        | 0xF0C766, true);
        drawWell(panel, "xv", fx + 9 + flowW + 13, wy, scroll.valksIcon(),
                scroll.give() > 0 ? "+" + scroll.give() : "—",
                0xF0D493, scroll.summary() != null ? scroll.summary() : scroll.valksName());
        y = wy + WELL + 8;
        int detailY = y;

        int footerY = bottom - 22;
        int stY = detailY, stH = Math.max(10, footerY - 6 - stY);
        innerW = detailW - 9;   // kaydirma cubuguna yer birak

        // aciklama satirlari once listeye toplanir, sonra kaydirilabilir alanda cizilir
        List<TextLine> lines = new ArrayList<>();
        // The extract confirmation is shown for 4 seconds at the top of the scrollable text.
        if (extractDone != null && now - extractDoneAt < 4000)
            for (String line : panel.wrapText(extractDone, innerW, true))
                lines.add(new TextLine(line, 0xFF9BCB6B, true));
        boolean race = scroll.summary() != null;
        for (String line : panel.wrapText(race ? scroll.summary()
                : Localization.translate("Çıkarılacak birikmiş failstack yok"), innerW, true))
            lines.add(new TextLine(line, race ? 0xFFF0C766 : 0xFFA8957A, true));
        for (String line : panel.wrapText(Localization.translate("Failstack {0} → {1}",
                formatFailstack(sim.failstack(), sim.baseFailstack()),
                formatFailstack(scroll.after(), sim.baseFailstack())), innerW, false))
            lines.add(new TextLine(line, 0xFF9B6BE0, false));
        for (String line : panel.wrapText(scroll.need(), innerW, false))
            lines.add(new TextLine(line, scroll.scrolls() > 0 ? 0xFF9BCB6B : 0xFFE0715A, false));
        if (scroll.reason() != null)
            for (String line : panel.wrapText(scroll.reason(), innerW, false))
                lines.add(new TextLine(line, 0xFFE0715A, false));
        // A null entry adds an empty 11 px line between the status lines and the note.
        lines.add(new TextLine(null, 0, false));   // bos satir
        for (String line : panel.wrapText(scroll.note(), innerW, false))
            lines.add(new TextLine(line, 0xFF6E604C, false));
        // Every line, blank ones included, is 11 px tall, so the content height is lines.size() *
        // 11.
        int py = stY - panel.beginPane(XPANE, detailX, stY, innerW, stH, lines.size() * 11);
        for (TextLine line : lines) {
            if (line.text() != null) panel.drawText(detailX, py, line.text(), line.color(), line.bold());
            py += 11;
        }
        panel.endPane();

        String backLabel = Localization.translate("◀ MASAYA DÖN");
        int backW = Math.max(90, panel.textWidth(backLabel, false) + 20);
        panel.drawButton("xback", detailX, footerY, backW, 22, backLabel, 0, false,
                () -> { extractView = false; playClickSound(); });
        // The button needs both server permission and no extraction in flight; otherwise it is
        // state 3 with no action.
        boolean goCan = scroll.can() && !pending;
        int goX = detailX + backW + 6, goW = detailW - backW - 6;
        panel.drawButton("xgo", goX, footerY, goW, 22,
                pending ? Localization.translate("ÇIKARILIYOR") : Localization.translate("VALKS ÇIKAR"),
                goCan ? 1 : 3, goCan, goCan ? () -> startExtract(scroll) : null);
        panel.addTooltip(goX, footerY, goW, 22, goCan ? scroll.summary()
                + "\n" + Localization.translate("Kısayol: Enter")
                : pending ? Localization.translate("Sonuç bekleniyor")
                : scroll.reason() != null ? scroll.reason() : scroll.need());
        // islem surerken dugmenin altinda kayan isik
        if (pending)
            panel.fillRect(goX + Math.round((goW - 40) * (panel.nowSeconds() * 1.5f % 1f)),
                    footerY + 19, 40, 2, 0xC0F0D493);
    }

    private void startExtract(EnhancementSimulation.ScrollInfo scroll) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.getConnection() == null) return;
        // The anvil sound plays immediately on request; success is only known from a later
        // snapshot.
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.ANVIL_USE, 1.2f));
        extractPendingUntil = System.currentTimeMillis() + 3000;
        // FS and give are saved before sending so syncShown can compare the next snapshot against
        // them.
        extractFrom = scroll.fs();
        extractGive = scroll.give();
        // No arguments are sent; the server decides what gets extracted.
        mc.getConnection().sendCommand("valkscikar");
    }

    /** Valks Cikar aciklama satiri; text null ise bos satir. */
    record TextLine(String text, int color, boolean bold) {}

    /** Sol taraf: filtreler, arama, esya listesi ve taslar. */
    private void renderItemList(HudPanelRenderer panel, EnhancementSimulation sim,
                                int x, int top, int width, int bottom) {
        panel.drawText(x, top, Localization.translate("EŞYALAR"), 0xFF6E604C, false);
        // Filtre dugmeleri sagdan sola dizilir
        int bowX = x + width + 8;
        for (int i = FILTERS.length - 1; i >= 0; i--) {
            String filterLabel = Localization.translate(FILTERS[i]);
            int bw = panel.textWidth(filterLabel, false) + 12;
            bowX -= bw;
            int index = i;
            panel.drawButton("f" + i, bowX, top - 3, bw, 13, filterLabel,
                    filter == i ? 0 : 4, false, () -> {
                filter = index;
                // The visible set changes with the filter, so the list scroll jumps back to the
                // top.
                kit.scrollPane(LIST, 0, true);
            });
            panel.addTooltip(bowX, top - 3, bw, 13, Localization.translate("{0} (F ile değiştir)", i == 0 ? Localization.translate("Bütün eşyalar") : Localization.translate("Şu an yükseltilebilenler")));
            bowX -= 3;
        }
        search.render(panel, "search", x, top + 13, width + 8, 16,
                Localization.translate("Eşya adına göre ara (Ctrl+F)"));

        // Rebuilt every frame: filter 1 keeps only ready rows, and search matches the name plus
        // level, e.g. "Sword +7".
        visible.clear();
        for (EnhancementSimulation.ItemRow row : sim.items()) {
            if (filter != 0 && !isUpgradable(row)) continue;
            if (!search.matches(row.name() + " " + row.level())) continue;
            visible.add(row);
        }

        EnhancementSimulation.ItemRow selected = findSelectedItem(sim);
        // Without a stone list, a shorter 34 px strip shows three fixed slots instead of the 46 px
        // grid.
        boolean narrow = sim.materials().stones() == null || sim.materials().stones().isEmpty();
        int stonesH = narrow ? 34 : 46;
        // The list runs from 34 px below the label down to 6 px above the stones strip.
        int ty = top + 34, th = bottom - stonesH - 6 - ty;

        List<Integer> heights = new ArrayList<>();
        spans.clear();
        int total = 0;
        for (EnhancementSimulation.ItemRow row : visible) {
            // These wrap widths must match drawItemRow's or drawn rows would overlap or leave
            // gaps: the name leaves room for the icon and level, and the rate line uses width
            // minus 30; minimum height 28.
            int h = Math.max(28, (panel.wrapText(row.name(), width - 26
                    - panel.textWidth(row.level(), true) - 8, false).size()
                    + panel.wrapText(describeRate(row), width - 30, false).size()) * 10 + 6);
            heights.add(h);
            // The offset recorded excludes the current row, so each span starts where that row is
            // drawn.
            spans.add(new int[]{total, h});
            total += h + ROW_GAP;
        }
        panel.drawPanel(x - 3, ty - 3, width + 6, th + 6, false);
        int yy = ty - panel.beginPane(LIST, x, ty, width, th, Math.max(0, total - ROW_GAP));
        for (int i = 0; i < visible.size(); i++) {
            int h = heights.get(i);
            if (yy + h >= ty && yy <= ty + th)
                drawItemRow(panel, visible.get(i), selected != null && selected.slot() == visible.get(i).slot(),
                        x, yy, width, h);
            yy += h + ROW_GAP;
        }
        panel.endPane();
        // The empty message tells apart no items at all, a search that matches nothing and a
        // filter that hides everything.
        if (visible.isEmpty())
            if (sim.items().isEmpty())
                panel.drawTitledLine(x + width / 2, ty + th / 2,
                        Localization.translate("Yükseltilebilir eşya yok"), Localization.translate("Silah ya da zırh taşı"));
            else if (!search.getText().isBlank())
                panel.drawTitledLine(x + width / 2, ty + th / 2,
                        Localization.translate("Eşleşen eşya yok"), Localization.translate("Aramayı değiştir"));
            else panel.drawTitledLine(x + width / 2, ty + th / 2,
                        Localization.translate("Hazır eşya yok"), Localization.translate("Taş ya da dayanıklılık eksik"));

        drawStones(panel, sim.materials(), x - 3, bottom - stonesH, width + 11, stonesH);
    }

    /** Tek esya satiri: ad, seviye ve durum. */
    private void drawItemRow(HudPanelRenderer panel, EnhancementSimulation.ItemRow row, boolean selected,
                             int x, int y, int width, int h) {
        // Clicking an unselected row stores its slot; the selected row gets no click action.
        panel.drawRow("i:" + row.slot(), x, y, width, h, selected,
                selected ? null : () -> slot = row.slot());
        panel.drawSquareFrame(x + 3, y + (h - 18) / 2, 18, 0f);
        panel.drawItemSimple(x + 4, y + (h - 18) / 2 + 1, row.icon());
        int levelW = panel.textWidth(row.level(), true);
        // Ad, sagdaki seviyeye yer birakacak genislikte kaydirilir
        List<String> nameLines = panel.wrapText(row.name(), width - 26 - levelW - 8, false);
        int ty = y + 4;
        for (String line : nameLines) {
            panel.drawText(x + 25, ty, line, HudPanelRenderer.opaque(row.color()), selected);
            ty += 10;
        }
        panel.drawTextRight(x + width - 5, y + 4, row.level(), 0xFFF0C766, true);
        // Status colour: grey when maxed, red when blocked, else the server's rate colour made
        // opaque.
        int statusColor = row.maxed() ? 0xFF6E604C
                : row.blocked() != null ? 0xFFE0715A : HudPanelRenderer.opaque(row.rateColor());
        for (String line : panel.wrapText(describeRate(row), width - 30, false)) {
            panel.drawText(x + 25, ty, line, statusColor, false);
            ty += 10;
        }
        String tip = row.name() + " " + row.level() + (row.maxed() ? ""
                : "\n" + Localization.translate("Sonraki: {0} · Başarı {1}", row.next(), row.rateText())) + "\n"
                + Localization.translate("Maks. dayanıklılık {0} / {1}", row.durability(), row.durabilityCap())
                + (row.blocked() != null && !row.maxed() ? "\n" + row.blocked() : "")
                + (selected ? "" : "\n" + Localization.translate("Tıkla: seç (↑ / ↓)"));
        panel.addTooltip(x, y, width, h, tip);
    }

    /** Satir durumu: en ust seviye, engel ya da basari orani. */
    static String describeRate(EnhancementSimulation.ItemRow row) {
        // Maxed rows show the top-level text even if a block reason is present.
        if (row.maxed()) return Localization.translate("En üst seviye");
        return row.blocked() != null ? row.blocked() : Localization.translate("Başarı {0}", row.rateText());
    }

    /** Sol liste altinda sahip olunan yukseltme taslari ve cron bakiyesi. */
    private void drawStones(HudPanelRenderer panel, EnhancementSimulation.Materials materials,
                            int x, int y, int width, int h) {
        panel.drawPanel(x, y, width, h, true);
        if (materials.stones() != null && !materials.stones().isEmpty()) {
            // Taslar 3 sutunluk izgarada; son hucre cron bakiyesi
            int size = materials.stones().size() + 1;
            int cols = 3;
            int rows = (size + cols - 1) / cols;
            int cellW = (width - 8) / cols, cellH = (h - 4) / rows;
            for (int s = 0; s < size; s++) {
                int cx = x + 4 + (s % cols) * cellW, cy = y + 2 + (s / cols) * cellH;
                if (s < materials.stones().size()) {
                    EnhancementSimulation.Stone st = materials.stones().get(s);
                    drawStoneSlot(panel, cx, cy, cellW, cellH, st.icon(), st.count(),
                            st.name() + "\n" + Localization.translate("Sende: {0}", st.count())
                            + "\n" + st.usage());
                } else {
                    drawStoneSlot(panel, cx, cy, cellW, cellH, ICON_CRON, materials.cron(),
                            Localization.translate("Cron Taşı (hesap bakiyesi)\nBakiye: {0}\nKoruma açıkken başarısızlıkta seviye düşmez", materials.cron()));
                }
            }
            return;
        }
        // Without a stone list, three fixed slots show basic crystals, concentrated crystals and
        // the Cron balance.
        int slotW = (width - 8) / 3;
        drawStoneSlot(panel, x + 4, y + 2, slotW, h - 4, ICON_BASIC, materials.soulCrystals(),
                Localization.translate("Ruh Kristali\nSende: {0}\n+0 → +15 arası yükseltmelerde kullanılır", materials.soulCrystals()));
        drawStoneSlot(panel, x + 4 + slotW, y + 2, slotW, h - 4, ICON_CONCENTRATED, materials.essences(),
                Localization.translate("Yoğunlaştırılmış Ruh Kristali\nSende: {0}\n+15 ve üzeri yükseltmelerde kullanılır", materials.essences()));
        drawStoneSlot(panel, x + 4 + slotW * 2, y + 2, slotW, h - 4, ICON_CRON, materials.cron(),
                Localization.translate("Cron Taşı (hesap bakiyesi)\nBakiye: {0}\nKoruma açıkken başarısızlıkta seviye düşmez", materials.cron()));
    }

    private void drawStoneSlot(HudPanelRenderer panel, int x, int y, int width, int h,
                               String icon, int count, String tip) {
        panel.drawItemSimple(x + 2, y + (h - 16) / 2, icon);
        panel.drawText(x + 21, y + (h - 8) / 2, "×" + count, count > 0 ? 0xFFEADBC0 : 0xFF6E604C, false);
        panel.addTooltip(x, y, width, h, tip);
    }

    /** Sag taraf: esya, seviye, yuzde, ilerleme cubugu, basari/basarisizlik. */
    private void renderUpgradeView(HudPanelRenderer panel, EnhancementSimulation sim,
                                   EnhancementSimulation.ItemRow row, int x, int top, int width, int bottom) {
        long now = System.currentTimeMillis();
        // Upgrade requests stay pending until pendingUntil, which syncShown clears on new data.
        boolean pending = now < pendingUntil;
        float flash = panel.animate("result", 0f, 0.9f);
        boolean show = flashText != null && now - flashAt < 2600 && flash > 0.01f;
        float shake = panel.animate("shake", 0f, 2.2f);
        // Horizontal shake of up to ±3 px scaled by the fading animation; below 0.02 the offset is
        // 0 so the boxes settle exactly.
        int shakeX = shake > 0.02f ? Math.round((float) Math.sin(now / 22.0) * 3f * shake) : 0;

        int y = top + 2;
        boolean maxed = row.maxed();
        // 138 covers the input box, the 34 px arrow gap and the output box (52+34+52); maxed rows
        // show only the input box.
        int wellSpace = maxed ? WELL : 138;   // giris → sonuc yan yana

        // sallanma giris ve sonuc kutularina uygulanir
        int gx = x + shakeX;
        drawWell(panel, "in", gx, y, row.icon(), row.level(), 0xC9A04A,
                row.name() + " " + row.level());
        if (!maxed) {
            int outX = gx + WELL + 4;
            // oklar: islem surerken daha hizli akar
            float p = panel.nowSeconds() * (pending ? 3f : 1f) % 1f;
            for (int s = 0; s < 3; s++)
                panel.drawText(outX + 4 + s * 8, y + WELL / 2 - 4, "›",
                        (int) (255f * (float) (0.35 + 0.65 * Math.max(0, Math.sin((p - s / 3f) * Math.PI * 2)))) << 24
                                | 0xF0C766, true);
            outX = gx + WELL + 34;
            drawWell(panel, "out", outX, y, row.icon(), row.next(), 0xF0D493,
                    Localization.translate("Başarıda: {0} {1}", row.name(), row.next()));
            // A gold tint over the output box, with alpha of 20 plus 20 times panel.pulse.
            panel.fillRect(outX + 1, y + 1, WELL - 2, WELL - 2,
                    (int) (20 + 20 * panel.pulse(2f)) << 24 | 0xF0C766);
        }
        // The result border and tint cover both boxes, fading as the result animation falls toward
        // 0.
        if (flash > 0.01f) {
            int fc = flashSuccess ? 0x9BCB6B : 0xE0715A;
            panel.drawBorder(x - 2, y - 2, wellSpace + 4, WELL + 4,
                    (int) (0xFF * flash) << 24 | fc);
            panel.fillRect(x, y, wellSpace, WELL, (int) (0x50 * flash) << 24 | fc);
        }

        // sağ: başarı göstergesi
        int rx = x + wellSpace + 14, rw = x + width - rx;
        if (maxed) {
            panel.drawText(rx, y + 6, "★ PEN", 0xFFF0C766, true);
            int ey = y + 20;
            for (String line : panel.wrapText(Localization.translate("En üst seviye: ekipman en yüksek gücünde"), rw, false)) {
                panel.drawText(rx, ey, line, 0xFFA8957A, false);
                ey += 10;
            }
        } else {
            panel.drawText(rx, y + 2, Localization.translate("BAŞARI ŞANSI"), 0xFF6E604C, false);
            int percentY = y + 14;
            // oran genis alana sigmiyorsa daha kucuk olcekle cizilir
            float scale = panel.textWidth(row.rateText(), true) * 2 <= rw ? 2f : 1.5f;
            // sonuc bildirimi gorunurken buyuk yuzde cizilmez
            if (!show)
                bigs.add(new BigText(rx, percentY,
                        row.rateText(), HudPanelRenderer.opaque(row.rateColor()), scale));
            // The bar sits below the scaled percentage: 9*scale+4 px down, e.g. 22 px at scale 2.
            panel.drawProgressBar("rate:" + row.slot(), rx, percentY + Math.round(9f * scale) + 4,
                    Math.max(20, rw), 4, row.rate(), row.rateColor() & 0xFFFFFF);
            if (row.guaranteed())
                panel.drawText(rx, percentY + Math.round(9f * scale) + 12, Localization.translate("Garanti başarı"),
                        0xFF9BCB6B, false);
            panel.addTooltip(rx, y, rw, WELL,
                    Localization.translate("Başarı şansı: {0}\nFailstack +{1} dahil", row.rateText(), sim.failstack())
                            + (row.guaranteed() ? "\n" + Localization.translate("Yıkım sayacı dolu: bu deneme garantili") : ""));
        }
        int ty = y + WELL + 6;
        for (String line : panel.wrapText(row.name(), width, true)) {
            panel.drawText(x, ty, line, HudPanelRenderer.opaque(row.color()), true);
            ty += 10;
        }
        panel.drawText(x, ty, maxed ? Localization.translate("★ PEN · en üst seviye ★") : row.level() + "  →  " + row.next(), 0xFFF0C766, true);
        ty += 14;

        // alt: koruma bandi + durum yazisi + yukselt dugmesi; durum yazisi kadar yukari uzar
        int footerY = bottom - 22;
        // Protection applies only to a non-maxed item that needs Cron; with protection on and too
        // little balance, short_ blocks the upgrade and explains why.
        boolean protecting = !maxed && row.cronNeeded() > 0;
        boolean short_ = protecting && protect && row.cronHave() < row.cronNeeded();
        boolean can = isUpgradable(row) && !short_ && !pending;
        String status = pending ? Localization.translate("Örs işliyor") : maxed ? null
                : short_ ? Localization.translate("Cron Taşı yetersiz (koruma açık)") : row.blocked();
        List<String> statusLines = status == null ? List.of() : panel.wrapText(status, width, false);
        // Status lines stack upward from the footer, and the protection strip sits 18 px above
        // them, so the stats pane above shrinks as these grow.
        int statusY = footerY - 4 - statusLines.size() * 10;
        int coronY = statusY - (protecting ? 18 : 0);

        if (protecting) {
            panel.drawCheckbox(x, coronY + 2, protect, Localization.translate("Cron Taşı ile koru"),
                    () -> { protect = !protect; });
            String clamp = Localization.translate("{0} / bakiye {1}", row.cronNeeded(), row.cronHave());
            int clampW = panel.textWidth(clamp, false);
            panel.drawItemSimple(x + width - clampW - 20, coronY - 1, ICON_CRON);
            panel.drawText(x + width - clampW, coronY + 4, clamp,
                    row.cronHave() >= row.cronNeeded() ? 0xFF9BCB6B : 0xFFE0715A, false);
            panel.addTooltip(x, coronY, width, 16, (protect
                    ? Localization.translate("Koruma açık") : Localization.translate("Koruma kapalı")) + Localization.translate(" · tıkla ya da P\nBaşarısızlıkta seviye düşmez; {0} Cron Taşı harcar (bakiyen {1})", row.cronNeeded(), row.cronHave()));
        }
        int sy = statusY;
        for (String line : statusLines) {
            panel.drawText(x, sy, line, pending ? 0xFFA8957A : 0xFFE0715A, false);
            sy += 10;
        }
        // When can is false the button gets state 3 and no action, and its tooltip gives the same
        // reason as the status text.
        panel.drawButton("go", x, footerY, width, 22,
                maxed ? Localization.translate("MAKSİMUM SEVİYEYE ULAŞILDI")
                        : pending ? Localization.translate("YÜKSELTİLİYOR") : Localization.translate("YÜKSELT"),
                can ? 1 : 3, can, can ? () -> startUpgrade(row) : null);
        panel.addTooltip(x, footerY, width, 22, can
                ? Localization.translate("Yükselt: {0} → {1}\nKısayol: Enter", row.level(), row.next())
                : maxed ? Localization.translate("En üst seviye")
                : pending ? Localization.translate("Sonuç bekleniyor") : status);

        // islem surerken dugmenin altinda kayan isik
        if (pending)
            panel.fillRect(x + Math.round((width - 40) * (panel.nowSeconds() * 1.5f % 1f)),
                    footerY + 19, 40, 2, 0xC0F0D493);

        // orta: statlar, sigmazsa kaydirilabilir
        int statsY = ty, statsH = coronY - statsY - 6;
        EnhancementSimulation.Odds odds = maxed ? null : row.odds();
        List<EnhancementSimulation.Gain> gains = maxed ? null : row.gains();

        // Gains height: a 12 px heading, 12 px per gain (at least one for the "no change" line)
        // and 6 px after.
        int gainsH = gains == null ? 0 : 12 + Math.max(1, gains.size()) * 12 + 6;
        // Sums the fixed rows drawn below and the odds section so the pane can scroll over the
        // full content.
        int totalH = (maxed ? 24 : 58) + oddsHeight(odds) + gainsH;

        // Nine pixels are held back for the scrollbar; rowY starts shifted up by the scroll
        // offset.
        int rowY = statsY - panel.beginPane(STATS, x, statsY, width - 9, Math.max(10, statsH), totalH);
        int seriesW = width - 9;
        if (gains != null) {
            panel.drawText(x, rowY, Localization.translate("SONRAKİ SEVİYEDE ({0})", row.next()), 0xFF6E604C, false);
            rowY += 12;
            if (gains.isEmpty()) {
                panel.drawText(x, rowY, Localization.translate("Statlar değişmiyor"), 0xFFA8957A, false);
                panel.addTooltip(x, rowY - 2, seriesW, 12, Localization.translate("Bu adım statları değiştirmiyor; seviye bir sonraki adımlar için yükselir."));
                rowY += 12;
            }
            for (EnhancementSimulation.Gain gain : gains) {
                panel.drawKeyValue(x, rowY, seriesW, gain.label(),
                        gain.before() + " → " + gain.after(), 0xFF9BCB6B);
                panel.addTooltip(x, rowY - 2, seriesW, 12,
                        Localization.translate("{0}: şimdi {1}, {2} olunca {3}", gain.label(), gain.before(), row.next(), gain.after()));
                rowY += 12;
            }
            rowY += 6;
        }
        if (!maxed) {
            // With no stone icon from the server, a name starting with the concentrated prefix
            // picks the concentrated icon, else the basic one.
            panel.drawItemSimple(x, rowY - 4, row.stoneIcon() != null && !row.stoneIcon().isEmpty()
                    ? row.stoneIcon() : row.stoneName().startsWith("Yoğun") || row.stoneName().startsWith("Concentrated")
                    ? ICON_CONCENTRATED : ICON_BASIC);
            panel.drawKeyValue(x + 20, rowY, seriesW - 20, row.stoneName(),
                    row.stonesHave() + " / " + row.stonesNeeded(), row.stonesHave() >= row.stonesNeeded() ? 0xFF9BCB6B : 0xFFE0715A);
            panel.addTooltip(x, rowY - 2, seriesW, 12,
                    Localization.translate("{0}: {1} gerekiyor, sende {2}", row.stoneName(), row.stonesNeeded(), row.stonesHave()));
            rowY += 12;
        }
        panel.drawKeyValue(x, rowY, seriesW, Localization.translate("Maks. dayanıklılık"),
                row.durability() + " / " + row.durabilityCap(),
                row.durability() < row.durabilityLoss() ? 0xFFE0715A : 0xFFEADBC0);
        panel.addTooltip(x, rowY - 2, seriesW, 12,
                Localization.translate("Başarısızlıkta −{0} maks. dayanıklılık\nDemircide Tamir Taşıyla yenilenir", row.durabilityLoss()));
        rowY += 12;
        if (!maxed) {
            panel.drawKeyValue(x, rowY, seriesW, Localization.translate("Başarısızlıkta kayıp"),
                    Localization.translate("−{0} dayanıklılık", row.durabilityLoss()), 0xFFA8957A);
            rowY += 12;
            // Example: pity 3 of cap 5 shows "2 left"; at 5 or above it shows guaranteed. The bar
            // divides by at least 1, so a cap of 0 cannot divide by zero.
            int pityLeft = Math.max(0, row.pityCap() - row.pity());
            panel.drawKeyValue(x, rowY, seriesW, Localization.translate("Yıkım sayacı (garanti)"),
                    row.pity() + " / " + row.pityCap() + " · "
                            + (pityLeft == 0 ? Localization.translate("garantili") : Localization.translate("{0} kaldı", pityLeft)),
                    pityLeft == 0 ? 0xFFF0C766 : 0xFFA8957A);
            panel.drawProgressBar("pity:" + row.slot(), x, rowY + 10, seriesW, 3,
                    (double) row.pity() / Math.max(1, row.pityCap()),
                    pityLeft == 0 ? 0xF0C766 : 0xE0715A);
            panel.addTooltip(x, rowY - 2, seriesW, 16, Localization.translate("Her başarısızlık sayacı artırır; dolunca bir sonraki deneme garantilidir."));
            rowY += 18;
        }
        if (odds != null) drawOdds(panel, odds, sim.failstack(), x, rowY, seriesW);
        panel.endPane();

        long elapsed = now - flashAt;
        if (show) {
            // Full opacity for 2000 ms, then a linear fade to 0 at 2600 ms, e.g. 0.5 at 2300 ms.
            float alpha = elapsed < 2000 ? 1f : 1f - (elapsed - 2000) / 600f;
            String big = flashSuccess ? Localization.translate("BAŞARILI!") : Localization.translate("BAŞARISIZ");
            int color = flashSuccess ? 0x9BCB6B : 0xE0715A;
            // The box is wide enough for the big word at double size or the info text, plus 24,
            // but never wider than the column.
            int bw = Math.min(width, Math.max(panel.textWidth(big, true) * 2, panel.textWidth(flashText, false)) + 24);
            List<String> info = panel.wrapText(flashText, bw - 16, false);
            int bh = 30 + info.size() * 10;
            // Centred horizontally in the column and vertically over the boxes.
            int bx = x + (width - bw) / 2, byy = y + (WELL - bh) / 2 + 4;
            panel.fillRect(bx, byy, bw, bh, (int) (0xF2 * alpha) << 24 | color);
            panel.fillRect(bx + 1, byy + 1, bw - 2, bh - 2, (int) (0xF2 * alpha) << 24 | 0x1A140F);
            // The big word is queued for scaled drawing in extractExtraContent rather than drawn
            // here.
            bigs.add(new BigText(bx + (bw - panel.textWidth(big, true) * 2) / 2, byy + 6,
                    big, (int) (0xFF * alpha) << 24 | color, 2f));
            int iy = byy + 26;
            for (String line : info) {
                panel.drawTextCenter(bx + bw / 2, iy, line, (int) (0xFF * alpha) << 24 | 0xEADBC0, false);
                iy += 10;
            }
        }
    }

    /** Basari araliklari bolumunun yuksekligi; daha once cizildiyse olculen deger. */
    int oddsHeight(EnhancementSimulation.Odds odds) {
        // After a first draw the measured height is reused; because it is one field shared by all
        // items, the first frame after switching items uses the previous item's measurement.
        if (odds == null) return 0;
        if (oddsDrawnH > 0) return oddsDrawnH;
        // First-frame estimate: 31 px of header plus 11 for the no-attempt line, or 11 for the
        // totals line, 12 per bracket and 12 for the closing note.
        return 31 + (odds.attempts() == 0 ? 11 : 11 + odds.brackets().size() * 12 + 12);
    }

    /** Son cizimde olculen basari araliklari yuksekligi. */
    private int oddsDrawnH = -1;

    private void drawOdds(HudPanelRenderer panel, EnhancementSimulation.Odds odds, int fs,
                          int x, int y, int w) {
        int my = y;
        panel.fillRect(x, my, w, 1, 0x40F0D493);
        my += 6;
        panel.drawText(x, my, Localization.translate("BAŞARILI BASIŞLAR · FS ARALIKLARI"), 0xFF6E604C, false);
        panel.addTooltip(x, my - 2, w, 11, Localization.translate("Diğer oyuncuların bu adımdaki başarılı basışları hangi failstack aralıklarında geldi\nSon {0} gün · isim yok · garantili denemeler sayılmaz", odds.days()));
        my += 12;
        for (String line : panel.wrapText(odds.scope(), w, false)) {
            panel.drawText(x, my, line, 0xFFF0C766, false);
            my += 11;
        }
        if (odds.attempts() == 0) {
            for (String line : panel.wrapText(Localization.translate("Son {0} günde kayıtlı deneme yok", odds.days()), w, false)) {
                panel.drawText(x, my, line, 0xFFA8957A, false);
                my += 11;
            }
            // The measured height includes a 4 px margin so the next oddsHeight call matches what
            // was drawn.
            oddsDrawnH = my - y + 4;
            return;
        }
        for (String line : panel.wrapText(Localization.translate("{0} deneme · {1} başarı", odds.attempts(), odds.successes())
                + (odds.successes() > 0 ? " · " + Localization.translate("ortanca {0} FS", odds.fsMedian()) : ""), w, false)) {
            panel.drawText(x, my, line, 0xFFA8957A, false);
            my += 11;
        }
        // 100 is only used to measure the widest percentage text so the right column fits
        // three-digit values.
        int scale = 100;
        // Range labels are measured against a fixed template, so all bars start at the same x.
        int labelW = panel.textWidth("000–000 FS", false) + 6;
        int pctW = panel.textWidth(Localization.translate("%{0} · oran %{1}", scale, scale), false) + 6;
        int barX = x + labelW, barW = Math.max(16, w - labelW - pctW);
        for (EnhancementSimulation.Bracket bracket : odds.brackets()) {
            String range = bracket.lo() == bracket.hi()
                    ? bracket.lo() + " FS" : bracket.lo() + "–" + bracket.hi() + " FS";
            // The bracket holding the current failstack, bounds inclusive, is drawn in violet and
            // bold.
            boolean yours = fs >= bracket.lo() && fs <= bracket.hi();
            panel.drawText(x, my, range, yours ? 0xFF9B6BE0 : 0xFFEADBC0, yours);
            panel.fillRect(barX, my + 3, barW, 3, 0xFF0C0906);
            // Fill width is share percent of the bar, e.g. share 25 on an 80 px bar gives 20 px.
            panel.fillRect(barX, my + 3, Math.round(barW * bracket.share() / 100f), 3, 0xFFF0C766);
            panel.drawTextRight(x + w, my, Localization.translate("%{0} · oran %{1}", bracket.share(), bracket.rate()),
                    bracket.successes() > 0 ? 0xFF9BCB6B : 0xFF6E604C, false);
            panel.addTooltip(x, my - 1, w, 12, range + ": " + Localization.translate("{0} deneme, {1} başarı\nBaşarıların %{2}'i bu aralıkta · bu aralıkta başarı oranı %{3}", bracket.attempts(), bracket.successes(), bracket.share(), bracket.rate()) + (yours ? "\n" + Localization.translate("Senin FS'in bu aralıkta") : ""));
            my += 12;
        }
        // A negative belowYou means there is no comparison figure, so only the player's failstack
        // is shown.
        String note = odds.belowYou() < 0
                ? Localization.translate("Senin FS: +{0}", fs)
                : Localization.translate("Senin FS +{0} · başarıların %{1}'i daha düşük FS ile", fs, odds.belowYou());
        my++;
        for (String line : panel.wrapText(note, w, false)) {
            panel.drawText(x, my, line, 0xFF9B6BE0, false);
            my += 11;
        }
        oddsDrawnH = my - y + 4;
    }

    /** Ikonlu kutu: ustune gelince parlar, altta deger etiketi, uzerinde ipucu. */
    private void drawWell(HudPanelRenderer panel, String key, int x, int y, String icon,
                          String value, int color, String tip) {
        boolean over = panel.isHovered(x, y, WELL, WELL);
        // Each box has its own hover animation key, so boxes brighten independently.
        float hover = panel.animate("well:" + key, over ? 1f : 0f, 12f);
        panel.drawSquareFrame(x, y, WELL, 0.4f + 0.6f * hover);
        int glow = (int) (96 + 96 * hover) << 24 | (color & 0xFFFFFF);
        panel.fillRect(x + 1, y + 1, WELL - 2, 1, glow);
        // If the icon cannot be drawn large, a plain item render placed near the centre is used
        // instead.
        if (!panel.drawItemOrIcon(x + 10, y + 6, icon, true, -1))
            panel.drawItemSimple(x + 18, y + 12, icon);
        // deger, okunsun diye koyu bir zemin uzerine yazilir
        int textW = panel.textWidth(value, true) + 6;
        // The value label sits on a dark strip along the bottom of the box.
        panel.fillRect(x + (WELL - textW) / 2, y + WELL - 12, textW, 10, 0xD0120E0B);
        panel.drawTextCenter(x + WELL / 2, y + WELL - 11, value, 0xFFF0C766, true);
        panel.addTooltip(x, y, WELL, WELL, tip);
    }

    /** Olcekli cizilen buyuk yazi. */
    record BigText(int x, int y, String text, int color, float size) {}

    @Override
    protected void extractExtraContent(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        // Buyuk yazilar matris olcegiyle, golgesiyle birlikte cizilir
        if (kit == null) return;
        for (BigText b : bigs) {
            // Text size is multiplied by the panel's scale so big text keeps its size relative to
            // the panel.
            float k = b.size() * kit.getScale();
            MutableComponent text = Component.literal(b.text()).withStyle(s -> s.withBold(true));
            g.pose().pushMatrix();
            g.pose().translate(kit.toScreenX(b.x()), kit.toScreenY(b.y()));
            g.pose().scale(k, k);
            // The shadow is offset by one unit and keeps only an alpha of three quarters of the
            // text alpha with black RGB, e.g. 0xFF becomes 0xBF.
            g.text(font, text, 1, 1, (b.color() >>> 24) * 3 / 4 << 24, false);
            g.text(font, text, 0, 0, b.color(), false);
            g.pose().popMatrix();
        }
    }

    private void startUpgrade(EnhancementSimulation.ItemRow row) {
        Minecraft mc = Minecraft.getInstance();
        // Without a connection nothing is sent and no pending state is set.
        if (mc.getConnection() == null) return;
        mc.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.ANVIL_USE, 1f));
        // Pending lasts up to 3 s, or until syncShown sees new data.
        pendingUntil = System.currentTimeMillis() + 3000;
        // Sends the item slot and 1 for protection only when it is on and the item actually needs
        // Cron.
        mc.getConnection().sendCommand("yukseltisle " + row.slot()
                + " " + (protect && row.cronNeeded() > 0 ? 1 : 0));
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Arama kutusunun disina sol tiklaninca odak birakilir
        if (event.button() == 0 && !search.isHovered(event.x(), event.y())) search.unfocus();
        return super.mouseClicked(event, doubleClick);
    }

    /**
     * Kisayollar: V Valks Cikar, L FS listem, Ctrl+F arama, F filtre, Yukari/Asagi secim,
     * P koruma, Enter yukseltir ya da Valks cikarir.
     */
    @Override
    protected boolean handleKeyShortcut(int keyCode, int modifiers) {
        // Both the main and numpad Enter keys count.
        boolean enter = keyCode == InputConstants.KEY_RETURN || keyCode == InputConstants.KEY_NUMPADENTER;
        // Arama odaktayken yalniz Enter ve Esc islenir
        if (search.isActive()) {
            // Other keys return false while the search box is active; Enter and Esc only drop
            // focus, so Esc does not close the screen.
            if (!enter && keyCode != InputConstants.KEY_ESCAPE) return false;
            search.unfocus();
            return true;
        }
        EnhancementSimulation sim = sheet;
        if (sim == null) return false;
        if (keyCode == InputConstants.KEY_V && sim.extract() != null) {
            extractView = !extractView;
            fsView = false;
            playClickSound();
            return true;
        }
        if (keyCode == InputConstants.KEY_L && sim.fsList() != null) {
            fsView = !fsView;
            extractView = false;
            playClickSound();
            return true;
        }
        // Enter is swallowed in the FS list view so it cannot start an upgrade of the item behind
        // it.
        if (enter && fsView && sim.fsList() != null) return true;
        if (enter && extractView && sim.extract() != null) {
            // Same conditions as the extract button: server permission and no extraction in
            // flight.
            if (sim.extract().can() && System.currentTimeMillis() >= extractPendingUntil)
                startExtract(sim.extract());
            return true;
        }
        // Ctrl+F is checked before plain F so it focuses search instead of cycling the filter.
        if (keyCode == InputConstants.KEY_F && (modifiers & GLFW.GLFW_MOD_CONTROL) != 0) {
            setFocused(search.getBox());
            search.getBox().setFocused(true);
            return true;
        }
        if (keyCode == InputConstants.KEY_F) {
            // Cycles through the filter modes, wrapping back to 0 after the last.
            filter = (filter + 1) % FILTERS.length;
            kit.scrollPane(LIST, 0, true);
            playClickSound();
            return true;
        }
        if (keyCode == InputConstants.KEY_UP || keyCode == InputConstants.KEY_DOWN) {
            moveSelection(sim, keyCode == InputConstants.KEY_DOWN ? 1 : -1);
            return true;
        }
        EnhancementSimulation.ItemRow selected = findSelectedItem(sim);
        // P works only when protection applies to the selected item, matching when the checkbox is
        // shown.
        if (keyCode == InputConstants.KEY_P && selected != null
                && !selected.maxed() && selected.cronNeeded() > 0) {
            protect = !protect;
            playClickSound();
            return true;
        }
        if (enter && selected != null) {
            // Same checks as the upgrade button: ready, enough Cron if protecting, and no request
            // in flight.
            boolean short_ = selected.cronNeeded() > 0 && protect && selected.cronHave() < selected.cronNeeded();
            if (isUpgradable(selected) && !short_ && System.currentTimeMillis() >= pendingUntil)
                startUpgrade(selected);
            return true;
        }
        return false;
    }

    /** Yukari/asagi tusu secimi bir satir kaydirir; liste basa/sona donmez. */
    private void moveSelection(EnhancementSimulation sim, int direction) {
        // Works on the rows from the last drawn frame; with none there is nothing to move to.
        if (visible.isEmpty()) return;
        EnhancementSimulation.ItemRow selected = findSelectedItem(sim);
        int idx = -1;
        for (int i = 0; i < visible.size(); i++)
            if (selected != null && visible.get(i).slot() == selected.slot()) idx = i;
        // A selection missing from the visible rows moves to the first row; otherwise the index is
        // clamped, e.g. index 0 with Up stays 0 and returns early with no sound.
        int next = idx < 0 ? 0 : Math.max(0, Math.min(visible.size() - 1, idx + direction));
        if (next == idx) return;
        slot = visible.get(next).slot();
        playClickSound();
        // spans comes from the last renderItemList call, so the guard covers a list that changed
        // since then. ensureVisible gets the row's top and bottom offsets inside the pane.
        if (next < spans.size())
            kit.ensureVisible(LIST, spans.get(next)[0], spans.get(next)[0] + spans.get(next)[1]);
    }

    static String formatFailstack(int current, int permanent) {
        // Example: (12, 5) gives the translated "+12 FS (kalıcı +5)" form; (12, 0) gives "+12 FS".
        return permanent > 0
                ? Localization.translate("+{0} FS (kalıcı +{1})", current, permanent)
                : "+" + current + " FS";
    }

    /** Valks Cikar rozetinin ipucu metni. */
    static String describeExtract(EnhancementSimulation.ScrollInfo scroll) {
        // Tooltip: heading, optional summary, the requirement text, optional reason and the click
        // or V hint, one per line.
        StringBuilder s = new StringBuilder(Localization.translate("Valks çıkar")).append('\n');
        if (scroll.summary() != null) s.append(scroll.summary()).append('\n');
        s.append(scroll.need());
        if (scroll.reason() != null) s.append('\n').append(scroll.reason());
        return s.append('\n').append(Localization.translate("Tıkla ya da V: ayrıntılar")).toString();
    }
}
