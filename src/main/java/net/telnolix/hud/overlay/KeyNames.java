/*
 * Turns Minecraft key bindings into short uppercase labels for on-screen hints. getKeyLabel does
 * the core work: it first matches the binding's saved key name against modifier, space and
 * mouse-button patterns, then falls back to the binding's translated display text, and it returns
 * the caller's fallback when the binding or its text is missing or a step throws. The per-action
 * getters read bindings from the running client's options and supply a default letter when no
 * client or options exist. formatActionHint and getShortActionHint build bracketed or compact
 * hints from action-type strings using these labels, and getShortKeyLabel abbreviates a label to
 * at most two characters.
 */
package net.telnolix.hud.overlay;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

public final class KeyNames {
    private KeyNames() {}

    /**
     * The saved key string does not depend on the game language, so it is checked first; left and
     * right modifier variants then collapse to one label, e.g. a saved name containing
     * "left.shift" yields SHIFT. The translated key message is used only when no pattern matches.
     */
    public static String getKeyLabel(KeyMapping binding, String fallback) {
        if (binding == null) {
            return fallback;
        }

        // Any Throwable from the binding or text calls is caught and turned into the fallback, so
        // callers get no exception from here.
        try {
            String key = binding.saveString();
            if (key != null) {
                String keyLower = key.toLowerCase(Locale.ROOT);
                if (keyLower.contains("left.shift") || keyLower.contains("right.shift") || keyLower.contains("key.shift")) {
                    return "SHIFT";
                }
                if (keyLower.contains("left.control") || keyLower.contains("right.control") || keyLower.contains("key.control")) {
                    return "CTRL";
                }
                if (keyLower.contains("left.alt") || keyLower.contains("right.alt") || keyLower.contains("key.alt")) {
                    return "ALT";
                }
                // The backspace exclusion stops a key name containing "backspace" from being
                // caught by the plain "space" substring check.
                if (keyLower.contains("space") && !keyLower.contains("backspace")) {
                    return Localization.translate("BOŞLUK");
                }
                if (keyLower.contains("key.mouse.left")) {
                    return Localization.translate("SOL TIK");
                }
                if (keyLower.contains("key.mouse.right")) {
                    return Localization.translate("SAĞ TIK");
                }
                if (keyLower.contains("key.mouse.middle")) {
                    return Localization.translate("ORTA TIK");
                }
            }

            // Reached when the saved string is null or matched none of the patterns above.
            Component component = binding.getTranslatedKeyMessage();
            if (component == null) {
                return fallback;
            }
            String label = component.getString().trim();
            if (label.isEmpty()) {
                return fallback;
            }
            // Locale.ROOT keeps the uppercasing independent of the system locale. The checks below
            // then normalise translated modifier and space names the same way as the saved-string
            // checks, and any other label, such as a letter key, is returned uppercased as is.
            label = label.toUpperCase(Locale.ROOT);
            if (label.contains("SHIFT")) {
                return "SHIFT";
            }
            if (label.contains("CONTROL") || label.contains("CTRL")) {
                return "CTRL";
            }
            // The BOŞLUK test also catches a translated label that already is that word; either
            // way the result goes through Localization.translate, as in the saved-string branch.
            if ((label.contains("SPACE") && !label.contains("BACKSPACE")) || label.contains("BOŞLUK")) {
                return Localization.translate("BOŞLUK");
            }
            return label;
        } catch (Throwable e) {
            return fallback;
        }
    }

    /**
     * Each of these getters checks the client and its options before reading a binding and returns
     * the same default it passes to getKeyLabel, so the label matches whether the client is
     * missing or the binding lookup fails.
     */
    public static String getShiftLabel() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.options == null) {
            return "SHIFT";
        }
        return getKeyLabel(client.options.keyShift, "SHIFT");
    }

    public static String getJumpLabel() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.options == null) {
            return Localization.translate("BOŞLUK");
        }
        return getKeyLabel(client.options.keyJump, Localization.translate("BOŞLUK"));
    }

    /**
     * Returns the configured "Swap Item With Offhand" keybind label (default: F).
     */
    public static String getSwapOffhandLabel() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.options == null) {
            return "F";
        }
        return getKeyLabel(client.options.keySwapOffhand, "F");
    }

    /**
     * Returns the configured "Drop Item" keybind label (default: Q).
     */
    public static String getDropLabel() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.options == null) {
            return "Q";
        }
        return getKeyLabel(client.options.keyDrop, "Q");
    }

    /**
     * Returns the configured "Move Backward" keybind label (default: S).
     */
    public static String getDownLabel() {
        Minecraft client = Minecraft.getInstance();
        if (client == null || client.options == null) {
            return "S";
        }
        return getKeyLabel(client.options.keyDown, "S");
    }

    /**
     * Returns the configured keybind label for movement actions.
     * @param direction 0=W(Up), 1=A(Left), 2=S(Down), 3=D(Right), 4=Jump, 5=Shift
     */
    public static String getMovementKeyLabel(int direction) {
        // Directions outside 0 to 5 give "?" in both branches, and the no-options defaults mirror
        // the fallbacks used when options exist.
        Minecraft client = Minecraft.getInstance();
        Options options = client != null ? client.options : null;
        if (options == null) {
            return switch (direction) {
                case 0 -> "W";
                case 1 -> "A";
                case 2 -> "S";
                case 3 -> "D";
                case 4 -> Localization.translate("BOŞLUK");
                case 5 -> "SHIFT";
                default -> "?";
            };
        }
        return switch (direction) {
            case 0 -> getKeyLabel(options.keyUp, "W");
            case 1 -> getKeyLabel(options.keyLeft, "A");
            case 2 -> getKeyLabel(options.keyDown, "S");
            case 3 -> getKeyLabel(options.keyRight, "D");
            case 4 -> getKeyLabel(options.keyJump, Localization.translate("BOŞLUK"));
            case 5 -> getKeyLabel(options.keyShift, "SHIFT");
            default -> "?";
        };
    }

    /**
     * Formats an action type as a bracketed key hint for display.
     */
    public static String formatActionHint(String actionType) {
        // All three labels are read before the switch, even for action types that use none of
        // them. Unknown action types are echoed in brackets, e.g. "JUMP" becomes "[JUMP]".
        if (actionType == null) {
            return "";
        }
        String shift = getShiftLabel();
        String drop = getDropLabel();
        String swap = getSwapOffhandLabel();
        return switch (actionType) {
            case "AIR_LMB" -> "[" + Localization.translate("SOL TIK") + "]";
            case "LANDING_RMB", "S_RIGHT_CLICK", "RIGHT_CLICK" ->
                    "[" + Localization.translate("SAĞ TIK") + "]";
            case "SHIFT_LEFT_CLICK" ->
                    "[" + shift + " + " + Localization.translate("SOL TIK") + "]";
            case "SHIFT_RIGHT_CLICK" ->
                    "[" + shift + " + " + Localization.translate("SAĞ TIK") + "]";
            case "SHIFT_Q" ->
                    "[" + shift + " + " + drop + "]";
            case "SHIFT_F" ->
                    "[" + shift + " + " + swap + "]";
            default -> "[" + actionType + "]";
        };
    }

    // ====================================================================
    // Compact keybind labels
    // ====================================================================

    /**
     * Returns a compact keybind label of at most two characters.
     * Examples: "S" for SHIFT, "C" for CTRL, "SP" for space
     */
    public static String getShortKeyLabel(KeyMapping binding, String fallback) {
        // The abbreviations are checked against the full label before truncation; e.g. SHIFT
        // becomes "S", while a label such as "ENTER" is cut to "EN". The space check also compares
        // against the translated BOŞLUK string, since getKeyLabel returns that for space keys.
        String full = getKeyLabel(binding, fallback);
        // Abbreviate common keys
        if ("SHIFT".equalsIgnoreCase(full)) return "S";
        if ("CTRL".equalsIgnoreCase(full)) return "C";
        if ("ALT".equalsIgnoreCase(full)) return "A";
        if ("BOŞLUK".equalsIgnoreCase(full) || "SPACE".equalsIgnoreCase(full)
                || Localization.translate("BOŞLUK").equalsIgnoreCase(full)) {
            return "SP";
        }
        // Truncate to max 2 characters
        return full.length() > 2 ? full.substring(0, 2) : full;
    }

    /**
     * Returns a compact action hint using short keybind labels.
     * Examples: "R" for right-click, "S+R" for shift+right-click, "F" for swap
     */
    public static String getShortActionHint(String actionType) {
        if (actionType == null) return "";
        // Unlike formatActionHint, this labels each part through getShortKeyLabel with
        // single-letter fallbacks, so each key part is at most two characters; e.g. SHIFT_Q with
        // Shift and Q bound gives "S+Q".
        var client = net.minecraft.client.Minecraft.getInstance();
        var options = client != null ? client.options : null;

        String shift = options != null ? getShortKeyLabel(options.keyShift, "S") : "S";
        String drop = options != null ? getShortKeyLabel(options.keyDrop, "Q") : "Q";
        String swap = options != null ? getShortKeyLabel(options.keySwapOffhand, "F") : "F";
        String fwd = options != null ? getShortKeyLabel(options.keyUp, "W") : "W";

        // RMB and STRAFE_LMB use fixed letters and do not follow the bindings. An unknown type
        // such as "JUMP" becomes "JUM".
        return switch (actionType) {
            case "RMB" -> "R";
            case "SHIFT_RMB" -> shift + "+R";
            case "Q", "KEY_Q" -> drop;
            case "SHIFT_Q" -> shift + "+" + drop;
            case "F", "KEY_F" -> swap;
            case "SHIFT_F" -> shift + "+" + swap;
            case "W_Q" -> fwd + "+" + drop;
            case "W_F" -> fwd + "+" + swap;
            case "STRAFE_LMB" -> "A/D+L";
            default -> {
                // Fallback: first 3 chars of action type
                yield actionType.length() > 3 ? actionType.substring(0, 3) : actionType;
            }
        };
    }
}
