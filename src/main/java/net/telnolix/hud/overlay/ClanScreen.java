/*
 * Draws the clan panel and turns its clicks and keys into server payloads. Each call to
 * renderContent hides every text box and clears the logo slots, then builds the view from the
 * client's clan sheet: a loading line while no sheet exists, the create form outside a clan,
 * otherwise the tab bar and one tab body. Tab, member page, quest sub-tab, the armed confirmation
 * and the logo canvas are local fields that persist between calls. Scrolling areas are measured in
 * one pass and painted in a second, offset by the pane scroll. extractExtraContent later blits the
 * cached logo texture into the slots that the latest renderContent recorded.
 */
package net.telnolix.hud.overlay;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.telnolix.hud.KnglCraftHudMod;
import org.lwjgl.glfw.GLFW;

/**
 * Klan paneli: {@link KnglCraftHudMod#getClientClanData()} ve onun {@link ClanState} sayfası.
 * Klanda değilken kuruluş formu, klandayken altı sekme ({@link ClanState#TABS}): GENEL (özet,
 * kasa ve {@link NodeWarPanel}), ÜYELER (sayfalı), İLİŞKİLER, GÖREVLER ({@link ClanState#QUEST_TABS}),
 * BECERİLER ve LOGO (32×32 piksel çizim). Sekme seçimi yereldir; sunucuya gitmez.
 *
 * <p>Gönderilenler (JSON gövdeler ham UTF-8, uzunluk öneki yok):
 * <ul>
 *   <li>KLAN KUR → {@link ClanCreatePayload} {@code {"name":"Kartal","tag":"KRT"}}</li>
 *   <li>üye satırındaki eylem → {@link ClanMemberActionPayload} {@code {"action":"<MemberAction.key>","member":"Ali"}};
 *       {@code confirm} işaretli eylem ilk tıklamada "ONAYLA" olur, 5 sn içindeki ikinci tıklama gönderir</li>
 *   <li>DAVET ET (canInvite) → {@link ClanMemberActionPayload} {@code {"action":"invite","member":"Veli"}}</li>
 *   <li>görev düğmesi → {@link ClanQuestActionPayload} {@code {"action":"<ClanQuest.action>","id":"<görev id>"}}</li>
 *   <li>beceri düğmesi → {@link ClanQuestActionPayload} {@code {"action":"<ClanSkill.action>","id":"<beceri id>"}}
 *       (becerilerin kendi kanalı yok; eylem adını sunucu verir)</li>
 *   <li>YATIR → {@link ClanBankDepositPayload} {@code {"amount":2500}} ("2.5k" gibi yazılabilir)</li>
 *   <li>LOGO / KAYDET → {@link ClanLogoPixelsPayload}: 4096 ham bayt, 32×32 piksel satır satır, her piksel
 *       A, R, G, B ({@link ClanLogoCache}'in hex logoyu okuduğu sıra)</li>
 *   <li>Node Savaşı düğmeleri ({@link NodeWarPanel}) → NodeWarViewActionPayload
 *       {@code {"op":"clan","arg":"apply"|"withdraw"|"join"|"leave"}}</li>
 * </ul>
 */
@Environment(EnvType.CLIENT)
public class ClanScreen extends PanelScreen {

    /**
     * Pane ids given to beginPane; getMainPane reports one of these for the open tab, and on the
     * relations tab it reports only the allies list.
     */
    static final String OVERVIEW = "clan_overview", ALLIES = "clan_allies", ENEMIES = "clan_enemies",
            QUESTS = "clan_quests", SKILLS = "clan_skills";
    /** Onaylı üye eyleminin ikinci tıklamayı beklediği süre. */
    static final long CONFIRM_MS = 5000L;
    /**
     * LOGO is the canvas side in pixels and CELL the panel units drawn per pixel, so the grid is
     * 32 × 6 = 192 units square; ROW_H is a member row's height, and ROW_GAP is also the gap
     * between quest and skill cards.
     */
    static final int LOGO = 32, CELL = 6, ROW_H = 34, ROW_GAP = 4;
    /** Logo paleti (ARGB); ilk renk saydamdır, silgi olarak kullanılır. */
    static final int[] PALETTE = {0x00000000, 0xFF000000, 0xFFFFFFFF, 0xFF7F7F7F, 0xFFC0C0C0, 0xFFB02E26,
            0xFFF9801D, 0xFFFED83D, 0xFF80C71F, 0xFF5E7C16, 0xFF169C9C, 0xFF3AB3DA, 0xFF3C44AA, 0xFF8932B8,
            0xFFC74EBD, 0xFFF38BAA, 0xFF835432, 0xFFF0C766};

    /** Açık sekme; {@code new ClanScreen(n)} n'den açar. */
    int tab;
    /**
     * Member page index; renderMembers clamps it to 0..pages-1 on every call, so a shrinking
     * member list never leaves it past the end.
     */
    private int page;
    /**
     * Index of the quest sub-tab; it also serves as the quest size that renderQuests filters on.
     */
    private int questTab;
    /** Kurulmuş (ikinci tıklamayı bekleyen) eylemin anahtarı ve kurulduğu an. */
    private String armed;
    /**
     * Time in milliseconds at which armed was set; isArmed compares it against CONFIRM_MS.
     */
    private long armedAt;
    /**
     * Created in init and null before it, which is why boxes() skips nulls.
     */
    private EditBox nameBox, tagBox, depositBox, inviteBox;

    /**
     * The editable canvas, ARGB, row-major with index py * 32 + px; edits stay here until
     * sendLogo, and loadPixels overwrites them.
     */
    private final int[] pixels = new int[LOGO * LOGO];
    /**
     * The server hex that was last loaded into pixels; renderLogo reloads only when the sheet's
     * hex differs from it.
     */
    private String loadedHex;
    /**
     * logoDirty marks local edits, which block reloading and enable reset and save. painting is
     * set when a left click lands on the canvas, so drags keep painting until release. logoShown
     * is set only when the logo tab has drawn, so paintAt refuses clicks while another tab is
     * showing.
     */
    private boolean logoDirty, painting, logoShown;
    /**
     * Selected palette index; it starts at 1, the first opaque colour, rather than at the eraser.
     */
    private int color = 1;
    /**
     * Canvas top-left in panel units, stored by renderLogo so that paintAt can map mouse positions
     * onto the same grid.
     */
    private int gridX, gridY;
    /** Bu karede logo dokusunun çizileceği yerler: {x, y, boyut} (panel koordinatı). */
    private final List<int[]> logoSlots = new ArrayList<>();

    /**
     * Opens on the first tab, GENEL.
     */
    public ClanScreen() {
        this(0);
    }

    public ClanScreen(int tab) {
        super(Localization.translate("Klan"));
        // "clan:N" arrives as 0..5; anything else opens the nearest tab.
        this.tab = Math.max(0, Math.min(ClanState.TABS.length - 1, tab));
    }

    /**
     * Fixed panel and inner sizes; every coordinate in the draw methods is in these panel units,
     * not in screen pixels.
     */
    @Override protected int getPanelWidth() { return 600; }
    @Override protected int getPanelHeight() { return 340; }
    @Override protected int getInnerWidth() { return 560; }
    @Override protected int getInnerHeight() { return 300; }

    @Override
    protected String getMainPane() {
        // While a text box has focus the arrow keys belong to it.
        if (focusedBox() != null) return null;
        // Tabs 1 (members) and 5 (logo) report no pane, and tab 2 reports the allies pane, not the
        // enemies pane.
        return switch (tab) {
            case 0 -> OVERVIEW;
            case 2 -> ALLIES;
            case 3 -> QUESTS;
            case 4 -> SKILLS;
            default -> null;
        };
    }

    @Override
    protected void init() {
        super.init();
        // The four boxes are always added here; renderContent hides them, and each box shows only
        // while its tab draws it through renderFieldBox.
        nameBox = addRenderableWidget(TextUtils.createSearchBox(font, Localization.translate("Klan adı"), 24));
        tagBox = addRenderableWidget(TextUtils.createSearchBox(font, Localization.translate("Etiket"), 6));
        depositBox = addRenderableWidget(TextUtils.createSearchBox(font, Localization.translate("Miktar (ör. 2.5k)"), 16));
        inviteBox = addRenderableWidget(TextUtils.createSearchBox(font, Localization.translate("Oyuncu adı"), 16));
    }

    /**
     * Collects the boxes that exist, so focusedBox and renderContent can run before init.
     */
    private List<EditBox> boxes() {
        List<EditBox> out = new ArrayList<>();
        for (EditBox b : new EditBox[]{nameBox, tagBox, depositBox, inviteBox}) if (b != null) out.add(b);
        return out;
    }

    private EditBox focusedBox() {
        // Visibility is part of the check: a box that renderContent has hidden counts as unfocused
        // even if it still holds focus.
        for (EditBox b : boxes()) if (b.isVisible() && b.isFocused()) return b;
        return null;
    }

    private static <T> List<T> list(List<T> l) {
        // Treats a list the server left out as empty, so the loops below need no null checks.
        return l == null ? List.of() : l;
    }

    /** Üye sayfası sayısı; üye listesi gelmemişse bir sayfa. */
    private static int pages(ClanState s) {
        // A sheet with no member list still gives one page, so the pager shows "1 / 1" rather than
        // zero pages.
        return s.members() == null ? 1 : s.memberPages();
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Gönderim
    // ---------------------------------------------------------------------------------------------------------------

    private static void sendMember(String action, String member) {
        // Gson builds the JSON, so quotes or backslashes in a member name are escaped; row actions
        // and invites both use this one shape.
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        o.addProperty("member", member);
        ClientPlayNetworking.send(new ClanMemberActionPayload(o.toString()));
    }

    /**
     * Returns a deferred sender, used by both quest and skill cards; a skill's action travels on
     * the quest payload with the skill id in "id".
     */
    private static Runnable questAction(String action, String id) {
        // A card without an action gets no callback, so its button is drawn disabled.
        if (action == null || action.isEmpty()) return null;
        return () -> {
            JsonObject o = new JsonObject();
            o.addProperty("action", action);
            o.addProperty("id", id);
            ClientPlayNetworking.send(new ClanQuestActionPayload(o.toString()));
        };
    }

    private void sendCreate() {
        // Both values are stripped, and nothing is sent if either is empty; this matters because
        // Enter in either box reaches here even while the KLAN KUR button is disabled.
        String name = nameBox.getValue().strip(), tag = tagBox.getValue().strip();
        if (name.isEmpty() || tag.isEmpty()) return;
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.addProperty("tag", tag);
        ClientPlayNetworking.send(new ClanCreatePayload(o.toString()));
    }

    private void sendInvite() {
        // The box is cleared only when a name is actually sent, so an empty Enter leaves nothing
        // changed.
        String name = inviteBox.getValue().strip();
        if (name.isEmpty()) return;
        inviteBox.setValue("");
        sendMember("invite", name);
    }

    private void sendDeposit() {
        double amount;
        try {
            // Parsing follows the hint, so per the class comment "2.5k" gives 2500; a parse
            // failure becomes 0 and is handled by the check below.
            amount = PriceFormat.parsePrice(depositBox.getValue());
        } catch (IllegalArgumentException e) {
            amount = 0;
        }
        // The box is cleared whether the amount is accepted or rejected.
        depositBox.setValue("");
        // The box hint doubles as the error line; it goes back to the normal hint after a deposit.
        if (!(amount > 0)) {
            // Written as !(amount > 0) so that NaN is rejected as well as zero and negatives.
            depositBox.setHint(Component.literal(Localization.translate("Geçerli bir miktar yaz")));
            return;
        }
        depositBox.setHint(Component.literal(Localization.translate("Miktar (ör. 2.5k)")));
        JsonObject o = new JsonObject();
        // Whole amounts are sent as integers: 2500.0 becomes {"amount":2500}, while 2.5 stays
        // {"amount":2.5}.
        long whole = (long) amount;
        if (whole == amount) o.addProperty("amount", whole);
        else o.addProperty("amount", amount);
        ClientPlayNetworking.send(new ClanBankDepositPayload(o.toString()));
    }

    /**
     * Eylem düğmesine basış: onaysız eylem hemen gider; onaylı eylemin ilk basışı onu kurar,
     * {@link #CONFIRM_MS} içinde aynı eyleme ikinci basış gönderir. Gönderilecekse {@code true}.
     */
    boolean pressAction(String key, boolean confirm, long now) {
        // Example: a press at t=1000 arms the key and returns false. A second press at t=4000
        // sends, since 3000 ≤ 5000. At t=7000 it would arm again instead. Pressing a different
        // confirm key replaces the armed one.
        if (confirm && !isArmed(key, now)) {
            armed = key;
            armedAt = now;
            return false;
        }
        // Any press that sends clears armed, so a non-confirm action also cancels a pending
        // confirmation.
        armed = null;
        return true;
    }

    boolean isArmed(String key, long now) {
        // key.equals(armed) is false when armed is null, so nothing counts as armed before the
        // first press.
        return key.equals(armed) && now - armedAt <= CONFIRM_MS;
    }

    private void memberAction(ClanState.ClanMember m, ClanState.MemberAction a) {
        // The key joins member name and action key, so the same action on two rows is armed
        // separately.
        if (pressAction(m.name() + "/" + a.key(), a.confirm(), System.currentTimeMillis())) sendMember(a.key(), m.name());
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Çizim
    // ---------------------------------------------------------------------------------------------------------------

    @Override
    protected void renderContent(HudPanelRenderer r) {
        // Hiding every box first means only the boxes that the open tab lays out this call end up
        // visible.
        for (EditBox b : boxes()) b.setVisible(false);
        // Both are reset on each call; they are filled again only by what this call draws.
        logoSlots.clear();
        logoShown = false;
        r.drawCloseButton(this::onClose);
        ClanData data = KnglCraftHudMod.getClientClanData();
        ClanState s = data.getSheet();
        // Until the server has sent a sheet, only the header and a loading line are drawn, with no
        // tabs.
        if (s == null) {
            r.drawHeader(Localization.translate("KLAN"), null);
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2, Localization.translate("Yükleniyor"), null);
            return;
        }
        r.drawHeader(s.title(), s.clanLine());
        // Outside a clan only the create form shows; handleKeyShortcut likewise ignores tab keys
        // in this state.
        if (!s.inClan()) {
            renderCreate(r, s.create());
            return;
        }
        // Logo and role tag sit left of the close button.
        int lx = r.getWidth() - HudPanelRenderer.RIM - 7 - 16 - 8 - 16;
        r.drawSlot(lx - 1, 5, 18, 18, false);
        // Reserves a 16-unit square inside the 18-unit slot; extractExtraContent blits the logo
        // texture there.
        logoSlots.add(new int[]{lx, 6, 16});
        if (s.roleDisplay() != null) {
            // The role tag sits 6 units left of the logo slot; its width is the text width plus
            // 10.
            int tw = r.textWidth(s.roleDisplay(), false) + 10;
            r.drawTag(lx - 6 - tw, 8, s.roleDisplay(), 0xC9A04A, false);
        }

        List<String> labels = new ArrayList<>();
        for (String t : ClanState.TABS) labels.add(Localization.translate(t));
        // Changing tab clears armed, so a confirmation cannot carry into another tab.
        r.drawTabs("tabs", 14, 34, labels, tab, i -> { tab = i; armed = null; });
        // Content area inside a 14-unit margin, starting at 56 so it sits below the tab bar drawn
        // at y 34.
        int left = 14, top = 56, right = r.getWidth() - 14, bot = r.getHeight() - 14;
        switch (tab) {
            case 0 -> renderOverview(r, data, s, left, top, right, bot);
            case 1 -> renderMembers(r, s, left, top, right, bot);
            case 2 -> renderRelations(r, s, left, top, right, bot);
            case 3 -> renderQuests(r, s, left, top, right, bot);
            case 4 -> renderSkills(r, s, left, top, right, bot);
            // Tab 5 and any other value draw the logo editor.
            default -> renderLogo(r, s, left, top, right, bot);
        }
    }

    private void renderCreate(HudPanelRenderer r, ClanState.ClanCreateInfo c) {
        // A 300-wide card centred horizontally, starting at y 44.
        int w = 300, x = (r.getWidth() - w) / 2, y = 44, iw = w - 24, tx = x + 12;
        r.drawPanel(x, y, w, r.getHeight() - 14 - y, true);
        int ty = y + 12;
        for (String l : r.wrapText(c == null ? null : c.headline(), iw, true)) {
            r.drawTextCenter(x + w / 2, ty, l, HudPanelRenderer.TITLE, true);
            ty += 11;
        }
        ty += 8;
        r.drawLabelWithRule(tx, ty, iw, Localization.translate("KLAN ADI"));
        ty += 12;
        TextUtils.renderFieldBox(r, "name", nameBox, tx, ty, iw, 16, Localization.translate("Klanın tam adı"));
        ty += 24;
        r.drawLabelWithRule(tx, ty, iw, Localization.translate("ETİKET"));
        ty += 12;
        TextUtils.renderFieldBox(r, "tag", tagBox, tx, ty, 120, 16, Localization.translate("Adının yanında görünen kısa etiket"));
        ty += 26;
        if (c != null && c.fee() != null) {
            r.drawKeyValue(tx, ty, iw, Localization.translate("Kuruluş ücreti"), c.fee(), HudPanelRenderer.GOLD);
            ty += 16;
        }
        // Recomputed on every call from the boxes' current text, so the button enables as soon as
        // both boxes hold non-blank text.
        boolean ready = !nameBox.getValue().isBlank() && !tagBox.getValue().isBlank();
        r.drawButton("create", tx, ty, iw, 20, Localization.translate("KLAN KUR"), ready ? HudPanelRenderer.PRIMARY : HudPanelRenderer.OFF,
                ready, ready ? this::sendCreate : null);
        r.addTooltip(tx, ty, iw, 20, ready ? Localization.translate("Klanı kur (Enter)") : Localization.translate("Önce ad ve etiket yaz"));
        ty += 32;
        for (String l : r.wrapText(c == null ? null : c.invite(), iw, false)) {
            r.drawTextCenter(x + w / 2, ty, l, HudPanelRenderer.MUTED, false);
            ty += 10;
        }
    }

    private void renderOverview(HudPanelRenderer r, ClanData data, ClanState s, int left, int top, int right, int bot) {
        // The left column is 214 wide, with a 44-high bank box under the scroll pane; the node-war
        // panel takes the space to the right.
        int colW = 214, bankH = 44;
        int paneBot = bot - bankH - 6;
        r.drawPanel(left, top, colW, paneBot - top, true);
        // Laid out twice, like the quest detail: the measuring pass gives the pane height.
        int off = r.beginPane(OVERVIEW, left + 1, top + 1, colW - 10, paneBot - top - 2,
                layoutOverview(r, data, s.overview(), left + 8, 0, colW - 22, false));
        // The painting pass moves the top up by the scroll offset off, so scrolling shifts the
        // content inside the pane.
        layoutOverview(r, data, s.overview(), left + 8, top + 6 - off, colW - 22, true);
        r.endPane();

        int by = paneBot + 6;
        r.drawPanel(left, by, colW, bankH, false);
        r.drawText(left + 8, by + 6, Localization.translate("KLAN KASASI"), HudPanelRenderer.DIM, false);
        // The balance is cut to a whole number of coins before formatting.
        r.drawCoinLabelRight(left + colW - 8, by + 6, NumberFormatter.formatCoins((long) data.getBalance()), HudPanelRenderer.GOLD, true);
        String dep = Localization.translate("YATIR");
        int bw = r.textWidth(dep, true) + 20;
        TextUtils.renderFieldBox(r, "deposit", depositBox, left + 8, by + 20, colW - 22 - bw, 16,
                Localization.translate("Klan kasasına altın yatır (Enter)"));
        // The deposit button is always clickable; bad input is reported through the box hint set
        // in sendDeposit.
        r.drawButton("deposit", left + colW - 8 - bw, by + 20, bw, 16, dep, HudPanelRenderer.PRIMARY, false, this::sendDeposit);

        NodeWarPanel.renderPanel(r, data.getNodeWar(), left + colW + 12, top, right, bot);
    }

    /**
     * Returns the content height, relative to top, whether painting or only measuring; the
     * measuring call passes top 0 and paint false, so the y steps here must match the drawing
     * steps.
     */
    private int layoutOverview(HudPanelRenderer r, ClanData data, ClanState.ClanOverview o, int x, int top, int w, boolean paint) {
        int y = top;
        if (paint) {
            r.drawLabelWithRule(x, y, w, Localization.translate("SEVİYE {0}", data.getLevel()));
            r.drawKeyValue(x, y + 12, w, Localization.translate("Deneyim"),
                    NumberFormatter.groupDigits(data.getExp()) + " / " + NumberFormatter.groupDigits(data.getRequiredExp()), HudPanelRenderer.TEXT);
            r.drawProgressBar("clan:exp", x, y + 23, w, 5, o == null ? 0 : o.expFraction(), 0x9BCB6B);
        }
        // The level, experience and bar block takes 34 units even when not painted, so both passes
        // stay in step.
        y += 34;
        if (o == null) {
            if (paint) r.drawText(x, y, Localization.translate("Bilgi yok"), HudPanelRenderer.DIM, false);
            // With no overview the height is 34 + 16 = 50: the header block plus one placeholder
            // line.
            return y - top + 16;
        }
        for (String line : list(o.stats())) {
            if (paint) r.drawText(x, y, line, HudPanelRenderer.TEXT, false);
            y += 10;
        }
        y += 6;
        if (paint) r.drawLabelWithRule(x, y, w, Localization.translate("DUYURU"));
        y += 12;
        List<String> ann = new ArrayList<>();
        for (String line : list(o.announcement())) ann.addAll(r.wrapText(line, w, false));
        // An empty or missing announcement shows a placeholder; the colour check below draws it
        // dimmed.
        if (ann.isEmpty()) ann.add(Localization.translate("Duyuru yok."));
        for (String line : ann) {
            if (paint) r.drawText(x, y, line, o.announcement() == null || o.announcement().isEmpty() ? HudPanelRenderer.DIM : HudPanelRenderer.TEXT, false);
            y += 10;
        }
        y += 6;
        if (paint) r.drawLabelWithRule(x, y, w, Localization.translate("KLAN GÖREVİ"));
        y += 12;
        if (o.questTitle() != null) {
            for (String line : r.wrapText(o.questTitle(), w, true)) {
                if (paint) r.drawText(x, y, line, HudPanelRenderer.GOLD, true);
                y += 10;
            }
            if (paint && o.questTime() != null) r.drawTextRight(x + w, y + 1, o.questTime(), HudPanelRenderer.MUTED, false);
            // The quest bar is shortened by the time text's width plus 6 when a time is shown, so
            // the two never overlap.
            if (paint) r.drawProgressBar("clan:quest", x, y + 3, w - (o.questTime() == null ? 0 : r.textWidth(o.questTime(), false) + 6), 4,
                    o.questFraction(), 0xF0C766);
            y += 12;
        } else {
            for (String line : list(o.questIdle())) {
                for (String l : r.wrapText(line, w, false)) {
                    if (paint) r.drawText(x, y, l, HudPanelRenderer.MUTED, false);
                    y += 10;
                }
            }
        }
        // Adds 6 units of bottom padding to the measured height.
        return y - top + 6;
    }

    private void renderMembers(HudPanelRenderer r, ClanState s, int left, int top, int right, int bot) {
        List<ClanState.ClanMember> members = list(s.members());
        int pages = pages(s);
        // Example: on page index 3 with only 2 pages left, the page becomes 1.
        page = Math.max(0, Math.min(page, pages - 1));
        long now = System.currentTimeMillis();
        int y = top;
        // Page p shows indices p * MEMBERS_PER_PAGE up to, but not including, min(size, (p + 1) *
        // MEMBERS_PER_PAGE).
        int end = Math.min(members.size(), (page + 1) * ClanState.MEMBERS_PER_PAGE);
        for (int i = page * ClanState.MEMBERS_PER_PAGE; i < end; i++) {
            renderMember(r, members.get(i), left, y, right - left, now);
            y += ROW_H + ROW_GAP;
        }
        if (members.isEmpty()) r.drawTitledLine((left + right) / 2, (top + bot) / 2, Localization.translate("Üye yok"), null);

        // The footer row sits 18 units above the bottom; fx moves right as each footer item is
        // placed.
        int fy = bot - 18;
        int fx = left;
        // The invite box and button appear only with invite rights; the button has no callback
        // while the box is blank.
        if (s.canInvite()) {
            String inv = Localization.translate("DAVET ET");
            int bw = r.textWidth(inv, true) + 20;
            TextUtils.renderFieldBox(r, "invite", inviteBox, fx, fy, 130, 18, Localization.translate("Klana davet edilecek oyuncu (Enter)"));
            boolean ready = !inviteBox.getValue().isBlank();
            r.drawButton("invite", fx + 134, fy, bw, 18, inv, ready ? HudPanelRenderer.PRIMARY : HudPanelRenderer.OFF, false, ready ? this::sendInvite : null);
            fx += 134 + bw + 10;
        }
        if (s.applications() > 0) {
            int w = r.drawTag(fx, fy + 2, Localization.translate("Başvuru: {0}", s.applications()), 0xF0C766, false);
            r.addTooltip(fx, fy + 2, w, 13, Localization.translate("Klana katılmak için bekleyen başvurular"));
        }
        // Shows the reminder while any armed key is still within CONFIRM_MS; it disappears on the
        // first call after the window ends.
        if (armed != null && isArmed(armed, now)) {
            r.drawTextCenter((left + right) / 2, fy - 12, Localization.translate("Onay için tekrar tıkla (5 sn)"), HudPanelRenderer.BAD, false);
        }
        // Pager on the right.
        String label = (page + 1) + " / " + pages;
        int lw = r.textWidth(label, false);
        // The pager is laid out from the right: a 20-wide next button, 8 gap, the label, 8 gap,
        // then a 20-wide previous button.
        int px = right - 20 - 8 - lw - 8 - 20;
        // Moving to another page clears armed, as changing tabs does.
        r.drawButton("mprev", px, fy, 20, 18, "◀", page > 0 ? 0 : 3, false, page > 0 ? () -> { page--; armed = null; } : null);
        r.drawTextCenter(px + 20 + 8 + lw / 2, fy + 5, label, HudPanelRenderer.MUTED, false);
        r.drawButton("mnext", right - 20, fy, 20, 18, "▶", page < pages - 1 ? 0 : 3, false, page < pages - 1 ? () -> { page++; armed = null; } : null);
        r.addTooltip(px, fy, right - px, 18, Localization.translate("Sayfa (← / →)"));
    }

    private void renderMember(HudPanelRenderer r, ClanState.ClanMember m, int x, int y, int w, long now) {
        // The hover animation is keyed by member name, so each row keeps its own fade.
        float k = r.animate("m:" + m.name(), r.isHovered(x, y, w, ROW_H) ? 1 : 0, 14);
        r.drawAccentPanel(x, y, w, ROW_H, m.online() ? 0x9BCB6B : 0x6E604C, k, m.self());
        r.fillRect(x + 9, y + 8, 5, 5, m.online() ? HudPanelRenderer.GOOD : HudPanelRenderer.DIM);
        r.drawText(x + 19, y + 6, m.name(), m.self() ? HudPanelRenderer.TITLE : HudPanelRenderer.TEXT, true);
        if (m.role() != null) r.drawTag(x + 19 + r.textWidth(m.name(), true) + 6, y + 4, m.role(), 0xC9A04A, false);
        r.drawText(x + 19, y + 20, m.character(), HudPanelRenderer.MUTED, false);

        // Action buttons from the right edge; width fits both the label and ONAYLA, so arming
        // does not move them.
        String confirm = Localization.translate("ONAYLA");
        int bx = x + w - 8;
        List<ClanState.MemberAction> actions = list(m.actions());
        // Walks the actions backwards so the buttons are placed right to left, with the last
        // action at the right edge.
        for (int i = actions.size() - 1; i >= 0; i--) {
            ClanState.MemberAction a = actions.get(i);
            String key = m.name() + "/" + a.key();
            boolean on = isArmed(key, now);
            // Each button is as wide as the wider of its label and ONAYLA, so arming never moves
            // the buttons.
            int bw = Math.max(r.textWidth(a.label(), false), r.textWidth(confirm, false)) + 16;
            bx -= bw;
            r.drawButton("ma:" + key, bx, y + (ROW_H - 16) / 2, bw, 16, on ? confirm : a.label(),
                    on ? HudPanelRenderer.DANGER : HudPanelRenderer.NORMAL, on, () -> memberAction(m, a));
            String tip = a.tooltip() == null ? a.label() : a.tooltip();
            r.addTooltip(bx, y + (ROW_H - 16) / 2, bw, 16, a.confirm() ? tip + "\n" + Localization.translate("Onay ister: iki kez tıkla") : tip);
            bx -= 4;
        }
        // bx now lies left of the leftmost button, so the last-seen text ends 6 units before it.
        String seen = m.online() ? Localization.translate("Çevrimiçi") : m.seen();
        r.drawTextRight(bx - 6, y + 6, seen, m.online() ? HudPanelRenderer.GOOD : HudPanelRenderer.DIM, false);
        // The row tooltip stops at bx, so it does not cover the action buttons.
        r.addTooltip(x, y, bx - x, ROW_H, m.tooltip());
    }

    private void renderRelations(HudPanelRenderer r, ClanState s, int left, int top, int right, int bot) {
        // Two equal columns with a 12-unit gap between them.
        int colW = (right - left - 12) / 2;
        renderRelationList(r, ALLIES, Localization.translate("İTTİFAKLAR"), list(s.allies()), 0x9BCB6B, left, top, colW, bot);
        renderRelationList(r, ENEMIES, Localization.translate("DÜŞMANLAR"), list(s.enemies()), 0xE0715A, left + colW + 12, top, colW, bot);
    }

    private void renderRelationList(HudPanelRenderer r, String pane, String title, List<ClanState.ClanRelation> rel,
                                    int accent, int x, int top, int w, int bot) {
        r.drawLabelWithRule(x, top, w, title + " (" + rel.size() + ")");
        int lt = top + 14;
        r.drawPanel(x, lt, w, bot - lt, false);
        // Each entry takes 20 units plus 4 units of top padding, which gives the pane's content
        // height.
        int off = r.beginPane(pane, x + 1, lt + 1, w - 10, bot - lt - 2, rel.size() * 20 + 4);
        int y = lt + 4 - off;
        for (ClanState.ClanRelation c : rel) {
            int tw = r.drawTag(x + 6, y + 1, c.tag(), accent, true);
            r.drawText(x + 12 + tw, y + 4, c.name(), HudPanelRenderer.TEXT, false);
            y += 20;
        }
        r.endPane();
        if (rel.isEmpty()) r.drawTextCenter(x + w / 2, (lt + bot) / 2 - 4, Localization.translate("Kayıt yok."), HudPanelRenderer.DIM, false);
    }

    private void renderQuests(HudPanelRenderer r, ClanState s, int left, int top, int right, int bot) {
        List<String> labels = new ArrayList<>();
        for (String t : ClanState.QUEST_TABS) labels.add(Localization.translate(t));
        // Switching the quest sub-tab scrolls the quest pane back to the top.
        r.drawTabs("qtabs", left, top, labels, questTab, i -> { questTab = i; r.scrollPane(QUESTS, 0, true); });
        // Quest tab i lists the quests whose size is i (0 small, 1 medium, 2 large).
        List<ClanState.ClanQuest> shown = new ArrayList<>();
        for (ClanState.ClanQuest q : list(s.quests())) if (q.size() == questTab) shown.add(q);
        int lt = top + 22, w = right - left - 8;
        List<Integer> hs = new ArrayList<>();
        int total = 0;
        for (ClanState.ClanQuest q : shown) {
            // Measuring pass: each card's height is stored so the painting loop can place cards
            // without measuring again.
            int h = questCard(r, q, left, 0, w, false);
            hs.add(h);
            total += h + ROW_GAP;
        }
        // The content height leaves out the gap after the last card; with no cards it is 0.
        int off = r.beginPane(QUESTS, left, lt, w, bot - lt, Math.max(0, total - ROW_GAP));
        int y = lt - off;
        for (int i = 0; i < shown.size(); i++) {
            // Only cards that overlap the visible pane range are painted; the others only advance
            // y.
            if (y + hs.get(i) >= lt && y <= bot) questCard(r, shown.get(i), left, y, w, true);
            y += hs.get(i) + ROW_GAP;
        }
        r.endPane();
        if (shown.isEmpty()) r.drawTitledLine((left + right) / 2, (lt + bot) / 2, Localization.translate("Bu boyda görev yok"), null);
    }

    /** Görev kartını ölçer ya da çizer; yüksekliğini döndürür. */
    private int questCard(HudPanelRenderer r, ClanState.ClanQuest q, int x, int y, int w, boolean paint) {
        // The button is at least 80 wide; the title and text get the width left after the button
        // and 28 units of padding.
        int bw = Math.max(80, r.textWidth(q.button(), true) + 20);
        int tw = w - bw - 28;
        List<String> title = r.wrapText(q.title(), tw, true);
        List<String> desc = r.wrapText(q.description(), tw, false);
        // Example: a one-line title, no minimum, two lines of description, a reward and no
        // progress give 7 + 10 + 20 + 2 + 11 + 6 = 56; any result under 32 is raised to 32.
        int h = 7 + title.size() * 10 + (q.min() != null ? 11 : 0) + desc.size() * 10 + 2
                + (q.reward() != null ? 11 : 0) + (q.progress() != null ? 14 : 0) + 6;
        h = Math.max(h, 32);
        if (!paint) return h;
        float k = r.animate("q:" + q.id(), r.isHovered(x, y, w, h) ? 1 : 0, 14);
        r.drawAccentPanel(x, y, w, h, q.minOk() ? 0xF0C766 : 0x6E604C, k, false);
        int tx = x + 10, ty = y + 7;
        for (String l : title) { r.drawText(tx, ty, l, HudPanelRenderer.TITLE, true); ty += 10; }
        if (q.min() != null) {
            r.drawText(tx, ty, Localization.translate("Gerekli: {0}", q.min()), q.minOk() ? HudPanelRenderer.GOOD : HudPanelRenderer.BAD, false);
            ty += 11;
        }
        for (String l : desc) { r.drawText(tx, ty, l, HudPanelRenderer.MUTED, false); ty += 10; }
        ty += 2;
        if (q.reward() != null) {
            r.drawText(tx, ty, Localization.translate("Ödül: {0}", q.reward()), HudPanelRenderer.GOLD, false);
            ty += 11;
        }
        if (q.progress() != null) {
            r.drawText(tx, ty, q.progress(), HudPanelRenderer.TEXT, false);
            r.drawProgressBar("q:" + q.id(), tx, ty + 10, tw, 3, q.fraction(), 0x9BCB6B);
        }
        Runnable act = questAction(q.action(), q.id());
        int by = y + (h - 18) / 2;
        // With no action the button gets the OFF style; otherwise its style comes from q.kind().
        r.drawButton("qa:" + q.id(), x + w - 10 - bw, by, bw, 18, q.button(), act == null ? HudPanelRenderer.OFF : q.kind(), false, act);
        r.addTooltip(x + w - 10 - bw, by, bw, 18, q.tooltip());
        return h;
    }

    private void renderSkills(HudPanelRenderer r, ClanState s, int left, int top, int right, int bot) {
        r.drawText(left, top + 2, s.skillsLine(), HudPanelRenderer.GOLD, true);
        List<ClanState.ClanSkill> skills = list(s.skills());
        int lt = top + 16, w = right - left - 8, colW = (w - 6) / 2;
        // Two cards per row; a row is as tall as its taller card.
        List<Integer> rows = new ArrayList<>();
        int total = 0;
        // Each row holds two cards and is as tall as its taller card; a last odd card forms a row
        // alone.
        for (int i = 0; i < skills.size(); i += 2) {
            int h = skillCard(r, skills.get(i), 0, 0, colW, 0, false);
            if (i + 1 < skills.size()) h = Math.max(h, skillCard(r, skills.get(i + 1), 0, 0, colW, 0, false));
            rows.add(h);
            total += h + ROW_GAP;
        }
        int off = r.beginPane(SKILLS, left, lt, w, bot - lt, Math.max(0, total - ROW_GAP));
        int y = lt - off;
        for (int i = 0; i < skills.size(); i++) {
            int h = rows.get(i / 2);
            // Cards are painted at the shared row height, so both cards in a row have the same
            // height.
            if (y + h >= lt && y <= bot) skillCard(r, skills.get(i), left + (i % 2) * (colW + 6), y, colW, h, true);
            // y moves on after a row's second card, or after the last card when the count is odd.
            if (i % 2 == 1 || i == skills.size() - 1) y += h + ROW_GAP;
        }
        r.endPane();
        if (skills.isEmpty()) r.drawTitledLine((left + right) / 2, (lt + bot) / 2, Localization.translate("Beceri yok"), null);
    }

    /** Beceri kartını ölçer ya da {@code h} yüksekliğinde çizer; gereken yüksekliği döndürür. */
    private int skillCard(HudPanelRenderer r, ClanState.ClanSkill sk, int x, int y, int w, int h, boolean paint) {
        List<String> effect = r.wrapText(sk.effect(), w - 20, false);
        // Example: two lines of effect text give 7 + 11 + 20 + 4 + 18 + 6 = 66.
        int need = 7 + 11 + effect.size() * 10 + 4 + 18 + 6;
        if (!paint) return need;
        // Card accent by state: 2 and above learned, 1 open to learn, otherwise locked.
        int accent = sk.state() >= 2 ? 0x9BCB6B : sk.state() == 1 ? 0xF0C766 : 0x6E604C;
        float k = r.animate("sk:" + sk.id(), r.isHovered(x, y, w, h) ? 1 : 0, 14);
        r.drawAccentPanel(x, y, w, h, accent, k, false);
        int tx = x + 10, ty = y + 7;
        r.drawText(tx, ty, sk.name(), sk.state() > 0 ? HudPanelRenderer.TITLE : HudPanelRenderer.MUTED, true);
        ty += 11;
        for (String l : effect) { r.drawText(tx, ty, l, HudPanelRenderer.TEXT, false); ty += 10; }
        // The status line and button sit 24 units above the card's bottom, measured from the row
        // height h, so they line up across a row.
        int by = y + h - 24;
        r.drawText(tx, by + 5, sk.status(), HudPanelRenderer.opaque(accent), false);
        if (sk.button() != null) {
            Runnable act = questAction(sk.action(), sk.id());
            int bw = r.textWidth(sk.button(), true) + 20;
            r.drawButton("sa:" + sk.id(), x + w - 8 - bw, by, bw, 18, sk.button(),
                    act == null ? HudPanelRenderer.OFF : sk.state() == 1 ? HudPanelRenderer.PRIMARY : HudPanelRenderer.NORMAL, false, act);
            r.addTooltip(x + w - 8 - bw, by, bw, 18, sk.tooltip());
        } else {
            // A card without a button gets its tooltip over the whole card instead.
            r.addTooltip(x, y, w, h, sk.tooltip());
        }
        return need;
    }

    private void renderLogo(HudPanelRenderer r, ClanState s, int left, int top, int right, int bot) {
        // The server logo is loaded again whenever it changes and there are no unsent edits.
        if (!logoDirty && !Objects.equals(s.logoHex(), loadedHex)) loadPixels(s.logoHex());
        // Without logo rights the palette has no hit zones, painting is refused, and the buttons
        // are disabled.
        boolean can = s.canLogo();
        int size = LOGO * CELL;
        gridX = left + 2;
        gridY = top + 4;
        // Tells paintAt that the grid was drawn in this call at gridX and gridY.
        logoShown = true;
        r.drawSlot(gridX - 2, gridY - 2, size + 4, size + 4, false);
        for (int py = 0; py < LOGO; py++) {
            for (int px = 0; px < LOGO; px++) {
                int c = pixels[py * LOGO + px];
                int cx = gridX + px * CELL, cy = gridY + py * CELL;
                // A checkerboard shows through transparent pixels.
                r.fillRect(cx, cy, CELL, CELL, (px + py) % 2 == 0 ? 0xFF2A2018 : 0xFF1F1812);
                // Only a zero alpha byte is skipped; partly transparent pixels are drawn over the
                // checkerboard.
                if ((c >>> 24) != 0) r.fillRect(cx, cy, CELL, CELL, c);
            }
        }
        if (can && r.isHovered(gridX, gridY, size, size)) {
            r.addTooltip(gridX, gridY, size, size, Localization.translate("Tıkla ya da sürükle: seçili renkle boya"));
        }

        int x = gridX + size + 18, w = right - x;
        int y = top;
        r.drawLabelWithRule(x, y, w, Localization.translate("RENKLER"));
        y += 13;
        for (int i = 0; i < PALETTE.length; i++) {
            // Nine swatches per row on a 22-unit step, so the 18 colours fill two rows.
            int sx = x + (i % 9) * 22, sy = y + (i / 9) * 22;
            final int index = i;
            r.drawSlot(sx, sy, 18, 18, i == color);
            if (PALETTE[i] == 0) r.drawTextCenter(sx + 9, sy + 5, "∅", HudPanelRenderer.MUTED, false);
            else r.fillRect(sx + 2, sy + 2, 14, 14, PALETTE[i]);
            if (can) r.addHitZone(sx, sy, 18, 18, () -> color = index);
            if (i == 0) r.addTooltip(sx, sy, 18, 18, Localization.translate("Silgi (saydam)"));
        }
        // The row count is rounded up: (18 + 8) / 9 = 2 rows, taking 44 units plus an 8-unit gap.
        y += ((PALETTE.length + 8) / 9) * 22 + 8;

        r.drawLabelWithRule(x, y, w, Localization.translate("ÖN İZLEME"));
        y += 13;
        r.drawSlot(x, y, 68, 68, false);
        for (int i = 0; i < pixels.length; i++) {
            // The preview draws each canvas pixel as a 2×2 square, 64 units in all, inside the
            // 68-unit slot.
            if ((pixels[i] >>> 24) != 0) r.fillRect(x + 2 + (i % LOGO) * 2, y + 2 + (i / LOGO) * 2, 2, 2, pixels[i]);
        }
        r.drawText(x + 80, y + 4, Localization.translate("Şu anki logo"), HudPanelRenderer.DIM, false);
        r.drawSlot(x + 80, y + 16, 36, 36, false);
        // Records a 32-unit slot for the texture from the logo cache, which shows the saved logo
        // beside the local edit.
        logoSlots.add(new int[]{x + 82, y + 18, 32});
        y += 78;

        int bw = (w - 8) / 3;
        r.drawButton("lclear", x, y, bw, 18, Localization.translate("TEMİZLE"), can ? 0 : 3, false,
                can ? () -> { Arrays.fill(pixels, 0); logoDirty = true; } : null);
        r.drawButton("lreset", x + bw + 4, y, bw, 18, Localization.translate("SIFIRLA"), can && logoDirty ? 0 : 3, false,
                can && logoDirty ? () -> loadPixels(s.logoHex()) : null);
        r.drawButton("lsave", x + 2 * (bw + 4), y, bw, 18, Localization.translate("KAYDET"), can && logoDirty ? 1 : 3, can && logoDirty,
                can && logoDirty ? this::sendLogo : null);
        r.addTooltip(x + 2 * (bw + 4), y, bw, 18, Localization.translate("Logoyu klana kaydet (32×32 piksel)"));
        y += 26;
        if (!can) r.drawText(x, y, Localization.translate("Logoyu değiştirme yetkin yok."), HudPanelRenderer.BAD, false);
        else if (logoDirty) r.drawText(x, y, Localization.translate("Kaydedilmemiş değişiklik var."), HudPanelRenderer.GOLD, false);
    }

    /** Hex logoyu (ARGB, 8192 karakter) piksel dizisine yükler; geçersizse boş tuval. */
    private void loadPixels(String hex) {
        // The canvas is cleared and the hex recorded before validation, so a bad or wrong-length
        // hex still counts as loaded and is not parsed again on every call.
        Arrays.fill(pixels, 0);
        loadedHex = hex;
        logoDirty = false;
        if (hex == null || hex.isBlank()) return;
        try {
            byte[] b = HexFormat.of().parseHex(hex.trim());
            // Only exactly 32 × 32 × 4 = 4096 bytes are accepted; any other length leaves the
            // canvas blank.
            if (b.length != LOGO * LOGO * 4) return;
            for (int i = 0; i < pixels.length; i++) {
                // Four bytes per pixel are packed in A, R, G, B order into one ARGB int.
                pixels[i] = (b[i * 4] & 0xFF) << 24 | (b[i * 4 + 1] & 0xFF) << 16 | (b[i * 4 + 2] & 0xFF) << 8 | (b[i * 4 + 3] & 0xFF);
            }
        } catch (IllegalArgumentException ignored) {
            // Bad hex leaves the blank canvas.
        }
    }

    private void sendLogo() {
        byte[] out = new byte[pixels.length * 4];
        // The inverse of loadPixels: each ARGB int is split into A, R, G, B bytes, 4096 bytes in
        // all.
        for (int i = 0; i < pixels.length; i++) {
            out[i * 4] = (byte) (pixels[i] >>> 24);
            out[i * 4 + 1] = (byte) (pixels[i] >>> 16);
            out[i * 4 + 2] = (byte) (pixels[i] >>> 8);
            out[i * 4 + 3] = (byte) pixels[i];
        }
        ClientPlayNetworking.send(new ClanLogoPixelsPayload(out));
        // Clearing the flag lets renderLogo reload, but the reload happens only once the sheet's
        // hex differs from loadedHex, so the edited canvas stays until the server sends a new
        // logo.
        logoDirty = false;
    }

    /** Paneli çizdikten sonra klan logosunu (ClanLogoCache dokusu) ayrılan yerlere çizer. */
    @Override
    protected void extractExtraContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // No kit or no recorded slots means there is nothing to place and no screen mapping.
        if (kit == null || logoSlots.isEmpty()) return;
        ClanData data = KnglCraftHudMod.getClientClanData();
        ClanState s = data.getSheet();
        // The sheet's hex is preferred when it is non-blank; otherwise the hex stored on the clan
        // data is used.
        String hex = s != null && s.logoHex() != null && !s.logoHex().isBlank() ? s.logoHex() : data.getLogoHex();
        Identifier logo = ClanLogoCache.getLogo(data.getClanId(), data.getLogoUrl(), hex);
        if (logo == null) return;
        for (int[] slot : logoSlots) {
            // Slot sizes are in panel units, so they are scaled and rounded to screen pixels and
            // placed through the same kit mapping.
            int size = Math.round(slot[2] * kit.getScale());
            graphics.blit(RenderPipelines.GUI_TEXTURED, logo, kit.toScreenX(slot[0]), kit.toScreenY(slot[1]), 0f, 0f, size, size, size, size, 0xFFFFFFFF);
        }
    }

    // ---------------------------------------------------------------------------------------------------------------
    // Girdi
    // ---------------------------------------------------------------------------------------------------------------

    /** Ekrandaki noktayı logo tuvalinde boyar; tuvalin dışındaysa ya da yetki yoksa {@code false}. */
    private boolean paintAt(double sx, double sy) {
        ClanState s = KnglCraftHudMod.getClientClanData().getSheet();
        // Refused while the logo tab has not drawn, when there is no sheet, or without logo
        // rights.
        if (kit == null || !logoShown || s == null || !s.canLogo()) return false;
        // Screen to panel units: the inverse of kit.toScreenX/toScreenY.
        int px = (int) Math.floor(((sx - kit.toScreenX(0)) / kit.getScale() - gridX) / CELL);
        int py = (int) Math.floor(((sy - kit.toScreenY(0)) / kit.getScale() - gridY) / CELL);
        if (px < 0 || py < 0 || px >= LOGO || py >= LOGO) return false;
        // Painting with index 0 writes a fully transparent pixel, which acts as the eraser.
        pixels[py * LOGO + px] = PALETTE[color];
        logoDirty = true;
        return true;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent click, boolean doubled) {
        // Clicking outside a focused text box takes the focus away.
        EditBox focused = focusedBox();
        // Focus is dropped before anything else, so a click on the canvas or a button also ends
        // text entry.
        if (focused != null && !focused.isMouseOver(click.x(), click.y())) {
            focused.setFocused(false);
            setFocused(null);
        }
        // A click that paints is consumed here and never reaches the panel's own click handling.
        if (click.button() == GLFW.GLFW_MOUSE_BUTTON_LEFT && paintAt(click.x(), click.y())) {
            painting = true;
            return true;
        }
        return super.mouseClicked(click, doubled);
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent click, double offsetX, double offsetY) {
        // Once painting, drags are consumed even when they leave the canvas; paintAt simply
        // ignores points outside it.
        if (painting) {
            paintAt(click.x(), click.y());
            return true;
        }
        return super.mouseDragged(click, offsetX, offsetY);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent click) {
        // Any button release ends painting.
        painting = false;
        return super.mouseReleased(click);
    }

    /**
     * Kutudayken Enter gönderir, Esc kutudan çıkar; değilken 1–6 sekme seçer, Tab / Shift+Tab
     * sekmeler arasında döner, ← / → üye sayfasını çevirir.
     */
    @Override
    protected boolean handleKeyShortcut(int key, int modifiers) {
        EditBox box = focusedBox();
        if (box != null) {
            // Enter, keypad Enter and Esc are handled here while a box has focus; returning false
            // hands every other key to the box.
            if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER || key == GLFW.GLFW_KEY_ESCAPE) {
                // Enter sends what the box is for; both keys then leave the box.
                if (key != GLFW.GLFW_KEY_ESCAPE) {
                    // The create form's name and tag boxes both fall through to sendCreate.
                    if (box == depositBox) sendDeposit();
                    else if (box == inviteBox) sendInvite();
                    else sendCreate();
                }
                box.setFocused(false);
                setFocused(null);
                return true;
            }
            // Every other key goes to the box.
            return false;
        }
        // Tab shortcuts apply only once a sheet exists and the player is in a clan.
        ClanState s = KnglCraftHudMod.getClientClanData().getSheet();
        if (s == null || !s.inClan()) return false;
        // Keys 1 up to TABS.length map to tabs 0 onward; pressing the open tab's key is consumed
        // without a click sound.
        if (key >= GLFW.GLFW_KEY_1 && key < GLFW.GLFW_KEY_1 + ClanState.TABS.length) {
            int t = key - GLFW.GLFW_KEY_1;
            if (t != tab) { playClickSound(); tab = t; armed = null; }
            return true;
        }
        if (key == GLFW.GLFW_KEY_TAB) {
            playClickSound();
            // floorMod wraps in both directions: Shift+Tab on tab 0 goes to the last tab.
            tab = Math.floorMod(tab + ((modifiers & GLFW.GLFW_MOD_SHIFT) != 0 ? -1 : 1), ClanState.TABS.length);
            armed = null;
            return true;
        }
        if (tab == 1 && (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT)) {
            // The arrows work only on the members tab; they are consumed even at the first or last
            // page, where the page does not change.
            int next = Math.max(0, Math.min(pages(s) - 1, page + (key == GLFW.GLFW_KEY_RIGHT ? 1 : -1)));
            if (next != page) { playClickSound(); page = next; armed = null; }
            return true;
        }
        return false;
    }
}
