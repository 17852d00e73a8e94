/*
 * Shows a panel where the user types a name, then hands the cleaned result to a callback. init
 * creates a borderless EditBox capped at MAX characters and prefilled with the initial value.
 * renderContent runs each frame: it draws the header, hint, length counter, a fading focus border,
 * a length bar, the rule text and the cancel and save buttons, and it moves the EditBox to the
 * panel's screen position and scale. Both the save button and Enter go through submit, which
 * accepts only cleaned text of at least MIN characters and closes the screen afterwards.
 */
package net.telnolix.hud.overlay;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/**
 * İsim giriş ekranı: en az MIN, en çok MAX karakterlik isim kaydedildiğinde
 * geri çağrıya iletilir.
 */
@Environment(EnvType.CLIENT)
public class NameEditScreen extends PanelScreen {

    static final int MIN = 3;
    static final int MAX = 16;
    static final int FIELD_H = 18;

    private final String title;
    private final String hint;
    private final String initial;
    private final Consumer<String> onSave;
    private EditBox field;

    public NameEditScreen(String title, String hint, String initial, Consumer<String> onSave) {
        super(title);
        this.title = title;
        this.hint = hint;
        // A null initial value becomes empty, so setValue in init always receives a string.
        this.initial = initial == null ? "" : initial;
        this.onSave = onSave;
    }

    @Override
    protected void init() {
        super.init();
        // The position and size are placeholders; renderContent repositions and resizes the box
        // every frame.
        this.field = this.addRenderableWidget(new EditBox(this.font, 0, 0, 10, 10,
                Component.literal(Localization.translate("İsim"))));
        this.field.setBordered(false);
        // Limits the raw input; the cleaning in inputText can only make it shorter.
        this.field.setMaxLength(MAX);
        this.field.setValue(this.initial);
        this.field.setHint(Component.literal(this.hint));
        this.setInitialFocus(this.field);
    }

    @Override protected int getPanelWidth() { return 320; }
    @Override protected int getPanelHeight() { return 150; }
    @Override protected int getInnerWidth() { return 300; }
    @Override protected int getInnerHeight() { return 140; }

    private String inputText() {
        // Strips '<', '>' and backslashes, then trims, e.g. " <ab>c " becomes "abc" (length 3, so
        // it is accepted). Before init this returns "".
        return this.field == null ? "" : this.field.getValue().replaceAll("[<>\\\\]", "").trim();
    }

    private void submit() {
        // Names that are too short are silently ignored and the screen stays open.
        if (this.inputText().length() < MIN) {
            return;
        }
        this.playClickSound();
        this.onSave.accept(this.inputText());
        this.onClose();
    }

    @Override
    protected void renderContent(HudPanelRenderer panel) {
        panel.drawCloseButton(this::onClose);
        panel.drawHeader(this.title, null);

        int x = 20;
        int w = panel.getWidth() - x * 2;
        int y = 40;
        panel.drawText(x, y, this.hint, 0xFFA8957A, false);
        int length = this.inputText().length();
        boolean valid = length >= MIN;
        // The counter is dim when empty, green at MIN or more, and red for 1 or 2 characters.
        panel.drawTextRight(x + w, y, length + " / " + MAX,
                length == 0 ? 0xFF6E604C : valid ? 0xFF9BCB6B : 0xFFE0715A, false);

        y += 12;
        // Alan odaktayken çevresinde solarak beliren çerçeve.
        boolean focused = this.field != null && this.field.isFocused();
        // f eases towards 1 while the field is focused and back to 0 otherwise. The border alpha
        // is 80 * f, e.g. f = 0.5 gives alpha 40.
        float f = panel.animate("focus", focused ? 1f : 0f, 10f);
        if (f > 0.01f) {
            panel.drawBorder(x - 1, y - 1, w + 2, FIELD_H + 2, ((int) (80f * f) << 24) | 0xF0C766);
        }
        panel.drawSlot(x, y, w, FIELD_H, focused);
        // The bar fills in proportion to length / 16, e.g. 8 characters fill half.
        panel.drawProgressBar("len", x + 1, y + FIELD_H - 2, w - 2, 1,
                length / (double) MAX, valid ? 0x9BCB6B : 0xE0715A);
        if (this.field != null) {
            // Insets the box 5 panel units and converts it to screen coordinates. The size is
            // scaled, with minimums of 10 wide and 8 high.
            this.field.setX(panel.toScreenX(x + 5));
            this.field.setY(panel.toScreenY(y + 5));
            this.field.setWidth(Math.max(10, Math.round((w - 10) * panel.getScale())));
            this.field.setHeight(Math.max(8, Math.round(9f * panel.getScale())));
        }

        y += FIELD_H + 6;
        for (String line : panel.wrapText(
                Localization.translate("İsim {0}-{1} karakter olmalı.", MIN, MAX), w, false)) {
            panel.drawText(x, y, line, valid || length == 0 ? 0xFF6E604C : 0xFFE0715A, false);
            y += 10;
        }

        // The buttons are 18 high and end 14 units above the panel's bottom.
        int btnY = panel.getHeight() - 14 - 18;
        String cancelLabel = Localization.translate("VAZGEÇ");
        String saveLabel = Localization.translate("KAYDET");
        int cancelW = Math.max(90, panel.textWidth(cancelLabel, false) + 24);
        int saveW = Math.max(90, panel.textWidth(saveLabel, true) + 24);
        panel.drawButton("cancel", x + w - cancelW, btnY, cancelW, 18, cancelLabel,
                0, false, this::onClose);
        panel.addTooltip(x + w - cancelW, btnY, cancelW, 18, Localization.translate("Vazgeç (Esc)"));
        // Save sits 6 units left of cancel. When the name is invalid it gets style 3 and no
        // action.
        panel.drawButton("save", x + w - cancelW - 6 - saveW, btnY, saveW, 18, saveLabel,
                valid ? 1 : 3,
                valid, valid ? this::submit : null);
        panel.addTooltip(x + w - cancelW - 6 - saveW, btnY, saveW, 18, valid
                ? Localization.translate("İsmi kaydet (Enter)")
                : Localization.translate("İsim en az {0} karakter olmalı", MIN));
    }

    @Override
    protected boolean handleKeyShortcut(int key, int scanCode) {
        // Both Enter keys try to submit and are consumed even when the name is too short.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            this.submit();
            return true;
        }
        return false;
    }
}
