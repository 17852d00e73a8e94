/*
 * Turns the player's current key bindings into short uppercase labels for on-screen prompts.
 * getKeyDisplayName does every conversion: the per-action getters read one binding from the client
 * options and pass it in with a hard-coded default. getComboPromptLabel joins several of those
 * labels into a bracketed combo prompt. getCompactKeyName and formatCompactCombo shrink the same
 * labels to at most two characters per key for tight HUD space. No state is kept between calls, so
 * each label is rebuilt from the live options every time and a rebound key shows up on the next
 * call.
 */
package net.telnolix.hud.util;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

public final class ClientKeybindUtil {
    private ClientKeybindUtil() {
    }

    /**
     * Checks the binding's saved key string first, which names the physical key, against modifier,
     * space and mouse-button substrings. Only if none of them match does it use the translated key
     * text, uppercased. A null binding, a null translation, blank text or any exception from the
     * binding all produce the fallback.
     */
    public static String getKeyDisplayName(KeyMapping keyMapping, String fallback) {
        if (keyMapping == null) {
            return fallback;
        }

        try {
            String storedKey = keyMapping.saveString();
            if (storedKey != null) {
                String normalized = storedKey.toLowerCase(Locale.ROOT);
                // Left and right variants collapse to one label, and substring checks also match
                // whatever prefix precedes the key name in the saved string.
                if (normalized.contains("left.shift") || normalized.contains("right.shift") || normalized.contains("key.shift")) {
                    return "SHIFT";
                }
                if (normalized.contains("left.control") || normalized.contains("right.control") || normalized.contains("key.control")) {
                    return "CTRL";
                }
                if (normalized.contains("left.alt") || normalized.contains("right.alt") || normalized.contains("key.alt")) {
                    return "ALT";
                }
                // The backspace exclusion is needed because "backspace" itself contains "space";
                // without it Backspace would get the space label.
                if (normalized.contains("space") && !normalized.contains("backspace")) {
                    return "BOŞLUK";
                }
                // Mouse buttons get fixed labels straight from the saved string, so their
                // translated names are never consulted.
                if (normalized.contains("key.mouse.left")) {
                    return "SOL TIK";
                }
                if (normalized.contains("key.mouse.right")) {
                    return "SAĞ TIK";
                }
                if (normalized.contains("key.mouse.middle")) {
                    return "ORTA TIK";
                }
            }

            Component translatedKeyMessage = keyMapping.getTranslatedKeyMessage();
            if (translatedKeyMessage == null) {
                return fallback;
            }

            // Trimming makes a whitespace-only translation count as empty and fall back.
            String keyName = translatedKeyMessage.getString().trim();
            if (keyName.isEmpty()) {
                return fallback;
            }

            // The root locale keeps uppercasing independent of the system language, so a lowercase
            // i always becomes a plain I.
            String normalizedName = keyName.toUpperCase(Locale.ROOT);
            if (normalizedName.contains("SHIFT")) {
                return "SHIFT";
            }
            if (normalizedName.contains("CONTROL") || normalizedName.contains("CTRL")) {
                return "CTRL";
            }
            // A second pass over the translated text catches names the saved-string checks missed,
            // including text that already equals the local space label.
            if ((normalizedName.contains("SPACE") && !normalizedName.contains("BACKSPACE")) || normalizedName.contains("BOŞLUK")) {
                return "BOŞLUK";
            }

            // Any other key is returned as its uppercased translated name, e.g. a translated "r"
            // becomes "R".
            return normalizedName;
        } catch (Throwable ignored) {
            return fallback;
        }
    }

    /**
     * Each getter checks that the client and its options exist before reading a binding; if not,
     * it returns the same default it would pass as the fallback, so callers see one consistent
     * label either way.
     */
    public static String getSneakKeyName() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.options == null) {
            return "SHIFT";
        }
        return getKeyDisplayName(minecraft.options.keyShift, "SHIFT");
    }

    public static String getJumpKeyName() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.options == null) {
            return "BOŞLUK";
        }
        return getKeyDisplayName(minecraft.options.keyJump, "BOŞLUK");
    }

    public static String getSwapHandsKeyName() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.options == null) {
            return "F";
        }
        return getKeyDisplayName(minecraft.options.keySwapOffhand, "F");
    }

    public static String getDropKeyName() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.options == null) {
            return "Q";
        }
        return getKeyDisplayName(minecraft.options.keyDrop, "Q");
    }

    public static String getBackKeyName() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft == null || minecraft.options == null) {
            return "S";
        }
        // The back label comes from the backward-movement binding (keyDown), not from a binding
        // named "back".
        return getKeyDisplayName(minecraft.options.keyDown, "S");
    }

    /**
     * Maps index 0 to 5 onto the forward, left, back, right, jump and sneak bindings, e.g. index 3
     * reads the right-strafe binding and falls back to "D". Any other index, including negatives,
     * gives "?" whether or not options are available.
     */
    public static String getFishingKeyLabel(int compassIndex) {
        Minecraft minecraft = Minecraft.getInstance();
        Options options = minecraft != null ? minecraft.options : null;
        if (options == null) {
            return switch (compassIndex) {
                case 0 -> "W";
                case 1 -> "A";
                case 2 -> "S";
                case 3 -> "D";
                case 4 -> "BOŞLUK";
                case 5 -> "SHIFT";
                default -> "?";
            };
        }

        return switch (compassIndex) {
            case 0 -> getKeyDisplayName(options.keyUp, "W");
            case 1 -> getKeyDisplayName(options.keyLeft, "A");
            case 2 -> getKeyDisplayName(options.keyDown, "S");
            case 3 -> getKeyDisplayName(options.keyRight, "D");
            case 4 -> getKeyDisplayName(options.keyJump, "BOŞLUK");
            case 5 -> getKeyDisplayName(options.keyShift, "SHIFT");
            default -> "?";
        };
    }

    /**
     * Known action identifiers become bracketed prompts built from the live sneak, back, drop and
     * swap labels; the mouse-click parts are fixed text because they are not read from bindings.
     * An unknown action is echoed inside brackets, e.g. "JUMP" gives "[JUMP]", and null gives an
     * empty string. All four keys are looked up before the switch, even when the chosen case uses
     * none of them.
     */
    public static String getComboPromptLabel(String action) {
        if (action == null) {
            return "";
        }

        String sneakKey = getSneakKeyName();
        String backKey = getBackKeyName();
        String dropKey = getDropKeyName();
        String swapHandsKey = getSwapHandsKeyName();

        return switch (action) {
            case "AIR_LMB" -> "[SOL TIK]";
            case "LANDING_RMB" -> "[SAĞ TIK]";
            case "S_RIGHT_CLICK" -> "[" + backKey + " + SAĞ TIK]";
            case "SHIFT_F" -> "[" + sneakKey + " + " + swapHandsKey + "]";
            case "SHIFT_Q" -> "[" + sneakKey + " + " + dropKey + "]";
            case "SHIFT_LEFT_CLICK" -> "[" + sneakKey + " + SOL TIK]";
            case "SHIFT_RIGHT_CLICK" -> "[" + sneakKey + " + SAĞ TIK]";
            default -> "[" + action + "]";
        };
    }
    
    // Kompakt tuş ismi (en fazla 2 karakter) - HUD için
    public static String getCompactKeyName(KeyMapping keyMapping, String fallback) {
        String fullName = getKeyDisplayName(keyMapping, fallback);
        if ("SHIFT".equalsIgnoreCase(fullName)) return "S";
        if ("CTRL".equalsIgnoreCase(fullName)) return "C";
        if ("ALT".equalsIgnoreCase(fullName)) return "A";
        // Both the local space label and "SPACE" map to "SP"; other long names are cut to their
        // first two characters, e.g. "ENTER" becomes "EN".
        if ("BOŞLUK".equalsIgnoreCase(fullName) || "SPACE".equalsIgnoreCase(fullName)) return "SP";
        if (fullName.length() > 2) return fullName.substring(0, 2);
        return fullName;
    }
    
    // Combo string'i kompakt göster
    public static String formatCompactCombo(String combo) {
        if (combo == null) return "";
        
        // When options are missing, each key uses the same single-letter default that is otherwise
        // passed to getCompactKeyName.
        Minecraft mc = Minecraft.getInstance();
        Options opts = mc != null ? mc.options : null;

        String sneak = opts != null ? getCompactKeyName(opts.keyShift, "S") : "S";
        String swap = opts != null ? getCompactKeyName(opts.keySwapOffhand, "F") : "F";
        String drop = opts != null ? getCompactKeyName(opts.keyDrop, "Q") : "Q";
        String up = opts != null ? getCompactKeyName(opts.keyUp, "W") : "W";
        
        return switch (combo) {
            case "RMB" -> "R";
            case "SHIFT_RMB" -> sneak + "+R";
            case "Q", "KEY_Q" -> drop;
            case "SHIFT_Q" -> sneak + "+" + drop;
            case "F", "KEY_F" -> swap;
            case "SHIFT_F" -> sneak + "+" + swap;
            case "W_Q" -> up + "+" + drop;
            case "W_F" -> up + "+" + swap;
            case "STRAFE_LMB" -> "A/D+L";
            // Unrecognised combos are cut to their first three characters, e.g. "SHIFT_LMB"
            // becomes "SHI".
            default -> combo.length() > 3 ? combo.substring(0, 3) : combo;
        };
    }
}
