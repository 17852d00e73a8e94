package net.telnolix.hud.overlay;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Reusable live-search field for a HUD menu: draws its slot with hover/focus
 * highlight and an optional clear button, positions an {@link EditBox} over it,
 * and matches text with Turkish-aware normalisation.
 */
@Environment(EnvType.CLIENT)
public final class SearchBox {

    /** Locale used for search matching/folding — see {@link #normalize}. */
    static final Locale TR = Locale.forLanguageTag("tr");

    private final EditBox box;
    /** Whether a ✕ clear button is shown while the field has text. */
    private final boolean clearable;

    public SearchBox(Font font, String placeholder, int maxLength, boolean clearable) {
        // Position and size are placeholders that render() overwrites on every call.
        this.box = new EditBox(font, 0, 0, 10, 10, Component.literal(placeholder));
        this.box.setMaxLength(maxLength);
        this.box.setBordered(false);
        this.box.setHint(Component.literal(placeholder));
        // Hidden until render() positions it.
        this.box.setVisible(false);
        this.clearable = clearable;
    }

    public EditBox getBox() {
        return box;
    }

    public void hide() {
        box.setVisible(false);
    }

    public boolean isActive() {
        // Hiding the box makes it inactive even if it still holds focus.
        return box.isVisible() && box.isFocused();
    }

    public void unfocus() {
        box.setFocused(false);
    }

    public String getText() {
        return box.getValue();
    }

    public void setText(String text) {
        // Writes only when the text differs, so calling this every frame does not keep resetting
        // the cursor to the start.
        if (!box.getValue().equals(text)) {
            box.setValue(text);
            box.moveCursorToStart(false);
        }
    }

    public boolean isHovered(double mx, double my) {
        return box.isVisible() && box.isMouseOver(mx, my);
    }

    /**
     * Draws the slot with its hover/focus highlight, the optional ✕ clear button,
     * then positions and shows the edit box over the slot in screen coordinates.
     * A tooltip is added when {@code tip} is not null.
     */
    public void render(HudPanelRenderer ctx, String key, int x, int y, int w, int h, String tip) {
        boolean focused = box.isFocused();
        // The key keeps each field's animation separate. The target is 1 when focused, 0.5 when
        // hovered and 0 otherwise.
        float f = ctx.animate("field:" + key, focused ? 1f : ctx.isHovered(x, y, w, h) ? 0.5f : 0f, 14f);
        ctx.drawSlot(x, y, w, h, focused);
        if (f > 0.01f && !focused) {
            // Border alpha scales with f: f = 0.5 gives 48, so the colour is 0x30c9a04a. It is
            // skipped while focused, because drawSlot already receives the focus state.
            ctx.drawBorder(x, y, w, h, (int) (96 * f) << 24 | 0xc9a04a);
        }
        // The clear button takes 12 pixels only while clearable and non-empty. That width is
        // removed from both the edit box and its tooltip area.
        int clearW = clearable && !box.getValue().isEmpty() ? 12 : 0;
        if (clearW > 0) {
            int bx = x + w - clearW - 1;
            boolean hov = ctx.isHovered(bx, y + 1, clearW, h - 2);
            ctx.drawTextCenter(bx + clearW / 2, y + (h - 8) / 2, "✕", hov ? 0xFFF0D493 : 0xFFA8957A, false);
            // Clicking clears the text and drops focus.
            ctx.addHitZone(bx, y + 1, clearW, h - 2, () -> {
                box.setValue("");
                box.setFocused(false);
            });
            ctx.addTooltip(bx, y + 1, clearW, h - 2, Localization.translate("Aramay\u0131 temizle"));
        }
        // Slot coordinates are converted to screen space and the width is scaled. Example: w =
        // 100, clearW = 12 and scale 2 give 156. The minimums keep the box from collapsing.
        box.setX(ctx.toScreenX(x + 5));
        box.setY(ctx.toScreenY(y + (h - 8) / 2));
        box.setWidth(Math.max(10, Math.round((w - 10 - clearW) * ctx.getScale())));
        box.setHeight(Math.max(8, Math.round(9 * ctx.getScale())));
        box.setVisible(true);
        if (tip != null) ctx.addTooltip(x, y, w - clearW, h, tip);
    }

    /**
     * Turkish-aware search normalisation: lowercases with the {@code tr} locale and
     * folds the Turkish letters below to ASCII, so a query typed without them still
     * matches Turkish text ("tuccar" matches "tüccar").
     */
    public static String normalize(String s) {
        if (s == null) {
            return "";
        }
        // The tr locale lowercases 'I' to 'ı' and 'İ' to 'i'. The fold below turns 'ı' into 'i',
        // so "KAPI" becomes "kapi".
        String lower = s.toLowerCase(TR);
        StringBuilder sb = new StringBuilder(lower.length());
        // Each case maps one char to one char, so the length never changes.
        for (char c : lower.toCharArray()) {
            sb.append(switch (c) {
                case 'ı' -> 'i';
                case 'ğ' -> 'g';
                case 'ü' -> 'u';
                case 'ş' -> 's';
                case 'ö' -> 'o';
                case 'ç' -> 'c';
                default -> c;
            });
        }
        return sb.toString();
    }

    /** Empty query matches everything; otherwise every whitespace-separated word
     * must occur in the normalised text. */
    public boolean matches(String haystack) {
        String q = normalize(box.getValue()).trim();
        if (q.isEmpty()) {
            return true;
        }
        String h = normalize(haystack);
        // Trimming first keeps split from producing an empty first word. Example: " tuc kaP "
        // requires both "tuc" and "kap", in any order.
        for (String w : q.split("\\s+")) {
            if (!h.contains(w)) {
                return false;
            }
        }
        return true;
    }
}
