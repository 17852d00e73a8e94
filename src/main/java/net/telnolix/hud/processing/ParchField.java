package net.telnolix.hud.processing;

import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.telnolix.hud.ui.ParchKit;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

/**
 * Parsomen tasarimli arama kutusu: cercevesiz bir {@code EditBox},
 * cizimi ve yerlesimi {@link ParchKit} ile yapilir.
 */
@Environment(EnvType.CLIENT)
public final class ParchField {

    /** Turkce kucuk harfe cevirme icin locale ('I' -> 'ı'). */
    static final Locale TR = Locale.forLanguageTag("tr");

    private final EditBox box;
    private final boolean clearable;

    public ParchField(Font font, String hint, int maxLength, boolean clearable) {
        this.box = new EditBox(font, 0, 0, 10, 10, Component.literal(hint));
        this.box.setMaxLength(maxLength);
        this.box.setBordered(false);
        this.box.setHint(Component.literal(hint));
        // Starts hidden at a 10x10 placeholder size. draw() gives it real bounds and is the only
        // place that makes it visible.
        this.box.setVisible(false);
        this.clearable = clearable;
    }

    /** Kutuyu ekranin addRenderableWidget'i ile kaydet. */
    public EditBox widget() {
        return box;
    }

    /** Kutuyu gizler. */
    public void hide() {
        this.box.setVisible(false);
    }

    public boolean focused() {
        // A hidden box can still hold focus, so visibility is checked as well.
        return this.box.isVisible() && this.box.isFocused();
    }

    public void unfocus() {
        this.box.setFocused(false);
    }

    public String value() {
        return this.box.getValue();
    }

    /** Metni yalnizca farklilik varsa yaz (her karede cursor
     *  sifirlanmasin) — imleci basa al. */
    public void set(String text) {
        if (!this.box.getValue().equals(text)) {
            this.box.setValue(text);
            this.box.moveCursorToStart(false);
        }
    }

    /** Kutu bu fare pozisyonunun altinda mi? */
    public boolean over(double mx, double my) {
        return this.box.isVisible() && this.box.isMouseOver(mx, my);
    }

    /**
     * Cizimi ve yerlesimi yapar. Odakli degilken uzerine gelinince altin
     * cerceve; temizlenebilir ve doluysa sagda bir temizleme dugmesi.
     * {@code tip} verilince kutuya ipucu baglanir.
     */
    public void draw(ParchKit k, String key, int x, int y, int w, int h, String tip) {
        boolean focused = this.box.isFocused();
        // Target is 1 when focused, 0.5 when hovered and 0 otherwise. The key includes the field
        // name, so several boxes animate independently.
        float f = k.anim("field:" + key, focused ? 1f : k.in(x, y, w, h) ? 0.5f : 0f, 14f);

        k.field(x, y, w, h, focused);
        if (f > 0.01f && !focused) {
            // Alpha follows f. At f = 0.5 it is 48 << 24, a gold outline about 19% opaque.
            int mix = (int) (96 * f) << 24 | 0xC9A04A;
            k.outline(x, y, w, h, mix);
        }

        // Room for the clear button: 12 px on the right, kept only while the field is clearable
        // and non-empty. The width and tooltip below subtract it.
        int rim = this.clearable && !this.box.getValue().isEmpty() ? 12 : 0;
        if (rim > 0) {
            int bx = x + w - rim - 1;
            boolean inX = k.in(bx, y + 1, rim, h - 2);
            k.center(bx + rim / 2, y + (h - 8) / 2, "\u2715", inX ? 0xFFF0D493 : 0xFFA8957A, false);
            k.area(bx, y + 1, rim, h - 2, () -> {
                this.box.setValue("");
                this.box.setFocused(false);
            });
            k.tooltip(bx, y + 1, rim, h - 2, "Aramayı temizle");
        }

        // The EditBox uses screen coordinates while the kit draws in its own scaled space, so
        // position is converted and size scaled. For example, w = 100, rim = 12, scale 2 gives a
        // width of (100 - 10 - 12) * 2 = 156.
        this.box.setX(k.screenX(x + 5));
        this.box.setY(k.screenY(y + (h - 8) / 2));
        this.box.setWidth(Math.max(10, Math.round((w - 10 - rim) * k.scale())));
        this.box.setHeight(Math.max(8, Math.round(9 * k.scale())));
        // Stays visible after this frame until hide() is called.
        this.box.setVisible(true);

        if (tip != null) {
            // The tooltip area stops short of the clear button, which has its own tooltip.
            k.tooltip(x, y, w - rim, h, tip);
        }
    }

    /**
     * Aramada karsilastirma icin metni Turkce kucuk harfe cevirir ve Turkce
     * harfleri ASCII karsiliklarina katlar; null icin bos dizi doner.
     */
    public static String fold(String text) {
        if (text == null) return "";
        // The Turkish locale turns 'I' into 'ı', which is then folded to 'i', so "ISTANBUL"
        // matches "istanbul".
        String lower = text.toLowerCase(TR);
        var out = new StringBuilder(lower.length());
        // Only these six letters are folded. Any other accented character passes through
        // unchanged.
        for (char c : lower.toCharArray()) {
            out.append(switch (c) {
                case 'ı' -> 'i';
                case 'ğ' -> 'g';
                case 'ü' -> 'u';
                case 'ş' -> 's';
                case 'ö' -> 'o';
                case 'ç' -> 'c';
                default -> c;
            });
        }
        return out.toString();
    }

    /** Kutudaki aramaya uyar mi? Bos arama her seyi kabul eder; aksi halde
     *  bosluklarla ayrilmis <b>tum</b> terimler alanda olmali. */
    public boolean matches(String searchable) {
        // Trimming makes an all-space query count as empty, and split then gets no leading empty
        // term.
        String query = fold(this.box.getValue()).trim();
        if (query.isEmpty()) {
            return true;
        }
        // fold(null) gives "", so a null field matches only an empty query.
        String hay = fold(searchable);
        // Each term is checked on its own, in any order and possibly overlapping: "ka le" matches
        // "kale".
        for (String term : query.split("\\s+")) {
            if (!hay.contains(term)) {
                return false;
            }
        }
        return true;
    }
}
