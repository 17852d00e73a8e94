package net.telnolix.hud.overlay;

import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Language picker. When opened as the first-time prompt it cannot be closed with Escape or a close
 * button; closing it some other way before a choice keeps the current language.
 *
 * <p>Texts are shown in Turkish and English at once. {@link #picked} makes the selection single-shot.
 */
@Environment(EnvType.CLIENT)
public class LanguageSelectScreen extends PanelScreen {
    /** Opened as the first-time prompt (true) rather than a later manual switch (false). */
    private final boolean first;
    /** Flipped once a language is chosen; the action buttons go dead and the choice is final. */
    private boolean picked;

    /**
     * first is fixed at construction; it decides whether Escape, the close button and the onClose
     * fallback apply.
     */
    public LanguageSelectScreen(boolean first) {
        super("Dil \u00b7 Language");
        this.first = first;
    }

    @Override
    protected int getPanelWidth() {
        return 380;
    }

    @Override
    protected int getPanelHeight() {
        return 162;
    }

    @Override
    protected int getInnerHeight() {
        return 152;
    }

    /** Escape closes the screen only when it was not opened as the first-time prompt. */
    public boolean shouldCloseOnEsc() {
        return !this.first;
    }

    @Override
    public void onClose() {
        // Closing the first-time prompt without a choice keeps the current language as the pick.
        if (this.first && !this.picked) {
            // Set before saving so that a second close does not save again.
            this.picked = true;
            HudSettings.setLanguage(Localization.getCode());
        }
        super.onClose();
    }

    /** Stores the choice and closes the screen; only the first call has an effect. */
    private void selectLanguage(String code) {
        if (this.picked) {
            return;
        }
        this.picked = true;
        HudSettings.setLanguage(code);
        // Calls the parent directly: picked is already true, so the fallback in onClose would not
        // fire anyway.
        super.onClose();
    }

    /** The options offered: the server's list when known, otherwise the two built in so it can never be empty. */
    public static List<Localization.LanguageOption> languageOptions() {
        List<Localization.LanguageOption> options = Localization.getLanguages();
        return options.isEmpty()
                ? List.of(
                        new Localization.LanguageOption("tr", "T\u00fcrk\u00e7e", "Turkish", "T\u00fcrk\u00e7e oyna"),
                        new Localization.LanguageOption("en", "English", "English", "Play in English"))
                : options;
    }

    @Override
    protected void renderContent(HudPanelRenderer panel) {
        panel.drawHeader("D\u0130L \u00b7 LANGUAGE", "Oyunun dilini se\u00e7 \u00b7 Choose the language of the game");
        // Only the manual switch gets a close button; the first-time prompt has to be answered.
        if (!this.first) {
            panel.drawCloseButton(this::onClose);
        }

        List<Localization.LanguageOption> options = languageOptions();
        int left = 14;
        int right = panel.getWidth() - 14;
        int y = 36;

        int labelHeight = 10;
        for (String line : panel.wrapText("E\u015fya adlar\u0131 Minecraft'\u0131n dil ayar\u0131n\u0131 izler \u00b7 Item names follow your Minecraft language",
                right - left, false)) {
            panel.drawText(left, y, line, -9543604, false);
            y += labelHeight;
        }
        y += 4;

        int gap = 8;
        // Guards the division below against zero cards. For example, with 352 px between left and
        // right and two cards, each card is (352 - 8) / 2 = 172 px wide.
        int count = Math.max(1, options.size());
        int cardWidth = (right - left - gap * (count - 1)) / count;
        // Leaves a 14 px bottom margin plus 22 px for the divider and the footer text below the
        // cards.
        int contentBottom = panel.getHeight() - 14 - 22;
        int cardHeight = contentBottom - y;
        for (int i = 0; i < options.size(); i++) {
            Localization.LanguageOption option = options.get(i);
            int x = left + i * (cardWidth + gap);
            boolean active = option.code().equals(Localization.getCode());
            // Hover is ignored once a language is picked, so the cards settle instead of reacting
            // to the mouse.
            boolean hover = !this.picked && panel.isHovered(x, y, cardWidth, cardHeight);
            // Each card gets its own animation key built from the language code, so each card
            // eases on its own.
            float hoverAmount = panel.animate("lang:" + option.code(), hover ? 1.0F : 0.0F, 12.0F);
            panel.drawAccentPanel(x, y, cardWidth, cardHeight, active ? 15779686 : 14726230, hoverAmount, active);
            panel.drawText(x + 10, y + 10, option.name(), active ? -994157 : -1385536, true);
            panel.drawText(x + 10, y + 22, option.english(), -5728902, false);

            // The button is inset 10 px on each side of the card and capped at 140 px wide.
            int buttonWidth = Math.min(cardWidth - 20, 140);
            int buttonX = x + (cardWidth - buttonWidth) / 2;
            // Sits 28 px above the card bottom: the 18 px button plus a 10 px margin.
            int buttonY = y + cardHeight - 28;
            // Once a language is picked the button stays drawn but does nothing.
            panel.drawButton("pick:" + option.code(), buttonX, buttonY, buttonWidth, 18, option.pick(),
                    active ? 1 : 0, active, this.picked ? null : () -> this.selectLanguage(option.code()));
            // The card area above the button is clickable too.
            if (!this.picked) {
                // The hit zone stops 2 px above the button so the card zone and the button do not
                // overlap.
                panel.addHitZone(x, y, cardWidth, buttonY - y - 2, () -> this.selectLanguage(option.code()));
            }
        }

        panel.drawFadingLine(left, right, contentBottom + 4);
        int footerY = contentBottom + 10;
        String footerText = this.first
                ? "Sonra /dil ile de\u011fi\u015ftirebilirsin \u00b7 Change it later with /language"
                : "Se\u00e7imin hesab\u0131na kaydedilir \u00b7 Your choice is saved with your account";
        for (String line : panel.wrapText(footerText, right - left, false)) {
            panel.drawText(left, footerY, line, -5728902, false);
            footerY += 10;
        }
    }
}
