package net.telnolix.hud.overlay;

import java.util.Locale;

/**
 * Tuş ve süre etiketleri: beceri bekleme sayacı ("2,7" / "5"), beceri tuş kombinasyonlarının
 * etiketleri ("W+Q", "⇧F") ve tek tuş adlarının en fazla üç harflik kısaltmaları.
 */
public final class KeyLabels {
    /** Bekleme sayacı bu süreden kısa kalınca ondalıklı gösterilir ("2,7"). */
    public static final long LOW_MS = 3000L;

    /** Shift tuşunun etiketi. */
    public static final String SHIFT = "\u21E7";

    private KeyLabels() {}

    /** 0 < ms < LOW_MS — ondalıklı gösterim eşiği. */
    public static boolean isLowTime(long ms) {
        // Both bounds are strict: exactly LOW_MS falls to whole seconds ("3"), and zero or
        // negative time never counts as low.
        return ms > 0L && ms < LOW_MS;
    }

    /**
     * Beceri bekleme sayacı: uzun bekleme tam saniye ("5"), kısa bekleme tek ondalık basamak
     * ("2,7"). commaDecimal doğruysa ondalık ayracı virgül, değilse noktadır. ms <= 0 ise boş.
     */
    public static String formatSeconds(long ms, boolean commaDecimal) {
        if (ms <= 0L) return "";
        // Both branches round up, so the counter never shows zero while time remains: 5200 ms
        // gives "6" and 3000 ms gives "3".
        if (isLowTime(ms)) {
            // kısa kalan süre: 0,1 sn hassasiyetle, yukarı yuvarlanır.
            long t = (ms + 99) / 100;
            // This shows tenths, rounded up. 2650 ms gives t = 27, shown as "2,7", and 1 ms gives
            // "0,1". Anything above 2900 ms shows "3,0".
            return (t / 10) + (commaDecimal ? "," : ".") + (t % 10);
        }
        // LOW_MS ve üstü: TAM saniye — yukarı yuvarlanır ("5.2" değil "6").
        return String.valueOf((ms + 999) / 1000);
    }

    /** Oyuncunun atadığı tuşların etiketleri. */
    public record KeyBindings(String sneak, String drop, String swap, String forward, String attack, String use) {}

    /**
     * Beceri kombinasyon kodunu oyuncunun atadığı tuş adlarıyla etikete çevirir.
     * Bilinmeyen kodda ya da gereken tuş adı eksikse null.
     */
    public static String bindingLabel(String key, KeyBindings b) {
        if (key == null || b == null) return null;
        return switch (key) {
            case "KEY_Q" -> b.drop();
            case "KEY_F" -> b.swap();
            case "SHIFT_Q" -> joinKeys(modifierPrefix(b.sneak()), b.drop());
            case "SHIFT_F" -> joinKeys(modifierPrefix(b.sneak()), b.swap());
            case "SHIFT_LEFT_CLICK" -> joinKeys(modifierPrefix(b.sneak()), b.attack());
            case "SHIFT_RIGHT_CLICK" -> joinKeys(modifierPrefix(b.sneak()), b.use());
            case "RIGHT_CLICK" -> b.use();
            // Forward combos join with a plain "+" and skip modifierPrefix, so the sneak label
            // plays no part here.
            case "W_Q" -> b.forward() == null || b.drop() == null ? null : b.forward() + "+" + b.drop();
            case "W_F" -> b.forward() == null || b.swap() == null ? null : b.forward() + "+" + b.swap();
            default -> null;
        };
    }

    /**
     * Eğilme tuşunun etiketini önek yapar: ⇧ olduğu gibi kalır, diğerlerine "+" eklenir;
     * null → null.
     */
    private static String modifierPrefix(String modifier) {
        if (modifier == null) return null;
        // The shift glyph sits flush against the key ("⇧F"), while any other sneak label gets a
        // "+" ("CTL+F").
        if (SHIFT.equals(modifier)) return SHIFT;
        return modifier + "+";
    }

    /** önek+tuş — biri null ise kombinasyon da null. */
    private static String joinKeys(String prefix, String base) {
        return prefix == null || base == null ? null : prefix + base;
    }

    /**
     * Tuş anahtarından (key.keyboard.* / key.mouse.*) ve görünen addan kısa etiket üretir:
     * sol/sağ/orta fare tuşları için verilen etiketler kullanılır, diğerleri en fazla üç harfe
     * kısaltılır ("Num 0" → "N0"). Boş ya da bilinmeyen anahtarda null.
     */
    public static String keyLabel(String key, String name, String mouseLeft, String mouseRight, String mouseMiddle) {
        // Unbound keys end in ".unknown" and get no label.
        if (key == null || key.isEmpty() || key.endsWith(".unknown")) return null;
        String k = key.toLowerCase(Locale.ROOT);
        if (k.startsWith("key.mouse.")) {
            String btn = k.substring("key.mouse.".length());
            return switch (btn) {
                case "left" -> mouseLeft;
                case "right" -> mouseRight;
                case "middle" -> mouseMiddle;
                default -> "M" + btn.toUpperCase(Locale.ROOT); // key.mouse.4/5/6 → M4/M5/M6
            };
        }
        String tail = k.startsWith("key.keyboard.") ? k.substring("key.keyboard.".length()) : k;
        // The endsWith check catches both the left and the right variant of each modifier.
        if (tail.endsWith("shift")) return SHIFT;
        if (tail.endsWith("control")) return "CTL";
        if (tail.endsWith("alt")) return "ALT";
        if (tail.equals("space")) return "SPC";
        // Numpad: "N" + tuşun kısaltması.
        if (tail.startsWith("keypad.")) return "N" + abbreviate(tail.substring("keypad.".length()));
        // görünen ad kısaysa onu kullan, yoksa anahtarın sonunu ya da adı kısalt.
        String ln = name == null ? "" : name.trim();
        // A short display name wins over the key path ("Tab" gives "TAB"). Names containing a
        // space go to abbreviate instead.
        if (!ln.isEmpty() && ln.length() <= 3 && ln.indexOf(' ') < 0) return ln.toUpperCase(Locale.ROOT);
        if (tail.length() <= 3 && tail.indexOf('.') < 0) return tail.toUpperCase(Locale.ROOT);
        return abbreviate(ln.isEmpty() ? tail : ln);
    }

    private static String abbreviate(String s) {
        String t = s.replace(".", "").replace(" ", "").toUpperCase(Locale.ROOT);
        // Dots and spaces are dropped before cutting to three characters, so "page.up" gives
        // "PAG". The keypad branch puts "N" in front of this, so those labels reach four
        // characters ("keypad.enter" gives "NENT").
        return t.length() <= 3 ? t : t.substring(0, 3);
    }
}
