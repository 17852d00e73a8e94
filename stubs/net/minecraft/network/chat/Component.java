// Stand-in for Minecraft's Component in this project: styled text built from literals.
package net.minecraft.network.chat;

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

    /** No language files ship with the stand-in, so a key stands for its own text. */
    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(args.length == 0 ? key : key + " " + java.util.Arrays.toString(args));
    }
}
