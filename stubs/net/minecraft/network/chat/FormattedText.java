// Stand-in for Minecraft's FormattedText in this project: text that has a plain string.
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }

    /** The parts' strings one after another. */
    static FormattedText composite(FormattedText... parts) {
        return () -> {
            StringBuilder sb = new StringBuilder();
            for (FormattedText part : parts) sb.append(part.getString());
            return sb.toString();
        };
    }
}
