/*
 * Shows the spawn options in DeathViewHandler.death as side-by-side cards and sends the player's
 * choice back as a "respawn" op through DeathViewHandler.sendOp. Each frame renderContent reads
 * the handler's data, the remaining wait seconds and the display seconds, then lays out intro
 * text, cards and a status strip. Card clicks, in-card buttons and number keys all lead to pick,
 * which refuses while the wait timer still runs. pickedFor ties a pick to the handler's current
 * deathAt value, so a new deathAt opens the choice again without a new screen. Closing sends
 * "closed" unless closeFromServer set serverClose first.
 */
package net.telnolix.hud.overlay;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import org.lwjgl.glfw.GLFW;

/**
 * Ölüm ekranı: sunucunun sunduğu doğuş seçenekleri kart olarak gösterilir.
 * Klavye: 1, 2, 3… ile seçim. Bekleme süresi dolana dek seçim yapılamaz.
 */
@Environment(EnvType.CLIENT)
public class DeathScreen extends PanelScreen {

    /** Seçimin yapıldığı ölümün zamanı. */
    private long pickedFor = -1;
    /** Ekran sunucu tarafından kapatılıyor mu — o zaman "closed" bildirimi
     *  gönderilmez. */
    private boolean serverClose;

    public DeathScreen() {
        super(Localization.translate("Öldün"));
    }

    @Override protected int getPanelWidth() { return 520; }
    @Override protected int getPanelHeight() { return 250; }
    @Override protected int getInnerHeight() { return 220; }

    /** Ölüm ekranı ESC ile kapanmaz. */
    public boolean shouldCloseOnEsc() { return false; }

    /** Sunucu tarafından kapatma: bildirim yok. */
    void closeFromServer() {
        // Set before onClose so the override below skips the "closed" op when the server started
        // the close.
        serverClose = true;
        onClose();
    }

    @Override public void onClose() {
        if (!serverClose) {
            DeathViewHandler.sendOp("closed", null, null);
        }
        super.onClose();
    }

    /**
     * pickedFor starts at -1. Equality with deathAt means a pick was already sent for this
     * deathAt, and any change of deathAt makes this false again.
     */
    private boolean isPicked() {
        return pickedFor == DeathViewHandler.deathAt;
    }

    private void pick(DeathModel.DeathOption o) {
        // These guards are shared by the card, button and key paths: one pick per deathAt, and
        // null or disabled options are ignored.
        if (isPicked() || o == null || !o.enabled())
            return;
        // Bekleme süresi dolmadan seçim yok.
        if (DeathViewHandler.remainingRespawnSeconds() > 0)
            return;
        // Recorded before sending, so a second click in the same frame or a later key press stops
        // at the isPicked guard.
        pickedFor = DeathViewHandler.deathAt;
        DeathViewHandler.sendOp("respawn", o.kind(), o.id());
    }

    /**
     * Disabled options get one colour whatever their kind. Otherwise FLAG and NODE have their own
     * colour and any other kind falls to the default.
     */
    private static int colorFor(DeathModel.DeathOption o) {
        if (!o.enabled()) return 0x6E604C;
        return switch (o.kind()) {
            case "FLAG" -> 0x9BCB6B;
            case "NODE" -> 0xD9A441;
            default -> 0xE0B456;
        };
    }

    @Override
    protected void renderContent(HudPanelRenderer r) {
        DeathModel.DeathInfo d = DeathViewHandler.death;
        r.drawHeader(d == null ? Localization.translate("ÖLDÜN") : d.title(),
                d == null ? "" : d.subtitle());

        // Until the handler has data only a loading line is drawn, and handleKeyShortcut also
        // returns false in this state.
        if (d == null) {
            r.drawTitledLine(r.getWidth() / 2, r.getHeight() / 2, Localization.translate("Yükleniyor"), null);
            return;
        }

        int left = 14, right = r.getWidth() - 14;
        int y = 38;
        for (String line : r.wrapText(d.intro(), right - left, false)) {
            r.drawText(left, y, line, 0xFFEADBC0, false);
            y += 10;
        }
        y += 6;

        boolean picked = isPicked();
        // Read once per frame, so every lock decision in this frame uses the same value.
        int wait = DeathViewHandler.remainingRespawnSeconds();
        boolean lockedByTimer = wait > 0;

        // Bekleme süresi etiketi; süre dolmadan kartlar seçilemez.
        String waitLabel = Localization.translate("Yeniden doğuş: {0} sn", wait);

        // Seçenek kartları
        List<DeathModel.DeathOption> opts = d.options();
        // max(1, …) keeps the divisor non-zero when the list is empty, and the loop then draws
        // nothing. For a 472-pixel row and three options each card is (472 - 2 * 8) / 3 = 152
        // wide.
        int n = Math.max(1, opts.size());
        int gap = 8;
        int cardW = (right - left - (n - 1) * gap) / n;
        // Cards run from y down to btnRow, so the status strip starts right under them; the
        // in-card button sits 26 pixels above the card bottom.
        int cardH = (r.getHeight() - 14 - 22) - y; // butondan önce sıfır boşluk
        int btnRow = r.getHeight() - 14 - 22;

        for (int i = 0; i < opts.size(); i++) {
            DeathModel.DeathOption o = opts.get(i);
            int cx = left + i * (cardW + gap);
            boolean enabled = o.enabled();
            // Hover is only highlighted where a click could act: the option is enabled, nothing is
            // picked yet, and the timer is over.
            boolean hovered = enabled && !picked && !lockedByTimer && r.isHovered(cx, y, cardW, cardH);
            // Animation state is keyed by index, so if the list changes order the fade carries
            // over to whichever option now sits there.
            float hover = r.animate("card:" + i, hovered ? 1f : 0f, 12f);
            r.drawAccentPanel(cx, y, cardW, cardH, colorFor(o), hover, o.preferred());

            // Başlık üstte, ayrıntı altta
            int ly = y + 8;
            for (String line : r.wrapText(o.title(), cardW - 18, true)) {
                r.drawText(cx + 9, ly, line,
                        enabled ? 0xFFF0D493 : 0xFFA8957A, true);
                ly += 10;
            }
            ly += 2;
            for (String line : r.wrapText(o.detail() == null ? "" : o.detail(), cardW - 18, false)) {
                r.drawText(cx + 9, ly, line, 0xFFA8957A, false);
                ly += 10;
            }

            // Kart içi eylem butonu. Bekleme sürerken buton geri sayımı
            // gösterir ve basılamaz.
            int bw = Math.min(cardW - 18, 130);
            int bx = cx + (cardW - bw) / 2;
            int by = y + cardH - 26;
            boolean btnDisabled = !enabled || lockedByTimer;
            // Disabled, timer-locked or already-picked buttons share style 3; otherwise a
            // preferred option gets style 1 and the rest get style 0.
            int btnStyle = btnDisabled || picked ? 3 : o.preferred() ? 1 : 0;
            // While the timer runs, enabled cards show the countdown in place of their number and
            // label; disabled cards keep their number.
            r.drawButton("pick" + i, bx, by, bw, 18,
                    !lockedByTimer || !enabled ? (i + 1) + "  " + o.button()
                            : waitLabel,
                    btnStyle,
                    !btnDisabled && o.preferred(), btnDisabled ? null : () -> pick(o));

            // Karta tıklamak da seçsin (buton dışı alan için)
            if (!btnDisabled) {
                // The zone stops 2 pixels above the button, so a button click is not also caught
                // by the card.
                r.addHitZone(cx, y, cardW, by - y - 2, () -> pick(o));
            }
            // The tooltip tail is empty for disabled options, shows the countdown while locked,
            // and otherwise shows the number key that picks the option.
            r.addTooltip(cx, y, cardW, cardH,
                    o.title() + "\n" + (o.detail() == null ? "" : o.detail())
                            + (!enabled ? "" : lockedByTimer ? "\n" + waitLabel
                            : "\n" + Localization.translate("Kısayol: {0}", i + 1)));
        }

        // Alt şerit: durum + sayaç şeridi
        int sec = DeathViewHandler.remainingDisplaySeconds();
        r.drawFadingLine(left, right, btnRow + 4);
        if (lockedByTimer) {
            r.drawText(left, btnRow + 10,
                    Localization.translate("{0}. Süre dolunca kartlar açılır.", waitLabel),
                    0xFFF0D493, true);
            // This is the fraction of the wait left: 6 of 10 seconds gives 0.6. max(1, …) avoids
            // dividing by a zero waitSeconds.
            r.drawProgressBar("left", right - 120, btnRow + 11, 120, 4,
                    (double) wait / Math.max(1, d.waitSeconds()), 0xD9A441);
        } else {
            r.drawText(left, btnRow + 10,
                    picked ? Localization.translate("Seçtiğin yerde doğuyorsun.")
                            : Localization.translate("{0} sn içinde seçmezsen {1}.", sec, d.fallback()),
                    sec <= 5 && !picked ? 0xFFE0715A : 0xFFA8957A, false);
            // After the wait, the bar shows the choice time left against d.seconds(). A seconds
            // value of zero or less gives an empty bar instead of a division.
            r.drawProgressBar("left", right - 120, btnRow + 11, 120, 4,
                    d.seconds() <= 0 ? 0 : (double) sec / Math.max(1, d.seconds()), 0xE0B456);
        }
    }

    @Override
    protected boolean handleKeyShortcut(int key, int scanCode) {
        DeathModel.DeathInfo d = DeathViewHandler.death;
        if (d == null) return false;
        // GLFW number-row key codes are consecutive, so key 1 maps to index 0. Keys below it give
        // a negative index and fall through.
        int idx = key - GLFW.GLFW_KEY_1;
        if (idx >= 0 && idx < d.options().size()) {
            DeathModel.DeathOption o = d.options().get(idx);
            if (o.enabled() && DeathViewHandler.remainingRespawnSeconds() <= 0) {
                pick(o); playClickSound(); // bekleme sürerken tuşlar da seçmez
            }
            // A key that matches an existing option is consumed even when the pick is refused.
            return true;
        }
        // ESC tuşu da yutulur.
        return key == GLFW.GLFW_KEY_ESCAPE;
    }
}
