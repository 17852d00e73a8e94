// Stand-in for Minecraft's Component in this project: styled text built from literals and translation keys.
package net.minecraft.network.chat;

import net.minecraft.locale.Language;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    Style getStyle();

    /** A new component with the same text, style and siblings, that can be changed apart from this one. */
    MutableComponent copy();

    /** Ordered text for drawing; left-to-right only, so it is the string itself. */
    default FormattedCharSequence getVisualOrderText() {
        return new FormattedCharSequence(getString());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text == null ? "" : text);
    }

    static MutableComponent empty() {
        return new MutableComponent("");
    }

    /**
     * The key's text in the language files, each %s taking the next argument in order; a key with no entry stands for
     * itself, without its arguments.
     */
    static MutableComponent translatable(String key, Object... args) {
        if (!Language.getInstance().has(key)) return new MutableComponent(key);
        String[] pieces = Language.getInstance().getOrDefault(key).split("%s", -1);
        StringBuilder text = new StringBuilder(pieces[0]);
        for (int i = 1; i < pieces.length; i++) {
            Object arg = i <= args.length ? args[i - 1] : "";
            text.append(arg instanceof Component c ? c.getString() : String.valueOf(arg)).append(pieces[i]);
        }
        return new MutableComponent(text.toString());
    }
}
